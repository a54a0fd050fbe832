package com.elrozo.virtual.client.ipc;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;

/**
 * 为服务接口生成代理：调用转给 base，并去掉反射包装，抛出原始异常。
 */
public class LocalProxyUtils {

    @SuppressWarnings("unchecked")
    public static <T> T genProxy(Class<T> type, final Object base) {
        if (base == null) {
            return null;
        }
        return (T) Proxy.newProxyInstance(type.getClassLoader(), new Class<?>[]{type}, new InvocationHandler() {
            @Override
            public Object invoke(Object proxy, Method method, Object[] args) throws Throwable {
                try {
                    return method.invoke(base, args);
                } catch (InvocationTargetException e) {
                    throw e.getCause() != null ? e.getCause() : e;
                }
            }
        });
    }
}
