package com.elrozo.virtual.client.ipc;

import android.os.IBinder;

import java.util.HashMap;
import java.util.Map;

/**
 * 虚拟空间内部服务的登记处：服务端按名称登记 Binder，客户端按名称取得。
 */
public class ServiceManagerNative {

    private static final Map<String, IBinder> sServices = new HashMap<String, IBinder>();

    public static synchronized void addService(String name, IBinder service) {
        sServices.put(name, service);
    }

    /**
     * @return 登记的服务，未登记时为 null
     */
    public static synchronized IBinder getService(String name) {
        return sServices.get(name);
    }
}
