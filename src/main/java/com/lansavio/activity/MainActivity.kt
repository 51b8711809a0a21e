/*
 * Hosts three tab screens in one container and switches between them from a row of radio buttons.
 * Each tab's fragment is created on first use and added once; after that it is only hidden or
 * shown. Every switch builds a single transaction that hides all existing fragments, adds the
 * target if it is new, shows it and commits. Event-bus messages, received between onCreate and
 * onDestroy, refresh the user tab or change the home tab's inner page, and activity results are
 * passed on to an optional listener.
 */
package com.lansavio.activity

import android.content.Intent
import android.os.Bundle
import android.support.v4.app.Fragment
import android.support.v4.app.FragmentTransaction
import android.support.v7.app.AppCompatActivity
import android.widget.RadioButton
import com.lansavio.adapter2.PersonalFragment
import com.lansavio.adapter2.RecommendFragment
import com.lansavio.avatar.ActivityResultListener
import com.lansavio.category.CategoryFragment
import com.lansavio.util.EventBusUtil
import com.lansavio.util.Message
import com.yiauv.fuli.apps.android.R
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import org.jetbrains.anko.sdk25.coroutines.onClick

class MainActivity : AppCompatActivity() {

    /**
     * Null until the tab is first shown; only the show methods fill these, and nothing resets
     * them.
     */
    private var homeFragment: CategoryFragment? = null
    private var recommendFragment: Fragment? = null
    private var userFragment: PersonalFragment? = null
    private var shareHandler: ActivityResultListener? = null

    /**
     * Only hides, so the fragment and its view stay attached and keep their state between
     * switches.
     */
    private fun removeFragment(fragmentTransaction: FragmentTransaction, fragment: Fragment?) {
        if (fragment != null) {
            fragmentTransaction.hide(fragment)
        }
    }

    fun hideAllFragments(fragmentTransaction: FragmentTransaction) {
        this.removeFragment(fragmentTransaction, homeFragment)
        this.removeFragment(fragmentTransaction, recommendFragment)
        this.removeFragment(fragmentTransaction, userFragment)
    }

    fun showFragment(fragmentTransaction: FragmentTransaction, fragment: Fragment) {
        fragmentTransaction.show(fragment)
        // Commits the transaction that already holds the hides and the optional add, so all the
        // steps apply together.
        fragmentTransaction.commit()
    }

    fun showHome() {
        val fragmentTransaction = this.supportFragmentManager.beginTransaction()
        this.hideAllFragments(fragmentTransaction)
        if (this.homeFragment == null) {
            this.homeFragment = CategoryFragment()
            // Added only on first use, because adding the same instance a second time throws.
            fragmentTransaction.add(R.id.fragmentContent, this.homeFragment)
        }

        this.showFragment(fragmentTransaction, this.homeFragment!!)
    }

    fun showRecommend() {
        val fragmentTransaction = this.supportFragmentManager.beginTransaction()
        this.hideAllFragments(fragmentTransaction)
        if (this.recommendFragment == null) {
            this.recommendFragment = RecommendFragment()
            fragmentTransaction.add(R.id.fragmentContent, this.recommendFragment)
        }

        this.showFragment(fragmentTransaction, this.recommendFragment!!)
    }

    fun showUser() {
        val fragmentTransaction = this.supportFragmentManager.beginTransaction()
        this.hideAllFragments(fragmentTransaction)
        if (this.userFragment == null) {
            this.userFragment = PersonalFragment()
            fragmentTransaction.add(R.id.fragmentContent, this.userFragment)
        }
        this.showFragment(fragmentTransaction, this.userFragment!!)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Forwards after the superclass has dispatched the result; with no listener set, the call
        // is skipped.
        this.shareHandler?.handleActivityResult(requestCode, resultCode, data)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        this.setContentView(R.layout.main)
        // The home tab is shown before the buttons are wired, so the container never starts empty.
        this.showHome()

        val homeBtn = this.findViewById(R.id.home) as RadioButton
        homeBtn.onClick {
            showHome()
        }

        val recommendBtn = this.findViewById(R.id.recommend) as RadioButton
        recommendBtn.onClick {
            showRecommend()
        }

        val userBtn = this.findViewById(R.id.me) as RadioButton
        userBtn.onClick {
            showUser()
        }
        EventBusUtil.register(this)
    }

    override fun onDestroy() {
        super.onDestroy()
        EventBusUtil.unregister(this)
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public fun onEvent(msg: Message) {
        val what = msg.what
        // The user-tab branches expect that tab to have been opened once. A tab-switch message
        // must carry its index as integer text: "2" passes 2 to setCurrentTab.
        if (what == Message.MessageType.EventLoginSuccess.msgType) {
            this.userFragment!!.refreshUserInfo()
        } else if (what == Message.MessageType.EventAuth.msgType) {
            this.userFragment!!.updateTaobaoAuthText()
        } else if (what == Message.eventSwitchTab()) {
            this.homeFragment!!.setCurrentTab(Integer.parseInt(msg.text))
        }
    }

    /**
     * Leaves out the superclass call, so nothing, including fragment state, is written to the
     * bundle.
     */
    override fun onSaveInstanceState(outState: Bundle?) {}
}
