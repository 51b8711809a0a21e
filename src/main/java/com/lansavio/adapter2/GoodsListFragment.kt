/*
 * Shows one category's promotions in a two-column grid. Each page is fetched on a background
 * executor, and the result is handed to the main thread as a bus event that appends it. Type 0
 * adds a header with an auto-turning banner, category icons, a rank layout and a second sort bar,
 * with its banner list coming from a Retrofit call; the floating sort bar is shown only once that
 * header scrolls away. A sort change clears the list and restarts at page 0, while load-more and
 * becoming visible append the next page in the current order. The type must be in the fragment's
 * arguments before onCreate.
 */
package com.lansavio.adapter2

import android.content.Context
import android.os.Bundle
import android.support.v4.app.Fragment
import android.support.v7.widget.GridLayoutManager
import android.support.v7.widget.RecyclerView
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import com.bigkoo.convenientbanner.ConvenientBanner
import com.bigkoo.convenientbanner.holder.CBViewHolderCreator
import com.bigkoo.convenientbanner.holder.Holder
import com.bigkoo.convenientbanner.listener.OnItemClickListener
import com.bumptech.glide.Glide
import com.bumptech.glide.request.RequestOptions
import com.lansavio.AppMain
import com.lansavio.activity.MMMWebViewActivity
import com.lansavio.adapter.CouponItemAdapter
import com.lansavio.callback.OnSortingListener
import com.lansavio.data.Media
import com.lansavio.data.Promotions
import com.lansavio.domain.Banner
import com.lansavio.domain.BannerType
import com.lansavio.domain.FuliConfig
import com.lansavio.domain.Sorting
import com.lansavio.net.HttpUtil
import com.lansavio.url.ApiService
import com.lansavio.util.EventBusUtil
import com.lansavio.util.JsonParser
import com.lansavio.util.LogUtil
import com.lansavio.util.ViewFactory
import com.lansavio.view.CategoryIconView
import com.lansavio.view.CommodityRankLayout
import com.lansavio.view.SortBar
import com.jude.easyrecyclerview.EasyRecyclerView
import com.jude.easyrecyclerview.adapter.RecyclerArrayAdapter
import com.jude.easyrecyclerview.decoration.SpaceDecoration
import com.yiauv.fuli.apps.android.R
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import org.jetbrains.anko.AnkoContext
import org.jetbrains.anko.support.v4.dip
import org.jetbrains.anko.support.v4.startActivity
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory

/**
 * Serves as the sort bars' listener and as the adapter's load-more listener, so both user actions
 * end in loadGoods.
 */
class GoodsListFragment : Fragment(),
    OnSortingListener,
    RecyclerArrayAdapter.OnLoadMoreListener {

    /**
     * Read from the "type" argument in onCreate; 0 selects the banner header layout, and only
     * values above 0 are sent as the t parameter.
     */
    var type: Int = 0
        private set

    val dataManager = AppMain.getOrCreateInstance()

    private var adapter: CouponItemAdapter? = null

    /**
     * Index of the next page to request; loadGoods resets it to 0 on refresh and raises it after
     * each applied answer.
     */
    var page: Int = 0

    /**
     * Holds only the latest fetched page, not the whole list; onEvent appends it to the adapter.
     */
    var goods: List<Promotions.Promotion> = ArrayList()
    private var extraGoods: List<Promotions.Promotion> = ArrayList()
    /**
     * The same list object is handed to the banner in setPages, so clearing, refilling and then
     * notifying updates the pages in place.
     */
    val banners: MutableList<Banner> = java.util.ArrayList<Banner>()
    var banner: ConvenientBanner<Banner>? = null
    var sortBar: View? = null
    /**
     * Cached so the adapter's header callback returns one view, and read by the scroll listener
     * for its height.
     */
    var headerView: View? = null

    var images: MutableList<Media.MediaItem> = ArrayList()

    /**
     * Shared by both sort bars; refreshGoods reads priceAsc and salesDesc from it to pick the
     * order code.
     */
    private val sortState = Sorting(true)

    /** Counts the loads asked for; only the answer to the latest one is shown. */
    private var loads = 0

    /**
     * Order 0 sends no order parameter; 3 and 4 are the codes refreshGoods and onSortingChanged
     * pass for price ascending and sales descending.
     */
    private fun loadGoods(type: Int, order: Int, refreshed: Boolean) {

        if (refreshed) {
            page = 0
            adapter!!.clear()
        }

        // Taken on the main thread when the load is asked for, so a fetch still running cannot
        // change which page this one requests; a later load makes this one's answer stale.
        val requestPage = page
        val load = ++loads

        dataManager.executor.execute {

            // With page 2, type 5 and order 3 the URL ends in "2?normal=1&t=5&order=3".
            var url = dataManager.getTaokeOutsUrl() + "$requestPage" + "?normal=1"

            if (type > 0) {
                url += "&t=$type"
            }

            if (order > 0) {
                url += "&order=" + order
            }

            LogUtil.log(url)

            // The fetch blocks, which is why the whole request runs on the executor rather than
            // the main thread.
            val jsonContent = HttpUtil.fetch(url)
            val products = JsonParser.parseProducts(jsonContent)

            // On the main thread, the latest page replaces goods rather than adding to it; the
            // event handler, run at once, does the appending. Page goes up after the event is
            // posted, so each fetch takes the next page, including when the request returned
            // nothing.
            activity?.runOnUiThread {
                // Example: a sort change starts load 4 while load 3 is still fetching; when load 3
                // returns, loads is 4, so its products and its page step are dropped.
                if (load == loads) {
                    goods = products
                    EventBusUtil.post(RefreshEvent.RefreshGoods)
                    page++
                }
            }
        }
    }

    /**
     * Called only from onCreateView for type 0, so other types never fetch banners or images.
     */
    private fun loadInitialData() {

        dataManager.executor.execute {
            val retrofit = Retrofit.Builder()
                    .baseUrl(FuliConfig.instance.fileHost)
                    .addConverterFactory(GsonConverterFactory.create())
                    .build()
            val service = retrofit.create(ApiService::class.java)
            val call = service.getBannerList()
            // Retrofit's enqueue returns at once, so the banner list arrives later in this
            // callback while the executor goes on to the blocking image fetch.
            call.enqueue(object : Callback<List<Banner>> {
                override fun onResponse(call: Call<List<Banner>>?, response: Response<List<Banner>>?) {
                    LogUtil.log(response)
                    // Only the type 0 list shows the banner header, so other fragments ignore the
                    // response.
                    // An error status leaves the body null and the banners as they are.
                    if (type == 0 && response?.body() != null) {
                        banners.clear()
                        banners.addAll(response!!.body()!!)
                        banner?.notifyDataSetChanged()
                    }
                }

                override fun onFailure(call: Call<List<Banner>>?, t: Throwable?) {

                }
            })

            LogUtil.log(service.getBannerList())

            val jsonContent = HttpUtil.fetch("http://api.shop.example/androidinit")

            // The list is replaced by the parsed one, and RefreshImages is posted only when the
            // parse returned at least one item.
            images.clear()
            images = JsonParser.parseBanners(jsonContent)
            if (images.size != 0) {
                EventBusUtil.post(RefreshEvent.RefreshImages)
            }
        }
    }

    /**
     * Keeps the current page and the sort bar's order, so load-more and becoming visible append
     * the next page in that order.
     */
    private fun refreshGoods(type: Int) {
        // priceAsc is checked first, so if both flags are set the order is 3; with neither it is
        // 0.
        loadGoods(type, if (sortState.priceAsc) 3 else if (sortState.salesDesc) 4 else 0, false)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {

        setHasOptionsMenu(true)

        val view = inflater.inflate(R.layout.goods_list, container, false)

        // This bar floats over the list; for type 0 it starts hidden and the scroll listener shows
        // it.
        sortBar = SortBar(this, sortState).createView(AnkoContext.Companion.create(context!!))
        val layoutParams = FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                dip(35))
        sortBar!!.layoutParams = layoutParams
        if (type == 0) {
            sortBar!!.visibility = View.GONE
        } else {
            // The 35dp top padding matches the bar's height so the first row is not covered by it.
            view.findViewById<EasyRecyclerView>(R.id.recyclerView).setPadding(0, dip(35), 0, 0)
            sortBar!!.visibility = View.VISIBLE
        }
        view.findViewById<FrameLayout>(R.id.goodsContainer).addView(sortBar)

        adapter = CouponItemAdapter(context!!, activity!!)
        view.findViewById<EasyRecyclerView>(R.id.recyclerView).setAdapterWithProgress(adapter)

        val layoutManager = GridLayoutManager(activity, 2)
        // The adapter's lookup lets header and footer rows span both columns while goods take one
        // each.
        layoutManager.spanSizeLookup = adapter!!.getSpanSizeLookup(2)
        view.findViewById<EasyRecyclerView>(R.id.recyclerView).layoutManager = layoutManager

        // Puts 2dp between items only, with no spacing on the outer edges, before the first row or
        // around header and footer.
        val mItemDecoration = SpaceDecoration(dip(2))
        mItemDecoration.setPaddingEdgeSide(false)
        mItemDecoration.setPaddingStart(false)
        mItemDecoration.setPaddingHeaderFooter(false)
        view.findViewById<EasyRecyclerView>(R.id.recyclerView).addItemDecoration(mItemDecoration)

        if (type == 0) {
            adapter!!.addHeader(object : RecyclerArrayAdapter.ItemView {
                override fun onCreateView(parent: ViewGroup): View {
                    if (headerView == null) {
                        headerView = createBannerHeader()
                    }
                    return headerView!!
                }

                override fun onBindView(headerView: View) {

                }
            })

            //滑动动态监听
            view.findViewById<EasyRecyclerView>(R.id.recyclerView).addOnScrollListener(
                    object : RecyclerView.OnScrollListener() {
                        override fun onScrollStateChanged(recyclerView: RecyclerView?, newState: Int) {
                            super.onScrollStateChanged(recyclerView, newState)
                            Log.d("GoodsListFragment", recyclerView!!.computeVerticalScrollOffset().toString())
                        }

                        override fun onScrolled(recyclerView: RecyclerView?, dx: Int, dy: Int) {
                            super.onScrolled(recyclerView, dx, dy)
                            // The offset is in pixels; with a 600px header and 35dp at 105px, the
                            // bar stays hidden until the list scrolls past 495px.
                            val height = recyclerView!!.computeVerticalScrollOffset()

                            // the sort bar stays hidden while the header is still in view
                            if (height <= headerView!!.height - dip(35) && (recyclerView.layoutManager as GridLayoutManager).findFirstVisibleItemPosition() < 1) {
                                sortBar!!.visibility = View.GONE

                            } else {
                                sortBar!!.visibility = View.VISIBLE
                            }


                            Log.d("GoodsListFragment %s", (recyclerView.layoutManager as GridLayoutManager).findFirstVisibleItemPosition().toString())
                            Log.d("GoodsListFragment", recyclerView.computeVerticalScrollOffset().toString())
                            Log.d("Header", headerView!!.height.toString())
                        }
                    })

            loadInitialData()
        }

        // Registers this fragment for the adapter's load-more footer, which then calls onLoadMore.
        adapter!!.setMore(R.layout.view_more, this)
        return view
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The fragment needs a "type" argument; without arguments the !! throws.
        type = arguments!!.getInt("type")
        EventBusUtil.register(this)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
    }

    override fun onSortingChanged(sort: Sorting) {
        LogUtil.log(sort.toString())
        // The flags are checked independently, so more than one may start a load; each raises
        // loads, so only the last one's answer is shown.
        if (sort.normal) {
            loadGoods(type, 0, true)
        }
        if (sort.priceAsc) {
            loadGoods(type, 3, true)
        }
        if (sort.salesDesc) {
            loadGoods(type, 4, true)
        }
    }

    /**
     * ==================================================================================
     * COMPONENTS
     * ==================================================================================
     */

    inner class BannerHolder : Holder<Banner> {
        /**
         * One image view per holder, created with the fragment's context and reused by every
         * UpdateUI call.
         */
        private val imageView = ImageView(this@GoodsListFragment.context)

        override fun createView(context: Context): View {
            //你可以通过layout文件来创建，也可以像我一样用代码创建，不一定是Image，任何控件都可以进行翻页
            imageView.scaleType = ImageView.ScaleType.CENTER_CROP
            return imageView
        }

        /**
         * The same drawable serves as placeholder and error image, so a failed load still shows a
         * picture.
         */
        override fun UpdateUI(context: Context, position: Int, data: Banner) {
            //数据绑定
            Glide.with(context).load(data.pic).apply(RequestOptions().placeholder(R.mipmap.live_default).error(R.mipmap.live_default).centerCrop()).into(imageView)
        }

    }

    /**
     * ==================================================================================
     * CREATE LAYOUT
     * ==================================================================================
     */

    fun createBannerHeader(): View {

        return LinearLayout(context).apply {
            orientation = LinearLayout.VERTICAL

            val displayWidth = dataManager.storage.screenWidth
            // Keeps a 750 by 240 ratio; a 1080px wide screen gives 1080 * 240 / 750 = 345px after
            // integer division.
            val displayHeight = dataManager.storage.screenWidth * 240 / 750
            val bannerLayoutParams = RecyclerView.LayoutParams(displayWidth, displayHeight)

            banner = ConvenientBanner<Banner>(context)

            banner!!.layoutParams = bannerLayoutParams
            banner!!.setPageIndicator(intArrayOf(R.drawable.ic_dot_normal, R.drawable.ic_dot_pressed))
            banner!!.setCanLoop(true)

            banner!!.setPages(
                object : CBViewHolderCreator<Holder<Banner>> {
                    override fun createHolder(): Holder<Banner> {
                        return BannerHolder()
                    }
                }, banners)

            banner!!.setOnItemClickListener(object : OnItemClickListener {
                override fun onItemClick(position: Int) {
                    // Position indexes the shared banners list, so it follows whatever the latest
                    // banner response put there.
                    val bannerItem = banners[position]
                    LogUtil.log(bannerItem.title)
                    var bannerUrl = bannerItem.url
                    val bannerType = bannerItem.type

                    // Relative web links are resolved against the file host; web links open in the
                    // web view, native ones in the shopping host, and other types are ignored.
                    if (!bannerUrl.startsWith("http") && bannerType == BannerType.WEB_TYPE.value) {
                        bannerUrl = FuliConfig.instance.fileHost + bannerUrl
                        startActivity<MMMWebViewActivity>("url" to bannerUrl)
                    } else {
                        if (bannerType == BannerType.NATIVE_TYPE.value) {
                            AppMain.getOrCreateInstance().openTaobaoUrl(activity!!, bannerUrl)
                        } else if (bannerType == BannerType.WEB_TYPE.value) {
                            startActivity<MMMWebViewActivity>("url" to bannerUrl)
                        }
                    }
                }
            })

            //开始自动翻页
            if (!banner!!.isTurning()) {
                banner!!.startTurning(4000)
            }


            // A second sort bar inside the header, sharing sortState with the floating one so both
            // show the same sort.
            val sortBar = SortBar(this@GoodsListFragment, sortState)
                    .createView(AnkoContext.Companion.create(context))

            addView(banner)
            addView(ViewFactory.createGrayDivider(context))

            // Taken from the shared data manager when the header is built, not refreshed
            // afterwards.
            val items = dataManager.categoryIcons
            addView(CategoryIconView(context, items))
            addView(CommodityRankLayout(context))
            addView(sortBar)
        }
    }

    /**
     * Appends the next page using the current sort order.
     */
    override fun onLoadMore() {
        refreshGoods(type)
    }

    /**
     * Each time the pager shows this fragment, the next page is requested and appended.
     */
    override fun setUserVisibleHint(isVisibleToUser: Boolean) {
        super.setUserVisibleHint(isVisibleToUser)
        if (isVisibleToUser) {
            refreshGoods(type)
        }
    }

    /**
     * Restarts turning only when a banner was built, which happens only for type 0.
     */
    override fun onResume() {
        super.onResume()
        if (banner != null) {
            if (!banner!!.isTurning()) {
                banner?.startTurning(4000)
            }
        }
    }

    override fun onPause() {
        super.onPause()

        //停止翻页
        banner?.stopTurning()
    }

    override fun onStart() {
        super.onStart()
        // Registered again after a stop, which unregisters.
        EventBusUtil.register(this)
    }

    override fun onStop() {
        super.onStop()
        // Registered again in onStart, so after a stop and restart the fragment hears events.
        EventBusUtil.unregister(this)
    }

    /**
     * Runs on the main thread; an event posted from the main thread is delivered straight away.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEvent(msg: RefreshEvent) {

        when (msg) {
            RefreshEvent.RefreshGoods -> {
                // Keeps goods not yet in the adapter and skips repeats within the page; this
                // relies on the equality of Promotion.
                val needRefreshList = ArrayList<Promotions.Promotion>()
                for (item in goods) {
                    if (!adapter!!.allData.contains(item) && !needRefreshList.contains(item)) {
                        needRefreshList.add(item)
                    }
                }
                // Example: the adapter has A and B and the page is A, C, C; only C is added.
                adapter!!.addAll(needRefreshList)
            }
            RefreshEvent.RefreshImages -> {
                // Only the type 0 list has a banner to refresh.
                if (type == 0) {
                    banner!!.notifyDataSetChanged()
                }
            }
        }
    }
}
