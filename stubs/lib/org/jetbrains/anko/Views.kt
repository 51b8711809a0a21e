// Stand-in for Anko's layout DSL builders (org.jetbrains.anko): each makes a view, runs its init block, then adds it to the enclosing layout or AnkoContext (on an Activity: sets it as the content view).
package org.jetbrains.anko

import android.app.Activity
import android.content.Context
import android.view.View
import android.view.ViewManager
import android.widget.Button
import android.widget.EditText
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import org.jetbrains.anko.internals.AnkoInternals

/**
 * Unlike Anko's ankoView, these builders take no theme argument: the context is always wrapped
 * with theme 0, which leaves it as it is.
 */
@PublishedApi
internal inline fun <T : View> ViewManager.addBuiltView(factory: (Context) -> T, init: T.() -> Unit): T {
    val view = factory(AnkoInternals.wrapContextIfNeeded(AnkoInternals.getContext(this), 0))
    view.init()
    AnkoInternals.addView(this, view)
    return view
}

// ---- inside a layout or an AnkoContext ----

inline fun ViewManager.verticalLayout(init: _LinearLayout.() -> Unit): LinearLayout =
        addBuiltView(`$$Anko$Factories$CustomViews`.VERTICAL_LAYOUT_FACTORY, init)

inline fun ViewManager.linearLayout(init: _LinearLayout.() -> Unit): LinearLayout =
        addBuiltView(`$$Anko$Factories$Sdk25ViewGroup`.LINEAR_LAYOUT, init)

inline fun ViewManager.relativeLayout(init: _RelativeLayout.() -> Unit): RelativeLayout =
        addBuiltView(`$$Anko$Factories$Sdk25ViewGroup`.RELATIVE_LAYOUT, init)

inline fun ViewManager.frameLayout(init: _FrameLayout.() -> Unit): FrameLayout =
        addBuiltView(`$$Anko$Factories$Sdk25ViewGroup`.FRAME_LAYOUT, init)

inline fun ViewManager.imageView(init: ImageView.() -> Unit): ImageView =
        addBuiltView(`$$Anko$Factories$Sdk25View`.IMAGE_VIEW, init)

inline fun ViewManager.textView(init: TextView.() -> Unit): TextView =
        addBuiltView(`$$Anko$Factories$Sdk25View`.TEXT_VIEW, init)

/**
 * Here the text argument is set before init, so a text set inside init wins, whereas Anko's
 * textView sets the argument after init, so the argument wins there.
 */
inline fun ViewManager.textView(text: CharSequence?, init: TextView.() -> Unit): TextView =
        addBuiltView(`$$Anko$Factories$Sdk25View`.TEXT_VIEW) {
            setText(text)
            init()
        }

inline fun ViewManager.editText(init: EditText.() -> Unit): EditText =
        addBuiltView(`$$Anko$Factories$Sdk25View`.EDIT_TEXT, init)

inline fun ViewManager.button(init: Button.() -> Unit): Button =
        addBuiltView(`$$Anko$Factories$Sdk25View`.BUTTON, init)

inline fun ViewManager.button(text: CharSequence?, init: Button.() -> Unit): Button =
        addBuiltView(`$$Anko$Factories$Sdk25View`.BUTTON) {
            setText(text)
            init()
        }

inline fun ViewManager.view(init: View.() -> Unit): View =
        addBuiltView(`$$Anko$Factories$Sdk25View`.VIEW, init)

// ---- on an Activity: the built layout becomes the content view ----

inline fun Activity.verticalLayout(init: _LinearLayout.() -> Unit): LinearLayout {
    val layout = `$$Anko$Factories$CustomViews`.VERTICAL_LAYOUT_FACTORY(AnkoInternals.wrapContextIfNeeded(this, 0))
    layout.init()
    AnkoContextImpl(this, this, true).addView(layout, null)
    return layout
}

// ---- on a plain Context: the built layout is returned unattached ----

inline fun Context.linearLayout(init: _LinearLayout.() -> Unit): LinearLayout {
    val layout = `$$Anko$Factories$Sdk25ViewGroup`.LINEAR_LAYOUT(AnkoInternals.wrapContextIfNeeded(this, 0))
    layout.init()
    return layout
}

inline fun Context.frameLayout(init: _FrameLayout.() -> Unit): FrameLayout {
    val layout = `$$Anko$Factories$Sdk25ViewGroup`.FRAME_LAYOUT(AnkoInternals.wrapContextIfNeeded(this, 0))
    layout.init()
    return layout
}
