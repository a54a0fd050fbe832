package com.velnevik.icolleague2.emmmine.util;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import com.lanretia.appstore.EMMAppStoreUtil;
import com.lanretia.appstore.callback.AppStoreBaseCallback;
import com.lanretia.appstore.entity.AppType;
import com.lanretia.appstore.entity.AppUpdateInfo;
import com.lanretia.appstore.response.AppStoreListResponse;
import com.lanretia.appstore.response.UpdateResponse;
import com.lanretia.appstore.utils.AppStoreContants;
import com.lanretia.appstore.utils.AppStoreDataUtil;
import com.lanretia.appstore.utils.MyAccessibilityUtils;
import com.lanretia.base.dexter.MultiplePermissionsReport;
import com.lanretia.base.dexter.PermissionToken;
import com.lanretia.base.dexter.listener.PermissionRequest;
import com.lanretia.base.dexter.listener.multi.CompositeMultiplePermissionsListener;
import com.lanretia.base.dexter.listener.multi.MultiplePermissionsListener;
import com.lanretia.base.entity.App;
import com.lanretia.base.entity.WebGatewaySet;
import com.lanretia.base.util.EMMActivityManagerUtil;
import com.lanretia.base.util.EMMInitSettingUtil;
import com.lanretia.base.util.EMMLoginDataUtil;
import com.lanretia.base.util.EMMModuleControlManager;
import com.lanretia.base.util.PackageUtil;
import com.lanretia.base.util.SecureCheckUtil;
import com.lanretia.base.util.VirtualAppPackageUtil;
import com.lanretia.config.util.ConfigInfoUtils;
import com.lanretia.config.util.ServerConfig;
import com.lanretia.https.util.EMMSessionManager;
import com.lanretia.log.DebugLogger;
import com.lanretia.mdm.DeviceState;
import com.lanretia.mdm.MDMUtils;
import com.lanretia.pin.service.PINManager;
import com.lanretia.sandbox.EMMInternalUtil;
import com.lanretia.sandbox.util.SecureKeyManagerUtil;
import com.lanretia.secure.policy.EMMPolicyUtil;
import com.lanretia.secure.policy.entity.PolicyType;
import com.lanretia.secure.policy.util.EMMAutoFillInUtil;
import com.lanretia.sso.SSOUtil;
import com.lanretia.sso.callback.SSOCallback;
import com.lanretia.vpnservice.EMMVpnServiceUtil;
import com.lanretia.vpnservice.callback.EMMVpnCallback;
import com.lanretia.watermark.EMMWatermarkUtil;
import com.lanretia.watermark.entity.Watermark;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.velnevik.icolleague2.baseutil.BtnUtil;
import com.velnevik.icolleague2.baseutil.DialogUtil;
import com.velnevik.icolleague2.baseutil.InnerAppUtil;
import com.velnevik.icolleague2.emmmine.R;
import com.velnevik.icolleague2.emmmine.activity.EMMLoadingAppActivity;
import com.velnevik.icolleague2.emmmine.activity.EMMPhoneTokenActivity;
import com.velnevik.icolleague2.emmmine.activity.EMMQRCodeZbarActivity;
import com.velnevik.icolleague2.emmmine.dexter.Dexter;
import com.velnevik.icolleague2.utils.CacheUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class EMMThirdpartAppUtil {
    /**
     * Sign-on ids of the app being launched, each mapped to its token or to "" while still
     * pending. dealSSotoken replaces it with a fresh map on each launch that has ids, getSSOToken
     * fills it through its callbacks, and the finished map is serialized and then set back to
     * null.
     */
    public static Map<String, String> isaidsMap = null;
    /**
     * Built once, when the class loads, from the host package name. The launch uses
     * RECEIVE_EMM_DATA when it carries no message and RECEIVE_EMM_MESSAGE otherwise; the same
     * string serves as the action that getClassName resolves and as the action of the launch
     * Intent.
     */
    public static final String RECEIVE_EMM_DATA = EMMInternalUtil.getEMMPackageName() + ".thirdparty.RECEIVE_EMM_DATA";
    public static final String RECEIVE_EMM_MESSAGE = EMMInternalUtil.getEMMPackageName() + ".thirdparty.RECEIVE_EMM_MESSAGE";

    /**
     * Reads one value from a "key=value&key=value" string. For example, "module=SafeMail&port=443"
     * with key "port" gives "443". An item that does not split into exactly two parts on "=" is
     * dropped, so "flag" and "a=b=c" are ignored, and a later duplicate key overwrites an earlier
     * one. A null or empty input, a missing key or an empty value all give "" and never null,
     * which lets callers switch on or compare the result directly.
     */
    private static String getValueByKeyFromString(String str, String key) {
        Map<String, String> querymap = new HashMap<>();
        if (!TextUtils.isEmpty(str)) {
            String[] items = str.split("&");
            for (String item : items) {
                String[] values = item.split("=");
                if (values.length == 2) {
                    querymap.put(values[0], values[1]);
                }
            }
            if (!TextUtils.isEmpty(querymap.get(key))) {
                return querymap.get(key);
            }
        }
        return "";
    }

    public static void openExtendApp(final Context context, App app, Map<String, String> sendDataMap) {
        boolean canGoOn = EMMPolicyUtil.getInstance(context).notOpenWithSecpolicy(app.getAppcode(), app.getAppname());
        if (!canGoOn) {
            Toast.makeText(context, "禁止使用当前应用!", Toast.LENGTH_SHORT).show();
            return;
        }

        String taccessaddress = app.getDownloadurl();
        try {
            // An empty or null download URL gives no module and no keyword, so the method returns
            // without any message.
            if (TextUtils.isEmpty(taccessaddress))
                return;
            if (taccessaddress.startsWith("emm-services://")) {
                String extendquery = taccessaddress.substring("emm-services://".length(), taccessaddress.length());
                String emmservice = getValueByKeyFromString(extendquery, "module");
                Intent intent = new Intent();
                // A URL without a module gives "", which matches no case, and an unknown module
                // name matches none either, so in both cases nothing opens and no message is
                // shown.
                switch (emmservice) {
                    case "SafeMail":
                        // The watermark setup runs only when the host package has a watermark
                        // policy. The classes that the mail control asks to be watermarked are
                        // then appended after those already registered, and an exception here is
                        // logged without stopping the launch.
                        Watermark watermarkPolicy = EMMPolicyUtil.getInstance(context).getWatermark(context.getPackageName(), PolicyType.WATERWARK.getValue());
                        if (watermarkPolicy != null) {
                            try {
                                if (EMMModuleControlManager.getInstance().getEmailControl() != null) {
                                    Class[] classes = EMMModuleControlManager.getInstance().getEmailControl().getNeedCreateWatermarkClass();
                                    if (classes != null && classes.length > 0) {
                                        Class[] originClasses = EMMWatermarkUtil.getInstance().getSettings().getNeedWattermarkClass();
                                        if (originClasses != null && originClasses.length > 0) {
                                            // For example, with 2 registered classes and 3 mail
                                            // classes the new array has 5 slots: indexes 0–1 keep
                                            // the old classes and indexes 2–4 take the mail
                                            // classes at i + 2.
                                            Class[] classes1 = new Class[originClasses.length + classes.length];
                                            for (int i = 0; i < originClasses.length; i++) {
                                                classes1[i] = originClasses[i];
                                            }
                                            for (int i = 0; i < classes.length; i++) {
                                                classes1[i + originClasses.length] = classes[i];
                                            }
                                            EMMWatermarkUtil.getInstance().getSettings().setNeedWattermarkClass(classes1);
                                        } else {
                                            EMMWatermarkUtil.getInstance().getSettings().setNeedWattermarkClass(classes);
                                        }
                                    }
                                }
                            } catch (Exception e) {
                                DebugLogger.log(3, "openThirdpartApp", "watermark: " , e);
                            }
                        }

                        // The two-argument setClassName takes the package from the context, so the
                        // activity must live inside the host app.
                        intent.setClassName(context, "com.velnevik.email.activity.Welcome");
                        // Starting an activity from a context that is not an Activity requires
                        // FLAG_ACTIVITY_NEW_TASK; without it the platform throws, and the outer
                        // catch ends the launch.
                        if (!(context instanceof Activity)) {
                            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        }
                        // Only entries whose key and value are both non-empty are copied. They are
                        // added last, so in the cases that set extras first a caller key such as
                        // "username" replaces the value set above.
                        if (sendDataMap != null) {
                            for (Map.Entry<String, String> entry : sendDataMap.entrySet()
                                    ) {
                                if (!TextUtils.isEmpty(entry.getKey()) && !TextUtils.isEmpty(entry.getValue()))
                                    intent.putExtra(entry.getKey(), entry.getValue());
                            }
                        }
                        context.startActivity(intent);
                        break;

                    case "SafeMailViaTunnel":

                        // The watermark class merge repeats the SafeMail case step for step: the
                        // mail control's classes are appended after the registered ones only when
                        // a host watermark policy exists.
                        Watermark watermarkPolicy2 = EMMPolicyUtil.getInstance(context).getWatermark(context.getPackageName(), PolicyType.WATERWARK.getValue());
                        if (watermarkPolicy2 != null) {
                            try {
                                if (EMMModuleControlManager.getInstance().getEmailControl() != null) {
                                    Class[] classes = EMMModuleControlManager.getInstance().getEmailControl().getNeedCreateWatermarkClass();
                                    if (classes != null && classes.length > 0) {
                                        Class[] originClasses = EMMWatermarkUtil.getInstance().getSettings().getNeedWattermarkClass();
                                        if (originClasses != null && originClasses.length > 0) {
                                            Class[] classes1 = new Class[originClasses.length + classes.length];
                                            for (int i = 0; i < originClasses.length; i++) {
                                                classes1[i] = originClasses[i];
                                            }
                                            for (int i = 0; i < classes.length; i++) {
                                                classes1[i + originClasses.length] = classes[i];
                                            }
                                            EMMWatermarkUtil.getInstance().getSettings().setNeedWattermarkClass(classes1);
                                        } else {
                                            EMMWatermarkUtil.getInstance().getSettings().setNeedWattermarkClass(classes);
                                        }
                                    }
                                }
                            } catch (Exception e) {
                                DebugLogger.log(3, "openThirdpartApp", "watermark: " , e);
                            }
                        }
                        // An implicit action prefixed with the host package name, so only a
                        // component that declares this exact action can receive it.
                        intent.setAction(context.getPackageName() + ".action.EXCHANGE_EMAIL_INIT_ACTION");
                        if (!(context instanceof Activity)) {
                            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        }
                        intent.putExtra("username", EMMInternalUtil.getUsername(context));
                        intent.putExtra("tokenId", EMMInternalUtil.getToken(context));
                        intent.putExtra("deviceId", EMMInternalUtil.getDeviceID(context));
                        // The fixed identity-check path is sent as "url"; scheme, server and port
                        // come from the query and are "" when absent.
                        intent.putExtra("url", "/emm-core/securityController/validateIdentityReturnInfo.json");
                        intent.putExtra("scheme", getValueByKeyFromString(extendquery, "scheme"));
                        intent.putExtra("serverip", getValueByKeyFromString(extendquery, "serverip"));
                        intent.putExtra("port", getValueByKeyFromString(extendquery, "port"));

                        // For a gateway-type app a single-element array is sent, holding the key
                        // of the first gateway entry flagged "1", or "" when no entry is flagged.
                        // Every other type sends all identity keys in list order and sends no
                        // "proxy-key" when the list is empty. A null gateway list throws here, and
                        // the outer catch ends the launch.
                        if (AppStoreContants.NETWORK_TYPE_GATEWAY.equals(app.getGatewaytype())) {//网关
                            String key = "";
                            for (WebGatewaySet webGatewaySet : app.getWebgatewayset()) {
                                if ("1".equals(webGatewaySet.getIforwardkeyword())) {
                                    key = webGatewaySet.getStridentitykey();
                                    break;
                                }
                            }
                            String[] gatewaykeys = new String[]{key};
                            intent.putExtra("proxy-key", gatewaykeys);
                        } else {
                            int count = app.getWebgatewayset().size();
                            String[] gatewaykeys = null;
                            if (count > 0) {
                                gatewaykeys = new String[count];
                                for (int i = 0; i < count; i++) {
                                    gatewaykeys[i] = app.getWebgatewayset().get(i).getStridentitykey();
                                }
                                intent.putExtra("proxy-key", gatewaykeys);
                            }
                        }
                        if (sendDataMap != null) {
                            for (Map.Entry<String, String> entry : sendDataMap.entrySet()
                                    ) {
                                if (!TextUtils.isEmpty(entry.getKey()) && !TextUtils.isEmpty(entry.getValue()))
                                    intent.putExtra(entry.getKey(), entry.getValue());
                            }
                        }
                        context.startActivity(intent);
                        break;
                    // The action depends only on whether sendDataMap is null: any map, even an
                    // empty one, selects the file-choice action, and only null selects the init
                    // action.
                    case "CustomerCloudDisk":
                        intent.putExtra("scheme", getValueByKeyFromString(extendquery, "scheme"));
                        intent.putExtra("serverip", getValueByKeyFromString(extendquery, "serverip"));
                        intent.putExtra("port", getValueByKeyFromString(extendquery, "port"));
                        if (sendDataMap != null) {
                            intent.setAction(context.getPackageName() + ".action.CLOUDDISK_CHOICE_FILE_ACTION");
                        } else {
                            intent.setAction(context.getPackageName() + ".action.CLOUDDISK_INIT_ACTION");
                        }
                        if (!(context instanceof Activity)) {
                            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        }
                        intent.putExtra("username", EMMInternalUtil.getUsername(context));
                        intent.putExtra("tokenId", EMMInternalUtil.getToken(context));
                        intent.putExtra("deviceId", EMMInternalUtil.getDeviceID(context));
                        intent.putExtra("url", "/emm-core/securityController/validateIdentityReturnInfo.json");
                        intent.putExtra("scheme", getValueByKeyFromString(extendquery, "scheme"));
                        intent.putExtra("serverip", getValueByKeyFromString(extendquery, "serverip"));
                        intent.putExtra("port", getValueByKeyFromString(extendquery, "port"));
                        try {
                            // apikey and apisecret are read from the query and become "" when they
                            // are absent.
                            intent.putExtra("apikey", getValueByKeyFromString(extendquery, "apikey"));
                            intent.putExtra("apisecret", getValueByKeyFromString(extendquery, "apisecret"));
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        // The gateway keys follow the same rule as in the tunnel mail case: one
                        // flagged key for gateway apps, otherwise every key, and no extra for an
                        // empty list.
                        String[] gatewaykeys = null;
                        if (AppStoreContants.NETWORK_TYPE_GATEWAY.equals(app.getGatewaytype())) {//网关
                            String key = "";
                            for (WebGatewaySet webGatewaySet : app.getWebgatewayset()) {
                                if ("1".equals(webGatewaySet.getIforwardkeyword())) {
                                    key = webGatewaySet.getStridentitykey();
                                    break;
                                }
                            }
                            gatewaykeys = new String[]{key};
                            intent.putExtra("proxy-key", gatewaykeys);
                        } else {
                            int count = app.getWebgatewayset().size();
                            if (count > 0) {
                                gatewaykeys = new String[count];
                                for (int i = 0; i < count; i++) {
                                    gatewaykeys[i] = app.getWebgatewayset().get(i).getStridentitykey();
                                }
                                intent.putExtra("proxy-key", gatewaykeys);
                            }
                        }
                        if (sendDataMap != null) {
                            for (Map.Entry<String, String> entry : sendDataMap.entrySet()
                                    ) {
                                if (!TextUtils.isEmpty(entry.getKey()) && !TextUtils.isEmpty(entry.getValue()))
                                    intent.putExtra(entry.getKey(), entry.getValue());
                            }
                        }
                        context.startActivity(intent);
                        break;
                    case "DocumentFolder":
                        // Only the app code com.lanretia.files opens the document manager. The activity
                        // is loaded by name. If that class is absent, ClassNotFoundException
                        // reaches the outer catch and nothing opens.
                        if ("com.lanretia.files".equals(app.getAppcode())) {
                            Class<?> clazz = null;
                            clazz = Class.forName("com.velnevik.icolleague2.emmmine.activity.EMMPublishDocumentManageActivity");
                            Intent documentFolderIntent = new Intent(context, clazz);
                            context.startActivity(documentFolderIntent);
                        }
                        break;
                    // Asks for confirmation first. On confirm, the handler closes the tracked
                    // activities, kills virtual apps when a virtual-app control exists, and
                    // finally ends every process through killAppProcess, so that call has to come
                    // last. Cancel only dismisses the dialog.
                    case "SafeQuit":
                        EMMDialog.showActionDialog(context, context.getString(R.string.emm_appstore_safe_quit), "", "", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                                EMMActivityManagerUtil.getInstance().finishAllActivity();
                                if (null != EMMModuleControlManager.getInstance().getAppVirtualControl()) {
                                    EMMModuleControlManager.getInstance().getAppVirtualControl().killAllApps();
                                }
                                killAppProcess(context);
                            }
                        }, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                            }
                        }, false);
                        break;
                    case "DynamicPasscode":
                        // No FLAG_ACTIVITY_NEW_TASK is added here, so a context that is not an
                        // Activity makes startActivity throw into the outer catch.
                        Intent loginIntent = new Intent(context, EMMPhoneTokenActivity.class);
                        context.startActivity(loginIntent);
                        break;
                    case "EmmMine":
                        // The mine screen opens only when the cache reports a logged-in user;
                        // otherwise a toast asks for a restart.
                        if (!CacheUtil.getInstance().isICLogin()) {
                            Toast.makeText(context, "用户信息异常,请重启应用", Toast.LENGTH_SHORT).show();
                        } else {
                            intent.setAction(context.getPackageName() + ".action.EMM_MINE_ALL_ACTION");
                            context.startActivity(intent);
                        }
                        break;
                    // Recognised but performs no action.
                    case "FileManager":
                        break;
                    case "QRcode":

                        // A quick second tap returns at once, and a camera disabled through device
                        // management shows a dialog before any permission request.
                        if (BtnUtil.isFastDoubleClick()) return;
                        if (MDMUtils.getCameraDisabled()) {
                            EMMDialog.showDialog(context, context.getResources().getString(R.string.camera_not_available));
                            return;
                        }
                        // The cast requires an Activity context; any other context throws
                        // ClassCastException, which the outer catch swallows. Once the camera
                        // permission is granted the scanner opens; a denial shows a help dialog
                        // whose button opens this app's system settings page.
                        Dexter.withActivity((Activity) context)
                                .withPermissions("android.permission.CAMERA")
                                .withListener(new CompositeMultiplePermissionsListener(
                                        new MultiplePermissionsListener() {
                                            @Override
                                            public void onPermissionsChecked(MultiplePermissionsReport report) {
                                                if (report.areAllPermissionsGranted()) {
                                                    try {
                                                        Intent mIntent = new Intent(context, EMMQRCodeZbarActivity.class);
                                                        context.startActivity(mIntent);
                                                    } catch (Exception e) {
                                                        DebugLogger.log( 3, EMMThirdpartAppUtil.class.getSimpleName(), e);
                                                        e.printStackTrace();
                                                    }
                                                } else {
                                                    //When a permission is denied,guide the user to open permissions
                                                    EMMDialog.showDialog(context, context.getString(R.string.string_help_text),
                                                            new DialogInterface.OnClickListener() {
                                                                @Override
                                                                public void onClick(DialogInterface dialog, int which) {
                                                                    dialog.dismiss();
                                                                    // The "package:" URI names this host app, so the
                                                                    // settings screen shown is its own details page,
                                                                    // where the user can grant the camera permission.
                                                                    Intent localIntent = new Intent("android.settings.APPLICATION_DETAILS_SETTINGS", Uri.parse("package:" + context.getPackageName()));
                                                                    localIntent.addCategory(Intent.CATEGORY_DEFAULT);
                                                                    localIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                                                    context.startActivity(localIntent);
                                                                }
                                                            });
                                                }
                                            }

                                            @Override
                                            public void onPermissionRationaleShouldBeShown(List<PermissionRequest> permissions, PermissionToken token) {
                                                // Continues the request at once, without first
                                                // showing the user any rationale.
                                                token.continuePermissionRequest();
                                            }
                                        }))
                                .check();
                        break;
                }
            } else {
                // Addresses without the prefix are handed to InnerAppUtil as keywords, with both
                // extra arguments null.
                InnerAppUtil.openInnerAppByKeyword(context, taccessaddress, null, null);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 根据包名判断第三方应用是否需要验证
     *
     * @param context
     */

    public void verifyThirdpartAppFormThridparty(Context context) {
        if (null != EMMInitSettingUtil.getInstance().getThirdpartDatas()) {
            String packageName = EMMInitSettingUtil.getInstance().getThirdpartDatas().get("thirdpart_package_name");
            EMMInitSettingUtil.getInstance().setThirdpartDatas(null);
            List<App> allApplist = AppStoreDataUtil.getAppStoreLists(context);
            if (null == allApplist || allApplist.isEmpty()) {
                return;
            } else {
                App app = null;
                for (App item : allApplist
                        ) {
                    if (item.getAppcode().equals(packageName)) {
                        app = item;
                        break;
                    }
                }
                openThirdpartApp(context, app, null, null);
            }
        }
    }

    /**
     * For VPN-type apps the package is added to the VPN interception list and the VPN is started
     * first, and the app opens only from onSuccess; onFail does nothing, so a failed VPN start
     * leaves the app closed with no message. Other gateway types go straight to the four-argument
     * overload, which checks the policy again.
     */
    public static void openThirdpartApp(final Context context, final App thirdpartApp, final String msg) {
        if (!EMMPolicyUtil.getInstance(context).notOpenWithSecpolicy(thirdpartApp.getAppcode(), thirdpartApp.getAppname())) {
            Toast.makeText(context, "禁止使用当前应用!", Toast.LENGTH_SHORT).show();
            return;
        }
        if (TextUtils.equals(thirdpartApp.getGatewaytype(), AppStoreContants.NETWORK_TYPE_VPN)) {
            EMMVpnServiceUtil.getInstance().addInterceptApp(thirdpartApp.getAppcode());
            EMMVpnServiceUtil.getInstance().startVpn(context, new EMMVpnCallback() {
                @Override
                public void onSuccess() {
                    openThirdpartApp(context, thirdpartApp, msg, null);
                }

                @Override
                public void onFail() {

                }
            });
        } else {
            openThirdpartApp(context, thirdpartApp, msg, null);
        }
    }

    /**
     * 打开独立应用
     *
     * @param context
     * @param thirdpartApp
     */
    public static void openIndependentApp(Context context, App thirdpartApp) {
        if (!EMMPolicyUtil.getInstance(context).notOpenWithSecpolicy(thirdpartApp.getAppcode(), null)) {
            Toast.makeText(context, "禁止使用当前应用!", Toast.LENGTH_SHORT).show();
            return;
        }
        //打开设备管理器激活验证，判断指定设备管理器是否已经被激活
        boolean flag = EMMInitSettingUtil.getInstance().getInitSettings().isOpenDeviceManagerCheck();
        if ((flag && DeviceManagerUtil.checkDeviceManagerActivate(context)) || (!flag)) {
            EMMLoadingAppActivity.launch(context, thirdpartApp);
        }
    }

    /**
     * 打开第三方应用
     *
     * @param context
     * @param thirdpartApp
     */

    public static void openThirdpartApp(final Context context, final App thirdpartApp, final String msg, final String thirdPartActivityName) {
        if (thirdpartApp == null) {
            showDialog(context, context.getString(R.string.thirdpart_verify_wrongful));
            return;
        }
        if (!EMMPolicyUtil.getInstance(context).notOpenWithSecpolicy(thirdpartApp.getAppcode(), thirdpartApp.getAppname())) {
            Toast.makeText(context, "禁止使用当前应用!", Toast.LENGTH_SHORT).show();
            return;
        }

// 实时验证锁定状态
        if (MDMUtils.getDeviceState(context) != DeviceState.Normal) {
            // Any device state other than Normal ends the launch after a debug log, with no dialog
            // for the user.
            DebugLogger.log(Log.DEBUG, "openThirdpartApp", "getDeviceState:" + MDMUtils.getDeviceState(context));
            return;
        }

        // An app reinforced with type "1" and installed in the virtual space is handed to
        // openVirualApp, which applies its own offline and update rules.
        if ("1".equals(thirdpartApp.getIreinforcetype()) && VirtualAppPackageUtil.isInstalled(thirdpartApp.getAppcode())) {
            openVirualApp(context, thirdpartApp);
            return;
        }
        DialogUtil.getInstance().showProgressDialog(context);
        if (thirdpartApp != null) {
            final String packageName = thirdpartApp.getAppcode();
            final String isaid = thirdpartApp.getStrssoisaid();
            final String version = PackageUtil.getVersionName(context, packageName);
            final String spareTime = thirdpartApp.getIdletime();
            final String useTime = thirdpartApp.getUsetime();
            // Resolves the activity that handles the chosen action, falling back to the launcher
            // activity. A null result makes openApp launch by package and ACTION_MAIN instead of
            // by component.
            String className = TextUtils.isEmpty(msg) ? getClassName(context, packageName, RECEIVE_EMM_DATA) : getClassName(context, packageName, RECEIVE_EMM_MESSAGE);

            String[] gi = null;
            try {
                if (null == thirdpartApp.getWebgatewayset() || thirdpartApp.getWebgatewayset().isEmpty()) {
                    gi = null;
                } else {
                    // gi keeps the positions of webgatewayset. Only entries flagged "1" are filled
                    // and the others stay null. openApp forwards only the first non-null entry.
                    int size = thirdpartApp.getWebgatewayset().size();
                    gi = new String[size];
                    for (int i = 0; i < size; i++) {
                        if ("1".equals(thirdpartApp.getWebgatewayset().get(i).getIforwardkeyword())) {
                            gi[i] = thirdpartApp.getWebgatewayset().get(i).getStridentitykey();
                        }
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            final String[] gatewaykeys = gi;
            final String appName = thirdpartApp.getAppname();
            final String gatewayType = thirdpartApp.getGatewaytype();
            // The installed package's signature must match the identity held in the store entry; a
            // mismatch cancels the progress dialog and shows the signature-failure dialog.
            boolean validateSingature = SecureCheckUtil.validateAppSignature(context, packageName, thirdpartApp.getStrappidentity());
            if (validateSingature) {
                // Offline unlock applies only when it is enabled globally and the app's own flag
                // is "1". The update check and sign-on are then skipped, and the empty token means
                // no "emm_ssotoken" extra is sent.
                if (EMMInitSettingUtil.getInstance().getInitSettings().isAllowOfflineUnlock() && "1".equals(thirdpartApp.getIoffline())) {
                    openApp(context, TextUtils.isEmpty(msg) ? RECEIVE_EMM_DATA : RECEIVE_EMM_MESSAGE, packageName, className, spareTime, useTime, "", msg, thirdPartActivityName, gatewayType, gatewaykeys);
                    DialogUtil.getInstance().cancelProgressDialog();
                } else {
                    EMMAppStoreUtil.checkThridPartyAppUpdate(context, packageName, new AppStoreBaseCallback<UpdateResponse>() {
                        @Override
                        public void onSuccess(UpdateResponse obj) {
                            AppUpdateInfo appUpdateInfo = obj.getApp();
                            String updateVersion = appUpdateInfo.getVersion();
                            String forceupdate = appUpdateInfo.getForceupdate();
                            String remark = appUpdateInfo.getRemark();
                            // The installed version name read above is compared with the server
                            // version; when checkUpdate reports an update, the user must either
                            // update or, if allowed, skip the update before the app opens.
                            boolean checkUpdate = PackageUtil.checkUpdate(context, version, updateVersion);
                            if (checkUpdate) {
                                DialogUtil.getInstance().cancelProgressDialog();
                                // Only the exact value "t" forces the update: the single button
                                // goes to the store tab of the main activity and the app is not
                                // opened. Any other value, null included, offers update or skip,
                                // and skipping continues to sign-on.
                                if ("t".equals(forceupdate)) {
                                    EMMDialog.showDialog(context, String.format(context.getString(R.string.have_update), appName), context.getString(R.string.goto_undate), context.getString(R.string.confirm), new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            dialog.dismiss();
                                            Intent intent = new Intent(context, EMMInitSettingUtil.getInstance().getInitSettings().getMainActivityClass());
                                            intent.putExtra("emm_home_set_tab_key", context.getResources().getString(R.string.emm_nav_appstore));
                                            // The flag is set unconditionally because the dialog
                                            // may have been started from a context that is not an
                                            // Activity.
                                            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                            context.startActivity(intent);
                                        }
                                    }, true);
                                } else {
                                    EMMDialog.showActionDialog(context, String.format(context.getString(R.string.have_update), appName),
                                            context.getString(R.string.goto_undate), null, context.getString(R.string.cancel_undate),
                                            new DialogInterface.OnClickListener() {
                                                @Override
                                                public void onClick(DialogInterface dialog, int which) {
                                                    dialog.dismiss();
                                                    Intent intent = new Intent(context, EMMInitSettingUtil.getInstance().getInitSettings().getMainActivityClass());
                                                    intent.putExtra("emm_home_set_tab_key", context.getResources().getString(R.string.emm_nav_appstore));
                                                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                                    context.startActivity(intent);
                                                }
                                            },
                                            new DialogInterface.OnClickListener() {
                                                @Override
                                                public void onClick(DialogInterface dialog, int which) {
                                                    dialog.dismiss();
                                                    dealSSotoken(isaid, msg, context, packageName, className, spareTime, useTime, thirdPartActivityName, gatewayType, gatewaykeys);
                                                }
                                            }, true);
                                }
                            } else {
                                dealSSotoken(isaid, msg, context, packageName, className, spareTime, useTime, thirdPartActivityName, gatewayType, gatewaykeys);
                            }
                        }

                        @Override
                        public void onFailure(int errcode, String errmsg) {
                            DialogUtil.getInstance().cancelProgressDialog();
                            EMMDialog.showFailurePromptDialog(context, errcode, errmsg, true);
                        }

                        @Override
                        public void onStart() {
                        }

                        @Override
                        public void onError(String exception) {
                            // A request error skips sign-on and opens the app with an empty token,
                            // so a network failure does not block the launch.
                            DialogUtil.getInstance().cancelProgressDialog();
                            String activityAction = TextUtils.isEmpty(msg) ? RECEIVE_EMM_DATA : RECEIVE_EMM_MESSAGE;
                            openApp(context, activityAction, packageName, className, spareTime, useTime, "", msg, thirdPartActivityName, gatewayType, gatewaykeys);
                        }
                    });
                }
            } else {
                DialogUtil.getInstance().cancelProgressDialog();
                showDialog(context, context.getString(R.string.thirdpart_verify_signature_fail));
            }
        } else {
            DialogUtil.getInstance().cancelProgressDialog();
            showDialog(context, context.getString(R.string.thirdpart_verify_wrongful));
        }
    }

    /**
     * Starts single sign-on for the ids in isaid. With no ids the app opens at once with a null
     * token. Otherwise every id is added to isaidsMap with the pending value "", and the first id
     * is requested; getSSOToken then works through the rest. For example "a;b" gives {a:"", b:""}
     * and requests "a". Repeated ids collapse into one key, and String.split drops a trailing
     * empty item, so "a;" behaves like "a".
     */
    private static void dealSSotoken(String isaid, String msg, Context context, String packageName, String className, String spareTime, String useTime, String thirdPartActivityName, String gatewayType, String[] gatewaykeys) {
        String[] twies;
        isaidsMap = new HashMap<>();
        if (TextUtils.isEmpty(isaid)) {
            String activityAction = TextUtils.isEmpty(msg) ? RECEIVE_EMM_DATA : RECEIVE_EMM_MESSAGE;
            DialogUtil.getInstance().cancelProgressDialog();
            openApp(context, activityAction, packageName, className, spareTime, useTime, null, msg, thirdPartActivityName, gatewayType, gatewaykeys);
        } else {
            if (isaid.contains(";")) {
                twies = isaid.split(";");
                for (String w : twies) {
                    isaidsMap.put(w, "");
                }
                getSSOToken(context, twies[0], packageName, className, spareTime, useTime, msg, thirdPartActivityName, gatewayType, gatewaykeys);
            } else {
                isaidsMap.put(isaid, "");
                getSSOToken(context, isaid, packageName, className, spareTime, useTime, msg, thirdPartActivityName, gatewayType, gatewaykeys);
            }
        }
    }

    /**
     * Opens a virtually installed app after an optional update check. The local version is read
     * from the virtual space for type "1" apps. The offline shortcut opens without any dialog.
     * When the server reports a newer version, the store list is refreshed before doUpdate shows
     * the choice; no update, a failure or an error opens the app directly.
     */
    private static void openVirualApp(final Context context, App thirdpartApp) {
        final String packageName = thirdpartApp.getAppcode();
        final String localVersion;
        if ("1".equals(thirdpartApp.getIreinforcetype())) {
            localVersion = VirtualAppPackageUtil.getVersionName(context, packageName);
        } else {
            localVersion = PackageUtil.getVersionName(context, packageName);
        }
        final String appName = thirdpartApp.getAppname();
        if (EMMInitSettingUtil.getInstance().getInitSettings().isAllowOfflineUnlock() && "1".equals(thirdpartApp.getIoffline())) {
            openApp(context, thirdpartApp);
            return;
        }
        DialogUtil.getInstance().showProgressDialog(context);
        final App app = thirdpartApp;
        EMMAppStoreUtil.checkThridPartyAppUpdate(context, packageName,
                new AppStoreBaseCallback<UpdateResponse>() {
                    @Override
                    public void onSuccess(UpdateResponse obj) {
                        AppUpdateInfo appUpdateInfo = obj.getApp();
                        String netVersion = appUpdateInfo.getVersion();
                        String forceupdate = appUpdateInfo.getForceupdate();
                        String remark = appUpdateInfo.getRemark();
                        boolean checkUpdate = PackageUtil.checkUpdate(context, localVersion, netVersion);
                        if (checkUpdate) {
                            EMMAppStoreUtil.requestAppList(context, new AppStoreBaseCallback<AppStoreListResponse>() {
                                @Override
                                public void onSuccess(AppStoreListResponse obj) {
                                    // Flattens the apps of every type into resultApps in server
                                    // order and notes the last entry with the same app code. The
                                    // list is sorted and saved, so the cached store list reflects
                                    // the server whatever the refresh outcome.
                                    List<AppType> appTypes = obj.getApptype();
                                    List<App> resultApps = new ArrayList<>();
                                    App newApp = null;
                                    if (appTypes != null && !appTypes.isEmpty()) {
                                        StringBuilder loadtime = new StringBuilder();
                                        for (int i = 0; i < appTypes.size(); i++) {
                                            AppType appType = appTypes.get(i);
                                            List<App> apps = appType.getApplist();
                                            for (int j = 0; j < apps.size(); j++) {
                                                App app1 = apps.get(j);
                                                if (app1.getAppcode().equals(app.getAppcode())) {
                                                    newApp = app1;
                                                }
                                                resultApps.add(app1);
                                            }
                                        }
                                    } else {
                                        // With no types, an empty type list is saved through
                                        // saveAppStoreList, and the empty sorted result is still
                                        // saved below through saveAppStoreLists.
                                        List<AppType> allApps = new ArrayList<>();
                                        AppStoreDataUtil.saveAppStoreList(context.getApplicationContext(), allApps);
                                    }
                                    List<App> sortResultAllApp = EMMScoreUtils.getSortAllApp(resultApps);
                                    AppStoreDataUtil.saveAppStoreLists(context.getApplicationContext(), sortResultAllApp);
                                    // newApp is used only in the log line; doUpdate receives the
                                    // original entry whether or not the refresh found a match.
                                    if (newApp == null) {
                                        newApp = thirdpartApp;
                                    }
                                    DebugLogger.log(Log.DEBUG, "checkThridPartyAppUpdate", thirdpartApp.getAppcode() + " newApp:" + newApp.getVersion());
                                    doUpdate(forceupdate, context, appName, thirdpartApp);

                                }

                                @Override
                                public void onFailure(int errcode, String errmsg) {
                                    doUpdate(forceupdate, context, appName, thirdpartApp);
                                }

                                @Override
                                public void onStart() {

                                }

                                @Override
                                public void onError(String exception) {
                                    doUpdate(forceupdate, context, appName, thirdpartApp);
                                }
                            });
                        } else {
                            DialogUtil.getInstance().cancelProgressDialog();
                            openApp(context, thirdpartApp);
                        }
                    }

                    @Override
                    public void onFailure(int errcode, String errmsg) {
                        DialogUtil.getInstance().cancelProgressDialog();
                        openApp(context, thirdpartApp);
                    }

                    @Override
                    public void onStart() {

                    }

                    @Override
                    public void onError(String exception) {
                        DialogUtil.getInstance().cancelProgressDialog();
                        openApp(context, thirdpartApp);
                    }
                });
    }

    /**
     * Shows the update choice for a virtual app after cancelling the progress dialog. "t" forces
     * the update and offers only the store button; any other value also offers to skip, and
     * skipping opens the app through the two-argument openApp. Here FLAG_ACTIVITY_NEW_TASK is
     * added only for a context that is not an Activity.
     */
    private static void doUpdate(String forceupdate, final Context context, String appName, final App thirdpartApp) {
        DialogUtil.getInstance().cancelProgressDialog();
        if ("t".equals(forceupdate)) {
            EMMDialog.showDialog(context, String.format(context.getString(R.string.have_update), appName), context.getString(R.string.goto_undate), context.getString(R.string.confirm), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                    Intent intent = new Intent(context, EMMInitSettingUtil.getInstance().getInitSettings().getMainActivityClass());
                    intent.putExtra("emm_home_set_tab_key", context.getResources().getString(R.string.emm_nav_appstore));
                    if (!(context instanceof Activity))
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    context.startActivity(intent);
                }
            }, true);
        } else {
            EMMDialog.showActionDialog(context, String.format(context.getString(R.string.have_update), appName),
                    context.getString(R.string.goto_undate), null, context.getString(R.string.cancel_undate),
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                            Intent intent = new Intent(context, EMMInitSettingUtil.getInstance().getInitSettings().getMainActivityClass());
                            intent.putExtra("emm_home_set_tab_key", context.getResources().getString(R.string.emm_nav_appstore));
                            if (!(context instanceof Activity))
                                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            context.startActivity(intent);
                        }
                    },
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                            openApp(context, thirdpartApp);
                        }
                    }, true);
        }
    }

    /**
     * Launches a virtual app through EMMLoadingAppActivity, and does nothing when the app is not
     * reinforced type "1" or not installed virtually. When a virtual-app control exists and
     * reports that its own check is not needed, the target's dangerous permissions are requested
     * through Dexter if the host lacks any of them, and the launch happens only when all are
     * granted. A denial ends silently.
     */
    private static void openApp(final Context context, App thirdpartApp) {
        if ("1".equals(thirdpartApp.getIreinforcetype()) && VirtualAppPackageUtil.isInstalled(thirdpartApp.getAppcode())) {
            final String packageName = thirdpartApp.getAppcode();


            if (null != EMMModuleControlManager.getInstance().getAppVirtualControl() && !EMMModuleControlManager.getInstance().getAppVirtualControl().isCheckPermissionRequired(context.getApplicationInfo())) {
                final String[] permissions = EMMModuleControlManager.getInstance().getAppVirtualControl().getDangrousPermissions(packageName);
                if (!EMMModuleControlManager.getInstance().getAppVirtualControl().checkPermissions(permissions, false)) {

                    final App app = thirdpartApp;
                    // Dexter needs an Activity, so a context that is not one is replaced by the
                    // top tracked activity.
                    Dexter.withActivity(context instanceof Activity ? (Activity) context : EMMActivityManagerUtil.getInstance().getTopActivity())
                            .withPermissions(permissions)
                            .withListener(new CompositeMultiplePermissionsListener(
                                    new MultiplePermissionsListener() {
                                        @Override
                                        public void onPermissionsChecked(MultiplePermissionsReport report) {
                                            if (report.areAllPermissionsGranted()) {
                                                EMMLoadingAppActivity.launch(context, app);
                                            }
                                        }

                                        @Override
                                        public void onPermissionRationaleShouldBeShown(List<PermissionRequest> permissions, PermissionToken token) {
                                            token.continuePermissionRequest();
                                        }
                                    }))
                            .check();
                } else {
                    final App app = thirdpartApp;
                    EMMLoadingAppActivity.launch(context, app);
                }
            } else {
                final App app = thirdpartApp;
                EMMLoadingAppActivity.launch(context, app);
            }
        }
    }

    /**
     * Requests the token for one sign-on id and chains to the next pending id from onSuccess, so
     * the ids are fetched one after another rather than in parallel. When no id is pending, the
     * whole map becomes JSON and opens the app. For example {a:"", b:""} → a gives t1 → b
     * requested → b gives t2 → emm_ssotoken {"a":"t1","b":"t2"}. A single id still yields a
     * one-entry JSON map. onError and onFailure show a dialog and leave the app closed.
     */
    private static void getSSOToken(final Context context, final String isaid, final String packageName, final String className, final String spareTime, final String useTime, final String msg, final String thirdPartActivityName, final String gatewayType, final String[] gatewaykeys) {
        SSOUtil.getSSOToken(context, isaid, new SSOCallback() {
            @Override
            public void onStart() {

            }

            @Override
            public void onError(int errcode, String errmsg) {
                DialogUtil.getInstance().cancelProgressDialog();
                showDialog(context, context.getString(R.string.thirdpart_getsso_fail));
            }

            @Override
            public void onSuccess(String obj) {
                String activityAction = TextUtils.isEmpty(msg) ? RECEIVE_EMM_DATA : RECEIVE_EMM_MESSAGE;
                String ssotoken = obj;
                isaidsMap.put(isaid, ssotoken);
                if (null != isaidsMap) {
                    if (isaidsMap.isEmpty()) {
                        DialogUtil.getInstance().cancelProgressDialog();
                        openApp(context, activityAction, packageName, className, spareTime, useTime, obj, msg, thirdPartActivityName, gatewayType, gatewaykeys);
                    } else {
                        // The first key still holding "" is requested next, and return stops this
                        // callback so the app opens only after the final token has arrived.
                        for (String pendingIsaid : isaidsMap.keySet()) {
                            if (TextUtils.isEmpty(isaidsMap.get(pendingIsaid))) {
                                getSSOToken(context, pendingIsaid, packageName, className, spareTime, useTime, msg, thirdPartActivityName, gatewayType, gatewaykeys);
                                return;
                            }
                        }
                        // isaidsMap is cleared after serialization so that nothing from this
                        // launch remains for the next one.
                        ssotoken = new Gson().toJson(isaidsMap);
                        isaidsMap = null;
                        DialogUtil.getInstance().cancelProgressDialog();
                        openApp(context, activityAction, packageName, className, spareTime, useTime, ssotoken, msg, thirdPartActivityName, gatewayType, gatewaykeys);
                    }
                } else {
                    DialogUtil.getInstance().cancelProgressDialog();
                    openApp(context, activityAction, packageName, className, spareTime, useTime, ssotoken, msg, thirdPartActivityName, gatewayType, gatewaykeys);
                }
            }

            @Override
            public void onFailure(int status, String message) {
                DialogUtil.getInstance().cancelProgressDialog();
                EMMDialog.showFailurePromptDialog(context, status, message, true);
            }
        });
    }

    /**
     * Builds and starts the launch Intent and then asks the initial activity to close. Every extra
     * is read at call time from session, configuration, PIN and policy helpers, so its value is
     * the state at this moment. The finish broadcast goes out even when startActivity fails.
     */
    private static void openApp(final Context context, String activityAction, String packageName, String className, String spareTime, String useTime, String ssotoken, String msg, String thirdPartActivityName, String gatewayType, String[] gatewaykeys) {
        Log.i("EMMLog", "[EMMThirdpartAppUtil] openapp() action:" + activityAction + " packageName:" + packageName + " className: " + className + " thirdPartActivityName:" + thirdPartActivityName);
        Intent intent = new Intent(activityAction);
        // Without a resolved class the receive action is replaced by ACTION_MAIN and only the
        // package is set, so the platform picks the main activity; with a class, the explicit
        // component keeps the receive action.
        if (TextUtils.isEmpty(className)) {
            intent.setPackage(packageName);
            intent.setAction(Intent.ACTION_MAIN);
        } else {
            intent.setComponent(new ComponentName(packageName, className));
        }
        // Always set, because callers pass application and dialog contexts as well as activities.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtra("emm_username", EMMInternalUtil.getUsername(context));
        String[] sessionIds = null;
        // The session id is split on "=" and its second part is appended to the token. For example
        // token "t1" and session "S=x9" give "t1@x9"; with no session id the plain token is sent.
        if (!TextUtils.isEmpty(EMMSessionManager.getInstance().getSessionId())) {
            sessionIds = EMMSessionManager.getInstance().getSessionId().split("=");
        }
        String tokenId = EMMInternalUtil.getToken(context);
        if (sessionIds != null) {
            tokenId += "@" + sessionIds[1];
        }
        // Gateway apps receive only the first non-null entry of gatewaykeys. Every other gateway type is
        // reported as tunnel.
        if (AppStoreContants.NETWORK_TYPE_GATEWAY.equals(gatewayType)) {
            intent.putExtra("emm_proxy_type", AppStoreContants.NETWORK_TYPE_GATEWAY);
            if (null != gatewaykeys) {
                for (String gatewaykey : gatewaykeys) {
                    if (null != gatewaykey) {
                        intent.putExtra("emm_proxy_key", gatewaykey);
                        break;
                    }
                }
            }
        } else {
            intent.putExtra("emm_proxy_type", AppStoreContants.NETWORK_TYPE_TUNNEL);
        }
        intent.putExtra("emm_token", tokenId);
        intent.putExtra("emm_deviceid", EMMInternalUtil.getDeviceID(context));
        // A null or empty token, as on the offline and error paths, omits the extra entirely.
        if (!TextUtils.isEmpty(ssotoken)) {
            intent.putExtra("emm_ssotoken", ssotoken);
        }
        // The absence of a stored key for the package is checked before the key is read, and
        // "emm_clear_data" is sent only in that case.
        if (!SecureKeyManagerUtil.isExistSecureKey(context, packageName)) {
            intent.putExtra("emm_clear_data", true);
        }
        intent.putExtra("emm_secretkey", SecureKeyManagerUtil.getSecureKey(context, packageName));
        intent.putExtra("emm_host", ConfigInfoUtils.getConfigValue(context, "serverip"));
        intent.putExtra("emm_gateway_http_port", ConfigInfoUtils.getConfigValue(context, "gateway_server_port"));
        intent.putExtra("emm_gateway_tcp_port", ConfigInfoUtils.getConfigValue(context, "socket_server_port"));
        intent.putExtra("emm_deadline", PINManager.getInstance(context).getNotVerifyTime());
        intent.putExtra("emm_realname", EMMInternalUtil.getRealName(context));
        intent.putExtra("emm_mobile", String.valueOf(EMMInternalUtil.getUserMobile(context)));
        intent.putExtra("emm_department", String.valueOf(EMMInternalUtil.getDepartment(context)));
        intent.putExtra("emm_spare_time", spareTime);
        intent.putExtra("emm_use_time", useTime);
        intent.putExtra("third_app_audit", EMMInitSettingUtil.getInstance().getInitSettings().isNeedUploadThirdAppAudit());
        // A port that does not parse as an integer throws here; the tunnel host extra is already
        // set, the port extra is skipped and the launch goes on.
        try {
            intent.putExtra("emm_tunnel_ip", ServerConfig.getInstance().emmTunnelHost);
            intent.putExtra("emm_tunnel_port", Integer.valueOf(ServerConfig.getInstance().emmTunnelPort));
        } catch (Exception e) {
            e.printStackTrace();
        }

        if (!TextUtils.isEmpty(msg)) {
            intent.putExtra("emm_message", msg);
        }

        if (!TextUtils.isEmpty(thirdPartActivityName)) {
            intent.putExtra("thirdpart_activity_name", thirdPartActivityName);
        }
        boolean needBanScreenshot = EMMInitSettingUtil.getInstance().getInitSettings().isNeedBanScreenshot();
        if (needBanScreenshot)
            intent.putExtra("emm_ban_screenshot", true);
        // Each sharing extra is the isCanShare result for this package under a different numeric
        // type code; the file-share and messaging-share audit extras both use code 5, so they
        // always carry the same value.
        intent.putExtra("emm_sandbox_file", EMMPolicyUtil.isCanShare(packageName, 1, context, null));
        intent.putExtra("emm_sandbox_file_encrypt", EMMPolicyUtil.isCanShare(packageName, 3, context, null));
        intent.putExtra("emm_photo_share", EMMPolicyUtil.isCanShare(packageName, 2, context, null));
        intent.putExtra("emm_photo_watermark", EMMPolicyUtil.isCanShare(packageName, 4, context, null));
        intent.putExtra("emm_file_share_audit", EMMPolicyUtil.isCanShare(packageName, 5, context, null));
        intent.putExtra("emm_qq_wechat_share_audit", EMMPolicyUtil.isCanShare(packageName, 5, context, null));
        // A fixed JSON literal is sent as the custom parameters, whatever app is being launched.
        String cusParams = "{\"key\":\"value\"}";
        intent.putExtra("emm_custom_parameters", cusParams);
        String autoFillData = EMMAutoFillInUtil.getThirdpartFillInData(context);
        if (autoFillData != null)
            intent.putExtra("emm_pw_fillin", autoFillData);
        // The watermark is looked up for the target package, unlike openExtendApp, which uses the
        // host package, and it is sent as JSON only when a policy exists.
        Watermark watermarkPolicy = EMMPolicyUtil.getInstance(context).getWatermark(packageName, PolicyType.WATERWARK.getValue());
        if (watermarkPolicy != null) {
            try {
                Gson gson = new Gson();
                intent.putExtra("emm_watermark", gson.toJson(watermarkPolicy));
            } catch (Exception e) {
                DebugLogger.log(3, "openThirdpartApp", "watermark: " , e);
            }
        }
        DebugLogger.log(3, "openThirdpartApp", "classname:" + className);
        // A missing app or activity shows the not-found toast instead of throwing to the caller.
        try {
            context.startActivity(intent);
        } catch (Exception e) {
            e.printStackTrace();
            DialogUtil.showToast(context, context.getResources().getString(R.string.emm_appstore_not_find));
        }
        // A local broadcast, seen only inside this process, that names the initial activity class,
        // or the fallback name when none is configured, so that screen can close after handing off
        // to the app.
        Intent finishIntent = new Intent("emm_finish_activity");
        if (EMMInitSettingUtil.getInstance().getInitSettings().getInitActivityClass() != null) {
            finishIntent.putExtra("extra_key", EMMInitSettingUtil.getInstance().getInitSettings().getInitActivityClass());
        } else {
            finishIntent.putExtra("extra_key", "EMMInitializeActivity");
        }
        LocalBroadcastManager.getInstance(context).sendBroadcast(finishIntent);
    }

    /**
     * Shows a message with a single button that only dismisses the dialog; the final argument is
     * passed as true on every call.
     */
    private static void showDialog(Context context, String message) {
        EMMDialog.showDialog(context, message, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        }, true);
    }

    /**
     * Finds the activity in the package that handles the given action with the DEFAULT category,
     * then falls back to the first launcher activity. It returns null when the package is not
     * installed or neither query matches. For example an app that declares RECEIVE_EMM_DATA gets
     * that activity; one that does not gets its launcher activity.
     */
    private static String getClassName(Context context, String packageName, String action) {
        Log.e("getClassName", "action:" + action);
        PackageInfo pi = null;
        try {
            pi = context.getPackageManager().getPackageInfo(packageName, 0);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            return null;
        }
        Intent resolveIntent = new Intent(action, null);
        resolveIntent.addCategory(Intent.CATEGORY_DEFAULT);
        resolveIntent.setPackage(pi.packageName);

        List<ResolveInfo> apps = context.getPackageManager().queryIntentActivities(resolveIntent, 0);
        Iterator<ResolveInfo> iterator = null;
        ResolveInfo ri = null;
        if (apps != null) {
            iterator = apps.iterator();
            // An empty result list makes next() throw NoSuchElementException, which is caught here
            // to mean "no match", so the launcher fallback runs.
            try {
                ri = iterator.next();
            } catch (Exception e) {
                ri = null;
            }
        }
        if (ri != null) {
            return ri.activityInfo.name;
        }

        resolveIntent = new Intent(Intent.ACTION_MAIN, null);
        resolveIntent.addCategory(Intent.CATEGORY_LAUNCHER);
        resolveIntent.setPackage(pi.packageName);

        apps = context.getPackageManager().queryIntentActivities(resolveIntent, 0);
        try {
            // Each call to iterator() starts a new iterator, so the next() call below returns the
            // first launcher activity.
            if (apps.iterator().hasNext()) {
                ri = apps.iterator().next();
            }

            Log.e("getClassName", "ri:" + ri);
            if (ri != null) {
                String className = ri.activityInfo.name;
                Log.e("getClassName", "className:" + className);
                return className;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * A system-wide broadcast with a fixed custom action, so any app registered for it learns of
     * the login change and whether to delete its sandbox data.
     */
    public static void notifyThirdpartLoginState(Context context, boolean isNeedDeleteSandbox) {
        Intent intent = new Intent();
        intent.putExtra("is_need_delete_sandbox", isNeedDeleteSandbox);
        intent.setAction("android.intent.action.EMM_LOGIN_STATE_CHANGE");
        context.sendBroadcast(intent);
    }

    public static String getInetAddress(String host) {
        return EMMAppStoreUtil.getInetAddress(host);
    }

    public static boolean isIP(String addr) {
        return EMMAppStoreUtil.isIP(addr);
    }

    /**
     * 检测第三方透传数据
     *
     * @param activity
     */

    public static boolean checkThirdpartyData(Activity activity) {
        boolean thirdpartOverTime = false;
        Intent inputIntent = activity.getIntent();
        if (inputIntent.hasExtra("thirdpart_package_name")) {
            Log.i("EMMLog", "checkThirdpartyData >>>>>>>>>>>>>>>>>>> 从第三方进入" + activity.getClass().getSimpleName());
            String pkgName = inputIntent.getStringExtra("thirdpart_package_name");
            String activity_name = inputIntent.getStringExtra("thirdpart_activity_name");
            thirdpartOverTime = inputIntent.getBooleanExtra("thirdpart_over_time_verify", false);
            if (!TextUtils.isEmpty(pkgName)) {
                Map<String, String> map = new HashMap<>();
                map.put("thirdpart_package_name", pkgName);
                map.put("thirdpart_activity_name", activity_name);
                EMMInitSettingUtil.getInstance().setThirdpartDatas(map);
                activity.setIntent(new Intent());
            }
        } else {
            Log.i("EMMLog", "checkThirdpartyData >>>>>>>>>>>>>>>>>>>从emm进入" + activity.getClass().getSimpleName());
        }
        return thirdpartOverTime;
    }

    /**
     * 根据本地版本与服务端版本判断第三方应用是否需要回退
     */
    public static boolean isGoBack(Context context, App app) {
        boolean flage = false;
        if (app != null) {
            String packageName = app.getAppcode();
            String localVersion;
            if ("1".equals(app.getIreinforcetype())) {
                localVersion = VirtualAppPackageUtil.getVersionName(context, packageName);
            } else {
                localVersion = PackageUtil.getVersionName(context, packageName);
            }
            String netVersion = app.getVersion();
            DebugLogger.log(1, "EMMThirdpartAppUtil", "isGoBack 第三方应用回退判断:name-->" + app.getAppname() + ",appCode-->" + packageName + ",localVersion-->" + localVersion + ",netVersion-->" + netVersion);

            flage = isGoBack(context, localVersion, netVersion);
        }
        return flage;
    }

    private static boolean isGoBack(Context context, String localVersion, String netVersion) {
        return PackageUtil.checkGoBack(context, localVersion, netVersion);
    }

    /**
     * 提示回退第三方应用，确认后卸载该应用
     */
    public static void onGoBackNotice(final Context mContext, final App app, boolean cancelable) {
        if (app == null) {
            DebugLogger.log(1, "EMMThirdpartAppUtil", "onGoBackNotice 第三方应用回退提示:app is null -->" + (app == null));
            return;
        }
        DebugLogger.log(1, "EMMThirdpartAppUtil", "第三方应用回退提示:name-->" + app.getAppname() + ",appCode-->" + app.getAppcode() + ",netVersion-->" + app.getVersion());
        final String appCode = app.getAppcode();
        EMMDialog.showActionDialog(mContext, "",
                mContext.getResources().getString(R.string.emm_appstore_goback_notice),
                "",
                "",
                new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        if ("1".equals(app.getIreinforcetype())) {
                            VirtualAppInstallUtil.getInstance(mContext).uninstallApp(appCode);
                        } else {
                            MyAccessibilityUtils.getInstance(mContext).uninstallApp(appCode, false);
                        }
                    }
                }, null, cancelable);
    }

    /**
     * 强制回退提示，确认后卸载该应用
     */
    public static void onMandatoryGoBackNotice(final Context mContext, final App app, boolean cancelable) {
        if (app == null) {
            DebugLogger.log(1, "EMMThirdpartAppUtil", "onMandatoryGoBackNotice 第三方应用回退提示:app is null -->" + (app == null));
            return;
        }
        DebugLogger.log(1, "EMMThirdpartAppUtil", "onMandatoryGoBackNotice 第三方应用回退提示:name-->" + app.getAppname() + ",appCode-->" + app.getAppcode() + ",netVersion-->" + app.getVersion());
        EMMDialog.showDialog(mContext,
                mContext.getResources().getString(R.string.emm_appstore_goback_notice),
                "",
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        MyAccessibilityUtils.getInstance(mContext).uninstallApp(app.getAppcode(), false);
                    }
                }, cancelable);
    }

    /**
     * 功能描述：回退应用列表
     *
     * @param context
     * @param app
     */
    public static void setAppGoBackList(Context context, App app) {
        if (app == null || context == null) {
            DebugLogger.log(1, "EMMThirdpartAppUtil", "setAppGoBackList: app is null:" + (app == null) + ",context is null:" + (context == null));
            return;
        }
        String dataListStr = EMMLoginDataUtil.getInstance(context).getAppGoBackList();
        Map<String, App> dataList = null;
        if (!TextUtils.isEmpty(dataListStr)) {
            // An empty stored string, or one that parses to null, leads to a new empty map below.
            dataList = new Gson().fromJson(dataListStr, new TypeToken<Map<String, App>>() {
            }.getType());
        }
        if (dataList == null) {
            dataList = new HashMap<String, App>();
        }
        dataList.put(app.getAppcode(), app);
        dataListStr = new Gson().toJson(dataList);
        EMMLoginDataUtil.getInstance(context).setAppGoBackList(dataListStr);
        DebugLogger.log(1, "EMMThirdpartAppUtil", "setAppGoBackList: 存储第三方应用回退result:" + dataListStr);
    }

    /**
     * Ends the host app: every listed process except this one is killed first, then this process,
     * with System.exit as a further stop. Nothing after this call runs, so callers must do all
     * their cleanup before it.
     */
    public static void killAppProcess(Context mContext) {
        ActivityManager mActivityManager = (ActivityManager) mContext.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningAppProcessInfo> mList = mActivityManager.getRunningAppProcesses();
        for (ActivityManager.RunningAppProcessInfo rapi : mList) {
            if (rapi.pid != android.os.Process.myPid())
                android.os.Process.killProcess(rapi.pid);
        }
        android.os.Process.killProcess(android.os.Process.myPid());
        System.exit(0);
    }

}
