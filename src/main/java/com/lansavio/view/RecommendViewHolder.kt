/*
 * Binds one Recommend item into a row whose itemView is a RecommendView: three commodity slots
 * each get a rounded image, a title and a price, and each slot and the whole row get click
 * handlers. The adapter calls setData, which casts the untyped item and hands it to bindRecommend.
 * Tapping a slot wraps its goods id in a Promotions.Promotion for openProductDetail, while tapping
 * the row starts RecommendResult with the item's name and brand area id as extras.
 */
package com.lansavio.view

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.TextView
import com.lansavio.AppMain
import com.lansavio.activity.RecommendResult
import com.lansavio.adapter.RecommendView
import com.lansavio.data.Promotions
import com.lansavio.domain.Recommend
import com.jude.easyrecyclerview.adapter.BaseViewHolder
import com.yiauv.fuli.apps.android.R
import org.jetbrains.anko.sdk25.coroutines.onClick

/**
 * itemActivity is the Activity handed to openProductDetail, while the row click starts its
 * activity from getContext() instead.
 */
class RecommendViewHolder(itemView: View, val itemActivity: Activity) : BaseViewHolder<Any?>(itemView) {
    fun bindRecommend(item: Recommend) {
        // The range is inclusive, so slots 0, 1 and 2 are filled; commodityList must be non-null
        // with at least three entries, and itemHolders likewise, or the call throws.
        for (i in 0..2) {
            val c = item.commodityList!![i]

            // The corner radius is 5 dp converted to pixels by dpToPx, and the result loads into
            // slot i's imageView.
            com.bumptech.glide.Glide.with(getContext()).load(c.imageUrl).apply(
                    com.bumptech.glide.request.RequestOptions.bitmapTransform(jp.wasabeef.glide.transformations.RoundedCornersTransformation((AppMain.getOrCreateInstance().dpToPx(5)), 5))
            ).into((itemView as RecommendView).itemHolders[i].imageView!!)

            (itemView as RecommendView).itemHolders[i].title!!.text = c.title
            (itemView as RecommendView).itemHolders[i].price!!.text = String.format("¥%s", c.price)
            // clicking a commodity opens its detail page
            (itemView as RecommendView).itemHolders[i].container!!.onClick { _ ->
                val commodity = Promotions.Promotion().apply {
                    // The goods id travels in the promotion's goodsId field, since
                    // openProductDetail receives only this wrapper.
                    goodsId = c.goodsId
                }
                // The third argument is always null here.
                AppMain.getOrCreateInstance().openProductDetail(itemActivity, commodity, null)
            }
        }

        (itemView.findViewById<View>(R.id.recommendDesc) as TextView).text = item.subtitle
        (itemView.findViewById<View>(R.id.recommendTitle) as TextView).text = item.name

        // clicking the whole item opens the recommendation's result list
        itemView.onClick { _ ->
            val intent = Intent()
            val bundle = Bundle()
            // Both values are stored as strings under these exact keys, which are what the
            // receiving activity sees in its extras.
            bundle.putString("recommendTitle", item.name)
            bundle.putString("recommendBrandId", item.brandAreaId)
            intent.setClass(getContext(), RecommendResult::class.java)
            intent.putExtras(bundle)
            // Started from the view's context rather than itemActivity.
            getContext().startActivity(intent)
        }
    }

    override fun setData(item: Any?) {
        // Any item that is not a Recommend, including null, fails this cast with an exception.
        bindRecommend((item as Recommend))
    }
}
