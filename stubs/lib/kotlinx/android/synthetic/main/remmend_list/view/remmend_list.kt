// Stands in for the Kotlin Android Extensions synthetic view properties of layout remmend_list on a View (kotlinx.android.synthetic.main.remmend_list.view), as lookups of the same ids.
package kotlinx.android.synthetic.main.remmend_list.view

import android.view.View
import com.jude.easyrecyclerview.EasyRecyclerView
import com.yiauv.fuli.apps.android.R

/**
 * A missing id throws here; the synthetic property gives null.
 */
val View.recyclerView: EasyRecyclerView
    get() = findViewById<EasyRecyclerView>(R.id.recyclerView)!!
