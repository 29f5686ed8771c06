// Stand-in for the posprinter SDK's PosprinterService (net.posprinter, a device SDK): a bound
// service whose binder drives the Bluetooth printer.
package net.posprinter.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import java.io.ByteArrayOutputStream;

public class PosprinterService extends Service {

    /** The stand-in's record of bytes sent to printers (see getWrittenBytes). */
    private static final ByteArrayOutputStream WRITTEN = new ByteArrayOutputStream();

    private final PosprinterBinder binder = new PosprinterBinder();

    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }

    @Override
    public void onDestroy() {
        binder.release();
        super.onDestroy();
    }

    /**
     * Stand-in record, not part of the SDK: a copy of every byte any binder has written to a
     * printer socket, in order, since the process started or clearWrittenBytes was last called.
     */
    public static byte[] getWrittenBytes() {
        synchronized (WRITTEN) {
            return WRITTEN.toByteArray();
        }
    }

    /** Stand-in record, not part of the SDK: empties the record of getWrittenBytes. */
    public static void clearWrittenBytes() {
        synchronized (WRITTEN) {
            WRITTEN.reset();
        }
    }

    static void recordWritten(byte[] data) {
        synchronized (WRITTEN) {
            WRITTEN.write(data, 0, data.length);
        }
    }
}
