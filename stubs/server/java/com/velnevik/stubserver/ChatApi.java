// Chat and service-account part of the HTTP API stand-in: chat lists, details, members, settings,
// join requests, group search, read status of a message and sending by HTTP (icolleague-web/chat/*,
// message/status, syn/list, api/chat/sendChatMessage.do), and the service accounts
// (service-account/*, api/publicnumber/queryOrderedpn.do). Chats live in Store, the state the IM
// stand-in shares; service accounts come from stubs/server/seed.json.
package com.velnevik.stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import static com.velnevik.stubserver.HttpApiServer.NO_DATA;
import static com.velnevik.stubserver.HttpApiServer.PARAM_ERROR;
import static com.velnevik.stubserver.HttpApiServer.empty;
import static com.velnevik.stubserver.HttpApiServer.envelope;
import static com.velnevik.stubserver.HttpApiServer.intOr;
import static com.velnevik.stubserver.HttpApiServer.ok;

public class ChatApi {
    static final int PRIVATE = 1;
    static final int COLLEAGUE = 2;
    static final int DEPART = 4;
    static final int SUBSCRIBE = 6;
    static final int OWNER = 1;
    static final int ADMIN = 2;
    static final int LEAGUER = 3;

    private final Store store;
    /** userId -> service accounts whose messages the user refuses. */
    private final Map<String, Set<String>> refused = new HashMap<>();

    ChatApi(Store store) {
        this.store = store;
    }

    Object route(HttpApiServer.Call c, Store.User me) {
        synchronized (store) {
            return routeLocked(c, me);
        }
    }

    private Object routeLocked(HttpApiServer.Call c, Store.User me) {
        switch (c.path) {
            case "icolleague-web/chat/list": {
                JsonArray a = new JsonArray();
                for (Store.Chat chat : store.chatsOf(me.userId)) {
                    a.add(chatJson(chat, me));
                }
                return ok(a);
            }
            case "icolleague-web/chat/detail/v2": {
                Store.Chat chat = store.chat(c.p("chatId"));
                if (ImServer.SYS_CHAT.equals(c.p("chatId"))) {
                    return ok(null); // the system notices' chat is no stored chat, but not a gone one: 1006 deletes it and its notices
                }
                return chat == null ? envelope(NO_DATA, "no such chat", null) : ok(chatJson(chat, me));
            }
            case "icolleague-web/chat/members":
                return members(c, me);
            case "icolleague-web/chat/modify":
                return modify(c, me);
            case "icolleague-web/chat/apply": {
                Store.Chat chat = store.chat(c.p("chatId"));
                String info = c.p("applyInfo") == null ? "" : c.p("applyInfo");
                if (chat == null || chat.status == 0 || chat.searchable != 1) {
                    return envelope(NO_DATA, "no such group", null);
                }
                if (info.length() > 60) {
                    return envelope(PARAM_ERROR, "the note has at most 60 characters", null);
                }
                if (chat.members.containsKey(me.userId)) {
                    return envelope(PARAM_ERROR, "you are already a member of this group", null);
                }
                chat.applies.put(me.userId, info);
                return ok(null);
            }
            case "icolleague-web/chat/apply/search/v2":
                return search(c, me);
            case "icolleague-web/message/status":
                return status(c, me);
            case "api/chat/sendChatMessage.do":
                return send(c, me);
            case "icolleague-web/syn/list": {
                JsonArray a = new JsonArray();
                for (Store.User u : new ArrayList<>(store.users.values())) {
                    JsonObject o = new JsonObject();
                    o.addProperty("userId", u.userId);
                    o.addProperty("userCode", u.userCode);
                    o.addProperty("userName", u.userName);
                    o.addProperty("onlineStatus", store.isOnline(u.userId) ? "1" : "0");
                    a.add(o);
                }
                return ok(a);
            }
            case "service-account/profile/index":
            case "api/publicnumber/queryOrderedpn.do":
                return accounts(c, me, c.path.startsWith("api/"));
            case "service-account/profile/detail": {
                JsonObject acc = account(c.p("id"));
                return acc == null ? envelope(NO_DATA, "no such service account", null) : ok(accountJson(acc, me));
            }
            case "service-account/subscriber/subscribe":
                return subscribe(c.p("id"), me);
            case "service-account/subscriber/unsubscribe": {
                Store.Chat chat = subscription(c.p("id"), me);
                if (chat == null) {
                    return envelope(NO_DATA, "not subscribed", null);
                }
                chat.members.remove(me.userId);
                return ok(null);
            }
            case "service-account/msg/accept":
            case "service-account/msg/refuse": {
                if (account(c.p("id")) == null) {
                    return envelope(NO_DATA, "no such service account", null);
                }
                Set<String> set = refused.computeIfAbsent(me.userId, k -> new LinkedHashSet<>());
                if (c.path.endsWith("refuse")) {
                    set.add(c.p("id"));
                } else {
                    set.remove(c.p("id"));
                }
                return ok(null);
            }
            case "service-account/msg/page":
                return history(c, me);
            case "service-account/app/samenu/index": {
                Store.Chat chat = store.chat(c.p("id"));
                JsonObject acc = account(chat != null && chat.accountId != null ? chat.accountId : c.p("id"));
                if (acc == null) {
                    return envelope(NO_DATA, "no such service account", null);
                }
                JsonObject menu = acc.has("menu") ? acc.getAsJsonObject("menu") : new JsonObject();
                String version = WcApi.str(menu, "version");
                return version != null && version.equals(c.p("version")) ? ok(null) : ok(menu);
            }
            default:
                return null;
        }
    }

    // ---- chats ----

    /** ChatDetailBean as the viewer sees it. */
    private JsonObject chatJson(Store.Chat chat, Store.User me) {
        boolean member = chat.members.containsKey(me.userId);
        JsonObject o = new JsonObject();
        o.addProperty("chatId", chat.chatId);
        o.addProperty("creatorId", chat.creatorId);
        o.addProperty("title", title(chat, me));
        o.addProperty("desc", chat.desc);
        o.addProperty("chatType", chat.type);
        o.addProperty("searchable", chat.searchable);
        o.addProperty("isFeedback", chat.feedbackFor.contains(me.userId) ? 1 : 0);
        o.addProperty("status", chat.status == 1 && (member || chat.searchable == 1) ? 1 : 0);
        o.addProperty("memberLevel", chat.members.getOrDefault(me.userId, 0));
        long last = chat.records.isEmpty() ? chat.createTime : chat.records.get(chat.records.size() - 1).sendTime;
        o.addProperty("sendTime", last);
        o.addProperty("badge", member ? store.unread(chat, me.userId) : 0);
        o.addProperty("isTop", chat.topFor.contains(me.userId) ? 1 : 0);
        o.addProperty("isDnd", chat.dndFor.contains(me.userId) ? 1 : 0);
        JsonArray members = new JsonArray();
        for (Map.Entry<String, Integer> e : chat.members.entrySet()) {
            JsonObject m = memberJson(chat, e.getKey(), e.getValue());
            members.add(m);
            if (e.getKey().equals(me.userId)) {
                o.add("currentUser", m);
            }
        }
        o.add("chatMembers", members);
        o.addProperty("memberSize", chat.members.size());
        o.addProperty("isChatMember", member);
        if (chat.accountId != null && account(chat.accountId) != null && account(chat.accountId).has("menu")) {
            o.addProperty("menu", account(chat.accountId).get("menu").toString());
        }
        return o;
    }

    private JsonObject memberJson(Store.Chat chat, String userId, int level) {
        JsonObject m = new JsonObject();
        m.addProperty("chatId", chat.chatId);
        m.addProperty("userId", userId);
        m.addProperty("memberLevel", level);
        String name = nameOf(userId);
        m.addProperty("nickname", name);
        m.addProperty("userName", name);
        return m;
    }

    /** A private chat is titled with the other member's name. */
    private String title(Store.Chat chat, Store.User me) {
        if (chat.type == PRIVATE) {
            for (String id : chat.members.keySet()) {
                if (!id.equals(me.userId)) {
                    return nameOf(id);
                }
            }
        }
        return chat.title;
    }

    private String nameOf(String userId) {
        Store.User u = store.users.get(userId);
        if (u != null) {
            return u.userName;
        }
        JsonObject acc = account(userId);
        return acc == null ? "" : WcApi.str(acc, "name");
    }

    private Object members(HttpApiServer.Call c, Store.User me) {
        Store.Chat chat = store.chat(c.p("chatId"));
        if (chat == null || chat.status == 0 || (!chat.members.containsKey(me.userId) && chat.searchable != 1)) {
            return envelope(NO_DATA, "no such chat", null);
        }
        List<JsonObject> all = new ArrayList<>();
        for (Map.Entry<String, Integer> e : chat.members.entrySet()) {
            all.add(memberJson(chat, e.getKey(), e.getValue()));
        }
        all.sort((a, b) -> Integer.compare(a.get("memberLevel").getAsInt(), b.get("memberLevel").getAsInt()));
        JsonObject d = new JsonObject();
        d.add("list", HttpApiServer.toArray(WcApi.slice(all, intOr(c.p("pageNum"), 1), intOr(c.p("pageSize"), 50))));
        d.addProperty("total", all.size());
        return ok(d);
    }

    /** type 1 name, 2 description (owner or admin), 3 quit, 4 pin, 5 feedback, 6 do not disturb. */
    private Object modify(HttpApiServer.Call c, Store.User me) {
        Store.Chat chat = store.chat(c.p("chatId"));
        if (chat == null || chat.status == 0 || !chat.members.containsKey(me.userId)) {
            return envelope(NO_DATA, "you are not a member of this chat", null);
        }
        int type = intOr(c.p("type"), 0);
        String value = c.p("value") == null ? "" : c.p("value");
        int level = chat.members.get(me.userId);
        switch (type) {
            case 1:
            case 2:
                if (chat.type != PRIVATE && level > ADMIN) {
                    return envelope(PARAM_ERROR, "only the owner or an administrator may change this", null);
                }
                if (type == 1) {
                    if (value.trim().isEmpty()) {
                        return envelope(PARAM_ERROR, "the name is empty", null);
                    }
                    chat.title = value;
                } else {
                    chat.desc = value;
                }
                return ok(null);
            case 3:
                chat.members.remove(me.userId);
                if (level == OWNER) {
                    if (chat.members.isEmpty()) {
                        chat.status = 0;
                    } else {
                        String next = chat.members.keySet().iterator().next();
                        chat.members.put(next, OWNER);
                        chat.creatorId = next;
                    }
                }
                return ok(null);
            case 4:
            case 5:
            case 6: {
                Set<String> set = type == 4 ? chat.topFor : type == 5 ? chat.feedbackFor : chat.dndFor;
                if ("1".equals(value)) {
                    set.add(me.userId);
                } else if ("0".equals(value)) {
                    set.remove(me.userId);
                } else {
                    return envelope(PARAM_ERROR, "value must be 0 or 1", null);
                }
                if (store.im != null) { // the user's clients hear the change, as when it is made over IM
                    store.im.chatSetting(chat, me.userId, type, value);
                }
                return ok(null);
            }
            default:
                return envelope(PARAM_ERROR, "unknown setting", null);
        }
    }

    private Object search(HttpApiServer.Call c, Store.User me) {
        String key = c.p("keyword") == null ? "" : c.p("keyword").toLowerCase();
        List<JsonObject> found = new ArrayList<>();
        for (Store.Chat chat : store.chats.values()) {
            if (chat.status == 1 && chat.searchable == 1 && (chat.type == COLLEAGUE || chat.type == DEPART)
                    && chat.title.toLowerCase().contains(key)) {
                found.add(chatJson(chat, me));
            }
        }
        JsonObject d = new JsonObject();
        d.add("list", HttpApiServer.toArray(WcApi.slice(found, intOr(c.p("pageNum"), 1), intOr(c.p("pageSize"), 20))));
        d.addProperty("total", found.size());
        return ok(d);
    }

    /** Who of the chat's members has read a message, and when; the rest have not. */
    private Object status(HttpApiServer.Call c, Store.User me) {
        Store.ChatRecord r = store.record(intOr(c.p("msgId"), -1));
        Store.Chat chat = r == null ? null : store.chat(r.chatId);
        if (chat == null || !chat.members.containsKey(me.userId)) {
            return envelope(NO_DATA, "no such message", null);
        }
        JsonArray read = new JsonArray();
        JsonArray unread = new JsonArray();
        for (String id : chat.members.keySet()) {
            if (id.equals(r.senderId) || !store.users.containsKey(id)) {
                continue;
            }
            JsonObject o = new JsonObject();
            o.addProperty("userId", id);
            o.addProperty("userName", nameOf(id));
            Long at = r.readAt.get(id);
            o.addProperty("receiveTime", at == null ? 0 : at);
            (at == null ? unread : read).add(o);
        }
        JsonObject d = new JsonObject();
        d.add("read", read);
        d.add("unread", unread);
        return ok(d);
    }

    /** Says a text into a chat (chatId) or to one user (userId / userCode, private chat). */
    private Object send(HttpApiServer.Call c, Store.User me) {
        Store.Chat chat = store.chat(c.p("chatId"));
        if (chat == null) {
            Store.User to = store.findUser(c.p("userId"), c.p("userCode"));
            if (to == null) {
                return envelope(NO_DATA, "no such chat or user", null);
            }
            chat = store.privateChat(me.userId, to.userId);
        }
        if (chat.status == 0 || !chat.members.containsKey(me.userId)) {
            return envelope(NO_DATA, "you are not a member of this chat", null);
        }
        if (empty(c.p("content"))) {
            return envelope(PARAM_ERROR, "empty message", null);
        }
        Store.ChatRecord r = store.say(chat, me.userId, c.p("content"), null, 0);
        JsonObject d = new JsonObject();
        d.addProperty("chatId", chat.chatId);
        d.addProperty("msgId", r.msgId);
        d.addProperty("sendTime", r.sendTime);
        return ok(d);
    }

    // ---- service accounts ----

    private JsonObject account(String id) {
        for (JsonElement e : store.seedArray("publicAccounts")) {
            if (e.getAsJsonObject().get("id").getAsString().equals(id)) {
                return e.getAsJsonObject();
            }
        }
        return null;
    }

    private Store.Chat subscription(String accountId, Store.User me) {
        for (Store.Chat chat : store.chats.values()) {
            if (chat.type == SUBSCRIBE && accountId != null && accountId.equals(chat.accountId) && chat.members.containsKey(me.userId)) {
                return chat;
            }
        }
        return null;
    }

    private JsonObject accountJson(JsonObject acc, Store.User me) {
        JsonObject o = new JsonObject();
        for (String k : new String[] {"id", "name", "des", "avatar", "classId", "subscribeType", "isAllowInteract"}) {
            if (acc.has(k)) {
                o.add(k, acc.get(k));
            }
        }
        String id = WcApi.str(acc, "id");
        o.addProperty("isSubscribed", subscription(id, me) != null ? 1 : 0);
        o.addProperty("isReceiveMsg", refused.getOrDefault(me.userId, new LinkedHashSet<>()).contains(id) ? 0 : 1);
        return o;
    }

    private Object accounts(HttpApiServer.Call c, Store.User me, boolean orderedOnly) {
        String key = c.p("keyword") == null ? "" : c.p("keyword").toLowerCase();
        boolean subscribedOnly = orderedOnly || "1".equals(c.p("scope"));
        List<JsonObject> rows = new ArrayList<>();
        for (JsonElement e : store.seedArray("publicAccounts")) {
            JsonObject o = accountJson(e.getAsJsonObject(), me);
            if ((!subscribedOnly || o.get("isSubscribed").getAsInt() == 1) && WcApi.str(o, "name").toLowerCase().contains(key)) {
                rows.add(o);
            }
        }
        JsonObject d = new JsonObject();
        d.add("rows", HttpApiServer.toArray(WcApi.slice(rows, intOr(c.p("pageNum"), 1), intOr(c.p("pageSize"), 20))));
        d.addProperty("total", rows.size());
        return ok(d);
    }

    private Object subscribe(String id, Store.User me) {
        JsonObject acc = account(id);
        if (acc == null) {
            return envelope(NO_DATA, "no such service account", null);
        }
        Store.Chat chat = subscription(id, me);
        if (chat == null) {
            chat = store.createChat(SUBSCRIBE, WcApi.str(acc, "name"), id, java.util.Collections.singletonList(me.userId));
            chat.accountId = id;
        }
        JsonObject d = new JsonObject();
        d.addProperty("chatId", chat.chatId);
        d.addProperty("title", chat.title);
        d.addProperty("chatType", SUBSCRIBE);
        d.addProperty("searchable", 0);
        d.addProperty("isTop", chat.topFor.contains(me.userId) ? 1 : 0);
        d.addProperty("menu", acc.has("menu") ? acc.get("menu").toString() : "");
        d.addProperty("creatorId", id);
        d.addProperty("orderNumber", 0);
        d.addProperty("memberSize", chat.members.size());
        JsonArray members = new JsonArray();
        for (Map.Entry<String, Integer> e : chat.members.entrySet()) {
            members.add(memberJson(chat, e.getKey(), e.getValue()));
        }
        d.add("chatMembers", members);
        return ok(d);
    }

    /** Records of the user's subscription chat with an account, newest first, paged. */
    private Object history(HttpApiServer.Call c, Store.User me) {
        Store.Chat chat = subscription(c.p("id"), me);
        if (chat == null) {
            return envelope(NO_DATA, "not subscribed", null);
        }
        List<JsonObject> rows = new ArrayList<>();
        for (int i = chat.records.size() - 1; i >= 0; i--) {
            Store.ChatRecord r = chat.records.get(i);
            JsonObject o = new JsonObject();
            o.addProperty("msgId", r.msgId);
            o.addProperty("content", r.content);
            o.addProperty("attachmentId", r.attachmentId);
            o.addProperty("sendTime", r.sendTime);
            o.addProperty("senderId", r.senderId);
            rows.add(o);
        }
        JsonObject d = new JsonObject();
        d.add("rows", HttpApiServer.toArray(WcApi.slice(rows, intOr(c.p("pageNum"), 1), intOr(c.p("pageSize"), 20))));
        d.addProperty("total", rows.size());
        return ok(d);
    }
}
