/*
 * Holds the table names, column names, and create and drop statements for the notice-message table
 * and the draft table that ICWCDbUtil reads and writes.
 */
package com.velnevik.icolleague2.wcservice.sqlite;

public class WCTableConfig {
    public static final String MSG_NOTICE_TABLE_NAME = "wc_notice_msg_info";
    public static final String MSG_NOTICE_COLUMN_ID = "_id";
    public static final String MSG_NOTICE_COLUMN_MSG_ID = "msg_id";
    public static final String MSG_NOTICE_COLUMN_WC_ID = "wc_id";
    public static final String MSG_NOTICE_COLUMN_TYPE = "type";
    public static final String MSG_NOTICE_COLUMN_TITLE = "title";
    public static final String MSG_NOTICE_COLUMN_CONTENT = "content";
    public static final String MSG_NOTICE_COLUMN_WCNAME = "wc_name";
    /**
     * In this table, create_time holds the message's own date (WCNoticeMsgVo.date).
     * message_create_time holds the local clock value set by buildAddValues.
     */
    public static final String MSG_NOTICE_COLUMN_TIME = "create_time";
    public static final String MSG_NOTICE_COLUMN_USERID = "user_id";
    public static final String MSG_NOTICE_COLUMN_READ = "read";
    public static final String MSG_NOTICE_COLUMN_VERIFY = "has_verify";
    public static final String MSG_NOTICE_COLUMN_MESSAGE_ID = "message_id";
    public static final String MSG_NOTICE_COLUMN_IMGURL = "imgurl";
    public static final String MSG_NOTICE_COLUMN_URL = "url";
    public static final String MSG_NOTICE_COLUMN_CREATE_TIME = "message_create_time";
    /**
     * The declared types decide SQLite affinity: "integer" gives INTEGER, "text" gives TEXT, and
     * "long", which contains no recognised keyword, gives NUMERIC. Numbers written to create_time
     * are therefore stored as text. No column is unique, so message_id duplicates are blocked only
     * by the check in addWCNoticeMessage.
     */
    public static final String SQL_CREATE_MSG_NOTICE_TABLE = "create table if not exists "
            + MSG_NOTICE_TABLE_NAME
            + "("
            + MSG_NOTICE_COLUMN_ID
            + " INTEGER PRIMARY KEY AUTOINCREMENT,"
            + MSG_NOTICE_COLUMN_MSG_ID
            + " long,"
            + MSG_NOTICE_COLUMN_WC_ID
            + " integer,"
            + MSG_NOTICE_COLUMN_TYPE
            + " text,"
            + MSG_NOTICE_COLUMN_TITLE
            + " text,"
            + MSG_NOTICE_COLUMN_CONTENT
            + " text,"
            + MSG_NOTICE_COLUMN_WCNAME
            + " text,"
            + MSG_NOTICE_COLUMN_TIME
            + " text,"
            + MSG_NOTICE_COLUMN_USERID
            + " integer,"
            +MSG_NOTICE_COLUMN_READ
            +" integer,"
            +MSG_NOTICE_COLUMN_VERIFY
            +" integer,"
            + MSG_NOTICE_COLUMN_MESSAGE_ID
            + " text,"
            +MSG_NOTICE_COLUMN_IMGURL
            +" text,"
            +MSG_NOTICE_COLUMN_URL
            +" text,"
            +MSG_NOTICE_COLUMN_CREATE_TIME
            +" long"
            + ")";
    /**
     * IF EXISTS lets this statement succeed when the table is absent.
     */
    public static final String MSG_NOTICE_SQL_DROP = "DROP TABLE IF EXISTS " + MSG_NOTICE_TABLE_NAME;

    /**
     * Draft rows come in two kinds: post drafts keyed by type, with msg_id and comment_id left
     * NULL, and comment drafts keyed by msg_id and comment_id, with type left NULL. ICWCDbUtil
     * updates a matching row before it inserts a new one.
     */
    public static final String DRAFT_TABLE_NAME = "wc_draft_info";
    public static final String DRAFT_COLUMN_ID = "_id";
    public static final String DRAFT_COLUMN_MSG_ID = "msg_id";
    public static final String DRAFT_COLUMN_COMMENT_ID = "comment_id";
    public static final String DRAFT_COLUMN_TYPE = "type";
    public static final String DRAFT_COLUMN_TIME = "create_time";
    public static final String DRAFT_COLUMN_CONTENT = "content";
    public static final String DRAFT_SQL_DROP = "DROP TABLE IF EXISTS " + DRAFT_TABLE_NAME;
    /**
     * create_time here also has TEXT affinity, so the clock values written by ICWCDbUtil are
     * stored as decimal strings and compared as strings when the newest draft is chosen.
     */
    public static final String SQL_CREATE_DRAFT_TABLE = "create table if not exists "
            + DRAFT_TABLE_NAME
            + "("
            + DRAFT_COLUMN_ID
            + " INTEGER PRIMARY KEY AUTOINCREMENT,"
            + DRAFT_COLUMN_MSG_ID
            + " text,"
            + DRAFT_COLUMN_COMMENT_ID
            + " text,"
            + DRAFT_COLUMN_TYPE
            + " text,"
            + DRAFT_COLUMN_TIME
            + " text,"
            + DRAFT_COLUMN_CONTENT
            + " text"
            + ")";
}
