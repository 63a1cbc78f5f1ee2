// Stand-in for the app's backend (stubs/server): a loopback HTTP server (JDK HttpServer + Gson)
// answering every endpoint of the app's api/*.kt in the envelope {"code":200,"msg":"成功","data":...}.
// Data lives in `store` (seeded from /seed.json); answers are computed from it, nothing is canned.
// Online payments are never marked paid here: only a test may set Store.OnlineOrder.paid.
package stubs.server;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.YearMonth;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import static stubs.server.Store.*;

public class StubServer {
    public final Store store;
    final Gson gson = new GsonBuilder().serializeNulls().disableHtmlEscaping().create();
    private final HttpServer http;
    private final ExecutorService pool = Executors.newCachedThreadPool(r -> { Thread t = new Thread(r, "stub-server"); t.setDaemon(true); return t; });
    private final Map<String, Handler> routes = new HashMap<>();

    interface Handler { Object handle(Req r) throws Exception; }

    /** A business error: answered as {"code":code,"msg":msg,"data":null}. */
    static class ApiError extends RuntimeException { final int code; ApiError(int code, String msg) { super(msg); this.code = code; } }
    static ApiError fail(int code, String msg) { return new ApiError(code, msg); }

    /** One request: query parameters, the JSON body (or multipart parts), and the operator of the token. */
    static class Req {
        Map<String, String> q = new HashMap<>(); JsonObject body = new JsonObject();
        Map<String, byte[]> parts = new HashMap<>(); Map<String, String> fileNames = new HashMap<>(); Operator op;
        /** a parameter from the body, else from the query string */
        String s(String k) {
            JsonElement e = body.get(k);
            if (e != null && !e.isJsonNull()) return e.isJsonPrimitive() ? e.getAsString() : e.toString();
            return q.get(k);
        }
        String need(String k, String msg) { String v = s(k); if (v == null || v.isBlank()) throw fail(400, msg); return v.trim(); }
        int i(String k, int dflt) { try { return Integer.parseInt(s(k)); } catch (RuntimeException e) { return dflt; } }
    }

    private StubServer() throws IOException {
        store = Store.fromSeed(gson);
        store.fileDir = Files.createTempDirectory("stub-server");
        Files.write(store.fileDir.resolve(store.version.file), "PK\u0003\u0004 dummy apk of the stand-in server".getBytes(StandardCharsets.ISO_8859_1));
        http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        http.createContext("/", this::serve);
        http.setExecutor(pool);
        store.baseUrl = "http://127.0.0.1:" + http.getAddress().getPort() + "/";
        Routes.install(this);
    }

    public static StubServer start() throws IOException { StubServer s = new StubServer(); s.http.start(); return s; }
    public int port() { return http.getAddress().getPort(); }
    public String baseUrl() { return store.baseUrl; }
    public void stop() { http.stop(0); pool.shutdownNow(); }

    void get(String path, Handler h) { routes.put("GET " + path, h); }
    void post(String path, Handler h) { routes.put("POST " + path, h); }

    private void serve(HttpExchange ex) throws IOException {
        try {
            String path = ex.getRequestURI().getPath(), method = ex.getRequestMethod();
            if (method.equals("GET") && (path.startsWith("/download/") || path.startsWith("/files/"))) { file(ex, path); return; }
            Handler h = routes.get(method + " " + path);
            if (h == null) { send(ex, 404, envelope(404, "接口不存在", null)); return; }
            Req r = new Req();
            String raw = ex.getRequestURI().getRawQuery();
            if (raw != null) for (String kv : raw.split("&")) {
                int i = kv.indexOf('=');
                if (i > 0) r.q.put(dec(kv.substring(0, i)), dec(kv.substring(i + 1)));
            }
            byte[] bytes = ex.getRequestBody().readAllBytes();
            String type = ex.getRequestHeaders().getFirst("Content-Type");
            if (type != null && type.startsWith("multipart/")) multipart(r, bytes, type);
            else if (bytes.length > 0) {
                JsonElement e = JsonParser.parseString(new String(bytes, StandardCharsets.UTF_8));
                if (e.isJsonObject()) r.body = e.getAsJsonObject();
            }
            Object data;
            synchronized (store) {
                if (!path.equals("/road/inout/pdaLogin")) {
                    String token = ex.getRequestHeaders().getFirst("token");
                    String uid = token == null ? null : store.tokens.get(token);
                    r.op = uid == null ? null : store.operator(uid);
                    if (r.op == null) throw fail(401, "登录已失效");
                }
                data = h.handle(r);
            }
            send(ex, 200, envelope(200, "成功", data));
        } catch (ApiError e) {
            send(ex, 200, envelope(e.code, e.getMessage(), null));
        } catch (Exception e) {
            send(ex, 200, envelope(500, "服务器错误：" + e, null));
        }
    }

    private static String dec(String s) { return URLDecoder.decode(s, StandardCharsets.UTF_8); }

    private String envelope(int code, String msg, Object data) {
        Map<String, Object> m = new LinkedHashMap<>(); m.put("code", code); m.put("msg", msg); m.put("data", data);
        return gson.toJson(m);
    }

    private void send(HttpExchange ex, int status, String json) throws IOException {
        byte[] b = json.getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", "application/json;charset=UTF-8");
        ex.sendResponseHeaders(status, b.length);
        try (OutputStream o = ex.getResponseBody()) { o.write(b); }
    }

    /** Serves the apk named by the version info (/download/<file>) and uploaded photos (/files/<name>); no token needed. */
    private void file(HttpExchange ex, String path) throws IOException {
        String name = path.substring(path.lastIndexOf('/') + 1);
        Path f = store.fileDir.resolve(name).normalize();
        if (name.isEmpty() || !f.startsWith(store.fileDir) || !Files.isRegularFile(f)) { send(ex, 404, envelope(404, "文件不存在", null)); return; }
        byte[] b = Files.readAllBytes(f);
        ex.getResponseHeaders().set("Content-Type", name.endsWith(".apk") ? "application/vnd.android.package-archive" : "image/jpeg");
        ex.sendResponseHeaders(200, b.length);
        try (OutputStream o = ex.getResponseBody()) { o.write(b); }
    }

    /** multipart/form-data: each part by name; a JSON-quoted text part (Retrofit's Gson converter) is unquoted. */
    private static void multipart(Req r, byte[] bytes, String type) {
        String boundary = type.substring(type.indexOf("boundary=") + 9).replace("\"", "").trim();
        String all = new String(bytes, StandardCharsets.ISO_8859_1);
        for (String part : all.split("--" + java.util.regex.Pattern.quote(boundary))) {
            int h = part.indexOf("\r\n\r\n");
            if (h < 0) continue;
            String head = part.substring(0, h), content = part.substring(h + 4);
            if (content.endsWith("\r\n")) content = content.substring(0, content.length() - 2);
            java.util.regex.Matcher n = java.util.regex.Pattern.compile("name=\"([^\"]*)\"").matcher(head);
            if (!n.find()) continue;
            byte[] data = content.getBytes(StandardCharsets.ISO_8859_1);
            java.util.regex.Matcher fn = java.util.regex.Pattern.compile("filename=\"([^\"]*)\"").matcher(head);
            if (fn.find()) { r.parts.put(n.group(1), data); r.fileNames.put(n.group(1), fn.group(1)); }
            else {
                String text = new String(data, StandardCharsets.UTF_8).trim();
                if (text.length() >= 2 && text.startsWith("\"") && text.endsWith("\"")) text = text.substring(1, text.length() - 1);
                r.q.put(n.group(1), text);
            }
        }
    }

    /** Saves photo bytes under fileDir and returns the address it is served at. */
    String savePhoto(String parkingId, String fileName, byte[] data) throws IOException {
        Photo p = new Photo(); p.id = store.nextId("F"); p.parkingId = parkingId; p.fileName = fileName;
        p.path = store.fileDir.resolve(p.id + ".jpg"); Files.write(p.path, data);
        p.url = store.baseUrl + "files/" + p.id + ".jpg"; store.photos.add(p);
        return p.url;
    }

    // ---- small builders used by the routes ----
    static Map<String, Object> o(Object... kv) {
        Map<String, Object> m = new LinkedHashMap<>();
        for (int i = 0; i < kv.length; i += 2) m.put((String) kv[i], kv[i + 1]);
        return m;
    }
    /** ListData: {"record":[...]} for the 1-based page `cur` of `size` items. */
    static Map<String, Object> page(List<?> items, int cur, int size) {
        long from = Math.max(0, (long) (Math.max(cur, 1) - 1) * Math.max(size, 1));
        List<?> rec = from >= items.size() ? List.of() : items.subList((int) from, (int) Math.min(items.size(), from + Math.max(size, 1)));
        return o("record", new ArrayList<>(rec));
    }
    static String newToken() { return UUID.randomUUID().toString().replace("-", ""); }
    static List<String> ids(String csv) {
        List<String> l = new ArrayList<>();
        if (csv != null) for (String s : csv.split(",")) if (!s.isBlank()) l.add(s.trim());
        return l;
    }
    static String b64(byte[] b) { return Base64.getEncoder().encodeToString(b); }
    static byte[] unb64(String s) {
        String d = s.contains(",") && s.startsWith("data:") ? s.substring(s.indexOf(',') + 1) : s;
        return Base64.getMimeDecoder().decode(d);
    }
    static Comparator<ParkRecord> newestFirst() {
        return Comparator.comparing((ParkRecord x) -> x.outTime != null && x.outTime.compareTo(x.inTime) > 0 ? x.outTime : x.inTime).reversed();
    }
    static boolean onDay(String time, LocalDate d) { LocalDateTime t = parse(time); return t != null && t.toLocalDate().equals(d); }
    static List<LocalDate> days(String from, String to, boolean months) {
        LocalDateTime a = parse(from), b = parse(to);
        LocalDate x = a == null ? LocalDate.now() : a.toLocalDate(), y = b == null ? x : b.toLocalDate();
        List<LocalDate> l = new ArrayList<>();
        if (months) for (YearMonth m = YearMonth.from(x); !m.isAfter(YearMonth.from(y)) && l.size() < 240; m = m.plusMonths(1)) l.add(m.atDay(1));
        else for (LocalDate d = x; !d.isAfter(y) && l.size() < 400; d = d.plusDays(1)) l.add(d);
        return l;
    }
    static List<String> list(String... s) { return new ArrayList<>(Arrays.asList(s)); }
}
