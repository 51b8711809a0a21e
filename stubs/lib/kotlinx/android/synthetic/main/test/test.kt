// Stands in for the Kotlin Android Extensions synthetic view properties of layout test (kotlinx.android.synthetic.main.test), as lookups of the same ids.
package kotlinx.android.synthetic.main.test

import android.support.design.widget.TabLayout
import android.support.v4.app.Fragment
import android.support.v4.view.ViewPager
import android.widget.ImageView
import android.widget.TextView
import com.yiauv.fuli.apps.android.R

/**
 * Throws when the fragment has no view or no such id; the synthetic property gives null.
 */
val Fragment.search: TextView
    get() = view!!.findViewById<TextView>(R.id.search)!!

val Fragment.cart: ImageView
    get() = view!!.findViewById<ImageView>(R.id.cart)!!

val Fragment.tabLayout: TabLayout
    get() = view!!.findViewById<TabLayout>(R.id.tabLayout)!!

val Fragment.viewPager: ViewPager
    get() = view!!.findViewById<ViewPager>(R.id.viewPager)!!
