/*
 * Converts chat member records between three sources (SQLite cursor rows, JSON objects and
 * protocol messages) and two in-memory types, and builds ContentValues for writing an entity back
 * to the database. Integer codes for member level and active status are turned into enum values by
 * four switch helpers. The helpers come in pairs: one returns the entity enums and the other
 * returns the enums used by ChatMemberVo. The class keeps no state apart from its lazily created
 * shared instance.
 */
package com.velnevik.icolleague2.cmp.message.service.sqlite3;

import android.content.ContentValues;
import android.database.Cursor;

import com.velnevik.icolleague2.cmp.message.service.entity.ActiveEntityStatus;
import com.velnevik.icolleague2.cmp.message.service.entity.ChatMemberEntity;
import com.velnevik.icolleague2.cmp.message.service.entity.MemberEntityLevel;
import com.velnevik.icolleague2.netty.protocol.IcolleagueProtocol;
import com.velnevik.icolleague2.utils.cmp.message.ActiveStatus;
import com.velnevik.icolleague2.utils.cmp.message.ChatMemberVo;
import com.velnevik.icolleague2.utils.cmp.message.MemberLevel;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class ChatMemberFactory {
    /**
     * Created on the first getInstance call and reused for every call after that.
     */
    private static ChatMemberFactory instance;

    private ChatMemberFactory() {
    }

    /**
     * The method is synchronized, so threads calling it for the first time at once still get one
     * shared instance.
     */
    public static synchronized ChatMemberFactory getInstance() {
        if (null == instance) {
            instance = new ChatMemberFactory();
        }
        return instance;
    }

    /**
     * Level and status are stored as their getValue() codes, which the switch helpers below map
     * back to enums when the row is read.
     */
    public ContentValues setMemberContentValues(ChatMemberEntity memberEntity) {
        ContentValues values = new ContentValues();
        values.put("chat_id", memberEntity.getChatId());
        values.put("contact_id", memberEntity.getContactId());
        values.put("member_level", memberEntity.getLevel().getValue());
        values.put("active_status", memberEntity.getActiveStatus().getValue());
        values.put("last_action", memberEntity.getLastAction());
        values.put("user_name", memberEntity.getUserName());
        return values;
    }

    /**
     * The cursor must already sit on a row. Each column is found by name, so the query only needs
     * to select these columns, in any order.
     */
    public ChatMemberEntity buildChatMemberEntity(Cursor cursor) {
        ChatMemberEntity member = new ChatMemberEntity();
        member.setChatId(cursor.getString(cursor.getColumnIndex("chat_id")));
        member.setContactId(cursor.getString(cursor.getColumnIndex("contact_id")));
        member.setLevel(getEntityLevel(cursor.getInt(cursor.getColumnIndex("member_level"))));
        member.setActiveStatus(getActiveStatus(cursor.getInt(cursor.getColumnIndex("active_status"))));
        member.setLastAction(cursor.getLong(cursor.getColumnIndex("last_action")));
        // Only a stored 1 becomes true. A 0 or any other value becomes false.
        member.setOuter((cursor.getInt(cursor.getColumnIndex("is_outer")) == 1));
        member.setUserName(cursor.getString(cursor.getColumnIndex("user_name")));
        return member;
    }

    /**
     * Reads the same columns as the entity builder but uses the Vo enum helpers, and puts
     * user_name into contactName.
     */
    public ChatMemberVo buildChatMemberVo(Cursor cursor) {
        ChatMemberVo member = new ChatMemberVo();
        member.setChatId(cursor.getString(cursor.getColumnIndex("chat_id")));
        member.setContactId(cursor.getString(cursor.getColumnIndex("contact_id")));
        member.setLevel(getEntityLevel2(cursor.getInt(cursor.getColumnIndex("member_level"))));
        member.setActiveStatus(getActiveStatus2(cursor.getInt(cursor.getColumnIndex("active_status"))));
        member.setLastAction(cursor.getLong(cursor.getColumnIndex("last_action")));
        member.setOuter((cursor.getInt(cursor.getColumnIndex("is_outer")) == 1));
        member.setContactName(cursor.getString(cursor.getColumnIndex("user_name")));
        return member;
    }

    /**
     * A null object gives an empty entity. Any key that is missing leaves its field unset. If a
     * read fails, the exception is printed and the fields set up to that point are kept.
     */
    public ChatMemberEntity buildChatMemberEntity(JSONObject obj) {
        ChatMemberEntity entity = new ChatMemberEntity();
        try {
            if (obj != null) {
                if (obj.has("chatId")) {
                    entity.setChatId(obj.getString("chatId"));
                }
                if (obj.has("userId")) {
                    entity.setContactId(obj.getString("userId"));
                }
                if (obj.has("memberLevel")) {
                    entity.setLevel(getEntityLevel(obj.getInt("memberLevel")));
                }
                if (obj.has("userName")) {
                    entity.setUserName(obj.getString("userName"));
                }
                // Set whenever the object is non-null, because the JSON carries no status field.
                entity.setActiveStatus(ActiveEntityStatus.NORMAL);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return entity;
    }

    /**
     * The protocol's active status is already an int code, but the level is an enum whose wire
     * number goes through the same mapping as the database code.
     */
    public ChatMemberEntity buildChatMemberEntity(IcolleagueProtocol.ChatMember chatMember) {
        ChatMemberEntity member = new ChatMemberEntity();
        member.setChatId(chatMember.getChatId());
        member.setContactId(chatMember.getUserId());
        member.setLastAction(chatMember.getLastAction());
        member.setLevel(getEntityLevel(chatMember.getMemberLevel().getNumber()));
        member.setOuter(chatMember.getIsOuter() == 1);
        member.setActiveStatus(getActiveStatus(chatMember.getActiveStatus()));
        member.setUserName(chatMember.getUserName());
        return member;
    }

    /**
     * Keeps the input order. A null list throws NullPointerException in the for-each.
     */
    public List<ChatMemberEntity> buildChatMemberEntityList(List<IcolleagueProtocol.ChatMember> array) {
        List<ChatMemberEntity> memberList = new ArrayList<ChatMemberEntity>();
        for (IcolleagueProtocol.ChatMember chatMember : array) {
            ChatMemberEntity member = buildChatMemberEntity(chatMember);
            memberList.add(member);
        }
        return memberList;
    }

    /**
     * A null array gives an empty list. If an element is not an object, getJSONObject throws, the
     * loop stops, and the members built before that element are returned.
     */
    public List<ChatMemberEntity> buildOfficeAccountChatMemberEntityList(JSONArray array) {
        List<ChatMemberEntity> memberList = new ArrayList<ChatMemberEntity>();
        try {
            if (array != null) {
                for (int i = 0; i < array.length(); i++) {
                    ChatMemberEntity entity = buildChatMemberEntity(array.getJSONObject(i));
                    memberList.add(entity);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return memberList;
    }

    /**
     * Codes 1 and 2 map to OWNER and ADMIN. Code 3 and any unknown code, such as 0, map to
     * LEAGUER.
     */
    public MemberEntityLevel getEntityLevel(int level) {
        switch (level) {
            case 1:
                return MemberEntityLevel.OWNER;
            case 2:
                return MemberEntityLevel.ADMIN;
            case 3:
                return MemberEntityLevel.LEAGUER;
            default:
                return MemberEntityLevel.LEAGUER;
        }
    }

    /**
     * Uses the same codes as getEntityLevel but returns the enum used by ChatMemberVo.
     */
    public MemberLevel getEntityLevel2(int level) {
        switch (level) {
            case 1:
                return MemberLevel.OWNER;
            case 2:
                return MemberLevel.ADMIN;
            case 3:
                return MemberLevel.LEAGUER;
            default:
                return MemberLevel.LEAGUER;
        }
    }

    /**
     * Only 1 maps to NORMAL. A 0 or any other code, such as 2, maps to OUT.
     */
    public ActiveEntityStatus getActiveStatus(int status) {
        switch (status) {
            case 1:
                return ActiveEntityStatus.NORMAL;
            case 0:
                return ActiveEntityStatus.OUT;
            default:
                return ActiveEntityStatus.OUT;
        }
    }

    /**
     * Uses the same codes as getActiveStatus but returns the ActiveStatus enum used by
     * ChatMemberVo.
     */
    public ActiveStatus getActiveStatus2(int status) {
        switch (status) {
            case 1:
                return ActiveStatus.NORMAL;
            case 0:
                return ActiveStatus.OUT;
            default:
                return ActiveStatus.OUT;
        }
    }
}
