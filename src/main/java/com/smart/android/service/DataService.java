/*
 * Fetches the printer list from the server and hands it to the application object. searchPrinters
 * stores token and userId in static fields so refreshPrinters can repeat the last request, then
 * posts the token with connectType "2" through OkHttpUtils. When the response has status 1, its
 * data list is turned back into JSON and passed by reflection to AppContext.pushPrinters, invoked
 * on the stored context. That context therefore has to be the AppContext instance for the call to
 * succeed. getInstance(Context) creates the one shared instance on its first call, and the
 * no-argument getInstance returns null until then.
 */
package com.smart.android.service;

import android.content.Context;
import android.util.Log;
import android.webkit.WebView;

import com.google.gson.Gson;
import com.smart.android.Constants;
import com.smart.android.entity.FzResult;
import com.smart.android.entity.Printer;
import com.smart.android.printer.PrinterUtil;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.StringCallback;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

import okhttp3.Call;

public class DataService {

    private final String TAG = "DataService";
    private Context mContext;
    /**
     * Shared instance; the context from the first getInstance(Context) call is the one kept for
     * its lifetime.
     */
    private static DataService ds = null;

    /**
     * Static, so they stay shared across calls; they are empty until the first searchPrinters
     * call, and a refresh before that sends an empty token.
     */
    private static String token = "";
    private static String userId = "";

    /**
     * Set and read only through the accessors below; nothing else here uses it.
     */
    private WebView webView = null;

    private Gson gson = new Gson();

    public DataService(Context context) {
        this.mContext = context;
    }

    public static DataService getInstance(Context context) {
        if (ds == null) {
            ds = new DataService(context);
        }
        return ds;
    }

    public static DataService getInstance() {
        return ds;
    }

    public void refreshPrinters() {
        searchPrinters(token, userId);
    }

    public void searchPrinters(String token, String userId) {
        DataService.token = token;
        DataService.userId = userId;
        Log.i(TAG, "开始调用获取打印机列表接口..." + Constants.getURL(Constants.SEARCH_PRINTERS));
        OkHttpUtils
                .post()
                .url(Constants.getURL(Constants.SEARCH_PRINTERS))
                .addParams("token", token)
                .addParams("connectType", "2")
                .build()
                .execute(new StringCallback() {

                    @Override
                    public void onError(Call call, Exception e, int id) {
                    }

                    @Override
                    public void onResponse(String response, int id) {
                        try {
                            // AppContext is looked up by name at runtime, so a missing class ends
                            // in the ClassNotFoundException handler below.
                            Class<?> c = Class.forName("com.smart.webclient.AppContext");
                            Log.i(TAG, "获取到打印机列表：" + response);
                            FzResult result = gson.fromJson(response, FzResult.class);
                            // Only status 1 pushes printers; any other status leaves printerMap
                            // unchanged.
                            if (result.getStatus() == 1) {
                                Method method = c.getMethod("pushPrinters", String.class);
                                method.invoke(mContext, new Gson().toJson(result.getData()));
                                // Looks for a printer connected by the stored userId; at the first
                                // match while PrinterUtil has no address, it logs and returns,
                                // ending the loop.
                                for (Printer printer : result.getData()) {
                                    PrinterUtil pu = PrinterUtil.getmPrinterUtil(mContext);
                                    if (userId.equals(printer.getConnectedUserId())) {
                                        Log.i(TAG, "获取到我连接到printer：" + printer.getName() + ":" + printer.getIp());
                                        if (pu.getAddress() == null) {
                                            Log.i(TAG, "准备连接printer：" + printer.getName() + ":" + printer.getIp());
                                            return;
                                        }
                                    }
                                }
                            }
                        } catch (ClassNotFoundException e) {
                            e.printStackTrace();
                        } catch (NoSuchMethodException e) {
                            e.printStackTrace();
                        } catch (InvocationTargetException e) {
                            e.printStackTrace();
                        } catch (IllegalAccessException e) {
                            e.printStackTrace();
                        }
                    }
                });
    }

    public WebView getWebView() {
        return webView;
    }

    public void setWebView(WebView webView) {
        this.webView = webView;
    }
}
