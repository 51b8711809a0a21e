/*
 * Checks BitmapCache against the server that ApiServer.ensureStarted brings up. The cache keeps a
 * file under AppMain's image cache dir, named by the MD5 of the URL, and an in-memory LRU sized in
 * bytes, and it expires files by age. keep writes such files directly to plant cached pictures of
 * a chosen age. Each test can then tell a disk hit, 10 pixels wide, from a download, which comes
 * back 120 pixels wide.
 */
package com.lansavio;

import static org.junit.Assert.*;

import android.graphics.Bitmap;
import android.support.v4.util.LruCache;

import com.lansavio.image.BitmapCache;
import com.lansavio.stubserver.ApiServer;
import com.lansavio.util.CommonUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class BitmapCacheTest {
    /**
     * One day in milliseconds, 86,400,000; the long keeps the later multiply by a number of days
     * from overflowing int.
     */
    static final long DAY = 24 * 60 * 60 * 1000L;

    @BeforeClass
    public static void server() {
        ApiServer.ensureStarted();
    }

    /**
     * The path the cache is expected to use for a URL; tests delete or inspect it to see whether
     * the cache wrote or read disk.
     */
    private static File file(String url) {
        return new File(AppMain.Companion.getOrCreateInstance().getImageCacheDir(), CommonUtil.md5(url));
    }

    /** Puts a 10 x 10 picture of the given age in the cache file of the URL. */
    private static File keep(String url, long ageDays) throws Exception {
        File f = file(url);
        f.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(f)) {
            Bitmap.createBitmap(10, 10, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        // Backdating the modified time is what makes the file look ageDays old; 11 days sets it to
        // now minus 950,400,000 ms.
        f.setLastModified(System.currentTimeMillis() - ageDays * DAY);
        return f;
    }

    @Test
    public void getDownloadsKeepsTheFileAndServesFromMemory() throws Exception {
        String url = "http://files.example/img/cache1.png";
        // Deleting first makes the following get a real download.
        file(url).delete();
        BitmapCache cache = new BitmapCache(AppMain.Companion.getOrCreateInstance());
        Bitmap bm = cache.get(url);
        assertEquals(120, bm.getWidth());
        assertTrue(file(url).exists());
        // With the file gone, getting the very same instance back proves the second get came from
        // memory, not from disk or the network.
        file(url).delete();
        assertSame(bm, cache.get(url));
        // the memory cache counts bytes against its byte limit
        Field mem = BitmapCache.class.getDeclaredField("memCache");
        mem.setAccessible(true);
        assertEquals(bm.getByteCount(), ((LruCache<?, ?>) mem.get(cache)).size());
    }

    @Test
    public void fileUnderTenDaysIsUsedAndOlderOnesAreDropped() throws Exception {
        String fresh = "http://files.example/img/fresh.png", old = "http://files.example/img/old.png";
        keep(fresh, 9);
        File stale = keep("http://files.example/img/stale.png", 11);
        BitmapCache cache = new BitmapCache(AppMain.Companion.getOrCreateInstance());
        // The constructor prunes: the 11-day file is gone right after construction, before any
        // get, while the 9-day one survives and is served as its 10-pixel picture.
        assertFalse(stale.exists());
        assertEquals(10, cache.get(fresh).getWidth());
        // A stale file planted after construction is not pruned yet, so get has to refuse it for
        // its age, download the 120-pixel picture and rewrite the file, whose new timestamp is
        // checked next.
        keep(old, 11);
        assertEquals(120, cache.get(old).getWidth());
        assertTrue(file(old).lastModified() > System.currentTimeMillis() - DAY);
    }

    @Test
    public void relativeUrlIsTakenUnderTheGoodsHostAndFailuresGiveNull() {
        BitmapCache cache = new BitmapCache(AppMain.Companion.getOrCreateInstance());
        assertEquals(120, cache.get("img/rel.png").getWidth());
        // A URL without a scheme is resolved under the goods host path and cached under the MD5 of
        // that full URL.
        assertTrue(file("http://api.shop.example/taokeouts/img/rel.png").exists());
        assertNull(cache.get("http://files.example/missing-page"));
        // A failed download returns null and leaves no cache file behind.
        assertFalse(file("http://files.example/missing-page").exists());
        // An empty URL also gives null rather than throwing.
        assertNull(cache.get(""));
        // The download helper itself returns null for a malformed URL.
        assertNull(CommonUtil.downloadBitmap("not a url"));
    }
}
