package com.velnevik.email.provider;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.net.Uri;

import com.android.emailcommon.provider.EmailContent;

/**
 * 邮件账户库：content://com.velnevik.email.provider 下的 account（账户）和 hostauth（收发服务器）两张表，
 * 按表或按 "表/_id" 读写
 */
public class EmailProvider extends ContentProvider {

    private static final String[] TABLES = {"account", "hostauth"};

    private static final UriMatcher sMatcher = new UriMatcher(UriMatcher.NO_MATCH);

    static {
        for (int i = 0; i < TABLES.length; i++) {
            sMatcher.addURI(EmailContent.AUTHORITY, TABLES[i], i * 2);
            sMatcher.addURI(EmailContent.AUTHORITY, TABLES[i] + "/#", i * 2 + 1);
        }
    }

    private SQLiteOpenHelper mHelper;

    @Override
    public boolean onCreate() {
        mHelper = new SQLiteOpenHelper(getContext(), "EmailProvider.db", null, 1) {
            @Override
            public void onCreate(SQLiteDatabase db) {
                db.execSQL("CREATE TABLE account (_id INTEGER PRIMARY KEY AUTOINCREMENT, displayName TEXT,"
                        + " emailAddress TEXT, senderName TEXT, syncLookback INTEGER, syncInterval INTEGER,"
                        + " flags INTEGER, isDefault INTEGER, hostAuthKeyRecv INTEGER, hostAuthKeySend INTEGER)");
                db.execSQL("CREATE TABLE hostauth (_id INTEGER PRIMARY KEY AUTOINCREMENT, protocol TEXT,"
                        + " address TEXT, port INTEGER, flags INTEGER, login TEXT, password TEXT, domain TEXT)");
            }

            @Override
            public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            }
        };
        return true;
    }

    private static int match(Uri uri) {
        int match = sMatcher.match(uri);
        if (match < 0) {
            throw new IllegalArgumentException("Unknown URI " + uri);
        }
        return match;
    }

    /** 按 id 的 uri 在条件上加 _id=? */
    private static String where(Uri uri, String selection) {
        if (match(uri) % 2 == 0) {
            return selection;
        }
        return DatabaseUtils.concatenateWhere(selection, EmailContent.RECORD_ID + "=?");
    }

    private static String[] whereArgs(Uri uri, String[] selectionArgs) {
        if (match(uri) % 2 == 0) {
            return selectionArgs;
        }
        return DatabaseUtils.appendSelectionArgs(selectionArgs, new String[] {uri.getLastPathSegment()});
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        return mHelper.getReadableDatabase().query(TABLES[match(uri) / 2], projection, where(uri, selection),
                whereArgs(uri, selectionArgs), null, null, sortOrder);
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        long id = mHelper.getWritableDatabase().insert(TABLES[match(uri) / 2], null, values);
        return id < 0 ? null : ContentUris.withAppendedId(uri, id);
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        return mHelper.getWritableDatabase().update(TABLES[match(uri) / 2], values, where(uri, selection),
                whereArgs(uri, selectionArgs));
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        return mHelper.getWritableDatabase().delete(TABLES[match(uri) / 2], where(uri, selection),
                whereArgs(uri, selectionArgs));
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }
}
