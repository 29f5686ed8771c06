/*
 * Checks a server for a newer app version and drives the upgrade flow through EventBus. The
 * eagerly created singleton registers itself as a subscriber in its constructor. checkVersion
 * sends the installed versionCode and hotVersion once per process, parses the reply's "data" into
 * a Version with Gson, and posts it as an UpgradeVersionEvent. The main-thread handler for that
 * event shows an UpgradeFragment dialog when the update is forced or newer. A later successful
 * UpgradeFragmentEvent either posts a HotUpgradeEvent or starts UpgradeService with the download
 * URL.
 */
package com.smart.webclient.util;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.text.TextUtils;
import android.view.View;

import com.google.gson.Gson;
import com.smart.android.Constants;
import com.smart.android.entity.Version;
import com.smart.android.event.BaseEvent;
import com.smart.android.js.BaseYgjJsScope;
import com.smart.android.util.JsonUtil;
import com.smart.webclient.AppContext;
import com.smart.webclient.util.upgrade.UpgradeFragment;
import com.smart.webclient.util.upgrade.UpgradeService;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.StringCallback;

import okhttp3.Call;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 升级工具
 */
public class UpgradeUtils {

    /**
     * Set as soon as the request is issued, before any reply, so a failed request is not repeated
     * by later checkVersion calls.
     */
    public static boolean isChecked = false;  //版本更新是否已被检查 ，使下载与检查版本更新只能进行一次
    /**
     * Building the instance registers it with EventBus; after destory unregisters it, this same
     * instance stays unregistered.
     */
    private static UpgradeUtils ourInstance = new UpgradeUtils();
    private Version mVersion;   //需要更新的版本信息
    /**
     * -1 means idle; isDownloadingOrDownloaded treats any other value as a download in progress or
     * finished, which blocks checkVersion.
     */
    private int mState = -1;   //更新状态
    private UpgradeFragment fragment;  //更新窗口
    /**
     * Sent as the "hotIdentifie" param and compared against the server's identifier to decide on a
     * hot update.
     */
    public static int hotVersion = 0; //热更新版本号
    private int isHot = -1;//是否热更新

    public static UpgradeUtils getInstance() {
        return ourInstance;
    }

    private UpgradeUtils() {
        EventBus.getDefault().register(this);
    }

    /**
     * 注册监听消息
     *
     * @param clickView 点击监听的view组件
     */
    public void addClickEventListern(View clickView) {
        // A null view is ignored; a click calls checkVersion, which does nothing once isChecked is
        // true.
        if (clickView != null) {
            clickView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    setTip(  "更新中");
                    checkVersion();
                }
            });
        }
    }

    public void showCurrentVersion() {
        setTip("V" + getVersionName());
    }

    private void setTip(final String tips) {
    }

    /**
     * 收到版本信息后，如需更新则弹出更新窗口
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(BaseEvent.UpgradeVersionEvent event) {
        Version version = event.getVersion();  //网络获取的版本信息
        if (version != null &&
                (version.isForceUpdate() || version.isNeedToUpgrade(getInstance().getVersion()))) {
            showDlg(version);
            // Assigned after showDlg as well, so mVersion moves to the latest version even when an
            // open dialog makes showDlg skip.
            mVersion = version;
        }
        setTip( "V" + getVersionName());
    }

    //升级版本信息
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(BaseEvent.UpgradeFragmentEvent event) {
        // Depends on mVersion having been set by an earlier UpgradeVersionEvent.
        if (event.isSuccess()) {
            //判断是否热更新 如果需要热更新
            if (mVersion.getIsHot() == 1) {
                // Hot path: posts only when the server identifier exceeds hotVersion; for example,
                // 5 over 3 posts, while 3 over 3 does nothing. This path leaves the dialog open.
                if (mVersion.getIdentifie() > hotVersion) {
                    EventBus.getDefault().post(new BaseEvent.HotUpgradeEvent());
                }
            } else {
                if (fragment != null) {
                    fragment.dismiss();
                }
                // Full upgrade: the service is started with the shared WebView's context.
                startUpgrade(BaseYgjJsScope.mWebView.getContext(), mVersion);
            }
        }
    }

    public void destory() {
        EventBus.getDefault().unregister(this);
    }

    /**
     * 是否正在下载或已下载
     */
    private boolean isDownloadingOrDownloaded() {
        return -1 != mState;
    }

    /**
     * 访问服务器检查版本更新
     */
    public void checkVersion() {
        // Becomes "-1" when package info is unavailable.
        final String versionCode = "" + getInstance().getVersion();
        //避免重复检测
        if (!isDownloadingOrDownloaded() && !isChecked) {

            // belong is chosen by deviceType; the request goes out asynchronously and its reply
            // arrives in the callback below.
            OkHttpUtils.get().url(Constants.URL + "/upgradeversion_doCheckUpdate.do?needCookie=n")
                    .addParams("belong", Constants.deviceType == 1 ? "YOUR_BELONG_ID_TYPE1" : "YOUR_BELONG_ID_DEFAULT")
                    .addParams("identifie", versionCode)
                    .addParams("hotIdentifie", "" + hotVersion)
                    .build().execute(new StringCallback() {
                @Override
                public void onError(Call call, Exception e, int id) {
                    e.printStackTrace();
                }

                @Override
                public void onResponse(String response, int id) {
                    try {
                        Gson gson;
                        JSONObject jsonObject = new JSONObject(response);
                        String data = jsonObject.getString("data");
                        // Android's JSONObject.getString turns a JSON null into the text "null",
                        // hence that check; a missing "data" key throws and is caught below.
                        // Otherwise the current version is shown when JsonUtil.checkStatus rejects
                        // the response.
                        if ("null".equals(data) || data == null || data.isEmpty() || !JsonUtil.checkStatus(response)) {
                            UpgradeUtils.getInstance().showCurrentVersion();
                        } else {
                            gson = new Gson();
                            Version version = gson.fromJson(data, Version.class);
                            BaseEvent.UpgradeVersionEvent eve = new BaseEvent.UpgradeVersionEvent();
                            eve.setVersion(version);
                            EventBus.getDefault().post(eve);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            });
            //标记已检查
            isChecked = true;
        }
    }

    public int getVersion() {
        // Stays -1 when package info is null or reading it throws.
        int version = -1;
        try {
            PackageInfo packageInfo = getPackageInfo();
            if (null != packageInfo) {
                version = packageInfo.versionCode;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return version;
    }

    public String getVersionName() {

        PackageInfo packageInfo = getPackageInfo();
        if (null != packageInfo) {
            String name = packageInfo.versionName;
            if (Tools.isNotEmpty(name)) {
                return name;
            }
        }

        // Fallback when package info is null or the name fails Tools.isNotEmpty.
        return "1.0";
    }

    /**
     * Returns null when the package manager lookup throws; callers check for null.
     */
    private PackageInfo getPackageInfo() {
        PackageInfo packageInfo = null;

        try {
            // 1. 得到包管理器
            PackageManager pm = AppContext.getInstance().getPackageManager();
            // 2. 到清单文件中查找具体的版本号
            packageInfo = pm.getPackageInfo(AppContext.getInstance().getPackageName(), 0);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return packageInfo;
    }

    /**
     * 开始更新
     */
    private void startUpgrade(Context context, Version version) {
        // The Version's showUrl is passed to UpgradeService as the "DOWNLOAD_URL" extra.
        String url = version.getShowUrl();  //下载链接

        Intent intent = new Intent();
        intent.setClass(context, UpgradeService.class);
        intent.putExtra("DOWNLOAD_URL", url);
        context.startService(intent);

    }

    public void showDlg(Version version) {
        // Builds a dialog only when none exists or the old one has no live Dialog, so repeated
        // events do not stack dialogs.
        if (fragment == null || fragment.getDialog() == null) {
            mVersion = version;
            String content = "";
            // Content lines: version number, size only when non-empty, a "更新内容" heading, then the
            // short description.
            content += "最新版本 : " + version.getVersionNum() + "\n";
            if (!TextUtils.isEmpty(version.getFileSize())) {
                content += "新版本大小 : " + version.getFileSize() + "\n";
            }
            content += ("更新内容\n");
            content += version.getShortDsc();

            fragment = UpgradeFragment.newInstance(content, mVersion.isForceUpdate());
            // The dialog cannot be dismissed by back or an outside tap; the force flag is passed
            // into the fragment.
            fragment.setCancelable(false);  //设置更新的对话框不能被取消
            fragment.show(BaseYgjJsScope.mActivity.getFragmentManager(), "upgrade_dialog");
        }
    }


}
