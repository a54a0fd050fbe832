/*
 * Creates and upgrades per-user SQLCipher database files in one of two variants: the main database
 * or the app-store database, chosen by a constructor flag. The table SQL is not defined here. On
 * create, each controller that ICContext returns as non-null supplies a statement list for the
 * given mode, and any version change drops all tables and then recreates them. excecSql runs each
 * list in order.
 */
package com.velnevik.icolleague2.utils.sqlite3;

import android.content.Context;

import com.velnevik.icolleague2.utils.context.ICContext;

import java.util.List;

import net.sqlcipher.SQLException;
import net.sqlcipher.database.SQLiteDatabase;
import net.sqlcipher.database.SQLiteOpenHelper;

/**DB创建工具（sqlcipher）*/
public class DBOpenHelper extends SQLiteOpenHelper {

    /**
     * 数据库版本
     * */
    public static final int VERSION = 3;
    /**
     * The user name is prefixed, so user "u1" gets file "u1jqic.db".
     */
    public static final String DB_NAME = "jqic.db";
    /**
     * Mode codes passed to the controllers to pick CREATE statements (1) or DELETE statements (2).
     */
    public static final int SQL_CREATE = 1;
    public static final int SQL_DELETE = 2;

    /**
     * 应用商店自己的库：它的 messagetbl（应用消息）与 IM 的 messagetbl 同名
     */
    public static final String APP_STORE_DB_NAME = "jqicappstore.db";
    /**
     * Defaults to false, so the two-argument constructor always opens the main database.
     */
    private boolean isAppStoreDB;

    public DBOpenHelper(Context context, String userName) {
        this(context, userName+DB_NAME, null, VERSION);
    }

    public DBOpenHelper(Context context, String userName, boolean isAppStoreDB) {
        this(context, userName + (isAppStoreDB ? APP_STORE_DB_NAME : DB_NAME), null, VERSION);
        // Set after super() returns; SQLiteOpenHelper creates tables only when a database is first
        // opened, so onCreate still sees the correct flag.
        this.isAppStoreDB = isAppStoreDB;
    }

    public DBOpenHelper(Context context, String name,
                        SQLiteDatabase.CursorFactory factory, int version) {
        super(context, name, factory, version);
        // Loads the SQLCipher native libraries before any encrypted database is opened.
        SQLiteDatabase.loadLibs(context);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        createTables(db);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion,
                          int newVersion) {
        // Any version change drops every table and rebuilds the schema, so all existing rows are
        // lost on upgrade.
        deleteAllTables(db);
        createTables(db);
    }

    private void createTables(SQLiteDatabase sdb) {

        // The main database takes the message, WC and EMMIC statements; the app-store database
        // takes only the app-store controller's statements. A controller that is null is skipped.
        if(!isAppStoreDB && ICContext.getInstance().getMessageController() != null) {
            List<String> sqStrList = ICContext.getInstance().getMessageController().getSQLStrList(SQL_CREATE);

            excecSql(sdb, sqStrList);
        }

        if(isAppStoreDB && ICContext.getInstance().getAppStoreController() != null) {

            List<String> sqStrList = ICContext.getInstance().getAppStoreController().getSQLStrList(SQL_CREATE);
            excecSql(sdb, sqStrList);
        }

        if(!isAppStoreDB && ICContext.getInstance().getWCController()!=null){
            List<String> wtStrList=ICContext.getInstance().getWCController().getSQLStrList(SQL_CREATE);
            excecSql(sdb,wtStrList);
        }
        if(!isAppStoreDB && ICContext.getInstance().getEMMICAppStoreController() != null) {
            // This controller supplies its statements through getSQLiteList rather than
            // getSQLStrList.
            List<String> sqlList = ICContext.getInstance().getEMMICAppStoreController().getSQLiteList(SQL_CREATE);
            excecSql(sdb, sqlList);
        }
    }

    private void deleteAllTables(SQLiteDatabase sdb) {
        if(!isAppStoreDB && ICContext.getInstance().getMessageController() != null) {
            List<String> sqStrList = ICContext.getInstance().getMessageController().getSQLStrList(SQL_DELETE);
            excecSql(sdb, sqStrList);

        }
        if(isAppStoreDB && ICContext.getInstance().getAppStoreController() != null) {
            List<String> sqStrList = ICContext.getInstance().getAppStoreController().getSQLStrList(SQL_DELETE);
            excecSql(sdb, sqStrList);

        }
        if(!isAppStoreDB && ICContext.getInstance().getWCController()!=null){
            List<String> wtStrList=ICContext.getInstance().getWCController().getSQLStrList(SQL_DELETE);
            excecSql(sdb,wtStrList);
        }

        if(!isAppStoreDB && ICContext.getInstance().getEMMICAppStoreController() != null) {
            List<String> sqlList = ICContext.getInstance().getEMMICAppStoreController().getSQLiteList(SQL_DELETE);
            excecSql(sdb, sqlList);
        }
    }

    /**
     * A null list does nothing. An SQLException stops the remaining statements of that list, but
     * it is only logged, so the caller goes on to the next controller's list.
     */
    private void excecSql(SQLiteDatabase sdb, List<String> sqStrList) {
        try {
            if (sqStrList != null) {
                for (String sql : sqStrList) {
                    sdb.execSQL(sql);
                }
            }
        }catch (SQLException e){
            e.printStackTrace();
        }
    }

}
