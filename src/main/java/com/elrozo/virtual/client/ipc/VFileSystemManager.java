/*
 * Singleton that lazily binds to the binder service registered as "virtual-filesystem" and caches
 * a local proxy for it. getService rebuilds the proxy when it is null or no longer alive, which is
 * why EMMFileSystemAidlNative calls it before each operation.
 */
package com.elrozo.virtual.client.ipc;

import com.velnevik.filesystem.IFileSystemAidlInterface;
import com.elrozo.virtual.helper.utils.IInterfaceUtils;

public class VFileSystemManager {
    private static final VFileSystemManager sInstance = new VFileSystemManager();
    private IFileSystemAidlInterface mService;

    public static VFileSystemManager get() {
        return sInstance;
    }

    public IFileSystemAidlInterface getService() {
        if (mService == null || !IInterfaceUtils.isAlive(mService)) {
            synchronized (this) {
                Object remote = getRemoteInterface();
                mService = LocalProxyUtils.genProxy(IFileSystemAidlInterface.class, remote);
            }
        }
        return mService;
    }

    private Object getRemoteInterface() {
        return IFileSystemAidlInterface.Stub
                .asInterface(ServiceManagerNative.getService("virtual-filesystem"));
    }
}
