package com.smart.android.js;

import android.util.Log;
import android.webkit.JsPromptResult;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.util.LinkedHashSet;
import java.util.Set;

/**
 * Lends the page the public static methods of a class whose first parameter is the WebView. It
 * injects an object with that name into the page while it loads; each of the object's functions
 * sends its name and arguments through prompt(), and onJsPrompt runs the method of that name
 * and confirms the prompt with {"code":200,"result":...} (500 with the reason on failure).
 * A function argument reaches the method as a JsCallback.
 */
public class InjectedChromeClient extends WebChromeClient {

    private static final String TAG = "InjectedChromeClient";

    /**
     * True once the object is in the current page and the page has finished loading.
     */
    public static boolean isReady;
    public static boolean mIsInjectedJS;

    private final String mInjectedName;
    private final Class mInjectedCls;
    private final String mScript;

    public InjectedChromeClient(String injectedName, Class injectedCls) {
        mInjectedName = injectedName;
        mInjectedCls = injectedCls;
        mScript = buildScript();
    }

    private String buildScript() {
        Set<String> names = new LinkedHashSet<String>();
        for (Method method : mInjectedCls.getMethods()) {
            Class<?>[] types = method.getParameterTypes();
            if (Modifier.isStatic(method.getModifiers()) && types.length > 0 && types[0] == WebView.class) {
                names.add(method.getName());
            }
        }
        StringBuilder sb = new StringBuilder("javascript:(function(w){var cbs=[];"
                + "var o={callback:function(i,keep){var f=cbs[i];if(!keep){delete cbs[i];}"
                + "if(f){f.apply(null,Array.prototype.slice.call(arguments,2));}}};"
                + "function call(name){return function(){var types=[],args=[];"
                + "for(var i=0;i<arguments.length;i++){var a=arguments[i],t=typeof a;"
                + "if(t=='function'){cbs.push(a);a=cbs.length-1;}types.push(t);args.push(a);}"
                + "return JSON.parse(prompt(JSON.stringify({method:name,types:types,args:args}))).result;};}");
        for (String name : names) {
            sb.append("o.").append(name).append("=call('").append(name).append("');");
        }
        sb.append("w.").append(mInjectedName).append("=o;})(window);");
        return sb.toString();
    }

    @Override
    public void onProgressChanged(WebView view, int newProgress) {
        if (newProgress <= 25) {
            mIsInjectedJS = false;
        } else if (!mIsInjectedJS) {
            view.loadUrl(mScript);
            mIsInjectedJS = true;
            Log.d(TAG, mInjectedName + " injected");
        }
        isReady = mIsInjectedJS && newProgress == 100;
        super.onProgressChanged(view, newProgress);
    }

    @Override
    public boolean onJsPrompt(WebView view, String url, String message, String defaultValue, JsPromptResult result) {
        result.confirm(call(view, message));
        return true;
    }

    private String call(WebView view, String message) {
        String name = null;
        try {
            JSONObject call = new JSONObject(message);
            name = call.getString("method");
            JSONArray types = call.getJSONArray("types");
            JSONArray args = call.getJSONArray("args");
            for (Method method : mInjectedCls.getMethods()) {
                Class<?>[] params = method.getParameterTypes();
                if (!method.getName().equals(name) || !Modifier.isStatic(method.getModifiers())
                        || params.length != args.length() + 1 || params[0] != WebView.class) {
                    continue;
                }
                Object[] values = new Object[params.length];
                values[0] = view;
                for (int i = 0; i < args.length(); i++) {
                    values[i + 1] = toParam(view, params[i + 1], types.getString(i), args, i);
                }
                return answer(200, method.invoke(null, values));
            }
            return answer(500, "no method " + name + " with " + args.length() + " arguments");
        } catch (Exception e) {
            Log.e(TAG, "call " + name + " failed", e);
            return answer(500, "call " + name + " failed: " + e);
        }
    }

    private Object toParam(WebView view, Class<?> type, String jsType, JSONArray args, int i) throws JSONException {
        if ("function".equals(jsType)) {
            return new JsCallback(view, mInjectedName, args.getInt(i));
        } else if (args.isNull(i)) {
            return null;
        } else if (type == int.class || type == Integer.class) {
            return args.getInt(i);
        } else if (type == long.class || type == Long.class) {
            return args.getLong(i);
        } else if (type == float.class || type == Float.class) {
            return (float) args.getDouble(i);
        } else if (type == double.class || type == Double.class) {
            return args.getDouble(i);
        } else if (type == boolean.class || type == Boolean.class) {
            return args.getBoolean(i);
        }
        return args.getString(i);
    }

    private String answer(int code, Object result) {
        try {
            JSONObject answer = new JSONObject();
            answer.put("code", code);
            answer.put("result", result == null ? JSONObject.NULL : result);
            return answer.toString();
        } catch (JSONException e) {
            return "{\"code\":500}";
        }
    }
}
