/*
 * Static bridge between web page JavaScript and the device: each entry method stores the page's
 * JsCallback in jsCallbacks under its own method name and keeps the calling WebView, then hands
 * the work to MQTT, Bluetooth printing, EventBus or the audio code. Results return through
 * callBack, which finds the stored callback by that name on the UI thread. Queue-number
 * announcements go from parseRowNumber into queue, then task is posted on handler, speekSound
 * merges the sound clips into one WAV file, and AudioPlayerThread plays it and posts task again
 * while any entry still has repeats left. isPause is the gate between these steps: speekSound
 * builds a file only while it is true, and it stays false while a thread is playing. task is
 * created only in initPlay and set to null in stopPlay, so announcements need initPlay first, and
 * mActivity must be assigned elsewhere before the methods that use it.
 */
package com.smart.android.js;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.media.AudioFormat;
import android.media.AudioTrack;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.JsPromptResult;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.smart.android.Constants;
import com.smart.android.R;
import com.smart.android.entity.LineUp;
import com.smart.android.entity.MqttConfig;
import com.smart.android.entity.RowNumber;
import com.smart.android.event.BaseEvent;
import com.smart.android.mqtt.MqttService;
import com.smart.android.player.AudioPlayer;
import com.smart.android.player.WavFileReader;
import com.smart.android.player.WavFileWriter;
import com.smart.android.printer.PrinterUtil;
import com.smart.android.service.DataService;
import com.smart.android.util.DisplayUtil;
import com.smart.android.util.FileUtil;
import com.smart.android.util.JsonUtil;
import com.smart.android.util.PhoneUtil;
import com.smart.webclient.MainActivity;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.StringCallback;

import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import okhttp3.Call;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONException;
import org.json.JSONObject;

public class BaseYgjJsScope {
    private static String TAG = BaseYgjJsScope.class.getSimpleName();
    /**
     * Maps a JS-facing method name to the callback the page registered for it; registering the
     * same name again replaces the earlier callback, and callBack reads from this map.
     */
    protected static HashMap<String, JsCallback> jsCallbacks = new HashMap<>();
    /**
     * Last WebView handed in by the page; execJavaScriptFun posts to it, so it must be set before
     * that runs.
     */
    public static WebView mWebView;
    // 消息回调
    public static JsCallback mCallback;
    /**
     * Never assigned in this class; it supplies the context for cookie clearing, MQTT start and
     * stop, printing and copying the temporary WAV file.
     */
    public static Activity mActivity;
    // 消息紧急程度（1排队播放，0合并播放）
    private static int mergeOrQueue;
    // 顺序播放
    private static List<LineUp> queue = new ArrayList<LineUp>();
    /**
     * Clip bytes gathered for one speekSound run, written in order into the merged WAV and then
     * cleared.
     */
    private static List<byte[]> readyPlay = new ArrayList<byte[]>();
    // sounds--Byte
    public static Map<String, byte[]> sounds = new HashMap<>();
    /**
     * Created with no Looper argument, so it is bound to the looper of the thread that first
     * initialises this class, and task runs on that thread.
     */
    private static Handler handler = new Handler();
    /**
     * True means idle and ready to build the next clip; false while AudioPlayerThread is playing.
     */
    private static boolean isPause;
    public static AudioPlayer mAudioPlayer;

    // 必须用wav格式
    private static WavFileReader mWavFileReader;

    /**
     * Raw MQTT config JSON kept for preMqttLogin and passed unchanged to MqttService as the
     * "message" extra.
     */
    public static String mqttConfigMsg;
    private static Runnable task;
    /**
     * Path of the merged WAV, written by speekSound and read by AudioPlayerThread.
     */
    private static String playPath;

    private static Dialog mDialog;

    public BaseYgjJsScope() {
    }


    //初始化语音播放
    public static void initPlay() {
        mAudioPlayer = new AudioPlayer();
        isPause = true;
        readyPlay.clear();
        queue.clear();
        // The Runnable's run is synchronized on the Runnable itself, while speekSound takes the
        // class lock, so the two use different locks.
        task = new Runnable() {
            @Override
            public synchronized void run() {
                try {
                    // Skips building while the AudioTrack is still playing; when playback ends,
                    // AudioPlayerThread posts task again.
                    if (mAudioPlayer.getmAudioTrack() == null || mAudioPlayer.getmAudioTrack().getPlayState() != AudioTrack.PLAYSTATE_PLAYING) {
                        Log.e(TAG, "sound-----task");
                        speekSound();
                    }
                } catch (JSONException e) {
                    // speekSound declares JSONException, so on that failure the gate is reopened
                    // here to keep later posts working.
                    isPause = true;
                    e.printStackTrace();
                }
            }
        };
    }

    public static void stopPlay() {
        // Setting isPause stops no thread already playing; it only reopens the gate, and because
        // task becomes null, later posts have nothing to run.
        isPause = true;
        if (mAudioPlayer != null) {
            mAudioPlayer.stopPlayer();
            mAudioPlayer = null;
        }
        task = null;
    }

    /**
     * 清除系统的cookies 避免登录状态失效
     */
    @SuppressWarnings("deprecation")
    public static void clearCookies(Context context) {
        // Edge case: an illegal state exception is thrown if an instance of
        // CookieSyncManager has not be created. CookieSyncManager is created
        // internally
        // when a WebView or CookieManager instance is created.
        Log.i(TAG, "调用clearCookies ...");
        // On API 22 and above the asynchronous removeAllCookies is used with no completion
        // callback and flush persists the change; older versions go through CookieSyncManager,
        // which needs createInstance before use.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP_MR1) {
            CookieManager.getInstance().removeAllCookies(null);
            CookieManager.getInstance().flush();
        } else {
            CookieSyncManager cookieSyncMngr = CookieSyncManager.createInstance(context);
            cookieSyncMngr.startSync();
            CookieManager cookieManager = CookieManager.getInstance();
            cookieManager.removeAllCookie();
            cookieManager.removeSessionCookie();
            cookieSyncMngr.stopSync();
            cookieSyncMngr.sync();
        }
    }

    /**
     * Waits 100 ms, then on the UI thread looks up the callback registered under method; if none
     * was registered the result is dropped with no error. setPermanent(true) is set before every
     * apply, and the shared mCallback field is overwritten on each call.
     */
    public static void callBack(final String method, final String result) {
        TaskExecutor.scheduleTaskOnUiThread(100, new Runnable() {
            public void run() {
                try {
                    mCallback = jsCallbacks.get(method);
                    if (mCallback != null) {
                        mCallback.setPermanent(true);
                        mCallback.apply(result);
                    }
                } catch (JsCallback.JsCallbackException je) {
                    je.printStackTrace();
                }
            }
        });
    }

    public static Activity getmActivity() {
        return mActivity;
    }

    /**
     * 缓存通用语音
     *
     * @param jswebView
     * @param voiceInfo
     * @param jsCallback
     */
    public static void downloadCommonVoice(final WebView jswebView, String voiceInfo, JsCallback jsCallback) {
        // Nothing is returned here; the download happens in whichever EventBus subscriber handles
        // DownVoiceMessageEvent, and the callback stays registered for a later callBack.
        jsCallbacks.put("downloadCommonVoice", jsCallback);
        Log.i(TAG, "downloadCommonVoice..." + voiceInfo);
        EventBus.getDefault().post(new BaseEvent.DownVoiceMessageEvent(voiceInfo));
    }

    /**
     * 连接MQTT
     *
     * @param jswebView
     * @param configMsg
     * @param jsCallback
     */
    public static void connectMqttServer(final WebView jswebView, String configMsg, JsCallback jsCallback) {
        Log.i(TAG, "调用connectMqttServer..." + configMsg);
        jsCallbacks.put("connectMqttServer", jsCallback);
        mWebView = jswebView;
        mqttConfigMsg = configMsg;
        // Configuration is stored in statics first because preMqttLogin reads mqttConfigMsg
        // instead of taking it as a parameter.
        preMqttLogin();
    }

    /**
     * 断开MQTT
     */
    public static void disconnectMqttServer(final WebView jswebView) {
        Log.i(TAG, "调用disconnectMqttServer...");
        // Uses mActivity as the context rather than the WebView passed in.
        clearCookies(mActivity);
        MqttService.actionStop(mActivity);
    }

    /**
     * * 自动报号
     *
     * @param jswebView
     * @param callNumString
     * @param jsCallback
     */
    public static void broadcastQueueNotification(final WebView jswebView, String callNumString, JsCallback jsCallback) {
        Log.i(TAG, "调用broadcastQueueNotification...");
        jsCallbacks.put("broadcastQueueNotification", jsCallback);
        Log.i(TAG, callNumString);
        mWebView = jswebView;
        // mergeOrQueue is one static flag, so this call switches the mode for the whole queue,
        // including entries added earlier in merge mode.
        mergeOrQueue = 1;
        parseRowNumber(jswebView, callNumString);
    }

    /**
     * 播放欢迎词
     *
     * @param jswebView
     * @param callNumString
     * @param jsCallback
     */
    public static void broadcastMergeNotification(final WebView jswebView, String callNumString, JsCallback jsCallback) {
        Log.i(TAG, "调用broadcastMergeNotification...");
        jsCallbacks.put("broadcastMergeNotification", jsCallback);
        mWebView = jswebView;
        Log.i(TAG, callNumString);
        // Merge mode: duplicates are dropped in parseRowNumber, and speekSound plays every pending
        // entry together in one clip.
        mergeOrQueue = 0;
        parseRowNumber(jswebView, callNumString);
    }

    /**
     * An empty string only shows a toast; otherwise the JSON is turned into a LineUp whose sound
     * list is built from the sounds map, queued, and task is posted. Malformed JSON or any other
     * failure is caught and printed, and nothing is queued.
     */
    private static synchronized void parseRowNumber(final WebView webView, String callNumString) {
        Log.i(TAG, "调用parseRowNumber..." + callNumString);
        if (TextUtils.isEmpty(callNumString)) {
            Toast.makeText(webView.getContext(), "语音字符串异常", Toast.LENGTH_SHORT).show();
        } else {
            if (mAudioPlayer == null)
                mAudioPlayer = new AudioPlayer();
            try {
                Log.i(TAG, "解析排号字符串");
                RowNumber rowNumber = new Gson().fromJson(callNumString, RowNumber.class);
                Log.i(TAG, "解析完成");
                LineUp lineUp = new LineUp();
                lineUp.setCount(rowNumber.getCount());
                lineUp.setRankNum(rowNumber.getRankNum());
                lineUp.setSuffix(rowNumber.getSuffix());
                String rankNum = lineUp.getRankNum();
                boolean isadd = true;
                // 编号叫号
                if (!TextUtils.isEmpty(rankNum)) {
                    // Each comma-separated piece is a key into sounds; "A,1,2" looks up "A", "1"
                    // and "2". A missing key adds null, which the writing step later skips.
                    String []ranknums = rankNum.split(",");
                    for(int i=0;i<ranknums.length;i++){
                        lineUp.getSounds().add(sounds.get(ranknums[i]));
                    }
                }
                if (mergeOrQueue == 0) {
                    for (LineUp temp : queue) {
                        // && binds tighter than ||: the entry is a duplicate if its rankNum equals
                        // the new one, or if it has no rankNum and the same suffix. With "A,1"
                        // already queued, a second "A,1" is not added.
                        if (temp.getRankNum() != null && temp.getRankNum().equals(rankNum)
                                || TextUtils.isEmpty(temp.getRankNum()) && TextUtils.equals(temp.getSuffix(), lineUp.getSuffix())) {
                            isadd = false;
                            break;
                        }
                    }
                    if(isadd){
                        queue.add(lineUp);
                    }
                } else {
                    queue.add(lineUp);
                }
                // Posting again while a clip plays is harmless, because the gate and the
                // play-state check make task do nothing until playback ends.
                handler.post(task);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Removes commas, compares the first characters by char code, and only on a tie compares char
     * code plus the parsed rest. For "A,1,2" against "A,3": "A12" against "A3", 65+12=77 against
     * 65+3=68, so the result is 1 and A3 sorts first. A null, empty or non-numeric value throws,
     * is caught, and returns 0 (equal).
     */
    public static int sort(String o1, String o2) {
        int ret = 0;
        try {
            String o1AfterReplace = o1.replaceAll(",", "");
            String o2AfterReplace = o2.replaceAll(",", "");
            String preA = o1AfterReplace.substring(0, 1);
            String preB = o2AfterReplace.substring(0, 1);
            int preANum = preA.charAt(0);
            int preBNum = preB.charAt(0);
            if (preANum != preBNum) {
                ret = preANum > preBNum ? 1 : -1;
            } else {
                String anumStr = o1AfterReplace.substring(1);
                int aNum = preANum + Integer.parseInt(anumStr);
                String bnumStr = o2AfterReplace.substring(1);
                int bNum = preBNum + Integer.parseInt(bnumStr);
                ret = Integer.compare(aNum, bNum);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return ret;
    }

    /**
     * Runs only while idle and the queue is not empty: it picks the clips for this round, raises
     * the chosen entries' play counts, writes one WAV file, closes the gate and starts
     * AudioPlayerThread. Any exception reopens the gate.
     */
    private static synchronized void speekSound() throws JSONException {
        try {
            if (isPause) {
                if (queue != null && queue.size() > 0) {
                    LineUp lineUp;
                    // Merge mode: the queue is sorted with sort, every entry with repeats left
                    // (time below count) adds its clips once and has its time increased, and only
                    // the suffix of the last such entry with a non-empty suffix is added once at
                    // the end. Two entries A3 and A12, each with count 2 and suffix "w", give A3
                    // A12 w in each of two rounds.
                    if (mergeOrQueue == 0) {
                        Collections.sort(queue, new Comparator<LineUp>() {
                            @Override
                            public int compare(LineUp o1, LineUp o2) {
                                return sort(o1.getRankNum(), o2.getRankNum());
                            }
                        });
                        String suffix = "";
                        for (int i = 0; i < queue.size(); i++) {
                            lineUp = queue.get(i);
                            int times = lineUp.getTime();
                            int count = lineUp.getCount();
                            if (times < count) {
                                for (byte[] temp : lineUp.getSounds()) {
                                    readyPlay.add(temp);
                                }
                                queue.get(i).setTime(times + 1);
                                if (!TextUtils.isEmpty(lineUp.getSuffix()))
                                    suffix = lineUp.getSuffix();
                            }
                        }
                        if (!TextUtils.isEmpty(suffix)) {
                            String[] strings = suffix.split(",");
                            for (String string :
                                    strings) {
                                readyPlay.add(sounds.get(string));
                            }
                        }
                    } else {
                        // Queue mode: only the first entry with repeats left is used, with its own
                        // suffix clips after it and null clips skipped, so each entry repeats
                        // count times before the next one starts.
                        for (int i = 0; i < queue.size(); i++) {
                            lineUp = queue.get(i);
                            int times = lineUp.getTime();
                            int count = lineUp.getCount();
                            if (times < count) {
                                for (byte[] temp : lineUp.getSounds()) {
                                    if (temp != null) {
                                        readyPlay.add(temp);
                                    }
                                }
                                if (!TextUtils.isEmpty(lineUp.getSuffix())) {
                                    String[] strings = lineUp.getSuffix().split(",");
                                    for (String string :
                                            strings) {
                                        byte[] temp = sounds.get(string);
                                        if (temp != null) {
                                            readyPlay.add(temp);
                                        }
                                    }
                                }
                                queue.get(i).setTime(lineUp.getTime() + 1);
                                break;
                            }
                        }
                    }
                    // 合并音频
                    playPath = FileUtil.copyRawToNative(mActivity, "temporary.wav", R.raw.empty);
                    File file = new File(playPath);
                    if (file.exists()) {
                        file.delete();
                    }
                    WavFileWriter wavFileWriter = new WavFileWriter();
                    // These are the same 44100 rate, 16-bit and two-channel values used to size
                    // the buffer in AudioPlayerThread.
                    wavFileWriter.openFile(playPath, 44100, 16, 2);
                    for (int i = 0; i < readyPlay.size(); i++) {
                        // Null clips from merge mode or from missing sound keys are skipped here.
                        if (readyPlay.get(i) != null) {
                            wavFileWriter.writeData(readyPlay.get(i), 0, readyPlay.get(i).length);
                        }
                    }
                    // Cleared before the file is closed, so the next round starts with an empty
                    // list even if closing throws.
                    readyPlay.clear();
                    wavFileWriter.closeFile();
                    // The gate is closed before the thread starts, so a task posted meanwhile
                    // cannot build a second file over the one being played.
                    if (!TextUtils.isEmpty(playPath)) {
                        isPause = false;
                        new Thread(new AudioPlayerThread()).start();
                    } else
                        queue.clear();
                }
            }
        } catch (Exception e) {
            isPause = true;
            e.printStackTrace();
        }
    }

    /**
     * Streams the merged WAV to the player in chunks of the minimum AudioTrack buffer size, waits
     * half a second, and stops and closes. It then reopens the gate and posts task again if any
     * entry still has repeats left, or clears the queue when every entry is done.
     */
    private static class AudioPlayerThread implements Runnable {
        public void run() {
            try {
                mWavFileReader = new WavFileReader();
                mWavFileReader.openInputStream(new DataInputStream(new FileInputStream(playPath)));
                mAudioPlayer.startPlayer();
                // 在进行音频读取的时候，最小缓冲区读取多长度的数据
                int buferSize = AudioTrack.getMinBufferSize(44100, AudioFormat.CHANNEL_OUT_STEREO, AudioFormat.ENCODING_PCM_16BIT);
                byte[] buffer = new byte[buferSize];
                int read;
                // readData returns 0 or less at the end of the data, which ends the loop.
                while ((read = mWavFileReader.readData(buffer, 0, buffer.length)) > 0) {
                    mAudioPlayer.play(buffer, 0, read);
                }
                Thread.sleep(500);
                mAudioPlayer.stopPlayer();
                mWavFileReader.closeFile();
                // Takes the class lock, the same one speekSound holds, so checking the queue here
                // cannot interleave with a round being built.
                synchronized (BaseYgjJsScope.class) {
                    isPause = true;
                    boolean sign = true;
                    for (LineUp lineUp : queue) {
                        if (lineUp.getTime() < lineUp.getCount()) {
                            sign = false;
                            handler.post(task);
                            break;
                        }
                    }
                    if (sign)
                        queue.clear();
                }
            } catch (Exception e) {
                // On failure the queue is neither cleared nor posted again; remaining entries wait
                // until the next parseRowNumber posts task.
                isPause = true;
                e.printStackTrace();
                try {
                    mWavFileReader.closeFile();
                } catch (Exception closeError) {
                    closeError.printStackTrace();
                }
            }
        }
    }

    /**
     * 扫描蓝牙
     *
     * @param jswebView
     * @param callNumString
     * @param jsCallback
     */
    public static void getBluetoothDevices(final WebView jswebView, String callNumString, JsCallback jsCallback) {
        Log.i(TAG, "调用getBluetoothDevices..");
        jsCallbacks.put("getBluetoothDevices", jsCallback);
        mWebView = jswebView;
        Log.i(TAG, callNumString);
        // No result is sent from here; the callback stays registered under "getBluetoothDevices"
        // for a later callBack.
        PrinterUtil.getmPrinterUtil(jswebView.getContext()).scanBluetooth();
    }

    /**
     * 连接蓝牙设备
     *
     * @param jswebView
     * @param address
     * @param jsCallback
     */
    public static void connectBluetoothPrinter(final WebView jswebView, String address, JsCallback jsCallback) {
        Log.i(TAG, "调用connectBluetoothPrinter..");
        jsCallbacks.put("connectBluetoothPrinter", jsCallback);
        mWebView = jswebView;
        Log.i(TAG, address);
        try {
            // Expects JSON with a "UUIDString" key; bad JSON or a missing key throws, is caught,
            // and no connection is attempted.
            JSONObject jsonObject = new JSONObject(address);
            String UUIDString = jsonObject.getString("UUIDString");
            PrinterUtil.getmPrinterUtil(jswebView.getContext()).connectBlutoothPrinter(UUIDString);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 获取当前连接的打印机
     *
     * @param jswebView
     * @param jsCallback
     */
    public static void getConnectedPrinterAddress(final WebView jswebView, JsCallback jsCallback) {
        Log.i(TAG, "调用getConnectedPrinterAddress..");
        mWebView = jswebView;
        jsCallbacks.put("getConnectedPrinterAddress", jsCallback);
        JSONObject obj = new JSONObject();
        String connectedAddress = PrinterUtil.getmPrinterUtil(jswebView.getContext()).getAddress();
        try {
            // A null address becomes "", so the page always receives status 1 with a string value.
            if (connectedAddress == null)
                connectedAddress = "";
            obj.put("status", 1);
            obj.put("UUIDString", connectedAddress);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // Every double quote is escaped with a backslash before callBack, so {"status":1} is
        // passed as {\"status\":1}.
        String result = obj.toString().replace("\"", "\\\"");
        callBack("getConnectedPrinterAddress", result);
    }

    /**
     * 断开打印机
     *
     * @param jswebView
     * @param jsCallback
     */
    public static void disconnectPrinter(final WebView jswebView, JsCallback jsCallback) {
        Log.i(TAG, "disconnectPrinter..");
        mWebView = jswebView;
        jsCallbacks.put("disconnectPrinter", jsCallback);
        // The result, if any, is not sent from this method.
        PrinterUtil.getmPrinterUtil(jswebView.getContext()).disconnectBluetoothPrinter();
    }

    /**
     * h设置标题
     *
     * @param jswebView
     * @param title
     */
    public static void setViewTitle(WebView jswebView, String title) {
        Log.i(TAG, "setViewTitle..");
        // Input that is not JSON, or lacks a "title" key, throws and is only printed.
        try {
            mWebView = jswebView;
            JSONObject jsonObject = new JSONObject(title);
            if (jsonObject != null) {
                jsonObject.getString("title");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 调用讯飞语音输入
     *
     * @param webView
     * @param msg
     * @param jsCallback
     */
    public static void invokXFVoice(WebView webView, String msg, JsCallback jsCallback) {
        // Only stores the callback and WebView and logs the message.
        jsCallbacks.put("invokXFVoice", jsCallback);
        mWebView = webView;
        Log.i("KeyBoardMsg", msg);
    }

    /**
     * 获取设备类型 PAD-TV
     *
     * @param jswebView
     * @param jsCallback
     */
    public static void getDeviceType(final WebView jswebView, JsCallback jsCallback) {
        Log.i(TAG, "getDeviceType....");
        jsCallbacks.put("getDeviceType", jsCallback);
        try {
            JSONObject jsonObject = new JSONObject();
            // deviceType 0 maps to "pad" and any other value maps to "tv"; quotes are escaped as
            // in getConnectedPrinterAddress.
            jsonObject.put("deviceType", Constants.deviceType == 0 ? "pad" : "tv");
            String result = jsonObject.toString().replace("\"", "\\\"");
            callBack("getDeviceType", result);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * 获取mac地址
     *
     * @param jswebView
     * @param msg
     * @param jsCallback
     */
    public static void getMac(final WebView jswebView, String msg, JsCallback jsCallback) {
        Log.i(TAG, "getMac....");
        try {
            mWebView = jswebView;
            jsCallbacks.put("getMac", jsCallback);
            JSONObject jsonObject = new JSONObject();
            // Failures, including one from PhoneUtil, are caught below, and then no callback is
            // sent.
            jsonObject.put("result", PhoneUtil.getLocalMacAddress());
            String result = jsonObject.toString().replace("\"", "\\\"");
            callBack("getMac", result);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 获取当前已安装打印机
     *
     * @param jswebView
     */
    public static void refreshPrinters(final WebView jswebView) {
        Log.i(TAG, "refreshPrinters....");
        try {
            mWebView = jswebView;
            // A null mActivity throws here and is caught, so nothing is refreshed.
            new DataService(mActivity.getApplicationContext()).refreshPrinters();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 版本检测
     *
     * @param jswebView
     */
    public static void checkAppUpdate(final WebView jswebView) {
        Log.i(TAG, "checkAppUpdate....");
        mWebView = jswebView;
        // Asks the page itself to run getHotIdentifie through execJavaScriptFun with an empty
        // argument.
        execJavaScriptFun("getHotIdentifie()", "");
    }

    /**
     * 调用JS方法
     */
    public static void execJavaScriptFun(final String fun, final String param) {
        Log.i(TAG, "execJavaScriptFun....");
        // Posted to the WebView's own thread because loadUrl must run there.
        mWebView.post(new Runnable() {
            @Override
            public void run() {
                // The param is placed inside single quotes without escaping, so it must not
                // contain a single quote; fun "f" with param "x" becomes javascript:f('x').
                String jsCommand = "javascript:%s('%s')";
                mWebView.loadUrl(String.format(jsCommand, fun, param));
            }
        });
    }


    /**
     * 标签{"print":{"ticketOrder":"1234567890123456789012345678901"}}
     * 小票{"print":{"ticketOrder":"1234567890123456789012345678901","ticketNext":"123456789"}}
     *
     * @param webView
     * @param printdata
     */
    public static void print(WebView webView, String printdata) {
        try {
            // Each top-level value must be an object, and each of its string values is printed as
            // a separate job in the order the keys come out; in the sample above, ticketOrder and
            // ticketNext print one after the other. A non-object or non-string value throws, and
            // the remaining keys are skipped.
            JSONObject printerJsonObject = new JSONObject(printdata);
            Iterator<String> keyIT = printerJsonObject.keys();
            while (keyIT.hasNext()) {
                String priterKey = keyIT.next();
                JSONObject printerValue = printerJsonObject.getJSONObject(priterKey);
                Iterator<String> printerKeyIT = printerValue.keys();
                while (printerKeyIT.hasNext()) {
                    String printIndex = printerKeyIT.next();
                    // Uses mActivity's application context, not the WebView argument.
                    PrinterUtil.getmPrinterUtil(mActivity.getApplicationContext()).printContent(mActivity.getApplicationContext(), printerValue.getString(printIndex), null);
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * 显示webview
     *
     * @param webView
     * @param url     网址
     * @param title   标题--放到web页面顶部
     * @param rate    ratex--指长宽比例 （0.23）
     * @param ratey   ratey-- 指长宽比例（0.23）
     */
    public static void showWebViewDialog(WebView webView, String url, String title, float rate, float ratey) {
        mWebView = webView;
        // A new dialog is built on every call and replaces mDialog, so the close button dismisses
        // only the most recent one.
        mDialog = new Dialog(webView.getContext(), android.R.style.Theme_Dialog);
        mDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        // Not cancelable, so back or an outside touch does not close it; only the close image
        // does.
        mDialog.setCancelable(false);
        LayoutInflater inflater = LayoutInflater.from(webView.getContext());
        View view = inflater.inflate(R.layout.layout_webview_dialog, null);
        WebView mwebviewDialog = view.findViewById(R.id.layout_webview);
        /**
         * 1、如果5.0及其以上手机。首先保证开启cookie，在5.0及其以上版本解决办法：这种办法可以达到：浏览器上；5.0以下手机上；
         * 在5.0以上对第三方cookie 默认是禁用的，所以就算刚才已经开启cookie了。还是不行
         * 。要对webview进行设置，允许第三方存储cookie，这方法具体请看：CookieManager.setAcceptThirdPartyCookies
         * （）的介绍，在5.0以上 如果在打开的Activity允许关闭第三方cookie的话返回结果是false
         *
         * 注意：需要将：android.webkit.CookieManager.setAcceptThirdPartyCookies()放在只需要4.4手机1、android4.4版本及其以下2、android5.0及其以上手机，重点:保证开启第三方cookie
         */
        mwebviewDialog.getSettings().setJavaScriptEnabled(true);
        // Mixed content mode and third-party cookies only exist from API 21, hence the version
        // check.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            CookieManager cookieManager = CookieManager.getInstance();
            mwebviewDialog.getSettings().setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
            cookieManager.setAcceptThirdPartyCookies(mwebviewDialog, true);
        }
        // Pages that declare no charset are decoded as GBK.
        mwebviewDialog.getSettings().setDefaultTextEncodingName("gbk");
        // 透明背景
        mwebviewDialog.setBackgroundColor(Color.argb(0, 0, 0, 0));
        mwebviewDialog.getSettings().setJavaScriptEnabled(true);
        mwebviewDialog.getSettings().setDomStorageEnabled(true);
        String appCachePath = webView.getContext().getCacheDir().getAbsolutePath();// 获取应用程序缓存
        mwebviewDialog.getSettings().setAppCachePath(appCachePath);
        mwebviewDialog.getSettings().setAllowFileAccess(true);
        mwebviewDialog.getSettings().setAppCacheEnabled(true);
        mwebviewDialog.setWebViewClient(new WebViewClient() {

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                Log.i(TAG, "shouldOverrideUrlLoading:" + url);
                // tel: links are handed to the system through ACTION_VIEW using the main WebView's
                // context; all other URLs load inside the dialog's WebView, and returning true
                // keeps the default loading from running too.
                if (url.startsWith("tel:")) {
                    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                    mWebView.getContext().startActivity(intent);
                } else {
                    view.loadUrl(url);
                }
                return true;
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
                Log.i(TAG, "onPageStarted:" + url);
                // These are static fields of InjectedChromeClient, so each page start in the
                // dialog also resets them for every other instance.
                InjectedChromeClient.isReady = false;
                InjectedChromeClient.mIsInjectedJS = false;
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                Log.i(TAG, "onPageFinished:" + url);
            }

            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
            }
        });

        // Exposes this class to the dialog page under the name "ygj" through prompt calls.
        mwebviewDialog.setWebChromeClient(new InjectedChromeClient("ygj", BaseYgjJsScope.class) {
            @Override
            public boolean onJsPrompt(WebView view, String url, String message, String defaultValue, JsPromptResult result) {
                // For URLs that are not app pages the super call is skipped and false is returned,
                // so the prompt falls back to default WebView handling and the bridge is not used.
                return MainActivity.isAppPage(url) && super.onJsPrompt(view, url, message, defaultValue, result);
            }
        });
        mwebviewDialog.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
        mwebviewDialog.loadUrl(url);

        ImageView close = view.findViewById(R.id.layout_close);
        close.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                mDialog.dismiss();
            }
        });

        mDialog.setContentView(view);
        Window dialogWindows = mDialog.getWindow();
        dialogWindows.getDecorView().setPadding(0, 0, 0, 0);
        WindowManager.LayoutParams lp = dialogWindows.getAttributes();
        float screenWidth = DisplayUtil.getScreenWidth(webView.getContext());
        float screenHeight = DisplayUtil.getScreenHeight(webView.getContext());
        // Sizes are fractions of the screen, truncated to int; rate 0.8 on a 1920 px wide screen
        // gives 1536 px.
        int dialogWidth = (int) (rate * screenWidth);
        int dialogHeight = (int) (ratey * screenHeight);
        lp.width = dialogWidth;
        lp.height = dialogHeight;
        dialogWindows.setAttributes(lp);
        mDialog.show();
    }

    /**
     * 热版本检测
     *
     * @param jswebView
     * @param versionMD5
     */
    public static void hotVersion(final WebView jswebView, int versionMD5) {
        try {
            mWebView = jswebView;
            // The int is only forwarded in a GetHotVersionEvent; any result comes from the event's
            // subscriber.
            EventBus.getDefault().post(new BaseEvent.GetHotVersionEvent(versionMD5));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * MQTTn提前登录
     */
    private static void preMqttLogin() {
        try {
            // The config must parse as MqttConfig, and its client ID must contain "@@@";
            // "abc@@@42" gives userId "42".
            MqttConfig mqttConfig = new Gson().fromJson(mqttConfigMsg, MqttConfig.class);
            // Without "@@@" the index 1 access throws, is caught below, and neither a request nor
            // a callback follows.
            String userId = mqttConfig.getClientID().split("@@@")[1];
            String mac = PhoneUtil.getLocalMacAddress();
            // Sends the device MAC and userId as GET parameters before the MQTT service is
            // started.
            OkHttpUtils.get()
                    .url(Constants.URL + "/openuser_preMQTTLogin.do")
                    .addParams("mac", mac)
                    .addParams("userId", userId)
                    .build()
                    .execute(new StringCallback() {
                        @Override
                        public void onError(Call call, Exception e, int id) {
                            e.printStackTrace();
                            // A network failure reports status 0 to the page's connectMqttServer
                            // callback.
                            callBack("connectMqttServer", JsonUtil.getStatusJson(0));
                        }

                        @Override
                        public void onResponse(String response, int id) {
                            try {
                                // Any response starts MqttService with the START action and the
                                // raw config, without reading the response body; no success status
                                // is sent to the page from here.
                                Intent i = new Intent(mActivity.getApplicationContext(), MqttService.class);
                                i.setAction("MqttService.START");
                                i.putExtra("message", mqttConfigMsg);
                                mActivity.startService(i);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
