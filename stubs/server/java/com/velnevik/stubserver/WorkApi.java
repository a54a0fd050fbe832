// Workbench part of the HTTP API stand-in: app-store extras (device apps, app messages and their
// badges, light-app push switches, app menus), portal news, pending counts, the day's appointments,
// the third-party ticket and task list, the xmas gateway (login-password and dynamic-password
// checks for the lock screen), PC login by QR code, advertising, module pop-ups, and the feedback
// and performance-log uploads. Seeded from stubs/server/seed.json; the rest is kept in memory.
package com.velnevik.stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import static com.velnevik.stubserver.HttpApiServer.NO_DATA;
import static com.velnevik.stubserver.HttpApiServer.OK;
import static com.velnevik.stubserver.HttpApiServer.PARAM_ERROR;
import static com.velnevik.stubserver.HttpApiServer.empty;
import static com.velnevik.stubserver.HttpApiServer.envelope;
import static com.velnevik.stubserver.HttpApiServer.ok;

public class WorkApi {
    static final String DYNAMIC_PWD_API = "/rtzjty/authenticate_v1";

    private final Store store;
    /** msgId -> app message {msgId, appCode, userCode, title, read}. */
    private final Map<String, JsonObject> appMessages = new LinkedHashMap<>();
    /** userId -> (deviceId -> registered app codes). */
    private final Map<String, Map<String, Set<String>>> deviceApps = new HashMap<>();
    /** ticket -> userId, handed to web apps by getThirdParam. */
    private final Map<String, String> tickets = new HashMap<>();
    /** QR codes a PC showed for login: code -> userId who approved it ("" while waiting). */
    private final Map<String, String> qrCodes = new LinkedHashMap<>();
    private final List<JsonObject> feedbacks = new ArrayList<>();
    private final List<JsonObject> performanceLogs = new ArrayList<>();

    WorkApi(Store store) {
        this.store = store;
        for (JsonElement e : store.seedArray("appMessages")) {
            JsonObject m = e.getAsJsonObject().deepCopy();
            m.addProperty("read", false);
            appMessages.put(m.get("msgId").getAsString(), m);
        }
    }

    /** A new login QR code as a PC would show it; {@code qr/auth} approves it for the caller. */
    public synchronized String newQrCode() {
        String code = UUID.randomUUID().toString().replace("-", "");
        qrCodes.put(code, "");
        return code;
    }

    /** The user who approved a QR code, "" while none has, null for an unknown code. */
    public synchronized String qrCodeUser(String code) {
        return qrCodes.get(code);
    }

    synchronized Object route(HttpApiServer.Call c, Store.User me) {
        String p = c.path;
        if (p.startsWith("api/xapp/app/menu/") && p.endsWith(".do")) {
            String code = p.substring("api/xapp/app/menu/".length(), p.length() - 3);
            JsonObject app = store.app(code);
            if (app == null) {
                return envelope(NO_DATA, "no such app", null);
            }
            return ok(app.has("menus") ? app.get("menus") : new JsonArray());
        }
        if (p.startsWith("annual-bill/adinfo/")) {
            String user = p.substring("annual-bill/adinfo/".length());
            return user.equals(me.userCode) ? advertising() : envelope(NO_DATA, "no advertising for this user", null);
        }
        switch (p) {
            case "api/xapp/registDeviceApp.do": {
                String device = first(c, "deviceId", "deviceToken");
                String app = first(c, "appCode", "appcode", "moduleId");
                if (empty(device) || empty(app)) {
                    return envelope(PARAM_ERROR, "device and app required", null);
                }
                deviceApps.computeIfAbsent(me.userId, k -> new HashMap<>()).computeIfAbsent(device, k -> new LinkedHashSet<>()).add(app);
                return ok(null);
            }
            case "api/xapp/clearBadge.do": {
                String appCode = c.p("appCode");
                for (JsonObject m : appMessages.values()) {
                    if (me.userCode.equals(WcApi.str(m, "userCode")) && (empty(appCode) || appCode.equals(WcApi.str(m, "appCode")))) {
                        m.addProperty("read", true);
                    }
                }
                return ok(null);
            }
            case "api/xapp/readMessage.do": {
                JsonObject m = appMessages.get(c.p("msgId"));
                if (m == null || !me.userCode.equals(WcApi.str(m, "userCode"))) {
                    return envelope(NO_DATA, "no such message", null);
                }
                m.addProperty("read", true);
                return ok(null);
            }
            case "api/xapp/receiveLightAppMessage.do":
            case "api/xapp/refuseLightAppMessage.do":
                if (!store.receiveAppMessages(me, c.p("moduleId"), p.endsWith("receiveLightAppMessage.do"))) {
                    return envelope(NO_DATA, "no such app", null);
                }
                return ok(null);
            case "worktable/news/getPortalNews": {
                Map<String, Object> r = ok(store.seedArray("news"));
                r.put("status", "success");
                return r;
            }
            case "worktable/pendingCount":
                return ok(unreadCounts(me));
            case "worktable/schedule/getAppointmentList":
                return appointments(c, me);
            case "icolleague-web/thirdparty/getThirdParam": {
                String ticket = UUID.randomUUID().toString().replace("-", "");
                tickets.put(ticket, me.userId);
                JsonObject d = new JsonObject();
                d.addProperty("tokenId", ticket);
                d.addProperty("remoteIp", c.remote);
                return ok(d);
            }
            case "icolleague-web/thirdparty/xmasApi":
                return xmas(c, me);
            case "icolleague-web/qr/auth": {
                String code = first(c, "authCode", "qrCode", "code");
                Map<String, Object> r;
                if (code == null || !"".equals(qrCodes.get(code))) {
                    r = envelope(NO_DATA, "the QR code is unknown or already used", null);
                    r.put("result", "fail");
                } else {
                    qrCodes.put(code, me.userId);
                    r = ok(null);
                    r.put("result", "success");
                }
                return r;
            }
            case "icolleague-web/user/checkicAdvertising":
                return advertising();
            case "api/module/list.do":
                return ok(store.seedArray("modules"));
            case "api/feedback/upload.do": {
                String content = c.p("content");
                if (empty(content) && c.files.isEmpty()) {
                    return envelope(PARAM_ERROR, "empty feedback", null);
                }
                JsonObject f = new JsonObject();
                f.addProperty("userId", me.userId);
                for (Map.Entry<String, String> e : c.params.entrySet()) {
                    f.addProperty(e.getKey(), e.getValue());
                }
                JsonArray files = new JsonArray();
                for (Map.Entry<String, byte[]> e : c.files.entrySet()) {
                    files.add(store.saveFile(me, c.fileNames.get(e.getKey()), e.getValue()));
                }
                f.add("files", files);
                feedbacks.add(f);
                Map<String, Object> r = ok(null);
                r.put("result", "success");
                return r;
            }
            case "api/performanceLog/upload.do": {
                JsonObject log = c.json != null ? c.json.deepCopy() : new JsonObject();
                for (Map.Entry<String, String> e : c.params.entrySet()) {
                    log.addProperty(e.getKey(), e.getValue());
                }
                for (Map.Entry<String, byte[]> e : c.files.entrySet()) {
                    log.addProperty("file", store.saveFile(me, c.fileNames.get(e.getKey()), e.getValue()));
                }
                if (log.size() == 0) {
                    return envelope(PARAM_ERROR, "empty log", null);
                }
                log.addProperty("userId", me.userId);
                performanceLogs.add(log);
                return ok(null);
            }
            default:
                return null;
        }
    }

    /**
     * The xmas gateway. Dynamic password (apiUri /rtzjty/authenticate_v1): the login password and
     * the token code must both match. A username/password pair: the login password check of the
     * lock screen, which also carries the app centre's unread counts (data, a JSON string) for the
     * app-centre call that sends the same pair. All answer {code:"1000", data:"<json string>"} with
     * the verdict inside data.
     */
    private Object xmas(HttpApiServer.Call c, Store.User me) {
        JsonObject para;
        try {
            para = JsonParser.parseString(c.p("apiPara") == null ? "" : c.p("apiPara")).getAsJsonObject();
        } catch (RuntimeException e) {
            return envelope(PARAM_ERROR, "apiPara is not a JSON object", null);
        }
        JsonObject verdict = new JsonObject();
        if (DYNAMIC_PWD_API.equals(c.p("apiUri"))) {
            Store.User u = store.findUser(null, WcApi.str(para, "userName"));
            boolean good = u != null && u == me && u.password.equals(WcApi.str(para, "password"))
                    && store.checkDynamicPassword(u, WcApi.str(para, "sharedSecret"));
            verdict.addProperty("result", good ? "success" : "fail");
            verdict.addProperty("message", good ? "verified" : "wrong password or dynamic password");
        } else if (para.has("username") && para.has("password")) {
            Store.User u = store.findUser(null, WcApi.str(para, "username"));
            boolean good = u != null && u == me && u.password.equals(WcApi.str(para, "password"));
            verdict.addProperty("code", good ? OK : HttpApiServer.ACCOUNT_ERROR);
            verdict.addProperty("message", good ? "verified" : "wrong password");
            if (good) {
                // the app centre's unread counts travel the same way (AppUnReadNumRequest)
                verdict.addProperty("data", unreadCounts(u).toString());
            }
        } else {
            return envelope(NO_DATA, "unknown api " + c.p("apiUri"), null);
        }
        return ok(verdict.toString());
    }

    /** Unread app messages of the user per app code: {appCode: "n"}. */
    private JsonObject unreadCounts(Store.User me) {
        JsonObject counts = new JsonObject();
        for (JsonObject m : appMessages.values()) {
            if (me.userCode.equals(WcApi.str(m, "userCode")) && !m.get("read").getAsBoolean()) {
                String code = WcApi.str(m, "appCode");
                int n = counts.has(code) ? Integer.parseInt(counts.get(code).getAsString()) : 0;
                counts.addProperty(code, String.valueOf(n + 1));
            }
        }
        return counts;
    }

    /** The user's appointments of a day (date yyyy-MM-dd, today when empty), filtered by keyword. */
    private Object appointments(HttpApiServer.Call c, Store.User me) {
        SimpleDateFormat day = new SimpleDateFormat("yyyy-MM-dd");
        SimpleDateFormat at = new SimpleDateFormat("yyyy-MM-dd HH:mm");
        String date = empty(c.p("date")) ? day.format(new Date()) : c.p("date");
        String key = c.p("keyword") == null ? "" : c.p("keyword");
        JsonArray list = new JsonArray();
        try {
            day.parse(date);
            for (JsonElement e : store.seedArray("appointments")) {
                JsonObject a = e.getAsJsonObject();
                String subject = WcApi.str(a, "subject");
                if (!me.userCode.equals(WcApi.str(a, "userCode")) || !subject.contains(key)) {
                    continue;
                }
                JsonObject o = new JsonObject();
                o.addProperty("subject", subject);
                o.addProperty("startDate", at.parse(date + " " + WcApi.str(a, "start")).getTime());
                o.addProperty("endDate", at.parse(date + " " + WcApi.str(a, "end")).getTime());
                list.add(o);
            }
        } catch (ParseException e) {
            return envelope(PARAM_ERROR, "date must be yyyy-MM-dd", null);
        }
        JsonObject d = new JsonObject();
        d.add("appointmentList", list);
        return ok(d);
    }

    private Object advertising() {
        JsonObject ad = store.seedObject("advertising");
        return ad == null ? envelope(NO_DATA, "no advertising", null) : ok(ad);
    }

    private static String first(HttpApiServer.Call c, String... names) {
        for (String n : names) {
            if (!empty(c.p(n))) {
                return c.p(n);
            }
        }
        return null;
    }
}
