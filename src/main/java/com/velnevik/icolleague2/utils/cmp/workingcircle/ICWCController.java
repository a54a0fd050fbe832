/*
 * Declares the working-circle contract: counting unread items, marking them read, processing and
 * querying notice messages, deleting, and updating status by time. processWCNoticeMsg and
 * updateWCMsgStatusByTime return ints whose meaning each implementation defines.
 */
package com.velnevik.icolleague2.utils.cmp.workingcircle;

import java.util.List;

public interface ICWCController {

    int queryUnreadNum();

    void updateReadState();

    void clearWCMsg();

    int processWCNoticeMsg(WCNoticeMsgVo wcNoticeMsgVo);

    List<String> getSQLStrList(int type);

    void wcAuthorizationMsg(String fromId, String toId, String encodeStr);

    void deleteWCMsg(String operator);

    long queryLastMessageTime();

    int updateWCMsgStatusByTime(long ts);

    void refreshUnReadState();

    List<WCNoticeMsgVo> queryWCNoticeMsgs();

    WCNoticeMsgVo queryLastWCNoticeMsgVo();
}
