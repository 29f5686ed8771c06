package com.smart.webclient.util;

import android.content.Context;
import android.content.pm.ApplicationInfo;

public class Tools {

    /**
     * True when the installed package is a debuggable build.
     */
    public static boolean isApkInDebug(Context context) {
        return (context.getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0;
    }

    public static boolean isNotEmpty(String str) {
        return str != null && str.length() > 0;
    }
}
