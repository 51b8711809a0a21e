/*
 * Shows a tab strip over a pager, where each tab is a GoodsListFragment given the "type" number of
 * its label. Tab titles and pages both come from tabTypes, so they share its order. A search
 * button opens SearchActivity, and the cart button opens the Taobao cart URL through AppMain.
 */
package com.lansavio.category

import android.content.Intent
import android.os.Bundle
import android.support.v4.app.Fragment
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.alibaba.baichuan.android.trade.page.AlibcMyCartsPage
import com.lansavio.AppMain
import com.lansavio.activity.SearchActivity
import com.lansavio.adapter2.GoodsListFragment
import com.lansavio.adapter2.TabPagerAdapter
import com.yiauv.fuli.apps.android.R
import kotlinx.android.synthetic.main.test.*

class CategoryFragment : Fragment() {
    private var rootView: View? = null
    // mapOf keeps insertion order, so tab i's title and page i come from the same entry. The
    // values are not in tab order: the second tab carries type 10.
    private val tabTypes: Map<String, Int> = mapOf("今日精选" to 0, "内衣" to 10, "母婴" to 2, "女装" to 1, "男装" to 9, "化妆" to 3, "鞋包" to 5, "美食" to 6, "数码" to 8, "居家" to 4, "文体" to 7)

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        rootView = inflater.inflate(R.layout.test, container, false)
        return rootView
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        // The synthetic view references need the view inflated in onCreateView, which is why the
        // wiring happens here.
        viewPager.adapter = TabPagerAdapter(childFragmentManager, createPages(), tabTypes.keys.toList())
        // With 11 tabs the limit is 10, so every page stays alive once created and switching tabs
        // does not rebuild its list.
        viewPager.offscreenPageLimit = tabTypes.size - 1
        tabLayout.setupWithViewPager(viewPager)
        search.setOnClickListener {
            val intent = Intent(activity, SearchActivity::class.java)
            startActivity(intent)

        }
        cart.setOnClickListener {
            AlibcMyCartsPage()
            // Needs the fragment to be attached, because activity!! throws when it is null.
            AppMain.getOrCreateInstance()
                    .openTaobaoUrl(activity!!, "https://main.m.taobao.com/cart/index.html")
        }
    }

    fun createPages(): List<Fragment> {
        val pages = ArrayList<Fragment>()

        tabTypes.forEach { tabPair ->
            val fragment = GoodsListFragment()
            val arg = Bundle()
            arg.putInt("type", tabPair.value)
            fragment.arguments = arg
            pages.add(fragment)
        }
        return pages
    }

    // tab is a position in tabTypes order, where 0 is the first label. Call it only after
    // onViewCreated, because viewPager comes from the inflated view.
    fun setCurrentTab(tab: Int) {
        viewPager.currentItem = tab
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }
}
