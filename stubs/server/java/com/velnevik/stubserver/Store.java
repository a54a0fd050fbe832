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
import java.security.GeneralSecurityException;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicLong;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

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
        String otpSecret;
        final Set<String> starred = new LinkedHashSet<>();
        final Set<String> followed = new LinkedHashSet<>();
        /** Light apps whose pushed messages the user refuses. */
        final Set<String> refusedApps = new LinkedHashSet<>();
        final List<JsonObject> collections = new ArrayList<>();
    }

    static class StoredFile {
        String id;
        String name;
        byte[] bytes;
        String owner;
        /** Upload fields the IM stand-in puts into a message's attachment: type (AttachmmentType number), cont, time. */
        String type;
        String cont;
        String time;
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
    /** The IM stand-in working on this state, which pushes notices to users; null without one. */
    ImServer im;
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
            u.otpSecret = str(o, "otpSecret");
            users.put(u.userId, u);
        }
        for (JsonObject app : allApps(true)) {
            if ("true".equals(str(app, "isDefaultAttion"))) {
                for (User u : users.values()) {
                    u.followed.add(str(app, "moduleId"));
                }
            }
        }
        for (JsonElement e : seedArray("chats")) {
            JsonObject o = e.getAsJsonObject();
            List<String> members = new ArrayList<>();
            for (JsonElement m : o.getAsJsonArray("members")) {
                members.add(m.getAsString());
            }
            Chat c = createChat(o.get("type").getAsInt(), str(o, "title"), members.get(0), members);
            chats.remove(c.chatId);
            c.chatId = str(o, "chatId");
            c.searchable = o.has("searchable") ? o.get("searchable").getAsInt() : 0;
            chats.put(c.chatId, c);
        }
    }

    /** A list of the seed file, empty when the seed has none. */
    JsonArray seedArray(String key) {
        return seed.has(key) ? seed.getAsJsonArray(key) : new JsonArray();
    }

    /** An object of the seed file, or null. */
    JsonObject seedObject(String key) {
        return seed.has(key) ? seed.getAsJsonObject(key) : null;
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

    /** Whether the user holds a live session. */
    public boolean isOnline(String userId) {
        return sessions.containsValue(userId);
    }

    /**
     * The user's dynamic password for a moment: 6 digits, time-based (30 s steps, HMAC-SHA1 over
     * the user's otpSecret from the seed file), as the user's token device shows it. Null for a
     * user without a secret.
     */
    public String dynamicPassword(User u, long timeMillis) {
        if (u == null || u.otpSecret == null) {
            return null;
        }
        try {
            Mac mac = Mac.getInstance("HmacSHA1");
            mac.init(new SecretKeySpec(u.otpSecret.getBytes(StandardCharsets.UTF_8), "HmacSHA1"));
            long step = timeMillis / 30000L;
            byte[] msg = new byte[8];
            for (int i = 7; i >= 0; i--) {
                msg[i] = (byte) step;
                step >>= 8;
            }
            byte[] h = mac.doFinal(msg);
            int off = h[h.length - 1] & 0xf;
            int bin = ((h[off] & 0x7f) << 24) | ((h[off + 1] & 0xff) << 16) | ((h[off + 2] & 0xff) << 8) | (h[off + 3] & 0xff);
            return String.format("%06d", bin % 1000000);
        } catch (GeneralSecurityException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Checks a dynamic password against the current step and its two neighbours. */
    boolean checkDynamicPassword(User u, String code) {
        long now = System.currentTimeMillis();
        for (long t = now - 30000L; t <= now + 30000L; t += 30000L) {
            String expected = dynamicPassword(u, t);
            if (expected != null && expected.equals(code)) {
                return true;
            }
        }
        return false;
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
            int children = 0;
            for (JsonObject c : depts.values()) {
                children |= str(d, "deptId").equals(str(c, "parentId")) ? 1 : 0;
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

    synchronized boolean hasCollection(User me, String id) {
        for (JsonObject c : me.collections) {
            if (id.equals(str(c, "id"))) {
                return true;
            }
        }
        return false;
    }

    synchronized void deleteCollections(User me, String ids) {
        List<String> list = HttpApiServer.split(ids);
        me.collections.removeIf(c -> list.contains(str(c, "id")));
    }

    // ---- app store ----

    List<JsonObject> allApps() {
        return allApps(false);
    }

    /** The seeded apps; with emm also the EMM store's own, in the "emm" part's appCategories (apps only the EMM client runs). */
    List<JsonObject> allApps(boolean emm) {
        List<JsonObject> out = new ArrayList<>();
        for (JsonElement cat : categories(emm)) {
            for (JsonElement a : cat.getAsJsonObject().getAsJsonArray("apps")) {
                out.add(a.getAsJsonObject());
            }
        }
        return out;
    }

    private JsonArray categories(boolean emm) {
        JsonArray out = new JsonArray();
        out.addAll(seed.getAsJsonArray("appCategories"));
        if (emm && seedObject("emm") != null && seedObject("emm").has("appCategories")) {
            out.addAll(seedObject("emm").getAsJsonArray("appCategories"));
        }
        return out;
    }

    /** The seeded app with this app code, or null. */
    JsonObject app(String appCode) {
        for (JsonObject a : allApps(true)) {
            if (str(a, "appCode").equals(appCode)) {
                return a;
            }
        }
        return null;
    }

    private JsonObject appJson(JsonObject app, User me) {
        JsonObject o = app.deepCopy();
        o.addProperty("moduleName", str(app, "appName"));
        o.addProperty("status", me.followed.contains(str(app, "moduleId")) ? 1 : 0);
        o.addProperty("isReceiveMsg", !me.refusedApps.contains(str(app, "moduleId")));
        return o;
    }

    synchronized JsonArray appCategories(User me) {
        return appCategories(me, false);
    }

    synchronized JsonArray appCategories(User me, boolean emm) {
        JsonArray out = new JsonArray();
        for (JsonElement e : categories(emm)) {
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
        for (JsonObject a : allApps(true)) {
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

    /** Switches the pushed messages of a light app on or off for the user; false for an unknown app. */
    synchronized boolean receiveAppMessages(User me, String moduleId, boolean on) {
        for (JsonObject a : allApps(true)) {
            if (str(a, "moduleId").equals(moduleId)) {
                if (on) {
                    me.refusedApps.remove(moduleId);
                } else {
                    me.refusedApps.add(moduleId);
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

    // ---- chats and their records (the IM stand-in works on the same state) ----

    /** One message said in a chat. */
    public static class ChatRecord {
        public long msgId;
        public String chatId;
        public String senderId;
        public String content;
        public String attachmentId;
        public int type;
        public long sendTime;
        /** Members who read the record, with the time they read it. */
        public final Map<String, Long> readAt = new LinkedHashMap<>();
    }

    /** A chat: private (type 1), colleague group (2), discussion (3), subscription (6), ... */
    public static class Chat {
        public String chatId;
        public int type;
        public String title;
        public String desc = "";
        public String creatorId;
        public int searchable;
        /** 1 while the chat lives, 0 once dissolved. */
        public int status = 1;
        public long createTime;
        /** Subscription chats: the service account behind the chat. */
        public String accountId;
        /** userId -> member level (1 owner, 2 admin, 3 member), in joining order. */
        public final Map<String, Integer> members = new LinkedHashMap<>();
        public final Set<String> topFor = new LinkedHashSet<>();
        public final Set<String> dndFor = new LinkedHashSet<>();
        public final Set<String> feedbackFor = new LinkedHashSet<>();
        public final List<ChatRecord> records = new ArrayList<>();
        /** userId -> the note sent with a request to join. */
        public final Map<String, String> applies = new LinkedHashMap<>();
    }

    final Map<String, Chat> chats = new LinkedHashMap<>();

    /** Creates a chat owned by creatorId with the given members (unknown user ids are left out). */
    public synchronized Chat createChat(int type, String title, String creatorId, Collection<String> memberIds) {
        Chat c = new Chat();
        c.chatId = "C" + ids.getAndIncrement();
        c.type = type;
        c.title = title == null ? "" : title;
        c.creatorId = creatorId;
        c.createTime = System.currentTimeMillis();
        c.members.put(creatorId, 1);
        for (String id : memberIds) {
            if (users.containsKey(id) && !c.members.containsKey(id)) {
                c.members.put(id, 3);
            }
        }
        chats.put(c.chatId, c);
        return c;
    }

    public synchronized Chat chat(String chatId) {
        return chatId == null ? null : chats.get(chatId);
    }

    /** The private chat of two users, created on first use. */
    public synchronized Chat privateChat(String a, String b) {
        for (Chat c : chats.values()) {
            if (c.type == 1 && c.members.size() == 2 && c.members.containsKey(a) && c.members.containsKey(b)) {
                return c;
            }
        }
        return createChat(1, "", a, java.util.Arrays.asList(a, b));
    }

    /** Live chats the user is a member of. */
    public synchronized List<Chat> chatsOf(String userId) {
        List<Chat> out = new ArrayList<>();
        for (Chat c : chats.values()) {
            if (c.status == 1 && c.members.containsKey(userId)) {
                out.add(c);
            }
        }
        return out;
    }

    /** Adds a record said by senderId; the sender has read it. */
    public synchronized ChatRecord say(Chat c, String senderId, String content, String attachmentId, int type) {
        ChatRecord r = new ChatRecord();
        r.msgId = ids.getAndIncrement();
        r.chatId = c.chatId;
        r.senderId = senderId;
        r.content = content;
        r.attachmentId = attachmentId;
        r.type = type;
        r.sendTime = System.currentTimeMillis();
        r.readAt.put(senderId, r.sendTime);
        c.records.add(r);
        return r;
    }

    public synchronized ChatRecord record(long msgId) {
        for (Chat c : chats.values()) {
            for (ChatRecord r : c.records) {
                if (r.msgId == msgId) {
                    return r;
                }
            }
        }
        return null;
    }

    /** Records of the chat the user has not read yet. */
    public synchronized int unread(Chat c, String userId) {
        int n = 0;
        for (ChatRecord r : c.records) {
            if (!r.readAt.containsKey(userId)) {
                n++;
            }
        }
        return n;
    }
}
