/*
 * Builds, in code, the cell layout for each coupon promotion in a RecyclerArrayAdapter list and
 * wraps it in a CommodityViewHolder together with the activity. OnCreateViewHolder nests the views
 * in one pass: a frame holding a vertical column of a square image, a one-line title, a row with
 * two small texts pinned left and right, and a price row whose label, currency sign, amount and
 * coupon badge share one baseline. Views are tagged with resource ids, since the holder receives
 * only the frame and the activity. getDisplayMetrics supplies the screen width that sizes the
 * image.
 */
package com.lansavio.adapter

import android.app.Activity
import android.content.Context
import android.graphics.Color
import android.util.DisplayMetrics
import android.util.TypedValue
import android.view.Gravity
import android.view.ViewManager
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.RelativeLayout
import com.lansavio.data.Promotions
import com.lansavio.util.ViewFactory
import com.lansavio.view.CommodityViewHolder
import com.yiauv.fuli.apps.android.R
import org.jetbrains.anko.AnkoContext
import org.jetbrains.anko.`$$Anko$Factories$CustomViews`
import org.jetbrains.anko.`$$Anko$Factories$Sdk25View`
import org.jetbrains.anko.`$$Anko$Factories$Sdk25ViewGroup`
import org.jetbrains.anko.matchParent
import org.jetbrains.anko.backgroundDrawable
import org.jetbrains.anko.leftPadding
import org.jetbrains.anko.rightPadding
import org.jetbrains.anko.dip
import org.jetbrains.anko.backgroundColor
import org.jetbrains.anko.lines
import org.jetbrains.anko.textColor
import org.jetbrains.anko.windowManager
import org.jetbrains.anko.internals.AnkoInternals

/**
 * Only view creation is overridden here; the item type is Promotions.Promotion.
 */
public class CouponItemAdapter(ctx: Context, activity: Activity) : com.jude.easyrecyclerview.adapter.RecyclerArrayAdapter<Promotions.Promotion>(
        ctx) {
    /**
     * Set from a non-null constructor argument and never reassigned in this class, so the !! uses
     * in OnCreateViewHolder hold.
     */
    private var activity: Activity? = activity

    override fun OnCreateViewHolder(parent: ViewGroup, viewType: Int): com.jude.easyrecyclerview.adapter.BaseViewHolder<*> {
        // Passing false keeps the Anko context from installing anything as an activity content
        // view; it only serves as the root for the builder calls below.
        val root = AnkoContext.Companion.create(this.getContext(), false) as ViewManager
        val frame = `$$Anko$Factories$Sdk25ViewGroup`.FRAME_LAYOUT.invoke(AnkoInternals.wrapContextIfNeeded(AnkoInternals.getContext(root), 0))
        // VERTICAL_LAYOUT_FACTORY gives a vertically oriented LinearLayout, so children stack in
        // the order they are added: image, title, text row, price row.
        val ll = `$$Anko$Factories$CustomViews`.VERTICAL_LAYOUT_FACTORY.invoke(AnkoInternals.wrapContextIfNeeded(AnkoInternals.getContext(frame), 0))
        ll.backgroundColor = ll.getResources().getColor(R.color.white)
        val image = `$$Anko$Factories$Sdk25View`.IMAGE_VIEW.invoke(AnkoInternals.wrapContextIfNeeded(AnkoInternals.getContext(ll), 0))
        // The image is a square half the screen width, so a 1080 px wide display gives 540 x 540
        // px. getDisplayMetrics is called twice and queries the display each time.
        image.setLayoutParams(LinearLayout.LayoutParams(getDisplayMetrics().widthPixels / 2,
                getDisplayMetrics().widthPixels / 2))
        image.setId(R.id.listItemImage)
        // Padding is in raw pixels, not dp.
        image.setPadding(0, 2, 2, 2);
        AnkoInternals.addView(ll, image)

        val title = `$$Anko$Factories$Sdk25View`.TEXT_VIEW.invoke(AnkoInternals.wrapContextIfNeeded(AnkoInternals.getContext(ll), 0))
        title.setId(R.id.listItemTitle);
        title.textColor = Color.parseColor("#5f5555")
        title.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14f);
        // lines = 1 fixes the height at exactly one line of text.
        title.lines = 1
        AnkoInternals.addView(ll, title)
        title.setLayoutParams(LinearLayout.LayoutParams(matchParent, LinearLayout.LayoutParams.WRAP_CONTENT).apply {
            // These margins are raw pixels, unlike the dp values built with dip elsewhere.
            setMargins(10, 4, 10, 0)
        })

        // Added to the column with no explicit params, so it takes the vertical LinearLayout
        // defaults of full width and wrapped height; the full width lets the two texts below sit
        // at opposite edges.
        val relativeLayout = `$$Anko$Factories$Sdk25ViewGroup`.RELATIVE_LAYOUT.invoke(AnkoInternals.wrapContextIfNeeded(AnkoInternals.getContext(ll), 0))
        val orgPrice = `$$Anko$Factories$Sdk25View`.TEXT_VIEW.invoke(
                AnkoInternals.wrapContextIfNeeded(AnkoInternals.getContext(relativeLayout), 0)).apply {
            setText("a")
            setId(R.id.listItemOrgPrice);
            this.textColor = Color.parseColor("#8a8a8a")
            // dip converts 4 dp to pixels for the current density, for example 8 px at density
            // 2.0.
            val padding = getContext().dip(4)
            setPadding(padding, padding, padding, padding)
        }
        AnkoInternals.addView(relativeLayout, orgPrice)
        // Pinned to the left edge; salenum below is pinned to the right, and neither rule refers
        // to the other's id.
        orgPrice.setLayoutParams(RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,
                RelativeLayout.LayoutParams.WRAP_CONTENT).apply {
            addRule(RelativeLayout.ALIGN_PARENT_LEFT)
        })
        val salenum = `$$Anko$Factories$Sdk25View`.TEXT_VIEW.invoke(
                AnkoInternals.wrapContextIfNeeded(AnkoInternals.getContext(relativeLayout), 0)).apply {
            setText("b")
            setId(R.id.listItemSaleNum);
            this.textColor = Color.parseColor("#8a8a8a")
            val padding = getContext().dip(4)
            setPadding(padding, padding, padding, padding)
        }
        AnkoInternals.addView(relativeLayout, salenum)
        salenum.setLayoutParams(RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,
                RelativeLayout.LayoutParams.WRAP_CONTENT).apply {
            addRule(RelativeLayout.ALIGN_PARENT_RIGHT)
        })
        AnkoInternals.addView(ll, relativeLayout)

        //标签容器
        val adPrice = `$$Anko$Factories$Sdk25ViewGroup`.RELATIVE_LAYOUT.invoke(AnkoInternals.wrapContextIfNeeded(AnkoInternals.getContext(ll), 0))
        // The label is the row's reference: it is 20 dp tall with text at the bottom, and the
        // sign, amount and badge all align their baselines to it.
        val adPriceLabel = `$$Anko$Factories$Sdk25View`.TEXT_VIEW.invoke(
                AnkoInternals.wrapContextIfNeeded(AnkoInternals.getContext(adPrice), 0))
        adPriceLabel.setId(R.id.listItemPriceLabel);
        adPriceLabel.setText("券后");
        adPriceLabel.setGravity(Gravity.BOTTOM);
        adPriceLabel.textColor = Color.parseColor("#8a8a8a")
        adPriceLabel.leftPadding = adPriceLabel.getContext().dip(4)
        adPriceLabel.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12f);
        AnkoInternals.addView(adPrice, adPriceLabel)
        // No positioning rule, so the label sits at the top left of adPrice.
        adPriceLabel.setLayoutParams(RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,
                adPrice.getContext().dip(20))
        );

        val adPriceSign = `$$Anko$Factories$Sdk25View`.TEXT_VIEW.invoke(
                AnkoInternals.wrapContextIfNeeded(AnkoInternals.getContext(adPrice), 0))
        adPriceSign.setId(R.id.listItemPriceSign);
        adPriceSign.setGravity(Gravity.BOTTOM);
        adPriceSign.setText(" ¥ ");
        adPriceSign.textColor = Color.parseColor("#d90000")
        adPriceSign.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12f);
        AnkoInternals.addView(adPrice, adPriceSign)

        adPriceSign.setLayoutParams(RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,
                adPrice.getContext().dip(20)).apply {
            // RIGHT_OF and ALIGN_BASELINE resolve sibling ids, so these views must stay children
            // of the same adPrice layout and keep their ids.
            addRule(RelativeLayout.RIGHT_OF, R.id.listItemPriceLabel)
            addRule(RelativeLayout.ALIGN_BASELINE, R.id.listItemPriceLabel)
        });

        val adPriceFlag = `$$Anko$Factories$Sdk25View`.TEXT_VIEW.invoke(
                AnkoInternals.wrapContextIfNeeded(AnkoInternals.getContext(adPrice), 0))
        adPriceFlag.setId(R.id.listItemPrice);
        adPriceFlag.textColor = Color.parseColor("#d90000")
        adPriceFlag.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18f);
        AnkoInternals.addView(adPrice, adPriceFlag)

        // The amount aligns to the label's baseline rather than the sign's, so its 18 sp digits
        // share a baseline with the 12 sp texts to its left.
        adPriceFlag.setLayoutParams(RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,
                RelativeLayout.LayoutParams.WRAP_CONTENT).apply {
            addRule(RelativeLayout.RIGHT_OF, R.id.listItemPriceSign)
            addRule(RelativeLayout.ALIGN_BASELINE, R.id.listItemPriceLabel)
        });

        //券标签
        val couponPrice = `$$Anko$Factories$Sdk25View`.TEXT_VIEW.invoke(
                AnkoInternals.wrapContextIfNeeded(AnkoInternals.getContext(adPrice), 0))
        couponPrice.setId(R.id.couponPrice);
        // setTextSize without a unit uses sp, so this is 10 sp.
        couponPrice.setTextSize(10f);
        couponPrice.textColor = couponPrice.getResources().getColor(R.color.white_color)
        // ViewFactory builds the badge background from a dip(10) size and a fill colour; 5 dp of
        // padding on each side keeps the text off its ends.
        couponPrice.backgroundDrawable = (ViewFactory.createRoundRectDrawable(couponPrice.getContext().dip(10),
                Color.parseColor("#F0473E")))
        couponPrice.setGravity(Gravity.CENTER);
        couponPrice.leftPadding = couponPrice.getContext().dip(5)
        couponPrice.rightPadding = couponPrice.getContext().dip(5)
        AnkoInternals.addView(adPrice, couponPrice)

        couponPrice.setLayoutParams(RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,
                RelativeLayout.LayoutParams.WRAP_CONTENT).apply {
            rightMargin = adPrice.getContext().dip(4)
            // Pinned to the right edge of adPrice, 4 dp in, independent of the label, sign and
            // amount chain.
            addRule(RelativeLayout.ALIGN_PARENT_RIGHT)
            addRule(RelativeLayout.ALIGN_BASELINE, R.id.listItemPriceLabel)
        });
        // Assembly runs inside out: the price row joins the column, the column the frame, the
        // frame the Anko root.
        AnkoInternals.addView(ll, adPrice)
        AnkoInternals.addView(frame, ll)
        AnkoInternals.addView(root, frame)

        // Added last, so the FrameLayout draws this row above the column.
        frame.addView(ViewFactory.createClickableRow(activity!!))
        // The holder gets only frame and the activity, so it must find the views above by the ids
        // set here.
        return CommodityViewHolder(frame, activity!!)
    }

    /**
     * Creates a new DisplayMetrics on each call and fills it from the default display of the
     * context's window manager, so the width follows the current display state such as rotation.
     */
    public fun getDisplayMetrics(): DisplayMetrics {
        val dm = DisplayMetrics()
        // 获取屏幕信息
        this.getContext().windowManager.getDefaultDisplay().getMetrics(dm)
        return dm
    }
}
