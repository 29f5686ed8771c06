/*
 * Keeps the last printer address and the last seen version code in the private "SMART_WEB_CLIENT"
 * preferences file. When nothing is stored, the address reads as "" and the version code as -1.
 */
package com.smart.android.util;

import android.content.Context;
import android.content.SharedPreferences;

public class SharePreferenceUtil {
    private static final String SMART_WEB_CLIENT = "SMART_WEB_CLIENT";
    private static final String PRINTER_ADDRESS = "printer_address";
    private static final String VERSION_CODE = "version_code";

    public static void savePrinterAddress(Context context, String address) {
        SharedPreferences sharedPreferences = context.getSharedPreferences(SMART_WEB_CLIENT, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putString(PRINTER_ADDRESS, address);
        // commit writes to disk synchronously before returning; its success result is not checked.
        editor.commit();
    }

    public static String getPrinterAddress(Context context) {
        SharedPreferences sharedPreferences = context.getSharedPreferences(SMART_WEB_CLIENT, Context.MODE_PRIVATE);
        // "" when no address was saved, which BluetoothScanProvider treats as "don't connect".
        return sharedPreferences.getString(PRINTER_ADDRESS, "");
    }

    public static int getOldVersionCode(Context context) {
        SharedPreferences sharedPreferences = context.getSharedPreferences(SMART_WEB_CLIENT, Context.MODE_PRIVATE);
        return sharedPreferences.getInt(VERSION_CODE, -1);
    }

    public static void saveOldVersionCode(Context context, int versionCode) {
        SharedPreferences sharedPreferences = context.getSharedPreferences(SMART_WEB_CLIENT, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putInt(VERSION_CODE, versionCode);
        // apply updates the in-memory value at once and writes to disk in the background.
        editor.apply();
    }
}
