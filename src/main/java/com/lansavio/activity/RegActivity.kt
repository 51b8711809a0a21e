/*
 * Builds a phone sign-up screen with Anko, which doubles as a password-reset screen when the
 * "type" extra is "forget". The code-request button starts an SMS request on a background thread.
 * It then swaps itself for a countdown label that a shared Timer updates. The confirm button
 * checks phone, captcha and password on the device, sends them through SaveUserUrl on another
 * thread, and posts the result back to the UI thread. The view fields are filled during onCreate
 * and read with !! by the click handlers, so the handlers depend on onCreate having built every
 * view first.
 */
package com.lansavio.activity

import android.content.Context
import android.graphics.Color
import android.os.Bundle
import android.support.v7.app.AppCompatActivity
import android.text.InputFilter
import android.text.InputType
import android.view.Gravity
import android.view.inputmethod.InputMethodManager
import android.widget.Button
import android.widget.EditText
import android.widget.RelativeLayout
import android.widget.TextView
import android.widget.Toast
import com.alibaba.fastjson.JSON
import com.lansavio.net.HttpClient
import com.lansavio.url.SaveUserUrl
import com.lansavio.url.SmsUrl
import com.lansavio.util.ViewFactory
import com.yiauv.fuli.apps.android.R
import java.util.Timer
import java.util.TimerTask
import org.jetbrains.anko.backgroundColor
import org.jetbrains.anko.button
import org.jetbrains.anko.dip
import org.jetbrains.anko.editText
import org.jetbrains.anko.imageResource
import org.jetbrains.anko.imageView
import org.jetbrains.anko.linearLayout
import org.jetbrains.anko.matchParent
import org.jetbrains.anko.relativeLayout
import org.jetbrains.anko.sdk25.coroutines.onClick
import org.jetbrains.anko.singleLine
import org.jetbrains.anko.textColor
import org.jetbrains.anko.textView
import org.jetbrains.anko.toast
import org.jetbrains.anko.verticalLayout
import org.jetbrains.anko.wrapContent

class RegActivity : AppCompatActivity(){

    /**
     * Each view reference is assigned only inside onCreate and is written only by this class; the
     * click handlers dereference them with !!, so they must exist before any click can arrive.
     */
    var phoneEdit: EditText? = null
        private set
    var captchaEdit: EditText? = null
        private set
    var passwordEdit: EditText? = null
        private set

    var sendButton: Button? = null
        private set
    var countdownView: TextView? = null
        private set
    /**
     * Read once from the intent extras; "forget" selects the reset title and the ResetPassword
     * register type, and any other value, including null, means a new user.
     */
    var type: String? = null
        private set
    /**
     * A single Timer for the activity; every code-request click schedules one more task on it, and
     * onDestroy cancels it so no tick runs after the screen is gone.
     */
    val timer = Timer()
    /**
     * Seconds left on the countdown label, changed only inside runOnUiThread. It starts at 100,
     * and the first tick fires at once and shows 99, so tick k shows 100-k at (k-1) seconds. It
     * reaches 1 on tick 99, about 98 seconds after the click.
     */
    var countdown = 100

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // With no extras, or no "type" key, type stays null and the screen behaves as
        // registration.
        type = intent?.extras?.getString("type")
        verticalLayout {
            backgroundColor = resources.getColor(R.color.white)
            relativeLayout {
                backgroundColor = Color.parseColor("#f0eeee")
                imageView {
                    id = R.id.wechatBackImage
                    imageResource = R.drawable.back
                }.lparams(dip(30), dip(30)) {
                    addRule(RelativeLayout.CENTER_VERTICAL, R.id.wechatBackImage)
                }.onClick {
                    finish()
                }

                textView {
                    textColor = Color.parseColor("#2e2d2d")
                    id = R.id.wechatBarTitle
                    // The same type check here and in the confirm handler keeps the title and the
                    // request kind in step.
                    text = if (type == "forget") "忘记密码" else "注册"
                }.lparams(wrapContent, wrapContent) {
                    addRule(RelativeLayout.CENTER_IN_PARENT, R.id.wechatBarTitle)
                }

            }.lparams(matchParent, dip(40))

            linearLayout {
                linearLayout {
                    // The row container takes focus itself, so the field inside is not the focused
                    // view when the screen opens.
                    setFocusableInTouchMode(true)
                    requestFocus()
                    background = ViewFactory.createInsetRoundRectDrawable(dip(2), dip(1), resources.getColor(R.color.bggroud))
                    imageView {
                        imageResource = R.drawable.mobile
                    }.lparams {
                        gravity = Gravity.CENTER
                        leftMargin = dip(5)
                    }
                    phoneEdit = editText {
                        singleLine = true
                        hint = "请输入您的手机号"
                        background = null
                        inputType = InputType.TYPE_CLASS_PHONE
                        textSize = 14f
                        includeFontPadding = false
                        // Typing is capped at 11 characters, the exact length the confirm handler
                        // requires.
                        filters = arrayOf<InputFilter>(InputFilter.LengthFilter(11))
                        gravity = Gravity.BOTTOM
                    }.lparams(wrapContent, matchParent) {
                        gravity = Gravity.CENTER
                        setPadding(-dip(4), -dip(4), -dip(4), -dip(4))
                    }
                }.lparams(0, dip(35)) {
                    setMargins(dip(20), dip(20), dip(0), 0)
                    weight = 1f
                }
                sendButton = button ("获取验证码") {
                    textColor = Color.WHITE
                    includeFontPadding = false
                    background = ViewFactory.createRoundRectDrawable(dip(20), Color.parseColor("#f22f4a"))
                }.lparams(dip(100), dip(35)) {
                    setMargins(dip(10), dip(20), dip(20), 0)
                }
                sendButton !!.onClick {
                    // The phone text is sent as typed, untrimmed and without the 11-character
                    // check used on confirm.
                    val phone = phoneEdit !!.text.toString()
                    val api = SmsUrl(1, phone)
                    val url = api.toUrl()
                    // The request runs on its own thread and reports back with runOnUiThread. A
                    // status of 0 shows nothing, and any other status shows the server's msg. An
                    // exception prints the stack trace and shows a network-error toast.
                    Thread(Runnable {
                        try {
                            val httpClient = HttpClient()
                            val json = httpClient.getJson(url)
                            if (json.getIntValue("status") != 0) {
                                runOnUiThread {
                                    toast(json.getString("msg"))
                                }
                            }
                        } catch (e: Exception) {
                            e.printStackTrace()
                            runOnUiThread {
                                toast("网络错误")
                            }
                        }
                    }).start()
                    // The button hides immediately, without waiting for the response, so it cannot
                    // be pressed again until the countdown brings it back.
                    sendButton !!.visibility = android.view.View.GONE
                    // countdownView is assigned further down in onCreate, but that has already
                    // happened by the time any click runs.
                    this@RegActivity.countdownView !!.visibility = android.view.View.VISIBLE
                    // Ticks once a second; at 1 the send button comes back and the counter resets
                    timer.schedule(object : TimerTask() {
                        override fun run() {
                            runOnUiThread {
                                countdown--
                                countdownView !!.text = countdown.toString()
                                if (countdown == 1) {
                                    // This cancels only this TimerTask, not the Timer, so a later
                                    // click can schedule a new task on the same Timer.
                                    cancel()
                                    sendButton !!.visibility = android.view.View.VISIBLE
                                    countdownView !!.visibility = android.view.View.GONE
                                    countdown = 100
                                }
                            }
                        }
                    }, 0, 1000)
                }
                // It sits in the same row with the same size and margins as the send button, so
                // the two can swap places through visibility alone.
                countdownView = textView {
                    // This initial text is replaced by the bare number on the first tick.
                    text = "100秒"
                    textColor = Color.WHITE
                    includeFontPadding = false
                    background = ViewFactory.createRoundRectDrawable(dip(20), Color.parseColor("#f22f4a"))
                    visibility = android.view.View.GONE
                    gravity = Gravity.CENTER
                }.lparams(dip(100), dip(35)) {
                    setMargins(dip(10), dip(20), dip(20), 0)
                }
            }
            linearLayout {
                setFocusableInTouchMode(true)
                requestFocus()
                background = ViewFactory.createInsetRoundRectDrawable(dip(2), dip(1), resources.getColor(R.color.bggroud))
                imageView {
                    imageResource = R.drawable.captcha
                }.lparams {
                    gravity = Gravity.CENTER
                    leftMargin = dip(5)
                }
                captchaEdit = editText {
                    singleLine = true
                    hint = "请输入验证码"
                    inputType = InputType.TYPE_CLASS_PHONE
                    background = null
                    textSize = 14f
                    includeFontPadding = false
                    gravity = Gravity.BOTTOM
                    // The captcha is limited to 8 characters and uses the phone keypad.
                    filters = arrayOf<InputFilter>(InputFilter.LengthFilter(8))
                }.lparams(wrapContent, matchParent) {
                    gravity = Gravity.CENTER
                    setPadding(-dip(4), -dip(4), -dip(4), -dip(4))
                }

            }.lparams(matchParent, dip(35)) {
                setMargins(dip(20), dip(20), dip(20), 0)
            }
            linearLayout {
                background = ViewFactory.createInsetRoundRectDrawable(dip(2), dip(1), resources.getColor(R.color.bggroud))
                imageView {
                    imageResource = R.drawable.password
                }.lparams {
                    gravity = Gravity.CENTER
                    leftMargin = dip(5)
                }
                passwordEdit = editText {
                    singleLine = true
                    hint = "请输入您的密码"
                    background = null
                    textSize = 14f
                    includeFontPadding = false
                    gravity = Gravity.BOTTOM
                    // The password variation masks the input. The 10-character filter below,
                    // combined with the 6-character minimum on confirm, allows passwords of 6 to
                    // 10 characters.
                    inputType = InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_VARIATION_PASSWORD
                    filters = arrayOf<InputFilter>(InputFilter.LengthFilter(10))
                }.lparams(wrapContent, matchParent) {
                    gravity = Gravity.CENTER
                    setPadding(-dip(4), -dip(4), -dip(4), -dip(4))
                }
            }.lparams(matchParent, dip(35)) {
                setMargins(dip(20), dip(20), dip(20), 0)
            }
            button("确定") {
                textColor = Color.WHITE
                background = ViewFactory.createRoundRectDrawable(dip(20), Color.parseColor("#f22f4a"))
                minHeight = dip(30)
                includeFontPadding = false
            }.lparams(dip(200), dip(35)) {
                topMargin = dip(20)
                gravity = Gravity.CENTER
            }.onClick {
                // The keyboard is closed first, using the window token of the focused view, before
                // any toast appears.
                val inputMethodManager: InputMethodManager = getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
                inputMethodManager.hideSoftInputFromWindow(currentFocus.windowToken, InputMethodManager.HIDE_NOT_ALWAYS)
                val phone = phoneEdit !!.text.toString().trim()
                val captcha = captchaEdit !!.text.toString().trim()
                val password = passwordEdit !!.text.toString().trim()
                // The checks run in order, and the first failure shows its toast and stops. The
                // phone check counts characters only, so "12345678901" passes and "1234567890"
                // does not.
                if (phone.length != 11) {
                    toast("手机号不存在！")
                    return@onClick
                }
                if (captcha.isEmpty()) {
                    toast("请输入验证码！")
                    return@onClick
                }
                // The password check has no early return, so the request is built only in the else
                // branch.
                if (password.length < 6) {
                    toast("请输入密码并且不少于6位！")
                }
                else {
                    // The request kind defaults to a new user and switches to a password reset
                    // only when type is "forget".
                    var registerType = SaveUserUrl.RegisterType.NewUser.type
                    if (type == "forget") {
                        registerType = SaveUserUrl.RegisterType.ResetPassword.type
                    }

                    // All three values are passed after trimming, so spaces typed around them
                    // never reach the server.
                    val api = SaveUserUrl(registerType, phone, password, captcha)
                    val url = api.toUrl()
                    Thread(Runnable {
                        // A failed request, or an empty answer at the !!, ends in the catch below
                        val resultJson = try {
                            JSON.parseObject(HttpClient().get(url))!!
                        } catch (e: Exception) {
                            runOnUiThread {
                                toast("网络错误")
                            }
                            return@Runnable
                        }
                        // The result is handled on the UI thread. Status 0 shows the server's msg
                        // and closes the screen, returning to the previous one. Any other status
                        // shows the msg and leaves the fields in place for another try.
                        runOnUiThread {
                            if (resultJson.getIntValue("status") == 0) {
                                Toast.makeText(this@RegActivity, resultJson.getString("msg"), Toast.LENGTH_SHORT).show()
                                finish()
                            } else {
                                Toast.makeText(this@RegActivity, resultJson.getString("msg"), Toast.LENGTH_SHORT).show()
                            }
                        }
                    }).start()
                }

            }
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // Cancelling the Timer discards every scheduled countdown task, so no tick touches the
        // views after destruction.
        timer.cancel()
    }
}
