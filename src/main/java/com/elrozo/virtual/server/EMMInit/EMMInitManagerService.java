/*
 * Process-wide key-value store served through one static binder: a global map plus one map per
 * package name, both static HashMaps shared by every caller. get() exposes the binder for
 * registration, and the private constructor keeps the class from being instantiated elsewhere.
 */
package com.elrozo.virtual.server.EMMInit;

import android.os.Binder;
import android.os.RemoteException;

import com.elrozo.virtual.server.interfaces.IEMMInitManager;

import java.util.HashMap;
import java.util.Map;

import mirror.android.app.Service;

public class EMMInitManagerService extends Service {

    static Map<String, String> prams = new HashMap<>();

    static Map<String, Map<String, String>> pkgPrams = new HashMap<>();

    static Binder binder = new IEMMInitManager.Stub() {
        @Override
        public void writePram(String key, String value) throws RemoteException {
            prams.put(key, value);
        }

        @Override
        public String readPram(String key) throws RemoteException {
            return prams.get(key);
        }

        @Override
        public void writePramByPkg(String pkg, String key, String value) throws RemoteException {

            // The first write for a package creates its map; later writes add or overwrite keys in
            // it.
            if (pkgPrams.get(pkg) == null) {
                Map<String, String> map = new HashMap<>();
                map.put(key, value);
                pkgPrams.put(pkg, map);
            }else {
                pkgPrams.get(pkg).put(key,value);
            }

        }

        @Override
        public String readPramByPkg(String pkg, String key) throws RemoteException {

            // Reading an unknown package registers an empty map for it and returns null, the same
            // result as a missing key.
            if (pkgPrams.get(pkg) == null) {
                Map<String, String> emptyMap = new HashMap<>();
                pkgPrams.put(pkg, emptyMap);
                return null;
            }
            return pkgPrams.get(pkg).get(key);
        }
    };


    public static Binder get() {
        return binder;

    }


    private EMMInitManagerService() {

    }

}
