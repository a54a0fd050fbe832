/*
 * Connects the app to an enterprise mobility management SDK and keeps one main-thread Handler as
 * shared state. initEMMSdk builds the SDK config from the app's activity classes and manifest
 * meta-data, starts the client, and registers lock-exempt screens, push, receivers and a
 * device-upload listener; it creates the Handler last. Device-upload failures, user-info results
 * and onMainActivityCreate post to that Handler; onMainActivityDestroy clears and nulls it, after
 * which every post is skipped. getICUserInfo fetches the user profile after a successful device
 * upload when no user id is cached. On success it caches the profile and broadcasts a refresh; on
 * failure it shows a dialog that ends the process.
 */
package com.velnevik.icolleague2.emmmain.impl;

import android.app.Application;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.util.Log;

import com.lanretia.base.entity.EMMFileReaderType;
import com.lanretia.base.entity.EMMSDKConfig;
import com.lanretia.base.entity.EMMVAEncryptType;
import com.lanretia.base.listener.EMMDeviceUploadListener;
import com.lanretia.base.util.EMMActionUtil;
import com.lanretia.base.util.EMMInitSettingUtil;
import com.lanretia.base.util.EMMLockExemptUtil;
import com.lanretia.base.util.EMMLoginDataUtil;
import com.lanretia.base.util.EMMModuleControlManager;
import com.lanretia.config.EMMConfig;
import com.lanretia.config.constant.Constants;
import com.lanretia.log.DebugLogger;
import com.lanretia.mdm.DeviceState;
import com.lanretia.mdm.MDMUtils;
import com.lanretia.pin.service.PINManager;
import com.lanretia.pin.service.entity.EMMLockType;
import com.lanretia.sandbox.EMMInternalUtil;
import com.lanretia.sandbox.util.EMMInternalData;
import com.lanretia.sdktools.EMMClient;
import com.lanretia.sdktools.util.EMMTokenUtil;
import com.lanretia.secure.policy.EMMPolicyUtil;
import com.lanretia.secure.policy.util.EMMPolicyDataUtil;
import com.lanretia.third.push.util.PushUtil;
import com.lanretia.tunnel.EMMTunnelUtil;
import com.velnevik.apptunnel.auth.AuthTunnelCallback;
import com.velnevik.base.ui.JQBasePhotoActivity;
import com.velnevik.base.ui.JQBaseTxtReaderActivity;
import com.velnevik.base.ui.TBSOpenFileActivity;
import com.velnevik.icolleague2.actionlog.util.ICActionLogUtil;
import com.velnevik.icolleague2.base.BaseBigImageActivity;
import com.velnevik.icolleague2.base.BaseReadHtmlTextActivity;
import com.velnevik.icolleague2.base.BaseReadTxtActivity;
import com.velnevik.icolleague2.base.LookPicActivity;
import com.velnevik.icolleague2.cmp.message.activity.ChatActivity;
import com.velnevik.icolleague2.cmp.message.activity.ScanPhotoActivity;
import com.velnevik.icolleague2.cmp.message.activity.SysInfoDetailActivity;
import com.velnevik.icolleague2.cmp.message.activity.SysInfoListActivity;
import com.velnevik.icolleague2.cmp.mycontacts.activity.ContactsDetailActivity;
import com.velnevik.icolleague2.emm.appstore.impl.EMMAppstoreControlmpl;
import com.velnevik.icolleague2.emm.appstore.receiver.PackageReceiver;
import com.velnevik.icolleague2.emm.browser.activity.EMMBrowserActivity;
import com.velnevik.icolleague2.emmLogin.activity.EMMResetPasswordActivity;
import com.velnevik.icolleague2.emmLogin.activity.LockSetActivity;
import com.velnevik.icolleague2.emmLogin.activity.LockVerifyActivity;
import com.velnevik.icolleague2.emmLogin.activity.LoginActivity;
import com.velnevik.icolleague2.emmLogin.util.LoginUtil;
import com.velnevik.icolleague2.emmmain.R;
import com.velnevik.icolleague2.emmmain.activity.EMMDeviceLockScreenActivity;
import com.velnevik.icolleague2.emmmain.activity.EMMLauncherActivity;
import com.velnevik.icolleague2.emmmain.activity.EMMMessageListActivity;
import com.velnevik.icolleague2.emmmain.activity.EmptyActivity;
import com.velnevik.icolleague2.emmmain.receiver.EMMMessageReceiver;
import com.velnevik.icolleague2.emmmine.activity.EMMFloatWindowTipActivity;
import com.velnevik.icolleague2.emmmine.activity.EMMHookTipsActivity;
import com.velnevik.icolleague2.emmmine.activity.EMMMessageDialogActivity;
import com.velnevik.icolleague2.emmmine.activity.EMMPermissionsAccessibilityActivity;
import com.velnevik.icolleague2.emmmine.activity.InjectActivity;
import com.velnevik.icolleague2.emmmine.activity.PendingAuditActivity;
import com.velnevik.icolleague2.emmmine.dexter.DexterActivity;
import com.velnevik.icolleague2.emmmine.util.EMMDialog;
import com.velnevik.icolleague2.emmmine.util.EMMPolicyCheckUtil;
import com.velnevik.icolleague2.imservice.util.JQIMCacheUtil;
import com.velnevik.icolleague2.imservice.util.JQIMLogUtil;
import com.velnevik.icolleague2.utils.AppManagerUtil;
import com.velnevik.icolleague2.utils.CacheUtil;
import com.velnevik.icolleague2.utils.ConfigUtil;
import com.velnevik.icolleague2.utils.NetWorkUtil;
import com.velnevik.icolleague2.utils.cmp.appstore.IEmmInit;
import com.velnevik.icolleague2.utils.context.ICContext;
import com.velnevik.icolleague2.utils.initdata.ServerConfig;
import com.velnevik.icolleague2.utils.net.GetICUserInfoRequest;
import com.velnevik.icolleague2.utils.net.NetWork;
import com.lanretia.https.callback.NetWorkCallback;
import com.velnevik.icolleague2.wc.activity.WCMsgDetailActivity;
import com.velnevik.icolleague2.wc.activity.WCMsgNoticeListActivity;
import com.elrozo.virtual.client.stub.ChooserActivity;
import com.elrozo.virtual.client.stub.ShareFileActivity;

import okhttp3.Response;

import org.json.JSONObject;

public class EMMInitImpl implements IEmmInit {

    /**
     * Message codes for mHandler. SHOW_TOAST_TEXT's value 1000 is matched in handleMessage but
     * does nothing, while SHOW_DIALOG opens the exit dialog.
     */
    public static final int SHOW_TOAST_TEXT = 1000;
    public static final int SHOW_DIALOG = 1001;

    /**
     * Null until initHandler runs at the end of initEMMSdk and again after onMainActivityDestroy;
     * every sender checks for null, so messages posted outside that window are dropped.
     */
    private Handler mHandler;


    @Override
    public void initEMMSdk(Application application, Class mainClass, Class initClass) {
        // SSL and MD5 verification flags come from boolean manifest meta-data. Because
        // show-all-pages watermarking is false, only the classes from getWattermarkClass get a
        // watermark, and mainClass is also passed as the watermark child class.
        EMMSDKConfig.Builder builder = new EMMSDKConfig.Builder()
                .setSSLVerify(AppManagerUtil.getBooleanMetaDataByKey(application, "SSL_VERIFY"))
                .setUseMd5Verify(AppManagerUtil.getBooleanMetaDataByKey(application, "USE_MD5_VERIFY"))
                .setMainActivityClass(mainClass)
                .setInitActivityClass(initClass)
                .setLauncherActivity(EMMLauncherActivity.class)
                .setLoginActivityClass(LoginActivity.class)
                .setEMMVAEncryptType(EMMVAEncryptType.CONTENT_ENCRYPTION.getValue())
                .setFileReaderType(EMMFileReaderType.TX_X5.getValue())
                .setMessageActivityClass(EMMMessageListActivity.class)
                .isWattermarkShowAllPage(false)
                .setNeedWattermarkClass(getWattermarkClass(mainClass))
                .setNeedWattermarkChildClass(mainClass)
                .setPendingAuditActivityClass(PendingAuditActivity.class)
                .setPinSetActivityClass(LockSetActivity.class)
                .setPinVerifyActivityClass(LockVerifyActivity.class)
                .setPermissionSetActivityClass(EMMPermissionsAccessibilityActivity.class)
                .setMessageDialogActivityClass(EMMMessageDialogActivity.class)
                .setEMMUIAction(new EMMUIActionImpl()).setEMMActionCallback(new EMMActionImpl())
                .setEMMLifecycRecevierCallback(EMMActivityLifecycImpl.INST)
                .setControlJumpMainPage(false);

        // The context is stored in JQIMCacheUtil right after the client starts, because the
        // Handler, tunnel auth and user-info callbacks all read their context from there.
        EMMClient.getInstance().init(application, builder.create());
        JQIMCacheUtil.getInstance().setmContext(application);

        // Registers these activity names with the SDK lock whitelist, including the caller's init
        // class. One activity is given only as a string, so renaming that class will not be caught
        // by the compiler.
        EMMLockExemptUtil.setLockWhiteList(
                initClass.getName(),
                "com.velnevik.icolleague2.common.JQPushLauncherActivity",
                LockSetActivity.class.getName(),
                LockVerifyActivity.class.getName(),
                LoginActivity.class.getName(),
                EmptyActivity.class.getName(),
                DexterActivity.class.getName(),
                InjectActivity.class.getName(),
                ShareFileActivity.class.getName(),
                ChooserActivity.class.getName(),
                EMMHookTipsActivity.class.getName(),
                EMMResetPasswordActivity.class.getName(),
                EMMFloatWindowTipActivity.class.getName(),
                EMMDeviceLockScreenActivity.class.getName(),
                EMMPermissionsAccessibilityActivity.class.getName());


        // Push is set up only when the saved settings say push is not open. The flag is then taken
        // from JQPUSH_OPEN meta-data, and registEMMPush is called whatever that flag's value is.
        if (!EMMInitSettingUtil.getInstance().getInitSettings().isPushOpen()) {
            EMMInitSettingUtil.getInstance().getInitSettings().setPushOpen(AppManagerUtil.getBooleanMetaDataByKey(application, "JQPUSH_OPEN"));
            PushUtil.registEMMPush(application);
        }
        // Device type and ID are cached once here so later code can read them from CacheUtil
        // without a context.
        CacheUtil.getInstance().setDeviceType(Constants.EMMPhoneType.getType(application));
        CacheUtil.getInstance().setDeviceID(MDMUtils.getDeviceID(application));

        IntentFilter filter = new IntentFilter();
        filter.addAction(com.velnevik.icolleague2.utils.Constants.getEMMMsgAction(application));
        // The receiver gets only local broadcasts carrying the app-specific EMM message action, so
        // system or cross-app broadcasts never reach it.
        LocalBroadcastManager.getInstance(application).registerReceiver(new EMMMessageReceiver(), filter);
        try {
            // The package added, replaced and removed receiver is registered in code only on API
            // 26 and above. Any exception from registration is swallowed so the rest of init still
            // runs.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                IntentFilter packFilter = new IntentFilter();
                packFilter.addAction(Intent.ACTION_PACKAGE_ADDED);
                packFilter.addAction(Intent.ACTION_PACKAGE_REPLACED);
                packFilter.addAction(Intent.ACTION_PACKAGE_REMOVED);
                packFilter.addDataScheme("package");
                application.registerReceiver(new PackageReceiver(), packFilter);
            }
        } catch (Exception ignored) {
        }

        // After a device upload succeeds, the user profile is fetched only if no user id is cached
        // yet, and gateway tunnel auth is then started; tunnel success or failure is only logged.
        EMMActionUtil.getInstance().getSdkAction().addDeviceUploadListenter(new EMMDeviceUploadListener() {
            @Override
            public void onSuccess() {
                if (TextUtils.isEmpty(CacheUtil.getInstance().getUserId())) {
                    getICUserInfo();
                }

                EMMTunnelUtil.authTunnel(JQIMCacheUtil.getInstance().getmContext(), new AuthTunnelCallback() {
                    @Override
                    public void onSuccess() {
                        Log.i("emm_tunnel", "验证网关成功");
                        DebugLogger.log(3, EMMInitImpl.class.getSimpleName(), "验证网关成功 ");
                    }

                    @Override
                    public void onError(int i, String s) {
                        Log.i("emm_tunnel", "验证网关失败,i=" + i + ", s=" + s);
                        DebugLogger.log(3, EMMInitImpl.class.getSimpleName(), "验证网关失败 i= " + i + "  ; s = " + s);
                    }
                });
            }

            @Override
            public void onFail() {
                if (mHandler != null) {
                    // No case in handleMessage matches what 5, so this message reaches the default
                    // branch.
                    mHandler.sendEmptyMessage(5);
                }
            }
        });
        EMMModuleControlManager.getInstance().setAppStoreControl(new EMMAppstoreControlmpl()); // 应用商店跳转具体页面控制
        // This runs after the upload listener is registered. The no-argument Handler binds to the
        // calling thread's Looper, so initEMMSdk must be called on a thread that has one, normally
        // the main thread.
        initHandler();
        if (CacheUtil.getInstance().getIsFirstUseSandbox()) {
            CacheUtil.getInstance().setIsFirstUseSandbox(false);
        }
    }


    /**
     * Returns a fixed list of activities to watermark, with the caller's main class seventh.
     * Adding a screen that shows protected content means adding it here.
     */
    private static Class<?>[] getWattermarkClass(Class mClass) {
        return new Class[]{
                ScanPhotoActivity.class,
                LookPicActivity.class,
                BaseReadTxtActivity.class,
                BaseReadHtmlTextActivity.class,
                BaseBigImageActivity.class,
                EMMBrowserActivity.class,
                mClass,
                ContactsDetailActivity.class,
                JQBasePhotoActivity.class,
                TBSOpenFileActivity.class,
                JQBaseTxtReaderActivity.class,
                ChatActivity.class,
                SysInfoDetailActivity.class,
                SysInfoListActivity.class,
                EMMMessageListActivity.class,
                WCMsgDetailActivity.class,
                WCMsgNoticeListActivity.class,
        };
    }


    /**
     * Catches Throwable, not just Exception, so even an Error thrown inside virtual-environment
     * init only prints a stack trace and the caller continues.
     */
    @Override
    public void initEMMVirtual(Context mContext) {
        try {
            EMMClient.getInstance().getVirtualAction().initVirtual(mContext, mContext.getPackageName());
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    /**
     * Posts what 4 so the device-state and policy checks run on the Handler's thread. The call
     * does nothing before initEMMSdk or after onMainActivityDestroy.
     */
    @Override
    public void onMainActivityCreate(Context mainActivity) {
        if (mHandler != null) {
            mHandler.sendEmptyMessage(4);
        }
    }

    @Override
    public void onMainActivityDestroy(Context mainActivity) {
        if (mHandler != null) {
            // Passing null removes every pending message, including a queued SHOW_DIALOG. Nulling
            // the field then makes later listener and network callbacks post nothing, and only
            // another initEMMSdk call creates a new Handler.
            mHandler.removeCallbacksAndMessages(null);
            mHandler = null;
        }
    }

    @Override
    public void checkICUser(Context context) {
        // The profile is fetched only when no user id is cached and the device state is Normal;
        // any other device state skips the request entirely.
        if (TextUtils.isEmpty(CacheUtil.getInstance().getUserId())
                && DeviceState.Normal.equals(MDMUtils.getDeviceState(context))) {
            LoginUtil.getICUserInfo(context);
        }
    }

    @Override
    public boolean isEMMLogin(Context context) {
        return EMMLoginDataUtil.getInstance(context).isLogined();
    }

    @Override
    public boolean hasPin(Context context) {
        // Returns true when PINManager reports a non-empty stored PIN.
        return !PINManager.getInstance(context).isPINEmpty();
    }

    @Override
    public void setEMMUserInfo(Context context, String userName, String phoneNumber, String deptName) {
        // Writes name, phone and department into the SDK's internal user data; getICUserInfo calls
        // this with the phone taken from the profile's cellphone field.
        EMMInternalUtil.setRealName(context, userName);
        EMMInternalUtil.setUserMobile(context, phoneNumber);
        EMMInternalUtil.setDepartment(context, deptName);

    }

    @Override
    public boolean isNeedOpenPatternLock(Context context) {
        boolean isLoginUnLock = false;
        // When offline unlock and automatic PIN check are both off and the lock type is neither
        // fingerprint nor face, the stored PIN decides. Otherwise the in-memory
        // EMMInternalData.pin decides.
        if (!EMMInitSettingUtil.getInstance().getInitSettings().isAllowOfflineUnlock()
                && !EMMInitSettingUtil.getInstance().getInitSettings().isOpenAutoPinCheck()
                && PINManager.getInstance(context).getLockType() != EMMLockType.FINGERPRINT.getValue()
                && PINManager.getInstance(context).getLockType() != EMMLockType.FACE.getValue()) {
            isLoginUnLock = TextUtils.isEmpty(PINManager.getInstance(context).getPIN());
        } else {
            isLoginUnLock = TextUtils.isEmpty(EMMInternalData.pin);
        }
        // The result is true if the chosen PIN is empty or the limit time has passed. For example,
        // a fingerprint lock with an in-memory PIN set and the time limit not yet passed returns
        // false.
        boolean passLimitTime = PINManager.getInstance(context).isPassLimitTime();
        return isLoginUnLock || passLimitTime;
    }


    @Override
    public void setEMMServerConfig(Context context) {
        try {
            // When the user is not logged in, both device-management data and PIN data are cleared
            // before the server values are copied.
            if (!isEMMLogin(context)) {
                // 登出时清楚设备管理缓存数据
                EMMInternalUtil.clearAll(context, 0);
                PINManager.getInstance(context).clearAll();
            }
            ServerConfig serverConfig = ServerConfig.getInstance();
            // The fully qualified ServerConfig is the SDK's own. Each of the five values is set on
            // it in memory and also saved through EMMConfig under a fixed key, so both stay in
            // step.
            com.lanretia.config.util.ServerConfig.getInstance().emmServer = serverConfig.emmServer;
            EMMConfig.saveConfig(context, "serverip", serverConfig.emmServer);

            com.lanretia.config.util.ServerConfig.getInstance().emmApiPort = serverConfig.emmApiPort;
            EMMConfig.saveConfig(context, "serverport", serverConfig.emmApiPort);
            com.lanretia.config.util.ServerConfig.getInstance().emmMDMPort = serverConfig.emmMDMPort;
            EMMConfig.saveConfig(context, "mdmserverport", serverConfig.emmMDMPort);
            com.lanretia.config.util.ServerConfig.getInstance().emmTunnelHost = serverConfig.emmTunnelHost;
            EMMConfig.saveConfig(context, "tunnel_server_ip", serverConfig.emmTunnelHost);
            com.lanretia.config.util.ServerConfig.getInstance().emmTunnelPort = serverConfig.emmTunnelPort;
            EMMConfig.saveConfig(context, "tunnel_server_port", serverConfig.emmTunnelPort);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void initHandler() {
        // Message handling runs on the Looper of the thread that called initEMMSdk.
        mHandler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                switch (msg.what) {
                    case 1000:
                        break;
                    case SHOW_DIALOG:
                        // The dialog text comes from msg.obj, which is either a server message or
                        // the login-failure string. Clicking the button runs ConfigUtil's exit and
                        // then System.exit(0), which ends the whole process.
                        EMMDialog.showActionDialog(JQIMCacheUtil.getInstance().getmContext(), (String) msg.obj, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                                ConfigUtil.getInst().exit();
                                System.exit(0);
                            }
                        });
                        break;
                    case 4:
                        // The device state is checked first, then read back. A policy request is
                        // made only on the first run with a Normal state, and loginedInit runs in
                        // every case.
                        EMMPolicyCheckUtil.getInstance().checkDeviceState(JQIMCacheUtil.getInstance().getmContext());
                        DeviceState state = MDMUtils.getDeviceState(JQIMCacheUtil.getInstance().getmContext());
                        Log.i("ScannerDemoActivity", "DeviceState:" + state.getValue());
                        if (EMMPolicyDataUtil.isFirst(JQIMCacheUtil.getInstance().getmContext())
                                && (state == DeviceState.Normal)) {
                            EMMPolicyUtil.getInstance(JQIMCacheUtil.getInstance().getmContext()).requestPolicy();
                        }
                        EMMClient.getInstance().getPrivateAction().loginedInit(JQIMCacheUtil.getInstance().getmContext());
                        break;
                    default:
                        break;
                }
            }
        };
    }

    /**
     * Does nothing when the network is down, so no dialog appears. Each response path either
     * caches the profile and broadcasts a refresh, or posts SHOW_DIALOG.
     */
    public void getICUserInfo() {
        if (NetWorkUtil.isNetworkConnected(JQIMCacheUtil.getInstance().getmContext())) {
            NetWork.getInstance().sendRequest(new GetICUserInfoRequest(EMMTokenUtil.getEMMTokenInfo(JQIMCacheUtil.getInstance().getmContext())), new NetWorkCallback() {
                @Override
                public void success(String response, Response res, Object... objects) {
                    // Starts with the login-failure text. A non-empty server message replaces it
                    // later; otherwise this text is what the exit dialog shows.
                    String result = JQIMCacheUtil.getInstance().getmContext().getString(R.string.base_toast_login_fail);
                    try {
                        JSONObject result_json = new JSONObject(response);
                        String code = result_json.getString("code");
                        // Success is the string code "1000"; for example
                        // {"code":"1000","data":{...}} takes this branch, and any other code falls
                        // through to the dialog.
                        if (TextUtils.equals(code, "1000")) {
                            JSONObject obj = result_json.getJSONObject("data");
                            CacheUtil.getInstance().saveAppData("ic_user_detail_info", obj.toString());
                            String name = obj.optString("cellphone");
                            String depName = obj.optString("deptName");
                            String userName = "";
                            // userName stays an empty string when the field is absent, and the
                            // Chinese name is cached only when it is present.
                            if (obj.has("userName")) {
                                userName = obj.getString("userName");
                                CacheUtil.getInstance().setChineseName(userName);
                            }
                            setEMMUserInfo(ICContext.getInstance().getAndroidContext(), userName, name, depName);
                            if (obj.has("email")) {
                                CacheUtil.getInstance().saveAppData("ic_user_email", obj.getString("email"));
                            }
                            // getString throws if userId or userCode is missing. That jumps to the
                            // catch and then to the dialog, with the detail info and user name
                            // already saved by the lines above.
                            CacheUtil.getInstance().setUserId(obj.getString("userId"));
                            CacheUtil.getInstance().setUserName(obj.getString("userCode"));
                            ICActionLogUtil.getInstance().setUserId(CacheUtil.getInstance().getUserId());
                            JQIMLogUtil.getInstance().debugLog("获取ic 信息成功");
                            // A local broadcast with the main-refresh action tells the main screen
                            // to reload, and the return skips the error dialog.
                            Intent intent = new Intent();
                            intent.setAction(com.velnevik.icolleague2.utils.Constants.getICMainRefreshAction(JQIMCacheUtil.getInstance().getmContext()));
                            LocalBroadcastManager.getInstance(JQIMCacheUtil.getInstance().getmContext()).sendBroadcast(intent);
                            return;

                        }
                        // Reached for non-success codes. An empty or missing message keeps the
                        // default failure text.
                        if (result_json.has("message")) {
                            if (!TextUtils.isEmpty(result_json.getString("message"))) {
                                result = result_json.getString("message");
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    // Reached for every non-success response and for any parse error. The raw
                    // response is logged before the exit dialog is posted.
                    JQIMLogUtil.getInstance().debugLog("获取ic 信息  = " + response);
                    Message msg = new Message();
                    msg.obj = result;
                    msg.what = SHOW_DIALOG;
                    if (mHandler != null) {
                        mHandler.sendMessage(msg);
                    }

                }

                @Override
                public void fail(int code, String msg, Object... objects) {
                    JQIMLogUtil.getInstance().errorLog("获取 ic 信息失败 = " + msg);
                    Message msgObj = new Message();
                    msgObj.obj = JQIMCacheUtil.getInstance().getmContext().getString(R.string.base_toast_login_fail);
                    msgObj.what = SHOW_DIALOG;
                    if (mHandler != null) {
                        mHandler.sendMessage(msgObj);
                    }


                }
            });
        }
    }
}
