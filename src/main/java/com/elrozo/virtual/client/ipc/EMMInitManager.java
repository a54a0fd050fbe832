/*
 * Lazily obtains and caches a proxy to the binder service registered as "virtual-emminit".
 * getService rebuilds the proxy whenever IInterfaceUtils reports the cached one as not alive, so
 * callers should fetch it each time instead of keeping the result.
 */
package com.elrozo.virtual.client.ipc;

import com.elrozo.virtual.helper.utils.IInterfaceUtils;
import com.elrozo.virtual.server.interfaces.IEMMInitManager;

public class EMMInitManager {
    private static final EMMInitManager sInstance = new EMMInitManager();
    private IEMMInitManager mService;

    public static EMMInitManager get() {
        return sInstance;
    }

    public IEMMInitManager getService() {
        if (!IInterfaceUtils.isAlive(mService)) {
            synchronized (this) {
                Object remote = getRemoteInterface();
                mService = LocalProxyUtils.genProxy(IEMMInitManager.class, remote);
            }
        }
        return mService;
    }

    private Object getRemoteInterface() {
        return IEMMInitManager.Stub
                .asInterface(ServiceManagerNative.getService("virtual-emminit"));
    }
}
