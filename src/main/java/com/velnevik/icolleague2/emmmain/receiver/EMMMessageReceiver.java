/*
 * Receives push broadcasts that carry a JSON message, parses each one into a PushMessage and, for
 * a logged-in user, caches it, notifies about it or shows it. onReceive filters on the action from
 * Constants and hands the content and the online flag to pushMessage; jsonToObject does the
 * parsing and notify builds the system notification. A display value of "3" stores the message in
 * the login-data cache, "1" may post a notification and "2" opens a detail view, and the last two
 * happen only for online pushes.
 */
package com.velnevik.icolleague2.emmmain.receiver;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.support.v4.app.NotificationCompat;
import android.text.TextUtils;
import android.util.Log;

import com.lanretia.base.util.EMMInitSettingUtil;
import com.lanretia.base.util.EMMLoginDataUtil;
import com.lanretia.base.util.MapTransferStringUtils;
import com.lanretia.log.DebugLogger;
import com.lanretia.secure.policy.util.EMMPolicyDataUtil;
import com.velnevik.icolleague2.emm.appstore.bean.PushMessage;
import com.velnevik.icolleague2.emm.appstore.util.EMMMessageDetailUtil;
import com.velnevik.icolleague2.emmmain.R;
import com.velnevik.icolleague2.imservice.util.JQIMCacheUtil;
import com.velnevik.icolleague2.utils.Constants;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;

import org.json.JSONObject;

public class EMMMessageReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        // Broadcasts with any other action are ignored; a missing online extra counts as false, so
        // such a push is never notified or displayed.
        if (TextUtils.equals(action, Constants.getEMMMsgAction(context))) {
            String content = intent.getStringExtra("content");
            boolean online = intent.getBooleanExtra("online", false);
            pushMessage(context, content, online);
        }
    }

    public void pushMessage(Context context, String message, boolean online){
        PushMessage msg = jsonToObject(message);
        // The payload is parsed first, but the result is discarded when nobody is logged in, so
        // logged-out pushes are dropped entirely, the cache step included.
        if (!EMMLoginDataUtil.getInstance(context).isLogined()) {
            return;
        }

        // jsonToObject returns null on any parse failure, for example a payload that lacks the
        // required "note" field.
        if (msg == null) {
            return;
        }
        if ("3".equals(msg.getIdisplay())) {
            HashMap<String, String> hashMap = new HashMap<>();
            hashMap.put("tittle", msg.getNote());
            hashMap.put("content", msg.getMessage());
            hashMap.put("type", msg.getImsgformat());
            String dtenddate = msg.getDtenddate();
            // Without an end date, the current time in yyyy-MM-dd HH:mm:ss form is stored and
            // fromSysTime marks that substitution; when an end date is present, that key is
            // absent.
            if (dtenddate == null) {
                SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                dtenddate = dateFormat.format(new Date(System.currentTimeMillis()));
                hashMap.put("fromSysTime", "true");
            }
            hashMap.put("date", dtenddate);
            // The map is flattened to one string and stored as the cached system message, whether
            // or not the push was online.
            String trasMapStr = MapTransferStringUtils.transMapToString(hashMap);
            EMMLoginDataUtil.getInstance(context).setSysteMsgCache(trasMapStr);
        }

        if (online) {
            if (TextUtils.equals(msg.getIdisplay(), "1")) {
                // Display "1" posts a local notification only when there is neither JQ push
                // support nor a device push token; otherwise nothing is shown here.
                if (JQIMCacheUtil.getInstance().getJQPushSurport(context) || !TextUtils.isEmpty(JQIMCacheUtil.getInstance().getDevicePushToken())) {
                } else {
                    notify(context, msg);
                }
            } else if (TextUtils.equals(msg.getIdisplay(), "2")) {
                // Display "2" opens the detail view directly with the note, message, id and
                // format; other display values are not shown.
                EMMMessageDetailUtil.showDisplayMsg(context, msg.getNote(), msg.getMessage(), msg.getId(), msg.getImsgformat());
            }
        }
    }

    private PushMessage jsonToObject(String jsonStr) {
        try {
            // Expects {"data":{"ms":{...}}}. The fields message, note, appcode, type, param and id
            // are required and a missing one throws, while idisplay, imsgformat, dtenddate,
            // unreadnum and badge are copied only when present.
            JSONObject content = new JSONObject(jsonStr);
            JSONObject data = content.getJSONObject("data");
            JSONObject jsonObject = data.getJSONObject("ms");
            PushMessage message = new PushMessage();
            message.setMessage(jsonObject.getString("message"));
            message.setNote(jsonObject.getString("note"));
            message.setAppcode(jsonObject.getString("appcode"));
            message.setType(jsonObject.getString("type"));
            message.setParam(jsonObject.getString("param"));
            message.setId(jsonObject.getString("id"));
            if (jsonObject.has("idisplay")) {
                message.setIdisplay(jsonObject.getString("idisplay"));
            }

            if (jsonObject.has("imsgformat")) {
                message.setImsgformat(jsonObject.getString("imsgformat"));
            }

            if (jsonObject.has("dtenddate")) {
                message.setDtenddate(jsonObject.getString("dtenddate"));
            }
            if (jsonObject.has("unreadnum")) {
                message.setUnreadnum(jsonObject.getString("unreadnum"));
            }

            if (jsonObject.has("badge")) {
                message.setBadge(jsonObject.getString("badge"));
            }
            return message;
        } catch (Exception e) {
            DebugLogger.log(Log.DEBUG, "EMMMDMReceiver", e);
        }
        return null;
    }

    private void notify(Context context, PushMessage push) {
        Resources res = context.getResources();
        // The small icon is looked up by name as the base_notify_icon drawable of the running
        // package, and the same resource is decoded for the large icon.
        int icon_id = context.getResources().getIdentifier(
                context.getPackageName() + ":drawable/base_notify_icon", null,
                null);
        Bitmap icon = BitmapFactory.decodeResource(res, icon_id);

        String ticker = context.getResources().getString(
                R.string.emm_mdm_have_new_information);
        String title = push.getNote();
        String contentId = push.getId();
        String contentType = push.getImsgformat();
        String text;

        // Rich text ("2") and hyperlink ("3") formats show a fixed string instead of the body, and
        // other formats show the message itself. The "" + prefix turns a null message into "null",
        // so only an empty body makes the check below skip the notification.
        if ("2".equals(contentType)) {
            text = context.getResources().getString(
                    R.string.emm_mdm_have_new_rich_text);
        } else if ("3".equals(contentType)) {
            text = context.getResources().getString(
                    R.string.emm_mdm_have_new_hyperlink_text);
        } else {
            text = "" + push.getMessage();
        }

        if (TextUtils.isEmpty(text)) {
            DebugLogger.log(Log.DEBUG, "EMMMDMReceiver", "推送的消息内容为空，不提示");
            return;
        }
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        NotificationCompat.Builder builder;
        // From Android O a channel is required; it uses the package name as its id, is registered
        // with low importance and no sound, and the builder is bound to it.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.O){
            String id = context.getPackageName();
            NotificationChannel notificationChannel = new NotificationChannel(id, "emm", NotificationManager.IMPORTANCE_HIGH);
            notificationChannel.setImportance(NotificationManager.IMPORTANCE_LOW);
            notificationChannel.setSound(null,null);
            manager.createNotificationChannel(notificationChannel);
            builder = new NotificationCompat.Builder(context, id);
        }else{
            builder = new NotificationCompat.Builder(context);
        }
        builder.setDefaults(Notification.DEFAULT_ALL).setSmallIcon(icon_id)
                .setContentTitle(title).setContentText(text)
                .setPriority(Notification.PRIORITY_MAX)
                .setLargeIcon(icon).setTicker(ticker)
                .setNumber(0).setAutoCancel(true);

        Intent intent = null;
        // The screen a tap opens depends on login and policy: with the launcher policy on, it is
        // the message activity; otherwise rich and hyperlink messages go to the optional dialog
        // activity and plain messages go to the main activity.
        if (EMMLoginDataUtil.getInstance(context).isLogined()) {
            if (EMMPolicyDataUtil.isOpenLauncher(context)) {
                intent = new Intent(context, EMMInitSettingUtil.getInstance().getInitSettings().getMessageActivityClass());

            } else {
                if ("2".equals(contentType) || "3".equals(contentType)) {
                    Class<?> messageDialogActivityClass = EMMInitSettingUtil.getInstance()
                            .getInitSettings().getMessageDialogActivityClass();
                    if (messageDialogActivityClass != null) {
                        intent = new Intent(context, messageDialogActivityClass);
                    }

                } else {
                    intent = new Intent(context, EMMInitSettingUtil.getInstance()
                            .getInitSettings().getMainActivityClass());
                }
            }

            // No activity configured to show the message
            if (intent == null) {
                return;
            }

            // Every target gets the message id. Plain messages also get appcode, a fromPush flag
            // and a param JSON shaped as {action, data:{data:{note, message, content, param, id,
            // idisplay, imsgformat}, type}}.
            intent.putExtra("id", contentId);
            if (!"2".equals(contentType) && !"3".equals(contentType)) {
                intent.putExtra("appcode", push.getAppcode());
                intent.putExtra("fromPush", true);
                try {
                    JSONObject param = new JSONObject();
                    param.put("action", "3");
                    JSONObject data = new JSONObject();
                    data.put("note", title);
                    data.put("message", push.getMessage());
                    data.put("content", text);
                    data.put("param", push.getParam());
                    data.put("id", push.getId());
                    data.put("idisplay", push.getIdisplay());
                    data.put("imsgformat", push.getImsgformat());

                    JSONObject dataContent = new JSONObject();
                    dataContent.put("data", data);
                    dataContent.put("type", push.getType());
                    param.put("data", dataContent);
                    // This put replaces the earlier string "3", so the serialized action is the
                    // number 3.
                    param.put("action", 3);
                    intent.putExtra("param", param.toString());
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else {
                intent.putExtra("title", title);
                intent.putExtra("content", push.getMessage());
                intent.putExtra("type", contentType);
            }

        } else {
            // When logged out, a bare ACTION_MAIN intent with no target component is used.
            intent = new Intent(Intent.ACTION_MAIN);
        }

        // Request code 0 with FLAG_UPDATE_CURRENT means each notification reuses the same
        // PendingIntent and overwrites its extras with those of the latest message.
        PendingIntent pendingIntent = PendingIntent.getActivity(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
        builder.setContentIntent(pendingIntent);
        notify(context, builder.build());
    }

    private void notify(Context context, Notification notification) {
        NotificationManager barmag = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        // The fixed tag "Message" with id 0 makes each new post replace the previous notification,
        // so only one message notification is visible at a time.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ECLAIR) {
            barmag.notify("Message", 0, notification);
        } else {
            barmag.notify("Message".hashCode(), notification);
        }
    }
}
