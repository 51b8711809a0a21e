/*
 * Lets the user pick a square region of a bitmap by dragging a frame over it. The constructor
 * scales the source to fit the screen, sizes a centered default square and calls initPaints, which
 * ends by calling initCropRect; the bitmap and default sizes must therefore be set first. On
 * ACTION_DOWN, onTouchEvent records through hitTest which zone of the frame was hit. Each
 * ACTION_MOVE then passes the finger's delta to moveOrResize, which translates the frame for edge
 * and center hits and hands corner hits to resizeCropRect. onDraw paints the bitmap, the frame
 * border and a mask around the frame, and getCroppedImage cuts the frame out and scales it back by
 * the inverse factor.
 */
package com.lansavio.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.RectF;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import com.lansavio.AppMain;

public class CropImageView extends View {
    private Bitmap bitmap;
    private Paint maskPaint;
    private Paint bitmapPaint;
    private Paint borderPaint;
    private RectF imageRect;
    /**
     * Smallest side the frame can shrink to, and also the reach of each corner grab zone into the
     * frame in hitTest.
     */
    private float cornerSize;
    /**
     * Half-width of the band around each frame edge that counts as touching that edge in hitTest.
     */
    private float edgeTolerance;
    private RectF defaultCropRect;
    private int defaultCropWidth;
    private int defaultCropHeight;
    /**
     * Live crop frame in view coordinates. cropWidth and cropHeight cache its size; they are
     * refreshed after each resize, and moves use them to rebuild right and bottom.
     */
    private RectF cropRect;
    private float cropWidth;
    private float cropHeight;
    private float strokeWidth;
    /**
     * Finger position from the previous touch event, so each move applies a per-event delta rather
     * than the distance from the first touch.
     */
    private PointF lastPosition = new PointF();

    AppMain screen = AppMain.Companion.getOrCreateInstance();

    private final static int CURS_TOP_LEFT = 0;
    private final static int CURS_TOP_RIGHT = 1;
    private final static int CURS_BOTTOM_LEFT = 2;
    private final static int CURS_BOTTOM_RIGHT = 3;
    private final static int CURS_TOP = 4;
    private final static int CURS_BOTTOM = 5;
    private final static int CURS_LEFT = 6;
    private final static int CURS_RIGHT = 7;
    private final static int CURS_CENTER = 8;

    /**
     * One of the CURS_ values chosen at ACTION_DOWN, or -1 when the touch missed every zone; in
     * that case drags change nothing until the next down.
     */
    private int touchMode;
    /**
     * Factor from source bitmap pixels to displayed pixels; getCroppedImage divides by it to
     * return to source resolution.
     */
    float scale;

    public CropImageView(Context context2, Bitmap originBitmap) {
        super(context2);

        //calculate scaled bitmap size
        int bitmapWidth = originBitmap.getWidth();
        int bitmapHeight = originBitmap.getHeight();
        int phoneWidth = context2.getResources().getDisplayMetrics().widthPixels;
        int phoneHeight = context2.getResources().getDisplayMetrics().heightPixels;
        // 50 dp is taken off the usable height, so the image never fills that band of the screen.
        phoneHeight -= screen.dpToPx(50);

        // Cross-multiplying compares aspect ratios without dividing; true means the bitmap is
        // relatively wider than the area, so width limits the scale. For a 2000×1000 bitmap on a
        // 1080×1800 area, 2000·1800 > 1000·1080, so scale is 1080/2000 = 0.54 and the shown bitmap
        // is 1080×540.
        if (bitmapWidth * phoneHeight > bitmapHeight * phoneWidth) {
            // fill phone width
            scale = (phoneWidth * 1.f) / bitmapWidth;
        } else {
            // fill phone height
            scale = (phoneHeight * 1.f) /bitmapHeight;
        }

        Matrix matrix = new Matrix();
        matrix.postScale(scale, scale);

        //scale origin bitmap
        bitmap = Bitmap.createBitmap(originBitmap,0,0,
                bitmapWidth,bitmapHeight,matrix,true);

        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        int padding = screen.dpToPx(10);
        // The default frame is a square whose side is the shorter dimension less 10 dp; continuing
        // the example at density 3, the side is 540 − 30 = 510.
        if (height < width) {
            defaultCropHeight = height - padding;
            defaultCropWidth = defaultCropHeight;
        } else {
            defaultCropWidth = width - padding;
            defaultCropHeight = defaultCropWidth;
        }

        strokeWidth = screen.dpToPx(2);
        cornerSize = screen.dpToPx(20);
        edgeTolerance = screen.dpToPx(10);

        ViewGroup.LayoutParams param = new ViewGroup.LayoutParams(
                bitmap.getWidth(),
                bitmap.getHeight());
        // The view is sized exactly to the scaled bitmap, so view coordinates equal bitmap pixel
        // coordinates, which getCroppedImage relies on.
        setLayoutParams(param);

        initPaints();
    }

    private void initPaints() {
        bitmapPaint = new Paint();
        bitmapPaint.setAntiAlias(true);
        bitmapPaint.setFilterBitmap(true);

        borderPaint = new Paint();
        borderPaint.setStyle(Paint.Style.STROKE);
        borderPaint.setColor(Color.parseColor("#AAFFFFFF"));
        borderPaint.setStrokeWidth(strokeWidth);

        maskPaint = new Paint();
        maskPaint.setColor(Color.parseColor("#B0000000"));
        // setAlpha replaces the alpha parsed from the color, so the mask draws the color's RGB at
        // alpha 150.
        maskPaint.setAlpha(150);

        initCropRect();
    }

    private void moveOrResize(float x, float y) {
        float dx= x - lastPosition.x;
        float dy= y - lastPosition.y;

        switch(touchMode) {
            case CURS_TOP_LEFT:
            case CURS_TOP_RIGHT:
            case CURS_BOTTOM_LEFT:
            case CURS_BOTTOM_RIGHT:
                resizeCropRect(dx, dy);
                break;
            case CURS_TOP:
            case CURS_BOTTOM:
            case CURS_LEFT:
            case CURS_RIGHT:
            case CURS_CENTER:
                // Edge and center touches all translate the whole frame; single edges are never
                // dragged on their own. Each axis is clamped so the frame stays inside imageRect,
                // and right and bottom are rebuilt from the cached size because only the position
                // changes.
                cropRect.left += dx;
                if (cropRect.left < imageRect.left)
                    cropRect.left = imageRect.left;
                if (cropRect.left > imageRect.right - cropWidth)
                    cropRect.left = imageRect.right - cropWidth;
                cropRect.top += dy;
                if (cropRect.top < imageRect.top)
                    cropRect.top = imageRect.top;
                if (cropRect.top > imageRect.bottom - cropHeight)
                    cropRect.top = imageRect.bottom - cropHeight;
                cropRect.right = cropRect.left + cropWidth;
                cropRect.bottom = cropRect.top + cropHeight;
                break;
        }
        invalidate();
    }

    private void drawOverlay(Canvas canvas) {
        // The border stroke is centered on cropRect, half inside and half outside, so the mask
        // starts half a stroke further out and leaves the outer half of the border unmasked.
        float borderOffset = strokeWidth / 2;

        float middleTop = cropRect.top - borderOffset;
        float middleLeft = cropRect.left - borderOffset;
        float middleBottom = cropRect.bottom + borderOffset;
        float middleRight = cropRect.right + borderOffset;

        // The top and bottom strips span the full image width, while the side strips fill only the
        // band between them, so the four never overlap and the mask alpha stays even.
        canvas.drawRect(imageRect.left, imageRect.top, imageRect.right, middleTop, maskPaint);
        canvas.drawRect(imageRect.left, middleBottom, imageRect.right, imageRect.bottom, maskPaint);
        canvas.drawRect(imageRect.left, middleTop, middleLeft, middleBottom, maskPaint);
        canvas.drawRect(middleRight, middleTop, imageRect.right, middleBottom, maskPaint);
    }

    private void initCropRect() {
        imageRect = new RectF();
        imageRect.left = 0;
        imageRect.top = 0;
        imageRect.right = imageRect.left + bitmap.getWidth();
        imageRect.bottom = imageRect.top + bitmap.getHeight();

        defaultCropRect = new RectF();
        // Centers the default square: with a 1080×540 image and a 510 side, left is (1080 − 510)/2
        // = 285 and top is (540 − 510)/2 = 15.
        defaultCropRect.left = (imageRect.left + imageRect.right - defaultCropWidth)/2f;
        defaultCropRect.top = (imageRect.top + imageRect.bottom - defaultCropHeight)/2f;
        defaultCropRect.right = defaultCropRect.left + defaultCropWidth;
        defaultCropRect.bottom = defaultCropRect.top + defaultCropHeight;

        cropRect = new RectF();
        cropRect.left = defaultCropRect.left;
        cropRect.top = defaultCropRect.top;
        cropRect.right = defaultCropRect.right;
        cropRect.bottom = defaultCropRect.bottom;
        cropWidth = cropRect.width();
        cropHeight = cropRect.height();

        invalidate();
    }

    /**
     * Each corner applies a single equal change to both axes, which keeps the frame square. A move
     * counts only when its diagonal goes outward or inward through that corner: dx*dy > 0 for
     * top-left and bottom-right, dx*dy < 0 for the other two. The larger component sets the
     * amount; shrinking stops at a side of cornerSize.
     */
    private void resizeCropRect(float dx, float dy) {
        float change,leftSpace,topSpace,rightSpace,bottomSpace,move;

        switch(touchMode) {
            case CURS_TOP_LEFT:
                if (dx * dy > 0) {
                    // Top-left: a negative change drags outward and grows the frame, a positive
                    // one shrinks it. The change is clamped by whichever of left and top has less
                    // room, and capped so the side stays at least cornerSize.
                    change = Math.abs(dx) > Math.abs(dy) ? dx : dy;
                    leftSpace = cropRect.left - imageRect.left;
                    topSpace = cropRect.top - imageRect.top;
                    // Example: with leftSpace 285, topSpace 15 and a drag of (−40, −30), change is
                    // −40. Since 285 > 15 and −40 + 15 < 0, change becomes −15, so the frame grows
                    // by 15 and touches the top.
                    if (leftSpace > topSpace) {
                        if (change + topSpace < 0)
                            change = 0 - topSpace;
                    } else if (change + leftSpace < 0)
                        change = 0 - leftSpace;
                    if (change > cropWidth - cornerSize)
                        change = cropWidth - cornerSize;
                    cropRect.left += change;
                    cropRect.top += change;
                    cropWidth = cropRect.width();
                    cropHeight = cropRect.height();
                }
                break;
            case CURS_TOP_RIGHT:
                if (dx * dy < 0) {
                    // Top-right: change moves the right edge and move, its negation, moves the
                    // top, so a positive change grows the frame up and right. dy is negated so
                    // that an upward drag counts as growth, and each limit below sets both values
                    // together to keep them equal and opposite.
                    change = Math.abs(dx) > Math.abs(dy) ? dx : 0 - dy;
                    move = 0 - change;
                    rightSpace = imageRect.right - cropRect.right;
                    topSpace = cropRect.top - imageRect.top;
                    if (rightSpace > topSpace) {
                        if (move + topSpace < 0)
                            change = 0 - (move = 0 - topSpace);
                    } else if (change > rightSpace)
                        move = 0 - (change = rightSpace);
                    if (change < cornerSize - cropWidth)
                        move = 0 - (change = cornerSize - cropWidth);
                    cropRect.right += change;
                    cropRect.top += move;
                    cropWidth = cropRect.width();
                    cropHeight = cropRect.height();
                }
                break;
            case CURS_BOTTOM_LEFT:
                if (dx * dy < 0) {
                    // Bottom-left mirrors top-right: change moves the left edge and its negation
                    // moves the bottom, so a negative change grows the frame down and left.
                    change = Math.abs(dx) > Math.abs(dy) ? dx : 0 - dy;
                    move = 0 - change;
                    leftSpace = cropRect.left - imageRect.left;
                    bottomSpace = imageRect.bottom - cropRect.bottom;
                    if (leftSpace > bottomSpace) {
                        if (move > bottomSpace)
                            change = 0 - (move = bottomSpace);
                    } else if (change + leftSpace < 0)
                        move = 0 - (change = 0 - leftSpace);
                    if (change > cropWidth - cornerSize)
                        move = 0 - (change = cropWidth - cornerSize);
                    cropRect.left += change;
                    cropRect.bottom += move;
                    cropWidth = cropRect.width();
                    cropHeight = cropRect.height();
                }
                break;
            case CURS_BOTTOM_RIGHT:
                if (dx * dy > 0) {
                    // Bottom-right: a positive change grows the frame, clamped by the smaller of
                    // the right and bottom margins. A negative change shrinks it, floored so the
                    // side stays at least cornerSize: with cropWidth 510 and cornerSize 60, change
                    // cannot go below −450.
                    change = Math.abs(dx) > Math.abs(dy) ? dx : dy;
                    rightSpace = imageRect.right - cropRect.right;
                    bottomSpace = imageRect.bottom - cropRect.bottom;
                    if (rightSpace > bottomSpace) {
                        if (change > bottomSpace)
                            change = bottomSpace;
                    } else if (change > rightSpace)
                        change = rightSpace;
                    if (change < cornerSize - cropWidth)
                        change = cornerSize - cropWidth;
                    cropRect.right += change;
                    cropRect.bottom += change;
                    cropWidth = cropRect.width();
                    cropHeight = cropRect.height();
                }
                break;
        }
    }

    private int hitTest(float x, float y) {
        // The interior, shrunk by edgeTolerance, is tested first, then the edge bands outside the
        // corner zones, then the corner zones. A corner zone therefore counts only within
        // edgeTolerance of its edges; deeper inside, the touch moves the frame. A point outside
        // every zone returns -1.
        if (x > cropRect.left + edgeTolerance && x < cropRect.right - edgeTolerance &&
                y > cropRect.top + edgeTolerance && y < cropRect.bottom - edgeTolerance )
            return CURS_CENTER;

        if (x > cropRect.left + cornerSize && x < cropRect.right - cornerSize) {
            if (y > cropRect.top - edgeTolerance && y < cropRect.top + edgeTolerance)
                return CURS_TOP;
            if (y > cropRect.bottom - edgeTolerance && y < cropRect.bottom + edgeTolerance)
                return CURS_BOTTOM;
        }

        if (y > cropRect.top + cornerSize && y < cropRect.bottom - cornerSize) {
            if (x > cropRect.left - edgeTolerance && x < cropRect.left + edgeTolerance)
                return CURS_LEFT;
            if (x > cropRect.right - edgeTolerance && x < cropRect.right + edgeTolerance)
                return CURS_RIGHT;
        }

        if (x > cropRect.left - edgeTolerance && x < cropRect.left + cornerSize) {
            if (y > cropRect.top - edgeTolerance && y < cropRect.top + cornerSize)
                return CURS_TOP_LEFT;
            if (y > cropRect.bottom - cornerSize && y < cropRect.bottom + edgeTolerance)
                return CURS_BOTTOM_LEFT;
        }

        if (x > cropRect.right - cornerSize && x < cropRect.right + edgeTolerance) {
            if (y > cropRect.top - edgeTolerance && y < cropRect.top + cornerSize)
                return CURS_TOP_RIGHT;
            if (y > cropRect.bottom - cornerSize && y < cropRect.bottom + edgeTolerance)
                return CURS_BOTTOM_RIGHT;
        }

        return -1;
    }

    private void setLastPosition(MotionEvent event) {
        lastPosition.x = event.getX();
        lastPosition.y = event.getY();
    }

    public Bitmap getCroppedImage() {
        // Because the view matches the bitmap, cropRect maps straight to scaled-bitmap pixels; the
        // float bounds are truncated to int.
        Bitmap cropedBitmap = Bitmap.createBitmap(
                bitmap, (int)cropRect.left, (int)cropRect.top, (int)cropWidth, (int)cropHeight);

        Matrix matrix = new Matrix();
        // Scaling by 1/scale brings the cut back to roughly source resolution: a 510 px square at
        // scale 0.54 comes back about 944 px wide.
        float scale1 = 1 /scale;
        matrix.postScale(scale1, scale1);
        return Bitmap.createBitmap(cropedBitmap, 0, 0, cropedBitmap.getWidth(),
                cropedBitmap.getHeight(), matrix, true);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (bitmap != null) {
            // A null source rect with imageRect as destination draws the whole scaled bitmap at
            // its own size.
            canvas.drawBitmap(bitmap, null, imageRect, bitmapPaint);
            canvas.drawRect(cropRect.left, cropRect.top, cropRect.right, cropRect.bottom, borderPaint);
            drawOverlay(canvas);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                setLastPosition(event);
                touchMode = hitTest(event.getX(), event.getY());
                break;
            case MotionEvent.ACTION_MOVE:
                moveOrResize(event.getX(), event.getY());
                // lastPosition is updated after the move, so the next delta is measured from this
                // event.
                setLastPosition(event);
                break;
        }
        // Returning true for every event, even ignored ones, keeps the gesture's later events
        // coming to this view. ACTION_UP needs no handling because touchMode is replaced at the
        // next down.
        return true;
    }
}
