package com.lanretia.tools.response;

import com.lanretia.base.entity.EMMEntity;
import com.lanretia.tools.entity.DeviceInfo;

import java.util.List;

/**
 * 用户设备列表：{status:2000, devices:[DeviceInfo]}
 */
public class DeviceListResponse extends EMMEntity {
    private List<DeviceInfo> devices;

    public List<DeviceInfo> getDevices() {
        return devices;
    }
}
