/*
 * Stores, updates and queries chat messages in an SQLCipher database, mostly in messagetbl, with
 * some methods also touching chatroomtbl, chatmembertbl and msgclearlogtbl. The class is a lazily
 * created singleton whose methods share the inherited mDatabase field: each database method opens
 * the database through getSQLiteDatabase with a tag, works through cursors and calls closeDatabase
 * in a finally block. MessageFactory turns MessageEntity objects into ContentValues for writes and
 * turns cursor rows into MessageUiVo objects for reads. Every database method catches exceptions,
 * prints them and returns a default such as -1, 0, an empty string, null or an empty list instead
 * of throwing. deleteMessageByChatRoom records a clear time in CacheUtil, and the two paging
 * queries read that time back as a lower bound on send_time, so cleared history stays hidden from
 * pages.
 */
package com.velnevik.icolleague2.cmp.message.service.sqlite3;

import android.content.ContentValues;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.velnevik.icolleague2.cmp.message.service.bean.CommandType;
import com.velnevik.icolleague2.cmp.message.service.bean.SendStatus;
import com.velnevik.icolleague2.cmp.message.service.bean.SysInfoBean;
import com.velnevik.icolleague2.cmp.message.service.entity.ChatEntityType;
import com.velnevik.icolleague2.cmp.message.service.entity.MessageEntity;
import com.velnevik.icolleague2.cmp.message.service.entity.MessageStatus;
import com.velnevik.icolleague2.cmp.message.service.entity.MimeEntityType;
import com.velnevik.icolleague2.cmp.message.service.entity.SendEntityStatus;
import com.velnevik.icolleague2.cmp.message.service.util.MessageServiceUtil;
import com.velnevik.icolleague2.cmp.message.service.vo.MessageUiVo;
import com.velnevik.icolleague2.cmp.message.service.vo.SearchFliterVo;
import com.velnevik.icolleague2.utils.CacheUtil;
import com.velnevik.icolleague2.utils.cmp.message.ChatType;
import com.velnevik.icolleague2.utils.sqlite3.BaseDBUtil;

import java.util.ArrayList;
import java.util.List;

import net.sqlcipher.Cursor;

/***
 * 功能描述：消息存储
 */
public class MessageDBUtil extends BaseDBUtil {

    /**
     * The one shared instance handed out by getInstance; because every method on it assigns the
     * inherited mDatabase field, all callers share that connection slot.
     */
    private static MessageDBUtil msgInstance = null;

    /**
     * Private so that instances are obtained only through getInstance.
     */
    private MessageDBUtil() {
    }

    /**
     * Creates the instance on the first call while holding the class lock, so concurrent first
     * callers receive the same object; later calls still take the lock before returning it.
     */
    public static MessageDBUtil getInstance() {
        synchronized (MessageDBUtil.class) {
            if (msgInstance == null) {
                synchronized (MessageDBUtil.class) {
                    if (msgInstance == null) {
                        msgInstance = new MessageDBUtil();
                    }
                }
            }
            return msgInstance;
        }
    }

    /***
     * 删除消息并更新聊天列表
     * @param messageIdList
     * @return
     */
    public synchronized long deleteMessages(ArrayList<String> messageIdList) {
        // Deletes the listed messages and refreshes the chat list entry of the chat they belong
        // to. A null or empty list returns -1 before the database is opened.
        if (messageIdList == null || messageIdList.size() == 0) {
            return -1;
        }
        // Builds a literal IN list by quoting each id and doubling any embedded single quote, then
        // drops the trailing comma: ["a", "b'c"] becomes 'a','b''c'. String.valueOf turns a null
        // element into the text null.
        StringBuffer sb = new StringBuffer();
        for (int i = 0; i < messageIdList.size(); i++) {
            sb.append("'" + String.valueOf(messageIdList.get(i)).replace("'", "''") + "',");
        }
        sb.deleteCharAt(sb.length() - 1);

        long result = -1;
        try {
            mDatabase = getSQLiteDatabase(0, "deleteMessages");

            Cursor chatIdCursor = null;
            String chat_id = "";
            // Only the first id is used to find the chat, and it is looked up before the delete
            // because the row is gone afterwards. If that id has no row, chat_id stays empty, the
            // messages are still deleted, chatroomtbl is untouched and the method returns -1.
            chatIdCursor = mDatabase.query("messagetbl", null, "message_id=?", new String[]{messageIdList.get(0)}, null, null, null, null);
            if (null != chatIdCursor && chatIdCursor.getCount() > 0 && chatIdCursor.moveToNext()) {
                chat_id = chatIdCursor.getString(chatIdCursor.getColumnIndex("chat_id"));
            }
            if (chatIdCursor != null && !chatIdCursor.isClosed()) {
                chatIdCursor.close();
            }

            // The quoted list from above is spliced straight into the statement; this and the
            // chatroomtbl query below are the only places it is used.
            String sqlMessageText = "delete from messagetbl where message_id in (" + sb.toString() + " )";
            mDatabase.execSQL(sqlMessageText);

            Cursor cursor = null;
            Cursor c = null;
            ContentValues values = null;
            if (!TextUtils.isEmpty(chat_id)) {
                // Reads the newest message still left in the chat after the delete (descending
                // send_time, limit 1), which becomes the new preview for the chat list row.
                cursor = mDatabase.query("messagetbl", null, "chat_id = ? ", new String[]{chat_id}, null, null,
                        " send_time desc ", "1");
                MessageUiVo messageUi = null;
                if (cursor != null && cursor.getCount() > 0) {
                    while (cursor.moveToNext()) {
                        messageUi = MessageFactory.getInstance().bulidMessageUiVo(cursor);
                    }
                }

                String content = "";
                long send_time = 0;
                String message_id = "";
                int mime_type = 0, message_type = 0;
                String sender_id = "", sender_name = "";
                // When no message remains, the defaults (empty strings and zeros) are written
                // instead, which blanks the preview fields of the chat row.
                values = new ContentValues();
                if (messageUi != null) {
                    content = messageUi.getContent();
                    send_time = messageUi.getSendTime();
                    message_id = messageUi.getMessageId();
                    sender_id = messageUi.getSenderId();
                    sender_name = messageUi.getSenderName();
                    // The enum getters can return null, so 0 is stored in that case instead of
                    // calling getVlaue on null.
                    message_type = messageUi.getMessageType() == null ? 0 : messageUi.getMessageType().getVlaue();
                    mime_type = messageUi.getMimeType() == null ? 0 : messageUi.getMimeType().getVlaue();
                }
                values.put("content", content);
                values.put("mime_type", mime_type);
                values.put("message_type", message_type);
                // The preview's send_status is always written as SEND_SUCCESS, whatever status the
                // remaining message has.
                values.put("send_status", SendStatus.SEND_SUCCESS.getVlaue());
                values.put("message_id", message_id);
                values.put("send_time", send_time);
                values.put("sender_id", sender_id);
                values.put("sender_name", sender_name);
                if (cursor != null && !cursor.isClosed()) {
                    cursor.close();
                }

                // Checks whether the chat row's message_id_chat_at points at one of the deleted
                // ids; if it does, the same update below clears that column to an empty string.
                c = mDatabase.query("chatroomtbl", null, "chat_id=? and message_id_chat_at in ("
                        + sb.toString() + ")", new String[]{chat_id}, null, null, null, null);
                if (c.moveToNext()) {
                    values.put("message_id_chat_at", "");
                }
                // The returned value is the number of chatroomtbl rows updated for this chat, not
                // the number of messages deleted.
                result = mDatabase.update("chatroomtbl", values, "chat_id=?", new String[]{chat_id});
            }
            if (c != null && !c.isClosed()) {
                c.close();
            }
        } catch (Exception e) {
            e.printStackTrace();
            return result;
        } finally {
            try {
                closeDatabase("deleteMessages");
            } catch (Exception e) {
            }
        }
        return result;
    }

    /**
     * Upserts by message_id: a probe query decides between update and insert. The result is the
     * affected-row count on the update path and the new row id on the insert path, or -1 if an
     * exception is caught.
     */
    public long addOrUpdateMessage(MessageEntity message) {
        ContentValues contentValues = MessageFactory.getInstance().buildContentValues(message);
        long result = -1;
        try {
            mDatabase = getSQLiteDatabase(0, "addMessage");
            Cursor cursor = mDatabase.query("messagetbl", null, "message_id=?", new String[]{message.getMessageId()},
                    null, null, null, null);

            if (cursor != null && cursor.getCount() > 0) {
                result = mDatabase.update("messagetbl", contentValues, "message_id=?", new String[]{message.getMessageId()});
            } else {
                result = mDatabase.insert("messagetbl", null,
                        contentValues);
            }
            if (cursor != null && !cursor.isClosed()) {
                cursor.close();
            }
        } catch (Exception e) {
            e.printStackTrace();
            return result;
        } finally {
            try {
                closeDatabase("addMessage");
            } catch (Exception e) {
            }
        }
        return result;
    }

    /**
     * Performs the same probe-then-update-or-insert steps as addOrUpdateMessage and uses the same
     * database tag, so the two return the same kinds of values.
     */
    public long addMessage(MessageEntity message) {
        ContentValues contentValues = MessageFactory.getInstance().buildContentValues(message);
        long result = -1;
        try {
            mDatabase = getSQLiteDatabase(0, "addMessage");
            Cursor cursor = mDatabase.query("messagetbl", null, "message_id=?", new String[]{message.getMessageId()},
                    null, null, null, null);

            if (cursor != null && cursor.getCount() > 0) {
                result = mDatabase.update("messagetbl", contentValues, "message_id=?", new String[]{message.getMessageId()});
            } else {
                result = mDatabase.insert("messagetbl", null,
                        contentValues);
            }
            if (cursor != null && !cursor.isClosed()) {
                cursor.close();
            }
        } catch (Exception e) {
            e.printStackTrace();
            return result;
        } finally {
            try {
                closeDatabase("addMessage");
            } catch (Exception e) {
            }
        }
        return result;
    }

    /**
     * 保存消息，并依据会话类型初始化未读人数与消息状态
     *
     * @param message
     * @return
     */
    public long addMessageAndInitStatus(MessageEntity message) {
        // The factory builds the base values first; the notice counts and message_status set below
        // overwrite whatever the factory put under those keys.
        ContentValues contentValues = MessageFactory.getInstance().buildContentValues(message);
        long result = -1;
        Cursor chatCursor = null;
        Cursor cursor = null;
        int chatType = 0;
        int showFlag = 0;
        try {
            mDatabase = getSQLiteDatabase(0, "addMessageAndInitStatus");
            // Reads the chat row and takes chatType and showFlag by column position 3 and 24, so
            // reordering chatroomtbl's columns changes what these hold. With several rows the last
            // one wins; with none, both stay 0.
            chatCursor = mDatabase.query("chatroomtbl", null, "chat_id=?",
                    new String[]{message.getChatId()}, null, null, null, null);
            while (chatCursor.moveToNext()) {
                chatType = chatCursor.getInt(3);
                showFlag = chatCursor.getInt(24);
            }
            if (chatCursor != null && !chatCursor.isClosed()) {
                chatCursor.close();
            }

            // Private chats get a notice count of 1. Discussion and colleague chats count the
            // chat's members whose active_status is "1". Any other type keeps the counts from the
            // factory values.
            if (chatType == ChatType.PRIVATE.getVlaue()) {
                contentValues.put("notice_count", 1);
            } else if (chatType == ChatType.DISCUSS.getVlaue() || chatType == ChatType.COLLEAGUE.getVlaue()) {
                chatCursor = mDatabase.query("chatmembertbl", null, "chat_id=? and active_status = ?", new String[]{message.getChatId(), "1"},
                        null, null, null);
                if (chatCursor != null) {
                    int count = chatCursor.getCount();
                    if (count > 0) {
                        // One is subtracted from the member count when it is positive: 5 active
                        // members give notice_count and total_count of 4, and 0 members stay 0.
                        count = count - 1;
                    }
                    contentValues.put("notice_count", count);
                    contentValues.put("total_count", count);
                }
                if (chatCursor != null && !chatCursor.isClosed()) {
                    chatCursor.close();
                }
            }

            // Only showFlag 1 makes the message UNREAD; any other value, including the 0 left when
            // the chat row is missing, stores IGNORE.
            contentValues.put("message_status", showFlag == 1 ? MessageStatus.UNREAD.getValue() : MessageStatus.IGNORE.getValue());
            cursor = mDatabase.query("messagetbl", null, "message_id=?", new String[]{message.getMessageId()},
                    null, null, null, null);
            // Inserts when the probe finds no row and updates otherwise, so the result is a row id
            // on insert or a row count on update.
            if (cursor != null && cursor.getCount() <= 0) {
                result = mDatabase.insert("messagetbl", null,
                        contentValues);
            } else {
                result = mDatabase.update("messagetbl", contentValues, "message_id=?", new String[]{message.getMessageId()});
            }
            if (cursor != null && !cursor.isClosed()) {
                cursor.close();
            }
        } catch (Exception e) {
            e.printStackTrace();
            return result;
        } finally {
            try {
                if (chatCursor != null && !chatCursor.isClosed()) {
                    chatCursor.close();
                }
                if (cursor != null && !cursor.isClosed()) {
                    cursor.close();
                }
                closeDatabase("addMessageAndInitStatus");
            } catch (Exception e) {
            }
        }
        return result;
    }

    /***
     * 依据消息ID获取发送人ID
     * @param messageId
     * @return
     */
    public String queryMessageSenderIdByMessageId(String messageId) {
        // Returns an empty string when the id has no row or when an exception is caught.
        Cursor cursor = null;
        String senderId = "";
        try {
            mDatabase = getSQLiteDatabase(1, "queryMessageSenderIdByMessageId");
            cursor = mDatabase.query("messagetbl", null, "message_id=?", new String[]{messageId},
                    null, null, null, null);
            if (cursor.moveToNext()) {
                senderId = cursor.getString(cursor.getColumnIndex("sender_id"));
            }
            if (cursor != null && !cursor.isClosed()) {
                cursor.close();
            }
        } catch (Exception e) {
            e.printStackTrace();
            return senderId;
        } finally {
            try {
                if (cursor != null && !cursor.isClosed()) {
                    cursor.close();
                }
                closeDatabase("queryMessageSenderIdByMessageId");
            } catch (Exception e) {
            }
        }
        return senderId;
    }

    /**
     * Upserts each entity in turn on one open database. The result is only the value from the last
     * message processed. A failure stops the loop, messages already written stay written, and the
     * caught exception returns the last value set, which is -1 if it happened on the first
     * message.
     */
    public long batchAddMessages(List<MessageEntity> messageList) {
        long result = -1;
        Cursor cursor = null;
        try {
            mDatabase = getSQLiteDatabase(0, "batchAddMessages");
            // A null list throws here inside the try block and ends as -1; an empty list skips the
            // loop and also returns -1.
            for (MessageEntity messageEntity : messageList) {
                ContentValues contentValues = MessageFactory.getInstance().buildContentValues(messageEntity);
                cursor = mDatabase.query("messagetbl", null, "message_id=?", new String[]{messageEntity.getMessageId()},
                        null, null, null, null);

                // Same probe-then-write rule as addMessageAndInitStatus: insert only when no row
                // has this message_id.
                if (cursor != null && cursor.getCount() <= 0) {
                    result = mDatabase.insert("messagetbl", null,
                            contentValues);
                } else {
                    result = mDatabase.update("messagetbl", contentValues, "message_id=?", new String[]{messageEntity.getMessageId()});
                }
                if (cursor != null && !cursor.isClosed()) {
                    cursor.close();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            return result;
        } finally {
            try {
                if (cursor != null && !cursor.isClosed()) {
                    cursor.close();
                }
                closeDatabase("batchAddMessages");
            } catch (Exception e) {
            }
        }
        return result;
    }

    /**
     * Moves every message from chatId to newChatId and returns the number of rows moved, 0 if none
     * match, or -1 on error.
     */
    public int updateMessage(String newChatId, String chatId) {
        int result = -1;
        try {
            mDatabase = getSQLiteDatabase(0, "updateMessage");

            ContentValues values = new ContentValues();
            values.put("chat_id", newChatId);

            result = mDatabase.update("messagetbl", values, "chat_id=?", new String[]{chatId});
        } catch (Exception e) {
            e.printStackTrace();
            return result;
        } finally {
            closeDatabase("updateMessage");
        }
        return result;
    }

    /**
     * Sets is_read to 1 on the message with this id; returns the rows changed or -1 on error.
     */
    public int updateMessageReadState(String messageId) {
        int result = -1;
        try {
            mDatabase = getSQLiteDatabase(0, "updateMessageReadState");

            ContentValues values = new ContentValues();
            values.put("is_read", 1);

            result = mDatabase.update("messagetbl", values, "message_id=?", new String[]{messageId});
        } catch (Exception e) {
            e.printStackTrace();
            return result;
        } finally {
            closeDatabase("updateMessageReadState");
        }
        return result;
    }

    /**
     * Sets message_status on every message whose id appears in messageIds, a comma-separated list
     * that parseIdList splits so each id is bound as a parameter instead of being spliced into the
     * SQL.
     */
    public long updateMessageState(String messageIds, int status) {
        long result = -1;
        try {
            mDatabase = getSQLiteDatabase(0, "updateMessageState");

            List<String> idList = parseIdList(messageIds);
            // An empty or null id string returns before any statement runs; the finally block
            // still closes the database.
            if (idList.isEmpty()) {
                return result;
            }
            // Builds one placeholder per id after the status argument. For status 3 and ids
            // "'m1','m2'", the SQL becomes message_id in (?,?) with bind arguments ["3", "m1",
            // "m2"].
            StringBuilder placeholders = new StringBuilder();
            String[] bindArgs = new String[idList.size() + 1];
            bindArgs[0] = status + "";
            for (int i = 0; i < idList.size(); i++) {
                placeholders.append(i == 0 ? "?" : ",?");
                bindArgs[i + 1] = idList.get(i);
            }
            String sqlMessageText = "update messagetbl set message_status=? where message_id in (" + placeholders.toString() + " )";
            mDatabase.execSQL(sqlMessageText, bindArgs);

        } catch (Exception e) {
            e.printStackTrace();
            return result;
        } finally {
            try {
                closeDatabase("updateMessageState");
            } catch (Exception e) {
            }
        }
        return result;
    }

    /**
     * Splits a comma-separated id list in which ids may be wrapped in single quotes, with a
     * doubled quote standing for one quote inside a quoted id. Example: "'a','b''c', d" gives [a,
     * b'c, d]. Null gives an empty list.
     */
    private static List<String> parseIdList(String ids) {
        List<String> result = new ArrayList<String>();
        if (ids == null) {
            return result;
        }
        StringBuilder token = new StringBuilder();
        boolean inQuote = false;
        boolean wasQuoted = false;
        for (int i = 0; i < ids.length(); i++) {
            char ch = ids.charAt(i);
            // Inside quotes every character, including commas and spaces, belongs to the id; only
            // a quote ends the quoted part.
            if (inQuote) {
                if (ch == '\'') {
                    // A quote directly followed by another quote is an escaped quote: one quote is
                    // appended and the index moves past the second one.
                    if (i + 1 < ids.length() && ids.charAt(i + 1) == '\'') {
                        token.append('\'');
                        i++;
                    } else {
                        inQuote = false;
                    }
                } else {
                    token.append(ch);
                }
            } else if (ch == '\'') {
                inQuote = true;
                wasQuoted = true;
            } else if (ch == ',') {
                // Empty unquoted segments, as in "a,,b", are dropped, while a quoted empty id ''
                // is kept as an empty string because wasQuoted is set.
                if (wasQuoted || token.length() > 0) {
                    result.add(token.toString());
                }
                token.setLength(0);
                wasQuoted = false;
            } else if (!Character.isWhitespace(ch)) {
                token.append(ch);
            }
        }
        // Adds the last token, since no comma follows it.
        if (wasQuoted || token.length() > 0) {
            result.add(token.toString());
        }
        return result;
    }

    /**
     * Marks the audio of one message as played by setting audio_read to 1; returns the rows
     * changed or -1 on error.
     */
    public long updateMessageAudioRead(String messageId) {
        long result = -1;
        try {
            mDatabase = getSQLiteDatabase(0, "updateMessageAudioRead");

            ContentValues values = new ContentValues();
            values.put("audio_read", 1);

            result = mDatabase.update("messagetbl", values, "message_id=?", new String[]{messageId});
        } catch (Exception e) {
            e.printStackTrace();
            return result;
        } finally {
            try {
                closeDatabase("updateMessageAudioRead");
            } catch (Exception e) {
            }
        }
        return result;
    }

    /**
     * Only lowers a message's notice_count: the update matches only when the stored value is
     * greater than noticeCount. With 5 stored, passing 3 stores 3 and returns 1; passing 6 changes
     * nothing and returns 0.
     */
    public int updateMessageUnRead(String messageId, int noticeCount) {
        int result = -1;
        try {
            mDatabase = getSQLiteDatabase(0, "updateMessageUnRead");

            ContentValues values = new ContentValues();
            values.put("notice_count", noticeCount);
            result = mDatabase.update("messagetbl", values, "message_id=? and notice_count >?",
                    new String[]{messageId, noticeCount + ""});

        } catch (Exception e) {
            e.printStackTrace();
            return result;
        } finally {
            closeDatabase("updateMessageUnRead");
        }
        return result;
    }

    /**
     * Links an attachment id to one message; returns the rows changed, 0 if the message does not
     * exist, or -1 on error.
     */
    public int updateAttachMessage(String messageId, String attachId) {
        int result = -1;
        try {
            mDatabase = getSQLiteDatabase(0, "updateAttachMessage");

            ContentValues values = new ContentValues();
            values.put("attach_id", attachId);
            result = mDatabase.update("messagetbl", values, "message_id=?",
                    new String[]{messageId});

        } catch (Exception e) {
            e.printStackTrace();
            return result;
        } finally {
            closeDatabase("updateAttachMessage");
        }
        return result;
    }

    /**
     * Replaces a message's id with newMessageId and sets its send time and send status in one
     * update, looked up by oldMessageId; returns 0 when no row has that old id.
     */
    public int updateSendMessage(String oldMessageId, String newMessageId, long sendTime,
                                 SendEntityStatus sendEntityStatus) {
        int result = -1;
        ContentValues values = new ContentValues();
        values.put("message_id", newMessageId);
        values.put("send_time", sendTime);
        values.put("send_status", sendEntityStatus.getValue());
        try {
            mDatabase = getSQLiteDatabase(0, "updateSendMessage");
            result = mDatabase.update("messagetbl", values, "message_id=?",
                    new String[]{oldMessageId});
        } catch (Exception e) {
            e.printStackTrace();
            return result;
        } finally {
            closeDatabase("updateSendMessage");
        }
        return result;
    }

    /**
     * Updates send status by message id, keeping the existing id.
     */
    public int updateSendMessage(String oldMessageId, long sendTime,
                                 SendEntityStatus sendEntityStatus) {
        int result = -1;
        ContentValues values = new ContentValues();
        // A sendTime of 0 or less leaves the stored send_time as it is and only the status
        // changes.
        if (sendTime > 0) {
            values.put("send_time", sendTime);
        }
        values.put("send_status", sendEntityStatus.getValue());
        try {
            mDatabase = getSQLiteDatabase(0, "updateSendMessage");
            result = mDatabase.update("messagetbl", values, "message_id=?",
                    new String[]{oldMessageId});
        } catch (Exception e) {
            e.printStackTrace();
            return result;
        } finally {
            closeDatabase("updateSendMessage");
        }
        return result;
    }

    /**
     * Returns the message with this id as a MessageUiVo, or null when there is none or an
     * exception is caught.
     */
    public MessageUiVo queryMessageUiById(String messageId) {
        Cursor cursor = null;
        MessageUiVo messageUi = null;
        try {
            mDatabase = getSQLiteDatabase(1, "queryMessageUiById");

            cursor = mDatabase.query("messagetbl", null, "message_id=?", new String[]{messageId}, null, null, null, null);
            while (cursor.moveToNext()) {
                messageUi = MessageFactory.getInstance().bulidMessageUiVo(cursor);
            }
            if (cursor != null && !cursor.isClosed()) {
                cursor.close();
            }
        } catch (Exception e) {
            e.printStackTrace();
            return messageUi;
        } finally {
            try {
                if (cursor != null && !cursor.isClosed()) {
                    cursor.close();
                }
                closeDatabase("queryMessageUiById");
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return messageUi;
    }

    /**
     * 查询最后一条聊天日志时间
     *
     * @param chatId
     * @return
     */
    public long queryLastChatRoomTime(String chatId) {
        // Returns the send_time of the chat's newest message, or 0 when the chat has no messages
        // or on error.
        Cursor cursor = null;
        long time = 0;
        try {
            mDatabase = getSQLiteDatabase(1, "queryLastChatRoomTime");
            cursor = mDatabase.query("messagetbl", null, "chat_id=?", new String[]{chatId}, null, null, " send_time desc ", "1");
            if (cursor != null && cursor.getCount() > 0) {
                while (cursor.moveToNext()) {
                    time = cursor.getLong(cursor.getColumnIndex("send_time"));
                }
            }
            if (cursor != null && !cursor.isClosed()) {
                cursor.close();
            }
        } catch (Exception e) {
            e.printStackTrace();
            return time;
        } finally {
            try {
                if (cursor != null && !cursor.isClosed()) {
                    cursor.close();
                }
                closeDatabase("queryLastChatRoomTime");
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return time;
    }

    /***
     * 根据ChatId和最后查询的一个xiaoyu消息进行处理
     * @param chatId
     * @param mime_type 消息类型 
     * @param keyword
     */
    public MessageUiVo queryExpandMessageUiVoByChatIdAndKeyword(String chatId, int mime_type, String keyword) {
        // Takes only the newest message in the chat with this mime type whose content contains the
        // keyword, and returns it only if its JSON content has "type" equal to "xiaoyu"; otherwise
        // it returns null.
        Cursor cursor = null;
        MessageUiVo result = null;
        try {
            mDatabase = getSQLiteDatabase(1, "queryExpandMessageUiVoByChatIdAndKeyword");

            // The keyword is wrapped in % for a LIKE match, so any % or _ it contains also act as
            // wildcards.
            cursor = mDatabase.query("messagetbl", null, "chat_id = ? and mime_type = ? and content like ? ",
                    new String[]{chatId, mime_type + "", "%" + keyword + "%"}, null, null, " send_time desc ", "1");

            if (cursor != null && cursor.getCount() > 0) {
                MessageUiVo messageUi = null;
                while (cursor.moveToNext()) {
                    messageUi = MessageFactory.getInstance().bulidMessageUiVo(cursor);
                    // Because the query has a limit of 1, only one row is tested; an older
                    // matching "xiaoyu" message is not reached when the newest match has another
                    // type.
                    if (TextUtils.equals("xiaoyu", MessageServiceUtil.getStringFromJson(messageUi.getContent(), "type"))) {
                        result = messageUi;
                        break;
                    }
                }
            }

            if (cursor != null && !cursor.isClosed()) {
                cursor.close();
            }
        } catch (Exception e) {
            e.printStackTrace();
            return result;
        } finally {
            try {
                if (cursor != null && !cursor.isClosed()) {
                    cursor.close();
                }
                closeDatabase("queryExpandMessageUiVoByChatIdAndKeyword");
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return result;
    }

    /***
     * 查找系统消息最后更新时间
     */
    public long querySysMsgLastTime() {
        // Reads only the send_time column of the newest system-chat message; returns 0 when there
        // is none.
        long result = 0;
        Cursor cursor = null;
        String chat_type = String.valueOf(ChatEntityType.SYS.getValue());
        try {
            mDatabase = getSQLiteDatabase(1, "querySysMsgLastTime");
            cursor = mDatabase.query("messagetbl", new String[]{"send_time"}, "chat_type= ?", new String[]{chat_type}, null, null, "send_time desc ", "1");
            if (cursor != null && cursor.getCount() > 0) {
                while (cursor.moveToNext()) {
                    result = cursor.getLong(0);
                }
            }

            if (cursor != null && !cursor.isClosed()) {
                cursor.close();
            }
        } catch (Exception e) {
            e.printStackTrace();
            return result;
        } finally {
            try {
                if (cursor != null && !cursor.isClosed()) {
                    cursor.close();
                }
                closeDatabase("querySysMsgLastTime");
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return result;
    }

    /***
     * 查询系统消息中发送时间最后一条
     * @return
     */
    public MessageUiVo querySystemMsgLast() {
        // Returns the newest system-chat message as a MessageUiVo, or null. The database returned
        // by getSQLiteDatabase is used directly, and closeDatabase is called with the tag passed
        // to it.
        Cursor cursor = null;
        MessageUiVo messageUiVo = null;
        String chat_type = String.valueOf(ChatEntityType.SYS.getValue());
        try {
            cursor = getSQLiteDatabase(1, "querySysMsgLastTime")
                    .query("messagetbl", null, "chat_type= ?", new String[]{chat_type}, null, null, "send_time desc ", "1");
            if (cursor != null && cursor.getCount() > 0 && cursor.moveToNext()) {
                messageUiVo = MessageFactory.getInstance().bulidMessageUiVo(cursor);
            }
            if (cursor != null) {
                cursor.close();
                // Setting the cursor to null after closing keeps the finally block from closing it
                // a second time.
                cursor = null;
            }
        } catch (Exception e) {
            e.printStackTrace();
            return messageUiVo;
        } finally {
            try {
                if (cursor != null) {
                    cursor.close();
                }
                closeDatabase("querySysMsgLastTime");
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return messageUiVo;
    }

    /**
     * 更新最近，正在发送和发送延迟5分钟的消息
     *
     * @param currentSendTime
     */
    public long updateSendingMessage(long currentSendTime) {

        // Marks as failed every message still in SENDING whose send_time is more than 300000 ms
        // (five minutes, per the method comment) before currentSendTime. With currentSendTime
        // 1,000,000, a sending message at 650,000 becomes SEND_FAIL and one at 750,000 is left
        // alone.
        long defaultSaft = 300000L;
        long nearTime = currentSendTime - defaultSaft;

        ContentValues values = new ContentValues();
        values.put("send_status", SendEntityStatus.SEND_FAIL.getValue());
        long result = 0;
        try {
            mDatabase = getSQLiteDatabase(0, "updateSendingMessage");
            // Returns the number of rows changed; unlike most updates here, the result starts at
            // 0, so an error also returns 0.
            result = mDatabase.update("messagetbl", values, "  send_status = ? and send_time < ? ",
                    new String[]{SendEntityStatus.SENDING.getValue() + "", nearTime + ""});
        } catch (Exception e) {
            e.printStackTrace();
            return result;
        } finally {
            closeDatabase("updateSendingMessage");
        }
        return result;
    }

    /**
     * 所有处于正在发送状态的消息-改为发送失败
     */
    public long updateSendingMessage() {
        // Marks every message in SENDING as SEND_FAIL, regardless of age; returns the number
        // changed, or 0 on error.
        ContentValues values = new ContentValues();
        values.put("send_status", SendEntityStatus.SEND_FAIL.getValue());
        long result = 0;
        try {
            mDatabase = getSQLiteDatabase(0, "updateSendingMessage");
            result = mDatabase.update("messagetbl", values, "send_status = ? ",
                    new String[]{SendEntityStatus.SENDING.getValue() + ""});
        } catch (Exception e) {
            e.printStackTrace();
            return result;
        } finally {
            closeDatabase("updateSendingMessage");
        }
        return result;
    }

    /**
     * 根据聊天会话ID查询分页消息
     *
     * @param chatId   会话ID
     * @param sendTime 发送时间
     * @param limit    页面大小
     * @return
     */
    public ArrayList<MessageUiVo> queryFirstPageMessagesByChatId(String chatId, long sendTime, int limit) {
        // Loads the first page of a chat, newest first: up to limit messages with send_time at or
        // before sendTime and after the chat's last clear time from CacheUtil, so cleared history
        // is excluded.
        Cursor cursor = null;
        ArrayList<MessageUiVo> list = new ArrayList<MessageUiVo>();
        try {
            mDatabase = getSQLiteDatabase(1, "queryFirstPageMessagesByChatId");
            // Example: with sendTime 900, clear time 100 and limit 20, this returns the newest 20
            // messages with times in (100, 900].
            cursor = mDatabase.query("messagetbl", null, "chat_id = ? and send_time <= ? and send_time > ? ",
                    new String[]{chatId, sendTime + "", CacheUtil.getInstance().getLastChatRoomOperateTime(chatId) + ""},
                    null, null, " send_time desc", limit + "");
            if (cursor != null && cursor.getCount() > 0) {
                while (cursor.moveToNext()) {
                    MessageUiVo messageUi = MessageFactory.getInstance().bulidMessageUiVo(cursor);
                    list.add(messageUi);
                }
            }
            if (cursor != null && !cursor.isClosed()) {
                cursor.close();
            }
        } catch (Exception e) {
            e.printStackTrace();
            return list;
        } finally {
            try {
                if (cursor != null && !cursor.isClosed()) {
                    cursor.close();
                }
                closeDatabase("queryFirstPageMessagesByChatId");
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return list;
    }

    /**
     * 根据聊天会话ID查询分页消息
     *
     * @param chatId   会话ID
     * @param sendTime 发送时间
     * @param limit    页面大小
     * @return
     */
    public ArrayList<MessageUiVo> queryPageMessagesByChatId(String chatId, long sendTime, int limit) {
        // Loads the next older page. The upper bound is strict here, so passing the oldest
        // send_time of the previous page does not return that message again.
        Cursor cursor = null;
        ArrayList<MessageUiVo> list = new ArrayList<MessageUiVo>();
        try {
            mDatabase = getSQLiteDatabase(1, "queryPageMessagesByChatId");
            cursor = mDatabase.query("messagetbl", null, "chat_id = ? and send_time < ? and send_time > ? ",
                    new String[]{chatId, sendTime + "", CacheUtil.getInstance().getLastChatRoomOperateTime(chatId) + ""},
                    null, null, " send_time desc", limit + "");
            if (cursor != null && cursor.getCount() > 0) {
                while (cursor.moveToNext()) {
                    MessageUiVo messageUi = MessageFactory.getInstance().bulidMessageUiVo(cursor);
                    list.add(messageUi);
                }
            }
            if (cursor != null && !cursor.isClosed()) {
                cursor.close();
            }
        } catch (Exception e) {
            e.printStackTrace();
            return list;
        } finally {
            try {
                if (cursor != null && !cursor.isClosed()) {
                    cursor.close();
                }
                closeDatabase("queryPageMessagesByChatId");
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return list;
    }

    /***
     * 依据会话ID查找最近的一条消息
     * @param chatId
     * @return
     */
    public MessageUiVo queryLastMessagesByChatId(String chatId) {
        // Returns the chat's newest message, or null when it has none; unlike the paging queries,
        // no clear-time bound is applied.
        Cursor cursor = null;
        MessageUiVo result = null;
        try {
            mDatabase = getSQLiteDatabase(1, "queryMessagesByChatId");
            cursor = mDatabase.query("messagetbl", null, "chat_id = ?", new String[]{chatId}, null, null, " send_time desc", "1");
            if (cursor != null && cursor.getCount() > 0 && cursor.moveToNext()) {
                result = MessageFactory.getInstance().bulidMessageUiVo(cursor);
            }
            if (cursor != null && !cursor.isClosed()) {
                cursor.close();
            }
        } catch (Exception e) {
            e.printStackTrace();
            return result;
        } finally {
            try {
                if (cursor != null && !cursor.isClosed()) {
                    cursor.close();
                }
                closeDatabase("queryMessagesByChatId");
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return result;
    }

    /**
     * Looks up one message only when it is in the given chat; returns null when the id belongs to
     * another chat or does not exist.
     */
    public MessageUiVo queryMessagesByChatIdAndMessageId(String chatId, String messageId) {
        Cursor cursor = null;
        MessageUiVo result = null;
        try {
            mDatabase = getSQLiteDatabase(1, "queryMessagesByChatId");
            cursor = mDatabase.query("messagetbl", null, "chat_id = ? and message_id = ?", new String[]{chatId,messageId}, null, null, " send_time desc", "1");
            if (cursor != null && cursor.getCount() > 0 && cursor.moveToNext()) {
                result = MessageFactory.getInstance().bulidMessageUiVo(cursor);
            }
            if (cursor != null && !cursor.isClosed()) {
                cursor.close();
            }
        } catch (Exception e) {
            e.printStackTrace();
            return result;
        } finally {
            try {
                if (cursor != null && !cursor.isClosed()) {
                    cursor.close();
                }
                closeDatabase("queryMessagesByChatId");
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return result;
    }

    /**
     * Returns all of a chat's messages, newest first, with no limit and no clear-time filter.
     */
    public ArrayList<MessageUiVo> queryMessagesByChatId(String chatId) {
        Cursor cursor = null;
        ArrayList<MessageUiVo> list = new ArrayList<MessageUiVo>();
        try {
            mDatabase = getSQLiteDatabase(1, "queryMessagesByChatId");
            cursor = mDatabase.query("messagetbl", null, "chat_id = ?", new String[]{chatId}, null, null, " send_time desc", null);
            if (cursor != null && cursor.getCount() > 0) {
                while (cursor.moveToNext()) {
                    MessageUiVo messageUi = MessageFactory.getInstance().bulidMessageUiVo(cursor);
                    list.add(messageUi);
                }
            }
            if (cursor != null && !cursor.isClosed()) {
                cursor.close();
            }
        } catch (Exception e) {
            e.printStackTrace();
            return list;
        } finally {
            try {
                if (cursor != null && !cursor.isClosed()) {
                    cursor.close();
                }
                closeDatabase("queryMessagesByChatId");
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return list;
    }

    /**
     * Builds the list of unread incoming messages by loading the whole chat and filtering in Java
     * rather than in SQL.
     */
    public ArrayList<MessageUiVo> queryUnReadMessagesByChatId(String chatId) {
        Cursor cursor = null;
        ArrayList<MessageUiVo> list = new ArrayList<MessageUiVo>();
        try {
            mDatabase = getSQLiteDatabase(1, "queryUnReadMessagesByChatId");
            cursor = mDatabase.query("messagetbl", null, "chat_id = ?", new String[]{chatId}, null, null, " send_time desc", null);
            if (cursor != null && cursor.getCount() > 0) {
                while (cursor.moveToNext()) {
                    MessageUiVo messageUi = MessageFactory.getInstance().bulidMessageUiVo(cursor);
                    // Messages whose sender is the current user, per CacheUtil, are never counted
                    // as unread.
                    if (TextUtils.equals(CacheUtil.getInstance().getUserId(), messageUi.getSenderId())) {
                        continue;
                    }
                    // This status check uses the MessageStatus from the bean package, not the
                    // entity MessageStatus imported above; rows with NONE or UNREAD are kept.
                    if (messageUi.getMessageStatus() == com.velnevik.icolleague2.cmp.message.service.bean.MessageStatus.NONE.getValue() ||
                            messageUi.getMessageStatus() == com.velnevik.icolleague2.cmp.message.service.bean.MessageStatus.UNREAD.getValue()) {
                        list.add(messageUi);
                    }
                }
            }
            if (cursor != null && !cursor.isClosed()) {
                cursor.close();
            }
        } catch (Exception e) {
            e.printStackTrace();
            return list;
        } finally {
            try {
                if (cursor != null && !cursor.isClosed()) {
                    cursor.close();
                }
                closeDatabase("queryUnReadMessagesByChatId");
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return list;
    }


    /***
     * 查询最近一条系统消息（不含message_type为2的消息）
     * @return
     */
    public MessageUiVo queryRcentSysMessage() {
        // Returns the newest system-chat message whose message_type is not 2, or null.
        Cursor cursor = null;
        MessageUiVo result = null;
        String chat_type = String.valueOf(ChatEntityType.SYS.getValue());
        try {
            mDatabase = getSQLiteDatabase(1, "queryRcentSysMessage");
            cursor = mDatabase.query("messagetbl", null, " chat_type = ? and message_type!=2", new String[]{chat_type}, null, null, " send_time desc", "1");
            if (cursor != null && cursor.getCount() > 0) {
                while (cursor.moveToNext()) {
                    result = MessageFactory.getInstance().bulidMessageUiVo(cursor);
                }
            }
            if (cursor != null && !cursor.isClosed()) {
                cursor.close();
            }
        } catch (Exception e) {
            e.printStackTrace();
            return result;
        } finally {
            try {
                if (cursor != null && !cursor.isClosed()) {
                    cursor.close();
                }
                closeDatabase("queryRcentSysMessage");
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return result;
    }

    /***
     * 修改系统消息角标数量-已查看
     * @return
     */
    public long updateSysMessageBadgeNum() {
        // Marks every system-chat message as read and returns the number of rows changed, or -1 on
        // error.
        final int STATUS_READ = 1;
        int result = -1;
        try {
            mDatabase = getSQLiteDatabase(0, "updateSysMessageBadgeNum");
            ContentValues values = new ContentValues();
            values.put("is_read", STATUS_READ);
            // Rows are matched here by ChatType.SYS, while other system-message methods here use
            // ChatEntityType.SYS, so both enums must yield the same value for these to reach the
            // same rows.
            result = mDatabase.update("messagetbl", values, "chat_type=?", new String[]{ChatType.SYS.getVlaue() + ""});
        } catch (Exception e) {
            e.printStackTrace();
            return -1;
        } finally {
            closeDatabase("updateSysMessageBadgeNum");
        }
        return result;
    }

    /***
     * 查询系统消息通知数的总和
     * @return
     */
    public synchronized int queryTotalChatNoticeCount() {
        // Adds up notice_count over system-chat messages whose message_type is not 2; the
        // aggregate query gives one row, whose value is read by position.
        Cursor cursor = null;
        int sum = 0;
        try {
            mDatabase = getSQLiteDatabase(1, "queryTotalChatNoticeCount");
            cursor = mDatabase.query("messagetbl", new String[]{" sum(notice_count) "},
                    " chat_type = ? and message_type!=2 ", new String[]{"" + ChatType.SYS.getVlaue()}, null, null, null);
            if (cursor != null && cursor.getCount() > 0) {
                while (cursor.moveToNext()) {
                    sum = cursor.getInt(0);
                }
            }
            if (cursor != null && !cursor.isClosed()) {
                cursor.close();
            }
        } catch (Exception e) {
            e.printStackTrace();
            return sum;
        } finally {
            try {
                if (cursor != null && !cursor.isClosed()) {
                    cursor.close();
                }
                closeDatabase("queryTotalChatNoticeCount");
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return sum;
    }

    /**
     * 根据系统消息ID更新其状态值并置为已读
     *
     * @return
     */
    public long updateSysMsgStatus(String sysMsgId, String messageStatus) {
        // Sets message_status and marks read the message whose sys_msg_id equals sysMsgId; returns
        // the rows changed, or -1 if an exception is caught.
        final int STATUS_READ = 1;
        int result = -1;
        try {
            mDatabase = getSQLiteDatabase(1, "querySysMessageList");
            ContentValues values = new ContentValues();
            values.put("message_status", messageStatus);
            values.put("is_read", STATUS_READ);
            result = mDatabase.update("messagetbl", values, "sys_msg_id=?", new String[]{sysMsgId});
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            closeDatabase("updateSysMessageList");
        }
        return result;
    }

    /**
     * 依据业务ID更新系统消息状态值并置为已读
     *
     * @return
     */
    public long updateSysMessageList2(String sysMsgId, String messageStatus) {
        // Finds a system message by the id inside its JSON content rather than by a column, and
        // then updates that row by message_id.
        Cursor cursor = null;
        String chat_type = String.valueOf(ChatEntityType.SYS.getValue());
        StringBuilder command_type = new StringBuilder();
        // Builds the comma-separated command type list NOTIFY, TRANSFER_CHAT, INVIT, APPLY,
        // ADD_FRIENDS for an IN clause; these enum values are written into the SQL text, while
        // chat_type stays a bound argument.
        command_type.append(CommandType.NOTIFY.getVlaue())
                .append(",").append(CommandType.TRANSFER_CHAT.getVlaue())
                .append(",").append(CommandType.INVIT.getVlaue())
                .append(",").append(CommandType.APPLY.getVlaue())
                .append(",").append(CommandType.ADD_FRIENDS.getVlaue());
        long result = -1;
        try {
            mDatabase = getSQLiteDatabase(1, "querySysMessageList");

            cursor = mDatabase.query("messagetbl", null, " chat_type = ? AND " + String.format(" command_type IN (%s)", command_type.toString()),
                    new String[]{chat_type}, null, null, " send_time desc", null);
            String id = "";
            if (cursor != null && cursor.getCount() > 0) {
                while (cursor.moveToNext()) {
                    String content = cursor.getString(cursor.getColumnIndex("content"));
                    // Each candidate row's content is parsed with Gson into SysInfoBean. Rows are
                    // scanned newest first, so the newest message carrying this business id is the
                    // one updated. A row that fails to parse ends the method through the catch
                    // block with -1.
                    SysInfoBean sysInfo = new Gson().fromJson(content, SysInfoBean.class);
                    if (sysInfo.id != null && sysInfo.id.equals(sysMsgId)) {//比较业务ID
                        id = cursor.getString(cursor.getColumnIndex("message_id"));
                        break;
                    }
                }
            }
            // If no row carries the business id, nothing is updated and -1 is returned.
            if (!TextUtils.isEmpty(id)) {
                ContentValues values = new ContentValues();
                values.put("message_status", messageStatus);
                values.put("is_read", 1);
                result = mDatabase.update("messagetbl", values, "message_id=?", new String[]{id});
            }
            if (cursor != null && !cursor.isClosed()) {
                cursor.close();
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            closeDatabase("updateSysMessageList");
        }
        return result;
    }

    public void delSysMessageList() {
        // Deletes every system-chat message with one of the five listed command types; other
        // system messages stay.
        String chat_type = String.valueOf(ChatEntityType.SYS.getValue());
        StringBuilder command_type = new StringBuilder();
        command_type.append(CommandType.NOTIFY.getVlaue())
                .append(",").append(CommandType.TRANSFER_CHAT.getVlaue())
                .append(",").append(CommandType.INVIT.getVlaue())
                .append(",").append(CommandType.APPLY.getVlaue())
                .append(",").append(CommandType.ADD_FRIENDS.getVlaue());
        try {
            mDatabase = getSQLiteDatabase(0, "delSysMessageList");
            mDatabase.delete("messagetbl", " chat_type = ? AND " + String.format(" command_type IN (%s)", command_type.toString()), new String[]{chat_type});
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            closeDatabase("delSysMessageList");
        }
    }

    public ArrayList<MessageUiVo> querySysMessageList() {
        // Lists the system-chat messages with the same five command types, newest first.
        Cursor cursor = null;
        String chat_type = String.valueOf(ChatEntityType.SYS.getValue());
        StringBuilder command_type = new StringBuilder();
        command_type.append(CommandType.NOTIFY.getVlaue())
                .append(",").append(CommandType.TRANSFER_CHAT.getVlaue())
                .append(",").append(CommandType.INVIT.getVlaue())
                .append(",").append(CommandType.APPLY.getVlaue())
                .append(",").append(CommandType.ADD_FRIENDS.getVlaue());

        ArrayList<MessageUiVo> list = new ArrayList<MessageUiVo>();
        try {
            mDatabase = getSQLiteDatabase(1, "querySysMessageList");
            cursor = mDatabase.query("messagetbl", null, " chat_type = ? AND " + String.format(" command_type IN (%s)", command_type.toString()),
                    new String[]{chat_type}, null, null, " send_time desc", null);
            if (cursor != null && cursor.getCount() > 0) {
                while (cursor.moveToNext()) {
                    MessageUiVo messageUi = MessageFactory.getInstance().bulidMessageUiVo(cursor);
                    list.add(messageUi);
                }
            }
            if (cursor != null && !cursor.isClosed()) {
                cursor.close();
            }
        } catch (Exception e) {
            e.printStackTrace();
            return list;
        } finally {
            try {
                if (cursor != null && !cursor.isClosed()) {
                    cursor.close();
                }
                closeDatabase("querySysMessageList");
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return list;
    }

    /***
     * 查询未读系统消息数量（不含message_type为2的消息）
     * @return
     */
    public int queryUnreadSysMessageNum() {
        // Counts unread system-chat messages whose message_type is not 2 by loading the matching
        // rows and taking the cursor's count; returns 0 on error.
        Cursor cursor = null;
        String chat_type = String.valueOf(ChatEntityType.SYS.getValue());
        int result = 0;
        try {
            mDatabase = getSQLiteDatabase(1, "queryUnreadSysMessageNum");
            cursor = mDatabase.query("messagetbl", null, " is_read = ? and chat_type = ? and message_type!=2",
                    new String[]{"0", chat_type}, null, null, " send_time desc", null);
            if (cursor != null && cursor.getCount() > 0) {
                result = cursor.getCount();
            }
            if (cursor != null && !cursor.isClosed()) {
                cursor.close();
            }
        } catch (Exception e) {
            e.printStackTrace();
            return result;
        } finally {
            try {
                if (cursor != null && !cursor.isClosed()) {
                    cursor.close();
                }
                closeDatabase("queryUnreadSysMessageNum");
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return result;
    }

    /**
     * Searches sender names and content for the keyword across chats, with extra conditions from
     * the filter object; results are ordered by chat_id so each chat's hits are grouped.
     */
    public ArrayList<MessageUiVo> queryMessagesByKeyWord(String keyword, SearchFliterVo vo) {
        Cursor cursor = null;
        ArrayList<MessageUiVo> list = new ArrayList<MessageUiVo>();
        ArrayList<String> args = new ArrayList<String>();
        args.add("%" + keyword + "%");
        args.add("%" + keyword + "%");
        // The filter's arguments follow the two LIKE arguments, so the placeholders in
        // vo.toSelection must appear in the same order as vo.toSelectionArg returns them.
        args.addAll(vo.toSelectionArg());
        try {
            mDatabase = getSQLiteDatabase(1, "queryMessagesByKeyWord");
            // vo.toSelection is appended directly after the parenthesized clause, so any non-empty
            // value must begin with a connector such as and.
            cursor = mDatabase.query("messagetbl", null, " " +
                            "(sender_name like ? or content like ? ) " + vo.toSelection(),
                    args.toArray(new String[0]), null, null, " chat_id desc", null);
            if (cursor != null && cursor.getCount() > 0) {
                while (cursor.moveToNext()) {
                    MessageUiVo messageUi = MessageFactory.getInstance().bulidMessageUiVo(cursor);
                    list.add(messageUi);
                }
            }
            if (cursor != null && !cursor.isClosed()) {
                cursor.close();
            }
        } catch (Exception e) {
            e.printStackTrace();
            return list;
        } finally {
            try {
                if (cursor != null && !cursor.isClosed()) {
                    cursor.close();
                }
                closeDatabase("queryMessagesByKeyWord");
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return list;
    }

    /**
     * Searches one chat for the keyword in either content or sender name, newest first; the
     * arguments follow the placeholder order: chat id, then the keyword twice.
     */
    public ArrayList<MessageUiVo> queryMessagesByKeyWord(String keyword, String chatId) {
        Cursor cursor = null;
        ArrayList<MessageUiVo> list = new ArrayList<MessageUiVo>();
        try {
            ArrayList<String> args = new ArrayList<String>();
            args.add(chatId);
            args.add("%" + keyword + "%");
            args.add("%" + keyword + "%");

            mDatabase = getSQLiteDatabase(1, "queryMessagesByKeyWord");
            cursor = mDatabase.query("messagetbl", null, " chat_id =? " +
                            "and ( content like ? or sender_name like ? ) ",
                    args.toArray(new String[0]), null, null, " send_time desc", null);
            if (cursor != null && cursor.getCount() > 0) {
                while (cursor.moveToNext()) {
                    MessageUiVo messageUi = MessageFactory.getInstance().bulidMessageUiVo(cursor);
                    list.add(messageUi);
                }
            }
            if (cursor != null && !cursor.isClosed()) {
                cursor.close();
            }
        } catch (Exception e) {
            e.printStackTrace();
            return list;
        } finally {
            try {
                if (cursor != null && !cursor.isClosed()) {
                    cursor.close();
                }
                closeDatabase("queryMessagesByKeyWord");
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return list;
    }

    /**
     * Returns one sender's messages in one chat, newest first.
     */
    public ArrayList<MessageUiVo> queryMessagesBySenderId(String senderId, String chatId) {
        Cursor cursor = null;
        ArrayList<MessageUiVo> list = new ArrayList<MessageUiVo>();
        try {
            ArrayList<String> args = new ArrayList<String>();
            args.add(chatId);
            args.add(senderId);


            mDatabase = getSQLiteDatabase(1, "queryMessagesByKeyWord");
            cursor = mDatabase.query("messagetbl", null, " chat_id =? " +
                            "and sender_id=? ",
                    args.toArray(new String[0]), null, null, " send_time desc",
                    null);
            if (cursor != null && cursor.getCount() > 0) {
                while (cursor.moveToNext()) {
                    MessageUiVo messageUi = MessageFactory.getInstance().bulidMessageUiVo(cursor);
                    list.add(messageUi);
                }
            }
            if (cursor != null && !cursor.isClosed()) {
                cursor.close();
            }
        } catch (Exception e) {
            e.printStackTrace();
            return list;
        } finally {
            try {
                if (cursor != null && !cursor.isClosed()) {
                    cursor.close();
                }
                closeDatabase("queryMessagesByKeyWord");
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return list;
    }

    /**
     * Searches chat logs for text messages (mime_type 0 and command type CHATING or CHATING_AT)
     * whose contentFormat or sender name contains the keyword.
     */
    public List<MessageUiVo> queryMessagesLogByKeyWord(String keyword, String chatId) {
        Cursor cursor = null;
        List<MessageUiVo> list = new ArrayList<MessageUiVo>();
        try {
            ArrayList<String> args = new ArrayList<String>();
            String selection = null;
            // The chat id is added first only when a chat is given, which matches the extra
            // leading placeholder in that selection: 5 arguments with a chat id, 4 without.
            if (!TextUtils.isEmpty(chatId)) {
                args.add(chatId);
                selection = " chat_id =? and mime_type=0 and (command_type=? or command_type=?) " +
                        "and ( contentFormat like ? or sender_name like ?) ";
            } else {
                // Without a chat id the search runs over chat types 1 to 4 as listed in the
                // condition.
                selection = " (chat_type=1 or chat_type=2 or chat_type=3 or chat_type=4) and mime_type=0 and (command_type=? or command_type=?) " +
                        "and ( contentFormat like ? or sender_name like ?) ";
            }
            args.add("" + CommandType.CHATING.getVlaue());
            args.add("" + CommandType.CHATING_AT.getVlaue());
            args.add("%" + keyword + "%");
            args.add("%" + keyword + "%");

            mDatabase = getSQLiteDatabase(1, "queryMessagesByKeyWord");
            cursor = mDatabase.query("messagetbl", null, selection,
                    args.toArray(new String[0]), null, null, " send_time desc", null);
            if (cursor != null && cursor.getCount() > 0) {
                while (cursor.moveToNext()) {
                    MessageUiVo messageUi = MessageFactory.getInstance().bulidMessageUiVo(cursor);
                    list.add(messageUi);
                }
            }
            if (cursor != null && !cursor.isClosed()) {
                cursor.close();
            }
        } catch (Exception e) {
            e.printStackTrace();
            return list;
        } finally {
            try {
                if (cursor != null && !cursor.isClosed()) {
                    cursor.close();
                }
                closeDatabase("queryMessagesByKeyWord");
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return list;
    }

    /**
     * Searches one chat for file messages (MimeEntityType.APPLICATION) whose file_name contains
     * the keyword, newest first.
     */
    public List<MessageUiVo> queryMessagesLogFileByKeyWord(String keyword, String chatId) {
        Cursor cursor = null;
        List<MessageUiVo> list = new ArrayList<MessageUiVo>();
        try {
            ArrayList<String> args = new ArrayList<String>();
            args.add(chatId);
            args.add(MimeEntityType.APPLICATION.getValue() + "");
            args.add("%" + keyword + "%");

            mDatabase = getSQLiteDatabase(1, "queryMessagesByKeyWord");
            cursor = mDatabase.query("messagetbl", null, " chat_id =?" +
                            " and mime_type=? and (file_name like ?) ",
                    args.toArray(new String[0]), null, null, " send_time desc", null);
            if (cursor != null && cursor.getCount() > 0) {
                while (cursor.moveToNext()) {
                    MessageUiVo messageUi = MessageFactory.getInstance().bulidMessageUiVo(cursor);
                    list.add(messageUi);
                }
            }
            if (cursor != null && !cursor.isClosed()) {
                cursor.close();
            }
        } catch (Exception e) {
            e.printStackTrace();
            return list;
        } finally {
            try {
                if (cursor != null && !cursor.isClosed()) {
                    cursor.close();
                }
                closeDatabase("queryMessagesByKeyWord");
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return list;
    }

    /**
     * Returns a chat's image and video messages, newest first, for a media log; no keyword is
     * applied.
     */
    public List<MessageUiVo> queryMessagesLogImages(String chatId) {
        Cursor cursor = null;
        List<MessageUiVo> list = new ArrayList<MessageUiVo>();
        try {
            ArrayList<String> args = new ArrayList<String>();
            args.add(chatId);
            args.add(MimeEntityType.IMAGE.getValue() + "");
            args.add(MimeEntityType.VIDEO.getValue() + "");


            mDatabase = getSQLiteDatabase(1, "queryMessagesByKeyWord");
            cursor = mDatabase.query("messagetbl", null, " chat_id =?" +
                            " and (mime_type=? or mime_type=?)",
                    args.toArray(new String[0]), null, null, " send_time desc", null);
            if (cursor != null && cursor.getCount() > 0) {
                while (cursor.moveToNext()) {
                    MessageUiVo messageUi = MessageFactory.getInstance().bulidMessageUiVo(cursor);
                    list.add(messageUi);
                }
            }
            if (cursor != null && !cursor.isClosed()) {
                cursor.close();
            }
        } catch (Exception e) {
            e.printStackTrace();
            return list;
        } finally {
            try {
                if (cursor != null && !cursor.isClosed()) {
                    cursor.close();
                }
                closeDatabase("queryMessagesByKeyWord");
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return list;
    }

    /**
     * * 1、记录清空日志 2、清空聊天列表中该会话的内容 3、删除聊天日志
     *
     * @param chatId
     * @return
     */
    public long deleteMessageByChatRoom(String chatId) {
        // Clears a chat: it records the clear in msgclearlogtbl, blanks the chat list preview and
        // deletes all of the chat's messages, returning the number of messages deleted or -1 on
        // error.
        Cursor cursor = null;
        long result = -1;
        try {
            mDatabase = getSQLiteDatabase(1, "deleteMessageByChatRoom");
            ContentValues values = new ContentValues();
            long lastChatRoomOperateTime = System.currentTimeMillis();//标识删除日志时间点
            // The clear time is stored in CacheUtil before any database write, and the paging
            // queries use it as their lower bound; it stays set even when a later step fails.
            CacheUtil.getInstance().setLastChatRoomOperateTime(chatId, lastChatRoomOperateTime);
            values.put("last_operate_time", lastChatRoomOperateTime);//设置过滤标识
            //1、存储清空最近日志记录
            cursor = mDatabase.query("messagetbl", null, " chat_id = ? ", new String[]{chatId},
                    null, null, " send_time desc ", "1");
            // last_message_time becomes the send_time of the chat's newest message, or stays the
            // current time when the chat is empty. Example: clear at 9000 with newest message at
            // 5000 stores last_operate_time 9000 and last_message_time 5000.
            if (cursor != null && cursor.getCount() > 0) {
                while (cursor.moveToNext()) {
                    lastChatRoomOperateTime = cursor.getLong(cursor.getColumnIndex("send_time"));
                }
            }
            if (cursor != null && !cursor.isClosed()) {
                cursor.close();
            }
            values.put("last_message_time", lastChatRoomOperateTime);//清空日志最后时间
            //1.1、根据聊天室ID查询已经清空日志情况
            cursor = mDatabase.query("msgclearlogtbl", null, " chat_id =?", new String[]{chatId}, null, null, null, null);
            // msgclearlogtbl keeps one record per chat: an existing record is updated and
            // otherwise one is inserted with the chat_id added.
            if (cursor != null && cursor.getCount() > 0) {
                mDatabase.update("msgclearlogtbl", values, "chat_id=?", new String[]{chatId});
            } else {
                values.put("chat_id", chatId);
                mDatabase.insert("msgclearlogtbl", null, values);
            }
            if (cursor != null && !cursor.isClosed()) {
                cursor.close();
            }
            //2、清空聊天列表中该会话的最后消息内容
            values = new ContentValues();
            // The preview fields are set to empty strings, including notice_count and mime_type,
            // rather than to 0.
            values.put("content", "");
            values.put("notice_count", "");
            values.put("mime_type", "");
            // This update's count is overwritten by the delete that follows, so the method returns
            // the number of deleted messages.
            result = mDatabase.update("chatroomtbl", values, " chat_id = ? ", new String[]{chatId});
            //3、删除聊天日志
            result = mDatabase.delete("messagetbl", "chat_id = ? ", new String[]{chatId});
        } catch (Exception e) {
            // The exception is not printed on this path; the method returns the last result
            // assigned, -1 if the failure came before the final delete.
            return result;
        } finally {
            try {
                if (cursor != null && !cursor.isClosed()) {
                    cursor.close();
                }
                closeDatabase("deleteMessageByChatRoom");
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return result;
    }

    /***
     * 依据chatId获取最后删除消息的时间
     * @return
     */
    public long getMessageOperateime(String chatId) {
        // Returns the last_message_time stored when the chat was last cleared, or -1 when the chat
        // has never been cleared or an exception is caught.
        Cursor cursor = null;
        long time = -1;
        try {
            mDatabase = getSQLiteDatabase(1, "getMessageOperateime");
            cursor = mDatabase.query("msgclearlogtbl", new String[]{"last_message_time"}, " chat_id =?",
                    new String[]{chatId}, null, null, null, null);
            if (cursor != null && cursor.getCount() > 0) {
                while (cursor.moveToNext()) {
                    time = cursor.getLong(cursor.getColumnIndex("last_message_time"));
                }
            }
            if (cursor != null && !cursor.isClosed()) {
                cursor.close();
            }
        } catch (Exception e) {
            e.printStackTrace();
            return time;
        } finally {
            try {
                if (cursor != null && !cursor.isClosed()) {
                    cursor.close();
                }
                closeDatabase("getMessageOperateime");
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return time;
    }
}
