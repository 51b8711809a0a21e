// Stand-in for the Weibo share SDK's WebpageObject: a web page card in a Weibo post.
package com.sina.weibo.sdk.api;

import android.graphics.Bitmap;

import java.io.ByteArrayOutputStream;

public class WebpageObject {

    public String identify;

    public String title;

    public String description;

    public String actionUrl;

    public String defaultText;

    /** The thumbnail as JPEG bytes, or null. */
    public byte[] thumbData;

    /** Keeps the bitmap as JPEG bytes; null clears the thumbnail. */
    public void setThumbImage(Bitmap bitmap) {
        if (bitmap == null) {
            thumbData = null;
            return;
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.JPEG, 85, out);
        thumbData = out.toByteArray();
    }
}
