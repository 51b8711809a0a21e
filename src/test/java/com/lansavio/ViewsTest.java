/*
 * Robolectric tests of custom views, run with native graphics so that drawn pixels are real: the
 * web page screen's URL, CouponView's shapes read back pixel by pixel, CropImageView's dragging
 * and cropping, and LoadingDialog's delayed appearance. draw lays a view out at a given size and
 * renders it into an ARGB bitmap, drag sends a down and one move, and idle advances the main
 * looper's clock.
 */
package com.lansavio;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.Looper;
import android.support.v4.app.FragmentManager;
import android.support.v7.app.AppCompatActivity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.lansavio.activity.MMMWebViewActivity;
import com.lansavio.domain.FuliConfig;
import com.lansavio.view.CouponView;
import com.lansavio.view.CropImageView;
import com.lansavio.view.LoadingDialog;
import com.yiauv.fuli.apps.android.R;

import java.time.Duration;
import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ViewsTest {
    /**
     * RED is the coupon's fill; CLEAR 0 is a fully transparent pixel.
     */
    static final int RED = 0xffff4d5a, WHITE = Color.WHITE, CLEAR = 0;
    private final Context ctx = RuntimeEnvironment.getApplication();

    private static Bitmap draw(View v, int w, int h) {
        // Without layout the view has no size and draws nothing into the bitmap.
        v.layout(0, 0, w, h);
        Bitmap bm = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        v.draw(new Canvas(bm));
        return bm;
    }

    private static void drag(View v, float x, float y, float dx, float dy) {
        v.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, y, 0));
        // No ACTION_UP follows; the next drag begins its own gesture with ACTION_DOWN.
        v.dispatchTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_MOVE, x + dx, y + dy, 0));
    }

    private static void idle(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    @Test
    public void webPageShowsTheUrlOfItsIntent() {
        String url = FuliConfig.Companion.getInstance().getFileHost() + "act/newcomer.html";
        MMMWebViewActivity a = Robolectric.buildActivity(MMMWebViewActivity.class,
                new Intent(ctx, MMMWebViewActivity.class).putExtra("url", url)).setup().get();
        // The WebView is the content view's first child.
        WebView page = (WebView) ((ViewGroup) a.findViewById(android.R.id.content)).getChildAt(0);
        assertEquals(url, shadowOf(page).getLastLoadedUrl());
    }

    @Test
    public void couponViewDrawsItsShapeFromAttributesOrCode() {
        CouponView fromLayout = new CouponView(ctx, Robolectric.buildAttributeSet()
                .addAttribute(R.attr.couponShape, "1").addAttribute(R.attr.couponRadius, "14").build());
        // {view, top left (3,3), top right (96,3), x of the dashed edge, that edge at y 9: before or after its radius}
        Object[][] cases = {{fromLayout, CLEAR, CLEAR, 0, CLEAR},
                {new CouponView(ctx, CouponView.CouponShape.LEFT), RED, CLEAR, 99, WHITE},
                {new CouponView(ctx, CouponView.CouponShape.ALL), RED, RED, 99, WHITE}};
        for (Object[] c : cases) {
            Bitmap b = draw((View) c[0], 100, 40);
            int edge = (Integer) c[3];
            // Per case: both top corners, white at the dashed edge on row 20, red at the mirrored
            // x 99 - edge, and the dashed edge at y 9. For LEFT, edge 99 gives white at (99,20)
            // and red at (0,20).
            assertEquals(Arrays.asList(c[1], c[2], WHITE, RED, c[4]), Arrays.asList(b.getPixel(3, 3), b.getPixel(96, 3),
                    b.getPixel(edge, 20), b.getPixel(99 - edge, 20), b.getPixel(edge, 9)));
        }
    }

    @Test
    public void cropImageViewMovesAndResizesItsSquareFrameAndCropsAtSourceScale() {
        Bitmap source = Bitmap.createBitmap(200, 100, Bitmap.Config.ARGB_8888);
        source.eraseColor(Color.BLUE);
        android.graphics.Paint red = new android.graphics.Paint();
        red.setColor(Color.RED);
        new Canvas(source).drawRect(0, 0, 100, 100, red);
        CropImageView crop = new CropImageView(ctx, source); // shown at 1.6x (320 x 160), frame 150 square in the middle
        Bitmap part = crop.getCroppedImage();
        // 150 / 1.6 = 93.75 rounds to 94; the frame starts at source x 53, so crop pixel (80,40)
        // is source x 133, in the blue half.
        assertEquals("94x94 " + Color.BLUE, part.getWidth() + "x" + part.getHeight() + " " + part.getPixel(80, 40));
        // The frame would end at x -40 but stops at 0, so it now covers source x 0 to 94, all red.
        drag(crop, 160, 80, -200, 0); // the frame moves to the left edge and stops there
        Bitmap shown = draw(crop, 320, 160);
        assertEquals(Color.RED, shown.getPixel(50, 80));
        assertEquals(0xff000069, shown.getPixel(300, 80)); // masked outside the frame
        assertEquals(Color.RED, crop.getCroppedImage().getPixel(80, 40));
        // The frame spans 0 to 150 by 5 to 155, so this grabs its bottom right corner; 100 / 1.6 =
        // 62.5 gives 63.
        drag(crop, 145, 150, -50, -50); // bottom right corner pulled in: 100 square
        part = crop.getCroppedImage();
        assertEquals("63x63", part.getWidth() + "x" + part.getHeight());
        // 20 / 1.6 = 12.5 gives 13.
        drag(crop, 98, 103, -150, -150); // pulled past the opposite corner: stops at a 20 square
        part = crop.getCroppedImage();
        assertEquals("13x13", part.getWidth() + "x" + part.getHeight());
    }

    /** Shows a LoadingDialog, calls dismissWhenReady after {@code after} ms: whether it was up then, and after each wait. */
    private static String showThenDismiss(FragmentManager fm, long after, long... waits) {
        LoadingDialog d = new LoadingDialog();
        d.show(fm, "d" + after);
        idle(after);
        // Whether the dialog was added at the moment dismissWhenReady is called.
        String up = d.isAdded() + ":";
        d.dismissWhenReady();
        for (long w : waits) {
            idle(w);
            up += d.isAdded() + " ";
        }
        return up;
    }

    @Test
    @Config(instrumentedPackages = "com.lansavio.view") // its clock is the looper's
    public void loadingDialogShowsOnlyWhenNotDismissedWithin450ms() {
        // A plain AppCompatActivity only supplies a FragmentManager for the dialogs.
        FragmentManager fm = Robolectric.buildActivity(AppCompatActivity.class).setup().get().getSupportFragmentManager();
        // Dismissed at 400 ms, before the 450 ms delay, so it never appears.
        assertEquals("false:false ", showThenDismiss(fm, 400, 1000));
        assertEquals("true:true false ", showThenDismiss(fm, 450, 250, 100)); // up only briefly: gone 300 ms later
        // Shown at 450 ms and up for 350 ms by 800, so it goes at once.
        assertEquals("true:false ", showThenDismiss(fm, 800, 0));
    }
}
