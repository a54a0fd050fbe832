package com.velnevik.base.ui.util;

import com.velnevik.base.ui.listen.IChatControl;
import com.velnevik.base.ui.listen.IEMMCloudDiskControl;

/**
 * 模块控制器的登记处：应用启动时注入各模块的实现，未注入时取到 null
 */
public class JQModuleControlManager {

    private static volatile JQModuleControlManager instance;

    private IChatControl iChatControl;
    private IEMMCloudDiskControl iemmCloudDiskControl;

    private JQModuleControlManager() {
    }

    public static JQModuleControlManager getInstance() {
        if (instance == null) {
            synchronized (JQModuleControlManager.class) {
                if (instance == null) {
                    instance = new JQModuleControlManager();
                }
            }
        }
        return instance;
    }

    public IChatControl getiChatControl() {
        return iChatControl;
    }

    public void setiChatControl(IChatControl iChatControl) {
        this.iChatControl = iChatControl;
    }

    public IEMMCloudDiskControl getIemmCloudDiskControl() {
        return iemmCloudDiskControl;
    }

    public void setIemmCloudDiskControl(IEMMCloudDiskControl iemmCloudDiskControl) {
        this.iemmCloudDiskControl = iemmCloudDiskControl;
    }
}
