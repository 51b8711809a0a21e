package com.lansavio.url

import com.lansavio.domain.FuliConfig

class LoginUrl(private val mobile: String, private val password: String) {

    fun toUrl(): String {
        var url = FuliConfig.instance.userHost
        url += "/login?mobile=" + mobile + "&password=" + password
        return url
    }
}
