// Stand-in for the app's HTTP API server (the real one can't be had). It answers the endpoints the
// app's jobs call with values computed from the request and from in-memory state seeded by
// stubs/server/seed.json. Envelope: {"code":"1000","message":..,"data":..}, code as a string.
package com.velnevik.stubserver;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executors;

public class HttpApiServer {
    static final String OK = "1000";
    static final String PARAM_ERROR = "1001";
    static final String NO_DATA = "1006";
    static final String SESSION_LOST = "1011";
    static final String ACCOUNT_ERROR = "7002";

    private final Store store;
    public final WcApi wc;
    public final ChatApi chat;
    public final WorkApi work;
    private final Gson gson = new Gson();
    private HttpServer server;
    /** The client archive an update offers: aapt's package of the app's manifest and resources (pom.xml). */
    static final String CLIENT_ARCHIVE = "target/resources.ap_";

    public HttpApiServer(Store store) {
        this.store = store;
        this.wc = new WcApi(store);
        this.chat = new ChatApi(store);
        this.work = new WorkApi(store);
    }

    public int start(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", this::handle);
        server.setExecutor(Executors.newFixedThreadPool(4));
        server.start();
        return server.getAddress().getPort();
    }

    public void stop() {
        if (server != null) {
            server.stop(0);
        }
    }

    /** One parsed request: path, query and body parameters, uploaded files, the caller's user. */
    static class Call {
        String path;
        final Map<String, String> params = new HashMap<>();
        final Map<String, byte[]> files = new HashMap<>();
        final Map<String, String> fileNames = new HashMap<>();
        JsonObject json;
        Store.User user;
        final Map<String, String> headers = new HashMap<>();
        byte[] binary;
        String attachId;
        String contentType;
        String remote;

        String p(String name) {
            if (params.containsKey(name)) {
                return params.get(name);
            }
            if (json != null && json.has(name) && !json.get(name).isJsonNull()) {
                JsonElement e = json.get(name);
                return e.isJsonPrimitive() ? e.getAsString() : e.toString();
            }
            return null;
        }
    }

    private void handle(HttpExchange ex) throws IOException {
        Call call = new Call();
        try {
            call.path = ex.getRequestURI().getPath().replaceFirst("^/+", "");
            call.remote = ex.getRemoteAddress().getAddress().getHostAddress();
            parseQuery(ex.getRequestURI().getRawQuery(), call.params);
            parseBody(ex, call);
            String token = header(ex, "access_token", "access-token");
            String session = header(ex, "auth_token");
            call.user = store.userBySession(token, session);
            Object answer = route(call);
            if (call.binary != null) {
                ex.getResponseHeaders().add("Content-Type", call.contentType);
                ex.sendResponseHeaders(200, call.binary.length);
                try (OutputStream out = ex.getResponseBody()) {
                    out.write(call.binary);
                }
                return;
            }
            if (answer == null) {
                ex.sendResponseHeaders(404, -1);
                ex.close();
                return;
            }
            for (Map.Entry<String, String> h : call.headers.entrySet()) {
                ex.getResponseHeaders().add(h.getKey(), h.getValue());
            }
            byte[] body = gson.toJson(answer).getBytes(StandardCharsets.UTF_8);
            ex.getResponseHeaders().add("Content-Type", "application/json; charset=utf-8");
            ex.sendResponseHeaders(200, body.length);
            try (OutputStream out = ex.getResponseBody()) {
                out.write(body);
            }
        } catch (RuntimeException e) {
            byte[] body = gson.toJson(envelope(PARAM_ERROR, String.valueOf(e.getMessage()), null)).getBytes(StandardCharsets.UTF_8);
            ex.sendResponseHeaders(200, body.length);
            try (OutputStream out = ex.getResponseBody()) {
                out.write(body);
            }
        }
    }

    private static String header(HttpExchange ex, String... names) {
        for (String n : names) {
            String v = ex.getRequestHeaders().getFirst(n);
            if (v != null && !v.isEmpty()) {
                return v;
            }
        }
        return null;
    }

    static Map<String, Object> envelope(String code, String message, Object data) {
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("code", code);
        m.put("message", message);
        m.put("success", OK.equals(code));
        if (data != null) {
            m.put("data", data);
        }
        return m;
    }

    static Map<String, Object> ok(Object data) {
        return envelope(OK, "success", data);
    }

    private Object route(Call c) throws IOException {
        String p = c.path;
        // Calls that need no login.
        switch (p) {
            case "icolleague-web/device":
                store.registerDevice(c.p("devId"), c.p("pushToken"), c.p("devName"));
                return ok(null);
            case "api/xapp/queryFestival.do":
                return ok(store.festival());
            case "api/xapp/loadingIndex.do":
                return ok(store.loadingImages());
            case "api/xapp/update.do":
                return update(c);
            case "icolleague-web/sso/login-v2":
            case "icolleague-web/sso/auth":
                return login(c);
            case "icolleague-web/sms":
                return c.p("cellphone") == null ? envelope(PARAM_ERROR, "cellphone required", null)
                        : ok(store.sendSmsCode(c.p("cellphone")));
            case "icolleague-web/register":
                return register(c);
            case "icolleague-web/password/reset":
                return resetPassword(c);
            default:
                break;
        }
        if (p.startsWith("api/xapp/init/")) {
            return ok(null);
        }
        if (p.equals("client/" + store.latestAppVersion() + ".apk")) { // the latest client: the build's package of the app
            c.binary = java.nio.file.Files.readAllBytes(java.nio.file.Paths.get(CLIENT_ARCHIVE));
            c.contentType = "application/vnd.android.package-archive";
            return c.binary;
        }
        if (p.startsWith("apps/") && p.endsWith(".apk")) { // a native app's archive, as its installUrl names it
            JsonObject app = store.app(p.substring(5, p.length() - 4));
            if (app == null || !app.has("archive")) {
                return null;
            }
            c.binary = java.nio.file.Files.readAllBytes(java.nio.file.Paths.get(Store.str(app, "archive")));
            c.contentType = "application/vnd.android.package-archive";
            return c.binary;
        }
        if (p.matches("apps/[^/]+/[^/]+\\.html")) { // a seeded app's page, as its installUrl names it
            return appPage(c, p.split("/")[1]);
        }
        if (p.startsWith("icolleague-web/file/download/") || p.startsWith("icolleague-web/file/headpic/")
                && !p.startsWith("icolleague-web/file/headpic/upload/")) {
            return download(c, p.substring(p.lastIndexOf('/') + 1));
        }
        if (c.user == null) {
            return envelope(SESSION_LOST, "session lost, please log in again", null);
        }
        Store.User me = c.user;
        switch (p) {
            case "icolleague-web/user/me":
                return ok(store.userJson(me, me));
            case "icolleague-web/org/user": {
                Store.User u = store.findUser(c.p("userId"), c.p("userCode"));
                return u == null ? envelope(NO_DATA, "no such user", null) : ok(store.userJson(u, me));
            }
            case "icolleague-web/org/list":
                return orgList(c, me);
            case "icolleague-web/org/dept/list":
                return ok(store.childDepts(empty(c.p("deptId")) ? store.companyId() : c.p("deptId"), c.p("keyword")));
            case "icolleague-web/org/user/list":
                return ok(store.usersJson(store.usersInDept(c.p("deptId")), me));
            case "icolleague-web/org/colleagues": {
                Map<String, Object> data = new LinkedHashMap<>();
                data.put("deptName", store.deptName(me.deptId));
                data.put("userList", store.usersJson(store.usersInDept(me.deptId), me));
                return ok(data);
            }
            case "icolleague-web/org/search":
                return search(c, me);
            case "icolleague-web/contacts/list-v2":
                return ok(store.usersJson(store.starred(me), me));
            case "icolleague-web/contacts/add":
                return star(c, me, true);
            case "icolleague-web/contacts/cancel":
                return star(c, me, false);
            case "icolleague-web/upUserInfo/upUserPwd":
                if (!me.password.equals(c.p("oldPwd"))) {
                    return envelope(ACCOUNT_ERROR, "old password is wrong", null);
                }
                me.password = c.p("newPwd");
                return ok(null);
            case "icolleague-web/user/updateUserInfo":
            case "icolleague-web/user/update":
                store.updateUser(me, c.json != null ? c.json : new JsonObject(), c.params);
                return ok(null);
            case "icolleague-web/sso/logout-v2":
                store.logout(me);
                return ok(null);
            case "icolleague-web/user/check":
                return ok(new LinkedHashMap<String, Object>());
            case "icolleague-web/file/upload-v1":
            case "api/applog/upload.do":
                return upload(c, me);
            case "icolleague-web/thirdparty/getTaskList.do":
                return ok(wc.openTasks(Integer.parseInt(me.userId)));
            case "icolleague-web/collections/add-v1":
                return ok(store.addCollection(me, c.params));
            case "icolleague-web/collections/list-v1":
                return ok(store.listCollections(me, c.p("type"), c.p("keyword"), intOr(c.p("pageNum"), 1), intOr(c.p("pageSize"), 15)));
            case "icolleague-web/collections/delete-v1":
                store.deleteCollections(me, c.p("ids"));
                return ok(null);
            case "api/xapp/getAppList-v1.do":
                return ok(withArchives(store.appCategories(me)));
            case "api/xapp/getAppList.do":
            case "api/xapp/getAttentionList.do": {
                Map<String, Object> m = ok(null);
                m.put("categoryList", withArchives(p.endsWith("getAttentionList.do") ? store.followedApps(me) : store.appCategories(me)));
                return m;
            }
            case "api/xapp/attentionApp.do":
            case "api/xapp/cancelAttentionApp.do": {
                boolean follow = p.endsWith("/attentionApp.do");
                if (!store.follow(me, c.p("moduleId"), follow)) {
                    return envelope(NO_DATA, "no such app", null);
                }
                Map<String, Object> m = ok(null);
                m.put("result", 2000);
                return m;
            }
            case "logger/app/user/log/upload":
                store.log(me, c.json);
                return ok(null);
            default:
                break;
        }
        if (p.startsWith("icolleague-web/file/headpic/upload/")) {
            Map<String, Object> r = upload(c, me);
            store.setHeadPic(p.substring(p.lastIndexOf('/') + 1), c.attachId);
            return r;
        }
        Object r = wc.route(c, me);
        if (r == null) {
            r = chat.route(c, me);
        }
        if (r == null) {
            r = work.route(c, me);
        }
        return r;
    }

    private Map<String, Object> upload(Call c, Store.User me) {
        if (c.files.isEmpty() && c.p("cont") == null) {
            return envelope(PARAM_ERROR, "no file", null);
        }
        if (c.files.isEmpty()) { // rich text and location send only type and cont
            c.files.put("cont", c.p("cont").getBytes(StandardCharsets.UTF_8));
            c.fileNames.put("cont", "");
        }
        String name = c.files.keySet().iterator().next();
        String id = store.saveFile(me, c.fileNames.get(name), c.files.get(name));
        Store.StoredFile stored = store.file(id);
        stored.type = c.p("type");
        stored.cont = c.p("cont");
        stored.time = c.p("time");
        c.attachId = id;
        Map<String, Object> data = new LinkedHashMap<>();
        data.put("attachId", id);
        data.put("fileName", c.fileNames.get(name));
        data.put("fileSize", c.files.get(name).length);
        try {
            java.awt.image.BufferedImage img = javax.imageio.ImageIO.read(new java.io.ByteArrayInputStream(c.files.get(name)));
            if (img != null) {
                data.put("width", img.getWidth());
                data.put("height", img.getHeight());
            }
        } catch (IOException e) {
            // not an image: no size
        }
        return ok(data);
    }

    /** The listed apps; one with an archive (a native app) is downloaded from this server: its installUrl and its size. */
    private JsonArray withArchives(JsonArray categories) {
        for (JsonElement cat : categories) {
            for (JsonElement e : cat.getAsJsonObject().getAsJsonArray("oneLevelAppList")) {
                JsonObject app = e.getAsJsonObject();
                if (app.has("archive")) {
                    app.addProperty("installUrl", "http://127.0.0.1:" + server.getAddress().getPort() + "/apps/" + Store.str(app, "appCode") + ".apk");
                    app.addProperty("size", new java.io.File(Store.str(app, "archive")).length());
                }
            }
        }
        return categories;
    }

    /** A small HTML page naming the seeded app with this module code (opened in the app's browsers); 404 for another. */
    private Object appPage(Call c, String moduleCode) {
        for (JsonObject app : store.allApps()) {
            if (moduleCode.equals(Store.str(app, "moduleCode"))) {
                String name = Store.str(app, "appName");
                c.binary = ("<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>" + name + "</title></head><body><h1>" + name
                        + "</h1><p>" + name + " " + Store.str(app, "version") + "</p></body></html>").getBytes(StandardCharsets.UTF_8);
                c.contentType = "text/html; charset=utf-8";
                return c.binary;
            }
        }
        return null;
    }

    private Object download(Call c, String id) {
        Store.StoredFile f = store.file(id);
        if (f == null) {
            return null;
        }
        c.binary = f.bytes;
        c.contentType = "application/octet-stream";
        return f;
    }

    private Object login(Call c) {
        Store.User u = store.findUser(null, c.p("userCode"));
        if (u == null || c.p("password") == null || !u.password.equals(c.p("password"))) {
            return envelope(ACCOUNT_ERROR, "wrong user name or password", null);
        }
        String[] keys = store.login(u);
        c.headers.put("auth_token", keys[0]);
        c.headers.put("access_token", keys[1]);
        JsonObject data = store.userJson(u, u);
        data.addProperty("imtoken", keys[1]);
        data.addProperty("chName", u.userName);
        return ok(data);
    }

    private Object register(Call c) {
        String phone = c.p("cellphone");
        if (!store.checkSmsCode(phone, c.p("smsCode"))) {
            return envelope("1100", "verification code is wrong", null);
        }
        if (store.userByPhone(phone) != null) {
            return envelope(ACCOUNT_ERROR, "phone already registered", null);
        }
        store.addUser(phone, c.p("password"));
        return ok(null);
    }

    private Object resetPassword(Call c) {
        String phone = c.p("cellphone");
        if (!store.checkSmsCode(phone, c.p("smsCode"))) {
            return envelope("1100", "verification code is wrong", null);
        }
        Store.User u = store.userByPhone(phone);
        if (u == null) {
            return envelope(ACCOUNT_ERROR, "no such account", null);
        }
        u.password = c.p("password");
        return ok(null);
    }

    private Object update(Call c) {
        String latest = store.latestAppVersion();
        String current = c.p("appVersion");
        boolean newer = current != null && compareVersions(latest, current) > 0;
        Map<String, Object> data = new LinkedHashMap<>();
        data.put("updatable", newer);
        data.put("forceUpdate", false);
        data.put("url", newer ? "http://127.0.0.1:" + server.getAddress().getPort() + "/client/" + latest + ".apk" : "");
        data.put("updateInfo", newer ? "Version " + latest + " is available" : "");
        data.put("appVersion", latest);
        Map<String, Object> m = ok(data);
        m.put("result", "success");
        return m;
    }

    static int compareVersions(String a, String b) {
        String[] x = a.split("\\.");
        String[] y = b.split("\\.");
        for (int i = 0; i < Math.max(x.length, y.length); i++) {
            int xi = i < x.length ? intOr(x[i], 0) : -1;
            int yi = i < y.length ? intOr(y[i], 0) : -1;
            if (xi != yi) {
                return Integer.compare(xi, yi);
            }
        }
        return 0;
    }

    private Object orgList(Call c, Store.User me) {
        String deptId = empty(c.p("deptId")) ? store.companyId() : c.p("deptId");
        Map<String, Object> data = new LinkedHashMap<>();
        data.put("deptId", deptId);
        data.put("deptName", store.deptName(deptId));
        data.put("deptList", store.childDepts(deptId, null));
        data.put("userList", store.usersJson(store.usersInDept(deptId), me));
        Map<String, Object> m = ok(data);
        m.put("hasNext", false);
        return m;
    }

    private Object search(Call c, Store.User me) {
        List<Store.User> found = store.search(c.p("keyword"));
        int page = intOr(c.p("pageNum"), 1);
        int size = intOr(c.p("pageSize"), 50);
        int from = Math.min(found.size(), (page - 1) * size);
        int to = Math.min(found.size(), from + size);
        Map<String, Object> m = ok(store.usersJson(found.subList(from, to), me));
        m.put("total", found.size());
        m.put("hasNext", to < found.size());
        return m;
    }

    private Object star(Call c, Store.User me, boolean on) {
        String id = c.p("deUserId") != null ? c.p("deUserId") : c.p("userId");
        if (store.findUser(id, null) == null) {
            return envelope(NO_DATA, "no such user", null);
        }
        store.star(me, id, on);
        return ok(null);
    }

    static boolean empty(String s) {
        return s == null || s.isEmpty();
    }

    static int intOr(String s, int def) {
        try {
            return Integer.parseInt(s.trim());
        } catch (RuntimeException e) {
            return def;
        }
    }

    static void parseQuery(String raw, Map<String, String> into) {
        if (raw == null || raw.isEmpty()) {
            return;
        }
        for (String pair : raw.split("&")) {
            int eq = pair.indexOf('=');
            String k = eq < 0 ? pair : pair.substring(0, eq);
            String v = eq < 0 ? "" : pair.substring(eq + 1);
            try {
                into.put(URLDecoder.decode(k, "UTF-8"), URLDecoder.decode(v, "UTF-8"));
            } catch (IOException e) {
                throw new IllegalArgumentException(e);
            }
        }
    }

    private static void parseBody(HttpExchange ex, Call call) throws IOException {
        byte[] body = readAll(ex.getRequestBody());
        if (body.length == 0) {
            return;
        }
        String type = ex.getRequestHeaders().getFirst("Content-Type");
        type = type == null ? "" : type;
        if (type.startsWith("application/x-www-form-urlencoded")) {
            parseQuery(new String(body, StandardCharsets.UTF_8), call.params);
        } else if (type.startsWith("multipart/")) {
            parseMultipart(body, type.substring(type.indexOf("boundary=") + 9).replace("\"", ""), call);
        } else {
            String text = new String(body, StandardCharsets.UTF_8).trim();
            if (text.startsWith("{")) {
                call.json = JsonParser.parseString(text).getAsJsonObject();
            }
        }
    }

    private static void parseMultipart(byte[] body, String boundary, Call call) {
        String text = new String(body, StandardCharsets.ISO_8859_1);
        String delim = "--" + boundary;
        for (String part : text.split(java.util.regex.Pattern.quote(delim))) {
            int headEnd = part.indexOf("\r\n\r\n");
            if (headEnd < 0) {
                continue;
            }
            String head = part.substring(0, headEnd);
            String content = part.substring(headEnd + 4);
            if (content.endsWith("\r\n")) {
                content = content.substring(0, content.length() - 2);
            }
            String name = attr(head, "name");
            String fileName = attr(head, "filename");
            if (name == null) {
                continue;
            }
            byte[] bytes = content.getBytes(StandardCharsets.ISO_8859_1);
            if (fileName != null) {
                call.files.put(name, bytes);
                call.fileNames.put(name, fileName);
            } else {
                call.params.put(name, new String(bytes, StandardCharsets.UTF_8));
            }
        }
    }

    private static String attr(String head, String name) {
        java.util.regex.Matcher m = java.util.regex.Pattern.compile("[; ]" + name + "=\"([^\"]*)\"").matcher(head);
        return m.find() ? m.group(1) : null;
    }

    static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        int n;
        while ((n = in.read(buf)) > 0) {
            out.write(buf, 0, n);
        }
        return out.toByteArray();
    }

    static JsonArray toArray(List<JsonObject> list) {
        JsonArray a = new JsonArray();
        for (JsonObject o : list) {
            a.add(o);
        }
        return a;
    }

    static List<String> split(String ids) {
        List<String> out = new ArrayList<>();
        if (ids != null) {
            for (String s : ids.split(",")) {
                if (!s.trim().isEmpty()) {
                    out.add(s.trim());
                }
            }
        }
        return out;
    }
}
