// Stand-in for the posprinter SDK's binder behind IMyBinder (net.posprinter, a device SDK): one
// RFCOMM (serial port profile) connection through the platform's BluetoothAdapter.
package net.posprinter.service;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothSocket;
import android.os.Binder;
import android.os.Handler;
import android.os.Looper;

import net.posprinter.posprinterface.IMyBinder;
import net.posprinter.posprinterface.ProcessData;
import net.posprinter.posprinterface.UiExecute;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Connecting and writing run in order on one worker thread, reading on its own thread; every
 * UiExecute callback is posted to the main thread.
 */
public class PosprinterBinder extends Binder implements IMyBinder {

    /** The standard serial port profile UUID. */
    static final UUID SPP_UUID = UUID.fromString("00001101-0000-1000-8000-00805F9B34FB");

    private final ExecutorService worker = Executors.newSingleThreadExecutor(runnable -> {
        Thread thread = new Thread(runnable, "posprinter-worker");
        thread.setDaemon(true);
        return thread;
    });

    private BluetoothSocket socket;
    private Thread reader;

    /**
     * Fails for an invalid address, when Bluetooth is off or missing, or when the RFCOMM socket
     * cannot be created or connected. On success the socket replaces any earlier connection.
     */
    @Override
    public void connectBtPort(final String address, final UiExecute execute) {
        worker.execute(() -> {
            BluetoothSocket opened = open(address);
            if (opened != null) {
                BluetoothSocket previous;
                synchronized (this) {
                    previous = socket;
                    socket = opened;
                    stopReader();
                }
                if (previous != null && previous != opened) {
                    closeQuietly(previous);
                }
            }
            report(execute, opened != null);
        });
    }

    /**
     * Reads the printer's input on a new thread and drops the data. When the input ends or fails,
     * the connection is dropped and onfailed is called, unless the reader was stopped by
     * disconnectCurrentPort, a new connection or a newer reader. onsucess is never called.
     */
    @Override
    public void acceptdatafromprinter(final UiExecute execute) {
        final BluetoothSocket current;
        final Thread thread;
        synchronized (this) {
            current = socket;
            if (current == null) {
                thread = null;
            } else {
                stopReader();
                thread = new Thread(() -> readUntilEnd(current, execute), "posprinter-reader");
                thread.setDaemon(true);
                reader = thread;
            }
        }
        if (thread == null) {
            report(execute, false);
        } else {
            thread.start();
        }
    }

    /** Closes the current socket; onfailed when there is none or closing throws. */
    @Override
    public void disconnectCurrentPort(UiExecute execute) {
        BluetoothSocket current;
        synchronized (this) {
            current = socket;
            socket = null;
            stopReader();
        }
        if (current == null) {
            report(execute, false);
            return;
        }
        try {
            current.close();
            report(execute, true);
        } catch (IOException e) {
            report(execute, false);
        }
    }

    /**
     * On the worker thread: asks processData for its arrays and writes them in order (null arrays
     * skipped), each one also added to PosprinterService's record once written. onfailed when not
     * connected or when writing throws.
     */
    @Override
    public void writeDataByYouself(final UiExecute execute, final ProcessData processData) {
        worker.execute(() -> {
            BluetoothSocket current;
            synchronized (this) {
                current = socket;
            }
            if (current == null) {
                report(execute, false);
                return;
            }
            try {
                List<byte[]> data = processData.processDataBeforeSend();
                OutputStream out = current.getOutputStream();
                if (data != null) {
                    for (byte[] bytes : data) {
                        if (bytes != null) {
                            out.write(bytes);
                            PosprinterService.recordWritten(bytes);
                        }
                    }
                }
                out.flush();
                report(execute, true);
            } catch (IOException | RuntimeException e) {
                report(execute, false);
            }
        });
    }

    /** Closes the connection without callbacks and stops the worker; used when the service ends. */
    void release() {
        BluetoothSocket current;
        synchronized (this) {
            current = socket;
            socket = null;
            stopReader();
        }
        if (current != null) {
            closeQuietly(current);
        }
        worker.shutdown();
    }

    // getDefaultAdapter is the adapter the app itself uses (PrinterUtil).
    @SuppressWarnings("deprecation")
    private static BluetoothSocket open(String address) {
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        if (adapter == null || !BluetoothAdapter.checkBluetoothAddress(address) || !adapter.isEnabled()) {
            return null;
        }
        BluetoothSocket opened = null;
        try {
            opened = adapter.getRemoteDevice(address).createRfcommSocketToServiceRecord(SPP_UUID);
            opened.connect();
            return opened;
        } catch (IOException | RuntimeException e) {
            // RuntimeException covers a SecurityException for a missing Bluetooth permission.
            if (opened != null) {
                closeQuietly(opened);
            }
            return null;
        }
    }

    private void readUntilEnd(BluetoothSocket from, UiExecute execute) {
        try {
            InputStream in = from.getInputStream();
            byte[] buffer = new byte[256];
            while (in.read(buffer) != -1) {
                // The printer's status bytes are not used.
            }
        } catch (IOException | RuntimeException e) {
            // The read channel failed: treated like its end.
        }
        synchronized (this) {
            if (reader != Thread.currentThread()) {
                return;
            }
            reader = null;
            if (socket == from) {
                socket = null;
            }
        }
        closeQuietly(from);
        report(execute, false);
    }

    /** Callers hold the lock. Interrupting unblocks a reader waiting on a stream that honours it. */
    private void stopReader() {
        if (reader != null) {
            reader.interrupt();
            reader = null;
        }
    }

    private static void closeQuietly(BluetoothSocket toClose) {
        try {
            toClose.close();
        } catch (IOException ignored) {
            // Nothing more to do with a socket that cannot close.
        }
    }

    private static void report(final UiExecute execute, final boolean success) {
        if (execute == null) {
            return;
        }
        new Handler(Looper.getMainLooper()).post(() -> {
            if (success) {
                execute.onsucess();
            } else {
                execute.onfailed();
            }
        });
    }
}
