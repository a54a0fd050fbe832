/*
 * Hooks the system print binder service so that print calls made inside the virtual environment
 * pass through proxies. getInterface finds the real service through mirror reflection fields,
 * preferring the PrintManager instance field and falling back to the static one. onBindMethods
 * then registers a logging proxy for print and a package-replacing proxy for
 * setPrintServiceEnabled.
 */
package com.elrozo.virtual.client.hook.proxies.print;

import android.content.Context;
import android.os.IInterface;
import android.print.PrintAttributes;
import android.print.PrintDocumentAdapter;
import android.util.Log;

import com.elrozo.virtual.client.core.VirtualCore;
import com.elrozo.virtual.client.hook.base.BinderInvocationProxy;
import com.elrozo.virtual.client.hook.base.ReplaceLastPkgMethodProxy;

import java.lang.reflect.Method;

public class PrintStub extends BinderInvocationProxy {

    public PrintStub() {
        super(getInterface(), "print");
    }




    /**
     * Reads the instance field mService from the host context's PrintManager first, then the
     * static sService; returns null when neither mirror field resolved on the running platform.
     */
    private static IInterface getInterface() {
        if (mirror.android.print.PrintManager.mService != null) {
            android.print.PrintManager manager = (android.print.PrintManager) VirtualCore.get()
                    .getContext()
                    .getSystemService(Context.PRINT_SERVICE);
            return mirror.android.print.PrintManager.mService.get(manager);
        }

        if (mirror.android.print.PrintManager.sService!=null){
            return mirror.android.print.PrintManager.sService.get();
        }
        return null;
    }


    @Override
    protected void onBindMethods() {
        super.onBindMethods();
        addMethodProxy(new print());
        addMethodProxy(new ReplaceLastPkgMethodProxy("setPrintServiceEnabled"));

    }


    private class print extends ReplaceLastPkgMethodProxy {

        public print() {
            super("print");
        }

        @Override
        public Object call(Object who, Method method, Object... args) throws Throwable {
            Log.i("测试一下", "who: " + who.toString() + "  method: " + method.toString());
            for (int i = 0; i < args.length; i++) {
                Object o = args[i];
                Log.i("测试一下", "类型: " + (o == null ? "null" : o.getClass().getName()));
                if (o instanceof String) {
                    Log.i("测试一下", "str: " + (String) args[i]);

                }

                if (o instanceof PrintDocumentAdapter) {
                    PrintDocumentAdapter pda = (PrintDocumentAdapter) args[i];
                    Log.i("测试一下", "pda: " + pda.toString());
                }

                if (o instanceof PrintAttributes) {
                    PrintAttributes pab = (PrintAttributes) args[i];
                    Log.i("测试一下", "pab: " + pab.toString());

                }

            }
            // Method.invoke wraps any exception the real service throws in an
            // InvocationTargetException.
            return method.invoke(who, args);
        }
    }

}
