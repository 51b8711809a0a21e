/*
 * Builds the updateUser address on userHost. It sets the nickname, URL-encoded as UTF-8, for the
 * uid of the current User.instance.
 */
package com.lansavio.url

import com.lansavio.domain.FuliConfig
import com.lansavio.domain.User
import java.net.URLEncoder

internal class UpdateNicknameUrl(private val nickname: String) {

    fun toUrl(): String {
        var url = FuliConfig.instance.userHost
        val u = User.instance
        url += "/updateUser?nickname=" + URLEncoder.encode(nickname, "utf-8") + "&uid=" + u.uid
        return url
    }
}
