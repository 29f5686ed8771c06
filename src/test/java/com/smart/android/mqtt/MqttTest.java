package com.smart.android.mqtt;

import android.app.Application;
import android.content.Intent;
import android.util.Base64;
import android.webkit.CookieManager;

import com.fenbevel.print.printmanager.print.MainLooper;
import com.smart.android.Constants;
import com.smart.android.printer.PrinterHost;
import com.smart.android.util.PhoneUtil;
import com.smart.webclient.AppContext;
import com.smart.webclient.Page;

import net.posprinter.service.PosprinterService;

import org.eclipse.paho.client.mqttv3.MqttClient;
import org.eclipse.paho.client.mqttv3.persist.MemoryPersistence;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import standin.BackendServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Runs against the mosquitto broker on 127.0.0.1:1883 (see README). */
@RunWith(RobolectricTestRunner.class)
public class MqttTest {

    private static final String BROKER = "tcp://127.0.0.1:1883";
    private final BackendServer server = new BackendServer();
    private final Application app = RuntimeEnvironment.getApplication();
    private final String id = "mqtt-" + System.nanoTime();
    private final String topic = "shop/" + id;
    private MqttClient publisher;
    private ServiceController<MqttService> service;
    private PrinterHost host;
    private Page page;

    @Before
    public void setUp() throws Exception {
        server.start(0);
        Constants.URL = server.url();
        publisher = new MqttClient(BROKER, id + "-test", new MemoryPersistence());
        publisher.connect();
    }

    @After
    public void tearDown() throws Exception {
        if (service != null) {
            service.destroy();
        }
        if (page != null) {
            page.close();
        }
        if (host != null) {
            host.close();
        }
        publisher.disconnect();
        publisher.close();
        server.stop();
    }

    /**
     * The page's ygj.connectMqttServer with client id clientId; the test, as the host, runs the
     * service the app starts. Returns what the page's callback n is answered.
     */
    private String connect(int n, String clientId) throws Exception {
        String config = "{\"serverURI\":\"" + BROKER + "\",\"clientID\":\"" + clientId + "\",\"userName\":\"shop\","
                + "\"password\":\"secret\",\"topic\":\"" + topic + "\"}";
        page.call("connectMqttServer", config, Page.FUNCTION);
        Intent[] started = new Intent[1];
        MainLooper.runUntil(() -> {
            Intent next = shadowOf(app).getNextStartedService(); // skips the print service's bind
            started[0] = next != null && MqttService.ACTION_START.equals(next.getAction()) ? next : started[0];
            return started[0] != null;
        });
        service = service == null ? Robolectric.buildService(MqttService.class, started[0]).create() : service.withIntent(started[0]);
        service.startCommand(0, 0);
        String js = page.awaitJs("javascript:ygj.callback(" + n + ",");
        return js.substring(js.indexOf('"') + 1, js.lastIndexOf('"'));
    }

    private void publish(String message) throws Exception {
        publisher.publish(topic, message.getBytes(StandardCharsets.UTF_8), 1, false);
    }

    /** Gives what is still under way (a delivery, a print) a second to show; for checks that nothing came. */
    private static void settle() throws InterruptedException {
        for (int i = 0; i < 10; i++) {
            ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
            Thread.sleep(100);
        }
    }

    private void assertStopped() {
        assertEquals(MqttService.class.getName(), shadowOf(app).getNextStoppedService().getComponent().getClassName());
    }

    @Test
    public void connectMqttServerLogsInConnectsPassesMessagesToThePageAndDisconnectStopsIt() throws Exception {
        page = new Page();
        assertEquals("{\\\"status\\\":1}", connect(0, "pad-" + id + "@@@42"));
        Map<String, String> login = server.logins().get(0);
        assertEquals("42", login.get("userId"));
        assertEquals(PhoneUtil.getLocalMacAddress(), login.get("mac"));

        publish("{\"type\":1,\"body\":{}}");
        assertEquals("javascript:imListener('{\\\"type\\\":1,\\\"body\\\":{}}')", page.awaitJs("javascript:imListener("));

        page.call("disconnectMqttServer");
        assertStopped();
        service.destroy();
        service = null;
        page.webView.loadUrl("about:blank");
        publish("{\"type\":1,\"body\":{}}");
        settle();
        assertEquals("about:blank", shadowOf(page.webView).getLastLoadedUrl());
    }

    @Test
    public void failedConnectLostConnectionHotVersionAndLoginsFromThisOrAnotherDevice() throws Exception {
        page = new Page();
        // A client id MQTT cannot carry (a control character): the connect fails.
        assertEquals("{\\\"status\\\":0}", connect(0, "pad\\u0001@@@42"));
        String clientId = "pad-" + id + "@@@42";
        assertEquals("{\\\"status\\\":1}", connect(1, clientId));

        // Messages are handled in order: once 8001 reached the page, the 11001 before it was handled.
        publish("{\"type\":11001,\"body\":{\"mac\":\"" + PhoneUtil.getLocalMacAddress() + "\"}}");
        publish("{\"type\":8001,\"body\":{}}");
        assertEquals("javascript:getHotIdentifie()('')", page.awaitJs("javascript:getHotIdentifie()"));
        assertNull(ShadowToast.getLatestToast());
        assertNull(shadowOf(app).getNextStoppedService());

        // Another client with the app's client id: the broker drops the app's connection.
        MqttClient intruder = new MqttClient(BROKER, clientId, new MemoryPersistence());
        intruder.connect();
        assertEquals("javascript:statusListener('{\\\"errorCode\\\":-10004,\\\"status\\\":1}')",
                page.awaitJs("javascript:statusListener("));
        intruder.disconnect();
        intruder.close();

        assertEquals("{\\\"status\\\":1}", connect(2, clientId));
        CookieManager.getInstance().setCookie(Constants.URL, "sid=1");
        page.webView.loadUrl("about:blank");
        publish("{\"type\":11001,\"body\":{\"mac\":\"00:00:5E:00:53:01\"}}");
        assertEquals(Constants.URL + "/apps/pad/index.html#/", page.awaitJs(Constants.URL));
        assertEquals("您的账号在其他地方登录，请重新登录！", ShadowToast.getTextOfLatestToast());
        assertNull(CookieManager.getInstance().getCookie(Constants.URL));
        assertStopped();
    }

    private static String gbk(String text) throws Exception {
        return new String(text.getBytes("GBK"), StandardCharsets.ISO_8859_1);
    }

    private static String base64(String text) {
        return Base64.encodeToString(text.getBytes(StandardCharsets.UTF_8), Base64.NO_WRAP);
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void printMessagePrintsTheContentsOfPrintersInThePrinterMap() throws Exception {
        host = new PrinterHost();
        page = new Page();
        host.socket(); // room for the whole receipt
        page.call("connectBluetoothPrinter", "{\"UUIDString\":\"" + PrinterHost.ADDRESS + "\"}", Page.FUNCTION);
        page.awaitJs("javascript:ygj.callback(0,");
        ((AppContext) app).pushPrinters("[{\"id\":\"7\",\"ip\":\"" + PrinterHost.ADDRESS + "\"}]");
        assertEquals("{\\\"status\\\":1}", connect(1, "pad-" + id + "@@@42"));

        // Printer 9 is not in the map: its content is not printed.
        publish("{\"type\":10001,\"body\":{\"printContent\":{\"9\":{\"0\":\"" + base64("别的打印机\n^x^y\n") + "\"},"
                + "\"7\":{\"0\":\"" + base64("桌号 7\n^order-1^合计 12.00\n") + "\"}}}}");
        MainLooper.runUntil(() -> "打印成功".equals(ShadowToast.getTextOfLatestToast()));
        settle();
        String sent = new String(PosprinterService.getWrittenBytes(), StandardCharsets.ISO_8859_1);
        assertTrue(sent.startsWith(gbk("桌号 7\n")));
        assertTrue(sent.contains(gbk("合计 12.00\n")));
        assertFalse(sent.contains(gbk("别的打印机")));
    }

    @Test
    public void printMessageForAPrinterOtherThanTheConnectedOneIsNotPrinted() throws Exception {
        host = new PrinterHost();
        page = new Page();
        host.socket(); // room for a receipt, should one be sent
        page.call("connectBluetoothPrinter", "{\"UUIDString\":\"" + PrinterHost.ADDRESS + "\"}", Page.FUNCTION);
        page.awaitJs("javascript:ygj.callback(0,");
        ((AppContext) app).pushPrinters("[{\"id\":\"8\",\"printerName\":\"Kitchen\",\"ip\":\"00:00:5E:00:53:02\"}]");
        assertEquals("{\\\"status\\\":1}", connect(1, "pad-" + id + "@@@42"));
        publish("{\"type\":10001,\"body\":{\"printContent\":{\"8\":{\"0\":\"" + base64("厨房\n^k-1^合计\n") + "\"}}}}");
        MainLooper.runUntil(() -> ShadowToast.getLatestToast() != null);
        settle();
        assertEquals("Kitchen未连接", ShadowToast.getTextOfLatestToast());
        assertEquals(0, PosprinterService.getWrittenBytes().length);
    }
}
