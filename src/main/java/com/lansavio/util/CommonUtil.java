/*
 * Holds string, hashing and download helpers: MD5 and byte-to-hex formatting, a blocking bitmap
 * download, and removal of trailing decimal zeros.
 */
package com.lansavio.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.IOException;
import java.io.InputStream;
import java.math.BigInteger;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.security.MessageDigest;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class CommonUtil {

    public static String md5(String inStr) {
        MessageDigest md5 = null;
        String md5str = inStr;
        try {
            md5 = MessageDigest.getInstance("MD5");
            md5.update(inStr.getBytes());
            // Signum 1 makes the digest a non-negative number; toString(16) then drops leading
            // zero digits, which the loop below restores to a fixed 32 characters.
            BigInteger bi = new BigInteger(1, md5.digest());
            md5str = bi.toString(16);
            if (md5str.length() < 32) {
                int l = 32 - md5str.length();
                StringBuilder str = new StringBuilder();
                for (int i = 0; i < l; i++) {
                    str.append("0");
                }
                md5str = str.toString() + md5str;
            }
        } catch (Exception e) {
            e.printStackTrace();
            // If hashing fails the input is returned unchanged, so callers get the raw string
            // rather than an exception.
            md5str = inStr;
        }
        return md5str;
    }

    public static String toHex(byte[] inStr) {
        String hexStr = "";
        String tmp = "";
        for (int i = 0; i < inStr.length; i++) {
            // Masking with 0xFF stops negative bytes from sign-extending; single digits get a
            // leading zero, so bytes 0x0A and 0xFF yield 0AFF.
            tmp = Integer.toHexString(inStr[i] & 0xFF);
            hexStr += tmp.length() == 1 ? ("0" + tmp) : tmp;
        }
        return hexStr.toUpperCase();
    }

    /**
     * A malformed URL or a failed download gives null.
     */
    public static Bitmap downloadBitmap(String url) {
        URL imageUrl = null;
        try {
            imageUrl = new URL(url);
        } catch (MalformedURLException e) {
            e.printStackTrace();
            return null;
        }
        Bitmap bitmap = null;
        try {
            HttpURLConnection conn = (HttpURLConnection) imageUrl.openConnection();
            conn.setDoInput(true);
            conn.connect();
            InputStream is = conn.getInputStream();
            bitmap = BitmapFactory.decodeStream(is);
            is.close();
        } catch (IOException e) {
            e.printStackTrace();
        }

        return bitmap;
    }

    public static String trimZeros(String number) {
        // Keeps the dot and the shortest tail before the run of trailing zeros, then removes a dot
        // left at the end: 12.500 gives 12.5, 3.000 gives 3, and 100 has no dot so stays 100.
        Pattern pattern = Pattern.compile("(\\.+.*?)0*$");
        Matcher matcher = pattern.matcher(number);
        return matcher.replaceAll("$1").replaceAll("\\.$", "");
    }

}
