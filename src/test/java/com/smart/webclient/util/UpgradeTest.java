/*
 * Tests the app's update check against the local backend server: the page's hotVersion call passes
 * a number, and a server entry with a higher identifie under the same belong brings up an update
 * dialog. Accepting a hot update clears the WebView cache and reloads it. Accepting a full update
 * starts UpgradeService, which downloads the APK under a progress notification and then opens the
 * installer or posts a failure notification. UpgradeUtils keeps static and singleton state between
 * checks, so tearDown resets it.
 */
package com.smart.webclient.util;

import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.fenbevel.print.printmanager.print.MainLooper;
import com.smart.android.Constants;
import com.smart.webclient.Page;
import com.smart.webclient.R;
import com.smart.webclient.util.upgrade.UpgradeService;
import com.zhy.http.okhttp.OkHttpUtils;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.Dispatcher;
import standin.BackendServer;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class UpgradeTest {

    /**
     * The belong value that server entries need in order to count for this app; the third test
     * shows an entry under another value being ignored.
     */
    private static final String PAD = "YOUR_BELONG_ID_DEFAULT";
    private final BackendServer server = new BackendServer();
    private Page page;

    @Before
    public void setUp() throws Exception {
        server.start(0);
        Constants.URL = server.url();
        page = new Page();
        // Clears services started earlier, so getNextStartedService sees only this test's.
        app().clearStartedServices();
    }

    @After
    public void tearDown() throws Exception {
        page.close();
        server.stop();
        // Without this reset, a later test would start from the state this test's check left.
        UpgradeUtils.hotVersion = 0;
        UpgradeUtils.isChecked = false;
        // Private fields on the singleton are cleared by reflection; if one of these names is
        // absent, getDeclaredField throws here.
        for (String name : new String[]{"fragment", "mVersion"}) {
            Field field = UpgradeUtils.class.getDeclaredField(name);
            field.setAccessible(true);
            field.set(UpgradeUtils.getInstance(), null);
        }
    }

    @Test
    public void hotUpdateClearsTheCacheAndReloadsAfterACancelThatDidNothing() throws Exception {
        // Hot entry (isHot 1) with identifie 30, newer than the 29 the page reports below.
        server.addVersion(version(PAD, 30, 1, 0, ""));
        page.call("checkAppUpdate");
        // checkAppUpdate makes the app ask the page through this JavaScript call, and the test
        // answers it with hotVersion.
        page.awaitJs("javascript:getHotIdentifie()");
        page.call("hotVersion", 29);
        Dialog dialog = awaitDialog(null);
        // The text is built from the entry: versionNum 2.0.30, fileSize and shortDsc.
        assertEquals("最新版本 : 2.0.30\n新版本大小 : 3 MB\n更新内容\n修复", text(dialog, R.id.dialog_text_tv));
        // The dialog can't be cancelled, but a non-forced update shows the right button to
        // decline.
        assertFalse(shadowOf(dialog).isCancelable());
        assertEquals(View.VISIBLE, dialog.findViewById(R.id.dialog_right_btn).getVisibility());

        // Declining only closes the dialog and leaves the cache alone.
        dialog.findViewById(R.id.dialog_right_btn).performClick();
        ShadowLooper.idleMainLooper();
        assertFalse(dialog.isShowing());
        assertFalse(shadowOf(page.webView).wasClearCacheCalled());

        // The same answer brings a new dialog; passing the old one makes awaitDialog wait for that
        // new one.
        page.call("hotVersion", 29);
        Dialog again = awaitDialog(dialog);
        again.findViewById(R.id.dialog_left_btn).performClick();
        // Accepting a hot update clears the cache and reloads exactly once, and no download
        // service starts.
        MainLooper.runUntil(() -> shadowOf(page.webView).getReloadInvocations() > 0);
        assertEquals(1, shadowOf(page.webView).getReloadInvocations());
        assertTrue(shadowOf(page.webView).wasClearCacheCalled());
        assertNull(app().getNextStartedService());
    }

    @Test
    public void forcedFullUpdateDownloadsTheApkWithProgressAndOpensTheInstallerOrNotifiesFailure() throws Exception {
        byte[] apk = "PK apk bytes".getBytes("UTF-8");
        server.putFile("/files/app.apk", apk);
        // Full (isHot 0), forced entry 22 pointing at the APK the server serves.
        server.addVersion(version(PAD, 22, 0, 1, server.url() + "/files/app.apk"));
        page.call("hotVersion", 5);
        Dialog dialog = awaitDialog(null);
        // A forced update hides the right button, so the dialog can only be accepted.
        assertEquals(View.GONE, dialog.findViewById(R.id.dialog_right_btn).getVisibility());
        assertFalse(shadowOf(dialog).isCancelable());
        dialog.findViewById(R.id.dialog_left_btn).performClick();
        ShadowLooper.idleMainLooper();
        // A full update does not reload the page; instead it starts UpgradeService with the APK's
        // URL.
        assertEquals(0, shadowOf(page.webView).getReloadInvocations());

        Intent started = app().getNextStartedService();
        assertEquals(UpgradeService.class.getName(), started.getComponent().getClassName());
        assertEquals(server.url() + "/files/app.apk", started.getStringExtra(UpgradeService.DOWNLOAD_URL));
        // download holds the server lock until the progress notification is up, so that layout is
        // checked before the file arrives.
        download(started);
        MainLooper.runUntil(() -> app().peekNextStartedActivity() != null);
        Intent install = app().getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        assertEquals("application/vnd.android.package-archive", install.getType());
        File file = new File(install.getData().getPath());
        // The APK is saved in a directory named download and handed to the installer by its file
        // path.
        assertEquals("download", file.getParentFile().getName());
        assertArrayEquals(apk, Files.readAllBytes(file.toPath()));
        MainLooper.runUntil(() -> "更新下载完成，点击进行安装。".equals(notificationText(Notification.EXTRA_TEXT)));
        assertEquals("更新下载完成，点击进行安装。", notificationText(Notification.EXTRA_TEXT));

        // The same intent now names a file the server lacks, so the download fails and no
        // installer opens.
        started.putExtra(UpgradeService.DOWNLOAD_URL, server.url() + "/files/missing.apk");
        download(started);
        MainLooper.runUntil(() -> "更新下载失败".equals(notificationText(Notification.EXTRA_TITLE)));
        assertEquals("更新下载失败", notificationText(Notification.EXTRA_TITLE));
        assertNull(app().getNextStartedActivity());
    }

    @Test
    public void noNewerVersionOrAFailedCheckShowsNoDialog() throws Exception {
        // Entry 21 is older, entry 40 equals the page's 40, and entry 50 has another belong, so
        // none of them brings a dialog.
        server.addVersion(version(PAD, 21, 0, 0, ""));
        server.addVersion(version(PAD, 40, 1, 0, ""));
        server.addVersion(version("YOUR_BELONG_ID_TYPE1", 50, 0, 0, ""));
        page.call("hotVersion", 40);
        settle();
        assertNull(ShadowDialog.getLatestDialog());

        server.addVersion(version(PAD, 22, 0, 0, ""));
        // Status 0 turns the server's answer into a failed check, which also brings no dialog.
        server.setVersionStatus(0);
        page.call("hotVersion", 40);
        settle();
        assertNull(ShadowDialog.getLatestDialog());
    }

    /**
     * Runs the service on intent; the stand-in serves files under its own lock, so holding that
     * lock keeps the download waiting until the service's progress notification is up.
     */
    private void download(Intent intent) throws InterruptedException {
        synchronized (server) {
            Robolectric.buildService(UpgradeService.class, intent).create().startCommand(0, 0);
            MainLooper.runUntil(() -> notification() != null
                    && notification().contentView.getLayoutId() == R.layout.notification_download_layout);
            assertEquals(R.layout.notification_download_layout, notification().contentView.getLayoutId());
        }
    }

    /**
     * Builds one server entry; versionNum follows identifie (30 gives 2.0.30), while fileSize and
     * shortDsc are fixed.
     */
    private static Map<String, Object> version(String belong, int identifie, int isHot, int forceUpdate, String showUrl) {
        Map<String, Object> version = new HashMap<>();
        version.put("belong", belong);
        version.put("identifie", identifie);
        version.put("isHot", isHot);
        version.put("forceUpdate", forceUpdate);
        version.put("versionNum", "2.0." + identifie);
        version.put("fileSize", "3 MB");
        version.put("shortDsc", "修复");
        version.put("showUrl", showUrl);
        return version;
    }

    private static Dialog awaitDialog(Dialog before) throws InterruptedException {
        // Waits for a showing dialog other than before; passing null accepts the first one.
        MainLooper.runUntil(() -> ShadowDialog.getLatestDialog() != before && ShadowDialog.getLatestDialog() != null
                && ShadowDialog.getLatestDialog().isShowing());
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog != null && dialog != before && dialog.isShowing());
        return dialog;
    }

    private static String text(Dialog dialog, int id) {
        return ((TextView) dialog.findViewById(id)).getText().toString();
    }

    /** Waits until the version check was answered and its answer handled on the main thread. */
    private static void settle() throws InterruptedException {
        Dispatcher dispatcher = OkHttpUtils.getOkHttpClient().dispatcher();
        // Running plus queued calls at zero means the check's answer has come back, and idling
        // then runs its handling.
        MainLooper.runUntil(() -> dispatcher.runningCallsCount() + dispatcher.queuedCallsCount() == 0);
        ShadowLooper.idleMainLooper();
    }

    private static ShadowApplication app() {
        return shadowOf(RuntimeEnvironment.getApplication());
    }

    private static Notification notification() {
        NotificationManager manager = (NotificationManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.NOTIFICATION_SERVICE);
        List<Notification> all = shadowOf(manager).getAllNotifications();
        // The most recently posted notification, or null when none has been posted.
        return all.isEmpty() ? null : all.get(all.size() - 1);
    }

    private static String notificationText(String key) {
        Notification notification = notification();
        // Null when there is no notification or it lacks key.
        CharSequence text = notification == null ? null : notification.extras.getCharSequence(key);
        return text == null ? null : text.toString();
    }

    @Test
    public void aSecondIntentToTheRunningServiceIsDownloadedToo() throws Exception {
        server.putFile("/files/app.apk", "PK".getBytes("UTF-8"));
        Intent intent = new Intent(page.activity, UpgradeService.class);
        // new Intent(intent) copies the intent before the original gets app.apk, so the first
        // command asks for missing.apk and the second, with start id 1, asks the same service for
        // app.apk.
        Robolectric.buildService(UpgradeService.class, new Intent(intent).putExtra(UpgradeService.DOWNLOAD_URL, server.url() + "/files/missing.apk"))
                .create().startCommand(0, 0)
                .withIntent(intent.putExtra(UpgradeService.DOWNLOAD_URL, server.url() + "/files/app.apk")).startCommand(0, 1);
        // The installer still opens, so the second intent's download ran although the first
        // failed.
        MainLooper.runUntil(() -> app().peekNextStartedActivity() != null);
        assertEquals(Intent.ACTION_VIEW, app().getNextStartedActivity().getAction());
    }
}
