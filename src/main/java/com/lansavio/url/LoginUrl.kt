/*
 * Builds the login address on userHost, passing the mobile number as given and the password
 * URL-encoded as UTF-8.
 */
package com.lansavio.url

import com.lansavio.domain.FuliConfig
import java.net.URLEncoder

class LoginUrl(private val mobile: String, private val password: String) {

    fun toUrl(): String {
        var url = FuliConfig.instance.userHost
        url += "/login?mobile=" + mobile + "&password=" + URLEncoder.encode(password, "utf-8")
        return url
    }
}
