package com.velnevik.icolleague2.utils.cmp;

import android.text.TextUtils;

import com.velnevik.icolleague2.utils.cmp.message.ChatRoomVo;

import java.text.Collator;
import java.util.Comparator;
import java.util.Locale;

/**
 * 根据群名称的首字母进行排序
 */
public class SortByChatRoomVo implements Comparator<ChatRoomVo> {

    private Comparator collator =  Collator.getInstance(Locale.ENGLISH);

    @Override
    public int compare(ChatRoomVo chatRoomVo, ChatRoomVo chatRoomVo2) {
        int result = -1;
        // A key of "Z#" always sorts after any other key, so those rooms sort last.
        // Other keys compare by English collation.
        boolean firstIsHash = TextUtils.equals(chatRoomVo.sortKey,"Z#");
        if(TextUtils.equals(chatRoomVo2.sortKey,"Z#")){
            return firstIsHash ? 0 : result;
        }
        if(firstIsHash){
            return 1;
        }
        return collator.compare(chatRoomVo.sortKey, chatRoomVo2.sortKey);
    }
}
