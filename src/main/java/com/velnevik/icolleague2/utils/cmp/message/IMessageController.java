/*
 * Declares the messaging contract that ICContext stores. It covers opening a chat, session and
 * connection control, chat-room badge and content updates, chat-room and member queries, login,
 * and per-user sound settings. Every method that takes a NetWorkCallback or ICLoginCallback
 * returns void, so its outcome can only come back through that callback. The query methods return
 * lists of ChatRoomVo, ChatMemberVo or String directly.
 */
package com.velnevik.icolleague2.utils.cmp.message;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Context;
import android.view.View;

import com.velnevik.icolleague2.utils.cmp.ICLoginCallback;
import com.velnevik.icolleague2.utils.cmp.appstore.AppMsgVo;
import com.velnevik.icolleague2.utils.cmp.mycontacts.ContactVo;
import com.lanretia.https.callback.NetWorkCallback;

import java.util.ArrayList;
import java.util.List;

public interface IMessageController {

    void toChatActivity(ContactVo contactVo,String sessionIds,Activity activity);

    /**
     * The LogoutType argument tells the implementation which of its four causes led to this call.
     */
    void sessionTimeOut(Activity activity, LogoutType logoutType);

    void disConnect();

    void restartIMService();

    void refreshMessageList();

    /**
     * An overload of the no-argument refresh that adds a clearSession flag. The interface does not
     * fix what the flag changes.
     */
    void refreshMessageList(boolean clearSession);

    void updateUserInfo(String userId, NetWorkCallback callback);

    void logoutICService(Context context);

    void sendExpandMsg(String fromId, String toId,  String expandType, String title, String msgContent, String actionData, Activity activity);

    void sendExpandAttach(String fromId, String toId,  String path, String mimeType, Activity activity);

    void clearChatRoomBadgeNum(String chatRoomId);

    void updateChatRoomByContentValue(String chatId, ContentValues cv);

    /**
     * Takes the update as separate fields (operator, message id, a long timestamp and an at-me
     * position), unlike the ContentValues form above.
     */
    void updateChatRoomByContent(String chatId, String operator, String msgId, long ts, int atMePosition);

    void updateChatRoomByAppMsgVo(AppMsgVo appMsgVo);

    ArrayList<ChatRoomVo> likeQueryByType(int queryType, String queryCondition);

    void setGroupHeaderImage(Context applicationContext, final int type, final String avatar,
                                    final View avatarImageView);

    void loginIC(ICLoginCallback callBack);

    /**
     * The second login form passes an explicit userId and secretKey, while the form above takes no
     * credentials. Both report only through callBack.
     */
    void loginIC(String userId, String secretKey, ICLoginCallback callBack);

    void initCheckThirtPartMsg(Context context);

    List<String> getSQLStrList(int type);

    void clearSession(Context context);

    void clearImageFile(String fileName);

    /**
     * The setting is keyed by Context plus userId, and getSoundAndVibration reads it back with the
     * same pair.
     */
    void setSoundAndVibration(Context context, String userId, boolean isChecked);

    boolean getSoundAndVibration(Context context, String userId);

    int queryTotalChatNoticeCount();

    ArrayList<ChatRoomVo> queryListByChatTypeLikeManager(int type, String string);

    void synSysMessage(ICLoginCallback iCLoginCallback);

    List<ChatMemberVo> queryChatMemberVoList(String chatRoomMemberId);
}
