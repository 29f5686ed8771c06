package com.smart.android.js;

import android.webkit.WebView;

import java.lang.ref.WeakReference;

/**
 * A function the page passed to the bridge. apply calls it back through the WebView:
 * {@code javascript:ygj.callback(index, permanent, args...)}. A String argument goes into double
 * quotes as it is, so callers escape the double quotes inside it first.
 */
public class JsCallback {

    private final String mInjectedName;
    private final int mIndex;
    private final WeakReference<WebView> mWebViewRef;
    private boolean mPermanent;
    private boolean mCalled;

    public JsCallback(WebView view, String injectedName, int index) {
        mWebViewRef = new WeakReference<WebView>(view);
        mInjectedName = injectedName;
        mIndex = index;
    }

    /**
     * A permanent callback may be called any number of times; otherwise only once, and the page
     * forgets the function after that call.
     */
    public void setPermanent(boolean permanent) {
        mPermanent = permanent;
    }

    public void apply(Object... args) throws JsCallbackException {
        WebView view = mWebViewRef.get();
        if (view == null) {
            throw new JsCallbackException("the WebView of the callback is gone");
        }
        if (mCalled && !mPermanent) {
            throw new JsCallbackException("the callback was already called");
        }
        mCalled = true;
        StringBuilder sb = new StringBuilder();
        for (Object arg : args) {
            sb.append(",");
            if (arg instanceof String) {
                sb.append("\"").append(arg).append("\"");
            } else {
                sb.append(arg);
            }
        }
        view.loadUrl("javascript:" + mInjectedName + ".callback(" + mIndex + "," + mPermanent + sb + ");");
    }

    public static class JsCallbackException extends Exception {
        public JsCallbackException(String msg) {
            super(msg);
        }
    }
}
