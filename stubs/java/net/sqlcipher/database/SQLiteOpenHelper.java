// Stand-in for SQLCipher's open helper (net.sqlcipher.database.SQLiteOpenHelper): hands on to
// android.database.sqlite.SQLiteOpenHelper. The passphrase is taken and NOT applied (no encryption:
// SQLCipher's native library cannot load on the JVM).
package net.sqlcipher.database;

import android.content.Context;

public abstract class SQLiteOpenHelper {

    private final android.database.sqlite.SQLiteOpenHelper helper;
    private android.database.sqlite.SQLiteDatabase platformDb;
    private SQLiteDatabase db;

    public SQLiteOpenHelper(Context context, String name, SQLiteDatabase.CursorFactory factory, int version) {
        helper = new android.database.sqlite.SQLiteOpenHelper(context, name, null, version) {
            @Override
            public void onCreate(android.database.sqlite.SQLiteDatabase sqLiteDatabase) {
                SQLiteOpenHelper.this.onCreate(wrap(sqLiteDatabase));
            }

            @Override
            public void onUpgrade(android.database.sqlite.SQLiteDatabase sqLiteDatabase, int oldVersion, int newVersion) {
                SQLiteOpenHelper.this.onUpgrade(wrap(sqLiteDatabase), oldVersion, newVersion);
            }
        };
    }

    public abstract void onCreate(SQLiteDatabase db);

    public abstract void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion);

    public synchronized SQLiteDatabase getWritableDatabase(String password) {
        return wrap(helper.getWritableDatabase());
    }

    public synchronized SQLiteDatabase getReadableDatabase(String password) {
        return wrap(helper.getReadableDatabase());
    }

    private synchronized SQLiteDatabase wrap(android.database.sqlite.SQLiteDatabase sqLiteDatabase) {
        if (db == null || platformDb != sqLiteDatabase) {
            platformDb = sqLiteDatabase;
            db = new SQLiteDatabase(sqLiteDatabase);
        }
        return db;
    }
}
