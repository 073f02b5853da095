/*
 * Answers the app's HTTP calls from tables held in memory and seeded from a JSON file. Each
 * request is parsed into a Req holding query, form or multipart fields and uploaded files. It is
 * then matched, in order, against a bucket of the object store, the open routes, the session
 * routes, or a stored file. A handler's result goes back either as raw bytes or inside a
 * status/message/data envelope. Signing in records a random session id that maps to a user id, and
 * the SESSION cookie on later requests is resolved through that map to a user row.
 */
package surveyserver;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.serializer.SerializerFeature;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicLong;
import java.util.function.Predicate;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Stand-in for the app's backend (which cannot be had): a small HTTP server on 127.0.0.1 that
 * answers the paths the app calls under its context path /landCloudWork. Its data lives in tables
 * in memory, loaded from a seed file (stubs/server/seed.json) and changed by the requests; every
 * reply is computed from those tables and the request. Replies use the app's envelope
 * {"status":"ok"|"error","message":..,"data":..}. Signing in sets a SESSION cookie that later
 * requests carry.
 */
public final class SurveyServer {

    public static final String CONTEXT = "/landCloudWork";

    /** A failed request: its message (and, for the sign-in, a code) goes back to the app. */
    public static final class Fail extends RuntimeException {
        final String code;

        public Fail(String message) {
            this(null, message);
        }

        public Fail(String code, String message) {
            super(message);
            this.code = code;
        }
    }

    /** A reply that is a file, not an envelope. */
    public static final class Bytes {
        final byte[] body;
        final String type;

        public Bytes(byte[] body, String type) {
            this.body = body;
            this.type = type;
        }
    }

    /** An ok envelope with fields beside data (e.g. total, online). */
    public static final class Extra {
        final Object data;
        final Map<String, Object> fields = new LinkedHashMap<>();

        public Extra(Object data) {
            this.data = data;
        }

        public Extra with(String key, Object value) {
            fields.put(key, value);
            return this;
        }
    }

    /** One request: its parameters (query, form or multipart fields) and uploaded files. */
    public final class Req {
        public final String path;
        public final Map<String, String> params = new HashMap<>();
        public final Map<String, byte[]> files = new HashMap<>();
        public final Map<String, String> fileNames = new HashMap<>();
        public JSONObject user;
        String newSession;
        byte[] body;

        Req(String path) {
            this.path = path;
        }

        public String param(String name) {
            String v = params.get(name);
            return v == null ? "" : v;
        }

        public int intParam(String name, int dflt) {
            try {
                return Integer.parseInt(param(name).trim());
            } catch (NumberFormatException e) {
                return dflt;
            }
        }

        public long longParam(String name, long dflt) {
            try {
                return Long.parseLong(param(name).trim());
            } catch (NumberFormatException e) {
                return dflt;
            }
        }

        public double doubleParam(String name) {
            try {
                return Double.parseDouble(param(name).trim());
            } catch (NumberFormatException e) {
                throw new Fail("参数错误：" + name);
            }
        }

        public boolean boolParam(String name) {
            return "true".equalsIgnoreCase(param(name)) || "1".equals(param(name));
        }

        public String uid() {
            return user.getString("id");
        }

        /** Starts a session for the user; the reply sets its cookie. */
        public void signIn(JSONObject who) {
            newSession = UUID.randomUUID().toString().replace("-", "");
            sessions.put(newSession, who.getString("id"));
            user = who;
        }
    }

    public interface Handler {
        Object handle(Req r) throws Exception;
    }

    private final HttpServer http;
    private final Map<String, List<JSONObject>> tables = new ConcurrentHashMap<>();
    private final Map<String, String> sessions = new ConcurrentHashMap<>();
    private final Map<String, Handler> routes = new HashMap<>();
    private final Map<String, Handler> openRoutes = new HashMap<>();
    private final AtomicLong ids = new AtomicLong(1000);
    /** Seeded, uploaded and generated files by key; served under /files/ (and at their own path). */
    public final Map<String, byte[]> files = new ConcurrentHashMap<>();
    /** Verify codes sent by SMS, per phone number. */
    final Map<String, String> smsCodes = new ConcurrentHashMap<>();

    private SurveyServer(int port, File seed) throws IOException {
        JSONObject data = JSON.parseObject(new String(Files.readAllBytes(seed.toPath()), StandardCharsets.UTF_8));
        for (String table : data.keySet()) {
            List<JSONObject> rows = new ArrayList<>();
            JSONArray array = data.getJSONArray(table);
            for (int i = 0; i < array.size(); i++) {
                rows.add(array.getJSONObject(i));
            }
            tables.put(table, rows);
        }
        for (JSONObject file : table("file")) {
            files.put(file.getString("path"), file.getString("text").getBytes(StandardCharsets.UTF_8));
        }
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        http.createContext("/", this::serve);
        http.setExecutor(Executors.newCachedThreadPool());
        new Routes(this).register();
        http.start();
    }

    /** Starts on 127.0.0.1 at port (0 picks a free one) with the tables of the seed file. */
    public static SurveyServer start(int port, File seed) throws IOException {
        return new SurveyServer(port, seed);
    }

    /** Starts with stubs/server/seed.json of the project. */
    public static SurveyServer start(int port) throws IOException {
        return start(port, new File("stubs/server/seed.json"));
    }

    public int port() {
        return http.getAddress().getPort();
    }

    /** The address the app's "serverurl" setting takes. */
    public String url() {
        return "http://127.0.0.1:" + port() + CONTEXT;
    }

    public void stop() {
        http.stop(0);
    }

    /** The code last texted to a phone, as its owner would read it. */
    public String lastSmsCode(String tel) {
        return smsCodes.get(tel);
    }

    // ------------------------------------------------------------------ the store

    public List<JSONObject> table(String name) {
        return tables.computeIfAbsent(name, k -> new ArrayList<>());
    }

    public synchronized List<JSONObject> where(String table, Predicate<JSONObject> test) {
        List<JSONObject> out = new ArrayList<>();
        for (JSONObject row : table(table)) {
            if (test.test(row)) {
                out.add(row);
            }
        }
        return out;
    }

    public List<JSONObject> where(String table, String field, Object value) {
        String v = String.valueOf(value);
        return where(table, row -> v.equals(row.getString(field)));
    }

    public JSONObject one(String table, String field, Object value) {
        List<JSONObject> rows = where(table, field, value);
        return rows.isEmpty() ? null : rows.get(0);
    }

    /** Stores row, giving it an id when it has none. */
    public synchronized JSONObject insert(String table, JSONObject row) {
        if (row.getString("id") == null || row.getString("id").isEmpty()) {
            row.put("id", newId());
        }
        table(table).add(row);
        return row;
    }

    public synchronized int delete(String table, Predicate<JSONObject> test) {
        List<JSONObject> rows = table(table);
        int before = rows.size();
        rows.removeIf(test);
        return before - rows.size();
    }

    public String newId() {
        return String.valueOf(ids.incrementAndGet());
    }

    void route(String path, Handler handler) {
        routes.put(CONTEXT + path, handler);
    }

    /** A path that answers without a session. */
    void open(String path, Handler handler) {
        openRoutes.put(CONTEXT + path, handler);
    }

    // ------------------------------------------------------------------ HTTP

    private void serve(HttpExchange ex) throws IOException {
        String path = ex.getRequestURI().getPath();
        Req r = new Req(path);
        Object reply;
        try {
            parse(ex, r);
            if (!path.startsWith(CONTEXT + "/") && objectStore(ex, path, r)) {
                return;
            }
            Handler open = openRoutes.get(path);
            Handler handler = open != null ? open : routes.get(path);
            if (handler == null && path.startsWith(CONTEXT + "/")) {
                String key = decode(path.substring(CONTEXT.length() + 1));
                byte[] file = files.get(key.startsWith("files/") ? key.substring(6) : key);
                if (file != null) {
                    send(ex, 200, "application/octet-stream", file, null);
                    return;
                }
            }
            if (handler == null) {
                send(ex, 404, "text/plain", ("no such path: " + path).getBytes(StandardCharsets.UTF_8), null);
                return;
            }
            r.user = currentUser(ex);
            if (open == null && r.user == null) {
                throw new Fail("未登录或登录已过期");
            }
            reply = handler.handle(r);
        } catch (Fail f) {
            JSONObject env = new JSONObject(true);
            env.put("status", "error");
            env.put("message", f.getMessage());
            if (f.code != null) {
                env.put("code", f.code);
            }
            send(ex, 200, "application/json;charset=utf-8", env.toJSONString().getBytes(StandardCharsets.UTF_8), r.newSession);
            return;
        } catch (Exception e) {
            send(ex, 500, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8), null);
            return;
        }
        if (reply instanceof Bytes) {
            Bytes b = (Bytes) reply;
            send(ex, 200, b.type, b.body, r.newSession);
            return;
        }
        JSONObject env = new JSONObject(true);
        env.put("status", "ok");
        env.put("message", "");
        if (reply instanceof Extra) {
            env.put("data", ((Extra) reply).data);
            env.putAll(((Extra) reply).fields);
        } else {
            env.put("data", reply);
        }
        byte[] body = JSON.toJSONString(env, SerializerFeature.WriteMapNullValue, SerializerFeature.DisableCircularReferenceDetect)
                .getBytes(StandardCharsets.UTF_8);
        send(ex, 200, "application/json;charset=utf-8", body, r.newSession);
    }

    /**
     * The object store the applyOss reply points at (its endpoint is this server): requests of the
     * store's SDK (path style, /bucket/key) put an object (kept under its key, so that /files/key
     * serves it too; the SDK reads the ETag) or get it back. False when path names no bucket.
     */
    private boolean objectStore(HttpExchange ex, String path, Req r) throws IOException {
        int slash = path.indexOf('/', 1);
        // Any request under a known bucket is served without looking at its signature or
        // authorization headers, which a real object store verifies before acting.
        if (slash < 0 || one("oss", "bucket", path.substring(1, slash)) == null) {
            return false;
        }
        String key = decode(path.substring(slash + 1));
        // Only PUT stores an object. Every other method, DELETE and HEAD included, is answered
        // like a GET, whereas a real object store removes the object on DELETE and sends headers
        // without a body on HEAD.
        if ("PUT".equals(ex.getRequestMethod())) {
            files.put(key, r.body);
            // The ETag here is the hex of the content's Java array hash. A real object store gives
            // the MD5 of the content for a simple upload.
            ex.getResponseHeaders().set("ETag", "\"" + Integer.toHexString(java.util.Arrays.hashCode(r.body)) + "\"");
            send(ex, 200, "text/plain", new byte[0], null);
        } else if (files.containsKey(key)) {
            send(ex, 200, "application/octet-stream", files.get(key), null);
        } else {
            // A missing key is reported as plain text, while a real object store sends an XML
            // error document with the code NoSuchKey.
            send(ex, 404, "text/plain", ("NoSuchKey: " + key).getBytes(StandardCharsets.UTF_8), null);
        }
        return true;
    }

    private JSONObject currentUser(HttpExchange ex) {
        String cookie = ex.getRequestHeaders().getFirst("Cookie");
        if (cookie == null) {
            return null;
        }
        Matcher m = Pattern.compile("SESSION=([^;\\s]+)").matcher(cookie);
        if (!m.find()) {
            return null;
        }
        String uid = sessions.get(m.group(1));
        return uid == null ? null : one("user", "id", uid);
    }

    private static void send(HttpExchange ex, int status, String type, byte[] body, String session) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        if (session != null) {
            ex.getResponseHeaders().add("Set-Cookie", "SESSION=" + session + "; Path=/");
        }
        ex.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(body);
        }
    }

    private void parse(HttpExchange ex, Req r) throws IOException {
        String query = ex.getRequestURI().getRawQuery();
        if (query != null) {
            form(query, r.params);
        }
        byte[] body = readAll(ex.getRequestBody());
        r.body = body;
        if (body.length == 0 || !"POST".equals(ex.getRequestMethod())) {
            return;
        }
        String type = ex.getRequestHeaders().getFirst("Content-Type");
        if (type != null && type.startsWith("multipart/form-data")) {
            String agent = ex.getRequestHeaders().getFirst("User-Agent");
            multipart(body, type.substring(type.indexOf("boundary=") + 9).trim(),
                    agent == null || !agent.contains("OkHttp"), r);
        } else {
            form(new String(body, StandardCharsets.UTF_8), r.params);
        }
    }

    private static void form(String text, Map<String, String> out) {
        for (String pair : text.split("&")) {
            if (pair.isEmpty()) {
                continue;
            }
            int eq = pair.indexOf('=');
            String key = eq < 0 ? pair : pair.substring(0, eq);
            String value = eq < 0 ? "" : pair.substring(eq + 1);
            out.put(decode(key), decode(value));
        }
    }

    private static String decode(String s) {
        try {
            return URLDecoder.decode(s, "UTF-8");
        } catch (Exception e) {
            return s;
        }
    }

    /** Splits a multipart body; text fields sent by the app's own client are URL-encoded. */
    private static void multipart(byte[] body, String boundary, boolean encodedFields, Req r) {
        byte[] delimiter = ("--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
        int pos = indexOf(body, delimiter, 0);
        while (pos >= 0) {
            int start = pos + delimiter.length;
            if (start + 1 < body.length && body[start] == '-' && body[start + 1] == '-') {
                break;
            }
            start += 2;
            int next = indexOf(body, delimiter, start);
            if (next < 0) {
                break;
            }
            int headerEnd = indexOf(body, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), start);
            String headers = new String(body, start, headerEnd - start, StandardCharsets.UTF_8);
            int end = next - 2;
            byte[] content = new byte[Math.max(0, end - headerEnd - 4)];
            System.arraycopy(body, headerEnd + 4, content, 0, content.length);
            Matcher name = Pattern.compile("name=\"([^\"]*)\"").matcher(headers);
            Matcher file = Pattern.compile("filename=\"([^\"]*)\"").matcher(headers);
            if (name.find()) {
                if (file.find()) {
                    r.files.put(name.group(1), content);
                    r.fileNames.put(name.group(1), file.group(1));
                } else {
                    String value = new String(content, StandardCharsets.UTF_8);
                    r.params.put(name.group(1), encodedFields ? decode(value) : value);
                }
            }
            pos = next;
        }
    }

    private static int indexOf(byte[] data, byte[] pattern, int from) {
        outer:
        for (int i = Math.max(0, from); i <= data.length - pattern.length; i++) {
            for (int j = 0; j < pattern.length; j++) {
                if (data[i + j] != pattern[j]) {
                    continue outer;
                }
            }
            return i;
        }
        return -1;
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        int n;
        while ((n = in.read(buf)) > 0) {
            out.write(buf, 0, n);
        }
        return out.toByteArray();
    }

    /** Runs the server until the process ends: java surveyserver.SurveyServer [port] [seed]. */
    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8095;
        SurveyServer server = args.length > 1 ? start(port, new File(args[1])) : start(port);
        System.out.println("server at " + server.url());
    }
}
