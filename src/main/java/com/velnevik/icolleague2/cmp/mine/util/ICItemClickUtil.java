/*
 * Routes a clicked item to its target. onICItemClick switches on the item key and does one of four
 * things: calls an activity's launch method, opens an inner app by a fixed code, asks the app
 * store controller to open the app named by appCode, or calls one of the implicit-intent helpers
 * below. Each helper builds an Intent whose action is the current package name plus a fixed
 * suffix, then starts it. Every helper catches and prints any exception, so a missing target
 * produces no visible result.
 */
package com.velnevik.icolleague2.cmp.mine.util;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.Gravity;

import com.velnevik.icolleague2.base.BaseQRCodeZxingActivity;
import com.velnevik.icolleague2.baseutil.DialogUtil;
import com.velnevik.icolleague2.baseutil.InnerAppUtil;
import com.velnevik.icolleague2.cmp.mine.activity.ICTestActivity;
import com.velnevik.icolleague2.cmp.mine.activity.MineAboutActivity;
import com.velnevik.icolleague2.cmp.mine.activity.MineCardActivity;
import com.velnevik.icolleague2.cmp.mine.activity.MineCollectionActivity;
import com.velnevik.icolleague2.cmp.mine.activity.MineFeedbackActivity;
import com.velnevik.icolleague2.cmp.mine.activity.MinePinManaActivity;
import com.velnevik.icolleague2.cmp.mine.activity.MineResetPwdActivity;
import com.velnevik.icolleague2.cmp.mine.activity.MineSoundSetingActivity;
import com.velnevik.icolleague2.cmp.mine.activity.MineSysSettingActivity;
import com.velnevik.icolleague2.utils.AppManagerUtil;
import com.velnevik.icolleague2.utils.CacheUtil;
import com.velnevik.icolleague2.utils.cmp.appstore.AppInfoVo;
import com.velnevik.icolleague2.utils.context.ICContext;

public class ICItemClickUtil {
    
    /**
     * Null or empty keys are ignored. Unknown keys fall to the default branch, which shows a
     * centered toast instead of opening anything. appCode is passed through unchanged to the
     * targets that take one.
     */
    public static void onICItemClick(Context ctx,String key,String appCode){
        if(!TextUtils.isEmpty(key)){
            switch (key){
                // Both userinfo keys open the same contact detail screen for the current user.
                case "icolleague-userinfo":
                case "icolleague-userinfo2":
                    launchICUserInfo(ctx);
                    break;
                case "icolleague-messagesettings":
                    launchICAppStoreMsgPushSet(ctx);
                    break;
                case "icolleague-pay":
                    launchICPay(ctx,appCode);
                    break;
                case "icolleague-test":
                    ICTestActivity.launch(ctx);
                    break;
                case "icolleague-scanner":
                    BaseQRCodeZxingActivity.launch(ctx);
                    break;
                case "icolleague-collection":
                    MineCollectionActivity.luanchCollectionActivity(ctx);
                    break;
                case "icolleague-feedback":
                    MineFeedbackActivity.launch(ctx);
                    break;
                // The settings, PIN management and card screens receive appCode; the other direct
                // launches take only the context.
                case "icolleague-settings":
                    MineSysSettingActivity.launch(ctx, appCode);
                    break;
                case "contact_icolleague2":
                    launchICContactMain(ctx,appCode);
                    break;
                case "chat_icolleague2":
                    launchICChatMain(ctx,appCode);
                    break;
                case "icolleague-msgcenter":
                    launchICMsgCenter(ctx,appCode);
                    break;
                case "step_icolleague2":
                    launchICStep(ctx,appCode);
                    break;
                case "workingcircle_icolleague2":
                    launchICWCMain(ctx,appCode);
                    break;
                case "icolleague-noticesettings":
                    MineSoundSetingActivity.launch(ctx);
                    break;
                case "icolleague-pincode":
                    MinePinManaActivity.launch(ctx,appCode);
                    break;
                case "icolleague-about":
                    MineAboutActivity.launch(ctx);
                    break;
                // The email and cloud disk entries ignore appCode and open inner apps by fixed
                // codes.
                case "email_icolleague2":
                    InnerAppUtil.openInnerAppByCode(ctx, "com.velnevik.icolleague2.jqemail");
                    break;
                case "clouddisk_icolleague2":
                    InnerAppUtil.openInnerAppByCode(ctx, "com.velnevik.icolleague2.clouddisk");

                    break;
                case "icolleague-resetpwd":
                    MineResetPwdActivity.launch(ctx);
                    break;
                case "icolleague-mycard":
                    MineCardActivity.launch(ctx,appCode);
                    break;
                case "ic-app":
                    // Nothing happens when no app store controller is available. Otherwise appCode
                    // is looked up, and whatever comes back is handed to openApp with a null third
                    // argument.
                    if(ICContext.getInstance().getAppStoreController()!=null){
                        AppInfoVo appInfo = ICContext.getInstance().getAppStoreController().queryAppInfoByCode(appCode);

                        ICContext.getInstance().getAppStoreController().openApp(ctx,appInfo,null);
                    }
                    break;

                default:
                    DialogUtil.showCustomToast(ctx, "正在开发，敬请期待！！！", Gravity.CENTER);
                    break;
            }
        }
    }

    /**
     * Opens the contact detail action with the current user's id from CacheUtil under the "userid"
     * extra.
     */
    public static void launchICUserInfo(Context ctx){
        try {
            Intent intent = new Intent();
            // The action is the package name plus a suffix: if getPackageName() returns a.b, the
            // action is "a.b.action.CONTACTS_DETAIL_ACTION". If no activity handles it,
            // startActivity throws, and the catch below swallows the exception.
            intent.setAction(ctx.getPackageName() + ".action.CONTACTS_DETAIL_ACTION");
            intent.putExtra("userid", CacheUtil.getInstance().getUserId());
            ctx.startActivity(intent);
        }catch (Exception e){
            e.printStackTrace();
        }
    }
    /**
     * Opens the chat main screen with appCode as the "title" extra and "back" set to true. The
     * message center, contact, working circle and app store helpers below follow the same shape
     * with different action suffixes.
     */
    public static void launchICChatMain(Context ctx,String appCode){
        try {
            Intent intent = new Intent();
            intent.putExtra("title",appCode);
            intent.putExtra("back",true);
            intent.setAction(ctx.getPackageName() + ".action.CHAT_MAIN_ACTION");
            ctx.startActivity(intent);
        }catch (Exception e){
            e.printStackTrace();
        }
    }
    public static void launchICMsgCenter(Context ctx,String appCode){
        try {
            Intent intent = new Intent();
            intent.putExtra("title",appCode);
            intent.putExtra("back",true);
            intent.setAction(ctx.getPackageName() + ".action.MSG_CENTER_ACTION");
            ctx.startActivity(intent);
        }catch (Exception e){
            e.printStackTrace();
        }
    }
    public static void launchICContactMain(Context ctx,String appCode){
        try {
            Intent intent = new Intent();
            intent.putExtra("title",appCode);
            intent.putExtra("back",true);
            intent.setAction(ctx.getPackageName() + ".action.CONTACT_MAIN_ACTION");
            ctx.startActivity(intent);
        }catch (Exception e){
            e.printStackTrace();
        }
    }
    public static void launchICWCMain(Context ctx,String appCode){
        try {
            Intent intent = new Intent();
            intent.putExtra("title",appCode);
            intent.putExtra("back",true);
            intent.setAction(ctx.getPackageName() + ".action.WC_MAIN_ACTION");
            ctx.startActivity(intent);
        }catch (Exception e){
            e.printStackTrace();
        }
    }
    /**
     * Uses the same title and back extras with the EMM_APPSTORE_MAIN_ACTION suffix.
     */
    public static void launchAppStoreMain(Context ctx,String appCode){
        try {
            Intent intent = new Intent();
            intent.putExtra("title",appCode);
            intent.putExtra("back",true);
            intent.setAction(ctx.getPackageName() + ".action.EMM_APPSTORE_MAIN_ACTION");
            ctx.startActivity(intent);
        }catch (Exception e){
            e.printStackTrace();
        }
    }
    /**
     * Opens the message push settings screen; unlike the helpers that carry a title, it sends no
     * extras.
     */
    public static void launchICAppStoreMsgPushSet(Context ctx){
        try {
            Intent intent = new Intent();
            intent.setAction(ctx.getPackageName() + ".action.APP_MSG_PUSH_SET_ACTION");
            ctx.startActivity(intent);
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Passes appCode as "title" but, unlike the chat and contact helpers, sets no "back" extra.
     */
    public static void launchICPay(Context ctx,String appCode){
        try {
            Intent intent = new Intent();
            intent.putExtra("title",appCode);
            intent.setAction(ctx.getPackageName() + ".action.PAY_ACTION");
            ctx.startActivity(intent);
        }catch (Exception e){
            e.printStackTrace();
        }
    }
    public static void launchICStep(Context ctx,String appCode){
        try {
            // The step screen opens only when AppManagerUtil reports the IC_SETP_SERVICE_OPEN
            // meta-data key as true; otherwise the click does nothing and shows no toast.
            boolean onCreateStreptService = AppManagerUtil.getBooleanMetaDataByKey(ctx,"IC_SETP_SERVICE_OPEN");
            if(onCreateStreptService) {
                Intent intent = new Intent();
                intent.putExtra("title", appCode);
                intent.setAction(ctx.getPackageName() + ".action.JQ_STEP_MAIN_ACTION");
                ctx.startActivity(intent);
            }
        }catch (Exception e){
            e.printStackTrace();
        }
    }
    
}
