package com.lanretia.secure.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import com.lanretia.log.DebugLogger;
import com.lanretia.sandbox.util.SecureKeyManagerUtil;

import net.sqlcipher.database.SQLiteDatabase;
import net.sqlcipher.database.SQLiteOpenHelper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 安全模块的加密数据库（emm_secure.db，SQLCipher，口令为本应用的沙箱密钥）
 */
public class EMMDBHelperUtil {

    private static final String DATABASE_NAME = "emm_secure.db";
    private static final int DATABASE_VERSION = 1;

    private static SQLiteDatabase database;

    /**
     * 打开（首次时创建）数据库，表由使用方创建
     */
    public static synchronized SQLiteDatabase getDatabase(Context context) {
        if (database == null) {
            Context appContext = context.getApplicationContext();
            SQLiteDatabase.loadLibs(appContext);
            SQLiteOpenHelper helper = new SQLiteOpenHelper(appContext, DATABASE_NAME, null, DATABASE_VERSION) {
                @Override
                public void onCreate(SQLiteDatabase db) {
                }

                @Override
                public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
                }
            };
            database = helper.getWritableDatabase(SecureKeyManagerUtil.getSecureKey(appContext, appContext.getPackageName()));
        }
        return database;
    }

    /**
     * 查询，每行为 列名 → 值
     */
    public static List<Map<String, String>> select(Context context, String sql, String[] args) {
        List<Map<String, String>> results = new ArrayList<Map<String, String>>();
        Cursor cursor = null;
        try {
            cursor = getDatabase(context).rawQuery(sql, args);
            while (cursor.moveToNext()) {
                Map<String, String> row = new HashMap<String, String>();
                for (int i = 0; i < cursor.getColumnCount(); i++) {
                    row.put(cursor.getColumnName(i), cursor.getString(i));
                }
                results.add(row);
            }
        } catch (Exception e) {
            DebugLogger.log(3, "EMMDBHelperUtil", "select", e);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return results;
    }

    public static long insert(Context context, String table, String nullColumnHack, ContentValues values) {
        try {
            return getDatabase(context).insert(table, nullColumnHack, values);
        } catch (Exception e) {
            DebugLogger.log(3, "EMMDBHelperUtil", "insert", e);
            return -1;
        }
    }

    public static int update(Context context, String table, ContentValues values, String whereClause, String[] whereArgs) {
        try {
            return getDatabase(context).update(table, values, whereClause, whereArgs);
        } catch (Exception e) {
            DebugLogger.log(3, "EMMDBHelperUtil", "update", e);
            return 0;
        }
    }
}
