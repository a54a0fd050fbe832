package com.velnevik.icolleague2.cmp.appstore.util;

import android.content.Context;

import com.velnevik.icolleague.downloadmanager.DownloadManager;
import com.velnevik.icolleague.downloadmanager.DownloadTask;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 应用商店 apk 下载管理：任务 id 为模块 id，由通用的 DownloadManager 执行下载，
 * 进度通过任务上注册的 DownloadTaskListener 回调。
 * 这里保存应用商店的下载记录（包括已完成的任务），应用列表重建时按模块 id 取回任务状态，
 * 安装或打开应用后删除记录。
 */
public class AppStoreDownloadManager {

    private static AppStoreDownloadManager instance;
    private final DownloadManager mDownloadManager;
    /** 下载记录：模块 id -> 任务 */
    private final Map<String, DownloadTask> mRecords = new HashMap<>();

    private AppStoreDownloadManager(Context context) {
        mDownloadManager = DownloadManager.getInstance(context.getApplicationContext());
    }

    public static synchronized AppStoreDownloadManager getInstance(Context context) {
        if (instance == null) {
            instance = new AppStoreDownloadManager(context);
        }
        return instance;
    }

    /** 按模块 id 查找下载任务 */
    public synchronized DownloadTask getTaskById(String id) {
        DownloadTask task = mDownloadManager.getTaskById(id);
        return task != null ? task : mRecords.get(id);
    }

    /** 添加下载任务（排在等待队列最后） */
    public synchronized void addDownloadTask(DownloadTask task) {
        mRecords.put(task.getId(), task);
        mDownloadManager.addDownloadTask(task, null, Integer.MAX_VALUE);
    }

    /** 继续下载：任务不在下载或等待中时重新加入队列 */
    public synchronized void resume(String id) {
        DownloadTask task = getTaskById(id);
        if (task != null && task.getDownloadStatus() != DownloadTask.STATUS_COMPLETED) {
            mRecords.put(id, task);
            mDownloadManager.addDownloadTask(task, null, Integer.MAX_VALUE);
        }
    }

    /** 取消（停止）下载任务 */
    public synchronized void cancel(DownloadTask task) {
        if (task != null) {
            mDownloadManager.cancel(task.getId());
        }
    }

    /** 删除下载记录 */
    public synchronized void deleteDownloadDBEntity(String id) {
        mRecords.remove(id);
    }

    /** 等待中或正在下载的任务 */
    public synchronized List<DownloadTask> getCurrentTaskList() {
        List<DownloadTask> list = new ArrayList<>();
        for (DownloadTask task : mRecords.values()) {
            int status = task.getDownloadStatus();
            if (status == DownloadTask.STATUS_WAIT || status == DownloadTask.STATUS_PREPARE
                    || status == DownloadTask.STATUS_START || status == DownloadTask.STATUS_DOWNLOADING) {
                list.add(task);
            }
        }
        return list;
    }
}
