/*
 * Runs attachment downloads as a started and bound Android service. Each start intent carries an
 * Attachment plus an optional cookie, headers, request body and disable_sandbox flag. The
 * attachment's path is checked against the plugin file folder, then an AttachmentDownloadTask is
 * built and run on a shared thread pool. One AppDownloadCallback per download moves the attachment
 * through numeric statuses, persists the static attachmentMap through AttachmentDataUtil,
 * broadcasts progress and files the finished attachment into its app's list. Bound clients get the
 * instance through AttachmentDownloadServiceBinder to register progress listeners or to cancel and
 * stop tasks by uuid.
 */
package com.lanretia.browser.service;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Binder;
import android.os.Build;
import android.os.IBinder;
import android.text.TextUtils;
import android.widget.Toast;

import com.lanretia.appstore.utils.AppStoreDataUtil;
import com.lanretia.base.entity.App;
import com.lanretia.base.entity.EMMVAEncryptType;
import com.lanretia.base.util.EMMInitSettingUtil;
import com.lanretia.browser.entity.Attachment;
import com.lanretia.browser.entity.EMMSerializableMap;
import com.lanretia.browser.util.AttachmentDataUtil;
import com.lanretia.https.callback.DownloadCallback;
import com.lanretia.sandbox.EMMSandboxUtil;
import com.lanretia.sandbox.container.FileContainer;
import com.lanretia.sandbox.util.EMMThirdAppOperateDataUtil;
import com.lanretia.tools.EMMThirdAppOperateUploadUtil;
import com.velnevik.hook.AppIronHook;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.RejectedExecutionException;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

/**
 * 文件下载的Service
 */
public class AttachmentDownloadService extends Service {

    private static final int CORE_POOL_SIZE = 5;
    private static final int MAXIMUM_POOL_SIZE = 20;
    private static final int KEEP_ALIVE = 1;
    private static final BlockingQueue<Runnable> sWorkQueue =
            new LinkedBlockingQueue<>(10);
    /**
     * With 5 core threads, a queue of 10 and a maximum of 20, the first 5 tasks start threads and
     * the next 10 wait in the queue. Later tasks add threads up to 20, and a 31st concurrent task
     * is rejected; onStartCommand catches that rejection. Extra threads that sit idle end after 1
     * second.
     */
    private static final ThreadPoolExecutor threadPoolExecutorsExecutor
            = new ThreadPoolExecutor(CORE_POOL_SIZE, MAXIMUM_POOL_SIZE, KEEP_ALIVE,
            TimeUnit.SECONDS, sWorkQueue);
    /**
     * Folder name appended to each storage root. When neither content encryption nor
     * disable_sandbox applies, it is used on its own as the file container path.
     */
    private String PLUGIN_APP_FILE_FLODER = "/plugin_app_file";
    private Context mContext = AttachmentDownloadService.this;
    //保存所有填写的value可随进度条更新的控件
    private List<DownloadProgressListenter> mListenters;
    /**
     * Shared by all instances and keyed by attachment uuid. It holds the same Attachment objects
     * that the callbacks change, and the whole map is saved on each status change.
     */
    private static Map<String, Attachment> attachmentMap;
    //所有单个app下载任务
    private static Map<String, AttachmentDownloadTask> appDownloadTaskMap;

    /**
     * Reloads from storage only when the in-memory map exists but is empty. Before onCreate the
     * map is null and null is returned; a non-empty map is returned without rereading storage.
     */
    public static Map<String, Attachment> getAttachmentMap(Context context) {
        if (attachmentMap != null && attachmentMap.isEmpty()) {
            attachmentMap = AttachmentDataUtil.getAttachmentMap(context.getApplicationContext());
        }
        return attachmentMap;
    }

    /**
     * 上报 下载文件操作行为（文件传输审计）
     *
     * @param attachment
     */
    private void onUploadDownLoadFileBehavior(Attachment attachment) {
        // Reports one downloaded file, and only when the init settings ask for sandbox audit. The
        // single file entry is wrapped in brackets to form a one-element JSON array. The app name
        // falls back to an empty string when the app code is not found.
        if (!EMMInitSettingUtil.getInstance().getInitSettings().isNeedUploadSandboxAudit()) {
            return;
        }
        App app = AppStoreDataUtil.getAppByAppCode(mContext, attachment.getAppCode());
        StringBuffer stringBuffer = new StringBuffer();
        stringBuffer.append("[");
        EMMThirdAppOperateDataUtil.attachment2JsonStr(stringBuffer, attachment.getFileName(), attachment.getSize() + "", "2", false);
        stringBuffer.append("]");
        EMMThirdAppOperateUploadUtil.onUploadFileOperateBehavior(mContext, stringBuffer.toString(), "2", app != null ? app.getAppname() : "", attachment.getAppCode());
    }

    public static boolean saveAttachmentMap(Context context) {
        // Persists whatever the static map holds at the moment, including entries still
        // downloading, and returns AttachmentDataUtil's result.
        return AttachmentDataUtil.saveAttachmentMap(context, attachmentMap);
    }

    /**
     * Picks the root a download must stay under: the sandbox root plus the folder when content
     * encryption is on, or the app's external files directory plus the folder when disable_sandbox
     * is set. In any other case it returns the bare folder name. A missing external directory
     * yields null, which makes isInsideFolder reject the download.
     */
    private String getPluginFileFolder(boolean isDisableSandbox) {
        if (EMMInitSettingUtil.getInstance().getInitSettings().getVAEncryptionType() == EMMVAEncryptType.CONTENT_ENCRYPTION.getValue()) {
            return AppIronHook.getInstance().getSandboxRootPath() + PLUGIN_APP_FILE_FLODER;
        }
        if (isDisableSandbox) {
            File externalDir = mContext.getExternalFilesDir(null);
            return externalDir == null ? null : externalDir.getAbsolutePath() + PLUGIN_APP_FILE_FLODER;
        }
        return PLUGIN_APP_FILE_FLODER;
    }

    /**
     * Resolves both paths canonically, so '..' segments and symlinks are resolved before
     * comparing, then requires the target to start with the base plus a separator. For folder
     * /plugin_app_file, the path /plugin_app_file/A1/r.pdf passes, while /plugin_app_file_x/r.pdf
     * and /plugin_app_file itself fail. Null input or an IOException gives false.
     */
    private boolean isInsideFolder(String path, String folder) {
        if (path == null || folder == null) {
            return false;
        }
        try {
            String base = new File(folder).getCanonicalPath();
            String target = new File(path).getCanonicalPath();
            return target.startsWith(base + File.separator);
        } catch (IOException e) {
            return false;
        }
    }

    public void addListenter(DownloadProgressListenter listenter) {
        // The list allows the same listener twice, and such a listener is then notified twice per
        // update.
        mListenters.add(listenter);
        System.out.println("addListenter:" + mListenters.size());
    }

    public boolean cancelDownloadTask(String attachmentUuid) {
        // cancel(false) does not interrupt the worker thread, so the task stops at its next
        // isCancelled check. The uuid is then removed from both maps and the change persisted; the
        // method returns true even when nothing was registered. A cancelled AsyncTask skips
        // onPostExecute, so no success or error callback follows.
        AttachmentDownloadTask attachmentDownloadTask = appDownloadTaskMap.get(attachmentUuid);
        if (attachmentDownloadTask != null) {
            attachmentDownloadTask.cancel(false);
        }
        appDownloadTaskMap.remove(attachmentUuid);
        attachmentMap.remove(attachmentUuid);
        saveAttachmentMap(mContext);
        return true;
    }

    /**
     * 更新对应的listener
     *
     * @param attachment 本次更新的附件
     */

    public void notifyAllListener(Attachment attachment) {
        // Called from onLoading, which AsyncTask delivers on the main thread, so listeners run
        // there.
        if (!mListenters.isEmpty()) {
            for (DownloadProgressListenter listenter : mListenters) {
                listenter.onProgress(attachment);
            }
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Each bind gets a new binder, but every binder returns this same service instance.
        return new AttachmentDownloadServiceBinder();
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Replaces the static maps with empty ones on every creation, dropping entries from an
        // earlier instance. Persisted entries come back only through getAttachmentMap's reload
        // while the map is empty.
        attachmentMap = new HashMap<>();
        appDownloadTaskMap = new HashMap<>();
        mListenters = new ArrayList<>();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Every extra is optional. A missing attachment ends the command without a download, as
        // does a path outside the allowed folder, checked below.
        Attachment attachment = null;
        if (intent != null && intent.hasExtra("attachment")) {
            attachment = (Attachment) intent.getExtras().getSerializable("attachment");
        }
        String cookie = null;
        if (intent != null && intent.hasExtra("cookie")) {
            cookie = intent.getExtras().getString("cookie");
        }
        String data = null;
        if (intent != null && intent.hasExtra("data")) {
            data = intent.getExtras().getString("data");
        }
        boolean isDisableSandbox = false;
        if (intent != null && intent.hasExtra("disable_sandbox")) {
            isDisableSandbox = intent.getExtras().getBoolean("disable_sandbox", false);
        }
        if (null == attachment) {
            return super.onStartCommand(intent, flags, startId);
        }
        if (!isInsideFolder(attachment.getPath(), getPluginFileFolder(isDisableSandbox))) {
            return super.onStartCommand(intent, flags, startId);
        }
        EMMSerializableMap emmSerializableMap = null;
        if (intent != null && intent.hasExtra("header")) {
            emmSerializableMap = (EMMSerializableMap) intent.getExtras().getSerializable("header");
        }
        String url = attachment.getUrl();
        // The cookie goes in first and the header extra is copied after it. A header key spelled
        // exactly "Cookie" therefore replaces the cookie extra; each header value is stored
        // through toString().
        Map<String, String> tempHeaders = new HashMap<String, String>();
        if (cookie != null) {
            tempHeaders.put("Cookie", cookie);
        }
        if (emmSerializableMap != null && emmSerializableMap.getMap() != null) {
            Map headerMap = emmSerializableMap.getMap();
            Set<String> keys = (Set<String>) headerMap.keySet();
            for (String key : keys) {
                tempHeaders.put(key, headerMap.get(key).toString());
            }
        }
        // The callback gets the same disable_sandbox flag as the task, so onSuccess rebuilds the
        // path under the matching root.
        AttachmentDownloadTask attachmentDownloadTask = new AttachmentDownloadTask(mContext, attachment.getPath(), data, isDisableSandbox, new AppDownloadCallback(attachment, isDisableSandbox));
        //缓存单个app下载
        appDownloadTaskMap.put(attachment.getUuid(), attachmentDownloadTask);
        // The task is registered under the uuid before execution, so cancel and stop find it even
        // while it is queued. The file name and headers must be set before execute because
        // doInBackground reads them on the worker thread.
        attachmentDownloadTask.setFileName(attachment.getFileName());
        attachmentDownloadTask.setHeader(tempHeaders);
        // executeOnExecutor calls onPreExecute, and so onStart, before handing the task to the
        // pool. On rejection the attachment is therefore already in attachmentMap, and
        // stopDownloadTask can mark it status 4 and broadcast it. Older platforms use the default
        // execute.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            try {
                attachmentDownloadTask.executeOnExecutor(threadPoolExecutorsExecutor, url);
            } catch (RejectedExecutionException e) {
                stopDownloadTask(attachment.getUuid());
            }
        } else {
            attachmentDownloadTask.execute(url);
        }
        return super.onStartCommand(intent, flags, startId);
    }

    public void removeListenter(DownloadProgressListenter listenter) {
        mListenters.remove(listenter);
        System.out.println("removeListenter:" + mListenters.size());
    }

    public void sendUpdateProgressReceiver(Attachment attachment) {
        // Sends the attachment under a fixed action. When stopDownloadTask finds no entry for the
        // uuid, the attachment extra here is null.
        Intent intent = new Intent();
        intent.setAction("com.velnevik.seldarex.emm.APP_PLUGIN_PROGRESS_RECEIVER_ACTION");
        intent.putExtra("attachment", attachment);
        sendBroadcast(intent);
    }

    public boolean stopDownloadTask(String attachmentUuid) {
        // Unlike cancelDownloadTask, this keeps the attachment in attachmentMap and marks it
        // status 4, so its callback's onLoading ignores later progress. It then persists,
        // broadcasts and returns true regardless.
        AttachmentDownloadTask attachmentDownloadTask = appDownloadTaskMap.get(attachmentUuid);
        Attachment attachment = attachmentMap.get(attachmentUuid);
        if (attachmentDownloadTask != null) {
            attachmentDownloadTask.cancel(false);
            appDownloadTaskMap.remove(attachmentUuid);
        }
        if (attachment != null) {
            attachment.setStatus(4);
        }
        saveAttachmentMap(mContext);
        sendUpdateProgressReceiver(attachment);
        return true;
    }

    public class AttachmentDownloadServiceBinder extends Binder {
        public AttachmentDownloadService getService() {
            return AttachmentDownloadService.this;
        }
    }

    /**
     * Holds the very Attachment object that onStart puts into attachmentMap, so status and size
     * changes made here are what later saves persist.
     */
    private class AppDownloadCallback implements DownloadCallback {
        private Attachment attachment;
        //获取网速
        private long startSize;
        private boolean isDisableSanbox;

        public AppDownloadCallback(Attachment attachment, boolean isDisableSanbox) {
            this.attachment = attachment;
            this.isDisableSanbox = isDisableSanbox;
        }

        @Override
        public void onError(int code) {
            // Drops the task, then updates the map's entry for this uuid. A 404 shows a toast,
            // sets status 6 and removes the uuid from the app's persisted list; any other code
            // sets status 4. In both cases the map is saved, the change is broadcast and the
            // download is reported for audit.
            appDownloadTaskMap.remove(attachment.getUuid());
            Attachment attachmentTemp = attachmentMap.get(attachment.getUuid());
            if (code == 404) {
                //文件不存在  显示下载文件不存在
                //这里的状态应该把文件下载已经失败的取消
                Toast.makeText(AttachmentDownloadService.this, "下载文件不存在", Toast.LENGTH_SHORT).show();
                attachmentTemp.setStatus(6);
                //这里需要把已经添加成功的文件给移除
                List<Attachment> attachmentList = AttachmentDataUtil.getAttachmentList(AttachmentDownloadService.this, attachmentTemp.getAppCode());
                // The loop stops right after removing, so the for-each iterator is not advanced
                // over the changed list. The list is saved only when one exists for this app code.
                if (attachmentList != null) {
                    for (Attachment currentAttachment : attachmentList) {
                        if (currentAttachment.getUuid().equals(attachmentTemp.getUuid())) {
                            attachmentList.remove(currentAttachment);
                            break;
                        }
                    }
                    AttachmentDataUtil.saveAttachmentList(mContext, attachmentList, attachmentTemp.getAppCode());
                }
            } else {
                attachmentTemp.setStatus(4);
            }
            AttachmentDataUtil.saveAttachmentMap(mContext.getApplicationContext(), attachmentMap);
            sendUpdateProgressReceiver(attachmentTemp);
            onUploadDownLoadFileBehavior(this.attachment);
        }

        @Override
        public void onLoading(long current, long total) {
            //当进度更新时，通知监听器进行界面更新
            if (this.attachment == null || this.attachment.getStatus() == 4) {
                // Status 4 is set by stopDownloadTask on this same object, so progress arriving
                // after a stop leaves the attachment and listeners untouched.
                return;
            }
            // 如果开始下载，两个字段都为0,当第一次获取到总大小的时候，重新赋值
            if (startSize == 0) {
                // While startSize is still 0 it takes the current count, e.g. 2048 - 0 = 2048;
                // after that it stays unchanged.
                startSize = current - startSize;
            }
            // Progress only changes the in-memory object and notifies bound listeners; nothing is
            // saved or broadcast here. total is -1 when the response has no Content-Length, and
            // onSuccess then replaces it with the stored file's length.
            this.attachment.setCurSize(current);
            this.attachment.setStatus(3);
            this.attachment.setSize(total);
            notifyAllListener(this.attachment);
        }

        @Override
        public void onStart() {
            //保存attachment信息
            if (attachmentMap == null) {
                attachmentMap = new HashMap<String, Attachment>();
            }
            // 标记下载已开始
            attachment.setStatus(2);
            // Runs before any download work starts. The entry saved and broadcast here is what
            // stop and error look up later by uuid.
            attachmentMap.put(attachment.getUuid(), attachment);
            AttachmentDataUtil.saveAttachmentMap(mContext.getApplicationContext(), attachmentMap);
            sendUpdateProgressReceiver(attachment);
        }

        @Override
        public void onSuccess(String filePath) {
            //附件保存目录
            String appFloder;
            // Rebuilds the destination from the same three roots as getPluginFileFolder plus the
            // app code. In sandbox mode, app code A1 and file r.pdf give
            // /plugin_app_file/A1/r.pdf. The final path comes from this folder and the file name,
            // not from the filePath argument.
            if (EMMInitSettingUtil.getInstance().getInitSettings().getVAEncryptionType() == EMMVAEncryptType.CONTENT_ENCRYPTION.getValue()) {
                appFloder = AppIronHook.getInstance().getSandboxRootPath() + PLUGIN_APP_FILE_FLODER + "/" + attachment.getAppCode() + "/";
            } else {
                if (isDisableSanbox) {
                    appFloder = mContext.getExternalFilesDir(null).getAbsolutePath() + PLUGIN_APP_FILE_FLODER + "/" + attachment.getAppCode() + "/";
                } else {
                    appFloder = PLUGIN_APP_FILE_FLODER + "/" + attachment.getAppCode() + "/";
                }
            }
            if (attachmentMap != null && attachment != null) {
                if (attachment != null) {
                    attachment.setStatus(1);
                    attachment.setPath(appFloder + attachment.getFileName());
                    // When the server gave no usable length, the stored file's length is used. In
                    // encryption or disable_sandbox mode it is read from disk, otherwise from the
                    // file container; the size is left as it was if no container is available.
                    if (attachment.getSize() == -1 || attachment.getSize() == 0) {
                        if (EMMInitSettingUtil.getInstance().getInitSettings().getVAEncryptionType() == EMMVAEncryptType.CONTENT_ENCRYPTION.getValue()) {
                            attachment.setSize(new File(attachment.getPath()).length());
                        } else {
                            if (!isDisableSanbox) {
                                FileContainer fileContainer = EMMSandboxUtil.getFileContainer(mContext);
                                if (fileContainer != null) {
                                    attachment.setSize(fileContainer.getFile(attachment.getPath()).length());
                                }
                            } else {
                                attachment.setSize(new File(attachment.getPath()).length());
                            }
                        }
                    }

                    sendUpdateProgressReceiver(attachment);
                    List<Attachment> attachmentList = AttachmentDataUtil.getAttachmentList(AttachmentDownloadService.this, attachment.getAppCode());
                    if (attachmentList == null) {
                        attachmentList = new ArrayList<Attachment>();
                    }
                    // An entry with the same app code and uuid is replaced in place, otherwise the
                    // attachment is appended, so a repeated download does not add a second entry
                    // for its uuid.
                    if (attachmentList.size() != 0) {
                        boolean found = false;
                        int len = attachmentList.size();
                        for (int i = 0; i < len; i++) {
                            Attachment existing = attachmentList.get(i);
                            if (TextUtils.equals(existing.getAppCode(), attachment.getAppCode()) && TextUtils.equals(existing.getUuid(), attachment.getUuid())) {
                                //如果已经下载过
                                attachmentList.set(i, attachment);
                                found = true;
                                break;
                            }
                        }
                        if (!found) {
                            attachmentList.add(attachment);
                        }
                    } else {
                        attachmentList.add(attachment);
                    }
                    AttachmentDataUtil.saveAttachmentList(mContext, attachmentList, attachment.getAppCode());
                }
                // The finished attachment stays in the saved map; only its task entry is dropped.
                AttachmentDataUtil.saveAttachmentMap(mContext.getApplicationContext(), attachmentMap);
                appDownloadTaskMap.remove(attachment.getUuid());
            }
            // Every success reaches the audit report, which itself checks the audit setting.
            onUploadDownLoadFileBehavior(this.attachment);
        }


    }
}
