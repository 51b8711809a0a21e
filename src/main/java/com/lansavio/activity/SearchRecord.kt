package com.lansavio.activity

import android.os.Bundle
import android.support.v7.app.AppCompatActivity
import android.support.v7.widget.GridLayoutManager
import android.text.TextUtils
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.Toast
import com.alibaba.fastjson.JSON
import com.lansavio.AppMain
import com.lansavio.adapter.CouponItemAdapter
import com.lansavio.callback.OnSortingListener
import com.lansavio.data.Media.MediaItem
import com.lansavio.data.Promotions.Promotion
import com.lansavio.domain.Sorting
import com.lansavio.net.HttpUtil
import com.lansavio.util.EventBusUtil
import com.lansavio.util.JsonParser
import com.lansavio.util.LogUtil
import com.lansavio.util.Message
import com.lansavio.view.SortBar
import com.jude.easyrecyclerview.adapter.RecyclerArrayAdapter
import com.jude.easyrecyclerview.decoration.SpaceDecoration
import com.yiauv.fuli.apps.android.R
import java.io.UnsupportedEncodingException
import java.net.URLEncoder
import kotlinx.android.synthetic.main.search_record.*
import org.jetbrains.anko.dip
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class SearchRecord : AppCompatActivity(), OnSortingListener, RecyclerArrayAdapter.OnLoadMoreListener {
    private var apiClient: AppMain? = null
    /* 搜索请求地址 */
    private var searchUrl: String? = null
    /* 当前页 */
    var page = 0

    private var pageNum: Int = 0

    private var autoLoad = true

    private var keyword = ""

    private val items = mutableListOf<Promotion>()

    private var results: List<Promotion>? = null
    private var adapter: CouponItemAdapter? = null
    private var searchParams = ""
    /**
     * 当前商品的排序
     */
    private var sortOrder = -1
    private val currentSort = Sorting(true)

    private var imageRecord: MediaItem? = null

    /** Counts the loads asked for; only the answer to the latest one is shown. */
    private var loads = 0

    override fun onSortingChanged(sort: Sorting) {
        LogUtil.log(sort.toString())
        // The flags are checked independently; if more than one is set, each starts its own
        // reset-and-load on the executor.
        if (sort.normal) {
            loadPage(0, true)
        }
        if (sort.priceAsc) {
            loadPage(3, true)
        }
        if (sort.salesDesc) {
            loadPage(4, true)
        }
    }

    private fun loadPage(order: Int, reset: Boolean) {
        if (reset) {
            page = 0
            adapter!!.clear()
        }
        // Taken on the main thread when the load is asked for, so a load still running elsewhere
        // cannot change which page this one requests; a later load makes this one's answer stale.
        val requestPage = page
        val load = ++loads
        apiClient!!.executor.execute {
            // Built locally, so tasks running at once never share it.
            var searchUrl = apiClient!!.getTaokeOutsUrl() + requestPage + "?normal=1" + searchParams
            if (order > 0) {
                searchUrl += "&order=" + order
            }
            val res = HttpUtil.fetch(searchUrl)
            // A failed request gives an empty body, which parses to null and to no results, so it
            // ends as an empty answer.
            val hasMore: Boolean = JSON.parseObject(res)?.getBoolean("isOver") ?: false
            pageNum = JsonParser.parseTotal(res)
            val products = JsonParser.parseProducts(res)
            val message = Message(what = 121)
            // An empty result posts 121 once, so the list's empty handler runs once.
            if (products.size != 0) {
                // 101 tells the main-thread handler to append results; isFlag carries the
                // response's "isOver" value.
                message.what = 101
                message.flag = hasMore
            }
            // Handed over on the main thread, where onEvent reads results at once. The page is
            // advanced there even if this response turns out empty, so the next onLoadMore
            // requests the following page; a stale answer is dropped.
            runOnUiThread {
                if (load == loads) {
                    page++
                    results = products
                    EventBusUtil.post(message)
                }
            }
        }
    }

    override fun onLoadMore() {
        // Load-more keeps the order of the sort bar's current choice.
        loadPage(if (currentSort.priceAsc) 3 else if (currentSort.salesDesc) 4 else 0, false)
    }

    /**
     * Runs on the main thread because it touches the adapter and views; the fetch itself stays on
     * the executor.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEvent(msg: Message) {
        when (msg.what) {
            101 -> {
                adapter!!.addAll(results)
                // The flag set from "isOver" decides whether the adapter's extra call runs after
                // appending.
                if (msg.flag) {
                    adapter!!.showNoMore()
                }
            }
            121 -> resultListView.showEmpty()
            191 -> Toast.makeText(apiClient!!.appContext, "亲再看看别的吧", Toast.LENGTH_SHORT).show()
        }
    }

    fun onClick(view: View) {
        when (view.getId()) {
            R.id.back -> finish()
        }
    }

    /**
     * 根据过滤条件构建参数
     */
    private fun buildKeywordParams(keyword: String) {
        // Trimming drops all leading and trailing characters with code up to a space, not only
        // spaces.
        val k = keyword.trim { it <= ' ' }
        if (k.contains(" ") || k.contains("，") || k.contains(",")) {
            val search = k.replace("，", " ").replace(",", " ")
            // Each word between spaces or commas is kept whole; "a, b" gives ["a", "", "b"].
            val words = search.split(" ").toTypedArray()
            k.replace("，", "").replace(",", "")
            // 只取非空的词
            for (i in words.indices) {
                if (words[i].isNotEmpty()) {
                    try {
                        // Appends, so each kept word becomes its own "&k=" parameter.
                        searchParams += "&k=" + URLEncoder.encode(words[i], "utf8")
                    } catch (e: UnsupportedEncodingException) {
                        e.printStackTrace()
                    }
                }
            }
        } else {
            try {
                // Uses the untrimmed keyword and replaces searchParams rather than appending.
                searchParams = "&k=" + URLEncoder.encode(keyword, "utf8")
            } catch (e: UnsupportedEncodingException) {
                e.printStackTrace()
            }
        }
    }

    private fun applyKeyword(keyword: String) {}

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.search_record)
        // 添加Header
        val layout: LinearLayout = SortBar(this, currentSort).createView(org.jetbrains.anko.AnkoContext.create(this))!!
        layout.setLayoutParams(FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, this.dip(36)))
        header.addView(layout)
        EventBusUtil.register(this)
        apiClient = AppMain.getOrCreateInstance()
        back.setOnClickListener { finish() }
        val intent = intent
        val search = intent.getStringExtra("search")
        rec.text = search
        // Without a "search" extra the screen expects a serializable "image" extra; the cast fails
        // if it is absent.
        if (search == null) {
            imageRecord = intent.getSerializableExtra("image") as MediaItem
            if (TextUtils.isEmpty(imageRecord!!.desc)) {
                rec!!.text = imageRecord!!.title
            } else {
                rec!!.text = imageRecord!!.desc
            }
            try {
                val link = imageRecord!!.param
                var buffer = StringBuffer("")
                if (!TextUtils.isEmpty(link)) {
                    if (link.contains("&")) {
                        val fs = link.split("&").dropLastWhile { it.isEmpty() }.toTypedArray()
                        for (f in fs) {
                            val ss = f.split("=").dropLastWhile { it.isEmpty() }.toTypedArray()
                            // A piece without a value is sent with an empty one.
                            val param = ss[0] + "=" + URLEncoder.encode(ss.getOrElse(1) { "" }, "utf8")
                            buffer = buffer.append("&" + param)
                        }
                    } else if (link.contains("=")) {
                        val ss = link.split("=").dropLastWhile { it.isEmpty() }.toTypedArray()
                        val param = ss[0] + "=" + URLEncoder.encode(ss.getOrElse(1) { "" }, "utf8")
                        buffer = buffer.append("&" + param)
                    }
                    // Only the values are URL-encoded; names are copied as they are, and each pair
                    // is prefixed with "&" to follow "?normal=1".
                    searchParams = buffer.toString()
                }
            } catch (e: UnsupportedEncodingException) {
                e.printStackTrace()
            }

        } else {
            buildKeywordParams(search)
            applyKeyword(search)
        }
        adapter = CouponItemAdapter(this, this)
        adapter!!.setMore(R.layout.view_more, this)
        adapter!!.setNoMore(R.layout.view_nomore)
        resultListView.setAdapterWithProgress(adapter)

        val lm = GridLayoutManager(this, 2)
        lm.setSpanSizeLookup(adapter!!.getSpanSizeLookup(2))
        resultListView.setLayoutManager(lm)
        resultListView.setAdapterWithProgress(adapter)
        val space = SpaceDecoration(this.dip(2))
        space.setPaddingEdgeSide(false)
        space.setPaddingStart(false)
        space.setPaddingHeaderFooter(false)
        resultListView.addItemDecoration(space)
        // The first load runs without a reset, starting from page 0 with the params built above.
        loadPage(0, false)
    }

    override fun onDestroy() {
        super.onDestroy()
        EventBusUtil.unregister(this)
    }
}
