package com.lanretia.appstore.utils;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.support.v4.content.FileProvider;

import java.io.File;

/**
 * 应用安装/卸载：拉起系统安装器或卸载界面（开启无障碍服务时由其自动点击确认）
 */
public class MyAccessibilityUtils {

    private static MyAccessibilityUtils instance;

    private final Context mContext;

    private MyAccessibilityUtils(Context context) {
        mContext = context.getApplicationContext();
    }

    public static synchronized MyAccessibilityUtils getInstance(Context context) {
        if (instance == null) {
            instance = new MyAccessibilityUtils(context);
        }
        return instance;
    }

    /**
     * 安装 apk
     *
     * @param isForce 是否强制安装（强制更新的应用）
     */
    public void installApp(String path, boolean isForce) {
        File file = new File(path);
        if (!file.exists()) {
            return;
        }
        Intent intent = new Intent(Intent.ACTION_INSTALL_PACKAGE);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            Uri uri = FileProvider.getUriForFile(mContext, mContext.getPackageName() + ".fileprovider", file);
            intent.setDataAndType(uri, "application/vnd.android.package-archive");
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        } else {
            intent.setDataAndType(Uri.fromFile(file), "application/vnd.android.package-archive");
        }
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // 标记由EMM内部安装
        intent.putExtra("formEMM", true);
        intent.putExtra("isForce", isForce);
        mContext.startActivity(intent);
    }

    /**
     * 卸载应用
     *
     * @param isForce 是否强制卸载
     */
    public void uninstallApp(String packageName, boolean isForce) {
        Intent intent = new Intent(Intent.ACTION_DELETE, Uri.parse("package:" + packageName));
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtra("formEMM", true);
        intent.putExtra("isForce", isForce);
        mContext.startActivity(intent);
    }
}
