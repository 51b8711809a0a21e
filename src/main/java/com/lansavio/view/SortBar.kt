/*
 * Builds a horizontal bar of three equal-width text tabs with Anko and keeps their highlight in
 * step with a shared Sorting object. createView must run first: it stores the context and tab
 * references that every color method dereferences with !!, and registers a change listener on
 * sorting so later data changes recolor the tabs. Clicking a tab resets all three to the title
 * color, updates sorting with that tab's SortType, notifies sortingListener and then paints the
 * clicked tab red. refreshTabColors maps sorting.normal, salesDesc and priceAsc onto the normal,
 * sales and price tabs in that order.
 */
package com.lansavio.view

import android.content.Context
import android.support.v4.content.ContextCompat
import android.view.Gravity
import android.view.ViewManager
import android.widget.LinearLayout
import android.widget.TextView
import com.lansavio.callback.OnSortingListener
import com.lansavio.domain.Sorting
import com.yiauv.fuli.apps.android.R
import org.jetbrains.anko.`$$Anko$Factories$CustomViews`
import org.jetbrains.anko.dip
import org.jetbrains.anko.backgroundColor
import org.jetbrains.anko.textColor
import org.jetbrains.anko.internals.AnkoInternals
import org.jetbrains.anko.sdk25.coroutines.onClick

class SortBar(val sortingListener: OnSortingListener, val sorting: Sorting) {

    /**
     * Null until createView runs.
     */
    private var context: Context? = null

    private var normalTab: TextView? = null
    private var salesTab: TextView? = null
    private var priceTab: TextView? = null

    fun createView(ui: org.jetbrains.anko.AnkoContext<out Context>): LinearLayout {
        context = ui.ctx

        // Each createView call registers one more listener on the same sorting object.
        sorting.addListener(object : Sorting.ChangeListener {
            override fun dataChanged() {
                refreshTabColors()
            }
        })

        // horizontal bar holding the three sorting tabs
        val manager = ui as ViewManager
        // The factory yields a LinearLayout in the manager's context; its orientation is switched
        // to horizontal below.
        val layout = `$$Anko$Factories$CustomViews`.VERTICAL_LAYOUT_FACTORY.invoke(AnkoInternals.wrapContextIfNeeded(AnkoInternals.getContext(manager), 0))
        // Full width, 35 dp tall, with 3 dp margins above and below.
        val params = LinearLayout.LayoutParams(org.jetbrains.anko.matchParent, layout.context.dip(35))
        params.setMargins(0, layout.context.dip(3), 0, layout.context.dip(3))
        layout.layoutParams = params

        layout.orientation = LinearLayout.HORIZONTAL
        layout.backgroundColor = ContextCompat.getColor(ui.ctx, R.color.main_bg_color)

        val normal = SortTab(AnkoInternals.wrapContextIfNeeded(AnkoInternals.getContext(layout), 0), "推荐", SortType.normal)
        AnkoInternals.addView(layout, normal)
        normalTab = normal
        val sales = SortTab(AnkoInternals.wrapContextIfNeeded(AnkoInternals.getContext(layout), 0), "销量优先", SortType.sales)
        AnkoInternals.addView(layout, sales)
        salesTab = sales
        val price = SortTab(AnkoInternals.wrapContextIfNeeded(AnkoInternals.getContext(layout), 0), "价格从低到高", SortType.price)
        AnkoInternals.addView(layout, price)
        priceTab = price

        // set default red font color
        normalTab!!.textColor = ContextCompat.getColor(layout.context, R.color.red)

        // The bar is attached to the ui here and also returned, so the caller must not add it
        // again.
        AnkoInternals.addView(manager, layout)
        return layout
    }

    /**
     * Puts every tab back to title_color without reading sorting.
     */
    fun resetTabColors() {
        normalTab!!.textColor = ContextCompat.getColor(context!!, R.color.title_color)
        salesTab!!.textColor = ContextCompat.getColor(context!!, R.color.title_color)
        priceTab!!.textColor = ContextCompat.getColor(context!!, R.color.title_color)
    }

    /**
     * For example, with salesDesc true and the other two flags false, the sales tab turns red and
     * the other two take title_color.
     */
    fun refreshTabColors() {
        updateTabColor(normalTab!!, sorting.normal)
        updateTabColor(salesTab!!, sorting.salesDesc)
        updateTabColor(priceTab!!, sorting.priceAsc)
    }

    /**
     * Despite its name, isDesc is just whichever flag was passed; true gives red, false gives
     * title_color.
     */
    private fun updateTabColor(textView: TextView, isDesc: Boolean) {
        if (isDesc)
            textView.textColor = ContextCompat.getColor(context!!, R.color.red)
        else
            textView.textColor = ContextCompat.getColor(context!!, R.color.title_color)
    }

    /**
     * Sorting tab
     */
    inner class SortTab(context: Context, title: String, titleType: SortType) : TextView(context) {
        init {
            text = title
            textSize = 12f
            gravity = Gravity.CENTER
            // Width 0 with weight 1 makes the three tabs split the bar's width equally.
            layoutParams = LinearLayout.LayoutParams(0, org.jetbrains.anko.matchParent, 1f)
            // on click: reset all tabs, apply this sorting and highlight this tab
            this.onClick { _ ->
                resetTabColors()
                // sorting is updated before the listener is called, so the listener receives the
                // new state; the red color is set last and so overrides any earlier recolor.
                sorting.update(titleType)
                sortingListener.onSortingChanged(sorting)
                this@SortTab.textColor = ContextCompat.getColor(context, R.color.red)
            }
        }
    }

    /**
     * Each SortTab passes its constant to sorting.update when clicked.
     */
    enum class SortType {
        normal,
        sales,
        price
    }

}
