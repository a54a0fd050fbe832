package com.lanretia.secure.policy.util;

/**
 * 策略对界面的即时控制：围栏内禁止截屏的状态（EMMPolicyDataUtil.isDisableScreenShot 一并读取）
 */
public class EMMPolicyUIActionManager {

    private static EMMPolicyUIActionManager instance;

    private volatile boolean banScreenshots;

    private EMMPolicyUIActionManager() {
    }

    public static synchronized EMMPolicyUIActionManager getInstance() {
        if (instance == null) {
            instance = new EMMPolicyUIActionManager();
        }
        return instance;
    }

    /**
     * @param isBan       是否禁止截屏
     * @param isVirtualApp 是否来自虚拟空间内的应用（围栏检测时为 false）
     */
    public void notifyScreenshots(boolean isBan, boolean isVirtualApp) {
        banScreenshots = isBan;
    }

    public boolean isBanScreenshots() {
        return banScreenshots;
    }
}
