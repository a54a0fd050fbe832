package com.lanretia.base.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.text.TextUtils;

import com.lanretia.base.entity.MmsEntity;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

/**
 * 双桌面短信的本地存储（应用私有数据库 emm_sms.db）。
 */
public class EMMSmsDBUtil {

    private static final String DB_NAME = "emm_sms.db";
    private static final int DB_VERSION = 1;
    private static final String TABLE = "sms";

    private static final String ID = "id";
    private static final String THREAD_ID = "thread_id";
    private static final String ADDRESS = "address";
    private static final String PERSON = "person";
    private static final String DATE = "date";
    private static final String READ = "read";
    private static final String TYPE = "type";
    private static final String BODY = "body";

    private static EMMSmsDBUtil mInstance;

    private final SQLiteOpenHelper mHelper;

    private EMMSmsDBUtil(Context context) {
        mHelper = new SQLiteOpenHelper(context.getApplicationContext(), DB_NAME, null, DB_VERSION) {
            @Override
            public void onCreate(SQLiteDatabase db) {
                db.execSQL("CREATE TABLE " + TABLE + " (" + ID + " INTEGER PRIMARY KEY, " + THREAD_ID + " TEXT, "
                        + ADDRESS + " TEXT, " + PERSON + " TEXT, " + DATE + " TEXT, " + READ + " TEXT, "
                        + TYPE + " TEXT, " + BODY + " TEXT)");
            }

            @Override
            public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            }
        };
    }

    public static synchronized EMMSmsDBUtil getInstance(Context context) {
        if (mInstance == null) {
            mInstance = new EMMSmsDBUtil(context);
        }
        return mInstance;
    }

    /**
     * 保存短信；id 为空的短信分配新的 id，已有的 id 覆盖旧记录。
     */
    public synchronized void addSms(List<MmsEntity> list) {
        if (list == null || list.isEmpty()) {
            return;
        }
        SQLiteDatabase db = mHelper.getWritableDatabase();
        db.beginTransaction();
        try {
            for (MmsEntity entity : list) {
                if (entity == null) {
                    continue;
                }
                if (TextUtils.isEmpty(entity.id)) {
                    entity.id = String.valueOf(queryMax(db, ID) + 1);
                }
                ContentValues values = new ContentValues();
                values.put(ID, Long.valueOf(entity.id));
                values.put(THREAD_ID, entity.threadId);
                values.put(ADDRESS, entity.address);
                values.put(PERSON, entity.person);
                values.put(DATE, entity.date);
                values.put(READ, entity.read);
                values.put(TYPE, entity.type);
                values.put(BODY, entity.body);
                db.insertWithOnConflict(TABLE, null, values, SQLiteDatabase.CONFLICT_REPLACE);
            }
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
    }

    private static long queryMax(SQLiteDatabase db, String column) {
        Cursor cursor = db.query(TABLE, new String[]{"MAX(CAST(" + column + " AS INTEGER))"}, null, null, null, null, null);
        try {
            return cursor.moveToFirst() && !cursor.isNull(0) ? cursor.getLong(0) : 0;
        } finally {
            cursor.close();
        }
    }

    private static List<MmsEntity> read(Cursor cursor) {
        List<MmsEntity> list = new ArrayList<>();
        try {
            while (cursor.moveToNext()) {
                MmsEntity entity = new MmsEntity();
                entity.id = String.valueOf(cursor.getLong(cursor.getColumnIndexOrThrow(ID)));
                entity.threadId = cursor.getString(cursor.getColumnIndexOrThrow(THREAD_ID));
                entity.address = cursor.getString(cursor.getColumnIndexOrThrow(ADDRESS));
                entity.person = cursor.getString(cursor.getColumnIndexOrThrow(PERSON));
                entity.date = cursor.getString(cursor.getColumnIndexOrThrow(DATE));
                entity.read = cursor.getString(cursor.getColumnIndexOrThrow(READ));
                entity.type = cursor.getString(cursor.getColumnIndexOrThrow(TYPE));
                entity.body = cursor.getString(cursor.getColumnIndexOrThrow(BODY));
                list.add(entity);
            }
        } finally {
            cursor.close();
        }
        return list;
    }

    /**
     * 全部短信，新的在前。
     */
    public synchronized List<MmsEntity> queryAllSms() {
        SQLiteDatabase db = mHelper.getReadableDatabase();
        return read(db.query(TABLE, null, null, null, null, null, "CAST(" + DATE + " AS INTEGER) DESC"));
    }

    /**
     * 一个会话的短信，按时间先后。
     */
    public synchronized List<MmsEntity> getSmsByThreadId(String threadId) {
        SQLiteDatabase db = mHelper.getReadableDatabase();
        return read(db.query(TABLE, null, THREAD_ID + "=?", new String[]{threadId == null ? "" : threadId},
                null, null, "CAST(" + DATE + " AS INTEGER) ASC"));
    }

    /**
     * 与这些号码的会话 id；没有时分配新的会话 id。
     */
    public synchronized String getThreadIdByPhone(Set<String> phones) {
        SQLiteDatabase db = mHelper.getReadableDatabase();
        if (phones != null) {
            for (String phone : phones) {
                Cursor cursor = db.query(TABLE, new String[]{THREAD_ID}, ADDRESS + "=?", new String[]{phone},
                        null, null, null, "1");
                try {
                    if (cursor.moveToFirst()) {
                        return cursor.getString(0);
                    }
                } finally {
                    cursor.close();
                }
            }
        }
        return String.valueOf(queryMax(db, THREAD_ID) + 1);
    }

    public synchronized void setReadSms(String threadId, String id) {
        SQLiteDatabase db = mHelper.getWritableDatabase();
        ContentValues values = new ContentValues();
        values.put(READ, "1");
        db.update(TABLE, values, THREAD_ID + "=? AND " + ID + "=?",
                new String[]{threadId == null ? "" : threadId, id == null ? "" : id});
    }

    /**
     * 删除这些短信，返回删除条数，出错返回 -1。
     */
    public synchronized int deleteSms(List<MmsEntity> list) {
        if (list == null) {
            return 0;
        }
        try {
            SQLiteDatabase db = mHelper.getWritableDatabase();
            int count = 0;
            for (MmsEntity entity : list) {
                if (entity != null && entity.id != null) {
                    count += db.delete(TABLE, ID + "=?", new String[]{entity.id});
                }
            }
            return count;
        } catch (Exception e) {
            e.printStackTrace();
            return -1;
        }
    }
}
