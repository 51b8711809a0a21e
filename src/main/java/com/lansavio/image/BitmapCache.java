/*
 * Loads images by URL through three levels: an in-memory LRU, PNG files in the app's image cache
 * directory, then an HTTP download. Each level is keyed by the MD5 hex of the full URL, so the
 * memory entry and the disk file for one URL share a name. Disk files older than CACHE_TIME are
 * removed in bulk at construction and one by one when read. Every access to the shared memory
 * cache goes through lock.
 */
package com.lansavio.image;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.support.v4.util.LruCache;

import com.lansavio.AppMain;
import com.lansavio.util.CommonUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;

public class BitmapCache {
    final static long CACHE_TIME = 10 * 24 * 60 * 60 * 1000;   // 最长缓存10天
    /**
     * Limit is one sixth of the heap in bytes; sizeOf counts each bitmap's bytes against it.
     */
    int maxSize = (int) (Runtime.getRuntime().maxMemory() / 6);

    private LruCache<String, Bitmap> memCache;
    private final Object lock = new Object();

    private AppMain app;

    public BitmapCache(AppMain app) {
        this.app = app;
        this.memCache = new LruCache<String, Bitmap>(maxSize) {
            @Override
            protected int sizeOf(String key, Bitmap value) {
                return value.getByteCount();
            }
        };
        trimDiskCache();
    }

    /**
     * Deletes each plain file whose last change is more than CACHE_TIME ago; a file written 11
     * days ago goes, one written 9 days ago stays.
     */
    private void trimDiskCache() {
        long now = System.currentTimeMillis();

        File dir = app.getImageCacheDir();
        if (dir.isDirectory()) {
            for (File file : dir.listFiles()) {
                if (!file.isDirectory() && file.exists()) {

                    if (file.lastModified() + CACHE_TIME < now) {
                        file.delete();
                    }
                }
            }
        }

    }

    private Bitmap getFromMemory(final String hash) {
        synchronized (lock) {
            // Presence is read from a snapshot copy before get, which also makes the entry most
            // recently used; a null result drops the key.
            if (memCache.snapshot().containsKey(hash)) {
                Bitmap bm = memCache.get(hash);
                if (bm == null) {
                    memCache.remove(hash);
                }
                return bm;
            }
        }
        return null;
    }

    public Bitmap get(String url) {
        if (url == null || "".equals(url)) {
            return null;
        }

        // A URL not starting with http is taken as relative and prefixed with
        // app.getTaokeOutsUrl() before hashing, so the key is built from the full URL.
        if (!url.startsWith("http")) {
            url = app.getTaokeOutsUrl() + url;
        }

        String hash = CommonUtil.md5(url);

        Bitmap bm = getFromMemory(hash);
        if (bm == null) {
            File file = new File(app.getImageCacheDir(), hash);
            boolean expire = (file.exists() && (file.lastModified() + CACHE_TIME < System.currentTimeMillis()));

            if (expire) {
                file.delete();
            }

            if (file.exists()) {
                bm = BitmapFactory.decodeFile(file.getPath());
                // A file that no longer decodes is deleted, and control falls through to download
                // it again.
                if (bm == null) {
                    file.delete();
                } else {
                    synchronized (lock) {
                        memCache.put(hash, bm);
                    }
                    return bm;
                }
            }


            // The request runs on the calling thread, so callers must stay off the Android main
            // thread; exceptions are swallowed and whatever bm holds is returned.
            HttpClient httpClient = new DefaultHttpClient();
            try {
                HttpGet httpGet = new HttpGet(url);
                HttpResponse response = httpClient.execute(httpGet);
                HttpEntity entity = response.getEntity();
                InputStream is = entity.getContent();
                bm = BitmapFactory.decodeStream(is);
                is.close();
                if (bm != null) {
                    try (FileOutputStream out = new FileOutputStream(file)) {
                        // PNG is lossless, so the quality value 80 has no effect; the file is
                        // written before the memory put.
                        bm.compress(Bitmap.CompressFormat.PNG, 80, out);
                    }
                    synchronized (lock) {
                        memCache.put(hash, bm);
                    }
                }
            } catch (Exception e) {
            } finally {
                // Closes the client's connections, whatever the outcome.
                httpClient.getConnectionManager().shutdown();
            }

        }

        return bm;
    }
}
