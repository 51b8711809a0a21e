// Stand-in for Anko's AnkoContext and AnkoContextImpl (org.jetbrains.anko): a ViewManager holding the one root view built in its scope.
package org.jetbrains.anko

import android.app.Activity
import android.content.Context
import android.view.View
import android.view.ViewGroup
import android.view.ViewManager

/**
 * A scope for building a view tree: builders called on it add their view to it, and it keeps that
 * single root view (and, when asked, makes it the content view of its Activity).
 */
interface AnkoContext<out T> : ViewManager {
    val ctx: Context
    val owner: T
    val view: View

    companion object {
        /** A context over [ctx] that is its own owner; [setContentView] makes the root the Activity's content. */
        fun create(ctx: Context, setContentView: Boolean = false): AnkoContext<Context> =
                AnkoContextImpl(ctx, ctx, setContentView)
    }
}

open class AnkoContextImpl<T>(
        override val ctx: Context,
        override val owner: T,
        private val setContentView: Boolean
) : AnkoContext<T> {
    private var rootView: View? = null

    override val view: View
        get() = rootView ?: throw IllegalStateException("No view has been added to this AnkoContext")

    override fun addView(view: View?, params: ViewGroup.LayoutParams?) {
        if (view == null) return
        if (rootView != null) {
            throw IllegalStateException("This AnkoContext already holds a view: $rootView")
        }
        if (params != null) view.layoutParams = params
        rootView = view
        if (setContentView) {
            // A ContextWrapper around an Activity throws here; Anko unwraps it.
            val activity = ctx as? Activity
                    ?: throw IllegalStateException("$ctx is not an Activity, so it has no content view to set")
            activity.setContentView(view)
        }
    }

    /**
     * Anko throws UnsupportedOperationException here and in removeView.
     */
    override fun updateViewLayout(view: View?, params: ViewGroup.LayoutParams?) {
        if (view != null && view === rootView && params != null) view.layoutParams = params
    }

    override fun removeView(view: View?) {
        if (view != null && view === rootView) rootView = null
    }
}
