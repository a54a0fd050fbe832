/*
 * Opens the lock.db SQLite database at version 1 and creates its single table, locktbl, keyed by
 * pattern_id so that each pattern id has at most one row.
 */
package com.velnevik.ui.pattern;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class LockDBOpenHelper extends SQLiteOpenHelper{
    public static final int VESION = 1;
    public static final String DBNAME = "lock.db";
    public static final String LOCK_TBL = "locktbl";

    public LockDBOpenHelper( Context context ) {
        super(context, DBNAME, null, VESION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        String sql = "create table if not exists "
                +LOCK_TBL
                +"( pattern_id text primary key ,  pattern_password text ,  is_open integer )";

        db.execSQL(sql);
    }

    /**
     * Empty, so raising VESION would leave the existing table and its rows unchanged.
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }
}
