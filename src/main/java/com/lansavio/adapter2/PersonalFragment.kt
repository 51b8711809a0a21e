/*
 * Builds the personal-center screen as a fragment, drawing its whole view tree in code with Anko
 * instead of XML. onCreateView lays out a coloured header with avatar and nickname, a row of four
 * order shortcuts and rows of three menu items taken from the companion lists. Every tap funnels
 * into handleAction, which opens a web page, starts SettingActivity or toggles shop authorization.
 * The fragment keeps references to the avatar, nickname and authorization label so that
 * refreshUserInfo, updateTaobaoAuthText and the logout callback can update them later, so those
 * methods only work after onCreateView has run.
 */
package com.lansavio.adapter2

import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import android.support.v4.app.Fragment
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import com.ali.auth.third.core.MemberSDK
import com.ali.auth.third.core.callback.LoginCallback
import com.ali.auth.third.core.model.Session
import com.ali.auth.third.login.LoginService
import com.alibaba.baichuan.trade.biz.login.AlibcLogin
import com.alibaba.baichuan.trade.biz.login.AlibcLoginCallback
import com.lansavio.AppMain
import com.lansavio.activity.InfoActivity
import com.lansavio.activity.MobileActivity
import com.lansavio.activity.SettingActivity
import com.lansavio.domain.FuliConfig
import com.lansavio.domain.User
import com.lansavio.util.DeviceInfo
import com.lansavio.util.EventBusUtil
import com.lansavio.util.LogUtil
import com.lansavio.util.Message
import com.lansavio.util.ToastUtil
import com.yiauv.fuli.apps.android.R

import java.io.File

import org.jetbrains.anko.AnkoContext
import org.jetbrains.anko.backgroundColor
import org.jetbrains.anko.dip
import org.jetbrains.anko.imageResource
import org.jetbrains.anko.imageView
import org.jetbrains.anko.linearLayout
import org.jetbrains.anko.matchParent
import org.jetbrains.anko.padding
import org.jetbrains.anko.sdk25.coroutines.onClick
import org.jetbrains.anko.textColor
import org.jetbrains.anko.textView
import org.jetbrains.anko.verticalLayout
import org.jetbrains.anko.wrapContent

class PersonalFragment : Fragment() {

    /**
     * Set in onCreateView; refreshUserInfo writes through it with !!, so it must not be called
     * before the view exists.
     */
    private var nicknameView : TextView? = null
    private var avatarView : ImageView? = null

    private var viewCache : MutableMap<Any,Any>? = null

    /**
     * Label used when the authorization menu item is built; onCreateView replaces it before
     * building when a session is active, so the item starts with the matching wording.
     */
    private var taobaoAuthText = "淘宝授权"

    /**
     * Captured by createActionItem for the TaoAuth entry only; read through !! by
     * updateTaobaoAuthText and the logout callback.
     */
    private var taobaoAuthView: TextView? = null

    companion object {
        /**
         * Fetched once when the class loads and shared by all instances; toggleTaobaoAuth and
         * updateTaobaoAuthText call getInstance again instead.
         */
        private val alibcLogin: AlibcLogin? = AlibcLogin.getInstance()
        /**
         * Each entry is a loosely typed map whose "image", "title" and "type" values are cast back
         * to Int, String and ActionType where read, so a wrong value type fails at runtime with
         * ClassCastException.
         */
        private val orderActions = listOf(
                mapOf("image" to R.drawable.person_pay, "title" to "待付款", "type" to ActionType.Pay),
                mapOf("image" to R.drawable.person_way, "title" to "待发货", "type" to ActionType.Send),
                mapOf("image" to R.drawable.person_get, "title" to "待收货", "type" to ActionType.Get),
                mapOf("image" to R.drawable.person_icon_all, "title" to "全部订单", "type" to ActionType.All))

        /**
         * Six entries, laid out three per row by onCreateView; the TaoAuth title here is replaced
         * by taobaoAuthText when its item is built.
         */
        private val menuItems = listOf(
                mapOf("image" to R.drawable.cart, "title" to "淘宝购物车", "type" to ActionType.Cart),
                mapOf("image" to R.drawable.tao, "title" to "淘宝授权", "type" to ActionType.TaoAuth),
                mapOf("image" to R.drawable.feedback, "title" to "意见反馈", "type" to ActionType.Feedback),
                mapOf("image" to R.drawable.message, "title" to "消息", "type" to ActionType.Message),
                mapOf("image" to R.drawable.about, "title" to "关于我们", "type" to ActionType.About),
                mapOf("image" to R.drawable.setting, "title" to "设置", "type" to ActionType.Setting))
    }

    enum class ActionType {
        Pay, Send, Get, All, Cart, TaoAuth, Feedback, Message, About, Setting
    }

    /**
     * Builds one weighted vertical cell, an icon over a label, for a menu entry and wires its
     * click to handleAction; for TaoAuth it uses the current taobaoAuthText and stores the label
     * in taobaoAuthView so a later login or logout can relabel it.
     */
    fun createActionItem(context: Context, b: Map<String, Any>): LinearLayout {
        val type = b["type"] as ActionType
        var title = b["title"] as String
        if(type == ActionType.TaoAuth) {
            title = taobaoAuthText
        }
        return with(AnkoContext.create(context)) {
            verticalLayout {
                // Width is 100 raw pixels, but weight 1f lets the three cells in a row share the
                // remaining space of the horizontal parent.
                lparams(width = 100, height = wrapContent){
                    topMargin = dip(10)
                    bottomMargin = dip(10)
                    weight = 1f
                }
                setOnClickListener {
                    handleAction(type)
                }

                imageView {
                    imageResource = b["image"] as Int
                }.lparams(width = dip(30), height = dip(30)) {
                    gravity = Gravity.CENTER
                }

                val tv = textView {
                    textSize = 12f
                    text = title
                }.lparams {
                    gravity = Gravity.CENTER
                }
                // If several TaoAuth entries were built, only the last one would stay referenced.
                if (type === ActionType.TaoAuth) {
                    taobaoAuthView = tv
                }

            }
        }

    }

    fun openCart() {
        AppMain.getOrCreateInstance().openTaobaoUrl(this.activity!!,
                "https://main.m.taobao.com/cart/index.html")
    }

    fun openOrderList(index:Int) {
        AppMain.getOrCreateInstance().openTaobaoUrl(this.activity!!,
                "https://main.m.taobao.com/olist/index.html")
    }

    fun openSettings(i:Int) {
        val intent = Intent(activity,SettingActivity::class.java)
        intent.putExtra("settingType",i)
        startActivity(intent)
    }

    /**
     * Order shortcuts go to openOrderList with 0 for All and 1 to 3 for Pay, Send and Get; menu
     * entries go to openSettings with 1 to 4 as the settingType extra, e.g. About gives
     * settingType 3.
     */
    fun handleAction(action:ActionType) {
        LogUtil.log(action)
        when(action) {
            ActionType.All -> openOrderList(0)
            ActionType.Pay -> openOrderList(1)
            ActionType.Send -> openOrderList(2)
            ActionType.Get -> openOrderList(3)
            ActionType.Feedback -> openSettings(1)
            ActionType.Message -> openSettings(2)
            ActionType.About -> openSettings(3)
            ActionType.Setting -> openSettings(4)
            ActionType.Cart -> openCart()
            ActionType.TaoAuth -> toggleTaobaoAuth()
            else -> {}
        }
    }

    /**
     * Relabels the authorization item from the current login state; it dereferences taobaoAuthView
     * with !!, so it throws NullPointerException if called before the menu has been built.
     */
    fun updateTaobaoAuthText() {
        val login = AlibcLogin.getInstance()
        if (login != null && login.isLogin) {
            taobaoAuthView!!.text = "淘宝授权注销"
        } else {
            taobaoAuthView!!.text = "淘宝授权"
        }

    }

    /**
     * Passed to LoginService.auth: success posts an auth event through EventBusUtil for other
     * listeners to react to, while failure is ignored.
     */
    internal class LoginCallbackImpl : LoginCallback {
        override fun onFailure(code: Int, msg: String) {
        }

        override fun onSuccess(session: Session?) {
            EventBusUtil.post(Message(Message.eventAuth()))
        }
    }

    /**
     * Toggles authorization: with an active login it logs out and resets the label in the
     * callback; otherwise it starts authorization through MemberSDK's LoginService, doing nothing
     * if that service is null. A null AlibcLogin only shows the failure toast.
     */
    private fun toggleTaobaoAuth() {
        val login = AlibcLogin.getInstance()
        if(login == null) {
            ToastUtil.show(activity, "注销淘宝授权失败")
            return
        }
        if (login.isLogin) {
            login.logout(object : AlibcLoginCallback {
                override fun onSuccess(code: Int, memberId: String, nickName: String) {
                    // Runs after the asynchronous logout and reads the stored label through !!, so
                    // it throws if the menu was never built.
                    val view = getTaobaoAuthView()!!
                    view.text = "淘宝授权"
                    ToastUtil.show(activity, "注销淘宝授权成功")
                }

                override fun onFailure(code: Int, msg: String) {
                    ToastUtil.show(activity, "注销淘宝授权失败")
                }
            })
        } else {
            val service = MemberSDK.getService(LoginService::class.java)
            service?.auth(LoginCallbackImpl())
        }
    }

    fun getTaobaoAuthView(): TextView? {
        return taobaoAuthView
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        // Must run before the menu rows below are built, because createActionItem reads
        // taobaoAuthText at build time; both a session and isLogin are required.
        if (alibcLogin != null) {
            if (alibcLogin!!.session != null && alibcLogin!!.isLogin()) {
                taobaoAuthText = "淘宝授权注销"
            }
        }

        val layout = with(AnkoContext.create(context!!)){
            verticalLayout{
                var upContainer = verticalLayout {
                    // An empty nickname shows the placeholder text instead.
                    val name: CharSequence = if (User.instance.nickname.isEmpty())
                        "未登录" else User.instance.nickname
                    backgroundColor = Color.parseColor("#ea5a49")

                    avatarView = imageView {
                        imageResource = R.drawable.personal_notlogin
                    }.lparams {
                        width = dip(50)
                        height = dip(50)
                        gravity = Gravity.CENTER
                        padding = dip(30)
                    }

                    nicknameView = textView {
                        textColor = resources.getColor(R.color.white)
                        text = name
                    }.lparams(width = wrapContent,height = wrapContent){
                        gravity = Gravity.CENTER
                        topMargin = dip(5)
                    }

                }.lparams {
                    // Header takes a quarter of the screen height, e.g. 480 px on a 1920 px tall
                    // screen.
                    height = DeviceInfo(context).screenHeight / 4
                    width = matchParent
                }
                upContainer.onClick {
                    // Not logged in leads to MobileActivity; logged in leads to InfoActivity.
                    if (!User().checkLogin()){
                        startActivity(Intent(activity, MobileActivity::class.java))
                    } else {
                        startActivity(Intent(activity, InfoActivity::class.java))
                    }
                }
                linearLayout{
                    backgroundColor = resources.getColor(R.color.white)
                    // Built inline rather than with createActionItem, so these cells use
                    // wrapContent width with weight 1f and the coroutine onClick from Anko.
                    for(b in orderActions) {
                        // Copied to a local so each click lambda keeps its own entry's type.
                        var type = b["type"] as ActionType
                        verticalLayout{
                            imageView{
                                imageResource = b["image"] as Int
                            }.lparams(width = dip(30), height = dip(30)) {
                                gravity = Gravity.CENTER
                            }
                            textView {
                                textSize = 12f
                                text = b["title"] as String
                            }.lparams {
                                gravity = Gravity.CENTER
                            }
                        }.lparams(width = wrapContent, height = wrapContent) {
                            topMargin = dip(10)
                            bottomMargin = dip(10)
                            weight = 1f
                        }.onClick {
                            handleAction(type)
                        }
                    }
                }.lparams(height = wrapContent, width = matchParent)

                // Integer division gives the row count: 6 items / 3 = 2 rows; items beyond a
                // multiple of three would not be shown.
                for(i in 1..(menuItems.size )/3) {
                    linearLayout{
                        backgroundColor = resources.getColor(R.color.white)
                        // For i = 2 this runs j = 4..6, adding menuItems[3] through menuItems[5].
                        for(j in  ((i-1) *3 +1).. i *3 ) {
                            addView(createActionItem(context,menuItems[j-1]))
                        }
                    }.lparams(height = wrapContent, width = matchParent) {
                        // The first menu row sits 10dp below the order row and later rows only
                        // 2dp, so the rows read as separate groups.
                        if(i == 1) {
                            topMargin = dip(10)
                        }else
                            topMargin = dip(2)
                    }
                }

            }
        }
        // Only a local avatar file is loaded here, circle-cropped; otherwise the not-logged-in
        // drawable set above remains.
        if (User.instance.checkLogin() && User.instance.avatarPath.isEmpty() == false) {
            com.bumptech.glide.Glide.with(activity!!).load(File(User.instance.avatarPath)).apply(com.bumptech.glide.request.RequestOptions.circleCropTransform()).into(avatarView!!)
        }
        return layout
    }

    override fun onDestroyView() {
        super.onDestroyView()
        clearViewCache()
    }

    /**
     * Does nothing while viewCache is null.
     */
    fun clearViewCache() {
        if(viewCache != null) {
            viewCache!!.clear()
        }
    }

    /**
     * Prefers the remote avatar, built by prefixing FuliConfig's fileHost to avatarURL and loaded
     * without cropping, and falls back to the local file with circle crop; if both are empty the
     * current image stays. Both views are read with !!, so the view must already be built.
     */
    fun refreshUserInfo() {
        nicknameView!!.text = User().nickname
        if(User.instance.avatarURL.isEmpty() == false) {
            com.bumptech.glide.Glide.with(context!!).load(FuliConfig.instance.fileHost + User().avatarURL).into(avatarView!!)
        } else if(User.instance.avatarPath.isEmpty() == false) {
            com.bumptech.glide.Glide.with(context!!).load(File(User.instance.avatarPath)).apply(com.bumptech.glide.request.RequestOptions.circleCropTransform()).into(avatarView!!)
        }

    }
}
