package com.lanretia.base.util;

import android.app.admin.DevicePolicyManager;
import android.content.Context;
import android.content.Intent;
import android.provider.Settings;

import com.lanretia.base.entity.PolicyActionType;
import com.lanretia.base.entity.PolicyCheckType;
import com.lanretia.base.listener.EMMActionCallback;

/**
 * 安全策略不合规时的处理：确认提示后按处理方式退出或注销；选择“去设置”时打开对应的设置页面。
 */
public class EMMErrorCodeActionUtil {

    public interface IErrorCodeAction {
        /**
         * @param isOperate true 表示用户选择去处理（打开设置页面），false 表示按处理方式执行
         */
        void handlerPolicyError(Context context, PolicyCheckType checkType, PolicyActionType actionType, boolean isOperate);
    }

    private static EMMErrorCodeActionUtil mInstance;

    private final IErrorCodeAction mErrorCodeAction = new IErrorCodeAction() {
        @Override
        public void handlerPolicyError(Context context, PolicyCheckType checkType, PolicyActionType actionType,
                                       boolean isOperate) {
            if (isOperate) {
                openSetting(context, checkType);
                return;
            }
            if (actionType == null) {
                return;
            }
            EMMActionCallback callback = EMMInitSettingUtil.getInstance().getInitSettings().getEMMActionCallback();
            switch (actionType) {
                case EXIT_APP:
                case DISABLE_USE:
                    if (callback != null) {
                        callback.onEMMAction("emm_quit");
                    }
                    break;
                case LOGOUT:
                    if (callback != null) {
                        callback.onEMMAction("emm_logout");
                    }
                    break;
                case LOCK_SCREEN:
                    DevicePolicyManager dpm = (DevicePolicyManager) context.getSystemService(Context.DEVICE_POLICY_SERVICE);
                    try {
                        dpm.lockNow();
                    } catch (SecurityException e) {
                        // 未激活设备管理器时无法锁屏
                        if (callback != null) {
                            callback.onEMMAction("emm_quit");
                        }
                    }
                    break;
                default:
                    break;
            }
        }
    };

    public static synchronized EMMErrorCodeActionUtil getInstance() {
        if (mInstance == null) {
            mInstance = new EMMErrorCodeActionUtil();
        }
        return mInstance;
    }

    public IErrorCodeAction getErrorCodeAction() {
        return mErrorCodeAction;
    }

    private static void openSetting(Context context, PolicyCheckType checkType) {
        Intent intent = null;
        if (checkType == PolicyCheckType.SYS_PWD) {
            intent = new Intent(DevicePolicyManager.ACTION_SET_NEW_PASSWORD);
        } else if (checkType == PolicyCheckType.EMM_PIN_PWD) {
            Class<?> pinSet = EMMInitSettingUtil.getInstance().getInitSettings().getPinSetActivityClass();
            if (pinSet != null) {
                intent = new Intent(context, pinSet);
                intent.putExtra("is_reset", true);
            }
        } else if (checkType == PolicyCheckType.WIFI_CHECK) {
            intent = new Intent(Settings.ACTION_WIFI_SETTINGS);
        } else if (checkType == PolicyCheckType.ROOT || checkType == PolicyCheckType.VERSION_NOT_ALLOW) {
            intent = new Intent(Settings.ACTION_DEVICE_INFO_SETTINGS);
        }
        if (intent != null) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            try {
                context.startActivity(intent);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
}
