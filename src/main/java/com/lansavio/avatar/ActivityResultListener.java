/*
 * Callback contract for handing on a forwarded activity result: request code, result code and the
 * returned intent.
 */
package com.lansavio.avatar;

import android.content.Intent;

public interface ActivityResultListener {
	void handleActivityResult(int requestCode, int resultCode, Intent data);
}
