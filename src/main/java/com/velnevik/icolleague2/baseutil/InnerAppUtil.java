package com.velnevik.icolleague2.baseutil;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.velnevik.icolleague2.utils.CacheUtil;
import com.velnevik.icolleague2.utils.cmp.appstore.AppInfoVo;
import com.velnevik.icolleague2.utils.context.ICContext;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 *
 *功能描述：内部应用 跳转工具类
 */
public class InnerAppUtil {


    /**
     * Uses datatype as a key into the JSON object strJson and returns its string value. Empty
     * JSON, an empty key, a missing key or unparsable JSON all give "". For example, datatype "a"
     * with {"a":"red"} gives "red".
     */
    public static String getTopStyle(String datatype,String strJson) {
        String tag = "";
        if(TextUtils.isEmpty(strJson))
            return tag;

        try{
            String type = datatype;
            if(TextUtils.isEmpty(type))
                return tag;

            JSONObject obj = new JSONObject(strJson);
            if(obj.has(type)){
                tag = obj.getString(type);
            }
        }catch (Exception e){
            e.printStackTrace();
        }
        return tag;
    }


    /**
     * Splits on "&" and then "=", keeping only pieces that give exactly two parts, so
     * "module=X&k=a=b&flag" keeps only module. A later duplicate key overwrites an earlier one.
     * Returns "" when the input is empty or the key is absent or maps to an empty value.
     */
    private static String getValueByKeyFromString(String addString, String key){
        Map<String, String> value = new HashMap<>();
        if(!TextUtils.isEmpty(addString)){
            String [] a = addString.split("&");
            for(String item : a){
                String [] b = item.split("=");
                if(b.length == 2)
                    value.put(b[0], b[1]);
            }
            if(!TextUtils.isEmpty(value.get(key)))
                return value.get(key);
        }
        return "";
    }


    public static void openInnerAppByCode(Context context, String appCode){
        openInnerAppByCode(context, appCode, null);
    }

    public static void openInnerAppByCode(Context context, String appCode, Map<String, String> extraValue){
        openInnerAppByCode(context, appCode, extraValue, 0);
    }

    /**
     * Resolves appCode to the app's install URL and passes it to openInnerAppByKeyword with an
     * empty push tag. Nothing happens when the controller, the app record or its URL is missing. A
     * requestCode of 0, as the shorter overloads pass, means no result is requested.
     */
    public static void openInnerAppByCode(Context context, String appCode, Map<String, String> extraValue, int requestCode){
        try {
            String innerUrl = "";
            if (ICContext.getInstance().getAppStoreController() != null) {
                AppInfoVo appInfoVo = ICContext.getInstance().getAppStoreController().queryAppInfoByCode(appCode);
                if (appInfoVo != null) {
                    innerUrl = appInfoVo.getInstallUrl();
                }
            }
            if(!TextUtils.isEmpty(innerUrl))
                openInnerAppByKeyword(context, innerUrl, "", extraValue, requestCode);
        }catch(Exception e){
            e.printStackTrace();
        }
    }


    /**
     * 根据关键字和Pushtag 启动内部应用 并传参
     */

    public static void openInnerAppByKeyword(Context context, String keyWord, String pushTag){
        openInnerAppByKeyword(context, keyWord, pushTag, null, 0);
    }

    public static void openInnerAppByKeyword(Context context, String keyWord, String pushTag, int requestCode){
        openInnerAppByKeyword(context, keyWord, pushTag, null, requestCode);
    }

    public static void openInnerAppByKeyword(Context context, String keyWord, String pushTag, Map<String, String> extraValue){
        openInnerAppByKeyword(context, keyWord, pushTag, extraValue, 0);
    }


    /**
     * 根据关键字和Pushtag 启动内部应用 并传参
     */
    public static void openInnerAppByKeyword(Context context, String keyWord, String pushTag, Map<String, String> extraValue, int requestCode){
        try {
            if(!TextUtils.isEmpty(keyWord)) {
                // ic-services URLs are built into an Intent here. When requestCode is positive,
                // the context must be an Activity for startActivityForResult; otherwise the cast
                // throws, and the exception is only printed.
                if(keyWord.startsWith("ic-services://")){  //新模式打开  startActivityForResult
                    Intent intent = getInnerInntentByUrl(context, keyWord, pushTag, extraValue);
                    if(intent != null){
                        if(requestCode > 0)
                            ((Activity)context).startActivityForResult(intent, requestCode);
                        else
                            context.startActivity(intent);
                    }
                }
                else{
                    // Any other keyword is treated as a plugin keyword. keyWord becomes the switch
                    // key and pushTag the proxy tag, and only the "uniqueId" entry of extraValue
                    // is forwarded as the extra detail.
                    String action = null;
                    if (extraValue != null)
                        action = extraValue.get("uniqueId");
                    startActivityIntentByKeywordBak(context, keyWord, pushTag, action);
                }
            }
        }catch (Exception e){
            e.printStackTrace();
        }
    }


    /**
     * Returns null when the controller or the app record is missing. Otherwise the result comes
     * from getInnerInntentByUrl, which can itself be null for an unknown module.
     */
    public static Intent getInnerInntentByAppCode(Context context, String appCode) {
        if (ICContext.getInstance().getAppStoreController() != null) {
            AppInfoVo appInfoVo = ICContext.getInstance().getAppStoreController().queryAppInfoByCode(appCode);
            if (appInfoVo != null)
                return getInnerInntentByUrl(context, appInfoVo.getInstallUrl(), "", null);
        }
        return null;
    }

    /**
     * Same lookup as the overload above, but it forwards extraValue, which also changes the action
     * chosen for the cloud disk and mail modules.
     */
    public static Intent getInnerInntentByAppCode(Context context, String appCode, Map<String, String> extraValue) {
        if (ICContext.getInstance().getAppStoreController() != null) {
            AppInfoVo appInfoVo = ICContext.getInstance().getAppStoreController().queryAppInfoByCode(appCode);
            if (appInfoVo != null)
                return getInnerInntentByUrl(context, appInfoVo.getInstallUrl(), "", extraValue);
        }
        return null;
    }

    public static Intent getInnerInntentByUrl(Context context, String url, String pushTag, Map<String, String> extraValue){
        Intent intent = new Intent();
        if(!TextUtils.isEmpty(url) && url.startsWith("ic-services://")){
            String str = url.substring("ic-services://".length(), url.length());
            String module = getValueByKeyFromString(str, "module");

            if(extraValue != null){
                for(Map.Entry<String, String> entry : extraValue.entrySet()) {
                    if(!TextUtils.isEmpty(entry.getKey()) && !TextUtils.isEmpty(entry.getValue()))
                        intent.putExtra(entry.getKey(), entry.getValue());
                }
            }

            // module cannot be null here, because the parser returns "" on a miss; that value
            // falls to default and yields null.
            switch(module){
                case "CustomerCloudDisk":
                    intent.putExtra("scheme", getValueByKeyFromString(str, "scheme"));
                    intent.putExtra("serverip", getValueByKeyFromString(str, "serverip"));
                    intent.putExtra("port", getValueByKeyFromString(str, "port"));
                    try {
                        intent.putExtra("apikey", getValueByKeyFromString(str, "apikey"));
                        intent.putExtra("apisecret", getValueByKeyFromString(str, "apisecret"));
                    }catch (Exception e){
                        e.printStackTrace();
                    }

                    // Passing any extraValue map, even an empty one, selects the file-choice
                    // screen instead of the main cloud disk screen.
                    if(extraValue != null)
                        intent.setAction(context.getPackageName() + ".action.CLOUDDISK_CHOICE_FILE_ACTION");
                    else
                        intent.setAction(context.getPackageName() + ".action.CLOUDDISK_MAIN_ACTION");
                    break;
                case "CustomerMail":    //第三方邮件模块
                    intent.putExtra("scheme", getValueByKeyFromString(str, "scheme"));
                    intent.putExtra("serverip", getValueByKeyFromString(str, "serverip"));
                    intent.putExtra("port", getValueByKeyFromString(str, "port"));
                    intent.putExtra("keyCode", getValueByKeyFromString(str, "keyCode"));
                    // Only the exact text "true" sets encryptData; any other value, including a
                    // missing key, gives false.
                    intent.putExtra("encryptData", TextUtils.equals(getValueByKeyFromString(str, "encryptData"), "true"));

                    // With no map, the list opens. A map without uniqueId opens the editor only
                    // when type is "send". A uniqueId opens the detail screen.
                    if(extraValue == null) {
                        intent.setAction(context.getPackageName() + ".action.EMAIL_LIST_ACTION");
                    }
                    else if(TextUtils.isEmpty(extraValue.get("uniqueId"))) {
                        if(TextUtils.equals(extraValue.get("type"), "send"))
                            intent.setAction(context.getPackageName() + ".action.EMAIL_EDIT_ACTION");
                        else
                            intent.setAction(context.getPackageName() + ".action.EMAIL_LIST_ACTION");
                    }   //邮件详情
                    else
                        intent.setAction(context.getPackageName() + ".action.EMAIL_DETAIL_ACTION");

                    intent.putExtra("username", CacheUtil.getInstance().getUserName());
                    intent.putExtra("tokenId", CacheUtil.getInstance().getToken());
                    intent.putExtra("deviceId", CacheUtil.getInstance().getDeviceID());
                    intent.putExtra("url", "/icolleague-web/inner/gateway/auth");
                    if (!TextUtils.isEmpty(pushTag)) {
                        // The push tag becomes a String array split on ";", for example "a;b"
                        // gives ["a","b"].
                        String[] proxy_key = pushTag.split(";");
                        intent.putExtra("proxy-key", proxy_key);
                    }
                    break;
                case "SafeMail":     //di内邮

                    intent.setClassName(context, "com.velnevik.email.activity.Welcome");

                    break;
                default:
                    intent = null;
                    break;
            }
        }
        return intent;
    }


    /**
     *
     * 启动插件
     *
     * @param pushTag 插件关键字
     * @return 关键字未知时返回 false
     */
    public static boolean startActivityIntentByKeywordBak(Context context, String pushTag, String proxy_tag, String action_extend_info) {
        // Returns true for an empty keyword without starting anything and false only for an
        // unrecognised keyword. The xiaoyu case also returns true without a launch. Here pushTag
        // is the keyword and proxy_tag the ";"-separated proxy list.
        if (TextUtils.equals(pushTag, ""))
            return true;

        Intent intent = new Intent();
        switch (pushTag) {
            case "velnevik.pluginapp.thirdemail":      //第三方邮件
                intent.setAction(context.getPackageName() + ".action.EMAIL_INIT_ACTION");
                intent.putExtra("username", CacheUtil.getInstance().getUserName());
                intent.putExtra("tokenId", CacheUtil.getInstance().getToken());
                intent.putExtra("deviceId", CacheUtil.getInstance().getDeviceID());
                intent.putExtra("url", "/icolleague-web/inner/gateway/auth");
                if (!TextUtils.isEmpty(proxy_tag)) {
                    String[] proxy_key = proxy_tag.split(";");
                    intent.putExtra("proxy-key", proxy_key);
                }
                context.startActivity(intent);
                break;

            case "velnevik.pluginapp.email":           //di内邮
                //邮箱首页
                intent.setClassName(context, "com.velnevik.email.activity.Welcome");
                context.startActivity(intent);
                break;

            case "velnevik.pluginapp.exchangemail":           //Exchange邮箱
                //邮箱首页
                if (!TextUtils.isEmpty(action_extend_info)) {
                    // Spaces in the id are turned into "+" before it is passed on, so "ab c"
                    // becomes "ab+c".
                    intent.putExtra("uniqueId", action_extend_info.replaceAll(" ", "+"));
                }
                intent.setAction(context.getPackageName() + ".action.EXCHANGE_EMAIL_INIT_ACTION");
                context.startActivity(intent);
                break;

            case "velnevik.pluginapp.clouddisk":       //移动云盘
                intent.setAction(context.getPackageName() + ".action.CLOUDDISK_INIT_ACTION");
                context.startActivity(intent);
                break;

            case "velnevik.pluginapp.xiaoyu":          //小雨

                break;
            case "velnevik.pluginapp.exchangemail.schedule":    //exchange服务号

                if (!TextUtils.isEmpty(action_extend_info)) {
                    intent.putExtra("uniqueId", action_extend_info.replaceAll(" ", "+"));
                    intent.putExtra("fromPush", true);//Exchange服务号消息 打开详情
                }
                intent.setAction(context.getPackageName() + ".action.SCHEDULE_DETAIL_ACTION");
                context.startActivity(intent);
                break;
            default:
                return false;
        }
        return true;
    }


    /**
     * 根据关键字生成内部应用的 Intent
     */
    public static Intent getIntentByKeyword(Context context, String keyWord) {
        // Only builds the Intent and never starts it. Third-party mail, cloud disk and
        // unrecognised keywords return an Intent with no target set rather than null.
        Intent intent = new Intent();
        if (!TextUtils.equals(keyWord, "")) {
            switch (keyWord) {
                case "velnevik.pluginapp.email":           //di内邮
                    try {
                        //邮箱首页
                        intent.setClassName(context, "com.velnevik.email.activity.Welcome");
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    break;

                case "velnevik.pluginapp.exchangemail":           //Exchange邮箱
                    try {
                        //邮箱首页
                        intent.setAction(context.getPackageName() + ".action.XMAS_EMAIL_MAIN_ACTION");
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    break;

                case "velnevik.pluginapp.thirdemail":      //第三方邮件
                case "velnevik.pluginapp.clouddisk":       //移动云盘
                    break;

            }
        }
        return intent;
    }


}
