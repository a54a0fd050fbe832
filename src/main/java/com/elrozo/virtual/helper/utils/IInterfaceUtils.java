package com.elrozo.virtual.helper.utils;

import android.os.IInterface;

public class IInterfaceUtils {

    /**
     * 服务接口存在且其 Binder 仍然存活
     */
    public static boolean isAlive(IInterface binder) {
        if (binder == null) {
            return false;
        }
        try {
            return binder.asBinder() != null && binder.asBinder().isBinderAlive();
        } catch (RuntimeException e) {
            return false;
        }
    }
}
