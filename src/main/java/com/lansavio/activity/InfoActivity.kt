/*
 * Builds a profile screen in code with Anko: a top bar with a back button and title, then an
 * avatar row and a nickname row, each followed by a divider. Tapping the avatar opens an
 * AvatarPickerDialog, and its save callback uploads the chosen file. Tapping the nickname opens an
 * UpdateNickDialog, and its submit posts the new name. Each request shows the one shared loading
 * dialog, runs on an IO thread and reports back on the main thread. On success it updates and
 * saves the User singleton and posts a login-success Message through EventBusUtil.
 */
package com.lansavio.activity

import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.functions.Consumer
import io.reactivex.schedulers.Schedulers
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Color
import android.os.Bundle
import android.support.v7.app.AppCompatActivity
import android.text.TextUtils
import android.view.Gravity
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import com.bumptech.glide.Glide
import com.bumptech.glide.request.RequestOptions
import com.alibaba.fastjson.JSON
import com.lansavio.avatar.AvatarCallback
import com.lansavio.avatar.AvatarPickerDialog
import com.lansavio.domain.User
import com.lansavio.net.HttpClient
import com.lansavio.url.UpdateNicknameUrl
import com.lansavio.util.EventBusUtil
import com.lansavio.util.Message
import com.lansavio.util.ViewFactory
import com.lansavio.view.LoadingDialog
import com.lansavio.view.UpdateNickDialog
import com.yiauv.fuli.apps.android.R
import java.io.File
import java.util.concurrent.Callable
import org.jetbrains.anko.alignParentRight
import org.jetbrains.anko.backgroundColor
import org.jetbrains.anko.dip
import org.jetbrains.anko.imageView
import org.jetbrains.anko.linearLayout
import org.jetbrains.anko.margin
import org.jetbrains.anko.matchParent
import org.jetbrains.anko.relativeLayout
import org.jetbrains.anko.sdk25.coroutines.onClick
import org.jetbrains.anko.textColor
import org.jetbrains.anko.textView
import org.jetbrains.anko.toast
import org.jetbrains.anko.verticalLayout

class InfoActivity : AppCompatActivity() {
    /**
     * Views are assigned while onCreate builds the layout; the click handlers use them with !!,
     * which relies on onCreate having run first.
     */
    var avatarView: ImageView? = null
    var nicknameView: TextView? = null
    /**
     * Replaced on every avatar tap, so only the most recently opened picker receives forwarded
     * activity results.
     */
    var resultHandler: AvatarPickerDialog? = null
    /**
     * One instance, shown under the tag "tag", serves both the avatar upload and the nickname
     * update.
     */
    var progressDialog: LoadingDialog? = null

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // resultHandler is assigned in the avatar click handler; an instance made anew while the
        // picker was open has none, and then the result is dropped.
        resultHandler?.handleActivityResult(requestCode, resultCode, data)
    }
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Created before the layout so both click handlers can reach it.
        progressDialog = LoadingDialog()
        verticalLayout {
            backgroundColor = resources.getColor(R.color.white)
            relativeLayout {
                backgroundColor = Color.parseColor("#f0eeee")
                val backImage = imageView {
                    id = R.id.wechatBackImage
                    setImageResource(R.drawable.back)
                }.lparams(width = dip(30), height = dip(30)) {
                    // For a boolean rule like CENTER_VERTICAL, RelativeLayout only checks that the
                    // second argument is non-zero, so the view's own id acts as true here.
                    addRule(RelativeLayout.CENTER_VERTICAL, R.id.wechatBackImage)
                }
                backImage.onClick {
                    finish()
                }
                textView {
                    id = R.id.wechatBarTitle
                    textColor = Color.parseColor("#2e2d2d")
                    text = "个人信息"
                }.lparams { addRule(RelativeLayout.CENTER_IN_PARENT, R.id.wechatBarTitle) }
            }.lparams(width = matchParent, height = dip(40))
            linearLayout {
                orientation = LinearLayout.VERTICAL
                relativeLayout {
                    textView {
                        text = "头像"
                        textColor = Color.GRAY
                        gravity = Gravity.CENTER
                    }.lparams(height = dip(40)) { margin = dip(5); leftMargin = dip(10) }
                    // Shows the not-logged-in placeholder until a saved or newly picked avatar is
                    // loaded into it.
                    avatarView = imageView {
                        setImageResource(R.drawable.personal_notlogin)
                    }.lparams(width = dip(40), height = dip(40)) { topMargin = dip(5); rightMargin = dip(10); alignParentRight() }
                    avatarView!!.onClick {
                        // The callback keeps the chosen file path, which is used both for the
                        // upload and for the local preview.
                        resultHandler = AvatarPickerDialog(this@InfoActivity, object : AvatarCallback {
                            override fun onSaved(path: String?, bitmap: Bitmap?) {
                                progressDialog!!.show(supportFragmentManager, "tag")
                                // The upload runs in fromCallable on the IO scheduler, and its
                                // String response is handled on the main thread.
                                Observable.fromCallable(Callable {
                                    HttpClient().uploadImage(File(path))
                                }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(Consumer<String> {
                                    progressDialog!!.dismissWhenReady()
                                    // Any status other than 0, such as 1, counts as failure;
                                    // return@Consumer leaves only this lambda, so the user data
                                    // stays unchanged.
                                    if (JSON.parseObject(it).getIntValue("status") != 0) {
                                        toast("修改失败")
                                        return@Consumer
                                    }
                                    toast("修改成功")
                                    // The local file path is stored, not anything from the server
                                    // response, and save() persists it.
                                    User.instance.avatarPath = path!!
                                    User.instance.save()
                                    EventBusUtil.post(Message(Message.MessageType.EventLoginSuccess.msgType))
                                }, Consumer<Throwable> {
                                    progressDialog!!.dismissWhenReady()
                                    toast("修改失败")
                                })
                                // Runs as soon as subscribe returns, before the upload answers, so
                                // the picked image shows with a circle crop whether the upload
                                // later succeeds or fails.
                                Glide.with(this@InfoActivity).load(File(path)).apply(RequestOptions.circleCropTransform()).into(avatarView!!)
                            }

                            override fun onFailed() {
                            }
                        })
                        resultHandler!!.show()
                    }
                    // The stored avatar is loaded only for a logged-in user with a non-empty path;
                    // otherwise the placeholder stays.
                    if (User.instance.checkLogin() && User.instance.avatarPath.isNotEmpty()) {
                        Glide.with(this@InfoActivity).load(File(User.instance.avatarPath)).apply(RequestOptions.circleCropTransform()).into(avatarView!!)
                    }
                }
                // A 1dp divider separates the avatar row from the nickname row.
                addView(ViewFactory.createDividerView(context, dip(1)))
                relativeLayout {
                    textView {
                        text = "昵称"
                        textColor = Color.GRAY
                    }.lparams { margin = dip(10) }
                    nicknameView = textView {
                        text = User().nickname
                        textColor = Color.GRAY
                    }.lparams { margin = dip(10); alignParentRight() }
                    nicknameView!!.onClick {
                        // A new dialog is built on each tap, and its listeners close over this
                        // instance.
                        val dialog = UpdateNickDialog(this@InfoActivity)
                        dialog.setTitleText("修改昵称")
                        // The field is prefilled only when a nickname exists, so an empty name
                        // leaves the dialog's own default.
                        if (!TextUtils.isEmpty(User.instance.nickname)) {
                            dialog.setInitialText(User.instance.nickname)
                        }
                        dialog.setConfirmLabel("确定", object : UpdateNickDialog.SubmitListener {
                            override fun onSubmit(str: String?) {
                                println(str)
                                // The input dialog is closed before the loading dialog opens, so
                                // the two are never on screen together.
                                dialog.dismiss()
                                progressDialog!!.show(supportFragmentManager, "tag")
                                Observable.fromCallable(Callable {
                                    // str!! is evaluated inside the Callable on the IO thread, so
                                    // a null entry raises there and reaches the error consumer,
                                    // which shows the failure toast. The new name is passed both
                                    // to UpdateNicknameUrl and, with the uid, in the posted map.
                                    HttpClient().post(UpdateNicknameUrl(str!!).toUrl(), mapOf("uid" to User.instance.uid, "nickname" to str))
                                }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(Consumer<String> {
                                    // Dismissed before the status check, so the loading dialog
                                    // closes on both success and failure responses.
                                    progressDialog!!.dismissWhenReady()
                                    val json = JSON.parseObject(it)
                                    // A response status of 0 means success. Only then is the new
                                    // nickname shown, written to the User singleton and saved.
                                    if (json.getIntValue("status") == 0) {
                                        nicknameView!!.text = str
                                        toast("修改成功")
                                        User.instance.nickname = str!!
                                        User.instance.save()
                                        // This posts the same event as a successful avatar change.
                                        EventBusUtil.post(Message(Message.MessageType.EventLoginSuccess.msgType))
                                    } else {
                                        toast("修改失败")
                                    }
                                }, Consumer<Throwable> {
                                    // Network errors and JSON parse errors both end here with the
                                    // same failure toast.
                                    progressDialog!!.dismissWhenReady()
                                    toast("修改失败")
                                })
                            }
                        })
                        // Cancel only closes the dialog; the nickname and the User singleton stay
                        // as they were.
                        dialog.setCancelLabel("取消", object : UpdateNickDialog.CancelListener {
                            override fun onCancel() {
                                dialog.dismiss()
                            }
                        })
                        dialog.show()
                    }
                }
                // A closing divider sits under the nickname row.
                addView(ViewFactory.createDividerView(context, dip(1)))
            }
        }
    }
}
