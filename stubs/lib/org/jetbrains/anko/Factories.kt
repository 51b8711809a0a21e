// Stand-in for Anko's view factory objects (org.jetbrains.anko): one function per view kind that makes that view in a given context.
package org.jetbrains.anko

import android.content.Context
import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

object `$$Anko$Factories$Sdk25ViewGroup` {
    val FRAME_LAYOUT: (Context) -> _FrameLayout = { ctx -> _FrameLayout(ctx) }
    val LINEAR_LAYOUT: (Context) -> _LinearLayout = { ctx -> _LinearLayout(ctx) }
    val RELATIVE_LAYOUT: (Context) -> _RelativeLayout = { ctx -> _RelativeLayout(ctx) }
}

object `$$Anko$Factories$Sdk25View` {
    val BUTTON: (Context) -> Button = { ctx -> Button(ctx) }
    val EDIT_TEXT: (Context) -> EditText = { ctx -> EditText(ctx) }
    val IMAGE_VIEW: (Context) -> ImageView = { ctx -> ImageView(ctx) }
    val TEXT_VIEW: (Context) -> TextView = { ctx -> TextView(ctx) }
    val VIEW: (Context) -> View = { ctx -> View(ctx) }
}

object `$$Anko$Factories$CustomViews` {
    val VERTICAL_LAYOUT_FACTORY: (Context) -> _LinearLayout = { ctx ->
        val layout = _LinearLayout(ctx)
        layout.orientation = LinearLayout.VERTICAL
        layout
    }
}
