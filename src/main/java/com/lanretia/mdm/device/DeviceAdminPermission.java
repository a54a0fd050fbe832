package com.lanretia.mdm.device;

import android.app.admin.DeviceAdminReceiver;

/**
 * 设备管理器接收者：激活后 DeviceManager 可以设置锁屏密码规则、禁用相机等
 */
public class DeviceAdminPermission extends DeviceAdminReceiver {
}
