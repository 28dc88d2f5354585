// Replacement of the store's backend: an HTTP server on loopback for store.example (api.php, files/) and stats.example (statistics upload).
package storeserver;

import com.google.gson.GsonBuilder;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.Headers;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.RandomAccessFile;
import java.io.UnsupportedEncodingException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * One endpoint http://store.example/api.php routed by cmd, signed by cs (as util/SignUtil computes it, secret from
 * the system property store.signKey), static files under http://store.example/files/ with Range support, and
 * http://stats.example/api.php that keeps each posted statistics batch. Requests are handled one at a time.
 */
public final class StoreServer {

    /** A feedback post: its signed query values and text parts, and its pictures by part name. */
    public static final class Feedback {
        public final Map<String, String> fields;
        public final Map<String, byte[]> pictures;

        Feedback(Map<String, String> fields, Map<String, byte[]> pictures) {
            this.fields = Collections.unmodifiableMap(fields);
            this.pictures = Collections.unmodifiableMap(pictures);
        }
    }

    private static final Pattern RANGE = Pattern.compile("bytes=(\\d*)-(\\d*)");
    private static final Pattern BOUNDARY = Pattern.compile("boundary=\"?([^\";]+)\"?");
    private static StoreServer instance;

    private final HttpServer http;
    private final StoreApi api;
    private final File files;
    private final String signKey = System.getProperty("store.signKey", "YOUR_SIGN_KEY");
    private final List<String> statBatches = new ArrayList<>();
    private final List<Feedback> feedbacks = new ArrayList<>();

    /** Starts serving dataDir (store.json and files/) on host:port; host must be a loopback address. */
    public StoreServer(String host, int port, File dataDir) throws IOException {
        InetAddress address = InetAddress.getByName(host);
        if (!address.isLoopbackAddress()) throw new IllegalArgumentException("loopback only: " + host);
        files = new File(dataDir, "files").getCanonicalFile();
        api = new StoreApi(new File(dataDir, "store.json"), files);
        http = HttpServer.create(new InetSocketAddress(address, port), 0);
        http.createContext("/", this::handle);
        http.start();
    }

    /** Arguments: [host [port [data folder]]], defaults 127.0.0.1 80 stubs/server/data. */
    public static void main(String[] args) throws IOException {
        String host = args.length > 0 ? args[0] : "127.0.0.1";
        int port = args.length > 1 ? Integer.parseInt(args[1]) : 80;
        File data = args.length > 2 ? new File(args[2]) : new File(System.getProperty("user.dir"), "stubs/server/data");
        new StoreServer(host, port, data);
        System.out.println("store server on " + host + ":" + port + ", data " + data.getAbsolutePath());
    }

    /** The in-process server on 127.0.0.1:80 with the project's data, started on the first call. */
    public static synchronized StoreServer startOnce() {
        if (instance == null) {
            File data = new File(System.getProperty("user.dir"), "stubs/server/data");
            try {
                instance = new StoreServer("127.0.0.1", 80, data);
            } catch (IOException e) {
                throw new IllegalStateException("store server cannot start on 127.0.0.1:80 with " + data, e);
            }
        }
        return instance;
    }

    /** The statistics batches posted to stats.example so far, bodies as received. */
    public synchronized List<String> statBatches() {
        return new ArrayList<>(statBatches);
    }

    /** The feedback posts received so far. */
    public synchronized List<Feedback> feedbacks() {
        return new ArrayList<>(feedbacks);
    }

    private synchronized void handle(HttpExchange ex) throws IOException {
        try {
            String hostHeader = ex.getRequestHeaders().getFirst("Host");
            String host = hostHeader == null ? "" : hostHeader.replaceFirst(":\\d+$", "").toLowerCase();
            String path = ex.getRequestURI().getPath();
            byte[] body = readAll(ex.getRequestBody());
            if (host.equals("store.example") && path.equals("/api.php")) {
                send(ex, 200, "application/json; charset=utf-8", json(api(ex, body, "http://" + hostHeader + "/files/")));
            } else if (host.equals("store.example") && path.startsWith("/files/")) {
                file(ex, path.substring("/files/".length()));
            } else if (host.equals("stats.example") && path.equals("/api.php") && "POST".equals(ex.getRequestMethod())) {
                statBatches.add(new String(body, StandardCharsets.UTF_8));
                send(ex, 200, "application/json; charset=utf-8", json(StoreApi.result(true, "ok")));
            } else {
                send(ex, 404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
            }
        } catch (RuntimeException e) {
            e.printStackTrace();
            send(ex, 500, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
        } finally {
            ex.close();
        }
    }

    private JsonObject api(HttpExchange ex, byte[] body, String filesBase) throws IOException {
        List<String[]> query = parseQuery(ex.getRequestURI().getRawQuery());
        Map<String, List<String>> q = new LinkedHashMap<>();
        for (String[] kv : query) q.computeIfAbsent(kv[0], k -> new ArrayList<>()).add(kv[1]);
        String cmd = q.containsKey("cmd") ? q.get("cmd").get(0) : null;
        if (!signed(query)) {
            System.err.println("store server: bad signature for cmd=" + cmd);
            return StoreApi.result(false, "bad signature");
        }
        if ("feedback".equals(cmd) && "POST".equals(ex.getRequestMethod())) {
            Map<String, String> fields = new LinkedHashMap<>();
            for (String[] kv : query) {
                if (!kv[0].equals("cs")) fields.put(kv[0], kv[1]);
            }
            Map<String, byte[]> pictures = new LinkedHashMap<>();
            Matcher m = BOUNDARY.matcher(String.valueOf(ex.getRequestHeaders().getFirst("Content-Type")));
            if (m.find()) multipart(body, m.group(1), fields, pictures);
            feedbacks.add(new Feedback(fields, pictures));
            return StoreApi.result(true, "ok");
        }
        return api.answer(cmd, q, filesBase);
    }

    /** The raw query as (key, percent-decoded value) pairs in received order, repeated keys kept. */
    private static List<String[]> parseQuery(String raw) throws UnsupportedEncodingException {
        List<String[]> list = new ArrayList<>();
        for (String pair : raw == null ? new String[0] : raw.split("&")) {
            if (pair.isEmpty()) continue;
            int eq = pair.indexOf('=');
            String k = eq < 0 ? pair : pair.substring(0, eq);
            String v = eq < 0 ? "" : pair.substring(eq + 1);
            // the app encodes with Uri.encode: a space is %20 and a literal '+' is %2B, so '+' is not a space here
            list.add(new String[]{URLDecoder.decode(k.replace("+", "%2B"), "UTF-8"),
                    URLDecoder.decode(v.replace("+", "%2B"), "UTF-8")});
        }
        return list;
    }

    /** cs = md5(v1&v2&...&vn&secret) over the values without cs; a null vn/cl is absent from the URL but signed as "null". */
    private boolean signed(List<String[]> query) {
        String cs = null;
        List<String[]> values = new ArrayList<>();
        for (String[] kv : query) {
            if (kv[0].equals("cs")) cs = kv[1];
            else values.add(kv);
        }
        if (cs == null) return false;
        if (cs.equals(sign(values))) return true;
        List<String[]> filled = new ArrayList<>(values);
        insertNull(filled, "vn", "pn");
        insertNull(filled, "cl", "vn");
        return filled.size() > values.size() && cs.equals(sign(filled));
    }

    private static void insertNull(List<String[]> values, String key, String after) {
        int at = -1;
        for (int i = 0; i < values.size(); i++) {
            if (values.get(i)[0].equals(key)) return;
            if (values.get(i)[0].equals(after)) at = i;
        }
        if (at >= 0) values.add(at + 1, new String[]{key, "null"});
    }

    private String sign(List<String[]> values) {
        StringBuilder s = new StringBuilder();
        for (String[] kv : values) s.append(kv[1]).append('&');
        return StoreApi.md5(s.append(signKey).toString().getBytes(StandardCharsets.UTF_8));
    }

    /** Splits a multipart/form-data body: parts with a filename are pictures, the others text fields. */
    private static void multipart(byte[] body, String boundary, Map<String, String> fields, Map<String, byte[]> pictures) {
        byte[] delim = ("--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
        byte[] headEnd = "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1);
        int pos = indexOf(body, delim, 0);
        while (pos >= 0) {
            int start = pos + delim.length;
            int next = indexOf(body, delim, start);
            int head = indexOf(body, headEnd, start);
            if (next < 0 || head < 0 || head > next) break;
            String headers = new String(body, start, head - start, StandardCharsets.UTF_8);
            byte[] content = Arrays.copyOfRange(body, head + 4, Math.max(head + 4, next - 2));
            String name = attribute(headers, "name"), filename = attribute(headers, "filename");
            if (filename != null) pictures.put(name, content);
            else if (name != null) fields.put(name, new String(content, StandardCharsets.UTF_8));
            pos = next;
        }
    }

    private static String attribute(String headers, String key) {
        Matcher m = Pattern.compile("(?i)[;\\s]" + key + "=\"([^\"]*)\"").matcher(headers);
        return m.find() ? m.group(1) : null;
    }

    private static int indexOf(byte[] data, byte[] part, int from) {
        outer:
        for (int i = from; i <= data.length - part.length; i++) {
            for (int j = 0; j < part.length; j++) {
                if (data[i + j] != part[j]) continue outer;
            }
            return i;
        }
        return -1;
    }

    /** A file under files/, with Accept-Ranges; "Range: bytes=a-b" gives 206, a range past the end 416. */
    private void file(HttpExchange ex, String rawName) throws IOException {
        File f = new File(files, URLDecoder.decode(rawName.replace("+", "%2B"), "UTF-8")).getCanonicalFile();
        if (!f.getPath().startsWith(files.getPath() + File.separator) || !f.isFile()) {
            send(ex, 404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
            return;
        }
        long length = f.length(), start = 0, end = length - 1;
        int code = 200;
        Headers h = ex.getResponseHeaders();
        h.set("Accept-Ranges", "bytes");
        h.set("Content-Disposition", "attachment; filename=\"" + f.getName() + "\"");
        String name = f.getName();
        h.set("Content-Type", name.endsWith(".png") ? "image/png" : name.endsWith(".apk")
                ? "application/vnd.android.package-archive" : name.endsWith(".zip") ? "application/zip" : "application/octet-stream");
        String range = ex.getRequestHeaders().getFirst("Range");
        Matcher m = RANGE.matcher(range == null ? "" : range.trim());
        if (m.matches() && !(m.group(1).isEmpty() && m.group(2).isEmpty())) {
            if (m.group(1).isEmpty()) {
                start = Math.max(0, length - Long.parseLong(m.group(2)));
            } else {
                start = Long.parseLong(m.group(1));
                if (!m.group(2).isEmpty()) end = Math.min(end, Long.parseLong(m.group(2)));
            }
            if (start >= length || start > end) {
                h.set("Content-Range", "bytes */" + length);
                ex.sendResponseHeaders(416, -1);
                return;
            }
            code = 206;
            h.set("Content-Range", "bytes " + start + "-" + end + "/" + length);
        }
        long count = end - start + 1;
        if ("HEAD".equals(ex.getRequestMethod())) {
            h.set("Content-Length", String.valueOf(count));
            ex.sendResponseHeaders(code, -1);
            return;
        }
        ex.sendResponseHeaders(code, count == 0 ? -1 : count);
        try (RandomAccessFile in = new RandomAccessFile(f, "r"); OutputStream out = ex.getResponseBody()) {
            in.seek(start);
            byte[] buf = new byte[8192];
            for (long left = count; left > 0; ) {
                int n = in.read(buf, 0, (int) Math.min(buf.length, left));
                if (n < 0) break;
                out.write(buf, 0, n);
                left -= n;
            }
        }
    }

    private static byte[] json(JsonObject o) {
        return new GsonBuilder().disableHtmlEscaping().create().toJson(o).getBytes(StandardCharsets.UTF_8);
    }

    private static void send(HttpExchange ex, int code, String type, byte[] body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(code, body.length == 0 ? -1 : body.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(body);
        }
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        for (int n; (n = in.read(buf)) > 0; ) out.write(buf, 0, n);
        return out.toByteArray();
    }
}
