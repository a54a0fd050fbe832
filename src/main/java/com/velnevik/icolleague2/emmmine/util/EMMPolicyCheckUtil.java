/*
 * Checks the device's MDM state and the current security policies, then reacts. It can open the
 * pending-audit screen, switch off Bluetooth, Wi‑Fi or the hotspot, prompt the user through
 * dialogs, and set or clear FLAG_SECURE on tracked activities. One lazily created instance holds
 * the dialog references that keep the same prompt from stacking up. mDeviceStateDialog is shared
 * by several checks, so a notice stored there holds back later prompts that test it until it is
 * dismissed. mAutoInstallDialog and mDefaultSMSDialog each gate only their own prompt. The order
 * of checks in checkControlPolicy therefore decides which prompt appears when several policies
 * fire at once.
 */
package com.velnevik.icolleague2.emmmine.util;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Build;
import android.provider.Telephony;
import android.text.TextUtils;
import android.view.WindowManager;

import com.lanretia.appstore.EMMAppStoreUtil;
import com.lanretia.base.util.EMMActivityManagerUtil;
import com.lanretia.base.util.EMMInitSettingUtil;
import com.lanretia.base.util.EMMLoginDataUtil;
import com.lanretia.mdm.DeviceState;
import com.lanretia.mdm.MDMUtils;
import com.lanretia.mdm.device.DeviceManager;
import com.lanretia.pin.service.PINManager;
import com.lanretia.sdktools.EMMClient;
import com.lanretia.secure.policy.net.EMMWifiManager;
import com.lanretia.secure.policy.util.EMMPolicyDataUtil;
import com.velnevik.icolleague2.emmmine.R;

import java.util.List;

/**
 * 安全策略检测工具类
 */

public class EMMPolicyCheckUtil {
    /**
     * Single shared instance; its dialog fields persist across calls, which is what lets them
     * suppress repeat prompts.
     */
    private static EMMPolicyCheckUtil mPolicyCheckUtil;
    //设备状态
    private Dialog mDeviceStateDialog;
    //设置EMM为默认短信应用提示框
    private Dialog mDefaultSMSDialog;

    //其它控制策略提示框
    private Dialog mAutoInstallDialog;

    private EMMPolicyCheckUtil() {
    }

    /**
     * The lock is taken only while the instance is still null, and the inner check stops a second
     * thread from replacing an instance just built.
     */
    public static EMMPolicyCheckUtil getInstance() {
        if (mPolicyCheckUtil == null) {
            synchronized (EMMPolicyCheckUtil.class) {
                if (mPolicyCheckUtil == null) {
                    mPolicyCheckUtil = new EMMPolicyCheckUtil();
                }
            }
        }
        return mPolicyCheckUtil;
    }

    /**
     * 检测设备状态
     *
     * @param context
     */
    public void checkDeviceState(final Context context) {
        // The pending-audit activity class comes from the init settings; if none is configured,
        // the Pending, PendingForRoot and Refused states do nothing here.
        DeviceState state = MDMUtils.getDeviceState(context);
        Class activityClass = EMMInitSettingUtil.getInstance().getInitSettings().getPendingAuditActivityClass();
        if (state == DeviceState.Pending //待审核
                || state == DeviceState.PendingForRoot) {//待审核ROOT版本
            //状态为待审核，未审核通过之前需要展示待审核界面，不可做任何操作
            if (activityClass != null) {
                Intent intent = new Intent(context, activityClass);
                // NEW_TASK is needed because context may not be an activity; CLEAR_TOP removes
                // activities above an existing instance so the audit screen ends up on top.
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(intent);
            }
        } else if (state == DeviceState.Refused) {
            //未审核通过，需要展示未审核界面
            if (activityClass != null) {
                Intent intent = new Intent(context, activityClass);
                // The same activity serves both states, and this extra set to true is the only
                // thing that tells it the device was refused rather than still pending.
                intent.putExtra("unexamine", true);
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(intent);
            }
        } else if (state == DeviceState.Blacklist) {
            //进入黑名单 需要弹出提示框显示黑名单,EMM App退出，同时PIN密码要被清除掉
            if (mDeviceStateDialog == null || !mDeviceStateDialog.isShowing()) {
                mDeviceStateDialog = EMMDialog.showDialog(context, context.getString(R.string.device_state_blacklist),
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                                //清除PIN密码并退出
                                PINManager.getInstance(context).clearPIN();
                                EMMClient.getInstance().getPrivateAction().exit();
                            }
                        }, true);
            }
        } else if (state == DeviceState.Lock) {
            // For Lock, stored device information is cleared first and updateDeviceInfo is called
            // afterwards; no dialog is shown.
            MDMUtils.clearDeviceInformation(context);
            MDMUtils.updateDeviceInfo(context);
        }
    }

    /**
     * 处理在围栏优先级安全策略
     *
     * @param context
     */
    public void checkInFenceCheckPolicy(Context context) {
        //在围栏 蓝牙优先级高于设备管控 功能
        if (EMMPolicyDataUtil.isDisableBluetoothInfence(context) && EMMLoginDataUtil.getInstance(context).isUseBluetooth()) {
            // Bluetooth is switched off only when the in-fence policy bans it and the login data
            // reports it in use.
            DeviceManager.closeBluetooth(context);
            //弹框显示安全策略
            if (mDeviceStateDialog == null || !mDeviceStateDialog.isShowing()) {
                // Visibility is checked on mDeviceStateDialog, and the result is kept in
                // mDeviceStateDialog. While this notice is showing, other dialogs gated on that
                // field are held back.
                mDeviceStateDialog = EMMDialog.showDialog(context, context.getString(R.string.bluetooth_in_fence_control),
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                            }
                        }, true);
            }
        }

        //在围栏 wifi优先级高于设备管控 功能
        if (EMMPolicyDataUtil.isDisableWiFiInFece(context)) {
            // Unlike Bluetooth, Wi‑Fi is switched off whenever the in-fence policy bans it;
            // isUseWifi only decides whether the notice is shown.
            DeviceManager.closeWIFI(context);
            if (EMMLoginDataUtil.getInstance(context).isUseWifi()) {
                //弹框显示安全策略
                if (mDeviceStateDialog == null || !mDeviceStateDialog.isShowing()) {
                    // The returned dialog is not kept, so this notice holds back nothing. The next
                    // call can show it again while it is still open, provided mDeviceStateDialog
                    // is not showing.
                    EMMDialog.showDialog(context, context.getString(R.string.wifi_in_fence_control),
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.dismiss();
                                }
                            }, true);
                }
            }
        }

    }

    /**
     * 检测控制策略 非在围栏优先级
     *
     * @param context
     */
    public void checkControlPolicy(final Context context) {
        //USB
        if (EMMPolicyDataUtil.isDisableUsb(context) && EMMLoginDataUtil.getInstance(context).isUseUSB()) {
            //弹出提示框，确认后清除PIN密码
            if (mDeviceStateDialog == null || !mDeviceStateDialog.isShowing()) {
                // Not stored in mDeviceStateDialog, so it can be shown again on each call while
                // open. The PIN is cleared only when the user presses the button.
                EMMDialog.showDialog(context, String.format(context.getString(R.string.usb_control), context.getString(R.string.emm_app_name)),
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                                //删除PIN
                                PINManager.getInstance(context).clearPIN();
                            }
                        }, true);
            }
        }
        //Bluetooth
        if (EMMPolicyDataUtil.isDisableBluetooth(context) && EMMLoginDataUtil.getInstance(context).isUseBluetooth()) {
            if (mDeviceStateDialog == null || !mDeviceStateDialog.isShowing()) {
                // Stored in the shared field, so while this Bluetooth notice is open the Wi‑Fi and
                // hotspot notices below are skipped.
                mDeviceStateDialog = EMMDialog.showDialog(context, context.getString(R.string.bluetooth_control),
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                            }
                        }, true);
            }
        }

        //是否允许静默安装卸载、禁止安装软件、禁止卸载软件、禁止卸载EMM，需要开启无障碍服务，一键安装，一键卸载功能
        boolean isAutoInstall = EMMPolicyDataUtil.isAllowAutoInstall(context);
        boolean isAutoUninstall = EMMPolicyDataUtil.isAllowAutoUnInstall(context);
        boolean isNotAllowInstall = EMMPolicyDataUtil.isBanInstall(context);
        boolean isNotAllowUnInstall = EMMPolicyDataUtil.isBanUnInstall(context);
        boolean isNotAllowUnInstallEMM = EMMPolicyDataUtil.isBanUninstallEmm(context);

        // Any of the five install or uninstall policies needs the accessibility service; if the
        // service is already on, nothing is shown.
        if (isAutoInstall || isAutoUninstall || isNotAllowInstall || isNotAllowUnInstall || isNotAllowUnInstallEMM) {
            boolean isAccessibilitySettingsOn = EMMAppStoreUtil.isAccessibilitySettingsOn(context);
            if (!isAccessibilitySettingsOn) {
                // 提示需要开启无障碍服务
                String msg;
                // Only one message is shown. Auto-install wins over auto-uninstall, which wins
                // over the install ban; both uninstall bans share the last message.
                if (isAutoInstall) {
                    msg = context.getString(R.string.auto_install_control);
                } else if (isAutoUninstall) {
                    msg = context.getString(R.string.auto_uninstall_control);
                } else if (isNotAllowInstall) {
                    msg = context.getString(R.string.forbidden_install_control);
                } else {
                    msg = context.getString(R.string.forbidden_uninstall_control);
                }
                // This prompt has its own field, so it appears even while a notice held in
                // mDeviceStateDialog is open.
                if (mAutoInstallDialog == null || !mAutoInstallDialog.isShowing()) {
                    mAutoInstallDialog = EMMDialog.showDialog(context, msg,
                            context.getString(R.string.emm_login_go_to_setup),
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.dismiss();
                                    // The button both dismisses the prompt and opens the
                                    // accessibility setup through popOpen.
                                    EMMAppStoreUtil.popOpen(context);
                                }
                            }, true);
                }
            }
        }


        //WIFI_ENABLED
        if (EMMPolicyDataUtil.isDisableWifi(context) && EMMLoginDataUtil.getInstance(context).isUseWifi()) {
            //弹框显示安全策略
            if (mDeviceStateDialog == null || !mDeviceStateDialog.isShowing()) {
                // Unlike the in-fence case, Wi‑Fi is not switched off here; only a notice is
                // shown, and it is not stored in the shared field.
                EMMDialog.showDialog(context, context.getString(R.string.wifi_control),
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                            }
                        }, true);
            }
        }
        //HOTSPOT_ENABLED 如果热点是开启的则关闭
        if (EMMPolicyDataUtil.isDisableHotspot(context) && EMMWifiManager.getInstance(context).isApOn()) {
            // The hotspot is closed before the dialog gate is checked, so it is switched off even
            // when the notice is suppressed.
            EMMWifiManager.getInstance(context).closeWifiAp();
            if (mDeviceStateDialog == null || !mDeviceStateDialog.isShowing()) {
                mDeviceStateDialog = EMMDialog.showDialog(context, context.getString(R.string.wifiap_control),
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                            }
                        }, true);
            }
        }

        //是否是禁止短信或者彩信收发
        if (EMMPolicyDataUtil.isDisableSMS(context) || EMMPolicyDataUtil.isDisableMMS(context)) {
            //提示将EMM设置为默认短信应用
            if (mDefaultSMSDialog == null || !mDefaultSMSDialog.isShowing()) {
                // Telephony.Sms.getDefaultSmsPackage exists from KitKat on; on older versions no
                // prompt is shown.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                    String defaultSmsPkg = Telephony.Sms.getDefaultSmsPackage(context);
                    final String mySmsPkg = context.getPackageName();
                    // No prompt appears when the system reports no default SMS app or this app
                    // already is the default.
                    if (!TextUtils.isEmpty(defaultSmsPkg) && !defaultSmsPkg.equals(mySmsPkg)) {
                        mDefaultSMSDialog = EMMDialog.showActionDialog(context, String.format(context.getString(R.string.sms_control), context.getString(R.string.emm_app_name)) + "？",
                                context.getString(R.string.confirm),
                                context.getString(R.string.cancel),
                                new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        dialog.dismiss();
                                        // ACTION_CHANGE_DEFAULT carrying this package name asks
                                        // the system to show its own dialog for making this app
                                        // the default SMS app. NEW_TASK is set because context may
                                        // not be an activity.
                                        Intent intent = new Intent(Telephony.Sms.Intents.ACTION_CHANGE_DEFAULT);
                                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                        intent.putExtra(Telephony.Sms.Intents.EXTRA_PACKAGE_NAME, mySmsPkg);
                                        context.startActivity(intent);
                                    }
                                },
                                new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        dialog.dismiss();
                                    }
                                }, true);
                    }
                }
            }
        }
        //屏幕录像和截屏
        if (EMMPolicyDataUtil.isDisableScreenShot(context)) {
            // Runs on every call, so once the screenshot policy is lifted, the next check clears
            // FLAG_SECURE from the tracked activities.
            setAddFlags(true);
        } else {
            setAddFlags(false);
        }
    }

    /**
     * 设置FLAG_SECURE 模式 屏幕录像和截屏
     *
     * @param isAdd true:所有界面禁止截屏 false:所有界面允许截屏
     */
    private void setAddFlags(boolean isAdd) {
        // When adding, finishing activities fall into the else branch and have FLAG_SECURE
        // cleared. When removing, every tracked activity is cleared.
        List<Activity> list = EMMActivityManagerUtil.getInstance().getActivitys();
        for (Activity activity : list) {
            if (!activity.isFinishing() && isAdd) {
                activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_SECURE);
            } else {
                activity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_SECURE);
            }
        }
    }

}
