/*
 * Builds in code a white block as wide as the screen, with a 50 dp header of bold title and
 * description side by side above a row of three equal cells. Each cell holds a square image, a
 * one-line title and a price line. All construction happens in init, so itemHolders is complete
 * once the constructor returns. Screen width comes from AppMain and sets both the block width and
 * each cell width. The header texts carry ids, while the cell views are recorded in itemHolders.
 */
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
import com.lansavio.AppMain
import com.lansavio.util.ViewFactory
import com.yiauv.fuli.apps.android.R
import org.jetbrains.anko.AnkoContext
import org.jetbrains.anko.`$$Anko$Factories$CustomViews`
import org.jetbrains.anko.`$$Anko$Factories$Sdk25View`
import org.jetbrains.anko.`$$Anko$Factories$Sdk25ViewGroup`
import org.jetbrains.anko.matchParent
import org.jetbrains.anko.wrapContent
import org.jetbrains.anko.dip
import org.jetbrains.anko.backgroundColor
import org.jetbrains.anko.lines
import org.jetbrains.anko.singleLine
import org.jetbrains.anko.textColor
import org.jetbrains.anko.internals.AnkoInternals

/**
 * Header with title and description, then one row of three product cells; itemHolders keeps them
 * in order for binding.
 */
public class RecommendView(context: Context) : LinearLayout(context) {
    /**
     * Holds three entries after init, in left to right order.
     */
    public val itemHolders: ArrayList<ItemHolder> = ArrayList()

    init {
        // Passing false keeps the Anko context from setting content as an activity content view;
        // content is added to this layout at the end instead.
        val root = AnkoContext.Companion.create(context, false) as ViewManager
        val content = `$$Anko$Factories$Sdk25ViewGroup`.LINEAR_LAYOUT.invoke(AnkoInternals.wrapContextIfNeeded(AnkoInternals.getContext(root), 0))
        content.backgroundColor = content.getResources().getColor(R.color.white)
        content.setOrientation(LinearLayout.VERTICAL)
        // Width is the screen width from AppMain rather than match parent, for example 1080 px.
        content.setLayoutParams(LinearLayout.LayoutParams(AppMain.getOrCreateInstance().screenWidth,
                LinearLayout.LayoutParams.WRAP_CONTENT))

        // Default horizontal orientation puts title and desc next to each other.
        val header = `$$Anko$Factories$Sdk25ViewGroup`.LINEAR_LAYOUT.invoke(AnkoInternals.wrapContextIfNeeded(AnkoInternals.getContext(content), 0))
        val title = `$$Anko$Factories$Sdk25View`.TEXT_VIEW.invoke(AnkoInternals.wrapContextIfNeeded(AnkoInternals.getContext(header), 0))
        title.setId(R.id.recommendTitle)
        title.textColor = Color.BLACK
        title.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14f)
        title.lines = 1
        title.setGravity(Gravity.CENTER)
        title.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD))
        AnkoInternals.addView(header, title)
        // Height matches the 50 dp header and gravity centers the text vertically; the margins are
        // raw pixels.
        title.setLayoutParams(LinearLayout.LayoutParams(wrapContent, matchParent).apply {
            setMargins(10, 4, 10, 0)
        })
        val desc = `$$Anko$Factories$Sdk25View`.TEXT_VIEW.invoke(AnkoInternals.wrapContextIfNeeded(AnkoInternals.getContext(header), 0))
        desc.setId(R.id.recommendDesc)
        desc.textColor = desc.getResources().getColor(R.color.quan_color)
        desc.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14f)
        desc.lines = 1
        desc.setGravity(Gravity.CENTER)
        desc.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD))
        AnkoInternals.addView(header, desc)
        desc.setLayoutParams(LinearLayout.LayoutParams(wrapContent, matchParent).apply {
            setMargins(10, 4, 10, 0)
        })
        AnkoInternals.addView(content, header)
        // Wrap-content width with center gravity centers the header horizontally inside the
        // vertical content.
        header.setLayoutParams(LinearLayout.LayoutParams(wrapContent, content.getContext().dip(50)).apply {
            gravity = Gravity.CENTER
        })

        // Default horizontal orientation lays the cells out left to right in loop order.
        val row = `$$Anko$Factories$Sdk25ViewGroup`.LINEAR_LAYOUT.invoke(AnkoInternals.wrapContextIfNeeded(AnkoInternals.getContext(content), 0))
        // Three cells, each a third of the screen wide, so the row fills the screen.
        for (index in 1..3) {
            // index is not read; the loop only repeats the build three times, and each pass
            // appends one holder.
            val holder = ItemHolder()
            val item = `$$Anko$Factories$CustomViews`.VERTICAL_LAYOUT_FACTORY.invoke(AnkoInternals.wrapContextIfNeeded(AnkoInternals.getContext(row), 0))
            val imageView = `$$Anko$Factories$Sdk25View`.IMAGE_VIEW.invoke(
                    AnkoInternals.wrapContextIfNeeded(AnkoInternals.getContext(item), 0))
            // All three images get the same id, so finding a view by this id gives only one of
            // them; go through itemHolders instead.
            imageView.setId(R.id.recommendImage1);
            imageView.setScaleType(ImageView.ScaleType.FIT_XY);
            AnkoInternals.addView(item, imageView)
            // Square image one third of the screen wide: with integer division a 1080 px screen
            // gives 360 px, and a 1081 px screen also gives 360 px with one pixel left over.
            // FIT_XY stretches the picture to that square whatever its aspect.
            imageView.setLayoutParams(LinearLayout.LayoutParams(
                    AppMain.getOrCreateInstance().screenWidth / 3,
                    AppMain.getOrCreateInstance().screenWidth / 3))

            holder.imageView = imageView;
            val msgTV = `$$Anko$Factories$Sdk25View`.TEXT_VIEW.invoke(
                    AnkoInternals.wrapContextIfNeeded(AnkoInternals.getContext(item), 0))
            // Single line with an end ellipsis; the cell's fixed width bounds this wrap-content
            // view, so a long title is cut with an ellipsis.
            msgTV.singleLine = true
            msgTV.setEllipsize(TextUtils.TruncateAt.END)
            // Unitless setTextSize means sp.
            msgTV.setTextSize(12f)
            msgTV.setText("")
            AnkoInternals.addView(item, msgTV)
            msgTV.setLayoutParams(LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
                    LinearLayout.LayoutParams.WRAP_CONTENT).apply {
                leftMargin = item.getContext().dip(5);
                topMargin = item.getContext().dip(5);
                rightMargin = item.getContext().dip(5);
            })
            holder.title = msgTV

            // Horizontal by default, so the price label and price sit on one line.
            val priceRow = `$$Anko$Factories$Sdk25ViewGroup`.LINEAR_LAYOUT.invoke(
                    AnkoInternals.wrapContextIfNeeded(AnkoInternals.getContext(item), 0))
            val priceLabel = `$$Anko$Factories$Sdk25View`.TEXT_VIEW.invoke(
                    AnkoInternals.wrapContextIfNeeded(AnkoInternals.getContext(priceRow), 0))
            priceLabel.setTextSize(10f)
            priceLabel.textColor = priceLabel.getResources().getColor(R.color.gray_8f)
            priceLabel.setText("到手价")
            AnkoInternals.addView(priceRow, priceLabel)
            priceLabel.setLayoutParams(LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
                    LinearLayout.LayoutParams.WRAP_CONTENT).apply {
                leftMargin = priceRow.getContext().dip(5)
                rightMargin = priceRow.getContext().dip(5)
            })
            // Gets no text here; it is reachable only through holder.price.
            val priceTV = `$$Anko$Factories$Sdk25View`.TEXT_VIEW.invoke(
                    AnkoInternals.wrapContextIfNeeded(AnkoInternals.getContext(priceRow), 0))
            priceTV.setTextSize(12f)
            priceTV.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD))
            priceTV.textColor = priceTV.getResources().getColor(R.color.pirce_color)
            AnkoInternals.addView(priceRow, priceTV)

            holder.price = priceTV
            AnkoInternals.addView(item, priceRow)
            priceRow.setLayoutParams(LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
                    LinearLayout.LayoutParams.WRAP_CONTENT).apply {
                topMargin = item.getContext().dip(5)
                bottomMargin = item.getContext().dip(5)
            })
            AnkoInternals.addView(row, item)
            // Cell width equals the image width, so the image spans the whole cell.
            item.setLayoutParams(LinearLayout.LayoutParams(AppMain.getOrCreateInstance().screenWidth / 3,
                    LinearLayout.LayoutParams.WRAP_CONTENT))
            holder.container = item

            // Appended in loop order, so index 0 is the leftmost cell.
            itemHolders.add(holder)
        }

        // The spacer is added after the three cells, so it sits past the last one at the end of the
        // row.
        row.addView(ViewFactory.createVerticalDivider(context, row.getContext().dip(5)))
        AnkoInternals.addView(content, row)
        AnkoInternals.addView(root, content)
        // content becomes the single child of this LinearLayout.
        addView(content)
    }
}
