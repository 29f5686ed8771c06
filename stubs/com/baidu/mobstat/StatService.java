/*
 * Stand-in for the Baidu statistics SDK's StatService: a plain no-op replacement so the app's
 * code runs. Nothing is recorded or sent.
 */
package com.baidu.mobstat;

import android.content.Context;

public class StatService {

    public static void setForTv(Context context, boolean forTv) {
    }

    public static void onResume(Context context) {
    }

    public static void onPause(Context context) {
    }
}
