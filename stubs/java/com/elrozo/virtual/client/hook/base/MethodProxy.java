// Stand-in for the virtual-app engine's method hook base class (host code, not rebuilt): by default a hooked call goes to the original method.
package com.elrozo.virtual.client.hook.base;

import java.lang.reflect.Method;

public abstract class MethodProxy {

    public abstract String getMethodName();

    public Object call(Object who, Method method, Object... args) throws Throwable {
        return method.invoke(who, args);
    }
}
