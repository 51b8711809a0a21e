// Stands in for the Kotlin Android Extensions synthetic view properties of layout remmend_list (kotlinx.android.synthetic.main.remmend_list), as lookups of the same ids.
package kotlinx.android.synthetic.main.remmend_list

import android.support.v4.app.Fragment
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
