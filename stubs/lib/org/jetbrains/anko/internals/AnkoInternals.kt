// Stand-in for Anko's AnkoInternals (org.jetbrains.anko.internals): the context and add-view helpers that the layout DSL calls.
package org.jetbrains.anko.internals

import android.content.Context
import android.view.ContextThemeWrapper
import android.view.View
import android.view.ViewGroup
import android.view.ViewManager
import org.jetbrains.anko.AnkoContext

object AnkoInternals {
    /** The context new children of [manager] are made in. */
    fun getContext(manager: ViewManager): Context = when (manager) {
        is ViewGroup -> manager.context
        is AnkoContext<*> -> manager.ctx
        else -> throw IllegalArgumentException("$manager is neither a ViewGroup nor an AnkoContext")
    }

    /** [ctx] itself for theme 0, else [ctx] wrapped with that theme. */
    fun wrapContextIfNeeded(ctx: Context, theme: Int): Context =
            if (theme == 0) ctx else ContextThemeWrapper(ctx, theme)

    /** Adds [view] as the next child of a layout, or as the root of an AnkoContext. */
    fun addView(manager: ViewManager, view: View) {
        // Wrong managers throw IllegalArgumentException here and in getContext; Anko throws
        // AnkoException.
        when (manager) {
            is ViewGroup -> manager.addView(view)
            is AnkoContext<*> -> manager.addView(view, null)
            else -> throw IllegalArgumentException("$manager is neither a ViewGroup nor an AnkoContext")
        }
    }
}
