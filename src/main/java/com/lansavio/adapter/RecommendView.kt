package com.lansavio.adapter

import android.content.Context
import android.graphics.Color
import android.graphics.Typeface
import android.text.TextUtils
import android.util.TypedValue
import android.view.Gravity
import android.view.ViewManager
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import com.lansavio.AppMain
import com.lansavio.util.ViewFactory
import com.yiauv.fuli.apps.android.R
import org.b.a.g
import org.b.a.i
import org.b.a.j
import org.b.a.v

/**
 * Header with title and description, then one row of four product cells; itemHolders keeps them in
 * order for binding.
 */
public class RecommendView(context: Context) : LinearLayout(context) {
    /**
     * Holds four entries after init, in left to right order.
     */
    public val itemHolders: ArrayList<ItemHolder> = ArrayList()

    init {
        val root = org.b.a.d_2.a.a(context, false) as ViewManager
        val content = org.b.a.c_2.a_5.b().invoke(org.b.a.a.a_2.a.a(org.b.a.a.a_2.a.a(root), 0)) as v
        j.a(content, content.getResources().getColor(R.color.white))
        content.setOrientation(LinearLayout.VERTICAL)
        // Width is the full screen width from AppMain, not the parent's width.
        content.setLayoutParams(LinearLayout.LayoutParams(AppMain.getInstance().getScreenWidth(),
                LinearLayout.LayoutParams.WRAP_CONTENT))

        val header = org.b.a.c_2.a_5.b().invoke(org.b.a.a.a_2.a.a(org.b.a.a.a_2.a.a(content), 0)) as v
        val title = org.b.a.b_2.a_5.e().invoke(org.b.a.a.a_2.a.a(org.b.a.a.a_2.a.a(header), 0)) as TextView
        title.setId(R.id.recommendTitle)
        j.a(title, Color.BLACK)
        title.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14f)
        j.c(title, 1)
        title.setGravity(Gravity.CENTER)
        title.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD))
        org.b.a.a.a_2.a.a(header, title)
        title.setLayoutParams(LinearLayout.LayoutParams(g.b(), g.a()).apply {
            setMargins(10, 4, 10, 0)
        })
        val desc = org.b.a.b_2.a_5.e().invoke(org.b.a.a.a_2.a.a(org.b.a.a.a_2.a.a(header), 0)) as TextView
        desc.setId(R.id.recommendDesc)
        j.a(desc, desc.getResources().getColor(R.color.quan_color))
        desc.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14f)
        j.c(desc, 1)
        desc.setGravity(Gravity.CENTER)
        desc.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD))
        org.b.a.a.a_2.a.a(header, desc)
        desc.setLayoutParams(LinearLayout.LayoutParams(g.b(), g.a()).apply {
            setMargins(10, 4, 10, 0)
        })
        org.b.a.a.a_2.a.a(content, header)
        // Fixed 50 dp header for the title and description lines.
        header.setLayoutParams(LinearLayout.LayoutParams(g.b(), i.a(content.getContext(), 50)).apply {
            gravity = Gravity.CENTER
        })

        val row = org.b.a.c_2.a_5.b().invoke(org.b.a.a.a_2.a.a(org.b.a.a.a_2.a.a(content), 0)) as v
        // Four cells, each a third of the screen wide, so the row is wider than the screen by one
        // third.
        for (index in 1..4) {
            val holder = ItemHolder()
            val item = org.b.a.a_2.a_5.a().invoke(org.b.a.a.a_2.a.a(org.b.a.a.a_2.a.a(row), 0)) as v
            val imageView = org.b.a.b_2.a_5.d().invoke(
                    org.b.a.a.a_2.a.a(org.b.a.a.a_2.a.a(item), 0)) as ImageView
            // All four images get the same id, so finding a view by this id gives only one of
            // them; go through itemHolders instead.
            imageView.setId(R.id.recommendImage1);
            // FIT_XY stretches the image to fill the square, so aspect ratio is not kept.
            imageView.setScaleType(ImageView.ScaleType.FIT_XY);
            org.b.a.a.a_2.a.a(item, imageView)
            // Square image a third of the screen wide; on a 1080 px screen that is 360 x 360 px.
            imageView.setLayoutParams(LinearLayout.LayoutParams(
                    AppMain.getInstance().getScreenWidth() / 3,
                    AppMain.getInstance().getScreenWidth() / 3))

            holder.imageView = imageView;
            val msgTV = org.b.a.b_2.a_5.e().invoke(
                    org.b.a.a.a_2.a.a(org.b.a.a.a_2.a.a(item), 0)) as TextView
            j.a(msgTV, true)
            msgTV.setEllipsize(TextUtils.TruncateAt.END)
            msgTV.setTextSize(12f)
            // Starts empty; text is set later through holder.title.
            msgTV.setText("")
            org.b.a.a.a_2.a.a(item, msgTV)
            msgTV.setLayoutParams(LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
                    LinearLayout.LayoutParams.WRAP_CONTENT).apply {
                leftMargin = i.a(item.getContext(), 5);
                topMargin = i.a(item.getContext(), 5);
                rightMargin = i.a(item.getContext(), 5);
            })
            holder.title = msgTV

            val priceRow = org.b.a.c_2.a_5.b().invoke(
                    org.b.a.a.a_2.a.a(org.b.a.a.a_2.a.a(item), 0)) as v
            val priceLabel = org.b.a.b_2.a_5.e().invoke(
                    org.b.a.a.a_2.a.a(org.b.a.a.a_2.a.a(priceRow), 0)) as TextView
            priceLabel.setTextSize(10f)
            j.a(priceLabel, priceLabel.getResources().getColor(R.color.gray_8f))
            priceLabel.setText("到手价")
            org.b.a.a.a_2.a.a(priceRow, priceLabel)
            priceLabel.setLayoutParams(LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
                    LinearLayout.LayoutParams.WRAP_CONTENT).apply {
                leftMargin = i.a(priceRow.getContext(), 5)
                rightMargin = i.a(priceRow.getContext(), 5)
            })
            val priceTV = org.b.a.b_2.a_5.e().invoke(
                    org.b.a.a.a_2.a.a(org.b.a.a.a_2.a.a(priceRow), 0)) as TextView
            priceTV.setTextSize(12f)
            priceTV.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD))
            j.a(priceTV, priceTV.getResources().getColor(R.color.pirce_color))
            org.b.a.a.a_2.a.a(priceRow, priceTV)

            holder.price = priceTV
            org.b.a.a.a_2.a.a(item, priceRow)
            priceRow.setLayoutParams(LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
                    LinearLayout.LayoutParams.WRAP_CONTENT).apply {
                topMargin = i.a(item.getContext(), 5)
                bottomMargin = i.a(item.getContext(), 5)
            })
            org.b.a.a.a_2.a.a(row, item)
            item.setLayoutParams(LinearLayout.LayoutParams(AppMain.getInstance().getScreenWidth() / 3,
                    LinearLayout.LayoutParams.WRAP_CONTENT))
            holder.container = item

            itemHolders.add(holder)
        }

        // The spacer is added after the four cells, so it sits past the last one at the end of the
        // row.
        row.addView(ViewFactory.createSpaceView(context, i.a(row.getContext(), 5)))
        org.b.a.a.a_2.a.a(content, row)
        org.b.a.a.a_2.a.a(root, content)
        // The built tree is added to this LinearLayout, so the view itself is the item root.
        addView(content)
    }
}
