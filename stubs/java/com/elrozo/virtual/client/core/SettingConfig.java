// Stand-in for the virtual-app engine's host settings (host code, not rebuilt): the host overrides what it needs.
package com.elrozo.virtual.client.core;

import android.content.Intent;

public abstract class SettingConfig {

    public enum AppLibConfig {
        UseRealLib,
        UseOwnLib
    }

    private final String hostPackageName;

    public SettingConfig(String hostPackageName) {
        this.hostPackageName = hostPackageName;
    }

    public String getHostPackageName() {
        return hostPackageName;
    }

    public String get64bitEnginePackageName() {
        return null;
    }

    public Intent onHandleLauncherIntent(Intent originIntent) {
        return null;
    }

    public boolean isUseRealDataDir(String packageName) {
        return false;
    }

    public AppLibConfig getAppLibConfig(String packageName) {
        return AppLibConfig.UseOwnLib;
    }

    public boolean isDisableDrawOverlays(String packageName) {
        return false;
    }

    public boolean isHostIntent(Intent intent) {
        return false;
    }

    public boolean isAllowCreateShortcut() {
        return true;
    }

    public boolean isEnableIORedirect() {
        return false;
    }
}
