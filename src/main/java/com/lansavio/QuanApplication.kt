/*
 * Keeps the running Application and a WeChat API handle in companion fields, creating the handle
 * and registering it under the app id PrefsUtil gives when the process starts.
 */
package com.lansavio

import android.app.Application
import com.lansavio.util.PrefsUtil
import com.tencent.mm.opensdk.openapi.IWXAPI
import com.tencent.mm.opensdk.openapi.WXAPIFactory

class QuanApplication : Application() {

    companion object {
        lateinit var application: Application
        lateinit var api: IWXAPI
    }

    override fun onCreate() {
        super.onCreate()
        // Set first: AppMain reads it while it is built.
        application = this
        api = WXAPIFactory.createWXAPI(this, PrefsUtil.getWechat(this), true)
        api.registerApp(PrefsUtil.getWechat(this))
    }
}
