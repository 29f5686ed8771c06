/*
 * Reads this app's version data from the package manager, with fallbacks. getVersion returns
 * versionCode, or -1 when package info can't be read. getVersionName returns versionName, or "1.0"
 * when it is missing or empty. Both go through getPackageInfo, which prints any exception and
 * returns null.
 */
package com.smart.android.util;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.text.TextUtils;

public class AppUtil {
    private static PackageInfo getPackageInfo(Context context) {
        PackageInfo pi = null;

        try {
            PackageManager pm = context.getApplicationContext().getPackageManager();
            // Flags 0 ask only for the basic fields, which include the version code and name.
            pi = pm.getPackageInfo(context.getApplicationContext().getPackageName(), 0);

            return pi;
        } catch (Exception e) {
            e.printStackTrace();
        }

        return pi;
    }

    public static int getVersion(Context context) {
        // -1 is the same default SharePreferenceUtil returns for a stored version code, so a
        // failed read never looks newer than the stored value.
        int version = -1;
        try {
            PackageInfo pi = getPackageInfo(context);
            if (pi != null) {
                version = pi.versionCode;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return version;
    }

    public static String getVersionName(Context context) {
        PackageInfo pi = getPackageInfo(context);
        if (pi != null) {
            String versionName = pi.versionName;
            if (!TextUtils.isEmpty(versionName)) {
                return versionName;
            }
        }
        return "1.0";
    }
}
