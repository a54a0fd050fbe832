package com.elrozo.virtual.remote;

/**
 * 安装选项：是否直接使用原 apk 位置、是否通知、已安装时的更新策略
 */
public class InstallOptions {

    public enum UpdateStrategy {
        /** 已安装时结束安装 */
        TERMINATE_IF_EXIST,
        /** 总是覆盖 */
        FORCE_UPDATE,
        /** 新版本号更高时覆盖 */
        COMPARE_VERSION,
        /** 已安装时保留旧版本 */
        IGNORE_NEW_VERSION
    }

    public boolean useSourceLocationApk;
    public boolean notify;
    public UpdateStrategy updateStrategy;

    public InstallOptions(boolean useSourceLocationApk, boolean notify, UpdateStrategy updateStrategy) {
        this.useSourceLocationApk = useSourceLocationApk;
        this.notify = notify;
        this.updateStrategy = updateStrategy;
    }

    /**
     * 不通知、版本更高时覆盖
     */
    public static InstallOptions makeOptions(boolean useSourceLocationApk) {
        return new InstallOptions(useSourceLocationApk, false, UpdateStrategy.COMPARE_VERSION);
    }
}
