/*
 * Static handlers that open native screens for the web page. uploadImage and getLocation first
 * store the WebView in the inherited mWebView and the callback in the inherited jsCallbacks, under
 * the method's own name. The opened screen later answers by that key, as LocationActivity does
 * with "getLocation". openNavigation and scanQrCode only launch a screen and register nothing.
 */
package com.smart.webclient.js;

import android.content.Intent;
import android.util.Log;
import android.webkit.WebView;

import com.google.zxing.integration.android.IntentIntegrator;
import com.smart.android.js.BaseYgjJsScope;
import com.smart.android.js.JsCallback;
import com.smart.webclient.map.LocationActivity;
import com.smart.webclient.map.NavigationActivity;
import com.smart.webclient.preview.SelectImageActivity;
import com.smart.webclient.zxing.ScanActivity;

/**
 * JS调用实现
 */

public class YgjJsScope extends BaseYgjJsScope {
    
    private static final String TAG = YgjJsScope.class.getName();
    
    public static void uploadImage(WebView webView, String parameter,final JsCallback callback) {
        
        try {
            // The callback is stored before the activity starts, so it is in place before any
            // result can come back.
            jsCallbacks.put("uploadImage", callback);
            
            mWebView = webView;
            Log.i("uploadImage", parameter);
            Intent intent = new Intent(webView.getContext(), SelectImageActivity.class);
            // The parameter string goes through unparsed as the "message" extra.
            intent.putExtra("message", parameter);
            webView.getContext().startActivity(intent);
            
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    
    //map
    public static void getLocation(WebView webView, String parameter,final JsCallback callback) {
        try {
            mWebView = webView;
            jsCallbacks.put("getLocation", callback);
            
            Intent intent = new Intent(webView.getContext(), LocationActivity.class);
            webView.getContext().startActivity(intent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    
    public static void openNavigation(WebView webView, String location) {
        webView.getContext().startActivity(new Intent(webView.getContext(), NavigationActivity.class).putExtra("location", location));
    }
    
    public static void scanQrCode(WebView webView)
    {
        Log.i(TAG, "scanQrCode....");
        try
        {
            // Built from the inherited mActivity rather than the WebView's context, so scanning
            // relies on that field being set; a failure here is only printed.
            IntentIntegrator integrator = new IntentIntegrator(mActivity);
            integrator.setCaptureActivity(ScanActivity.class);
            integrator.initiateScan();
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }
}
