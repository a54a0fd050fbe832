/*
 * Reads SMS rows from the system SMS provider for numbers on a contact whitelist, names each
 * sender from the local contacts, and groups the messages by conversation thread. getSmsInPhone
 * and getSmsDetailsInPhone run the same query and grouping: the first rebuilds the caller's list
 * with one head entry per thread, and the second returns the per-thread map. onHandSms applies the
 * same grouping to messages that are passed in. All three write into the shared static map
 * returned by getAllMmsEntity and into the static builders, so the map holds only the result of
 * the latest call.
 */
package com.velnevik.icolleague2.emmmain.util;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteException;
import android.net.Uri;
import android.provider.ContactsContract;
import android.support.v4.util.ArrayMap;
import android.text.TextUtils;
import android.util.Log;

import com.lanretia.base.entity.MmsEntity;
import com.lanretia.secure.policy.entity.SecpolicyBean;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class SmsUtil {
    final static String SMS_URI_ALL = "content://sms/";
    /**
     * Columns read from each SMS row; the cursor looks up their indices by these names before the
     * loop.
     */
    static String[] projection = new String[]{"_id", "read", "address", "person",
            "body", "date", "type", "thread_id"};
    //将所有短信都以thread_id的key进行分类保存，一个thread_id对应一个会话(与其中一个人聊天)
    static Map<String, List<MmsEntity>> mAllMmsList = new ArrayMap<>();

    /**
     * Trace text of each row read, in the form [id,read,person,address,body,date,type,thread]. It
     * is reset at the start of each query call and is only appended to in this class.
     */
    static StringBuilder smsBuilder = new StringBuilder();
    /**
     * Reused buffer that holds the quoted, comma-separated whitelist numbers for the IN clause.
     */
    static StringBuffer where = new StringBuffer();
    /**
     * Clears mMmsList and refills it with one head entry per thread, then returns it. Rows come
     * newest first, so each head is the thread's latest message. With a null or empty whitelist
     * the list is left empty and null is returned.
     */
    public static  List<MmsEntity> getSmsInPhone(ContentResolver resolver,Context context ,List<SecpolicyBean.ContactWhiteListEntity> mContactWhiteList,List<MmsEntity> mMmsList) {
        mMmsList.clear();
        smsBuilder.setLength(0);
        mAllMmsList.clear();
        try {
            final String SMS_URI_ALL = "content://sms/";
            Uri uri = Uri.parse(SMS_URI_ALL);
            if (mContactWhiteList == null || mContactWhiteList.size() <= 0) {
                return null;
            }

            where.setLength(0);
            // sqlEscapeString wraps each number in single quotes and doubles any quotes inside it,
            // so 12345 becomes '12345'. String.valueOf turns a null number into the text null.
            for (SecpolicyBean.ContactWhiteListEntity item : mContactWhiteList) {
                if (where.toString().length() > 0) {
                    where.append(",");
                }
                where.append(DatabaseUtils.sqlEscapeString(String.valueOf(item.phonenumber)));
            }
            String phones = "";
            // Each escaped number is at least two characters long, so with a non-empty whitelist
            // phones holds the whole list and the null-selection branch below is not taken.
            if (where.toString().length() > 1) {
                phones = where.toString().substring(0, where.toString().length());
            }

            // The selection has an extra ')' and '( 0'. Once the provider wraps the selection in
            // parentheses, the text after the address filter reads as GROUP BY address,date HAVING
            // count(address) > (0). Results are sorted newest date first.
            Cursor cursor=null;

            // 通过拼接的selection实现按address,date分组
            cursor=   resolver.query(uri,
                        projection,
                        TextUtils.isEmpty(phones)?null: " address in ("+phones+") and 0=0  )"+"  group by address,date HAVING count (address) > ( 0 " , null, "date desc");
            Log.i("smsContent", "count:" + cursor.getCount());

            // An empty result skips the grouping, records "no result!" and returns an empty list.
            if (cursor.moveToFirst()) {
                int index_Id = cursor.getColumnIndex("_id");
                int index_Read = cursor.getColumnIndex("read");
                int index_person = cursor.getColumnIndex("person");
                int index_Address = cursor.getColumnIndex("address");
                int index_Body = cursor.getColumnIndex("body");
                int index_Date = cursor.getColumnIndex("date");
                int index_Type = cursor.getColumnIndex("type");
                int index_ThreadId = cursor.getColumnIndex("thread_id");
                do {
                    String strId = cursor.getString(index_Id);
                    String strRead = cursor.getString(index_Read);
                    String strPerson = cursor.getString(index_person);
                    String strAddress = cursor.getString(index_Address);
                    String strbody = cursor.getString(index_Body);
                    // The date column holds epoch milliseconds and is formatted in the device's
                    // default time zone; for example 0 becomes 1970/01/01 00:00:00 in UTC.
                    long longDate = Long.parseLong(cursor.getString(index_Date));

                    SimpleDateFormat dateFormat = new SimpleDateFormat(
                            "yyyy/MM/dd HH:mm:ss");
                    Date d = new Date(longDate);
                    String strDate = dateFormat.format(d);

                    String strType = "";
                    int intType = cursor.getInt(index_Type);
                    // Type 1 is labelled as received and type 2 as sent; any other value leaves
                    // the label empty.
                    if (intType == 1) {
                        strType = "接收";
                    } else if (intType == 2) {
                        strType = "发送";
                    }
                    String strThreadId = cursor.getString(index_ThreadId);

                    smsBuilder.append("[");
                    smsBuilder.append(strId + ",");
                    smsBuilder.append(strRead + ",");
                    smsBuilder.append(strPerson + ",");
                    smsBuilder.append(strAddress + ",");
                    smsBuilder.append(strbody + ",");
                    smsBuilder.append(strDate + ",");
                    smsBuilder.append(strType + ",");
                    smsBuilder.append(strThreadId);
                    smsBuilder.append("] ");

                    // The thread's list is fetched here, or started if it is new, and stored back
                    // into the map at the end of this iteration.
                    List<MmsEntity> smsEntity = mAllMmsList.get(strThreadId);
                    if (smsEntity == null) {
                        smsEntity = new ArrayList<>();
                    }
                    MmsEntity entity = new MmsEntity();
                    entity.id = strId;
                    entity.read = strRead;
                    //查询本地联系人
                    entity.person = getLocalPhoneContacts(context,strAddress);
                    entity.address = strAddress;
                    entity.body = strbody;
                    entity.date = strDate;
                    entity.type = strType;
                    entity.threadId = strThreadId;

                    // A thread's list starts with its first row. A later row from an address
                    // already in the list joins it. A row from a new address also joins it and appends its
                    // name to the first entry's person, e.g. "Ann" then "Ann,Bob".
                    boolean isContains = false;
                    if(smsEntity.size()>0){
                        //判断是同一个人的会话
                        for(MmsEntity entity1:smsEntity){
                            if(TextUtils.equals(entity1.address,entity.address)){
                                isContains = true;
                                break;
                            }
                        }
                        if(isContains){
                            //同一个会话
                            smsEntity.add(entity);
                        }else{
                            //多个人的会话
                            MmsEntity entity1 = smsEntity.get(0);
                            // The head entry is changed in place, so the head already held in
                            // mMmsList shows the joined names as well.
                            entity1.person =entity1.person+","+entity.person;
                            smsEntity.set(0,entity1);
                            smsEntity.add(entity);
                        }
                    }else{
                        smsEntity.add(entity);
                    }
                    // A thread's first row becomes its head entry in mMmsList.
                    if(smsEntity.size()==1){
                        mMmsList.add(entity);
                    }else{
                        //多个人的会话
                        if(!isContains){
                            // Stores the head again at every index that has this thread. Here
                            // mMmsList was cleared first, so that index already holds the same
                            // object.
                            int size = mMmsList.size();
                            MmsEntity entity1 = smsEntity.get(0);
                            for(int i = 0;i<size;i++){
                                if(TextUtils.equals(mMmsList.get(i).threadId ,entity1.threadId)){
                                    mMmsList.set(i,entity1);
                                }
                            }
                        }
                    }

                    // The put runs on every row; it is needed for a new list and changes nothing
                    // for an existing one.
                    mAllMmsList.put(strThreadId, smsEntity);


                } while (cursor.moveToNext());
            } else {
                smsBuilder.append("no result!");
            }

            smsBuilder.append("getSmsInPhone has executed!");
            cursor.close();
        } catch (SQLiteException ex) {
            // Only SQLiteException is caught and logged; other exceptions reach the caller.
            Log.d("getSmsInPhone", ex.getMessage());
        }
        return mMmsList;
    }
    /**
     * Runs the same query and grouping as getSmsInPhone but returns the per-thread map. mMmsList
     * is appended to without being cleared, so an entry already there for a thread is replaced by
     * that thread's head when a second address joins the thread. A null or empty whitelist clears
     * the map and returns null.
     */
    public static  Map<String, List<MmsEntity>>  getSmsDetailsInPhone(ContentResolver resolver,Context context ,List<SecpolicyBean.ContactWhiteListEntity> mContactWhiteList,List<MmsEntity> mMmsList) {
        mAllMmsList.clear();
        smsBuilder.setLength(0);
        try {
            final String SMS_URI_ALL = "content://sms/";
            Uri uri = Uri.parse(SMS_URI_ALL);
            if (mContactWhiteList == null || mContactWhiteList.size() <= 0) {
                return null;
            }

            where.setLength(0);
            for (SecpolicyBean.ContactWhiteListEntity item : mContactWhiteList) {
                if (where.toString().length() > 0) {
                    where.append(",");
                }
                where.append(DatabaseUtils.sqlEscapeString(String.valueOf(item.phonenumber)));
            }
            String phones = "";
            if (where.toString().length() > 1) {
                phones = where.toString().substring(0, where.toString().length());
            }

            Cursor cursor=null;

            // 通过拼接的selection实现按address,date分组
            cursor=   resolver.query(uri,
                    projection,
                    TextUtils.isEmpty(phones)?null: " address in ("+phones+") and 0=0  )"+"  group by address,date HAVING count (address) > ( 0 " , null, "date desc");
            Log.i("smsContent", "count:" + cursor.getCount());

            if (cursor.moveToFirst()) {
                int index_Id = cursor.getColumnIndex("_id");
                int index_Read = cursor.getColumnIndex("read");
                int index_person = cursor.getColumnIndex("person");
                int index_Address = cursor.getColumnIndex("address");
                int index_Body = cursor.getColumnIndex("body");
                int index_Date = cursor.getColumnIndex("date");
                int index_Type = cursor.getColumnIndex("type");
                int index_ThreadId = cursor.getColumnIndex("thread_id");
                do {
                    String strId = cursor.getString(index_Id);
                    String strRead = cursor.getString(index_Read);
                    String strPerson = cursor.getString(index_person);
                    String strAddress = cursor.getString(index_Address);
                    String strbody = cursor.getString(index_Body);
                    // Same handling as getSmsInPhone: epoch milliseconds are formatted in the
                    // default time zone.
                    long longDate = Long.parseLong(cursor.getString(index_Date));

                    SimpleDateFormat dateFormat = new SimpleDateFormat(
                            "yyyy/MM/dd HH:mm:ss");
                    Date d = new Date(longDate);
                    String strDate = dateFormat.format(d);

                    String strType = "";
                    int intType = cursor.getInt(index_Type);
                    if (intType == 1) {
                        strType = "接收";
                    } else if (intType == 2) {
                        strType = "发送";
                    }
                    String strThreadId = cursor.getString(index_ThreadId);

                    smsBuilder.append("[");
                    smsBuilder.append(strId + ",");
                    smsBuilder.append(strRead + ",");
                    smsBuilder.append(strPerson + ",");
                    smsBuilder.append(strAddress + ",");
                    smsBuilder.append(strbody + ",");
                    smsBuilder.append(strDate + ",");
                    smsBuilder.append(strType + ",");
                    smsBuilder.append(strThreadId);
                    smsBuilder.append("] ");

                    List<MmsEntity> smsEntity = mAllMmsList.get(strThreadId);
                    if (smsEntity == null) {
                        smsEntity = new ArrayList<>();
                    }
                    MmsEntity entity = new MmsEntity();
                    entity.id = strId;
                    entity.read = strRead;
                    //查询本地联系人
                    entity.person = getLocalPhoneContacts(context,strAddress);
                    entity.address = strAddress;
                    entity.body = strbody;
                    entity.date = strDate;
                    entity.type = strType;
                    entity.threadId = strThreadId;

                    boolean isContains = false;
                    if(smsEntity.size()>0){
                        //判断是同一个人的会话
                        for(MmsEntity entity1:smsEntity){
                            if(TextUtils.equals(entity1.address,entity.address)){
                                isContains = true;
                                break;
                            }
                        }
                        if(isContains){
                            //同一个会话
                            smsEntity.add(entity);
                        }else{
                            //多个人的会话
                            MmsEntity entity1 = smsEntity.get(0);
                            entity1.person =entity1.person+","+entity.person;
                            smsEntity.set(0,entity1);
                            smsEntity.add(entity);
                        }
                    }else{
                        smsEntity.add(entity);
                    }
                    if(smsEntity.size()==1){
                        mMmsList.add(entity);
                    }else{
                        //多个人的会话
                        if(!isContains){
                            int size = mMmsList.size();
                            MmsEntity entity1 = smsEntity.get(0);
                            for(int i = 0;i<size;i++){
                                if(TextUtils.equals(mMmsList.get(i).threadId ,entity1.threadId)){
                                    mMmsList.set(i,entity1);
                                }
                            }
                        }
                    }

                    mAllMmsList.put(strThreadId, smsEntity);


                } while (cursor.moveToNext());
            } else {
                smsBuilder.append("no result!");
            }

            smsBuilder.append("getSmsInPhone has executed!");
            cursor.close();
        } catch (SQLiteException ex) {
            Log.d("getSmsInPhone", ex.getMessage());
        }
        // Callers get the shared static map itself, and the next grouping call clears it.
        return mAllMmsList;
    }
    /***
     * 接受到短信的时候进行处理
     * */
    public static void onHandSms(List<MmsEntity> entities ,List<MmsEntity> mMmsList) {
        if (entities != null && !entities.isEmpty()) {
            mAllMmsList.clear();
            for (MmsEntity entity : entities) {
                List<MmsEntity> smsEntity = mAllMmsList.get(entity.threadId);
                if (smsEntity == null) {
                    smsEntity = new ArrayList<>();
                }

                boolean isContains = false;
                if(smsEntity.size()>0){
                    //判断是同一个人的会话
                    for(MmsEntity entity1:smsEntity){
                        if(TextUtils.equals(entity1.address,entity.address)){
                            isContains = true;
                            break;
                        }
                    }
                    if(isContains){
                        //同一个会话
                        smsEntity.add(entity);
                    }else{
                        //多个人的会话
                        MmsEntity entity1 = smsEntity.get(0);
                        entity1.person =entity1.person+","+entity.person;
                        smsEntity.set(0,entity1);
                        smsEntity.add(entity);
                    }
                }else{
                    smsEntity.add(entity);
                }
                // mMmsList is not cleared, so a thread already listed from an earlier call gets a
                // second head here when its first message in this batch arrives.
                if(smsEntity.size()==1){
                    mMmsList.add(entity);
                }else{
                    //多个人的会话
                    if(!isContains){
                        int size = mMmsList.size();
                        MmsEntity entity1 = smsEntity.get(0);
                        for(int i = 0;i<size;i++){
                            if(TextUtils.equals(mMmsList.get(i).threadId ,entity1.threadId)){
                                mMmsList.set(i,entity1);
                            }
                        }
                    }
                }
                mAllMmsList.put(entity.threadId, smsEntity);
            }
        }
    }

    /**
     * Returns the shared map itself, not a copy; it holds whatever the latest grouping call built.
     */
    public static Map<String, List<MmsEntity>> getAllMmsEntity() {
        return mAllMmsList;
    }

    /**
     * 查询本地联系人
     */
    public static String getLocalPhoneContacts(Context context, String addressId){
        String contactName = addressId;
        StringBuffer spaceBuffer = new StringBuffer();
        // For 12345678901 this gives "123 4567 8901", and the call below gives "123-4567-8901".
        onFormatPhoneNumber(spaceBuffer ,addressId," ");
        String spaceData = spaceBuffer.toString();
        StringBuffer pacilBuffer = new StringBuffer();
        onFormatPhoneNumber(pacilBuffer ,addressId,"-");
        String pacilData = pacilBuffer.toString();
        // 获取手机联系人
        Cursor phones = null;
        String[] projection = {ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME, ContactsContract.CommonDataKinds.Phone.NUMBER};
        // The three forms are passed as bound arguments, so they need no escaping.
        phones = context.getContentResolver().query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI, projection, ContactsContract.CommonDataKinds.Phone.NUMBER+" in "+"( ?,?,?) " , new String[]{addressId, spaceData, pacilData}, null);
        if (phones != null) {
            // Each match overwrites contactName, so when several contacts match, the last row the
            // provider returns wins.
            while (phones.moveToNext()) {
                phones.getString(phones.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER));
                contactName = phones.getString(phones.getColumnIndex(ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME));
            }
            phones.close();
        }
        return contactName;
    }

    /**
     * Appends the number to sbuffer in groups of 3, then 4, then the rest, with key between the
     * groups. Numbers of 8 or more characters get both separators, 4 to 7 characters get only the
     * first (so "1234567" becomes "123 4567"), and 3 or fewer are copied unchanged. The buffer is
     * appended to, not reset.
     */
    private static void onFormatPhoneNumber(StringBuffer sbuffer ,String  originalPhone ,String  key){
        if(originalPhone.length()>3){
            sbuffer.append(originalPhone.substring(0,3));
            sbuffer.append(key);
            if(originalPhone.length()>7){
                sbuffer.append(originalPhone.substring(3,7));
                sbuffer.append(key);
                sbuffer.append(originalPhone.substring(7));
            }else{
                sbuffer.append(originalPhone.substring(3));
            }
        }else{
            sbuffer.append(originalPhone);
        }
    }
}
