package com.lanretia.base.entity;

/**
 * 私密空间安装选项（对应虚拟应用引擎的 InstallOptions）。
 */
public class EMMInstallOptions {

    public enum UpdateStrategy {
        TERMINATE_IF_EXIST,
        FORCE_UPDATE,
        COMPARE_VERSION,
        IGNORE_NEW_VERSION
    }

    /**
     * 直接使用源位置的 apk，不复制
     */
    public boolean useSourceLocationApk;
    public boolean notify;
    public UpdateStrategy updateStrategy = UpdateStrategy.COMPARE_VERSION;

    public static EMMInstallOptions makeOptions(boolean useSourceLocationApk, boolean notify, UpdateStrategy updateStrategy) {
        EMMInstallOptions options = new EMMInstallOptions();
        options.useSourceLocationApk = useSourceLocationApk;
        options.notify = notify;
        options.updateStrategy = updateStrategy;
        return options;
    }
}
