/*
 * Custom LinearLayout that paints a filled coupon-shaped background behind its children and a
 * white dashed vertical line along one edge. The shape (LEFT, RIGHT or ALL) and the corner radius
 * come either from XML attributes or from the code constructor. On every draw, onDraw rebuilds the
 * outline with buildPath at the current width and height, then draws the dashed line with
 * buildLine. Both constructors call setWillNotDraw(false), because a LinearLayout otherwise skips
 * onDraw.
 */
package com.lansavio.view

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.DashPathEffect
import android.graphics.Paint
import android.graphics.Path
import android.graphics.RectF
import android.util.AttributeSet
import android.widget.LinearLayout
import com.yiauv.fuli.apps.android.R

class CouponView : LinearLayout {
    enum class CouponShape {
        LEFT, RIGHT, ALL
    }

    private val paint = Paint()
    private var shape = CouponShape.ALL
    /**
     * Corner radius in pixels. The code constructor keeps the default of 8.
     */
    private var radius = 8.0f

    constructor(ctx: Context, attrs: AttributeSet) : super(ctx, attrs) {
        this.setWillNotDraw(false)
        paint.style = Paint.Style.FILL_AND_STROKE
        paint.isAntiAlias = true
        paint.isDither = true
        paint.strokeWidth = 0.0f;
        val a = context.theme.obtainStyledAttributes(attrs,
                R.styleable.CouponView,
                0, 0);

        try {
            // Attribute index 1 holds the shape: 0 maps to LEFT, 1 to RIGHT, and any other value
            // to ALL. When the attribute is absent, the default 0 gives LEFT, not ALL.
            val shapeValue = a.getInteger(1, 0)
            shape = when (shapeValue) {
                0 -> CouponShape.LEFT
                1 -> CouponShape.RIGHT
                else -> CouponShape.ALL
            }
            // Attribute index 0 holds the radius, which falls back to 8 when absent.
            radius = a.getFloat(0, 8.0f)
        } finally {
            // Calling recycle in the finally block releases the TypedArray even if reading an
            // attribute throws.
            a.recycle()
        }
    }

    constructor(context: Context, couponViewType: CouponShape = CouponShape.ALL) : super(context) {
        this.setWillNotDraw(false)
        paint.style = Paint.Style.FILL_AND_STROKE
        paint.isAntiAlias = true
        paint.isDither = true
        paint.strokeWidth = 0.0f;
        shape = couponViewType
    }

    /**
     * Builds the outline of the box from (left, top) to (right, bottom). rect1, rect2, rect7 and
     * rect8 are 2r squares inside the corners, used for rounded corners. rect3 to rect6 are
     * circles of radius r centred on the corners themselves, used for concave notches. With r=8
     * and a box 100 wide, the top edge runs to x=92 before the right-hand corner.
     */
    private fun buildPath(left: Float, top: Float, right: Float, bottom: Float,
                          cornerRadius: Float, shape: CouponShape, flag: Boolean = false): Path {
        val r = cornerRadius
        val path = Path()

        val rect1 = RectF(left, top, left + r * 2, top + r * 2)
        val rect2 = RectF(right - r * 2, top, right, top + r * 2)
        val rect3 = RectF(right - r, top - r, right + r, top + r)
        val rect4 = RectF(left - r, top - r, left + r, top + r)
        val rect5 = RectF(right - r, bottom - r, right + r, bottom + r)
        val rect6 = RectF(left - r, bottom - r, left + r, bottom + r)
        val rect7 = RectF(right - r * 2, bottom - r * 2, right, bottom)
        val rect8 = RectF(left, bottom - r * 2, left + r * 2, bottom)

        if (shape == CouponShape.LEFT) {
            // Angles are in degrees, with 0 pointing right and positive sweeps running clockwise
            // on screen. Starting at -180 and sweeping 90 traces the rounded top-left corner.
            path.addArc(rect1, -180.0f, 90.0f)
            path.lineTo(right - r, top)
            // On the circle centred at the top-right corner, sweeping -90 from -180 passes through
            // the inside of the box, cutting a notch that ends at (right, top+r).
            path.arcTo(rect3, -180.0f, -90.0f)
            // The same inward sweep on the circle centred at the bottom-right corner runs from
            // (right, bottom-r) to (right-r, bottom).
            path.arcTo(rect5, -90.0f, -90.0f)
            path.lineTo(left + r, bottom)
            path.arcTo(rect8, 90.0f, 90.0f)
            path.lineTo(left, bottom - r)
            path.lineTo(left, top + r)
        } else if (shape == CouponShape.RIGHT) {
            // RIGHT starts at (left, top+r) and notches the top-left corner by sweeping from 90
            // back to 0 on the circle centred there.
            path.addArc(rect4, 90.0f, -90.0f)
            path.lineTo(right - r, top)
            path.arcTo(rect2, -90.0f, 90.0f)
            path.lineTo(right, bottom - r)
            path.arcTo(rect7, 0.0f, 90.0f)
            path.lineTo(left + r, bottom)
            // Notches the bottom-left corner, ending at (left, bottom-r). close() then joins this
            // point back to the start.
            path.arcTo(rect6, 0.0f, -90.0f)
            path.close()
        } else {
            path.addArc(rect1, -180.0f, 90.0f)
            path.lineTo(right - r, top)
            path.arcTo(rect2, -90.0f, 90.0f)
            path.lineTo(right, bottom - r)
            path.arcTo(rect7, 0.0f, 90.0f)
            path.lineTo(left + r, bottom)
            path.addArc(rect8, 90.0f, 90.0f)
            path.lineTo(left, top + r)
        }
        return path
    }

    /**
     * Builds a straight two-point path, with each Pair holding x in first and y in second.
     */
    private fun buildLine(start: Pair<Float, Float>, end: Pair<Float, Float>): Path {
        val path = Path()
        path.moveTo(start.first, start.second)
        path.lineTo(end.first, end.second)
        return path
    }

    private fun getDashEffect(): DashPathEffect {
        // Dashes are 5 px long with 2 px gaps, and the pattern starts 2 px in.
        return DashPathEffect(floatArrayOf(5.0f, 2.0f), 2.0f)
    }

    override fun onDraw(canvas: Canvas) {
        // The paint is shared across draws, so the dash effect set on the previous pass is cleared
        // here to keep the fill solid.
        paint.pathEffect = null
        paint.color = Color.parseColor("#ff4d5a")
        if (shape == CouponShape.LEFT) {
            canvas.drawPath(buildPath(0.0f, 0.0f, width.toFloat(), height.toFloat(), radius, shape), paint)
        } else {
            canvas.drawPath(buildPath(0.0f, 0.0f, width.toFloat(), height.toFloat(), radius, shape), paint)
        }
        // Switches the shared paint to a white, 2 px, dashed stroke for the divider line.
        paint.setPathEffect(getDashEffect())
        paint.color = Color.WHITE
        paint.strokeWidth = 2.0f
        // RIGHT draws the line on the left edge at x=0, and every other shape draws it on the
        // right edge at x=width. The line runs from radius to height-radius, so it stays between
        // the corner arcs.
        if (shape == CouponShape.RIGHT) {
            canvas.drawPath(buildLine(Pair(0.0f, radius),
                    Pair(0.0f, height - radius)), paint)
        } else {
            canvas.drawPath(
                    buildLine(Pair(width.toFloat(), radius),
                            Pair(width.toFloat(), height - radius)), paint)
        }
    }
}
