/*
 * Stores WC notice messages and text drafts in the two tables defined by WCTableConfig, behind one
 * lazily created shared instance. Every database method follows the same pattern: it assigns the
 * inherited mDatabase from getSQLiteDatabase (0 in methods that write, 1 in those that only read),
 * runs its statements, closes any cursor it opened, and calls closeDatabase with the same tag in a
 * finally block. Notice rows enter either in bulk through insertWCNoticeMessages, which replaces
 * the whole table, or one at a time through addWCNoticeMessage with values from buildAddValues.
 * Reads turn rows back into WCNoticeMsgVo through transformWCNoticeMsgCursorToVo. Errors inside
 * the try blocks are caught, so callers get the default the method started with: 0, an empty list,
 * an empty string or null.
 */
package com.velnevik.icolleague2.wcservice.sqlite;

import android.content.ContentValues;
import android.text.TextUtils;

import com.velnevik.icolleague2.utils.cmp.workingcircle.WCNoticeMsgVo;
import com.velnevik.icolleague2.utils.sqlite3.BaseDBUtil;

import java.util.ArrayList;
import java.util.List;

import net.sqlcipher.Cursor;
import net.sqlcipher.SQLException;
import net.sqlcipher.database.SQLiteStatement;

/**
 * The private constructor and getInstance make this a single shared object, so all callers also
 * share the inherited mDatabase field, which each method overwrites on entry.
 */
public class ICWCDbUtil extends BaseDBUtil {

    private static ICWCDbUtil mInstance;

    private ICWCDbUtil() {
        super();
    }


    /**
     * Synchronized so that two first-time callers cannot both construct the object; init runs
     * once, inside the lock, before any caller receives the instance.
     */
    public static synchronized ICWCDbUtil getInstance() {
        if (mInstance == null) {
            mInstance = new ICWCDbUtil();
            mInstance.init();
        }
        return mInstance;
    }

    /**
     * Replaces the table contents with the given list. The delete runs first on its own, then
     * every row is inserted inside one transaction with a single compiled statement. A null or
     * empty list therefore just empties the table. The only return statement yields -1, so the
     * caller cannot learn the inserted count from the result.
     */
    public long insertWCNoticeMessages(List<WCNoticeMsgVo> noticeMessages) {
        try {
            mDatabase = getSQLiteDatabase(0, "insertWCNoticeMessages");
            mDatabase.execSQL("delete from " + WCTableConfig.MSG_NOTICE_TABLE_NAME);
            if (noticeMessages != null && noticeMessages.size() > 0) {
                try {
                    // Thirteen placeholders map in order to the thirteen listed columns.
                    // message_create_time is not among them, so bulk-inserted rows leave it NULL,
                    // unlike rows built by buildAddValues.
                    SQLiteStatement statement = mDatabase
                            .compileStatement("insert into "
                                    + WCTableConfig.MSG_NOTICE_TABLE_NAME
                                    + " ( "
                                    + WCTableConfig.MSG_NOTICE_COLUMN_MSG_ID
                                    + " , "
                                    + WCTableConfig.MSG_NOTICE_COLUMN_WC_ID
                                    + "," +
                                    WCTableConfig.MSG_NOTICE_COLUMN_TYPE
                                    + " , "
                                    + WCTableConfig.MSG_NOTICE_COLUMN_TITLE
                                    + "," +
                                    WCTableConfig.MSG_NOTICE_COLUMN_CONTENT
                                    + " , "
                                    + WCTableConfig.MSG_NOTICE_COLUMN_WCNAME
                                    + "," +
                                    WCTableConfig.MSG_NOTICE_COLUMN_TIME
                                    + " , "
                                    + WCTableConfig.MSG_NOTICE_COLUMN_USERID
                                    + "," +
                                    WCTableConfig.MSG_NOTICE_COLUMN_READ
                                    + " , "
                                    + WCTableConfig.MSG_NOTICE_COLUMN_VERIFY
                                    + "," +
                                    WCTableConfig.MSG_NOTICE_COLUMN_URL
                                    + " , "
                                    + WCTableConfig.MSG_NOTICE_COLUMN_IMGURL
                                    + "," +
                                    WCTableConfig.MSG_NOTICE_COLUMN_MESSAGE_ID
                                    + ") values(?,?,?,?,?,?,?,?,?,?,?,?,?)");
                    // If any insert throws before setTransactionSuccessful, endTransaction in the
                    // finally rolls back every row of this batch, but the earlier delete has
                    // already been committed on its own.
                    mDatabase.beginTransaction();
                    try {
                    for (int i = 0; i < noticeMessages.size(); i++) {
                        WCNoticeMsgVo info = noticeMessages.get(i);
                        // Bind indexes start at 1 and must follow the column order in the insert
                        // text. Null strings are stored as empty strings, so bulk rows hold ""
                        // where rows from buildAddValues would hold NULL.
                        statement.bindLong(1, info.msgId);
                        statement.bindLong(2, info.wcId);
                        statement.bindString(3, info.type == null ? ""
                                : info.type);
                        statement.bindString(4, info.title == null ? ""
                                : info.title);
                        statement.bindString(5, info.content == null ? ""
                                : info.content);
                        statement.bindString(6, info.wcName == null ? ""
                                : info.wcName);
                        // date goes into create_time, the column used for ordering, for paging and
                        // by updateWCMsgStatusByTime; createBy goes into user_id.
                        statement.bindLong(7, info.date);
                        statement.bindLong(8, info.createBy);
                        statement.bindLong(9, info.read);
                        statement.bindLong(10, info.verify);
                        statement.bindString(11, info.url == null ? ""
                                : info.url);
                        statement.bindString(12, info.imgUrl == null ? ""
                                : info.imgUrl);
                        statement.bindString(13, info.messageId == null ? ""
                                : info.messageId);
                        // The same statement is reused for each row; all 13 indexes are rebound
                        // every time, so no value carries over from the previous row.
                        statement.executeInsert();
                    }
                    mDatabase.setTransactionSuccessful();
                    } finally {
                        mDatabase.endTransaction();
                    }
                } catch (SQLException e) {
                    e.printStackTrace();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            closeDatabase("insertWCNoticeMessages");
        }
        return -1l;
    }

    /**
     * Inserts the message unless a row with the same message_id already exists, then returns the
     * number of rows with read = 0 across the whole table. Example: with 3 unread rows stored and
     * a new message whose read is 0, it inserts and returns 4; a second call with the same message
     * returns 4 without inserting. wcMsgVo must be non-null, because buildAddValues reads it
     * before the try. A later exception is swallowed and returns 0 if the count query was not
     * reached.
     */
    public int addWCNoticeMessage(WCNoticeMsgVo wcMsgVo) {
        ContentValues values = buildAddValues(wcMsgVo);
        int unreadCount = 0;
        Cursor cursor = null;
        try {
            mDatabase = getSQLiteDatabase(0, "addWCNoticeMessage");
            cursor = mDatabase.query(WCTableConfig.MSG_NOTICE_TABLE_NAME,
                    null,
                    WCTableConfig.MSG_NOTICE_COLUMN_MESSAGE_ID + " =?",
                    new String[]{wcMsgVo.messageId},
                    null,
                    null,
                    WCTableConfig.MSG_NOTICE_COLUMN_TIME + " desc");
            // Only an empty result leads to an insert. The schema has no unique constraint, so
            // this check is what keeps message_id from repeating.
            if (cursor == null || cursor.getCount() == 0) {
                mDatabase.insert(WCTableConfig.MSG_NOTICE_TABLE_NAME, null, values);
            }
            // The first cursor is closed before its variable is reused for the unread count query.
            if (cursor != null && !cursor.isClosed()) {
                cursor.close();
            }
            // The argument "0" is text, but read has INTEGER affinity, so SQLite converts it to
            // the number 0 before comparing.
            cursor = mDatabase.query(WCTableConfig.MSG_NOTICE_TABLE_NAME, null, " " + WCTableConfig.MSG_NOTICE_COLUMN_READ
                            + " = ?",
                    new String[]{"0"}, null, null, null);
            if (cursor != null) {
                unreadCount = cursor.getCount();
            }
            if (cursor != null && !cursor.isClosed()) {
                cursor.close();
            }
        } catch (Exception e) {

        } finally {
            closeDatabase("addWCNoticeMessage");
        }
        return unreadCount;
    }

    /**
     * Counts unread rows by fetching them and taking the cursor count, and returns 0 on error. The
     * same read = 0 query also appears in addWCNoticeMessage and updateWCMsgStatusByTime, so any
     * change to what counts as unread must be made in all three.
     */
    public int queryUnreadNum() {
        int unreadNum = 0;
        Cursor cursor = null;
        try {
            mDatabase = getSQLiteDatabase(0, "queryUnreadNum");
            cursor = mDatabase.query(WCTableConfig.MSG_NOTICE_TABLE_NAME, null, " " + WCTableConfig.MSG_NOTICE_COLUMN_READ
                            + " = ?",
                    new String[]{"0"}, null, null, null);
            if (cursor != null) {
                unreadNum = cursor.getCount();
            }
            if (cursor != null && !cursor.isClosed()) {
                cursor.close();
            }
        } catch (Exception e) {

        } finally {
            closeDatabase("queryUnreadNum");
        }
        return unreadNum;
    }

    /**
     * Returns every stored notice, newest create_time first. If an exception occurs partway
     * through the loop, the list still holds the rows read before it.
     */
    public List<WCNoticeMsgVo> getWCNoticeMsgs() {
        List<WCNoticeMsgVo> vos = new ArrayList<>();
        Cursor cursor = null;
        try {
            mDatabase = getSQLiteDatabase(1, "getWCNoticeMsgs");
            // create_time has TEXT affinity, so this ordering, and the < test in
            // queryWCNoticeMsgVoByPage, compare the stored numbers as strings. That matches
            // numeric order only while all timestamps have the same number of digits.
            cursor = mDatabase.query(WCTableConfig.MSG_NOTICE_TABLE_NAME, null, null, null, null, null, WCTableConfig.MSG_NOTICE_COLUMN_TIME + " desc");
            while (cursor.moveToNext()) {
                WCNoticeMsgVo vo = transformWCNoticeMsgCursorToVo(cursor);
                vos.add(vo);
            }
            if (cursor != null && !cursor.isClosed()) {
                cursor.close();
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            closeDatabase("getWCNoticeMsgs");
        }
        return vos;
    }

    /**
     * Returns at most size rows, newest first, with size passed to LIMIT as a string. In SQLite, a
     * size of 0 returns nothing and a negative size removes the limit. This is the first step of
     * time-keyed paging: pass the date of the last row returned here as topTime to
     * queryWCNoticeMsgVoByPage.
     */
    public List<WCNoticeMsgVo> queryWCNoticeMsgVoFirstPage(int size) {
        List<WCNoticeMsgVo> vos = new ArrayList<>();
        Cursor cursor = null;
        try {
            mDatabase = getSQLiteDatabase(1, "queryWCNoticeMsgVoFirstPage");
            cursor = this.mDatabase.query(WCTableConfig.MSG_NOTICE_TABLE_NAME, null, null, null, null, null, WCTableConfig.MSG_NOTICE_COLUMN_TIME + " desc",
                    size + "");
            if (cursor != null && cursor.getCount() > 0) {
                while (cursor.moveToNext()) {
                    WCNoticeMsgVo vo = transformWCNoticeMsgCursorToVo(cursor);
                    vos.add(vo);
                }
            }
            if (cursor != null && !cursor.isClosed()) {
                cursor.close();
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            closeDatabase("queryWCNoticeMsgVoFirstPage");
        }
        return vos;
    }

    /**
     * Returns up to size rows strictly older than topTime, newest first. Example: if the previous
     * page ended with a row whose create_time is 1000, calling with topTime 1000 and size 20
     * returns the next 20 rows below 1000, and the boundary row is not returned again.
     */
    public List<WCNoticeMsgVo> queryWCNoticeMsgVoByPage(long topTime, int size) {
        List<WCNoticeMsgVo> vos = new ArrayList<>();
        Cursor cursor = null;
        try {
            mDatabase = getSQLiteDatabase(1, "queryWCNoticeMsgVoByPage");
            cursor = this.mDatabase.query(WCTableConfig.MSG_NOTICE_TABLE_NAME, null, WCTableConfig.MSG_NOTICE_COLUMN_TIME + " < ? ", new String[]{topTime + ""}, null, null, WCTableConfig.MSG_NOTICE_COLUMN_TIME + " desc",
                    size + "");
            if (cursor != null && cursor.getCount() > 0) {
                while (cursor.moveToNext()) {
                    WCNoticeMsgVo vo = transformWCNoticeMsgCursorToVo(cursor);
                    vos.add(vo);
                }
            }
            if (cursor != null && !cursor.isClosed()) {
                cursor.close();
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            closeDatabase("queryWCNoticeMsgVoByPage");
        }
        return vos;
    }

    /**
     * Returns the single newest row, or null when the table is empty or the query fails.
     */
    public WCNoticeMsgVo queryLastWCNoticeMsg() {
        WCNoticeMsgVo vo = null;
        Cursor cursor = null;
        try {
            mDatabase = getSQLiteDatabase(1, "queryLastWCNoticeMsg");
            cursor = this.mDatabase.query(WCTableConfig.MSG_NOTICE_TABLE_NAME, null, null, null, null, null, WCTableConfig.MSG_NOTICE_COLUMN_TIME + " desc",
                    1 + "");
            if (cursor != null && cursor.moveToNext()) {
                vo = transformWCNoticeMsgCursorToVo(cursor);
            }
            if (cursor != null && !cursor.isClosed()) {
                cursor.close();
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            closeDatabase("queryLastWCNoticeMsg");
        }
        return vo;
    }

    /**
     * Builds the values for the single-row insert in addWCNoticeMessage. Null or empty strings are
     * left out, so those columns stay NULL; msg_id, wc_id, create_time, read and has_verify are
     * always set. message_create_time takes the local clock at build time, while create_time
     * carries the message's own date.
     */
    public ContentValues buildAddValues(WCNoticeMsgVo wcMsgVo) {
        ContentValues values = new ContentValues();
        values.put(WCTableConfig.MSG_NOTICE_COLUMN_MSG_ID, wcMsgVo.msgId);
        values.put(WCTableConfig.MSG_NOTICE_COLUMN_WC_ID, wcMsgVo.wcId);
        values.put(WCTableConfig.MSG_NOTICE_COLUMN_CREATE_TIME, System.currentTimeMillis());
        if (!TextUtils.isEmpty(wcMsgVo.type)) {
            values.put(WCTableConfig.MSG_NOTICE_COLUMN_TYPE, wcMsgVo.type);
        }
        if (!TextUtils.isEmpty(wcMsgVo.messageId)) {
            values.put(WCTableConfig.MSG_NOTICE_COLUMN_MESSAGE_ID, wcMsgVo.messageId);
        }
        if (!TextUtils.isEmpty(wcMsgVo.title)) {
            values.put(WCTableConfig.MSG_NOTICE_COLUMN_TITLE, wcMsgVo.title);
        }
        if (!TextUtils.isEmpty(wcMsgVo.wcName)) {
            values.put(WCTableConfig.MSG_NOTICE_COLUMN_WCNAME, wcMsgVo.wcName);
        }
        if (!TextUtils.isEmpty(wcMsgVo.url)) {
            values.put(WCTableConfig.MSG_NOTICE_COLUMN_URL, wcMsgVo.url);
        }
        if (!TextUtils.isEmpty(wcMsgVo.imgUrl)) {
            values.put(WCTableConfig.MSG_NOTICE_COLUMN_IMGURL, wcMsgVo.imgUrl);
        }
        if (!TextUtils.isEmpty(wcMsgVo.content)) {
            values.put(WCTableConfig.MSG_NOTICE_COLUMN_CONTENT, wcMsgVo.content);
        }
        values.put(WCTableConfig.MSG_NOTICE_COLUMN_TIME, wcMsgVo.date);
        // user_id is written only for a positive createBy. Otherwise it stays NULL, and such a row
        // can never match the user_id = ? filter in updateWCMsgVerify.
        if (wcMsgVo.createBy > 0) {
            values.put(WCTableConfig.MSG_NOTICE_COLUMN_USERID, wcMsgVo.createBy);
        }
        values.put(WCTableConfig.MSG_NOTICE_COLUMN_READ, wcMsgVo.read);
        values.put(WCTableConfig.MSG_NOTICE_COLUMN_VERIFY, wcMsgVo.verify);
        return values;
    }

    /**
     * Marks every notice as read and returns the number of rows that update reports as changed, or
     * 0 on error.
     */
    public long updateWCMsgStatus() {
        ContentValues values = new ContentValues();
        values.put(WCTableConfig.MSG_NOTICE_COLUMN_READ, 1);
        long reslt = 0;
        try {
            mDatabase = getSQLiteDatabase(0, "updateWCMsgStatus");
            reslt = mDatabase.update(WCTableConfig.MSG_NOTICE_TABLE_NAME,
                    values, null, null);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            closeDatabase("updateWCMsgStatus");
        }
        return reslt;
    }

    /**
     * Marks as read only the rows whose create_time equals time exactly, then returns how many
     * unread rows remain. time is bound as its decimal string, which matches the text form stored
     * in create_time. Example: with 5 unread rows, 2 of them at time T, a call with T returns 3.
     */
    public int updateWCMsgStatusByTime(long time) {
        ContentValues values = new ContentValues();
        values.put(WCTableConfig.MSG_NOTICE_COLUMN_READ, 1);
        int unreadCount = 0;
        Cursor cursor = null;
        try {
            mDatabase = getSQLiteDatabase(0, "updateWCMsgStatusByTime");
            mDatabase.update(WCTableConfig.MSG_NOTICE_TABLE_NAME,
                    values, WCTableConfig.MSG_NOTICE_COLUMN_TIME + "=?", new String[]{time + ""});
            cursor = mDatabase.query(WCTableConfig.MSG_NOTICE_TABLE_NAME, null, " " + WCTableConfig.MSG_NOTICE_COLUMN_READ
                            + " = ?",
                    new String[]{"0"}, null, null, null);
            if (cursor != null) {
                unreadCount = cursor.getCount();
            }
            if (cursor != null && !cursor.isClosed()) {
                cursor.close();
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            closeDatabase("updateWCMsgStatusByTime");
        }
        return unreadCount;
    }

    /**
     * Sets has_verify on every row with the given wc_id and user_id, and returns the number of
     * rows changed. Both ids are bound as strings, and the INTEGER affinity of both columns
     * converts them to numbers for the comparison.
     */
    public long updateWCMsgVerify(long wcId, int createBy, int verify) {
        ContentValues values = new ContentValues();
        values.put(WCTableConfig.MSG_NOTICE_COLUMN_VERIFY, verify);
        long reslt = 0;
        try {
            mDatabase = getSQLiteDatabase(0, "updateWCMsgVerify");
            reslt = mDatabase.update(WCTableConfig.MSG_NOTICE_TABLE_NAME,
                    values,
                    WCTableConfig.MSG_NOTICE_COLUMN_WC_ID + " = ? and " + WCTableConfig.MSG_NOTICE_COLUMN_USERID + " = ? ",
                    new String[]{wcId + "", createBy + ""});
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            closeDatabase("updateWCMsgVerify");
        }
        return reslt;
    }

    /**
     * Copies the cursor's current row into a new WCNoticeMsgVo; the caller must position the
     * cursor first. Columns are looked up by name, so the query must select them all, as the null
     * projections in this class do. message_create_time is not read back.
     */
    public WCNoticeMsgVo transformWCNoticeMsgCursorToVo(Cursor cursor) {
        WCNoticeMsgVo vo = new WCNoticeMsgVo();
        vo.id = cursor.getInt(cursor.getColumnIndex(WCTableConfig.MSG_NOTICE_COLUMN_ID));
        vo.msgId = cursor.getLong(cursor.getColumnIndex(WCTableConfig.MSG_NOTICE_COLUMN_MSG_ID));
        vo.wcId = cursor.getInt(cursor.getColumnIndex(WCTableConfig.MSG_NOTICE_COLUMN_WC_ID));
        vo.type = cursor.getString(cursor.getColumnIndex(WCTableConfig.MSG_NOTICE_COLUMN_TYPE));
        vo.title = cursor.getString(cursor.getColumnIndex(WCTableConfig.MSG_NOTICE_COLUMN_TITLE));
        vo.content = cursor.getString(cursor.getColumnIndex(WCTableConfig.MSG_NOTICE_COLUMN_CONTENT));
        vo.wcName = cursor.getString(cursor.getColumnIndex(WCTableConfig.MSG_NOTICE_COLUMN_WCNAME));
        vo.date = cursor.getLong(cursor.getColumnIndex(WCTableConfig.MSG_NOTICE_COLUMN_TIME));
        vo.createBy = cursor.getInt(cursor.getColumnIndex(WCTableConfig.MSG_NOTICE_COLUMN_USERID));
        vo.read = cursor.getInt(cursor.getColumnIndex(WCTableConfig.MSG_NOTICE_COLUMN_READ));
        vo.verify = cursor.getInt(cursor.getColumnIndex(WCTableConfig.MSG_NOTICE_COLUMN_VERIFY));
        vo.messageId = cursor.getString(cursor.getColumnIndex(WCTableConfig.MSG_NOTICE_COLUMN_MESSAGE_ID));
        vo.url = cursor.getString(cursor.getColumnIndex(WCTableConfig.MSG_NOTICE_COLUMN_URL));
        vo.imgUrl = cursor.getString(cursor.getColumnIndex(WCTableConfig.MSG_NOTICE_COLUMN_IMGURL));
        return vo;
    }

    /**
     * Saves the draft for one type. If any row with that type exists, every row of that type gets
     * the new content and time; otherwise a new row is inserted. Returns the number of rows
     * updated in the first case, the new row id from insert (-1 if it fails) in the second, and 0
     * on exception.
     */
    public long updateWCMsgDraftContent(String type, String content) {
        ContentValues values = new ContentValues();
        values.put(WCTableConfig.DRAFT_COLUMN_TYPE, type);
        values.put(WCTableConfig.DRAFT_COLUMN_CONTENT, content);
        values.put(WCTableConfig.DRAFT_COLUMN_TIME, System.currentTimeMillis());
        long result = 0;
        Cursor cursor = null;
        try {
            mDatabase = getSQLiteDatabase(0, "updateWCMsgDraftContent");
            cursor = this.mDatabase
                    .query(WCTableConfig.DRAFT_TABLE_NAME,
                            null,
                            WCTableConfig.DRAFT_COLUMN_TYPE + "=?",
                            new String[]{type},
                            null,
                            null,
                            WCTableConfig.DRAFT_COLUMN_TIME + " desc ",
                            "1");
            // The LIMIT 1 lookup only tests whether a row exists; the update itself uses the type
            // filter without a limit.
            if (cursor != null && cursor.getCount() > 0) {
                result = mDatabase.update(WCTableConfig.DRAFT_TABLE_NAME, values,
                        WCTableConfig.DRAFT_COLUMN_TYPE + " = ?", new String[]{type});
            } else {
                result = mDatabase.insert(WCTableConfig.DRAFT_TABLE_NAME, null,
                        values);
            }
            if (cursor != null && !cursor.isClosed()) {
                cursor.close();
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            closeDatabase("updateWCMsgDraftContent");
        }
        return result;
    }


    /**
     * Saves a comment draft keyed by the pair (msg_id, comment_id), using the same
     * update-or-insert steps as updateWCMsgDraftContent. A null or empty wcCommentId becomes "-1",
     * so a draft on the message itself gets a fixed key. Example: saving for ("42", null) stores
     * comment_id "-1", and getWCCommentDraftContent("42", "") finds it, since it applies the same
     * substitution.
     */
    public long updateWCCommentDraftContent(String wcMsgId, String wcCommentId,
                                            String content) {
        if (TextUtils.isEmpty(wcCommentId)) {
            wcCommentId = "-1";
        }
        ContentValues values = new ContentValues();
        values.put(WCTableConfig.DRAFT_COLUMN_MSG_ID, wcMsgId);
        values.put(WCTableConfig.DRAFT_COLUMN_COMMENT_ID, wcCommentId);
        values.put(WCTableConfig.DRAFT_COLUMN_CONTENT, content);
        values.put(WCTableConfig.DRAFT_COLUMN_TIME, System.currentTimeMillis());
        long result = 0;
        Cursor cursor = null;
        try {
            mDatabase = getSQLiteDatabase(0, "updateWCCommentDraftContent");
            cursor = this.mDatabase
                    .query(WCTableConfig.DRAFT_TABLE_NAME,
                            null,
                            WCTableConfig.DRAFT_COLUMN_MSG_ID + "=? and " + WCTableConfig.DRAFT_COLUMN_COMMENT_ID + "=?",
                            new String[]{wcMsgId, wcCommentId},
                            null,
                            null,
                            WCTableConfig.DRAFT_COLUMN_TIME + " desc ",
                            "1");
            if (cursor != null && cursor.getCount() > 0) {
                result = this.mDatabase.update(WCTableConfig.DRAFT_TABLE_NAME,
                        values,
                        WCTableConfig.DRAFT_COLUMN_MSG_ID + "=? and " + WCTableConfig.DRAFT_COLUMN_COMMENT_ID + "=?",
                        new String[]{wcMsgId, wcCommentId});
            } else {
                result = this.mDatabase.insert(WCTableConfig.DRAFT_TABLE_NAME, null,
                        values);
            }
            if (cursor != null && !cursor.isClosed()) {
                cursor.close();
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            closeDatabase("updateWCCommentDraftContent");
        }
        return result;
    }


    /**
     * Deletes every notice whose message_id equals messageId, and returns the number of rows
     * deleted, or 0 on error.
     */
    public long deleteWCMsgById(String messageId) {
        long result = 0;
        try {
            mDatabase = getSQLiteDatabase(0, "deleteWCMsgById");
            result = mDatabase
                    .delete(WCTableConfig.MSG_NOTICE_TABLE_NAME,
                            WCTableConfig.MSG_NOTICE_COLUMN_MESSAGE_ID + "=?",
                            new String[]{messageId});
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            closeDatabase("deleteWCMsgById");
        }
        return result;
    }

    /**
     * Deletes all notices by passing a null where clause, and returns whatever delete reports, or
     * 0 on error.
     */
    public long clearWCMsg() {
        long result = 0;
        try {
            mDatabase = getSQLiteDatabase(0, "clearWCMsg");
            result = mDatabase
                    .delete(WCTableConfig.MSG_NOTICE_TABLE_NAME,
                            null,
                            null);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            closeDatabase("clearWCMsg");
        }
        return result;
    }

    /**
     * Returns the content of the newest draft for type, or an empty string when none matches or
     * the query fails. Comment drafts never set type, so they are never returned here.
     */
    public String getWCMsgDraftContent(String type) {
        String content = "";
        Cursor cursor = null;
        try {
            mDatabase = getSQLiteDatabase(1, "getWCMsgDraftContent");
            cursor = mDatabase.query(WCTableConfig.DRAFT_TABLE_NAME, null, WCTableConfig.DRAFT_COLUMN_TYPE + "=?",
                    new String[]{type}, null, null, WCTableConfig.DRAFT_COLUMN_TIME + " desc ", "1");
            if (cursor != null && cursor.moveToNext()) {
                content = cursor.getString(cursor.getColumnIndex(WCTableConfig.DRAFT_COLUMN_CONTENT));
            }
            if (cursor != null && !cursor.isClosed()) {
                cursor.close();
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            closeDatabase("getWCMsgDraftContent");
        }
        return content;
    }


    /**
     * Reads the newest draft for the (wcMsgId, wcCommentId) pair after mapping an empty comment id
     * to "-1", the same key updateWCCommentDraftContent writes. Returns an empty string when
     * nothing matches.
     */
    public String getWCCommentDraftContent(String wcMsgId, String wcCommentId) {
        String content = "";
        Cursor cursor = null;
        try {
            if (TextUtils.isEmpty(wcCommentId)) {
                wcCommentId = "-1";
            }
            mDatabase = getSQLiteDatabase(1, "getWCCommentDraftContent");
            cursor = mDatabase.query(WCTableConfig.DRAFT_TABLE_NAME, null, WCTableConfig.DRAFT_COLUMN_MSG_ID + "=? and " + WCTableConfig.DRAFT_COLUMN_COMMENT_ID + "=?",
                    new String[]{wcMsgId, wcCommentId}, null, null, WCTableConfig.DRAFT_COLUMN_TIME + " desc ", "1");
            if (cursor != null && cursor.moveToNext()) {
                content = cursor.getString(cursor.getColumnIndex(WCTableConfig.DRAFT_COLUMN_CONTENT));
            }
            if (cursor != null && !cursor.isClosed()) {
                cursor.close();
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            closeDatabase("getWCCommentDraftContent");
        }
        return content;
    }


}
