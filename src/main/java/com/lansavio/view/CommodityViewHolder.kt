/*
 * Binds one `Promotion` to a recycled list row. It sets a price label based on the coupon, cleans
 * up and sizes the image URL, fills in the price, original price and sales text, shows or hides
 * the coupon badge, and opens product detail on click. Views are looked up by id on every bind.
 */
package com.lansavio.view

import android.app.Activity
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import com.lansavio.AppMain
import com.lansavio.data.Promotions.Promotion
import com.lansavio.util.CommonUtil
import com.jude.easyrecyclerview.adapter.BaseViewHolder
import com.yiauv.fuli.apps.android.R
import org.jetbrains.anko.sdk25.coroutines.onClick
import java.util.Locale

class CommodityViewHolder(itemView: View, val activity: Activity) : BaseViewHolder<Promotion>(itemView) {

    override fun setData(item: Promotion) {
        // This value is computed once and drives both the label text and the badge visibility; the
        // string "0" means there is no coupon.
        val couponStr = CommonUtil.trimZeros(item.quanPrice)
        if(couponStr == "0") {
            itemView.findViewById<TextView>(R.id.listItemPriceLabel).text = "折后"
        } else {
            itemView.findViewById<TextView>(R.id.listItemPriceLabel).text = "券后"
        }

        var pic = item.pic

        pic = pic.replace("//img.alicdn.com/bao/uploaded/http:","http:")

        itemView.findViewById<TextView>(R.id.listItemTitle).text = item.dTitle
        if(pic.indexOf("alicdn.com") > 0){
            pic = pic + "_300x300.jpg"
        }
        com.bumptech.glide.Glide.with(context).load(pic).into(itemView.findViewById<ImageView>(R.id.listItemImage))

        itemView.findViewById<TextView>(R.id.listItemOrgPrice).text = String.format(Locale.getDefault(),"%s %s", (if(item.isTmall) "天猫价" else "淘宝价"), CommonUtil.trimZeros(item.orgPrice))
        itemView.findViewById<TextView>(R.id.listItemSaleNum).text = String.format(Locale.getDefault(),"销量 %s",item.salesNum)
        // The price passes through Double first, so "12.50" becomes "12.5" before the zeros are
        // trimmed.
        itemView.findViewById<TextView>(R.id.listItemPrice).text = CommonUtil.trimZeros(item.price.toDouble().toString())
        // The listener is reassigned on each bind so a recycled row opens its current item.
        itemView.onClick { AppMain.getOrCreateInstance().openProductDetail(activity, item,null) }
        // Both branches set visibility because a recycled row keeps whatever visibility its
        // previous item left.
        if(couponStr == "0"){
            itemView.findViewById<TextView>(R.id.couponPrice).visibility = View.GONE
        } else{
            itemView.findViewById<TextView>(R.id.couponPrice).visibility = View.VISIBLE
            itemView.findViewById<TextView>(R.id.couponPrice).text = CommonUtil.trimZeros(item.quanPrice) + "元券"
        }
    }
}
