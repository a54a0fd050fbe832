// Stand-in for the app's IM server (the real one can't be had): plain TCP on 127.0.0.1, one thread per
// connection, one IcolleagueProtocol.Message per frame with a varint32 length prefix in both directions
// (as JQIMClient). A reply carries the request's sequence + 1 and type + 1; indications carry sequence 0.
// Accounts, chats and records live in Store, so the HTTP API stand-in sees what is said here.
package com.velnevik.stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.velnevik.icolleague2.netty.protocol.IcolleagueProtocol;
import com.velnevik.icolleague2.netty.protocol.IcolleagueProtocol.Message;
import com.velnevik.icolleague2.netty.protocol.IcolleagueProtocol.MessageRecord;
import com.velnevik.icolleague2.netty.protocol.IcolleagueProtocol.Request;
import com.velnevik.icolleague2.netty.protocol.IcolleagueProtocol.Response;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;

public class ImServer {
    /** The fixed chat of system notices (join requests). */
    static final String SYS_CHAT = "ic_sys";

    private final Store store;
    private ServerSocket server;
    private final List<Conn> conns = new CopyOnWriteArrayList<>();
    /** Notices (member changes, read marks, deletions) for users with no connection, handed out at their next sync. */
    private final Map<String, List<MessageRecord>> pending = new HashMap<>();
    /** userId -> records the user deleted for himself. */
    private final Map<String, Set<Long>> deleted = new HashMap<>();
    /** Join requests waiting for an owner or admin: interActiveId -> {chatId, applicant}. */
    private final Map<String, String[]> applies = new LinkedHashMap<>();
    /** userId -> ids of the seeded app messages already handed to the user. */
    private final Map<String, Set<String>> appMessagesSent = new HashMap<>();

    public ImServer(Store store) {
        this.store = store;
        store.im = this;
    }

    /** Pushes a third-party record (399) {type, data} to the user, e.g. a working-circle notice ("wc"). */
    public void notice(String userId, String type, JsonObject data) {
        synchronized (store) {
            push(userId, thirdParty(type, type, data, String.valueOf(store.nextId())));
        }
    }

    /** Tells the user's clients of a chat setting the user changed over HTTP: pin (4), feedback (5) or do not disturb (6), as the IM path does. */
    public void chatSetting(Store.Chat c, String userId, int type, String value) {
        synchronized (store) {
            push(userId, change(c, type == 4 ? MessageRecord.Type.ChangeTop : type == 5 ? MessageRecord.Type.ChangeFeedback
                    : MessageRecord.Type.ChangeDnd, userId, value, value));
        }
    }

    public int start(int port) throws IOException {
        server = new ServerSocket(port, 50, InetAddress.getByName("127.0.0.1"));
        Thread t = new Thread(() -> {
            while (!server.isClosed()) {
                try {
                    Conn c = new Conn(server.accept());
                    conns.add(c);
                    new Thread(c, "im-conn").start();
                } catch (IOException e) {
                    // closed
                }
            }
        }, "im-accept");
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
        for (Conn c : conns) {
            c.close();
        }
    }

    /** One client connection; user is set by a successful login. */
    class Conn implements Runnable {
        final Socket socket;
        OutputStream out;
        Store.User user;

        Conn(Socket socket) {
            this.socket = socket;
        }

        public void run() {
            try {
                InputStream in = socket.getInputStream();
                out = socket.getOutputStream();
                Message m;
                while ((m = Message.parseDelimitedFrom(in)) != null) {
                    Message answer;
                    try {
                        synchronized (store) {
                            answer = handle(this, m);
                        }
                    } catch (RuntimeException e) { // a malformed request: refused, the connection stays
                        boolean paired = IcolleagueProtocol.MSG.forNumber(m.getType().getNumber() + 1) != null;
                        answer = paired ? reply(m, fail("bad request: " + e)).build() : null;
                    }
                    if (answer != null) {
                        send(answer);
                    }
                }
            } catch (IOException e) {
                // the client went away
            } finally {
                close();
            }
        }

        void send(Message m) {
            try {
                synchronized (this) {
                    m.writeDelimitedTo(out);
                    out.flush();
                }
            } catch (IOException | NullPointerException e) {
                close();
            }
        }

        void close() {
            conns.remove(this);
            try {
                socket.close();
            } catch (IOException ignored) {
            }
        }
    }

    // ---- requests ----

    private Message handle(Conn conn, Message m) {
        int type = m.getType().getNumber();
        Request req = m.getRequest();
        if (type == IcolleagueProtocol.MSG.HeartBeat_Request_VALUE) {
            return reply(m, ok()).build();
        }
        if (type == IcolleagueProtocol.MSG.Login_Request_VALUE) {
            return login(conn, m);
        }
        if (IcolleagueProtocol.MSG.forNumber(type + 1) == null || type >= 1000) {
            return null;
        }
        if (conn.user == null) {
            return reply(m, fail("not logged in")).build();
        }
        String me = conn.user.userId;
        switch (type) {
            case IcolleagueProtocol.MSG.Online_Request_VALUE: {
                String token = req.getOnline().getToken();
                Store.User u = token.isEmpty() ? conn.user : store.userBySession(token, null);
                return reply(m, u == conn.user ? ok() : fail("token expired")).build();
            }
            case IcolleagueProtocol.MSG.SynSysMessage_Request_VALUE:
                return sync(m, me);
            case IcolleagueProtocol.MSG.Say_Request_VALUE:
                return say(conn, m);
            case IcolleagueProtocol.MSG.CreateChat_Request_VALUE:
                return createChat(m, me);
            case IcolleagueProtocol.MSG.GetChat_Request_VALUE: {
                Store.Chat c = store.chat(req.getGetChat().getChatId());
                IcolleagueProtocol.Chat chat = c != null && c.members.containsKey(me) ? chat(c, me, null)
                        : IcolleagueProtocol.Chat.newBuilder().setChatId(req.getGetChat().getChatId()).setStatus(0).build();
                return reply(m, ok().setGetChat(IcolleagueProtocol.GetChatResponse.newBuilder().setChat(chat))).build();
            }
            case IcolleagueProtocol.MSG.GetChatMember_Request_VALUE: {
                Store.Chat c = memberChat(req.getGetChatmember().getChatId(), me);
                String userId = req.getGetChatmember().getUserId();
                if (c == null || !c.members.containsKey(userId)) {
                    return reply(m, fail("no such member")).build();
                }
                return reply(m, ok().setGetChatmember(IcolleagueProtocol.GetChatMemberResponse.newBuilder()
                        .setChatmember(member(c, userId)))).build();
            }
            case IcolleagueProtocol.MSG.ChatingMessage_Request_VALUE:
                return history(m, me);
            case IcolleagueProtocol.MSG.ModifyChat_Request_VALUE:
                return modify(conn, m);
            case IcolleagueProtocol.MSG.QuitChat_Request_VALUE: {
                Store.Chat c = memberChat(req.getQuitChat().getChatId(), me);
                if (c == null || c.type == ChatApi.PRIVATE) {
                    return reply(m, fail("you are not a member of this group")).build();
                }
                removeMember(c, me, MessageRecord.Type.QuitChat, conn.user.userName + " left the group");
                return reply(m, ok()).build();
            }
            case IcolleagueProtocol.MSG.DissolveChat_Request_VALUE: {
                Store.Chat c = memberChat(req.getDissolveChat().getChatId(), me);
                if (c == null || c.members.get(me) != ChatApi.OWNER || c.type == ChatApi.PRIVATE) {
                    return reply(m, fail("only the owner may dissolve the group")).build();
                }
                c.status = 0;
                for (String id : c.members.keySet()) {
                    push(id, change(c, MessageRecord.Type.Dissolve_Chat, me, "0", "the group was dissolved"));
                }
                return reply(m, ok()).build();
            }
            case IcolleagueProtocol.MSG.TransferChat_Request_VALUE: {
                Store.Chat c = memberChat(req.getTransferChat().getChatId(), me);
                String to = req.getTransferChat().getUserId();
                if (c == null || c.members.get(me) != ChatApi.OWNER || !c.members.containsKey(to) || to.equals(me)) {
                    return reply(m, fail("only the owner may hand the group to a member")).build();
                }
                c.members.put(to, ChatApi.OWNER);
                c.members.put(me, ChatApi.LEAGUER);
                c.creatorId = to;
                level(c, to);
                level(c, me);
                return reply(m, ok()).build();
            }
            case IcolleagueProtocol.MSG.ManageChatMember_Request_VALUE:
                return manage(conn, m);
            case IcolleagueProtocol.MSG.AddMember_Request_VALUE: {
                Store.Chat c = memberChat(req.getAddMember().getChatId(), me);
                if (c == null || c.type == ChatApi.PRIVATE) {
                    return reply(m, fail("you are not a member of this group")).build();
                }
                for (String id : req.getAddMember().getUserIdList()) {
                    if (store.users.containsKey(id) && !c.members.containsKey(id)) {
                        join(c, id, me);
                    }
                }
                return reply(m, ok()).build();
            }
            case IcolleagueProtocol.MSG.SearchChat_Request_VALUE: {
                String key = req.getSearchChat().getKeyword().toLowerCase();
                IcolleagueProtocol.SearchChatResponse.Builder found = IcolleagueProtocol.SearchChatResponse.newBuilder();
                for (Store.Chat c : store.chats.values()) {
                    if (c.status == 1 && c.searchable == 1 && (c.type == ChatApi.COLLEAGUE || c.type == ChatApi.DEPART)
                            && c.title.toLowerCase().contains(key)) {
                        found.addChat(chat(c, me, null).toBuilder().clearChatMember());
                    }
                }
                return reply(m, ok().setSearchChat(found)).build();
            }
            case IcolleagueProtocol.MSG.ApplyForJoinChat_Request_VALUE:
                return apply(conn, m);
            case IcolleagueProtocol.MSG.InterActive_Request_VALUE: {
                String[] a = applies.get(req.getInterActive().getInterActiveId());
                Store.Chat c = a == null ? null : memberChat(a[0], me);
                if (c == null || c.members.get(me) > ChatApi.ADMIN) {
                    return reply(m, fail("no such request")).build();
                }
                applies.remove(req.getInterActive().getInterActiveId());
                c.applies.remove(a[1]);
                if (req.getInterActive().getMessageStatus() == MessageRecord.MessageStatus.Accept && !c.members.containsKey(a[1])) {
                    join(c, a[1], me);
                }
                return reply(m, ok()).build();
            }
            case IcolleagueProtocol.MSG.RescindMessage_Request_VALUE: {
                Store.Chat c = memberChat(req.getRescindMessage().getChatId(), me);
                Store.ChatRecord r = c == null ? null : record(c, req.getRescindMessage().getMsgId());
                if (r == null || !r.senderId.equals(me)) {
                    return reply(m, fail("you can only recall your own messages")).build();
                }
                c.records.remove(r);
                for (String id : c.members.keySet()) {
                    push(id, deleteNotice(c, me, Collections.singletonList(String.valueOf(r.msgId))));
                }
                return reply(m, ok()).build();
            }
            case IcolleagueProtocol.MSG.DeleteMessage_Request_VALUE: {
                Store.Chat c = memberChat(req.getDeleteMessage().getChatId(), me);
                if (c == null) {
                    return reply(m, fail("you are not a member of this chat")).build();
                }
                List<String> ids = new ArrayList<>();
                for (String id : req.getDeleteMessage().getMsgIdList()) {
                    if (record(c, id) != null) {
                        deleted.computeIfAbsent(me, k -> new HashSet<>()).add(Long.parseLong(id));
                        ids.add(id);
                    }
                }
                if (!ids.isEmpty()) {
                    push(me, deleteNotice(c, me, ids));
                }
                return reply(m, ok()).build();
            }
            default:
                return reply(m, fail("not supported")).build();
        }
    }

    private Message login(Conn conn, Message m) {
        IcolleagueProtocol.LoginRequest login = m.getRequest().getLogin();
        Store.User u;
        String[] keys;
        if (!login.getToken().isEmpty()) {
            u = store.userBySession(login.getToken(), null);
            if (u == null) {
                return reply(m, fail("the login has expired, please log in again")).build();
            }
            keys = store.login(u);
            keys[1] = login.getToken();
        } else {
            u = store.findUser(login.getUserName(), login.getUserName());
            if (u == null || u.password == null || !u.password.equals(login.getPassword())) {
                return reply(m, fail("wrong user name or password")).build();
            }
            keys = store.login(u);
        }
        if (!login.getDeviceId().isEmpty()) {
            store.registerDevice(login.getDeviceId(), null, login.getDeviceType());
        }
        conn.user = u;
        return reply(m, ok().setLogin(IcolleagueProtocol.LoginResponse.newBuilder()
                .setToken(keys[1]).setUserId(u.userId).setSessionId(keys[0]))).build();
    }

    /** Chats of the user and the records said since the client's times, plus notices kept while the user was away. */
    private Message sync(Message m, String me) {
        IcolleagueProtocol.SynSysMessageRequest syn = m.getRequest().getSynSysMessage();
        Map<String, Long> since = new HashMap<>();
        for (IcolleagueProtocol.SynChatMessage s : syn.getSynChatMessageList()) {
            since.put(s.getChatId(), s.getLastTime());
        }
        IcolleagueProtocol.SynSysMessageResponse.Builder out = IcolleagueProtocol.SynSysMessageResponse.newBuilder()
                .setServerTime(System.currentTimeMillis());
        for (Store.Chat c : store.chatsOf(me)) {
            out.addChat(chat(c, me, null));
            long from = since.containsKey(c.chatId) ? since.get(c.chatId) : syn.getLastActionTime();
            List<MessageRecord> recs = new ArrayList<>();
            for (Store.ChatRecord r : c.records) {
                if (r.sendTime > from && !isDeleted(me, r)) {
                    recs.add(record(c, r, me));
                }
            }
            out.addAllMessageRecord(recs.subList(Math.max(0, recs.size() - 100), recs.size()));
        }
        List<MessageRecord> kept = pending.remove(me);
        if (kept != null) {
            out.addAllMessageRecord(kept);
        }
        out.addAllMessageRecord(appMessages(store.users.get(me)));
        return reply(m, ok().setSynSysMessage(out)).build();
    }

    /**
     * The seeded app messages (APP_MESSAGE records) of the user not handed out yet, each with the
     * number of the user's messages of its app as badge; apps whose messages the user refuses are left out.
     */
    private List<MessageRecord> appMessages(Store.User u) {
        Set<String> sent = appMessagesSent.computeIfAbsent(u.userId, k -> new HashSet<>());
        Map<String, Integer> badges = new HashMap<>();
        List<MessageRecord> out = new ArrayList<>();
        for (JsonElement e : store.seedArray("appMessages")) {
            JsonObject m = e.getAsJsonObject();
            JsonObject app = store.app(Store.str(m, "appCode"));
            if (!u.userCode.equals(Store.str(m, "userCode")) || app == null || u.refusedApps.contains(Store.str(app, "moduleId"))) {
                continue;
            }
            int badge = badges.merge(Store.str(app, "appCode"), 1, Integer::sum);
            if (!sent.add(Store.str(m, "msgId"))) {
                continue;
            }
            JsonObject data = new JsonObject();
            data.addProperty("messageId", Store.str(m, "msgId"));
            data.addProperty("appCode", Store.str(app, "appCode"));
            data.addProperty("appName", Store.str(app, "appName"));
            data.addProperty("moduleCode", Store.str(app, "moduleCode"));
            data.addProperty("moduleName", Store.str(app, "appName"));
            data.addProperty("title", Store.str(m, "title"));
            data.addProperty("body", Store.str(m, "title"));
            data.addProperty("badge", badge);
            data.addProperty("sendTime", System.currentTimeMillis() + out.size()); // one after the other
            data.addProperty("isVisible", true);
            out.add(thirdParty("APP_MESSAGE", "APP_MESSAGE", data, Store.str(m, "msgId")));
        }
        return out;
    }

    private Message say(Conn conn, Message m) {
        IcolleagueProtocol.SayRequest say = m.getRequest().getSay();
        String me = conn.user.userId;
        Response.Builder ok = ok();
        IcolleagueProtocol.SayResponse.Builder answer = IcolleagueProtocol.SayResponse.newBuilder()
                .setTempId(say.getTempId()).setSendTime(System.currentTimeMillis());
        int type = say.hasType() ? say.getType().getNumber() : MessageRecord.Type.Chating_VALUE;
        if (type == MessageRecord.Type.SetChatingRead_VALUE) {
            String chatId = string(say.getContent(), "chatId");
            Store.Chat c = memberChat(chatId == null ? say.getChatId() : chatId, me);
            if (c == null) {
                return reply(m, fail("you are not a member of this chat")).build();
            }
            markRead(me, new ArrayList<>(c.records));
            MessageRecord notice = MessageRecord.newBuilder().setType(MessageRecord.Type.SetChatingRead)
                    .setMsgId(String.valueOf(store.nextId())).setChatId(c.chatId).setChatType(chatType(c))
                    .setMessageType(IcolleagueProtocol.MessageType.Command).setContent(say.getContent())
                    .setUserId(me).setUserName(conn.user.userName).setSendtime(System.currentTimeMillis()).build();
            push(me, notice);
            return reply(m, ok.setSay(answer.setMsgId(notice.getMsgId()))).build();
        }
        if (type == MessageRecord.Type.SetMessageRead_VALUE) {
            List<Store.ChatRecord> read = new ArrayList<>();
            for (JsonElement id : JsonParser.parseString(say.getContent()).getAsJsonObject().getAsJsonArray("msgIds")) {
                Store.ChatRecord r = store.record(Long.parseLong(id.getAsString()));
                Store.Chat c = r == null ? null : memberChat(r.chatId, me);
                if (c != null) {
                    read.add(r);
                }
            }
            markRead(me, read);
            return reply(m, ok.setSay(answer)).build();
        }
        if (type != MessageRecord.Type.Chating_VALUE && type != MessageRecord.Type.Chating_AT_VALUE) {
            return reply(m, ok.setSay(answer)).build();
        }
        Store.Chat c = memberChat(say.getChatId(), me);
        if (c == null) {
            return reply(m, fail("you are not a member of this chat").setSay(answer)).build();
        }
        String attachmentId = say.getAttachmentId().isEmpty() ? null : say.getAttachmentId();
        if (attachmentId != null && store.file(attachmentId) == null) {
            return reply(m, fail("no such attachment").setSay(answer)).build();
        }
        if (attachmentId == null && say.getContent().isEmpty()) {
            return reply(m, fail("empty message").setSay(answer)).build();
        }
        Store.ChatRecord r = store.say(c, me, say.getContent(), attachmentId, type);
        for (String id : c.members.keySet()) {
            boolean alert = !id.equals(me) && !c.dndFor.contains(id);
            for (Conn other : connsOf(id)) {
                if (other != conn) {
                    other.send(indication(record(c, r, id), alert));
                }
            }
        }
        return reply(m, ok.setSay(answer.setMsgId(String.valueOf(r.msgId)).setSendTime(r.sendTime))).build();
    }

    /** Marks records read by the user and tells each sender how many members have still to read them. */
    private void markRead(String me, List<Store.ChatRecord> records) {
        for (Store.ChatRecord r : records) {
            if (r.readAt.containsKey(me)) {
                continue;
            }
            r.readAt.put(me, System.currentTimeMillis());
            Store.Chat c = store.chat(r.chatId);
            JsonObject content = new JsonObject();
            content.addProperty("chatId", r.chatId);
            content.addProperty("msgId", String.valueOf(r.msgId));
            content.addProperty("unread", unreadBy(c, r));
            push(r.senderId, MessageRecord.newBuilder().setType(MessageRecord.Type.SetMessageRead)
                    .setMsgId(String.valueOf(store.nextId())).setChatId(r.chatId).setChatType(chatType(c))
                    .setMessageType(IcolleagueProtocol.MessageType.Command).setContent(content.toString())
                    .setUserId(me).setSendtime(System.currentTimeMillis()).build());
        }
    }

    private Message createChat(Message m, String me) {
        IcolleagueProtocol.CreateChatRequest req = m.getRequest().getCreateChat();
        int type = req.hasChatType() ? req.getChatType().getNumber() : ChatApi.PRIVATE;
        Store.Chat c;
        if (type == ChatApi.PRIVATE) {
            if (req.getUserCount() != 1 || !store.users.containsKey(req.getUser(0))) {
                return reply(m, fail("no such user")).build();
            }
            c = store.privateChat(me, req.getUser(0));
        } else {
            if (type != ChatApi.COLLEAGUE && type != IcolleagueProtocol.ChatType.Discuss_VALUE) {
                return reply(m, fail("this kind of chat can't be created")).build();
            }
            String title = req.getTitle();
            c = store.createChat(type, title, me, req.getUserList());
            if (title.isEmpty()) {
                List<String> names = new ArrayList<>();
                for (String id : c.members.keySet()) {
                    names.add(store.users.get(id).userName);
                }
                c.title = String.join("、", names);
            }
            c.desc = req.getDesc();
            c.searchable = req.getSearchable() == IcolleagueProtocol.Chat.Searchable.Visible ? 1 : 0;
            if (req.getIsTop()) {
                c.topFor.add(me);
            }
            for (String id : c.members.keySet()) {
                if (!id.equals(me)) {
                    push(id, change(c, MessageRecord.Type.JoinChat, me, "1", store.users.get(me).userName + " invited you to " + c.title));
                }
            }
        }
        return reply(m, ok().setCreateChat(IcolleagueProtocol.CreateChatResponse.newBuilder().setChat(chat(c, me, req.getTempId())))).build();
    }

    /** A page of the chat's records: up to count records said before startTime (after it when the three times agree). */
    private Message history(Message m, String me) {
        IcolleagueProtocol.ChatingMessageRequest req = m.getRequest().getChatingMessage();
        Store.Chat c = memberChat(req.getChatId(), me);
        if (c == null) {
            return reply(m, fail("you are not a member of this chat")).build();
        }
        long start = req.getStartTime();
        boolean after = start > 0 && start == req.getEndTime() && start == req.getMidTime();
        List<MessageRecord> page = new ArrayList<>();
        for (Store.ChatRecord r : c.records) {
            boolean inRange = after ? r.sendTime > start : start <= 0 || r.sendTime <= start;
            if (inRange && !isDeleted(me, r)) {
                page.add(record(c, r, me));
            }
        }
        int count = req.getCount() > 0 ? req.getCount() : 20;
        page = after ? page.subList(0, Math.min(count, page.size())) : page.subList(Math.max(0, page.size() - count), page.size());
        return reply(m, ok().setChatingMessage(IcolleagueProtocol.ChatingMessageResponse.newBuilder().addAllMessageRecord(page))).build();
    }

    private Message modify(Conn conn, Message m) {
        IcolleagueProtocol.ModifyChatRequest req = m.getRequest().getModifyChat();
        String me = conn.user.userId;
        Store.Chat c = memberChat(req.getChatId(), me);
        if (c == null) {
            return reply(m, fail("you are not a member of this chat")).build();
        }
        boolean manager = c.type == ChatApi.PRIVATE || c.members.get(me) <= ChatApi.ADMIN;
        for (IcolleagueProtocol.ModifyChat f : req.getModifyCahtList()) {
            String v = f.getValue();
            switch (f.getChatField()) {
                case title:
                case desc:
                case searchable:
                    if (!manager) {
                        return reply(m, fail("only the owner or an administrator may change this")).build();
                    }
                    MessageRecord.Type t;
                    if (f.getChatField() == IcolleagueProtocol.ModifyChat.ChatField.title) {
                        if (v.trim().isEmpty()) {
                            return reply(m, fail("the name is empty")).build();
                        }
                        c.title = v;
                        t = MessageRecord.Type.ChangeTitle;
                    } else if (f.getChatField() == IcolleagueProtocol.ModifyChat.ChatField.desc) {
                        c.desc = v;
                        t = MessageRecord.Type.ChangeDesc;
                    } else {
                        c.searchable = "0".equals(v) ? 0 : 1;
                        t = MessageRecord.Type.ChangeSearchable;
                    }
                    for (String id : c.members.keySet()) {
                        push(id, change(c, t, me, v, v));
                    }
                    break;
                default: {
                    if (!"0".equals(v) && !"1".equals(v)) {
                        return reply(m, fail("value must be 0 or 1")).build();
                    }
                    IcolleagueProtocol.ModifyChat.ChatField field = f.getChatField();
                    Set<String> set = field == IcolleagueProtocol.ModifyChat.ChatField.top ? c.topFor
                            : field == IcolleagueProtocol.ModifyChat.ChatField.dnd ? c.dndFor : c.feedbackFor;
                    if ("1".equals(v)) {
                        set.add(me);
                    } else {
                        set.remove(me);
                    }
                    MessageRecord.Type own = field == IcolleagueProtocol.ModifyChat.ChatField.top ? MessageRecord.Type.ChangeTop
                            : field == IcolleagueProtocol.ModifyChat.ChatField.dnd ? MessageRecord.Type.ChangeDnd : MessageRecord.Type.ChangeFeedback;
                    push(me, change(c, own, me, v, v));
                }
            }
        }
        return reply(m, ok()).build();
    }

    private Message manage(Conn conn, Message m) {
        IcolleagueProtocol.ManageChatMemberRequest req = m.getRequest().getManageChatMember();
        String me = conn.user.userId;
        Store.Chat c = memberChat(req.getChatId(), me);
        String who = req.getUserId();
        if (c == null || c.type == ChatApi.PRIVATE || !c.members.containsKey(who) || who.equals(me)) {
            return reply(m, fail("no such member")).build();
        }
        int mine = c.members.get(me);
        int theirs = c.members.get(who);
        switch (req.getManageChatMemberType()) {
            case SetAdmin:
            case CancelAdmin:
                if (mine != ChatApi.OWNER) {
                    return reply(m, fail("only the owner may change administrators")).build();
                }
                c.members.put(who, req.getManageChatMemberType() == IcolleagueProtocol.ManageChatMemberRequest.ManageChatMemberType.SetAdmin
                        ? ChatApi.ADMIN : ChatApi.LEAGUER);
                level(c, who);
                return reply(m, ok()).build();
            default:
                if (mine >= theirs) {
                    return reply(m, fail("you may not remove this member")).build();
                }
                removeMember(c, who, MessageRecord.Type.KickChat, "you were removed from " + c.title);
                return reply(m, ok()).build();
        }
    }

    private Message apply(Conn conn, Message m) {
        IcolleagueProtocol.ApplyForJoinChatRequest req = m.getRequest().getApplyForJoinChat();
        Store.Chat c = store.chat(req.getChatId());
        String me = conn.user.userId;
        if (c == null || c.status == 0 || c.searchable != 1) {
            return reply(m, fail("no such group")).build();
        }
        if (c.members.containsKey(me)) {
            return reply(m, fail("you are already a member of this group")).build();
        }
        if (req.getAdditionalInfo().length() > 60) {
            return reply(m, fail("the note has at most 60 characters")).build();
        }
        c.applies.put(me, req.getAdditionalInfo());
        String id = String.valueOf(store.nextId());
        applies.put(id, new String[] {c.chatId, me});
        JsonObject content = new JsonObject();
        content.addProperty("id", id);
        content.addProperty("chatId", c.chatId);
        content.addProperty("userId", me);
        content.addProperty("value", req.getAdditionalInfo());
        content.addProperty("disp", conn.user.userName + " asks to join " + c.title + ": " + req.getAdditionalInfo());
        for (Map.Entry<String, Integer> e : c.members.entrySet()) {
            if (e.getValue() <= ChatApi.ADMIN) {
                push(e.getKey(), MessageRecord.newBuilder().setType(MessageRecord.Type.Apply).setMsgId(id).setChatId(SYS_CHAT)
                        .setChatType(IcolleagueProtocol.ChatType.Sys).setMessageType(IcolleagueProtocol.MessageType.Inter_active)
                        .setContent(content.toString()).setTitle(c.title).setUserId(me).setUserName(conn.user.userName)
                        .setMessageStatus(MessageRecord.MessageStatus.None).setSendtime(System.currentTimeMillis()).build());
            }
        }
        return reply(m, ok()).build();
    }

    // ---- member changes ----

    /** Adds a member: the newcomer hears JoinChat (100), the others a member change (111, value 1). */
    private void join(Store.Chat c, String userId, String by) {
        c.members.put(userId, ChatApi.LEAGUER);
        String name = store.users.get(userId).userName;
        for (String id : c.members.keySet()) {
            push(id, id.equals(userId) ? change(c, MessageRecord.Type.JoinChat, by, "1", "you joined " + c.title)
                    : change(c, MessageRecord.Type.ChangeMemberStatus, userId, "1", name + " joined the group"));
        }
    }

    /** Removes a member (quit or kicked); an owner who leaves hands the group to the next member. */
    private void removeMember(Store.Chat c, String userId, MessageRecord.Type type, String disp) {
        int level = c.members.remove(userId);
        push(userId, change(c, type, userId, "0", disp));
        String name = store.users.get(userId).userName;
        for (String id : c.members.keySet()) {
            push(id, change(c, MessageRecord.Type.ChangeMemberStatus, userId, "0", name + " left the group"));
        }
        if (level == ChatApi.OWNER) {
            if (c.members.isEmpty()) {
                c.status = 0;
            } else {
                String next = c.members.keySet().iterator().next();
                c.members.put(next, ChatApi.OWNER);
                c.creatorId = next;
                level(c, next);
            }
        }
    }

    /** Tells all members a member's level (115). */
    private void level(Store.Chat c, String userId) {
        String level = String.valueOf(c.members.get(userId));
        for (String id : c.members.keySet()) {
            push(id, change(c, MessageRecord.Type.ChangeManagerLevel, userId, level, level));
        }
    }

    // ---- delivery ----

    private List<Conn> connsOf(String userId) {
        List<Conn> out = new ArrayList<>();
        for (Conn c : conns) {
            if (c.user != null && c.user.userId.equals(userId)) {
                out.add(c);
            }
        }
        return out;
    }

    /** Sends a notice to the user's connections; with none it waits for the user's next sync. */
    private void push(String userId, MessageRecord rec) {
        List<Conn> targets = connsOf(userId);
        if (targets.isEmpty()) {
            pending.computeIfAbsent(userId, k -> new ArrayList<>()).add(rec);
        }
        for (Conn c : targets) {
            c.send(indication(rec, false));
        }
    }

    private static Message indication(MessageRecord rec, boolean alert) {
        return Message.newBuilder().setType(IcolleagueProtocol.MSG.Message_Indication).setSequence(0)
                .setIndication(IcolleagueProtocol.Indication.newBuilder()
                        .setRing(alert ? IcolleagueProtocol.Ring.alert : IcolleagueProtocol.Ring.silent)
                        .setMsg(IcolleagueProtocol.MessageIndication.newBuilder().addMessageRecord(rec)))
                .build();
    }

    // ---- building messages ----

    private static Message.Builder reply(Message req, Response.Builder response) {
        return Message.newBuilder().setType(IcolleagueProtocol.MSG.forNumber(req.getType().getNumber() + 1))
                .setSequence(req.getSequence() + 1).setResponse(response);
    }

    private static Response.Builder ok() {
        return Response.newBuilder().setResultFlag(true);
    }

    private static Response.Builder fail(String why) {
        return Response.newBuilder().setResultFlag(false).setErrorDescription(why);
    }

    /** A live chat the user is a member of, or null. */
    private Store.Chat memberChat(String chatId, String userId) {
        Store.Chat c = store.chat(chatId);
        return c != null && c.status == 1 && c.members.containsKey(userId) ? c : null;
    }

    private static Store.ChatRecord record(Store.Chat c, String msgId) {
        for (Store.ChatRecord r : c.records) {
            if (String.valueOf(r.msgId).equals(msgId)) {
                return r;
            }
        }
        return null;
    }

    private boolean isDeleted(String userId, Store.ChatRecord r) {
        Set<Long> s = deleted.get(userId);
        return s != null && s.contains(r.msgId);
    }

    private static IcolleagueProtocol.ChatType chatType(Store.Chat c) {
        IcolleagueProtocol.ChatType t = c == null ? null : IcolleagueProtocol.ChatType.forNumber(c.type);
        return t == null ? IcolleagueProtocol.ChatType.Private : t;
    }

    /** Members who have still to read a record. */
    private static int unreadBy(Store.Chat c, Store.ChatRecord r) {
        int n = 0;
        for (String id : c.members.keySet()) {
            if (!r.readAt.containsKey(id)) {
                n++;
            }
        }
        return n;
    }

    /** The chat as the viewer sees it: a private chat is titled with the other member's name. */
    private IcolleagueProtocol.Chat chat(Store.Chat c, String viewer, String tempId) {
        IcolleagueProtocol.Chat.Builder b = IcolleagueProtocol.Chat.newBuilder().setChatId(c.chatId).setChatType(chatType(c))
                .setCreatorId(c.creatorId).setStatus(c.status).setTitle(title(c, viewer)).setDesc(c.desc)
                .setLastAction(c.records.isEmpty() ? c.createTime : c.records.get(c.records.size() - 1).sendTime)
                .setCreateTime(c.createTime).setIsFeedback(c.feedbackFor.contains(viewer)).setIsDnd(c.dndFor.contains(viewer))
                .setIsTop(c.topFor.contains(viewer))
                .setSearchable(c.searchable == 1 ? IcolleagueProtocol.Chat.Searchable.Visible : IcolleagueProtocol.Chat.Searchable.Invisible);
        if (tempId != null && !tempId.isEmpty()) {
            b.setTempId(tempId);
        }
        for (String id : c.members.keySet()) {
            b.addChatMember(member(c, id));
        }
        return b.build();
    }

    private IcolleagueProtocol.ChatMember member(Store.Chat c, String userId) {
        Store.User u = store.users.get(userId);
        return IcolleagueProtocol.ChatMember.newBuilder().setChatId(c.chatId).setUserId(userId)
                .setUserName(u == null ? "" : u.userName).setLastAction(c.createTime)
                .setMemberLevel(IcolleagueProtocol.MemberLevel.forNumber(c.members.get(userId)))
                .setIsOuter(0).setActiveStatus(1).build();
    }

    private String title(Store.Chat c, String viewer) {
        if (c.type == ChatApi.PRIVATE) {
            for (String id : c.members.keySet()) {
                if (!id.equals(viewer) && store.users.containsKey(id)) {
                    return store.users.get(id).userName;
                }
            }
        }
        return c.title;
    }

    /** A said record as the viewer receives it. */
    private MessageRecord record(Store.Chat c, Store.ChatRecord r, String viewer) {
        Store.User sender = store.users.get(r.senderId);
        MessageRecord.Type type = MessageRecord.Type.forNumber(r.type);
        MessageRecord.Builder b = MessageRecord.newBuilder().setType(type == null ? MessageRecord.Type.Chating : type)
                .setMsgId(String.valueOf(r.msgId)).setChatId(c.chatId).setChatType(chatType(c))
                .setMessageType(IcolleagueProtocol.MessageType.Info).setContent(r.content == null ? "" : r.content)
                .setTitle(title(c, viewer)).setUserId(r.senderId).setUserName(sender == null ? "" : sender.userName)
                .setSendtime(r.sendTime).setCount(store.unread(c, viewer)).setUnread(unreadBy(c, r))
                .setReadCount(c.members.size() - 1);
        Store.StoredFile f = r.attachmentId == null ? null : store.file(r.attachmentId);
        if (f != null) {
            b.setAttachment(attachment(f));
        }
        return b.build();
    }

    /** An uploaded file as a message attachment: rich text and locations carry their content, files {fileName,fileSize,md5,time}. */
    private static IcolleagueProtocol.Attachment attachment(Store.StoredFile f) {
        IcolleagueProtocol.AttachmmentType type = null;
        try {
            type = IcolleagueProtocol.AttachmmentType.forNumber(Integer.parseInt(f.type));
        } catch (NumberFormatException e) {
            // no type sent
        }
        IcolleagueProtocol.Attachment.Builder a = IcolleagueProtocol.Attachment.newBuilder().setAttachId(f.id)
                .setAttachmentType(type == null ? IcolleagueProtocol.AttachmmentType.APPLICATION : type);
        if (type == IcolleagueProtocol.AttachmmentType.RICHTEXT || type == IcolleagueProtocol.AttachmmentType.Location) {
            return a.setContent(f.cont == null ? "" : f.cont).build();
        }
        JsonObject info = new JsonObject();
        info.addProperty("fileName", f.name);
        info.addProperty("fileSize", String.valueOf(f.bytes.length));
        try {
            StringBuilder hex = new StringBuilder();
            for (byte x : MessageDigest.getInstance("MD5").digest(f.bytes)) {
                hex.append(String.format("%02x", x));
            }
            info.addProperty("md5", hex.toString());
        } catch (java.security.NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
        if (f.time != null) {
            info.addProperty("time", f.time);
        }
        return a.setContent(info.toString()).build();
    }

    /** A chat change record (100-117) with MessageIndicationBean content {chatId,userId,value,disp}. */
    private MessageRecord change(Store.Chat c, MessageRecord.Type type, String userId, String value, String disp) {
        JsonObject content = new JsonObject();
        content.addProperty("chatId", c.chatId);
        content.addProperty("userId", userId);
        content.addProperty("value", value);
        content.addProperty("disp", disp);
        Store.User u = store.users.get(userId);
        return MessageRecord.newBuilder().setType(type).setMsgId(String.valueOf(store.nextId())).setChatId(c.chatId)
                .setChatType(chatType(c)).setMessageType(IcolleagueProtocol.MessageType.Command).setContent(content.toString())
                .setTitle(c.title).setUserId(userId).setUserName(u == null ? "" : u.userName)
                .setSendtime(System.currentTimeMillis()).build();
    }

    /** A third-party record (399) DEL_MESSAGE: the app deletes the listed records. */
    private MessageRecord deleteNotice(Store.Chat c, String by, List<String> msgIds) {
        JsonObject data = new JsonObject();
        JsonArray ids = new JsonArray();
        for (String id : msgIds) {
            ids.add(id);
        }
        data.add("msgIds", ids);
        return thirdParty(c.chatId, "DEL_MESSAGE", data, String.valueOf(store.nextId())).toBuilder()
                .setChatType(chatType(c)).setUserId(by).build();
    }

    /** A third-party record (399): content {type, data}, which the app's ThirdPartyMessageTool handles by type. */
    private static MessageRecord thirdParty(String chatId, String type, JsonObject data, String msgId) {
        JsonObject content = new JsonObject();
        content.addProperty("type", type);
        content.add("data", data);
        return MessageRecord.newBuilder().setType(MessageRecord.Type.ThirdParty).setMsgId(msgId).setChatId(chatId)
                .setChatType(IcolleagueProtocol.ChatType.Sys).setMessageType(IcolleagueProtocol.MessageType.Command)
                .setContent(content.toString()).setSendtime(System.currentTimeMillis()).build();
    }

    private static String string(String json, String key) {
        try {
            JsonObject o = JsonParser.parseString(json).getAsJsonObject();
            return o.has(key) ? o.get(key).getAsString() : null;
        } catch (RuntimeException e) {
            return null;
        }
    }
}
