// Stand-in for Anko's layout classes and layout-param helpers (org.jetbrains.anko): _LinearLayout/_FrameLayout/_RelativeLayout with lparams, matchParent, wrapContent, margin, alignParentRight.
package org.jetbrains.anko

import android.content.Context
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.RelativeLayout

val matchParent: Int = ViewGroup.LayoutParams.MATCH_PARENT
val wrapContent: Int = ViewGroup.LayoutParams.WRAP_CONTENT

/** Sets all four margins at once. */
var ViewGroup.MarginLayoutParams.margin: Int
    @Deprecated("margin can only be set", level = DeprecationLevel.ERROR)
    get() = throw UnsupportedOperationException("margin can only be set")
    set(value) = setMargins(value, value, value, value)

fun RelativeLayout.LayoutParams.alignParentRight(): Unit = addRule(RelativeLayout.ALIGN_PARENT_RIGHT)

open class _LinearLayout(ctx: Context) : LinearLayout(ctx) {
    /** Gives a child of this layout LinearLayout params of the given size, set up by [init]. */
    inline fun <T : View> T.lparams(width: Int = wrapContent, height: Int = wrapContent,
                                    init: LinearLayout.LayoutParams.() -> Unit = {}): T {
        val params = LinearLayout.LayoutParams(width, height)
        params.init()
        this@lparams.layoutParams = params
        return this@lparams
    }
}

open class _FrameLayout(ctx: Context) : FrameLayout(ctx) {
    /** Gives a child of this layout FrameLayout params of the given size, set up by [init]. */
    inline fun <T : View> T.lparams(width: Int = wrapContent, height: Int = wrapContent,
                                    init: FrameLayout.LayoutParams.() -> Unit = {}): T {
        val params = FrameLayout.LayoutParams(width, height)
        params.init()
        this@lparams.layoutParams = params
        return this@lparams
    }
}

open class _RelativeLayout(ctx: Context) : RelativeLayout(ctx) {
    /** Gives a child of this layout RelativeLayout params of the given size, set up by [init]. */
    inline fun <T : View> T.lparams(width: Int = wrapContent, height: Int = wrapContent,
                                    init: RelativeLayout.LayoutParams.() -> Unit = {}): T {
        val params = RelativeLayout.LayoutParams(width, height)
        params.init()
        this@lparams.layoutParams = params
        return this@lparams
    }
}
