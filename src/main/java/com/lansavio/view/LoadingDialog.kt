/*
 * DialogFragment showing a fixed-size, non-cancelable progress dialog only when an operation lasts
 * longer than SHOW_DELAY. show records startTime and posts a delayed check. dismissWhenReady sets
 * hideTime, which either stops a show that is still pending or schedules a dismiss of one already
 * requested. The posted callbacks read hideTime and showRequested on the looper of the thread that
 * created the Handler, so show and dismissWhenReady need to be called on that same thread.
 */
package com.lansavio.view

import android.annotation.SuppressLint
import android.app.Dialog
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.os.Handler
import android.support.v4.app.DialogFragment
import android.support.v4.app.FragmentManager
import android.support.v7.app.AlertDialog
import android.widget.ProgressBar
import com.yiauv.fuli.apps.android.R

class LoadingDialog : DialogFragment() {

    /**
     * Set once the add transaction has been committed. While it is false, dismissWhenReady only
     * records hideTime.
     */
    private var showRequested: Boolean = false
    private var startTime: Long = 0
    /**
     * Holds Long.MAX_VALUE while no hide has been requested, and otherwise the time
     * dismissWhenReady was called.
     */
    private var hideTime: Long = 0
    private var progressBar: ProgressBar? = null

    private fun scheduleHide() {
        // Example: if show is called at t=0, the dialog appears at 450. A hide at 600 falls before
        // 0+450+300=750, so it dismisses at 900. A hide at 900 dismisses at once.
        if (hideTime < startTime + SHOW_DELAY + DISMISS_DELAY) {
            // hidden soon after being shown: postpone the dismiss by DISMISS_DELAY
            val handler = Handler()
            val doHideLambda = {
                dismiss()
            }
            handler.postDelayed(doHideLambda, DISMISS_DELAY)
        } else {
            dismiss()
        }
    }

    private fun dismissAfterDelay() {
        val doDismiss = {
            dismiss()
        }
        // Used when the show was committed but onStart has not yet found the progress bar. In that
        // case, dismissal waits SHOW_DELAY.
        Handler().postDelayed(doDismiss, SHOW_DELAY)
    }

    private fun showNowAllowingStateLoss(fragmentManager: FragmentManager, tag: String) {
        showRequested = true
        val transaction = fragmentManager.beginTransaction()
        transaction.add(this, tag)
        // commitAllowingStateLoss lets the add go through even after the activity has saved its
        // state, where commit would throw.
        transaction.commitAllowingStateLoss()
    }

    override fun show(fm: FragmentManager, tag: String) {
        startTime = System.currentTimeMillis()
        showRequested = false
        hideTime = java.lang.Long.MAX_VALUE
        // after SHOW_DELAY, call showNow only if no hide has been requested meanwhile
        Handler().postDelayed({
            // Any call to dismissWhenReady sets hideTime to a time no later than now, so this
            // check fails and the dialog is never added.
            if (hideTime > System.currentTimeMillis()) {
                showNowAllowingStateLoss(fm, tag)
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
    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val adb = AlertDialog.Builder(activity!!)
        val inflater = activity!!.layoutInflater
        // Back presses and outside touches cannot close it, so only dismissWhenReady removes it.
        isCancelable = false
        adb.setView(inflater.inflate(R.layout.dialog_progress, null))
        val dialog = adb.create()
        return dialog
    }

    override fun onStart() {
        super.onStart()
        // Once progressBar is set, dismissWhenReady uses scheduleHide instead of
        // dismissAfterDelay.
        progressBar = dialog.findViewById(R.id.progress) as ProgressBar
        if (dialog.window != null) {
            val density = resources.displayMetrics.density
            // Converts 80 dp to pixels for a square window, for example 160 px at density 2.
            val size = (DIALOG_SIZE_DP * density).toInt()
            dialog.window.setLayout(size, size)
            // A transparent background lets only the inflated layout show.
            dialog.window.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        }
    }

    override fun onStop() {
        super.onStop()
    }

    companion object {

        private var SHOW_DELAY = 450L
        private var DISMISS_DELAY = 300L
        private var DIALOG_SIZE_DP = 80L
    }
}
