/*
 * Drives PrintMonitorManager end to end under Robolectric against a local BackendServer and a
 * NetworkPrinter socket. The server lists printers and collects status reports, and the printer
 * records the bytes it receives and answers with a status the test sets. Each test calls start,
 * which hands the manager the list and report URLs and waits until its static printer list holds
 * P1 at the device's port. Jobs then go in through print, and runUntil steps the paused main
 * looper until the device bytes, the server reports or the saved id file show the result. The
 * manager's state is static, so tests inspect the shared list and ygj.txt.
 */
package com.fenbevel.print.printmanager.print.manager;

import android.app.Application;
import android.os.SystemClock;
import android.util.Base64;

import com.android.volley.NetworkDispatcher;
import com.fenbevel.print.printmanager.print.Printer;
import com.fenbevel.print.printmanager.print.define.PrinterModel;
import com.fenbevel.print.printmanager.print.file.FileService;
import com.fenbevel.print.printmanager.print.status.ConnectStatus;
import com.fenbevel.print.printmanager.print.status.ProgramStatus;
import com.fenbevel.print.printmanager.print.status.WorkStatus;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import standin.BackendServer;
import standin.NetworkPrinter;

import static com.fenbevel.print.printmanager.print.MainLooper.runUntil;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class PrintMonitorManagerTest {
    /**
     * The tests expect a job to reach the device as its body, then CUT, then QUERY; sendNormal
     * writes QUERY alone and cutPaper writes CUT alone.
     */
    private static final byte[] CUT = {0x0A, 0x1D, 0x56, 0x42, 0x00};
    private static final byte[] QUERY = {0x1D, 0x61, (byte) 0xFF};

    /**
     * Serves as the manager's context and as the context for FileService reads of ygj.txt.
     */
    private final Application app = RuntimeEnvironment.getApplication();
    /** PrintMonitorManager's own printer list; start replaces its contents. */
    private final List<Printer> printers = PrintMonitorManager.getPrinterList(new ArrayList<>());
    private final BackendServer server = new BackendServer();
    private NetworkPrinter device;

    @Before
    public void setUp() throws Exception {
        server.start(0);
        device = new NetworkPrinter();
    }

    @After
    public void tearDown() throws Exception {
        server.stop();
        device.close();
    }

    @Test
    public void startReplacesPrinterListAndReadsBackPrintedIds() throws Exception {
        // Seeds two comma-terminated msgids so the test can show that start loads saved ids and
        // queryDB finds them.
        new FileService(app).save("ygj.txt", "L1a,L1b,");
        PrinterModel stale = new PrinterModel();
        stale.ID = "old";
        stale.IP = "127.0.0.1";
        stale.Port = 9;
        // Listed before start so the test can show start drops it and keeps only the server's P1.
        PrintMonitorManager.addPrinterInList(stale);

        start();

        assertEquals(1, printers.size());
        Printer p = printers.get(0);
        assertEquals("P1", p.getID());
        assertEquals("bar", p.getPrintName());
        assertEquals("127.0.0.1", p.getIp());
        assertEquals(device.port(), p.getPort());
        assertTrue(PrintMonitorManager.queryDB("L1a") && PrintMonitorManager.queryDB("L1b"));
    }

    @Test
    public void printJobReachesPrinterAndItsResultTheServer() throws Exception {
        start();
        print("L2_1200_3", "hello");

        // The msgid is the key up to its first underscore, so L2 is saved as "L2," in the id file;
        // the wait needs that and the single report.
        runUntil(() -> savedIds().contains("L2,") && server.reports().size() == 1);

        assertArrayEquals(bytes("hello".getBytes(), CUT, QUERY), device.received());
        assertEquals(1, server.reports().size());
        Map<String, String> report = server.reports().get(0);
        assertEquals("tok", report.get("token"));
        assertEquals("1", report.get("platform"));
        assertEquals("1", report.get("result"));
        // The description is the printer name followed by the status text.
        assertEquals("bar打印机返回正常", report.get("resultDesc"));
        assertEquals("P1", report.get("printerId"));
        // The report id is the whole key, not only the msgid.
        assertEquals("L2_1200_3", report.get("id"));
        assertTrue(savedIds().contains("L2,"));

        print("L2_1200_3", "hello"); // printed: not queued again
        // The mission lookup still returns an object for L2, and its null msgid is how the test
        // sees that the second job was not queued.
        assertNull(PrintMonitorManager.getMissionById("L2").getMsgid());
    }

    @Test
    public void paperErrorFromPrinterIsReportedAsFailure() throws Exception {
        start();
        // A status answer the manager reads as a paper error, so the report carries result 0 and
        // F7 is not saved.
        device.setStatus(new byte[]{0x1C, 0x00, 0x0C, 0x0F});
        print("F7_1200_1", "x");

        runUntil(() -> !server.reports().isEmpty());

        Map<String, String> report = server.reports().get(0);
        assertEquals("0", report.get("result"));
        assertEquals("bar纸张错误或卡纸", report.get("resultDesc"));
        assertEquals("F7_1200_1", report.get("id"));
        assertFalse(PrintMonitorManager.queryDB("F7"));
    }

    @Test
    public void statusCodesAreReportedWithResultAndText() throws Exception {
        start();
        // Only code 1 counts as success and only then is the msgid saved; every other code has its
        // own text at the same index in texts.
        int[] codes = {1, 7, 8, 9, 10, 11};
        String[] texts = {"打印机返回正常", "纸张错误或卡纸", "打印机头抬起", "切刀错误状态",
                "无法识别的消息返回", "消息返回超时"};
        for (int code : codes) {
            // The arguments are the printer name, sort, msgid, code, printer id and time, so the
            // report id is msgid_time_sort, for example C7_1200_2.
            PrintMonitorManager.sendServerMsgOfPrinter("bar", "2", "C" + code, code, "P1", "1200");
        }

        runUntil(() -> server.reports().size() == codes.length);

        // Reports are matched by id rather than by the order they arrive in.
        Map<String, Map<String, String>> byId = new HashMap<>();
        for (Map<String, String> report : server.reports()) {
            byId.put(report.get("id"), report);
        }
        for (int i = 0; i < codes.length; i++) {
            Map<String, String> report = byId.get("C" + codes[i] + "_1200_2");
            assertEquals(codes[i] == 1 ? "1" : "0", report.get("result"));
            assertEquals("bar" + texts[i], report.get("resultDesc"));
            assertEquals(codes[i] == 1, PrintMonitorManager.queryDB("C" + codes[i]));
        }
    }

    @Test
    public void printerControlQueriesCutsConnectsAndPausesTheQueue() throws Exception {
        start();
        Printer p = printers.get(0);
        // Opening the socket and waiting for CONNECTED_SUCCESS makes the writes that follow go to
        // a live connection.
        PrintMonitorManager.getInstance().reLinkPrinter();
        runUntil(() -> p.getConnectState() == ConnectStatus.CONNECTED_SUCCESS);
        assertEquals(ConnectStatus.CONNECTED_SUCCESS, p.getConnectState());

        PrintMonitorManager.sendNormal();
        PrintMonitorManager.cutPaper("bar");
        // The wait ends once 8 bytes have arrived (QUERY 3 plus CUT 5).
        runUntil(() -> device.received().length == QUERY.length + CUT.length);
        assertArrayEquals(bytes(QUERY, CUT), device.received());

        // While the printer is closed, a job is held and the device gets no new bytes.
        PrintMonitorManager.setOpenAndClosePrinter(false);
        print("L3_1200_1", "held");
        // Uptime moves only as runUntil idles Robolectric's main looper, so this lets two seconds
        // of looper time pass.
        long until = SystemClock.uptimeMillis() + 2000;
        runUntil(() -> SystemClock.uptimeMillis() >= until);
        assertArrayEquals(bytes(QUERY, CUT), device.received());

        PrintMonitorManager.setOpenAndClosePrinter(true);
        runUntil(() -> server.reports().size() == 1);
        // Reopening releases the held job, which is written in the usual body, CUT, QUERY order
        // after the earlier bytes.
        assertArrayEquals(bytes(QUERY, CUT, "held".getBytes(), CUT, QUERY), device.received());
    }

    @Test
    public void statusAnswerThatComesBeforeTheQueryCallReturnsIsRead() throws Exception {
        start();
        Printer p = printers.get(0);
        PrintMonitorManager.getInstance().reLinkPrinter();
        runUntil(() -> p.getConnectState() == ConnectStatus.CONNECTED_SUCCESS);
        // Holds the calling thread once the query is written (the printer logs it there) until
        // the printer's answer has arrived, as with a printer that answers at once.
        PrintStream out = System.out;
        // Only the test thread is delayed, so the device's answer arrives after the query is
        // written but before sendNormal returns.
        Thread caller = Thread.currentThread();
        // Wraps the real stream with autoflush so log lines still reach the console.
        System.setOut(new PrintStream(out, true) {
            @Override
            public void println(String line) {
                super.println(line);
                if (Thread.currentThread() == caller && line.endsWith("Successfully wrote message")) {
                    try {
                        Thread.sleep(500);
                    } catch (InterruptedException e) {
                        throw new RuntimeException(e);
                    }
                }
            }
        });
        try {
            PrintMonitorManager.sendNormal();
        } finally {
            // Restored in finally so that a throwing sendNormal still leaves System.out as it was
            // for later tests.
            System.setOut(out);
        }

        assertArrayEquals(QUERY, device.received());
        // The early answer must still be read: the device got only QUERY, and the work and program
        // states are NONE.
        assertEquals(WorkStatus.NONE_WORK, p.getWorkState());
        assertEquals(ProgramStatus.NONE_PROGRAM, p.getProgramState());
    }

    @Test
    public void printerWithoutNameOrIpIsNotListed() {
        PrinterModel noIp = new PrinterModel();
        noIp.ID = "A";
        noIp.printerName = "bar";
        noIp.Port = 9100;
        PrinterModel noName = new PrinterModel();
        noName.ID = "B";
        noName.IP = "127.0.0.1";
        noName.Port = 9100;
        PrinterModel ok = new PrinterModel();
        ok.ID = "C";
        ok.printerName = "bar";
        ok.IP = "127.0.0.1";
        ok.Port = 9100;
        // Empties the shared list so that the size check counts only what the two calls below add.
        PrintMonitorManager.clearList();

        PrintMonitorManager.getPrinterListJson(new ArrayList<>(Arrays.asList(noName)));
        // Both list calls skip a model without a name or an IP, so only C ends up listed.
        PrintMonitorManager.getPrinterList(new ArrayList<>(Arrays.asList(noIp, ok)));

        assertEquals(1, printers.size());
        assertEquals("C", printers.get(0).getID());
    }

    @Test
    public void fileNamedInChineseIsReadBack() throws Exception {
        new FileService(app).save("收据", "a,");

        assertEquals("a,", new FileService(app).read("收据"));
    }

    @Test
    public void connectionsLetGoAreClosed() throws Exception {
        start();
        Printer p = printers.get(0);
        PrintMonitorManager.getInstance().reLinkPrinter();
        // Waits on both the manager's state and the device's connection count, since one can lag
        // the other.
        runUntil(() -> p.getConnectState() == ConnectStatus.CONNECTED_SUCCESS && device.openConnections() == 1);
        PrintMonitorManager.setOpenAndClosePrinter(false);
        // Closing the printer must also close its socket.
        runUntil(() -> device.openConnections() == 0);
        assertEquals(0, device.openConnections());

        PrintMonitorManager.setOpenAndClosePrinter(true);
        device.setStatus(new byte[0]); // never answers, so the job times out
        print("S_1200_1", "x");
        // The job opens a new connection; the next wait needs it closed again and the timeout
        // reported.
        runUntil(() -> device.openConnections() == 1);
        runUntil(() -> device.openConnections() == 0 && !server.reports().isEmpty());
        assertEquals(0, device.openConnections());
        assertEquals("0", server.reports().get(0).get("result"));
    }

    @Test
    public void connectedJobIsNotTakenForAConnectTimeout() throws Exception {
        start();
        long t0 = SystemClock.uptimeMillis(); // the printer's timer started within 100 ms before
        Printer p = printers.get(0);
        PrintMonitorManager.getInstance().reLinkPrinter();
        runUntil(() -> p.getConnectState() == ConnectStatus.CONNECTED_SUCCESS);
        // The job starts at about t0 + 8 s, so it is still in flight when the connect watch passes
        // at about t0 + 11 s.
        idleUntil(t0 + 8000);
        device.setStatus(new byte[0]); // still printing, no answer yet
        print("W_1200_1", "long");

        idleUntil(t0 + 14000); // past the connect watch's third pass (about t0 + 11 s)

        // That pass must not treat the printing job as a failed connect: the state stays
        // connected, the mission keeps msgid W and no report is sent.
        assertEquals(ConnectStatus.CONNECTED_SUCCESS, p.getConnectState());
        assertEquals("W", PrintMonitorManager.getMissionById("W").getMsgid());
        assertTrue(server.reports().isEmpty());
    }

    @Test
    public void printerResetDuringAJobLetsTheNextJobPrint() throws Exception {
        start();
        device.setStatus(null); // resets the connection, as when switched off
        print("R_1200_1", "x");
        // 9 bytes is the body x, CUT and QUERY (1 + 5 + 3), and the connection must be closed
        // before the next job.
        runUntil(() -> device.received().length == 9 && device.openConnections() == 0);
        // An answer the manager treats as normal, so R2 is saved once it prints.
        device.setStatus(new byte[]{0x14, 0x00, 0x00, 0x0F});
        print("R2_1200_1", "y");

        runUntil(() -> PrintMonitorManager.queryDB("R2"));

        assertTrue(PrintMonitorManager.queryDB("R2"));
    }

    @Test
    public void jobWithoutMsgidDoesNotHoldUpTheQueue() throws Exception {
        start();
        // Splitting "_1200_1" on "_" gives an empty msgid, and the job after it must still print.
        print("_1200_1", "x");
        print("Q_1200_2", "y");

        runUntil(() -> PrintMonitorManager.queryDB("Q"));

        assertTrue(PrintMonitorManager.queryDB("Q"));
    }

    @Test
    public void statusReportsShareOneRequestQueue() throws Exception {
        start();
        // Counts Volley dispatcher threads before sending; a new request queue per report would
        // raise this count.
        long before = dispatchers();
        for (int i = 0; i < 3; i++) {
            PrintMonitorManager.sendServerMsgOfPrinter("bar", "1", "V" + i, 1, "P1", "1200");
        }

        runUntil(() -> server.reports().size() == 3);

        assertEquals(3, server.reports().size());
        assertEquals(before, dispatchers());
    }

    /** Starts the manager against the stand-in server, which lists printer P1 on the device. */
    private void start() throws InterruptedException {
        // The server lists P1 as "bar" at the device's port, which is what the assertions on the
        // printer read back.
        server.addPrinter("P1", "bar", "127.0.0.1", device.port());
        HashMap<String, String> params = new HashMap<>();
        params.put("token", "tok");
        PrintMonitorManager.start("tok", app, server.url() + "/printers", params,
                server.url() + "/printStatus");
        // An exact size and port show the server's list has replaced whatever was there.
        runUntil(() -> printers.size() == 1 && printers.get(0).getPort() == device.port());
    }

    /** Sends one job, keyed msgid_time_sort, to printer P1. */
    private static void print(String key, String body) {
        HashMap<String, String> jobs = new HashMap<>();
        // The body is sent Base64-encoded, keyed under printer id P1.
        jobs.put(key, Base64.encodeToString(body.getBytes(), Base64.DEFAULT));
        HashMap<String, HashMap<String, String>> map = new HashMap<>();
        map.put("P1", jobs);
        // The second argument is the msgid, for example L2 for L2_1200_3.
        PrintMonitorManager.getPrintDataMsg(map, key.split("_")[0]);
    }

    private static void idleUntil(long uptime) throws InterruptedException {
        runUntil(() -> SystemClock.uptimeMillis() >= uptime);
    }

    private static long dispatchers() {
        // A Volley RequestQueue starts its own NetworkDispatcher threads, so live threads of that
        // type show how many queues are running.
        return Thread.getAllStackTraces().keySet().stream().filter(t -> t instanceof NetworkDispatcher).count();
    }

    private String savedIds() {
        try {
            return new FileService(app).read("ygj.txt");
        } catch (Exception none) {
            return "";
        }
    }

    /**
     * Joins the arrays in argument order to build an expected byte stream.
     */
    private static byte[] bytes(byte[]... parts) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        for (byte[] part : parts) {
            out.write(part, 0, part.length);
        }
        return out.toByteArray();
    }
}
