/*
 * Static helpers for store apps. onHandAutoInstall gathers forced-update apps from app types and
 * starts downloads for them. loadStatus reports an app's display state through the callback passed
 * in.
 */
package com.velnevik.icolleague2.emm.appstore.util;

import android.content.Context;
import android.text.TextUtils;

import com.lanretia.appstore.EMMAppStoreUtil;
import com.lanretia.appstore.callback.IAppStoreDownloadStatusCallback;
import com.lanretia.appstore.entity.AppType;
import com.lanretia.base.entity.App;
import com.lanretia.base.util.PackageUtil;
import com.lanretia.base.util.VirtualAppPackageUtil;
import com.velnevik.icolleague2.emmmine.util.VirtualAppInstallUtil;
import com.velnevik.icolleague2.utils.context.ICContext;

import java.util.ArrayList;
import java.util.List;

public class AppStoreDownloadUtil {

    /**
     * A null or empty list does nothing; the context comes from the ICContext singleton, not from
     * the caller.
     */
    public static void onHandAutoInstall(List<AppType> types) {
        if (types == null || types.isEmpty())
            return;
        try {
            Context context = ICContext.getInstance().getAndroidContext();
            List<App> forceApps = new ArrayList<App>();
            for (AppType type : types) {
                List<App> apps = type.getApplist();
                if (apps == null || apps.isEmpty())
                    continue;
                for (App a : apps) {
                    // Only publish types "1" and "7" are considered, and of those only apps whose
                    // force-update flag is exactly "1".
                    if (!"1".equals(a.getPublishtype())
                        && !"7".equals(a.getPublishtype()) )
                        continue;

                    if (!TextUtils.equals("1", a.getIforceupdate()))
                        continue;
                    // contains relies on App.equals, so an app listed under several types is
                    // queued once only as far as equals treats them as the same.
                    if (forceApps.contains(a))
                        continue;

                    forceApps.add(a);
                }
            }

            if (forceApps.size() > 0) {
                for (App app : forceApps) {
                    // Downloads start in collection order, and only for apps that
                    // VirtualAppInstallUtil reports as needing a download.
                    if (VirtualAppInstallUtil.getInstance(context)
                                             .isNeedStartDownload(app))
                        EMMAppStoreUtil.onStartDownloadService(context, app);
                }
            }
        } catch (Exception e) {
            // A single exception stops the loop, so apps after the failing one get no download.
            e.printStackTrace();
        }
    }

    /**
     * Exactly one callback fires for a recognised state, none otherwise; a null callback makes the
     * whole method a no-op apart from the lookups. Publish types "1" and "7" map a download
     * record's status 1 to finish, 2 or 3 to downloading and 4 or 5 to stop; any other status
     * fires nothing.
     */
    public static void loadStatus(Context context, App app, String menuName, IAppStoreDownloadStatusCallback callback) {
        if (app == null) {
            return;
        }
        String publishType = app.getPublishtype();
        String appCode = app.getAppcode();
        String version = app.getVersion();
        if ("1".equals(publishType) || "7".equals(app.getPublishtype())) {
            if (app.getDownloadStatus() != null) {
                int status = app.getDownloadStatus().getStatus();
                switch (status) {
                    case 1:
                        if (callback != null) {
                            callback.onDownloadFinish(app);
                        }
                        break;
                    case 2:
                        if (callback != null) {
                            callback.onDownloading(app);
                        }
                        break;
                    case 3:
                        if (callback != null) {
                            callback.onDownloading(app);
                        }
                        break;
                    case 4:
                        if (callback != null) {
                            callback.onStop(app);
                        }
                        break;
                    case 5:
                        if (callback != null) {
                            callback.onStop(app);
                        }
                        break;
                }
            } else {
                // No download record: derive the state from the installed version
                boolean isInstall;
                String installedVersionName = "";
                // An ireinforcetype of "1" queries the virtual-app package store; any other value
                // queries the system package manager.
                if ("1".equals(app.getIreinforcetype())) {
                    isInstall = VirtualAppPackageUtil.isInstalled(context, appCode);
                    if (isInstall)
                        installedVersionName = VirtualAppPackageUtil.getVersionName(context
                                                                                            , appCode);
                } else {
                    isInstall = PackageUtil.isInstalled(context, appCode);
                    if (isInstall)
                        installedVersionName = PackageUtil.getVersionName(context, appCode);
                }
                if (isInstall) {
                    // onUpdate fires only when both version strings are non-empty and checkUpdate
                    // returns true; for example, a store version of "" always falls through to
                    // onOpen.
                    if (!TextUtils.isEmpty(version) && !TextUtils.isEmpty(installedVersionName) && PackageUtil.checkUpdate(context, installedVersionName, version)) {
                        if (callback != null) {
                            callback.onUpdate(app, menuName);
                        }
                    } else {
                        if (callback != null) {
                            callback.onOpen(app);
                        }

                    }
                } else {
                    // A package not installed in the store that was checked gives onNormal.
                    if (callback != null) {
                        callback.onNormal(app);
                    }
                }
            }
        } else {
            // Other publish types skip the install check: app status "1" gives onOpen, any other
            // non-empty status gives onAttention, and a null or empty status fires no callback.
            String status = app.getAppstatus();
            if (!TextUtils.isEmpty(status)) {
                if (status.equals("1")) {
                    if (callback != null) {
                        callback.onOpen(app);
                    }
                } else {
                    if (callback != null) {
                        callback.onAttention(app);
                    }
                }
            }
        }
    }

}
