/*
 * Runs attachment downloads as an Android service. onStartCommand reads an Attachment and an
 * optional cookie, header map, form data and sandbox flag from the intent, rejects target paths
 * outside the plugin_app_file folder, and starts a FileDownloadTask on a shared thread pool.
 * AppDownloadCallback turns task events into status changes on that Attachment, persists the
 * static attachmentMap through AttachmentDataUtil, broadcasts each change and forwards progress to
 * registered listeners. Both static maps are keyed by attachment uuid and are created in onCreate,
 * so a start command and the static accessors rely on the service having been created first.
 */
package com.velnevik.icolleague2.emmmine.util;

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
import com.lanretia.base.util.EMMInitSettingUtil;
import com.lanretia.browser.entity.Attachment;
import com.lanretia.browser.entity.EMMSerializableMap;
import com.lanretia.browser.service.DownloadProgressListenter;
import com.lanretia.browser.util.AttachmentDataUtil;
import com.lanretia.https.callback.DownloadCallback;
import com.lanretia.sandbox.EMMSandboxUtil;
import com.lanretia.sandbox.container.FileContainer;
import com.lanretia.sandbox.util.EMMThirdAppOperateDataUtil;
import com.lanretia.tools.EMMThirdAppOperateUploadUtil;
import com.velnevik.sdktools.util.JQEMMSdkUtil;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

/**
 * 应用文件下载
 * 
 */
public class FileDownloadService extends Service {

    private Context mContext;
    /**
     * Folder suffix appended to either the sandbox root or the external files dir;
     * isInDownloadFolder and onSuccess both build paths from it, so changing it moves both the
     * allowed area and the stored path.
     */
    private String PLUGIN_APP_FILE_FLODER = "/plugin_app_file";


    /**
     * Attachment uuid to record: filled in the callback's onStart, reloaded from storage by
     * getAttachmentMap when empty, and saved after each status change.
     */
    private static Map<String, Attachment> attachmentMap;
    /**
     * Attachment uuid to running task; entries are removed on success, error, stop and cancel.
     */
    private static Map<String, FileDownloadTask> appDownloadTaskMap;
    private static final int CORE_POOL_SIZE = 5;
    private static final int MAXIMUM_POOL_SIZE = 20;
    private static final int KEEP_ALIVE = 1;

    /**
     * Capacity 10: the pool first uses 5 core threads, then queues 10 tasks, then grows to 20
     * threads, so a 31st concurrent download is rejected by the default policy with
     * RejectedExecutionException.
     */
    private static final BlockingQueue<Runnable> sWorkQueue =
            new LinkedBlockingQueue<Runnable>(10);

    /**
     * Threads above the 5 core threads end after 1 second idle.
     */
    private static final ThreadPoolExecutor threadPoolExecutorsExecutor = new ThreadPoolExecutor(
            CORE_POOL_SIZE, MAXIMUM_POOL_SIZE, KEEP_ALIVE,
            TimeUnit.SECONDS, sWorkQueue);

    @Override
    public IBinder onBind(Intent intent) {
        return new FileDownloadServiceBinder();
    }

    @Override
    public void onCreate() {
        super.onCreate();
        mContext = this;

        attachmentMap = new HashMap<String, Attachment>();
        appDownloadTaskMap = new HashMap<String, FileDownloadTask>();
        mListenters = new ArrayList<DownloadProgressListenter>();
    }


    /**
     * Extras are read one by one with null checks because a restarted service can be handed a null
     * intent; without an attachment nothing is started.
     */
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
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

        boolean isDisableSanbox = false;
        if (intent != null && intent.hasExtra("disable_sandbox")) {
            isDisableSanbox = intent.getExtras().getBoolean("disable_sandbox", false);
        }

        if (attachment == null) {
            return super.onStartCommand(intent, flags, startId);
        }
        // The attachment path is where the task writes, so it must resolve inside the
        // plugin_app_file folder of the chosen root before any request is made.
        if (!isInDownloadFolder(attachment.getPath(), isDisableSanbox)) {
            return super.onStartCommand(intent, flags, startId);
        }
        EMMSerializableMap header = null;
        if (intent != null && intent.hasExtra("header")) {
            header = (EMMSerializableMap) intent.getExtras().getSerializable("header");
        }
        String fileURL = attachment.getUrl();
        Map<String, String> headerMap = new HashMap<String, String>();
        // The cookie extra goes in first and header entries are copied after it via toString, so a
        // Cookie key inside the header map overwrites the cookie extra.
        if (cookie != null) {
            headerMap.put("Cookie", cookie);
        }
        if (header != null && header.getMap() != null) {
            Map oldMap = header.getMap();
            Set keySet = oldMap.keySet();
            Iterator iterator = keySet.iterator();
            while (iterator.hasNext()) {
                String key = (String) iterator.next();
                headerMap.put(key, oldMap.get(key).toString());
            }
        }
        FileDownloadTask task = new FileDownloadTask(mContext, attachment.getPath(), data, isDisableSanbox,
                new AppDownloadCallback(attachment, isDisableSanbox));
        // Stored under the uuid so stopDownloadTask, cancelDownloadTask and the callbacks, which
        // all look up by uuid, can find the task.
        appDownloadTaskMap.put(attachment.getUuid(), task);
        task.setFileName(attachment.getFileName());
        task.setHeader(headerMap);
        // executeOnExecutor exists only from Honeycomb on; older devices fall back to the default
        // AsyncTask executor.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            task.executeOnExecutor(threadPoolExecutorsExecutor, fileURL);
        } else {
            task.execute(fileURL);
        }
        return super.onStartCommand(intent, flags, startId);
    }

    /**
     * Returns true only when path lies strictly below root + /plugin_app_file, where root is the
     * external files dir when the sandbox is disabled and the sandbox root otherwise; a null path
     * or missing external dir gives false.
     */
    private boolean isInDownloadFolder(String path, boolean isDisableSanbox) {
        if (path == null) {
            return false;
        }
        try {
            String root;
            if (isDisableSanbox) {
                File externalDir = mContext.getExternalFilesDir(null);
                if (externalDir == null) {
                    return false;
                }
                root = externalDir.getAbsolutePath();
            } else {
                root = JQEMMSdkUtil.getEMMSandboxRootPath();
            }
            // Canonical paths resolve .. and symlinks, so /r/plugin_app_file/../x becomes /r/x and
            // fails; the added separator keeps a sibling such as /r/plugin_app_file2/a from
            // matching the prefix.
            String base = new File(root + PLUGIN_APP_FILE_FLODER).getCanonicalPath();
            String target = new File(path).getCanonicalPath();
            return target.startsWith(base + File.separator);
        } catch (IOException e) {
            return false;
        }
    }

    public class FileDownloadServiceBinder extends Binder {
        public FileDownloadService getService() {
            return FileDownloadService.this;
        }

    }

    /**
     * 上报附件下载行为
     *
     * @param attachment 附件信息
     */
    private void onUploadDownLoadFileBehavior(Attachment attachment) {
        // Only when init settings ask for sandbox audit: builds a one-element JSON array for the
        // file and reports it with operation code 2 and the app name, or an empty name if the app
        // code is unknown.
        if (EMMInitSettingUtil.getInstance().getInitSettings().isNeedUploadSandboxAudit()) {
            App app = AppStoreDataUtil.getAppByAppCode(mContext, attachment.getAppCode());
            StringBuffer fileSb = new StringBuffer();
            fileSb.append("[");
            EMMThirdAppOperateDataUtil.attachment2JsonStr(fileSb, attachment.getFileName(), attachment.getSize() + "", "2", false);
            fileSb.append("]");

            EMMThirdAppOperateUploadUtil.onUploadFileOperateBehavior(mContext,
                    fileSb.toString(),
                    "2",
                    app != null ? app.getAppname() : "", attachment.getAppCode());
        }
    }

    /**
     * 取消下载任务
     * @param url
     */
    public boolean cancelDownloadTask(final String url){
        // Drops both the task and the stored record, then persists the map. cancel(false) does not
        // interrupt; the copy loop stops at its next chunk and AsyncTask then calls onCancelled,
        // so the callback gets neither onSuccess nor onError.
        FileDownloadTask task = appDownloadTaskMap.get(url);
        if(task != null){
            task.cancel(false);
        }
        appDownloadTaskMap.remove(url);
        attachmentMap.remove(url);
        saveAttachmentMap(mContext);
        return true;
    }

    /**
     * 停止下载任务
     *
     * @param url
     */
    public boolean stopDownloadTask(final String url) {
        // Unlike cancelDownloadTask, keeps the record and marks it 4, persists and broadcasts;
        // onLoading skips records in status 4, so progress already queued cannot overwrite it. If
        // no record exists the broadcast carries a null attachment.
        FileDownloadTask task = appDownloadTaskMap.get(url);
        Attachment attachment = attachmentMap.get(url);
        if (task != null) {
            // 停止下载
            task.cancel(false);
            // 移除任务
            appDownloadTaskMap.remove(url);
        }
        if (attachment != null) {
            // 设置状态
            attachment.setStatus(4);
        }
        // 更新记录
        saveAttachmentMap(mContext);
        // 通知界面变化
        sendUpdateProgressReceiver(attachment);
        return true;
    }

    /**
     * 更新文件下载进度receiver
     *
     * @param attachment
     */
    public void sendUpdateProgressReceiver(Attachment attachment) {
        Intent intent = new Intent();
        // Receivers get the attachment as a serializable extra under the key attachment.
        intent.setAction("com.velnevik.seldarex.emm.APP_PLUGIN_PROGRESS_RECEIVER_ACTION");
        intent.putExtra("attachment", attachment);
        sendBroadcast(intent);
    }
    /**
     * 已下载的附件列表
     */
    public static Map<String, Attachment> getAttachmentMap(Context context) {
        // Reloads from storage only when the map exists and is empty; before onCreate the map is
        // null and null is returned.
        if (attachmentMap != null && attachmentMap.isEmpty()) {
            attachmentMap = AttachmentDataUtil.getAttachmentMap(context.getApplicationContext());
        }
       return attachmentMap;
    }

    public static boolean saveAttachmentMap(Context context){
        return AttachmentDataUtil.saveAttachmentMap(context, attachmentMap);
    }

    private List<DownloadProgressListenter> mListenters;

    /**
     * One instance per task, created in onStartCommand. AsyncTask calls onStart, onLoading,
     * onSuccess and onError on the main thread, so these methods touch the maps without locking.
     */
    private class AppDownloadCallback implements DownloadCallback {

        private Attachment attachment;
        private boolean isDisableSanbox;
        private long startSize;

        public AppDownloadCallback(Attachment attachment, boolean isDisableSanbox) {
            this.attachment = attachment;
            this.isDisableSanbox = isDisableSanbox;
        }

        /**
         * Status becomes 1 and the stored path is rebuilt as root + /plugin_app_file/ + appCode +
         * / + fileName, e.g. appCode A and file f.pdf give .../plugin_app_file/A/f.pdf.
         */
        @Override
        public void onSuccess(String savePath) {

            String downloadPath;
            if (isDisableSanbox) {
                downloadPath = new StringBuilder(mContext.getExternalFilesDir(null).getAbsolutePath()).append(PLUGIN_APP_FILE_FLODER).append("/").append(attachment.getAppCode()).append("/").toString();
            } else {
                downloadPath = JQEMMSdkUtil.getEMMSandboxRootPath() + PLUGIN_APP_FILE_FLODER + "/" + attachment.getAppCode() + "/";
            }

            if (attachmentMap != null && attachment != null) {
                if (attachment != null) {
                    attachment.setStatus(1);
                    attachment.setPath(downloadPath + attachment.getFileName());
                    //获取文件大小
                    if (attachment.getSize() == -1 || attachment.getSize() == 0) {
                        // A size of -1 or 0 means the server sent no usable length; it is then
                        // read from the saved file, through the sandbox FileContainer when the
                        // sandbox is on.
                        if (isDisableSanbox) {
                            //无沙盒
                            attachment.setSize(new File(attachment.getPath()).length());
                        } else {
                            //有沙盒
                            FileContainer fileContainer = EMMSandboxUtil.getFileContainer(mContext);
                            if (fileContainer != null) {
                                attachment.setSize(fileContainer.getFile(attachment.getPath()).length());
                            }
                        }
                    }
                    // 通知界面进度
                    sendUpdateProgressReceiver(attachment);
                    // 保存已下载的迷你app列表
                    List<Attachment> listattachment = AttachmentDataUtil.getAttachmentList(FileDownloadService.this, attachment.getAppCode());
                    if(listattachment == null){
                        listattachment = new ArrayList<Attachment>();
                    }
                    // Replace-or-append by appCode and uuid: index counts entries checked before a
                    // match, so with 3 entries and no match the loop ends with index 3, equal to
                    // size, and the attachment is appended.
                    if(listattachment.size() != 0){
                        Iterator<Attachment> iterator = listattachment.iterator();
                        int index = 0;
                        while(iterator.hasNext()){
                            Attachment old = iterator.next();
                            if(TextUtils.equals(old.getAppCode(), attachment.getAppCode()) &&
                                TextUtils.equals(old.getUuid(), attachment.getUuid())){
                                listattachment.set(index, attachment);
                                break;
                            }
                            index++;
                        }
                        if(index == listattachment.size()){
                            listattachment.add(attachment);
                        }

                    }else{
                        listattachment.add(attachment);
                    }
                    AttachmentDataUtil.saveAttachmentList(mContext,listattachment,attachment.getAppCode());
                }
                // The attachment is the same object onStart put into attachmentMap, so saving the
                // map persists the new status, path and size.
                AttachmentDataUtil.saveAttachmentMap(FileDownloadService.this.mContext.getApplicationContext(), attachmentMap);
                appDownloadTaskMap.remove(attachment.getUuid());
            }

            onUploadDownLoadFileBehavior(attachment);
        }

        @Override
        public void onLoading(long current, long size) {
            // Progress is ignored once the record is in status 4, which stopDownloadTask and
            // non-404 errors set.
            if (attachment != null && attachment.getStatus() != 4) {
                if (startSize == 0) {
                    startSize = current - startSize;
                }
                //加载中
                attachment.setCurSize(current);
                attachment.setStatus(3);
                attachment.setSize(size);
                notifyAllListener(attachment);
            }
        }

        @Override
        public void onError(int statusCode) {
            // Uses the record stored by onStart under the uuid. A 404 marks it 6, shows a toast
            // and removes it from the per-app downloaded list; any other failure marks it 4.
            appDownloadTaskMap.remove(attachment.getUuid());
            String uuid = attachment.getUuid();
            Attachment mAttachment = attachmentMap.get(uuid);
            if (statusCode == 404) {
                Toast.makeText(FileDownloadService.this, "下载文件不存在", Toast.LENGTH_SHORT).show();
                mAttachment.setStatus(6);
                //删除已下载列表信息
                List<Attachment> listattachment = AttachmentDataUtil.getAttachmentList(FileDownloadService.this, mAttachment.getAppCode());
                if(listattachment != null ) {
                    Iterator<Attachment> iterator = listattachment.iterator();
                    while (iterator.hasNext()) {
                        Attachment oldAttachment = iterator.next();
                        if(oldAttachment.getUuid().equals(mAttachment.getUuid())) {
                            listattachment.remove(oldAttachment);
                            // Breaks right after the remove so the iterator is not advanced over
                            // the changed list, which would throw ConcurrentModificationException.
                            break;
                        }
                    }
                    AttachmentDataUtil.saveAttachmentList(mContext,listattachment,mAttachment.getAppCode());
                }
            } else {
                // 下载错误
                mAttachment.setStatus(4);
            }
            AttachmentDataUtil.saveAttachmentMap(FileDownloadService.this.mContext.getApplicationContext(), attachmentMap);

            // 更新状态
            sendUpdateProgressReceiver(mAttachment);
            onUploadDownLoadFileBehavior(attachment);
        }

        @Override
        public void onStart() {
            // Recreated if null so the record can always be stored; status 2 marks a download
            // whose request has not yet returned.
            if (attachmentMap == null) {
                attachmentMap = new HashMap<String, Attachment>();
            }
            // 归类并存放
            attachment.setStatus(2);
            attachmentMap.put(attachment.getUuid(), attachment);
            // 保存记录
            AttachmentDataUtil.saveAttachmentMap(FileDownloadService.this.mContext.getApplicationContext(), attachmentMap);
            // 通知界面
            sendUpdateProgressReceiver(attachment);
        }
    }

    /**
     * Called from onLoading on the main thread; listeners are added and removed by bound clients
     * through the binder.
     */
    public void notifyAllListener(Attachment attachment){
        if(!mListenters.isEmpty()){
            for (DownloadProgressListenter listenter : mListenters){
                listenter.onProgress(attachment);
            }
        }
    }

    public void addListenter(DownloadProgressListenter listenter){
        mListenters.add(listenter);
        System.out.println("addListenter:" + mListenters.size());
    }

    public void removeListenter(DownloadProgressListenter listenter){
        mListenters.remove(listenter);
        System.out.println("removeListenter:" + mListenters.size());
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

}
