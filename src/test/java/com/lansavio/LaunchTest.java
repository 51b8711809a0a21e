/*
 * Checks the launch screen. The launcher intent must name LaunchActivity, and the screen's two
 * start requests, hot items and category icons, must be stored in AppMain before MainActivity
 * opens. Whichever of the two fails, by a dropped connection or a refusal, the main screen must
 * still open, with both lists empty.
 */
package com.lansavio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;

import org.robolectric.RuntimeEnvironment;

import com.lansavio.activity.LaunchActivity;
import com.lansavio.activity.MainActivity;
import com.lansavio.stubserver.ApiServer;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class LaunchTest {
    @BeforeClass
    public static void server() {
        // The server must answer the launch screen's start requests.
        ApiServer.ensureStarted();
    }

    @Test
    public void launchStoresHotItemsAndIconsThenOpensMain() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        Intent launcher = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        assertEquals(LaunchActivity.class.getName(), launcher.getComponent().getClassName());
        AppMain.Companion.setInstance(null); // as in a new process: earlier tests' launches filled it
        LaunchActivity launch = Robolectric.buildActivity(LaunchActivity.class, launcher).setup().get();
        AppMain app = AppMain.Companion.getOrCreateInstance();
        // Non-null for both means both start requests have been handled.
        Waits.until(() -> app.getCategoryIcons() != null && app.getCommodities() != null);
        // Eight hot items, the number the home header lays out in two rows of four.
        assertEquals(8, app.getCommodities().size());
        assertFalse(app.getCategoryIcons().isEmpty());
        Intent next = shadowOf(launch).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
    }

    @Test
    public void failedOrRefusedStartRequestsStillOpenMain() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        Intent launcher = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        // Each pass fails the two requests in opposite ways, one dropped and the other refused
        // with 503, then swapped.
        for (String[] fail : new String[][]{{"drop", "503"}, {"503", "drop"}}) {
            System.setProperty("stubserver.fail./hot_items.json", fail[0]);
            System.setProperty("stubserver.fail./category.json", fail[1]);
            try {
                AppMain.Companion.setInstance(null);
                LaunchActivity launch = Robolectric.buildActivity(LaunchActivity.class, launcher).setup().get();
                Intent[] next = new Intent[1];
                // The wait is on the next activity only, since failures must not hold it back.
                Waits.until(() -> (next[0] = shadowOf(launch).getNextStartedActivity()) != null);
                AppMain app = AppMain.Companion.getOrCreateInstance();
                // Failed requests leave empty lists rather than null.
                assertTrue(app.getCommodities().isEmpty() && app.getCategoryIcons().isEmpty());
                // Building MainActivity from that intent shows the main screen opens with both
                // lists empty.
                Robolectric.buildActivity(MainActivity.class, next[0]).setup();
            } finally {
                // Cleared in finally so a failed check does not leave the server failing these
                // paths for later tests.
                System.clearProperty("stubserver.fail./hot_items.json");
                System.clearProperty("stubserver.fail./category.json");
            }
        }
    }
}
