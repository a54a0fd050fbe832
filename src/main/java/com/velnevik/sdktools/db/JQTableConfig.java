/*
 * Holds the attachment table's name, its column names and the SQL to create and drop it, so
 * queries and schema share one spelling for each column.
 */
package com.velnevik.sdktools.db;

public class JQTableConfig {

    /**
     * _id is an autoincrement integer key, so SQLite assigns a new value to each inserted row when
     * none is given.
     */
    public static final String ATTACH_COLUMN_ID = "_id";
    public static final String ATTACH_COLUMN_ATTACHEMNT_ID = "attachment_id";
    public static final String ATTACH_COLUMN_APP_CODE = "app_code";
    public static final String ATTACH_COLUMN_FOLDER_ID = "folder_id";//内容ID
    public static final String ATTACH_COLUMN_NAME = "name";//邮件主键ID，或者消息ID
    public static final String ATTACH_COLUMN_FILE_NAME = "file_name";
    public static final String ATTACH_COLUMN_FILE_PATH = "file_path";
    public static final String ATTACH_COLUMN_FILE_MD5 = "file_md5";
    public static final String ATTACH_COLUMN_FILE_DOWNLOAD_URL = "file_download_url";
    /**
     * Sizes and times are declared "long", which SQLite's affinity rules map to NUMERIC; whole
     * numbers are still stored as integers.
     */
    public static final String ATTACH_COLUMN_FILE_CURRENT_SIZE = "file_current_size";
    public static final String ATTACH_COLUMN_FILE_TOTAL_SIZE = "file_total_size";
    public static final String ATTACH_COLUMN_DOWNLOAD_STATUS = "file_download_status";
    public static final String ATTACH_COLUMN_ATTACHEMNT_TYPE = "attachment_type";
    public static final String ATTACH_COLUMN_CREATE_TIME = "create_time";
    public static final String ATTACH_COLUMN_SEND_TIME = "send_time";

    public static final String JQ_ATTACHMENT_TABLE_NAME = "attachment_download_info";

    /**
     * "if not exists" makes this a no-op when the table is already there, so repeated creation
     * does not throw.
     */
    public static final String SQL_CREATE_JQ_ATTACHMENT_TABLE = "create table if not exists "
            + JQ_ATTACHMENT_TABLE_NAME + "("
            + ATTACH_COLUMN_ID + " INTEGER PRIMARY KEY AUTOINCREMENT,"
            + ATTACH_COLUMN_ATTACHEMNT_ID + " text,"
            + ATTACH_COLUMN_APP_CODE + " text,"
            + ATTACH_COLUMN_FOLDER_ID + " text,"
            + ATTACH_COLUMN_NAME + " text,"
            + ATTACH_COLUMN_FILE_NAME + " text,"
            + ATTACH_COLUMN_FILE_PATH + " text,"
            + ATTACH_COLUMN_FILE_MD5 + " text,"
            + ATTACH_COLUMN_FILE_DOWNLOAD_URL + " text,"
            + ATTACH_COLUMN_FILE_CURRENT_SIZE + " long,"
            + ATTACH_COLUMN_FILE_TOTAL_SIZE + " long,"
            + ATTACH_COLUMN_DOWNLOAD_STATUS + " integer,"
            + ATTACH_COLUMN_ATTACHEMNT_TYPE + " text,"
            + ATTACH_COLUMN_CREATE_TIME + " long,"
            + ATTACH_COLUMN_SEND_TIME + " long"
            + ")";

    /**
     * "IF EXISTS" lets the drop run even when the table was never created, as on an upgrade from a
     * file without it.
     */
    public static final String SQL_DROP_JQ_ATTACHMENT_TABLE_NAME = "DROP TABLE IF EXISTS " + JQ_ATTACHMENT_TABLE_NAME;


}
