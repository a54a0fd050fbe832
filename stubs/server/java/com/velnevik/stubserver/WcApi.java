// Working-circle part of the HTTP API stand-in (paths under api-workcicle/): circles and their
// members, posts of every type (text, activity, vote, task, share, shareWeb) with likes, comments,
// replies, favourites, votes, sign-ups, task items and topics, the feed cover and the campaign
// pages. State is kept in memory (circles and topics seeded from stubs/server/seed.json) and every
// answer is rendered for the calling user.
package com.velnevik.stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.atomic.AtomicInteger;

import static com.velnevik.stubserver.HttpApiServer.NO_DATA;
import static com.velnevik.stubserver.HttpApiServer.PARAM_ERROR;
import static com.velnevik.stubserver.HttpApiServer.empty;
import static com.velnevik.stubserver.HttpApiServer.envelope;
import static com.velnevik.stubserver.HttpApiServer.intOr;
import static com.velnevik.stubserver.HttpApiServer.ok;

public class WcApi {
    static final String MSG_GONE = "6026";
    static final String VERIFIED = "6027";
    static final String NOT_MEMBER = "6030";
    private static final String PREFIX = "api-workcicle/";
    private static final List<String> TYPES = java.util.Arrays.asList("text", "activity", "vote", "task", "share", "shareWeb");

    static class Circle {
        int wcId;
        String wcName;
        int permissionType;
        int createBy;
        /** userId -> 1 member, 2 waiting for approval. */
        final Map<Integer, Integer> members = new LinkedHashMap<>();
        final Set<Integer> admins = new LinkedHashSet<>();
    }

    /** A like or a favourite of a post. */
    static class Mark {
        int id;
        int createBy;
        String creator;
        long time;
    }

    static class Comment {
        int commentId;
        String type;
        int createBy;
        String creator;
        String content;
        long commentAt;
        String relateId;
        int commentUserId;
        String commentUserName;
        JsonArray auserList;
        JsonArray attachList;
    }

    static class Msg {
        long msgId;
        int createBy;
        String creator;
        long createAt;
        int wcId;
        String title;
        String type;
        JsonObject content;
        final List<Mark> likes = new ArrayList<>();
        final List<Mark> collects = new ArrayList<>();
        final List<Comment> comments = new ArrayList<>();
        final List<Integer> topics = new ArrayList<>();
        /** Vote: userId -> chosen item ids. */
        final Map<Integer, Set<Integer>> votes = new LinkedHashMap<>();
        /** Activity: userId -> 1 join, 2 not join, 3 not sure. */
        final Map<Integer, Integer> joins = new LinkedHashMap<>();
    }

    static class Topic {
        int topicId;
        String topicName;
    }

    private final Store store;
    private final Map<Integer, Circle> circles = new LinkedHashMap<>();
    /** Newest first. */
    private final List<Msg> msgs = new ArrayList<>();
    private final Map<Integer, Topic> topics = new LinkedHashMap<>();
    /** userId -> file id of the user's feed cover. */
    private final Map<Integer, String> covers = new HashMap<>();
    private final AtomicInteger ids = new AtomicInteger(100);
    private long lastCreateAt;

    WcApi(Store store) {
        this.store = store;
        for (JsonElement e : store.seedArray("circles")) {
            JsonObject o = e.getAsJsonObject();
            Circle c = new Circle();
            c.wcId = o.get("wcId").getAsInt();
            c.wcName = o.get("wcName").getAsString();
            c.permissionType = o.get("permissionType").getAsInt();
            c.createBy = o.get("createBy").getAsInt();
            c.admins.add(c.createBy);
            c.members.put(c.createBy, 1);
            for (JsonElement m : o.getAsJsonArray("members")) {
                c.members.put(m.getAsInt(), 1);
            }
            circles.put(c.wcId, c);
        }
        for (JsonElement e : store.seedArray("topics")) {
            JsonObject o = e.getAsJsonObject();
            Topic t = new Topic();
            t.topicId = o.get("topicId").getAsInt();
            t.topicName = o.get("topicName").getAsString();
            topics.put(t.topicId, t);
        }
    }

    synchronized Object route(HttpApiServer.Call c, Store.User user) {
        if (!c.path.startsWith(PREFIX)) {
            return null;
        }
        String p = c.path.substring(PREFIX.length());
        JsonObject in = c.json != null ? c.json : new JsonObject();
        int me = Integer.parseInt(user.userId);
        switch (p) {
            case "queryWcMsg-v1":
                return queryMsgs(c, in, me);
            case "queryDetail-v1": {
                Msg m = msg(in, me);
                return m == null ? gone() : ok(render(m, me));
            }
            case "queryMsgByTopic-v1": {
                int topicId = intOf(in, "topicId", 0);
                List<Msg> pool = new ArrayList<>();
                for (Msg m : msgs) {
                    if (visible(m, me) && m.topics.contains(topicId) && keyMatches(m, str(in, "key"))) {
                        pool.add(m);
                    }
                }
                return listAnswer(page(pool, in), me, null);
            }
            case "choiceness/article": {
                List<Msg> pool = new ArrayList<>();
                for (Msg m : msgs) {
                    if (visible(m, me) && !m.likes.isEmpty()) {
                        pool.add(m);
                    }
                }
                pool.sort((a, b) -> Integer.compare(b.likes.size(), a.likes.size()));
                return listAnswer(page(pool, in), me, null);
            }
            case "sendMsg-v1":
                return send(in, user, me);
            case "modifyTask-v1":
            case "modifyTask-v2":
                return modifyTask(in, user, me, p.endsWith("v2"));
            case "deleteMsg-v1": {
                Msg m = msg(in, me);
                if (m == null) {
                    return gone();
                }
                if (m.createBy != me && !isAdmin(circles.get(m.wcId), me)) {
                    return envelope(PARAM_ERROR, "only the author may delete this post", null);
                }
                msgs.remove(m);
                return ok(null);
            }
            case "createLike-v1": {
                Msg m = msg(in, me);
                if (m == null) {
                    return gone();
                }
                for (Mark k : m.likes) {
                    if (k.createBy == me) {
                        return idAnswer(k.id);
                    }
                }
                notice(m.createBy, "like", user, m.wcId, m.msgId, user.userName, "liked your post");
                return idAnswer(mark(m.likes, ids.getAndIncrement(), me, user.userName).id);
            }
            case "removeLike-v1":
                return unmark(in, me, true);
            case "addCollect-v1":
                return collect(in, user, me);
            case "delCollect-v1": {
                String id = str(in, "ids");
                store.deleteCollections(user, id);
                for (Msg m : msgs) {
                    m.collects.removeIf(k -> k.createBy == me && String.valueOf(k.id).equals(id));
                }
                return ok(null);
            }
            case "createComment-v1":
            case "commentComment-v1":
                return comment(in, user, me, p.startsWith("commentComment"));
            case "removeComment-v1":
                return unmark(in, me, false);
            case "vote-v1":
                return vote(in, me);
            case "joinActivity-v1":
                return join(in, me);
            case "finishTask-v1":
                return finishTask(in, user, me);
            case "queryTopic-v1": {
                List<JsonObject> all = new ArrayList<>();
                for (Topic t : topics.values()) {
                    all.add(topicJson(t));
                }
                Collections.reverse(all);
                return ok(HttpApiServer.toArray(slice(all, intOf(in, "page", 1), intOf(in, "pageSize", 20))));
            }
            case "createTopic-v1":
            case "createTopics-v1":
                return createTopics(in, me, p.equals("createTopics-v1"));
            case "deleteTopic-v1": {
                Msg m = msg(in, me);
                if (m == null) {
                    return gone();
                }
                m.topics.remove(Integer.valueOf(intOf(in, "topicId", 0)));
                return ok(null);
            }
            case "queryTopicFile-v1":
                return topicFiles(in, me);
            case "queryMyWc-v1":
            case "queryAllWc-v1":
                return circleList(me, p.equals("queryAllWc-v1"));
            case "createWc-v1":
            case "createWcAndAddMember":
                return createCircle(in, me);
            case "modifyWc-v1": {
                Circle ci = circles.get(intOf(in, "wcId", 0));
                if (ci == null) {
                    return envelope(NO_DATA, "no such circle", null);
                }
                if (!isAdmin(ci, me)) {
                    return envelope(PARAM_ERROR, "only an administrator may rename the circle", null);
                }
                String name = str(in, "wcName");
                if (empty(name) || name.length() > 30) {
                    return envelope(PARAM_ERROR, "the name must have 1 to 30 characters", null);
                }
                ci.wcName = name;
                return ok(null);
            }
            case "deleteWc-v1": {
                Circle ci = circles.get(intOf(in, "wcId", 0));
                if (ci == null) {
                    return envelope(NO_DATA, "no such circle", null);
                }
                if (!isAdmin(ci, me)) {
                    return envelope(PARAM_ERROR, "only an administrator may delete the circle", null);
                }
                circles.remove(ci.wcId);
                msgs.removeIf(m -> m.wcId == ci.wcId);
                return ok(null);
            }
            case "leaveWc-v1": {
                Circle ci = circles.get(intOf(in, "wcId", 0));
                if (ci == null || ci.members.remove(me) == null) {
                    return envelope(NOT_MEMBER, "you are not a member of this circle", null);
                }
                ci.admins.remove(me);
                return ok(null);
            }
            case "queryWcDetailById-v1": {
                Circle ci = circles.get(intOf(in, "wcId", 0));
                if (ci == null) {
                    return envelope(NO_DATA, "no such circle", null);
                }
                JsonObject d = new JsonObject();
                d.addProperty("wcId", ci.wcId);
                d.addProperty("wcName", ci.wcName);
                d.addProperty("createBy", ci.createBy);
                d.addProperty("permissionType", ci.permissionType);
                d.add("memberList", members(ci));
                return ok(d);
            }
            case "queryWcMember-v1": {
                Circle ci = circles.get(intOf(in, "wcId", 0));
                return ci == null ? envelope(NO_DATA, "no such circle", null) : ok(members(ci));
            }
            case "addWcmember-v1":
                return addMembers(in, me);
            case "deleteWcmember-v1": {
                Circle ci = circles.get(intOf(in, "wcId", 0));
                int userId = intOf(in, "userId", 0);
                if (ci == null || !ci.members.containsKey(userId)) {
                    return envelope(NOT_MEMBER, "not a member of this circle", null);
                }
                if (!isAdmin(ci, me)) {
                    return envelope(PARAM_ERROR, "only an administrator may remove members", null);
                }
                ci.members.remove(userId);
                ci.admins.remove(userId);
                return ok(null);
            }
            case "virifyWcMember-v1": {
                Circle ci = circles.get(intOf(in, "wcId", 0));
                int userId = intOf(in, "userId", 0);
                if (ci == null) {
                    return envelope(NO_DATA, "no such circle", null);
                }
                if (!isAdmin(ci, me)) {
                    return envelope(PARAM_ERROR, "only an administrator may verify members", null);
                }
                if (!Integer.valueOf(2).equals(ci.members.get(userId))) {
                    return envelope(VERIFIED, "this request has already been handled", null);
                }
                if (intOf(in, "type", 0) == 1) {
                    ci.members.put(userId, 1);
                } else {
                    ci.members.remove(userId);
                }
                return ok(null);
            }
            case "beliked/sort":
                return hotWriters(in);
            case "actconf/obtain":
                return campaign();
            case "banner/pic": {
                String id = covers.get(me);
                JsonObject d = new JsonObject();
                d.addProperty("attachId", id == null ? "" : id);
                d.addProperty("default", id == null ? 1 : 0);
                return ok(d);
            }
            case "banner/upload": {
                String id = str(in, "attachId");
                if (id == null || store.file(id) == null) {
                    return envelope(NO_DATA, "no such file", null);
                }
                covers.put(me, id);
                return ok(null);
            }
            default:
                return null;
        }
    }

    // ---- posts ----

    private Object queryMsgs(HttpApiServer.Call c, JsonObject in, int me) {
        int wcId = intOf(in, "wcId", -1);
        String groupName = null;
        if (wcId > 0) {
            Circle ci = circles.get(wcId);
            if (ci == null || !Integer.valueOf(1).equals(ci.members.get(me))) {
                return envelope(NOT_MEMBER, "you are not a member of this circle", null);
            }
            groupName = ci.wcName;
        }
        int publisher = intOf(in, "publisher", 0);
        long from = longOf(in, "startDate", 0);
        long to = longOf(in, "endDate", 0);
        List<Msg> pool = new ArrayList<>();
        for (Msg m : msgs) {
            if (!visible(m, me) || (wcId > 0 && m.wcId != wcId) || (publisher > 0 && m.createBy != publisher)
                    || (from > 0 && m.createAt < from) || (to > 0 && m.createAt > to) || !keyMatches(m, str(in, "key"))) {
                continue;
            }
            pool.add(m);
        }
        return listAnswer(page(pool, in), me, groupName);
    }

    /** One page: rows older than the createAt cursor when one is given, else by page number. */
    private List<Msg> page(List<Msg> pool, JsonObject in) {
        int size = intOf(in, "pageSize", 10);
        long cursor = longOf(in, "createAt", 0);
        if (cursor > 0) {
            List<Msg> out = new ArrayList<>();
            for (Msg m : pool) {
                if (m.createAt < cursor && out.size() < size) {
                    out.add(m);
                }
            }
            return out;
        }
        return slice(pool, intOf(in, "page", 1), size);
    }

    private Map<String, Object> listAnswer(List<Msg> page, int me, String groupName) {
        JsonArray a = new JsonArray();
        for (Msg m : page) {
            a.add(render(m, me));
        }
        Map<String, Object> r = ok(a);
        if (groupName != null) {
            r.put("groupName", groupName);
        }
        return r;
    }

    private Object send(JsonObject in, Store.User user, int me) {
        JsonObject d = in.has("msgDetail") && in.get("msgDetail").isJsonObject() ? in.getAsJsonObject("msgDetail") : null;
        if (d == null || !TYPES.contains(str(d, "type"))) {
            return envelope(PARAM_ERROR, "unknown message type", null);
        }
        Msg m = new Msg();
        m.type = str(d, "type");
        m.wcId = intOf(d, "wcId", 0);
        if (m.wcId > 0) {
            Circle ci = circles.get(m.wcId);
            if (ci == null || !Integer.valueOf(1).equals(ci.members.get(me))) {
                return envelope(NOT_MEMBER, "you are not a member of this circle", null);
            }
        }
        m.title = str(d, "title") == null ? "" : str(d, "title");
        m.content = d.has("content") && d.get("content").isJsonObject() ? d.getAsJsonObject("content").deepCopy() : new JsonObject();
        JsonObject body = m.content.has(m.type) && m.content.get(m.type).isJsonObject() ? m.content.getAsJsonObject(m.type) : null;
        switch (m.type) {
            case "vote": {
                JsonArray items = body == null ? null : arr(body, "voteItemList");
                if (items == null || items.size() < 2) {
                    return envelope(PARAM_ERROR, "a vote needs at least two items", null);
                }
                for (JsonElement e : items) {
                    e.getAsJsonObject().addProperty("itemId", ids.getAndIncrement());
                }
                break;
            }
            case "activity":
                if (body == null || longOf(body, "startDate", -1) < 0 || longOf(body, "endDate", -1) < 0 || longOf(body, "closeDate", -1) < 0) {
                    return envelope(PARAM_ERROR, "an activity needs start, end and sign-up dates", null);
                }
                for (String k : new String[] {"startDate", "endDate", "closeDate"}) {
                    body.addProperty(k, String.valueOf(longOf(body, k, 0)));
                }
                break;
            case "task":
                if (body == null || arr(body, "taskItemList") == null) {
                    return envelope(PARAM_ERROR, "a task needs items", null);
                }
                for (JsonElement e : arr(body, "taskItemList")) {
                    JsonObject item = e.getAsJsonObject();
                    item.addProperty("itemId", ids.getAndIncrement());
                    item.addProperty("status", 0);
                }
                break;
            default:
                break;
        }
        m.msgId = ids.getAndIncrement();
        m.createBy = me;
        m.creator = user.userName;
        m.createAt = Math.max(System.currentTimeMillis(), lastCreateAt + 1);
        lastCreateAt = m.createAt;
        for (Topic t : resolveTopics(arr(m.content, "topicList"))) {
            m.topics.add(t.topicId);
        }
        m.content.remove("topicList");
        msgs.add(0, m);
        Map<String, Object> r = envelope(HttpApiServer.OK, "posted", null);
        r.put("id", m.msgId);
        return r;
    }

    private Object modifyTask(JsonObject in, Store.User user, int me, boolean withAttach) {
        Msg m = msg(in, me);
        if (m == null || !"task".equals(m.type)) {
            return gone();
        }
        if (m.createBy != me) {
            return envelope(PARAM_ERROR, "only the author may change this task", null);
        }
        JsonObject task = in.has("task") && in.get("task").isJsonObject() ? in.getAsJsonObject("task") : null;
        JsonArray items = task == null ? null : arr(task, "taskItemList");
        if (items == null) {
            return envelope(PARAM_ERROR, "a task needs items", null);
        }
        Map<Integer, JsonObject> old = new HashMap<>();
        for (JsonElement e : arr(m.content.getAsJsonObject("task"), "taskItemList")) {
            old.put(intOf(e.getAsJsonObject(), "itemId", 0), e.getAsJsonObject());
        }
        JsonArray merged = new JsonArray();
        for (JsonElement e : items) {
            JsonObject item = e.getAsJsonObject().deepCopy();
            JsonObject before = old.get(intOf(item, "itemId", 0));
            if (before == null) {
                item.addProperty("itemId", ids.getAndIncrement());
                item.addProperty("status", 0);
            } else {
                for (String k : new String[] {"status", "realFinishAt", "realFinishor"}) {
                    if (before.has(k)) {
                        item.add(k, before.get(k));
                    }
                }
            }
            item.remove("isModify");
            merged.add(item);
        }
        m.content.getAsJsonObject("task").add("taskItemList", merged);
        if (str(in, "title") != null) {
            m.title = str(in, "title");
        }
        if (withAttach && arr(in, "attachList") != null) {
            m.content.add("attachList", arr(in, "attachList"));
        }
        Map<String, Object> r = envelope(HttpApiServer.OK, "changed", null);
        JsonObject t = new JsonObject();
        t.add("taskItemList", merged.deepCopy());
        r.put("task", t);
        return r;
    }

    private Object collect(JsonObject in, Store.User user, int me) {
        Msg m = msg(in, me);
        if (m == null) {
            return gone();
        }
        Map<String, String> params = new HashMap<>();
        JsonObject param = in.has("param") && in.get("param").isJsonObject() ? in.getAsJsonObject("param") : new JsonObject();
        for (Map.Entry<String, JsonElement> e : param.entrySet()) {
            params.put(e.getKey(), e.getValue().isJsonPrimitive() ? e.getValue().getAsString() : e.getValue().toString());
        }
        params.putIfAbsent("type", "wcShare");
        params.putIfAbsent("title", m.title);
        params.putIfAbsent("content", render(m, me).toString());
        params.putIfAbsent("originatorId", String.valueOf(m.createBy));
        params.putIfAbsent("originatorName", m.creator);
        String id = store.addCollection(user, params).get("id").getAsString();
        return idAnswer(mark(m.collects, Integer.parseInt(id), me, user.userName).id);
    }

    private Object comment(JsonObject in, Store.User user, int me, boolean reply) {
        Msg m = msg(in, me);
        if (m == null) {
            return gone();
        }
        String content = str(in, "content");
        JsonObject data = in.has("data") && in.get("data").isJsonObject() ? in.getAsJsonObject("data") : new JsonObject();
        if (empty(content) && arr(data, "attachList") == null) {
            return envelope(PARAM_ERROR, "empty comment", null);
        }
        Comment k = new Comment();
        k.commentId = ids.getAndIncrement();
        k.type = reply ? "2" : "1";
        k.createBy = me;
        k.creator = user.userName;
        k.content = content == null ? "" : content;
        k.commentAt = System.currentTimeMillis();
        k.auserList = arr(data, "auserList") == null ? new JsonArray() : arr(data, "auserList");
        k.attachList = arr(data, "attachList") == null ? new JsonArray() : arr(data, "attachList");
        k.relateId = "";
        if (reply) {
            Comment to = null;
            for (Comment x : m.comments) {
                if (x.commentId == intOf(in, "commentId", 0)) {
                    to = x;
                }
            }
            if (to == null) {
                return envelope(NO_DATA, "the comment no longer exists", null);
            }
            k.relateId = String.valueOf(to.commentId);
            k.commentUserId = to.createBy;
            k.commentUserName = to.creator;
            if (to.createBy != m.createBy) {
                notice(to.createBy, "comment", user, m.wcId, m.msgId, user.userName, k.content);
            }
        }
        notice(m.createBy, "comment", user, m.wcId, m.msgId, user.userName, k.content);
        m.comments.add(k);
        return idAnswer(k.commentId);
    }

    /** Removes a like (by its id) or a comment (by its id) of the caller. */
    private Object unmark(JsonObject in, int me, boolean like) {
        int id = intOf(in, "commentId", 0);
        for (Msg m : msgs) {
            if (like && m.likes.removeIf(k -> k.id == id && k.createBy == me)) {
                return ok(null);
            }
            if (!like) {
                for (Comment k : m.comments) {
                    if (k.commentId == id) {
                        if (k.createBy != me && m.createBy != me) {
                            return envelope(PARAM_ERROR, "only the author may delete this comment", null);
                        }
                        m.comments.remove(k);
                        return ok(null);
                    }
                }
            }
        }
        return envelope(NO_DATA, "no such " + (like ? "like" : "comment"), null);
    }

    private Object vote(JsonObject in, int me) {
        Msg m = msg(in, me);
        if (m == null || !"vote".equals(m.type)) {
            return gone();
        }
        JsonObject v = m.content.getAsJsonObject("vote");
        long now = System.currentTimeMillis();
        if (now < longOf(v, "startAt", 0)) {
            return envelope(PARAM_ERROR, "the vote has not started", null);
        }
        long end = longOf(v, "endAt", 0);
        if (end > 0 && now > end) {
            return envelope(PARAM_ERROR, "the vote has ended", null);
        }
        if (m.votes.containsKey(me) && intOf(v, "isModify", 0) != 1) {
            return envelope(PARAM_ERROR, "you have already voted", null);
        }
        Set<Integer> known = new LinkedHashSet<>();
        for (JsonElement e : arr(v, "voteItemList")) {
            known.add(intOf(e.getAsJsonObject(), "itemId", 0));
        }
        Set<Integer> chosen = new LinkedHashSet<>();
        for (String s : String.valueOf(str(in, "itemId")).split("\\|")) {
            int id = intOr(s, -1);
            if (!known.contains(id)) {
                return envelope(PARAM_ERROR, "no such vote item", null);
            }
            chosen.add(id);
        }
        int min = intOf(v, "minSelect", 0);
        int max = intOf(v, "maxSelect", 0);
        if (intOf(v, "voteType", 1) == 1) {
            min = 1;
            max = 1;
        }
        if ((min > 0 && chosen.size() < min) || (max > 0 && chosen.size() > max)) {
            return envelope(PARAM_ERROR, "choose between " + min + " and " + max + " items", null);
        }
        m.votes.put(me, chosen);
        return ok(null);
    }

    private Object join(JsonObject in, int me) {
        Msg m = msg(in, me);
        if (m == null || !"activity".equals(m.type)) {
            return gone();
        }
        int status = intOf(in, "status", 0);
        if (status < 1 || status > 3) {
            return envelope(PARAM_ERROR, "unknown answer", null);
        }
        JsonObject a = m.content.getAsJsonObject("activity");
        long now = System.currentTimeMillis();
        if (now > longOf(a, "closeDate", Long.MAX_VALUE) || now > longOf(a, "endDate", Long.MAX_VALUE)) {
            return envelope(PARAM_ERROR, "sign-up has closed", null);
        }
        m.joins.put(me, status);
        return ok(null);
    }

    private Object finishTask(JsonObject in, Store.User user, int me) {
        Msg m = msg(in, me);
        if (m == null || !"task".equals(m.type)) {
            return gone();
        }
        for (JsonElement e : arr(m.content.getAsJsonObject("task"), "taskItemList")) {
            JsonObject item = e.getAsJsonObject();
            if (intOf(item, "itemId", 0) != intOf(in, "itemId", -1)) {
                continue;
            }
            if (intOf(item, "leaderId", 0) != me && m.createBy != me) {
                return envelope(PARAM_ERROR, "only the owner of the item may tick it", null);
            }
            boolean done = intOf(in, "type", 0) == 1;
            item.addProperty("status", done ? 1 : 0);
            item.addProperty("realFinishAt", done ? String.valueOf(System.currentTimeMillis()) : "");
            item.addProperty("realFinishor", done ? user.userName : "");
            return ok(null);
        }
        return envelope(NO_DATA, "no such task item", null);
    }

    /** Open task items the user leads, in posts the user can see (the third-party to-do list). */
    synchronized JsonArray openTasks(int me) {
        JsonArray out = new JsonArray();
        for (Msg m : msgs) {
            if (!"task".equals(m.type) || !visible(m, me)) {
                continue;
            }
            for (JsonElement e : arr(m.content.getAsJsonObject("task"), "taskItemList")) {
                JsonObject item = e.getAsJsonObject();
                if (intOf(item, "leaderId", 0) == me && intOf(item, "status", 0) != 1) {
                    JsonObject o = item.deepCopy();
                    o.addProperty("msgId", m.msgId);
                    o.addProperty("title", m.title);
                    o.addProperty("creator", m.creator);
                    out.add(o);
                }
            }
        }
        return out;
    }

    // ---- topics ----

    private List<Topic> resolveTopics(JsonArray list) {
        List<Topic> out = new ArrayList<>();
        if (list == null) {
            return out;
        }
        for (JsonElement e : list) {
            JsonObject o = e.getAsJsonObject();
            Topic t = topics.get(intOf(o, "topicId", 0));
            String name = str(o, "topicName");
            if (t == null && !empty(name)) {
                for (Topic x : topics.values()) {
                    if (x.topicName.equalsIgnoreCase(name)) {
                        t = x;
                    }
                }
                if (t == null) {
                    t = new Topic();
                    t.topicId = ids.getAndIncrement();
                    t.topicName = name;
                    topics.put(t.topicId, t);
                }
            }
            if (t != null && !out.contains(t)) {
                out.add(t);
            }
        }
        return out;
    }

    private Object createTopics(JsonObject in, int me, boolean many) {
        JsonArray list;
        if (many) {
            list = arr(in, "topics");
        } else {
            list = new JsonArray();
            list.add(in.deepCopy());
        }
        for (JsonElement e : list == null ? new JsonArray() : list) {
            String name = str(e.getAsJsonObject(), "topicName");
            if (name != null && name.length() > 60) {
                return envelope(PARAM_ERROR, "a topic has at most 60 characters", null);
            }
        }
        List<Topic> found = resolveTopics(list);
        if (found.isEmpty()) {
            return envelope(PARAM_ERROR, "no topic given", null);
        }
        long msgId = longOf(in, "msgId", 0);
        if (msgId > 0) {
            Msg m = msg(in, me);
            if (m == null) {
                return gone();
            }
            for (Topic t : found) {
                if (!m.topics.contains(t.topicId)) {
                    m.topics.add(t.topicId);
                }
            }
        }
        JsonArray data = new JsonArray();
        for (Topic t : found) {
            data.add(topicJson(t));
        }
        Map<String, Object> r = ok(data);
        r.put("id", found.get(0).topicId);
        return r;
    }

    private Object topicFiles(JsonObject in, int me) {
        int topicId = intOf(in, "topicId", 0);
        String key = str(in, "key");
        List<JsonObject> files = new ArrayList<>();
        for (Msg m : msgs) {
            if (!visible(m, me) || !m.topics.contains(topicId) || arr(m.content, "attachList") == null) {
                continue;
            }
            for (JsonElement e : arr(m.content, "attachList")) {
                JsonObject a = e.getAsJsonObject();
                String name = str(a, "name");
                if (empty(key) || (name != null && name.toLowerCase().contains(key.toLowerCase()))) {
                    files.add(a);
                }
            }
        }
        return ok(HttpApiServer.toArray(slice(files, intOf(in, "page", 1), intOf(in, "pageSize", 20))));
    }

    private static JsonObject topicJson(Topic t) {
        JsonObject o = new JsonObject();
        o.addProperty("topicId", t.topicId);
        o.addProperty("topicName", t.topicName);
        return o;
    }

    // ---- circles ----

    private Object circleList(int me, boolean all) {
        JsonArray a = new JsonArray();
        for (Circle ci : circles.values()) {
            int isJoin = ci.members.getOrDefault(me, 0);
            if (all ? (ci.permissionType == 3 && isJoin == 0) : isJoin != 1) {
                continue;
            }
            JsonObject o = new JsonObject();
            o.addProperty("wcId", ci.wcId);
            o.addProperty("wcName", ci.wcName);
            o.addProperty("isJoin", isJoin);
            o.addProperty("permissionType", ci.permissionType);
            o.addProperty("createBy", String.valueOf(ci.createBy));
            a.add(o);
        }
        return ok(a);
    }

    private Object createCircle(JsonObject in, int me) {
        String name = str(in, "wcName");
        int type = intOf(in, "permissionType", 1);
        if (empty(name) || name.length() > 30) {
            return envelope(PARAM_ERROR, "the name must have 1 to 30 characters", null);
        }
        if (type < 1 || type > 3) {
            return envelope(PARAM_ERROR, "unknown permission type", null);
        }
        Circle ci = new Circle();
        ci.wcId = ids.getAndIncrement();
        ci.wcName = name;
        ci.permissionType = type;
        ci.createBy = me;
        ci.admins.add(me);
        ci.members.put(me, 1);
        for (int id : memberIds(in)) {
            ci.members.put(id, 1);
        }
        circles.put(ci.wcId, ci);
        return idAnswer(ci.wcId);
    }

    private Object addMembers(JsonObject in, int me) {
        Circle ci = circles.get(intOf(in, "wcId", 0));
        if (ci == null) {
            return envelope(NO_DATA, "no such circle", null);
        }
        if (intOf(in, "type", 1) == 2) {
            if (Integer.valueOf(1).equals(ci.members.get(me))) {
                return ok(null);
            }
            ci.members.put(me, ci.permissionType == 1 ? 1 : 2);
            Store.User u = store.findUser(String.valueOf(me), null);
            for (int admin : ci.admins) { // a private circle's administrators approve the request from the notice
                notice(admin, ci.permissionType == 1 ? "addWcMember" : "inviteWcMember", u, ci.wcId, 0,
                        u.userName + (ci.permissionType == 1 ? " joined " : " asks to join ") + ci.wcName, "");
            }
            return envelope(HttpApiServer.OK, ci.permissionType == 1 ? "joined" : "waiting for approval", null);
        }
        if (!isAdmin(ci, me)) {
            return envelope(PARAM_ERROR, "only an administrator may add members", null);
        }
        for (int id : memberIds(in)) {
            ci.members.put(id, 1);
        }
        return ok(null);
    }

    /** Known users named in data[].memberId. */
    private List<Integer> memberIds(JsonObject in) {
        List<Integer> out = new ArrayList<>();
        JsonArray data = arr(in, "data");
        for (JsonElement e : data == null ? new JsonArray() : data) {
            String id = str(e.getAsJsonObject(), "memberId");
            if (id != null && store.findUser(id, null) != null) {
                out.add(Integer.parseInt(id));
            }
        }
        return out;
    }

    /** Joined members, administrators first. */
    private JsonArray members(Circle ci) {
        List<Integer> order = new ArrayList<>(ci.admins);
        for (Map.Entry<Integer, Integer> e : ci.members.entrySet()) {
            if (e.getValue() == 1 && !order.contains(e.getKey())) {
                order.add(e.getKey());
            }
        }
        JsonArray a = new JsonArray();
        for (int id : order) {
            if (!Integer.valueOf(1).equals(ci.members.get(id))) {
                continue;
            }
            JsonObject o = new JsonObject();
            o.addProperty("memberId", String.valueOf(id));
            o.addProperty("userId", id);
            o.addProperty("isAdmin", ci.admins.contains(id) ? 1 : 0);
            o.addProperty("memberName", name(id));
            a.add(o);
        }
        return a;
    }

    private static boolean isAdmin(Circle ci, int me) {
        return ci != null && ci.admins.contains(me) && Integer.valueOf(1).equals(ci.members.get(me));
    }

    // ---- campaign ----

    private Object hotWriters(JsonObject in) {
        long from = longOf(in, "startDate", 0);
        long to = longOf(in, "endDate", 0);
        Map<Integer, Integer> counts = new LinkedHashMap<>();
        for (Msg m : msgs) {
            for (Mark k : m.likes) {
                if ((from <= 0 || k.time >= from) && (to <= 0 || k.time <= to)) {
                    counts.merge(m.createBy, 1, Integer::sum);
                }
            }
        }
        List<Map.Entry<Integer, Integer>> ranked = new ArrayList<>(counts.entrySet());
        ranked.sort((a, b) -> Integer.compare(b.getValue(), a.getValue()));
        int page = intOf(in, "page", 1);
        int size = intOf(in, "pageSize", 10);
        List<Map.Entry<Integer, Integer>> rows = slice(ranked, page, size);
        JsonArray list = new JsonArray();
        int rowno = Math.max(0, page - 1) * size;
        for (Map.Entry<Integer, Integer> e : rows) {
            JsonObject o = new JsonObject();
            o.addProperty("rowno", ++rowno);
            o.addProperty("userId", e.getKey());
            o.addProperty("userName", name(e.getKey()));
            o.addProperty("beLikeCount", e.getValue());
            list.add(o);
        }
        JsonObject d = new JsonObject();
        d.addProperty("totalCount", ranked.size());
        d.addProperty("isMoreAvaliable", rowno < ranked.size());
        d.add("data", list);
        return ok(d);
    }

    private Object campaign() {
        JsonObject seed = store.seedObject("wcCampaign");
        JsonObject d = seed == null ? new JsonObject() : seed.deepCopy();
        int status = 0;
        if (seed != null) {
            String today = new java.text.SimpleDateFormat("yyyy-MM-dd").format(new java.util.Date());
            status = today.compareTo(str(seed, "startDate")) >= 0 && today.compareTo(str(seed, "endDate")) <= 0 ? 1 : 0;
        }
        d.addProperty("actStatus", status);
        if (!d.has("actTheme")) {
            d.addProperty("actTheme", "");
        }
        if (!d.has("actInterval")) {
            d.addProperty("actInterval", 24);
        }
        if (!d.has("adPic")) {
            d.add("adPic", new JsonObject());
        }
        return ok(d);
    }

    // ---- rendering ----

    private JsonObject render(Msg m, int me) {
        JsonObject o = new JsonObject();
        o.addProperty("msgId", m.msgId);
        o.addProperty("createBy", m.createBy);
        o.addProperty("creator", m.creator);
        o.addProperty("createAt", String.valueOf(m.createAt));
        o.addProperty("wcId", m.wcId);
        Circle ci = circles.get(m.wcId);
        o.addProperty("groupName", ci == null ? "" : ci.wcName);
        o.addProperty("title", m.title);
        o.addProperty("type", m.type);
        JsonObject c = m.content.deepCopy();
        c.add("likeList", marks(m.likes));
        List<Mark> kept = new ArrayList<>();
        for (Mark k : m.collects) {
            Store.User u = store.findUser(String.valueOf(k.createBy), null);
            if (u != null && store.hasCollection(u, String.valueOf(k.id))) {
                kept.add(k);
            }
        }
        c.add("collectList", marks(kept));
        JsonArray comments = new JsonArray();
        for (Comment k : m.comments) {
            JsonObject x = new JsonObject();
            x.addProperty("commentId", k.commentId);
            x.addProperty("msgId", String.valueOf(m.msgId));
            x.addProperty("type", k.type);
            x.addProperty("createBy", k.createBy);
            x.addProperty("creator", k.creator);
            x.addProperty("content", k.content);
            x.addProperty("commentAt", k.commentAt);
            x.addProperty("relateId", k.relateId);
            x.addProperty("commentUserId", k.commentUserId);
            x.addProperty("commentUserName", k.commentUserName);
            x.add("auserList", k.auserList);
            x.add("attachList", k.attachList);
            comments.add(x);
        }
        c.add("commentList", comments);
        JsonArray tl = new JsonArray();
        for (int id : m.topics) {
            if (topics.containsKey(id)) {
                tl.add(topicJson(topics.get(id)));
            }
        }
        c.add("topicList", tl);
        switch (m.type) {
            case "text": {
                JsonObject t = new JsonObject();
                t.add("attachList", arr(c, "attachList") == null ? new JsonArray() : arr(c, "attachList"));
                c.add("text", t);
                break;
            }
            case "vote": {
                JsonObject v = c.getAsJsonObject("vote");
                Set<Integer> mine = m.votes.getOrDefault(me, Collections.emptySet());
                for (JsonElement e : arr(v, "voteItemList")) {
                    JsonObject item = e.getAsJsonObject();
                    int id = intOf(item, "itemId", 0);
                    int count = 0;
                    for (Set<Integer> s : m.votes.values()) {
                        count += s.contains(id) ? 1 : 0;
                    }
                    item.addProperty("count", count);
                    item.addProperty("selected", mine.contains(id) ? 1 : 0);
                }
                v.addProperty("select", m.votes.size());
                break;
            }
            case "activity": {
                JsonObject a = c.getAsJsonObject("activity");
                JsonObject result = new JsonObject();
                String[] keys = {"join", "notjoin", "notsurejoin"};
                String[] counts = {"joinCount", "notjoinCount", "notsureCount"};
                for (int s = 1; s <= 3; s++) {
                    JsonArray users = new JsonArray();
                    for (Map.Entry<Integer, Integer> e : m.joins.entrySet()) {
                        if (e.getValue() == s) {
                            JsonObject u = new JsonObject();
                            u.addProperty("userId", e.getKey());
                            u.addProperty("userName", name(e.getKey()));
                            u.addProperty("auserId", e.getKey());
                            u.addProperty("auserName", name(e.getKey()));
                            users.add(u);
                        }
                    }
                    result.add(keys[s - 1], users);
                    a.addProperty(counts[s - 1], users.size());
                }
                a.add("activityResult", result);
                a.addProperty("isJoin", m.joins.getOrDefault(me, 0));
                break;
            }
            default:
                break;
        }
        o.add("content", c);
        return o;
    }

    private static JsonArray marks(List<Mark> list) {
        JsonArray a = new JsonArray();
        for (Mark k : list) {
            JsonObject o = new JsonObject();
            o.addProperty("commentId", k.id);
            o.addProperty("createBy", k.createBy);
            o.addProperty("creator", k.creator);
            a.add(o);
        }
        return a;
    }

    private static Mark mark(List<Mark> list, int id, int me, String name) {
        Mark k = new Mark();
        k.id = id;
        k.createBy = me;
        k.creator = name;
        k.time = System.currentTimeMillis();
        list.add(k);
        return k;
    }

    // ---- helpers ----

    /** Posts in the all-members circle (0) and in circles the user has joined. */
    private boolean visible(Msg m, int me) {
        if (m.wcId <= 0) {
            return true;
        }
        Circle ci = circles.get(m.wcId);
        return ci != null && Integer.valueOf(1).equals(ci.members.get(me));
    }

    private static boolean keyMatches(Msg m, String key) {
        if (empty(key)) {
            return true;
        }
        String k = key.toLowerCase();
        return (m.title != null && m.title.toLowerCase().contains(k)) || (m.creator != null && m.creator.toLowerCase().contains(k));
    }

    /** Tells a user of a circle event ("wc" notice over the IM stand-in), unless the user caused it. */
    private void notice(int to, String type, Store.User from, int wcId, long msgId, String title, String content) {
        if (to == Integer.parseInt(from.userId) || store.im == null) {
            return;
        }
        JsonObject d = new JsonObject();
        d.addProperty("id", ids.getAndIncrement());
        d.addProperty("msgId", msgId);
        d.addProperty("type", type);
        d.addProperty("title", title);
        d.addProperty("content", content);
        d.addProperty("date", System.currentTimeMillis());
        d.addProperty("wcId", wcId);
        d.addProperty("wcName", circles.containsKey(wcId) ? circles.get(wcId).wcName : "");
        d.addProperty("createBy", Integer.parseInt(from.userId));
        store.im.notice(String.valueOf(to), "wc", d);
    }

    private Msg msg(JsonObject in, int me) {
        long id = longOf(in, "msgId", -1);
        for (Msg m : msgs) {
            if (m.msgId == id && visible(m, me)) {
                return m;
            }
        }
        return null;
    }

    private String name(int userId) {
        Store.User u = store.findUser(String.valueOf(userId), null);
        return u == null ? "" : u.userName;
    }

    private static Map<String, Object> gone() {
        return envelope(MSG_GONE, "the post no longer exists", null);
    }

    private static Map<String, Object> idAnswer(long id) {
        Map<String, Object> r = ok(null);
        r.put("id", id);
        return r;
    }

    static <T> List<T> slice(List<T> all, int page, int size) {
        int from = Math.min(all.size(), Math.max(0, page - 1) * Math.max(1, size));
        return new ArrayList<>(all.subList(from, Math.min(all.size(), from + Math.max(1, size))));
    }

    static String str(JsonObject o, String k) {
        if (o == null || !o.has(k) || o.get(k).isJsonNull()) {
            return null;
        }
        JsonElement e = o.get(k);
        return e.isJsonPrimitive() ? e.getAsString() : e.toString();
    }

    static int intOf(JsonObject o, String k, int def) {
        return (int) longOf(o, k, def);
    }

    static long longOf(JsonObject o, String k, long def) {
        String s = str(o, k);
        try {
            return s == null ? def : (long) Double.parseDouble(s.trim());
        } catch (NumberFormatException e) {
            return def;
        }
    }

    /** A JSON array member, also when the client sent it as a JSON string. */
    static JsonArray arr(JsonObject o, String k) {
        if (o == null || !o.has(k) || o.get(k).isJsonNull()) {
            return null;
        }
        JsonElement e = o.get(k);
        if (e.isJsonArray()) {
            return e.getAsJsonArray();
        }
        if (e.isJsonPrimitive()) {
            try {
                JsonElement p = JsonParser.parseString(e.getAsString());
                return p.isJsonArray() ? p.getAsJsonArray() : null;
            } catch (RuntimeException ex) {
                return null;
            }
        }
        return null;
    }
}
