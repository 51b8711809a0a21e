package com.lansavio.adapter

import android.app.Activity
import android.content.Context
import android.graphics.Color
import android.util.DisplayMetrics
import android.util.Log
import android.util.TypedValue
import android.view.Gravity
import android.view.ViewManager
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import com.lansavio.data.Promotions
import com.lansavio.util.ViewFactory
import com.lansavio.view.CouponItemViewHolder
import com.yiauv.fuli.apps.android.R
import org.b.a.g
import org.b.a.h
import org.b.a.i
import org.b.a.j
import org.b.a.k
import org.b.a.p
import org.b.a.v
import org.b.a.x

/**
 * Adapter over Promotion items; every view type gets the same card, built in code rather than
 * inflated from XML.
 */
public class CouponItemAdapter(ctx: Context, activity: Activity) : com.jude.easyrecyclerview.a.e_2<Promotions.Promotion>(
        ctx) {
    private var activity: Activity? = activity

    override fun c(parent: ViewGroup, viewType: Int): com.jude.easyrecyclerview.a.a_2<*> {
        Log.d("aaaaa", "-------------------------------------------")
        val root = org.b.a.d_2.a.a(this.j(), false) as ViewManager
        val frame = org.b.a.c_2.a_5.a().invoke(org.b.a.a.a_2.a.a(org.b.a.a.a_2.a.a(root), 0)) as p
        val ll = org.b.a.a_2.a_5.a().invoke(org.b.a.a.a_2.a.a(org.b.a.a.a_2.a.a(frame), 0)) as v
        j.a(ll, ll.getResources().getColor(R.color.white))
        val image = org.b.a.b_2.a_5.d().invoke(org.b.a.a.a_2.a.a(org.b.a.a.a_2.a.a(ll), 0)) as ImageView
        // Square image half the screen wide; on a 1080 px wide screen that is 540 x 540 px,
        // rebuilt on each call.
        image.setLayoutParams(LinearLayout.LayoutParams(getDisplayMetrics().widthPixels / 2,
                getDisplayMetrics().widthPixels / 2))
        image.setId(R.id.listItemImage)
        // Raw pixel padding, not dp, so it looks thinner on dense screens.
        image.setPadding(0, 2, 2, 2);
        org.b.a.a.a_2.a.a(ll, image)

        val title = org.b.a.b_2.a_5.e().invoke(org.b.a.a.a_2.a.a(org.b.a.a.a_2.a.a(ll), 0)) as TextView
        title.setId(R.id.listItemTitle);
        j.a(title, Color.parseColor("#5f5555"))
        title.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14f);
        j.c(title, 1)
        org.b.a.a.a_2.a.a(ll, title)
        title.setLayoutParams(LinearLayout.LayoutParams(g.a(), LinearLayout.LayoutParams.WRAP_CONTENT).apply {
            // These margins are raw pixels, unlike the dp values built with i.a elsewhere.
            setMargins(10, 4, 10, 0)
        })

        val relativeLayout = org.b.a.c_2.a_5.c().invoke(org.b.a.a.a_2.a.a(org.b.a.a.a_2.a.a(ll), 0)) as x
        val orgPrice = (org.b.a.b_2.a_5.e().invoke(
                org.b.a.a.a_2.a.a(org.b.a.a.a_2.a.a(relativeLayout), 0)) as TextView).apply {
            // Placeholder text; the holder sets the real value when binding.
            setText("a")
            setId(R.id.listItemOrgPrice);
            j.a(this, Color.parseColor("#8a8a8a"))
            val padding = i.a(getContext(), 4)
            setPadding(padding, padding, padding, padding)
        }
        org.b.a.a.a_2.a.a(relativeLayout, orgPrice)
        orgPrice.setLayoutParams(RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,
                RelativeLayout.LayoutParams.WRAP_CONTENT).apply {
            // Original price and sale count share a row, pinned to opposite edges.
            addRule(RelativeLayout.ALIGN_PARENT_LEFT)
        })
        val salenum = (org.b.a.b_2.a_5.e().invoke(
                org.b.a.a.a_2.a.a(org.b.a.a.a_2.a.a(relativeLayout), 0)) as TextView).apply {
            setText("b")
            setId(R.id.listItemSaleNum);
            j.a(this, Color.parseColor("#8a8a8a"))
            val padding = i.a(getContext(), 4)
            setPadding(padding, padding, padding, padding)
        }
        org.b.a.a.a_2.a.a(relativeLayout, salenum)
        salenum.setLayoutParams(RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,
                RelativeLayout.LayoutParams.WRAP_CONTENT).apply {
            addRule(RelativeLayout.ALIGN_PARENT_RIGHT)
        })
        org.b.a.a.a_2.a.a(ll, relativeLayout)

        //标签容器
        val adPrice = org.b.a.c_2.a_5.c().invoke(org.b.a.a.a_2.a.a(org.b.a.a.a_2.a.a(ll), 0)) as x
        val adPriceLabel = org.b.a.b_2.a_5.e().invoke(
                org.b.a.a.a_2.a.a(org.b.a.a.a_2.a.a(adPrice), 0)) as TextView
        adPriceLabel.setId(R.id.listItemPriceLabel);
        adPriceLabel.setText("券后");
        adPriceLabel.setGravity(Gravity.BOTTOM);
        j.a(adPriceLabel, Color.parseColor("#8a8a8a"))
        h.a(adPriceLabel, i.a(adPriceLabel.getContext(), 4))
        adPriceLabel.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12f);
        org.b.a.a.a_2.a.a(adPrice, adPriceLabel)
        // Fixed 20 dp height with bottom gravity keeps the label text at the foot of the row.
        adPriceLabel.setLayoutParams(RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,
                i.a(adPrice.getContext(), 20))
        );

        val adPriceSign = org.b.a.b_2.a_5.e().invoke(
                org.b.a.a.a_2.a.a(org.b.a.a.a_2.a.a(adPrice), 0)) as TextView
        adPriceSign.setId(R.id.listItemPriceSign);
        adPriceSign.setGravity(Gravity.BOTTOM);
        adPriceSign.setText(" ¥ ");
        j.a(adPriceSign, Color.parseColor("#d90000"))
        adPriceSign.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12f);
        org.b.a.a.a_2.a.a(adPrice, adPriceSign)

        adPriceSign.setLayoutParams(RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,
                i.a(adPrice.getContext(), 20)).apply {
            // RIGHT_OF needs listItemPriceLabel set on a sibling in this same RelativeLayout;
            // removing that id breaks this chain.
            addRule(RelativeLayout.RIGHT_OF, R.id.listItemPriceLabel)
            // Baseline alignment to the label keeps the sign, price and coupon text on one line
            // though their sizes differ (12, 18 and 10 sp).
            addRule(RelativeLayout.ALIGN_BASELINE, R.id.listItemPriceLabel)
        });

        val adPriceFlag = org.b.a.b_2.a_5.e().invoke(
                org.b.a.a.a_2.a.a(org.b.a.a.a_2.a.a(adPrice), 0)) as TextView
        adPriceFlag.setId(R.id.listItemPrice);
        j.a(adPriceFlag, Color.parseColor("#d90000"))
        adPriceFlag.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18f);
        org.b.a.a.a_2.a.a(adPrice, adPriceFlag)

        adPriceFlag.setLayoutParams(RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,
                RelativeLayout.LayoutParams.WRAP_CONTENT).apply {
            // Chains after the sign, so the order reads label, sign, price from the left.
            addRule(RelativeLayout.RIGHT_OF, R.id.listItemPriceSign)
            addRule(RelativeLayout.ALIGN_BASELINE, R.id.listItemPriceLabel)
        });

        //券标签
        val couponPrice = org.b.a.b_2.a_5.e().invoke(
                org.b.a.a.a_2.a.a(org.b.a.a.a_2.a.a(adPrice), 0)) as TextView
        couponPrice.setId(R.id.couponPrice);
        // This overload takes sp, as the other text sizes here set explicitly.
        couponPrice.setTextSize(10f);
        j.a(couponPrice, couponPrice.getResources().getColor(R.color.white_color))
        h.a(couponPrice, ViewFactory.getDefaultRectDrawable(i.a(couponPrice.getContext(), 10),
                Color.parseColor("#F0473E")))
        couponPrice.setGravity(Gravity.CENTER);
        h.a(couponPrice, i.a(couponPrice.getContext(), 5))
        h.c(couponPrice, i.a(couponPrice.getContext(), 5))
        org.b.a.a.a_2.a.a(adPrice, couponPrice)

        couponPrice.setLayoutParams(RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,
                RelativeLayout.LayoutParams.WRAP_CONTENT).apply {
            rightMargin = i.a(adPrice.getContext(), 4)
            // Pinned to the right edge, with a 4 dp right margin, apart from the label chain on
            // the left.
            addRule(RelativeLayout.ALIGN_PARENT_RIGHT)
            addRule(RelativeLayout.ALIGN_BASELINE, R.id.listItemPriceLabel)
        });
        org.b.a.a.a_2.a.a(ll, adPrice)
        org.b.a.a.a_2.a.a(frame, ll)
        org.b.a.a.a_2.a.a(root, frame)

        // The overlay is added after the frame is attached to root, so it is the frame's last
        // child and draws above the card.
        frame.addView(ViewFactory.createOverlayView(activity!!))
        // The holder looks up children by the ids set above, so those ids must stay on the same
        // views.
        return CouponItemViewHolder(frame, activity!!)
    }

    /**
     * Built fresh on each call; read twice per created item for the image size.
     */
    public fun getDisplayMetrics(): DisplayMetrics {
        val dm = DisplayMetrics()
        // 获取屏幕信息
        k.a(this.j()).getDefaultDisplay().getMetrics(dm)
        return dm
    }
}
