/*
 * Content provider that exposes locktbl from LockDBOpenHelper under LOCK_MATCH_URL_AUTHORITY. A
 * UriMatcher gives code 1 to the password path and code 2 to password followed by a number; query,
 * update and delete accept either code and pass the caller's selection straight to SQLite, so the
 * number in a code 2 URI does not narrow the rows. Insert accepts only code 1. Write methods open
 * a writable database and close it in finally, while query leaves the database open because the
 * returned cursor still reads from it.
 */
package com.velnevik.ui.pattern;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;

/**
 * 用来获取和设置手势密码的记录
 *
 */
public class LockDBProvider extends ContentProvider
{
    public static final String LOCK_MATCH_URL_AUTHORITY = "com.velnevik.ui.patternlock.match";

    public static final String LOCK_MATCH_URL_PATH_ONE = "password";

    public static final String LOCK_MATCH_URL_PATH_TWO = "password/#";

    private static UriMatcher matcher = new UriMatcher(UriMatcher.NO_MATCH);
    static {
        matcher.addURI(LOCK_MATCH_URL_AUTHORITY, LOCK_MATCH_URL_PATH_ONE, 1);
        // The # segment matches any number, the same shape insert returns, for example
        // .../password/5.
        matcher.addURI(LOCK_MATCH_URL_AUTHORITY, LOCK_MATCH_URL_PATH_TWO, 2);
    }

    private LockDBOpenHelper helper;

    @Override
    public boolean onCreate()
    {
        this.helper = new LockDBOpenHelper( this.getContext() );
        // Constructing the helper does not open lock.db; the file is opened or created on the
        // first getReadableDatabase or getWritableDatabase call.
        return helper !=null;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection,
                        String[] selectionArgs, String sortOrder) {

        // An unknown URI throws from the else branch, outside any try, so the caller receives the
        // exception.
        if (matcher.match(uri) == 1 || matcher.match(uri) == 2) {
            SQLiteDatabase db = null;
            Cursor cursor = null;
            try
            {
                db = this.helper.getReadableDatabase();
                if(db!=null)
                {
                    cursor = db.query(LockDBOpenHelper.LOCK_TBL, projection, selection, selectionArgs, null, null, sortOrder);
                }
            }
            catch ( Exception ex )
            {
                ex.printStackTrace();
            }
            // Null if opening the database or running the query threw.
            return cursor;
        } else {
            throw new IllegalArgumentException("未知uri" + uri);
        }
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {

        Uri ret = null;
        SQLiteDatabase db = null;
        try
        {
            if (matcher.match(uri) == 1)
            {
                db = this.helper.getWritableDatabase();
                long id = db.insert(LockDBOpenHelper.LOCK_TBL, null, values);
                if (id>0) {
                    ret = ContentUris.withAppendedId(uri, id);
                }
            }
            else
            {
                // This throw is inside the try, so the catch below prints it and insert returns
                // null instead of passing it on.
                throw new IllegalArgumentException("未知uri" + uri);
            }
        }
        catch ( Exception ex )
        {
            ex.printStackTrace();
        }
        finally
        {
            if ( db != null )
                db.close();
        }

        return ret;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {

        if (matcher.match(uri) == 1 || matcher.match(uri) == 2) {
            SQLiteDatabase db = null;
            // Stays -1 if opening the database or deleting throws.
            int ret = -1;
            try
            {
                db = this.helper.getWritableDatabase();
                ret = db.delete(LockDBOpenHelper.LOCK_TBL, selection, selectionArgs);
            }
            catch ( Exception ex )
            {
                ex.printStackTrace();
            }
            finally
            {
                if ( db != null )
                    db.close();
            }
            return ret;
        } else {
            throw new IllegalArgumentException("未知uri" + uri);
        }
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        if (matcher.match(uri) == 1 || matcher.match(uri) == 2) {
            SQLiteDatabase db = null;
            int ret = -1;
            try
            {
                db = this.helper.getWritableDatabase();
                // Returns the number of rows changed, 0 when the selection matches nothing.
                ret = db.update(LockDBOpenHelper.LOCK_TBL, values, selection, selectionArgs);
            }
            catch ( Exception ex )
            {
                ex.printStackTrace();
            }
            finally
            {
                if ( db != null )
                    db.close();
            }
            return ret;
        } else {
            throw new IllegalArgumentException("未知uri" + uri);
        }
    }

    @Override
    public String getType(Uri uri) {
        // No MIME type is reported for either URI form.
        return null;
    }
}
