/*
 * Installs an APK file into the virtual space and then records the result. The activity takes the
 * file path from its launch intent and runs the install on a worker thread. The install callback
 * finishes the activity by posting to a Handler that was created on the main thread. On success it
 * refreshes the installed-apps cache, sets up the sandbox storage and an optional shortcut, and
 * stores the package's version in the local store map. It also clears download records, reports
 * the install to the server when the package is in the store list, and deletes the APK. On failure
 * it shows a toast asking the user to download again.
 */
package com.velnevik.icolleague2.emmmine.activity;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.widget.Toast;

import com.lanretia.appstore.entity.AppType;
import com.lanretia.appstore.service.EMMDownloadService;
import com.lanretia.appstore.utils.AppStoreDataUtil;
import com.lanretia.base.entity.App;
import com.lanretia.base.entity.EMMInstallOptions;
import com.lanretia.base.entity.EMMInstallResult;
import com.lanretia.base.entity.EMMInstalledAppInfo;
import com.lanretia.base.listener.EMMInstallCallback;
import com.lanretia.base.util.EMMInitSettingUtil;
import com.lanretia.base.util.EMMModuleControlManager;
import com.lanretia.base.util.VirtualAppContants;
import com.lanretia.log.DebugLogger;
import com.lanretia.secure.event.EMMSecureEventUtil;
import com.lanretia.secure.event.EventType;
import com.velnevik.icolleague2.base.BaseActivity;
import com.velnevik.icolleague2.emmmine.R;
import com.velnevik.icolleague2.emmmine.util.VirtualAppInstallUtil;

import java.io.File;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class EMMInstallAppActivity extends BaseActivity {


    private static final String PATH_NAME_ARGUMENT = "MODEL_ARGUMENT";

    /**
     * FLAG_ACTIVITY_NEW_TASK lets callers start this activity from a non-activity context, such as
     * a service or the application context.
     */
    public static void launch(Context context, String strFileName) {
        Intent intent = new Intent(context, EMMInstallAppActivity.class);
        intent.putExtra(PATH_NAME_ARGUMENT, strFileName);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }
    /**
     * Holds this activity so the callback's toast and its store-list lookup have a context.
     */
    private Context context;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.emm_activity_app_install);
        context = this;

        String pathName = getIntent().getStringExtra(PATH_NAME_ARGUMENT);
        // The Handler is built here, on the main thread, so the runnables the callback posts
        // (toast, finish) run on the UI thread.
        new MyThread(new Handler(), pathName).start();
    }




    /**
     * Worker thread that starts the install and handles its single result callback; mHandler is
     * the only route back to the UI thread.
     */
    class MyThread extends Thread {
        Handler mHandler;
        String mFilePath;

        public MyThread(Handler handler, String filePath) {
            mHandler = handler;
            mFilePath = filePath;
        }

        @Override
        public void run() {
            // Without virtual-app support the thread returns before posting finish, so the
            // activity stays open.
            if (EMMModuleControlManager.getInstance().getAppVirtualControl() == null) {
                Log.e("EMMInstallAppActivity", "run: 未添加虚拟空间功能");
                return;
            }

            // Uses the force-update strategy with both boolean options off.
            EMMInstallOptions options = EMMInstallOptions.makeOptions(false,
                    false, EMMInstallOptions.UpdateStrategy.FORCE_UPDATE);
            EMMModuleControlManager.getInstance().getAppVirtualControl().installPackage(mFilePath, options, new EMMInstallCallback() {
                @Override
                public void onFinish(EMMInstallResult result) {
                    // A null result records nothing and only closes the activity.
                    if (result == null) {
                        mHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                if (EMMInstallAppActivity.this != null) {
                                    EMMInstallAppActivity.this.finish();
                                }
                            }
                        });
                        return;
                    }

                    if (result.isSuccess) {
                        // The installed-apps cache is saved first, so the later lookups for this
                        // package can see it.
                        EMMModuleControlManager.getInstance().getAppVirtualControl().saveInstalledAppsCache(EMMInstallAppActivity.this);
                        Log.i("emmplugin", "安装成功：" + result.packageName);
                        // White-list and black-list event handling runs on its own thread so it
                        // does not hold up the rest of this callback.
                        new Thread() {
                            public void run() {
                                EMMSecureEventUtil.getInstance(getApplicationContext()).handleEvents(getApplicationContext(), EventType.WHITE_LIST, EventType.BLACK_LIST);
                            }

                            ;
                        }.start();

                        // This stays empty unless package info is found below, and it is sent both
                        // to the store map and to the server.
                        String strVersionName = "";
                        if (EMMModuleControlManager.getInstance().getAppVirtualControl() != null) {


                            //设置快捷方式
                            if (EMMInitSettingUtil.getInstance().getInitSettings().isAllowShortcut()) {
                                VirtualAppInstallUtil.getInstance(EMMInstallAppActivity.this).createShortcut(result.packageName);
                            }

                            //设置沙盒路径
                            EMMModuleControlManager.getInstance().getAppVirtualControl().setVirtualStorage(result.packageName, 0, VirtualAppContants.VP_STORAGE_ROOT_PATH);
                            EMMModuleControlManager.getInstance().getAppVirtualControl().setVirtualStorageState(result.packageName, 0, true);


                            //将已安装的app保存在本地的后台应用商店列表中
                            Map<String, String> map = AppStoreDataUtil.getAppInstalledMap(EMMModuleControlManager.getInstance().getAppVirtualControl().getContext());
                            if (map == null) {
                                map = new HashMap<String, String>();
                            }

                            EMMInstalledAppInfo installedAppInfo = EMMModuleControlManager.getInstance().getAppVirtualControl().getInstalledAppInfo(result.packageName, 0);
                            if (installedAppInfo != null) {
                                PackageInfo packageInfo = installedAppInfo.getPackageInfo(0);
                                if (packageInfo != null) {
                                    strVersionName = packageInfo.versionName;
                                }
                            }

                            map.put(result.packageName, strVersionName);
                            AppStoreDataUtil.saveAppInstalledMap(EMMInstallAppActivity.this, map);

                            // 移除已下载的记录
                            EMMDownloadService.removeAppDownloadStatusMap(EMMInstallAppActivity.this, result.packageName);
                            if (EMMDownloadService.getAppDownloadTaskMap() != null) {
                                EMMDownloadService.getAppDownloadTaskMap().remove(result.packageName);
                            }
                        }

                        // Searches every category for the first app whose app code equals the
                        // installed package; the stop flag also breaks the outer loop once a match
                        // is found.
                        List<AppType> categoryList = AppStoreDataUtil.getAppStoreList(context);
                        App target = null;
                        if (categoryList != null && !categoryList.isEmpty()) {
                            boolean stop = false;
                            for (AppType category : categoryList) {
                                List<App> appList = category.getApplist();
                                if (appList == null || appList.isEmpty()) {
                                    continue;
                                }
                                for (App item : appList) {
                                    if (item.getAppcode().equals(result.packageName)) {
                                        target = item;
                                        stop = true;
                                        break;
                                    }
                                }

                                if (stop) {
                                    break;
                                }
                            }
                        }

                        // 安装成功通知服务端
                        if (target != null) {
                            VirtualAppInstallUtil.getInstance(EMMInstallAppActivity.this.context).notifyToServer(true, result.packageName, strVersionName, target);
                        }

                        //安装成功将安装包删除
                        File apkFile = new File(mFilePath);
                        if (apkFile.exists()) {
                            apkFile.delete();
                        }
                    } else {
                        DebugLogger.log(3, "onFinish:  MyThread", "132 " + result.error);
                        mHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                Toast.makeText(context, "安装包损坏,请重新下载安装!", Toast.LENGTH_LONG).show();
                            }
                        });
                    }
                    // Runs after both success and failure, so the activity closes either way.
                    mHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            if (EMMInstallAppActivity.this != null) {
                                EMMInstallAppActivity.this.finish();
                            }
                        }
                    });
                }
            });
        }
    }



    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();

    }

}
