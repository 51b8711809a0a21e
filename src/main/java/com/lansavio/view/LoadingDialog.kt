package com.lansavio.view

import android.annotation.SuppressLint
import android.app.Dialog
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.os.Handler
import android.support.v4.app.h
import android.support.v4.app.n
import android.support.v7.app.b_2
import android.widget.ProgressBar
import com.yiauv.fuli.apps.android.R

class LoadingDialog : h() {

    private var showRequested: Boolean = false
    private var startTime: Long = 0
    private var hideTime: Long = 0
    private var progressBar: ProgressBar? = null

    private fun scheduleHide() {
        if (hideTime < startTime + SHOW_DELAY + DISMISS_DELAY) {
            // hidden soon after being shown: postpone the dismiss by DISMISS_DELAY
            val handler = Handler()
            val doHideLambda = {
                b()
            }
            handler.postDelayed(doHideLambda, DISMISS_DELAY)
        } else {
            b()
        }
    }

    private fun dismissAfterDelay() {
        val doDismiss = {
            b()
        }
        Handler().postDelayed(doDismiss, SHOW_DELAY)
    }

    private fun showNow(fragmentManager: n, tag: String) {
        showRequested = true
        val transaction = fragmentManager.a()
        transaction.a(this, tag)
        transaction.d()
    }

    override fun a(fm: n, tag: String) {
        startTime = System.currentTimeMillis()
        showRequested = false
        hideTime = java.lang.Long.MAX_VALUE
        // after SHOW_DELAY, call showNow only if no hide has been requested meanwhile
        Handler().postDelayed({
            if (hideTime > System.currentTimeMillis()) {
                showNow(fm, tag)
            }
        }, SHOW_DELAY)
    }

    fun dismissWhenReady() {
        hideTime = System.currentTimeMillis()
        // if not shown yet, setting hideTime keeps the pending show from happening
        if (showRequested) {
            if (progressBar != null) {
                scheduleHide()
            } else {
                dismissAfterDelay()
            }
        }
    }

    @SuppressLint("InflateParams")
    override fun c(savedInstanceState: Bundle?): Dialog {
        val adb = b_2.a_2(n()!!)
        val inflater = n()!!.layoutInflater
        b(false)
        adb.b(inflater.inflate(R.layout.dialog_progress, null))
        val dialog = adb.b()
        return dialog
    }

    override fun f() {
        super.f()
        progressBar = c().findViewById(R.id.progress) as ProgressBar
        if (c().window != null) {
            val density = o().displayMetrics.density
            val size = (DIALOG_SIZE_DP * density).toInt()
            c().window.setLayout(size, size)
            c().window.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        }
    }

    override fun h() {
        super.h()
    }

    companion object {

        private var SHOW_DELAY = 450L
        private var DISMISS_DELAY = 300L
        private var DIALOG_SIZE_DP = 80L
    }
}
