// Stand-in for Anko's sdk25 coroutine listeners (org.jetbrains.anko.sdk25.coroutines): onClick runs the handler on each click of the view.
package org.jetbrains.anko.sdk25.coroutines

import android.view.View

fun View.onClick(handler: (v: View?) -> Unit) {
    // Runs the handler directly on the click; Anko launches it as a coroutine.
    setOnClickListener { v -> handler(v) }
}
