// Stand-in for Xposed's helpers (de.robv.android.xposed.XposedHelpers). There is no Xposed runtime on
// this host: hooks are accepted and never installed, so the hooked methods run unchanged.
package de.robv.android.xposed;

public final class XposedHelpers {

    private XposedHelpers() {
    }

    public static void findAndHookMethod(Class<?> clazz, String methodName, Object... parameterTypesAndCallback) {
    }

    public static void findAndHookMethod(String className, ClassLoader classLoader, String methodName,
                                         Object... parameterTypesAndCallback) {
    }

    public static Class<?> findClass(String className, ClassLoader classLoader) {
        try {
            return Class.forName(className, false, classLoader);
        } catch (ClassNotFoundException e) {
            throw new RuntimeException(e);
        }
    }
}
