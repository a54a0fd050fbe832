// Plain stand-in for the EMM server of the device-security SDK (the real one can't be had; it commands
// devices, this one commands nothing). It answers each /emm-api/*.json form POST the SDK makes with the
// shape the SDK's response classes parse: {"status":2000,"msg":..} plus their fields. What an administrator
// would set up (policies, documents, tunnel gateways, events, Wi-Fi, QR whitelist, help, messages, app screenshots,
// PC login codes, ...) comes from the "emm" part of seed.json, scoped to the caller's department or user code where
// the seed says so; login, app lock, password, dynamic codes, devices, followed apps, the address book, read
// messages and feedback work on Store's users. A failure carries the
// SDK's status. Plain HTTP/1.1 over a socket, since the SDK reads the "Set-Cookie" header by its exact name.
package com.velnevik.stubserver;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonElement;

import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.BufferedInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.GeneralSecurityException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.jar.JarEntry;
import java.util.jar.JarFile;

import javax.imageio.ImageIO;

public class EmmServer {
    static final int SUCCESS = 2000;
    static final int TOKEN_INVALID = 6001;
    static final int WRONG_PASSWORD = 6006;
    static final int WRONG_PIN = 6023;
    static final int NOT_FOUND = 6000;

    private final Store store;
    private final Gson gson = new Gson();
    private final SecureRandom random = new SecureRandom();
    private ServerSocket server;
    /** userId -> feedback texts the user sent. */
    private final Map<String, List<String>> feedbacks = new ConcurrentHashMap<>();
    /** userId -> app lock as the SDK sends it (MD5 of the PIN). */
    private final Map<String, String> pins = new ConcurrentHashMap<>();
    /** userId -> uidmobiledevid -> the device's fields as uploaded. */
    private final Map<String, Map<String, Map<String, String>>> devices = new ConcurrentHashMap<>();
    /** session cookie -> the code drawn on the last graphic code, which the session's next login must give. */
    private final Map<String, String> graphicCodes = new ConcurrentHashMap<>();

    /** Codes of PC logins waiting for a scan (the seed's emm.pcLoginCodes); each is used once. */
    private final Set<String> pcLoginCodes = ConcurrentHashMap.newKeySet();

    public EmmServer(Store store) {
        this.store = store;
        for (JsonElement code : emmList("pcLoginCodes")) {
            pcLoginCodes.add(code.getAsString());
        }
    }

    public int start(int port) throws IOException {
        server = new ServerSocket(port, 50, InetAddress.getByName("127.0.0.1"));
        Thread t = new Thread(() -> {
            while (!server.isClosed()) {
                try {
                    Socket socket = server.accept();
                    Thread c = new Thread(() -> serve(socket), "emm-conn");
                    c.setDaemon(true);
                    c.start();
                } catch (IOException e) {
                    // closed
                }
            }
        }, "emm-accept");
        t.setDaemon(true);
        t.start();
        return server.getLocalPort();
    }

    public void stop() {
        try {
            if (server != null) {
                server.close();
            }
        } catch (IOException ignored) {
        }
    }

    /** One connection: requests answered in turn while the client keeps it open. */
    private void serve(Socket socket) {
        try (Socket s = socket) {
            InputStream in = new BufferedInputStream(s.getInputStream());
            OutputStream out = s.getOutputStream();
            String line;
            while ((line = readLine(in)) != null && !line.isEmpty()) {
                String[] request = line.split(" ");
                Map<String, String> headers = new HashMap<>();
                while (!(line = readLine(in)).isEmpty()) {
                    int colon = line.indexOf(':');
                    headers.put(line.substring(0, colon).trim().toLowerCase(Locale.ROOT), line.substring(colon + 1).trim());
                }
                byte[] body = readBody(in, headers);
                Map<String, String> answerHeaders = new LinkedHashMap<>();
                byte[] answer = handle(request[1], headers, body, answerHeaders);
                StringBuilder head = new StringBuilder(answer == null ? "HTTP/1.1 404 Not Found\r\n" : "HTTP/1.1 200 OK\r\n");
                for (Map.Entry<String, String> h : answerHeaders.entrySet()) {
                    head.append(h.getKey()).append(": ").append(h.getValue()).append("\r\n");
                }
                head.append("Content-Length: ").append(answer == null ? 0 : answer.length).append("\r\n\r\n");
                out.write(head.toString().getBytes(StandardCharsets.UTF_8));
                if (answer != null) {
                    out.write(answer);
                }
                out.flush();
            }
        } catch (IOException | RuntimeException e) {
            // the client went away or sent no HTTP
        }
    }

    private static String readLine(InputStream in) throws IOException {
        ByteArrayOutputStream line = new ByteArrayOutputStream();
        int b;
        while ((b = in.read()) != '\n') {
            if (b < 0) {
                return line.size() == 0 ? null : line.toString("UTF-8");
            }
            if (b != '\r') {
                line.write(b);
            }
        }
        return line.toString("UTF-8");
    }

    /** The request body: Content-Length bytes, or the chunks of a chunked body. */
    private static byte[] readBody(InputStream in, Map<String, String> headers) throws IOException {
        ByteArrayOutputStream body = new ByteArrayOutputStream();
        if ("chunked".equalsIgnoreCase(headers.get("transfer-encoding"))) {
            int size;
            while ((size = Integer.parseInt(readLine(in).split(";")[0].trim(), 16)) > 0) {
                body.write(readN(in, size));
                readLine(in);
            }
            readLine(in);
        } else if (headers.containsKey("content-length")) {
            body.write(readN(in, Integer.parseInt(headers.get("content-length"))));
        }
        return body.toByteArray();
    }

    private static byte[] readN(InputStream in, int n) throws IOException {
        byte[] b = new byte[n];
        for (int off = 0, r; off < n; off += r) {
            if ((r = in.read(b, off, n - off)) < 0) {
                throw new IOException("body cut short");
            }
        }
        return b;
    }

    private byte[] handle(String target, Map<String, String> headers, byte[] body, Map<String, String> out) throws IOException {
        int q = target.indexOf('?');
        String path = q < 0 ? target : target.substring(0, q);
        Map<String, String> p = new HashMap<>();
        String type = headers.get("content-type");
        if (q >= 0) {
            HttpApiServer.parseQuery(target.substring(q + 1), p);
        }
        if (type == null || type.startsWith("application/x-www-form-urlencoded")) {
            HttpApiServer.parseQuery(new String(body, StandardCharsets.UTF_8), p);
        }
        String cookie = headers.get("cookie");
        String session = cookie != null && cookie.contains("session") ? cookie : null;
        if (session == null) {
            session = "emmsession=" + UUID.randomUUID();
            out.put("Set-Cookie", session + "; Path=/");
        }
        out.put("requestCode", UUID.randomUUID().toString().replace("-", ""));
        if (path.equals("/emm-api/security/getGraphicCode.json")) {
            out.put("Content-Type", "image/png");
            return graphicCode(session);
        }
        if (path.equals("/emm-api/appstore/screenshot.png")) { // a store app's screenshot, as getAppDetail lists them
            JsonObject app = p.get("appcode") == null ? null : store.app(p.get("appcode"));
            List<String> captions = app == null ? new ArrayList<>() : screenCaptions(p.get("appcode"));
            int index = HttpApiServer.intOr(p.get("index"), -1);
            out.put("Content-Type", "image/png");
            return index < 0 || index >= captions.size() ? null : picture(180, 320, 14, Store.str(app, "appName"), captions.get(index));
        }
        if (path.equals("/client/" + store.latestAppVersion() + ".apk")) { // the latest client, as checkUpdate offers it
            out.put("Content-Type", "application/vnd.android.package-archive");
            return Files.readAllBytes(Paths.get(HttpApiServer.CLIENT_ARCHIVE));
        }
        if (path.startsWith("/apps/") && path.endsWith(".apk")) { // a native app's archive, for download
            JsonObject app = store.app(path.substring(6, path.length() - 4));
            out.put("Content-Type", "application/vnd.android.package-archive");
            return app == null || !app.has("archive") ? null : Files.readAllBytes(Paths.get(Store.str(app, "archive")));
        }
        Map<String, Object> answer = path.startsWith("/emm-api/") ? answer(path.substring("/emm-api/".length()), p, session) : null;
        if (answer == null) {
            return null;
        }
        out.put("Content-Type", "application/json; charset=utf-8");
        return gson.toJson(answer).getBytes(StandardCharsets.UTF_8);
    }

    private Map<String, Object> answer(String path, Map<String, String> p, String session) {
        Store.User me = p.get("tokenid") == null ? null : store.userBySession(p.get("tokenid"), null);
        switch (path) {
            case "login/login.json": {
                String drawn = graphicCodes.remove(session);
                if (drawn != null && !drawn.equalsIgnoreCase(p.get("code"))) {
                    return status(WRONG_PASSWORD, "验证码错误");
                }
                Store.User u = store.findUser(null, p.get("loginname")); // a user code, or the phone number
                u = u != null ? u : store.userByPhone(p.get("loginname"));
                if (u == null || u.password == null || !u.password.equals(p.get("password"))) {
                    Map<String, Object> m = status(WRONG_PASSWORD, "用户名或密码错误");
                    m.put("message", m.get("msg"));
                    return m;
                }
                Map<String, Object> m = ok();
                m.put("tokenid", store.login(u)[1]);
                m.put("loginname", u.userCode);
                m.put("userfullname", u.userName);
                m.put("mobile", u.cellphone);
                m.put("department", store.deptName(u.deptId));
                return m;
            }
            case "login/logout.json":
            case "user/logout.json":
                if (me != null) {
                    store.logout(me);
                }
                return ok();
            case "user/resetPassword.json": {
                Store.User u = store.findUser(null, p.get("loginname"));
                if (u == null || u.password == null || !u.password.equals(p.get("oldpassword"))) {
                    return status(WRONG_PASSWORD, "原密码错误");
                }
                if (p.get("newpassword") == null || p.get("newpassword").isEmpty()) {
                    return status(WRONG_PASSWORD, "新密码不能为空");
                }
                u.password = p.get("newpassword");
                return ok();
            }
            case "security/getRejectDoubleCode.json": {
                Map<String, Object> m = ok();
                JsonArray codes = new JsonArray();
                for (int i = 0; i < 10; i++) {
                    codes.add(UUID.randomUUID().toString().replace("-", ""));
                }
                m.put("codeList", codes);
                return m;
            }
            case "pin/setAppLock.json":
            case "pin/modifyAppLock.json":
            case "pin/verifyAppLock.json":
            case "app/appLock/verifyAppLock.json":
                return appLock(path, me, p);
            case "secpolicy/getSecpolicyContentByDevice.json":
            case "secpolicy/getAllFileUploadPolicy.json":
            case "tunnel/authTunnel.json":
            case "mobileEvent/getAllEvent.json":
            case "mobileEvent/getEventByType.json":
            case "feedback/addFeedback.json":
            case "app/addressBook/getPersonAddressList.json":
            case "app/addressBook/getAddressBook.json":
            case "app/addressBook/getOwnerDept.json":
            case "app/addressBook/getTopContacts.json":
            case "app/addressBook/putTopContact.json":
            case "app/addressBook/deleteTopContact.json":
            case "app/addressBook/getUserList.json":
            case "app/addressBook/searchAddressBook.json":
            case "message/getMsgSortByTime.json":
            case "message/getMsgSortByApp.json":
            case "message/getMsgList.json":
            case "message/setMsgReaded.json":
            case "message/setMsgDelete.json":
            case "message/getInstalledAppsMsgSetting.json":
            case "message/switchMessage.json": {
                if (me != null) {
                    return forUser(path, me, p);
                }
                Map<String, Object> m = status(TOKEN_INVALID, "登录信息已失效，请重新登录");
                m.put("Type", TOKEN_INVALID); // as the tunnel reads it
                return m;
            }
            case "mobileEvent/uploadAlarmInfo.json":
                return ok("ialarmeventid", String.valueOf(store.nextId()));
            case "device/uploadDeviceInfo.json":
            case "device/updateDeviceInfo.json":
            case "device/getDeviceList.json":
            case "device/getDeviceDetail.json":
            case "device/logoutDevice.json":
                return device(path, me, p);
            case "feedback/getFeedbackMail.json":
                return ok("datas", emmList("feedbackMails"));
            case "wifi/getWifiConfigInfo.json":
                return ok("wifiConfigInfo", emmList("wifi"));
            case "qrcode/getQRCodeAccessUrl.json":
                return ok("qrCodeAccessUrl", emmList("qrCodeAccessUrls"));
            case "app/helpInfo/getHelpInfo.json": {
                Map<String, Object> m = ok("support", emm().has("support") ? emm().get("support") : new JsonObject());
                m.put("problemguid", emmList("problemguid"));
                return m;
            }
            case "client/checkUpdate.json": {
                // the latest client (seed.json); a download is offered to an older one
                String latest = store.latestAppVersion();
                boolean newer = HttpApiServer.compareVersions(latest, p.get("version") == null ? "" : p.get("version")) > 0;
                Map<String, Object> m = ok("version", latest);
                m.put("description", newer ? "Version " + latest + " is available" : "");
                m.put("downloadURL", newer ? "http://127.0.0.1:" + server.getLocalPort() + "/client/" + latest + ".apk" : "");
                m.put("forceUpdate", false);
                return m;
            }
            default:
                break;
        }
        if (path.startsWith("xapp/")) {
            return sso(path.substring(5), me, p);
        }
        if (path.startsWith("appstore/")) {
            return appStore(path.substring(9), me, p);
        }
        // reports and settings the SDK sends (audit, feedback, log, message switches, tunnel, NAC, ...)
        return ok();
    }

    /** Calls of a logged-in user: policies, documents, tunnel, events, feedback, caller ids, address book, message centre, app message settings. */
    private Map<String, Object> forUser(String path, Store.User me, Map<String, String> p) {
        if (path.startsWith("app/addressBook/") && !path.endsWith("getPersonAddressList.json")) {
            return addressBook(path.substring("app/addressBook/".length()), me, p);
        }
        if (path.matches("message/(get|set)Msg.*")) {
            return messageCentre(path.substring("message/".length()), me, p);
        }
        switch (path) {
            case "secpolicy/getSecpolicyContentByDevice.json":
                return ok("secpolicylist", scoped("policies", me));
            case "secpolicy/getAllFileUploadPolicy.json":
                return ok("document", scoped("documents", me));
            case "tunnel/authTunnel.json": {
                Map<String, Object> m = ok("Type", SUCCESS);
                m.put("ErrorCode", 0);
                m.put("GatewayPort", StubServers.GATEWAY_PORT);
                m.put("GatewayConfig", emmList("gateways"));
                m.put("EMMDomain", emmList("domains"));
                return m;
            }
            case "mobileEvent/getAllEvent.json":
            case "mobileEvent/getEventByType.json": {
                JsonArray events = new JsonArray();
                for (JsonElement e : scoped("events", me)) {
                    String type = Store.str(e.getAsJsonObject(), "ieventtype");
                    if (path.endsWith("getAllEvent.json") || type.equals(p.get("ieventtype"))) {
                        events.add(e);
                    }
                }
                return ok("mobileEventList", events);
            }
            case "feedback/addFeedback.json":
                if (p.get("strcontent") == null || p.get("strcontent").trim().isEmpty()) {
                    return status(NOT_FOUND, "反馈内容不能为空");
                }
                feedbacks.computeIfAbsent(me.userId, k -> new ArrayList<>()).add(p.get("strcontent"));
                return ok();
            case "app/addressBook/getPersonAddressList.json": {
                // the colleagues an incoming call is recognised by, as the caller notice reads them: "86" and the number, "name-dept"
                JsonArray vos = new JsonArray();
                for (Store.User u : store.users.values()) {
                    if (u.cellphone != null) {
                        JsonObject o = new JsonObject();
                        o.addProperty("number", "86" + u.cellphone);
                        o.addProperty("msg", u.userName + "-" + store.deptName(u.deptId));
                        vos.add(o);
                    }
                }
                return ok("vos", vos);
            }
            case "message/getInstalledAppsMsgSetting.json":
                return ok("apptype", appTypes(me, true));
            default: { // switchMessage: an app's messages on ("t") or off
                JsonObject app = store.app(p.get("appcode"));
                if (app == null || !store.receiveAppMessages(me, Store.str(app, "moduleId"), "t".equals(p.get("receive")))) {
                    return status(NOT_FOUND, "应用不存在");
                }
                return ok();
            }
        }
    }

    /** userId -> app code -> version of the apps the user installed from the store. */
    private final Map<String, Map<String, String>> installed = new ConcurrentHashMap<>();

    /** The app store: seeded apps by category, the user's followed and installed apps, versions. */
    private Map<String, Object> appStore(String call, Store.User me, Map<String, String> p) {
        if (me == null) {
            return status(TOKEN_INVALID, "登录信息已失效，请重新登录");
        }
        JsonObject app = p.get("appcode") == null ? null : store.app(p.get("appcode"));
        Map<String, String> mine = installed.computeIfAbsent(me.userId, k -> new ConcurrentHashMap<>());
        switch (call) {
            case "getAppList.json":
            case "getUpdateAppList.json": {
                JsonArray out = new JsonArray();
                String search = p.get("searchContent");
                for (JsonElement t : appTypes(me, false)) {
                    JsonArray keep = new JsonArray();
                    for (JsonElement a : t.getAsJsonObject().getAsJsonArray("applist")) {
                        JsonObject o = a.getAsJsonObject();
                        boolean match = call.startsWith("getAppList") ? search == null || Store.str(o, "appname").contains(search)
                                : mine.containsKey(Store.str(o, "appcode")) && HttpApiServer.compareVersions(Store.str(o, "version"), mine.get(Store.str(o, "appcode"))) > 0;
                        if (match) {
                            keep.add(o);
                        }
                    }
                    t.getAsJsonObject().add("applist", keep);
                    out.add(t);
                }
                return ok("apptype", out);
            }
            case "getAttentionAppList.json":
                return ok("apptype", appTypes(me, true));
            case "getUpdateAppNum.json": {
                int n = 0;
                for (JsonElement t : (JsonArray) appStore("getUpdateAppList.json", me, p).get("apptype")) {
                    n += t.getAsJsonObject().getAsJsonArray("applist").size();
                }
                return ok("total", String.valueOf(n));
            }
            case "getUnreadMsgNum.json": // the user's unread messages of the message centre
                return ok("total", String.valueOf(messages(me).stream().filter(m -> "f".equals(Store.str(m, "readstatus"))).count()));
            case "getAppDetail.json":
                return ok("appDetail", appDetail(p.get("uidappid")));
            default:
                break;
        }
        if (app == null) { // the calls below name an app; the store's other lists stay empty
            return call.matches("(attentionApp|cancelAttentionApp|installApp|uninstallApp|receiveLightAppMsg|refuseLightAppMsg|getApplicationVersion)\\.json")
                    ? status(NOT_FOUND, "应用不存在") : ok("apptype", new JsonArray());
        }
        String moduleId = Store.str(app, "moduleId");
        switch (call) {
            case "attentionApp.json":
            case "cancelAttentionApp.json":
                store.follow(me, moduleId, call.equals("attentionApp.json"));
                return ok("apptype", appTypes(me, true));
            case "installApp.json":
                mine.put(Store.str(app, "appCode"), p.get("appversion") == null ? Store.str(app, "version") : p.get("appversion"));
                return ok();
            case "uninstallApp.json":
                mine.remove(Store.str(app, "appCode"));
                return ok();
            case "receiveLightAppMsg.json":
            case "refuseLightAppMsg.json":
                store.receiveAppMessages(me, moduleId, call.startsWith("receive"));
                return ok();
            case "getApplicationVersion.json": {
                JsonObject v = new JsonObject();
                v.addProperty("version", Store.str(app, "version"));
                v.addProperty("forceupdate", "f");
                v.addProperty("remark", Store.str(app, "appName") + " " + Store.str(app, "version"));
                return ok("app", v);
            }
            default:
                return ok("apptype", new JsonArray());
        }
    }

    /** The seeded apps by category as the store lists them (only the followed ones when asked), as the user sees them. */
    private JsonArray appTypes(Store.User me, boolean followedOnly) {
        JsonArray out = new JsonArray();
        for (JsonElement e : store.appCategories(me, true)) {
            JsonObject cat = e.getAsJsonObject();
            JsonArray apps = new JsonArray();
            for (JsonElement a : cat.getAsJsonArray("oneLevelAppList")) {
                JsonObject in = a.getAsJsonObject();
                boolean followed = in.get("status").getAsInt() == 1;
                if (followedOnly && !followed) {
                    continue;
                }
                JsonObject o = new JsonObject();
                o.addProperty("appcode", Store.str(in, "appCode"));
                o.addProperty("appname", Store.str(in, "appName"));
                o.addProperty("version", Store.str(in, "version"));
                o.addProperty("downloadurl", Store.str(in, "installUrl"));
                o.addProperty("icourl", Store.str(in, "icoUrl"));
                o.addProperty("publishtype", Store.str(in, "appType"));
                o.addProperty("uidappid", Store.str(in, "moduleId"));
                o.addProperty("uidclassid", Store.str(cat, "name"));
                o.addProperty("classname", Store.str(cat, "name"));
                o.addProperty("ifollow", "true".equals(Store.str(in, "isDefaultAttion")) ? "1" : "0"); // followed by default: the user can't unfollow it
                // the user's state: a native (1) or independent app (7) installed "3" or not "4", another app followed "1" or not "0"
                o.addProperty("appstatus", "1".equals(Store.str(in, "appType")) || "7".equals(Store.str(in, "appType"))
                        ? installed.getOrDefault(me.userId, new ConcurrentHashMap<>()).containsKey(Store.str(in, "appCode")) ? "3" : "4"
                        : followed ? "1" : "0");
                o.addProperty("receive", in.get("isReceiveMsg").getAsBoolean() ? "t" : "f");
                if (in.has("archive")) { // a native app: its archive is downloaded from here
                    archiveFields(Store.str(in, "archive"), o);
                    o.addProperty("downloadurl", "http://127.0.0.1:" + server.getLocalPort() + "/apps/" + Store.str(in, "appCode") + ".apk");
                    for (String k : new String[] {"ireinforcetype", "strssoisaid", "idletime", "usetime"}) {
                        o.addProperty(k, Store.str(in, k));
                    }
                }
                o.add("webgatewayset", new JsonArray()); // each app's gateway list, empty when it has none
                if (in.has("webgatewayset")) { // reached through the EMM web gateway: the SDK opens a plugin app (4) through its gateway proxy
                    o.addProperty("publishtype", "4");
                    o.addProperty("downloadurl", intranetUrl(Store.str(in, "installUrl")));
                    o.addProperty("gatewaytype", Store.str(in, "gatewaytype"));
                    o.add("webgatewayset", in.get("webgatewayset"));
                }
                apps.add(o);
            }
            JsonObject t = new JsonObject();
            t.addProperty("apptypename", Store.str(cat, "name"));
            t.add("applist", apps);
            out.add(t);
        }
        return out;
    }

    /**
     * What the store tells of a native app's archive: its size, MD5 and the identity of its signer, which the app compares
     * with the installed app's signature (SecureCheckUtil: the MD5 of the hex of the signing certificate). A file that
     * isn't a signed archive gives no identity.
     */
    private static void archiveFields(String archive, JsonObject o) {
        try {
            byte[] apk = Files.readAllBytes(Paths.get(archive));
            o.addProperty("filesize", String.valueOf(apk.length));
            o.addProperty("filemd5", hex(MessageDigest.getInstance("MD5").digest(apk)));
        } catch (IOException | NoSuchAlgorithmException e) {
            return; // no archive here
        }
        try (JarFile jar = new JarFile(archive, true)) {
            JarEntry manifest = jar.getJarEntry("AndroidManifest.xml");
            try (InputStream in = jar.getInputStream(manifest)) {
                in.readAllBytes(); // the entry's signers are known once it is read through
            }
            o.addProperty("strappidentity", md5(hex(manifest.getCertificates()[0].getEncoded())));
        } catch (IOException | GeneralSecurityException | RuntimeException e) {
            // not a signed archive
        }
    }

    private static String hex(byte[] bytes) {
        StringBuilder hex = new StringBuilder();
        for (byte b : bytes) {
            hex.append(String.format("%02x", b));
        }
        return hex.toString();
    }

    /** A gateway app's address as the intranet names it: its host under the EMM domain (seed's emm.domains) that maps to it. */
    private String intranetUrl(String url) {
        String host = java.net.URI.create(url).getHost();
        for (JsonElement d : emmList("domains")) {
            if (Store.str(d.getAsJsonObject(), "DomainIp").equals(host)) {
                return url.replaceFirst("//" + host, "//" + Store.str(d.getAsJsonObject(), "Domain"));
            }
        }
        return url;
    }

    /** The "emm" part of seed.json. */
    private JsonObject emm() {
        JsonObject o = store.seedObject("emm");
        return o == null ? new JsonObject() : o;
    }

    private JsonArray emmList(String key) {
        return emm().has(key) ? emm().getAsJsonArray(key) : new JsonArray();
    }

    /** Entries of an "emm" list meant for the user: those naming no "depts" (or the user's department) and no "users" (or the user's code). */
    private JsonArray scoped(String key, Store.User me) {
        JsonArray out = new JsonArray();
        for (JsonElement e : emmList(key)) {
            JsonObject o = e.getAsJsonObject().deepCopy();
            JsonElement depts = o.remove("depts");
            JsonElement users = o.remove("users");
            if ((depts == null || depts.getAsJsonArray().contains(new com.google.gson.JsonPrimitive(me.deptId)))
                    && (users == null || users.getAsJsonArray().contains(new com.google.gson.JsonPrimitive(me.userCode)))) {
                out.add(o);
            }
        }
        return out;
    }

    /** Set, change or check the user's app lock; verifying hands the token back. */
    private Map<String, Object> appLock(String path, Store.User me, Map<String, String> p) {
        if (me == null) {
            return status(TOKEN_INVALID, "登录信息已失效，请重新登录");
        }
        String saved = pins.get(me.userId);
        if (path.equals("app/appLock/verifyAppLock.json")) {
            String pwd = p.get("password");
            boolean match = saved != null && pwd != null && (saved.equalsIgnoreCase(pwd) || saved.equalsIgnoreCase(md5(pwd)));
            return match ? ok("tokenid", p.get("tokenid")) : status(WRONG_PIN, "应用锁密码错误");
        }
        String pin = p.get("pin");
        if (pin == null || pin.isEmpty()) {
            return status(WRONG_PIN, "应用锁密码不能为空");
        }
        if (path.equals("pin/verifyAppLock.json")) {
            return pin.equalsIgnoreCase(saved) ? ok("tokenid", p.get("tokenid")) : status(WRONG_PIN, "应用锁密码错误");
        }
        if (path.equals("pin/modifyAppLock.json") && (saved == null || !saved.equalsIgnoreCase(p.get("oldpin")))) {
            return status(WRONG_PIN, "原应用锁密码错误");
        }
        pins.put(me.userId, pin);
        return ok("tokenid", p.get("tokenid"));
    }

    /** The user's devices: registered by upload (the others seeded), listed, shown and logged out. */
    private Map<String, Object> device(String path, Store.User me, Map<String, String> p) {
        if (me == null) {
            return status(TOKEN_INVALID, "登录信息已失效，请重新登录");
        }
        Map<String, Map<String, String>> mine = devices.computeIfAbsent(me.userId, k -> seededDevices(me));
        synchronized (mine) {
            switch (path) {
                case "device/uploadDeviceInfo.json":
                case "device/updateDeviceInfo.json": {
                    String id = p.get("uidmobiledevid");
                    if (id == null || id.isEmpty()) {
                        return status(NOT_FOUND, "设备标识为空");
                    }
                    Map<String, String> d = mine.computeIfAbsent(id, k -> new HashMap<>());
                    d.putAll(p);
                    d.remove("tokenid");
                    d.put("dtloginlasttime", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.ROOT).format(new Date()));
                    return ok("deviceKey", md5(me.userId + "/" + id));
                }
                case "device/getDeviceList.json": {
                    JsonArray list = new JsonArray();
                    for (Map.Entry<String, Map<String, String>> e : mine.entrySet()) {
                        JsonObject o = new JsonObject();
                        o.addProperty("uidmobiledevid", e.getKey());
                        for (String k : new String[] {"strdevname", "strdevmodel", "strosname", "dtloginlasttime"}) {
                            o.addProperty(k, e.getValue().get(k));
                        }
                        o.addProperty("idevstatus", "1");
                        o.addProperty("idevtype", 1);
                        list.add(o);
                    }
                    return ok("devices", list);
                }
                case "device/getDeviceDetail.json": {
                    Map<String, String> d = mine.get(p.get("devid"));
                    if (d == null) {
                        return status(NOT_FOUND, "设备不存在");
                    }
                    Map<String, Object> m = ok("uidmobiledevid", p.get("devid"));
                    for (String k : new String[] {"strdevname", "strbrand", "strdevmodel", "strosname", "strosversion",
                            "strresolution", "itotalmemory", "iroot"}) {
                        m.put(k, d.get(k));
                    }
                    m.put("idevvest", "0");
                    return m;
                }
                default:
                    return mine.remove(p.get("devid")) == null ? status(NOT_FOUND, "设备不存在") : ok();
            }
        }
    }

    /** The user's other devices that seed.json's emm.devices names by userCode, as if they had uploaded. */
    private Map<String, Map<String, String>> seededDevices(Store.User me) {
        Map<String, Map<String, String>> mine = new LinkedHashMap<>();
        for (JsonElement e : emmList("devices")) {
            JsonObject o = e.getAsJsonObject();
            if (me.userCode.equals(Store.str(o, "userCode"))) {
                Map<String, String> d = new HashMap<>();
                for (String k : o.keySet()) {
                    d.put(k, Store.str(o, k));
                }
                mine.put(Store.str(o, "uidmobiledevid"), d);
            }
        }
        return mine;
    }

    /** userId -> colleagues the user keeps as top contacts: the seed's emm.topContacts, then those put or starred. */
    private final Map<String, Set<String>> topContacts = new ConcurrentHashMap<>();

    /** The address book from the seed's users and departments: a department's rows, a user's detail, top contacts, all users, a search. */
    private Map<String, Object> addressBook(String call, Store.User me, Map<String, String> p) {
        Set<String> top = topContacts.computeIfAbsent(me.userId, k -> {
            Set<String> ids = new java.util.LinkedHashSet<>();
            for (JsonElement e : scoped("topContacts", me)) {
                for (JsonElement code : e.getAsJsonObject().getAsJsonArray("contacts")) {
                    ids.add(store.findUser(null, code.getAsString()).userId);
                }
            }
            return ids;
        });
        String user = p.get("user");
        Store.User u = HttpApiServer.empty(user) ? null : store.findUser(user, null);
        if (!HttpApiServer.empty(user) && u == null) {
            return status(NOT_FOUND, "用户不存在");
        }
        JsonArray rows = new JsonArray();
        switch (call) {
            case "putTopContact.json":
            case "deleteTopContact.json":
                if (u == null) {
                    return status(NOT_FOUND, "用户不存在");
                }
                store.star(me, u.userId, call.startsWith("put"));
                if (call.startsWith("put")) {
                    top.add(u.userId);
                } else {
                    top.remove(u.userId);
                }
                return ok();
            case "getUserList.json":
                for (Store.User one : store.users.values()) {
                    JsonObject o = new JsonObject();
                    o.addProperty("id", one.userId);
                    o.addProperty("name", one.userName);
                    o.addProperty("mobiles", one.cellphone);
                    o.addProperty("deptname", store.deptName(one.deptId));
                    rows.add(o);
                }
                return ok("datas", page(rows, p));
            default:
                break;
        }
        if (u != null) { // getAddressBook or getTopContacts of one user: the detail
            JsonObject d = new JsonObject();
            d.addProperty("userid", u.userId);
            d.addProperty("username", u.userName);
            d.addProperty("dept", store.deptName(u.deptId));
            d.addProperty("mobiles", u.cellphone);
            d.addProperty("emails", u.email);
            d.addProperty("faxs", "");
            d.addProperty("topContact", top.contains(u.userId) || me.starred.contains(u.userId) ? "yes" : "no");
            return ok("userInfo", d);
        }
        List<Store.User> people = new ArrayList<>();
        String dept = HttpApiServer.empty(p.get("dept")) ? store.companyId() : p.get("dept");
        switch (call) {
            case "getOwnerDept.json": // the organisation's top
                rows.add(row(store.companyId(), store.deptName(store.companyId()), "dept", null));
                break;
            case "getTopContacts.json": {
                Set<String> ids = new java.util.LinkedHashSet<>(top);
                ids.addAll(me.starred);
                for (String id : ids) {
                    people.add(store.findUser(id, null));
                }
                break;
            }
            case "searchAddressBook.json":
                people = store.search(p.get("keyword"));
                break;
            default: // getAddressBook: the department's sub-departments, then its people
                for (JsonElement d : store.childDepts(dept, null)) {
                    rows.add(row(Store.str(d.getAsJsonObject(), "deptId"), Store.str(d.getAsJsonObject(), "deptName"), "dept", null));
                }
                people = store.usersInDept(dept);
                break;
        }
        for (Store.User one : people) {
            rows.add(row(one.userId, one.userName, "user", one));
        }
        return ok("datas", page(rows, p));
    }

    /** An address book row: a department, or a user with phone and mail. */
    private static JsonObject row(String id, String name, String type, Store.User u) {
        JsonObject o = new JsonObject();
        o.addProperty("id", id);
        o.addProperty("name", name);
        o.addProperty("type", type);
        if (u != null) {
            o.addProperty("mobiles", u.cellphone);
            o.addProperty("emails", u.email);
        }
        return o;
    }

    /** The page the SDK asks for: page (from 1) of rows entries. */
    private static JsonArray page(JsonArray all, Map<String, String> p) {
        int rows = HttpApiServer.intOr(p.get("rows"), 1000);
        int from = Math.max(0, HttpApiServer.intOr(p.get("page"), 1) - 1) * rows;
        JsonArray out = new JsonArray();
        for (int i = from; i < Math.min(all.size(), from + rows); i++) {
            out.add(all.get(i));
        }
        return out;
    }

    /** userId -> ids of the message centre's messages the user read, and deleted. */
    private final Map<String, Set<String>> readMessages = new ConcurrentHashMap<>();
    private final Map<String, Set<String>> deletedMessages = new ConcurrentHashMap<>();

    /** The user's messages (the seed's emm.messages for the user or the user's department) not deleted, newest first, with their read state. */
    private List<JsonObject> messages(Store.User me) {
        Set<String> read = readMessages.computeIfAbsent(me.userId, k -> ConcurrentHashMap.newKeySet());
        Set<String> deleted = deletedMessages.computeIfAbsent(me.userId, k -> ConcurrentHashMap.newKeySet());
        List<JsonObject> out = new ArrayList<>();
        for (JsonElement e : scoped("messages", me)) {
            JsonObject m = e.getAsJsonObject();
            if (!deleted.contains(Store.str(m, "msgid"))) {
                m.addProperty("readstatus", read.contains(Store.str(m, "msgid")) ? "t" : "f");
                out.add(m);
            }
        }
        out.sort((a, b) -> Store.str(b, "sendtime").compareTo(Store.str(a, "sendtime")));
        return out;
    }

    /** The message centre: by time (a page, searched), by app (each app's latest), one app's; marking read and deleting. */
    private Map<String, Object> messageCentre(String call, Store.User me, Map<String, String> p) {
        List<JsonObject> mine = messages(me);
        String appcode = p.get("appcode");
        if (call.startsWith("set")) { // operateid: ids joined by commas, then 0 (message ids) or 1 (app codes); none: all (of the appcode given)
            String id = p.get("operateid") == null ? "" : p.get("operateid");
            List<String> ids = HttpApiServer.split(id.isEmpty() ? "" : id.substring(0, id.length() - 1));
            Set<String> marked = (call.equals("setMsgReaded.json") ? readMessages : deletedMessages).get(me.userId);
            for (JsonObject m : mine) {
                boolean hit = id.isEmpty() ? HttpApiServer.empty(appcode) || appcode.equals(Store.str(m, "appcode"))
                        : ids.contains(Store.str(m, id.endsWith("0") ? "msgid" : "appcode"));
                if (hit) {
                    marked.add(Store.str(m, "msgid"));
                }
            }
            return ok();
        }
        if (call.equals("getMsgSortByApp.json")) { // a row per app: its name, its latest message, unread while any is
            Map<String, JsonObject> byApp = new LinkedHashMap<>();
            for (JsonObject m : mine) {
                JsonObject card = byApp.computeIfAbsent(Store.str(m, "appcode"), code -> {
                    JsonObject c = m.deepCopy();
                    JsonObject app = store.app(code);
                    c.addProperty("title", app == null ? code : Store.str(app, "appName"));
                    c.addProperty("content", Store.str(m, "title"));
                    return c;
                });
                if ("f".equals(Store.str(m, "readstatus"))) {
                    card.addProperty("readstatus", "f");
                }
            }
            return ok("msglist", HttpApiServer.toArray(new ArrayList<>(byApp.values())));
        }
        String search = p.get("searchContent") == null ? "" : p.get("searchContent");
        JsonArray cards = new JsonArray();
        for (JsonObject m : mine) {
            boolean ofApp = call.equals("getMsgSortByTime.json") || Store.str(m, "appcode").equals(appcode);
            if (ofApp && (Store.str(m, "title") + " " + Store.str(m, "content")).contains(search)) {
                cards.add(m);
            }
        }
        return ok("msgcard", page(cards, p));
    }

    /** A store app's detail: the screenshots of the seed app with this id (captions in the seed's emm.appScreens), drawn naming the app. */
    private JsonArray appDetail(String uidappid) {
        JsonArray shots = new JsonArray();
        for (JsonObject app : store.allApps()) {
            if (Store.str(app, "moduleId").equals(uidappid)) {
                List<String> captions = screenCaptions(Store.str(app, "appCode"));
                for (int i = 0; i < captions.size(); i++) {
                    JsonObject shot = new JsonObject();
                    shot.addProperty("strdetailimg", "http://127.0.0.1:" + server.getLocalPort() + "/emm-api/appstore/screenshot.png?appcode="
                            + Store.str(app, "appCode") + "&index=" + i + "&user="); // the app appends the user's encoded login
                    shots.add(shot);
                }
            }
        }
        return shots;
    }

    private List<String> screenCaptions(String appCode) {
        List<String> captions = new ArrayList<>();
        for (JsonElement e : emmList("appScreens")) {
            if (Store.str(e.getAsJsonObject(), "appCode").equals(appCode)) {
                for (JsonElement c : e.getAsJsonObject().getAsJsonArray("captions")) {
                    captions.add(c.getAsString());
                }
            }
        }
        return captions;
    }

    /** Single sign-on for third-party apps: tokens for the logged-in user, dynamic codes from Store. */
    private Map<String, Object> sso(String call, Store.User me, Map<String, String> p) {
        if (call.equals("authenticatePublicUser.json")) {
            Store.User u = store.findUser(null, p.get("publicAccount"));
            boolean match = u != null && u.password != null && u.password.equals(p.get("publicAccountPassword"));
            return match ? ssoOk("token", store.login(u)[1]) : sso(WRONG_PASSWORD, "用户名或密码错误");
        }
        if (me == null) {
            return sso(TOKEN_INVALID, "登录信息已失效，请重新登录");
        }
        switch (call) {
            case "getSsoToken.json":
                return ssoOk("token", store.login(me)[1]);
            case "getAccountMapping.json":
                return ssoOk("accountMapping", me.userCode);
            case "authenticateDynamicCode.json":
                return store.checkDynamicPassword(me, p.get("dynamicCode")) ? ssoOk(null, null) : sso(WRONG_PASSWORD, "动态码错误");
            case "getMsgTokenPwdByUserEx.json": {
                String code = store.dynamicPassword(me, System.currentTimeMillis());
                return code == null ? sso(NOT_FOUND, "该用户没有动态令牌") : ssoOk("responsecode", code);
            }
            case "QRCodelogin.json": // the code of a PC login waiting on it (the seed's emm.pcLoginCodes) logs that PC in, once
                return p.get("code") != null && pcLoginCodes.remove(p.get("code")) ? ssoOk(null, null) : sso(NOT_FOUND, "二维码已失效");
            default: // getDynamicCode (the code is on the user's token device)
                return ssoOk(null, null);
        }
    }

    private Map<String, Object> ssoOk(String key, Object value) {
        Map<String, Object> m = ok(key, value);
        m.put("ssostatus", true);
        return m;
    }

    private Map<String, Object> sso(int status, String msg) {
        Map<String, Object> m = status(status, msg);
        m.put("ssostatus", false);
        return m;
    }

    private byte[] graphicCode(String session) throws IOException {
        String code = String.format("%04d", random.nextInt(10000));
        graphicCodes.put(session, code);
        return picture(80, 30, 20, code);
    }

    /** A plain picture: framed dark lines of text on white. */
    private static byte[] picture(int width, int height, int fontSize, String... lines) throws IOException {
        BufferedImage img = new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = img.createGraphics();
        g.setColor(Color.WHITE);
        g.fillRect(0, 0, width, height);
        g.setColor(Color.DARK_GRAY);
        g.drawRect(0, 0, width - 1, height - 1);
        g.setFont(new Font(Font.MONOSPACED, Font.BOLD, fontSize));
        for (int i = 0; i < lines.length; i++) {
            g.drawString(lines[i], 12, 22 + i * (fontSize + 8));
        }
        g.dispose();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(img, "png", out);
        return out.toByteArray();
    }

    private static Map<String, Object> status(int status, String msg) {
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("status", status);
        m.put("msg", msg);
        return m;
    }

    private static Map<String, Object> ok() {
        return status(SUCCESS, "success");
    }

    private static Map<String, Object> ok(String key, Object value) {
        Map<String, Object> m = ok();
        if (key != null) {
            m.put(key, value);
        }
        return m;
    }

    private static String md5(String s) {
        try {
            StringBuilder hex = new StringBuilder();
            for (byte b : MessageDigest.getInstance("MD5").digest(s.getBytes(StandardCharsets.UTF_8))) {
                hex.append(String.format("%02x", b));
            }
            return hex.toString();
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }
}
