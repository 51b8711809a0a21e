/*
 * Builds a settings-style screen with Anko: a gray 40dp header with a back image that finishes the
 * activity and a centered title, followed by one content section picked by the integer
 * "settingType" extra. onCreate must build the header before calling addSection, because the
 * header assigns titleView and addSection then sets its text and appends the view returned by one
 * of the create* builders. Each builder lays out its views in a detached AnkoContextImpl and
 * returns a vertical LinearLayout for addSection to attach. A main-thread EventBus subscriber
 * receives Message events.
 */
package com.lansavio.activity

import android.graphics.Color
import android.os.Bundle
import android.support.v7.app.AppCompatActivity
import android.view.Gravity
import android.view.View
import android.view.ViewGroup.LayoutParams.WRAP_CONTENT
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import com.lansavio.AppMain
import com.lansavio.util.Message
import com.lansavio.util.ViewFactory
import com.yiauv.fuli.apps.android.R
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import org.jetbrains.anko.*
import org.jetbrains.anko.sdk25.coroutines.onClick

class SettingActivity: AppCompatActivity(){

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // A missing extra falls back to 1, so a plain launch shows the feedback section.
        val from = intent.getIntExtra("settingType",1)

        // Anko's Activity-level verticalLayout sets this layout as the content view; later
        // sections are appended below the header inside it.
        val root = verticalLayout {
            backgroundColor = resources.getColor(R.color.white)

            relativeLayout {
                backgroundColor = Color.parseColor("#f0eeee")
                imageView{
                    id = R.id.wechatBackImage
                    imageResource = R.drawable.back
                }.lparams(width = dip(30),height = dip(30)){
                    // Centers the back image vertically in the 40dp bar; it keeps the default left
                    // position.
                    addRule(RelativeLayout.CENTER_VERTICAL, R.id.wechatBackImage)
                }.onClick{
                    finish()
                }

                // Stores the title view for addSection, which dereferences it with !! and so must
                // run after this block.
                titleView = textView{
                    textColor = Color.parseColor("#2e2d2d")
                    id = R.id.wechatBarTitle
                }.lparams{
                    addRule(RelativeLayout.CENTER_IN_PARENT, R.id.wechatBarTitle)
                }

            }.lparams(matchParent,dip(40)){

            }
        }

        addSection(root,from)
    }

    /**
     * Null until onCreate builds the header; it is only written there.
     */
    private var titleView : TextView?=null
    fun addSection(container: LinearLayout, from: Int) {

        // Each case sets the header title and appends one builder's view, e.g. settingType 4 gives
        // the clear-cache rows. A value outside 1..5 matches no branch, leaving an empty title and
        // only the header on screen.
        when(from){
            1->{

                titleView!!.setText("意见反馈")
                container.addView(createFeedbackView())
            }
            2->{

                titleView!!.setText("消息")
                container.addView(createEmptyMessageView())
            }
            3->{

                titleView!!.setText("关于我们")
                container.addView(createAboutLayout())
            }
            4->{

                titleView!!.setText("设置")
                container.addView(createClearCacheView())
            }
            5->{

                titleView!!.setText("个人信息")
                container.addView(createProfileView())
            }
        }

    }

    fun createAboutLayout(): LinearLayout {
        // The false flag keeps this context from setting a content view, so the built LinearLayout
        // is only returned and addSection attaches it.
        val mainList =   with (AnkoContextImpl(this@SettingActivity, this@SettingActivity, false)) {
            linearLayout {
                orientation = LinearLayout.VERTICAL
                val imageView1 = imageView() {
                    imageResource = R.mipmap.icon
                }
                // Replacing layoutParams after creation overrides Anko's defaults; CENTER gravity
                // centers the 100dp-wide icon horizontally in the vertical parent, 80dp below the
                // header.
                imageView1.layoutParams = LinearLayout.LayoutParams(dip(100),WRAP_CONTENT).apply {
                    gravity = Gravity.CENTER
                    topMargin = dip(80)
                }
                val textView1 = textView(){
                    text =  resources.getString(R.string.app_name)
                    gravity = Gravity.CENTER
                }
                textView1.layoutParams = LinearLayout.LayoutParams(WRAP_CONTENT,WRAP_CONTENT).apply {
                    topMargin = dip(10)
                    gravity = Gravity.CENTER
                }
                val textView2 = textView(){
                    // The version label comes from the AppMain singleton rather than from this
                    // activity's package info.
                    text =  AppMain.getOrCreateInstance().versionName
                    gravity = Gravity.CENTER
                }
                textView2.layoutParams = LinearLayout.LayoutParams(WRAP_CONTENT,WRAP_CONTENT).apply {
                    topMargin = dip(10)
                    gravity = Gravity.CENTER
                }

            }
        }
        return mainList
    }

    fun createEmptyMessageView() : View{
        val mainList =   with (AnkoContextImpl(this@SettingActivity, this@SettingActivity, false)) {
            linearLayout {
                orientation = LinearLayout.VERTICAL
                val textView1 = textView(){
                    text = "没有新的消息！"
                }
                textView1.layoutParams = LinearLayout.LayoutParams(WRAP_CONTENT,WRAP_CONTENT).apply {
                    topMargin = dip(10)
                    gravity = Gravity.CENTER
                }
            }
        }
        return mainList
    }


    //意见反馈
    fun createFeedbackView() : View{
        val mainList =   with (AnkoContextImpl(this@SettingActivity, this@SettingActivity, false)) {
            linearLayout {
                orientation = LinearLayout.VERTICAL
                val editText = editText() {
                    // A 1dp light-gray inset rounded border stands in for the default EditText
                    // underline.
                    background = ViewFactory.createInsetRoundRectDrawable(0,dip(1),Color.parseColor("#FFD6D7D7"))
                    hint = "请留下您的宝贵意见！"
                    hintTextColor = Color.GRAY
                    textSize = 13f
                    gravity = Gravity.TOP
                    padding = dip(5)
                }
                // Fixed 100dp height with TOP gravity makes it a multi-line box whose text starts
                // at the upper edge; a 10dp margin applies on every side.
                editText.layoutParams = LinearLayout.LayoutParams(matchParent, dip(100)).apply {
                    margin = dip(10)
                }
                // Despite its name, this is a Button with a red rounded background and white text.
                val textView1 = button(){
                    background = ViewFactory.createRoundRectDrawable(15,Color.parseColor("#F0473E"))
                    text = "提交"
                    textColor = Color.WHITE
                }
                // Only side margins are set; the EditText's 10dp bottom margin already spaces the
                // two.
                textView1.layoutParams = LinearLayout.LayoutParams(matchParent,dip(40)).apply {
                    leftMargin = dip(10)
                    rightMargin = dip(10)
                }
            }
        }
        return mainList
    }

    //清除缓存
    fun createClearCacheView() : View{
        val mainList =   with (AnkoContextImpl(this@SettingActivity, this@SettingActivity, false)) {
            linearLayout {
                orientation = LinearLayout.VERTICAL
                val textView1 = textView(){
                    text = "清除搜索历史"
                    textColor = Color.GRAY
                }
                textView1.layoutParams = LinearLayout.LayoutParams(WRAP_CONTENT,WRAP_CONTENT).apply {
                    margin = dip(10)
                }
                // A 1dp divider follows each row, so the section ends with a divider.
                addView(ViewFactory.createDividerView(context,dip(1)))
                val textView2 = textView(){
                    text = "清除缓存"
                    textColor = Color.GRAY
                }
                textView2.layoutParams = LinearLayout.LayoutParams(WRAP_CONTENT,WRAP_CONTENT).apply {
                    margin = dip(10)
                }
                addView(ViewFactory.createDividerView(context,dip(1)))
            }
        }
        return mainList
    }

    //个人信息
    fun createProfileView() : View{
        // Same row-plus-divider pattern as the clear-cache section, with two gray labels.
        val mainList =   with (AnkoContextImpl(this@SettingActivity, this@SettingActivity, false)) {
            linearLayout {
                orientation = LinearLayout.VERTICAL
                val textView1 = textView(){
                    text = "头像"
                    textColor = Color.GRAY
                }
                textView1.layoutParams = LinearLayout.LayoutParams(WRAP_CONTENT,WRAP_CONTENT).apply {
                    margin = dip(10)
                }
                addView(ViewFactory.createDividerView(context,dip(1)))
                val textView2 = textView(){
                    text = "昵称"
                    textColor = Color.GRAY
                }
                textView2.layoutParams = LinearLayout.LayoutParams(WRAP_CONTENT,WRAP_CONTENT).apply {
                    margin = dip(10)
                }
                addView(ViewFactory.createDividerView(context,dip(1)))
            }
        }
        return mainList
    }
    /**
     * ThreadMode.MAIN has EventBus deliver Message events on the main thread; the when compares
     * msg.what against each MessageType's msgType.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEvent(msg: Message) {
        when(msg.what){
            Message.MessageType.EventLoginSuccess.msgType->{
            }
        }
    }
}
