/*
 * Shows a full-screen, portrait launch layout while two API lists are fetched one after the other
 * and stored on the shared AppMain instance. It then opens MainActivity and closes itself. The
 * hot-item callbacks start the category-icon request, and the category callbacks start navigation,
 * so the three steps run in that order. Both requests go through one Retrofit service that lives
 * in the companion object and is shared by every instance of this screen.
 */
package com.lansavio.activity

import android.app.Activity
import android.content.Intent
import android.content.pm.ActivityInfo
import android.os.Bundle
import android.view.Window
import android.view.WindowManager
import com.lansavio.AppMain
import com.lansavio.data.UpdateInfo
import com.lansavio.domain.CategoryIcon
import com.lansavio.domain.Commodity
import com.lansavio.domain.FuliConfig
import com.lansavio.url.ApiService
import com.lansavio.util.LogUtil
import com.lansavio.util.PrefsUtil
import com.yiauv.fuli.apps.android.R
import retrofit2.converter.gson.GsonConverterFactory
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response
import retrofit2.Retrofit

class LaunchActivity : Activity() {
    private var deviceId: String? = null
    private var channel: String? = null
    private var configHolder: UpdateInfo = UpdateInfo(null)
    private var launchTime: Long = 0
    private lateinit var dataManager: AppMain

    public override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Window features must be requested before setContentView below, or the platform throws.
        this.requestWindowFeature(Window.FEATURE_NO_TITLE)
        this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT)
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN)
        this.setContentView(R.layout.launch)
        this.loadInitialData()
    }

    // Loads the startup data in two steps, then opens the main screen.
    private fun loadInitialData() {
        this.dataManager = AppMain.getOrCreateInstance()
        this.deviceId = PrefsUtil.getDefaultCount(getApplicationContext())
        this.channel = PrefsUtil.getPid(getApplicationContext())
        this.launchTime = System.currentTimeMillis()
        // The category request starts only after this one answers; a failure stores no hot items
        // and goes on, so the app always leaves this screen.
        apiService.getHotItems().enqueue(object : Callback<List<Commodity>> {
            override fun onFailure(call: Call<List<Commodity>>?, t: Throwable?) {
                AppMain.getOrCreateInstance().commodities = emptyList()
                loadSecondData()
            }

            override fun onResponse(call: Call<List<Commodity>>?, response: Response<List<Commodity>>?) {
                LogUtil.log(response)
                // The next request starts before this body is stored, but Retrofit runs callbacks
                // on the main thread, so the assignment finishes before any later callback runs.
                loadSecondData()
                // A response with no body, such as one with an error status, stores an empty list
                // instead of null.
                AppMain.getOrCreateInstance().commodities = response!!.body() ?: emptyList()
            }
        })

    }

    fun loadSecondData() {
        apiService.getCategoryIcons().enqueue(object : Callback<List<CategoryIcon>> {
            override fun onFailure(call: Call<List<CategoryIcon>>?, t: Throwable?) {
                AppMain.getOrCreateInstance().categoryIcons = emptyList()
                this@LaunchActivity.navigateToMain()
            }

            override fun onResponse(call: Call<List<CategoryIcon>>?, response: Response<List<CategoryIcon>>?) {
                LogUtil.log(response)
                this@LaunchActivity.navigateToMain()
                AppMain.getOrCreateInstance().categoryIcons = response!!.body() ?: emptyList()

            }

        }
        )
    }

    fun navigateToMain() {
        // The Runnable is run at once on the calling thread, which is the main thread inside
        // Retrofit callbacks.
        Runnable {
            val intent = Intent(this@LaunchActivity, MainActivity::class.java)
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            this@LaunchActivity.startActivity(intent)
            // Finishing takes the launch screen off the back stack, so Back from the main screen
            // does not come here.
            this@LaunchActivity.finish()
        }.run()
    }

    companion object {

        /**
         * Built once, when the class loads; the base URL is read from FuliConfig at that moment,
         * so later changes to fileHost are not seen.
         */
        private val retrofit = Retrofit.Builder().baseUrl(FuliConfig.instance.fileHost).addConverterFactory(GsonConverterFactory.create()).build()
        private val apiService = retrofit.create(ApiService::class.java)
    }
}
