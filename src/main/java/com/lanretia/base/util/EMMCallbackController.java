package com.lanretia.base.util;

import com.lanretia.base.action.IEMMUIAction;
import com.lanretia.base.listener.EMMActionCallback;
import com.lanretia.base.listener.EMMStateCallback;
import com.lanretia.base.listener.IEMMActivityLifecycCallback;

/**
 * SDK 初始化设置：EMMSDKConfig.Builder 收集的参数在 create() 时写入这里，
 * 各模块通过 EMMInitSettingUtil.getInstance().getInitSettings() 读取。
 */
public class EMMCallbackController {

    private static EMMCallbackController mInstance;

    private EMMStateCallback mStateCallBack;
    private boolean isShowAllPage;
    private Class[] needWattermarkClass;
    private Class[] unNeedWattermarkClass;
    private Class[] needWattermarkChildClass;
    private Class mainActivityClass;
    private Class messageActivityClass;
    private Class loginActivityClass;
    private Class appStroeActivityClass;
    private Class initActivityClass;
    private boolean isShowPermissionSetPage;
    private IEMMUIAction mUIAction;
    private EMMActionCallback callback;
    private IEMMActivityLifecycCallback lifecycCallback;
    private Class<?> pendingAuditActivityClass;
    private Class<?> pinSetActivityClass;
    private Class<?> pinVerifyActivityClass;
    private Class<?> messageDialogActivity;
    private Class<?> permissonSetActivityClass;
    private Class<?> launcherActivityClass;
    private boolean isSslVerify;
    private boolean isUseTunnel;
    private boolean isUseMd5Verify;
    private boolean multiMode;
    private int fileReaderType;
    private Boolean isUseIcMDM;
    private int emmProductType;
    private boolean isCheckUpdate;
    private boolean isCheckUser;
    private boolean isBanUninstall;
    private boolean isControlJumpMainPage;
    private int vaEncryptType;

    // 运行中设置的开关
    private boolean isAllowOfflineUnlock;
    private boolean isFingerprintLock;
    private boolean isOpenDeviceManagerCheck;
    private boolean isPushOpen;

    // 以下开关没有设置入口，保持默认值
    private boolean isAllowShortcut;
    private boolean isBanH5Download;
    private boolean isNeedBanScreenshot;
    private boolean isNeedSecureEvent;
    private boolean isNeedUploadSandboxAudit;
    private boolean isNeedUploadThirdAppAudit;
    private boolean isOpenAutoPinCheck;
    private boolean isOpenLicense;
    private boolean isOpenSecondUserLogin;
    private boolean isOpenSecureKeyborad;
    private boolean isRandomKeyoard;
    private boolean isShowInstallMDMAssist;
    private String vpStorageRootPath = VirtualAppContants.VP_STORAGE_ROOT_NAME;

    public static synchronized EMMCallbackController getInstance() {
        if (mInstance == null) {
            mInstance = new EMMCallbackController();
        }
        return mInstance;
    }

    private EMMCallbackController() {
    }

    /**
     * Builder 收集的参数，apply 时整体写入控制器。
     */
    public static class EMMSdkCallBackParams {
        public EMMStateCallback mStateCallBack;
        public boolean isShowAllPage;
        public Class[] needWattermarkClass;
        public Class[] unNeedWattermarkClass;
        public Class[] needWattermarkChildClass;
        public Class mainActivityClass;
        public Class messageActivityClass;
        public Class loginActivityClass;
        public Class appStroeActivityClass;
        public Class initActivityClass;
        public boolean isShowPermissionSetPage;
        public IEMMUIAction mUIAction;
        public EMMActionCallback callback;
        public IEMMActivityLifecycCallback lifecycCallback;
        public Class<?> pendingAuditActivityClass;
        public Class<?> pinSetActivityClass;
        public Class<?> pinVerifyActivityClass;
        public Class<?> messageDialogActivity;
        public Class<?> permissonSetActivityClass;
        public Class<?> launcherActivityClass;
        public boolean isSslVerify;
        public boolean isUseTunnel;
        public boolean isUseMd5Verify;
        public boolean multiMode;
        public int fileReaderType;
        public Boolean isUseIcMDM;
        public int emmProductType;
        public boolean isCheckUpdate;
        public boolean isCheckUser;
        public boolean isBanUninstall;
        public boolean isControlJumpMainPage;
        public int vaEncryptType;

        public void apply(EMMCallbackController controller) {
            controller.mStateCallBack = mStateCallBack;
            controller.isShowAllPage = isShowAllPage;
            controller.needWattermarkClass = needWattermarkClass;
            controller.unNeedWattermarkClass = unNeedWattermarkClass;
            controller.needWattermarkChildClass = needWattermarkChildClass;
            controller.mainActivityClass = mainActivityClass;
            controller.messageActivityClass = messageActivityClass;
            controller.loginActivityClass = loginActivityClass;
            controller.appStroeActivityClass = appStroeActivityClass;
            controller.initActivityClass = initActivityClass;
            controller.isShowPermissionSetPage = isShowPermissionSetPage;
            controller.mUIAction = mUIAction;
            controller.callback = callback;
            controller.lifecycCallback = lifecycCallback;
            controller.pendingAuditActivityClass = pendingAuditActivityClass;
            controller.pinSetActivityClass = pinSetActivityClass;
            controller.pinVerifyActivityClass = pinVerifyActivityClass;
            controller.messageDialogActivity = messageDialogActivity;
            controller.permissonSetActivityClass = permissonSetActivityClass;
            controller.launcherActivityClass = launcherActivityClass;
            controller.isSslVerify = isSslVerify;
            controller.isUseTunnel = isUseTunnel;
            controller.isUseMd5Verify = isUseMd5Verify;
            controller.multiMode = multiMode;
            controller.fileReaderType = fileReaderType;
            controller.isUseIcMDM = isUseIcMDM;
            controller.emmProductType = emmProductType;
            controller.isCheckUpdate = isCheckUpdate;
            controller.isCheckUser = isCheckUser;
            controller.isBanUninstall = isBanUninstall;
            controller.isControlJumpMainPage = isControlJumpMainPage;
            controller.vaEncryptType = vaEncryptType;
        }
    }

    public EMMStateCallback getEMMStateCallback() {
        return mStateCallBack;
    }

    public boolean isShowAllPage() {
        return isShowAllPage;
    }

    public void setShowAllPage(boolean showAllPage) {
        isShowAllPage = showAllPage;
    }

    public Class[] getNeedWattermarkClass() {
        return needWattermarkClass;
    }

    public void setNeedWattermarkClass(Class[] classes) {
        needWattermarkClass = classes;
    }

    public Class[] getUnNeedWattermarkClass() {
        return unNeedWattermarkClass;
    }

    public Class[] getNeedWattermarkChildClass() {
        return needWattermarkChildClass;
    }

    public Class getMainActivityClass() {
        return mainActivityClass;
    }

    public Class getMessageActivityClass() {
        return messageActivityClass;
    }

    public Class getLoginActivityClass() {
        return loginActivityClass;
    }

    public Class getAppStroeActivityClass() {
        return appStroeActivityClass;
    }

    public Class getInitActivityClass() {
        return initActivityClass;
    }

    public boolean isShowPermissionSetPage() {
        return isShowPermissionSetPage;
    }

    public IEMMUIAction getIEMMUIAction() {
        return mUIAction;
    }

    public EMMActionCallback getEMMActionCallback() {
        return callback;
    }

    public IEMMActivityLifecycCallback getLifecycCallback() {
        return lifecycCallback;
    }

    public Class<?> getPendingAuditActivityClass() {
        return pendingAuditActivityClass;
    }

    public Class<?> getPinSetActivityClass() {
        return pinSetActivityClass;
    }

    public Class<?> getVerifyActivityClass() {
        return pinVerifyActivityClass;
    }

    public Class<?> getMessageDialogActivityClass() {
        return messageDialogActivity;
    }

    public Class<?> getPermissionSetActivityClass() {
        return permissonSetActivityClass;
    }

    public Class<?> getLauncherActivityClass() {
        return launcherActivityClass;
    }

    public boolean isSslVerify() {
        return isSslVerify;
    }

    public boolean isUseTunnel() {
        return isUseTunnel;
    }

    public boolean isUseMd5Verify() {
        return isUseMd5Verify;
    }

    public boolean isMultiMode() {
        return multiMode;
    }

    public int getFileReaderType() {
        return fileReaderType;
    }

    /**
     * 未设置（null）时按不使用处理。
     */
    public boolean isUseICMDM() {
        return isUseIcMDM != null && isUseIcMDM;
    }

    public int getEMMProductType() {
        return emmProductType;
    }

    public boolean isCheckUpdate() {
        return isCheckUpdate;
    }

    public boolean isCheckUser() {
        return isCheckUser;
    }

    public boolean isBanUninstall() {
        return isBanUninstall;
    }

    public boolean isControlJumpMainPage() {
        return isControlJumpMainPage;
    }

    public int getVAEncryptionType() {
        return vaEncryptType;
    }

    public boolean isAllowOfflineUnlock() {
        return isAllowOfflineUnlock;
    }

    public void setAllowOfflineUnlock(boolean allowOfflineUnlock) {
        isAllowOfflineUnlock = allowOfflineUnlock;
    }

    public boolean isFingerprintLock() {
        return isFingerprintLock;
    }

    public void setFingerprintLock(boolean fingerprintLock) {
        isFingerprintLock = fingerprintLock;
    }

    public boolean isOpenDeviceManagerCheck() {
        return isOpenDeviceManagerCheck;
    }

    public void setOpenDeviceManagerCheck(boolean openDeviceManagerCheck) {
        isOpenDeviceManagerCheck = openDeviceManagerCheck;
    }

    public boolean isPushOpen() {
        return isPushOpen;
    }

    public void setPushOpen(boolean pushOpen) {
        isPushOpen = pushOpen;
    }

    public boolean isAllowShortcut() {
        return isAllowShortcut;
    }

    public boolean isBanH5Download() {
        return isBanH5Download;
    }

    public boolean isNeedBanScreenshot() {
        return isNeedBanScreenshot;
    }

    public boolean isNeedSecureEvent() {
        return isNeedSecureEvent;
    }

    public boolean isNeedUploadSandboxAudit() {
        return isNeedUploadSandboxAudit;
    }

    public boolean isNeedUploadThirdAppAudit() {
        return isNeedUploadThirdAppAudit;
    }

    public boolean isOpenAutoPinCheck() {
        return isOpenAutoPinCheck;
    }

    public boolean isOpenLicense() {
        return isOpenLicense;
    }

    public boolean isOpenSecondUserLogin() {
        return isOpenSecondUserLogin;
    }

    public boolean isOpenSecureKeyborad() {
        return isOpenSecureKeyborad;
    }

    public boolean isRandomKeyoard() {
        return isRandomKeyoard;
    }

    public boolean isShowInstallMDMAssist() {
        return isShowInstallMDMAssist;
    }

    /**
     * 虚拟应用存储根目录（相对应用 files 目录）。
     */
    public String getVpStorageRootPath() {
        return vpStorageRootPath;
    }
}
