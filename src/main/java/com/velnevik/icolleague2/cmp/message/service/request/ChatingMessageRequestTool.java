/*
 * Builds a ChatingMessage request that fetches messages of one chat within a time window. It
 * carries the start, end and middle time positions, the page size as count, and the number of
 * messages already held locally as localCount.
 */
package com.velnevik.icolleague2.cmp.message.service.request;

import com.velnevik.icolleague2.imservice.core.SequenceContext;
import com.velnevik.icolleague2.netty.protocol.IcolleagueProtocol;

/**
 * 拉取指定会话组的消息事务工具类
 */
public class ChatingMessageRequestTool {

    /**
     * 拉取指定会话组的消息
     * @param startTimePos 开始时间戳
     * @param endTimePos   结束时间戳
     * @param midTimePos   中间时间戳
     * @param pageSize     分页大小
     * @param localSize    当前本地消息总数
     * @param chatId       会话id
     * @return
     */
    public static IcolleagueProtocol.Message buildChatingMessageRequest(long startTimePos, long endTimePos, long midTimePos, int pageSize, int localSize, String chatId) {
        IcolleagueProtocol.ChatingMessageRequest.Builder builder = IcolleagueProtocol.ChatingMessageRequest.newBuilder();
        builder.setChatId(chatId);
        builder.setCount(pageSize);
        builder.setEndTime(endTimePos);
        builder.setLocalCount(localSize);
        builder.setMidTime(midTimePos);
        builder.setStartTime(startTimePos);

        IcolleagueProtocol.Request.Builder reqBuilder = IcolleagueProtocol.Request.newBuilder();

        reqBuilder.setChatingMessage(builder.build());
        IcolleagueProtocol.Message.Builder msgBuilder = IcolleagueProtocol.Message.newBuilder();
        // Here the sequence is taken before the type is set; the order of these builder calls does
        // not change the built message.
        int sequenceId = SequenceContext.getInstance().getNextRequestSequence();
        msgBuilder.setSequence(sequenceId);
        msgBuilder.setType(IcolleagueProtocol.MSG.ChatingMessage_Request);
        msgBuilder.setRequest(reqBuilder.build());
        return msgBuilder.build();
    }
}
