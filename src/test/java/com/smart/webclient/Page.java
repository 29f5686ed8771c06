package com.smart.webclient;

import android.webkit.JsPromptResult;
import android.webkit.JsResult;
import android.webkit.WebView;

import com.fenbevel.print.printmanager.print.MainLooper;
import com.smart.android.Constants;

import org.json.JSONArray;
import org.json.JSONObject;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import static org.robolectric.Shadows.shadowOf;

/**
 * Does what the app's web page does: starts MainActivity and calls the ygj bridge the way the
 * injected script does, through prompt(), then reads what the app hands back to the page.
 */
public class Page {

    /** Stands for a function argument: the page passes its callbacks by number. */
    public static final Object FUNCTION = new Object();

    public final ActivityController<MainActivity> controller;
    public final MainActivity activity;
    public final WebView webView;
    private int functions;

    public Page() {
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        activity = controller.get();
        webView = activity.findViewById(R.id.webview);
    }

    /**
     * Calls ygj.method(args...) from the app's own page; returns what the prompt was confirmed
     * with, or null when it was refused.
     */
    public String call(String method, Object... args) throws Exception {
        return callFrom(Constants.URL + "/apps/pad/index.html#/", method, args);
    }

    public String callFrom(String pageUrl, String method, Object... args) throws Exception {
        JSONArray types = new JSONArray();
        JSONArray values = new JSONArray();
        for (Object arg : args) {
            if (arg == FUNCTION) {
                types.put("function");
                values.put(functions++);
            } else {
                types.put(arg instanceof String ? "string" : "number");
                values.put(arg);
            }
        }
        String message = new JSONObject().put("method", method).put("types", types).put("args", values).toString();
        JsPromptResult result = new JsPromptResult(new JsResult.ResultReceiver() {
            @Override
            public void onJsResultComplete(JsResult r) {
            }
        });
        shadowOf(webView).getWebChromeClient().onJsPrompt(webView, pageUrl, message, "", result);
        return result.getStringResult();
    }

    /**
     * Runs the main looper (and waits for background work) until the WebView was last handed a
     * URL that starts with prefix; returns that URL.
     */
    public String awaitJs(String prefix) throws InterruptedException {
        return awaitLoaded(webView, prefix);
    }

    public static String awaitLoaded(WebView view, String prefix) throws InterruptedException {
        MainLooper.runUntil(() -> loaded(view, prefix));
        if (!loaded(view, prefix)) {
            throw new AssertionError("the page was not handed " + prefix + "..., last: " + shadowOf(view).getLastLoadedUrl());
        }
        return shadowOf(view).getLastLoadedUrl();
    }

    private static boolean loaded(WebView view, String prefix) {
        String url = shadowOf(view).getLastLoadedUrl();
        return url != null && url.startsWith(prefix);
    }

    public void close() {
        controller.pause().stop().destroy();
    }
}
