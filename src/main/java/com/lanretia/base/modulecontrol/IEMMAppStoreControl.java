package com.lanretia.base.modulecontrol;

import android.content.Context;

import com.lanretia.base.entity.App;

import java.util.List;
import java.util.Map;

/**
 * 应用商店模块控制接口，由宿主的应用商店实现并注册到 EMMModuleControlManager。
 */
public interface IEMMAppStoreControl {

    boolean isExtendAttendtioned(Context context, String downloadUrl);

    boolean hasPublishWpsPro(Context context, String appcode);

    void toAppDetail(Context context, String appcode);

    void installApp(Context context, App app, String path);

    boolean isNeedStartDownload(Context context, App app);

    void refreshView(Context context);

    List<App> getInstalledApp(Context context);

    String getInetAddress(String host);

    App getExtendAttendtionedApp(Context context, String downloadUrl);

    void openApp(Context context, App app, Map<String, String> defaultParmsMap);
}
