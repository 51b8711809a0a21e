/*
 * Shows a recommendation list whose header of brands and commodity cards is built in code with
 * Anko. onCreateView inflates the layout, gives the recycler view a new RecommendAdapter and
 * starts an asynchronous fetch. When the response arrives, type "1" entries become list rows,
 * while type "2" and "3" entries supply the brands and commodities for a header view built on
 * demand. The adapter must exist before loadRecommendations runs, because both callbacks
 * dereference it with !!.
 */
package com.lansavio.adapter2

import android.content.Intent
import android.graphics.Color
import android.graphics.Typeface
import android.os.Bundle
import android.support.v4.app.Fragment
import android.support.v7.widget.LinearLayoutManager
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.RelativeLayout

import com.bumptech.glide.Glide
import com.lansavio.AppMain
import com.lansavio.activity.RecommendResult
import com.lansavio.activity.SearchActivity
import com.lansavio.adapter.RecommendAdapter
import com.lansavio.domain.Commodity
import com.lansavio.domain.Recommend
import com.lansavio.domain.RecommendType
import com.lansavio.util.CommonUtil
import com.lansavio.util.LogUtil
import com.lansavio.util.ViewFactory
import com.jude.easyrecyclerview.adapter.RecyclerArrayAdapter
import com.yiauv.fuli.apps.android.R

import kotlinx.android.synthetic.main.remmend_list.*
import kotlinx.android.synthetic.main.remmend_list.view.*

import org.jetbrains.anko.*
import org.jetbrains.anko.sdk25.coroutines.onClick

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

import java.util.ArrayList

class RecommendFragment : Fragment() {
    /**
     * Null until onCreateView assigns it; only this class can replace it, other code can only read
     * it.
     */
    var adapter: RecommendAdapter? = null
        private set

    override fun onDestroyView() {
        super.onDestroyView()
    }

    /**
     * context!! and activity!! here, and in the builders below, throw unless the fragment is
     * attached when they run.
     */
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val rootView = inflater.inflate(R.layout.remmend_list, container, false)
        val layoutManager = LinearLayoutManager(activity)
        rootView.recyclerView.layoutManager = layoutManager
        adapter = RecommendAdapter(context!!, activity!!);

        // The progress view stays up until the adapter gets data, which is why the failure path
        // still adds an empty list.
        rootView.recyclerView.setAdapterWithProgress(adapter)
        // The fetch is asynchronous, so the view is returned first and rows and header are added
        // later.
        this.loadRecommendations()
        return rootView
    }

    /**
     * search and cart are synthetic accessors looked up in the fragment's view, so they can only
     * be used after onCreateView has returned that view.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        search.setOnClickListener {
            val intent = Intent(activity, SearchActivity::class.java)
            startActivity(intent)
        }
        cart.setOnClickListener {
                // The cart button opens a fixed cart URL through AppMain rather than a screen of
                // this app.
                val url = "https://main.m.taobao.com/cart/index.html";
                AppMain.getOrCreateInstance().openTaobaoUrl(activity!!,url);
         }
    }

    /**
     * Each brand is a column one third of the screen wide, with an 80dp image loaded by Glide
     * above a centered gray title, so three items fill a row.
     */
    fun createBrandItem(commodity: Commodity): View {
        return with(AnkoContext.create(context!!)) {
            verticalLayout { //品牌
                lparams(width = AppMain.getOrCreateInstance().screenWidth / 3, height = wrapContent)
                //图片
                val image = imageView {
                }.lparams(width = dip(80), height = wrapContent) {
                    margin = dip(5)
                    gravity = Gravity.CENTER_HORIZONTAL
                }
                Glide.with(context).load(commodity.imageUrl).into(image)
                //文本
                textView {
                    text = commodity.title
                    textSize = 12f
                    textColor = this.resources.getColor(R.color.gray_8f);
                    this.gravity = Gravity.CENTER_HORIZONTAL;
                }.lparams(width = matchParent, height = wrapContent) {
                    rightMargin = dip(5)
                    leftMargin = dip(5)
                }
            }.apply {
                //设置点击事件
                onClick {
                    val bundle = Bundle()
                    bundle.putString("recommendTitle", commodity.title)
                    bundle.putString("recommendBrandId", commodity.tid)
                    // The enum ordinal is stored, not the name, so reordering RecommendType's
                    // constants changes the value the result screen receives.
                    bundle.putInt("recommendType", RecommendType.Brand.ordinal)
                    val intent = Intent()
                    intent.setClass(this@RecommendFragment.context, RecommendResult::class.java)
                    intent.putExtras(bundle)
                    // The click starts RecommendResult with the title, the commodity's tid as
                    // recommendBrandId and the Brand type.
                    this@RecommendFragment.context!!.startActivity(intent)
                }
            }
        }
    }

    /**
     * Builds the fixed header: two rows of up to three brands, a "品牌优选" title, then three
     * commodity cards. commodities needs at least three entries, because indices 0..2 are read
     * directly; a shorter list throws IndexOutOfBoundsException.
     */
    fun createRecommendLayout(brands: List<Commodity>, commodities: List<Commodity>): View {
        return with(AnkoContext.create(context!!)) {
            verticalLayout {
                backgroundColor = Color.WHITE

                //第一行品牌
                linearLayout {
                    // Calling lparams inside the block sets this row's own layout params in its
                    // vertical parent.
                    lparams(width = matchParent, height = wrapContent) {
                        bottomMargin = dip(5)
                        topMargin = dip(5)
                    }
                    gravity = Gravity.CENTER
                    orientation = LinearLayout.HORIZONTAL
                    (0 until minOf(3, brands.size)).forEach { index ->
                        addView(createBrandItem(brands[index]))
                        // A 1-unit vertical divider follows every brand, including the last one in
                        // the row.
                        addView(ViewFactory.createVerticalDivider(context, 1))
                    }
                }

                //分隔线
                addView(ViewFactory.createDividerView(context, 1))

                //第二行品牌
                linearLayout {
                    // Brands 3 to 5 go here; with 4 brands the first row holds indices 0 to 2 and
                    // this row only index 3, and with 3 or fewer this row stays empty.
                    lparams(width = matchParent, height = wrapContent) {
                        bottomMargin = dip(5)
                        topMargin = dip(5)
                    }
                    // No gravity is set on this row, unlike the first, so a partial row starts at
                    // the leading edge.
                    orientation = LinearLayout.HORIZONTAL
                    (3 until minOf(6, brands.size)).forEach { index ->
                        addView(createBrandItem(brands[index]))
                        addView(ViewFactory.createVerticalDivider(context, 1))
                    }
                }

                //分隔线
                addView(ViewFactory.createDividerView(context, 1))

                //品牌优选标题
                linearLayout {
                    // Dot images on both sides of the title sit in a 40dp-high row that is
                    // centered horizontally.
                    imageView {
                        imageResource = R.drawable.dot
                    }.lparams(width = wrapContent, height = dip(20))


                    textView {
                        text = "品牌优选"
                        textColor = Color.parseColor("#4a4a4a")

                    }.lparams(width = wrapContent, height = wrapContent) {
                        leftMargin = dip(5)
                        rightMargin = dip(5)
                    }

                    imageView {
                        imageResource = R.drawable.dot
                    }.lparams(width = wrapContent, height = dip(20))
                    gravity = Gravity.CENTER
                }.lparams(width = matchParent, height = dip(40))

                //分隔线
                addView(ViewFactory.createDividerView(context, 1))

                //推荐商品
                (0..2).forEach { index ->
                    addView(createCommodityCard(commodities[index]))
                    // Every commodity card is followed by a thin divider, and a 15-unit divider
                    // closes the header.
                    addView(ViewFactory.createDividerView(context, 1))
                }

                //分隔线
                addView(ViewFactory.createDividerView(context, 15))
            }


        }

    }


    /**
     * Builds a horizontal card with a square image and a relative layout holding the title, the
     * coupon badge and the price.
     */
    fun createCommodityCard(commodity: Commodity): View {
        return with(AnkoContext.create(context!!)) {
            linearLayout {
                // The square image side is one third of the screen width, e.g. 1080 px wide gives
                // a 360 px image before its 5dp margins.
                val size = AppMain.getOrCreateInstance().screenWidth / 3
                layoutParams = LinearLayout.LayoutParams(matchParent, wrapContent)
                orientation = LinearLayout.HORIZONTAL
                //图片
                val image = imageView {
                }.lparams(width = size, height = size) {
                    margin = dip(5)
                }
                Glide.with(context).load(commodity.imageUrl).into(image)
                relativeLayout {
                    //标题
                    textView {
                        text = commodity.title
                        textSize = 16f
                        textColor = Color.BLACK
                    }.lparams(width = matchParent, height = wrapContent) {
                        rightMargin = dip(5)
                        leftMargin = dip(5)
                    }


                    //领券省
                    textView {
                        id = R.id.priceLabel
                        textSize = 12f
                        textColor = Color.WHITE
                        // The coupon badge text is built from commodity.quan and pinned to the
                        // bottom-left of the text area.
                        text = "领券省" + commodity.quan + "元"
                        backgroundDrawable = ViewFactory.createRoundRectDrawable(5, resources.getColor(R.color.darkgoldenrod))
                        topPadding = dip(5)
                        bottomPadding = dip(5)
                    }.lparams(width = wrapContent, height = wrapContent) {
                        addRule(RelativeLayout.ALIGN_PARENT_BOTTOM)
                        bottomMargin = dip(5)
                        leftMargin = dip(5)
                    }

                    //标签,到手价
                    textView {
                        id = R.id.priceLabel
                        text = "到手价"
                    }.lparams(width = wrapContent, height = wrapContent) {
                        addRule(RelativeLayout.ALIGN_PARENT_BOTTOM)
                        // LEFT_OF refers to the price view declared below; RelativeLayout resolves
                        // rules by id at layout time, so declaration order does not matter.
                        addRule(RelativeLayout.LEFT_OF, R.id.priceValue)
                        bottomMargin = dip(5)
                        leftMargin = dip(5)
                    }

                    textView {

                        id = R.id.priceValue
                        // The price goes through CommonUtil.trimZeros before the yen sign is
                        // prepended.
                        text = "¥ " + CommonUtil.trimZeros(commodity.price).toString();
                        textSize = 18f
                        typeface = Typeface.defaultFromStyle(Typeface.BOLD)
                        textColor = this.resources.getColor(R.color.pirce_color);
                    }.lparams(width = wrapContent, height = wrapContent) {
                        bottomMargin = dip(5)
                        leftMargin = dip(5)
                        rightMargin = dip(15)
                        addRule(RelativeLayout.ALIGN_PARENT_BOTTOM)
                        // The price is anchored bottom-right, with a 15dp right margin keeping it
                        // off the card edge.
                        addRule(RelativeLayout.ALIGN_PARENT_RIGHT)
                    }

                }.lparams(width = matchParent, height = matchParent).onClick {
                    AppMain.getOrCreateInstance().openCouponPage(activity!!, commodity, null)
                }
            }
        }
    }


    fun loadRecommendations() {
        // Retrofit enqueues the call and, on Android, delivers the callback on the main thread, so
        // views can be touched there directly.
        AppMain.apiService.getRecommendList().enqueue(object : Callback<List<Recommend>> {
            override fun onResponse(call: Call<List<Recommend>>?, response: Response<List<Recommend>>?) {
                LogUtil.log(response)
                // Rows go to recommendData, header data to the two commodity lists; entries of any
                // other type are dropped.
                val recommendData = ArrayList<Recommend>()
                val recommendBrands = ArrayList<Commodity>()
                val recommendCommodities = ArrayList<Commodity>()
                // A response without a body, such as a non-2xx reply, is handled as a failure; a
                // type "2" or "3" entry whose commodityList is null throws here.
                val body = response!!.body() ?: return onFailure(call, null)
                // Types are compared as strings and are mutually exclusive, so each entry lands in
                // at most one list.
                body.forEach {
                    if (it.type == "1") {
                        recommendData.add(it)
                    }
                    if (it.type == "2") {
                        recommendBrands.addAll(it.commodityList!!)
                    }
                    if (it.type == "3") {
                        recommendCommodities.addAll(it.commodityList!!)
                    }
                }


                // Rows are added before the header is registered; both become visible with the
                // notify call below.
                adapter!!.addAll(recommendData);
                // The header view is built only when the adapter first needs it, using the lists
                // captured here, so it needs at least three type "3" commodities then.
                adapter!!.addHeader(object : RecyclerArrayAdapter.ItemView {
                    override fun onCreateView(parent: ViewGroup): View {
                        return createRecommendLayout(recommendBrands,recommendCommodities)
                    }

                    // Nothing to bind, because the header already holds its data when it is
                    // created.
                    override fun onBindView(headerView: View) {

                    }
                })
                // The notify call makes the newly registered header and rows show up in the list.
                adapter!!.notifyDataSetChanged()
            }

            // A failure is logged, ends the list's progress state and tells the user.
            override fun onFailure(call: Call<List<Recommend>>?, t: Throwable?) {
                LogUtil.log(t)
                adapter!!.addAll(emptyList())
                // activity?.toast skips the message if the fragment has already detached.
                activity?.toast("网络错误")
            }
        })
    }

}
