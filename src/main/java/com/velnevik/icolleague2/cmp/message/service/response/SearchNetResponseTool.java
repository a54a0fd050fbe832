package com.velnevik.icolleague2.cmp.message.service.response;

import com.velnevik.icolleague2.imservice.util.JQIMLogUtil;
import com.velnevik.icolleague2.netty.protocol.IcolleagueProtocol;

/**
 * 搜索外部会话的回执（SearchChat_Response, 36）：结果在 response.searchChat.chat，由界面经 MessageSubject 取用
 */
public class SearchNetResponseTool {

    public static void searchNetResponse(IcolleagueProtocol.Message protocolMessage) {
        IcolleagueProtocol.Response response = protocolMessage.getResponse();
        if (response.getResultFlag()) {
            JQIMLogUtil.getInstance().debugLog("外部会话搜索结果 " + response.getSearchChat().getChatCount());
        } else {
            JQIMLogUtil.getInstance().errorLog("外部会话搜索失败 " + response.getErrorDescription());
        }
    }
}
