/*
 * Downloads a URL with a plain GET and returns the body as text, or an empty string when the
 * status is not 200 or any step throws.
 */
package com.lansavio.net;

import com.lansavio.util.LogUtil;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class HttpUtil {

	private static String readStream(InputStream is) {
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		byte[] buffer = new byte[1024];
		int n = 0;
		try {
			while (-1 != (n = is.read(buffer))) {
				baos.write(buffer, 0, n);
			}
			// Bytes are decoded with the platform default charset.
			return new String(baos.toByteArray());
		} catch (IOException e) {
			e.printStackTrace();
			LogUtil.log("changeInputString e" + e);
			return "";
		}
	}
	
	public static String fetch(String url) {
		try {
			HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
			conn.setConnectTimeout(5 * 1000);
			conn.setRequestMethod("GET");
			conn.setDoInput(true);
			// Redirect or error statuses skip reading and fall through to the empty result.
			if (conn.getResponseCode() == 200) {
				InputStream is = conn.getInputStream();
				try {
					return readStream(is);
				} finally {
					// Closes the stream even when reading fails.
					is.close();
				}
			}
		} catch (Exception e) {
			LogUtil.log("getJsonContent e==" + e);
		}
		return "";
	}
	
}
