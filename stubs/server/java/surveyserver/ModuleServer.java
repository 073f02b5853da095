package surveyserver;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executors;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/**
 * Stand-in for the land-cloud module server (which cannot be had): a JDK HTTP server on 127.0.0.1
 * answering the paths that ModuleManager and UpdateHelper call, from the request and its seed
 * (stubs/server/module-seed.json): sign-in by the app's token for a user the seed knows, the
 * user's businesses with their parcel counts, the version of the H5 package and the package itself,
 * zipped on request from the stand-in page in stubs/h5 (with no password: the app's package key is
 * not known here). Replies are {"code":200|401|404,"message":..,"data":..}. LaunchApp and the tests
 * start it and point the app's "moduleurl" setting at it.
 */
public final class ModuleServer {
    private final HttpServer http;
    private final JSONObject seed;
    private final File pages;
    private final Map<String, JSONObject> tickets = new ConcurrentHashMap<>();

    private ModuleServer(int port, File seed, File pages) throws IOException {
        this.seed = JSON.parseObject(new String(Files.readAllBytes(seed.toPath()), StandardCharsets.UTF_8));
        this.pages = pages;
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        http.createContext("/", this::serve);
        http.setExecutor(Executors.newCachedThreadPool());
        http.start();
    }

    /** Starts on 127.0.0.1 at port (0 picks a free one) with the project's seed and stand-in page. */
    public static ModuleServer start(int port) throws IOException {
        return new ModuleServer(port, new File("stubs/server/module-seed.json"), new File("stubs/h5"));
    }

    /** The address the app's "moduleurl" setting takes. */
    public String url() {
        return "http://127.0.0.1:" + http.getAddress().getPort();
    }

    public void stop() {
        http.stop(0);
    }

    private void serve(HttpExchange ex) throws IOException {
        Map<String, String> q = new HashMap<>();
        String query = ex.getRequestURI().getRawQuery();
        for (String pair : query == null ? new String[0] : query.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                q.put(pair.substring(0, eq), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
            }
        }
        JSONObject reply = new JSONObject();
        String path = ex.getRequestURI().getPath();
        try {
            if (path.equals("/webapi/app/LoginByToken")) {
                reply.put("data", login(q));
            } else if (path.equals("/webapi/biz/GetBizStatistics")) {
                reply.put("data", statistics(q));
            } else if (path.equals("/webapi/app/GetAPPVersion")) {
                reply.put("data", versions(q.get("type")));
            } else if (path.startsWith("/webapi/app/download/") && versions(path.substring(21).replace(".zip", "")).size() > 0) {
                send(ex, "application/zip", zip());
                return;
            } else {
                throw new IllegalArgumentException("404 " + path);
            }
            reply.put("code", 200);
        } catch (IllegalArgumentException e) {
            reply.put("code", Integer.parseInt(e.getMessage().substring(0, 3)));
            reply.put("message", e.getMessage().substring(4));
        }
        send(ex, "application/json;charset=utf-8", reply.toJSONString().getBytes(StandardCharsets.UTF_8));
    }

    /** A seeded user with a token from the app gets a ticket for the later requests. */
    private JSONObject login(Map<String, String> q) {
        JSONObject user = one("user", "userId", q.get("userId"));
        if (q.getOrDefault("token", "").isEmpty() || user == null) {
            throw new IllegalArgumentException("401 用户未开通举证模块");
        }
        String ticket = UUID.randomUUID().toString();
        tickets.put(ticket, user);
        return new JSONObject().fluentPut("ticket", ticket).fluentPut("userTag", user.getString("userTag"))
                .fluentPut("name", user.getString("name"));
    }

    /** The businesses of the ticket's user, each with its parcels, the user's, and those done and submitted. */
    private JSONArray statistics(Map<String, String> q) {
        JSONObject user = tickets.get(q.getOrDefault("ticket", ""));
        if (user == null) {
            throw new IllegalArgumentException("401 未登录");
        }
        String me = user.getString("userId");
        JSONArray out = new JSONArray();
        for (Object o : seed.getJSONArray("biz")) {
            JSONObject biz = (JSONObject) o;
            if (!biz.getJSONArray("users").contains(me)) {
                continue;
            }
            int count = 0, mine = 0, done = 0, submit = 0;
            for (Object p : seed.getJSONArray("parcel")) {
                JSONObject parcel = (JSONObject) p;
                if (biz.getString("bizCode").equals(parcel.getString("bizCode"))) {
                    count++;
                    if (me.equals(parcel.getString("user"))) {
                        mine++;
                        done += "done".equals(parcel.getString("state")) ? 1 : 0;
                        submit += "submit".equals(parcel.getString("state")) ? 1 : 0;
                    }
                }
            }
            out.add(new JSONObject().fluentPut("bizCode", biz.getString("bizCode")).fluentPut("taskCode", biz.getString("taskCode"))
                    .fluentPut("userTag", user.getString("userTag")).fluentPut("bizCount", count).fluentPut("bizMine", mine)
                    .fluentPut("bizDone", done).fluentPut("bizSubmit", submit));
        }
        return out;
    }

    /** The seeded packages of a type, each with the address it is downloaded from. */
    private JSONArray versions(String type) {
        JSONArray out = new JSONArray();
        for (Object o : seed.getJSONArray("app")) {
            JSONObject app = (JSONObject) o;
            if (app.getString("APPOSNAME").equalsIgnoreCase(type)) {
                out.add(new JSONObject(app).fluentPut("APPHTTPPATH", url() + "/webapi/app/download/" + type + ".zip"));
            }
        }
        return out;
    }

    private JSONObject one(String table, String field, String value) {
        for (Object o : seed.getJSONArray(table)) {
            if (((JSONObject) o).getString(field).equals(value)) {
                return (JSONObject) o;
            }
        }
        return null;
    }

    /** The stand-in page's folder as a zip. */
    private byte[] zip() throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (ZipOutputStream zip = new ZipOutputStream(bytes)) {
            for (File f : pages.listFiles()) {
                zip.putNextEntry(new ZipEntry(f.getName()));
                zip.write(Files.readAllBytes(f.toPath()));
                zip.closeEntry();
            }
        }
        return bytes.toByteArray();
    }

    private static void send(HttpExchange ex, String type, byte[] body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(200, body.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(body);
        }
    }
}
