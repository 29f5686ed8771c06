/*
 * Runs the print library once against a local backend server and a local network printer. The
 * server's printer list points printer 7 at the device's port, the manager fetches that list into
 * the list it handed out, a job for printer 7 goes to the device, and the outcome is reported back
 * to the server. Each step waits with runUntil for the previous step's asynchronous result.
 */
package example;

import android.util.Base64;

import com.fenbevel.print.printmanager.print.Printer;
import com.fenbevel.print.printmanager.print.manager.PrintMonitorManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import standin.BackendServer;
import standin.NetworkPrinter;

import static com.fenbevel.print.printmanager.print.MainLooper.runUntil;
import static org.junit.Assert.assertEquals;

/**
 * The print library against the stand-ins: the manager loads its printer from the server, prints
 * one receipt on it and reports the result. Run it with
 * mvn -B -q test -Dtest=PrintLibraryExample -Dsurefire.failIfNoSpecifiedTests=false
 */
@RunWith(RobolectricTestRunner.class)
public class PrintLibraryExample {

    @Test
    public void printOneReceipt() throws Exception {
        BackendServer server = new BackendServer();
        server.start(0);
        NetworkPrinter device = new NetworkPrinter();
        server.addPrinter("7", "kitchen", "127.0.0.1", device.port());
        // The returned list is filled only after start has loaded the printers, which is why it is
        // polled below.
        List<Printer> printers = PrintMonitorManager.getPrinterList(new ArrayList<>());

        PrintMonitorManager.start("token-1", RuntimeEnvironment.getApplication(),
                server.url() + "/printers", new HashMap<>(), server.url() + "/printStatus");
        runUntil(() -> !printers.isEmpty());

        HashMap<String, String> receipts = new HashMap<>();
        receipts.put("order42_1200_1", Base64.encodeToString("Fried rice x1\n".getBytes(), Base64.DEFAULT));
        HashMap<String, HashMap<String, String>> jobs = new HashMap<>();
        // The outer key must be the printer id given to addPrinter; the inner key is the receipt
        // id the report carries back with result 1.
        jobs.put("7", receipts);
        PrintMonitorManager.getPrintDataMsg(jobs, "order42");
        runUntil(() -> !server.reports().isEmpty());

        Map<String, String> report = server.reports().get(0);
        StringBuilder hex = new StringBuilder();
        for (byte b : device.received()) {
            // Each received byte is logged as two hex digits and a space.
            hex.append(String.format("%02X ", b));
        }
        System.out.println("[example] printers from the server: " + printers.get(0).getPrintName() + " at "
                + printers.get(0).getIp() + ":" + printers.get(0).getPort());
        System.out.println("[example] printer received (body, page cut, status query): " + hex);
        System.out.println("[example] server recorded: " + report);
        assertEquals("order42_1200_1", report.get("id"));
        assertEquals("1", report.get("result"));
        server.stop();
        device.close();
    }
}
