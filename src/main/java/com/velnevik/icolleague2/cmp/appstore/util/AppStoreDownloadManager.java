package com.velnevik.icolleague2.cmp.appstore.util;

import android.content.Context;

import com.velnevik.icolleague.downloadmanager.DownloadManager;
import com.velnevik.icolleague.downloadmanager.DownloadTask;

import java.util.List;

/**
 * 应用商店 apk 下载管理：下载任务以模块 id 为任务 id，交给通用的 DownloadManager 执行
 * （断点续传、下载记录保存在其数据库中），任务的进度通过任务上注册的 DownloadTaskListener 回调
 */
public class AppStoreDownloadManager {

    private static AppStoreDownloadManager instance;
    private final DownloadManager mDownloadManager;

    private AppStoreDownloadManager(Context context) {
        mDownloadManager = DownloadManager.getInstance(context.getApplicationContext());
    }

    public static synchronized AppStoreDownloadManager getInstance(Context context) {
        if (instance == null) {
            instance = new AppStoreDownloadManager(context);
        }
        return instance;
    }

    /** 按模块 id 查找下载任务（包括数据库中保存的未完成任务） */
    public DownloadTask getTaskById(String id) {
        return mDownloadManager.getTaskById(id);
    }

    /** 添加下载任务，进度回调给任务上已注册的监听 */
    public void addDownloadTask(DownloadTask task) {
        mDownloadManager.addDownloadTask(task, null, 0);
    }

    /** 继续下载 */
    public void resume(String id) {
        mDownloadManager.resume(id);
    }

    /** 取消（停止）下载任务 */
    public void cancel(DownloadTask task) {
        if (task != null) {
            mDownloadManager.cancel(task.getId());
        }
    }

    /** 删除下载记录 */
    public void deleteDownloadDBEntity(String id) {
        mDownloadManager.deleteDownloadDBEntity(id);
    }

    /** 正在下载或等待中的任务 */
    public List<DownloadTask> getCurrentTaskList() {
        return mDownloadManager.getCurrentTaskList();
    }
}
