/*
 * Answers the IM service's questions about local state from the on-device database.
 * getLastActionTime returns the latest system-message time from MessageDBUtil.
 * getSysChatMessageArr loads the stored sync records from ChatDBUtil and converts them into
 * protocol SynChatMessage objects through SynChatMessageFactory. One lazily created instance is
 * shared through getInstance.
 */
package com.velnevik.icolleague2.cmp.message.service.impl;

import com.velnevik.icolleague2.cmp.message.service.sqlite3.ChatDBUtil;
import com.velnevik.icolleague2.cmp.message.service.sqlite3.MessageDBUtil;
import com.velnevik.icolleague2.cmp.message.service.sqlite3.SynChatMessageFactory;
import com.velnevik.icolleague2.cmp.message.service.vo.SynChatMessageVo;
import com.velnevik.icolleague2.imservice.JQIMControl;
import com.velnevik.icolleague2.netty.protocol.IcolleagueProtocol;

import java.util.ArrayList;
import java.util.List;

public class JQIMControlImpl implements JQIMControl {
    private JQIMControlImpl() {
    }

    private static JQIMControlImpl jqimControl;

    /**
     * Both the outer and the inner block lock the same class monitor, so the instance is created
     * at most once and every caller receives the same object.
     */
    public static JQIMControlImpl getInstance() {
        synchronized (JQIMControlImpl.class) {
            if (jqimControl == null) {
                synchronized (JQIMControlImpl.class) {
                    if (jqimControl == null) {
                        jqimControl = new JQIMControlImpl();
                    }
                }
            }
            return jqimControl;
        }
    }

    @Override
    public long getLastActionTime() {
        return MessageDBUtil.getInstance().querySysMsgLastTime();
    }

    @Override
    public List<IcolleagueProtocol.SynChatMessage> getSysChatMessageArr() {
        ArrayList<SynChatMessageVo> tempList = ChatDBUtil.getInstance().querySynChatMessageList();
        return SynChatMessageFactory.getInstance().setSynChatMessageList(tempList);
    }
}
