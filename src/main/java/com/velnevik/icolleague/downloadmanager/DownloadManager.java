package com.velnevik.icolleague.downloadmanager;

import android.content.Context;

import java.util.HashMap;
import java.util.LinkedList;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * 下载管理（单例）：最多同时下载 3 个任务，其余按队列顺序等待
 */
public class DownloadManager {

    private static final int MAX_RUNNING = 3;

    private static volatile DownloadManager instance;

    private final ExecutorService executor = Executors.newCachedThreadPool();
    private final Map<String, DownloadTask> tasks = new HashMap<String, DownloadTask>();
    private final LinkedList<DownloadTask> waiting = new LinkedList<DownloadTask>();
    private int running;

    private DownloadManager(Context context) {
    }

    public static DownloadManager getInstance(Context context) {
        if (instance == null) {
            synchronized (DownloadManager.class) {
                if (instance == null) {
                    instance = new DownloadManager(context);
                }
            }
        }
        return instance;
    }

    /**
     * 加入下载队列；同一 id 的任务已在队列或下载中时只添加监听
     *
     * @param index 在等待队列中的位置，0 为队首
     */
    public synchronized void addDownloadTask(DownloadTask task, DownloadTaskListener listener, int index) {
        task.addDownloadListener(listener);
        DownloadTask existing = tasks.get(task.getId());
        if (existing != null && existing != task && (waiting.contains(existing)
                || existing.getDownloadStatus() == DownloadTask.STATUS_PREPARE
                || existing.getDownloadStatus() == DownloadTask.STATUS_START
                || existing.getDownloadStatus() == DownloadTask.STATUS_DOWNLOADING)) {
            existing.addDownloadListener(listener);
            return;
        }
        if (existing == task && (waiting.contains(task)
                || task.getDownloadStatus() == DownloadTask.STATUS_PREPARE
                || task.getDownloadStatus() == DownloadTask.STATUS_START
                || task.getDownloadStatus() == DownloadTask.STATUS_DOWNLOADING)) {
            return;
        }
        tasks.put(task.getId(), task);
        task.prepareToQueue();
        waiting.add(Math.max(0, Math.min(index, waiting.size())), task);
        schedule();
    }

    private synchronized void schedule() {
        while (running < MAX_RUNNING && !waiting.isEmpty()) {
            final DownloadTask task = waiting.removeFirst();
            running++;
            executor.execute(new Runnable() {
                @Override
                public void run() {
                    try {
                        task.run();
                    } finally {
                        finished(task);
                    }
                }
            });
        }
    }

    private synchronized void finished(DownloadTask task) {
        running--;
        if (task.getDownloadStatus() == DownloadTask.STATUS_COMPLETED
                || task.getDownloadStatus() == DownloadTask.STATUS_CANCEL) {
            if (tasks.get(task.getId()) == task) {
                tasks.remove(task.getId());
            }
        }
        schedule();
    }

    /**
     * 取消并移除该 id 的任务
     */
    public synchronized void cancel(String id) {
        DownloadTask task = tasks.remove(id);
        if (task != null) {
            waiting.remove(task);
            task.cancel();
        }
    }

    public synchronized DownloadTask getTaskById(String id) {
        return tasks.get(id);
    }

    public void removeDownloadListener(DownloadTask task, DownloadTaskListener listener) {
        if (task != null) {
            task.removeDownloadListener(listener);
        }
    }
}
