/*
 * Turns EMM push payloads and message cards into navigation. gotoDetailFromPush parses a push
 * string and passes action-3 system and app messages to dealEmmMsg. dealEmmMsg either shows the
 * text in a dialog through showDisplayMsg or opens the message screen or the owning app. The card
 * overload of gotoDetail delegates to the long overload, which looks the app up in the cached app
 * store list and picks an opener by publish type. Viewed messages are marked read through
 * setReadMsg.
 */
package com.velnevik.icolleague2.emm.appstore.util;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.text.TextUtils;

import com.lanretia.appstore.entity.EMMMessage;
import com.lanretia.appstore.utils.AppStoreDataUtil;
import com.lanretia.base.entity.App;
import com.lanretia.base.listener.EMMClickListener;
import com.lanretia.base.util.EMMInitSettingUtil;
import com.lanretia.base.util.TimeUtil;
import com.lanretia.message.EMMMessageUtils;
import com.lanretia.message.entity.MessageCard;
import com.velnevik.icolleague2.base.BaseReadTxtActivity;
import com.velnevik.icolleague2.emm.browser.util.EMMBrowserUtil;
import com.velnevik.icolleague2.emmmine.util.EMMThirdpartAppUtil;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class EMMMessageDetailUtil {
    /**
     * Linear search of the cached app store list by app code. It returns null when the list is
     * null or empty or has no match. appcode must be non-null because equals is called on it.
     */
    private static App getAppByCode(Context context, String appcode) {
        List<App> lists = AppStoreDataUtil.getAppStoreLists(context.getApplicationContext());
        if (lists != null && ! lists.isEmpty()) {
            for (App app : lists) {
                if (appcode.equals(app.getAppcode())) {
                    return app;
                }
            }
        }
        return null;
    }

    /**
     * 点击推送后打开详情, 并且将消息标志为已读
     */
    public static boolean gotoDetailFromPush(Context context, String content) {
        // Becomes true once the payload parses and matches a handled action and type, even if
        // dealEmmMsg then finds nothing to open. The expected shape is
        // {"action":3,"data":{"type":"app","data":{...}}}. A missing key or non-JSON content
        // throws into the catch, and the method returns false.
        boolean isDeal = false;
        try {
            JSONObject jsonObject = new JSONObject(content);
            int action = jsonObject.getInt("action");
            JSONObject data = jsonObject.getJSONObject("data");
            String type = data.getString("type");
            JSONObject obj = data.getJSONObject("data");
            if (action == 3) {
                switch (type){
                    case"system":
                        dealEmmMsg(context,"system",obj);
                        isDeal = true;
                        break;
                    case"app":
                        dealEmmMsg(context,"app",obj);
                        isDeal = true;
                        break;
                }
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
        return isDeal;
    }

    /**
     * Every field is optional and defaults to an empty string, and "note" supplies the title. An
     * idisplay of "2" shows a dialog, "1" opens a detail screen, and any other value does nothing.
     * The app path marks the message read here, while the dialog path does so when its button is
     * clicked.
     */
    private static void dealEmmMsg(Context context, String icObtype, JSONObject obj) {
        if (obj!=null){
            try {

                String idisplay = "";
                if (obj.has("idisplay")){
                    idisplay = obj.getString("idisplay");
                }

                String imsgformat = "";
                if (obj.has("imsgformat")){
                    imsgformat = obj.getString("imsgformat");
                }

                String messageId = "";
                if (obj.has("id")){
                    messageId = obj.getString("id");
                }

                String param = "";
                if (obj.has("param")){
                    param = obj.getString("param");
                }

                String message = "";
                if (obj.has("message")){
                    message = obj.getString("message");
                }

                String title = "";
                if (obj.has("note")){
                    title = obj.getString("note");
                }

                String appcode = "";
                if (obj.has("appcode")){
                    appcode = obj.getString("appcode");
                }

                if (TextUtils.equals(idisplay,"2")){
                    showDisplayMsg(context,title,message,messageId,imsgformat);

                }else if (TextUtils.equals(idisplay,"1")){

                    if (TextUtils.equals(icObtype,"system")){

                        Intent intent = new Intent();
                        intent.putExtra("id", messageId);
                        // The message screen is reached through an action built from the package
                        // name, and the id extra carries the message id.
                        intent.setAction(context.getPackageName() + ".action.EMM_MESSAGE_MAIN_ACTION");
                        // Android requires FLAG_ACTIVITY_NEW_TASK when an activity is started from
                        // a non-Activity context.
                        if (!(context instanceof Activity)) {
                            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        }
                        context.startActivity(intent);

                    }else if (TextUtils.equals(icObtype,"app")) {

                        // An unknown appcode ends the call without opening anything or marking the
                        // message read.
                        App appByCode = getAppByCode(context, appcode);
                        if (appByCode ==null){
                            return;
                        }

                        // The push data has no send time, so 0 is passed.
                        gotoDetail(context,appByCode.getPublishtype(),appcode,title,message,param,0);

                        setReadMsg(context, messageId);
                    }

                }



            }catch (Exception e){
                e.printStackTrace();
            }

        }

    }

    /**
     * setReadMsg:将消息标为已读。
     */
    private static void setReadMsg(Context context, String msgid) {
        // The id passed on is msgid with the character '0' appended, so "42" becomes "420".
        EMMMessageUtils.setMsgReaded(context, 0, msgid + '0', null);
    }

    /**
     * gotoDetail: 点击消息打开详情界面
     *
     * @param card
     *            MessageCard对象
     */
    public static void gotoDetail(Context context, MessageCard card) {

        // Checks the app with AppStoreDataUtil.getAppByAppCode before delegating. The overload
        // below searches the list again with getAppByCode, so both lookups must find the app. An
        // empty sendtime becomes 0; otherwise getTime() of TimeUtil.getYearTime's result is
        // passed.
        String pubishtype = card.getPublishtype();
        String appcode = card.getAppcode();
        App appByCode = AppStoreDataUtil.getAppByAppCode(context, appcode);
        if (appByCode ==null){
            return;
        }

        String param = card.getParam();
        String sendtime = card.getSendtime();
        gotoDetail(context, pubishtype, appcode, card.getTitle(),
                card.getContent(), param,
                !TextUtils.isEmpty(sendtime) ? TimeUtil.getYearTime(sendtime).getTime() : 0);


    }

    /**
     * 点击具体的消息时按应用类型打开详情
     */
    public static void gotoDetail(Context context, String pubishtype,
                                  String appcode, String title, String content, String param,
                                  long sendtime) {


        // An unknown app or an empty publish type ends the call without opening anything. The
        // branches below pick the opener by publish type, and any unlisted type is opened as a
        // light app.
        App appByCode = getAppByCode(context, appcode);
        if (appByCode ==null){
            return;
        }

        if (TextUtils.isEmpty(pubishtype)) {
            return;
        }

        if ("1".equals(pubishtype)) {
            // 第三方app

            EMMThirdpartAppUtil.openThirdpartApp(context, appByCode, new EMMMessage(sendtime, title, content, param).toString());

        } else if ("7".equals(pubishtype)) {
            // 独立app
            EMMThirdpartAppUtil.openIndependentApp(context, appByCode);

        } else if ("4".equals(pubishtype)) {
            // 插件化app
            if (TextUtils.isEmpty(param)) {
                // 没有跳转信息，查看更多
                EMMBrowserUtil.openPluginApp(context, appByCode);
            } else {
                // 如果是插件化， 跳转支持webview和插件化类型
                JSONObject msgJsonObj = null;
                try {
                    // A param that is not valid JSON is only printed, and nothing opens.
                    msgJsonObj = new JSONObject(param);
                    // optString yields an empty string for a missing key. An absent action
                    // therefore takes the append branch below, like any value other than "-1" or
                    // "0".
                    String action = msgJsonObj.optString("action");

                    if (TextUtils.equals(action, "-1")) {//纯文字
                        BaseReadTxtActivity.launch(context,  title, content);
                    } else {//webView、插件化
                        // 传递的跳转链接
                        String msgUrl = msgJsonObj.optString("link");
                        App pluginApp = null;
                        // 如果有跳转的appCode，获得跳转app插件app信息（支持跳转不同的插件化类型）
                        String msgAppCode = msgJsonObj.optString("appCode");
                        if (!TextUtils.isEmpty(msgAppCode)) {
                            pluginApp = getAppByCode(context, msgAppCode);
                        }

                        // 如果跳轉appCode找不到，重新赋值Url，跳轉原app
                        if (pluginApp == null) {
                            // Falls back to the message's own app when appCode is missing or
                            // unknown.
                            pluginApp = appByCode;
                        }
                        // action=0为跳轉url，拼接url到app的downloadurl中，
                        if (TextUtils.equals(action, "0")) {
                            // "0" replaces the download url with the link. Other actions append
                            // the link, so "plugin/index" plus "#/detail" gives
                            // "plugin/index#/detail". The App object is changed in place before it
                            // is opened.
                            pluginApp.setDownloadurl(msgUrl);
                        } else {
                            pluginApp.setDownloadurl(pluginApp.getDownloadurl() + msgUrl);
                        }

                        // 跳转链接（跳转链接添加到url后面，跳转appcode则用于判断插件化打开方式)
                        EMMBrowserUtil.openPluginApp(context, pluginApp);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }


        } else if ("6".equals(pubishtype)) {
            // 扩展应用
            if (appByCode != null) {
                Map<String, String> data = null;
                // An empty param, or the literal string "null", sends no data map, so
                // openExtendApp receives null. Otherwise param is put under "uniqueId".
                if (!TextUtils.isEmpty(param) && !TextUtils.equals("null", param)) {
                    data = new HashMap<>();
                    data.put("uniqueId", param);

                }
                EMMThirdpartAppUtil.openExtendApp(context, appByCode, data);

            }

        } else {

            if (appByCode != null) {
                // 轻应用
                EMMBrowserUtil.openLightApp(context, appByCode);
            }
        }

    }

    /**
     *
     * 消息展示：弹出消息框
     * @param context
     * @param title
     * @param content
     * @param messageId
     * @param imsgformat
     */
    public static void showDisplayMsg(final Context context, final String title,
                                      final String content, final String messageId, final String imsgformat) {

        // Nothing is shown for empty content, or when no UI action is configured in the init
        // settings.
        if (TextUtils.isEmpty(content)) {
            return;
        }

        if (EMMInitSettingUtil.getInstance().getInitSettings().getIEMMUIAction() != null) {
            EMMInitSettingUtil.getInstance().getInitSettings().getIEMMUIAction().showMsgDialog(
                    context, title, content,imsgformat, "", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // Confirming dismisses the dialog and marks the message read. For
                            // format "3", the content also opens in the message dialog activity
                            // when one is configured.
                            dialog.dismiss();
                            setReadMsg(context, messageId);

                            // 富文本消息打开详情界面
                            if ("3".equals(imsgformat)) {
                                Class messageDialogActivityClass = EMMInitSettingUtil.getInstance().getInitSettings().getMessageDialogActivityClass();

                                if (messageDialogActivityClass != null) {
                                    Intent intent = new Intent(context, messageDialogActivityClass);
                                    intent.putExtra("title", title);
                                    intent.putExtra("content", content);
                                    intent.putExtra("type", imsgformat);

                                    if (!(context instanceof Activity)) {
                                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                    }

                                    context.startActivity(intent);
                                }
                            }

                        }
                    }, new EMMClickListener() {
                        @Override
                        public void clickLink(DialogInterface dialog, String title, String url) {
                            // A tapped link opens the configured message dialog activity with the
                            // link url as content and type "3", without marking the message read.
                            dialog.dismiss();

                            Class messageDialogActivityClass = EMMInitSettingUtil.getInstance().getInitSettings().getMessageDialogActivityClass();

                            if (messageDialogActivityClass!=null) {
                                Intent intent = new Intent(context, messageDialogActivityClass);
                                intent.putExtra("title", title);
                                intent.putExtra("content", url);
                                intent.putExtra("type", "3");

                                if (!(context instanceof Activity)){
                                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                }

                                context.startActivity(intent);
                            }

                        }
                    }, true);
        }
    }
}
