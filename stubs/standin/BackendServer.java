// Stand-in for the backend HTTP server that the print library posts to: url_printer (/printers)
// answers the printer list from this server's records, url_server (/printStatus) records each
// print status report.
package standin;

import com.google.gson.Gson;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class BackendServer {

    /**
     * Answers one request, given its query and form parameters, with an object sent as JSON.
     */
    private interface Endpoint {
        Object answer(Map<String, String> params);
    }

    private final List<Map<String, String>> printers = new ArrayList<>();
    private final List<Map<String, String>> reports = new ArrayList<>();
    private HttpServer server;

    /**
     * Listens on 127.0.0.1 at port, or on any free port for 0.
     */
    public void start(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        handle("/printers", params -> {
            synchronized (this) {
                return reply(1, new ArrayList<>(printers));
            }
        });
        handle("/printStatus", params -> {
            synchronized (this) {
                reports.add(params);
            }
            return reply(1, "");
        });
        server.start();
    }

    public void stop() {
        server.stop(0);
    }

    public String url() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    /**
     * Adds a printer record to the list /printers answers; the port goes out as text.
     */
    public synchronized void addPrinter(String id, String name, String ip, int port) {
        Map<String, String> printer = new LinkedHashMap<>();
        printer.put("id", id);
        printer.put("name", name);
        printer.put("ip", ip);
        printer.put("port", String.valueOf(port));
        printers.add(printer);
    }

    /**
     * The form fields of each status report received, oldest first.
     */
    public synchronized List<Map<String, String>> reports() {
        return new ArrayList<>(reports);
    }

    private void handle(String path, Endpoint endpoint) {
        server.createContext(path, exchange -> {
            byte[] body = new Gson().toJson(endpoint.answer(params(exchange))).getBytes("UTF-8");
            exchange.getResponseHeaders().set("Content-Type", "application/json; charset=UTF-8");
            exchange.sendResponseHeaders(200, body.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        });
    }

    /**
     * Query and application/x-www-form-urlencoded body parameters, decoded.
     */
    private static Map<String, String> params(HttpExchange exchange) throws IOException {
        Map<String, String> params = new HashMap<>();
        String[] texts = {exchange.getRequestURI().getRawQuery(), read(exchange.getRequestBody())};
        for (String text : texts) {
            if (text == null || text.isEmpty()) {
                continue;
            }
            for (String pair : text.split("&")) {
                int eq = pair.indexOf('=');
                String key = eq < 0 ? pair : pair.substring(0, eq);
                String value = eq < 0 ? "" : pair.substring(eq + 1);
                params.put(URLDecoder.decode(key, "UTF-8"), URLDecoder.decode(value, "UTF-8"));
            }
        }
        return params;
    }

    private static String read(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[1024];
        for (int len; (len = in.read(buf)) != -1; ) {
            out.write(buf, 0, len);
        }
        return out.toString("UTF-8");
    }

    private static Map<String, Object> reply(int status, Object data) {
        Map<String, Object> reply = new LinkedHashMap<>();
        reply.put("status", status);
        reply.put("data", data);
        return reply;
    }
}
