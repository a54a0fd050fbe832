package com.velnevik.icolleague2.emmmine.util;

import com.lanretia.base.util.EMMModuleControlManager;

/**
 * 结束虚拟空间中运行的应用
 */
public class VirtualAppKillUtil {

    /**
     * @param packageName 应用包名
     * @param userId      虚拟空间用户
     */
    public static void killVirtualAppByPkg(String packageName, int userId) {
        if (EMMModuleControlManager.getInstance().getAppVirtualControl() != null) {
            EMMModuleControlManager.getInstance().getAppVirtualControl().killApp(packageName, userId);
        }
    }
}
