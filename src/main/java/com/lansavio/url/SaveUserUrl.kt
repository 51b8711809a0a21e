/*
 * Builds the saveUser address on userHost. It sends the mobile number, the captcha as code, the
 * URL-encoded password, the current user's uid and the type number.
 */
package com.lansavio.url

import com.lansavio.domain.FuliConfig
import com.lansavio.domain.User
import java.net.URLEncoder

class SaveUserUrl(
        private val type: Int,
        private val mobile: String,
        private val password: String,
        private val captcha: String
) {

    /**
     * Numbers for the type argument: 1 for a new user and 2 for a password reset. The class
     * constructor takes the raw Int, not this enum.
     */
    enum class RegisterType private constructor(val type: Int) {
        NewUser(1),
        ResetPassword(2)
    }

    fun toUrl(): String {
        var url = FuliConfig.instance.userHost
        val u = User.instance
        url += "/saveUser?mobile=" + mobile + "&code=" + captcha + "&password=" + URLEncoder.encode(password, "utf-8") + "&uid=" + u.uid + "&type=" + type
        return url
    }
}
