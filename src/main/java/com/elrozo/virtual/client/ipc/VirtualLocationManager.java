package com.elrozo.virtual.client.ipc;

import com.elrozo.virtual.remote.vloc.VLocation;

import java.util.HashMap;
import java.util.Map;

/**
 * 虚拟应用的定位设置：按用户和包名设置模式，模式非 0 时应用得到设定的位置而不是真实位置
 */
public class VirtualLocationManager {

    private static final VirtualLocationManager sInstance = new VirtualLocationManager();

    private final Map<String, Integer> modes = new HashMap<String, Integer>();
    private VLocation globalLocation;

    public static VirtualLocationManager get() {
        return sInstance;
    }

    public synchronized void setMode(int userId, String packageName, int mode) {
        modes.put(userId + "/" + packageName, mode);
    }

    public synchronized void setGlobalLocation(VLocation location) {
        this.globalLocation = location;
    }
}
