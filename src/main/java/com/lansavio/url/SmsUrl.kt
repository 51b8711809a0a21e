/*
 * Builds the SMS request address on userHost with a per-call check value.
 */
package com.lansavio.url

import com.lansavio.domain.FuliConfig
import com.lansavio.util.CryptoUtil

class SmsUrl(private val type: Int, private val mobile: String) {

    fun toUrl(): String {
        // c comes from CryptoUtil.randomString(10) and is sent alongside token, which is the MD5
        // of the mobile number and c wrapped in fixed text.
        val c = CryptoUtil.randomString(10)
        val token = CryptoUtil.md5("<SMS_TOKEN_SALT>abc" + mobile + "-" + c + "cba<SMS_TOKEN_SALT>")
        var url = FuliConfig.instance.userHost
        url += "/sms"
        url += "?type=" + type + "&mobile=" + mobile + "&c=" + c + "&token=" + token
        return url
    }
}
