/*
 * Keeps recently used email recipients in a SQLite table, one row per recipient address and
 * sender, and reads them back for contact lookup. The singleton creates the table once, on first
 * access. After that, each method opens the database through the base class into the shared
 * mDatabase field, does its work, and closes it again in a finally block. Writes pass through
 * buildAddValues and then update the row with the same receive_email and sender, or insert a new
 * one. Reads sort rows by create_time descending and turn each row into a bean with
 * transformWCNoticeMsgCursorToVo.
 */
package com.android.ex.chips;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import com.velnevik.icolleague2.utils.DataUtil;
import com.velnevik.icolleague2.utils.sqlite3.BaseDBUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ICEmailDbUtil extends BaseDBUtil
{
    private ICEmailDbUtil()
    {
    }

    /**
     * Creates the instance under a class lock and checks again inside the lock, so two racing
     * threads create it once; checkTable runs only on that creation.
     */
    public static ICEmailDbUtil getInstance()
    {
        if(mInstance != null){return mInstance;}
        else{
            synchronized(ICEmailDbUtil.class) {
                if(mInstance == null) {
                    mInstance = new ICEmailDbUtil();
                    mInstance.checkTable();
                }
            }
            return mInstance;
        }
    }

    private void checkTable(){
        // Flag 0 is SQLiteDatabase.OPEN_READWRITE, which the create statement needs; if no
        // database comes back the create is skipped, but closeDatabase is still called.
        mDatabase = getSQLiteDatabase(0, "checkTable");
        if (mDatabase !=null) {
            mDatabase.execSQL("create table if not exists ic_recent_email(_id INTEGER PRIMARY KEY AUTOINCREMENT,"
                            + "sender text," //发件人
                            + "receive_email text," //收件人Email
                            + "receive_name text," //收件人姓名
                            + "photo_path text," //收件人头像路径
                            + "receive_pinyin text," //收件人拼音
                            + "email_type long,"
                            + "data_id long,"
                            + "name_source long,"
                            + "contact_id long,"
                            + "photo_id long,"
                            + "create_time long)");
        }
        closeDatabase("checkTable");
    }
    
    /**
     * Upserts each bean in list order under one database open, keyed on receive_email and sender,
     * so mailing the same address again refreshes its row instead of adding a duplicate. The
     * result reflects only the last bean: the count of rows updated, or the row id from insert (-1
     * on failure). A null list returns 0 without opening the database, and an exception ends the
     * loop, so later beans are not written.
     */
    public long addRecentEmails(List<LocalContactBean> beansList,String sender){
        Cursor c = null;
        long resultId = 0;
        if(beansList != null) {
            mDatabase = getSQLiteDatabase(0, "addRecentEmails");
            try{
                for (LocalContactBean bean : beansList) {
                    // Built before the lookup, so the name fallback and the new timestamp apply to
                    // both the update and the insert.
                    ContentValues values = buildAddValues(bean,sender);
                    // release the cursor of the previous entry before querying again
                    if(c != null){
                        c.close();
                        c = null;
                    }
                    c = mDatabase.query(TABLE_RECENT_EMAIL, null, "receive_email =? and sender =?",new String[] {bean.receiveMail,sender}, null, null,"create_time desc");
                    if(c != null  && c.getCount()!= 0){
                        resultId = mDatabase.update(TABLE_RECENT_EMAIL,values,"receive_email =? and sender =?",new String[] {bean.receiveMail,sender});
                    }else{
                        resultId = mDatabase.insert(TABLE_RECENT_EMAIL, null, values);
                    }
                }
            }catch(Exception e){
                e.printStackTrace();
            }finally{
                 if(c!=null){
                    c.close();
                }
                closeDatabase("addRecentEmails");
            }
        }
        return resultId;
    }

    /**
     * Single-bean form of addRecentEmails with the same update-or-insert rule and result meaning;
     * if the query or write throws, the result stays 0.
     */
    public long addRecentMail(LocalContactBean bean, String sender){
        long resultId = 0;
        ContentValues values = buildAddValues(bean,sender);
        Cursor c = null;
        try{
            mDatabase = getSQLiteDatabase(0, "addRecentMail");
            c = mDatabase.query(TABLE_RECENT_EMAIL, null, "receive_email =? and sender =?",new String[] {bean.receiveMail,sender}, null, null,"create_time desc");
            if(c != null  && c.getCount()!= 0){
                resultId = mDatabase.update(TABLE_RECENT_EMAIL, values, "receive_email =? and sender =?",new String[] {bean.receiveMail,sender});
            }else{
                resultId = mDatabase.insert(TABLE_RECENT_EMAIL, null, values);
            }
        }catch(Exception e){
            e.printStackTrace();
        }finally{
            if(c!=null){
                c.close();
            }
            closeDatabase("addRecentMail");
        }
        return resultId;
    }

    /**
     * An empty or null sender returns the rows of all senders, newest first; otherwise only that
     * sender's rows. Errors are printed and the rows read so far are returned, so the list may be
     * empty but is not null.
     */
    public List<LocalContactBean> getLocalContactList(String sender){
        List<LocalContactBean> beans = new ArrayList<LocalContactBean>();
        Cursor cursor = null;
        try{
            mDatabase = getSQLiteDatabase(SQLiteDatabase.OPEN_READONLY, "getLocalContactList");
            if(TextUtils.isEmpty(sender)){
                cursor = mDatabase.query(TABLE_RECENT_EMAIL, null, null,null, null,null,"create_time desc");
            }else{
                cursor = mDatabase.query(TABLE_RECENT_EMAIL, null, "sender =?",new String[]{sender}, null,null,"create_time desc");
            }
            if(cursor!= null){
                while (cursor.moveToNext()) {
                    LocalContactBean bean = transformWCNoticeMsgCursorToVo(cursor);
                    beans.add(bean);
                }
            }
        }catch(Exception e){
            e.printStackTrace();
        }finally{
            if (cursor != null) {
                cursor.close();
            }
            closeDatabase("getLocalContactList");
        }
        return beans;
    }

    /**
     * Because rows arrive newest first and put overwrites, a repeated address keeps its oldest
     * row. For example, rows at times 200 and 100 for one address leave the one at 100.
     */
    public Map<String,LocalContactBean> getLocalContactMap(String sender){
        Map<String,LocalContactBean> beans = new HashMap<String,LocalContactBean>();
        Cursor cursor = null;
        try{
            mDatabase = getSQLiteDatabase(SQLiteDatabase.OPEN_READONLY, "getLocalContactMap");
            if(TextUtils.isEmpty(sender)){
                cursor = mDatabase.query(TABLE_RECENT_EMAIL, null, null,null, null,null,"create_time desc");
            }else{
                cursor = mDatabase.query(TABLE_RECENT_EMAIL, null, "sender =?",new String[]{sender}, null,null,"create_time desc");
            }
            if(cursor!= null){
                while (cursor.moveToNext()) {
                    LocalContactBean bean = transformWCNoticeMsgCursorToVo(cursor);
                    beans.put(bean.receiveMail,bean);
                }
            }
        }catch(Exception e){
            e.printStackTrace();
        }finally{
            if (cursor != null) {
                cursor.close();
            }
            closeDatabase("getLocalContactMap");
        }
        return beans;
    }

    /**
     * Matches queryText anywhere in the address, name or pinyin; for example "li" becomes "%li%"
     * for all three columns. The sender filter is as in getLocalContactList. The caller owns the
     * returned cursor and must close it; on an exception null is returned.
     */
    public Cursor getRecentContactsCursor(String sender, String queryText){
        Cursor cursor = null;
        try{
            mDatabase = getSQLiteDatabase(SQLiteDatabase.OPEN_READONLY, "getRecentContactsCursor");
            if(TextUtils.isEmpty(sender)){
                cursor = mDatabase.query(TABLE_RECENT_EMAIL, null, "receive_email like ? or receive_name like ? or receive_pinyin like ? ",new String[]{"%"+queryText+"%","%"+queryText+"%","%"+queryText+"%"}, null,null,"create_time desc");
            }else{
                cursor = mDatabase.query(TABLE_RECENT_EMAIL, null, "sender =? and (receive_email like ? or receive_name like ? or receive_pinyin like ? )",new String[]{sender,"%"+queryText+"%","%"+queryText+"%","%"+queryText+"%"}, null,null,"create_time desc");
            }
        }catch(Exception e){
            e.printStackTrace();
        }finally{
            closeDatabase("getRecentContactsCursor");
        }
        return cursor;
    }

    /**
     * Only non-empty strings and positive ids are put, so an update keeps the stored values of
     * omitted columns; receive_pinyin and create_time are set on every call.
     */
    public ContentValues buildAddValues(LocalContactBean recentConference,String sender){
        ContentValues values = new ContentValues();
        if(!TextUtils.isEmpty(sender)){
            values.put("sender", sender);
        }

        if(!TextUtils.isEmpty(recentConference.receiveName)){
            values.put("receive_name", recentConference.receiveName);
        }else{
            // The caller's bean is changed too, so both the stored row and the bean carry the
            // address as the name, and the pinyin below is built from it.
            recentConference.receiveName = recentConference.receiveMail;
            values.put("receive_name", recentConference.receiveMail);
        }

        if(!TextUtils.isEmpty(recentConference.receiveMail)){
            values.put("receive_email", recentConference.receiveMail);
        }
        if(!TextUtils.isEmpty(recentConference.photoPath)){
            values.put("photo_path", recentConference.photoPath);
        }

        if(recentConference.dataId> 0)
            values.put("data_id",recentConference.dataId);

        if(recentConference.contactid > 0)
            values.put("contact_id",recentConference.contactid);
        if(recentConference.photoid > 0)
            values.put("photo_id",recentConference.photoid);

        if(recentConference.nameSouce > 0)
            values.put("name_source",recentConference.nameSouce);
        if(recentConference.type > 0)
            values.put("email_type",recentConference.type);

        // Taken from receiveName after the fallback above; it fills the third column that
        // getRecentContactsCursor searches.
        values.put("receive_pinyin", DataUtil.stringToPinYin(recentConference.receiveName,"","UPPERCASE"));
        values.put("create_time", System.currentTimeMillis());
        return values;
    }

    /**
     * Reads the current row by column name without moving the cursor; id, label, sortKey and
     * showIndex stay at their defaults.
     */
    public LocalContactBean transformWCNoticeMsgCursorToVo(Cursor cursor){
        LocalContactBean recentConference = new LocalContactBean();
        recentConference.sender = cursor.getString(cursor.getColumnIndex("sender"));
        recentConference.receiveMail = cursor.getString(cursor.getColumnIndex("receive_email"));
        recentConference.receiveName = cursor.getString(cursor.getColumnIndex("receive_name"));
        recentConference.pinyin = cursor.getString((cursor.getColumnIndex("receive_pinyin")));

        recentConference.photoPath = cursor.getString(cursor.getColumnIndex("photo_path"));
        recentConference.createTime = cursor.getLong(cursor.getColumnIndex("create_time"));
        recentConference.contactid = cursor.getLong(cursor.getColumnIndex("contact_id"));
        recentConference.type = cursor.getInt(cursor.getColumnIndex("email_type"));
        recentConference.dataId = cursor.getInt(cursor.getColumnIndex("data_id"));
        recentConference.nameSouce = cursor.getInt(cursor.getColumnIndex("name_source"));
        recentConference.photoid = cursor.getLong(cursor.getColumnIndex("photo_id"));
        return recentConference;
    }


    /**
     * Set by getInstance.
     */
    private static ICEmailDbUtil mInstance;

    private static final String TABLE_RECENT_EMAIL = "ic_recent_email";
}
