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
import org.b.a.i
import org.b.a.j
import org.b.a.v

class SortBar(val sortingListener: OnSortingListener, val sorting: Sorting) {

    private var context: Context? = null

    private var normalTab: TextView? = null
    private var salesTab: TextView? = null
    private var priceTab: TextView? = null

    fun createView(ui: org.b.a.d_2<out Context>): LinearLayout {
        // createView must run before any color method, because they all rely on this context and
        // on the tab fields set below.
        context = ui.a()

        // A listener is added on every createView call, so building the view twice registers it
        // twice.
        sorting.addListener(object : Sorting.ChangeListener {
            override fun dataChanged() {
                refreshTabColors()
            }
        })

        // horizontal bar holding the three sorting tabs
        val manager = ui as ViewManager
        val layout = org.b.a.a_2.a_5.a().invoke(org.b.a.a.a_2.a.a(org.b.a.a.a_2.a.a(manager), 0)) as v
        val params = LinearLayout.LayoutParams(org.b.a.g.a(), i.a(layout.context, 35))
        params.setMargins(0, i.a(layout.context, 3), 0, i.a(layout.context, 3))
        layout.layoutParams = params

        layout.orientation = LinearLayout.HORIZONTAL
        j.a(layout, ContextCompat.getColor(ui.a(), R.color.main_bg_color))

        val normal = SortTab(org.b.a.a.a_2.a.a(org.b.a.a.a_2.a.a(layout), 0), "推荐", SortType.normal)
        org.b.a.a.a_2.a.a(layout, normal)
        normalTab = normal
        val sales = SortTab(org.b.a.a.a_2.a.a(org.b.a.a.a_2.a.a(layout), 0), "销量优先", SortType.sales)
        org.b.a.a.a_2.a.a(layout, sales)
        salesTab = sales
        val price = SortTab(org.b.a.a.a_2.a.a(org.b.a.a.a_2.a.a(layout), 0), "价格从低到高", SortType.price)
        org.b.a.a.a_2.a.a(layout, price)
        priceTab = price

        // set default red font color
        j.a(normalTab!!, ContextCompat.getColor(layout.context, R.color.red))

        org.b.a.a.a_2.a.a(manager, layout)
        return layout
    }

    fun resetTabColors() {
        j.a(normalTab!!, ContextCompat.getColor(context!!, R.color.title_color))
        j.a(salesTab!!, ContextCompat.getColor(context!!, R.color.title_color))
        j.a(priceTab!!, ContextCompat.getColor(context!!, R.color.title_color))
    }

    /**
     * A tab is red when its flag is true, otherwise title_color. The flags normal, salesDesc and
     * priceAsc map to the normal, sales and price tabs.
     */
    fun refreshTabColors() {
        updateTabColor(normalTab!!, sorting.normal)
        updateTabColor(salesTab!!, sorting.salesDesc)
        updateTabColor(priceTab!!, sorting.priceAsc)
    }

    /**
     * isDesc is only the tab's flag. For the price tab it carries priceAsc.
     */
    private fun updateTabColor(textView: TextView, isDesc: Boolean) {
        if (isDesc)
            j.a(textView, ContextCompat.getColor(context!!, R.color.red))
        else
            j.a(textView, ContextCompat.getColor(context!!, R.color.title_color))
    }

    /**
     * Sorting tab
     */
    inner class SortTab(context: Context, title: String, titleType: SortType) : TextView(context) {
        init {
            text = title
            textSize = 12f
            gravity = Gravity.CENTER
            // Zero width with weight 1 gives each of the three tabs an equal share of the bar.
            layoutParams = LinearLayout.LayoutParams(0, org.b.a.g.a(), 1f)
            // on click: reset all tabs, apply this sorting and highlight this tab
            org.b.a.b.a.a_2.a(this, null, { _, _, _ ->
                resetTabColors()
                // Resetting first means the clicked tab is the only one left red after the last
                // step. The listener gets the same sorting object after update.
                sorting.update(titleType)
                sortingListener.onSortingChanged(sorting)
                j.a(this@SortTab, ContextCompat.getColor(context, R.color.red))
            }, 1, null)
        }
    }

    enum class SortType {
        normal,
        sales,
        price
    }

}
