package com.smart.android.printer;

import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothSocket;
import android.content.ComponentName;

import net.posprinter.service.PosprinterService;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

import java.io.PipedInputStream;
import java.io.PipedOutputStream;
import java.lang.reflect.Field;
import java.util.UUID;

import static org.robolectric.Shadows.shadowOf;

/**
 * What the device gives the Bluetooth printer code: Bluetooth on, and a fresh PrinterUtil (the
 * singleton outlives tests) binding the stand-in print service; as on a device, the binder arrives
 * when the main looper next runs (a Page's start runs it). Create it before the Page; close it
 * after the Page.
 */
public class PrinterHost {

    public static final String ADDRESS = "00:11:22:33:44:55";

    public final Application app = RuntimeEnvironment.getApplication();
    public final BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
    private final ServiceController<PosprinterService> service;

    public PrinterHost() throws Exception {
        reset();
        PosprinterService.clearWrittenBytes();
        service = Robolectric.buildService(PosprinterService.class).create();
        shadowOf(app).setComponentNameAndServiceForBindService(
                new ComponentName(app, PosprinterService.class), service.get().onBind(null));
        shadowOf(adapter).setEnabled(true);
        PrinterUtil.getmPrinterUtil(app);
    }

    /**
     * The one RFCOMM socket Robolectric gives every device (asked here through a device of its own),
     * its output made roomy enough for a whole receipt.
     */
    public BluetoothSocket socket() throws Exception {
        BluetoothSocket socket = adapter.getRemoteDevice("0F:0F:0F:0F:0F:0F").createRfcommSocketToServiceRecord(UUID.randomUUID());
        shadowOf(socket).setOutputStream(new PipedOutputStream(new PipedInputStream(1 << 16)));
        return socket;
    }

    public void close() throws Exception {
        service.destroy();
        reset();
    }

    private static void reset() throws Exception {
        Field field = PrinterUtil.class.getDeclaredField("mPrinterUtil");
        field.setAccessible(true);
        PrinterUtil old = (PrinterUtil) field.get(null);
        if (old != null) {
            old.unregisterBroadcastAndService();
        }
        field.set(null, null);
        PrinterUtil.bluetoothOpenStatus = false;
    }
}
