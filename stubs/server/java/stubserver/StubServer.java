// Replacement for the app's REST server: a small HTTP server on 127.0.0.1 (the JDK's com.sun.net.httpserver
// and Gson) that answers every ApiService endpoint under /api/v1/ from the data Store keeps, the geocoding
// query under /maps/api/geocode/json, placeholder pictures under /static/ and uploaded ones under /uploads/.
package stubserver;

import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class StubServer {
    private static final Pattern NAME = Pattern.compile("[; ]name=\"([^\"]*)\"");
    private final HttpServer http;
    private volatile Store store;
    private final java.util.concurrent.atomic.AtomicInteger calls = new java.util.concurrent.atomic.AtomicInteger();
    private final java.util.concurrent.atomic.AtomicInteger open = new java.util.concurrent.atomic.AtomicInteger();
    private final Map<String, Map<String, String>> lastParams = new java.util.concurrent.ConcurrentHashMap<>();
    private final Map<String, Object[]> failing = new java.util.concurrent.ConcurrentHashMap<>();

    private StubServer(HttpServer http) throws IOException {
        this.http = http;
        this.store = new Store("http://127.0.0.1:" + port());
    }

    /** Starts a server on 127.0.0.1 at the given port (0: a free one), with the seed data loaded afresh. */
    public static StubServer start(int port) throws IOException {
        HttpServer http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        StubServer server = new StubServer(http);
        http.createContext("/", server::handle);
        http.start();
        return server;
    }

    public int port() {
        return http.getAddress().getPort();
    }

    public String baseUrl() {
        return "http://127.0.0.1:" + port() + "/api/v1/";
    }

    public String geocodeUrl() {
        return "http://127.0.0.1:" + port() + "/maps/api/geocode/json";
    }

    public void stop() {
        http.stop(0);
    }

    /** Loads the seed data afresh, dropping whatever earlier calls changed. */
    public void reset() {
        store = new Store("http://127.0.0.1:" + port());
        lastParams.clear();
        failing.clear();
    }

    /**
     * Until reset, every call of this endpoint gets this HTTP status and raw body (a gateway's error page,
     * say) instead of the store's answer; status 0 drops the connection with no answer, as a lost network does.
     */
    public void fail(String endpoint, int status, String body) {
        failing.put(endpoint, new Object[] {status, body});
    }

    /** The last one-time code sent by "SMS" to this number (with or without its dial code). */
    public String lastCode(String mobileNumber) {
        return store.lastCode(mobileNumber);
    }

    /** The token stays known but expires: protected calls get 401 and tokenRefresh renews it. */
    public void expireToken(String token) {
        store.expireToken(token);
    }

    /** The form fields the app sent on its last call of this endpoint (null if none since the last start or reset). */
    public Map<String, String> lastParams(String endpoint) {
        return lastParams.get(endpoint);
    }

    /** How many requests have come in since the start; with answering(), tells a test when the app is waiting. */
    public int calls() {
        return calls.get();
    }

    /** Whether a request is still being answered. */
    public boolean answering() {
        return open.get() > 0;
    }

    /** Marks the user deleted, so that tokenRefresh answers userDeletedFlag 1. */
    public void deleteUser(String mobileNumber) {
        store.deleteUser(mobileNumber);
    }

    public static void main(String[] args) throws IOException {
        StubServer server = start(args.length > 0 ? Integer.parseInt(args[0]) : 8080);
        System.out.println("Server at " + server.baseUrl() + " (geocoding at " + server.geocodeUrl() + ")");
    }

    private void handle(HttpExchange ex) throws IOException {
        calls.incrementAndGet();
        open.incrementAndGet();
        try {
            String path = ex.getRequestURI().getPath();
            Map<String, String> params = new HashMap<>();
            Map<String, byte[]> files = new HashMap<>();
            parseForm(ex.getRequestURI().getRawQuery(), params);
            readBody(ex, params, files);
            if (path.startsWith("/api/v1/")) {
                String token = ex.getRequestHeaders().getFirst("token");
                lastParams.put(path.substring(8), params);
                Object[] failure = failing.get(path.substring(8));
                if (failure != null) {
                    if ((Integer) failure[0] > 0) {
                        send(ex, (Integer) failure[0], "text/html", (String) failure[1]);
                    }
                    return;
                }
                int status = 200;
                JsonObject out;
                try {
                    out = store.call(path.substring(8), params, files, token == null ? "" : token);
                } catch (Store.HttpError e) {
                    status = e.status;
                    out = Store.error(e.status, e.getMessage());
                }
                send(ex, status, "application/json; charset=utf-8", out.toString());
            } else if (path.equals("/maps/api/geocode/json")) {
                // Only the address field reaches the store, so a reverse lookup by latlng, which
                // the Google Geocoding API also serves, gets a null address here, and a missing or
                // wrong key field is never checked, whereas that API answers REQUEST_DENIED
                // without a valid key.
                send(ex, 200, "application/json; charset=utf-8", store.geocode(params.get("address")).toString());
            } else if (path.startsWith("/static/") || path.startsWith("/uploads/")) {
                byte[] image = store.image(path);
                send(ex, image == null ? 404 : 200, path.endsWith(".png") ? "image/png" : "image/jpeg",
                        image == null ? new byte[0] : image);
            } else {
                send(ex, 404, "application/json", Store.error(404, "Not found").toString());
            }
        } catch (Exception e) {
            e.printStackTrace();
            send(ex, 500, "application/json", Store.error(500, "Server error").toString());
        } finally {
            ex.close();
            open.decrementAndGet();
        }
    }

    private static void send(HttpExchange ex, int status, String type, String body) throws IOException {
        send(ex, status, type, body.getBytes(StandardCharsets.UTF_8));
    }

    private static void send(HttpExchange ex, int status, String type, byte[] body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        if (body.length > 0) {
            ex.getResponseBody().write(body);
        }
    }

    /** Form fields or multipart parts (text parts to params, file parts to files) of the request body. */
    private static void readBody(HttpExchange ex, Map<String, String> params, Map<String, byte[]> files)
            throws IOException {
        InputStream in = ex.getRequestBody();
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        for (int n; (n = in.read(buf)) > 0; ) {
            bytes.write(buf, 0, n);
        }
        // Latin-1 keeps every byte as one char, so file parts survive the string handling.
        String body = new String(bytes.toByteArray(), StandardCharsets.ISO_8859_1);
        String type = String.valueOf(ex.getRequestHeaders().getFirst("Content-Type"));
        int at = type.indexOf("boundary=");
        if (!type.startsWith("multipart/") || at < 0) {
            parseForm(body, params);
            return;
        }
        String boundary = "--" + type.substring(at + 9).split(";")[0].replace("\"", "");
        for (String part : body.split(Pattern.quote(boundary))) {
            int split = part.indexOf("\r\n\r\n");
            Matcher name = NAME.matcher(split < 0 ? "" : part.substring(0, split));
            if (!name.find()) {
                continue;
            }
            String data = part.substring(split + 4);
            byte[] value = data.substring(0, data.endsWith("\r\n") ? data.length() - 2 : data.length())
                    .getBytes(StandardCharsets.ISO_8859_1);
            if (part.substring(0, split).contains("filename=")) {
                files.put(name.group(1), value);
            } else {
                params.put(name.group(1), new String(value, StandardCharsets.UTF_8));
            }
        }
    }

    private static void parseForm(String raw, Map<String, String> params) throws UnsupportedEncodingException {
        if (raw == null || raw.isEmpty()) {
            return;
        }
        for (String pair : raw.split("&")) {
            String[] kv = pair.split("=", 2);
            params.put(URLDecoder.decode(kv[0], "UTF-8"), kv.length > 1 ? URLDecoder.decode(kv[1], "UTF-8") : "");
        }
    }
}
