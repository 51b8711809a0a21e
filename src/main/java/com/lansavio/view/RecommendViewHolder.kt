package com.lansavio.view

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.TextView
import com.lansavio.AppMain
import com.lansavio.activity.RecommendResult
import com.lansavio.adapter.RecommendItemView
import com.lansavio.data.Promotions
import com.lansavio.domain.Recommend
import com.jude.easyrecyclerview.a.a_2
import com.yiauv.fuli.apps.android.R

class RecommendViewHolder(itemView: View, val itemActivity: Activity) : a_2(itemView) {
    fun bindRecommend(item: Recommend) {
        // The item must hold at least three commodities, or indexing with !! throws. Any
        // commodities after the third are never shown.
        for (i in 0..2) {
            val c = item.commodityList!![i]

            com.a.a.c_2.b(z()).a(c.imageUrl).a(
                    com.a.a.g.e_2.a(b.a.a.a.b_2((AppMain.instance!!.dpToPx(5)), 5))
            ).a((itemView as RecommendItemView).itemHolders[i].imageView)

            (itemView as RecommendItemView).itemHolders[i].title!!.text = c.title
            (itemView as RecommendItemView).itemHolders[i].price!!.text = String.format("¥%s", c.price)
            // clicking a commodity opens its detail page
            org.b.a.b.a.a_2.a((itemView as RecommendItemView).itemHolders[i].container!!, null, { _, _, _ ->
                val commodity = Promotions.Promotion().apply {
                    // The goods id travels in the promotion's description field, since
                    // openProductDetail receives only this wrapper.
                    description = c.goodsId
                }
                AppMain.storage.openProductDetail(itemActivity, commodity, null)
            }, 1, null)
        }

        (itemView.findViewById<View>(R.id.recommendDesc) as TextView).text = item.subtitle
        (itemView.findViewById<View>(R.id.recommendTitle) as TextView).text = item.name

        // clicking the whole item opens the recommendation's result list
        org.b.a.b.a.a_2.a(itemView, null, { _, _, _ ->
            val intent = Intent()
            val bundle = Bundle()
            // A null name or brandAreaId is stored as a null extra rather than being left out.
            bundle.putString("recommendTitle", item.name)
            bundle.putString("recommendBrandId", item.brandAreaId)
            intent.setClass(z(), RecommendResult::class.java)
            intent.putExtras(bundle)
            z().startActivity(intent)
        }, 1, null)
    }

    /**
     * A null or non-Recommend item fails this cast and throws.
     */
    override fun b(item: Any?) {
        bindRecommend((item as Recommend))
    }
}
