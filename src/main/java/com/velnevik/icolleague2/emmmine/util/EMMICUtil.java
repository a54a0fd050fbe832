/*
 * Sends a menu item's url key to an EMM screen or action. onEmmClick switches on fixed keys such
 * as emm-feedback or emm-pin, and most of them start an Activity through its static launch method,
 * with backAppForward as the callback argument. emm-checkupdate runs an update check and shows a
 * dialog when nothing newer is found; emm-message starts an Activity by implicit action; the app
 * keys go to the registered app store controller. Any other key goes to ICItemClickUtil, and a
 * null or empty url does nothing.
 */
package com.velnevik.icolleague2.emmmine.util;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.text.TextUtils;

import com.velnevik.icolleague2.baseutil.BtnUtil;
import com.velnevik.icolleague2.cmp.mine.util.ICItemClickUtil;
import com.velnevik.icolleague2.emmmine.R;
import com.velnevik.icolleague2.emmmine.activity.EMMAboutActivity;
import com.velnevik.icolleague2.emmmine.activity.EMMDeviceApplicationCheckActivity;
import com.velnevik.icolleague2.emmmine.activity.EMMFeedBackActivity;
import com.velnevik.icolleague2.emmmine.activity.EMMMdmActivity;
import com.velnevik.icolleague2.emmmine.activity.EMMMessageSettingActivity;
import com.velnevik.icolleague2.emmmine.activity.EMMMyEquipmentActivity;
import com.velnevik.icolleague2.emmmine.activity.EMMNetWorkCheckActivity;
import com.velnevik.icolleague2.emmmine.activity.EMMOsCheckActivity;
import com.velnevik.icolleague2.emmmine.activity.EMMPhoneTokenActivity;
import com.velnevik.icolleague2.emmmine.activity.EMMPinManagerActivity;
import com.velnevik.icolleague2.emmmine.activity.EMMSanboxFileActivity;
import com.velnevik.icolleague2.emmmine.activity.EMMSecureAccessActivity;
import com.velnevik.icolleague2.emmmine.activity.EMMSecurityIncidentsActivity;
import com.velnevik.icolleague2.emmmine.activity.EMMSecurityPolicyActivity;
import com.velnevik.icolleague2.emmmine.activity.EMMSysSettingActivity;
import com.velnevik.icolleague2.utils.context.ICContext;
import com.velnevik.icolleague2.view.CheckUpdateInfoDialog;

public class EMMICUtil {
    /**
     * backAppForward is passed on unchanged: as each screen's callback, as the title extra for
     * emm-message, and as the app argument for the app keys.
     */
    public static void onEmmClick(Context context, String url, String backAppForward){
        if (!TextUtils.isEmpty(url)) {
            // Keys are matched exactly and case-sensitively.
            switch (url){
                case "emm-checkupdate" :
                    checkEmmUpdate(context);
                    break;
                case "emm-feedback" :
                    launchEMMFeedBack(context,backAppForward);
                    break;
                case "emm-settings" :
                    launchEMMMineSysSetting(context,backAppForward);
                    break;
                case "emm-about" :
                    // About and the device list are the only screens started without the callback
                    // string.
                    launchEMMAbout(context);
                    break;
                case "emm-mydevices" :
                    launchEMMDeviceList(context);
                    break;
                case "emm-oscheck":
                    launchOSCheck(context,backAppForward);
                    break ;
                case "emm-appcheck":
                    launchAPPCheck(context,backAppForward);
                    break ;
                case "emm-safeevent":
                    launchSafeEvent(context, backAppForward);
                    break;
                case "emm-mdmstatus":
                    launchMdmActivity(context, backAppForward);
                    break;
                case "emm-strategy":
                    launchSafetyPolicy(context,backAppForward);
                    break;
                case "emm-sandboxfile":
                    launchSanboxFile(context,backAppForward);
                    break;
                case "emm-pin":
                    launchEMMPIN(context,backAppForward);
                    break;
                case "emm-networkcheck":
                    launchEMMNetworkCheck(context,backAppForward);
                    break;
                case "emm-safeconnect":
                    launchSecureAccess(context,backAppForward);
                    break;
                case "emm-mobiletoken":
                    launchMobileToken(context,backAppForward);
                    break;
                case "emm-messagesettings":
                    launchMessageSetting(context,backAppForward);
                    break;
                case "emm-message":
                    launchEmmMessage(context,backAppForward);
                    break;
                // The browser key's data is its app code, so it opens that app like "emm-app".
                case "emm-browser":
                case "emm-app":
                    // The app store controller may not be registered; in that case these keys do
                    // nothing.
                    if(ICContext.getInstance().getEMMICAppStoreController()!=null){
                        ICContext.getInstance().getEMMICAppStoreController().openApp(context,backAppForward,null);
                    }
                    break;
                // Keys not listed above are handed to the shared IC item click handler, so a new
                // EMM key must be added as a case here to reach an EMM screen.
                default:
                    ICItemClickUtil.onICItemClick(context,url,backAppForward);
            }
        }
    }

    protected static void checkEmmUpdate(final Context context) {
        // A second tap that comes too fast is dropped, so one click starts one update check.
        if (BtnUtil.isFastDoubleClick()){
            return;
        }
        EMMUpdateUtil.checkUpdateAfterLogin(context, new EMMUpdateUtil.CheckUpdateCallback() {
            @Override
            public void updateCallback(boolean isNeedReFresh) {
                // Only the no-update result is handled; when isNeedReFresh is true, nothing is
                // shown here.
                if (!isNeedReFresh) {
                    // 无更新时提示
                    CheckUpdateInfoDialog.Builder builder = new CheckUpdateInfoDialog.Builder(context);
                    builder.setContent(context.getString(R.string.base_label_no_update));
                    builder.setNegativeButton(new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    });
                    // setUpdate(false) builds the dialog in its no-update form, with only the
                    // dismiss button wired here.
                    builder.setUpdate(false);
                    builder.create().show();
                }
            }
        });
    }

    protected static void launchEMMMineSysSetting(Context context, String appCallback) {
        EMMSysSettingActivity.launch(context, appCallback);
    }

    protected static void launchEMMDeviceList(Context context) {
        EMMMyEquipmentActivity.launch(context);
    }

    protected static void launchEMMFeedBack(Context context, String appCallback) {
        EMMFeedBackActivity.launch(context, appCallback);
    }

    protected static void launchAPPCheck(Context context, String appCallback){
        EMMDeviceApplicationCheckActivity.launch(context,appCallback);
    }

    protected static void launchOSCheck(Context context,String appCallback){
        EMMOsCheckActivity.launch(context,appCallback);
    }

    // MDM状态
    protected static void launchMdmActivity(Context context, String appCallback) {
        EMMMdmActivity.launch(context, appCallback);
    }

    // 安全事件
    protected static void launchSafeEvent(Context context, String appCallback) {
        EMMSecurityIncidentsActivity.launch(context, appCallback);
    }

    // 安全策略
    protected static void launchSafetyPolicy(Context context, String appCallback) {
        EMMSecurityPolicyActivity.launch(context, appCallback);
    }

    // 沙盒文件列表
    protected static void launchSanboxFile(Context context, String appCallback) {
        EMMSanboxFileActivity.launch(context, appCallback);
    }

    // 启动pin码设置
    protected static void launchEMMPIN(Context context, String appCallback) {
        EMMPinManagerActivity.launch(context, appCallback);
    }

    // 启动网络检测
    protected static void launchEMMNetworkCheck(Context context, String appCallback) {
        EMMNetWorkCheckActivity.launch(context, appCallback);
    }
    // 安全接入
    protected static void launchSecureAccess(Context context, String appCallback) {
        EMMSecureAccessActivity.launch(context, appCallback);
    }
    // 动态密码
    protected static void launchMobileToken(Context context, String appCallback) {
        EMMPhoneTokenActivity.launch(context, appCallback);
    }

    // 消息隐私设置
    protected static void launchMessageSetting(Context context, String appCallback) {
        EMMMessageSettingActivity.launch(context, appCallback);
    }

    // 消息
    protected static void launchEmmMessage(Context context, String appCallback) {
        try {
            Intent intent = new Intent();
            // The action is prefixed with this app's package name, so it only matches an activity
            // that declares that prefixed action.
            intent.setAction(context.getPackageName() + ".action.EMM_MESSAGE_MAIN_ACTION");
            // The callback string also serves as the title extra for the message screen.
            intent.putExtra("title", appCallback);
            context.startActivity(intent);
        } catch (Exception e) {
            // If no activity handles the action, startActivity throws and the error is only
            // printed.
            e.printStackTrace();
        }
    }

    protected static void launchEMMAbout(Context context) {
        EMMAboutActivity.launch(context);
    }
}
