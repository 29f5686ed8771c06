// Stand-in for a network receipt printer (ESC/POS over TCP): keeps every byte it is sent and
// answers each status query GS a 0xFF with a 4-byte status (or stays silent, or resets the
// connection, as a printer switched off or reset does).
package standin;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.concurrent.atomic.AtomicInteger;

public class NetworkPrinter {

    private static final byte[] QUERY = {0x1D, 0x61, (byte) 0xFF};
    private static final byte[] NORMAL = {0x14, 0x00, 0x00, 0x0F};

    private final ServerSocket server;
    private final ByteArrayOutputStream received = new ByteArrayOutputStream();
    private volatile byte[] status = NORMAL;
    private final AtomicInteger open = new AtomicInteger();

    /**
     * Listens on 127.0.0.1 at a free port.
     */
    public NetworkPrinter() throws IOException {
        server = new ServerSocket(0, 50, InetAddress.getByName("127.0.0.1"));
        daemon(this::accept);
    }

    public int port() {
        return server.getLocalPort();
    }

    /**
     * Every byte received so far, over all connections.
     */
    public byte[] received() {
        synchronized (received) {
            return received.toByteArray();
        }
    }

    /**
     * The 4 bytes answered to a status query from now on, e.g. paper error 1C 00 0C 0F; no bytes
     * keep the printer silent, and null resets the connection instead of answering.
     */
    public void setStatus(byte[] status) {
        this.status = status;
    }

    /**
     * Connections accepted and not yet closed.
     */
    public int openConnections() {
        return open.get();
    }

    public void close() throws IOException {
        server.close();
    }

    private void accept() {
        try {
            while (true) {
                Socket socket = server.accept();
                open.incrementAndGet();
                daemon(() -> serve(socket));
            }
        } catch (IOException closed) {
            // close() ends the listener.
        }
    }

    /**
     * Keeps the bytes of one connection and answers each status query found in them.
     */
    private void serve(Socket socket) {
        try (Socket s = socket) {
            InputStream in = new BufferedInputStream(s.getInputStream());
            int matched = 0;
            for (int b; (b = in.read()) != -1; ) {
                synchronized (received) {
                    received.write(b);
                }
                matched = (byte) b == QUERY[matched] ? matched + 1 : (byte) b == QUERY[0] ? 1 : 0;
                if (matched == QUERY.length) {
                    if (status == null) {
                        s.setSoLinger(true, 0);
                        return;
                    }
                    s.getOutputStream().write(status);
                    matched = 0;
                }
            }
        } catch (IOException gone) {
            // The library closed or dropped the connection.
        } finally {
            open.decrementAndGet();
        }
    }

    private static void daemon(Runnable task) {
        Thread thread = new Thread(task, "NetworkPrinter");
        thread.setDaemon(true);
        thread.start();
    }
}
