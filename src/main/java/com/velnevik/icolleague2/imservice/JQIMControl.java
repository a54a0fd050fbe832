package com.velnevik.icolleague2.imservice;

import com.velnevik.icolleague2.netty.protocol.IcolleagueProtocol;

import java.util.List;

/**
 * 由消息模块提供给IM服务的本地同步状态
 */
public interface JQIMControl {
    /**
     * @return 本地最后一条系统消息的时间
     */
    long getLastActionTime();

    /**
     * @return 需要同步的会话列表
     */
    List<IcolleagueProtocol.SynChatMessage> getSysChatMessageArr();
}
