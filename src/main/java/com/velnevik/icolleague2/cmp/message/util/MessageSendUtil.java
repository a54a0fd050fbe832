/*
 * Handles IM login and sends chat content through one lazily created shared instance. loginIC
 * clears earlier observers, registers a one-shot login observer and asks the IM user service to
 * log in. On success it caches the credentials and session, resets the database helper, updates
 * the IM user info and starts a system-message sync through synSysMessage. Outgoing sends share a
 * pattern: make a random temp id, write a local row with SENDING status, register an observer
 * matched on that temp id, send the request, and let the observer swap the temp ids for server
 * ids. Rich content may first need a private chat created before sendExpandAttach uploads it as a
 * rich-text attachment. Two instance fields hold the current observers for all calls, and a helper
 * builds short list summaries from rich-message JSON.
 */
package com.velnevik.icolleague2.cmp.message.util;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Build;
import android.provider.Settings;
import android.text.TextUtils;
import android.widget.Toast;

import com.velnevik.icolleague2.baseutil.DialogUtil;
import com.velnevik.icolleague2.baseutil.ICUpdateUtil;
import com.velnevik.icolleague2.cmp.message.controller.impl.ICNotificationImpl;
import com.velnevik.icolleague2.cmp.message.service.IMessageObserver;
import com.velnevik.icolleague2.cmp.message.service.bean.MessageStatus;
import com.velnevik.icolleague2.cmp.message.service.core.MessageSubject;
import com.velnevik.icolleague2.cmp.message.service.entity.ChatEntityType;
import com.velnevik.icolleague2.cmp.message.service.entity.MimeEntityType;
import com.velnevik.icolleague2.cmp.message.service.entity.SendEntityStatus;
import com.velnevik.icolleague2.cmp.message.service.resource.ICResourceControl;
import com.velnevik.icolleague2.cmp.message.service.resource.IResourceObserver;
import com.velnevik.icolleague2.cmp.message.service.resource.ResourceMessage;
import com.velnevik.icolleague2.cmp.message.service.resource.ResourceMessageSubject;
import com.velnevik.icolleague2.cmp.message.service.resource.ResourceTask;
import com.velnevik.icolleague2.cmp.message.service.resource.ResourceTaskMethod;
import com.velnevik.icolleague2.cmp.message.service.sqlite3.AttachDBUtil;
import com.velnevik.icolleague2.cmp.message.service.sqlite3.ChatDBUtil;
import com.velnevik.icolleague2.cmp.message.service.sqlite3.ChatFactory;
import com.velnevik.icolleague2.cmp.message.service.sqlite3.MessageDBUtil;
import com.velnevik.icolleague2.cmp.message.service.util.MessageLocalUtil;
import com.velnevik.icolleague2.cmp.message.service.util.MessageServiceUtil;
import com.velnevik.icolleague2.cmp.message.service.util.UUIDBuilder;
import com.velnevik.icolleague2.cmp.message.service.vo.MessageUiVo;
import com.velnevik.icolleague2.imservice.JQIMLoginObserver;
import com.velnevik.icolleague2.imservice.JQIMMessageService;
import com.velnevik.icolleague2.imservice.JQIMSynMessageObserver;
import com.velnevik.icolleague2.imservice.JQIMUserService;
import com.velnevik.icolleague2.imservice.bean.JQIMObserverType;
import com.velnevik.icolleague2.imservice.bean.JQIMUserInfo;
import com.velnevik.icolleague2.imservice.core.JQIMObserverManager;
import com.velnevik.icolleague2.imservice.util.JQIMClient;
import com.velnevik.icolleague2.message.R;
import com.velnevik.icolleague2.netty.protocol.IcolleagueProtocol;
import com.velnevik.icolleague2.push.util.JQPushClient;
import com.velnevik.icolleague2.push.util.JQPushSettingUtil;
import com.velnevik.icolleague2.utils.AppManagerUtil;
import com.velnevik.icolleague2.utils.CacheUtil;
import com.velnevik.icolleague2.utils.ConfigUtil;
import com.velnevik.icolleague2.utils.NetWorkUtil;
import com.velnevik.icolleague2.utils.cmp.ICLoginCallback;
import com.velnevik.icolleague2.utils.cmp.message.ChatRoomVo;
import com.velnevik.icolleague2.utils.cmp.message.ChatType;
import com.velnevik.icolleague2.utils.context.ICContext;
import com.velnevik.icolleague2.utils.initdata.ServerConfig;
import com.velnevik.icolleague2.utils.log.LogUtil;
import com.velnevik.icolleague2.utils.net.GetSsoRequst;
import com.velnevik.icolleague2.utils.net.NetWork;
import com.velnevik.icolleague2.utils.net.NetWorkObserver;
import com.velnevik.icolleague2.utils.sqlite3.BaseDBUtil;
import com.velnevik.icolleague2.view.CustomDialog;

import java.io.File;
import java.util.Date;

/**
 * Stateless apart from the two observer fields, so every caller of getInstance works on the same
 * pair of current observers.
 */
public class MessageSendUtil {
    /**
     * Set on the first getInstance call and never replaced afterwards.
     */
    private static MessageSendUtil mInstance;
    /**
     * Holds the observer most recently built by sendExpandMessage or sendTextMessage. A later call
     * overwrites it, which is why each observer checks that this field still points to itself
     * before clearing it.
     */
    private IMessageObserver messageObserver;
    /**
     * Holds the upload observer most recently built by sendExpandAttach. That observer removes
     * itself through this field and then sets it to null.
     */
    private IResourceObserver iResourceObserver;

    /**
     * The instance is created on the first call, and every later call returns that same object.
     */
    public static MessageSendUtil getInstance() {
        if (mInstance == null) {
            mInstance = new MessageSendUtil();
        }
        return mInstance;
    }

    /**
     * Does nothing, and never calls the callback, when either the account or the password is
     * empty. Otherwise the result arrives asynchronously through the LOGIN observer, which calls
     * callback.loginSuccess or callback.loginFail once a response of the handled type is
     * processed.
     */
    public void loginIC(String vlaueAnionymous, String pwd, final Context context, final ICLoginCallback callback) {
        if (!TextUtils.isEmpty(vlaueAnionymous) && !TextUtils.isEmpty(pwd)) {
            // The watermark image in the app files directory is deleted on every login attempt.
            // File.delete simply returns false if the file is absent.
            File file = new File(ICContext.getInstance().getAndroidContext().getFilesDir()
                    .getAbsolutePath(), "watermark_pic2.png");
            file.delete();
            // 清空掉所有的观察者
            MessageSubject.getInstance().clearAllObserver();
            ResourceMessageSubject.getInstance().clearAllObserver();
            NetWorkObserver.getInstance().clearAllObserver();
            // Built inline so the callback can capture the account, password, context and callback
            // of this login attempt.
            final JQIMLoginObserver loginObserver = new JQIMLoginObserver() {

                @Override
                public void onEvent(IcolleagueProtocol.Message msg) {
                    // The LOGIN observer is unregistered as soon as any event reaches it, before
                    // the type check. After that it receives no further events.
                    JQIMObserverManager.getInstance().removeObserver(JQIMObserverType.LOGIN);
                    // 处理返回值的
                    IcolleagueProtocol.Response rsp = msg.getResponse();
                    JQIMUserInfo info = null;
                    // 只处理登录的响应
                    if (msg.getType().getNumber() != 6) {
                        return;
                    }
                    // The success path runs only when the result flag is true and a login payload
                    // is present. If either is missing, control falls through to the error
                    // handling at the end.
                    if (rsp.getResultFlag()) {
                        //登录成功后取消所有的通知栏的消息
                        ICNotificationImpl.getInstance().clearNotification();
                        //设置通知栏消息的观察者
                        JQPushSettingUtil.getInstance().getJqPushOptionConfig()
                                .setJqNoticeMsgObserver(ICNotificationImpl.getInstance());
                        // 取到消息的值
                        IcolleagueProtocol.LoginResponse login = rsp.getLogin();
                        // Logs the result flag before the payload is checked, so a true flag with
                        // a missing payload is logged here and then reported as a failure below.
                        LogUtil.getInstance().infoLog("ICMessageController : iclogin response = " + rsp.getResultFlag());
                        // The cache writes below run before BaseDBUtil.reset, so the reset runs
                        // after the new user id, token and session are stored.
                        if (login != null) {
                            // 认证的token
                            String token = login.getToken();
                            // 用户的userId
                            String userId = login.getUserId();
                            // 把获取到的用户名存储起来
                            CacheUtil.getInstance().setUserName(vlaueAnionymous);
                            //根据是否需要保存密码存储密码
                            if (ServerConfig.getInstance().isSavePwd()) {
                                // The password is cached only when the server configuration allows
                                // saving it. The account name is cached in every successful case.
                                CacheUtil.getInstance().setPwd(pwd);
                            }
                            // The cached display name is cleared so a name from a previous user
                            // does not remain. ICUpdateUtil.getUserInfo, called further down,
                            // fetches the current user's information.
                            CacheUtil.getInstance().setChineseName("");
                            // 把获取到的用户id存储起来
                            CacheUtil.getInstance().setUserId(userId);
                            // 把获取到的token存储起来
                            CacheUtil.getInstance().setToken(token);
                            // 存储session
                            CacheUtil.getInstance().setSession(login.getSessionId());
                            // Runs after the new user id is cached. Everything after it uses the
                            // freshly reset database helper.
                            BaseDBUtil.reset();
                            // 更新IM的用户信息
                            info = new JQIMUserInfo();
                            // The IM client receives the same token and user id that were just
                            // cached, with the login account as the user code.
                            info.setToken(token);
                            info.setUserId(userId);
                            info.setUserCode(vlaueAnionymous);
                            JQIMClient.updateUserInfo(info);
                            // 获取推送的deviceToken
                            JQPushClient.getJQPushToken(context);
                            // 登录IM成功后同步消息
                            synSysMessage(null);
                            // 登录IC消息成功后同步用户信息
                            ICUpdateUtil.getUserInfo(null);

                            // With EMM_OPEN false in the manifest meta-data, an SSO request is
                            // sent with the same credentials and the app store display is
                            // initialised if a controller exists. With EMM_OPEN true, the EMM app
                            // store list is requested only when its local data is empty.
                            if (!AppManagerUtil.getBooleanMetaDataByKey(context, "EMM_OPEN")) {
                                //发送sso请求
                                NetWork.getInstance().sendSSORequest(new GetSsoRequst(vlaueAnionymous, pwd), null);
                                if (ICContext.getInstance().getAppStoreController() != null) {
                                    //初始化应用商店的显示
                                    ICContext.getInstance().getAppStoreController().initAppStoreDisplay();
                                }
                            } else {
                                //开启EMM模式中的应用商店页面
                                if (ICContext.getInstance().getEMMICAppStoreController() != null && ICContext.getInstance().getEMMICAppStoreController().isAppstoreListLocalDataEmpty(context)) {
                                    // 请求EMM模式应用商店数据
                                    ICContext.getInstance().getEMMICAppStoreController().requestAppstoreList(context);
                                }
                            }
                            // Success is reported only after all caching, syncing and app store
                            // work has been started. The return then skips the error reporting
                            // below.
                            if (callback != null) {
                                callback.loginSuccess();
                            }
                            return;
                        }
                    }
                    //错误信息的显示
                    String errorMsg = rsp.hasErrorDescription() ? rsp.getErrorDescription() : context.getString(R.string.base_toast_unknow_error);
                    LogUtil.getInstance().infoLog("ICMessageController : iclogin errorMsg = " + errorMsg);
                    if (callback != null) {
                        callback.loginFail(errorMsg);
                    }
                }
            };
            // The observer is registered before the login request is sent, so a quick response
            // cannot arrive while no observer is listening.
            JQIMObserverManager.getInstance().addObserver(loginObserver, JQIMObserverType.LOGIN);
            //登录IM对外暴露的登录接口
            JQIMClient.getService(JQIMUserService.class).login(vlaueAnionymous,
                    pwd, CacheUtil.getInstance().getDeviceID(),
                    CacheUtil.getInstance().getDeviceType());

        }
    }

    /**
     * 同步系统消息 登录IM成功以后进行 发送一次系统消息
     * 判断用户是否已经登录
     */
    public void synSysMessage(final ICLoginCallback callback) {
        // 判断用户是否已经登录
        if (CacheUtil.getInstance().isLogin()) {
            // 增加服务器的观察者
            JQIMSynMessageObserver synObserver = new JQIMSynMessageObserver() {
                // Online notifications are ignored. Only the two sync outcomes below remove the
                // SYN observer.
                @Override
                public void onlineSuccess() {

                }

                // Removes the SYN observer before calling back, so each sync request triggers at
                // most one callback. A null callback, as passed from loginIC, is allowed.
                @Override
                public void onSynSysSuccess() {
                    JQIMObserverManager.getInstance().removeObserver(JQIMObserverType.SYN);
                    if (callback != null) {
                        callback.loginSuccess();
                    }

                }

                // The failure is reported without passing on errorDescription, and the observer is
                // removed just as on success.
                @Override
                public void onSynSysFail(String errorDescription) {
                    JQIMObserverManager.getInstance().removeObserver(JQIMObserverType.SYN);
                    if (callback != null) {
                        callback.loginFail("");
                    }
                }
            };
            // Registered only while the cache reports a logged-in user. Otherwise nothing is sent
            // and the callback is never invoked.
            JQIMObserverManager.getInstance().addObserver(synObserver, JQIMObserverType.SYN);
            //登录IM成功以后进行 发送一次系统消息
            JQIMClient.getService(JQIMMessageService.class).synSysMessage();
        }
    }

    /**
     * 新增富文本内容到聊天室
     *
     * @param chatType       "1":私聊，"3"和"4":直接发送到指定的聊天室
     * @param targetId       私聊对象的id或聊天室的id
     * @param syndata        临时聊天室的名字
     * @param content        富文本内容
     * @param activity
     * @param warnSucessText
     * @param warnErrorText
     */
    public void sendExpandMessage(final String chatType, final String targetId, final String syndata, final String content,
                                  final Activity activity, final String warnSucessText, final String warnErrorText) {
        //生成临时的id
        final String tempMessageId = UUIDBuilder.getInstance().getRandomUUID();
        //生成临时的id
        final String tempid = UUIDBuilder.getInstance().getRandomUUID();
        // With no network, only a toast is shown: no dialog, observer or local data is created.
        boolean isNetOpen = NetWorkUtil.isNetworkConnected(activity);
        //开启网络操作
        if (isNetOpen) {
            //打开进度框
            DialogUtil.getInstance().showProgressDialog(activity);

            //对创建私聊的相应进行处理
            messageObserver = new IMessageObserver() {
                // Handles the create-chat response for the temporary private room. The response is
                // matched by comparing the returned temp id with tempid, not tempMessageId.
                @Override
                public void receive(IcolleagueProtocol.Message msg) {
                    IcolleagueProtocol.Response rsp = msg.getResponse();
                    // 只处理创建聊天室的响应
                    if (msg.getType().getNumber() == 10) {
                        IcolleagueProtocol.CreateChatResponse createChatRsp = rsp.getCreateChat();
                        // When no chat comes back, the activity is closed and the observer
                        // unregisters itself without sending anything.
                        if (createChatRsp.getChat() == null) {
                            if (!activity.isFinishing()) {
                                activity.finish();
                            }
                            // Removal errors are swallowed so that clearing the field and
                            // returning still happen.
                            try {
                                MessageSubject.getInstance().removeObserver(this,
                                        IcolleagueProtocol.MSG.CreateChat_Response);
                            } catch (Exception e) {

                            }
                            // The field is cleared only if it still refers to this observer. A
                            // newer call may already have replaced it.
                            if (messageObserver == this) {
                                messageObserver = null;
                            }
                            return;
                        }
                        // A response for a different temp id also ends this observer: the else
                        // branch finishes the activity, and the shared removal below runs.
                        if (TextUtils.equals(createChatRsp.getChat().getTempId(), tempid)) {
                            // On success the real chat id from the server replaces the temporary
                            // one, and the rich content is uploaded to that chat.
                            if (rsp.getResultFlag()) {
                                //获取到聊天室的值
                                String chatId = createChatRsp.getChat().getChatId();
                                //发送成功以后开始发送富文本
                                sendExpandAttach(activity, chatId, tempMessageId, content, warnSucessText, warnErrorText);
                                //移除观察者
                                try {
                                    MessageSubject.getInstance().removeObserver(this,
                                            IcolleagueProtocol.MSG.CreateChat_Response);
                                } catch (Exception e) {

                                }
                                if (messageObserver == this) {
                                    messageObserver = null;
                                }
                                return;
                            } else {
                                // On failure the progress dialog is closed only when an error text
                                // is given. The UI work is posted with runOnUiThread because the
                                // response may arrive on another thread.
                                if (!TextUtils.isEmpty(warnErrorText)) {
                                    try {
                                        activity.runOnUiThread(new Runnable() {
                                            @Override
                                            public void run() {
                                                DialogUtil.getInstance().cancelProgressDialog();
                                                Toast.makeText(activity, warnErrorText, Toast.LENGTH_SHORT).show();
                                                if (!activity.isFinishing()) {
                                                    activity.finish();
                                                }
                                            }
                                        });
                                    } catch (Exception e) {

                                    }
                                }
                            }
                        } else {
                            if (!activity.isFinishing()) {
                                activity.finish();
                            }
                        }
                        // Common removal for the failure and mismatch paths. The success and
                        // null-chat paths return before reaching it.
                        try {
                            MessageSubject.getInstance().removeObserver(this,
                                    IcolleagueProtocol.MSG.CreateChat_Response);
                        } catch (Exception e) {

                        }
                        if (messageObserver == this) {
                            messageObserver = null;
                        }
                    }
                }
            };
            // chatType "1" means a private chat with targetId. "3" and "4" treat targetId as an
            // existing chat id. Any other value sends nothing and leaves the progress dialog open.
            switch (chatType) {
                case "1":
                    //和某人的聊天视图
                    ChatRoomVo vo = ChatDBUtil.getInstance().queryChatRoomByCreaterId(targetId);
                    // An existing private room for this target is reused directly. The create-chat
                    // observer is then never registered, and the progress dialog is closed later
                    // by the upload observer.
                    if (vo != null && !TextUtils.isEmpty(vo.getChatId())) {
                        sendExpandAttach(activity, vo.getChatId(), tempMessageId, content, warnSucessText, warnErrorText);
                    } else {
                        //创建临时的chatId
                        createLocalTempChatRoom(tempid, targetId, syndata);
                        MessageSubject.getInstance().addObserver(messageObserver, IcolleagueProtocol.MSG.CreateChat_Response);
                        //发送私聊
                        MessageServiceUtil.createPrivateChat(tempid, targetId);
                    }
                    break;
                case "3":
                    //直接发送到指定的聊天室
                    sendExpandAttach(activity, targetId, tempMessageId, content, warnSucessText, warnErrorText);
                    break;
                case "4":
                    //直接发送到指定的聊天室
                    sendExpandAttach(activity, targetId, tempMessageId, content, warnSucessText, warnErrorText);
                    break;
            }
        } else {
            // Shown only when the connectivity check fails.
            Toast.makeText(activity, R.string.base_toast_check_network, Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * 发送附件信息
     *
     * @param activity
     * @param chatId
     * @param tempMessageId
     * @param content
     * @param warnSucessText
     * @param warnErrorText
     */
    public void sendExpandAttach(final Activity activity, final String chatId, final String tempMessageId,
                                 final String content, final String warnSucessText, final String warnErrorText) {
        //生成临时的tempAttachId
        final String tempAttachId = UUIDBuilder.getInstance().getRandomUUID();
        // The same timestamp is used for the local message and for the chat list update, so both
        // show the same send time.
        long time = System.currentTimeMillis();
        //添加富文本
        MessageLocalUtil.getmInstance().addExpandMessage(chatId, ChatEntityType.COLLEAGUE,
                tempAttachId, tempMessageId, time, SendEntityStatus.SENDING, content);
        //添加附件
        MessageLocalUtil.getmInstance().addExpandAttach(chatId);
        //更新列表
        MessageLocalUtil.getmInstance().updateChatRoom(chatId, content, tempMessageId,
                time, SendEntityStatus.SENDING, MimeEntityType.EXPANDTEXT);
        //创建资源任务
        ResourceTask resTask = new ResourceTask();
        //添加时间
        resTask.setAdded(new Date());
        //消息id
        resTask.setMessageId(tempMessageId);
        //聊天室id
        resTask.setChatId(chatId);
        //临时的tempAttachId
        resTask.setTempAttachId(tempAttachId);
        //原文件的绝对路径
        resTask.setSourceFilePath("");
        //方法
        resTask.setMethod(ResourceTaskMethod.UPLOAD);
        //url
        resTask.setUrl(ConfigUtil.getInst().getFileUploadUrl());
        //附件的类型
        resTask.setMimeType(IcolleagueProtocol.AttachmmentType.RICHTEXT);
        // 富文本的新增内容
        resTask.setCont(content);
        // 给一个观察者
        iResourceObserver = new IResourceObserver() {
            // Matched on tempAttachId. A notification for another attachment still finishes the
            // activity and removes this observer.
            @Override
            public void notifyMessage(ResourceMessage msg) {
                if (TextUtils.equals(tempAttachId, msg.getTempAttachId())) {
                    //当发送成功的要进行处理
                    if (msg.isSuccess()) {
                        // Only an UPLOAD result reconciles the database. The message row gets the
                        // server attachment id, the attachment row's temp id is replaced, and an
                        // attachment message is sent with the content returned in the
                        // notification.
                        if (msg.getMethod().equals(ResourceTaskMethod.UPLOAD)) {
                            //获取聊天室的id
                            String chatId = msg.getChatId();
                            //消息的id
                            String messageId = msg.getMessageId();
                            //附件id
                            String attachId = msg.getAttachId();
                            //更新消息
                            MessageDBUtil.getInstance().updateAttachMessage(messageId, attachId);
                            //更新附件
                            AttachDBUtil.getInstance().updateAttach(tempAttachId, attachId);
                            //发送附件消息
                            MessageServiceUtil.sendAttachMessage(chatId, messageId, attachId, msg.getContent());
                            // The success toast and closing the activity are tied to a non-empty
                            // success text. With an empty text the activity stays open, though the
                            // progress dialog is still cancelled below.
                            if (!TextUtils.isEmpty(warnSucessText)) {
                                try {
                                    activity.runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            Toast.makeText(activity, warnSucessText, Toast.LENGTH_SHORT).show();
                                            if (!activity.isFinishing()) {
                                                activity.finish();
                                            }
                                        }
                                    });
                                } catch (Exception e) {

                                }
                            }
                        }
                    } else {
                        //发送失败的提示
                        if (!TextUtils.isEmpty(warnErrorText)) {
                            // Mirrors the success branch: the error toast and finish happen only
                            // when warnErrorText is non-empty.
                            try {
                                activity.runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        Toast.makeText(activity, warnErrorText, Toast.LENGTH_SHORT).show();
                                        if (!activity.isFinishing()) {
                                            activity.finish();
                                        }
                                    }
                                });
                            } catch (Exception e) {
                            }
                        }
                    }
                } else {
                    if (!activity.isFinishing()) {
                        activity.finish();
                    }
                }
                // Runs for every notification that reaches this observer, so it handles at most
                // one. Removal uses the shared field, which is nulled right after.
                try {
                    ResourceMessageSubject.getInstance().removeObserver(tempAttachId,
                            tempMessageId, iResourceObserver);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                iResourceObserver = null;
                // The progress dialog opened by sendExpandMessage is closed here, whatever the
                // outcome.
                DialogUtil.getInstance().cancelProgressDialog();
            }
        };

        // 添加观察者
        ResourceMessageSubject.getInstance().addObserver(iResourceObserver, tempAttachId,
                tempMessageId);
        // The observer is registered before the upload starts, so a fast completion notice is not
        // missed.
        ICResourceControl.getInstance().upload(chatId, resTask);

    }


    /**
     * 发送文本消息
     *
     * @param activity
     * @param chatRoomId
     * @param content
     * @param warnSucessText
     * @param warnErrorText
     */
    public void sendTextMessage(final Activity activity, final String chatRoomId, final String content,
                                final String warnSucessText, final String warnErrorText) {
        // Offline, a dialog offers the system settings instead, and nothing is written or sent.
        if (!NetWorkUtil.isNetworkConnected(activity)) {
            OpenDialog(activity);
            return;
        }
        // 发送消息临时的messageId
        final String tempMessageId = UUIDBuilder.getInstance().getRandomUUID();
        // 发送消息
        long time = System.currentTimeMillis();
        // 对文本消息的监听
        messageObserver = new IMessageObserver() {
            // Listens for say responses and matches them by tempMessageId. Responses for other
            // sends are ignored without removing this observer.
            @Override
            public void receive(IcolleagueProtocol.Message msg) {
                // 只处理发送文本的响应
                if (msg.getType().getNumber() == 4) {
                    //发送文本响应
                    IcolleagueProtocol.Response rsp = msg.getResponse();
                    //发送成功
                    IcolleagueProtocol.SayResponse sayResponse = msg.getResponse().getSay();
                    if (TextUtils.equals(tempMessageId, sayResponse.getTempId())) {
                        // On success the local row is updated with the server message id, the
                        // server send time and SEND_SUCCESS. Then the observer unregisters itself.
                        if (rsp.getResultFlag()) {
                            //真实的消息id
                            String chatMessageId = sayResponse.getMsgId();
                            //消息时间戳
                            long addTime = sayResponse.getSendTime();
                            //发送成功进行更新
                            MessageDBUtil.getInstance().updateSendMessage(chatMessageId, addTime,
                                    SendEntityStatus.SEND_SUCCESS);
                            try {
                                MessageSubject.getInstance().removeObserver(this,
                                        IcolleagueProtocol.MSG.Say_Response);
                            } catch (Exception e) {

                            }
                            if (messageObserver == this) {
                                messageObserver = null;
                            }
                            // The success toast is optional, and the activity is not finished
                            // here, unlike in the rich-content path.
                            if (!TextUtils.isEmpty(warnSucessText)) {
                                try {
                                    activity.runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            Toast.makeText(activity, warnSucessText, Toast.LENGTH_SHORT).show();
                                        }
                                    });
                                } catch (Exception e) {

                                }
                            }
                        } else {
                            //发送失败的提示
                            if (!TextUtils.isEmpty(warnErrorText)) {
                                // On failure only an optional toast is shown. The local row keeps
                                // its SENDING status, and the observer stays registered.
                                try {
                                    activity.runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            Toast.makeText(activity, warnErrorText, Toast.LENGTH_SHORT).show();
                                        }
                                    });
                                } catch (Exception e) {

                                }
                            }
                        }
                    }
                }
            }
        };
        // Registered before the local insert and the network send, so the response cannot arrive
        // unobserved.
        MessageSubject.getInstance().addObserver(messageObserver, IcolleagueProtocol.MSG.Say_Response);

        //添加文本消息
        MessageLocalUtil.getmInstance().addTextMessage(chatRoomId, ChatEntityType.COLLEAGUE,
                content, tempMessageId, time, SendEntityStatus.SENDING);
        // 直接发送文本消息
        MessageServiceUtil.sendTextMessage(chatRoomId, tempMessageId, content);
        //更新列表的显示
        MessageLocalUtil.getmInstance().updateChatRoom(chatRoomId, content, tempMessageId,
                time, SendEntityStatus.SENDING, MimeEntityType.TEXT);

    }

    /**
     * Marks the entity UNREAD in place and returns it. A null entity is returned as null.
     */
    public MessageUiVo setMessageUnReadStatus(MessageUiVo entity, ChatRoomVo roomVo) {
        if (entity != null)
            entity.setMessageStatus(MessageStatus.UNREAD.getValue());
        return entity;
    }

    /**
     * Cancel only dismisses the dialog. Confirm opens the system settings and then dismisses.
     */
    private void OpenDialog(final Context context) {
        CustomDialog.Builder builder = new CustomDialog.Builder(context);
        builder.setTitle(R.string.base_dialog_notifyTitle)
                .setMessage(R.string.base_toast_no_network)
                .setNegativeButton(R.string.base_label_cancel,
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                            }
                        })
                .setPositiveButton(R.string.base_label_sure,
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                Intent intent;
                                // On API levels above GINGERBREAD_MR1 the general settings screen
                                // is opened. On older levels the wireless settings screen is
                                // opened instead.
                                if (Build.VERSION.SDK_INT > Build.VERSION_CODES.GINGERBREAD_MR1) {
                                    intent = new Intent(
                                            Settings.ACTION_SETTINGS);
                                } else {
                                    intent = new Intent(
                                            Settings.ACTION_WIRELESS_SETTINGS);
                                }
                                // FLAG_ACTIVITY_NEW_TASK is required when the given context is not
                                // an Activity.
                                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                context.startActivity(intent);
                                dialog.dismiss();
                            }
                        });
        builder.create().show();
    }

    /**
     * 创建临时的chatId
     *
     * @param tmpChatId
     * @param creatorId
     * @param userName
     */
    private void createLocalTempChatRoom(String tmpChatId, String creatorId, String userName) {
        //临时的id,创建人的id,创建人的名字
        ChatRoomVo vo = new ChatRoomVo();
        //聊天室id
        vo.setChatId(tmpChatId);
        //个人聊天
        vo.setChatType(ChatType.PRIVATE);
        // The target user is recorded as creator, which lets queryChatRoomByCreaterId find this
        // room on later sends to the same user.
        vo.setCreaterId(creatorId);
        //启用状态 不设置为逻辑删除
        vo.setEnabled(true);
        //最后的操作时间
        vo.setLastAction(System.currentTimeMillis());
        //不需要显示通知
        vo.setNoticeCount(0);
        //置顶状态 0 表示不置顶
        vo.setTop(0);
        //设置为激活状态
        vo.setVisible(true);
        //名字
        vo.setTitle(userName);
        // The value object is converted to a database entity before insert. Until the server
        // answers, the row is keyed by the temporary chat id.
        ChatDBUtil.getInstance().addChatRoom(ChatFactory.getInstance().setChatRoomEntity(vo));

    }

    /**
     * @param context
     * @param str
     * @return 获取富文本消息的string
     */
    public String getStringFromExpandMessage(Context context, String str) {
        // Each type appends to the buffer directly. If an exception is thrown part-way, whatever
        // was already appended is returned, which is an empty string when parsing "type" fails.
        String miniType = "";
        String title = "";
        StringBuffer sBufferSummaryText = new StringBuffer();
        //获取消息类型
        try {
            // The type selects the summary format. Any exception here or in the switch, including
            // one from switching on a null string, is caught below.
            miniType = MessageServiceUtil.getStringFromJson(str, "type");
            String richTextDataString;
            //根据类型添加type
            switch (miniType) {
                case "appstore":
                    //APP应用商店
                    richTextDataString = MessageServiceUtil.getStringFromJson(str, "data");
                    title = MessageServiceUtil.getStringFromJson(richTextDataString, "title");
                    String leftDes = MessageServiceUtil.getStringFromJson(richTextDataString, "leftDes");
                    // For example, leftDes "App" and title "Mail" give "[App]Mail".
                    sBufferSummaryText.append("["+leftDes+"]");
                    sBufferSummaryText.append(title);
                    break;
                // Web shares and circle shares both produce the bracketed share label followed by
                // the title, e.g. "[Share]Page".
                case "webShare":
                    //网页转发
                    richTextDataString = MessageServiceUtil.getStringFromJson(str, "data");
                    title = MessageServiceUtil.getStringFromJson(richTextDataString, "title");
                    sBufferSummaryText.append("[");
                    sBufferSummaryText.append(context.getString(R.string.base_label_share));
                    sBufferSummaryText.append("]");
                    sBufferSummaryText.append(title);
                    break;
                case "template_richtext":
                    //富文本
                    richTextDataString = MessageServiceUtil.getStringFromJson(str, "data");
                    // The summary comes from the array helper and is wrapped in brackets. The news
                    // type below uses the same helper but appends its result without brackets.
                    String summary = MessageServiceUtil.getStringFromJsonArray(richTextDataString, "summary");
                    sBufferSummaryText.append("[");
                    sBufferSummaryText.append(summary);
                    sBufferSummaryText.append("]");
                    break;
                case "template_text":
                    //文本
                    richTextDataString = MessageServiceUtil.getStringFromJson(str, "data");
                    // Template text and app shares produce only the bracketed title, for example
                    // "[Notice]".
                    title = MessageServiceUtil.getStringFromJson(richTextDataString, "title");
                    sBufferSummaryText.append("[");
                    sBufferSummaryText.append(title);
                    sBufferSummaryText.append("]");
                    break;
                case "appShare":
                    //应用转发
                    richTextDataString = MessageServiceUtil.getStringFromJson(str, "data");
                    title = MessageServiceUtil.getStringFromJson(richTextDataString, "title");
                    sBufferSummaryText.append("[");
                    sBufferSummaryText.append(title);
                    sBufferSummaryText.append("]");
                    break;
                case "wcShare":
                    //企业圈转发
                    richTextDataString = MessageServiceUtil.getStringFromJson(str, "data");
                    title = MessageServiceUtil.getStringFromJson(richTextDataString, "title");
                    sBufferSummaryText.append("[");
                    sBufferSummaryText.append(context.getString(R.string.base_label_share));
                    sBufferSummaryText.append("]");
                    sBufferSummaryText.append(title);
                    break;
                case "news":
                    richTextDataString = MessageServiceUtil.getStringFromJson(str, "data");
                    String summary2 = MessageServiceUtil.getStringFromJsonArray(richTextDataString, "summary");
                    sBufferSummaryText.append(summary2);
                    break;
                // Types that carry no data in the summary append only a localized label. The
                // meeting label is the only one wrapped in brackets.
                case "cloudFileShare":
                    //文件转发
                    sBufferSummaryText.append(context.getString(R.string.base_text_share_file));
                    break;
                case "xiaoyu":
                    //会议转发
                    sBufferSummaryText.append("[");
                    sBufferSummaryText.append(context.getString(R.string.base_label_meeting));
                    sBufferSummaryText.append("]");
                    break;
                case "card":
                    //名片转发
                    sBufferSummaryText.append(context.getString(R.string.base_label_share_card));
                    break;
                // Any type not listed, including an empty one, yields the unknown-type label.
                default:
                    //未知类型
                    sBufferSummaryText.append(context.getString(R.string.message_text_unknow_type));
                    break;
            }
        } catch (Exception e) {
            // Errors are only printed, and the method still returns the partial or empty summary.
            e.printStackTrace();
        }
        return sBufferSummaryText.toString();
    }

}
