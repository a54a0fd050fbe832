package com.velnevik.icolleague2.cmp.message.service.sqlite3;

import android.database.Cursor;

import com.velnevik.icolleague2.cmp.message.service.vo.SynChatMessageVo;
import com.velnevik.icolleague2.netty.protocol.IcolleagueProtocol;

import java.util.ArrayList;
import java.util.List;

/**
 * 同步会话：chatroomtbl 的 chat_id/send_time 行转成 SynChatMessageVo，再转成协议的 SynChatMessage
 */
public class SynChatMessageFactory {
    private static SynChatMessageFactory instance;

    private SynChatMessageFactory() {
    }

    public static synchronized SynChatMessageFactory getInstance() {
        if (instance == null) {
            instance = new SynChatMessageFactory();
        }
        return instance;
    }

    public SynChatMessageVo setSynChatMessageVo(Cursor cursor) {
        SynChatMessageVo vo = new SynChatMessageVo();
        vo.setChatId(cursor.getString(cursor.getColumnIndex("chat_id")));
        vo.setSendTime(cursor.getLong(cursor.getColumnIndex("send_time")));
        return vo;
    }

    public List<IcolleagueProtocol.SynChatMessage> setSynChatMessageList(List<SynChatMessageVo> voList) {
        List<IcolleagueProtocol.SynChatMessage> list = new ArrayList<IcolleagueProtocol.SynChatMessage>();
        if (voList == null) {
            return list;
        }
        for (SynChatMessageVo vo : voList) {
            if (vo.getChatId() == null) {
                continue;
            }
            list.add(IcolleagueProtocol.SynChatMessage.newBuilder()
                    .setChatId(vo.getChatId())
                    .setLastTime(vo.getSendTime())
                    .build());
        }
        return list;
    }
}
