package com.lanretia.browser.util;

import com.lanretia.browser.proxy.EMMProxy;
import com.lanretia.log.DebugLogger;

/**
 * 按类名创建浏览器代理
 */
public class EMMProxyUtil {

    /**
     * @return 类名不是 EMMProxy 的子类或无法创建时为 null
     */
    public static EMMProxy createProxy(String className) {
        try {
            Class<?> clazz = Class.forName(className);
            if (EMMProxy.class.isAssignableFrom(clazz)) {
                return (EMMProxy) clazz.newInstance();
            }
        } catch (Exception e) {
            DebugLogger.log(3, "EMMProxyUtil", "createProxy " + className, e);
        }
        return null;
    }
}
