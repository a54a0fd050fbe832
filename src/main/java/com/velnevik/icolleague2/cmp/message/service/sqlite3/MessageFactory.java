/*
 * Converts chat messages between four forms: server protocol records, MessageEntity objects,
 * SQLite rows (ContentValues going in, Cursor coming out) and MessageUiVo view objects. Incoming
 * records become entities through bulidMessageEntity or buildMessageEntityList, and
 * buildContentValues then turns an entity into a row. Rows are read back as a full MessageUiVo, as
 * a slim entity, or as an index record. buildMessageUiVo goes straight from a record to a view
 * object and skips storage. The build*MessageEntity methods create outgoing messages sent by the
 * cached current user, and the get* helpers translate between enum families, each falling back to
 * a fixed default for unknown input. The only shared state is the lazily created single instance.
 */
package com.velnevik.icolleague2.cmp.message.service.sqlite3;

import android.content.ContentValues;
import android.database.Cursor;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.velnevik.icolleague2.cmp.message.service.bean.AttachBean;
import com.velnevik.icolleague2.cmp.message.service.bean.CommandType;
import com.velnevik.icolleague2.cmp.message.service.bean.MessageType;
import com.velnevik.icolleague2.cmp.message.service.bean.MsgIndexRecord;
import com.velnevik.icolleague2.cmp.message.service.bean.RingShakeStatus;
import com.velnevik.icolleague2.cmp.message.service.bean.SendStatus;
import com.velnevik.icolleague2.cmp.message.service.entity.ChatEntityType;
import com.velnevik.icolleague2.cmp.message.service.entity.CommandEntityType;
import com.velnevik.icolleague2.cmp.message.service.entity.DownloadEntityStatus;
import com.velnevik.icolleague2.cmp.message.service.entity.MessageEntity;
import com.velnevik.icolleague2.cmp.message.service.entity.MessageEntityType;
import com.velnevik.icolleague2.cmp.message.service.entity.MessageStatus;
import com.velnevik.icolleague2.cmp.message.service.entity.MimeEntityType;
import com.velnevik.icolleague2.cmp.message.service.entity.RingShakeEntityStatus;
import com.velnevik.icolleague2.cmp.message.service.entity.SendEntityStatus;
import com.velnevik.icolleague2.cmp.message.service.util.MessageServiceUtil;
import com.velnevik.icolleague2.cmp.message.service.vo.MessageUiVo;
import com.velnevik.icolleague2.netty.protocol.IcolleagueProtocol;
import com.velnevik.icolleague2.utils.BaseUtil;
import com.velnevik.icolleague2.utils.CacheUtil;
import com.velnevik.icolleague2.utils.cmp.message.ChatType;
import com.velnevik.icolleague2.utils.cmp.message.MimeType;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

/**
 * @class 消息转化工厂类
 */
public class MessageFactory {
    /**
     * Private, so getInstance is the only way to get an instance.
     */
    private MessageFactory() {

    }

    /**
     * Created on the first getInstance call and reused for the rest of the process. The class
     * holds no other fields, so sharing it between callers carries no per-call state.
     */
    private static MessageFactory instance;

    /**
     * Synchronized so that two threads calling this for the first time at once cannot each create
     * their own instance.
     */
    public synchronized static MessageFactory getInstance() {
        if (instance == null) {
            instance = new MessageFactory();
        }
        return instance;
    }


    /**
     * Flattens an entity into column/value pairs for the message table. Null enum fields get
     * defaults, and empty string fields are left out entirely, so any insert or update made with
     * these values does not touch those columns. Two derived columns are filled here: sys_msg_id,
     * taken from the JSON content of system-chat messages, and contentFormat, a display text built
     * for chat commands and expand-text payloads.
     */
    public ContentValues buildContentValues(MessageEntity messageEntity) {
        ContentValues contentValues = new ContentValues();
        String messageId = messageEntity.getMessageId();
        MessageEntityType messageType = messageEntity.getMessageType();
        // A missing message type is stored as INFO, the same type every build*MessageEntity method
        // sets.
        if (messageType == null) {
            messageType = MessageEntityType.INFO;
        }
        int messageTypeValue = messageType.getValue();
        String content = messageEntity.getContent();

        long sendTime = messageEntity.getSendTime();
        RingShakeEntityStatus ringShakeEntityStatus = messageEntity.getRingShakeStatus();
        // A missing ring/shake status is stored as DEFAULT, which getRingShakeStatus also returns
        // for any unknown code when the row is read back.
        if (ringShakeEntityStatus == null) {
            ringShakeEntityStatus = RingShakeEntityStatus.DEFAULT;
        }
        int ringShakeEntityStatusValue = ringShakeEntityStatus.getValue();
        String chatId = messageEntity.getChatId();
        String attachId = messageEntity.getAttachId();
        String senderId = messageEntity.getSenderId();
        SendEntityStatus sendEntityStatus = messageEntity.getSendStatus();
        // A missing send status is stored as SENDING, so an entity built without a status looks in
        // flight rather than delivered or failed.
        if (sendEntityStatus == null) {
            sendEntityStatus = SendEntityStatus.SENDING;
        }
        int sendEntityStatusValue = sendEntityStatus.getValue();

        CommandEntityType commandEntityType = messageEntity.getCommandType();
        int commandEntityTypeValue;
        // With no command type, -1 goes into command_type. When the row is read back,
        // getCommandType returns CHATING for any value that matches none of its constants.
        if (commandEntityType == null) {
            commandEntityTypeValue = -1;
        } else {
            commandEntityTypeValue = commandEntityType.getValue();
        }
        MessageStatus messageStatus = messageEntity.getMessageStatus();
        // A missing message status is stored as IGNORE. Note that getMessageStatus uses NONE, not
        // IGNORE, as its own fallback for unknown codes.
        if (messageStatus == null) {
            messageStatus = MessageStatus.IGNORE;
        }
        int messageStatusValue = messageStatus.getValue();
        boolean isRead = messageEntity.isRead();
        int isReadValue = isRead ? 1 : 0;
        // Precondition: the chat type must be set. Unlike the fields above it has no default, and
        // calling getValue on null throws a NullPointerException.
        int chatTypeValue = messageEntity.getChatType().getValue();
        String fileName = messageEntity.getFileName();
        String filePaht = messageEntity.getFilePath();
        String md5 = messageEntity.getMd5();
        String voiceTime = messageEntity.getVoiceTime();
        DownloadEntityStatus downloadEntityStatus = messageEntity.getDownloadStatus();
        MimeEntityType mimeEntityType = messageEntity.getMimeType();
        String senderNmae = messageEntity.getSenderName();
        int noticeCount = messageEntity.getNoticeCount();
        int totalCount = messageEntity.getTotalCount();
        long fileSize = messageEntity.getFileSize();

        // Each optional string goes into the values only when it is neither null nor empty. An
        // empty id, for example, leaves message_id out of the values entirely.
        if (!TextUtils.isEmpty(messageId)) {
            contentValues.put("message_id", messageId);
        }
        contentValues.put("message_type", messageTypeValue);
        if (!TextUtils.isEmpty(content)) {
            contentValues.put("content", content);
            //如果是系统消息
            try {
                // Only for system chats: content is parsed as a JSON object, and its "id" field,
                // when present, is stored as sys_msg_id. For content {"id":"7"} the column gets
                // "7".
                if (chatTypeValue == ChatEntityType.SYS.getValue()) {
                    JSONObject object = new JSONObject(content);
                    if (object.has("id")) {
                        contentValues.put("sys_msg_id", object.getString("id"));
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        // The send time, ring/shake status, chat type, send status, command type, message status,
        // read flag, file size and notice count are written every time, even when zero.
        contentValues.put("send_time", sendTime);
        contentValues.put("ring_shake_status", ringShakeEntityStatusValue);
        if (!TextUtils.isEmpty(chatId)) {
            contentValues.put("chat_id", chatId);
        }
        contentValues.put("chat_type", chatTypeValue);
        if (!TextUtils.isEmpty(attachId)) {
            contentValues.put("attach_id", attachId);
        }
        if (!TextUtils.isEmpty(senderId)) {
            contentValues.put("sender_id", senderId);
        }
        contentValues.put("send_status", sendEntityStatusValue);
        contentValues.put("command_type", commandEntityTypeValue);
        // Plain chat and @-chat messages get a contentFormat copy of their content. Only the
        // @-chat case is rewritten through BaseUtil.getFormatUserToName. If the result is empty,
        // the column is left out.
        if (CommandType.CHATING_AT.getVlaue() == commandEntityTypeValue || CommandType.CHATING.getVlaue() == commandEntityTypeValue) {
            String contentFormat = messageEntity.getContent();
            if (CommandEntityType.CHATING_AT.getValue() == commandEntityTypeValue) {
                contentFormat = BaseUtil.getFormatUserToName(contentFormat);
            }
            if (!TextUtils.isEmpty(contentFormat)) {
                contentValues.put("contentFormat", contentFormat);
            }
        }
        contentValues.put("message_status", messageStatusValue);
        contentValues.put("is_read", isReadValue);
        if (!TextUtils.isEmpty(fileName)) {
            contentValues.put("file_name", fileName);
        }
        if (!TextUtils.isEmpty(filePaht)) {
            contentValues.put("file_path", filePaht);
        }
        contentValues.put("file_size", fileSize);
        if (!TextUtils.isEmpty(md5)) {
            contentValues.put("md5", md5);
        }
        if (!TextUtils.isEmpty(voiceTime)) {
            contentValues.put("voice_time", voiceTime);
        }
        if (downloadEntityStatus != null) {
            contentValues.put("download_status", downloadEntityStatus.getVlaue());
        }
        // Mime type is written only when set, so a null mime type leaves the column out and a
        // reader falls back to TEXT through getMimeType(int).
        if (mimeEntityType != null) {
            contentValues.put("mime_type", mimeEntityType.getValue());
            // For expand-text messages, a one-line summary is built from the content JSON, picked
            // by its "type" field and read from its "data" object.
            if (mimeEntityType.getValue() == MimeEntityType.EXPANDTEXT.getValue()) {
                StringBuffer stringBuffer = new StringBuffer();
                String msgType = MessageServiceUtil.getStringFromJson(content, "type");
                // Each case pulls different fields from "data". Types with no case, and the
                // template, xiaoyu and card types, leave the buffer empty, so they add no summary.
                switch (msgType) {
                    case "appstore":
                        // The summary is the leftDes value in brackets followed by the title. With
                        // data {"leftDes":"A","title":"B"}, it reads "[A]B".
                        stringBuffer.append("[" + MessageServiceUtil.getStringFromJson(MessageServiceUtil.getStringFromJson(content, "data"), "leftDes") + "]"
                                + MessageServiceUtil.getStringFromJson(MessageServiceUtil.getStringFromJson(content, "data"), "title"));
                        break;
                    case "news":
                        // Here "data" is passed to the array helper, so title and summary come
                        // from the array form of data and are simply joined.
                        stringBuffer.append(MessageServiceUtil.getStringFromJsonArray(MessageServiceUtil.getStringFromJson(content, "data"), "title")
                                + MessageServiceUtil.getStringFromJsonArray(MessageServiceUtil.getStringFromJson(content, "data"), "summary"));
                        break;
                    case "wcShare":
                        stringBuffer.append(MessageServiceUtil.getStringFromJson(MessageServiceUtil.getStringFromJson(content, "data"), "content"));
                        break;
                    case "template_text":
                    case "template_richtext":
                    case "xiaoyu":
                    case "card":
                        break;
                    case "webShare":
                        stringBuffer.append(MessageServiceUtil.getStringFromJson(MessageServiceUtil.getStringFromJson(content, "data"), "title"));
                        break;
                }
                // ContentValues.put replaces an earlier value for the same key. An expand-text
                // summary therefore wins over the contentFormat set in the chat-command branch
                // above, and an empty buffer leaves that earlier value in place.
                if (stringBuffer.length() > 0) {
                    contentValues.put("contentFormat", stringBuffer.toString());
                }
            }
        }
        if (!TextUtils.isEmpty(senderNmae)) {
            contentValues.put("sender_name", senderNmae);
        }
        // notice_count is always written. total_count is written only when positive, so a count of
        // 0 or below leaves that column out.
        contentValues.put("notice_count", noticeCount);
        if (totalCount > 0) {
            contentValues.put("total_count", totalCount);
        }

        return contentValues;
    }


    /**
     * Builds an outgoing plain-text message: INFO type, TEXT mime type, and the cached current
     * user as sender. It sets no command type, so buildContentValues stores -1 and writes no
     * contentFormat. Empty content leaves the content field unset.
     */
    public MessageEntity buildTextMessageEntity(String chatId, ChatEntityType chatType, String content, String messageId, long sendTime, SendEntityStatus sendStatus) {
        MessageEntity messageEntity = new MessageEntity();
        messageEntity.setChatId(chatId);
        messageEntity.setChatType(chatType);
        if (!TextUtils.isEmpty(content)) {
            messageEntity.setContent(content);
        }
        messageEntity.setMessageId(messageId);
        messageEntity.setMessageType(MessageEntityType.INFO);
        messageEntity.setMimeType(MimeEntityType.TEXT);
        messageEntity.setSenderId(CacheUtil.getInstance().getUserId());
        messageEntity.setSendStatus(sendStatus);
        messageEntity.setSendTime(sendTime);
        return messageEntity;
    }

    /**
     * Same as buildTextMessageEntity, except the command type is CHATING_AT. That makes
     * buildContentValues store a contentFormat run through BaseUtil.getFormatUserToName.
     */
    public MessageEntity buildChatAtTextMessageEntity(String chatId, ChatEntityType chatType, String content, String messageId, long sendTime, SendEntityStatus sendStatus) {
        MessageEntity messageEntity = new MessageEntity();
        messageEntity.setChatId(chatId);
        messageEntity.setChatType(chatType);
        if (!TextUtils.isEmpty(content)) {
            messageEntity.setContent(content);
        }
        messageEntity.setMessageId(messageId);
        messageEntity.setCommandType(CommandEntityType.CHATING_AT);
        messageEntity.setMessageType(MessageEntityType.INFO);
        messageEntity.setMimeType(MimeEntityType.TEXT);
        messageEntity.setSenderId(CacheUtil.getInstance().getUserId());
        messageEntity.setSendStatus(sendStatus);
        messageEntity.setSendTime(sendTime);
        return messageEntity;
    }

    /**
     * Builds an outgoing image message. The attachment id, md5, file name and path are copied as
     * given, and no content is set. The file and video builders follow the same pattern and differ
     * only in mime type.
     */
    public MessageEntity buildImageMessageEntity(String chatId, ChatEntityType chatType, String attachId, String fileName, String filePath, String md5, String messageId, long sendTime, SendEntityStatus sendStatus) {
        MessageEntity messageEntity = new MessageEntity();
        messageEntity.setChatId(chatId);
        messageEntity.setChatType(chatType);
        messageEntity.setMessageId(messageId);
        messageEntity.setMessageType(MessageEntityType.INFO);
        messageEntity.setMimeType(MimeEntityType.IMAGE);
        messageEntity.setSenderId(CacheUtil.getInstance().getUserId());
        messageEntity.setSendStatus(sendStatus);
        messageEntity.setSendTime(sendTime);
        messageEntity.setAttachId(attachId);
        messageEntity.setMd5(md5);
        messageEntity.setFileName(fileName);
        messageEntity.setFilePath(filePath);
        return messageEntity;
    }

    /**
     * Builds an outgoing file attachment, which uses the APPLICATION mime type. Otherwise it sets
     * the same fields as the image builder.
     */
    public MessageEntity buildFileMessageEntity(String chatId, ChatEntityType chatType, String attachId, String fileName, String filePath, String md5, String messageId, long sendTime, SendEntityStatus sendStatus) {
        MessageEntity messageEntity = new MessageEntity();
        messageEntity.setChatId(chatId);
        messageEntity.setChatType(chatType);
        messageEntity.setMessageId(messageId);
        messageEntity.setMessageType(MessageEntityType.INFO);
        messageEntity.setMimeType(MimeEntityType.APPLICATION);
        messageEntity.setSenderId(CacheUtil.getInstance().getUserId());
        messageEntity.setSendStatus(sendStatus);
        messageEntity.setSendTime(sendTime);
        messageEntity.setAttachId(attachId);
        messageEntity.setMd5(md5);
        messageEntity.setFileName(fileName);
        messageEntity.setFilePath(filePath);
        return messageEntity;
    }

    /**
     * Builds an outgoing voice message with AUDIO mime type. It is the only builder that sets
     * voiceTime, which buildContentValues stores in voice_time when non-empty.
     */
    public MessageEntity buildVoiceMessageEntity(String chatId, ChatEntityType chatType, String attachId, String fileName, String filePath, String md5, String voiceTime, String messageId, long sendTime, SendEntityStatus sendStatus) {
        MessageEntity messageEntity = new MessageEntity();
        messageEntity.setChatId(chatId);
        messageEntity.setChatType(chatType);
        messageEntity.setMessageId(messageId);
        messageEntity.setMessageType(MessageEntityType.INFO);
        messageEntity.setMimeType(MimeEntityType.AUDIO);
        messageEntity.setSenderId(CacheUtil.getInstance().getUserId());
        messageEntity.setSendStatus(sendStatus);
        messageEntity.setSendTime(sendTime);
        messageEntity.setAttachId(attachId);
        messageEntity.setMd5(md5);
        messageEntity.setFileName(fileName);
        messageEntity.setFilePath(filePath);
        messageEntity.setVoiceTime(voiceTime);
        return messageEntity;
    }

    /**
     * Builds an outgoing video message with VIDEO mime type and the same attachment fields as the
     * image builder.
     */
    public MessageEntity buildVideoMessageEntity(String chatId, ChatEntityType chatType, String attachId, String fileName, String filePath, String md5, String messageId, long sendTime, SendEntityStatus sendStatus) {
        MessageEntity messageEntity = new MessageEntity();
        messageEntity.setChatId(chatId);
        messageEntity.setChatType(chatType);
        messageEntity.setMessageId(messageId);
        messageEntity.setMessageType(MessageEntityType.INFO);
        messageEntity.setMimeType(MimeEntityType.VIDEO);
        messageEntity.setSenderId(CacheUtil.getInstance().getUserId());
        messageEntity.setSendStatus(sendStatus);
        messageEntity.setSendTime(sendTime);
        messageEntity.setAttachId(attachId);
        messageEntity.setMd5(md5);
        messageEntity.setFileName(fileName);
        messageEntity.setFilePath(filePath);
        return messageEntity;
    }

    /**
     * 构建扩展消息
     */
    public MessageEntity buildExpandMessageEntity(String chatId, ChatEntityType chatType, String attachId, String messageId, long sendTime, SendEntityStatus sendStatus, String content) {
        // Content is set as given, even when empty. Because the mime type is EXPANDTEXT,
        // buildContentValues reads the JSON "type" and "data" of this content to build the
        // contentFormat summary.
        MessageEntity messageEntity = new MessageEntity();
        messageEntity.setChatId(chatId);
        messageEntity.setChatType(chatType);
        messageEntity.setMessageId(messageId);
        messageEntity.setMessageType(MessageEntityType.INFO);
        messageEntity.setMimeType(MimeEntityType.EXPANDTEXT);
        messageEntity.setSenderId(CacheUtil.getInstance().getUserId());
        messageEntity.setSendStatus(sendStatus);
        messageEntity.setSendTime(sendTime);
        messageEntity.setAttachId(attachId);
        messageEntity.setContent(content);
        return messageEntity;
    }

    /**
     * 构建位置消息
     */
    public MessageEntity buildLocationMessageEntity(String chatId, ChatEntityType chatType, String attachId, String messageId, long sendTime, SendEntityStatus sendStatus, String content) {
        // The location payload is carried in content, with LOCATION mime type. Since that is not
        // EXPANDTEXT, buildContentValues writes no summary for it.
        MessageEntity messageEntity = new MessageEntity();
        messageEntity.setChatId(chatId);
        messageEntity.setChatType(chatType);
        messageEntity.setMessageId(messageId);
        messageEntity.setMessageType(MessageEntityType.INFO);
        messageEntity.setMimeType(MimeEntityType.LOCATION);
        messageEntity.setSenderId(CacheUtil.getInstance().getUserId());
        messageEntity.setSendStatus(sendStatus);
        messageEntity.setSendTime(sendTime);
        messageEntity.setAttachId(attachId);
        //Location类型的信息
        messageEntity.setContent(content);

        return messageEntity;
    }


    /**
     * 根据服务器返回的消息记录构建一条消息 实体
     */
    public MessageEntity bulidMessageEntity(IcolleagueProtocol.MessageRecord record) {
        // Content starts as the record's text. It is replaced below by the attachment content for
        // rich-text and location attachments.
        MessageEntity entity = new MessageEntity();
        entity.setContent(record.getContent());
        if (record.hasAttachment()) {
            IcolleagueProtocol.Attachment attachment = record.getAttachment();
            entity.setAttachId(attachment.getAttachId());
            MimeEntityType mimeType = getMimeEntityType(attachment.getAttachmentType());
            entity.setMimeType(mimeType);
            // RICHTEXT and Location attachments keep their payload in the attachment content, so
            // that content becomes the message content. This is the same rule buildMessageUiVo
            // applies.
            if (attachment.getAttachmentType().equals(IcolleagueProtocol.AttachmmentType.RICHTEXT) || attachment.getAttachmentType().equals(IcolleagueProtocol.AttachmmentType.Location)) {
                entity.setContent(attachment.getContent());
            }

            // The attachment content is read as AttachBean JSON, and any failure is swallowed.
            // Fields set before the failure stay on the entity: if the size is not a number, the
            // file name is already set, but md5 and voice time are not.
            try {
                Gson gson = new Gson();
                AttachBean attachBean = gson.fromJson(attachment.getContent(), AttachBean.class);
                String size = attachBean.getFileSize();
                entity.setFileName(attachBean.getFileName());
                if (!TextUtils.isEmpty(size)) {
                    // A size such as "2048" becomes 2048 bytes. An empty size leaves the file size
                    // unset.
                    long sizeInt = Long.parseLong(size);
                    entity.setFileSize(sizeInt);
                }
                entity.setMd5(attachBean.getMd5());
                entity.setVoiceTime(attachBean.getTime());
            } catch (Exception e) {
            }
        } else {
            // A record without an attachment is treated as plain text.
            entity.setMimeType(MimeEntityType.TEXT);
        }
        // Message status is matched by its protocol enum number, and unknown numbers become NONE.
        MessageStatus messageStatus = getMessageStatus(record.getMessageStatus().getNumber());
        entity.setMessageStatus(messageStatus);
        entity.setNoticeCount(record.getUnread());
        entity.setTotalCount(record.getReadCount());
        entity.setChatId(record.getChatId());
        MessageEntityType messageEntityType = getMessageEntityType(record.getMessageType());
        entity.setMessageType(messageEntityType);
        entity.setMessageId(record.getMsgId());
        // Chat type goes through ChatFactory, not through this class's own getChatType helpers.
        ChatEntityType chatEntityType = ChatFactory.getInstance().getChatEntityType(record.getChatType());
        entity.setChatType(chatEntityType);

        CommandEntityType commandEntityType = getCommandEntityType(record.getType());
        entity.setCommandType(commandEntityType);
        entity.setSendTime(record.getSendtime());
        entity.setSenderId(record.getUserId());
        entity.setSenderName(record.getUserName());
        // Every record from the server is marked SEND_SUCCESS, whatever state it may have had on
        // the sending side.
        entity.setSendStatus(SendEntityStatus.SEND_SUCCESS);
        entity.setSendTime(record.getSendtime());
        return entity;
    }


    /**
     * Converts a batch of server records, skipping those sent at or before the cached last
     * operation time of their chat room. Output keeps input order. An empty input gives an empty
     * list.
     */
    public List<MessageEntity> buildMessageEntityList(List<IcolleagueProtocol.MessageRecord> list) {
        List<MessageEntity> messageEntities = new ArrayList<>();
        for (IcolleagueProtocol.MessageRecord record : list) {
            String chatId = record.getChatId();
            long lastOperationTime = CacheUtil.getInstance().getLastChatRoomOperateTime(chatId);
            // The comparison is strict. With a last operation time of 1000, a record sent at 1000
            // is dropped and one sent at 1001 is kept.
            if (lastOperationTime < record.getSendtime()) {
                messageEntities.add(bulidMessageEntity(record));
            }
        }
        return messageEntities;
    }

    /**
     * 从cursor构建消息实体，只构建消息id，消息类型，资源类型
     */
    public MessageEntity bulidMessageEntity(Cursor cursor) {
        // Reads columns by position, not name, so the query must put message_id at index 0 and
        // message_type at index 1. Only these fields and the mime type are filled in.
        MessageEntity messageEntity = new MessageEntity();
        messageEntity.setMessageId(cursor.getString(0));
        MessageEntityType messageEntityType = getMessageEntityType(cursor.getInt(1));
        messageEntity.setMessageType(messageEntityType);
        // Mime type is read from position 19, so the caller's projection must place mime_type
        // there. Codes that are not recognised become TEXT.
        MimeEntityType mimeEntityType = getMimeEntityType(cursor.getInt(19));
        messageEntity.setMimeType(mimeEntityType);
        return messageEntity;
    }


    public MessageUiVo bulidMessageUiVo(Cursor cursor) {
        MessageUiVo messageUiVo = new MessageUiVo();
        // Every column is looked up by name, so the query must select all of them, including
        // audio_read and sys_msg_id. The enum columns are decoded by the private int helpers of
        // this class.
        messageUiVo.setMessageId(cursor.getString(cursor.getColumnIndex("message_id")));
        messageUiVo.setMessageType(getMessageType(cursor.getInt(cursor.getColumnIndex("message_type"))));
        messageUiVo.setContent(cursor.getString(cursor.getColumnIndex("content")));
        messageUiVo.setContentFormat(cursor.getString(cursor.getColumnIndex("contentFormat")));
        messageUiVo.setSendTime(cursor.getLong(cursor.getColumnIndex("send_time")));
        messageUiVo.setRingShakeStatus(getRingShakeStatus(cursor.getInt(cursor.getColumnIndex("ring_shake_status"))));
        messageUiVo.setChatId(cursor.getString(cursor.getColumnIndex("chat_id")));
        messageUiVo.setChatType(getChatType(cursor.getInt(cursor.getColumnIndex("chat_type"))));
        messageUiVo.setAttachId(cursor.getString(cursor.getColumnIndex("attach_id")));
        messageUiVo.setSenderId(cursor.getString(cursor.getColumnIndex("sender_id")));
        messageUiVo.setSendStatus(getSendStatus(cursor.getInt(cursor.getColumnIndex("send_status"))));
        messageUiVo.setCommandType(getCommandType(cursor.getInt(cursor.getColumnIndex("command_type"))));
        // Message status is passed on as the raw stored int, not decoded into an enum.
        messageUiVo.setMessageStatus(cursor.getInt(cursor.getColumnIndex("message_status")));
        messageUiVo.setRead(cursor.getInt(cursor.getColumnIndex("is_read")) == 1);
        messageUiVo.setFileName(cursor.getString(cursor.getColumnIndex("file_name")));
        messageUiVo.setFilePath(cursor.getString(cursor.getColumnIndex("file_path")));
        messageUiVo.setMd5(cursor.getString(cursor.getColumnIndex("md5")));
        messageUiVo.setVoiceTime(cursor.getString(cursor.getColumnIndex("voice_time")));
        messageUiVo.setFileSize(cursor.getLong(cursor.getColumnIndex("file_size")));
        // Download status is decoded by AttachFactory rather than by a helper in this class.
        messageUiVo.setDownloadStatus(AttachFactory.getInstance().getDownloadStatus(cursor.getInt(cursor.getColumnIndex("download_status"))));
        messageUiVo.setMimeType(getMimeType(cursor.getInt(cursor.getColumnIndex("mime_type"))));
        messageUiVo.setSenderName(cursor.getString(cursor.getColumnIndex("sender_name")));
        messageUiVo.setNoticeCount(cursor.getInt(cursor.getColumnIndex("notice_count")));
        // The audio-read and is-read flags are stored as ints: only 1 means true, and any other
        // value reads as false.
        messageUiVo.setIsAudioRead(cursor.getInt(cursor.getColumnIndex("audio_read")) == 1);
        messageUiVo.setTotalCount(cursor.getInt(cursor.getColumnIndex("total_count")));
        messageUiVo.setSysInnerId(cursor.getString(cursor.getColumnIndex("sys_msg_id")));
        return messageUiVo;
    }

    /**
     * Copies only the id, type, text, time and chat fields into an index record. The type fields
     * stay raw ints, and the columns are again read by name.
     */
    public MsgIndexRecord bulidMsgIndexRecord(Cursor cursor) {
        MsgIndexRecord record = new MsgIndexRecord();
        record.messageId = cursor.getString(cursor.getColumnIndex("message_id"));
        record.message_type = cursor.getInt(cursor.getColumnIndex("message_type"));
        record.text = cursor.getString(cursor.getColumnIndex("content"));
        record.time = cursor.getLong(cursor.getColumnIndex("send_time"));
        record.chatId = cursor.getString(cursor.getColumnIndex("chat_id"));
        record.chat_type = cursor.getInt(cursor.getColumnIndex("chat_type"));
        return record;
    }


    /**
     * Builds a UI value straight from a server record without going through the database. Unlike
     * bulidMessageEntity, attachment parsing here has no catch. Content that is not AttachBean
     * JSON, or a size that is not a number, throws out of this method. RICHTEXT and Location
     * attachments replace the content.
     */
    public MessageUiVo buildMessageUiVo(IcolleagueProtocol.MessageRecord record) {
        // Content is set only when non-empty. For rich-text and location attachments it is
        // replaced further down.
        MessageUiVo messageUiVo = new MessageUiVo();
        String content = record.getContent();
        if (!TextUtils.isEmpty(content)) {
            messageUiVo.setContent(content);
        }
        messageUiVo.setChatId(record.getChatId());
        messageUiVo.setMessageId(record.getMsgId());
        ChatType chatType = getChatType(record.getChatType());
        messageUiVo.setChatType(chatType);
        MessageEntityType messageEntityType = getMessageEntityType(record.getMessageType());
        // The message type is converted twice: the protocol type is mapped to an entity type, and
        // that entity's int value is then mapped to the UI MessageType through
        // getMessageType(int).
        MessageType messageType = getMessageType(messageEntityType.getValue());
        messageUiVo.setMessageType(messageType);
        // The command type is matched on the protocol enum number against CommandType values.
        // Anything that matches nothing becomes CHATING.
        CommandType commandType = getInstance().getCommandType(record.getType().getNumber());
        messageUiVo.setCommandType(commandType);
        messageUiVo.setSenderId(record.getUserId());
        messageUiVo.setSenderName(record.getUserName());
        messageUiVo.setSendStatus(SendStatus.SEND_SUCCESS);
        messageUiVo.setSendTime(record.getSendtime());
        messageUiVo.setTitle(record.getTitle());

        if (record.hasAttachment()) {
            IcolleagueProtocol.Attachment attachment = record.getAttachment();
            IcolleagueProtocol.AttachmmentType type = attachment.getAttachmentType();
            if (attachment.getAttachmentType().equals(IcolleagueProtocol.AttachmmentType.RICHTEXT) || attachment.getAttachmentType().equals(IcolleagueProtocol.AttachmmentType.Location)) {
                messageUiVo.setContent(attachment.getContent());
            }
            messageUiVo.setAttachId(attachment.getAttachId());
            Gson gson = new Gson();
            AttachBean attachBean = gson.fromJson(attachment.getContent(), AttachBean.class);
            String size = attachBean.getFileSize();
            messageUiVo.setFileName(attachBean.getFileName());
            if (!TextUtils.isEmpty(size)) {
                long sizeInt = Long.parseLong(size);
                messageUiVo.setFileSize(sizeInt);
            }
            messageUiVo.setMd5(attachBean.getMd5());
            messageUiVo.setVoiceTime(attachBean.getTime());
            // The UI mime type comes from the attachment type through
            // getMimeType(AttachmmentType), which is kept in step with
            // getMimeEntityType(AttachmmentType).
            MimeType mimeType = getMimeType(type);
            messageUiVo.setMimeType(mimeType);
        } else {
            messageUiVo.setMimeType(MimeType.TEXT);
        }
        messageUiVo.setSenderName(record.getUserName());
        messageUiVo.setNoticeCount(record.getUnread());
        messageUiVo.setTotalCount(record.getReadCount());
        // The message status is decoded by protocol number, as in bulidMessageEntity, but stored
        // on the view object as its int value.
        MessageStatus mType = getMessageStatus(record.getMessageStatus().getNumber());
        messageUiVo.setMessageStatus(mType.getValue());
        return messageUiVo;
    }


    /**
     * Maps protocol chat types to UI chat types, and any other value becomes DEPART. The call is
     * made on the argument, so a null type throws. Note that the int overload falls back to
     * PRIVATE instead.
     */
    public ChatType getChatType(IcolleagueProtocol.ChatType type) {
        if (type.equals(IcolleagueProtocol.ChatType.Colleague)) {
            return ChatType.COLLEAGUE;
        } else if (type.equals(IcolleagueProtocol.ChatType.Discuss)) {
            return ChatType.DISCUSS;
        } else if (type.equals(IcolleagueProtocol.ChatType.Private)) {
            return ChatType.PRIVATE;
        } else if (type.equals(IcolleagueProtocol.ChatType.Depart)) {
            return ChatType.DEPART;
        } else if (type.equals(IcolleagueProtocol.ChatType.Subscribe)) {
            return ChatType.SUBSCRIBE;
        } else if (type.equals(IcolleagueProtocol.ChatType.Sys)) {
            return ChatType.SYS;
        } else {
            return ChatType.DEPART;
        }
    }


    /**
     * Decodes stored message types 0 to 3. Any other code becomes INFO.
     */
    public MessageEntityType getMessageEntityType(int type) {
        MessageEntityType chatEntityType = MessageEntityType.INFO;
        switch (type) {
            case 0://INFO
                chatEntityType = MessageEntityType.INFO;
                break;
            case 1://NOTIFY
                chatEntityType = MessageEntityType.NOTIFY;
                break;
            case 2://COMMAND
                chatEntityType = MessageEntityType.COMMAND;
                break;
            case 3://INTER_ACTIVE
                chatEntityType = MessageEntityType.INTERACTIVE;
                break;
        }
        return chatEntityType;
    }

    /**
     * Decodes a stored mime code to the UI mime type. Codes 0 to 5 and 102 are recognised, and any
     * other code, such as 6, becomes TEXT.
     */
    public MimeType getMimeType(int type) {
        MimeType entityType = MimeType.TEXT;
        switch (type) {
            case 0://TEXT
                entityType = MimeType.TEXT;
                break;
            case 1://AUDIO
                entityType = MimeType.AUDIO;
                break;
            case 2://IMAGE
                entityType = MimeType.IMAGE;
                break;
            case 3://VIDEO
                entityType = MimeType.VIDEO;
                break;
            case 4://APPLICATION
                entityType = MimeType.APPLICATION;
                break;
            case 5://LOCATION

                entityType = MimeType.LOCATION;
                break;
            case 102://EXPANDTEXT

                entityType = MimeType.EXPANDTEXT;
                break;
        }
        return entityType;
    }

    /**
     * RICHTEXT attachments become EXPANDTEXT, and unrecognised attachment types become TEXT. The
     * call is made on the argument, so a null type throws. The branches must stay in step with
     * getMimeType(AttachmmentType).
     */
    public MimeEntityType getMimeEntityType(IcolleagueProtocol.AttachmmentType type) {
        if (type.equals(IcolleagueProtocol.AttachmmentType.AUDIO)) {
            return MimeEntityType.AUDIO;
        } else if (type.equals(IcolleagueProtocol.AttachmmentType.IMAGE)) {
            return MimeEntityType.IMAGE;
        } else if (type.equals(IcolleagueProtocol.AttachmmentType.VIDEO)) {
            return MimeEntityType.VIDEO;
        } else if (type.equals(IcolleagueProtocol.AttachmmentType.APPLICATION)) {
            return MimeEntityType.APPLICATION;
        } else if (type.equals(IcolleagueProtocol.AttachmmentType.Location)) {
            //Location类型的信息
            return MimeEntityType.LOCATION;
        } else if (type.equals(IcolleagueProtocol.AttachmmentType.RICHTEXT)) {

            return MimeEntityType.EXPANDTEXT;
        } else {
            return MimeEntityType.TEXT;
        }
    }


    /**
     * UI counterpart of getMimeEntityType(AttachmmentType), with the same branch order and a TEXT
     * fallback.
     */
    public MimeType getMimeType(IcolleagueProtocol.AttachmmentType type) {
        if (type.equals(IcolleagueProtocol.AttachmmentType.AUDIO)) {
            return MimeType.AUDIO;
        } else if (type.equals(IcolleagueProtocol.AttachmmentType.IMAGE)) {
            return MimeType.IMAGE;
        } else if (type.equals(IcolleagueProtocol.AttachmmentType.VIDEO)) {
            return MimeType.VIDEO;
        } else if (type.equals(IcolleagueProtocol.AttachmmentType.APPLICATION)) {
            return MimeType.APPLICATION;
        } else if (type.equals(IcolleagueProtocol.AttachmmentType.Location)) {
            return MimeType.LOCATION;
        } else if (type.equals(IcolleagueProtocol.AttachmmentType.RICHTEXT)) {

            return MimeType.EXPANDTEXT;
        } else {
            return MimeType.TEXT;
        }
    }


    /**
     * Entity counterpart of getMimeType(int). It recognises the same codes and falls back to TEXT.
     */
    public MimeEntityType getMimeEntityType(int type) {
        MimeEntityType entityType = MimeEntityType.TEXT;
        switch (type) {
            case 0://TEXT
                entityType = MimeEntityType.TEXT;
                break;
            case 1://AUDIO
                entityType = MimeEntityType.AUDIO;
                break;
            case 2://IMAGE
                entityType = MimeEntityType.IMAGE;
                break;
            case 3://VIDEO
                entityType = MimeEntityType.VIDEO;
                break;
            case 4://APPLICATION
                entityType = MimeEntityType.APPLICATION;
                break;
            case 5://location
                entityType = MimeEntityType.LOCATION;
                break;
            case 102://EXPANDTEXT
                entityType = MimeEntityType.EXPANDTEXT;
                break;
        }
        return entityType;
    }


    /**
     * UI counterpart of getMessageEntityType(int). Codes 0 to 3 are recognised, and anything else
     * becomes INFO.
     */
    public MessageType getMessageType(int type) {
        MessageType chatEntityType = MessageType.INFO;
        switch (type) {
            case 0://INFO
                chatEntityType = MessageType.INFO;
                break;
            case 1://NOTIFY
                chatEntityType = MessageType.NOTIFY;
                break;
            case 2://COMMAND
                chatEntityType = MessageType.COMMAND;
                break;
            case 3://INTER_ACTIVE
                chatEntityType = MessageType.INTERACTIVE;
                break;
        }
        return chatEntityType;
    }

    /**
     * Decodes ring_shake_status codes 0 to 3. Unknown codes become DEFAULT, matching the default
     * buildContentValues stores.
     */
    private RingShakeStatus getRingShakeStatus(int type) {
        RingShakeStatus ringShakeStatus = RingShakeStatus.DEFAULT;
        switch (type) {
            case 0://DEFAULT
                ringShakeStatus = RingShakeStatus.DEFAULT;
                break;
            case 1://RING
                ringShakeStatus = RingShakeStatus.RING;
                break;
            case 2://SHAKE
                ringShakeStatus = RingShakeStatus.SHAKE;
                break;
            case 3://SHAKE_AND_RING
                ringShakeStatus = RingShakeStatus.SHAKE_AND_RING;
                break;
        }
        return ringShakeStatus;
    }

    /**
     * Decodes stored chat types 1 to 7 and 101 to 103. Any other code, including 0, becomes
     * PRIVATE.
     */
    private ChatType getChatType(int type) {
        ChatType chatType = ChatType.PRIVATE;
        switch (type) {
            case 1://PRIVATE
                chatType = ChatType.PRIVATE;
                break;
            case 2://COLLEAGUE
                chatType = ChatType.COLLEAGUE;
                break;
            case 3://DISCUSS
                chatType = ChatType.DISCUSS;
                break;
            case 4://DEPART
                chatType = ChatType.DEPART;
                break;
            case 5://SYS
                chatType = ChatType.SYS;
                break;
            case 6://SUBSCRIBE
                chatType = ChatType.SUBSCRIBE;
                break;
            case 7://Biz
                chatType = ChatType.Biz;
                break;

            case 101: //APP
                chatType = ChatType.APP;
                break;
            case 102: //TOP
                chatType = ChatType.TOP;
                break;
            case 103: //WC
                chatType = ChatType.WC;
                break;
        }
        return chatType;
    }

    /**
     * Unknown codes, for example 9, become SEND_SUCCESS, so a bad stored value shows as delivered
     * rather than failed or pending.
     */
    public SendStatus getSendStatus(int type) {
        SendStatus sendStatus = SendStatus.SEND_SUCCESS;
        switch (type) {
            case 0://SEND_FAIL
                sendStatus = SendStatus.SEND_FAIL;
                break;
            case 1://SEND_SUCCESS
                sendStatus = SendStatus.SEND_SUCCESS;
                break;
            case 2://SENDING
                sendStatus = SendStatus.SENDING;
                break;
        }
        return sendStatus;
    }


    /**
     * Decodes status codes 0 to 6, with 4 mapping to CANCEL. Unknown codes become NONE.
     */
    public MessageStatus getMessageStatus(int type) {
        MessageStatus messageStatus = MessageStatus.NONE;
        switch (type) {
            case 0://NONE
                messageStatus = MessageStatus.NONE;
                break;
            case 1://ACCEPT
                messageStatus = MessageStatus.ACCEPT;
                break;
            case 2://REFUSE
                messageStatus = MessageStatus.REFUSE;
                break;
            case 3://IGNORE
                messageStatus = MessageStatus.IGNORE;
                break;
            case 4:
                messageStatus = MessageStatus.CANCEL;
                break;
            case 5://READ
                messageStatus = MessageStatus.READ;
                break;
            case 6://UNREAD
                messageStatus = MessageStatus.UNREAD;
                break;
        }
        return messageStatus;
    }

    /**
     * Entity counterpart of getSendStatus, with the same 0 to 2 codes and the same SEND_SUCCESS
     * fallback.
     */
    public SendEntityStatus getSendEntityStatus(int value) {
        SendEntityStatus sendEntityStatus = SendEntityStatus.SEND_SUCCESS;
        switch (value) {
            case 0://SEND_FAIL
                sendEntityStatus = SendEntityStatus.SEND_FAIL;
                break;
            case 1://SEND_SUCCESS
                sendEntityStatus = SendEntityStatus.SEND_SUCCESS;
                break;
            case 2://SENDING
                sendEntityStatus = SendEntityStatus.SENDING;
                break;
        }
        return sendEntityStatus;
    }


    /**
     * The calls are made on the constants, so a null type matches none of them and returns INFO
     * instead of throwing.
     */
    public MessageEntityType getMessageEntityType(IcolleagueProtocol.MessageType type) {
        if (IcolleagueProtocol.MessageType.Command.equals(type)) {
            return MessageEntityType.COMMAND;
        } else if (IcolleagueProtocol.MessageType.Info.equals(type)) {
            return MessageEntityType.INFO;
        } else if (IcolleagueProtocol.MessageType.Inter_active.equals(type)) {
            return MessageEntityType.INTERACTIVE;
        } else if (IcolleagueProtocol.MessageType.Notify.equals(type)) {
            return MessageEntityType.NOTIFY;
        } else {
            return MessageEntityType.INFO;
        }
    }


    /**
     * Checks the constants in order and returns the first whose value equals the input. Anything
     * unmatched, such as the -1 that buildContentValues writes for a missing command, becomes
     * CHATING unless some constant carries that value.
     */
    private CommandType getCommandType(int value) {
        CommandType commandType = CommandType.CHATING;
        if (CommandType.CHATING.getVlaue() == value) {
            commandType = CommandType.CHATING;
        } else if (CommandType.CHATING_AT.getVlaue() == value) {
            commandType = CommandType.CHATING_AT;
        } else if (CommandType.JOIN_CHAT.getVlaue() == value) {
            commandType = CommandType.JOIN_CHAT;
        } else if (CommandType.QUIT_CHAT.getVlaue() == value) {
            commandType = CommandType.QUIT_CHAT;
        } else if (CommandType.KICK_CHAT.getVlaue() == value) {
            commandType = CommandType.KICK_CHAT;
        } else if (CommandType.DISSOLVE_CHAT.getVlaue() == value) {
            commandType = CommandType.DISSOLVE_CHAT;
        } else if (CommandType.INTERACTIVE_HANDLE.getVlaue() == value) {
            commandType = CommandType.INTERACTIVE_HANDLE;
        } else if (CommandType.CHANGE_TITLE.getVlaue() == value) {
            commandType = CommandType.CHANGE_TITLE;
        } else if (CommandType.CHANGE_MEMBER_STATUS.getVlaue() == value) {
            commandType = CommandType.CHANGE_MEMBER_STATUS;
        } else if (CommandType.CHANGE_TOP.getVlaue() == value) {
            commandType = CommandType.CHANGE_TOP;
        } else if (CommandType.CHANGE_SEARCHABLE.getVlaue() == value) {
            commandType = CommandType.CHANGE_SEARCHABLE;
        } else if (CommandType.CHANGE_DESC.getVlaue() == value) {
            commandType = CommandType.CHANGE_DESC;
        } else if (CommandType.CHANGE_MANAGER_LEVEL.getVlaue() == value) {
            commandType = CommandType.CHANGE_MANAGER_LEVEL;
        } else if (CommandType.NOTIFY.getVlaue() == value) {
            commandType = CommandType.NOTIFY;
        } else if (CommandType.SHAKE_NOTIFY.getVlaue() == value) {
            commandType = CommandType.SHAKE_NOTIFY;
        } else if (CommandType.SET_CHATING_READ.getVlaue() == value) {
            commandType = CommandType.SET_CHATING_READ;
        } else if (CommandType.SET_CHAT_INTERACTIVE_READ.getVlaue() == value) {
            commandType = CommandType.SET_CHAT_INTERACTIVE_READ;
        } else if (CommandType.SET_FRIEND_INTERACTIVE_READ.getVlaue() == value) {
            commandType = CommandType.SET_FRIEND_INTERACTIVE_READ;
        } else if (CommandType.TRANSFER_CHAT.getVlaue() == value) {
            commandType = CommandType.TRANSFER_CHAT;
        } else if (CommandType.INVIT.getVlaue() == value) {
            commandType = CommandType.INVIT;
        } else if (CommandType.APPLY.getVlaue() == value) {
            commandType = CommandType.APPLY;
        } else if (CommandType.ADD_FRIENDS.getVlaue() == value) {
            commandType = CommandType.ADD_FRIENDS;
        }
        return commandType;
    }

    /**
     * Maps protocol record types one to one onto command entity types. The calls are made on the
     * constants, so a null or unlisted type falls through to CHATING.
     */
    public CommandEntityType getCommandEntityType(IcolleagueProtocol.MessageRecord.Type type) {
        CommandEntityType commandEntityType = CommandEntityType.CHATING;
        if (IcolleagueProtocol.MessageRecord.Type.Chating.equals(type)) {
            commandEntityType = CommandEntityType.CHATING;
        } else if (IcolleagueProtocol.MessageRecord.Type.Chating_AT.equals(type)) {
            commandEntityType = CommandEntityType.CHATING_AT;
        } else if (IcolleagueProtocol.MessageRecord.Type.JoinChat.equals(type)) {
            commandEntityType = CommandEntityType.JOIN_CHAT;
        } else if (IcolleagueProtocol.MessageRecord.Type.QuitChat.equals(type)) {
            commandEntityType = CommandEntityType.QUIT_CHAT;
        } else if (IcolleagueProtocol.MessageRecord.Type.KickChat.equals(type)) {
            commandEntityType = CommandEntityType.KICK_CHAT;
        } else if (IcolleagueProtocol.MessageRecord.Type.Dissolve_Chat.equals(type)) {
            commandEntityType = CommandEntityType.DISSOLVE_CHAT;
        } else if (IcolleagueProtocol.MessageRecord.Type.InterActive_Handle.equals(type)) {
            commandEntityType = CommandEntityType.INTERACTIVE_HANDLE;
        } else if (IcolleagueProtocol.MessageRecord.Type.ChangeTitle.equals(type)) {
            commandEntityType = CommandEntityType.CHANGE_TITLE;
        } else if (IcolleagueProtocol.MessageRecord.Type.ChangeMemberStatus.equals(type)) {
            commandEntityType = CommandEntityType.CHANGE_MEMBER_STATUS;
        } else if (IcolleagueProtocol.MessageRecord.Type.ChangeTop.equals(type)) {
            commandEntityType = CommandEntityType.CHANGE_TOP;
        } else if (IcolleagueProtocol.MessageRecord.Type.ChangeSearchable.equals(type)) {
            commandEntityType = CommandEntityType.CHANGE_SEARCHABLE;
        } else if (IcolleagueProtocol.MessageRecord.Type.ChangeDesc.equals(type)) {
            commandEntityType = CommandEntityType.CHANGE_DESC;
        } else if (IcolleagueProtocol.MessageRecord.Type.ChangeManagerLevel.equals(type)) {
            commandEntityType = CommandEntityType.CHANGE_MANAGER_LEVEL;
        } else if (IcolleagueProtocol.MessageRecord.Type.Notify.equals(type)) {
            commandEntityType = CommandEntityType.NOTIFY;
        } else if (IcolleagueProtocol.MessageRecord.Type.ShakeNotify.equals(type)) {
            commandEntityType = CommandEntityType.SHAKE_NOTIFY;
        } else if (IcolleagueProtocol.MessageRecord.Type.SetChatingRead.equals(type)) {
            commandEntityType = CommandEntityType.SET_CHATING_READ;
        } else if (IcolleagueProtocol.MessageRecord.Type.SetChatInterActiveRead.equals(type)) {
            commandEntityType = CommandEntityType.SET_CHAT_INTERACTIVE_READ;
        } else if (IcolleagueProtocol.MessageRecord.Type.SetFriendInterActiveRead.equals(type)) {
            commandEntityType = CommandEntityType.SET_FRIEND_INTERACTIVE_READ;
        } else if (IcolleagueProtocol.MessageRecord.Type.Transfer_Chat.equals(type)) {
            commandEntityType = CommandEntityType.TRANSFER_CHAT;
        } else if (IcolleagueProtocol.MessageRecord.Type.Invit.equals(type)) {
            commandEntityType = CommandEntityType.INVIT;
        } else if (IcolleagueProtocol.MessageRecord.Type.Apply.equals(type)) {
            commandEntityType = CommandEntityType.APPLY;
        } else if (IcolleagueProtocol.MessageRecord.Type.AddFriends.equals(type)) {
            commandEntityType = CommandEntityType.ADD_FRIENDS;
        }
        return commandEntityType;
    }
}
