/*
 * Shows a two-column, paged product grid for one brand or area, whose id, title and type arrive in
 * the launching Intent. Pages are downloaded and parsed on the AppMain executor, then handed to
 * the adapter on the UI thread. The adapter calls onLoadMore when its footer is reached, and that
 * fetches the next page. The Youzi type keeps paging until the server's isOver flag is set, while
 * the Brand type loads one list and then shows the no-more footer. While the activity exists, a
 * text-too-long event from the event bus shows a toast.
 */
package com.lansavio.activity

import android.content.Context
import android.os.Bundle
import android.support.v7.app.AppCompatActivity
import android.support.v7.widget.GridLayoutManager
import android.widget.ImageView
import android.widget.TextView
import android.widget.Toast
import com.alibaba.fastjson.JSON
import com.lansavio.AppMain
import com.lansavio.adapter.CouponItemAdapter
import com.lansavio.domain.Recommend
import com.lansavio.domain.RecommendType
import com.lansavio.domain.Sorting
import com.lansavio.net.HttpUtil
import com.lansavio.util.EventBusUtil
import com.lansavio.util.JsonParser
import com.lansavio.util.Message
import com.jude.easyrecyclerview.EasyRecyclerView
import com.jude.easyrecyclerview.adapter.RecyclerArrayAdapter
import com.jude.easyrecyclerview.decoration.SpaceDecoration
import com.yiauv.fuli.apps.android.R
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import org.jetbrains.anko.dip

class RecommendResult : AppCompatActivity(), RecyclerArrayAdapter.OnLoadMoreListener {

    private lateinit var adapter: CouponItemAdapter
    /**
     * Holds the address of the latest request and is rebuilt before each fetch.
     */
    var url: String = ""
    /**
     * Next page to request; it starts at 1 and is advanced on the worker thread after each
     * successful parse.
     */
    private var page: Int = 1
    private var pageSize: Int = 0
    private lateinit var appContext: Context
    private lateinit var dataManager: AppMain
    private lateinit var titleView: TextView
    private lateinit var recommend: Recommend
    private lateinit var recommendType: RecommendType
    private val sorting = Sorting(true)

    // Loads the next page; a refresh clears the list and starts again from page 1.
    private fun loadData(isRefreshing: Boolean) {
        if (isRefreshing) {
            this.page = 1
            this.adapter.clear()
        }

        // Network and parsing run off the main thread; the adapter is touched only inside
        // runOnUiThread blocks.
        this.dataManager.executor.execute(object : Runnable {
            override fun run() {
                try {
                    if (recommendType == RecommendType.Youzi) {
                        url = String.format("http://c1.content.example/youzi/%s-%d.json", recommend.brandAreaId, page)
                        val html = HttpUtil.fetch(url)
                        val products = JsonParser.parseShopProducts(html)
                        // An empty body, which is what a failed request gives, throws here.
                        val json = JSON.parseObject(html)!!
                        // Incremented before the UI update, so the next load-more asks for the
                        // following page: after page 1 parses, page becomes 2.
                        page++
                        runOnUiThread(object : Runnable {
                            override fun run() {
                                adapter.addAll(products)
                                val isOver = json.getBoolean("isOver")
                                // When isOver is true, the footer switches to the no-more view and
                                // the adapter stops asking for more.
                                if (isOver) {
                                    adapter.showNoMore()
                                }
                            }
                        })
                    } else {
                        url = String.format("http://c1.content.example/brands/%s.json", recommend.brandAreaId, page)
                        val html = HttpUtil.fetch(url)
                        val products = JsonParser.parseSearchProducts(html)
                        page++
                        runOnUiThread(object : Runnable {
                            override fun run() {
                                adapter.addAll(products)
                                // The Brand branch fetches one file per id, so the no-more footer
                                // is shown right after the first batch.
                                adapter.showNoMore()
                            }
                        })
                    }
                } catch (e: Exception) {
                    e.printStackTrace()
                    // Ends the loading state, so the list can ask again, and tells the user.
                    runOnUiThread {
                        adapter.addAll(emptyList())
                        Toast.makeText(dataManager.appContext, "网络错误", Toast.LENGTH_SHORT).show()
                    }
                }
            }

        })
    }

    // Called by the adapter when more items are needed.
    override fun onLoadMore() {
        loadData(false)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.topic_result)
        this.dataManager = AppMain.getOrCreateInstance()
        this.appContext = getApplicationContext()
        this.pageSize = dataManager.dpToPx(10)
        val recommendBrandId = getIntent().getStringExtra("recommendBrandId")
        val title = getIntent().getStringExtra("recommendTitle")

        this.recommend = Recommend(recommendBrandId, "", title, "", "", "", null)
        // Any value other than Brand's ordinal, including a missing extra, selects Youzi.
        this.recommendType = if (getIntent().getIntExtra("recommendType", RecommendType.Youzi.ordinal) == RecommendType.Brand.ordinal) RecommendType.Brand else RecommendType.Youzi
        (this.findViewById(R.id.back) as ImageView).setOnClickListener {
            finish()
        }

        this.titleView = this.findViewById(R.id.title) as TextView
        this.titleView.text = this.recommend.name
        EventBusUtil.register(this)
        this.loadData(false)
        this.adapter = CouponItemAdapter(this, this)
        // Registers this activity as the load-more listener along with the footer layout;
        // view_nomore appears once showNoMore is called.
        this.adapter.setMore(R.layout.view_more, this)
        this.adapter.setNoMore(R.layout.view_nomore)
        (findViewById(R.id.resultListView) as EasyRecyclerView).setAdapterWithProgress(this.adapter)
        val gridLayoutManager = GridLayoutManager(this, 2)
        // Lets header and footer rows span both columns, so only items fill the grid two to a row.
        gridLayoutManager.setSpanSizeLookup(adapter.getSpanSizeLookup(2))
        (findViewById(R.id.resultListView) as EasyRecyclerView).setLayoutManager(gridLayoutManager)
        (findViewById(R.id.resultListView) as EasyRecyclerView).setAdapterWithProgress(this.adapter)
        // Two dip between items, converted to pixels for the current screen; edges, the start side
        // and header and footer rows get no padding.
        val screenLeftRightPadding = this.dip(2)
        val decoration = SpaceDecoration(screenLeftRightPadding)
        decoration.setPaddingEdgeSide(false)
        decoration.setPaddingStart(false)
        decoration.setPaddingHeaderFooter(false)
        (findViewById(R.id.resultListView) as EasyRecyclerView).addItemDecoration(decoration)
    }

    override fun onDestroy() {
        super.onDestroy()
        EventBusUtil.unregister(this)
    }

    @Subscribe(threadMode = ThreadMode.MAIN) fun onEvent(msg: Message) {
        val what = msg.what
        // Accepted-text events are ignored; of the other events, only the too-long event acts, by
        // showing a short toast.
        if (what != Message.eventTextAccepted()) {
            if (what == Message.eventTextTooLong()) {
                Toast.makeText(this.dataManager.appContext, "不能超过100个字符", Toast.LENGTH_SHORT).show()
            }
        }
    }


}
