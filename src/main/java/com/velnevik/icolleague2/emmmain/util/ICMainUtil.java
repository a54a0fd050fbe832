/*
 * Drives the workspace advertising popup and routes opened push messages to the screen they belong
 * to. sendCheckAdertisingRequest checks the cached on/off flag and the refresh rule, then fetches
 * the ad. dealCheckAdertisingRespose caches the ad's link, logo and check time, and broadcasts the
 * display fields under the after-login action. showICAdvertisingDilog shows those fields and reads
 * the link back from the cache, so the cache write must come first. dealPushMessage parses push
 * JSON, maps its action to a screen, hands type-specific payloads to dealThirdPartMessage and
 * returns a module name to the caller.
 */
package com.velnevik.icolleague2.emmmain.util;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;

import com.velnevik.icolleague2.actionlog.util.ICActionLogUtil;
import com.velnevik.icolleague2.base.BaseReadTxtActivity;
import com.velnevik.icolleague2.baseutil.DateUtil;
import com.velnevik.icolleague2.utils.CacheUtil;
import com.velnevik.icolleague2.utils.ConfigUtil;
import com.velnevik.icolleague2.utils.Constants;
import com.velnevik.icolleague2.utils.cmp.ICLoginCallback;
import com.velnevik.icolleague2.utils.cmp.appstore.AppMsgVo;
import com.velnevik.icolleague2.utils.context.ICContext;
import com.velnevik.icolleague2.utils.net.NetWork;
import com.lanretia.https.callback.NetWorkCallback;

import okhttp3.Response;

import org.json.JSONObject;

/**
 * workspace初始化后自动弹出的Dilog弹出与推送消息处理
 */

public class ICMainUtil {


    public static void sendCheckAdertisingRequest() {
        // Only the exact flag value "1" enables ads; an absent or any other value takes the else
        // branch and wipes the cached ad.
        if(TextUtils.equals(CacheUtil.getInstance().getAppDataUnClear("ic_advertising_open"), "1")) {
            //如果广告位的最后更新时间是今天，就使用以前的缓存，不再请求
            if (DateUtil.compareDay(CacheUtil.getInstance().getAppData("ic_advertising_check_time")) > 0 || TextUtils
                    .isEmpty(CacheUtil.getInstance().getAppData("ic_advertising_logoUrl"))) {
                // A failed request is ignored, so the previous cache stays as it was and the next
                // call tries again.
                NetWork.getInstance().sendRequest(new ICCheckAdvertisingRequst(), new NetWorkCallback() {
                    @Override
                    public void success(String response, Response response1, Object... objects) {
                        dealCheckAdertisingRespose(response);
                    }
                    @Override
                    public void fail(int i, String s, Object... objects) {
                    }
                });
            }
        } else {
            // Clearing all three keys means re-enabling the flag later leaves an empty logo URL,
            // which triggers a fresh request.
            CacheUtil.getInstance().saveAppData("ic_advertising_logoUrl", "");
            CacheUtil.getInstance().saveAppData("ic_advertising_url", "");
            CacheUtil.getInstance().saveAppData("ic_advertising_check_time", "");
        }

    }

    /**
     * Only a response whose code is the string "1000" is used. All six data fields are read with
     * getString/getInt, which throw when a key is missing, so a partial payload is caught below
     * and nothing is cached or broadcast.
     */
    public static void dealCheckAdertisingRespose(String res) {
        try {
            JSONObject object = new JSONObject(res);
            String code = object.getString("code");
            if (TextUtils.equals(code, "1000")) {
                JSONObject data = object.getJSONObject("data");
                String url = data.getString("url");
                String imgUrl = data.getString("imgUrl");
                String content = data.getString("content");
                String btnText = data.getString("btnText");
                String logoUrl = data.getString("logoUrl");
                int isShow = data.getInt("isShow");
                CacheUtil.getInstance().saveAppData("ic_advertising_logoUrl", logoUrl);
                CacheUtil.getInstance().saveAppData("ic_advertising_url", url);
                // The check time is stored as epoch milliseconds in text form;
                // sendCheckAdertisingRequest later hands it to DateUtil.compareDay.
                CacheUtil.getInstance().saveAppData("ic_advertising_check_time", System.currentTimeMillis() + "");
                // The most recently added entry in ConfigUtil's activity collection supplies both
                // the action name and the LocalBroadcastManager; any exception here is swallowed
                // by the catch below.
                Activity activity = ConfigUtil.getInst().activitySet.get(ConfigUtil.getInst().activitySet.size() - 1);
                Intent intent = new Intent();
                intent.setAction(Constants.getInitAfterLoginAction(activity));
                // The target url is not put in the intent; showICAdvertisingDilog reads it from
                // the ic_advertising_url cache key written above.
                intent.putExtra("showAdvertising", true);
                intent.putExtra("isShow", isShow);
                intent.putExtra("content", content);
                intent.putExtra("btnText", btnText);
                intent.putExtra("imgUrl", imgUrl);
                LocalBroadcastManager.getInstance(activity).sendBroadcast(intent);
            }
        }catch (Exception e){
            e.printStackTrace();
        }
    }


    /**
     * Holds the one dialog this class has shown, so a new call can dismiss the previous one before
     * replacing it.
     */
    private static ICAdActiveDialog2 dialog;
    /**
     * Replaces any dialog still held in the static field, then builds a new one from the given
     * image, text and button label. The link comes from the cache rather than a parameter. It can
     * be cancelled by back or by an outside touch, and build or show errors are only printed.
     */
    public static void showICAdvertisingDilog(Context context, String imgUrl, String content, String btnText) {
        if (dialog != null) {
            dialog.dismiss();
            dialog = null;
        }
        try {
            ICAdActiveDialog2.Builder builder = new ICAdActiveDialog2.Builder(context);
            String url = CacheUtil.getInstance().getAppData("ic_advertising_url");
            builder.setData(imgUrl, content, url, btnText);
            dialog = builder.create();
            dialog.setCancelable(true);
            dialog.setCanceledOnTouchOutside(true);
            dialog.show();
        }catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 统一处理各类推送消息
     */
    public static String dealPushMessage(Context context, String pushMessage) {
        // The returned module stays "" for an empty message, an unknown action, the plugin branch
        // or a parse failure. It becomes "chat_icolleague2" for chat and notice intents, or
        // whatever dealThirdPartMessage returns.
        String module = "";
        if (!TextUtils.isEmpty(pushMessage)) {
            Intent intent = null;
            try {
                JSONObject object = new JSONObject(pushMessage);
                // A missing "action" key throws, and the message is then dropped with module "".
                String action = object.getString("action");

                String rUrl = "";
                String chatId = "";
                String msgId = "";
                JSONObject data = null;
                // The data object and its url and chatId fields are optional. They default to ""
                // and null, so an action that needs them still proceeds with empty values.
                if (object.has("data")) {
                    data = object.getJSONObject("data");
                    if (data.has("url")) {
                        rUrl = data.getString("url");
                    }
                    if (data.has("chatId")) {
                        chatId = data.getString("chatId");
                    }
                    if (data.has("msgId")) {
                        msgId = data.getString("msgId");
                    }
                }
                // Maps push actions to internal types. "0" → 3 opens the system notice list, "1" →
                // 0 opens a chat room, "2" → 1 opens a web plugin, and "3" → 2 delegates to
                // dealThirdPartMessage. Any other action leaves -1, so no branch runs. For
                // example, {"action":"1","data":{"chatId":"42"}} builds the chat-room intent with
                // chatId "42".
                int actionType = -1;
                switch (action) {
                    case "0":
                        actionType =  3;
                        break;
                    case "1":
                        actionType =  0;
                        break;
                    case "2":
                        actionType =  1;
                        break;
                    case "3":
                        actionType =  2;
                        break;
                }
                // Only these branches set intent; the third-party branch starts its own activities
                // inside dealThirdPartMessage and leaves intent null.
                if (actionType == 0) {
                    //交给消息模块处理
                    intent = new Intent();
                    module = "chat_icolleague2";
                    // The action is the app's package name plus a suffix, so the intent is
                    // implicit and resolves by that action string.
                    intent.setAction(context.getPackageName() + ".action.CHAT_ROOM_ACTION");
                    intent.putExtra("isChatRoomExist", true);
                    intent.putExtra("chatId", chatId);
                } else if (actionType == 1) {
                    //打开固定插件
                    module = "";
                    // Without a registered app store controller, intent stays null and nothing
                    // opens for a plugin push.
                    if (ICContext.getInstance().getAppStoreController() != null) {
                        intent = ICContext.getInstance().getAppStoreController()
                                .getWebViewPluginIntent(context, rUrl, "", "", "4", "");
                    }
                } else if (actionType == 2) {
                    //交给第三方模块处理
                    module = dealThirdPartMessage(context, data, true);
                } else if (actionType == 3) {
                    //交给工作通知
                    intent = new Intent();
                    module = "chat_icolleague2";
                    intent.setAction(context.getPackageName() + ".action.SYS_NOTICE_LIST_ACTION");
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            // The start is attempted only when a branch produced an intent. A failure to resolve
            // or start it is printed, and the module computed above is still returned.
            if (intent != null) {
                try {
                    //不需要去重
                    intent.putExtra("uncheckRepeat", true);
                    context.startActivity(intent);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
        return module;
    }


    /**
     * Handles a payload whose own "data" object holds the real content, dispatching on "type". It
     * returns "workingcircle_icolleague2" only for WC/wc and "" otherwise, including for null
     * data, an unknown or missing type, or a missing inner object.
     */
    private static String dealThirdPartMessage(Context context, JSONObject data, boolean readStatus) {
        if (data == null) {
            return "";
        }
        String module = "";
        try {
            String type = "";
            if (data.has("type")) {
                type = data.getString("type");
            }
            // A missing inner "data" object throws here and the method returns "" without opening
            // anything.
            JSONObject dataOut = data.getJSONObject("data");
            switch (type) {
                case "BIZ_NOTIFY":
                    //交给业务消息模块
                    module = "";
                    // The inner object is passed to the business-message controller as a JSON
                    // string, and an activity starts only if it returns a non-null intent.
                    if (ICContext.getInstance().getIcBizMessageController() != null) {
                        Intent bizIntent = ICContext.getInstance().getIcBizMessageController().getBizIntentByMessage(context, dataOut.toString());
                        if (bizIntent != null) {
                            context.startActivity(bizIntent);
                        }
                    }
                    break;
                case "APP_MESSAGE":
                case "APP":
                    //交给应用消息模块
                    String messageId = "";
                    String title = "";
                    String content = "";
                    if (dataOut.has("messageId")) {
                        messageId = dataOut.getString("messageId");
                    }
                    if (dataOut.has("title")) {
                        title = dataOut.getString("title");
                    }
                    if (dataOut.has("content")) {
                        content = dataOut.getString("content");
                    }
                    // With an appCode, the stored message is looked up by messageId. A found
                    // message is marked read, the APP_MESSAGE unread count is refreshed, and the
                    // message is opened through the app store, falling back to the plain reader
                    // with the push's title and content.
                    if (dataOut.has("appCode")) {
                        if (ICContext.getInstance().getAppStoreController() != null) {
                            AppMsgVo appMsgVo = ICContext.getInstance().getAppStoreController().getAppMsgByMessageId(messageId);
                            if (appMsgVo != null) {
                                //将消息置为已读
                                ICContext.getInstance().getAppStoreController().updateAppMsgReadStatus(messageId, true);
                                //重新获取未读个数
                                updateUnReadNum("APP_MESSAGE", ICContext.getInstance().getAppStoreController().getUnReadCountMsg());
                                //打开消息详情
                                if (!ICContext.getInstance().getAppStoreController().openPushMessage(context, appMsgVo)) {
                                    //如果返回true，则交由其他模块打开扣，否则由消息模块打开消息详情
                                    Intent intent = new Intent(context, BaseReadTxtActivity.class);
                                    intent.putExtra("name", title);
                                    intent.putExtra("content", content);
                                    context.startActivity(intent);
                                }
                            } else {
                                //此MessageId如果不存在数据库，就请求一次同步消息接口
                                final String msgId = messageId;
                                if (ICContext.getInstance().getMessageController() != null) {
                                    // The message is not stored yet, so a sync runs first. After
                                    // the callback reports success, the lookup is repeated and the
                                    // stored title and body are used. On failure, or if the
                                    // message still isn't found, nothing opens.
                                    ICContext.getInstance().getMessageController().synSysMessage(new ICLoginCallback() {
                                        @Override
                                        public void loginSuccess() {
                                            AppMsgVo appMsgVo = ICContext.getInstance().getAppStoreController().getAppMsgByMessageId(msgId);
                                            if (appMsgVo != null && ICContext.getInstance().getAppStoreController() != null) {
                                                //将消息置为已读
                                                ICContext.getInstance().getAppStoreController().updateAppMsgReadStatus(msgId, true);
                                                //重新获取未读个数
                                                updateUnReadNum("APP_MESSAGE", ICContext.getInstance().getAppStoreController().getUnReadCountMsg());
                                                if (!ICContext.getInstance().getAppStoreController().openPushMessage(context, appMsgVo)) {
                                                    //如果返回true，则交由其他模块打开扣，否则由消息模块打开消息详情
                                                    Intent intent = new Intent(context, BaseReadTxtActivity.class);
                                                    intent.putExtra("name", appMsgVo.getTitle());
                                                    intent.putExtra("content", appMsgVo.getBody());
                                                    context.startActivity(intent);
                                                }
                                            }
                                        }
                                        @Override
                                        public void loginFail(String message) {

                                        }
                                    });
                                }
                            }
                        }
                    } else if (!TextUtils.isEmpty(content)) { //没有收取到appCode只有内容
                        //直接打开消息详情
                        Intent intent = new Intent(context, BaseReadTxtActivity.class);
                        intent.putExtra("name", title);
                        intent.putExtra("content", content);
                        intent.putExtra("uncheckRepeat", true);
                        context.startActivity(intent);
                    }
                    break;
                case "EXCHANGE_EMAIL":
                    //交给交换邮箱模块
                    Intent exchangeIntent = new Intent();
                    module = "";
                    try {
                        // Spaces in uniqueId are turned into '+', e.g. "ab c" becomes "ab+c". A
                        // missing uniqueId is caught locally, so the intent still starts without
                        // the extra.
                        exchangeIntent.putExtra("uniqueId", dataOut.getString("uniqueId").replaceAll(" ", "+"));
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    exchangeIntent.setAction(context.getPackageName() + ".action.EXCHANGE_EMAIL_INIT_ACTION");
                    context.startActivity(exchangeIntent);
                    break;
                case "WC":
                case "wc":
                    //交给workingcircle处理
                    module = "workingcircle_icolleague2";
                    // Nothing happens unless a WC controller is registered and the inner object
                    // has its own "type". msgId defaults to -1 and date to 0 when absent.
                    if (ICContext.getInstance().getWCController() != null) {
                        String url = "";
                        long msgId1 = -1, date = 0;
                        if (dataOut.has("type")) {
                            if (dataOut.has("msgId")) {
                                msgId1 = dataOut.getLong("msgId");
                            }
                            if (dataOut.has("date")) {
                                date = dataOut.getLong("date");
                            }
                            if (dataOut.has("url")) {
                                url = dataOut.getString("url");
                            }
                            String pushType = dataOut.getString("type");
                            int wcIndex = -1;
                            // Push subtypes map as like 1, comment 2, finish 3, modify 4, auser 5,
                            // newMsg 6 and jqBrowserAction 0. Any other subtype stays -1 and falls
                            // to the default case.
                            switch (pushType) {
                                case "like":
                                    wcIndex = 1;
                                    break;
                                case "comment":
                                    wcIndex = 2;
                                    break;
                                case "finish":
                                    wcIndex = 3;
                                    break;
                                case "modify":
                                    wcIndex = 4;
                                    break;
                                case "auser":
                                    wcIndex = 5;
                                    break;
                                case "newMsg":
                                    wcIndex = 6;
                                    break;
                                case "jqBrowserAction":
                                    wcIndex = 0;
                                    break;
                            }
                            switch (wcIndex) {
                                case 0:
                                    //更改消息状态
                                    int unReadNum = ICContext.getInstance().getWCController().updateWCMsgStatusByTime(date);
                                    updateUnReadNum("wc", unReadNum);
                                    if (!TextUtils.isEmpty(url) && ICContext.getInstance().getAppStoreController() != null) {
                                        // An open ICBrowserActivity is finished before the web
                                        // plugin intent for the push URL is started; an empty URL
                                        // skips both steps.
                                        ConfigUtil.getInst().finishActivityByName("ICBrowserActivity");
                                        Intent wcIntent = ICContext.getInstance().getAppStoreController()
                                                .getWebViewPluginIntent(context, url, "", "", "4", "");
                                        if (wcIntent != null) {
                                            ICActionLogUtil.getInstance().addActionLogBykey("wcNoticeListPageAction", "wcJqBrowserAction");
                                            context.startActivity(wcIntent);
                                        }
                                    }
                                    break;
                                case 1:
                                case 2:
                                case 3:
                                case 4:
                                case 5:
                                case 6:
                                    //转去详情页
                                    Intent intent = new Intent();
                                    // A detail page needs a positive msgId. For example, comment
                                    // with msgId 17 and date T updates status by T, refreshes the
                                    // unread count and opens the detail for 17, while a missing
                                    // msgId (-1) opens nothing.
                                    if (msgId1 > 0) {
                                        //更改消息状态
                                        unReadNum = ICContext.getInstance().getWCController().updateWCMsgStatusByTime(date);
                                        updateUnReadNum("wc", unReadNum);
                                        ICActionLogUtil.getInstance().addActionLogBykey("wcNoticeListPageAction", "wcMsgDetailAction");
                                        intent.setAction(context.getPackageName() + ".action.WC_MSG_DETAIL_ACTION");
                                        intent.putExtra("msgId", msgId1);
                                        context.startActivity(intent);
                                    }
                                    break;
                                default:
                                    // Unknown subtypes clear the "wc" badge and open the notice
                                    // list instead of a single message.
                                    if (ICContext.getInstance().getMessageController() != null) {
                                        ICContext.getInstance().getMessageController().clearChatRoomBadgeNum("wc");
                                    }
                                    // Reuses the intent variable declared under case 1, which
                                    // shares the switch block's scope.
                                    intent = new Intent();
                                    intent.setAction(context.getPackageName() + ".action.WC_NOTICE_LIST_ACTION");
                                    context.startActivity(intent);
                                    break;
                            }
                        }
                    }
                    break;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return module;
    }

    /**
     * Writes the count as notice_count into the chat room row for chatType; it does nothing when
     * no message controller is registered.
     */
    private static void updateUnReadNum(String chatType, int unReadNum) {
        ContentValues contentValues = new ContentValues();
        contentValues.put("notice_count", unReadNum);
        if (ICContext.getInstance().getMessageController() != null) {
            ICContext.getInstance().getMessageController().updateChatRoomByContentValue(chatType, contentValues);
        }
    }
}
