// Stand-in for the virtual-app engine's per-process client (host code, not rebuilt): in the host process the current package is the host's.
package com.elrozo.virtual.client;

import com.elrozo.virtual.client.core.VirtualCore;

public class VClient {
    private static final VClient INSTANCE = new VClient();

    public static VClient get() {
        return INSTANCE;
    }

    public String getCurrentPackage() {
        return VirtualCore.get().getContext() == null ? null : VirtualCore.get().getContext().getPackageName();
    }
}
