/*
 * Keeps one shared AppMain that captures the application context, screen size, storage info and a
 * bitmap cache when it is built, and routes shopping actions into the Alibc trade SDK. Product
 * requests follow one path. An item with a positive coupon value goes through openCouponPage,
 * which builds a link on an IO thread, rewrites its pid from preferences, and opens it on the main
 * thread through openTaobaoUrl. Any other item goes to openPage with a detail page. It also
 * records search history, starts the search screen, and reports free space, the image cache folder
 * and version data.
 */
package com.lansavio

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.os.Bundle
import android.os.Environment
import android.os.StatFs
import android.text.TextUtils
import android.view.WindowManager
import android.webkit.WebChromeClient
import android.webkit.WebViewClient
import com.alibaba.baichuan.android.trade.AlibcTrade
import com.alibaba.baichuan.android.trade.callback.AlibcTradeCallback
import com.alibaba.baichuan.android.trade.model.AlibcShowParams
import com.alibaba.baichuan.android.trade.model.OpenType
import com.alibaba.baichuan.android.trade.page.AlibcBasePage
import com.alibaba.baichuan.android.trade.page.AlibcDetailPage
import com.alibaba.baichuan.trade.biz.context.AlibcTradeResult
import com.alibaba.baichuan.trade.biz.core.taoke.AlibcTaokeParams
import com.lansavio.activity.MMMWebViewActivity
import com.lansavio.activity.SearchResult
import com.lansavio.data.Promotions.Promotion
import com.lansavio.domain.CategoryIcon
import com.lansavio.domain.Commodity
import com.lansavio.domain.FuliConfig
import com.lansavio.image.BitmapCache
import com.lansavio.image.InstalledPackages
import com.lansavio.net.HttpUtil
import com.lansavio.url.ApiService
import com.lansavio.url.CouponUrl
import com.lansavio.util.DeviceInfo
import com.lansavio.util.EventBusUtil
import com.lansavio.util.Message
import com.lansavio.util.PrefsUtil
import com.yiauv.fuli.apps.android.R
import retrofit2.Retrofit
import java.io.File
import java.util.concurrent.Callable
import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors
import org.json.JSONException
import org.json.JSONObject
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.functions.Consumer
import io.reactivex.schedulers.Schedulers

class AppMain {

    companion object {
        private var instance: AppMain? = null
        /**
         * The prefix ends in "q=", so a term appended after it becomes the query value.
         */
        private var suggestUrl = "https://suggest.taobao.com/sug?code=utf-8&q="
        /**
         * Only AppMain can change this flag, and it chooses which external folder imageCacheDir
         * uses.
         */
        var isTestMode = true
            private set
        /**
         * Built once when the companion is first touched, so FuliConfig.instance must already give
         * a usable fileHost by then.
         */
        private val retrofit = Retrofit.Builder()
                .baseUrl(FuliConfig.instance.fileHost)
                .addConverterFactory(retrofit2.converter.gson.GsonConverterFactory.create())
                .build()
        val apiService: ApiService = retrofit.create(ApiService::class.java)

        fun getSuggestUrl(): String {
            return suggestUrl
        }

        fun setInstance(instance: AppMain?) {
            AppMain.instance = instance
        }

        fun getInstance(): AppMain? {
            return instance
        }

        /**
         * The first call constructs the object and later calls return the same one. After
         * setInstance(null), the next call builds a fresh AppMain.
         */
        fun getOrCreateInstance(): AppMain{
            if (AppMain.getInstance() == null) {
                AppMain.setInstance(AppMain())
            }
            return AppMain.getInstance() as AppMain
        }
    }

    private var currentActivity: Activity? = null

    /**
     * Read when the object is constructed, so QuanApplication.application must be set before the
     * first getOrCreateInstance.
     */
    val appContext: Context = QuanApplication.application.applicationContext
    private val taokeOutsUrl: String = "http://api.shop.example/taokeouts/"
    val hotKeywordUrl: String = "http://api.shop.example/hotkeyword"
    /**
     * A cached pool creates threads on demand and reuses idle ones, and it is shared by whoever
     * uses this object.
     */
    val executor: ExecutorService = Executors.newCachedThreadPool()
    private val placeholderBitmap: Bitmap
    val storage: DeviceInfo
    /**
     * Stays null until something assigns it, so readers must handle null (the same holds for
     * categoryIcons).
     */
    var commodities: List<Commodity>? = null
    var categoryIcons: List<CategoryIcon>? = null
    /**
     * Read from the default display once during construction, and as vals they keep those values
     * afterwards.
     */
    val screenWidth: Int
    val screenHeight: Int
    val dataManager: BitmapCache

    /**
     * Adding 0.5 before truncation rounds to the nearest pixel for positive input. For example, 3
     * dp at density 1.5 gives 4.5 + 0.5 = 5.0, which is 5 px.
     */
    fun dpToPx(dp: Int): Int {
        val scale = appContext.resources.displayMetrics.density
        return (dp * scale + 0.5f).toInt()
    }

    init {
        storage = DeviceInfo(appContext)
        val windowManager = appContext.getSystemService(Context.WINDOW_SERVICE) as WindowManager
        screenWidth = windowManager.defaultDisplay.width
        screenHeight = windowManager.defaultDisplay.height
        InstalledPackages.load(appContext)
        dataManager = BitmapCache(this)
        placeholderBitmap = BitmapFactory.decodeResource(appContext.resources, R.drawable.m)
    }

    fun setCurrentActivity(currentActivity: Activity?) {
        this.currentActivity = currentActivity
    }

    fun openPage(mActivity: Activity, page: AlibcBasePage) {
        var showParams = AlibcShowParams(OpenType.Native)

        showParams.setClientType("taobao_scheme")
        showParams.setBackUrl("alisdk://")

        var yourEstPid = ""
        var test = ""
        var taokeParams = AlibcTaokeParams("", yourEstPid, test)
        taokeParams?.pid = PrefsUtil.getPid(mActivity)
        var extraParams: Map<String, String> = HashMap<String, String>()
        AlibcTrade.openByBizCode(mActivity, page, null, WebViewClient(), WebChromeClient(), "detail", showParams, taokeParams, extraParams, object : AlibcTradeCallback {
            override fun onTradeSuccess(result: AlibcTradeResult?) {

            }

            override fun onFailure(code: Int, msg: String?) {

            }
        })
    }

    /**
     * JvmOverloads also gives Java callers a form without url. A null product opens the web view
     * activity with the url. Otherwise quanPrice decides the route: "5" leads to the coupon flow,
     * while null, blank or "0" leads to the detail page. quanPrice must parse as a number.
     */
    @JvmOverloads
    fun openProductDetail(mActivity: Activity, product: Promotion?, url: String? = null) {
        val itemIntent = Intent()
        val bundle = Bundle()
        if (!TextUtils.isEmpty(url)) {
            bundle.putString("url", url)
        }
        if (product != null) {
            if (product.quanPrice != null && !product.quanPrice.isBlank() && product.quanPrice.toFloat() > 0) {
                openCouponPage(mActivity, product, url)
                return
            }
            openPage(mActivity, AlibcDetailPage(product.goodsId))
        } else {
            itemIntent.setClass(mActivity, MMMWebViewActivity::class.java)
            itemIntent.putExtras(bundle)
            itemIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            mActivity.startActivity(itemIntent)
            return
        }
    }

    /**
     * Uses the same rule on quan: a value that parses above zero takes the coupon path, and
     * anything else opens the item's detail page.
     */
    fun openCommodity(mActivity: Activity, product: Commodity, url: String?) {
        val bundle = Bundle()

        if (!TextUtils.isEmpty(url)) {
            bundle.putString("url", url)
        }
        if (product.quan != null && !product.quan!!.isBlank() && product.quan!!.toFloat() > 0) {
            openCouponPage(mActivity, product, url)
        } else {
            openPage(mActivity, AlibcDetailPage(product.goodsId))
        }
    }

    fun openUrl(mActivity: Activity, url: String) {
        openTaobaoUrl(mActivity, url)
    }

    /**
     * The new entry is the term, a comma, then the old history, so every stored entry ends with a
     * comma once saved.
     */
    fun saveSearchHistory(term: String) {
        val origin = PrefsUtil.getHistory(appContext, "history")
        val h = StringBuilder(term)
        h.append(",$origin")
        // Saved only when term is non-empty and not already a whole entry of the history; the
        // newest term goes first, so "b" onto "a," gives "b,a,".
        if (!TextUtils.isEmpty(term) && !",$origin".contains(",$term,")) {
            PrefsUtil.saveHistory(appContext, "history", h.toString())
        }
    }

    /**
     * A null keyword does nothing. More than 100 characters posts a too-long event and stops.
     * Otherwise the trimmed text is saved to history and passed under "search", and the calling
     * activity, if any, is finished.
     */
    fun search(keyword: String?, activity: Activity?) {
        if (keyword != null) {
            if (keyword!!.length > 100) {
                EventBusUtil.post(Message(Message.eventTextTooLong()))
                return
            }

            // The trim removes every character at or below a space, so control characters go too.
            val key = keyword!!.trim { it <= ' ' }
            val i = Intent()
            i.setClass(appContext, SearchResult::class.java)
            val bundle = Bundle()
            saveSearchHistory(key.trim { it <= ' ' })
            bundle.putString("search", key)
            // The activity is started from the application context, which Android allows only with
            // FLAG_ACTIVITY_NEW_TASK.
            i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            i.putExtras(bundle)
            appContext.startActivity(i)
            activity?.finish()
        }
    }

    /**
     * Works like openPage, but opens an arbitrary URL instead of a page object, with the same
     * client type, back link and stored pid.
     */
    fun openTaobaoUrl(mActivity: Activity, page: String) {
        var showParams = AlibcShowParams(OpenType.Native)

        showParams.setClientType("taobao_scheme")
        showParams.setBackUrl("alisdk://")

        var yourEstPid = ""
        var test = ""
        var taokeParams = AlibcTaokeParams("", yourEstPid, test)
        taokeParams?.pid = PrefsUtil.getPid(mActivity)
        var extraParams: Map<String, String> = HashMap<String, String>()
        AlibcTrade.openByUrl(mActivity, "", page, null, WebViewClient(), WebChromeClient(), showParams, taokeParams, extraParams, object : AlibcTradeCallback {
            override fun onTradeSuccess(result: AlibcTradeResult?) {

            }

            override fun onFailure(code: Int, msg: String?) {

            }
        })
    }

    fun openCouponPage(mActivity: Activity, product: Promotion?, url: String?) {
        // The callable, including the blocking HttpUtil.fetch, runs on the IO scheduler, and the
        // result is delivered on the main thread where the Alibc page is opened. Any exception
        // thrown inside reaches the error consumer.
        Observable.fromCallable(Callable<String> {
            val aliClick: String = product!!.aliClick
            val goodsId: String = product!!.goodsId
            val activityId: String = product.getActivityId()
            val param = HttpUtil.fetch(CouponUrl(goodsId, activityId).toUrl())
            // falls back to the item's own click url when the coupon lookup gives nothing usable
            val couponUrl: String
            if (!TextUtils.isEmpty(param)) {
                // A readable JSON reply without "coupon_url" falls back to aliClick, as does a
                // parse failure.
                couponUrl = try {
                    val json = JSONObject(param)
                    json.optString("coupon_url").ifEmpty { aliClick }
                } catch (e: JSONException) {
                    e.printStackTrace()
                    aliClick
                }
            } else {
                couponUrl = aliClick
            }
            val pid = PrefsUtil.getPid(appContext)
            var couponUrl2 = ""
            // With pid "p9", "a?pid=old&id=1" becomes "a?pid=p9&id=1" because the regex replaces
            // up to the next "&". A link without "pid" gets "&pid=p9" appended.
            couponUrl2 = if (couponUrl.contains("pid")) {
                couponUrl.replace("pid=[^&]*".toRegex(), "pid=$pid")
            } else {
                "$couponUrl&pid=$pid"
            }
            couponUrl2
        })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(Consumer<String> { couponUrl ->
                    openTaobaoUrl(mActivity, couponUrl)
                }, Consumer<Throwable> {
                    // Without a coupon link the item's own page is opened.
                    openPage(mActivity, AlibcDetailPage(product!!.goodsId))
                })
    }

    /**
     * No network call is made here. The item's aliUrl only has its pid rewritten or appended, as
     * in the Promotion overload, before it is opened on the main thread.
     */
    fun openCouponPage(mActivity: Activity, product: Commodity?, url: String?) {
        Observable.fromCallable(Callable<String> {
            val param = product!!.aliUrl
            val pid = PrefsUtil.getPid(appContext)
            var url2 = ""
            url2 = if (param.contains("pid")) {
                param.replace("pid=[^&]*".toRegex(), "pid=$pid")
            } else {
                "$param&pid=$pid"
            }

            url2
        })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(Consumer<String> { couponUrl ->
                    openTaobaoUrl(mActivity, couponUrl)
                }, Consumer<Throwable> {
                    // Without an item link the item's own page is opened.
                    openPage(mActivity, AlibcDetailPage(product!!.goodsId))
                })
    }

    fun saveUserInfo(userInfo: String) {
        PrefsUtil.saveSetting("user", userInfo, appContext)
    }

    fun getTaokeOutsUrl(): String? {
        return taokeOutsUrl
    }

    /**
     * Integer division floors the result. For example, 50,000 free blocks of 4096 bytes is
     * 204,800,000 bytes, which gives 200,000 KB and then 195 MB.
     */
    val availableSpaceMb: Long
        get() {
            val extPath = Environment.getExternalStorageDirectory().path
            val stat = StatFs(extPath)
            val blockSize = stat.blockSize.toLong()
            val availableBlocks = stat.availableBlocks.toLong()
            return availableBlocks * blockSize / 1024 / 1024
        }

    /**
     * External storage is used only when it is mounted and more than 200 MB is free, with the
     * folder created if it is missing. Otherwise the app's internal cache directory is returned.
     * With the 195 MB from the example above, the internal cache is used.
     */
    val imageCacheDir: File
        get() {
            var cacheDirFile: File? = null
            if (Environment.getExternalStorageState() == Environment.MEDIA_MOUNTED && availableSpaceMb > 200) {
                val path: String
                if (isTestMode) {
                    path = "/.sdtest"
                } else {
                    path = "/.magicdeng"
                }
                val cacheDir = Environment.getExternalStorageDirectory().toString() + path + "/cache/img"
                cacheDirFile = File(cacheDir)
                if (!cacheDirFile.exists()) {
                    cacheDirFile.mkdirs()
                }
            } else {
                cacheDirFile = appContext.cacheDir
            }
            return cacheDirFile!!
        }

    /**
     * Reads the "user" setting written by saveUserInfo.
     */
    val userInfo: String
        get() = PrefsUtil.getSetting("user", appContext)

    val versionName: String
        get() {
            var versionName = ""
            // Any failure in the package lookup leaves the empty string as the result.
            try {
                val pm = appContext.packageManager
                val pi = pm.getPackageInfo(appContext.packageName, 0)
                versionName = pi.versionName
            } catch (e: Exception) {
            }

            return versionName
        }
}
