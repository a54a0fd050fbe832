package com.lanretia.base.interfaces;

/**
 * 设备管控接口（厂商定制 ROM 的按键、状态栏、USB、系统升级等限制）。
 */
public interface IEMMDeviceControl {

    void setTaskButtonDisabled(boolean disabled);

    void setHomeButtonDisabled(boolean disabled);

    void setStatusBarExpandPanelDisabled(boolean disabled);

    void setUSBDataDisabled(boolean disabled);

    void setSystemUpdateDisabled(boolean disabled);
}
