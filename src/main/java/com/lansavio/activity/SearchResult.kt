/*
 * Shows the product search results for a keyword passed in the launching intent, as a two-column
 * EasyRecyclerView grid with a sort bar above it. Each search builds a ProductListUrl, fetches and
 * parses it on AppMain's executor, then applies the products on the main thread through
 * CouponItemAdapter. The fields pageIndex, aliSearch and loads carry state between the pages of
 * one search. Sort changes restart from page 0, and load-more requests continue in the current
 * order. Event-bus messages are received between onCreate and onDestroy.
 */
package com.lansavio.activity

import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import android.support.v7.app.AppCompatActivity
import android.support.v7.widget.GridLayoutManager
import android.text.TextUtils
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.Toast

import com.alibaba.fastjson.JSON
import com.lansavio.AppMain
import com.lansavio.adapter.CouponItemAdapter
import com.lansavio.callback.OnSortingListener
import com.lansavio.domain.Sorting
import com.lansavio.net.HttpUtil
import com.lansavio.url.ProductListUrl
import com.lansavio.url.SortOrder
import com.lansavio.util.EventBusUtil
import com.lansavio.util.JsonParser
import com.lansavio.util.LogUtil
import com.lansavio.util.Message
import com.lansavio.util.ViewFactory
import com.lansavio.view.SortBar
import com.jude.easyrecyclerview.EasyRecyclerView
import com.jude.easyrecyclerview.adapter.RecyclerArrayAdapter
import com.jude.easyrecyclerview.decoration.SpaceDecoration
import com.yiauv.fuli.apps.android.R

import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import org.jetbrains.anko.AnkoContext
import org.jetbrains.anko.dip

/**
 * Acts as its own sort listener and as the adapter's load-more listener, so both paths end in
 * search.
 */
class SearchResult : AppCompatActivity(), OnSortingListener, RecyclerArrayAdapter.OnLoadMoreListener {

    /**
     * Created lazily by findViewCached.
     */
    private var viewCache: HashMap<Int, View>? = null;
    private var dataManager: AppMain? = null
    /**
     * Holds 10dp in pixels; the search bar background uses half of it.
     */
    private var cornerRadius = 0
    /**
     * Shared with SortBar, and onLoadMore reads its flags so further pages keep the chosen order.
     */
    private val sorting = Sorting(true)
    private var context: Context? = null
    private var searchView: TextView? = null
    private var adapter: CouponItemAdapter? = null;
    /**
     * Holds the next page to request. A first search resets it to 0, and it advances only when the
     * current search's answer is applied.
     */
    private var pageIndex :Int = 0;
    /**
     * Sent with each request and replaced by the answer's "aliSearch" field, so the next page
     * carries the server's value.
     */
    private var aliSearch: Boolean = false;
    private var keyword: String? = null;

    /**
     * Holds the last request URL, not JSON, and is written on the executor thread.
     */
    var jsonContent: String = "";

    /** Counts the searches asked for; only the answer to the latest one is shown. */
    private var loads = 0

    private fun search(order:SortOrder,first:Boolean) {
        // Trims characters up to and including space; with the next step, " a,b，c " becomes "abc".
        var keyword = this.keyword!!.trim { it <= ' ' };
        // strip both ASCII and full-width commas from the query
        var reg = Regex(",");
        keyword = reg.replace(keyword,"").replace("，","");
        // A new search empties the list and starts again at page 0; load-more keeps both.
        if(first) {
            pageIndex = 0;
            adapter!!.clear();
        }
        // Taken on the main thread, so a search still running cannot change this one's page, and
        // a later search makes this one's answer stale.
        val page = pageIndex
        // For example, if sort A takes load 1 and sort B then takes load 2, A's late answer sees
        // loads == 2 and is dropped.
        val load = ++loads
        dataManager!!.executor.execute{
            try {
                val productListUrl = ProductListUrl(page, "1", false, keyword, order, aliSearch);
                jsonContent = productListUrl.toUrl();
                val json = HttpUtil.fetch(jsonContent);
                val products = JsonParser.parseProducts(json);
                // An empty body, which is what a failed request gives, throws here.
                val result = JSON.parseObject(json)!!
                runOnUiThread {
                    // Drops stale answers before they touch pageIndex or the list.
                    if (load != loads) return@runOnUiThread
                    pageIndex ++;
                   adapter!!.addAll(products);
                    val isOver = result.getBoolean("isOver");
                    aliSearch = result.getBoolean("aliSearch");
                    // Replaces the load-more footer with the view_nomore layout set in onCreate.
                    if (isOver){
                        adapter!!.showNoMore();
                    }
                    adapter!!.stopLoading()
                }
            } catch (e: Exception) {
                e.printStackTrace();
                // Ends the loading state, so the list can ask again, and tells the user.
                runOnUiThread {
                    // A stale failure stays silent, like a stale success.
                    if (load == loads) {
                        adapter!!.addAll(emptyList())
                        Toast.makeText(dataManager!!.appContext, "网络错误", Toast.LENGTH_SHORT).show()
                    }
                }
            }
        }
    }

    /**
     * Each true flag starts a fresh search. Flags are checked as normal, price, then sales, and
     * the load counter keeps only the last search started.
     */
    public override fun onSortingChanged(sort: Sorting) {
        LogUtil.log(sort.toString());
        if (sort.normal) {
            search(SortOrder.NORMAL,true)
        }
        if (sort.priceAsc) {
            search(SortOrder.PRICEASC,true)
        }
        if (sort.salesDesc) {
            search(SortOrder.SALESDESC,true)
        }
    }

    /**
     * Stores whatever findViewById returns. A null result is looked up again on the next call.
     */
    fun findViewCached(id: Int): View? {
        if (viewCache == null) {
            viewCache = HashMap()
        }
        var view = viewCache!![id]
        if (view == null) {
            view = findViewById(id)
            viewCache!![id] = view
        }
        return view
    }



    /**
     * Load-more callback registered through setMore; fetches the next page in the chosen order
     * without clearing.
     */
    override fun onLoadMore() {
        // Price ascending wins over sales descending, and normal is the fallback.
        search(if (sorting.priceAsc) SortOrder.PRICEASC else if (sorting.salesDesc) SortOrder.SALESDESC else SortOrder.NORMAL,false);
    }


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.search_result)
        // Must be set before search runs, because search uses its executor.
        dataManager = AppMain.getOrCreateInstance();
        this.context = applicationContext;
        this.cornerRadius = dataManager!!.dpToPx(10);
        // Built with Anko around the shared sorting object, full width and 35dp tall.
        val sortBar = SortBar(this,sorting).createView(AnkoContext.create(this))!!.apply {
            layoutParams = LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,this@SearchResult.dip(35))
        }
        (findViewCached(R.id.header) as LinearLayout).addView(sortBar);
        (findViewCached(R.id.header) as LinearLayout).addView(ViewFactory.createColorDivider(applicationContext, resources.getColor(R.color.gray_cc)))
        var top = findViewById(R.id.top) as LinearLayout;
        // Uses a 5dp corner radius, half of cornerRadius.
        top.background = ViewFactory.createRoundRectDrawable(this.cornerRadius/2,Color.parseColor("#f2f2f2"));
        var back = findViewById<ImageView>(R.id.back)
        back.setOnClickListener {
            finish()
        }
        searchView = findViewById(R.id.search) as TextView;
        // Tapping the bar reopens SearchActivity with the current keyword under "search" and
        // closes this screen.
        top.setOnClickListener {
            var intent =Intent();
            intent.setClass(context,SearchActivity::class.java);
            var bundle=Bundle();
            bundle.putString("search",keyword);
            intent.putExtras(bundle);
            startActivity(intent);
            finish();
        }

        // Paired with the unregister call in onDestroy.
        EventBusUtil.register(this);

        keyword = this.getIntent().getStringExtra("search")!!;
        if(!TextUtils.isEmpty(keyword)) {
            searchView!!.setText(keyword);
        }

        // Passes first=false because the adapter is not created yet. Its answer is posted to the
        // main thread, so it runs after onCreate has set the adapter.
        search(SortOrder.NORMAL,false);

        adapter = CouponItemAdapter(this,this);
        // Registers onLoadMore with the view_more footer.
        adapter!!.setMore(R.layout.view_more,this);
        adapter!!.setNoMore(R.layout.view_nomore);

        var manager = GridLayoutManager(this,2);
        // Gives the lookup the same span count as the manager.
        manager.setSpanSizeLookup(adapter!!.getSpanSizeLookup(2));

        (findViewCached(R.id.resultListView) as EasyRecyclerView).setLayoutManager(manager);
        (findViewCached(R.id.resultListView) as EasyRecyclerView).setAdapterWithProgress(adapter);


        // Leaves a 2dp gap between items but none at the edges, start or around headers and
        // footers.
        val dividerLR = SpaceDecoration(this.dip(2));
        dividerLR.setPaddingEdgeSide(false);
        dividerLR.setPaddingStart(false)
        dividerLR.setPaddingHeaderFooter(false)
        (findViewCached(R.id.resultListView) as EasyRecyclerView).addItemDecoration(dividerLR);
    }

    override fun onDestroy() {
        super.onDestroy()
        EventBusUtil.unregister(this)
    }

    /**
     * Runs on the main thread; only the too-long message has a visible effect.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEvent(msg:Message) {
        val what = msg.what
        when (what) {
            Message.eventTextAccepted() -> {

            }
            Message.eventTextTooLong() -> {
                Toast.makeText(dataManager!!.appContext,"不能超过100个字符",Toast.LENGTH_SHORT).show()
            }
        }
    }
}
