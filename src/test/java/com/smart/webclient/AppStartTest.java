/*
 * Drives the app's start-up through Page and AppContext.onCreate, with Constants.URL pointed at a
 * BackendServer started for each test. The first test checks what MainActivity wires onto its
 * WebView: the start URL, the loading and warning overlays, reload, back navigation, and handing
 * tel: links to the system. The second checks how onCreate picks the base URL, when it clears
 * cookies and which page a TV device type opens.
 */
package com.smart.webclient;

import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.net.Uri;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.WebViewClient;

import com.smart.android.Constants;
import com.smart.android.util.SharePreferenceUtil;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowWebView;

import standin.BackendServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class AppStartTest {

    private final BackendServer server = new BackendServer();
    private Page page;

    @Before
    public void setUp() throws Exception {
        server.start(0);
        // The Page loads its start URL from this field, so it must be set before any Page is
        // built.
        Constants.URL = server.url();
    }

    @After
    public void tearDown() {
        if (page != null) {
            page.close();
        }
        server.stop();
        // The second test's onCreate sets the device type from manifest metadata. These statics
        // outlive the test, so zeroing them keeps a later test on the pad page.
        AppContext.deviceType = 0;
        Constants.deviceType = 0;
    }

    @Test
    public void startLoadsThePadPageWithItsOverlaysReloadBackAndDialer() {
        page = new Page();
        ShadowWebView web = shadowOf(page.webView);
        String url = server.url() + "/apps/pad/index.html#/";
        assertEquals(url, web.getLastLoadedUrl());

        WebViewClient client = web.getWebViewClient();
        client.onPageStarted(page.webView, url, null);
        assertEquals(View.VISIBLE, page.activity.mainBinding.loadingLayout.getVisibility());
        client.onPageFinished(page.webView, url);
        assertEquals(View.GONE, page.activity.mainBinding.loadingLayout.getVisibility());
        assertEquals(View.GONE, page.activity.mainBinding.warningLayout.getVisibility());
        // An error reported between start and finish turns the warning on once loading ends. The
        // clean load above left it hidden.
        client.onPageStarted(page.webView, url, null);
        client.onReceivedError(page.webView, WebViewClient.ERROR_CONNECT, "refused", url);
        client.onPageFinished(page.webView, url);
        assertEquals(View.VISIBLE, page.activity.mainBinding.warningLayout.getVisibility());

        int reloads = web.getReloadInvocations();
        page.activity.mainBinding.reload.performClick();
        assertEquals(reloads + 1, web.getReloadInvocations());

        // With history present, the back key is consumed and becomes a single goBack on the
        // WebView.
        web.setCanGoBack(true);
        assertTrue(page.activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
        assertEquals(1, web.getGoBackInvocations());

        // A non-web scheme goes to the system as an ACTION_VIEW intent with the URL as data. A
        // plain server URL is loaded in the same WebView.
        assertTrue(client.shouldOverrideUrlLoading(page.webView, "tel:10086"));
        Intent dial = shadowOf(page.activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, dial.getAction());
        assertEquals(Uri.parse("tel:10086"), dial.getData());
        client.shouldOverrideUrlLoading(page.webView, server.url() + "/apps/pad/other.html");
        assertEquals(server.url() + "/apps/pad/other.html", web.getLastLoadedUrl());
    }

    @Test
    public void startTakesBaseUrlFromDebugFlagClearsCookiesOnVersionRiseAndShowsTvPage() {
        AppContext app = (AppContext) RuntimeEnvironment.getApplication();
        app.getApplicationInfo().flags |= ApplicationInfo.FLAG_DEBUGGABLE;
        app.onCreate();
        assertEquals(Constants.DEBUG_URL, Constants.URL);
        // Clearing the flag again shows the URL is chosen afresh on each onCreate, not fixed by
        // the first call.
        app.getApplicationInfo().flags &= ~ApplicationInfo.FLAG_DEBUGGABLE;
        app.onCreate();
        assertEquals(Constants.RELEASE_URL, Constants.URL);

        CookieManager cookies = CookieManager.getInstance();
        cookies.setCookie(server.url(), "session=1");
        // A start with no stored old version code leaves cookies alone. Storing 20 makes the next
        // onCreate drop them.
        app.onCreate();
        assertEquals("session=1", cookies.getCookie(server.url()));
        SharePreferenceUtil.saveOldVersionCode(app, 20);
        app.onCreate();
        assertNull(cookies.getCookie(server.url()));

        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName())
                .applicationInfo.metaData.putInt("DEVICE_TYPE", 1);
        app.onCreate();
        // onCreate has just rewritten Constants.URL to the release URL, so it is pointed back at
        // the test server before the Page loads.
        Constants.URL = server.url();
        page = new Page();
        assertEquals(server.url() + "/apps/tv/index.html#/", shadowOf(page.webView).getLastLoadedUrl());
    }
}
