/*
 * Turns incoming IM records into Android status-bar notifications, but only while the app is in
 * the background and no device push token is set. receive sorts records by type number. Chat-style
 * records pass self, mute and entity-type checks and go to showNotification(MessageUiVo), while
 * type 399 payloads are routed to one of five third-party builders. Chat messages are grouped per
 * chat in the static notifyMessageMap so that one notification, always id 0, summarizes them, and
 * each third-party notice takes the next notifyFlag as its id. clearNotification empties the map,
 * resets the counter and cancels everything shown.
 */
package com.velnevik.icolleague2.cmp.message.controller.impl;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Intent;
import android.os.Build;
import android.support.v4.app.NotificationCompat;
import android.support.v4.app.TaskStackBuilder;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.velnevik.icolleague2.cmp.message.service.bean.MessageIndicationBean;
import com.velnevik.icolleague2.cmp.message.service.bean.ThirdPartyMessageBean;
import com.velnevik.icolleague2.cmp.message.service.entity.ChatEntityType;
import com.velnevik.icolleague2.cmp.message.service.entity.MessageEntityType;
import com.velnevik.icolleague2.cmp.message.service.sqlite3.ChatDBUtil;
import com.velnevik.icolleague2.cmp.message.service.sqlite3.MessageFactory;
import com.velnevik.icolleague2.cmp.message.service.vo.MessageUiVo;
import com.velnevik.icolleague2.cmp.message.util.MessageSendUtil;
import com.velnevik.icolleague2.imservice.util.JQIMCacheUtil;
import com.velnevik.icolleague2.message.R;
import com.velnevik.icolleague2.netty.protocol.IcolleagueProtocol;
import com.velnevik.icolleague2.push.JQNoticeMsgObserver;
import com.velnevik.icolleague2.utils.ActivityManagerUtil;
import com.velnevik.icolleague2.utils.BaseUtil;
import com.velnevik.icolleague2.utils.CacheUtil;
import com.velnevik.icolleague2.utils.HtmlUtil;
import com.velnevik.icolleague2.utils.cmp.appstore.AppMsgVo;
import com.velnevik.icolleague2.utils.cmp.message.ChatRoomVo;
import com.velnevik.icolleague2.utils.cmp.message.ChatType;
import com.velnevik.icolleague2.utils.cmp.message.MimeType;
import com.velnevik.icolleague2.utils.context.ICContext;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class ICNotificationImpl implements JQNoticeMsgObserver {

    /**
     * Lazily created singleton, returned by getInstance.
     */
    private static ICNotificationImpl mICNotificationImpl;
    //通知消息
    public static HashMap<String, HashMap<String, MessageUiVo>> notifyMessageMap = new HashMap<>();

    /**
     * Counter used for both third-party notification ids and PendingIntent request codes. It
     * starts at 2 and is incremented before each use, so the first third-party notice gets 3 and
     * the next gets 4. This keeps them apart from chat notifications at id 0, so neither replaces
     * the other. clearNotification puts it back to 2.
     */
    private int notifyFlag = 2;

    /**
     * Double-checked lazy creation: the outer null test skips locking once the instance exists,
     * and the inner test under the class lock stops two threads that both saw null from each
     * building one.
     */
    public static ICNotificationImpl getInstance() {
        if (mICNotificationImpl == null) {
            synchronized (ICNotificationImpl.class) {
                if (mICNotificationImpl == null) {
                    mICNotificationImpl = new ICNotificationImpl();
                }
            }
        }
        return mICNotificationImpl;
    }

    /**
     * Acts only when the device has no push token and the app is running in the background;
     * otherwise the record is ignored here. Any exception while handling a record, including ones
     * thrown by the builders, is caught and printed, so a bad record shows nothing and does not
     * reach the caller.
     */
    @Override
    public void receive(IcolleagueProtocol.MessageRecord messageRecord) {
        // 获取在线情况
        if (TextUtils.isEmpty(JQIMCacheUtil.getInstance().getDevicePushToken()) &&
                ActivityManagerUtil.isRunningBackground(JQIMCacheUtil.getInstance().getmContext())) {
            try {
                // Types 1, 2, 300 and 301 go through the sender, mute and entity-type checks
                // below. 200 goes straight to showNotification, and 399 is handled as a
                // third-party payload. Any other number falls through and shows nothing.
                switch (messageRecord.getType().getNumber()) {
                    case 1:
                    case 2:
                    case 300:
                    case 301:
                        //判断是否是自己的消息，如果是不需要显示弹窗
                        if (!TextUtils.equals(CacheUtil.getInstance().getUserId(), messageRecord.getUserId())) {
                            ChatRoomVo chatRoomVo = ChatDBUtil.getInstance().queryChatRoomById(messageRecord.getChatId());
                            // A chat room missing from the local database counts as not muted, so
                            // its messages still notify.
                            if (chatRoomVo == null || !chatRoomVo.isUnDisturb()) {//免打扰
                                MessageEntityType messageEntityType = MessageFactory.getInstance().getMessageEntityType(messageRecord.getMessageType());
                                // Only INFO, NOTIFY and INTERACTIVE entity types notify; every
                                // other type resolved by MessageFactory is dropped.
                                if (MessageEntityType.INFO.equals(messageEntityType) || MessageEntityType.NOTIFY.equals(messageEntityType)
                                        || MessageEntityType.INTERACTIVE.equals(messageEntityType)) {
                                    this.showNotification(MessageFactory.getInstance().buildMessageUiVo(messageRecord));
                                }
                            }
                        }
                        break;
                    case 200:
                        // Unlike the case above, no sender, mute or entity-type check applies
                        // here.
                        this.showNotification(MessageFactory.getInstance().buildMessageUiVo(messageRecord));
                        break;
                    case 399:
                        // A null bean ends handling with no notification.
                        ThirdPartyMessageBean thirdPartyMessageBean = ThirdPartyMessageBean.analysisJsonContent(messageRecord.getContent());
                        if (thirdPartyMessageBean != null) {
                            String data = thirdPartyMessageBean.data;
                            String type = thirdPartyMessageBean.type;
                            String content = "";
                            //append action
                            try {
                                // Wraps the whole original record content as data beside action
                                // "3", and this string becomes the intent's content extra for
                                // every third-party builder. If the content is not valid JSON, the
                                // exception is printed and content stays empty, but the notice is
                                // still built.
                                JSONObject jsonObject = new JSONObject();
                                jsonObject.put("action", "3");
                                JSONObject jsonObjectTmp = new JSONObject(messageRecord.getContent());
                                jsonObject.put("data", jsonObjectTmp);
                                content = jsonObject.toString();
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            // Handling stops only when both fields are empty. A null type with
                            // non-empty data reaches the string switch, throws there and is caught
                            // by the outer handler, so nothing is shown.
                            if (TextUtils.isEmpty(type) && TextUtils.isEmpty(data)) {
                                return;
                            }
                            // Maps the type string to an index so the second switch can pick a
                            // builder. An unknown type keeps -1 and reaches default, which shows
                            // nothing and leaves notifyFlag unchanged.
                            int typeCheck = -1;
                            switch (type) {
                                case "APP_MESSAGE":
                                    typeCheck = 0;
                                    break;
                                case "wc":
                                    typeCheck = 1;
                                    break;
                                case "FRIEND_NOTIFY":
                                    typeCheck = 2;
                                    break;
                                case "BIZ_NOTIFY":
                                    typeCheck = 3;
                                    break;
                                case "EXCHANGE_EMAIL":
                                    typeCheck = 4;
                                    break;
                            }
                            switch (typeCheck) {
                                case 0: {
                                    // Only this branch parses data, into an AppMsgVo with Gson;
                                    // the other builders take the raw data string and parse it as
                                    // JSON themselves.
                                    Gson gson = new Gson();
                                    AppMsgVo appMsgVo = gson.fromJson(thirdPartyMessageBean.data, AppMsgVo.class);
                                    // The field is raised before the call and its new value is
                                    // passed on; for example, from 2 this notice gets id and
                                    // request code 3.
                                    notifyFlag++;
                                    showAppStoreNotification(content, appMsgVo, notifyFlag);
                                    break;
                                }
                                case 1: {
                                    notifyFlag++;
                                    showWCNotification(content, data, notifyFlag);
                                    break;
                                }
                                case 2:
                                    notifyFlag++;
                                    showFriendNotification(content, data, notifyFlag);
                                    break;
                                case 3:
                                    notifyFlag++;
                                    showBizNotification(content, data, notifyFlag);
                                    break;
                                case 4:
                                    notifyFlag++;
                                    showEmailNotification(content, data, notifyFlag);
                                    break;
                                default:
                                    break;
                            }
                        }
                        break;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Records the message in notifyMessageMap, builds a one-line ticker for it, then rewrites the
     * body into a summary of everything recorded. It posts the result under id 0, so each call
     * replaces the previous chat notification. The map is emptied only by clearNotification, so
     * the counts keep growing until then.
     */
    public void showNotification(MessageUiVo messageUiVo) {

        String chatId = messageUiVo.getChatId();
        String messageContent = null;
        String action = null;
        // System-chat content is JSON whose disp text is shown, with tap action "0"; other chats
        // show the raw content with action "1". This parsing is not inside a try, so a failure
        // here propagates to the caller.
        if (messageUiVo.getChatType().getVlaue() == ChatEntityType.SYS.getValue()) {
            Gson gson = new Gson();
            messageContent = gson.fromJson(messageUiVo.getContent(), MessageIndicationBean.class).getDisp();
            action = "0";
        } else {
            messageContent = messageUiVo.getContent();
            action = "1";
        }
        messageContent = BaseUtil.getFormatUserToName(messageContent);
        ChatType chatType = messageUiVo.getChatType();
        String title = messageUiVo.getTitle();
        String appName = ICContext.getInstance().getAndroidContext().getResources().getString(R.string.app_name);
        MimeType mimeType = messageUiVo.getMimeType();
        String senderName = messageUiVo.getSenderName();
        //保存全局
        HashMap<String, MessageUiVo> hashMap = null;
        // Messages are grouped by chat id and keyed by message id, so a repeated message id
        // overwrites its entry and does not raise the counts used below.
        if (notifyMessageMap.containsKey(chatId)) {
            hashMap = notifyMessageMap.get(chatId);
        } else {
            hashMap = new HashMap<>();
            notifyMessageMap.put(chatId, hashMap);
        }
        hashMap.put(messageUiVo.getMessageId(), messageUiVo);
        // Non-text MIME types replace the body with a bracketed label; for example, an image
        // becomes "[" + base_label_image + "]". Expand text is converted to display text by
        // MessageSendUtil, and other types keep the formatted content.
        if (mimeType.equals(MimeType.APPLICATION)) {
            messageContent = "[" + JQIMCacheUtil.getInstance().getmContext().getString(R.string.base_label_file) + "]";
        } else if (mimeType.equals(MimeType.AUDIO)) {
            messageContent = "[" + JQIMCacheUtil.getInstance().getmContext().getString(R.string.base_label_audio) + "]";
        } else if (mimeType.equals(MimeType.IMAGE)) {
            messageContent = "[" + JQIMCacheUtil.getInstance().getmContext().getString(R.string.base_label_image) + "]";
        } else if (mimeType.equals(MimeType.VIDEO)) {
            messageContent = "[" + JQIMCacheUtil.getInstance().getmContext().getString(R.string.base_label_vedio) + "]";
        } else if (mimeType == MimeType.LOCATION) {
            messageContent = "[" + JQIMCacheUtil.getInstance().getmContext().getString(R.string.base_label_location) + "]";
        } else if (mimeType == MimeType.EXPANDTEXT) {
            messageContent = MessageSendUtil.getInstance().getStringFromExpandMessage(JQIMCacheUtil.getInstance().getmContext(), messageContent);
        }
        // A null or empty title falls back to the app name.
        if (title == null || "".equals(title)) {
            title = appName;
        }
        // messageTitle becomes the ticker and is fixed here from this single message, before the
        // summary below rewrites messageContent. Private chats give "title:content". Other chats
        // put the sender name before "(title)", except system chats, which show "(title):content".
        String messageTitle;
        if (chatType.equals(ChatType.PRIVATE)) {
            if (!TextUtils.isEmpty(title)) {
                messageTitle = title + ":" + messageContent;
            } else {
                messageTitle = messageContent;
            }
        } else {
            if (!TextUtils.isEmpty(title)) {
                if (messageUiVo.getChatType().getVlaue() == ChatEntityType.SYS.getValue()) {
                    messageTitle = "(" + title + "):" + messageContent;
                } else {
                    messageTitle = senderName + "(" + title + "):" + messageContent;
                }
            } else {
                if (messageUiVo.getChatType().getVlaue() != ChatEntityType.SYS.getValue()) {
                    messageTitle = senderName + ":" + messageContent;
                } else {
                    messageTitle = messageContent;
                }
            }
        }
        // The map always holds at least this chat, so its size is 1 or more. With one chat, the
        // title becomes the new-message string formatted with that chat's title and its message
        // count; for example, three recorded messages give a count of 3.
        int notifyMessageMapSize = notifyMessageMap.size();
        if (notifyMessageMapSize == 1) {
            //这时候需要将消息拼接
            int msgCount = hashMap.size();
            appName = String.format(JQIMCacheUtil.getInstance().getmContext().getString(R.string.message_label_new_message), title, msgCount);
            // The empty branch leaves the body unchanged for private chats, missing sender names
            // and system chats; only other group messages get "sender:" in front.
            if (ChatType.PRIVATE.equals(chatType) || TextUtils.isEmpty(senderName) || messageUiVo.getChatType().getVlaue() == ChatEntityType.SYS.getValue()) {

            } else {
                messageContent = senderName + ":" + messageContent;
            }
        } else if (notifyMessageMapSize > 1) {
            //只显示标题app名称
            appName = JQIMCacheUtil.getInstance().getmContext().getResources().getString(R.string.app_name);
            int messageSize = 0;
            for (Map.Entry<String, HashMap<String, MessageUiVo>> entry : notifyMessageMap.entrySet()) {
                messageSize = messageSize + entry.getValue().size();
            }
            messageContent = String.format(JQIMCacheUtil.getInstance().getmContext().getString(R.string.message_label_new_message2), notifyMessageMapSize, messageSize);
        }

        // The action is the package name plus ".action.JQPUSH_ACTION". The content extra carries
        // JSON such as {"action":"1","data":{"chatId":...}}, so whatever handles the tap gets the
        // action code and the chat id.
        Intent intent = new Intent();
        intent.setAction(JQIMCacheUtil.getInstance().getmContext().getPackageName() + ".action.JQPUSH_ACTION");
        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("action", action);
            JSONObject dataObject = new JSONObject();
            dataObject.put("chatId", chatId);
            jsonObject.put("data", dataObject);
            intent.putExtra("content", jsonObject.toString());
            // The argument order is title, text, ticker: appName is the summary title,
            // messageContent the body and messageTitle the ticker, and id 0 is shared by every
            // chat notification.
            showNotification(intent, appName, messageContent, messageTitle, 0);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * Resets all chat grouping and the third-party counter, then cancels every notification this
     * app posted. With no context, only the in-memory state is reset.
     */
    @Override
    public void clearNotification() {
        notifyMessageMap.clear();
        notifyFlag = 2;
        if (JQIMCacheUtil.getInstance().getmContext() != null) {
            NotificationManager notificationManager = (NotificationManager) JQIMCacheUtil.getInstance().getmContext().
                    getSystemService(JQIMCacheUtil.getInstance().getmContext().NOTIFICATION_SERVICE);
            notificationManager.cancelAll();
        }

    }

    /**
     * The title is the app name, and ticker and body are both "appName:title" taken from the
     * AppMsgVo. These strings are built outside the try, so a null appMsgVo throws to receive,
     * which catches it.
     */
    private void showAppStoreNotification(String content, AppMsgVo appMsgVo, int notifyFlag) {
        String title = ICContext.getInstance().getAndroidContext().getResources().getString(R.string.app_name);
        String tickerText = appMsgVo.getAppName() + ":" + appMsgVo.getTitle();
        String text = appMsgVo.getAppName() + ":" + appMsgVo.getTitle();
        try {
            Intent intent = new Intent();
            intent.setAction(JQIMCacheUtil.getInstance().getmContext().getPackageName() + ".action.JQPUSH_ACTION");
            intent.putExtra("content", content);
            showNotification(intent, title, tickerText,
                    text, notifyFlag);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Parses data as JSON. Without a non-empty content field, the app name is the title and the
     * data's title is used as body and ticker. Otherwise the data's title becomes the title, and
     * the content, stripped of HTML and user-formatted by BaseUtil, is the body. A missing title
     * key throws JSONException, which is caught here, so nothing is shown.
     */
    private void showWCNotification(String content, String data, int notifyFlag) {
        try {
            String title = JQIMCacheUtil.getInstance().getmContext().getString(R.string.app_name);
            JSONObject jsonObject = new JSONObject(data);
            String contentStr = "";
            if (jsonObject.has("content")) {
                contentStr = jsonObject.getString("content");
            }
            String tickerText;
            if (TextUtils.isEmpty(contentStr)) {
                tickerText = jsonObject.getString("title");
            } else {
                title = jsonObject.getString("title");
                tickerText = BaseUtil.getFormatUserToName(HtmlUtil.getTextFromHtml(contentStr));
            }
            Intent intent = new Intent();
            intent.setAction(JQIMCacheUtil.getInstance().getmContext().getPackageName() + ".action.JQPUSH_ACTION");
            intent.putExtra("content", content);
            showNotification(intent, title, tickerText,
                    tickerText, notifyFlag);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * All four keys must exist, or getString throws and the catch drops the notice. Notices with a
     * non-empty senderId are skipped. Otherwise senderName and content are joined with no
     * separator; for example, "X" and " joined" give "X joined".
     */
    private void showFriendNotification(String content, String data, int notifyFlag) {
        try {
            Intent intent = new Intent();
            intent.setAction(JQIMCacheUtil.getInstance().getmContext().getPackageName() + ".action.JQPUSH_ACTION");
            intent.putExtra("content", content);
            JSONObject jsonObject = new JSONObject(data);
            String contentStr = jsonObject.getString("content");
            String title = jsonObject.getString("title");
            String senderId = jsonObject.getString("senderId");
            String senderName = jsonObject.getString("senderName");
            if (!TextUtils.isEmpty(senderId)) {
                //有发送者的好友消息不提醒
                return;
            }
            String tickerText = senderName + contentStr;
            showNotification(intent, title, tickerText,
                    tickerText, notifyFlag);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Uses the data's title as the title and its content as both body and ticker; a missing key
     * throws and nothing is shown.
     */
    private void showEmailNotification(String content, String data, int notifyFlag) {
        try {
            Intent intent = new Intent();
            intent.setAction(JQIMCacheUtil.getInstance().getmContext().getPackageName() + ".action.JQPUSH_ACTION");
            intent.putExtra("content", content);
            JSONObject jsonObject = new JSONObject(data);
            String contentStr = jsonObject.getString("content");
            String title = jsonObject.getString("title");
            showNotification(intent, title, contentStr,
                    contentStr, notifyFlag);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Works like the email builder: title and content come from the data JSON, and a missing key
     * drops the notice.
     */
    private void showBizNotification(String content, String data, int notifyFlag) {
        try {
            Intent intent = new Intent();
            intent.setAction(JQIMCacheUtil.getInstance().getmContext().getPackageName() + ".action.JQPUSH_ACTION");
            intent.putExtra("content", content);
            JSONObject jsonObject = new JSONObject(data);
            String contentStr = jsonObject.getString("content");
            String title = jsonObject.getString("title");
            showNotification(intent, title, contentStr,
                    contentStr, notifyFlag);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Posts one notification under tag "Message" and the given id. The same tag and id replace an
     * existing notification, which is why chat notices reuse 0 and third-party ones take fresh
     * ids. Any failure is printed and nothing is shown.
     */
    private void showNotification(Intent intent, String title, String text,
                                  String tickerText, int notifyFlag) {
        try {
            TaskStackBuilder taskStackBuilder = TaskStackBuilder.create(JQIMCacheUtil.getInstance().getmContext());
            if (intent != null) {
                taskStackBuilder.addNextIntent(intent);
            }
            // The request code equals the notification id, and FLAG_CANCEL_CURRENT cancels any
            // earlier PendingIntent with the same code. A replaced chat notification therefore
            // drops its old content extra, while third-party notices with distinct codes keep
            // their own.
            PendingIntent resultPendingIntent = taskStackBuilder.getPendingIntent(
                    notifyFlag,
                    PendingIntent.FLAG_CANCEL_CURRENT
            );
            NotificationManager notificationManager = (NotificationManager) JQIMCacheUtil.getInstance().getmContext().
                    getSystemService(JQIMCacheUtil.getInstance().getmContext().NOTIFICATION_SERVICE);
            NotificationCompat.Builder builder = null;
            //兼容Android8.0
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                // 创建渠道ID
                String channelId = JQIMCacheUtil.getInstance().getmContext().getPackageName();
                // On Android 8.0 and later, a channel named after the package is registered on
                // every call, set to low importance and with no channel sound before registration.
                NotificationChannel notificationChannel = new NotificationChannel(channelId, "ic", NotificationManager.IMPORTANCE_HIGH);
                notificationChannel.setImportance(NotificationManager.IMPORTANCE_LOW);
                notificationChannel.setSound(null, null);
                notificationManager.createNotificationChannel(notificationChannel);
                builder = new NotificationCompat.Builder(JQIMCacheUtil.getInstance().getmContext(), channelId);
            } else {
                // Before Android 8.0 the builder takes no channel.
                builder = new NotificationCompat.Builder(JQIMCacheUtil.getInstance().getmContext());
            }
            android.app.Notification notification = builder.setSmallIcon(R.drawable.base_notify_icon)
                    .setContentTitle(title)
                    .setTicker(tickerText)
                    .setAutoCancel(true)
                    .setContentText(text)
                    .setContentIntent(resultPendingIntent).build();
            notification.flags = Notification.FLAG_NO_CLEAR;
            notification.flags = Notification.FLAG_ONGOING_EVENT;
            notification.flags |= Notification.FLAG_AUTO_CANCEL;
            // Sound and vibration come from cached user settings and are added only when the
            // stored value equals 1; lights are always requested.
            if (CacheUtil.getInstance().getSound().equals(1)) {
                notification.defaults |= Notification.DEFAULT_SOUND;
            }
            if (CacheUtil.getInstance().getVibration().equals(1)) {
                notification.defaults |= Notification.DEFAULT_VIBRATE;
            }
            //闪烁
            notification.defaults |= Notification.DEFAULT_LIGHTS;
            // From API level 5 onward the tag-plus-id form is used. Older releases use the hash of
            // "Message" as the id, so all notices share one slot there.
            if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.ECLAIR) {
                notificationManager.notify("Message", notifyFlag, notification);
            } else {
                notificationManager.notify("Message".hashCode(), notification);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

}
