// Plain stand-in for the EMM server of the device-security SDK (the real one can't be had; it commands
// devices, this one commands nothing). It answers each /emm-api/*.json form POST the SDK makes with the
// shape the SDK's response classes parse: {"status":2000,"msg":..} plus their fields, empty lists where an
// administrator would supply the data (policies, events, apps, messages, Wi-Fi, address book). Login, app
// lock, password, dynamic codes and devices work on Store's users; a failure carries the SDK's status.
package com.velnevik.stubserver;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executors;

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
    private HttpServer server;
    /** userId -> app lock as the SDK sends it (MD5 of the PIN). */
    private final Map<String, String> pins = new ConcurrentHashMap<>();
    /** userId -> uidmobiledevid -> the device's fields as uploaded. */
    private final Map<String, Map<String, Map<String, String>>> devices = new ConcurrentHashMap<>();
    /** session cookie -> the code drawn on the last graphic code, which the session's next login must give. */
    private final Map<String, String> graphicCodes = new ConcurrentHashMap<>();

    public EmmServer(Store store) {
        this.store = store;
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

    private void handle(HttpExchange ex) throws IOException {
        String path = ex.getRequestURI().getPath();
        Map<String, String> p = new HashMap<>();
        String type = ex.getRequestHeaders().getFirst("Content-Type");
        byte[] body = HttpApiServer.readAll(ex.getRequestBody());
        if (ex.getRequestURI().getRawQuery() != null) {
            HttpApiServer.parseQuery(ex.getRequestURI().getRawQuery(), p);
        }
        if (type == null || type.startsWith("application/x-www-form-urlencoded")) {
            HttpApiServer.parseQuery(new String(body, StandardCharsets.UTF_8), p);
        }
        String cookie = ex.getRequestHeaders().getFirst("Cookie");
        String session = cookie != null && cookie.contains("session") ? cookie : null;
        if (session == null) {
            session = "emmsession=" + UUID.randomUUID();
            ex.getResponseHeaders().add("Set-Cookie", session + "; Path=/");
        }
        ex.getResponseHeaders().add("requestCode", UUID.randomUUID().toString().replace("-", ""));
        if (path.equals("/emm-api/security/getGraphicCode.json")) {
            byte[] png = graphicCode(session);
            ex.getResponseHeaders().add("Content-Type", "image/png");
            ex.sendResponseHeaders(200, png.length);
            try (OutputStream out = ex.getResponseBody()) {
                out.write(png);
            }
            return;
        }
        Map<String, Object> answer = path.startsWith("/emm-api/") ? answer(path.substring("/emm-api/".length()), p, session) : null;
        if (answer == null) {
            ex.sendResponseHeaders(404, -1);
            ex.close();
            return;
        }
        byte[] out = gson.toJson(answer).getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().add("Content-Type", "application/json; charset=utf-8");
        ex.sendResponseHeaders(200, out.length);
        try (OutputStream o = ex.getResponseBody()) {
            o.write(out);
        }
    }

    private Map<String, Object> answer(String path, Map<String, String> p, String session) {
        Store.User me = p.get("tokenid") == null ? null : store.userBySession(p.get("tokenid"), null);
        switch (path) {
            case "login/login.json": {
                String drawn = graphicCodes.remove(session);
                if (drawn != null && !drawn.equalsIgnoreCase(p.get("code"))) {
                    return status(WRONG_PASSWORD, "验证码错误");
                }
                Store.User u = store.findUser(null, p.get("loginname"));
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
                return ok("secpolicylist", new JsonArray());
            case "secpolicy/getAllFileUploadPolicy.json":
                return ok("document", new JsonArray());
            case "mobileEvent/getAllEvent.json":
            case "mobileEvent/getEventByType.json":
                return ok("mobileEventList", new JsonArray());
            case "mobileEvent/uploadAlarmInfo.json":
                return ok("ialarmeventid", String.valueOf(store.nextId()));
            case "device/uploadDeviceInfo.json":
            case "device/updateDeviceInfo.json":
            case "device/getDeviceList.json":
            case "device/getDeviceDetail.json":
            case "device/logoutDevice.json":
                return device(path, me, p);
            case "feedback/getFeedbackMail.json":
            case "app/addressBook/getAddressBook.json":
            case "app/addressBook/getOwnerDept.json":
            case "app/addressBook/getTopContacts.json":
            case "app/addressBook/getUserList.json":
            case "app/addressBook/searchAddressBook.json":
                return ok("datas", new JsonArray());
            case "wifi/getWifiConfigInfo.json":
                return ok("wifiConfigInfo", new JsonArray());
            case "qrcode/getQRCodeAccessUrl.json":
                return ok("qrCodeAccessUrl", new JsonArray());
            case "app/addressBook/getPersonAddressList.json":
                return ok("vos", new JsonArray());
            case "message/getInstalledAppsMsgSetting.json":
                return ok("apptype", new JsonArray());
            case "message/getMsgSortByTime.json":
            case "message/getMsgSortByApp.json":
            case "message/getMsgList.json": {
                Map<String, Object> m = ok("msgcard", new JsonArray());
                m.put("msglist", new JsonArray());
                return m;
            }
            case "app/helpInfo/getHelpInfo.json": {
                JsonObject support = new JsonObject();
                support.addProperty("strvalue", "");
                Map<String, Object> m = ok("support", support);
                m.put("problemguid", new JsonArray());
                return m;
            }
            case "client/checkUpdate.json": {
                // no newer client: the version the client runs
                Map<String, Object> m = ok("version", p.get("version") == null ? "" : p.get("version"));
                m.put("description", "");
                m.put("downloadURL", "");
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
            switch (path.substring(9)) {
                case "getUnreadMsgNum.json":
                case "getUpdateAppNum.json":
                    return ok("total", "0");
                case "getAppDetail.json":
                    return ok("appDetail", new JsonArray());
                case "getApplicationVersion.json": {
                    JsonObject app = new JsonObject();
                    app.addProperty("version", "0");
                    app.addProperty("forceupdate", "f");
                    app.addProperty("remark", "");
                    return ok("app", app);
                }
                default:
                    return ok("apptype", new JsonArray());
            }
        }
        // reports and settings the SDK sends (audit, feedback, log, message switches, tunnel, NAC, ...)
        return ok();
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

    /** The user's devices: registered by upload, listed, shown and logged out. */
    private Map<String, Object> device(String path, Store.User me, Map<String, String> p) {
        if (me == null) {
            return status(TOKEN_INVALID, "登录信息已失效，请重新登录");
        }
        Map<String, Map<String, String>> mine = devices.computeIfAbsent(me.userId, k -> new LinkedHashMap<>());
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
                    d.put("dtloginlasttime", String.valueOf(System.currentTimeMillis()));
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
            default: // getDynamicCode (the code is on the user's token device), QRCodelogin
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
        BufferedImage img = new BufferedImage(80, 30, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = img.createGraphics();
        g.setColor(Color.WHITE);
        g.fillRect(0, 0, 80, 30);
        g.setColor(Color.DARK_GRAY);
        g.setFont(new Font(Font.MONOSPACED, Font.BOLD, 20));
        g.drawString(code, 12, 22);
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
