// Stands in for the Kotlin Android Extensions synthetic view properties of layout search_record (kotlinx.android.synthetic.main.search_record), as lookups of the same ids.
package kotlinx.android.synthetic.main.search_record

import android.app.Activity
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import com.jude.easyrecyclerview.EasyRecyclerView
import com.yiauv.fuli.apps.android.R

/**
 * A missing id throws here; the synthetic property caches lookups and gives null.
 */
val Activity.back: ImageView
    get() = findViewById<ImageView>(R.id.back)!!

val Activity.rec: TextView
    get() = findViewById<TextView>(R.id.rec)!!

val Activity.header: FrameLayout
    get() = findViewById<FrameLayout>(R.id.header)!!

val Activity.resultListView: EasyRecyclerView
    get() = findViewById<EasyRecyclerView>(R.id.resultListView)!!
