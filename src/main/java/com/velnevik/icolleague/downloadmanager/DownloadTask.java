package com.velnevik.icolleague.downloadmanager;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * 一个可断点续传的下载任务：下载中写入 saveDirPath + fileName + ".temp"，完成后改名为 saveDirPath + fileName + ext
 */
public class DownloadTask implements Runnable {

    /** 未开始 */
    public static final int STATUS_INIT = -2;
    /** 排队等待 */
    public static final int STATUS_WAIT = -1;
    /** 准备连接 */
    public static final int STATUS_PREPARE = 0;
    /** 已连接，开始下载 */
    public static final int STATUS_START = 1;
    /** 下载中 */
    public static final int STATUS_DOWNLOADING = 2;
    /** 已取消 */
    public static final int STATUS_CANCEL = 3;
    /** 出错 */
    public static final int STATUS_ERROR = 4;
    /** 已完成 */
    public static final int STATUS_COMPLETED = 5;

    /** 网络或读写错误 */
    public static final int ERROR_IO = 1;
    /** 服务器返回非 2xx */
    public static final int ERROR_HTTP = 2;

    private static final String TEMP_SUFFIX = ".temp";
    private static final long NOTIFY_INTERVAL_MS = 200;

    private String id;
    private String url;
    private String saveDirPath;
    private String fileName;
    private String ext;
    private long totalSize;
    private long completedSize;
    private volatile int downloadStatus = STATUS_INIT;
    private volatile boolean cancelled;
    private final List<DownloadTaskListener> listeners = new CopyOnWriteArrayList<DownloadTaskListener>();

    public DownloadTask() {
    }

    public DownloadTask(String url) {
        this.url = url;
    }

    @Override
    public void run() {
        if (cancelled) {
            return;
        }
        downloadStatus = STATUS_PREPARE;
        for (DownloadTaskListener l : listeners) {
            l.onPrepare(this);
        }
        File dir = new File(saveDirPath);
        if (!dir.exists()) {
            dir.mkdirs();
        }
        File tempFile = new File(dir, fileName + TEMP_SUFFIX);
        HttpURLConnection conn = null;
        InputStream in = null;
        RandomAccessFile out = null;
        try {
            completedSize = tempFile.exists() ? tempFile.length() : 0;
            conn = (HttpURLConnection) new URL(url).openConnection();
            conn.setConnectTimeout(30000);
            conn.setReadTimeout(30000);
            if (completedSize > 0) {
                conn.setRequestProperty("Range", "bytes=" + completedSize + "-");
            }
            int code = conn.getResponseCode();
            if (code == HttpURLConnection.HTTP_OK) {
                // 服务器不支持续传，从头开始
                completedSize = 0;
                totalSize = conn.getContentLength() > 0 ? conn.getContentLength() : totalSize;
            } else if (code == HttpURLConnection.HTTP_PARTIAL) {
                if (conn.getContentLength() > 0) {
                    totalSize = completedSize + conn.getContentLength();
                }
            } else {
                fail(ERROR_HTTP);
                return;
            }
            out = new RandomAccessFile(tempFile, "rw");
            out.setLength(completedSize);
            out.seek(completedSize);
            in = conn.getInputStream();

            downloadStatus = STATUS_START;
            for (DownloadTaskListener l : listeners) {
                l.onStart(this);
            }
            byte[] buffer = new byte[8192];
            int len;
            long lastNotify = 0;
            while ((len = in.read(buffer)) != -1) {
                if (cancelled) {
                    break;
                }
                out.write(buffer, 0, len);
                completedSize += len;
                downloadStatus = STATUS_DOWNLOADING;
                long now = System.currentTimeMillis();
                if (now - lastNotify >= NOTIFY_INTERVAL_MS) {
                    lastNotify = now;
                    for (DownloadTaskListener l : listeners) {
                        l.onDownloading(this);
                    }
                }
            }
            out.close();
            out = null;
            if (cancelled) {
                tempFile.delete();
                completedSize = 0;
                downloadStatus = STATUS_CANCEL;
                for (DownloadTaskListener l : listeners) {
                    l.onCancel(this);
                }
                return;
            }
            if (totalSize <= 0) {
                totalSize = completedSize;
            }
            File target = new File(dir, fileName + (ext == null ? "" : ext));
            target.delete();
            if (!tempFile.renameTo(target)) {
                fail(ERROR_IO);
                return;
            }
            downloadStatus = STATUS_COMPLETED;
            for (DownloadTaskListener l : listeners) {
                l.onDownloading(this);
                l.onCompleted(this);
            }
        } catch (IOException e) {
            e.printStackTrace();
            if (cancelled) {
                downloadStatus = STATUS_CANCEL;
                for (DownloadTaskListener l : listeners) {
                    l.onCancel(this);
                }
            } else {
                fail(ERROR_IO);
            }
        } finally {
            closeQuietly(in);
            if (out != null) {
                try {
                    out.close();
                } catch (IOException e) {
                    // ignore
                }
            }
            if (conn != null) {
                conn.disconnect();
            }
        }
    }

    private void fail(int errorCode) {
        downloadStatus = STATUS_ERROR;
        for (DownloadTaskListener l : listeners) {
            l.onError(this, errorCode);
        }
    }

    private static void closeQuietly(InputStream in) {
        if (in != null) {
            try {
                in.close();
            } catch (IOException e) {
                // ignore
            }
        }
    }

    /**
     * 取消：排队中的任务不再执行，下载中的任务停止并删除临时文件
     */
    void cancel() {
        cancelled = true;
        if (downloadStatus == STATUS_WAIT || downloadStatus == STATUS_INIT) {
            downloadStatus = STATUS_CANCEL;
            for (DownloadTaskListener l : listeners) {
                l.onCancel(this);
            }
        }
    }

    /**
     * 重新入队前清除取消标记
     */
    void prepareToQueue() {
        cancelled = false;
        downloadStatus = STATUS_WAIT;
    }

    public void addDownloadListener(DownloadTaskListener listener) {
        if (listener != null && !listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    /**
     * 移除监听；传 null 时移除全部监听
     */
    public void removeDownloadListener(DownloadTaskListener listener) {
        if (listener == null) {
            listeners.clear();
        } else {
            listeners.remove(listener);
        }
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getSaveDirPath() {
        return saveDirPath;
    }

    public void setSaveDirPath(String saveDirPath) {
        this.saveDirPath = saveDirPath;
    }

    public String getFileName() {
        return fileName;
    }

    public void setFileName(String fileName) {
        this.fileName = fileName;
    }

    public String getExt() {
        return ext;
    }

    public void setExt(String ext) {
        this.ext = ext;
    }

    /**
     * 文件总大小（字节），未知时 &lt;= 0
     */
    public long getToolSize() {
        return totalSize;
    }

    public void setTotalSize(long totalSize) {
        this.totalSize = totalSize;
    }

    public long getCompletedSize() {
        return completedSize;
    }

    public void setCompletedSize(long completedSize) {
        this.completedSize = completedSize;
    }

    public int getDownloadStatus() {
        return downloadStatus;
    }

    public void setDownloadStatus(int downloadStatus) {
        this.downloadStatus = downloadStatus;
    }
}
