/*
 * Reports how saving a cropped avatar ended: a file path and bitmap on success, or a bare failure.
 */
package com.lansavio.avatar;

import android.graphics.Bitmap;

public interface AvatarCallback {
    void onSaved(String path, Bitmap bitmap);
    void onFailed();
}
