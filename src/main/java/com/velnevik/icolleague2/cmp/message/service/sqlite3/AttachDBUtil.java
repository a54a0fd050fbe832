/*
 * Stores and reads attachment rows in the attachtbl table through one shared instance. Inserts
 * take their column values from AttachFactory.buildContentValues, and lookups turn a row back into
 * an AttachUiVo with AttachFactory.bulidAttachUiVo. Each method opens the database into the
 * inherited mDatabase field, runs one statement, and closes it in finally under the same tag
 * string. Writes pass 0 as the first argument and the query passes 1.
 */
package com.velnevik.icolleague2.cmp.message.service.sqlite3;

import android.content.ContentValues;

import com.velnevik.icolleague2.cmp.message.service.entity.AttachEntity;
import com.velnevik.icolleague2.cmp.message.service.vo.AttachUiVo;
import com.velnevik.icolleague2.utils.sqlite3.BaseDBUtil;

import net.sqlcipher.Cursor;

public class AttachDBUtil extends BaseDBUtil {
    
    private static AttachDBUtil attachInstance;
    
    private AttachDBUtil(){
        
    }
    
    /**
     * Creates the instance lazily, taking the class lock only while the field is still null; the
     * second null check stops two racing threads from each building one.
     */
    public static AttachDBUtil getInstance(){
        if(attachInstance == null){
            synchronized (AttachDBUtil.class) {
                if(attachInstance == null){
                    attachInstance = new AttachDBUtil();
                }
            }
        }
        return attachInstance;
    }
    
    /**
     * Returns the new row id, or -1 when the insert fails or throws.
     */
    public long addAttach(AttachEntity entity){
        ContentValues values = AttachFactory.getInstance().buildContentValues(entity);
        try{
            mDatabase = getSQLiteDatabase(0,"addAttach");
            return mDatabase.insert("attachtbl", null, values);
        }catch(Exception e){
            e.printStackTrace();
        }finally{
            closeDatabase("addAttach");
        }
        return -1;
    }
    
    /**
     * Changes an attachment's id in place and returns the number of rows changed, which is 0 when
     * no row has the old id and -1 on an exception.
     */
    public int updateAttach(String oldAttachId,String newAttachId){
        try {
            mDatabase = getSQLiteDatabase(0,"updateAttach");
            ContentValues cv = new ContentValues();
            cv.put("attach_id",newAttachId);
            return mDatabase.update("attachtbl", cv, "attach_id=?", new String[]{oldAttachId});
        } catch (Exception e) {
            e.printStackTrace();
        }finally{
            closeDatabase("updateAttach");
        }
        return -1;
    }
    
    /**
     * Never returns null: with no matching row the caller gets a new, empty AttachUiVo, and when
     * several rows share the id the last row read wins.
     */
    public AttachUiVo queryAttachById(String attachId){
        AttachUiVo vo = new AttachUiVo();
        Cursor cursor = null;
        try{
            mDatabase = getSQLiteDatabase(1,"queryAttachById");
            cursor = mDatabase.query("attachtbl", null, "attach_id=?", new String[]{attachId}, null, null, null);
            if(cursor != null && cursor.getCount() > 0){
                while(cursor.moveToNext()){
                    vo = AttachFactory.getInstance().bulidAttachUiVo(cursor);
                }
            }
            if(cursor != null && !cursor.isClosed()){
                cursor.close();
            }
        }catch(Exception e){
            e.printStackTrace();
        }finally{
            try {
                closeDatabase("queryAttachById");
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return vo;
    }
}
