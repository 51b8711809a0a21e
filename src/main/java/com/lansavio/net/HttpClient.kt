/*
 * Performs blocking HTTP calls with OkHttp and returns each response body as text or as parsed
 * JSON. Every method builds a Request, runs it synchronously with execute() on the one client held
 * in the companion object, and reads the whole body. uploadImage and post send multipart form
 * data, while get and getJson send a GET. Because execute() blocks, callers must run these calls
 * off the main thread, and network failures surface as IOException.
 */
package com.lansavio.net

import okhttp3.Request
import okhttp3.RequestBody
import okhttp3.MediaType
import okhttp3.MultipartBody
import okhttp3.OkHttpClient
import com.alibaba.fastjson.JSONObject
import com.lansavio.domain.FuliConfig
import com.lansavio.domain.User
import java.io.File
import java.io.IOException

class HttpClient {

    @Throws(IOException::class)
    fun uploadImage(file: File): String {
        // Sends the file as a JPEG form part named image, plus the uid of a newly constructed
        // User, to the uploadImage path under quanHost.
        val body = MultipartBody.Builder().setType(MultipartBody.FORM)
                .addFormDataPart("image", file.name, RequestBody.create(MediaType.parse("image/jpeg"), file))
                .addFormDataPart("uid", User().uid)
                .build()
        val request = Request.Builder().url(FuliConfig.instance.quanHost + "/uploadImage").post(body).build()

        val response = client.newCall(request).execute().body()
        // The body is forced non-null, and string() reads it to the end in one go.
        return response!!.string()
    }

    @Throws(IOException::class)
    fun get(url: String): String {
        val request: Request = Request.Builder().url(url).build()
        val response = client.newCall(request).execute().body()
        return response!!.string()
    }

    @Throws(IOException::class)
    fun post(url: String, params: Map<String, String>): String {
        val builder = MultipartBody.Builder().setType(MultipartBody.FORM)

        // Each map entry becomes one text form field. An empty map makes build() throw
        // IllegalStateException, because OkHttp requires a multipart body to have at least one
        // part.
        for (s in params.keys) {
            builder.addFormDataPart(s, params.getValue(s))
        }

        val body = builder.build()
        val request = Request.Builder().url(url).post(body).build()
        val response = client.newCall(request).execute().body()
        return response!!.string()
    }

    @Throws(IOException::class)
    fun getJson(url: String): JSONObject {
        val request = Request.Builder().url(url).build()
        val response = client.newCall(request).execute().body()
        // The body text is parsed into a JSONObject, so malformed JSON fails inside fastjson
        // rather than as an IOException.
        return JSONObject.parseObject(response!!.string())
    }

    companion object {
        private val MEDIA_TYPE_JSON = MediaType.parse("application/json; charset=utf-8")
        /**
         * A single client is shared by every HttpClient object, so its connection pool is reused
         * across calls.
         */
        private var client = OkHttpClient()
    }
}
