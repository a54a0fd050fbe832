/*
 * Shows the attachment list stored for one app code, lets the user open, share or delete each
 * entry, and keeps each row's download state current. onCreate builds the swipe menus, loads the
 * stored list, wires the listeners and binds two download services, which report progress back
 * through onProgress. onResume registers a progress broadcast receiver and merges the latest
 * per-uuid attachment state into the list; onPause unregisters it, so the two calls must stay
 * paired. Every change to fileList (merge, broadcast, delete) is written back with
 * AttachmentDataUtil.saveAttachmentList under the same appCode.
 */
package com.velnevik.icolleague2.emm.browser.activity;

import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.IBinder;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;

import com.baoyz.swipemenulistview.SwipeMenu;
import com.baoyz.swipemenulistview.SwipeMenuCreator;
import com.baoyz.swipemenulistview.SwipeMenuItem;
import com.baoyz.swipemenulistview.SwipeMenuListView;
import com.lanretia.appstore.utils.AppStoreDataUtil;
import com.lanretia.base.entity.App;
import com.lanretia.base.entity.EMMEntity;
import com.lanretia.base.entity.EMMFileReaderSettings;
import com.lanretia.base.util.EMMInitSettingUtil;
import com.lanretia.base.util.EMMModuleControlManager;
import com.lanretia.base.util.VirtualAppContants;
import com.lanretia.browser.entity.Attachment;
import com.lanretia.browser.service.AttachmentDownloadService;
import com.lanretia.browser.service.DownloadProgressListenter;
import com.lanretia.browser.util.AttachmentDataUtil;
import com.lanretia.log.DebugLogger;
import com.lanretia.sandbox.EMMSandboxUtil;
import com.lanretia.sandbox.util.EMMThirdAppOperateDataUtil;
import com.lanretia.secure.policy.EMMPolicyUtil;
import com.lanretia.secure.policy.entity.PolicyType;
import com.lanretia.tools.EMMRequest;
import com.lanretia.tools.EMMThirdAppOperateUploadUtil;
import com.lanretia.tools.callback.EMMCallback;
import com.velnevik.icolleague2.base.BaseActivity;
import com.velnevik.icolleague2.emm.browser.R;
import com.velnevik.icolleague2.emm.browser.adapter.EMMAttachmentListAdapter;
import com.velnevik.icolleague2.emmmine.activity.EMMHookTipsActivity;
import com.velnevik.icolleague2.emmmine.util.EMMDialog;
import com.velnevik.icolleague2.emmmine.util.EMMFileReadUtil;
import com.velnevik.icolleague2.emmmine.util.EMMShareControlUtil;
import com.velnevik.icolleague2.emmmine.util.FileDownloadService;
import com.velnevik.icolleague2.utils.DisplayUtil;
import com.velnevik.sdktools.util.JQFileUtil;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public class EMMAttachmentListActivity extends BaseActivity implements DownloadProgressListenter {

    /**
     * Set when the instance is constructed; the item-click listener uses it to open files in the
     * reader.
     */
    private Context mContext = this;

    private SwipeMenuListView mListView;
    private EMMAttachmentListAdapter mAdapter;
    private List<Attachment> fileList;
    private View noTaskLayout;
    private Boolean mIsBound;
    private Boolean mIsBound2;
    private String appCode = "";
    /**
     * Position of the row whose swipe menu is open, or -1 when none is; the adapter is told each
     * change.
     */
    private int mDownLodingOpenMenuIndex = -1;
    private AttachmentDownloadService downloadService;
    private FileDownloadService mFileDownloadService;

    private EMMFileReaderSettings mFileReaderSettings;


    /**
     * Once bound, registers this activity as a progress listener; onDestroy removes it again.
     */
    private ServiceConnection mConnection = new ServiceConnection() {

        public void onServiceDisconnected(ComponentName name) {
            downloadService = null;
        }

        public void onServiceConnected(ComponentName name, IBinder service) {
            downloadService = ((AttachmentDownloadService.AttachmentDownloadServiceBinder) service).getService();
            downloadService.addListenter(EMMAttachmentListActivity.this);
        }
    };

    private ServiceConnection mConnection2 = new ServiceConnection() {

        public void onServiceDisconnected(ComponentName name) {
            mFileDownloadService = null;
        }

        public void onServiceConnected(ComponentName name, IBinder service) {
            mFileDownloadService = ((FileDownloadService.FileDownloadServiceBinder) service).getService();
            mFileDownloadService.addListenter(EMMAttachmentListActivity.this);
        }
    };





    /**
     * initView must run before setData, because setData shows or hides noTaskLayout and sets the
     * adapter on mListView. The menu creator reads appCode only when rows are built, which is
     * after setData has filled it in.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.emm_activity_download_list);
        setTitle(getString(R.string.download_list));
        showBackButton();
        initView();
        setData();
        initLisenter();
        doBindService();
    }

    /**
     * setData reads the "appcode" and "reader_setting" extras, the second back as a Serializable.
     */
    public static void launch(Context context, String appCode, EMMFileReaderSettings readerSettings) {
        Intent intent = new Intent(context, EMMAttachmentListActivity.class);
        intent.putExtra("appcode", appCode);
        intent.putExtra("reader_setting", readerSettings);
        context.startActivity(intent);
    }

    /**
     * When the stored list is null or empty, only the empty layout is shown and mAdapter stays
     * null, so later code checks it or relies on fileList having entries.
     */
    private void setData() {
        appCode = getIntent().getStringExtra("appcode");
        mFileReaderSettings = (EMMFileReaderSettings) getIntent().getSerializableExtra("reader_setting");
        fileList = AttachmentDataUtil.getAttachmentList(this, appCode);
        if (fileList != null && !fileList.isEmpty()) {
            noTaskLayout.setVisibility(View.GONE);
            Map<String, Attachment> attachmentMap = AttachmentDataUtil.getAttachmentMap(getApplicationContext());
            if (attachmentMap != null && !attachmentMap.isEmpty()) {
                // Stored entries are replaced by the shared map's entry with the same uuid before
                // the adapter is built, so the first draw already shows current state.
                updateDownloadState(attachmentMap);
            }

            mAdapter = new EMMAttachmentListAdapter(this, fileList, mListView);
            mListView.setAdapter(mAdapter);

        } else {
            noTaskLayout.setVisibility(View.VISIBLE);
        }
    }

    private void initLisenter() {

        // Menu indexes follow the menu built in initView: the share item comes first only when
        // policy check 1 passes, and delete is always last.
        mListView.setOnMenuItemClickListener(new SwipeMenuListView.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(int position, SwipeMenu menu, int index) {

                switch (index) {
                    case 0:
                        // When check 1 fails, the share item was never added, so slot 0 is the
                        // delete item and gets the delete confirmation.
                        if (!EMMPolicyUtil.isCanShare(appCode, 1, EMMAttachmentListActivity.this, null)) {
                            onDeleteNotice(position);
                            break;
                        }
                        Attachment attachment = mAdapter.getItem(position);
                        // Only the last path segment is kept. For example, a file name of
                        // "docs/report.pdf" gives "<external cache>/emm/report.pdf", so
                        // attachments with the same base name share one temp file.
                        String name = new File(attachment.getFileName()).getName();
                        String tempPath = getExternalCacheDir() + File.separator + "emm" + File.separator + name;
                        File tempFile = new File(tempPath);
                        if (!tempFile.getParentFile().exists()) {
                            tempFile.getParentFile().mkdirs();
                        }
                        if (!EMMPolicyUtil.isCanShare(appCode, 1, EMMAttachmentListActivity.this, null)) {
                            createHookIntent();
                            return false;
                        }
                        EMMPolicyUtil.isCanShare(appCode, 3, EMMAttachmentListActivity.this, null);
                        String lowerName = name.toLowerCase(Locale.ROOT);
                        // Extensions are matched on the lower-cased name, so "PHOTO.JPG" counts as
                        // an image.
                        if (lowerName.endsWith(".bmp") || lowerName.endsWith(".jpeg") || lowerName.endsWith(".jpg") || lowerName.endsWith(".wbmp") || lowerName.endsWith(".gif") || lowerName.endsWith(".png")) {

                            if (!EMMPolicyUtil.isCanShare(appCode, 2, EMMAttachmentListActivity.this, null)) {
                                createHookIntent();
                                return false;
                            }

                            // When check 4 passes, the image is copied out of the sandbox and a
                            // watermark from the policy is added to the copy; otherwise the file
                            // is copied unchanged.
                            if (EMMPolicyUtil.isCanShare(appCode, 4, EMMAttachmentListActivity.this, null)) {
                                EMMShareControlUtil.copyFileFromSandbox(
                                        EMMAttachmentListActivity.this,
                                        attachment.getPath(), tempPath, false);
                                EMMShareControlUtil
                                        .addWaterMarkToPhoto(
                                                EMMAttachmentListActivity.this,
                                                tempPath,
                                                EMMPolicyUtil.getInstance(EMMAttachmentListActivity.this).getWatermark(getPackageName(), PolicyType.WATERWARK.getValue()));
                            } else {
                                JQFileUtil.copyFile(attachment.getPath(), tempPath);
                            }
                        } else {
                            JQFileUtil.copyFile(attachment.getPath(), tempPath);
                        }


                        // The attachment timestamp is formatted in the device's default time zone
                        // as "yyyy-MM-dd HH:mm:ss" and sent with the share audit.
                        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                        String timestamp = simpleDateFormat.format(new Date(attachment.getTimestamp()));
                        if (TextUtils.isEmpty(timestamp)) {
                            timestamp = "";
                        }
                        shareFile(tempPath, attachment, timestamp);

                        break;
                    // Reached only when the share item exists, making delete the second item.
                    case 1:

                        onDeleteNotice(position);

                        break;
                }

                // Returning false lets the list close the swipe menu after any click.
                return false;
            }
        });

        // The adapter is given the open row's position so it can draw that row with its menu open.
        mListView.setOnMenuStateChangeListener(new SwipeMenuListView.OnMenuStateChangeListener() {
            @Override
            public void onMenuOpen(int position) {
                mDownLodingOpenMenuIndex = position;
                mAdapter.setOpenMenuIndex(mDownLodingOpenMenuIndex);
            }

            @Override
            public void onMenuClose(int position) {
                mDownLodingOpenMenuIndex = -1;
                mAdapter.setOpenMenuIndex(mDownLodingOpenMenuIndex);
            }
        });

        mListView.setOnSwipeListener(new SwipeMenuListView.OnSwipeListener() {
            @Override
            public void onSwipeStart(int position) {
                mAdapter.setOpening(true);
            }

            @Override
            public void onSwipeEnd(int position) {
                mAdapter.setOpening(false);
            }
        });

        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                final Attachment attachment = mAdapter.getItem(position);
                // Only attachments whose status is 1 open in the reader; taps on other rows do
                // nothing.
                if (attachment.getStatus() == 1) {
                    EMMFileReadUtil.openFileByEMMReader(mContext, attachment, appCode, mFileReaderSettings);
                }
            }
        });
    }


    /**
     * The dialog offers two ways to share; they differ only in the boolean passed to
     * shareSandboxFile. With either one, an audit upload follows only when policy check 5 passes
     * for this screen's appCode, while the upload itself is tagged with the attachment's own app
     * code.
     */
    private void shareFile(String tempPath, Attachment attachment, String timestamp) {
        EMMDialog.showShareTypeChooseDialog(this, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                EMMShareControlUtil.shareSandboxFile(
                        EMMAttachmentListActivity.this, new File(tempPath), true);
                if (EMMPolicyUtil.isCanShare(appCode, 5, EMMAttachmentListActivity.this, null)) {
                    uploadShareFileAudit(EMMAttachmentListActivity.this, attachment.getAppCode(), new File(tempPath), timestamp);
                }
            }
        }, new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                EMMShareControlUtil.shareSandboxFile(
                        EMMAttachmentListActivity.this, new File(tempPath), false);
                if (EMMPolicyUtil.isCanShare(appCode, 5, EMMAttachmentListActivity.this, null)) {
                    uploadShareFileAudit(EMMAttachmentListActivity.this, attachment.getAppCode(), new File(tempPath), timestamp);
                }
            }
        });
    }

    /**
     * The cancel button only closes the dialog; the confirm button closes it and then deletes the
     * row at position.
     */
    private void onDeleteNotice(final int position) {
        EMMDialog.showActionDialog(this,
                getResources().getString(
                        R.string.emm_secure_sanbox_delete_notice),
                getString(R.string.cancel),
                getResources().getString(R.string.sure),
                new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                }, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        onDelete(position);
                    }
                }
        );
    }

    /**
     * Runs asynchronously; success, failure and error are only logged at level 3, onStart does
     * nothing, and the share is never undone.
     */
    private void uploadShareFileAudit(Context context, String appcode, File file, String timestamp) {
        EMMRequest.uploadAppFileShareAudit(context, appcode, file, timestamp, new EMMCallback() {
            @Override
            public void onSuccess(EMMEntity data) {
                DebugLogger.log(3, "uploadShareFileAudit", "上传外发分享审计文件成功！");
            }

            @Override
            public void onFailure(int code, String msg) {
                DebugLogger.log(3, "uploadShareFileAudit", "上传外发分享审计文件失败！");
            }

            @Override
            public void onError(String exception) {
                DebugLogger.log(3, "uploadShareFileAudit", "上传外发分享审计文件失败！");
            }

            @Override
            public void onStart() {

            }
        });
    }

    /**
     * FLAG_ACTIVITY_NEW_TASK starts the tips screen in a new task.
     */
    public void createHookIntent() {
        Intent i = new Intent();
        i.setClass(this, EMMHookTipsActivity.class);
        i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(i);
    }

    /**
     * Removes the file itself, its virtual-app copy, the list row and any running download, then
     * saves the shorter list. The list must lose the entry before saveAttachmentList, or the
     * deleted entry would be stored again.
     */
    private void onDelete(int position) {
        Attachment attachment = mAdapter.getItem(position);
        File deleteFile = null;
        // With the sandbox disabled, the stored path is used directly; otherwise it is resolved
        // through the sandbox file container.
        if (mFileReaderSettings.isDisableSandbox()) {
            deleteFile = new File(attachment.getPath());
        } else {
            deleteFile = EMMSandboxUtil.getFileContainer(
                    getApplicationContext()).getFile(attachment.getPath());
        }
        if (deleteFile != null && deleteFile.exists()) {
            deleteFile.delete();
        }
        // The virtual-app copy lives under VP_STORAGE_ATTACHMENT_PATH plus the attachment's file
        // name and is removed only when a virtual control is present.
        if (EMMModuleControlManager.getInstance().getAppVirtualControl() != null) {
            String attachmentPath = VirtualAppContants.VP_STORAGE_ATTACHMENT_PATH + File.separator + attachment.getFileName();
            EMMModuleControlManager.getInstance().getAppVirtualControl().removeFile(attachmentPath);
        }

        fileList.remove(attachment);
        // Deletion shifts positions, so the open-menu index is cleared rather than left pointing
        // at another row.
        mDownLodingOpenMenuIndex = -1;
        mAdapter.setOpenMenuIndex(mDownLodingOpenMenuIndex);
        mAdapter.notifyDataSetChanged();
        AttachmentDataUtil.saveAttachmentList(EMMAttachmentListActivity.this, fileList, appCode);
        // Both services are asked to cancel by uuid, because either one may be running this
        // attachment's download.
        if (downloadService != null) {
            downloadService.cancelDownloadTask(attachment.getUuid());
        }

        if (mFileDownloadService != null) {
            mFileDownloadService.cancelDownloadTask(attachment.getUuid());
        }


        if (fileList.isEmpty()) {
            noTaskLayout.setVisibility(View.VISIBLE);
        }
        // The audit message is a JSON array with one entry built from the file name, the size as a
        // string and "1"; the app name is sent as "" when the app code is not found in the app
        // store data.
        if (EMMInitSettingUtil.getInstance().getInitSettings().isNeedUploadSandboxAudit()) {
            App app = AppStoreDataUtil.getAppByAppCode(EMMAttachmentListActivity.this, attachment.getAppCode());

            StringBuffer sandboxFileMsg = new StringBuffer();
            sandboxFileMsg.append("[");
            EMMThirdAppOperateDataUtil.attachment2JsonStr(sandboxFileMsg, attachment.getFileName(), attachment.getSize() + "", "1", false);
            sandboxFileMsg.append("]");
            EMMThirdAppOperateUploadUtil.onUploadFileOperateBehavior(EMMAttachmentListActivity.this, sandboxFileMsg.toString(), "1",
                    app != null ? app.getAppname() : "", attachment.getAppCode());
        }
    }


    private void initView() {
        noTaskLayout = findViewById(R.id.no_task_layout);
        mListView = (SwipeMenuListView) findViewById(R.id.download_list_lv);
        // Both items are 60 dp wide with 15-size titles; the policy check runs each time a menu is
        // built, so rows built after a policy change follow the new result.
        SwipeMenuCreator creator = new SwipeMenuCreator() {

            @Override
            public void create(SwipeMenu menu) {


                if (EMMPolicyUtil.isCanShare(appCode, 1, EMMAttachmentListActivity.this, null)) {
                    SwipeMenuItem OpenItem = new SwipeMenuItem(getApplicationContext());

                    OpenItem.setBackground(new ColorDrawable(Color.rgb(0xF5, 0xF7,

                            0xF8)));

                    OpenItem.setWidth(DisplayUtil.dip2px(EMMAttachmentListActivity.this, 60));

                    OpenItem.setTitle(getString(R.string.share));

                    OpenItem.setTitleSize(15);

                    OpenItem.setTitleColor(Color.RED);

                    menu.addMenuItem(OpenItem);
                }

                SwipeMenuItem deleteItem = new SwipeMenuItem(getApplicationContext());

                deleteItem.setBackground(new ColorDrawable(Color.rgb(0xF9, 0x3F, 0x25)));

                deleteItem.setWidth(DisplayUtil.dip2px(EMMAttachmentListActivity.this, 60));

                deleteItem.setTitle(getString(R.string.delete));

                deleteItem.setTitleSize(15);

                deleteItem.setTitleColor(Color.WHITE);

                menu.addMenuItem(deleteItem);


            }
        };
        mListView.setMenuCreator(creator);
    }

    /**
     * Both flags are set as soon as bindService is called, before any connection arrives, so
     * doUnbindService unbinds both even if a service never connected.
     */
    private void doBindService() {
        Intent intent = new Intent(this, AttachmentDownloadService.class);
        bindService(intent, mConnection, Context.BIND_AUTO_CREATE);
        mIsBound = true;

        Intent intent2 = new Intent(this, FileDownloadService.class);
        bindService(intent2, mConnection2, Context.BIND_AUTO_CREATE);
        mIsBound2 = true;
    }

    private void doUnbindService() {
        if (mIsBound) {
            unbindService(mConnection);
            mIsBound = false;
        }

        if (mIsBound2) {
            unbindService(mConnection2);
            mIsBound2 = false;
        }

    }

    /**
     * Unbinding does not clear the service fields, because onServiceDisconnected is not called for
     * a normal unbind, so the listeners can still be removed afterwards.
     */
    @Override
    protected void onDestroy() {
        doUnbindService();
        if (downloadService != null) {
            downloadService.removeListenter(this);
        }

        if (mFileDownloadService != null) {
            mFileDownloadService.removeListenter(this);
        }
        super.onDestroy();
    }

    public String getDownloadMethod(String url) {
        int offset = url.indexOf("://");
        int secondIndex = url.indexOf('/', offset > 0 ? offset + 3 : offset);
        return url.substring(secondIndex, url.length());
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Registered here and unregistered in onPause, so broadcasts are handled only while the
        // screen is in the foreground.
        initReceiver();
        Map<String, Attachment> attachmentMap = AttachmentDownloadService.getAttachmentMap(this);
        // With no stored list there are no rows to update, though the receiver is still registered
        // so onPause can unregister it.
        if (fileList == null) {
            return;
        }
        if (attachmentMap != null && !attachmentMap.isEmpty()) {
            updateDownloadState(attachmentMap);
            if (mAdapter != null) {
                mAdapter.notifyDataSetChanged();
            }
        }
        EMMModuleControlManager.getInstance().getAppVirtualControl();
    }

    @Override
    protected void onPause() {
        super.onPause();
        unregisterReceiver(updateProgressReceiver);
    }

    /**
     * Replaces each list entry whose uuid is a key in the map, then saves. For example, [A(x),
     * B(y)] with map {y: B'} becomes [A, B'], and map keys absent from the list are ignored.
     */
    public void updateDownloadState(Map<String, Attachment> attachmentMap) {
        for (int i = 0; i < fileList.size(); i++) {
            String uuid = fileList.get(i).getUuid();
            if (attachmentMap.containsKey(uuid)) {
                fileList.set(i, attachmentMap.get(uuid));
            }
        }
        AttachmentDataUtil.saveAttachmentList(EMMAttachmentListActivity.this, fileList, appCode);
    }

    private void initReceiver() {
        final IntentFilter intentFilter = new IntentFilter();
        // The action string must match the one the sender broadcasts with an "attachment" extra.
        intentFilter.addAction("com.velnevik.seldarex.emm.APP_PLUGIN_PROGRESS_RECEIVER_ACTION");
        registerReceiver(updateProgressReceiver, intentFilter);
    }

    /**
     * Only the first row whose uuid matches the broadcast attachment is replaced, saved and
     * redrawn. Broadcasts for uuids not in the list change nothing, and mAdapter exists whenever
     * fileList has rows, because setData creates it in that case.
     */
    private BroadcastReceiver updateProgressReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent == null || fileList == null || !intent.hasExtra("attachment")) {
                return;
            }
            Attachment msg = (Attachment) intent.getSerializableExtra("attachment");
            for (int i = 0; i < fileList.size(); i++) {
                String uuid = fileList.get(i).getUuid();
                if (uuid.equals(msg.getUuid())) {
                    fileList.set(i, msg);
                    AttachmentDataUtil.saveAttachmentList(context, fileList, appCode);
                    mAdapter.notifyDataSetChanged();
                    break;
                }
            }
        }
    };


    /**
     * Called by both bound services; the adapter updates that item's row, and calls before the
     * adapter exists are dropped.
     */
    @Override
    public void onProgress(Attachment msg) {
        if (mAdapter != null) {
            mAdapter.updateItemData(msg);
        }
    }
}
