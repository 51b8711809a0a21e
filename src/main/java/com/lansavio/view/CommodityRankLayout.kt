/*
 * Builds a vertical "hot sales" panel that shows up to eight commodities from the app-wide list. A
 * title row with an icon and label comes first, then two horizontal rows of cells with four cells
 * to a row. The constructor reads `AppMain`'s commodity list once and builds every view, so later
 * changes to that list do not show here. `createCommodityCell` builds each cell: a white card with
 * a square image, title, price and coupon badge, then an overlay row from `ViewFactory` and a
 * click handler that opens the commodity's `aliUrl`.
 */
package com.lansavio.view

import android.app.Activity
import android.content.Context
import android.graphics.Color
import android.graphics.RectF
import android.text.TextUtils
import android.view.Gravity
import android.view.View
import android.widget.LinearLayout
import com.lansavio.AppMain
import com.lansavio.domain.Commodity
import com.lansavio.util.CommonUtil
import com.lansavio.util.ViewFactory
import com.yiauv.fuli.apps.android.R
import org.jetbrains.anko.*
import org.jetbrains.anko.sdk25.coroutines.onClick

/**
 * Cells are created with this view's `context`, and the click handler casts that context to
 * `Activity`, so this layout must be built from an Activity context.
 */
class CommodityRankLayout : LinearLayout {
    constructor(ctx: Context) : super(ctx) {
        setOrientation(LinearLayout.VERTICAL)
        // init titile
        val titleLayout = ctx.linearLayout {
            lparams(width = matchParent, height = wrapContent)
            backgroundColor = resources.getColor(R.color.white)
            topPadding = dip(5)
            bottomPadding = dip(5)
            imageView {
                setImageDrawable(resources.getDrawable(R.drawable.pai))
            }.lparams(width = dip(12), height = dip(12)){
                gravity = Gravity.CENTER_HORIZONTAL or Gravity.CENTER_VERTICAL
                leftMargin = dip(5)
                rightMargin = dip(5)
            }
            textView("热销排行") {
                textSize = 12f
            }
        }


        val linearLayout = ctx.linearLayout {
            lparams(width = matchParent, height = wrapContent) {

            }

            backgroundColor = resources.getColor(R.color.bggroud)
        }


        val linearLayout2 = ctx.linearLayout {
            lparams(width = matchParent, height = wrapContent) {

            }

            backgroundColor = resources.getColor(R.color.bggroud)
        }

        addView(titleLayout)

        // The RectF holds the card margins in dp (left, top, right, bottom). The first row has a
        // 1dp top margin; the second row uses 0 top so only the first row's 1dp bottom margin
        // separates the two rows.
        var rect = RectF(0f, 1f,1f,1f)
        var tmp = linearLayout
        // The `!!` throws if the commodity list is null. Indices 0–3 go to the first row and 4–7
        // to the second, and the loop stops at index 8. With fewer items, the rows are left partly
        // filled; for example, index 5 lands in `linearLayout2` with margins (0, 0, 1, 1).
        for ( (index, commodity) in AppMain.getOrCreateInstance().commodities!!.withIndex()) {
            if (index > 7) {
                break
            }
            // Once `tmp` and `rect` switch to the second row, they stay switched for every later
            // index.
            if (index >= 4) {
                rect = RectF(0f, 0f,1f,1f)
                tmp = linearLayout2
            }
            if ((index + 1) % 4 == 0) {
                tmp.addView(createCommodityCell(rect, commodity))
            } else {
                tmp.addView(createCommodityCell(rect, commodity))
            }
        }

        // The rows are attached only after they are filled, so the panel order is title, first
        // row, second row.
        addView(linearLayout)
        addView(linearLayout2)
    }

    /**
     * Returns a FrameLayout whose first child is the card, with the clickable row layered over it.
     */
    private fun createCommodityCell(rect: RectF, c: Commodity): View {
        val cell = context.frameLayout {

            linearLayout {
                backgroundColor = resources.getColor(R.color.white)
                layoutParams = LinearLayout.LayoutParams(matchParent, wrapContent, 1f)
                (layoutParams as LinearLayout.LayoutParams).setMargins(context.dip(rect.left), context.dip(rect.top)
                        , context.dip(rect.right), context.dip(rect.bottom))
                orientation = LinearLayout.VERTICAL
                val image = imageView {
                    padding = dip(2f)
                }.lparams(width = AppMain.getOrCreateInstance().screenWidth/4, height = AppMain.getOrCreateInstance().screenWidth/4)
                com.bumptech.glide.Glide.with(context).load(c.imageUrl).apply(com.bumptech.glide.request.RequestOptions().centerCrop()).into(image)
                textView {
                    textSize = 12f
                    // The short title is shown when it is non-empty; otherwise the full title is
                    // used.
                    text = if(TextUtils.isEmpty(c.sTitle)) c.title else c.sTitle
                    gravity = Gravity.CENTER
                    maxLines = 1
                }

                linearLayout{
                    textView {
                        textSize = 12f
                        textColor = Color.parseColor("#F0473E")
                        text = "\u00a5" + c.price
                    }.lparams(width = wrapContent, height = wrapContent) {
                        weight = 1f

                        leftPadding = dip(5)
                    }
                    textView {
                        textSize = 10f
                        textColor = resources.getColor(R.color.white_color)
                        text = CommonUtil.trimZeros(c.quan) + "元券"
                        backgroundDrawable = ViewFactory.createRoundRectDrawable(dip(30), Color.parseColor("#F0473E"))
                        gravity = Gravity.CENTER
                    }.lparams {
                        width = wrapContent
                        height = wrapContent
                        weight = 1f
                        rightMargin = dip(2)
                    }
                }.lparams(width = matchParent, height = wrapContent) {
                    bottomPadding = dip(2)
                }
            }
        }

        // The row is added after the card, so it is drawn on top of it inside the frame.
        cell.addView(ViewFactory.createClickableRow(context))

        cell.onClick {
            // The cast fails at click time if the context is not an Activity.
            AppMain.getOrCreateInstance().openUrl(context as Activity, c.aliUrl)
        }
        return cell
    }
}
