/*
 * Robolectric tests of the page's Bluetooth printer bridge. Each test calls a ygj method through
 * Page, waits for the callback JavaScript the app loads back into the WebView, and then checks the
 * shadow adapter, the printer socket, the saved address, the bytes PosprinterService captured, or
 * the printer map. setUp starts a BackendServer on port 0, points the static Constants.URL at it
 * and builds a PrinterHost, whose adapter, app and socket the helpers drive. tearDown closes the
 * page before the host, stops the server and puts the static AppContext.deviceType back to 0.
 */
package com.smart.android.printer;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.content.Intent;
import android.util.Base64;

import com.fenbevel.print.printmanager.print.MainLooper;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;
import com.smart.android.Constants;
import com.smart.android.entity.Printer;
import com.smart.android.util.SharePreferenceUtil;
import com.smart.webclient.AppContext;
import com.smart.webclient.Page;

import net.posprinter.service.PosprinterService;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowBluetoothDevice;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import standin.BackendServer;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class BluetoothPrinterTest {

    /**
     * The success answer as it appears inside the callback's quoted argument, with its inner
     * quotes backslash-escaped, so it equals what answer() cuts out.
     */
    private static final String STATUS_1 = "{\\\"status\\\":1}";
    private final BackendServer server = new BackendServer();
    private PrinterHost host;
    private Page page;

    @Before
    public void setUp() throws Exception {
        server.start(0);
        // Constants.URL is static, so each test sets it to this run's server before any Page is
        // created.
        Constants.URL = server.url();
        host = new PrinterHost();
    }

    @After
    public void tearDown() throws Exception {
        if (page != null) {
            page.close();
        }
        host.close();
        server.stop();
        AppContext.deviceType = 0;
    }

    /** Calls ygj.method(args...) and returns what the page's callback number n is then given. */
    private String answer(int n, String method, Object... args) throws Exception {
        // Returns the text between the first and last double quote of the first
        // "javascript:ygj.callback(n," load. For example,
        // javascript:ygj.callback(0,true,"{\"status\":1}"); gives {\"status\":1} with the
        // backslashes kept, which is why expected values here are escaped.
        page.call(method, args);
        String js = page.awaitJs("javascript:ygj.callback(" + n + ",");
        return js.substring(js.indexOf('"') + 1, js.lastIndexOf('"'));
    }

    private String connectedAddress(int n) throws Exception {
        return answer(n, "getConnectedPrinterAddress", Page.FUNCTION);
    }

    /**
     * With an empty address this is the answer given when no printer is connected.
     */
    private static String addressAnswer(String address) {
        return "{\\\"status\\\":1,\\\"UUIDString\\\":\\\"" + address + "\\\"}";
    }

    private BluetoothDevice device(String address, String name) {
        // The device is named and marked bonded because the listing test expects bonded devices to
        // carry a name.
        BluetoothDevice device = host.adapter.getRemoteDevice(address);
        shadowOf(device).setName(name);
        shadowOf(device).setBondState(BluetoothDevice.BOND_BONDED);
        return device;
    }

    private void found(BluetoothDevice device) {
        // Stands in for discovery finding a device, which the app learns of only through this
        // broadcast.
        host.app.sendBroadcast(new Intent(BluetoothDevice.ACTION_FOUND).putExtra(BluetoothDevice.EXTRA_DEVICE, device));
    }

    private static void awaitConnected(BluetoothSocket socket, boolean connected) throws Exception {
        // The assert still fails the test if runUntil returns before the socket reaches the wanted
        // state.
        MainLooper.runUntil(() -> socket.isConnected() == connected);
        assertEquals(connected, socket.isConnected());
    }

    private void bluetooth(boolean on) {
        // The adapter state is changed before the broadcast, so a receiver that reads the adapter
        // sees the new value.
        shadowOf(host.adapter).setEnabled(on);
        host.app.sendBroadcast(new Intent(BluetoothAdapter.ACTION_STATE_CHANGED)
                .putExtra(BluetoothAdapter.EXTRA_STATE, on ? BluetoothAdapter.STATE_ON : BluetoothAdapter.STATE_OFF));
    }

    @Test
    public void getBluetoothDevicesListsBondedAndFoundPrintersAndAsksOnceToTurnBluetoothOn() throws Exception {
        page = new Page();
        BluetoothDevice headset = device("00:00:00:00:00:01", "Headset");
        shadowOf(host.adapter).setBondedDevices(new HashSet<>(Collections.singletonList(headset)));
        page.call("getBluetoothDevices", "", Page.FUNCTION);
        host.app.sendBroadcast(new Intent(BluetoothAdapter.ACTION_DISCOVERY_FINISHED));
        // With only the headset bonded, the answer after discovery ends is an empty list: the
        // headset is not listed.
        assertEquals("javascript:ygj.callback(0,true,\"[]\");", page.awaitJs("javascript:ygj.callback(0,"));

        BluetoothDevice bonded = device("00:00:00:00:00:02", "POS Printer");
        shadowOf(host.adapter).setBondedDevices(new HashSet<>(Arrays.asList(headset, bonded)));
        String pos = "{\\\"name\\\":\\\"POS Printer\\\",\\\"UUIDString\\\":\\\"00:00:00:00:00:02\\\"}";
        // The bonded printer is answered on callback 1 before discovery reports anything.
        assertEquals("[" + pos + "]", answer(1, "getBluetoothDevices", "", Page.FUNCTION));
        found(device("00:00:00:00:00:03", "Kitchen printer"));
        String kitchen = "javascript:ygj.callback(1,true,\"[{\\\"name\\\":\\\"Kitchen printer\\\",\\\"UUIDString\\\":\\\"00:00:00:00:00:03\\\"}," + pos + "]\");";
        // A found printer makes the app send callback 1 again, listing the found one before the
        // bonded one.
        assertEquals(kitchen, page.awaitJs(kitchen));
        page.webView.loadUrl("about:blank");
        found(device("00:00:00:00:00:04", "Phone"));
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        // Loading about:blank marks a point in the WebView's history; it is still the last URL, so
        // finding "Phone" loaded no new callback.
        assertEquals("about:blank", shadowOf(page.webView).getLastLoadedUrl());
        host.app.sendBroadcast(new Intent(BluetoothAdapter.ACTION_DISCOVERY_FINISHED));
        // The end of discovery answers callback 1 once more with the same two printers.
        assertEquals(kitchen, page.awaitJs(kitchen));
        assertEquals("[" + pos + "]", answer(2, "getBluetoothDevices", "", Page.FUNCTION)); // a new search starts afresh

        shadowOf(host.adapter).setEnabled(false);
        page.call("getBluetoothDevices", "", Page.FUNCTION);
        page.call("getBluetoothDevices", "", Page.FUNCTION);
        // Two calls with Bluetooth off, yet only one enable request may reach the activity, as the
        // following null check shows.
        ShadowLooper.idleMainLooper();
        assertEquals("android.bluetooth.adapter.action.REQUEST_ENABLE", shadowOf(page.activity).getNextStartedActivity().getAction());
        assertNull(shadowOf(page.activity).getNextStartedActivity());
    }

    @Test
    public void connectSavesTheAddressAnswersAtOnceForTheSameOneAndDisconnectForgetsIt() throws Exception {
        page = new Page();
        String printer = "{\"UUIDString\":\"" + PrinterHost.ADDRESS + "\"}";
        assertEquals(STATUS_1, answer(0, "connectBluetoothPrinter", printer, Page.FUNCTION));
        // host.socket() is the socket the app dialled for PrinterHost.ADDRESS.
        assertTrue(host.socket().isConnected());
        assertEquals(PrinterHost.ADDRESS, SharePreferenceUtil.getPrinterAddress(host.app));
        assertEquals(addressAnswer(PrinterHost.ADDRESS), connectedAddress(1));

        // Dialling again would fail now: the answer 1 comes from the address already connected.
        shadowOf(host.adapter.getRemoteDevice(PrinterHost.ADDRESS)).setShouldThrowSecurityExceptions(true);
        assertEquals(STATUS_1, answer(2, "connectBluetoothPrinter", printer, Page.FUNCTION));

        assertEquals(STATUS_1, answer(3, "disconnectPrinter", Page.FUNCTION));
        assertFalse(host.socket().isConnected());
        // After disconnecting, the saved address is gone, so the answer carries an empty address.
        assertEquals(addressAnswer(""), connectedAddress(4));
    }

    @Test
    public void failedConnectLostChannelAndBluetoothOffReachThePage() throws Exception {
        page = new Page();
        String other = "AA:BB:CC:DD:EE:FF";
        // Dialling this device throws, so the connect answers status 0.
        shadowOf(host.adapter.getRemoteDevice(other)).setShouldThrowSecurityExceptions(true);
        assertEquals("{\\\"status\\\":0}", answer(0, "connectBluetoothPrinter", "{\"UUIDString\":\"" + other + "\"}", Page.FUNCTION));
        assertEquals(addressAnswer(""), connectedAddress(1));
        // A failed connect saves no address.
        assertEquals("", SharePreferenceUtil.getPrinterAddress(host.app));

        // Bluetooth off: the page is asked to turn it on, and the enable result reconnects.
        SharePreferenceUtil.savePrinterAddress(host.app, PrinterHost.ADDRESS);
        shadowOf(host.adapter).setEnabled(false);
        page.call("connectBluetoothPrinter", "{\"UUIDString\":\"" + PrinterHost.ADDRESS + "\"}", Page.FUNCTION);
        ShadowLooper.idleMainLooper();
        // The enable request goes out as an activity start on the page's activity; its result is
        // fed back two lines below.
        Intent enable = shadowOf(page.activity).getNextStartedActivity();
        assertEquals("android.bluetooth.adapter.action.REQUEST_ENABLE", enable.getAction());
        shadowOf(host.adapter).setEnabled(true);
        shadowOf(page.activity).receiveResult(enable, Activity.RESULT_OK, null);
        // Once the enable result arrives, the app connects and answers callback 2.
        assertEquals("javascript:ygj.callback(2,true,\"" + STATUS_1 + "\");", page.awaitJs("javascript:ygj.callback(2,"));

        // Closing the input feeder ends the socket's stream, which the app reports to the page as
        // a lost channel with errorCode -10003.
        shadowOf(host.socket()).getInputStreamFeeder().close();
        assertEquals("javascript:statusListener('{\\\"errorCode\\\":-10003,\\\"status\\\":1}')", page.awaitJs("javascript:statusListener("));
        assertEquals(addressAnswer(""), connectedAddress(3));
    }

    @Test
    public void savedPrinterIsReconnectedWhenMainActivityStartsButNotOnTv() throws Exception {
        SharePreferenceUtil.savePrinterAddress(host.app, PrinterHost.ADDRESS);
        ShadowLooper.idleMainLooper(); // the print service is bound before the activity starts
        // With deviceType 1 the saved printer must not be dialled, so the print util holds no
        // address.
        AppContext.deviceType = 1;
        page = new Page();
        assertNull(PrinterUtil.getmPrinterUtil(host.app).getAddress());
        page.close();
        host.close();
        // A fresh host gives the second page a new socket to connect.
        host = new PrinterHost();
        ShadowLooper.idleMainLooper();
        AppContext.deviceType = 0;
        page = new Page();
        awaitConnected(host.socket(), true);
        assertEquals(addressAnswer(PrinterHost.ADDRESS), connectedAddress(0));
    }

    @Test
    public void bluetoothOffDisconnectsAndOnReconnectsTheSavedPrinter() throws Exception {
        SharePreferenceUtil.savePrinterAddress(host.app, PrinterHost.ADDRESS);
        // No connect call is made: the connection comes only from the saved address.
        page = new Page(); // the print service connects after onCreate and reconnects the printer
        BluetoothSocket socket = host.socket();
        awaitConnected(socket, true);
        assertEquals(addressAnswer(PrinterHost.ADDRESS), connectedAddress(0));

        bluetooth(false);
        awaitConnected(socket, false);
        assertEquals(addressAnswer(""), connectedAddress(1));
        // The reconnect is checked on the socket that host.socket() gives after this reset, not on
        // the one closed above.
        ShadowBluetoothDevice.reset();
        bluetooth(true);
        awaitConnected(host.socket(), true);
        assertEquals(addressAnswer(PrinterHost.ADDRESS), connectedAddress(2));
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void printSendsHeadQrCodeOfParamTailAndCutOrToastsWithoutPrinter() throws Exception {
        page = new Page();
        String param = "order=20240501-0042";
        String receipt = "{\"print\":{\"ticketOrder\":\""
                + Base64.encodeToString(("小票头\n^" + param + "^合计 12.00\n").getBytes("UTF-8"), Base64.NO_WRAP) + "\"}}";
        page.call("print", receipt);
        // With no printer connected, print only shows this toast and writes nothing.
        assertEquals("请前往设置界面连接打印机", ShadowToast.getTextOfLatestToast());
        assertEquals(0, PosprinterService.getWrittenBytes().length);

        // The socket is made before connecting so that its buffer holds the whole receipt.
        host.socket(); // room for the whole receipt
        assertEquals(STATUS_1, answer(0, "connectBluetoothPrinter", "{\"UUIDString\":\"" + PrinterHost.ADDRESS + "\"}", Page.FUNCTION));
        page.call("print", receipt);
        MainLooper.runUntil(() -> "打印成功".equals(ShadowToast.getTextOfLatestToast()));
        byte[] head = "小票头\n".getBytes("GBK");
        byte[] tail = "合计 12.00\n".getBytes("GBK");
        // An 8-byte raster header plus 288 rows of 36 bytes each. 288 dots / 8 dots per byte = 36,
        // so 8 + 10368 = 10376 bytes.
        int raster = 8 + 36 * 288;
        byte[] sent = PosprinterService.getWrittenBytes();
        // The extra 5 bytes are two line feeds followed by the 3-byte cut command 0x1D 0x56 0x01.
        assertEquals(head.length + raster + tail.length + 5, sent.length);
        assertArrayEquals(head, Arrays.copyOf(sent, head.length));
        // The raster header is GS v 0 with mode 0, width 36 bytes (low 36, high 0) and height 0x20
        // + 1 * 256 = 288 rows.
        assertArrayEquals(new byte[]{0x1D, 0x76, 0x30, 0, 36, 0, 0x20, 1}, Arrays.copyOfRange(sent, head.length, head.length + 8));
        ByteArrayOutputStream end = new ByteArrayOutputStream();
        end.write(tail);
        end.write(new byte[]{0x0A, 0x0A, 0x1D, 0x56, 0x01});
        assertArrayEquals(end.toByteArray(), Arrays.copyOfRange(sent, head.length + raster, sent.length));

        // The raster, read back as dots, is the QR code of param.
        int[] dots = new int[288 * 288];
        for (int i = 0; i < dots.length; i++) {
            // Dots are packed most significant bit first: dot i sits in byte i / 8 under mask 0x80
            // >> (i % 8). For example, i = 9 is byte 1, mask 0x40. Rows are 36 whole bytes, so dot
            // i maps straight to row i / 288.
            boolean black = (sent[head.length + 8 + i / 8] & (0x80 >> (i % 8))) != 0;
            dots[i] = black ? 0xFF000000 : 0xFFFFFFFF;
        }
        BinaryBitmap bitmap = new BinaryBitmap(new HybridBinarizer(new RGBLuminanceSource(288, 288, dots)));
        // PURE_BARCODE lets the reader decode the unframed raster without first finding the code
        // in a larger image.
        assertEquals(param, new QRCodeReader().decode(bitmap,
                Collections.singletonMap(DecodeHintType.PURE_BARCODE, Boolean.TRUE)).getText());
    }

    @Test
    @Config(instrumentedPackages = "com.smart.android.printer.PrinterUtil") // PrinterUtil's clock is Robolectric's
    public void receiptsPrintedTogetherEachGetTheirOwnQrImage() throws Exception {
        page = new Page();
        host.socket();
        assertEquals(STATUS_1, answer(0, "connectBluetoothPrinter", "{\"UUIDString\":\"" + PrinterHost.ADDRESS + "\"}", Page.FUNCTION));
        String receipts = "";
        for (int i = 0; i < 3; i++) {
            receipts += ",\"t" + i + "\":\"" + Base64.encodeToString(("H\n^p" + i + "^T\n").getBytes("UTF-8"), Base64.NO_WRAP) + "\"";
        }
        page.call("print", "{\"print\":{" + receipts.substring(1) + "}}");
        // That clock stands still while the main looper is not run: the jobs start in the same millisecond.
        int receipt = 2 + 8 + 36 * 288 + 2 + 5; // head, QR raster, tail, cut
        // Polls for at most 2000 × 10 ms until all three receipts have been written.
        for (int i = 0; i < 2000 && PosprinterService.getWrittenBytes().length < 3 * receipt; i++) {
            Thread.sleep(10);
        }
        // Three qr_ files show that jobs starting in the same millisecond each wrote their own
        // image rather than sharing one.
        assertEquals(3, host.app.getFilesDir().list((dir, name) -> name.startsWith("qr_")).length);
    }

    @Test
    public void refreshPrintersFillsThePrinterMapWithTheBackendsBluetoothPrinters() throws Exception {
        server.addPrinter("7", "Bar", PrinterHost.ADDRESS, 0, Printer.CONNECTTYPE_BLUETOOTH);
        // The backend offers one Bluetooth printer and one socket printer.
        server.addPrinter("8", "Kitchen", "127.0.0.1", 9100, Printer.CONNECTTYPE_SOCKET);
        page = new Page();
        page.call("refreshPrinters");
        Map<String, Printer> printers = ((AppContext) host.app).printerMap;
        // The refresh fills the map asynchronously, so the main looper runs until an entry shows
        // up.
        MainLooper.runUntil(() -> !printers.isEmpty());
        // Only the Bluetooth printer, id 7, enters the map, and its ip field holds the Bluetooth
        // address.
        assertEquals(Collections.singleton("7"), printers.keySet());
        assertEquals(PrinterHost.ADDRESS, printers.get("7").getIp());
    }
}
