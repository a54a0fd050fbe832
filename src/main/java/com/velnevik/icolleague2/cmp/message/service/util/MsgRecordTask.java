/*
 * Searches stored messages for a keyword and turns the hits into MsgIndexRecord rows with
 * highlight ranges. Across all chats it makes one row per chat; within one session it makes one
 * row per message. The caller attaches a Host with setHost and then calls run, which checks
 * Host.isCancelled between steps and passes the finished list to Host.onData once, with isLast
 * true. Subclasses can override onPreProvide to act on the pool before the database query. Without
 * a host, nothing is published and the work is discarded.
 */
package com.velnevik.icolleague2.cmp.message.service.util;

import android.text.TextUtils;

import com.velnevik.icolleague2.cmp.message.service.bean.MsgIndexRecord;
import com.velnevik.icolleague2.cmp.message.service.bean.RecordHitInfo;
import com.velnevik.icolleague2.cmp.message.service.sqlite3.ChatDBUtil;
import com.velnevik.icolleague2.cmp.message.service.sqlite3.MessageDBUtil;
import com.velnevik.icolleague2.cmp.message.service.vo.MessageUiVo;
import com.velnevik.icolleague2.utils.ConfigUtil;
import com.velnevik.icolleague2.utils.cmp.message.ChatRoomVo;
import com.velnevik.icolleague2.utils.cmp.message.ChatType;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class MsgRecordTask {

    public final String query;
    private Host host;
    /**
     * An empty or null sessionId selects the all-chats mode in run; otherwise it is passed to the
     * query and used for non-private header URLs.
     */
    public String sessionId;

    public MsgRecordTask(String query) {
        this.query = query;
    }

    public MsgRecordTask(String query, String sessionId) {
        this.query = query;
        this.sessionId = sessionId;
    }

    /**
     * Both callbacks receive the task itself, so one host can serve several tasks.
     */
    public interface Host{
        boolean isCancelled(MsgRecordTask task);
        void onData(MsgRecordTask task, List<MsgIndexRecord> data, boolean isLast);
    }

    public final void setHost(Host host) {
        this.host = host;
    }

    public final void run(List<MsgIndexRecord> pool) {
        run(pool, null);
    }

    /**
     * A non-null pool is cleared and refilled, and that same list object is passed to onData. A
     * run cancelled after the query leaves the pool cleared or partly filled and publishes
     * nothing.
     */
    public final void run(List<MsgIndexRecord> pool, MsgIndexRecord insert) {
        if(isCancelled()) {
            return;
        }

        onPreProvide(pool);

        if(isCancelled()) {
            return;
        }

        List<MessageUiVo> logs; // 原始数据
        List<MsgIndexRecord> datas; // 过滤后的数据
        logs = MessageDBUtil.getInstance().queryMessagesLogByKeyWord(query, sessionId);
        if(pool == null) {
            datas = new ArrayList<>();
        } else {
            datas = pool;
            datas.clear();
        }
        if (TextUtils.isEmpty(sessionId)) {
            // 全部会话：每个会话只保留第一条命中记录，并统计命中条数
            HashMap<String,Integer> countmap=new HashMap<>();
            // countmap holds hit counts per chat id. A missing entry marks a chat's first hit,
            // which alone becomes a row; later hits only increment the count. For example, logs A,
            // B, A give rows A then B with counts 2 and 1.
            for (MessageUiVo messageUiVo : logs) {
                if (countmap.get(messageUiVo.getChatId()) == null){
                    MsgIndexRecord index = new MsgIndexRecord();
                    index.chatId = messageUiVo.getChatId();
                    index.time = messageUiVo.getSendTime();
                    index.messageId = messageUiVo.getMessageId();
                    index.chat_type = messageUiVo.getChatType().getVlaue();
                    index.message_type = messageUiVo.getMessageType().getVlaue();
                    index.text = messageUiVo.getContentFormat();
                    ChatRoomVo chatRoom= ChatDBUtil.getInstance().queryChatRoomById(messageUiVo.getChatId());
                    // A chat with no stored room is skipped before it enters countmap, so each of
                    // its hits repeats the lookup and is skipped again. These continues also
                    // bypass the cancellation check at the end of the loop.
                    if (chatRoom == null){
                        continue;
                    }
                    index.title =chatRoom.getTitle();
                    String headerUrl = "";
                    if(chatRoom.getChatType().equals(ChatType.PRIVATE)){
                        headerUrl =ConfigUtil.getInst().getDownloadContactHeadUrl(chatRoom.getCreaterId());
                    }else{
                        headerUrl =ConfigUtil.getInst().getDownloadChatHeadUrl(chatRoom.getChatId());
                    }
                    // The message's chat type is replaced with the room's, which also chose the
                    // header URL above.
                    index.chat_type=chatRoom.getChatType().getVlaue();
                    index.headerUrl =headerUrl;
                    // Hit ranges are inclusive and do not overlap, because the search resumes just
                    // past each match. Text "abab" with query "ab" gives (0,1) and (2,3); "aaa"
                    // with "aa" gives only (0,1). An empty query yields no ranges.
                    int indexquery = TextUtils.isEmpty(query) ? -1 : index.text.indexOf(query);
                    List<RecordHitInfo> recordHitInfos = new ArrayList<>();
                    while (indexquery > -1) {
                        RecordHitInfo hitinfo = new RecordHitInfo(
                                indexquery, indexquery + query.length() - 1);
                        recordHitInfos.add(hitinfo);
                        indexquery = index.text.indexOf(query,
                                indexquery + query.length());
                    }
                    index.query = query;
                    index.recordHitInfos = recordHitInfos;
                    countmap.put(messageUiVo.getChatId(),1);
                    datas.add(index);
                }else{
                    countmap.put(messageUiVo.getChatId(),countmap.get(messageUiVo.getChatId())+1);
                }
                if (isCancelled()){
                    return;
                }
            }
            // Counts are filled in after the loop because a chat's total is only known once all
            // logs are seen.
            for (int i = 0; i < datas.size(); i++) {
                datas.get(i).count=countmap.get(datas.get(i).chatId);
            }
            if (isCancelled()){
                return;
            }
        }else{
            // In this mode every hit becomes its own row with count 1. A missing room only leaves
            // the title unset, and for a private chat the headerUrl empty.
            for (MessageUiVo messageUiVo : logs) {
                MsgIndexRecord index = new MsgIndexRecord();
                    index.chatId = messageUiVo.getChatId();
                    index.time = messageUiVo.getSendTime();
                    index.messageId = messageUiVo.getMessageId();
                    index.chat_type = messageUiVo.getChatType().getVlaue();
                    index.message_type = messageUiVo.getMessageType().getVlaue();
                    index.text = messageUiVo.getContentFormat();
                    ChatRoomVo chatRoom= ChatDBUtil.getInstance().queryChatRoomById(messageUiVo.getChatId());
                String headerUrl = "";
                    if(messageUiVo.getChatType().equals(ChatType.PRIVATE)){
                        if(chatRoom!=null){
                            headerUrl =ConfigUtil.getInst().getDownloadContactHeadUrl(chatRoom.getCreaterId());
                        }
                    }else{
                        // Non-private chats build the header from sessionId, not from the
                        // message's chat id.
                        headerUrl =ConfigUtil.getInst().getDownloadChatHeadUrl(sessionId);
                    }
                    if (chatRoom!=null){
                        index.title =chatRoom.getTitle();
                    }
                    index.headerUrl =headerUrl;
                    int indexquery = TextUtils.isEmpty(query) ? -1 : index.text.indexOf(query);
                    List<RecordHitInfo> recordHitInfos = new ArrayList<>();
                    while (indexquery > -1) {
                        RecordHitInfo hitinfo = new RecordHitInfo(
                                indexquery, indexquery + query.length() - 1);
                        recordHitInfos.add(hitinfo);
                        indexquery = index.text.indexOf(query,
                                indexquery + query.length());
                    }
                    index.query = query;
                    index.recordHitInfos = recordHitInfos;
                    index.recordHitInfos = recordHitInfos;
                    index.query = query;
                    index.count = 1;
                    datas.add(index);
                if (isCancelled()){
                    return;
                }
            }
        }
        if(isCancelled()) {
            return;
        }

        // Reached only when not cancelled; this is the single publish per run.
        publish(datas, true);

    }

    private void publish(List<MsgIndexRecord> datas, boolean isLast) {
        // Reads host once, so the null check and the call use the same reference even if setHost
        // runs meanwhile.
        final Host host = this.host;
        if(host != null) {
            host.onData(this, datas, isLast);
        }
    }

    private boolean isCancelled() {
        final Host host = this.host;
        // With no host, the task is never reported as cancelled.
        return host != null && host.isCancelled(this);
    }



    /**
     * The default hook does nothing. It runs after the first cancellation check and before the
     * pool is cleared.
     */
    protected void onPreProvide(List<MsgIndexRecord> datas) {

    }


}
