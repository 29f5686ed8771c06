// Stand-in for the backend HTTP server that the print library and the app talk to: url_printer
// (/printers) answers the printer list from this server's records, url_server (/printStatus)
// records each print status report; the app's printer search, MQTT pre-login, version check and
// image upload endpoints, and plain file downloads (/files/...).
package standin;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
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
import java.util.regex.Pattern;

public class BackendServer {

    /**
     * Answers one request, given its query and form parameters, with an object sent as JSON.
     */
    private interface Endpoint {
        Object answer(Map<String, String> params);
    }

    private final List<Map<String, String>> printers = new ArrayList<>();
    private final List<Map<String, String>> reports = new ArrayList<>();
    private final List<Map<String, String>> logins = new ArrayList<>();
    private final List<Map<String, Object>> versions = new ArrayList<>();
    private final Map<String, byte[]> files = new LinkedHashMap<>();
    private int versionStatus = 1;
    private final Gson gson = new GsonBuilder().serializeNulls().create();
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
        handle("/printer_doSearchPrinterList.do", params -> {
            List<Map<String, String>> found = new ArrayList<>();
            synchronized (this) {
                for (Map<String, String> printer : printers) {
                    if (printer.get("connectType").equals(params.get("connectType"))) {
                        found.add(printer);
                    }
                }
            }
            return reply(1, found);
        });
        handle("/openuser_preMQTTLogin.do", params -> {
            synchronized (this) {
                logins.add(params);
            }
            return reply(1, "");
        });
        handle("/upgradeversion_doCheckUpdate.do", params -> newestVersion(params));
        server.createContext("/file_uploadImg.do", exchange -> {
            String path = storeUpload(exchange.getRequestHeaders().getFirst("Content-Type"), readBytes(exchange.getRequestBody()));
            send(exchange, 200, gson.toJson(reply(1, path)).getBytes("UTF-8"));
        });
        server.createContext("/files/", exchange -> {
            byte[] file;
            synchronized (this) {
                file = files.get(exchange.getRequestURI().getPath());
            }
            send(exchange, file == null ? 404 : 200, file == null ? new byte[0] : file);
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
        addPrinter(id, name, ip, port, 1);
    }

    /**
     * A printer record with its connect type (1 socket, 2 Bluetooth), which the app's search filters
     * on.
     */
    public synchronized void addPrinter(String id, String name, String ip, int port, int connectType) {
        Map<String, String> printer = new LinkedHashMap<>();
        printer.put("id", id);
        printer.put("name", name);
        printer.put("ip", ip);
        printer.put("port", String.valueOf(port));
        printer.put("connectType", String.valueOf(connectType));
        printers.add(printer);
    }

    /**
     * The form fields of each status report received, oldest first.
     */
    public synchronized List<Map<String, String>> reports() {
        return new ArrayList<>(reports);
    }

    /**
     * The query parameters (mac, userId) of each MQTT pre-login, oldest first.
     */
    public synchronized List<Map<String, String>> logins() {
        return new ArrayList<>(logins);
    }

    /**
     * A version record as the version check answers it (belong, identifie, isHot, versionNum,
     * showUrl, ...).
     */
    public synchronized void addVersion(Map<String, Object> version) {
        versions.add(version);
    }

    /**
     * The status the version check answers with from now on (1 unless set), as a failed check.
     */
    public synchronized void setVersionStatus(int status) {
        versionStatus = status;
    }

    /**
     * Serves content at path (which starts with /files/), e.g. a voice pack or an APK.
     */
    public synchronized void putFile(String path, byte[] content) {
        files.put(path, content);
    }

    /**
     * The files served or uploaded, by path; uploads are kept under /files/upload/.
     */
    public synchronized Map<String, byte[]> files() {
        return new LinkedHashMap<>(files);
    }

    /**
     * The newest version of the asked belong whose identifie is above the one sent: hotIdentifie
     * for a hot version, identifie for a full one; data is null when there is none.
     */
    private synchronized Map<String, Object> newestVersion(Map<String, String> params) {
        Map<String, Object> newest = null;
        for (Map<String, Object> version : versions) {
            int identifie = ((Number) version.get("identifie")).intValue();
            boolean hot = Integer.valueOf(1).equals(version.get("isHot"));
            int sent = Integer.parseInt(params.get(hot ? "hotIdentifie" : "identifie"));
            if (version.get("belong").equals(params.get("belong")) && identifie > sent
                    && (newest == null || identifie > ((Number) newest.get("identifie")).intValue())) {
                newest = version;
            }
        }
        return reply(versionStatus, newest);
    }

    /**
     * Keeps the "file" part of a multipart/form-data upload as /files/upload/<key>/<n>.jpg, key being
     * the "key" part, and returns that path.
     */
    private synchronized String storeUpload(String contentType, byte[] body) throws IOException {
        String boundary = "--" + contentType.substring(contentType.indexOf("boundary=") + 9);
        String key = null;
        byte[] file = null;
        for (String part : new String(body, "ISO-8859-1").split(Pattern.quote(boundary))) {
            int headersEnd = part.indexOf("\r\n\r\n");
            if (headersEnd < 0) {
                continue;
            }
            String headers = part.substring(0, headersEnd);
            String content = part.substring(headersEnd + 4, part.length() - 2);
            if (headers.contains("name=\"file\"")) {
                file = content.getBytes("ISO-8859-1");
            } else if (headers.contains("name=\"key\"")) {
                key = new String(content.getBytes("ISO-8859-1"), "UTF-8");
            }
        }
        if (file == null) {
            throw new IOException("no file part");
        }
        String path = "/files/upload/" + key + "/" + (files.size() + 1) + ".jpg";
        files.put(path, file);
        return path;
    }

    private void handle(String path, Endpoint endpoint) {
        server.createContext(path, exchange -> {
            exchange.getResponseHeaders().set("Content-Type", "application/json; charset=UTF-8");
            send(exchange, 200, gson.toJson(endpoint.answer(params(exchange))).getBytes("UTF-8"));
        });
    }

    private static void send(HttpExchange exchange, int code, byte[] body) throws IOException {
        exchange.sendResponseHeaders(code, body.length == 0 ? -1 : body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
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
        return new String(readBytes(in), "UTF-8");
    }

    private static byte[] readBytes(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[1024];
        for (int len; (len = in.read(buf)) != -1; ) {
            out.write(buf, 0, len);
        }
        return out.toByteArray();
    }

    private static Map<String, Object> reply(int status, Object data) {
        Map<String, Object> reply = new LinkedHashMap<>();
        reply.put("status", status);
        reply.put("data", data);
        return reply;
    }
}
