package com.velnevik.icolleague2.imservice.response;

import com.velnevik.icolleague2.imservice.util.JQIMLogUtil;
import com.velnevik.icolleague2.netty.protocol.IcolleagueProtocol;

/**
 * init 响应处理
 */
public class InitResponseTool {

    public static void processInitResponse(IcolleagueProtocol.Message msg) {
        IcolleagueProtocol.Response response = msg.getResponse();
        if (response.getResultFlag()) {
            JQIMLogUtil.getInstance().debugLog("init 成功");
        } else {
            JQIMLogUtil.getInstance().errorLog("init 失败 " + response.getErrorDescription());
        }
    }
}
