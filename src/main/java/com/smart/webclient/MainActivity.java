/*
 * Hosts the app's web front end in a full-screen WebView and bridges it to native features:
 * Bluetooth printers, downloaded voice prompts, push messages and version checks. onCreate
 * configures the WebView, loads the start page and wires the JS scope, so page scripts and native
 * code can call each other. Native results reach the page through BaseYgjJsScope.callBack or
 * execJavaScriptFun, usually as JSON with every double quote escaped by a backslash. EventBus
 * subscribers are the entry points for native events, and most of them run on the main thread
 * because they touch views or the WebView. Only the first instance in a task sets any of this up,
 * and only that instance tears it down.
 */
package com.smart.webclient;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.databinding.DataBindingUtil;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.CookieManager;
import android.webkit.JsPromptResult;
import android.webkit.JsResult;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Toast;

import com.baidu.mobstat.StatService;
import com.google.gson.Gson;
import com.smart.android.Constants;
import com.smart.android.entity.BluttoothEntity;
import com.smart.android.entity.Printer;
import com.smart.android.entity.PrinterMessage;
import com.smart.android.event.BaseEvent;
import com.smart.android.js.BaseYgjJsScope;
import com.smart.android.js.InjectedChromeClient;
import com.smart.android.mqtt.MqttService;
import com.smart.android.printer.PrinterUtil;
import com.smart.android.service.DataService;
import com.smart.android.task.SoundLoadTask;
import com.smart.android.util.AppUtil;
import com.smart.android.util.FileUtil;
import com.smart.android.util.JsonUtil;
import com.smart.android.util.PhoneUtil;
import com.smart.android.util.SharePreferenceUtil;
import com.smart.android.util.ZipUtil;
import com.smart.webclient.databinding.ActivityMainBinding;
import com.smart.webclient.js.YgjJsScope;
import com.smart.webclient.util.EventUtil;
import com.smart.webclient.util.UpgradeUtils;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.FileCallBack;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import okhttp3.Call;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONException;
import org.json.JSONObject;

public class MainActivity extends BaseActivity {

    /**
     * Nonzero when the current page load reported an error; onPageStarted sets it back to 0 and
     * onPageFinished reads it to choose between the page and the warning layout.
     */
    private static final String TAG = "MainActivity";
    private WebView mWebView;
    private int mErrorCode = 0;
    /**
     * Set when this instance finishes at once because it is not the task root, so onDestroy skips
     * teardown of things it never set up.
     */
    private boolean isSecondOpen = false;

    /**
     * Bluetooth devices found in the current search, keyed by name with the UUID string as value,
     * so a repeated name replaces the earlier UUID instead of adding a row.
     */
    private HashMap<String, String> map = new HashMap<String, String>();

    /**
     * Rebuilt from map on each found-device event and sent to the page as JSON; it keeps the last
     * list after a search ends.
     */
    private List<BluttoothEntity> blueList = new ArrayList<BluttoothEntity>();

    ActivityMainBinding mainBinding;
    SoundLoadTask soundLoadTask;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        /** 无标题栏 **/
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        // requestWindowFeature above must run before any content is set, which is why it comes
        // ahead of super.onCreate and setContentView.
        super.onCreate(savedInstanceState);
        // A second launch into an existing task closes itself so only the root instance registers
        // for events and owns the WebView.
        if (!isTaskRoot()) {
            isSecondOpen = true;
            finish();
        } else {
            DataService ds = DataService.getInstance(this.getApplication());
            AppContext.getInstance().setmActivity(this);
            EventBus.getDefault().register(this);
            // Keeps the screen on while this activity is showing.
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON, WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
            // Static reference the JS scope uses to reach this activity from page calls.
            BaseYgjJsScope.mActivity = this;
            mainBinding = DataBindingUtil.setContentView(MainActivity.this, R.layout.activity_main);
            mWebView = findViewById(R.id.webview);

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                CookieManager cookieManager = CookieManager.getInstance();
                // Lets an HTTPS page load some HTTP sub-resources, as the platform's compatibility
                // mode allows.
                mWebView.getSettings().setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
                cookieManager.setAcceptThirdPartyCookies(mWebView, true);
            }
            mWebView.getSettings().setDefaultTextEncodingName("gbk");
            /**
             * 设置背景颜色 透明
             */
            mWebView.setBackgroundColor(Color.argb(0, 0, 0, 0));

            /**
             * 设置支持Js
             */
            mWebView.getSettings().setJavaScriptEnabled(true);
            // Enables localStorage and sessionStorage for page scripts.
            mWebView.getSettings().setDomStorageEnabled(true); // 打开本地缓存提供JS调用
            /**
             * 设置适应屏幕
             */
            mWebView.getSettings().setLayoutAlgorithm(
                    WebSettings.LayoutAlgorithm.NARROW_COLUMNS);
            /**
             * 设置布局缓存
             */
            String appCachePath = getApplicationContext().getCacheDir()
                    .getAbsolutePath();
            mWebView.getSettings().setAppCachePath(appCachePath);
            mWebView.getSettings().setAllowFileAccess(true); // 设置可以访问文件
            mWebView.getSettings().setUseWideViewPort(true);
            //设置使页面Fit屏幕
            mWebView.getSettings().setLoadWithOverviewMode(true);
            mWebView.getSettings().setAppCacheEnabled(true);
            mWebView.getSettings().setSupportZoom(false);
            //设置webview客户端
            mWebView.setWebViewClient(new MyWebViewClient());
            // Injects YgjJsScope under the name "ygj", so page scripts call native methods through
            // that object.
            mWebView.setWebChromeClient(new CustomChromeClient("ygj", YgjJsScope.class));
            mWebView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
            // Runs after every WebView setting is in place so the first load already uses them.
            loadUrl();
            //非tv设备时连接打印机
            if (AppContext.deviceType != 1) {
                try {
                    // An empty saved address means no printer was ever chosen, so no connect is
                    // tried; any exception is logged so startup goes on without a printer.
                    String address = SharePreferenceUtil.getPrinterAddress(this);
                    if (!TextUtils.isEmpty(address))
                        PrinterUtil.getmPrinterUtil(this).connectBlutoothPrinter(address);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            // Gives the data service the same WebView so it can reach the page as well.
            ds.setWebView(mWebView);

            // Lets the user retry from the warning layout after a failed load.
            mainBinding.reload.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mWebView.reload();
                }
            });
        }
    }


    /**
     * Clears the WebView cache once per app upgrade, then loads the start page that matches the
     * device type. For example, with a saved version of 5 and an installed version of 6, the cache
     * is cleared and 6 is stored, so the next call with 6 against 6 leaves the cache alone. On a
     * first run the saved value decides whether a clear happens. It also runs again on a login
     * conflict to reload the start page.
     */
    public void loadUrl() {
        //比较上次记录的版本号与当前版本号，版本升级后清除webview缓存
        int oldVersion = SharePreferenceUtil.getOldVersionCode(this);
        int nowVersion = AppUtil.getVersion(this);
        if (oldVersion < nowVersion) {
            mainBinding.webview.clearCache(true);
            mainBinding.webview.reload();
        }

        // Saved on every call so the clear happens only once after each upgrade.
        SharePreferenceUtil.saveOldVersionCode(this, nowVersion);
        // Type 1 gets the TV app path; every other type gets the pad path, both under
        // Constants.URL.
        if (AppContext.deviceType == 1) {
            mWebView.loadUrl(Constants.URL + "/apps/tv/index.html#/");

        } else {
            mWebView.loadUrl(Constants.URL + "/apps/pad/index.html#/");
        }
        Log.i(TAG, "loadUrl:" + mWebView.getUrl());

    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onNetWorkListener(EventUtil.NetWorkStatEvent event) {
        if (event != null) {
            if (event.getState() == 0) {
            } else {

            }
        }
    }

    /**
     * Keeps navigation inside the WebView and drives the loading and warning layouts from page
     * load events.
     */
    private class MyWebViewClient extends WebViewClient {
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            Log.i(TAG, "shouldOverrideUrlLoading:" + url);
            if (url.startsWith("tel:")) {
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                startActivity(intent);
            } else {
                view.loadUrl(url);
            }

            return true;
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            super.onPageStarted(view, url, favicon);
            Log.i(TAG, "onPageStarted:" + url);
            // A new page needs the JS scope injected again, so both static injection flags are
            // reset before any script runs.
            InjectedChromeClient.isReady = false;
            InjectedChromeClient.mIsInjectedJS = false;
            // Clears the previous page's error so one old failure does not keep the warning shown.
            mErrorCode = 0;
            mainBinding.loadingLayout.setVisibility(View.VISIBLE);
            mainBinding.warningLayout.setVisibility(View.GONE);
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
            Log.i(TAG, "onPageFinished:" + url);
            mainBinding.loadingLayout.setVisibility(View.GONE);
            // onReceivedError fires between start and finish, so by this point mErrorCode tells
            // whether this load failed.
            if (mErrorCode == 0) {
                mainBinding.warningLayout.setVisibility(View.GONE);
            } else {
                mainBinding.warningLayout.setVisibility(View.VISIBLE);
            }
        }



        @Override
        public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
            // Only recorded here; the warning layout is switched in onPageFinished.
            mErrorCode = errorCode;
            Log.i(TAG, "loadUrl:" + mErrorCode);

        }
    };

    /**
     * Chrome client that adds native alert dialogs and progress updates, and limits JS prompts to
     * the app's own pages.
     */
    public class CustomChromeClient extends InjectedChromeClient {

        public CustomChromeClient(String injectedName, Class injectedCls) {
            super(injectedName, injectedCls);
        }

        @Override
        public boolean onJsAlert(WebView view, String url, String message,
                                 final JsResult result) {
            // Shows the page's alert text in a native dialog that can only be closed with its OK
            // button, because setCancelable(false) blocks the back key.
            AlertDialog.Builder b = new AlertDialog.Builder(view.getContext());
            b.setTitle("webview");
            b.setMessage(message);
            b.setPositiveButton(android.R.string.ok,
                    new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    });
            b.setCancelable(false);
            b.create();
            b.show();
            return super.onJsAlert(view, url, message, result);
        }

        @Override
        public void onProgressChanged(WebView view, int newProgress) {
            super.onProgressChanged(view, newProgress);
            // Progress runs from 0 to 100 as reported by the WebView.
            mainBinding.progress.setProgress(newProgress);
        }

        @Override
        public boolean onJsPrompt(WebView view, String url, String message, String defaultValue, JsPromptResult result) {
            // Prompts from any other origin return false, which leaves them to the WebView's
            // default handling instead of the injected handler.
            if (!isAppPage(url)) {
                return false;
            }
            return super.onJsPrompt(view, url, message, defaultValue, result);
        }
    }

    public static boolean isAppPage(String url) {
        if (url == null) {
            return false;
        }
        Uri page = Uri.parse(url);
        Uri base = Uri.parse(Constants.URL);
        return base.getHost() != null && base.getHost().equalsIgnoreCase(page.getHost())
                && TextUtils.equals(base.getScheme(), page.getScheme())
                && base.getPort() == page.getPort();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Only the root instance registered these, so only it releases the printer service, the
        // EventBus registration and the MQTT service.
        if (!isSecondOpen) {
            PrinterUtil.getmPrinterUtil(this).unregisterBroadcastAndService();
            EventBus.getDefault().unregister(this);
            MqttService.actionStop(this);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Pairs with the onPause call below so the analytics library can track the visible time of
        // this page.
        StatService.onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        StatService.onPause(this);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The first back press steps back in the page history; when there is no history the
        // default handling runs and leaves the activity.
        if ((keyCode == KeyEvent.KEYCODE_BACK) && event.getRepeatCount() == 0) {
            if (mWebView.canGoBack()) {
                mWebView.goBack();
                return true;
            }
        }
        return super.onKeyDown(keyCode, event);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(BaseEvent.InitSoudnsEvent initSofnsEvent) {
        // Code 1 means the voice prompts are ready; the progress dialog closes and the page gets
        // {\"status\":1} through the downloadCommonVoice callback.
        if (initSofnsEvent != null) {
            if (initSofnsEvent.getCode() == 1) {
                try {
                    hideProgressDialog();
                    JSONObject jsonObject = new JSONObject();
                    jsonObject.put("status", 1);
                    // Escapes each double quote, so {"status":1} becomes {\"status\":1}.
                    String result = jsonObject.toString().replace("\"", "\\\"");
                    //开始初始化数据
                    BaseYgjJsScope.callBack("downloadCommonVoice", result);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * No thread mode is given, so EventBus runs this on the posting thread, while the download
     * callbacks below report back asynchronously.
     */
    @Subscribe
    public void onDownVoiceMessageEvent(BaseEvent.DownVoiceMessageEvent event) {
        try {
            if (event != null && !TextUtils.isEmpty(event.getVoiceMessage())) {
                // A fresh task per request; it collects the sound files found below and loads them
                // in execute.
                soundLoadTask = new SoundLoadTask(this);
                JSONObject jsonObject = new JSONObject(event.getVoiceMessage());
                String url = jsonObject.getString("downloadUrl");
                Log.e(TAG, url);
                // The file name between the last slash and the last dot names both the folder and
                // the zip, e.g. .../abc123.zip gives abc123.
                String md5 = url.substring(url.lastIndexOf("/") + 1, url.lastIndexOf("."));

                // Files go under the app's external cache "audio" folder: the zip as <md5>.zip,
                // extracted into the <md5> folder.
                String path = FileUtil.getExternalCacheDirectory(this, "audio").getPath();
                final String outPath = path + "/" + md5;

                final File outFile = new File(outPath);
                // 解压出 CallAudio 才算已下载，下载失败或中断留下的空目录会重新下载
                if (!new File(outFile, "CallAudio").exists()) {
                    showProgressDialog("正在初始化音频...");
                    BaseYgjJsScope.initPlay();
                    // The target folder is created before the download; the CallAudio check above
                    // means a folder left empty by a failed run is downloaded again.
                    outFile.mkdirs();
                    OkHttpUtils.get().url(url).build().execute(new FileCallBack(path, md5 + ".zip") {
                        @Override
                        public void onError(Call call, Exception e, int i) {
                            Log.e(TAG, e.getMessage());
                            hideProgressDialog();
                            // A failed download closes the dialog and reports status 0 to the
                            // page.
                            BaseYgjJsScope.callBack("downloadCommonVoice", JsonUtil.getStatusJson(0));
                        }

                        @Override
                        public void onResponse(File file, int i) {
                            try {
                                // Extracts the whole zip into the md5 folder; the sounds are
                                // expected in its CallAudio subfolder.
                                ZipUtil.UnZipFolder(file.getAbsolutePath(), outFile.getAbsolutePath());
                                List<File> files = FileUtil.getFiles(outFile.getAbsolutePath() + "/CallAudio");
                                if (files != null && files.size() > 0) {
                                    for (File soundFile : files) {
                                        if (soundFile.exists()) {
                                            // Each file is keyed by its name without the
                                            // extension, e.g. A01.mp3 becomes A01.
                                            soundLoadTask.getVoiceFiles().put(soundFile.getName().substring(0, soundFile.getName().lastIndexOf(".")), soundFile);
                                        }
                                    }
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            } finally {
                                // Runs in finally, so the task starts even when extraction or
                                // listing fails and only loads what was collected.
                                soundLoadTask.execute();
                            }
                        }
                    });
                } else {
                    // The files exist on disk but no sounds are loaded, so the folder is read
                    // again without downloading. A null sounds list takes the else branch.
                    if (BaseYgjJsScope.sounds != null && BaseYgjJsScope.sounds.size() <= 0) {
                        BaseYgjJsScope.initPlay();
                        showProgressDialog("正在初始化音频...");
                        try {
                            List<File> files = FileUtil.getFiles(outFile.getAbsolutePath() + "/CallAudio");
                            if (files != null && files.size() > 0) {
                                for (File soundFile : files) {
                                    if (soundFile.exists()) {
                                        soundLoadTask.getVoiceFiles().put(soundFile.getName().substring(0, soundFile.getName().lastIndexOf(".")), soundFile);
                                    }
                                }
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        } finally {
                            soundLoadTask.execute();
                        }
                    } else {
                        // Sounds are already loaded, so readiness is posted directly and the
                        // handler above reports status 1.
                        EventBus.getDefault().post(new BaseEvent.InitSoudnsEvent(1));
                    }
                }

            } else {
                // A missing or empty voice message, or JSON without downloadUrl, shows the same
                // retry hint.
                hideProgressDialog();
                Toast.makeText(AppContext.getInstance().getApplicationContext(), "获取语音文件失败，请退出重试", Toast.LENGTH_SHORT).show();
            }

        } catch (JSONException e) {
            hideProgressDialog();
            Toast.makeText(AppContext.getInstance().getApplicationContext(), "获取语音文件失败，请退出重试", Toast.LENGTH_SHORT).show();

            e.printStackTrace();
        }
    }

    /***
     * 搜索到的蓝牙设备数据
     ***/
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(final BaseEvent.BluetoothinfoEvent event) {
        if (event != null) {
            // Types 0 and 1 get the same handling: add or replace the device by name, rebuild the
            // list and send every device found so far, not only the new one.
            if (event.getType() == 0) {
                map.put(event.getBluttoothEntity().getName(), event.getBluttoothEntity().getUUIDString());
                Iterator<Map.Entry<String, String>> it = map.entrySet().iterator();
                blueList.clear();
                while (it.hasNext()) {
                    Map.Entry<String, String> entry = it.next();
                    BluttoothEntity entity = new BluttoothEntity();
                    entity.setName(entry.getKey().toString());
                    entity.setUUIDString(entry.getValue().toString());
                    blueList.add(entity);
                }


                // Nothing is sent while the list is empty.
                if (blueList.size() > 0) {
                    String ret = new Gson().toJson(blueList).replace("\"", "\\\"");
                    Log.i(TAG, ret);
                    BaseYgjJsScope.callBack("getBluetoothDevices", ret);

                }

            } else if (event.getType() == 1) {


                map.put(event.getBluttoothEntity().getName(), event.getBluttoothEntity().getUUIDString());
                Iterator<Map.Entry<String, String>> it = map.entrySet().iterator();
                blueList.clear();
                while (it.hasNext()) {
                    Map.Entry<String, String> entry = it.next();
                    BluttoothEntity entity = new BluttoothEntity();
                    entity.setName(entry.getKey().toString());
                    entity.setUUIDString(entry.getValue().toString());
                    blueList.add(entity);
                }


                if (blueList.size() > 0) {
                    String ret = new Gson().toJson(blueList).replace("\"", "\\\"");
                    Log.i(TAG, ret);
                    BaseYgjJsScope.callBack("getBluetoothDevices", ret);
                }


            } else {
                // 搜索结束：已上报本次的设备，清空以便下次搜索重新收集
                map.clear();
                // Sends the final list once more; blueList is kept until the next found-device
                // event rebuilds it from the cleared map.
                if (blueList.size() > 0) {
                    String ret = new Gson().toJson(blueList).replace("\"", "\\\"");
                    Log.i(TAG, ret);
                    BaseYgjJsScope.callBack("getBluetoothDevices", ret);
                } else {
                    // When nothing was found the page still gets an empty JSON array, so it learns
                    // the search ended.
                    blueList = new ArrayList<BluttoothEntity>();
                    String ret = new Gson().toJson(blueList).replace("\"", "\\\"");
                    Log.i(TAG, ret);
                    BaseYgjJsScope.callBack("getBluetoothDevices", ret);
                }

            }

        }
    }

    /** 请求启动蓝牙 **/
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventOpenBluetooth(final BaseEvent.OpenBlueToothEvent event) {
        //蓝牙未打开
        Intent mIntent = new Intent("android.bluetooth.adapter.action.REQUEST_ENABLE");
        // Request code 1 is matched in onActivityResult to reconnect the printer after the user
        // answers.
        startActivityForResult(mIntent, 1);
    }

    /**
     * 连接已保存地址的蓝牙打印机
     ***/
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventConnectionPrinterService(final BaseEvent.ConnectionPrinterServiceEvent event) {
        try {
            // Reconnects to the saved printer, the same as onCreate and onActivityResult do.
            String address = SharePreferenceUtil.getPrinterAddress(this);
            if (!TextUtils.isEmpty(address))
                PrinterUtil.getmPrinterUtil(this).connectBlutoothPrinter(address);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventGetHotVersion(final BaseEvent.GetHotVersionEvent event) {
        //获取到hotVersion后重置检测标志位，再检测版本
        UpgradeUtils.isChecked = false;
        UpgradeUtils.hotVersion = event.getHotVersion();
        UpgradeUtils.getInstance().checkVersion();

    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventGetHotVersion(final BaseEvent.HotUpgradeEvent event) {
        // A hot upgrade drops cached page files and reloads the current page, so the new web
        // assets are fetched.
        mWebView.clearCache(true);
        mWebView.reload();

    }


    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventPrinter(BaseEvent.PrinterMsgEvent event) {
        try {
            // Escaped copy for the default case; the raw message is parsed below.
            String ret = event.getMessage().replace("\"", "\\\"");
            PrinterMessage printerMessage = (new Gson()).fromJson(event.getMessage(), PrinterMessage.class);
            // The message type picks the action: 8001 asks the page for its hot-version
            // identifier, 10001 prints, 11001 handles a login from another device, and any other
            // type is forwarded to the page's imListener.
            switch (printerMessage.getType()) {
                 case 8001:
                     BaseYgjJsScope.execJavaScriptFun("getHotIdentifie()", "");
                     break;
                 case 10001:
                     HashMap<String, HashMap<String, String>> printContlist = printerMessage.getBody().getPrintContent();
                     // Each printer in the app's map prints only the content whose key equals that
                     // printer's key. For example, printers {"A": p1} and content {"A":
                     // {"x":"t1","y":"t2"}} send t1 and t2 to p1, and content under key "B" is
                     // skipped.
                     Map<String, Printer> printerMap = AppContext.getInstance().printerMap;
                     if (printerMap != null) {
                         Iterator<Map.Entry<String, Printer>> iter = printerMap.entrySet().iterator();
                         while (iter.hasNext()) {
                             Map.Entry entry = iter.next();
                             String menNoKey = entry.getKey().toString();
                             Printer printer = (Printer) entry.getValue();
                             Iterator<Map.Entry<String, HashMap<String, String>>> iterator = printContlist.entrySet().iterator();

                             while (iterator.hasNext()) {
                                 Map.Entry entryTwo = iterator.next();
                                 String menNoKeyTwo = entryTwo.getKey().toString();
                                 HashMap<String,String> content = (HashMap<String,String>)entryTwo.getValue();
                                 if (menNoKeyTwo.equals(menNoKey)) {
                                     Iterator<Map.Entry<String,String>> contentIterator = content.entrySet().iterator();
                                     while(contentIterator.hasNext()){
                                         Map.Entry contentEntry = contentIterator.next();
                                         PrinterUtil.getmPrinterUtil(this).printContent(this, contentEntry.getValue().toString(), printer);
                                     }
                                 }
                             }
                         }

                     } else {
                         Toast.makeText(this, "未获取到打印机列表", Toast.LENGTH_SHORT).show();
                     }
                     break;
                 case 11001:
                     boolean isLoginConflict = false;
                     String mac = printerMessage.getBody().getMac();
                     Log.i(TAG, "收到mac：" + mac + ",登录的排挤消息！"+"当前mac："+PhoneUtil.getLocalMacAddress());
                     // A conflict needs a real MAC: null, the text "null" or an empty string
                     // counts as none, and only a MAC that differs from this device's counts.
                     if (mac != null && !mac.equals("null") && !"".equals(mac)) {
                         if (!mac.equals(PhoneUtil.getLocalMacAddress())) {
                                isLoginConflict = true;
                         } else {
                             isLoginConflict = false;
                         }
                     }
                    if (isLoginConflict) {
                        Toast.makeText(this, "您的账号在其他地方登录，请重新登录！", Toast.LENGTH_LONG).show();
                        // On a conflict the session cookies are dropped and MQTT is stopped before
                        // the start page reloads, so the page comes back logged out.
                        BaseYgjJsScope.clearCookies(this);
                        MqttService.actionStop(this);
                        loadUrl();
                    }
                    break;
                default:
                    BaseYgjJsScope.execJavaScriptFun("imListener", ret);


                    break;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // 用户开启蓝牙
        if (requestCode == 1 && resultCode == RESULT_OK) {
            Toast.makeText(MainActivity.this, "蓝牙已经开启", Toast.LENGTH_SHORT).show();
            // 开启
            String address = SharePreferenceUtil.getPrinterAddress(this);
            if (!TextUtils.isEmpty(address))
                PrinterUtil.getmPrinterUtil(this).connectBlutoothPrinter(address);
        } else if (requestCode == 1 && resultCode == RESULT_CANCELED) {
            Toast.makeText(MainActivity.this, "不允许蓝牙开启", Toast.LENGTH_SHORT).show();
        }
    }
}
