/*
 * Writes diagnostics to the Android log under one tag, only while the app reports test mode, and
 * ignores null.
 */
package com.lansavio.util;

import android.util.Log;

import com.lansavio.AppMain;

public class LogUtil {

    public static void log(Object o) {
        if (!AppMain.Companion.isTestMode() || o == null) {
            return;
        }

        if (o instanceof Throwable) {
            Throwable exp = (Throwable) o;
            Log.println(Log.ERROR, "fulilog", exp.toString());
            // Logs the exception text, then one ERROR line per stack frame.
            for (StackTraceElement stack : exp.getStackTrace()) {
                Log.println(Log.ERROR, "fulilog", stack.toString());
            }
        } else if (o instanceof String) {
            String s = (String) o;
            int len = s.length();
            if (len <= 2000) {
                Log.println(Log.INFO, "fulilog", s);
            } else {
                // Long text goes out in 2000-character pieces: 4500 characters give pieces 0-2000,
                // 2000-4000 and 4000-4500, and each piece after the first starts with _____.
                int total = len / 2000;
                int remainder = len % 2000;
                for (int i = 0; i <= total; i++) {
                    int count = (i < total) ? 2000 : remainder;
                    String text = s.substring(i * 2000, i * 2000 + count);
                    if (i > 0) {
                        text = "_____" + text;
                    }
                    Log.println(Log.INFO, "fulilog", text);
                }
            }
        } else if (o instanceof byte[]) {
            // Byte arrays become uppercase hex and go through the string path, including its
            // splitting.
            String hex = CommonUtil.toHex(((byte[]) o));
            log(hex);
        } else {
            log(String.valueOf(o));
        }
    }
}
