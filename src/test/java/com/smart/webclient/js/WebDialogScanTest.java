/*
 * Calls the ygj bridge from a Page to check showWebViewDialog, scanQrCode, setViewTitle and
 * invokXFVoice. The dialog tests follow the bridge into the dialog's own WebView: a finished load
 * injects the bridge script, and a prompt from the app's host gets a callback. A prompt from
 * another host is refused. The scan test opens the ScanActivity the bridge asked for, after
 * setting up camera permission and a camera. Each test uses a fresh Page and clears the chrome
 * client's static flags afterwards.
 */
package com.smart.webclient.js;

import android.Manifest;
import android.app.Dialog;
import android.content.Intent;
import android.hardware.Camera;
import android.util.DisplayMetrics;
import android.view.WindowManager;
import android.webkit.JsPromptResult;
import android.webkit.JsResult;
import android.webkit.WebSettings;
import android.webkit.WebView;

import com.fenbevel.print.printmanager.print.MainLooper;
import com.google.zxing.client.android.R;
import com.journeyapps.barcodescanner.DecoratedBarcodeView;
import com.smart.android.Constants;
import com.smart.android.js.InjectedChromeClient;
import com.smart.webclient.Page;
import com.smart.webclient.zxing.ScanActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowDialog;

import standin.BackendServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class WebDialogScanTest {

    /**
     * The JSON each accepted request in these tests confirms its prompt with.
     */
    private static final String OK = "{\"code\":200,\"result\":null}";
    private final BackendServer server = new BackendServer();
    private Page page;

    @Before
    public void setUp() throws Exception {
        server.start(0);
        Constants.URL = server.url();
        page = new Page();
    }

    @After
    public void tearDown() {
        page.close();
        server.stop();
        // These static flags survive the activity. Resetting them keeps one test's injection state
        // from reaching the next.
        InjectedChromeClient.isReady = false;
        InjectedChromeClient.mIsInjectedJS = false;
    }

    @Test
    public void showWebViewDialogSizesTheDialogLoadsUrlWithTheBridgeAndCloses() throws Exception {
        String url = server.url() + "/apps/pad/dialog.html";
        assertEquals(OK, page.call("showWebViewDialog", url, "title", 0.5, 0.8));
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        DisplayMetrics screen = page.activity.getResources().getDisplayMetrics();
        WindowManager.LayoutParams lp = dialog.getWindow().getAttributes();
        // Width and height are the given fractions of the screen in pixels, truncated by the int
        // cast. For example, a 320-pixel-wide screen at 0.5 gives 160.
        assertEquals((int) (0.5f * screen.widthPixels), lp.width);
        assertEquals((int) (0.8f * screen.heightPixels), lp.height);

        WebView web = dialog.findViewById(com.smart.android.R.id.layout_webview);
        assertEquals(url, shadowOf(web).getLastLoadedUrl());
        // Progress reaching 100 makes the dialog's client load the bridge script. It shows up here
        // as the last URL, ending with the ygj assignment.
        shadowOf(web).getWebChromeClient().onProgressChanged(web, 100);
        assertTrue(shadowOf(web).getLastLoadedUrl().endsWith("w.ygj=o;})(window);"));
        JsPromptResult result = new JsPromptResult(new JsResult.ResultReceiver() {
            @Override
            public void onJsResultComplete(JsResult r) {
            }
        });
        shadowOf(web).getWebChromeClient().onJsPrompt(web, url,
                "{\"method\":\"getDeviceType\",\"types\":[\"function\"],\"args\":[0]}", "", result);
        // The answer comes back asynchronously as a javascript: URL calling ygj.callback with the
        // number 0 sent in the prompt. awaitLoaded runs the looper until that URL appears.
        assertEquals("javascript:ygj.callback(0,true,\"{\\\"deviceType\\\":\\\"pad\\\"}\");",
                Page.awaitLoaded(web, "javascript:ygj.callback(0,"));

        dialog.findViewById(com.smart.android.R.id.layout_close).performClick();
        assertFalse(dialog.isShowing());
    }

    @Test
    public void scanQrCodeOpensTheCaptureScreen() throws Exception {
        assertEquals(OK, page.call("scanQrCode"));
        Intent intent = shadowOf(page.activity).getNextStartedActivity();
        assertEquals(ScanActivity.class.getName(), intent.getComponent().getClassName());

        // The host: the user has granted the camera, and the device has a back camera.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        ShadowCamera.addCameraInfo(0, new Camera.CameraInfo());
        ScanActivity scan = Robolectric.buildActivity(ScanActivity.class, intent).setup().get();
        DecoratedBarcodeView scanner = scan.findViewById(R.id.zxing_barcode_scanner);
        // The framing rect appears once the preview is laid out, which needs queued main-looper
        // work, so the looper runs until it exists.
        MainLooper.runUntil(() -> scanner.getBarcodeView().getFramingRect() != null);
        assertNotNull(scanner.getBarcodeView().getFramingRect());
        assertEquals(scan.getString(R.string.zxing_msg_default_status), scanner.getStatusView().getText().toString());
        assertTrue(scanner.getViewFinder().isShown());
        assertFalse(scan.isFinishing());
        // No alert dialog and a screen that is not finishing show that opening the camera took no
        // error path.
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
    }

    @Test
    public void setViewTitleAndInvokXFVoiceAreAccepted() throws Exception {
        assertEquals(OK, page.call("setViewTitle", "{\"title\":\"Orders\"}"));
        // Page.FUNCTION sends a callback number rather than a value, and the bridge still answers
        // OK at once.
        assertEquals(OK, page.call("invokXFVoice", "hello", Page.FUNCTION));
    }

    @Test
    public void webViewDialogLendsTheBridgeOnlyToAppPages() throws Exception {
        page.call("showWebViewDialog", server.url() + "/apps/pad/dialog.html", "title", 0.5, 0.8);
        WebView web = ShadowDialog.getLatestDialog().findViewById(com.smart.android.R.id.layout_webview);
        assertEquals(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE, web.getSettings().getMixedContentMode());
        JsPromptResult result = new JsPromptResult(r -> { });
        // Same message as the accepted one above, but from a page on another host. onJsPrompt
        // returns false and sets no result, so the dialog's bridge does not answer that page.
        assertFalse(shadowOf(web).getWebChromeClient().onJsPrompt(web, "http://shop.example/apps/pad/dialog.html",
                "{\"method\":\"getDeviceType\",\"types\":[\"function\"],\"args\":[0]}", "", result));
        assertNull(result.getStringResult());
    }
}
