/*
 * Builds, on each load call, one string listing every installed non-system package as quoted
 * names, such as ('com.a','com.b'), and answers membership by substring search in it.
 */
package com.lansavio.image;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;

import com.lansavio.util.LogUtil;

import java.util.List;

public class InstalledPackages {
    public static String packageList = "";

    public static void load(Context context) {
        packageList = "(";
        try {
            List<PackageInfo> packages = context.getPackageManager().getInstalledPackages(0);
            for (int i = 0; i < packages.size(); i++) {
                PackageInfo packageInfo = packages.get(i);
                if ((packageInfo.applicationInfo.flags & ApplicationInfo.FLAG_SYSTEM) <= 0) {
                    packageList += "'" + packageInfo.packageName + "',";
                }
            }

            packageList = packageList.substring(0, packageList.length() - 1) + ")";
        } catch (Exception ex) {
            LogUtil.log(ex);
        }
    }

    public static boolean isInstalled(String packageName) {
        // The quotes make the match exact, so com.a is not found inside 'com.ab'; until load runs
        // the list is empty and every answer is false.
        return packageList.contains("'" + packageName + "'");
    }
}
