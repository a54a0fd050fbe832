/*
 * Shows an in-app update prompt, downloads the new APK and opens the system installer, all started
 * by work enqueued on this JobIntentService. onHandleWork reads the UpdateResponseBean from the
 * "data" extra on the worker thread and posts it to the static MyHandler. MyHandler opens either
 * the update prompt (notifyUpdate) or the progress dialog (showAlertDialog), depending on whether
 * a download is already running. Confirming the prompt calls startDownload, which either installs
 * an APK already on disk or runs a DownLoadApkTask whose ICDownloadCallback drives the progress
 * dialog, the progress notification and the finish or error dialogs. Dialogs, notification
 * builder, task, download flag and current bean are static fields shared by all service instances
 * and callbacks, and declining or cancelling a forced update exits the app.
 */
package com.velnevik.icolleague2.baseutil;

import android.app.Activity;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.JobIntentService;
import android.support.v4.app.NotificationCompat;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.ProgressBar;

import com.velnevik.bean.UpdateResponseBean;
import com.velnevik.icolleague2.base.R;
import com.velnevik.icolleague2.utils.ConfigUtil;
import com.velnevik.icolleague2.utils.FileUtil;
import com.velnevik.icolleague2.utils.log.LogUtil;
import com.velnevik.icolleague2.utils.provider.ICFileProvider;
import com.velnevik.icolleague2.view.CheckUpdateInfoDialog;
import com.velnevik.icolleague2.view.CustomDialog;

import java.io.File;
import java.lang.ref.WeakReference;

/**
 * 更新应用
 */
public class DownLoadService extends JobIntentService {

    /**
     * 启动DownloadService
     *
     * @param context
     * @param work    需携带的参数
     */
    public static void enqueueWork(Context context, Intent work) {
        // Always passes JOB_ID, because JobIntentService needs one job id for all work of a given
        // service class.
        enqueueWork(context, DownLoadService.class, JOB_ID, work);
    }

    public static final int JOB_ID = 11;

    /**
     * The update prompt now on screen, kept so a newer prompt or the home-key receiver can dismiss
     * it.
     */
    private static CheckUpdateInfoDialog mUpdateDialog;
    /**
     * Registered at most once while non-null; onDestroy unregisters it and resets it to null so
     * the next onCreate registers a new one.
     */
    private static BroadcastReceiver mHomeKeyEventReceiver;
    /**
     * Progress dialog; it is set to null after a finish or a user cancel so MyHandler builds a new
     * one instead of reshowing an old one.
     */
    private static Dialog mAlertDialog;
    private static ProgressBar mProgressBar;
    /**
     * Created only by notifyDownload, which runs only for non-forced updates; onProcessing updates
     * the notification only while this is non-null.
     */
    private static android.support.v4.app.NotificationCompat.Builder builder;
    /**
     * Reassigned by notify and cancel each time they run, and used directly by onProcessing for
     * progress updates.
     */
    private static NotificationManager manager;
    /**
     * Together with id 1, this tag names the single progress notification, so cancel removes
     * exactly what notify and onProcessing post.
     */
    private static final String NOTIFICATION_TAG = "NoticeMessage";
    /**
     * True from onStart until finish, error or a user cancel; together with mDownloadTask it tells
     * onHandleWork that a download is in progress.
     */
    private static boolean downloading;
    private static DownLoadApkTask mDownloadTask;
    /**
     * Latest bean received; it persists across work items, so an intent without "data" reuses the
     * previous one.
     */
    private static UpdateResponseBean updateResponseBean;
    private Context context;
    /**
     * Built in onCreate; until then onHandleWork posts nothing.
     */
    public static MyHandler myHandler;
    public static final int SHOW_UPDATE = 111;
    public static final int SHOW_DOWNLOADING = 112;

    /**
     * Constructed in onCreate on the main thread, so it binds to the main looper and creates
     * dialogs off the JobIntentService worker thread. The weak reference lets the service be
     * collected, after which messages are dropped.
     */
    public static class MyHandler extends Handler {
        private final WeakReference<DownLoadService> serviceWeakReference;

        public MyHandler(DownLoadService activity) {
            serviceWeakReference = new WeakReference<DownLoadService>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            try {
                if (serviceWeakReference.get() == null) {
                    return;
                }
                /**
                 * 版本更新
                 */
                UpdateResponseBean obj = (UpdateResponseBean) msg.obj;

                // A message without a bean is ignored for both message kinds.
                if (obj == null) {
                    return;
                }

                switch (msg.what) {
                    case SHOW_UPDATE:
                        serviceWeakReference.get().notifyUpdate(serviceWeakReference.get().context, obj);
                        break;
                    case SHOW_DOWNLOADING:
                        // The old progress dialog is reshown only while its owner activity is
                        // alive. A dialog built on the service context has no owner activity, so
                        // it is always rebuilt against the current top activity or the service.
                        if (mAlertDialog != null && mAlertDialog.getOwnerActivity() != null && !mAlertDialog.getOwnerActivity().isFinishing()) {
                            mAlertDialog.show();
                        } else {
                            serviceWeakReference.get().showAlertDialog(serviceWeakReference.get().context, obj);
                        }
                        break;
                    default:
                        break;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    protected void onHandleWork(Intent intent) {
        try {
            if (intent != null && intent.hasExtra("data")) {
                updateResponseBean = (UpdateResponseBean) intent.getSerializableExtra("data");
            }

            if (myHandler != null) {
                // Pending prompts are removed first, so a burst of enqueues shows a single dialog
                // for the latest bean.
                myHandler.removeMessages(SHOW_UPDATE);
                myHandler.removeMessages(SHOW_DOWNLOADING);
                Message mMessage = new Message();
                if (updateResponseBean != null) {
                    // A live, uncancelled task with the flag set means the user already accepted.
                    // A second enqueue during a download therefore reshows progress instead of a
                    // new prompt.
                    if (mDownloadTask != null && !mDownloadTask.isCancelled() && downloading) {
                        mMessage.what = SHOW_DOWNLOADING;
                    } else {
                        mMessage.what = SHOW_UPDATE;
                    }
                    mMessage.obj = updateResponseBean;
                    myHandler.sendMessage(mMessage);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 注册的广播
     */
    private void registerAppReceiver(Context context) {
        // The receiver field is static, so this guard keeps one registration across service
        // instances.
        if (mHomeKeyEventReceiver == null) {
            mHomeKeyEventReceiver = new BroadcastReceiver() {
                String SYSTEM_REASON = "reason";
                String SYSTEM_HOME_KEY = "homekey";

                @Override
                public void onReceive(Context context, Intent intent) {
                    try {
                        String action = intent.getAction();
                        if (action.equals(Intent.ACTION_CLOSE_SYSTEM_DIALOGS)) {
                            // 获取广播中返回键和home建的内容
                            String reason = intent.getStringExtra(SYSTEM_REASON);
                            // When the reason is "homekey" or contains "reason", the prompt is
                            // closed and cleared. The progress dialog is closed only for
                            // non-forced updates, so a forced download keeps its dialog.
                            if (TextUtils.equals(reason, SYSTEM_HOME_KEY) || reason.contains(SYSTEM_REASON)) {
                                if (mUpdateDialog != null && mUpdateDialog.isShowing()) {
                                    mUpdateDialog.dismiss();
                                    mUpdateDialog = null;
                                }
                                if (updateResponseBean != null && !updateResponseBean.data.forceUpdate) {
                                    if (mAlertDialog != null && mAlertDialog.isShowing()) {
                                        mAlertDialog.dismiss();
                                    }
                                }
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            };

            registerReceiver(mHomeKeyEventReceiver, new IntentFilter(Intent.ACTION_CLOSE_SYSTEM_DIALOGS));
        }
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // The receiver is registered before the handler exists. Work therefore only reaches the
        // handler after both are set up.
        registerAppReceiver(this);
        context = this;
        myHandler = new MyHandler(this);
    }

    @Override
    public void onDestroy() {
        // Unregisters on the service's own context, which matches the registerReceiver call in
        // registerAppReceiver.
        if (mHomeKeyEventReceiver != null) {
            unregisterReceiver(mHomeKeyEventReceiver);
            mHomeKeyEventReceiver = null;
        }

        super.onDestroy();
    }

    /**
     * Builds and shows the non-cancellable update prompt; its positive button feeds startDownload.
     */
    public void notifyUpdate(final Context context, final UpdateResponseBean info) {
        try {
            // A prompt already showing is dismissed before the new one replaces the static
            // reference.
            if (mUpdateDialog != null && mUpdateDialog.isShowing()) {
                mUpdateDialog.dismiss();
            }
            // An empty update text falls back to the new-version label followed by the version,
            // for example label + "2.1.0".
            if (TextUtils.isEmpty(info.data.updateInfo)) {
                info.data.updateInfo = context.getString(R.string.base_label_new_version) + info.data.appVersion;
            }
            // Prefers the top activity when it is not finishing, so the dialog attaches to a
            // visible window. Otherwise it falls back to the service context and a system window
            // type set below.
            Activity mCurActivity = ConfigUtil.getInst().getTopActivity();
            Context tmpCont = context;
            if (mCurActivity != null && !mCurActivity.isFinishing()) {
                tmpCont = mCurActivity;
            }
            CheckUpdateInfoDialog.Builder builder = new CheckUpdateInfoDialog.Builder(tmpCont);
            // The header and the update text are joined with a literal "&&&&" into the single
            // content string handed to the builder.
            builder.setContent(context.getString(R.string.base_label_has_new_version) + "&&&&" + info.data.updateInfo);
            builder.setNegativeButton(new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // Declining a forced update clears isUncheckPin, exits through ConfigUtil and
                    // then ends the process.
                    if (info.data.forceUpdate) {
                        //强制更新时取消取消时退出
                        dialog.dismiss();

                        ConfigUtil.getInst().isUncheckPin = false;
                        ConfigUtil.getInst().exit();
                        System.exit(0);
                    } else {//非强制更新
                        dialog.dismiss();
                    }

                }
            });
            builder.setPositiveButton(new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // The download starts before the prompt is dismissed, using the service
                    // context captured by notifyUpdate.
                    startDownload(context, info);
                    dialog.dismiss();
                }
            });
            mUpdateDialog = builder.create();
            mUpdateDialog.setCancelable(false);
            mUpdateDialog.setCanceledOnTouchOutside(false);
            mUpdateDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
                @Override
                public boolean onKey(DialogInterface arg0, int keyCode, KeyEvent arg2) {
                    // Returning true consumes back and search, which together with
                    // setCancelable(false) keeps the prompt up until a button is pressed.
                    return keyCode == KeyEvent.KEYCODE_SEARCH || keyCode == KeyEvent.KEYCODE_BACK;
                }
            });
            // Without an activity, the dialog needs a system window type: overlay on O and later,
            // toast on KitKat through M, and phone otherwise. For example, API 24 or 25 falls
            // through to TYPE_PHONE.
            if (!(tmpCont instanceof Activity)) {
                if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {
                    mUpdateDialog.getWindow().setType(WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY);
                } else if (android.os.Build.VERSION.SDK_INT <= android.os.Build.VERSION_CODES.M && android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.KITKAT) {
                    mUpdateDialog.getWindow().setType(WindowManager.LayoutParams.TYPE_TOAST);
                } else {
                    mUpdateDialog.getWindow().setType(WindowManager.LayoutParams.TYPE_PHONE);
                }
            }
            mUpdateDialog.show();
        } catch (Exception e) {
            e.printStackTrace();
            // Every exception here is logged with the missing-overlay-permission message, whatever
            // its cause.
            LogUtil.getInstance().errorLog("升级提示，没有开启悬浮窗权限");
        }
    }

    /**
     * Targets FileUtil.DIRPATH_FILE + "newApp_" + version + ".apk"; for example, version 2.1.0
     * gives newApp_2.1.0.apk.
     */
    public void startDownload(Context context, UpdateResponseBean info) {
        String fileName = "newApp_" + info.data.appVersion;
        String filePath = FileUtil.DIRPATH_FILE + fileName + ".apk";
        try {
            File f_temp = new File(filePath);
            // An existing file with that name skips the download and goes straight to
            // installation.
            if (f_temp.exists()) {
                onDownloadFinish(context, filePath, info.data.forceUpdate);
            } else {
                ICDownloadCallback downloadCallback = new ICDownloadCallback() {
                    // Last percentage pushed to the notification, starting at 0.
                    private int process;

                    @Override
                    public void onStart() {
                        showAlertDialog(context, info);
                        // Forced updates get only the dialog and no notification, so builder stays
                        // as it was.
                        if (!info.data.forceUpdate) {
                            notifyDownload(context);
                        }
                        downloading = true;
                    }

                    @Override
                    public void onError(String msg) {
                        Log.i("info", "progress onError");
                        if (mAlertDialog != null && mAlertDialog.isShowing()) {
                            mAlertDialog.dismiss();
                        }
                        // Removes the progress notification before offering a retry dialog.
                        cancel(context);
                        onDownloadError(context, info);
                        downloading = false;
                    }

                    @Override
                    public void onProcessing(final long count, final long length) {
                        try {
                            if (mAlertDialog != null && mAlertDialog.isShowing()) {
                                // The bar works on raw byte counts cast to int, not percentages.
                                mProgressBar.setMax((int) length);
                                mProgressBar.setProgress((int) count);
                            }
                            if (!info.data.forceUpdate && builder != null) {
                                // The product is computed in long before division; for example,
                                // 5,242,880 of 20,971,520 bytes gives 25. The notification is only
                                // rebuilt once the percentage has moved at least 5 since the last
                                // push, so it updates in steps of five or more. A zero length
                                // throws here and the catch swallows it.
                                int i = (int) (count * 100 / length);
                                Log.i("info", "progress = " + process + "  ; i = " + i + "  ; count = " + count + "   ; length = " + length);
                                if ((i - process) >= 5) {
                                    builder.setProgress(100, i, false);

                                    Notification nt = builder.build();
                                    manager.notify(NOTIFICATION_TAG, 1, nt);
                                    process = i;
                                }
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onFinish(String path) {
                        try {
                            if (mAlertDialog != null && mAlertDialog.isShowing()) {
                                mAlertDialog.dismiss();
                            }
                            // A forced download never posted a notification, so only non-forced
                            // ones cancel it.
                            if (!info.data.forceUpdate) {
                                cancel(context);
                            }
                            downloading = false;
                            // Cleared so that a later SHOW_DOWNLOADING builds a fresh dialog
                            // instead of reusing the finished one.
                            mAlertDialog = null;
                            onDownloadFinish(context, path, info.data.forceUpdate);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                };
                mDownloadTask = new DownLoadApkTask(context, downloadCallback);
                // The task receives the URL, the directory and the file name without the ".apk"
                // suffix that filePath adds.
                mDownloadTask.execute(info.data.url, FileUtil.DIRPATH_FILE, fileName);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Builds the progress dialog and its cancel and ignore buttons, replacing any dialog already
     * held in mAlertDialog.
     */
    private void showAlertDialog(Context context, final UpdateResponseBean info) {
        try {
            Activity mCurActivity = ConfigUtil.getInst().getTopActivity();
            Context tmpCont = context;
            if (mCurActivity != null && !mCurActivity.isFinishing()) {
                tmpCont = mCurActivity;
            }
            View downView = LayoutInflater.from(tmpCont).inflate(R.layout.dialog_check_updating_info, null);
            // Stored statically so onProcessing can update this bar from the download callback.
            mProgressBar = downView.findViewById(R.id.download_progressbar);
            final Context finalTmpCont = tmpCont;
            downView.findViewById(R.id.dialogSure).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    try {
                        // Cancel clears the flag and the notification, and stops the task without
                        // interrupting it. A forced update then exits the app.
                        downloading = false;
                        cancel(finalTmpCont);
                        if (mDownloadTask != null) {
                            mDownloadTask.cancel(false);
                        }
                        if (mAlertDialog != null) {
                            mAlertDialog.dismiss();
                            mAlertDialog = null;
                        }
                        if (info.data.forceUpdate) {
                            ConfigUtil.getInst().isUncheckPin = false;
                            ConfigUtil.getInst().exit();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
            // Ignore only hides the dialog; the download keeps running, and MyHandler can show it
            // again on the next enqueue.
            downView.findViewById(R.id.dialog_ignore).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (mAlertDialog != null) {
                        mAlertDialog.dismiss();
                    }
                }
            });
            // With the ignore button hidden, a forced update leaves the user only the cancel
            // button.
            if (info.data.forceUpdate) {
                downView.findViewById(R.id.dialog_ignore).setVisibility(View.GONE);
            }
            if (mAlertDialog != null && mAlertDialog.isShowing()) {
                mAlertDialog.dismiss();
            }
            // Uses the same window-type rule as notifyUpdate when no activity is available.
            mAlertDialog = new Dialog(tmpCont, R.style.customDialog);
            if (!(tmpCont instanceof Activity)) {
                if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {
                    mAlertDialog.getWindow().setType(WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY);
                } else if (android.os.Build.VERSION.SDK_INT <= android.os.Build.VERSION_CODES.M && android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.KITKAT) {
                    mAlertDialog.getWindow().setType(WindowManager.LayoutParams.TYPE_TOAST);
                } else {
                    mAlertDialog.getWindow().setType(WindowManager.LayoutParams.TYPE_PHONE);
                }
            }
            mAlertDialog.setCancelable(false);
            mAlertDialog.setCanceledOnTouchOutside(false);
            mAlertDialog.show();
            mAlertDialog.getWindow().setContentView(downView);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void onDownloadFinish(Context context, String filePath, boolean isForceUpdate) {
        Intent intent = new Intent(Intent.ACTION_INSTALL_PACKAGE);
        if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            Uri contentUri = ICFileProvider.getUriForFile(
                    context
                    , context.getPackageName() + ".icfileprovider"
                    , new File(filePath));

            intent.setDataAndType(contentUri, "application/vnd.android.package-archive");
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);

        } else {

            intent.setDataAndType(Uri.fromFile(new File(filePath)), "application/vnd.android.package-archive");
        }
        intent.putExtra("caller_package", "com.google.launcher");
        // NEW_TASK is needed because the installer is started from the application context rather
        // than from an activity.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.getApplicationContext().startActivity(intent);

        // After a forced update the app exits right after launching the installer.
        if (isForceUpdate) {
            ConfigUtil.getInst().exit();
        }
    }

    /**
     * Shows a non-cancellable network-error dialog whose positive button retries startDownload.
     */
    private void onDownloadError(final Context context, final UpdateResponseBean info) {
        try {
            Activity mCurActivity = ConfigUtil.getInst().getTopActivity();
            Context tmpCont = context;
            if (mCurActivity != null && !mCurActivity.isFinishing()) {
                tmpCont = mCurActivity;
            }
            // A value of -1 means the dialog has an activity and keeps its default window type;
            // any other value is set below.
            int windowType = -1;
            if (!(tmpCont instanceof Activity)) {
                if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {
                    windowType = WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY;
                } else if (android.os.Build.VERSION.SDK_INT <= android.os.Build.VERSION_CODES.M && android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.KITKAT) {
                    windowType = WindowManager.LayoutParams.TYPE_TOAST;
                } else {
                    windowType = WindowManager.LayoutParams.TYPE_PHONE;
                }
            }
            CustomDialog.Builder builder = new CustomDialog.Builder(tmpCont);
            builder.setTitle(R.string.base_dialog_notifyTitle);
            builder.setMessage(R.string.base_label_net_error_try_again);
            builder.setGravity(Gravity.CENTER);
            final Context finalTmpCont = tmpCont;
            builder.setPositiveButton(R.string.base_label_sure, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                    // The retry uses the same context the dialog was built on, which may be the
                    // top activity rather than the service.
                    startDownload(finalTmpCont, info);
                }
            });
            builder.setNegativeButton(R.string.base_label_cancel, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                    // Cancelling after a failed forced download exits the app; otherwise the
                    // dialog only closes.
                    if (info.data.forceUpdate) {
                        ConfigUtil.getInst().isUncheckPin = false;
                        ConfigUtil.getInst().exit();
                    }
                }
            });
            CustomDialog customDialog = builder.create();
            if (windowType > -1) {
                customDialog.getWindow().setType(windowType);
            }
            customDialog.setCancelable(false);
            customDialog.setCanceledOnTouchOutside(false);
            customDialog.show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Posts the ongoing progress notification and registers a receiver for its cancel action.
     */
    public void notifyDownload(Context context) {
        Bitmap largeIcon = BitmapFactory.decodeResource(context.getResources(), R.drawable.ic_launcher);
        String tickerText = context.getResources().getString(R.string.base_label_download_begin);
        String contentTitle = context.getString(R.string.base_label_client_downloading) + context.getString(R.string.app_name);
        String contentText = context.getResources().getString(R.string.base_label_download_open_automatically);

        Intent mIntent = new Intent("com.velnevik.icolleague2.dismissNotification");
        // The cancel action sends this custom broadcast, which the receiver registered at the end
        // of this method handles.
        PendingIntent mPendingIntent = PendingIntent.getBroadcast(context, 0, mIntent, PendingIntent.FLAG_CANCEL_CURRENT);
        NotificationManager notificationManager = (NotificationManager) context.getSystemService(NOTIFICATION_SERVICE);

        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {
            // The channel id is the package name. It is created with high importance, then lowered
            // to low and given no sound before registration.
            String CHANNEL_ONE_ID = context.getPackageName();
            NotificationChannel notificationChannel = new NotificationChannel(CHANNEL_ONE_ID, "ic",
                    NotificationManager.IMPORTANCE_HIGH);
            notificationChannel.setImportance(NotificationManager.IMPORTANCE_LOW);
            notificationChannel.setSound(null, null);
            notificationManager.createNotificationChannel(notificationChannel);
            builder = new android.support.v4.app.NotificationCompat.Builder(context, CHANNEL_ONE_ID);
        } else {
            builder = new android.support.v4.app.NotificationCompat.Builder(context);
        }

        // Only-alert-once with an ongoing, non-auto-cancel notification lets onProcessing repost
        // progress silently and keeps the user from swiping it away.
        builder.setDefaults(Notification.FLAG_ONLY_ALERT_ONCE)
                .setOnlyAlertOnce(true)
                .setSmallIcon(R.drawable.ic_launcher)
                .setContentTitle(contentTitle)
                .setContentText(contentText)
                .setPriority(NotificationCompat.PRIORITY_MAX)
                .setLargeIcon(largeIcon)
                .setProgress(100, 0, false)
                .setTicker(tickerText)
                .setNumber(0)
                .setContentIntent(PendingIntent.getActivity(context, 0, new Intent(), PendingIntent.FLAG_UPDATE_CURRENT))
                .setAutoCancel(false)
                .setOngoing(true)
                .addAction(android.R.drawable.ic_notification_clear_all, context.getResources().getString(R.string.base_label_cancel), mPendingIntent);

        Notification notification = builder.build();
        notify(context, notification);

        // The notification's cancel button interrupts the task, removes the notification and
        // clears the flag. Unlike the dialog's cancel, it leaves the dialog and the forced-update
        // exit alone.
        BroadcastReceiver mNotificationReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                String action = intent.getAction();
                if (action.equals("com.velnevik.icolleague2.dismissNotification")) {
                    if (mDownloadTask != null && !mDownloadTask.isCancelled()) {
                        mDownloadTask.cancel(true);
                    }
                    cancel(context);
                    downloading = false;
                }
            }
        };

        IntentFilter filter = new IntentFilter();
        filter.addAction("com.velnevik.icolleague2.dismissNotification");
        // A new receiver is registered on each call of notifyDownload.
        context.registerReceiver(mNotificationReceiver, filter);
    }

    /**
     * From Eclair on, posts with the tag and id 1; earlier versions use the tag's hash code as the
     * id, mirroring cancel.
     */
    private static void notify(Context context, Notification notification) {
        manager = (NotificationManager) context.getSystemService(NOTIFICATION_SERVICE);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ECLAIR) {
            manager.notify(NOTIFICATION_TAG, 1, notification);
        } else {
            manager.notify(NOTIFICATION_TAG.hashCode(), notification);
        }
    }

    private void cancel(Context context) {
        manager = (NotificationManager) context.getSystemService(NOTIFICATION_SERVICE);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ECLAIR) {
            manager.cancel(NOTIFICATION_TAG, 1);
        } else {
            manager.cancel(NOTIFICATION_TAG.hashCode());
        }
    }


    /**
     * onStart must come before onProcessing, because showAlertDialog and notifyDownload create the
     * bar and the builder there. onFinish and onError both clear the downloading flag.
     */
    public interface ICDownloadCallback {
        void onStart();

        void onError(String msg);

        void onProcessing(long count, long length);

        void onFinish(String path);
    }
}
