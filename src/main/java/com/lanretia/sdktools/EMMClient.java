package com.lanretia.sdktools;

import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.IntentFilter;
import android.support.v4.content.LocalBroadcastManager;
import android.content.Intent;
import android.text.TextUtils;

import com.lanretia.base.action.IEMMMDMConnectionStateCallback;
import com.lanretia.base.entity.EMMSDKConfig;
import com.lanretia.base.listener.EMMStateCallback;
import com.lanretia.base.util.EMMActivityManagerUtil;
import com.lanretia.base.util.EMMInitSettingUtil;
import com.lanretia.base.util.EMMLoginDataUtil;
import com.lanretia.base.util.EMMModuleControlManager;
import com.lanretia.config.constant.Constants;
import com.lanretia.config.constant.ErrorCode;
import com.lanretia.config.constant.ResponseStatus;
import com.lanretia.config.util.URLBuilder;
import com.lanretia.https.EMMHttpsUtil;
import com.lanretia.https.callback.ResponseCallback;
import com.lanretia.https.util.EMMSessionManager;
import com.lanretia.log.DebugLogger;
import com.lanretia.mdm.MDMConnectState;
import com.lanretia.mdm.MDMConnectStateUtil;
import com.lanretia.mdm.MDMUtils;
import com.lanretia.mdm.net.impl.MDMSocketManager;
import com.lanretia.mdm.service.MDMConnectionService;
import com.lanretia.pin.service.PINManager;
import com.lanretia.sandbox.EMMInternalUtil;
import com.lanretia.sandbox.util.StringUtil;
import com.lanretia.secure.event.EMMSecureEventUtil;

import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;

/**
 * EMM SDK 入口：初始化、登录/注销、应用锁、MDM 连接、登录后初始化、虚拟空间初始化
 */
public class EMMClient {

    /** 登录成功的状态（6615、6617 为需要处理附加流程的成功登录） */
    private static final int[] LOGIN_SUCCESS = {ResponseStatus.SUCCESS, 6615, 6617};

    /** MDM 连接状态：已连接 */
    public static final int MDM_STATE_CONNECTED = 1;
    /** MDM 连接状态：连接失败 */
    public static final int MDM_STATE_FAILED = 2;

    /** MDM 连接状态变化的本地广播 */
    static final String ACTION_MDM_STATE = "com.velnevik.seldarex.emm.mdm.MDM_STATE";

    static final String LOGIN = "/emm-api/login/login.json"; //登录
    static final String LOGOUT = "/emm-api/login/logout.json"; //注销
    static final String SET_APP_LOCK = "/emm-api/pin/setAppLock.json"; //设置应用锁
    static final String MODIFY_APP_LOCK = "/emm-api/pin/modifyAppLock.json"; //修改应用锁
    static final String VERIFY_APP_LOCK = "/emm-api/pin/verifyAppLock.json"; //验证应用锁
    static final String BASE_CONFIG = "/emm-api/config/getBaseConfig.json"; //基础配置

    private static EMMClient instance;

    private final Action mAction = new Action();
    private final PrivateAction mPrivateAction = new PrivateAction();
    private final VirtualAction mVirtualAction = new VirtualAction();

    private EMMClient() {
    }

    public static synchronized EMMClient getInstance() {
        if (instance == null) {
            instance = new EMMClient();
        }
        return instance;
    }

    /**
     * 初始化：config 在 create() 时已写入 EMMCallbackController；本应用即 EMM 宿主，用户数据保存在本应用中
     */
    public void init(Application application, EMMSDKConfig config) {
        HostPackage.set(application.getPackageName());
        application.registerActivityLifecycleCallbacks(EMMActivityManagerUtil.getInstance());
        EMMInternalUtil.initSandbox(application);
        IntentFilter filter = new IntentFilter("emm_quit");
        filter.addAction("emm_logout");
        LocalBroadcastManager.getInstance(application).registerReceiver(QUIT_RECEIVER, filter);
    }

    /**
     * 退出（emm_quit）与注销（emm_logout）：结束登录状态，关闭全部页面并回到登录页
     */
    private static final BroadcastReceiver QUIT_RECEIVER = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            EMMLoginDataUtil.getInstance(context).setLoginState(false);
            getInstance().getPrivateAction().exit();
            context.startActivity(new Intent(context, EMMInitSettingUtil.getInstance().getInitSettings().getLoginActivityClass())
                    .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK));
        }
    };

    public Action getAction() {
        return mAction;
    }

    public PrivateAction getPrivateAction() {
        return mPrivateAction;
    }

    public VirtualAction getVirtualAction() {
        return mVirtualAction;
    }

    /**
     * 设置 EMM 宿主包名（EMMInternalUtil 据此从本应用读取用户数据）
     */
    private static class HostPackage extends EMMInternalUtil {
        static void set(String packageName) {
            setEMMPackageName(packageName);
        }
    }

    private static Map<String, String> baseParams(Context context) {
        Map<String, String> params = new HashMap<String, String>();
        params.put("loginname", EMMInternalUtil.getUsername(context));
        params.put("tokenid", EMMInternalUtil.getToken(context));
        params.put("uidmobiledevid", EMMInternalUtil.getDeviceID(context));
        params.put("devicetype", Constants.EMMPhoneType.PHONE_TYPE);
        return params;
    }

    /**
     * 表单请求：status 为 2000（或 successStatus 中的值）时 onSuccess 收到原始文本，否则 onFail
     */
    private static void post(final Context context, String path, Map<String, String> params, final int[] successStatus,
                             final EMMStateCallback callback, final SuccessHandler handler) {
        EMMHttpsUtil.post(context, URLBuilder.buildURL(context) + path, params, new ResponseCallback() {
            @Override
            public void onStart() {
                if (callback != null) {
                    callback.onStart();
                }
            }

            @Override
            public void onSuccess(String content) {
                int status = -1;
                String msg = "";
                JSONObject json = null;
                try {
                    json = new JSONObject(content);
                    status = json.optInt("status", -1);
                    msg = json.optString("msg", json.optString("message", ""));
                } catch (Exception e) {
                    DebugLogger.log(3, "EMMClient", "parse", e);
                }
                boolean success = false;
                for (int s : successStatus) {
                    success |= status == s;
                }
                if (json != null && success) {
                    if (handler != null) {
                        handler.onSuccess(context, json);
                    }
                    if (callback != null) {
                        callback.onSuccess(content);
                    }
                } else if (callback != null) {
                    callback.onFail(status, TextUtils.isEmpty(msg) ? ResponseStatus.getMsg(status) : msg);
                }
            }

            @Override
            public void onError(int errorNo) {
                if (callback != null) {
                    callback.onFail(errorNo, ErrorCode.getMsg(errorNo));
                }
            }
        });
    }

    private interface SuccessHandler {
        void onSuccess(Context context, JSONObject json);
    }

    /**
     * 保存服务端下发的令牌
     */
    private static final SuccessHandler SAVE_TOKEN = new SuccessHandler() {
        @Override
        public void onSuccess(Context context, JSONObject json) {
            String token = json.optString("tokenid");
            if (!TextUtils.isEmpty(token)) {
                EMMInternalUtil.saveUD(context, EMMInternalUtil.getUsername(context),
                        EMMInternalUtil.getRealDeviceID(context), token);
            }
        }
    };

    /**
     * 用户操作
     */
    public static class Action {

        /**
         * 登录：成功（status 2000、6615、6617）时保存用户名、设备标识与令牌，onSuccess 收到服务端返回的原始 json
         *
         * @param isReLogin   是否为重新登录
         * @param code        图形验证码
         * @param extraParams 附加的表单参数，可为 null
         */
        public void login(Context context, boolean isReLogin, final String userName, String password, String code,
                          Map<String, String> extraParams, EMMStateCallback callback) {
            final String deviceId = MDMUtils.getDeviceID(context);
            Map<String, String> params = new HashMap<String, String>();
            params.put("loginname", userName);
            params.put("password", password);
            params.put("code", code == null ? "" : code);
            params.put("uidmobiledevid", StringUtil.getMD5Str(deviceId));
            params.put("devicetype", Constants.EMMPhoneType.PHONE_TYPE);
            params.put("isrelogin", isReLogin ? "1" : "0");
            if (extraParams != null) {
                params.putAll(extraParams);
            }
            post(context, LOGIN, params, LOGIN_SUCCESS, callback, new SuccessHandler() {
                @Override
                public void onSuccess(Context context, JSONObject json) {
                    EMMInternalUtil.saveUD(context, userName, deviceId, json.optString("tokenid"));
                    if (json.has("userfullname")) {
                        EMMInternalUtil.setRealName(context, json.optString("userfullname"));
                    }
                    if (json.has("mobile")) {
                        EMMInternalUtil.setUserMobile(context, json.optString("mobile"));
                    }
                    if (json.has("department")) {
                        EMMInternalUtil.setDepartment(context, json.optString("department"));
                    }
                    EMMInternalUtil.initSandbox(context);
                    EMMLoginDataUtil.getInstance(context).setLoginState(true);
                    PINManager pinManager = PINManager.getInstance(context);
                    EMMLoginDataUtil.getInstance(context).setReSetPinPassword(pinManager.isPINEmpty() || pinManager.isPinNeedReset());
                }
            });
        }

        /**
         * 注销：成功后清除会话与登录状态并断开 MDM
         */
        public void logout(Context context, EMMStateCallback callback) {
            post(context, LOGOUT, baseParams(context), new int[]{ResponseStatus.SUCCESS}, callback, new SuccessHandler() {
                @Override
                public void onSuccess(Context context, JSONObject json) {
                    EMMSessionManager.getInstance().setSessionId(null);
                    EMMLoginDataUtil.getInstance(context).setLoginState(false);
                    MDMUtils.stopMDMService(context);
                }
            });
        }

        /**
         * 设置应用锁
         */
        public void setAppLock(Context context, String pin, int lockType, boolean isPinNeedReset, EMMStateCallback callback) {
            Map<String, String> params = baseParams(context);
            params.put("pin", StringUtil.getMD5Str(pin));
            params.put("locktype", String.valueOf(lockType));
            params.put("ispinreset", isPinNeedReset ? "1" : "0");
            post(context, SET_APP_LOCK, params, new int[]{ResponseStatus.SUCCESS}, callback, SAVE_TOKEN);
        }

        /**
         * 修改应用锁
         */
        public void modifyAppLock(Context context, String oldPin, String newPin, int lockType, EMMStateCallback callback) {
            Map<String, String> params = baseParams(context);
            params.put("oldpin", StringUtil.getMD5Str(oldPin));
            params.put("pin", StringUtil.getMD5Str(newPin));
            params.put("locktype", String.valueOf(lockType));
            post(context, MODIFY_APP_LOCK, params, new int[]{ResponseStatus.SUCCESS}, callback, SAVE_TOKEN);
        }

        /**
         * 验证应用锁，成功时服务端下发新的令牌
         *
         * @param isFingerprint 是否为指纹/人脸验证（此时 pin 为保存的应用锁密码）
         * @param lockType      应用锁类型，0 为当前设置的类型
         */
        public void verifyAppLock(Context context, String pin, boolean isFingerprint, int lockType, EMMStateCallback callback) {
            Map<String, String> params = baseParams(context);
            params.put("pin", StringUtil.getMD5Str(pin));
            params.put("isfingerprint", isFingerprint ? "1" : "0");
            params.put("locktype", String.valueOf(lockType == 0 ? PINManager.getInstance(context).getLockType() : lockType));
            post(context, VERIFY_APP_LOCK, params, new int[]{ResponseStatus.SUCCESS}, callback, SAVE_TOKEN);
        }

        /**
         * 连接 MDM 服务器，连接结果（本地广播 MDM_STATE）以 MDM_STATE_CONNECTED / MDM_STATE_FAILED 回调一次
         */
        public void connectMDMServer(Context context, final IEMMMDMConnectionStateCallback callback) {
            final Context appContext = context.getApplicationContext();
            if (callback != null) {
                final LocalBroadcastManager lbm = LocalBroadcastManager.getInstance(appContext);
                lbm.registerReceiver(new BroadcastReceiver() {
                    @Override
                    public void onReceive(Context ctx, Intent intent) {
                        lbm.unregisterReceiver(this);
                        callback.connectionStateCallback(MDMConnectStateUtil.state == MDMConnectState.SUCCESS
                                ? MDM_STATE_CONNECTED : MDM_STATE_FAILED);
                    }
                }, new IntentFilter(ACTION_MDM_STATE));
            }
            appContext.startService(new Intent(appContext, MDMConnectionService.class));
        }
    }

    /**
     * SDK 内部流程
     */
    public static class PrivateAction {

        /**
         * 获取基础配置（应用锁长度等），保存后 onSuccess 收到原始 json
         */
        public void requestBaseConfig(Context context, EMMStateCallback callback) {
            Map<String, String> params = new HashMap<String, String>();
            params.put("uidmobiledevid", EMMInternalUtil.getDeviceID(context));
            params.put("devicetype", Constants.EMMPhoneType.PHONE_TYPE);
            post(context, BASE_CONFIG, params, new int[]{ResponseStatus.SUCCESS}, callback, new SuccessHandler() {
                @Override
                public void onSuccess(Context context, JSONObject json) {
                    PINManager pinManager = PINManager.getInstance(context);
                    if (json.has("ipinminlength")) {
                        pinManager.saveMinLength(json.optInt("ipinminlength"));
                    }
                    if (json.has("inumberminlength")) {
                        pinManager.setNumberMinLength(json.optInt("inumberminlength"));
                    }
                }
            });
        }

        /**
         * 登录后的初始化：连接 MDM、上传设备信息、获取安全事件
         */
        public void loginedInit(Context context) {
            Context appContext = context.getApplicationContext();
            EMMLoginDataUtil.getInstance(appContext).setLoginState(true);
            appContext.startService(new Intent(appContext, MDMConnectionService.class));
            MDMUtils.updateDeviceInfo(appContext);
            EMMSecureEventUtil.getInstance(appContext).requestAllEvent();
            if (EMMModuleControlManager.getInstance().getAppVirtualControl() != null) {
                EMMModuleControlManager.getInstance().getAppVirtualControl().initEMM(appContext.getPackageName());
            }
        }

        /**
         * 退出：关闭全部页面并断开 MDM
         */
        public void exit() {
            EMMActivityManagerUtil.getInstance().finishAllActivity();
            MDMSocketManager.sharedMDMSocketService().close();
        }
    }

    /**
     * 虚拟空间
     */
    public static class VirtualAction {

        /**
         * 启动虚拟空间（注册参数服务 virtual-emminit）；用户、令牌、沙箱密钥、水印等参数在登录后（loginedInit）写入
         */
        public void initVirtual(Context context, String packageName) throws Throwable {
            if (EMMModuleControlManager.getInstance().getAppVirtualControl() != null) {
                EMMModuleControlManager.getInstance().getAppVirtualControl().startup(context, packageName);
            }
        }
    }
}
