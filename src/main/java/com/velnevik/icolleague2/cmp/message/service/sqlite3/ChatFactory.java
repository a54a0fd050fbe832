/*
 * Converts chat-room data between server protocol messages, JSON, server detail beans, entities,
 * UI value objects and database rows. Protocol `Chat` and `MessageRecord` objects and JSON become
 * `ChatRoomEntity` or `ChatRoomVo`. Entities and message UI objects become `ContentValues` for
 * writes, and `setChatRoomUiVo`/`setChatRoomVo` read cursor rows back by the same column names.
 * Several builders produce rows for fixed list entries (message center, app messages, biz, preset
 * chats from a chat-room XML). Numeric and enum chat types are mapped by overloaded
 * `getChatEntityType` and `getChatType`; the one shared instance comes from `getInstance` and
 * holds no other state.
 */
package com.velnevik.icolleague2.cmp.message.service.sqlite3;

import android.content.ContentValues;
import android.text.TextUtils;

import com.velnevik.icolleague2.cmp.message.service.bean.SendStatus;
import com.velnevik.icolleague2.cmp.message.service.entity.ChatEntityType;
import com.velnevik.icolleague2.cmp.message.service.entity.ChatRoomEntity;
import com.velnevik.icolleague2.cmp.message.service.entity.MessageEntityType;
import com.velnevik.icolleague2.cmp.message.service.entity.MimeEntityType;
import com.velnevik.icolleague2.cmp.message.service.entity.SendEntityStatus;
import com.velnevik.icolleague2.cmp.message.service.vo.ChatRoomUiVo;
import com.velnevik.icolleague2.cmp.message.service.vo.MessageUiVo;
import com.velnevik.icolleague2.message.httpservice.bean.ChatDetailBean;
import com.velnevik.icolleague2.netty.protocol.IcolleagueProtocol;
import com.velnevik.icolleague2.utils.BaseUtil;
import com.velnevik.icolleague2.utils.CacheUtil;
import com.velnevik.icolleague2.utils.cmp.appstore.AppMsgVo;
import com.velnevik.icolleague2.utils.cmp.message.ChatRoomVo;
import com.velnevik.icolleague2.utils.cmp.message.ChatType;
import com.velnevik.icolleague2.utils.cmp.workingcircle.WCNoticeMsgVo;
import com.velnevik.icolleague2.utils.context.ICContext;
import com.velnevik.icolleague2.utils.initdata.MenuItemNav;
import com.velnevik.icolleague2.utils.initdata.ParseXmlFile;

import java.util.ArrayList;
import java.util.List;

import net.sqlcipher.Cursor;

import org.json.JSONObject;

/**
 * 数据库聊天对象工厂
 */

public class ChatFactory {
    /**
     * Created lazily and only assigned inside `getInstance`, under the class lock.
     */
    private static ChatFactory mFactory;

    private ChatFactory() {
    }

    /**
     * Synchronized on the class so that two threads calling it first cannot each create an
     * instance; every later call returns the same object.
     */
    public synchronized static ChatFactory getInstance() {
        if (mFactory == null) {
            mFactory = new ChatFactory();
        }
        return mFactory;
    }

    /**
     * 把服务器返回的简单聊天对象解析成本地ChatRoomEntity用于数据库存储
     *
     * @param entity
     * @return
     */
    public ChatRoomEntity buildChatRoomEntity(IcolleagueProtocol.Chat entity) {
        // Copies the chat header fields. `enabled` is true only when status is exactly 1, and
        // visible is set true whatever the input. Outer visibility is true only when the
        // searchable enum number is 2, and the boolean `isTop` becomes 1 or 0 because the entity
        // keeps top as an int. Example: status 0 and `isTop` true give enabled false and top 1.
        // The member list is copied here but not in `buildChatRoomVo`.
        ChatRoomEntity chatEntity = new ChatRoomEntity();
        chatEntity.setChatId(entity.getChatId());
        // The enum overload checks known protocol constants first and falls back to the numeric
        // table for any other non-null value.
        chatEntity.setChatType(getChatEntityType(entity.getChatType()));
        chatEntity.setCreaterId(entity.getCreatorId());
        chatEntity.setEnabled(entity.getStatus() == 1 ? true : false);
        chatEntity.setIntroduction(entity.getDesc());
        chatEntity.setLastAction(entity.getLastAction());
        chatEntity.setTitle(entity.getTitle());
        chatEntity.setVisible(true);
        chatEntity.setIsFeedback(entity.getIsFeedback());
        chatEntity.setIsUnDisturb(entity.getIsDnd());
        chatEntity.setCreateTime(entity.getCreateTime());
        chatEntity.setOuterVisible(entity.getSearchable().getNumber() == 2 ? true
                : false);
        chatEntity.setTop(entity.getIsTop() ? 1 : 0);
        chatEntity.setMember(entity.getChatMemberList());
        chatEntity.setMenu(entity.getMenu());
        chatEntity.setOrderNumber(entity.getOrderNumber());
        return chatEntity;
    }

    /**
     * 把服务器返回的简单聊天对象解析成本地ChatRoomVo
     *
     * @param entity
     * @return
     */
    public ChatRoomVo buildChatRoomVo(IcolleagueProtocol.Chat entity) {
        // Same field mapping as the protocol `buildChatRoomEntity`, but into `ChatRoomVo`. The
        // chat type goes through its number into `getChatType`, so an unknown code becomes DEPART,
        // and members are not copied.
        ChatRoomVo chatEntity = new ChatRoomVo();
        chatEntity.setChatId(entity.getChatId());
        chatEntity.setChatType(getChatType(entity.getChatType().getNumber()));
        chatEntity.setCreaterId(entity.getCreatorId());
        chatEntity.setEnabled(entity.getStatus() == 1 ? true : false);
        chatEntity.setIntroduction(entity.getDesc());
        chatEntity.setLastAction(entity.getLastAction());
        chatEntity.setTitle(entity.getTitle());
        chatEntity.setVisible(true);
        chatEntity.setIsFeedback(entity.getIsFeedback());
        chatEntity.setIsUnDisturb(entity.getIsDnd());
        chatEntity.setCreateTime(entity.getCreateTime());
        chatEntity.setOuterVisible(entity.getSearchable().getNumber() == 2 ? true
                : false);
        chatEntity.setTop(entity.getIsTop() ? 1 : 0);
        chatEntity.setMenu(entity.getMenu());
        chatEntity.setOrderNumber(entity.getOrderNumber());
        return chatEntity;
    }


    public ContentValues setContentValues(Cursor c) {
        // Builds a chat-list row from another query's cursor: `send_time` feeds both `create_time`
        // and `send_time`, and the `unreadNum` column becomes `notice_count`.
        ContentValues values = new ContentValues();
        values.put("message_id", c.getString(c.getColumnIndex("message_id")));
        // `is_visible` is added only when the row has a message id, so a row without one leaves
        // the stored visibility as it is when used for an update.
        if (!TextUtils.isEmpty(values.getAsString("message_id"))) {
            values.put("is_visible", 1);
        }
        values.put("create_time", c.getLong(c.getColumnIndex("send_time")));
        values.put("send_time", c.getLong(c.getColumnIndex("send_time")));
        values.put("notice_count", c.getInt(c.getColumnIndex("unreadNum")));
        values.put("content", c.getString(c.getColumnIndex("content")));
        values.put("sender_name", c.getString(c.getColumnIndex("sender_name")));
        values.put("sender_id", c.getString(c.getColumnIndex("sender_id")));
        values.put("message_type", c.getInt(c.getColumnIndex("message_type")));
        return values;
    }

    public ContentValues setContentValuesByChatId(ContentValues values, String chatId) {

        // A null argument is allowed; a fresh `ContentValues` is created so that the lookup below
        // can still fill it.
        if (values == null) {
            values = new ContentValues();
        }
        values.put("chat_id", chatId);
        // Chat id and a success send status are put before the lookup, but they are returned only
        // if a matching XML entry is found.
        values.put("send_status", SendStatus.SEND_SUCCESS.getVlaue());
        boolean isHasRecord = false;
        // The chat-room XML is parsed again on each call, through the current Android context held
        // by `ICContext`.
        ParseXmlFile pxf = new ParseXmlFile();
        if (ICContext.getInstance().getAndroidContext() != null) {
            List<MenuItemNav> list = pxf.parseChatRoomXml(ICContext.getInstance().getAndroidContext());
            for (int i = 0; i < list.size(); i++) {
                // Entries are matched by exact id. Title, type, top position, default visibility,
                // icon and red-dot type all come from the matching XML entry.
                if (TextUtils.equals(list.get(i).id, chatId)) {
                    values.put("title", list.get(i).title);
                    values.put("chat_type", list.get(i).tag);
                    values.put("is_top", list.get(i).position);
                    values.put("is_visible", list.get(i).defaultShow);
                    values.put("head_pic_path", list.get(i).icon);
                    values.put("red_dot_type", list.get(i).showRedDocType);
                    isHasRecord = true;
                    // Stops at the first match, so if two entries share an id the earlier one
                    // wins.
                    break;
                }
            }
        }
        // Returns null both when no entry matches and when there is no Android context, so callers
        // must check the result before using it.
        if (!isHasRecord) {
            return null;
        }
        return values;
    }

    /**
     * 把解析json转成chatroom
     *
     * @param jsonObject
     * @return
     */
    public ChatRoomEntity buildChatRoomEntity(JSONObject jsonObject) {
        // Each key is read only if present, so absent keys leave the entity's own defaults.
        // Example: `{"chatId":"a","status":0,"isTop":1}` gives chat id "a", enabled false, top 1
        // and visible true. A null object returns an entity carrying only the defaults set below.
        // A key with the wrong type throws; the stack trace is printed and the partly filled
        // entity is still returned.
        ChatRoomEntity entity = new ChatRoomEntity();
        try {
            if (null != jsonObject) {
                if (jsonObject.has("chatId")) {
                    entity.setChatId(jsonObject.getString("chatId"));
                }
                if (jsonObject.has("chatType")) {
                    entity.setChatType(getChatEntityType(jsonObject.getInt("chatType")));
                }
                if (jsonObject.has("creatorId")) {
                    entity.setCreaterId(jsonObject.getString("creatorId"));
                }
                // Enabled is set true first so that it stays true unless a `status` key is present
                // to override it.
                entity.setEnabled(true);
                if (jsonObject.has("title")) {
                    entity.setTitle(jsonObject.getString("title"));
                }
                if (jsonObject.has("desc")) {
                    entity.setIntroduction(jsonObject.getString("desc"));
                }
                entity.setVisible(true);
                // Fixed value 1000 for create time, and below for send time, so both are above
                // zero and `setContentValues(ChatRoomEntity)` will write them.
                entity.setCreateTime(1000);
                if (jsonObject.has("isDnd")) {
                    // Integer flags become booleans by `> 0`, so any positive value means on.
                    entity.setIsUnDisturb(jsonObject.getInt("isDnd") > 0);
                }
                if (jsonObject.has("isFeedback")) {
                    entity.setIsFeedback(jsonObject.getInt("isFeedback") > 0);
                }
                if (jsonObject.has("status")) {
                    entity.setEnabled(jsonObject.getInt("status") > 0);
                }
                if (jsonObject.has("badge")) {
                    entity.setNoticeCount(jsonObject.getInt("badge"));
                }
                if (jsonObject.has("isTop")) {
                    entity.setTop(jsonObject.getInt("isTop"));
                }
                entity.setSendTime(1000);
                if (jsonObject.has("menu")) {
                    entity.setMenu(jsonObject.getString("menu"));
                }
                if (jsonObject.has("orderNumber")) {
                    entity.setOrderNumber(jsonObject.getInt("orderNumber"));
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return entity;
    }

    public ContentValues buildContentValuesByChatDeailBean(ChatDetailBean bean) {
        // Copies the detail bean's public fields straight into column names without checks, so
        // `bean` must be non-null.
        ContentValues values = new ContentValues();
        values.put("chat_id", bean.chatId);
        values.put("title", bean.title);
        values.put("message_feedback", bean.isFeedback);
        values.put("is_top", bean.isTop);
        values.put("message_undisturb", bean.isDnd);
        values.put("introduction", bean.desc);
        values.put("creater_id", bean.creatorId);
        values.put("notice_count", bean.badge);
        values.put("chat_type", bean.chatType);
        return values;
    }

    public ContentValues buildContentValuesByMsgCenter(String msgCenterId, String msgCenterContent, long sendtime, int unreadnum) {
        // Row for the message center entry: the one time value fills both create and send time,
        // and the entry is always marked visible.
        ContentValues values = new ContentValues();
        values.put("message_id", msgCenterId);
        values.put("is_visible", 1);
        values.put("create_time", sendtime);
        values.put("send_time", sendtime);
        values.put("content", msgCenterContent);
        values.put("notice_count", unreadnum);
        return values;
    }

    public ContentValues buildContentValuesByAppMsg(WCNoticeMsgVo vo, int unreadnum) {
        // Numeric `id` and `createBy` are turned into strings by concatenating with "". `vo.date`
        // fills create, send and last-action time, and `createBy` is stored unconverted in
        // `creater_id`.
        ContentValues values = new ContentValues();
        values.put("message_id", vo.id + "");
        values.put("is_visible", 1);
        values.put("create_time", vo.date);
        values.put("send_time", vo.date);
        values.put("last_action", vo.date);
        values.put("sender_id", vo.createBy + "");
        values.put("creater_id", vo.createBy);
        values.put("content", vo.title);
        values.put("notice_count", unreadnum);
        return values;
    }

    public ContentValues buildContentValuesByBiz(String mesBizContent, String msgBizId, int unreadnum) {
        // Id, visibility and unread count are put before parsing, so they survive a parse failure.
        ContentValues values = new ContentValues();
        values.put("message_id", msgBizId);
        values.put("is_visible", 1);
        values.put("notice_count", unreadnum);
        JSONObject jobj = null;
        try {
            // Parses the content as JSON and reads `sendTime` for three time columns and `title`
            // for content. A failure is printed, not thrown. Example: if `title` is missing, the
            // three times are already put but content is not.
            jobj = new JSONObject(mesBizContent);
            values.put("create_time", jobj.getLong("sendTime"));
            values.put("send_time", jobj.getLong("sendTime"));
            values.put("last_action", jobj.getLong("sendTime"));
            values.put("content", jobj.getString("title"));
        } catch (Exception e) {
            e.printStackTrace();
        }

        return values;
    }

    /*
       应用中心消息历史纪录
    */
    public ContentValues buildContentValuesByAppMsg(AppMsgVo vo, int unreadnum) {
        ContentValues values = new ContentValues();
        // With no message, the row comes from the preset "APP_MESSAGE" entry in the chat-room XML
        // instead of from message fields.
        if (vo == null) {
            values = setContentValuesByChatId(null, "APP_MESSAGE");
        } else {
            values.put("message_id", vo.getMessageId());
            values.put("is_visible", 1);
            values.put("create_time", vo.getSendTime());
            values.put("send_time", vo.getSendTime());
            values.put("content", vo.getTitle());
        }
        // The unread count is added last, on both branches.
        values.put("notice_count", unreadnum);
        return values;
    }

    /**
     * 把服务器返回的简单聊天对象解析成本地ChatRoomEntity用于数据库存储
     *
     * @param chats
     * @return
     */
    public List<ChatRoomEntity> buildChatRoomList(List<IcolleagueProtocol.Chat> chats) {
        // One entity per protocol chat, in input order. An empty list gives an empty list; `chats`
        // must be non-null.
        List<ChatRoomEntity> roomEntities = new ArrayList<ChatRoomEntity>();
        for (IcolleagueProtocol.Chat chat : chats) {
            roomEntities.add(buildChatRoomEntity(chat));
        }
        return roomEntities;
    }


    /**
     * 把服务器返回的聊天对象解析成本地ChatRoomEntity用于数据库存储
     *
     * @param roomRecord
     * @return
     */
    public ChatRoomEntity buildChatRoomEntity(IcolleagueProtocol.MessageRecord roomRecord) {
        // Builds a chat-list entity from the latest message record, carrying its content, ids,
        // sender, time and unread count. Message type goes through `MessageFactory`.
        ChatRoomEntity entity = new ChatRoomEntity();
        // 聊天id
        entity.setChatId(roomRecord.getChatId());
        // 聊天对象类型
        entity.setChatType(getChatEntityType(roomRecord.getChatType()));
        // 内容
        entity.setContent(roomRecord.getContent());
        // 最新消息id
        entity.setMessageId(roomRecord.getMsgId());
        entity.setMessageType(MessageFactory.getInstance().getMessageEntityType(roomRecord.getMessageType()));
        // Marks a mention of the current user: the record type must be `Chating_AT` and the user
        // map parsed from the content must hold the current user id. Any exception from parsing is
        // swallowed, so mention detection never stops the build.
        try {
            // @当前用户的消息记录其id
            if (roomRecord.getType().getNumber() == IcolleagueProtocol.MessageRecord.Type.Chating_AT.getNumber()
                    && BaseUtil.getFormatContentToUserMap(roomRecord.getContent())
                    .get(CacheUtil.getInstance().getUserId()) != null) {
                entity.setChatAtMessageId(roomRecord.getMsgId());
            }
        } catch (Exception e) {

        }
        // 处理附件类型
        if (roomRecord.hasAttachment()) {
            IcolleagueProtocol.Attachment attachment = roomRecord.getAttachment();
            IcolleagueProtocol.AttachmmentType attachmentType = attachment.getAttachmentType();
            // 类型
            entity.setMimeType(AttachFactory.getInstance().getMimeEntityType(attachmentType));
            if (attachmentType.equals(IcolleagueProtocol.AttachmmentType.RICHTEXT)
                    || attachmentType.equals(IcolleagueProtocol.AttachmmentType.Location)) {
                entity.setContent(attachment.getContent());
            }
        } else {
            entity.setMimeType(MimeEntityType.TEXT);
        }
        entity.setNoticeCount(roomRecord.getCount());

        // 发送人id
        entity.setSenderId(roomRecord.getUserId());
        // 发送状态
        entity.setSendStatus(SendEntityStatus.SEND_SUCCESS);
        // 发送时间
        entity.setSendTime(roomRecord.getSendtime());
        // 消息标题
        entity.setTitle(roomRecord.getTitle());
        // 消息发送人姓名
        entity.setSenderName(roomRecord.getUserName());
        //是否可见
        entity.setVisible(true);

        return entity;
    }

    public ContentValues setContentValues(ChatRoomEntity entity) {
        // Text fields are written only when non-empty, so an update never blanks a stored title,
        // content or id. Numbers and flags are always written, so defaults such as 0 do overwrite
        // the stored values.
        ContentValues values = new ContentValues();
        String chatId = entity.getChatId();
        String createrId = entity.getCreaterId();
        String title = entity.getTitle();
        ChatEntityType chatType = entity.getChatType();
        long lastAction = entity.getLastAction();
        boolean enabled = entity.isEnabled();
        String headPicPath = entity.getHeadPicPath();
        int noticeCount = entity.getNoticeCount();
        String senderId = entity.getSenderId();
        String senderName = entity.getSenderName();
        String content = entity.getContent();
        long sendTime = entity.getSendTime();
        String messageId = entity.getMessageId();
        MessageEntityType messageType = entity.getMessageType();
        String introduction = entity.getIntroduction();
        boolean outerVisible = entity.isOuterVisible();
        int top = entity.isTop();
        long createTime = entity.getCreateTime();
        MimeEntityType mimeType = entity.getMimeType();
        SendEntityStatus sendStatus = entity.getSendStatus();
        boolean visible = entity.isVisible();
        boolean isFeedback = entity.isFeedback();
        boolean isUnDisturb = entity.isUnDisturb();

        if (!TextUtils.isEmpty(chatId)) {
            values.put("chat_id", chatId);
        }
        if (!TextUtils.isEmpty(createrId)) {
            values.put("creater_id", createrId);
        }
        if (!TextUtils.isEmpty(title)) {
            values.put("title", title);
        }
        if (chatType != null) {
            values.put("chat_type", chatType.getValue());
        }

        values.put("message_feedback", isFeedback ? 1 : 0);

        values.put("last_action", lastAction);
        values.put("enabled", enabled == true ? 1 : 0);
        if (!TextUtils.isEmpty(headPicPath)) {
            values.put("head_pic_path", headPicPath);
        }
        values.put("notice_count", noticeCount);

        // Sender name and id become "" when null rather than being skipped, unlike the other text
        // fields.
        values.put("sender_name", senderName == null ? "" : senderName);
        values.put("sender_id", senderId == null ? "" : senderId);

        if (!TextUtils.isEmpty(content)) {
            values.put("content", content);
        }

        // Send time falls back to create time when zero. Example: send 0 and create 1000 give
        // `send_time` 1000; if both are 0, no `send_time` column is written.
        sendTime = sendTime == 0 ? createTime : sendTime;
        // 只保存大于0的时间
        if (sendTime > 0) {
            values.put("send_time", sendTime);
        }
        if (!TextUtils.isEmpty(messageId)) {
            values.put("message_id", messageId);
        }
        // A null message type is stored as INFO's value.
        values.put("message_type", (messageType == null ? MessageEntityType.INFO.getValue() : messageType
                .getValue()));
        if (!TextUtils.isEmpty(introduction)) {
            values.put("introduction", introduction);
        }
        values.put("visible_to_outer", outerVisible ? 1 : 0);
        values.put("is_top", top);
        if (createTime > 0) {
            values.put("create_time", createTime);
        }
        if (mimeType != null) {
            values.put("mime_type", mimeType.getValue());
        }
        // A null send status is stored as the raw value 2.
        values.put("send_status", (sendStatus == null ? 2 : sendStatus
                .getValue()));
        values.put("is_visible", visible ? 1 : 0);
        if (!TextUtils.isEmpty(entity.getMenu())) {
            values.put("menu", entity.getMenu());
        }
        // The order number is written only when positive, so 0 never replaces a stored order.
        if (entity.getOrderNumber() > 0) {
            values.put("order_num", entity.getOrderNumber());
        }
        values.put("message_feedback", isFeedback?1:0);
        values.put("message_undisturb", isUnDisturb?1:0);
        // The mention message id is written only when set, so an update without a mention keeps
        // the one already stored.
        if(!TextUtils.isEmpty(entity.getChatAtMessageId())){
            values.put("message_id_chat_at", entity.getChatAtMessageId());
        }

        return values;
    }


    /**
     * Description: 根据消息生成聊天列表的更新数据 <br>
     *
     * @param entity
     * @return
     */
    public ContentValues setContentValues(MessageUiVo entity) {
        // Builds the chat-list update from a message object. The unread count is reset to 0, and
        // enabled, visible and send status are forced to 1. The message type is converted through
        // `MessageFactory` from the UI enum value. `getMessageType()` and `getMimeType()` must be
        // non-null because both are dereferenced.
        ContentValues values = new ContentValues();
        String chatId = entity.getChatId();
        long sendTime = entity.getSendTime();
        String senderId = entity.getSenderId();
        String senderName = entity.getSenderName();
        String content = entity.getContent();
        long time = entity.getSendTime();
        String messageId = entity.getMessageId();
        MessageEntityType messageType = MessageFactory.getInstance().getMessageEntityType(entity.getMessageType().getVlaue());

        if (!TextUtils.isEmpty(chatId)) {
            values.put("chat_id", chatId);
        }

        // Last action is always written, even when zero, while `send_time` below is written only
        // when positive.
        values.put("last_action", sendTime);
        values.put("enabled", 1);
        // 未读数置为0
        values.put("notice_count", 0);
        if (!TextUtils.isEmpty(senderName)) {
            values.put("sender_name", senderName);
        }
        if (!TextUtils.isEmpty(senderId)) {
            values.put("sender_id", senderId);
        }
        if (!TextUtils.isEmpty(content)) {
            values.put("content", content);
        }

        // 只保存大于0的时间
        if (time > 0) {
            values.put("send_time", time);
        }
        if (!TextUtils.isEmpty(messageId)) {
            values.put("message_id", messageId);
        }
        values.put("message_type", (messageType == null ? MessageEntityType.INFO.getValue() : messageType
                .getValue()));
        values.put("mime_type", (entity.getMimeType().getVlaue()));
        values.put("send_status", 1);
        values.put("is_visible", 1);
        return values;
    }

    public ChatRoomEntity setChatRoomEntity(ChatRoomVo vo) {
        // Copies the value object into a new entity. Empty strings are skipped so the entity keeps
        // its defaults, while times, counts and flags are copied as they are.
        String chatId = vo.getChatId();
        ChatType chatType = vo.getChatType();
        String createrId = vo.getCreaterId();
        long createTime = vo.getCreateTime();
        String headPicPath = vo.getHeadPicPath();
        String introduction = vo.getIntroduction();
        long lastAction = vo.getLastAction();
        int noticeCount = vo.getNoticeCount();
        String title = vo.getTitle();
        boolean enabled = vo.isEnabled();
        boolean outerVisible = vo.isOuterVisible();
        int top = vo.isTop();
        boolean visible = vo.isVisible();
        ChatRoomEntity entity = new ChatRoomEntity();
        if (!TextUtils.isEmpty(chatId)) {
            entity.setChatId(chatId);
        }
        // The `ChatType` overload maps null or unmatched types to SYS.
        entity.setChatType(getChatEntityType(chatType));
        if (!TextUtils.isEmpty(createrId)) {
            entity.setCreaterId(createrId);
        }
        entity.setCreateTime(createTime);
        if (!TextUtils.isEmpty(headPicPath)) {
            entity.setHeadPicPath(headPicPath);
        }
        if (!TextUtils.isEmpty(introduction)) {
            entity.setIntroduction(introduction);
        }
        entity.setLastAction(lastAction);
        entity.setNoticeCount(noticeCount);
        if (!TextUtils.isEmpty(title)) {
            entity.setTitle(title);
        }
        entity.setEnabled(enabled);
        entity.setOuterVisible(outerVisible);
        entity.setTop(top);
        entity.setVisible(visible);
        entity.setMenu(vo.getMenu());
        entity.setOrderNumber(vo.getOrderNumber());
        return entity;
    }

    public ChatRoomUiVo setChatRoomUiVo(android.database.Cursor c) {
        // Reads every column by name from an Android cursor, not the SQLCipher cursor used by
        // `setContentValues(Cursor)`. Integer flags are true only when exactly 1, and an unknown
        // chat type code becomes DEPART. `draft` and `red_dot_type` are read here; the
        // `red_dot_type` column is written only by `setContentValuesByChatId`.
        ChatRoomUiVo entity = new ChatRoomUiVo();
        entity.setChatId(c.getString(c.getColumnIndex("chat_id")));
        String createrId = c.getString(c.getColumnIndex("creater_id"));
        entity.setCreaterId(createrId);
        entity.setTitle(c.getString(c.getColumnIndex("title")));
        entity.setChatType(getChatType(c.getInt(c.getColumnIndex("chat_type"))));
        entity.setLastAction(c.getLong(c.getColumnIndex("last_action")));
        entity.setEnabled(c.getInt(c.getColumnIndex("enabled")) == 1 ? true : false);
        entity.setHeadPicPath(c.getString(c.getColumnIndex("head_pic_path")));
        entity.setNoticeCount(c.getInt(c.getColumnIndex("notice_count")));
        entity.setSenderId(c.getString(c.getColumnIndex("sender_id")));
        entity.setSenderName(c.getString(c.getColumnIndex("sender_name")));
        entity.setContent(c.getString(c.getColumnIndex("content")));
        entity.setSendTime(c.getLong(c.getColumnIndex("send_time")));
        String messageId = c.getString(c.getColumnIndex("message_id"));
        entity.setMessageId(messageId);

        int messageType = c.getInt(c.getColumnIndex("message_type"));
        // Message type, mime type and send status are turned back into UI enums by
        // `MessageFactory` from their stored integers.
        entity.setMessageType(MessageFactory.getInstance().getMessageType(messageType));
        entity.setIntroduction(c.getString(c.getColumnIndex("introduction")));
        entity.setOuterVisible(c.getInt(c.getColumnIndex("visible_to_outer")) == 1 ? true : false);
        entity.setTop(c.getInt(c.getColumnIndex("is_top")));
        entity.setCreateTime(c.getLong(c.getColumnIndex("create_time")));
        int mimeType = c.getInt(c.getColumnIndex("mime_type"));
        entity.setMimeType(MessageFactory.getInstance().getMimeType(mimeType));
        int sendStatus = c.getInt(c.getColumnIndex("send_status"));
        entity.setSendStatus(MessageFactory.getInstance().getSendStatus(sendStatus));
        entity.setVisible(c.getInt(c.getColumnIndex("is_visible")) == 1 ? true : false);
        entity.setMenu(c.getString(c.getColumnIndex("menu")));
        entity.setOrderNumber(c.getInt(c.getColumnIndex("order_num")));
        entity.setDraftContent(c.getString(c.getColumnIndex("draft")));
        entity.setIsFeedback(c.getInt(c.getColumnIndex("message_feedback")) == 1 ? true : false);
        entity.setIsUnDisturb(c.getInt(c.getColumnIndex("message_undisturb")) == 1 ? true : false);

        entity.setChatAtMessageId(c.getString(c.getColumnIndex("message_id_chat_at")));
        entity.setRedDotType(c.getString(c.getColumnIndex("red_dot_type")));
        return entity;
    }


    public ChatRoomVo setChatRoomVo(android.database.Cursor c) {
        // Same column reads as `setChatRoomUiVo`, except that content, send time, message id and
        // mime type are assigned as fields. Message type and send status are not restored.
        ChatRoomVo entity = new ChatRoomVo();
        entity.setChatId(c.getString(c.getColumnIndex("chat_id")));
        String createrId = c.getString(c.getColumnIndex("creater_id"));
        entity.setCreaterId(createrId);
        entity.setTitle(c.getString(c.getColumnIndex("title")));
        entity.setChatType(getChatType(c.getInt(c.getColumnIndex("chat_type"))));
        entity.setLastAction(c.getLong(c.getColumnIndex("last_action")));
        entity.setEnabled(c.getInt(c.getColumnIndex("enabled")) == 1 ? true : false);
        entity.setHeadPicPath(c.getString(c.getColumnIndex("head_pic_path")));
        entity.setNoticeCount(c.getInt(c.getColumnIndex("notice_count")));
        entity.setSender_id(c.getString(c.getColumnIndex("sender_id")));
        entity.setSenderName(c.getString(c.getColumnIndex("sender_name")));
        entity.content = c.getString(c.getColumnIndex("content"));
        entity.sendTime = c.getLong(c.getColumnIndex("send_time"));
        String messageId = c.getString(c.getColumnIndex("message_id"));
        entity.messageId = messageId;

        entity.setTop(c.getInt(c.getColumnIndex("is_top")));
        entity.setOuterVisible(c.getInt(c.getColumnIndex("visible_to_outer")) == 1 ? true : false);
        // 恢复mimetype信息
        entity.mimeType = MessageFactory.getInstance().getMimeType(c.getInt(c.getColumnIndex("mime_type")));
        entity.setIntroduction(c.getString(c.getColumnIndex("introduction")));
        entity.setCreateTime(c.getLong(c.getColumnIndex("create_time")));
        entity.setMenu(c.getString(c.getColumnIndex("menu")));
        entity.setOrderNumber(c.getInt(c.getColumnIndex("order_num")));
        entity.setDraft(c.getString(c.getColumnIndex("draft")));
        entity.setIsFeedback(c.getInt(c.getColumnIndex("message_feedback")) == 1 ? true : false);
        entity.setIsUnDisturb(c.getInt(c.getColumnIndex("message_undisturb")) == 1 ? true : false);
        entity.setChatAtMessageId(c.getString(c.getColumnIndex("message_id_chat_at")));
        entity.setRedDotType(c.getString(c.getColumnIndex("red_dot_type")));
        return entity;
    }

    /**
     * Codes 0 to 3 map to INFO, NOTIFY, COMMAND and INTERACTIVE; any other value returns INFO.
     */
    private MessageEntityType getMessageEntityType(int messageType) {
        switch (messageType) {
            case 0:
                return MessageEntityType.INFO;
            case 1:
                return MessageEntityType.NOTIFY;
            case 2:
                return MessageEntityType.COMMAND;
            case 3:
                return MessageEntityType.INTERACTIVE;
            default:
                break;
        }
        return MessageEntityType.INFO;
    }

    public ChatEntityType getChatEntityType(IcolleagueProtocol.ChatType chatType) {
        // `Depart` is compared with `equals` and the rest by identity. A non-null value not listed
        // goes through its number to the int table; null returns DEPART.
        if (IcolleagueProtocol.ChatType.Depart.equals(chatType)) {
            return ChatEntityType.DEPART;
        } else if (IcolleagueProtocol.ChatType.Private == chatType) {
            return ChatEntityType.PRIVATE;
        } else if (IcolleagueProtocol.ChatType.Colleague == chatType) {
            return ChatEntityType.COLLEAGUE;
        } else if (IcolleagueProtocol.ChatType.Discuss == chatType) {
            return ChatEntityType.DISCUSS;
        } else if (IcolleagueProtocol.ChatType.Subscribe == chatType) {
            return ChatEntityType.SUBSCRIBE;
        } else if (IcolleagueProtocol.ChatType.Sys == chatType) {
            return ChatEntityType.SYS;
        } else if (IcolleagueProtocol.ChatType.Biz == chatType) {
            return ChatEntityType.Biz;
        } else if (chatType != null) {
            return getChatEntityType(chatType.getNumber());
        } else {
            return ChatEntityType.DEPART;
        }
    }

    public ChatEntityType getChatEntityType(ChatType chatType) {
        // Checks each listed `ChatType` in turn. Null, SYS or any unlisted value all return SYS,
        // unlike the int table whose fallback is DEPART.
        if (ChatType.COLLEAGUE.equals(chatType)) {
            return ChatEntityType.COLLEAGUE;
        } else if (ChatType.DEPART.equals(chatType)) {
            return ChatEntityType.DEPART;
        } else if (ChatType.DISCUSS.equals(chatType)) {
            return ChatEntityType.DISCUSS;
        } else if (ChatType.PRIVATE.equals(chatType)) {
            return ChatEntityType.PRIVATE;
        } else if (ChatType.SUBSCRIBE.equals(chatType)) {
            return ChatEntityType.SUBSCRIBE;
        } else if (ChatType.Biz.equals(chatType)) {
            return ChatEntityType.Biz;
        } else if (ChatType.WC.equals(chatType)) {
            return ChatEntityType.WC;
        } else if (ChatType.TOP.equals(chatType)) {
            return ChatEntityType.TOP;
        } else if (ChatType.APP.equals(chatType)) {
            return ChatEntityType.APP;
        } else if (ChatType.THIRT_BIZ.equals(chatType)) {
            return ChatEntityType.THIRT_BIZ;
        } else if (ChatType.EMM_MSG.equals(chatType)) {
            return ChatEntityType.EMM_MSG;
        } else if (ChatType.THIRT_ALL.equals(chatType)) {
            return ChatEntityType.THIRT_ALL;
        } else {
            return ChatEntityType.SYS;
        }
    }

    private ChatEntityType getChatEntityType(int chatType) {
        // Codes 1 to 7 and 101 to 105 plus 200 each have an entity type; any other code, for
        // example 0, returns DEPART.
        switch (chatType) {
            case 1:
                return ChatEntityType.PRIVATE;
            case 2:
                return ChatEntityType.COLLEAGUE;
            case 3:
                return ChatEntityType.DISCUSS;
            case 4:
                return ChatEntityType.DEPART;
            case 5:
                return ChatEntityType.SYS;
            case 6:
                return ChatEntityType.SUBSCRIBE;
            case 7:
                return ChatEntityType.Biz;
            case 101:
                return ChatEntityType.APP;
            case 102:
                return ChatEntityType.TOP;
            case 103:
                return ChatEntityType.WC;
            case 104:
                return ChatEntityType.THIRT_BIZ;
            case 105:
                return ChatEntityType.EMM_MSG;
            case 200:
                return ChatEntityType.THIRT_ALL;
            default:
                return ChatEntityType.DEPART;
        }
    }

    private ChatType getChatType(int chatType) {
        // The same code table as `getChatEntityType(int)`, but returning `ChatType`; unknown codes
        // such as 0 also give DEPART.
        switch (chatType) {
            case 1:
                return ChatType.PRIVATE;
            case 2:
                return ChatType.COLLEAGUE;
            case 3:
                return ChatType.DISCUSS;
            case 4:
                return ChatType.DEPART;
            case 5:
                return ChatType.SYS;
            case 6:
                return ChatType.SUBSCRIBE;
            case 7:
                return ChatType.Biz;
            case 101:
                return ChatType.APP;
            case 102:
                return ChatType.TOP;
            case 103:
                return ChatType.WC;
            case 104:
                return ChatType.THIRT_BIZ;
            case 105:
                return ChatType.EMM_MSG;
            case 200:
                return ChatType.THIRT_ALL;
            default:
                return ChatType.DEPART;
        }
    }


}
