/*
 * Implements the working-circle controller contract by handing storage of notice messages to the
 * shared ICWCDbUtil instance, and keeps one lazily created instance of itself. getSQLStrList only
 * builds the create or drop statements for two local tables and runs none of them. Storing a new
 * notice also sends a local broadcast so list screens can reload. The query methods return
 * database results unchanged, except that a missing last message is reported as time 0.
 */
package com.velnevik.icolleague2.wc.controller.impl;

import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;

import com.velnevik.icolleague2.utils.Constants;
import com.velnevik.icolleague2.utils.cmp.workingcircle.ICWCController;
import com.velnevik.icolleague2.utils.cmp.workingcircle.WCNoticeMsgVo;
import com.velnevik.icolleague2.utils.context.ICContext;
import com.velnevik.icolleague2.wcservice.sqlite.ICWCDbUtil;

import java.util.ArrayList;
import java.util.List;

public class ICWorkingCircleController implements ICWCController {

    private static ICWorkingCircleController instance = null;

    /**
     * Synchronized so two threads calling at first use cannot build two instances; once set, the
     * instance is never reset.
     */
    public static synchronized ICWorkingCircleController getInstance() {
        if (instance == null) {
            instance = new ICWorkingCircleController();
        }

        return instance;
    }

    @Override
    public List<String> getSQLStrList(int upORDown) {
        List<String> sqlStrList = new ArrayList<>();
        if (upORDown == 1) {
            sqlStrList.add("create table if not exists wc_draft_info("
                    + "_id INTEGER PRIMARY KEY AUTOINCREMENT," + "msg_id text,"
                    + "comment_id text," + "type text,"
                    + "create_time text," + "content text)");
            sqlStrList.add("create table if not exists wc_notice_msg_info("
                    + "_id INTEGER PRIMARY KEY AUTOINCREMENT," + "msg_id long,"
                    + "wc_id integer," + "type text," + "title text,"
                    + "content text," + "wc_name text," + "create_time text,"
                    + "user_id integer," + "read integer,"
                    + "has_verify integer," + "message_id text,"
                    + "imgurl text," + "url text,"
                    + "message_create_time long)");

        } else if (upORDown == 2) {
            sqlStrList.add("DROP TABLE IF EXISTS wc_draft_info");
            sqlStrList.add("DROP TABLE IF EXISTS wc_notice_msg_info");
        }
        return sqlStrList;
    }

    @Override
    public int processWCNoticeMsg(WCNoticeMsgVo wcNoticeMsgVo) {
        // The insert runs before the broadcast, so receivers that reload on the broadcast already
        // see the new row; the db call's return value is passed back unchanged.
        int result = ICWCDbUtil.getInstance().addWCNoticeMessage(wcNoticeMsgVo);
        Intent intent = new Intent();
        // The action string is built from the Android context, and LocalBroadcastManager delivers
        // the refreshList=true extra only to receivers in this process registered for that action.
        intent.setAction(Constants.getWcUpdateAction(ICContext.getInstance().getAndroidContext()));
        intent.putExtra("refreshList", true);
        LocalBroadcastManager.getInstance(
                ICContext.getInstance().getAndroidContext()).sendBroadcast(
                intent);
        return result;
    }

    @Override
    public int updateWCMsgStatusByTime(long time) {
        if(time == 0){
            ICWCDbUtil.getInstance().updateWCMsgStatus();
            return 0;
        }else{
            return ICWCDbUtil.getInstance().updateWCMsgStatusByTime(time);
        }

    }

    @Override
    public void deleteWCMsg(String msgId) {
        ICWCDbUtil.getInstance().deleteWCMsgById(msgId);
    }

    @Override
    public void clearWCMsg() {
        ICWCDbUtil.getInstance().clearWCMsg();
    }

    @Override
    public void updateReadState() {
        ICWCDbUtil.getInstance().updateWCMsgStatus();

    }

    @Override
    public int queryUnreadNum() {
        return ICWCDbUtil.getInstance().queryUnreadNum();
    }


    @Override
    public WCNoticeMsgVo queryLastWCNoticeMsgVo() {
        return ICWCDbUtil.getInstance().queryLastWCNoticeMsg();
    }

    @Override
    public long queryLastMessageTime() {
        // Returns 0 when no notice is stored, for example right after clearWCMsg; otherwise the
        // date field of the last message.
        WCNoticeMsgVo vo = ICWCDbUtil.getInstance().queryLastWCNoticeMsg();
        return vo==null? 0:vo.date;
    }

    @Override
    public List<WCNoticeMsgVo> queryWCNoticeMsgs() {
        return ICWCDbUtil.getInstance().getWCNoticeMsgs();
    }

    @Override
    public void refreshUnReadState() {

    }

    @Override
    public void wcAuthorizationMsg(String attachId, String wcId, String itemNotifyId) {
        // Both ids are parsed from strings. A non-numeric attachId or wcId throws and the
        // exception is swallowed, so no row is updated and the caller gets no signal. The verify
        // value is 1 only when itemNotifyId is exactly "1"; any other value, null included, stores
        // 2.
        try {
            ICWCDbUtil.getInstance().updateWCMsgVerify(Long.parseLong(attachId),
                    Integer.parseInt(wcId), TextUtils.equals(itemNotifyId, "1") ? 1 : 2);
        } catch (Exception e) {
        }
    }
}
