/*
 * Reads and writes the chatroomtbl conversation table, with some methods also touching messagetbl
 * and chatmembertbl, through a lazily created shared instance. Every method follows the same
 * pattern: it stores a handle from getSQLiteDatabase in the inherited mDatabase field, runs its
 * insert, update, delete or query, and closes the handle in a finally block. Write paths open with
 * argument 0, and most read paths open with 1. Row building and row reading are delegated to
 * ChatFactory and SynChatMessageFactory, so column mapping lives there. Failures are printed and
 * turned into a -1, 0, null or empty result instead of being thrown.
 */
package com.velnevik.icolleague2.cmp.message.service.sqlite3;

import android.content.ContentValues;
import android.text.TextUtils;

import com.velnevik.icolleague2.cmp.message.service.core.MessageSubject;
import com.velnevik.icolleague2.cmp.message.service.entity.ChatEntityType;
import com.velnevik.icolleague2.cmp.message.service.entity.ChatRoomEntity;
import com.velnevik.icolleague2.cmp.message.service.entity.MessageEntityType;
import com.velnevik.icolleague2.cmp.message.service.entity.MimeEntityType;
import com.velnevik.icolleague2.cmp.message.service.entity.SendEntityStatus;
import com.velnevik.icolleague2.cmp.message.service.vo.ChatRoomUiVo;
import com.velnevik.icolleague2.cmp.message.service.vo.MessageUiVo;
import com.velnevik.icolleague2.cmp.message.service.vo.SynChatMessageVo;
import com.velnevik.icolleague2.message.httpservice.bean.ChatDetailBean;
import com.velnevik.icolleague2.utils.CacheUtil;
import com.velnevik.icolleague2.utils.cmp.message.ChatRoomVo;
import com.velnevik.icolleague2.utils.cmp.message.ChatType;
import com.velnevik.icolleague2.utils.sqlite3.BaseDBUtil;

import java.util.ArrayList;
import java.util.List;

import net.sqlcipher.Cursor;

/**
 * 会话表 chatroomtbl 的数据库操作
 */
public class ChatDBUtil extends BaseDBUtil {

    /**
     * Private so that instances come only from getInstance.
     */
    private ChatDBUtil() {
    }

    /**
     * The single shared instance, created on the first call to getInstance.
     */
    private static ChatDBUtil chatInstance;

    /**
     * Double-checked creation: the unsynchronized null test skips the lock once the instance
     * exists, and the second test inside the lock stops two racing threads from each building one.
     */
    public static ChatDBUtil getInstance() {
        if (chatInstance == null) {
            synchronized (ChatDBUtil.class) {
                if (chatInstance == null) {
                    chatInstance = new ChatDBUtil();
                }
            }
        }
        return chatInstance;
    }


    /**
     * Inserts one row built by ChatFactory from the entity and returns the new row id. On any
     * exception it returns -1, and the database is closed either way.
     */
    public long addChatRoom(ChatRoomEntity vo) {
        ContentValues contentValues = ChatFactory.getInstance().setContentValues(vo);
        try {
            mDatabase = getSQLiteDatabase(0, "addChatRoom");
            return mDatabase.insert("chatroomtbl", null, contentValues);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            closeDatabase("addChatRoom");
        }
        return -1;
    }

    /**
     * Lowers notice_count by one on every row whose message_id equals the argument. It reports
     * nothing back, and exceptions thrown by the close step are caught separately.
     */
    public void updateChatRoom(String messageId) {
        Cursor cursor = null;
        try {
            mDatabase = getSQLiteDatabase(0, "updateChatRoom");
            String sql = " update chatroomtbl SET notice_count=notice_count-1 where message_id=?";
            mDatabase.execSQL(sql, new String[]{messageId});
            if (cursor != null && !cursor.isClosed()) {
                cursor.close();
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            try {
                closeDatabase("updateChatRoom");
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Applies caller-built column values to the row with this chat_id and returns the updated row
     * count. A null values object or an empty id returns -1 before the database is opened.
     */
    public long updateChatRoom(String chatId, ContentValues values) {
        if (null == values || TextUtils.isEmpty(chatId)) {
            return -1;
        }
        try {
            mDatabase = getSQLiteDatabase(0, "updateChatRoom");
            return mDatabase.update("chatroomtbl", values, "chat_id=?", new String[]{chatId});
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            closeDatabase("updateChatRoom");
        }
        return -1;
    }

    /**
     * Re-keys a conversation by overwriting chat_id with the new id. Only chatroomtbl is changed
     * here; messagetbl and chatmembertbl rows are left as they are.
     */
    public long updateChatRoom(String chatId, String chatIdNew) {
        ContentValues cv = new ContentValues();
        try {
            cv.put("chat_id", chatIdNew);
            mDatabase = getSQLiteDatabase(0, "updateChatRoom");
            return mDatabase.update("chatroomtbl", cv, "chat_id=?", new String[]{chatId});
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            closeDatabase("updateChatRoom");
        }
        return -1;
    }

    /**
     * Same re-keying as the two-id overload, but also replaces the title in the same update.
     */
    public long updateChatRoom(String chatId, String chatIdNew, String title) {
        ContentValues cv = new ContentValues();
        try {
            cv.put("chat_id", chatIdNew);
            cv.put("title", title);
            mDatabase = getSQLiteDatabase(0, "updateChatRoom");
            return mDatabase.update("chatroomtbl", cv, "chat_id=?", new String[]{chatId});
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            closeDatabase("updateChatRoom");
        }
        return -1;
    }

    /**
     * Sets the menu column on SUBSCRIBE-type rooms. The chatId argument is compared with
     * creater_id, not chat_id, so every subscribe room with that creator is changed.
     */
    public long updateChatRoomOfficeAccountMenu(String chatId, String menu) {
        ContentValues cv = new ContentValues();
        try {
            cv.put("menu", menu);
            mDatabase = getSQLiteDatabase(0, "updateChatRoomOfficeAccountMenu");
            return mDatabase.update("chatroomtbl", cv, "chat_type=? and creater_id=?", new String[]{ChatType.SUBSCRIBE.getVlaue() + "", chatId});
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            closeDatabase("updateChatRoomOfficeAccountMenu");
        }
        return -1;
    }

    /**
     * Writes order_num through a subquery. It selects SUBSCRIBE rooms created by chatId in which
     * the cached current user is a member with member_level 3, and updates only those rows.
     */
    public long updateChatRoomOfficeAccountOrder(String chatId,String orderNum) {
        try {
            mDatabase = getSQLiteDatabase(0, "updateChatRoomOfficeAccountOrder");
            String sql = "UPDATE chatroomtbl set order_num=? WHERE chat_id " +
                    "in(SELECT c.chat_id FROM chatroomtbl c LEFT JOIN chatmembertbl cm ON c.chat_id = cm.chat_id " +
                    "WHERE c.chat_type = ? AND cm.contact_id = ? AND cm.member_level = 3 AND c.creater_id = ? )";
            // Bind order must follow the four placeholders: order_num, chat type, current user id,
            // then creator id.
            mDatabase.execSQL(sql,new String[]{orderNum,ChatType.SUBSCRIBE.getVlaue() + "",CacheUtil.getInstance().getUserId(), chatId});
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            closeDatabase("updateChatRoomOfficeAccountOrder");
        }
        return -1;
    }

    /**
     * Refreshes the last-message summary of a conversation after a local send. A null or empty
     * content and a null mimeType leave the stored values untouched, while message_type is always
     * set to INFO. sender_name is taken from the cached current user, and a null status throws
     * inside the try, which yields -1.
     */
    public long updateChatRoom(String chatId, String content, String messageId, long sendTime,
                                  SendEntityStatus sendEntityStatus, MimeEntityType mimeType) {
        ContentValues cv = new ContentValues();
        try {
            if (!TextUtils.isEmpty(content)) {
                cv.put("content", content);
            }
            if (null != mimeType) {
                cv.put("mime_type", mimeType.getValue());
            }
            cv.put("message_type", MessageEntityType.INFO.getValue());
            cv.put("send_status", sendEntityStatus.getValue());
            cv.put("message_id", messageId);
            cv.put("send_time", sendTime);
            cv.put("sender_name", CacheUtil.getInstance().getChineseName());
            mDatabase = getSQLiteDatabase(0, "updateChatRoom");
            return mDatabase.update("chatroomtbl", cv, "chat_id=?", new String[]{chatId});
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            closeDatabase("updateChatRoom");
        }
        return -1;
    }

    /**
     * Overwrites the summary with a message's values only when the stored send_time is older. For
     * example, a stored value of 1000 and a message time of 1200 updates 1 row, but a message time
     * of 900 matches nothing and returns 0.
     */
    public long updateChatRoom(String chatId, MessageUiVo messageUiVo) {
        ContentValues cv = ChatFactory.getInstance().setContentValues(messageUiVo);
        try {
            mDatabase = getSQLiteDatabase(0, "updateChatRoom");
            return mDatabase.update("chatroomtbl", cv, "chat_id=? and send_time<?", new String[]{chatId, messageUiVo.getSendTime()+""});
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            closeDatabase("updateChatRoom");
        }
        return -1;
    }

    /**
     * A send_time of 0 or less skips the database entirely and returns -1.
     */
    public long updateChatRoom(ChatRoomEntity vo) {
        ContentValues contentValues = ChatFactory.getInstance().setContentValues(vo);
        long send_time = vo.getSendTime();
        if (send_time > 0) {
            try {
                String chatId = vo.getChatId();
                mDatabase = getSQLiteDatabase(0, "updateChatRoom");
                // The row is updated when its stored time is older, or when it already holds this
                // same message_id. For example, a stored time of 1500 with message "m1" is still
                // refreshed by an entity with time 1500 and id "m1", which lets a status change on
                // the current last message land.
                return mDatabase.update("chatroomtbl", contentValues, "chat_id=? and (send_time<? or message_id=?)", new String[]{chatId, send_time + "",vo.getMessageId()});
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                closeDatabase("updateChatRoom");
            }
        }
        return -1;
    }

    /***
     * 批量更新和添加呗
     * @param chatDetailBeans
     * @return
     */
    public long addOrUpdateChatRooms(List<ChatDetailBean> chatDetailBeans) {
        // Holds the result of the last table operation, so after the loop it reflects only the
        // final bean. An empty list returns -1.
        long result = -1;
        try {
            mDatabase = getSQLiteDatabase(0, "addOrUpdateChatRoomByContentValues");
            // All beans share one open handle. An exception on any bean jumps to the outer catch
            // and skips the beans after it.
            for (ChatDetailBean bean:chatDetailBeans) {
                Cursor cursor = null;
                //  如果是已经删除
                if (bean.status  == 0) {
                    result = mDatabase.delete("chatroomtbl", "chat_id=?", new String[]{bean.chatId});
                    mDatabase.delete("messagetbl", "chat_id=?", new String[]{bean.chatId});
                    result = mDatabase.delete("chatmembertbl", "chat_id=?", new String[]{bean.chatId});
                }else {
                    // Existence is checked first because the table is written with plain insert or
                    // update, not an upsert. A row found means update, otherwise insert.
                    cursor = mDatabase.query("chatroomtbl", null, "chat_id=?", new String[]{bean.chatId}, null, null, null ,null);
                    ContentValues cv = new ContentValues();
                    cv = ChatFactory.getInstance().buildContentValuesByChatDeailBean(bean);
                    if (cursor != null && cursor.getCount() > 0) {
                        result = mDatabase.update("chatroomtbl", cv, "chat_id=?", new String[]{bean.chatId});
                    } else {
                        result = mDatabase.insert("chatroomtbl", null, cv);
                    }

                }
                // Each bean's cursor is closed before the next iteration opens another.
                if (null != cursor && !cursor.isClosed()) {
                    cursor.close();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            try {
                closeDatabase("addOrUpdateChatRoom");
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return result;
    }

    /***
     * 已存在时仅更新发送时间更早的记录，不存在时插入
     * @param cv
     * @param chatId
     * @return
     */
    public long addOrUpdateChatRoomByContentValues(ContentValues cv,String chatId) {
        // Returns -1 when nothing was written, for example when the row exists but send_time is 0
        // or less.
        long result = -1;
        try {
            // Unboxes the Long, so a missing send_time throws here before the database is opened,
            // and the catch then returns -1.
            long send_time = cv.getAsLong("send_time");
            mDatabase = getSQLiteDatabase(0, "addOrUpdateChatRoomByContentValues");
            Cursor cursor = mDatabase.query("chatroomtbl", null, "chat_id=?", new String[]{chatId}, null, null, null ,null);
           if ((cursor != null && cursor.getCount() > 0)) {
               if ( send_time > 0) {
                   // Only a newer incoming time wins. With a stored 2000 and an incoming 1800, the
                   // update matches 0 rows and 0 is returned.
                   result = mDatabase.update("chatroomtbl", cv, "chat_id=? and send_time< ?", new String[]{chatId, send_time + ""});
               }
           } else {
               // For a new row, ChatFactory completes the values with the chat id. A null result
               // means no insert, so result stays -1.
               cv = ChatFactory.getInstance().setContentValuesByChatId(cv,chatId);
               if (null != cv) {
                   // Newly inserted rooms are forced visible so that queryFragmentChatRoomList,
                   // which filters on is_visible = 1, lists them.
                   cv.put("is_visible",1);
                   result = mDatabase.insert("chatroomtbl", null, cv);
               }
           }
            if (null != cursor && !cursor.isClosed()) {
                cursor.close();
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            try {
                closeDatabase("addOrUpdateChatRoom");
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return result;
    }


    // 已存在时仅在 message_id 变化时更新
    public long addOrUpdateChatRoomByContentValues3(ContentValues cv,String chatId) {
        // Unlike the time-guarded variant, an existing row is replaced whenever its message_id
        // differs from the incoming one, whatever the stored send_time is.
        long result = -1;
        try {
            long send_time = cv.getAsLong("send_time");

            mDatabase = getSQLiteDatabase(0, "addOrUpdateChatRoomByContentValues3");
            Cursor cursor = mDatabase.query("chatroomtbl", null, "chat_id=?", new String[]{chatId}, null, null, null ,null);
            // moveToNext both checks for a row and positions the cursor on it, which the getString
            // read below needs.
            if (cursor != null && cursor.moveToNext()) {
                String time = cursor.getString(cursor.getColumnIndex("message_id"));
                String messageId = cv.getAsString("message_id");
                // TextUtils.equals treats two nulls as equal. So a stored null and an incoming
                // null message_id skip the update, while a null on only one side triggers it.
                if (send_time > 0 && !TextUtils.equals(time,messageId)) {
                    result = mDatabase.update("chatroomtbl", cv, "chat_id=?", new String[]{chatId});
                }
            } else {
                cv = ChatFactory.getInstance().setContentValuesByChatId(cv,chatId);
                if (null != cv) {
                    cv.put("is_visible",1);
                    result = mDatabase.insert("chatroomtbl", null, cv);
                }
            }
            if (null != cursor && !cursor.isClosed()) {
                cursor.close();
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            try {
                closeDatabase("addOrUpdateChatRoom");
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return result;
    }

    /***
     * 根据单独更新必要字段的方式
     * @param cv
     * @param chatId
     * @return
     */
    public long addOrUpdateChatRoomByContentValues2(ContentValues cv,String chatId) {
        // Writes unconditionally when the row exists, with no time or message_id check.
        long result = -1;
        try {
            mDatabase = getSQLiteDatabase(0, "addOrUpdateChatRoomByContentValues2");
            Cursor cursor = mDatabase.query("chatroomtbl", null, "chat_id=?", new String[]{chatId}, null, null, null ,null);
            // is_visible is stripped before both branches. An update therefore keeps the row's
            // current visibility, and an insert here, unlike the other variants, does not force it
            // to 1.
            cv.remove("is_visible");
            if (null != cursor && cursor.getCount() > 0) {
                result = mDatabase.update("chatroomtbl", cv, "chat_id=?", new String[]{chatId});
            } else {
                cv = ChatFactory.getInstance().setContentValuesByChatId(cv,chatId);
                if (null != cv) {
                    result = mDatabase.insert("chatroomtbl", null, cv);
                }
            }
            if (null != cursor && !cursor.isClosed()) {
                cursor.close();
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            try {
                closeDatabase("addOrUpdateChatRoom");
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return result;
    }

    /**
     * Entity-based version of the time-guarded upsert. The row is inserted when absent, and an
     * existing row is updated only when the incoming send_time is positive and newer than the
     * stored one.
     */
    public long addOrUpdateChatRoom(ChatRoomEntity vo) {
        long result = -1;
        ContentValues cv = ChatFactory.getInstance().setContentValues(vo);
        try {
            long send_time = vo.getSendTime();
            String chatId = vo.getChatId();
            mDatabase = getSQLiteDatabase(0, "addOrUpdateChatRoom");
            Cursor cursor = mDatabase.query("chatroomtbl", null, "chat_id=?", new String[]{chatId}, null, null, null ,null);
            if ((cursor != null && cursor.getCount() > 0)) {
                //属于 update
                if (send_time > 0) {
                    result = mDatabase.update("chatroomtbl", cv, "chat_id=? and send_time< ?", new String[]{chatId, send_time + ""});
                }
            } else {
                result = mDatabase.insert("chatroomtbl", null, cv);
            }
            if (null != cursor && !cursor.isClosed()) {
                cursor.close();
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            try {
                closeDatabase("addOrUpdateChatRoom");
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return result;
    }

    /**
     * Hides a conversation from queryFragmentChatRoomList and queryRecentChatRoomList, which both
     * require is_visible = 1, without deleting any data.
     */
    public long updateChatRoomDisabled(String chatId) {
        ContentValues cv = new ContentValues();
        cv.put("is_visible", "0");
        try {
            mDatabase = getSQLiteDatabase(0, "updateChatRoomDisabled");
            return mDatabase.update("chatroomtbl", cv, "chat_id=?", new String[]{chatId});
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            closeDatabase("updateChatRoomDisabled");
        }
        return -1;
    }

    /***
     * 清空角标
     * @param chatId
     * @param draft
     * @return
     */
    public long clearChatRoomBadgeNum(String chatId, String draft) {
        // A null draft leaves the stored draft as it is, while an empty string would overwrite it.
        return updateChatRoomBadgeNum(chatId, 0, draft);
    }

    /**
     * Every call also blanks message_id_chat_at, so setting any count, not only zero, clears that
     * stored value too.
     */
    public long updateChatRoomBadgeNum(String chatId, int num, String draft) {
        try {
            mDatabase = getSQLiteDatabase(0, "updateChatRoomBadgeNum");
            ContentValues cv = new ContentValues();
            cv.put("notice_count", num);
            cv.put("message_id_chat_at", "");
            if (draft != null) {
                cv.put("draft", draft);
            }
            return mDatabase.update("chatroomtbl", cv, "chat_id=?", new String[]{chatId});
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            closeDatabase("updateChatRoomBadgeNum");
        }
        return -1;
    }

    public long updateChatRoomMenu(String chatId, String menu) {
        try {
            mDatabase = getSQLiteDatabase(0, "updateChatRoomMenu");
            ContentValues cv = new ContentValues();
            cv.put("menu", menu);
            return mDatabase.update("chatroomtbl", cv, "chat_id=?", new String[]{chatId});
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            closeDatabase("updateChatRoomMenu");
        }
        return -1;
    }


    /**
     * Hard delete across the three tables. It returns the chatmembertbl delete count, and -1 only
     * when an exception occurs before that statement.
     */
    public long deleteChatRoom(String chatId) {
        long result = -1;
        try {
            mDatabase = getSQLiteDatabase(0, "deleteChatRoom");
            result = mDatabase.delete("chatroomtbl", "chat_id=?", new String[]{chatId});
            mDatabase.delete("messagetbl", "chat_id=?", new String[]{chatId});
            result = mDatabase.delete("chatmembertbl", "chat_id=?", new String[]{chatId});
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            closeDatabase("deleteChatRoom");
        }
        return result;
    }


    /**
     * Upserts each entity by chat_id. The returned value is the insert id or update count of the
     * last entity only, and -1 for an empty list.
     */
    public long batchAddChatRooms(List<ChatRoomEntity> vos) {
        long result = -1;
        try {
            mDatabase = getSQLiteDatabase(0, "batchAddChatRooms");
            Cursor cursor = null;
            for (ChatRoomEntity vo : vos) {
                String chatId = vo.getChatId();
                ContentValues cv = ChatFactory.getInstance().setContentValues(vo);
                cursor = mDatabase.query("chatroomtbl", null, "chat_id=?", new String[]{chatId}, null, null, null ,null);
                // The inner try lets one failing entity be skipped while the loop goes on, and its
                // finally closes that entity's cursor either way.
                try {
                    if (cursor != null && cursor.getCount() > 0) {
                        result = mDatabase.update("chatroomtbl", cv, "chat_id=?", new String[]{chatId});
                    } else {
                        result = mDatabase.insert("chatroomtbl", null, cv);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                } finally {
                    if (null != cursor && !cursor.isClosed()) {
                        cursor.close();
                    }
                }
            }

        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            closeDatabase("batchAddChatRooms");
        }
        return result;
    }


    /**
     * When several rows share the id, the loop leaves the last one. No row, or an exception, gives
     * null.
     */
    public ChatRoomUiVo queryChatRoomUiVoById(String chatId) {
        ChatRoomUiVo uiVo = null;
        try {
            mDatabase = getSQLiteDatabase(1, "queryChatRoomUiVoById");
            Cursor cursor = mDatabase.query("chatroomtbl", null, "chat_id=?", new String[]{chatId}, null, null, null, null);
            while (cursor.moveToNext()) {
                uiVo = ChatFactory.getInstance().setChatRoomUiVo(cursor);
            }
            if (null != cursor && !cursor.isClosed()) {
                cursor.close();
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            try {
                closeDatabase("queryChatRoomUiVoById");
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return uiVo;
    }

    /**
     * Starts from an empty ChatRoomVo, so a missing room returns an empty object rather than null,
     * which callers have to tell apart from real data.
     */
    public ChatRoomVo queryChatRoomById(String chatId) {
        ChatRoomVo roomVo = new ChatRoomVo();
        try {
            mDatabase = getSQLiteDatabase(1, "queryChatRoomById");
            Cursor cursor = mDatabase.query("chatroomtbl", null, "chat_id=?", new String[]{chatId}, null, null, null, null);
            while (cursor.moveToNext()) {
                roomVo = ChatFactory.getInstance().setChatRoomVo(cursor);
            }
            if (null != cursor && !cursor.isClosed()) {
                cursor.close();
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            try {
                closeDatabase("queryChatRoomById");
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return roomVo;
    }

    /**
     * Finds the PRIVATE-type room whose creater_id matches. If several match, the last row read
     * wins.
     */
    public ChatRoomVo queryChatRoomByCreaterId(String createrId) {
        ChatRoomVo roomVo = new ChatRoomVo();
        int chatType = ChatType.PRIVATE.getVlaue();
        try {
            mDatabase = getSQLiteDatabase(1, "queryChatRoomByCreaterId");
            Cursor cursor = mDatabase.query("chatroomtbl", null, "creater_id=? and chat_type=?",
                    new String[]{createrId, chatType + ""}, null, null, null, null);
            while (cursor.moveToNext()) {
                roomVo = ChatFactory.getInstance().setChatRoomVo(cursor);
            }
            if (null != cursor && !cursor.isClosed()) {
                cursor.close();
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            try {
                closeDatabase("queryChatRoomByCreaterId");
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return roomVo;
    }

    /**
     * Same lookup as the single-argument overload, with the chat type given by the caller.
     */
    public ChatRoomVo queryChatRoomByCreaterId(String createrId, int chatType) {
        ChatRoomVo roomVo = new ChatRoomVo();
        try {
            mDatabase = getSQLiteDatabase(1, "queryChatRoomByCreaterId");
            Cursor cursor = mDatabase.query("chatroomtbl", null, "creater_id=? and chat_type=?",
                    new String[]{createrId, chatType + ""}, null, null, null, null);
            while (cursor.moveToNext()) {
                roomVo = ChatFactory.getInstance().setChatRoomVo(cursor);
            }
            if (null != cursor && !cursor.isClosed()) {
                cursor.close();
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            try {
                closeDatabase("queryChatRoomByCreaterId");
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return roomVo;
    }


    /***
     * 先用最新的系统消息更新 ic_sys 会话，再查询所有可见的会话
     * @return
     */
    public List<ChatRoomUiVo> queryFragmentChatRoomList() {
        List<ChatRoomUiVo> roomUiVos = new ArrayList<>();
        try {
            // Opened with argument 0 rather than 1 because the ic_sys row may be inserted or
            // updated before the list is read.
            mDatabase = getSQLiteDatabase(0, "queryFragmentChatRoomList");
            // The ic_sys sync runs only when no custom observer is registered, or when the
            // observer's dealChatRoomFromSysMsg returns false and so does not handle it.
            if (MessageSubject.getInstance().getCustomMessageObserver() == null || !MessageSubject.getInstance().getCustomMessageObserver().dealChatRoomFromSysMsg()) {
                // This inner try keeps a failed ic_sys sync from stopping the list query that
                // follows.
                try {
                    ContentValues cv = null;
                // The sum turns this into an aggregate query, so unreadNum counts every SYS
                // message with is_read 0 and message_status 0, excluding message_type 2.
                String sql = "SELECT *,sum (CASE WHEN is_read=0 and message_status=0 THEN 1 ELSE 0 END) as 'unreadNum' FROM messagetbl"
                        + " where chat_type = " + ChatEntityType.SYS.getValue() + " and message_type!=2 and message_id is not null ORDER BY send_time DESC  LIMIT 0,1";
                Cursor cursor = mDatabase.rawQuery(sql, null);
                while (cursor != null && cursor.moveToNext()) {
                    cv = ChatFactory.getInstance().setContentValues(cursor);
                }
                if (null != cursor && !cursor.isClosed()) {
                    cursor.close();
                }
                // cv stays null when the query gave no row, and then the ic_sys row is not
                // touched.
                if (null != cv) {
                    cursor = mDatabase.query("chatroomtbl", null, "chat_id=?", new String[]{"ic_sys"}, null, null, null ,null);
                    if (cursor != null && cursor.getCount() >0) {
                        mDatabase.update("chatroomtbl", cv, "chat_id=?", new String[]{"ic_sys"});
                    } else {
                        cv = ChatFactory.getInstance().setContentValuesByChatId(cv, "ic_sys");
                        if (cv != null) {
                            mDatabase.insert("chatroomtbl", null, cv);
                        }
                    }
                }

                if (null != cursor && !cursor.isClosed()) {
                    cursor.close();
                }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            try {
                // Only visible rooms that have a last message are listed, pinned first and then
                // newest first. Errors in this block are swallowed, which returns whatever was
                // collected so far.
                Cursor cursor = mDatabase.query("chatroomtbl", null, " is_visible = 1 and message_id is not null ", null, null, null, " is_top desc, send_time desc  ");
                if (null != cursor) {
                    while (cursor.moveToNext()) {
                        ChatRoomUiVo uiVo = ChatFactory.getInstance().setChatRoomUiVo(cursor);
                        roomUiVos.add(uiVo);
                    }
                }
                if (null != cursor && !cursor.isClosed()) {
                    cursor.close();
                }
            } catch (Exception e) {

            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            try {
                closeDatabase("queryFragmentChatRoomList");
            } catch (Exception e) {

            }
        }
        return roomUiVos;
    }

    /***
     * 查询可见的单聊、同事圈、讨论组、部门会话，按置顶和时间降序。
     * @return
     */
    public List<ChatRoomVo> queryRecentChatRoomList() {
        List<ChatRoomVo> roomVos = new ArrayList<>();
        try {
            mDatabase = getSQLiteDatabase(0, "queryRecentChatRoomList");
            // Unlike the fragment list, this does not require message_id, so visible rooms with no
            // messages yet are included too.
            Cursor cursor = mDatabase.query("chatroomtbl", null, "chat_type in (" + ChatType.PRIVATE.getVlaue() + " ," + ChatType.COLLEAGUE.getVlaue() + " , " + ChatType.DISCUSS.getVlaue() + " , " + ChatType.DEPART.getVlaue() + ") and is_visible = 1", null, null, null, " is_top desc, send_time desc ");
            if (null != cursor) {
                while (cursor.moveToNext()) {
                    ChatRoomVo roomVo = ChatFactory.getInstance().setChatRoomVo(cursor);
                    roomVos.add(roomVo);
                }
            }
            if (null != cursor && !cursor.isClosed()) {
                cursor.close();
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            try {
                closeDatabase("queryFragmentChatRoomList");
            } catch (Exception e) {

            }
        }
        return roomVos;
    }

    public ArrayList<ChatRoomVo> likeQueryListByChatType(int chatType, String title) {
        ArrayList<ChatRoomVo> chatRoomVos = new ArrayList<>();
        try {
            mDatabase = getSQLiteDatabase(1, "likeQueryListByChatType");
            // The title is wrapped for a substring match. For example, "ab" becomes "%ab%" and
            // matches "lab team".
            Cursor cursor = mDatabase.query("chatroomtbl", null, " chat_type = " + chatType + " and title like ? ", new String[]{"%" + title + "%"}, null, null, " is_top desc, send_time desc ");
            if (null != cursor && cursor.getCount() > 0) {
                while (cursor.moveToNext()) {
                    ChatRoomVo chatRoomVo = ChatFactory.getInstance().setChatRoomVo(cursor);
                    chatRoomVos.add(chatRoomVo);
                }
            }
            if (null != cursor && !cursor.isClosed()) {
                cursor.close();
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            try {
                closeDatabase("likeQueryListByChatType");
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return chatRoomVos;
    }

    public ArrayList<ChatRoomVo> notLikeQueryListByChatType(int chatType, String title) {
        ArrayList<ChatRoomVo> chatRoomVos = new ArrayList<>();
        try {
            mDatabase = getSQLiteDatabase(1, "notLikeQueryListByChatType");
            // The inverse filter of likeQueryListByChatType. Rows whose title is NULL match
            // neither query, because NOT LIKE on NULL is not true in SQLite.
            Cursor cursor = mDatabase.query("chatroomtbl", null, " chat_type = " + chatType + " and title not like ? ", new String[]{"%" + title + "%"}, null, null, " is_top desc, send_time desc  ");
            if (null != cursor && cursor.getCount() > 0) {
                while (cursor.moveToNext()) {
                    ChatRoomVo chatRoomVo = ChatFactory.getInstance().setChatRoomVo(cursor);
                    chatRoomVos.add(chatRoomVo);
                }
            }
            if (null != cursor && !cursor.isClosed()) {
                cursor.close();
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            try {
                closeDatabase("notLikeQueryListByChatType");
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return chatRoomVos;
    }

    /**
     * 按会话类型查询全部会话
     *
     * @param chatType
     * @return
     */
    public synchronized ArrayList<ChatRoomVo> queryListByChatType(int chatType) {
        ArrayList<ChatRoomVo> chatRoomVos = new ArrayList<>();
        try {
            mDatabase = getSQLiteDatabase(1, "queryListByChatType");
            // chatType is an int, so concatenating it into the where clause always gives a numeric
            // literal.
            Cursor cursor = mDatabase.query("chatroomtbl", null, " chat_type = " + chatType, null, null, null, " is_top desc, send_time desc  ");
            if (null != cursor && cursor.getCount() > 0) {
                while (cursor.moveToNext()) {
                    ChatRoomVo chatRoomVo = ChatFactory.getInstance().setChatRoomVo(cursor);
                    chatRoomVos.add(chatRoomVo);
                }
            }
            if (null != cursor && !cursor.isClosed()) {
                cursor.close();
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            try {
                closeDatabase("queryListByChatType");
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return chatRoomVos;
    }

    /**
     * chatTypes 例如 "1,3,5"
     * @param chatTypes
     * @return
     */
    public synchronized ArrayList<ChatRoomVo> queryListByChatWhere(String chatTypes) {
        ArrayList<ChatRoomVo> chatRoomVos = new ArrayList<>();
        try {
            mDatabase = getSQLiteDatabase(1, "queryListByChatType");
            // chatTypes is pasted into the IN list as given. For example, "1,3,5" gives chat_type
            // in ( 1,3,5), so the caller must pass a comma-separated list of numbers.
            Cursor cursor = mDatabase.query("chatroomtbl", null, " chat_type in ( "+chatTypes+")", null, null, null, " is_top desc, send_time desc  ");
            if (null != cursor && cursor.getCount() > 0) {
                while (cursor.moveToNext()) {
                    ChatRoomVo chatRoomVo = ChatFactory.getInstance().setChatRoomVo(cursor);
                    chatRoomVos.add(chatRoomVo);
                }
            }
            if (null != cursor && !cursor.isClosed()) {
                cursor.close();
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            try {
                closeDatabase("queryListByChatType");
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return chatRoomVos;
    }

    /***
     * 根据成员Id 查询出 讨论组
     * @return
     */
    public synchronized ArrayList<String> queryChatIdByMemberId(String memberId) {
        ArrayList<String> chatRoomVos = new ArrayList<>();
        try {
            mDatabase = getSQLiteDatabase(1, "queryChatIdByMemberId");
            // The contact_id condition drops rows with no member match, so the LEFT JOIN returns
            // only DISCUSS rooms that have this member.
            Cursor cursor = mDatabase.rawQuery("SELECT " +
                    "c.* FROM chatroomtbl c " +
                    "LEFT JOIN chatmembertbl cm ON c.chat_id = cm.chat_id " +
                    "WHERE c.chat_type = ? AND cm.contact_id = ? ", new String[]{ChatType.DISCUSS.getVlaue() + "", memberId});
            if (null != cursor && cursor.getCount() > 0) {
                while (cursor.moveToNext()) {
                    // Collects the first column of each joined row. A room appears once per
                    // matching member row.
                    String chatId = cursor.getString(0);
                    chatRoomVos.add(chatId);
                }
            }
            if (null != cursor && !cursor.isClosed()) {
                cursor.close();
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            try {
                closeDatabase("queryChatIdByMemberId");
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return chatRoomVos;
    }

    public ArrayList<ChatRoomVo> queryListByChatTypeLikeManager(int chatType, String memberId) {
        ArrayList<ChatRoomVo> chatRoomVos = new ArrayList<>();
        try {
            mDatabase = getSQLiteDatabase(1, "queryListByChatTypeLikeManager");
            String sql = "SELECT " +
                    "c.* FROM chatroomtbl c " +
                    "LEFT JOIN chatmembertbl cm ON c.chat_id = cm.chat_id " +
                    "WHERE c.chat_type = ? AND cm.contact_id = ? AND cm.member_level = 3 order by c.order_num desc,c.create_time desc";
            // The query sorts by order_num descending, then create_time descending.
            Cursor cursor = mDatabase.rawQuery(sql, new String[]{chatType + "", memberId});
            if (null != cursor && cursor.getCount() > 0) {
                while (cursor.moveToNext()) {
                    ChatRoomVo chatRoomVo = ChatFactory.getInstance().setChatRoomVo(cursor);
                    // Inserting each row at index 0 reverses the query order. Rows read as A(order
                    // 5), B(3), C(1) end up as [C, B, A].
                    chatRoomVos.add(0,chatRoomVo);
                }
            }
            if (null != cursor && !cursor.isClosed()) {
                cursor.close();
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            try {
                closeDatabase("queryListByChatTypeLikeManager");
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return chatRoomVos;
    }


    public ArrayList<SynChatMessageVo> querySynChatMessageList() {
        ArrayList<SynChatMessageVo> messageVos = new ArrayList<>();
        try {
            mDatabase = getSQLiteDatabase(1, "querySynChatMessageList");
            // Only chat_id and send_time are fetched, which is all SynChatMessageFactory reads
            // from the cursor.
            Cursor cursor = mDatabase.query("chatroomtbl", new String[]{"chat_id", "send_time"}, null, null, null, null, null);
            if (null != cursor && cursor.getCount() > 0) {
                while (cursor.moveToNext()) {
                    SynChatMessageVo synChatMessageVo = SynChatMessageFactory.getInstance().setSynChatMessageVo(cursor);
                    messageVos.add(synChatMessageVo);
                }
            }
            if (null != cursor && !cursor.isClosed()) {
                cursor.close();
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            try {
                closeDatabase("querySynChatMessageList");
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return messageVos;
    }

    /**
     * Matches by the old message_id rather than chat_id, so the row whose last message was the
     * pending send takes on the new id, time and status, and is made visible again.
     */
    public long updateChatRoomSendMsg(String old_message_id,String message_id, long time, SendEntityStatus status) {
        try {
            mDatabase = getSQLiteDatabase(0, "updateChatRoomSendMsg");
            ContentValues cv = new ContentValues();
            cv.put("message_id", message_id);
            cv.put("send_time", time);
            cv.put("send_status", status.getValue());
            cv.put("is_visible", 1);
            return mDatabase.update("chatroomtbl", cv, "message_id=?", new String[]{old_message_id});
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            closeDatabase("updateChatRoomSendMsg");
        }
        return -1;
    }


   public int queryTotalChatNoticeCountByChatType(String[] args){
       int count = 0;
       Cursor cursor = null;
       try {
           // Builds one placeholder per argument. For example, args {"1","3"} give "?,?", which
           // produces chat_type in (?,?).
           StringBuffer sbs = new StringBuffer();
           if (args != null) {
               for (int i = 0; i < args.length; i ++) {
                   sbs.append("?,");
               }
               // Drops the trailing comma. The length check avoids deleting from an empty buffer
               // when args is empty.
               if (sbs.length() > 0) {
                   sbs.deleteCharAt(sbs.length() - 1);
               }
           }
           mDatabase = getSQLiteDatabase(1, "queryTotalChatNoticeCountByChatType");
           // Sums badge counts over the given types, skipping rows whose message_undisturb is 1.
           // The single aggregate row is read from column 0.
           cursor = mDatabase.query("chatroomtbl", new String[]{" sum(notice_count) "}, " chat_type in (" + sbs.toString() + ") and message_undisturb != 1 ", args, null, null, null);
           if (cursor != null && cursor.getCount() > 0) {
               while (cursor.moveToNext()) {
                   count = cursor.getInt(0);
               }
           }
           if (null != cursor && !cursor.isClosed()) {
               cursor.close();
           }


           String chatType = String.valueOf(ChatEntityType.SYS.getValue());
           // Each unread SYS message other than message_type 2 adds one. For example, a sum of 5
           // and 2 such messages give 7.
           Cursor  cursor2 = mDatabase.query("messagetbl", null, " is_read = ? and chat_type = ? and message_type!=2", new String[]{"0", chatType}, null, null, " send_time desc", null);
           if (cursor2 != null && cursor2.getCount() > 0) {
               count += cursor2.getCount();
           }

           if (null != cursor2 && !cursor2.isClosed()) {
               cursor2.close();
           }
       } catch (Exception e) {
           e.printStackTrace();
       } finally {
           try {
               closeDatabase("queryTotalChatNoticeCount");
           } catch (Exception e) {
               e.printStackTrace();
           }
       }
       return count;
    }

    public int queryTotalChatNoticeCount() {
        int count = 0;
        Cursor cursor = null;
        try {
            mDatabase = getSQLiteDatabase(1, "queryTotalChatNoticeCount");
            // Same total as the typed variant, but over every chat type except APP.
            cursor = mDatabase.query("chatroomtbl", new String[]{" sum(notice_count) "}, " chat_type != ? and message_undisturb != 1 ", new String[]{ChatType.APP.getVlaue() + ""}, null, null, null);
            if (cursor != null && cursor.getCount() > 0) {
                while (cursor.moveToNext()) {
                    count = cursor.getInt(0);
                }
            }
            if (null != cursor && !cursor.isClosed()) {
                cursor.close();
            }


            String chatType = String.valueOf(ChatEntityType.SYS.getValue());
            Cursor  cursor2 = mDatabase.query("messagetbl", null, " is_read = ? and chat_type = ? and message_type!=2", new String[]{"0", chatType}, null, null, " send_time desc", null);
            if (cursor2 != null && cursor2.getCount() > 0) {
                count += cursor2.getCount();
            }

            if (null != cursor2 && !cursor2.isClosed()) {
                cursor2.close();
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            try {
                closeDatabase("queryTotalChatNoticeCount");
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return count;
    }


    public long removeChatRoom(String chatId) {
        ContentValues cv = new ContentValues();
        // A soft removal: the row is kept, with enabled false and the badge reset. deleteChatRoom
        // is the method that actually removes rows.
        cv.put("enabled", false);
        cv.put("notice_count", 0);
        try {
            mDatabase = getSQLiteDatabase(0, "removeChatRoom");
            return mDatabase.update("chatroomtbl", cv, "chat_id=?", new String[]{chatId});
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            closeDatabase("removeChatRoom");
        }
        return -1;
    }

    /**
     * A null entity returns 0 without opening the database, which is distinct from the -1 that the
     * chat-id overload gives on failure.
     */
    public long removeChatRoom(ChatRoomEntity vo) {
        if (null != vo) {
            return removeChatRoom(vo.getChatId());
        }
        return 0;
    }
}
