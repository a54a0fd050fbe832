/*
 * Gathers SDK settings through a chained Builder and hands them to a callback controller. Each
 * Builder owns one EMMSdkCallBackParams object; every setter writes one field of it and returns
 * the same Builder, so calling a setter twice keeps the later value. create() fetches the
 * controller from EMMCallbackController.getInstance() and calls apply on the params, so setters
 * must run before create() for their values to be part of that apply call. The EMMSDKConfig it
 * returns carries no settings; the effect of configuring lies in what apply does to the
 * controller.
 */
package com.lanretia.base.entity;

import com.lanretia.base.action.IEMMUIAction;
import com.lanretia.base.listener.EMMActionCallback;
import com.lanretia.base.listener.EMMStateCallback;
import com.lanretia.base.listener.IEMMActivityLifecycCallback;
import com.lanretia.base.util.EMMCallbackController;

/**
 * Declares no fields or methods besides the nested Builder, so its instances hold no settings
 * themselves.
 */
public class EMMSDKConfig {

    /**
     * Static nested, so it is built with new EMMSDKConfig.Builder() and needs no outer instance.
     */
    public static class Builder {
        private EMMCallbackController mSdkCallBackController;
        /**
         * Initialised as a field, so each new Builder starts from a fresh params object with that
         * type's defaults.
         */
        EMMCallbackController.EMMSdkCallBackParams mSdkCallBackParams = new EMMCallbackController.EMMSdkCallBackParams();

        public Builder setEMMStateCallBack(EMMStateCallback mStateCallBack) {
            mSdkCallBackParams.mStateCallBack = mStateCallBack;
            return this;
        }

        public Builder isWattermarkShowAllPage(boolean isShowAllPage) {
            mSdkCallBackParams.isShowAllPage = isShowAllPage;
            return this;
        }

        /**
         * Varargs: a call with no arguments stores an empty array rather than null, and an array
         * passed in is stored as is, not copied.
         */
        public Builder setNeedWattermarkClass(Class... needWattermarkClass) {
            mSdkCallBackParams.needWattermarkClass = needWattermarkClass;
            return this;
        }

        /**
         * Follows the same varargs rules as setNeedWattermarkClass.
         */
        public Builder setUnNeedWattermarkClass(Class... unNeedWattermarkClass) {
            mSdkCallBackParams.unNeedWattermarkClass = unNeedWattermarkClass;
            return this;
        }

        /**
         * Follows the same varargs rules as setNeedWattermarkClass.
         */
        public Builder setNeedWattermarkChildClass(Class... needWattermarkChildClass) {
            mSdkCallBackParams.needWattermarkChildClass = needWattermarkChildClass;
            return this;
        }

        public Builder setMainActivityClass(Class mainActivityClass) {
            mSdkCallBackParams.mainActivityClass = mainActivityClass;
            return this;
        }

        public Builder setMessageActivityClass(Class messageActivityClass) {
            mSdkCallBackParams.messageActivityClass = messageActivityClass;
            return this;
        }

        public Builder setLoginActivityClass(Class loginActivityClass) {
            mSdkCallBackParams.loginActivityClass = loginActivityClass;
            return this;
        }

        public Builder setAppStroeActivityClass(Class appStroeActivityClass) {
            mSdkCallBackParams.appStroeActivityClass = appStroeActivityClass;
            return this;
        }

        public Builder setInitActivityClass(Class initActivityClass) {
            mSdkCallBackParams.initActivityClass = initActivityClass;
            return this;
        }

        public Builder setShowPermissionSetPage(boolean isShowPermissionSetPage) {
            mSdkCallBackParams.isShowPermissionSetPage = isShowPermissionSetPage;
            return this;
        }

        public Builder setEMMUIAction(IEMMUIAction mUIAction) {
            mSdkCallBackParams.mUIAction = mUIAction;
            return this;
        }

        public Builder setEMMActionCallback(EMMActionCallback callback) {
            mSdkCallBackParams.callback = callback;
            return this;
        }

        public Builder setEMMLifecycRecevierCallback(IEMMActivityLifecycCallback lifecycCallback) {
            mSdkCallBackParams.lifecycCallback = lifecycCallback;
            return this;
        }

        public Builder setPendingAuditActivityClass(Class<?> pendingAuditActivityClass) {
            mSdkCallBackParams.pendingAuditActivityClass = pendingAuditActivityClass;
            return this;
        }

        public Builder setPinSetActivityClass(Class<?> pinSetActivityClass) {
            mSdkCallBackParams.pinSetActivityClass = pinSetActivityClass;
            return this;
        }

        public Builder setPinVerifyActivityClass(Class<?> pinVerifyActivityClass) {
            mSdkCallBackParams.pinVerifyActivityClass = pinVerifyActivityClass;
            return this;
        }

        public Builder setMessageDialogActivityClass(Class<?> messageDialogActivity) {
            mSdkCallBackParams.messageDialogActivity = messageDialogActivity;
            return this;
        }

        public Builder setPermissionSetActivityClass(Class<?> permissonSetActivityClass) {
            mSdkCallBackParams.permissonSetActivityClass = permissonSetActivityClass;
            return this;
        }

        public Builder setLauncherActivity(Class<?> launcherActivityClass) {
            mSdkCallBackParams.launcherActivityClass = launcherActivityClass;
            return this;
        }

        public Builder setSSLVerify(boolean isSslVerify) {
            mSdkCallBackParams.isSslVerify = isSslVerify;
            return this;
        }

        public Builder setUseTunnel(boolean isUseTunnel) {
            mSdkCallBackParams.isUseTunnel = isUseTunnel;
            return this;
        }

        public Builder setUseMd5Verify(boolean isUseMd5Verify) {
            mSdkCallBackParams.isUseMd5Verify = isUseMd5Verify;
            return this;
        }

        public Builder setMultiMode(boolean multiMode) {
            mSdkCallBackParams.multiMode = multiMode;
            return this;
        }

        /**
         * Any int is stored as given; this builder applies no range check.
         */
        public Builder setFileReaderType(int fileReaderType) {
            mSdkCallBackParams.fileReaderType = fileReaderType;
            return this;
        }

        /**
         * Unlike the other flag setters, this one takes a boxed Boolean, so callers can pass null.
         */
        public Builder setUseIcMDM(Boolean isUseIcMDM) {
            mSdkCallBackParams.isUseIcMDM = isUseIcMDM;
            return this;
        }

        /**
         * Any int is stored as given; this builder applies no range check.
         */
        public Builder setEMMProductType(int emmProductType) {
            mSdkCallBackParams.emmProductType = emmProductType;
            return this;
        }

        public Builder setCheckUpdate(boolean isCheckUpdate) {
            mSdkCallBackParams.isCheckUpdate = isCheckUpdate;
            return this;
        }

        public Builder setCheckUser(boolean isCheckUser) {
            mSdkCallBackParams.isCheckUser = isCheckUser;
            return this;
        }

        public Builder setBanUninstall(boolean isBanUninstall) {
            mSdkCallBackParams.isBanUninstall = isBanUninstall;
            return this;
        }

        public Builder setControlJumpMainPage(boolean isControlJumpMainPage) {
            mSdkCallBackParams.isControlJumpMainPage = isControlJumpMainPage;
            return this;
        }

        /**
         * Any int is stored as given; this builder applies no range check.
         */
        public Builder setEMMVAEncryptType(int vaEncryptType) {
            mSdkCallBackParams.vaEncryptType = vaEncryptType;
            return this;
        }

        /**
         * Each call applies the same params object again to the controller and returns a new,
         * empty EMMSDKConfig, so calling create() twice repeats the apply step.
         */
        public EMMSDKConfig create() {
            EMMSDKConfig config = new EMMSDKConfig();
            // The controller is looked up first because apply needs it as its target; the lookup
            // result is also kept in mSdkCallBackController.
            mSdkCallBackController = EMMCallbackController.getInstance();
            mSdkCallBackParams.apply(mSdkCallBackController);
            return config;
        }
    }

}
