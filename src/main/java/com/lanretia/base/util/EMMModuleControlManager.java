package com.lanretia.base.util;

import com.lanretia.base.interfaces.IEMMDeviceControl;
import com.lanretia.base.interfaces.IFloatBall;
import com.lanretia.base.interfaces.ISecondLogin;
import com.lanretia.base.modulecontrol.IEMMAppStoreControl;
import com.lanretia.base.modulecontrol.IEMMAppVitrualControl;
import com.lanretia.base.modulecontrol.IEMMEmailControl;

/**
 * 各功能模块的注册表：模块实现在初始化时注册，其它模块通过这里取用；未注册的模块返回 null。
 * 私密空间模块属于 SDK 本身，首次取用时按类名创建（与悬浮球一样按名加载，SDK 其余部分不依赖虚拟应用引擎）。
 */
public class EMMModuleControlManager {

    private static EMMModuleControlManager mInstance;

    private IEMMAppVitrualControl mAppVirtualControl;
    private IEMMAppStoreControl mAppStoreControl;
    private IEMMEmailControl mEmailControl;
    private IEMMDeviceControl mDeviceControl;
    private IFloatBall mFloatBall;
    private ISecondLogin mILogin;

    public static synchronized EMMModuleControlManager getInstance() {
        if (mInstance == null) {
            mInstance = new EMMModuleControlManager();
        }
        return mInstance;
    }

    private EMMModuleControlManager() {
    }

    private static final String APP_VIRTUAL_CONTROL_IMPL = "com.lanretia.emmvirtual.impl.IEMMAppVitrualControlImpl";

    public synchronized IEMMAppVitrualControl getAppVirtualControl() {
        if (mAppVirtualControl == null) {
            try {
                mAppVirtualControl = (IEMMAppVitrualControl) Class.forName(APP_VIRTUAL_CONTROL_IMPL).newInstance();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return mAppVirtualControl;
    }

    public IEMMAppStoreControl getAppStoreControl() {
        return mAppStoreControl;
    }

    public void setAppStoreControl(IEMMAppStoreControl appStoreControl) {
        mAppStoreControl = appStoreControl;
    }

    public IEMMEmailControl getEmailControl() {
        return mEmailControl;
    }

    public void setEmailControl(IEMMEmailControl emailControl) {
        mEmailControl = emailControl;
    }

    public IEMMDeviceControl getDeviceControl() {
        return mDeviceControl;
    }

    public void setDeviceControl(IEMMDeviceControl deviceControl) {
        mDeviceControl = deviceControl;
    }

    public IFloatBall getFloatBall() {
        return mFloatBall;
    }

    public void setFloatBall(IFloatBall floatBall) {
        mFloatBall = floatBall;
    }

    public ISecondLogin getILogin() {
        return mILogin;
    }

    public void setILogin(ISecondLogin login) {
        mILogin = login;
    }
}
