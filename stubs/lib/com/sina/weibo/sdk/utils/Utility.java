// Stand-in for the Weibo share SDK's Utility: makes the unique id of a shared object.
package com.sina.weibo.sdk.utils;

import java.util.UUID;

public class Utility {

    /** A new random id, 32 hex digits. */
    public static String generateGUID() {
        return UUID.randomUUID().toString().replace("-", "");
    }
}
