// Stand-in for the virtual-app engine's system-service binder hook (host code, not rebuilt): collects the method proxies, installs nothing.
package com.elrozo.virtual.client.hook.base;

import android.os.IInterface;

import java.util.HashMap;
import java.util.Map;

public class BinderInvocationProxy {
    protected final IInterface baseInterface;
    protected final String serviceName;
    private final Map<String, MethodProxy> methodProxies = new HashMap<String, MethodProxy>();

    public BinderInvocationProxy(IInterface baseInterface, String serviceName) {
        this.baseInterface = baseInterface;
        this.serviceName = serviceName;
        onBindMethods();
    }

    protected void onBindMethods() {
    }

    public void addMethodProxy(MethodProxy methodProxy) {
        methodProxies.put(methodProxy.getMethodName(), methodProxy);
    }
}
