/*
 * Generates random alphanumeric strings and lowercase MD5 hex digests.
 */
package com.lansavio.util;

import java.math.BigInteger;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;

public class CryptoUtil {

    static final String candidates = "0123456789ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz";

    static SecureRandom random = new SecureRandom();

    public static String randomString(int size) {
        StringBuilder sb = new StringBuilder(size);
        for (int i = 0; i < size; i++) {
            // Each character is drawn uniformly by SecureRandom from the 62 candidates; size 0
            // yields an empty string.
            sb.append(candidates.charAt(random.nextInt(candidates.length())));
        }
        return sb.toString();
    }

    public static String md5(String data) {
        byte[] digest = null;
        try {
            MessageDigest md5 = MessageDigest.getInstance("md5");
            // Hashes the bytes of the default charset encoding.
            digest = md5.digest(data.getBytes());
        } catch (NoSuchAlgorithmException e) {
            // Unlike CommonUtil.md5, a missing algorithm raises an unchecked exception instead of
            // returning the input.
            throw new RuntimeException("没有md5这个算法！");
        }
        // 16是表示转换为16进制数
        String md5Str = new BigInteger(1, digest).toString(16);
        // BigInteger会把0省略掉，需补全至32位
        while (md5Str.length() < 32) {
            md5Str = "0" + md5Str;
        }
        return md5Str;
    }

}
