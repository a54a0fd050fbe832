// Stand-in for the virtual-app engine's hook that swaps the last package-name argument for the host's (host code, not rebuilt).
package com.elrozo.virtual.client.hook.base;

public class ReplaceLastPkgMethodProxy extends MethodProxy {
    private final String name;

    public ReplaceLastPkgMethodProxy(String name) {
        this.name = name;
    }

    @Override
    public String getMethodName() {
        return name;
    }
}
