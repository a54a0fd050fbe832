/*
 * Keeps chat-room member rows in chatmembertbl through one shared instance. Each row is keyed by
 * the pair of chat_id and contact_id. Writes build their column values with
 * ChatMemberFactory.setMemberContentValues, and reads rebuild rows with ChatMemberFactory's cursor
 * builders. Every query filters on active_status "1", so inactive members stay stored but are not
 * returned. Each method opens the database into the inherited mDatabase field and closes it in
 * finally; writes pass 0 and reads pass 1 as the first argument.
 */
package com.velnevik.icolleague2.cmp.message.service.sqlite3;

import android.content.ContentValues;
import android.text.TextUtils;

import com.velnevik.icolleague2.cmp.message.service.entity.ChatMemberEntity;
import com.velnevik.icolleague2.utils.CacheUtil;
import com.velnevik.icolleague2.utils.cmp.message.ChatMemberVo;
import com.velnevik.icolleague2.utils.sqlite3.BaseDBUtil;

import java.util.ArrayList;
import java.util.List;

import net.sqlcipher.Cursor;

/**
 * 
 * 群活跃成员数据中间转换层
 *
 */
public class ChatMemberDBUtil extends BaseDBUtil {
    
    private static ChatMemberDBUtil memberInstance;
    
    private ChatMemberDBUtil(){
        
    }
    
    /**
     * The class lock is taken only on the null path, and the inner check stops a second thread
     * from creating another instance.
     */
    public static ChatMemberDBUtil getInstance(){
        if(memberInstance == null){
            synchronized (ChatMemberDBUtil.class) {
                if(memberInstance == null){
                    memberInstance = new ChatMemberDBUtil();
                }
            }
        }

        return memberInstance;
    }
    
    /**
     * 将活跃用户添加到活跃用户表
     * @param entity
     * @return
     */
    public long addChatMember(ChatMemberEntity entity){
        // Inserts without checking for an existing row with the same chat and contact.
        // batchAllChatMembers checks first. Returns the row id, or -1 on failure.
        ContentValues values = ChatMemberFactory.getInstance().setMemberContentValues(entity);
        try{
            mDatabase = getSQLiteDatabase(0,"addChatMember");
            return mDatabase.insert("chatmembertbl", null, values);
        }catch(Exception e){
            e.printStackTrace();
        }finally{
            closeDatabase("addChatMember");
        }
        
        return -1;
    }
    
    /**
     * 批量添加或更新群成员列表
     * @param list
     * @return
     */
    public long batchAllChatMembers(List<ChatMemberEntity> list){
        // Returns -1 for an empty list, because the loop never assigns result.
        long result = -1;
        Cursor cursor = null;
        try{
            mDatabase = getSQLiteDatabase(0,"batchAllChatMembers");
            // Upserts one member at a time: if a row for the same chat_id and contact_id exists it
            // is updated, otherwise a new row is inserted. result keeps only the last entity's
            // outcome, which is a row count after an update or a row id after an insert. An
            // exception stops the loop, so members already handled stay written and the rest are
            // skipped.
            for(ChatMemberEntity entity : list){
                String chatId = entity.getChatId();
                String contactId = entity.getContactId();
                ContentValues values = ChatMemberFactory.getInstance().setMemberContentValues(entity);
                // Only existence matters here, so the query reads the single last_action column.
                // The cursor is closed inside the loop before the next query reuses the variable.
                cursor = mDatabase.query("chatmembertbl", new String[]{"last_action"}, 
                        "chat_id=? and contact_id=?", 
                        new String[]{chatId,contactId}, null, null, null, null);
                if(cursor != null && cursor.getCount() > 0){
                    result = mDatabase.update("chatmembertbl", values, 
                            "chat_id=? and contact_id=?", 
                            new String[]{chatId,contactId});
                }else{
                    result = mDatabase.insert("chatmembertbl", null, values);
                }
                
                if(cursor != null && !cursor.isClosed()){
                    cursor.close();
                }
            }
            
        }catch(Exception e){
            e.printStackTrace();
        }finally{
            closeDatabase("batchAllChatMembers");
        }
        return result;
    }
    
    /**
     * Returns an empty list, never null, when the chat has no active members or the query throws.
     */
    public ArrayList<ChatMemberEntity> queryChatMemberList(String chatId){
        ArrayList<ChatMemberEntity> list = new ArrayList<ChatMemberEntity>();
        Cursor cursor = null;
        try{
            mDatabase = getSQLiteDatabase(1,"queryLastActionByChatId");
            cursor = mDatabase.query("chatmembertbl", null, 
                    "chat_id=? and active_status=?", 
                    new String[]{chatId,"1"}, null, null, null);
            if(cursor != null && cursor.getCount() > 0){
                while(cursor.moveToNext()){
                    list.add(ChatMemberFactory.getInstance().buildChatMemberEntity(cursor));
                }
            }
            if(cursor != null && !cursor.isClosed()){
                cursor.close();
            }
        }catch(Exception e){
            e.printStackTrace();
        }finally{
            try {
                closeDatabase("queryLastActionByChatId");
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        
        return list;
    }
    
    public boolean hasMemberByChatRoom(String chatId){
        Cursor cursor = null;
        boolean result = false;
        try{
            mDatabase = getSQLiteDatabase(1,"hasMemberByChatRoom");
            cursor = mDatabase.query("chatmembertbl", null, 
                    "chat_id=? and active_status=?", 
                    new String[]{chatId,"1"}, null, null, null);
            if(cursor != null){
                // moveToNext is true only when at least one active row exists, so this works as an
                // existence check.
                result = cursor.moveToNext();
            }
            if(cursor != null && !cursor.isClosed()){
                cursor.close();
            }
        }catch(Exception e){
            e.printStackTrace();
        }finally{
            try {
                closeDatabase("hasMemberByChatRoom");
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return result;
    }
    
    
    /**
     * 通过群ID获取群主
     * @param chatId
     * @return
     */
    public ChatMemberEntity queryChatMemberManager(String chatId){
        // Picks the active row whose member_level is "3". If none exists the result is null, and
        // if several exist the last one read is returned.
        ChatMemberEntity entity = null;
        Cursor cursor = null;
        try{
            mDatabase = getSQLiteDatabase(1,"queryChatMemberManager");
            cursor = mDatabase.query("chatmembertbl", null, 
                    "chat_id=? and active_status=? and member_level=?", 
                    new String[]{chatId,"1","3"}, null, null, null);
            if(cursor != null && cursor.getCount() > 0){
                while(cursor.moveToNext()){
                    entity = ChatMemberFactory.getInstance().buildChatMemberEntity(cursor);
                }
            }
            if(cursor != null && !cursor.isClosed()){
                cursor.close();
            }
        }catch(Exception e){
            e.printStackTrace();
        }finally{
            try {
                closeDatabase("queryChatMemberManager");
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return entity;
    }
    
    /**
     * 查询群活跃成员列表
     * @param chatId
     * @return
     */
    public ArrayList<ChatMemberVo> queryChatMemberVoList(String chatId){
        ArrayList<ChatMemberVo> list = new ArrayList<ChatMemberVo>();
        Cursor cursor = null;
        try{
            mDatabase = getSQLiteDatabase(1,"queryChatMemberVoList");
            cursor = mDatabase.query("chatmembertbl", null, 
                    "chat_id=? and active_status=?", 
                    new String[]{chatId,"1"}, null, null, null);
            if(cursor != null && cursor.getCount() > 0){
                while(cursor.moveToNext()){
                    ChatMemberVo vo = ChatMemberFactory.getInstance().buildChatMemberVo(cursor);
                    // Skips the row whose contact id equals the current user id from CacheUtil, so
                    // the list shows only the other members.
                    if(!TextUtils.equals(vo.getContactId(), CacheUtil.getInstance().getUserId())){
                        list.add(vo);
                    }
                }
            }
            if(cursor != null && !cursor.isClosed()){
                cursor.close();
            }
        }catch(Exception e){
            e.printStackTrace();
        }finally{
            try {
                closeDatabase("queryChatMemberVoList");
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return list;
    }
    
    /**
     * 更新群成员
     * @param cv
     * @param contactId
     * @param chatId
     * @return
     */
    public long updateChatMember(ContentValues cv,String contactId,String chatId){
        // The caller supplies the columns to change. Returns the number of rows updated, or 0 when
        // an exception occurs, unlike the -1 returned by the delete methods.
        try{
            mDatabase = getSQLiteDatabase(0,"updateChatMember");
            return mDatabase.update("chatmembertbl", cv, 
                    "contact_id=? and chat_id=?", 
                    new String[]{contactId,chatId});
        }catch(Exception e){
            e.printStackTrace();
        }finally{
            closeDatabase("updateChatMember");
        }
        
        return 0;
    }
    
    /**
     * Matches on contact_id alone, so the new name is written to that contact's rows in every
     * chat.
     */
    public long updateMemberName(String contactId,String contactName){
        try{
            ContentValues values = new ContentValues();
            values.put("user_name", contactName);
            mDatabase = getSQLiteDatabase(0,"updateMemberName");
            return mDatabase.update("chatmembertbl", values, 
                    "contact_id=?", 
                    new String[]{contactId});
        }catch(Exception e){
            e.printStackTrace();
        }finally{
            closeDatabase("updateChatMember");
        }
        return 0;
    }
    
    /**
     * Removes every row of the chat, active or not, and returns the number deleted, or -1 on an
     * exception.
     */
    public int deleteAllChatMember(String chatId){
        try{
            mDatabase = getSQLiteDatabase(0,"deleteAllChatMember");
            return mDatabase.delete("chatmembertbl", 
                    "chat_id=?", new String[]{chatId});
        }catch(Exception e){
            e.printStackTrace();
        }finally{
            closeDatabase("deleteAllChatMember");
        }
        return -1;
    }
    
    /**
     * Deletes only the row for this chat and contact pair. A missing pair yields 0, and an
     * exception yields -1.
     */
    public int deleteChatMember(String chatId,String contactId){
        try{
            mDatabase = getSQLiteDatabase(0,"deleteChatMember");
            return mDatabase.delete("chatmembertbl", 
                    "chat_id=? and contact_id=?", 
                    new String[]{chatId,contactId});
        }catch(Exception e){
            e.printStackTrace();
        }finally{
            closeDatabase("deleteChatMember");
        }
        return -1;
    }
}
