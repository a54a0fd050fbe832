// In-memory state of the stand-in servers (HTTP API and IM), seeded from stubs/server/seed.json:
// users with passwords, departments, apps. Sessions, files, favourites, starred contacts, follows,
// chats and messages are kept here while the servers run.
package com.velnevik.stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicLong;

public class Store {

    public static class User {
        String userId;
        String userCode;
        String password;
        String userName;
        String pinYin;
        String deptId;
        String position;
        String cellphone;
        String email;
        String headPic;
        final Set<String> starred = new LinkedHashSet<>();
        final Set<String> followed = new LinkedHashSet<>();
        final List<JsonObject> collections = new ArrayList<>();
    }

    static class StoredFile {
        String id;
        String name;
        byte[] bytes;
        String owner;
    }

    private final JsonObject seed;
    final Map<String, User> users = new LinkedHashMap<>();
    private final Map<String, JsonObject> depts = new LinkedHashMap<>();
    private final Map<String, String> sessions = new ConcurrentHashMap<>();
    private final Map<String, StoredFile> files = new ConcurrentHashMap<>();
    private final Map<String, String> smsCodes = new ConcurrentHashMap<>();
    private final Map<String, String> devices = new ConcurrentHashMap<>();
    private final List<JsonObject> logs = new ArrayList<>();
    private final AtomicLong ids = new AtomicLong(1);
    private final SecureRandom random = new SecureRandom();

    public Store(JsonObject seed) {
        this.seed = seed;
        for (JsonElement e : seed.getAsJsonArray("depts")) {
            JsonObject d = e.getAsJsonObject();
            depts.put(d.get("deptId").getAsString(), d);
        }
        for (JsonElement e : seed.getAsJsonArray("users")) {
            JsonObject o = e.getAsJsonObject();
            User u = new User();
            u.userId = str(o, "userId");
            u.userCode = str(o, "userCode");
            u.password = str(o, "password");
            u.userName = str(o, "userName");
            u.pinYin = str(o, "pinYin");
            u.deptId = str(o, "deptId");
            u.position = str(o, "position");
            u.cellphone = str(o, "cellphone");
            u.email = str(o, "email");
            users.put(u.userId, u);
        }
        for (JsonObject app : allApps()) {
            if ("true".equals(str(app, "isDefaultAttion"))) {
                for (User u : users.values()) {
                    u.followed.add(str(app, "moduleId"));
                }
            }
        }
    }

    public static Store load(Path seedFile) throws IOException {
        return new Store(JsonParser.parseString(new String(Files.readAllBytes(seedFile), StandardCharsets.UTF_8)).getAsJsonObject());
    }

    static String str(JsonObject o, String k) {
        return o.has(k) && !o.get(k).isJsonNull() ? o.get(k).getAsString() : null;
    }

    // ---- accounts and sessions ----

    public synchronized User findUser(String userId, String userCode) {
        for (User u : users.values()) {
            if ((userId != null && userId.equals(u.userId)) || (userCode != null && userCode.equals(u.userCode))) {
                return u;
            }
        }
        return null;
    }

    synchronized User userByPhone(String phone) {
        for (User u : users.values()) {
            if (phone != null && phone.equals(u.cellphone)) {
                return u;
            }
        }
        return null;
    }

    /** Returns {session, token} for a user whose password was checked. */
    public String[] login(User u) {
        String session = UUID.randomUUID().toString();
        String token = UUID.randomUUID().toString().replace("-", "");
        sessions.put(session, u.userId);
        sessions.put(token, u.userId);
        return new String[] {session, token};
    }

    public User userBySession(String token, String session) {
        String id = token != null ? sessions.get(token) : null;
        if (id == null && session != null) {
            id = sessions.get(session);
        }
        return id == null ? null : users.get(id);
    }

    void logout(User u) {
        sessions.values().removeIf(id -> id.equals(u.userId));
    }

    synchronized void addUser(String phone, String password) {
        User u = new User();
        u.userId = String.valueOf(2000 + users.size());
        u.userCode = phone;
        u.userName = phone;
        u.pinYin = phone;
        u.password = password;
        u.cellphone = phone;
        u.deptId = companyId();
        users.put(u.userId, u);
    }

    String sendSmsCode(String phone) {
        String code = String.format("%06d", random.nextInt(1000000));
        smsCodes.put(phone, code);
        return null;
    }

    /** The code sent to a phone, as the phone's owner would read it. */
    public String smsCodeFor(String phone) {
        return smsCodes.get(phone);
    }

    boolean checkSmsCode(String phone, String code) {
        return phone != null && code != null && code.equals(smsCodes.remove(phone));
    }

    void registerDevice(String devId, String pushToken, String devName) {
        if (devId != null) {
            devices.put(devId, devName == null ? "" : devName);
        }
    }

    synchronized void updateUser(User u, JsonObject json, Map<String, String> form) {
        for (String k : new String[] {"userName", "position", "cellphone", "email"}) {
            String v = json.has(k) ? json.get(k).getAsString() : form.get(k);
            if (v == null) {
                continue;
            }
            switch (k) {
                case "userName": u.userName = v; break;
                case "position": u.position = v; break;
                case "cellphone": u.cellphone = v; break;
                default: u.email = v; break;
            }
        }
    }

    synchronized void log(User u, JsonObject body) {
        if (body != null) {
            logs.add(body);
        }
    }

    // ---- organisation ----

    String companyId() {
        return seed.getAsJsonObject("company").get("deptId").getAsString();
    }

    String deptName(String deptId) {
        JsonObject d = deptId == null ? null : depts.get(deptId);
        return d == null ? null : str(d, "deptName");
    }

    synchronized List<User> usersInDept(String deptId) {
        List<User> out = new ArrayList<>();
        for (User u : users.values()) {
            if (u.deptId != null && u.deptId.equals(deptId)) {
                out.add(u);
            }
        }
        return out;
    }

    private int memberCount(String deptId) {
        int n = usersInDept(deptId).size();
        for (JsonObject d : depts.values()) {
            if (deptId.equals(str(d, "parentId"))) {
                n += memberCount(str(d, "deptId"));
            }
        }
        return n;
    }

    JsonArray childDepts(String deptId, String keyword) {
        JsonArray out = new JsonArray();
        for (JsonObject d : depts.values()) {
            String name = str(d, "deptName");
            if (!deptId.equals(str(d, "parentId")) || (keyword != null && !keyword.isEmpty() && !name.contains(keyword))) {
                continue;
            }
            JsonObject o = new JsonObject();
            o.addProperty("deptId", str(d, "deptId"));
            o.addProperty("deptName", name);
            o.addProperty("parentId", deptId);
            o.addProperty("memberSize", String.valueOf(memberCount(str(d, "deptId"))));
            boolean children = false;
            for (JsonObject c : depts.values()) {
                children |= str(d, "deptId").equals(str(c, "parentId"));
            }
            o.addProperty("hasChildren", children);
            o.addProperty("isDept", true);
            out.add(o);
        }
        return out;
    }

    JsonObject userJson(User u, User viewer) {
        JsonObject o = new JsonObject();
        o.addProperty("userId", u.userId);
        o.addProperty("fdId", u.userId);
        o.addProperty("userCode", u.userCode);
        o.addProperty("userName", u.userName);
        o.addProperty("name", u.userName);
        o.addProperty("pinYin", u.pinYin);
        o.addProperty("sortKey", u.pinYin == null || u.pinYin.isEmpty() ? "#" : u.pinYin.substring(0, 1).toUpperCase());
        o.addProperty("deptId", u.deptId);
        o.addProperty("deptName", deptName(u.deptId));
        o.addProperty("position", u.position);
        o.addProperty("cellphone", u.cellphone);
        o.addProperty("email", u.email);
        o.addProperty("photoId", u.headPic);
        o.addProperty("userStatus", "1");
        o.addProperty("activeStatus", "1");
        o.addProperty("contactStatus", viewer != null && viewer.starred.contains(u.userId) ? "1" : "0");
        return o;
    }

    JsonArray usersJson(List<User> list, User viewer) {
        JsonArray a = new JsonArray();
        for (User u : list) {
            a.add(userJson(u, viewer));
        }
        return a;
    }

    synchronized List<User> search(String keyword) {
        List<User> out = new ArrayList<>();
        String k = keyword == null ? "" : keyword.toLowerCase();
        for (User u : users.values()) {
            if (contains(u.userName, k) || contains(u.pinYin, k) || contains(u.userCode, k) || contains(u.cellphone, k)) {
                out.add(u);
            }
        }
        return out;
    }

    private static boolean contains(String s, String k) {
        return s != null && s.toLowerCase().contains(k);
    }

    synchronized List<User> starred(User me) {
        List<User> out = new ArrayList<>();
        for (String id : me.starred) {
            out.add(users.get(id));
        }
        return out;
    }

    synchronized void star(User me, String userId, boolean on) {
        if (on) {
            me.starred.add(userId);
        } else {
            me.starred.remove(userId);
        }
    }

    // ---- files ----

    String saveFile(User owner, String name, byte[] bytes) {
        StoredFile f = new StoredFile();
        f.id = String.valueOf(ids.getAndIncrement());
        f.name = name;
        f.bytes = bytes;
        f.owner = owner.userId;
        files.put(f.id, f);
        return f.id;
    }

    StoredFile file(String id) {
        StoredFile f = files.get(id);
        if (f == null) {
            User u = users.get(id);
            if (u != null && u.headPic != null) {
                f = files.get(u.headPic);
            }
        }
        return f;
    }

    void setHeadPic(String userId, String fileId) {
        User u = users.get(userId);
        if (u != null) {
            u.headPic = fileId;
        }
    }

    // ---- favourites ----

    synchronized JsonObject addCollection(User me, Map<String, String> params) {
        JsonObject c = new JsonObject();
        c.addProperty("id", String.valueOf(ids.getAndIncrement()));
        for (String k : new String[] {"type", "title", "content", "originatorId", "originatorName", "sourceUri", "sourceName"}) {
            c.addProperty(k, params.get(k));
        }
        c.addProperty("createTime", String.valueOf(System.currentTimeMillis()));
        me.collections.add(0, c);
        return c;
    }

    synchronized JsonArray listCollections(User me, String type, String keyword, int page, int size) {
        List<JsonObject> match = new ArrayList<>();
        for (JsonObject c : me.collections) {
            boolean typeOk = type == null || type.isEmpty() || type.equals(str(c, "type"));
            String text = str(c, "title") + " " + str(c, "content");
            if (typeOk && (keyword == null || keyword.isEmpty() || text.contains(keyword))) {
                match.add(c);
            }
        }
        int from = Math.min(match.size(), Math.max(0, page - 1) * size);
        return HttpApiServer.toArray(match.subList(from, Math.min(match.size(), from + size)));
    }

    synchronized void deleteCollections(User me, String ids) {
        List<String> list = HttpApiServer.split(ids);
        me.collections.removeIf(c -> list.contains(str(c, "id")));
    }

    // ---- app store ----

    private List<JsonObject> allApps() {
        List<JsonObject> out = new ArrayList<>();
        for (JsonElement cat : seed.getAsJsonArray("appCategories")) {
            for (JsonElement a : cat.getAsJsonObject().getAsJsonArray("apps")) {
                out.add(a.getAsJsonObject());
            }
        }
        return out;
    }

    private JsonObject appJson(JsonObject app, User me) {
        JsonObject o = app.deepCopy();
        o.addProperty("moduleName", str(app, "appName"));
        o.addProperty("status", me.followed.contains(str(app, "moduleId")) ? 1 : 0);
        return o;
    }

    synchronized JsonArray appCategories(User me) {
        JsonArray out = new JsonArray();
        for (JsonElement e : seed.getAsJsonArray("appCategories")) {
            JsonObject cat = e.getAsJsonObject();
            JsonObject o = new JsonObject();
            o.addProperty("name", str(cat, "name"));
            o.addProperty("remark", str(cat, "remark"));
            o.addProperty("icoUrl", str(cat, "icoUrl"));
            JsonArray apps = new JsonArray();
            for (JsonElement a : cat.getAsJsonArray("apps")) {
                apps.add(appJson(a.getAsJsonObject(), me));
            }
            o.add("oneLevelAppList", apps);
            out.add(o);
        }
        return out;
    }

    synchronized JsonArray followedApps(User me) {
        JsonArray out = new JsonArray();
        JsonArray apps = new JsonArray();
        for (JsonObject a : allApps()) {
            if (me.followed.contains(str(a, "moduleId"))) {
                apps.add(appJson(a, me));
            }
        }
        JsonObject cat = new JsonObject();
        cat.addProperty("name", "followed");
        cat.add("oneLevelAppList", apps);
        out.add(cat);
        return out;
    }

    synchronized boolean follow(User me, String moduleId, boolean on) {
        for (JsonObject a : allApps()) {
            if (str(a, "moduleId").equals(moduleId)) {
                if (on) {
                    me.followed.add(moduleId);
                } else {
                    me.followed.remove(moduleId);
                }
                return true;
            }
        }
        return false;
    }

    String latestAppVersion() {
        return seed.get("latestAppVersion").getAsString();
    }

    JsonObject festival() {
        JsonObject o = new JsonObject();
        JsonObject f = seed.has("festival") ? seed.getAsJsonObject("festival") : null;
        o.addProperty("hidden", f == null);
        if (f != null) {
            for (Map.Entry<String, JsonElement> e : f.entrySet()) {
                o.add(e.getKey(), e.getValue());
            }
        }
        return o;
    }

    JsonArray loadingImages() {
        return seed.has("loadingImages") ? seed.getAsJsonArray("loadingImages") : new JsonArray();
    }

    long nextId() {
        return ids.getAndIncrement();
    }
}
