/*
 * Exercises the page's JavaScript bridge. Page hosts a WebView with the app's scope, the tests
 * call bridge methods by name and then read the JavaScript the page loads back. Constants.URL
 * points at a local BackendServer for each test, and deviceType is reset afterwards because both
 * are static.
 */
package com.smart.android.js;

import com.smart.android.Constants;
import com.smart.android.util.PhoneUtil;
import com.smart.webclient.Page;
import com.smart.webclient.util.UpgradeUtils;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import standin.BackendServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class BridgeTest {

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
        Constants.deviceType = 0;
    }

    @Test
    public void pageGetsYgjAndItsCallsRunTheScopesStaticMethods() throws Exception {
        // Reporting full progress makes the chrome client load a javascript: URL that builds
        // window.ygj, each member forwarding to call by name.
        shadowOf(page.webView).getWebChromeClient().onProgressChanged(page.webView, 100);
        String script = shadowOf(page.webView).getLastLoadedUrl();
        assertTrue(script.startsWith("javascript:"));
        assertTrue(script.contains("o.getMac=call('getMac')"));
        assertTrue(script.contains("o.uploadImage=call('uploadImage')"));
        assertTrue(script.endsWith("w.ygj=o;})(window);"));

        // A direct call answers JSON with code 200, and hotVersion stores its argument in
        // UpgradeUtils.
        assertEquals("{\"code\":200,\"result\":null}", page.call("hotVersion", 7));
        assertEquals(7, UpgradeUtils.hotVersion);
        // An unknown method answers code 500 instead of throwing.
        assertEquals(500, new org.json.JSONObject(page.call("noSuchMethod", "x")).getInt("code"));
        // A call made from a page outside Constants.URL gets no answer.
        assertNull(page.callFrom("http://elsewhere.example/apps/pad/index.html", "getMac", "", Page.FUNCTION));
    }

    @Test
    public void getDeviceTypeAndGetMacAnswerThroughTheirCallbacks() throws Exception {
        // Function-style calls answer through ygj.callback with a per-page counter starting at 0,
        // then true and a JSON string.
        page.call("getDeviceType", Page.FUNCTION);
        assertEquals("javascript:ygj.callback(0,true,\"{\\\"deviceType\\\":\\\"pad\\\"}\");",
                page.awaitJs("javascript:ygj.callback(0,"));
        // deviceType 0 answers pad and 1 answers tv.
        Constants.deviceType = 1;
        page.call("getDeviceType", Page.FUNCTION);
        assertEquals("javascript:ygj.callback(1,true,\"{\\\"deviceType\\\":\\\"tv\\\"}\");",
                page.awaitJs("javascript:ygj.callback(1,"));

        page.call("getMac", "", Page.FUNCTION);
        assertEquals("javascript:ygj.callback(2,true,\"{\\\"result\\\":\\\"" + PhoneUtil.getLocalMacAddress() + "\\\"}\");",
                page.awaitJs("javascript:ygj.callback(2,"));
    }
}
