package com.smart.android.util;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Status answers for the page. They come with their double quotes escaped, ready to be put into a
 * JavaScript string, as the bridge's callbacks expect.
 */
public class JsonUtil {

    public static String getStatusJson(int status) {
        return "{\\\"status\\\":" + status + "}";
    }

    public static String getStatusJson(int errorCode, int status) {
        return "{\\\"errorCode\\\":" + errorCode + ",\\\"status\\\":" + status + "}";
    }

    /**
     * True when the server's answer carries status 1.
     */
    public static boolean checkStatus(String response) {
        try {
            return new JSONObject(response).optInt("status") == 1;
        } catch (JSONException e) {
            return false;
        }
    }
}
