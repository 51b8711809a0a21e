/*
 * Holds the user's profile and persists it through AppMain as a JSON string. The shared instance
 * is built lazily once, and its init reloads the stored fields. If no uid results, init makes a
 * random 32-character hex id. The JSONObject constructor copies the fields and saves them;
 * initWithJSON only copies them, so call save afterward if the change should be stored.
 */
package com.lansavio.domain

import com.alibaba.fastjson.JSON
import com.alibaba.fastjson.JSONObject
import com.lansavio.AppMain
import java.util.UUID

class User() {

    companion object {
        var test: Int = 2
            private set
        /**
         * The first access runs init, which reads AppMain's stored user info.
         */
        val instance: User by lazy {
            Holder.INSTANCE
        }
    }

    var uid = ""
    var nickname: String = ""
    var mobile: String = ""
    var avatarURL: String = ""
    var avatarPath: String = ""

    private object Holder {
        val INSTANCE = User()
    }

    init {
        val info = AppMain.getOrCreateInstance().userInfo
        if (info.isNotEmpty()) {
            this.uid = JSON.parseObject(info).getString("uid")
            this.nickname = JSON.parseObject(info).getString("nickname")
            this.mobile = JSON.parseObject(info).getString("mobile")
            this.avatarPath = JSON.parseObject(info).getString("avatarPath")
            this.avatarURL = JSON.parseObject(info).getString("avatar")
        }

        // No stored user id yet: fall back to a random one
        if (this.uid.isEmpty()) {
            this.uid = UUID.randomUUID().toString().replace("-", "")
        }
    }

    fun checkLogin(): Boolean {

        // Login depends only on a non-empty mobile; a uid alone, even a generated one, does not
        // count.
        return mobile.isNotEmpty()
    }

    /**
     * Delegating to this() runs init first, so a missing uid key keeps the stored or random uid.
     */
    constructor(userInfo: JSONObject) : this() {
        this.uid = userInfo.getString("uid") ?: this.uid
        this.nickname = userInfo.getString("nickname") ?: ""
        this.mobile = userInfo.getString("mobile") ?: ""
        this.avatarPath = userInfo.getString("avatarPath") ?: ""
        this.avatarURL = userInfo.getString("avatar") ?: ""
        this.save()
    }

    fun initWithJSON(userInfo: JSONObject) {
        // A missing key keeps the uid already held and leaves the other fields empty.
        this.uid = userInfo.getString("uid") ?: this.uid
        this.nickname = userInfo.getString("nickname") ?: ""
        this.mobile = userInfo.getString("mobile") ?: ""
        this.avatarPath = userInfo.getString("avatarPath") ?: ""
        this.avatarURL = userInfo.getString("avatar") ?: ""
    }

    fun save() {

        // These keys match the ones init reads, with avatarURL stored under "avatar", so a saved
        // string reloads into the same fields.
        val data = mapOf(
            "uid" to this.uid,
            "nickname" to this.nickname,
            "mobile" to this.mobile,
            "avatarPath" to this.avatarPath,
            "avatar" to this.avatarURL
        )
        val info = JSON.toJSONString(data)
        AppMain.getOrCreateInstance().saveUserInfo(info)
    }
}
