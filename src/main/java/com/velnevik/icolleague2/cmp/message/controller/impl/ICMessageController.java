/*
 * Implements the message-centre interface by delegating to local database helpers, the message
 * send helper, the IM and push clients and cached session data. Most methods pass straight
 * through. The ones with logic update chat-room rows and then broadcast a local list refresh,
 * build header image URLs, clear cached head images by URL, upload the user's photo, or tear down
 * the session. The logout paths share an order: unregister the push device, drop the IM token or
 * connection, then clear the cached token and other session values. One instance is created lazily
 * and reused by all callers.
 */
package com.velnevik.icolleague2.cmp.message.controller.impl;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.view.View;

import com.velnevik.icolleague2.baseutil.DialogUtil;
import com.velnevik.icolleague2.baseutil.ICBaseDataUtil;
import com.velnevik.icolleague2.baseutil.JQImageLoaderUtil;
import com.velnevik.icolleague2.cmp.message.activity.ChatActivity;
import com.velnevik.icolleague2.cmp.message.service.core.MessageSubject;
import com.velnevik.icolleague2.cmp.message.service.entity.ChatEntityType;
import com.velnevik.icolleague2.cmp.message.service.sqlite3.ChatDBUtil;
import com.velnevik.icolleague2.cmp.message.service.sqlite3.ChatFactory;
import com.velnevik.icolleague2.cmp.message.service.sqlite3.ChatMemberDBUtil;
import com.velnevik.icolleague2.cmp.message.service.sqlite3.MessageTableConfig;
import com.velnevik.icolleague2.cmp.message.service.util.MessageLocalUtil;
import com.velnevik.icolleague2.cmp.message.service.util.UUIDBuilder;
import com.velnevik.icolleague2.cmp.message.util.MessageSendUtil;
import com.velnevik.icolleague2.imservice.bean.JQIMUserInfo;
import com.velnevik.icolleague2.imservice.util.JQIMCacheUtil;
import com.velnevik.icolleague2.imservice.util.JQIMClient;
import com.velnevik.icolleague2.message.R;
import com.velnevik.icolleague2.push.util.JQPushClient;
import com.velnevik.icolleague2.push.util.JQPushSettingUtil;
import com.velnevik.icolleague2.utils.AppManagerUtil;
import com.velnevik.icolleague2.utils.CacheUtil;
import com.velnevik.icolleague2.utils.ConfigUtil;
import com.velnevik.icolleague2.utils.Constants;
import com.velnevik.icolleague2.utils.cmp.ICLoginCallback;
import com.velnevik.icolleague2.utils.cmp.appstore.AppMsgVo;
import com.velnevik.icolleague2.utils.cmp.message.ChatMemberVo;
import com.velnevik.icolleague2.utils.cmp.message.ChatRoomVo;
import com.velnevik.icolleague2.utils.cmp.message.ChatType;
import com.velnevik.icolleague2.utils.cmp.message.IMessageController;
import com.velnevik.icolleague2.utils.cmp.message.LogoutType;
import com.velnevik.icolleague2.utils.cmp.mycontacts.ContactVo;
import com.velnevik.icolleague2.utils.context.ICContext;
import com.velnevik.icolleague2.utils.initdata.ServerConfig;
import com.velnevik.icolleague2.utils.log.LogUtil;
import com.velnevik.icolleague2.utils.net.NetWork;
import com.lanretia.https.callback.NetWorkCallback;
import com.velnevik.icolleague2.utils.net.UpdateImage;
import com.velnevik.icolleague2.view.roundview.RoundedImageView;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.File;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;

import okhttp3.Response;

import org.json.JSONObject;

/**
 * 消息中心数据接口实现
 */
public class ICMessageController implements IMessageController {

    private static ICMessageController instance = null;

    /**
     * The method is synchronized, so the null check and creation run under the class lock and
     * concurrent first calls receive the same object.
     */
    public static synchronized ICMessageController getInstance() {
        if (instance == null) {
            instance = new ICMessageController();
        }
        return instance;
    }

    /**
     * @param type 1, 建表的SQL；2，删表的SQL
     */
    @Override
    public List<String> getSQLStrList(int type) {
        // Any type other than 1 or 2 returns an empty list.
        List<String> sqlStringList = new ArrayList<>();
        if (type == 1) {
            sqlStringList.add(MessageTableConfig.MESSAGE_TBL_SQL_CREATE);
            sqlStringList.add(MessageTableConfig.ATTACH_TBL_SQL_CREATE);
            sqlStringList.add(MessageTableConfig.CHATROOM_TBL_SQL_CREATE);
            sqlStringList.add(MessageTableConfig.CHATMEMBER_TBL_SQL_CREATE);
            sqlStringList.add(MessageTableConfig.MESSAGE_CLEAR_LOG_TBL_SQL_CREATE);
        } else if (type == 2) {
            // IF EXISTS lets this list run before the tables were ever created without failing.
            sqlStringList.add("DROP TABLE IF EXISTS messagetbl");
            sqlStringList.add("DROP TABLE IF EXISTS attachtbl");
            sqlStringList.add("DROP TABLE IF EXISTS chatroomtbl");
            sqlStringList.add("DROP TABLE IF EXISTS chatmembertbl");
            sqlStringList.add("DROP TABLE IF EXISTS msgclearlogtbl");
        }
        return sqlStringList;
    }

    /**
     * 检查第三方消息中心
     */
    @Override
    public void initCheckThirtPartMsg(Context context) {
        // The observer is registered only when the HAS_MSG_CENTER meta-data flag is true;
        // otherwise this method sets no custom observer for third-party messages.
        if (AppManagerUtil.getBooleanMetaDataByKey(context, "HAS_MSG_CENTER")) {//当前含有消息中心时，需要打开第三方消息的监听
            MessageSubject.getInstance().setCustomMessageObserver(ICThirtPartMsgReceiverImpl.getInstance());
        }
    }

    @Override
    public ArrayList<ChatRoomVo> queryListByChatTypeLikeManager(int i, String s) {
        return ChatDBUtil.getInstance().queryListByChatTypeLikeManager(i, s);
    }

    @Override
    public ArrayList<ChatRoomVo> likeQueryByType(int i, String s) {
        return ChatDBUtil.getInstance().likeQueryListByChatType(i, s);
    }

    /**
     * 获取聊天成员
     */
    @Override
    public ArrayList<ChatMemberVo> queryChatMemberVoList(final String chatId) {
        return ChatMemberDBUtil.getInstance().queryChatMemberVoList(chatId);
    }

    /**
     * 查询所有的徽章
     */
    @Override
    public synchronized int queryTotalChatNoticeCount() {
        // Synchronized on this controller, so badge reads made through it run one at a time; the
        // count itself comes from MessageLocalUtil.
        return MessageLocalUtil.getmInstance().getTotalBadgeNum();
    }

    @Override
    public void updateChatRoomByAppMsgVo(AppMsgVo appMsgVo) {
        ChatFactory chatFactory = ChatFactory.getInstance();
        // The app message becomes chat-room column values (second argument 0), saved under the
        // fixed chat id APP_MESSAGE rather than a per-sender id.
        ContentValues v = chatFactory.buildContentValuesByAppMsg(appMsgVo, 0);
        ChatDBUtil.getInstance().addOrUpdateChatRoomByContentValues(v, "APP_MESSAGE");
    }

    @Override
    public void clearChatRoomBadgeNum(String chatId) {
        MessageLocalUtil.getmInstance().clearChatRoomBadgeNum(chatId);
    }

    @Override
    public void updateChatRoomByContentValue(final String chatId, final ContentValues values) {
        ChatDBUtil.getInstance().addOrUpdateChatRoomByContentValues(values, chatId);
    }

    @Override
    public void updateChatRoomByContent(final String chatId, final String content, final String sendContent, long sendDate, int type) {
        // type selects the action. -1 deletes the chat room. Otherwise the stored values for
        // chatId are loaded, and either a new last message is written (non-empty content) or type
        // is stored as the notice count. For example, empty content with type 3 sets notice_count
        // to 3.
        if (type == -1) {
            ChatDBUtil.getInstance().deleteChatRoom(chatId);
        } else {
            ContentValues values = ChatFactory.getInstance().setContentValuesByChatId(null, chatId);
            // When no stored values exist for chatId nothing is written, but the list refresh
            // below still runs.
            if (values != null) {
                if (!TextUtils.isEmpty(content)) {
                    // content is stored as the message id while sendContent fills the content
                    // column, and sendDate serves as both the create and send time.
                    values.put("message_id", content);
                    values.put("is_visible", 1);
                    values.put("create_time", sendDate);
                    values.put("send_time", sendDate);
                    values.put("content", sendContent);
                    ChatDBUtil.getInstance().addOrUpdateChatRoomByContentValues3(values, chatId);
                } else {
                    values.put("notice_count", type);
                    ChatDBUtil.getInstance().addOrUpdateChatRoomByContentValues2(values, chatId);
                }
            }
        }
        // Runs for every branch, deletion included, so the chat list reloads with refreshTopItem
        // false.
        refreshMessageList();
    }

    @Override
    public void setGroupHeaderImage(final Context context, final int chatType, final String id, View image) {
        // The URL stays empty for chat types other than subscribe, colleague, discuss and depart,
        // and the empty URI then shows the default header through showImageForEmptyUri.
        String headUrl = "";
        if (chatType == ChatType.SUBSCRIBE.getVlaue()) {
            headUrl = ConfigUtil.getInst().getDownloadPublicNumHeadUrl(id);
        } else if (chatType == ChatType.COLLEAGUE.getVlaue() || chatType == ChatType.DISCUSS.getVlaue() || chatType == ChatType.DEPART.getVlaue()) {
            headUrl = ConfigUtil.getInst().getDownloadChatHeadUrl(id);
        }
        DisplayImageOptions options = new DisplayImageOptions.Builder()//显示图像选项
                .showImageOnLoading(R.drawable.base_default_header_img)//设置图片在下载期间显示的图片
                .showImageForEmptyUri(R.drawable.base_default_header_img)//设置图片Uri为空或是错误的时候显示的图片
                .showImageOnFail(R.drawable.base_default_header_img)       //设置图片加载/解码过程中错误时候显示的图片
                .cacheInMemory(true)//设置下载的图片是否缓存在内存中
                .cacheOnDisk(true)//设置下载的图片是否缓存在SD卡中
                .build();                                   //创建配置过得DisplayImageOption对象
        // The cast requires image to be a RoundedImageView; any other view type throws
        // ClassCastException.
        ImageLoader.getInstance().displayImage(headUrl, (RoundedImageView) image, options);
    }

    @Override
    public void sendExpandMsg(String chatType, String chatId, String title, String content, String linkUrl, String imgUrl, Activity activity) {
        // An empty chatId shows a not-found toast and closes the activity unless it is already
        // finishing; nothing is sent.
        if (TextUtils.isEmpty(chatId)) {//人员不存在
            DialogUtil.showToast(activity, activity.getString(R.string.base_toast_person_not_exist));
            if (!activity.isFinishing()) activity.finish();
            return;
        }
        MessageSendUtil.getInstance().sendExpandMessage(chatType, chatId, title, content, activity, linkUrl, imgUrl);
    }

    @Override
    public void sendExpandAttach(String chatId, String fileKey, String fileName, String contentType, Activity activity) {
        // Unlike sendExpandMsg, this path leaves the activity open.
        if (TextUtils.isEmpty(chatId)) {//人员不存在
            DialogUtil.showToast(activity, activity.getString(R.string.base_toast_person_not_exist));
            return;
        }
        // Each attachment send gets a fresh random UUID as its message id.
        String messageId = UUIDBuilder.getInstance().getRandomUUID();
        MessageSendUtil.getInstance().sendExpandAttach(activity, chatId, messageId, fileKey, fileName, contentType);

    }

    @Override
    public void toChatActivity(final ContactVo v, String expandButtons, Activity activity) {
        try {
            // Both contact id and name must be non-empty. Any exception, including one from a null
            // contact, is caught and only printed.
            if (TextUtils.isEmpty(v.getContactId()) || TextUtils.isEmpty(v.getContactName())) {//人员不存在
                DialogUtil.showToast(activity, activity.getString(R.string.base_toast_person_not_exist));
                return;
            }
            ChatActivity.launch(activity, expandButtons, v.getContactId(), v.contactName, "");

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void refreshMessageList() {
        // A plain refresh passes false as the refreshTopItem extra.
        refreshMessageList(false);
    }

    @Override
    public void refreshMessageList(boolean isProp) {
        try {
            // The action string is derived from the application context. The intent goes through
            // LocalBroadcastManager, so only receivers registered in this process see it. Failures
            // are printed and dropped.
            String action = Constants.getUpdateChatlistReceiverAction(ICContext.getInstance().getAndroidContext());
            Intent intent = new Intent(action);
            intent.putExtra("refreshTopItem", isProp);
            LocalBroadcastManager localBroadcastManager = LocalBroadcastManager.getInstance(ICContext.getInstance().getAndroidContext());
            localBroadcastManager.sendBroadcast(intent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void setSoundAndVibration(Context context, String propName, boolean value) {
        // propName must be exactly sound or vibration; any other name is ignored here and reads as
        // false in getSoundAndVibration.
        if (TextUtils.equals(propName, "sound")) {
            JQPushSettingUtil.getInstance().getJqPushOptionConfig().setSound(context, value);
        } else if (TextUtils.equals(propName, "vibration")) {
            JQPushSettingUtil.getInstance().getJqPushOptionConfig().setVibration(context, value);
        }
    }

    @Override
    public boolean getSoundAndVibration(Context context, String propName) {
        if (TextUtils.equals(propName, "sound")) {
            return JQPushSettingUtil.getInstance().getJqPushOptionConfig().getSound(context);
        } else if (TextUtils.equals(propName, "vibration")) {
            return JQPushSettingUtil.getInstance().getJqPushOptionConfig().getVibration(context);
        }
        return false;
    }

    @Override
    public void restartIMService() {
        // The IM service restarts with a token only when logged in; otherwise it gets null user
        // info along with the configured server and port.
        JQIMUserInfo imUserInfo = null;
        if (CacheUtil.getInstance().isLogin()) {
            imUserInfo = new JQIMUserInfo();
            imUserInfo.setToken(CacheUtil.getInstance().getToken());
        }
        JQPushClient.restartIMService(JQIMCacheUtil.getInstance().getmContext(), ServerConfig.getInstance().imServer, ServerConfig.getInstance().imPort, imUserInfo);
    }

    @Override
    public void loginIC(ICLoginCallback loginCallback) {
        // Uses the user name and password cached by the last login.
        String userName = CacheUtil.getInstance().getUserName();
        String userPwd = CacheUtil.getInstance().getPwd();
        LogUtil.getInstance().infoLog("ICMessageController loginIC : old");
        MessageSendUtil.getInstance().loginIC(userName, userPwd, ICContext.getInstance().getAndroidContext(), loginCallback);
    }

    @Override
    public void loginIC(String userName, String password, ICLoginCallback loginCallback) {
        MessageSendUtil.getInstance().loginIC(userName, password, ICContext.getInstance().getAndroidContext(), loginCallback);
    }

    @Override
    public void synSysMessage(ICLoginCallback icLoginCallback) {
        MessageSendUtil.getInstance().synSysMessage(icLoginCallback);
    }

    @Override
    public void disConnect() {
        JQIMClient.disConnect();
    }

    @Override
    public void logoutICService(Context context) {
        // Order: unregister push, clear the IM token, disconnect, and blank the cached token, then
        // notify the custom controller through appLogout if one is set.
        JQPushClient.ungistPushDevice(context);
        JQIMClient.clearToken();
        JQIMClient.disConnect();
        CacheUtil.getInstance().setToken("");
        if (ICContext.getInstance().getCustomController() != null) {
            ICContext.getInstance().getCustomController().appLogout();
        }
    }

    @Override
    public void clearSession(Context context) {
        try {
            // Builds on logoutICService, then also drops all message observers, the cached token,
            // the stored password and the department id. An exception at any step skips the
            // remaining steps without any report.
            logoutICService(context);
            MessageSubject.getInstance().clearAllObserver();
            CacheUtil.getInstance().clearToken();
            ServerConfig.getInstance().setUserPassword("");
            CacheUtil.getInstance().setDeptId("");
        } catch (Exception e) {

        }
    }

    @Override
    public void sessionTimeOut(Activity activity, LogoutType type) {
        try {
            // Clears the same push, observer, token, password and department state as
            // clearSession, but does not clear the IM token or call appLogout; the IM client is
            // disconnected only in the EMM branch below.
            JQPushClient.ungistPushDevice(activity);
            MessageSubject.getInstance().clearAllObserver();
            CacheUtil.getInstance().clearToken();
            ServerConfig.getInstance().setUserPassword("");
            CacheUtil.getInstance().setDeptId("");
            ConfigUtil.getInst().exitAllUnless(activity);
            // Without a type the session is still cleared, but no login screen is opened and this
            // activity stays.
            if (type != null) {
                Intent intent = new Intent();
                intent.putExtra("type", type);
                // With the EMM_OPEN meta-data flag, EMM data is cleared, the IM client
                // disconnected and the EMM login action used; otherwise IC data is cleared and the
                // regular login action used. The action is prefixed with the package name, so
                // package p gives p.action.LOGIN_ACTION.
                if (AppManagerUtil.getBooleanMetaDataByKey(activity, "EMM_OPEN")) {
                    ICBaseDataUtil.clearEmmAllData(activity);
                    JQIMClient.disConnect();
                    intent.setAction(activity.getPackageName() + ".action.EMM_LOGIN_ACTION");
                } else {
                    ICBaseDataUtil.clearICAllData(activity);
                    intent.setAction(activity.getPackageName() + ".action.LOGIN_ACTION");
                }
                // CLEAR_TOP with SINGLE_TOP reuses an existing login activity and removes those
                // above it instead of stacking a new one; the current activity then finishes.
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                activity.startActivity(intent);
                activity.finish();
            }
        } catch (Exception e) {
        }
    }

    @Override
    public void clearImageFile(String jsonString) {
        try {
            // The JSON needs string fields id and type. If either is missing, an exception is
            // thrown and caught below, so no cache is cleared.
            JSONObject jsonObject = new JSONObject(jsonString);
            String id = jsonObject.getString("id");
            String type = jsonObject.getString("type");
            List<String> imageUris = new ArrayList<>();
            // Each branch adds a URL plus its &type=org variant. Types other than 1, 2 or 6 add
            // nothing, so clearDiskFile receives an empty list.
            switch (type) {
                case "1":  //代表更新的是人员头像
                    // A person change also clears head images of every colleague and department
                    // chat room, not only the changed person's own images.
                    List<ChatRoomVo> chatRoomVoList = ChatDBUtil.getInstance().queryListByChatWhere(ChatEntityType.COLLEAGUE.getValue() + "," + ChatEntityType.DEPART.getValue());
                    if (chatRoomVoList != null) {
                        for (int i = 0; i < chatRoomVoList.size(); i++) {
                            String headImgUrl = ConfigUtil.getInst().getDownloadChatHeadUrl(chatRoomVoList.get(i).getChatId());
                            imageUris.add(headImgUrl);
                            imageUris.add(headImgUrl + "&type=org");
                        }
                    }
                    imageUris.add(ConfigUtil.getInst().getDownloadContactHeadUrl(id));
                    imageUris.add(ConfigUtil.getInst().getDownloadContactHeadUrl(id) + "&type=org");
                    // The flag is saved only when the changed person is the current user; inside
                    // this check the stored value is always "true".
                    if (TextUtils.equals(id, CacheUtil.getInstance().getUserId())) {
                        CacheUtil.getInstance().saveAppData("ic_user_header_image_change", TextUtils.equals(CacheUtil.getInstance().getUserId(), id) + "");
                    }
                    break;
                case "2": //代表更新的是讨论组头像
                    imageUris.add(ConfigUtil.getInst().getDownloadChatHeadUrl(id));
                    imageUris.add(ConfigUtil.getInst().getDownloadChatHeadUrl(id) + "&type=org");
                    break;
                case "6":  //代表更新的是公众号头像
                    imageUris.add(ConfigUtil.getInst().getDownloadPublicNumHeadUrl(id));
                    imageUris.add(ConfigUtil.getInst().getDownloadPublicNumHeadUrl(id) + "&type=org");
            }
            JQImageLoaderUtil.clearDiskFile(ICContext.getInstance().getAndroidContext(), imageUris,true);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void updateUserInfo(String localPath, final NetWorkCallback callback) {
        // The upload URL and the id parameter both use the current user's id, and the file under
        // filename is wrapped in a one-element list.
        final String url = ConfigUtil.getInst().getUploadContactHeadUrl(CacheUtil.getInstance().getUserId());
        LinkedHashMap<String, Object> params = new LinkedHashMap<>();
        params.put("id", CacheUtil.getInstance().getUserId());
        params.put("req", UpdateImage.ReqType.USER.getVlaue());
        List<File> files = new ArrayList<>();
        File file = new File(localPath);
        files.add(file);
        params.put("filename", files);
        NetWork.getInstance().sendRequest(new UpdateImage(params, url), new NetWorkCallback() {
            @Override
            public void success(String responseBodyString, Response response, Object... args) {
                // With a null callback, both the success and fail paths do nothing.
                if (callback != null) {
                    // A non-empty body counts as success only if its code field is "1000". Other
                    // codes are reported as fail(404, code), and unparsable JSON as fail(404, "").
                    // An empty body falls back to the HTTP status, so a 500 gives fail(500, body).
                    if (!TextUtils.isEmpty(responseBodyString)) {
                        try {
                            JSONObject jsonObject = new JSONObject(responseBodyString);
                            String errCode = jsonObject.getString("code");
                            if (TextUtils.equals(errCode, "1000")) {
                                callback.success(responseBodyString, null);
                            } else {
                                callback.fail(404, errCode);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                            callback.fail(404, "");
                        }
                    } else {
                        if (response.isSuccessful()) {
                            callback.success(responseBodyString, null);
                        } else {
                            callback.fail(response.code(), responseBodyString);
                        }
                    }
                }
            }

            @Override
            public void fail(int code, String msg, Object... args) {
                // Transport failures pass through unchanged with the original code and message.
                if (callback != null) {
                    callback.fail(code, msg);
                }
            }
        });
    }


}
