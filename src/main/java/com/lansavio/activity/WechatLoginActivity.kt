/*
 * Builds a WeChat login screen entirely in code with the Anko layout DSL, then starts WeChat
 * authorization when the user taps the button. onCreate stacks three blocks vertically: a 40dp
 * title bar whose back arrow finishes the activity, a 100dp section showing a label over a thin
 * line, and a green rounded button. Tapping the button sends a SendAuth request through the shared
 * api object on QuanApplication.
 */
package com.lansavio.activity

import android.graphics.Color
import android.os.Bundle
import android.support.v7.app.AppCompatActivity
import android.view.Gravity
import android.widget.LinearLayout
import android.widget.RelativeLayout

import com.lansavio.QuanApplication
import com.lansavio.util.ViewFactory
import com.tencent.mm.opensdk.modelmsg.SendAuth
import com.yiauv.fuli.apps.android.R

import org.jetbrains.anko.backgroundColor
import org.jetbrains.anko.dip
import org.jetbrains.anko.frameLayout
import org.jetbrains.anko.horizontalPadding
import org.jetbrains.anko.imageResource
import org.jetbrains.anko.imageView
import org.jetbrains.anko.linearLayout
import org.jetbrains.anko.matchParent
import org.jetbrains.anko.relativeLayout
import org.jetbrains.anko.sdk25.coroutines.onClick
import org.jetbrains.anko.textColor
import org.jetbrains.anko.textView
import org.jetbrains.anko.verticalLayout
import org.jetbrains.anko.verticalPadding
import org.jetbrains.anko.view
import org.jetbrains.anko.wrapContent

class WechatLoginActivity : AppCompatActivity() {

  override fun onCreate(savedInstanceState: Bundle?) {
    super.onCreate(savedInstanceState)

    // Anko's Activity.verticalLayout sets the built tree as this activity's content view, so no
    // setContentView call is needed.
    verticalLayout {
      backgroundColor = resources.getColor(R.color.white)
      relativeLayout {
        backgroundColor =  Color.parseColor("#f0eeee")
        imageView {
          id = R.id.wechatBackImage
          imageResource = R.drawable.back
          // The Anko coroutines onClick runs this handler on the UI thread, so calling finish here
          // closes the screen directly.
          onClick { finish() }
        }.lparams {
          width = dip(30)
          height = dip(30)
          // For a boolean rule like CENTER_VERTICAL, RelativeLayout treats any non-zero subject as
          // true, so passing the view's own id turns centering on.
          addRule(RelativeLayout.CENTER_VERTICAL, R.id.wechatBackImage)
        }

        textView {
          id = R.id.wechatBarTitle
          textColor = Color.parseColor("#2e2d2d")
          text = "登录"
        }.lparams {
          addRule(RelativeLayout.CENTER_IN_PARENT, R.id.wechatBarTitle)
        }
      }.lparams {
        height = dip(40)
        width = matchParent
      }

      // The FrameLayout stacks its children, so the label's white background covers the middle of
      // the 1dp grey line and the text appears to split it.
      frameLayout {
        view {
          backgroundColor = resources.getColor(R.color.bggroud)
        }.lparams {
          width = matchParent
          height = dip(1)
          gravity = Gravity.CENTER
        }


        textView {
          backgroundColor = resources.getColor(R.color.white)
          textColor = resources.getColor(R.color.gray_9b)
          text = "  微信一键登录  "
        }.lparams {
          width = wrapContent
          height = wrapContent
          gravity = Gravity.CENTER
          // padding is applied to the enclosing frame layout
          horizontalPadding = dip(10)
          verticalPadding = dip(10)
        }

      }.lparams {
        width = matchParent
        height = dip(100)
      }




      linearLayout {
        orientation = LinearLayout.VERTICAL
        background = ViewFactory.createRoundRectDrawable(dip(5),Color.parseColor("#08be14"))

        textView {

          text = "微信登录"
          textColor = Color.WHITE
          textSize = 20f
        }.lparams {
          width = wrapContent
          height = wrapContent
          gravity = Gravity.CENTER
          topMargin = dip(10)
          bottomMargin = dip(10)
        }

      }.lparams {
        width = matchParent
        height = wrapContent
        setMargins(dip(20),dip(20),dip(20),0)
      }.onClick {
        QuanApplication.api.isWXAppInstalled()
        val req= SendAuth.Req()
        // snsapi_userinfo asks WeChat for permission to read the user's profile, not only their
        // identity.
        req.scope = "snsapi_userinfo"
        QuanApplication.api.sendReq(req)
      }
    }
  }
}
