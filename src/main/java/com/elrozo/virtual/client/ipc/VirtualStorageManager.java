package com.elrozo.virtual.client.ipc;

import java.util.HashMap;
import java.util.Map;

/**
 * 虚拟应用的外部存储重定向设置（按用户和包名）
 */
public class VirtualStorageManager {

    private static final VirtualStorageManager sInstance = new VirtualStorageManager();

    private final Map<String, String> storagePaths = new HashMap<String, String>();
    private final Map<String, Boolean> storageStates = new HashMap<String, Boolean>();

    public static VirtualStorageManager get() {
        return sInstance;
    }

    private static String key(String packageName, int userId) {
        return userId + "/" + packageName;
    }

    /**
     * 设置应用的外部存储重定向到 vsPath
     */
    public synchronized void setVirtualStorage(String packageName, int userId, String vsPath) {
        storagePaths.put(key(packageName, userId), vsPath);
    }

    /**
     * 开启或关闭应用的外部存储重定向
     */
    public synchronized void setVirtualStorageState(String packageName, int userId, boolean enable) {
        storageStates.put(key(packageName, userId), enable);
    }
}
