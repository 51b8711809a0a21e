/*
 * Captures device facts once at construction: build identifiers, the screen size in pixels with
 * width as the shorter side, the status bar height and, when a telephony service exists, the
 * device and SIM identifiers. An exception while reading them is logged; fields set before it keep
 * their values and later ones stay at their defaults.
 */
package com.lansavio.util;

import android.content.Context;
import android.os.Build;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;

public class DeviceInfo {

    public String manufacturer;
    public String model;
    public int screenWidth;
    public int screenHeight;
    public int sdkVersion;
    public int statusBarHeight;

    public String imei;
    public String imsi;
    public String simSerial;

    public DeviceInfo(Context context) {
        init(context);
    }

    /**
     * 如果IMEI全部由同一个数字组成，则视为无效
     */
    private void normalizeImei() {
        if (this.imei != null) {
            if (this.imei.trim().equals("")) {
                imei = null;
            } else {
                // The regex repeats the first character as many times as the ID is long, so
                // 000000000000000 builds 0{15}, matches, and the value becomes null.
                String regex = imei.substring(0, 1) + "{" + imei.length() + "}";
                if (imei.matches(regex)) {
                    imei = null;
                }
            }
        }
    }

    private void init(Context context) {
        this.model = Build.MODEL;
        this.sdkVersion = Build.VERSION.SDK_INT;
        this.manufacturer = Build.MANUFACTURER;
        try {
            DisplayMetrics dm = context.getResources().getDisplayMetrics();
            screenWidth = dm.widthPixels;
            screenHeight = dm.heightPixels;

            // The swap makes width the shorter side, so 1920 by 1080 read in landscape is stored
            // as 1080 wide and 1920 high.
            if (screenWidth > screenHeight) {
                int temp = screenHeight;
                screenHeight = screenWidth;
                screenWidth = temp;
            }

            statusBarHeight = getStatusBarHeight(context);

            TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            if (tm != null) {
                this.imei = tm.getDeviceId();
                normalizeImei();
                this.imsi = tm.getSubscriberId();
                this.simSerial = tm.getSimSerialNumber();
            }
        } catch (Exception e) {
            LogUtil.log(e);
        }
    }

    private int getStatusBarHeight(Context context) {
        int result = 0;
        // Looks up the framework dimension by name; if it is absent the id is 0 and the height
        // stays 0.
        int resourceId = context.getResources().getIdentifier("status_bar_height", "dimen", "android");
        if (resourceId > 0) {
            result = context.getResources().getDimensionPixelSize(resourceId);
        }
        return result;
    }
}
