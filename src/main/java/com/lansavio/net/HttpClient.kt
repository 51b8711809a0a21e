package com.lansavio.net

import c.aa
import c.ab
import c.v
import c.w
import c.x
import com.alibaba.fastjson.JSONObject
import com.lansavio.domain.FuliConfig
import com.lansavio.domain.User
import java.io.File
import java.io.IOException

class HttpClient {

    @Throws(IOException::class)
    fun uploadImage(file: File): String {
        val body = w.a_2().a(w.e)
                .a("image", file.name, ab.a(v.a("image/jpeg"), file))
                .a("uid", User().uid)
                .a()
        val request = aa.a_2().a(FuliConfig.getInstance().quanHost + "/uploadImage").a(body).a()

        val response = client.a(request).a().f()
        return response!!.e()
    }

    @Throws(IOException::class)
    fun get(url: String): String {
        val request: aa = aa.a_2().a(url).a()
        val response = client.a(request).a().f()
        return response!!.e()
    }

    @Throws(IOException::class)
    fun post(url: String, params: Map<String, String>): String {
        val builder = w.a_2().a(w.e)

        for (s in params.keys) {
            builder.a(s, params.getValue(s))
        }

        val body = builder.a()
        val requestBody = body as ab
        val request = aa.a_2().a(url).a(requestBody).a()
        val response = client.a(request).a().f()
        return response!!.e()
    }

    @Throws(IOException::class)
    fun getJson(url: String): JSONObject {
        val request = aa.a_2().a(url).a()
        val response = client.a(request).a().f()
        return JSONObject.parseObject(response!!.e())
    }

    companion object {
        private val MEDIA_TYPE_JSON = v.a("application/json; charset=utf-8")
        private var client = x()
    }
}
