/*
 * Static wrappers that read and write gesture-pattern records through the content provider at
 * MATCH_URL, one row per pattern id holding a password and an open flag. Each method parses the
 * URI, makes one ContentResolver call and turns any exception into a default result: -1 for
 * counts, false for the flag and the initial empty string for the password. setPattern tries an
 * insert first and falls back to updatePattern when the insert yields no URI, which is what
 * happens for an id that already exists, since pattern_id is the table's primary key. Beyond the
 * constant URI, the methods share no state.
 */
package com.velnevik.ui.pattern;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.util.Log;

public class LockDBHelper {
    /**
     * Built from the provider's path-one constant, which its matcher maps to code 1; that is the
     * only code insert accepts, while query, update and delete accept it too.
     */
    public static String MATCH_URL = "content://"+LockDBProvider.LOCK_MATCH_URL_AUTHORITY+"/"+LockDBProvider.LOCK_MATCH_URL_PATH_ONE;
    /**
     * 设置手势，记录已存在时只更新是否开启状态
     */
    public static void setPattern(Context ctx, String patternId, String password, boolean isOpen) {
        Uri ret = null;

        try
        {
            ContentResolver cr = ctx.getContentResolver();
            Uri uri = Uri.parse(MATCH_URL);
            ContentValues values = new ContentValues();
            values.put("pattern_id", patternId);
            values.put("pattern_password", password);
            // is_open is stored as an integer, 1 for true and 0 for false, which is the value
            // isOpenPattern tests against 1.
            values.put("is_open", isOpen?1:0);
            ret = cr.insert(uri, values);
        }
        catch ( Exception ex )
        {
            ex.printStackTrace();
            ret = null;
        }
        // A null result, from the provider or from the catch above, means no row was added, as
        // with an existing pattern_id; only is_open is then changed, so a new password for an
        // existing id does not replace the stored one.
        if(ret == null)
        {
            updatePattern(ctx, patternId, isOpen);
        }
    }

    /**
     * 更新是否开启状态
     */
    public static int updatePattern(Context ctx, String patternId, boolean isOpen)
    {
        // Stays -1 only when the call throws; otherwise it holds the provider's row count, which
        // is 0 when no row has this pattern_id.
        int affectedLine = -1;
        try
        {
            ContentResolver cr = ctx.getContentResolver();
            Uri uri = Uri.parse(MATCH_URL);
            ContentValues values = new ContentValues();
            values.put("is_open", isOpen?1:0);
            // patternId is bound as a selection argument instead of being placed into the SQL
            // text.
            affectedLine = cr
                    .update(uri, values, " pattern_id = ? " , new String[]{ patternId });

        }
        catch ( Exception ex )
        {
            ex.printStackTrace();
        }
        return affectedLine;
    }

    /**
     * 清除一条记录
     */
    public static int deletePattern(Context ctx, String patternId)
    {
        // Ends as the number of rows removed, at most 1 because pattern_id is unique, or -1 if the
        // call throws.
        int affectedLine = -1;
        try
        {
            ContentResolver cr = ctx.getContentResolver();
            Uri uri = Uri.parse(MATCH_URL);
            affectedLine = cr.delete(uri, "pattern_id = ? " , new String[]{ patternId });
        }
        catch ( Exception ex )
        {
            ex.printStackTrace();
        }

        return affectedLine;
    }

    /**
     * 清空所有记录
     */
    public static int clearPattern(Context ctx)
    {
        int affectedLine = -1;
        try
        {
            ContentResolver cr = ctx.getContentResolver();
            Uri uri = Uri.parse(MATCH_URL);
            // A null selection makes the provider's SQLiteDatabase.delete remove every row and
            // return how many it removed.
            affectedLine = cr.delete(uri, null , null);
        }
        catch ( Exception ex ) { }

        // Exceptions are dropped without being printed, so -1 is the only sign of failure here.
        return affectedLine;
    }

    /**
     * 是否开启手势
     */
    public static boolean isOpenPattern(Context ctx, String patternId)
    {
        // Returned as false when no row matches, the cursor is null or the query throws.
        boolean isOpen = false;
        Cursor cursor = null;
        try
        {
            ContentResolver cr = ctx.getContentResolver();
            Uri uri = Uri.parse(MATCH_URL);
            cursor = cr.query(uri, null, " pattern_id = ? " , new String[]{ patternId }, null);
            if (cursor != null && cursor.getCount() > 0) {
                String[] colnums = cursor.getColumnNames();
                // Every column of each matching row is logged with the password value masked as
                // ***; with pattern_id the primary key, at most one row is visited.
                while (cursor.moveToNext()) {
                    for (String colnum:colnums) {
                        Log.i("info", colnum+":"+(colnum.equals("pattern_password") ? "***" : cursor.getString(cursor.getColumnIndex(colnum))));

                        if(colnum.equals("is_open")){
                            // Only the stored value 1 counts as open; 0 or any other integer gives
                            // false.
                            isOpen = (cursor.getInt(cursor.getColumnIndexOrThrow(colnum))==1?true:false);
                        }
                    }
                }
            }
        }
        catch ( Exception ex )
        {
            ex.printStackTrace();
        }
        finally
        {
            // Closed on every path, including after an exception in the loop.
            if ( cursor != null ){
                cursor.close();
            }
        }

        return isOpen;
    }

    /**
     *  查询手势密码
     */
    public static String queryPattern(Context ctx, String patternId)
    {
        // Returned unchanged when no row matches or the query throws, so callers cannot tell a
        // missing record from a failed read.
        String result = "";
        Cursor cursor = null;
        try
        {
            ContentResolver cr = ctx.getContentResolver();
            Uri uri = Uri.parse(MATCH_URL);
            cursor = cr.query(uri, null, " pattern_id = ? " , new String[]{ patternId }, null);
            if ( cursor != null && cursor.getCount() > 0)
            {
                String[] colnums = cursor.getColumnNames();
                while (cursor.moveToNext()) {
                    for (String colnum:colnums) {
                        Log.i("info", colnum+":"+(colnum.equals("pattern_password") ? "***" : cursor.getString(cursor.getColumnIndex(colnum))));
                        // The actual password is read here, even though the log line above prints
                        // *** for this column.
                        if(colnum.equals("pattern_password")){
                            result = cursor.getString(cursor.getColumnIndexOrThrow(colnum));
                        }
                    }
                }
            }
        }
        catch ( Exception ex )
        {
            ex.printStackTrace();
        }
        finally
        {
            if ( cursor != null ){
                cursor.close();
            }
        }

        return result;
    }
}
