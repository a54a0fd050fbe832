/*
 * Creates and upgrades the encrypted database that holds attachment download records, and hands
 * out one shared helper. Creating or dropping tables first runs the private action provider's
 * statements for SQL_CREATE or SQL_DELETE, then the attachment table statement. An upgrade drops
 * the tables and then recreates them, so stored rows are lost on a version change.
 */
package com.velnevik.sdktools.db;

import android.content.Context;

import com.velnevik.sdktools.util.JQInitSettingUtil;
import com.velnevik.sdktools.util.JQPrivateActionUtil;

import java.util.ArrayList;
import java.util.List;

import net.sqlcipher.SQLException;
import net.sqlcipher.database.SQLiteDatabase;
import net.sqlcipher.database.SQLiteOpenHelper;

/**
 * 数据库帮助类
 */
public class JQDBHelper extends SQLiteOpenHelper {
    private static final String TAG = "JQDBHelper";
    public final static int SQL_CREATE = 1;
    public final static int SQL_DELETE = 2;
    /**
     * Raising this makes the open helper call onUpgrade on existing files.
     */
    public static final int DATABASE_VERSION = 4;
    public static final String DATABASE_NAME = "jq.db";

    private static volatile JQDBHelper helper = null;

    public JQDBHelper(Context context, String dataBasePrefix) {
        // A prefix of "u1_" gives the file "u1_jq.db"; this path does not touch the shared
        // instance.
        this(context,  dataBasePrefix + DATABASE_NAME, null, DATABASE_VERSION);
    }

    public JQDBHelper(Context context, String name, SQLiteDatabase.CursorFactory factory, int version) {
        super(context, name, factory, version);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        createTables(db);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Dropping first lets the create-if-not-exists statements build the new schema instead of
        // keeping the old table.
        deleteTables(db);
        createTables(db);
    }

    /**
     * 创建表
     *
     * @param db
     */
    private void createTables(SQLiteDatabase db) {

        List<String> sqls = null;
        if (JQPrivateActionUtil.getInstance().getDominoPrivateAction() != null) {
            sqls = JQPrivateActionUtil.getInstance().getDominoPrivateAction().getSQLStrList(SQL_CREATE);
        }
        // With no provider, or a null list from it, only the attachment table statement runs.
        if (sqls == null) {
            sqls = new ArrayList<String>();
        }
        sqls.add(JQTableConfig.SQL_CREATE_JQ_ATTACHMENT_TABLE);
        excecSql(db, sqls);
    }

    /**
     * 删除表
     *
     * @param db
     */
    private void deleteTables(SQLiteDatabase db) {
        List<String> sqls = null;
        if (JQPrivateActionUtil.getInstance().getDominoPrivateAction() != null) {
            sqls = JQPrivateActionUtil.getInstance().getDominoPrivateAction().getSQLStrList(SQL_DELETE);
        }
        if (sqls == null) {
            sqls = new ArrayList<String>();
        }
        sqls.add(JQTableConfig.SQL_DROP_JQ_ATTACHMENT_TABLE_NAME);
        excecSql(db, sqls);
    }

    private void excecSql(SQLiteDatabase db, List<String> sqls) {
        // The try wraps the whole loop, so the first failing statement is logged and the rest of
        // the list is skipped.
        try {
            if (sqls != null) {
                for (String sql : sqls) {
                    db.execSQL(sql);
                }
            }
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    /**
     * Double-checked locking on the volatile field builds the helper once; the context and user
     * name are read only on that first call.
     */
    public static JQDBHelper getInstance(Context context) {
        if (helper == null) {
            synchronized (JQDBHelper.class) {
                if (helper == null) {
                    // 数据库文件名按登录用户区分
                    helper = new JQDBHelper(context, JQInitSettingUtil.getInstance().getJQInitSettings().getmUserName() + "_" + DATABASE_NAME, null, DATABASE_VERSION);
                }
            }
        }
        return helper;
    }

    /**
     * The next getInstance builds a new helper for the current user name.
     */
    public static void reset() {
        helper = null;
    }
}
