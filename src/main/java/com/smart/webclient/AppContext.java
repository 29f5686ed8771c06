/*
 * Application subclass that sets up process-wide services at start and keeps a map of printers by
 * id. onCreate publishes the instance for getInstance and creates the shared PrinterUtil. It picks
 * the debug or release server URL and clears cookies when the installed version code is higher
 * than the stored one. It then sets OkHttp's 10-second connect and read timeouts, starts the image
 * loader and the Baidu map SDK, and reads DEVICE_TYPE from manifest metadata. DataService calls
 * pushPrinters by reflection to fill printerMap, and getPrinter reads from it.
 */
package com.smart.webclient;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Environment;
import android.support.multidex.MultiDex;

import com.baidu.mapapi.SDKInitializer;
import com.baidu.mobstat.StatService;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.smart.android.Constants;
import com.smart.android.entity.Printer;
import com.smart.android.js.BaseYgjJsScope;
import com.smart.android.printer.PrinterUtil;
import com.smart.android.util.AppUtil;
import com.smart.android.util.SharePreferenceUtil;
import com.smart.webclient.util.Tools;
import com.zhy.http.okhttp.OkHttpUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;

public class AppContext extends Application {

    /**
     * Null until onCreate runs.
     */
    private static AppContext sInstance;
    /**
     * Keyed by printer id; a later push with the same id replaces the entry, and nothing here
     * removes entries.
     */
    public Map<String, Printer> printerMap;
    private Activity mActivity;

    public static int deviceType;

    public static synchronized AppContext getInstance() {
        return sInstance;
    }

    public AppContext() {
        printerMap = new HashMap<String, Printer>();
    }

    public Activity getmActivity() {
        return mActivity;
    }

    public void setmActivity(Activity mActivity) {
        this.mActivity = mActivity;
    }

    @Override
    public void onCreate() {
        super.onCreate();

        sInstance = this;
        //在随即代码中都用同一个PrinterUtil
        PrinterUtil util = PrinterUtil.getmPrinterUtil(this);
        if (Tools.isApkInDebug(this)) {
            Constants.URL = Constants.DEBUG_URL;
        } else {
            Constants.URL = Constants.RELEASE_URL;
        }

        // 版本更新，清除认证信息
        int oldVersionCode = SharePreferenceUtil.getOldVersionCode(this);
        int versionCode = AppUtil.getVersion(this);
        // With stored 20 and installed 21, cookies are cleared. On first run the stored -1 is
        // below any real code, so cookies are cleared too.
        if (oldVersionCode < versionCode) {
            BaseYgjJsScope.clearCookies(this);
        }
        // Saved on every launch, so the cookie clear happens once per upgrade.
        SharePreferenceUtil.saveOldVersionCode(this, versionCode);

        OkHttpClient okHttpClient = new OkHttpClient.Builder()
                .connectTimeout(10000L, TimeUnit.MILLISECONDS)
                .readTimeout(10000L, TimeUnit.MILLISECONDS)
                .build();
        OkHttpUtils.initClient(okHttpClient);

        ImageLoaderConfiguration configuration = new ImageLoaderConfiguration.Builder(getApplicationContext()).build();
        ImageLoader.getInstance().init(configuration);
        try {
            SDKInitializer.initialize(getApplicationContext());
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            ApplicationInfo applicationInfo = getPackageManager().getApplicationInfo(getPackageName(), PackageManager.GET_META_DATA);
            // Bundle.getInt returns 0 when the key is absent, so deviceType is then 0.
            deviceType = applicationInfo.metaData.getInt("DEVICE_TYPE");
            Constants.deviceType = deviceType;
            // Type 1 switches the statistics SDK to TV mode.
            if (deviceType == 1) {
                StatService.setForTv(this, true);
            }
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

    }

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        // MultiDex is installed here, before onCreate, so classes in secondary dex files can be
        // loaded from onCreate onward.
        MultiDex.install(this);
    }

    public String getExternalStorageDirectory() {
        // Ends with a slash so a file name can be appended directly.
        return Environment.getExternalStorageDirectory() + "/data/" + getPackageName() + "/";
    }

    public Printer getPrinter(String id) {
        return this.printerMap.get(id);
    }

    public void pushPrinters(String printerStr) {
        Gson gson = new Gson();
        // The anonymous TypeToken subclass keeps the generic ArrayList<Printer> type, so Gson
        // builds Printer objects instead of maps.
        List<Printer> printers = gson.fromJson(printerStr, new TypeToken<ArrayList<Printer>>() {
        }.getType());
        for (Printer p : printers) {
            this.printerMap.put(p.getId(), p);
        }
    }
}
