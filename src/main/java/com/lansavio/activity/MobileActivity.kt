/*
 * Builds a login screen in code with Anko: a title bar with a back arrow, a phone row, a password
 * row, a forgot-password link, and login and register buttons. The login button sends the typed
 * phone and password through HttpClient to the address built by LoginUrl. On a status of 0 it
 * fills and saves the shared User instance, posts a login-success message and closes the screen.
 * The forgot link and the register button both open RegActivity, and only the forgot link adds a
 * "type" extra of "forget". onCreate assigns phoneInput and passwordInput, and the login click
 * handler reads them later.
 */
package com.lansavio.activity

import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import android.support.v7.app.AppCompatActivity
import android.text.InputFilter
import android.text.InputType
import android.view.Gravity
import android.widget.EditText
import android.widget.RelativeLayout

import com.alibaba.fastjson.JSON
import com.lansavio.domain.User
import com.lansavio.net.HttpClient
import com.lansavio.url.LoginUrl
import com.lansavio.util.EventBusUtil
import com.lansavio.util.Message
import com.lansavio.util.ViewFactory
import com.yiauv.fuli.apps.android.R

import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

import org.jetbrains.anko.backgroundColor
import org.jetbrains.anko.button
import org.jetbrains.anko.dip
import org.jetbrains.anko.editText
import org.jetbrains.anko.imageView
import org.jetbrains.anko.linearLayout
import org.jetbrains.anko.matchParent
import org.jetbrains.anko.padding
import org.jetbrains.anko.relativeLayout
import org.jetbrains.anko.sdk25.coroutines.onClick
import org.jetbrains.anko.singleLine
import org.jetbrains.anko.textColor
import org.jetbrains.anko.textView
import org.jetbrains.anko.toast
import org.jetbrains.anko.verticalLayout

class MobileActivity: AppCompatActivity(){
    /**
     * Other classes can read this field but only this class writes it; the login handler
     * dereferences it with !!, which holds once onCreate has run.
     */
    var phoneInput: EditText? = null
        private set
    var passwordInput: EditText? = null
        private set

    /**
     * verticalLayout stacks its children from top to bottom in order: bar, phone row, password
     * row, link, login button, register button; each lparams block sets that view's layout params
     * within its parent.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        verticalLayout {
            backgroundColor = resources.getColor(R.color.white)
            relativeLayout {
                backgroundColor = Color.parseColor("#f0eeee")
                imageView {
                    id = R.id.wechatBackImage
                    setImageResource(R.drawable.back)
                }.lparams(dip(30), dip(30)) {
                    addRule(RelativeLayout.CENTER_VERTICAL, R.id.wechatBackImage)
                }.onClick { finish() }
                textView {
                    textColor = Color.parseColor("#2e2d2d")
                    id = R.id.wechatBarTitle
                    text = "登录"
                }.lparams {
                    addRule(RelativeLayout.CENTER_IN_PARENT, R.id.wechatBarTitle)
                }
            }.lparams(height = dip(40), width = matchParent)
            linearLayout {
                // This row is made focusable in touch mode and requests focus, so initial focus
                // lands on the row rather than on the phone field.
                isFocusableInTouchMode = true
                requestFocus()
                background = ViewFactory.createInsetRoundRectDrawable(dip(2), dip(1), resources.getColor(R.color.bggroud))
                imageView {
                    setImageResource(R.drawable.mobile)
                }.lparams {
                    gravity = Gravity.CENTER
                    leftMargin = dip(5)
                }
                // editText returns the view it creates, and the field keeps it so the login
                // handler can read its text later.
                phoneInput = editText {
                    singleLine = true
                    hint = "请输入您的手机号"
                    background = null
                    textSize = 14.0f
                    includeFontPadding = false
                    // With the phone input type and an 11-character LengthFilter, input longer
                    // than 11 characters is cut to 11.
                    inputType = InputType.TYPE_CLASS_PHONE
                    gravity = Gravity.BOTTOM
                    filters = arrayOf<InputFilter>(InputFilter.LengthFilter(11))
                }.lparams(height = matchParent) {
                    gravity = Gravity.CENTER
                    // Applies to the surrounding row, not to the input itself
                    padding = dip(-4)
                }
            }.lparams(matchParent, dip(35)) {
                setMargins(dip(20), dip(20), dip(20), 0)
            }
            linearLayout {
                background = ViewFactory.createInsetRoundRectDrawable(dip(2), dip(1), resources.getColor(R.color.bggroud))
                imageView {
                    setImageResource(R.drawable.password)
                }.lparams {
                    gravity = Gravity.CENTER
                    leftMargin = dip(5)
                }
                passwordInput = editText {
                    singleLine = true
                    hint = "请输入您的密码"
                    background = null
                    textSize = 14.0f
                    includeFontPadding = false
                    // OR-ing the text class with the password variation masks the typed
                    // characters; LengthFilter(10) caps the password at 10 characters.
                    inputType = InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_VARIATION_PASSWORD
                    gravity = Gravity.BOTTOM
                    filters = arrayOf<InputFilter>(InputFilter.LengthFilter(10))
                }.lparams(height = matchParent) {
                    gravity = Gravity.CENTER
                    padding = dip(-4)
                }
            }.lparams(matchParent, dip(35)) {
                setMargins(dip(20), dip(20), dip(20), 0)
            }
            textView("忘记密码") {
                textSize = 12.0f
                textColor = Color.GRAY
            }.lparams {
                rightMargin = dip(10)
                topMargin = dip(10)
                gravity = Gravity.RIGHT
            }.onClick {
                // The "type" = "forget" extra is what separates this path from the register
                // button, which opens the same RegActivity with no extras.
                val intent = Intent(this@MobileActivity, RegActivity::class.java)
                val bundle = Bundle()
                bundle.putString("type", "forget")
                intent.putExtras(bundle)
                startActivity(intent)
            }
            button {
                text = "登录"
                textColor = Color.WHITE
                background = ViewFactory.createRoundRectDrawable(dip(20), Color.parseColor("#f22f4a"))
                minHeight = dip(30)
                includeFontPadding = false
            }.lparams(height = dip(35), width = dip(200)) {
                topMargin = dip(20)
                gravity = Gravity.CENTER
            }.onClick {
                // The login request runs on an IO thread, its result is handled on the main thread;
                // a failed request or an empty or unreadable answer ends in the error handler
                Observable.fromCallable {
                    // The two texts are read when the button is clicked, not when the view is
                    // built, so an empty field sends an empty string; the returned string is the
                    // raw response body.
                    HttpClient().get(LoginUrl(phoneInput!!.text.toString(), passwordInput!!.text.toString()).toUrl())
                }.subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe({ result: String ->
                    val jsonResult = JSON.parseObject(result)
                    // fastjson's getIntValue returns 0 when "status" is absent, so an answer
                    // without that key also takes the success branch; for example {"status":1}
                    // shows the credentials toast.
                    if (jsonResult.getIntValue("status") == 0) {
                        toast("登录成功")
                        // The user is filled and saved before the event is posted, so listeners
                        // that react to the event already see the new user data; finish() comes
                        // last.
                        User.instance.initWithJSON(jsonResult)
                        User.instance.save()
                        // The event goes through EventBusUtil and carries only the
                        // EventLoginSuccess type code, not the user.
                        EventBusUtil.post(Message(Message.MessageType.EventLoginSuccess.msgType))
                        finish()
                    } else {
                        // Any status other than 0 leaves the screen open with both fields
                        // unchanged, so the user can retry.
                        toast("用户名密码错误")
                    }
                }, { toast("网络错误") })
            }
            button {
                text = "注册"
                textColor = Color.WHITE
                includeFontPadding = false
                background = ViewFactory.createRoundRectDrawable(dip(20), Color.parseColor("#dfb773"))
            }.lparams(height = dip(35), width = dip(200)) {
                gravity = Gravity.CENTER
                topMargin = dip(10)
            }.onClick {
                // Registration opens RegActivity with no bundle, so RegActivity finds no "type"
                // extra.
                val intent = Intent(this@MobileActivity, RegActivity::class.java)
                startActivity(intent)
            }
        }
    }

}
