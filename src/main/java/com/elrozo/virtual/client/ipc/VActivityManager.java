package com.elrozo.virtual.client.ipc;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;

import com.elrozo.virtual.client.core.VirtualCore;

/**
 * 虚拟空间中应用进程与界面的管理
 */
public class VActivityManager {

    private static final VActivityManager sInstance = new VActivityManager();

    public static VActivityManager get() {
        return sInstance;
    }

    public boolean isAppRunning(String packageName, int userId, boolean foreground) {
        return VirtualCore.get().isAppRunning(packageName, userId, foreground);
    }

    public void killAppByPkg(String packageName, int userId) {
        VirtualCore.get().killApp(packageName, userId);
    }

    /**
     * @return 0 成功，-1 没有能处理该 Intent 的界面
     */
    public int startActivity(Intent intent, int userId) {
        Context context = VirtualCore.get().getContext();
        Intent start = new Intent(intent);
        start.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        try {
            context.startActivity(start);
            return 0;
        } catch (ActivityNotFoundException e) {
            e.printStackTrace();
            return -1;
        }
    }

    /**
     * 打开应用的启动界面；应用没有启动界面时返回 false
     */
    public boolean launchApp(int userId, String packageName) {
        Intent intent = VirtualCore.get().getLaunchIntent(packageName, userId);
        if (intent == null) {
            return false;
        }
        return startActivity(intent, userId) == 0;
    }
}
