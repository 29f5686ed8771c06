/*
 * Stand-in for the Baidu map SDK's SDKInitializer: a plain replacement so the app's code runs.
 * There is no SDK to start; initialize only keeps the application context, which the search
 * stand-ins (GeoCoder, PoiSearch) need for the platform Geocoder because their factories take no
 * Context.
 */
package com.baidu.mapapi;

import android.content.Context;

public class SDKInitializer {

    private static volatile Context sContext;

    public static void initialize(Context context) {
        if (context != null) {
            Context app = context.getApplicationContext();
            sContext = app != null ? app : context;
        }
    }

    /**
     * The context kept by initialize, or else the current Application looked up through
     * android.app.ActivityThread.currentApplication(); null when neither is available.
     */
    public static Context getContext() {
        Context context = sContext;
        if (context != null) {
            return context;
        }
        try {
            return (Context) Class.forName("android.app.ActivityThread")
                    .getMethod("currentApplication").invoke(null);
        } catch (Exception e) {
            return null;
        }
    }
}
