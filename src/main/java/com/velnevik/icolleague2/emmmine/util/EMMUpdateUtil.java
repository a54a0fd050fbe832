/*
 * Checks for a newer app version, shows an update prompt, downloads the package with a progress
 * dialog and an optional progress notification, and then launches the system installer.
 * checkUpdateAfterLogin feeds a check result into notifyUpdate, whose "update now" button calls
 * startDownload. startDownload's callback then drives onDownloadFinish or onDownloadError. All of
 * these share static state: the progress dialog, the download task, the notification builder and
 * manager, and the downloading flag. A JSON EMMClientDownloadStatus record kept through
 * EMMLoginDataUtil lets a later startDownload resume a partial file or reuse a finished one.
 */
package com.velnevik.icolleague2.emmmine.util;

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
import android.os.AsyncTask;
import android.os.Build;
import android.os.Environment;
import android.support.v4.app.NotificationCompat;
import android.support.v4.content.FileProvider;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.lanretia.base.entity.EMMClientDownloadStatus;
import com.lanretia.base.entity.EMMInfo;
import com.lanretia.base.listener.UpdateCallback;
import com.lanretia.base.util.EMMActivityManagerUtil;
import com.lanretia.base.util.EMMLoginDataUtil;
import com.lanretia.https.task.DownloadTask;
import com.lanretia.https.util.RequestUtil;
import com.lanretia.log.DebugLogger;
import com.lanretia.pin.service.PINManager;
import com.lanretia.sandbox.util.EMMInternalData;
import com.lanretia.tools.EMMAPPUpdate;
import com.lanretia.tools.callback.EMMDownloadCallback;
import com.google.gson.Gson;
import com.velnevik.icolleague2.emmmine.R;
import com.velnevik.icolleague2.imservice.util.JQIMCacheUtil;
import com.velnevik.icolleague2.utils.CacheUtil;
import com.velnevik.icolleague2.utils.ConfigUtil;
import com.velnevik.icolleague2.view.CheckUpdateInfoDialog;

import java.io.File;
import java.io.FileInputStream;

/**
 * Every member is static, so only one update prompt, one progress dialog and one download can be
 * tracked per process; a new call overwrites the previous references.
 */
public class EMMUpdateUtil {
    private static ProgressBar mProgressBar;
    private static TextView mTextView;
    private static Dialog mAlertDialog;
    private static DownloadTask mDownloadTask;
    private static CheckUpdateInfoDialog mUpdateDialog;
    /**
     * Set true once the download callback starts, and reset to false on finish, error, cancel or
     * notification dismissal; notifyUpdate uses it to re-show progress instead of prompting again.
     */
    private static boolean downloading = false;
    private static final String NOTIFICATION_TAG = "NewMessage";
    private static NotificationManager manager;
    /**
     * Holds the last check task so its own callbacks can cancel it once a result, error or failure
     * arrives.
     */
    private static AsyncTask mTask;
    /**
     * Created by notifyDownload and reused by onProcessing to repost progress; it stays null until
     * notifyDownload has run, and onProcessing then skips the notification.
     */
    private static NotificationCompat.Builder builder;

    public static AsyncTask checkUpdate(Context context, UpdateCallback callback) {
        return EMMAPPUpdate.checkUpdate(context, callback);
    }

    /**
     * 登录后，进行版本更新检测
     *
     * @param context
     */
    public static AsyncTask checkUpdateAfterLogin(Context context) {

        return checkUpdateAfterLogin(context, null);

    }

    public static AsyncTask checkUpdateAfterLogin(final Context context, final CheckUpdateCallback updateCallback) {

        // Each outcome (success, error, failure) cancels the stored check task, so the check runs
        // once per call.
        mTask = checkUpdate(context, new UpdateCallback() {

            @Override
            public void onSuccess(boolean isUpdate, final EMMInfo info) {

                if (null != updateCallback) {
                    updateCallback.updateCallback(isUpdate);
                }
                if (isUpdate) {
                    // When the caller supplied a callback, forceShow is true, so the prompt
                    // appears even for a version the user chose not to be reminded about.
                    notifyUpdate(context, info, null, null != updateCallback);

                } else if (isUpdate == false) {
                    //清除升级的缓存字符串
                    EMMLoginDataUtil.getInstance(context).setEMMUpdateInfo("");
                }
                if (mTask != null) {
                    mTask.cancel(true);
                }
            }

            @Override
            public void onStart() {
            }

            @Override
            public void onError(String error) {
                if (mTask != null) {
                    mTask.cancel(true);
                }
            }

            @Override
            public void onFailure(int statusCode, String error) {
                if (mTask != null) {
                    mTask.cancel(true);
                }
            }
        });
        return mTask;
    }

    /**
     * 通知更新
     *
     * @param context
     * @param info     版本升级信息bean
     * @param listener 可以为null
     */
    public static void notifyUpdate(final Context context, final EMMInfo info, DialogInterface.OnClickListener listener) {
        // While a download is running, only the existing progress dialog is shown again;
        // mAlertDialog is null if the user closed it, and then nothing appears.
        if (downloading) {
            if (mAlertDialog != null) {
                mAlertDialog.show();
            }
            return;
        }
        notifyUpdate(context, info, listener, false);
    }

    /**
     * 通知更新
     *
     * @param context
     * @param info      版本升级信息bean
     * @param listener  可以为null
     * @param forceShow 是否强制显示更新信息
     */
    public static void notifyUpdate(final Context context, final EMMInfo info, DialogInterface.OnClickListener listener,
                                    boolean forceShow) {

        if (!forceShow) {
            // The skip flag is stored per version, e.g. version "2.3" uses key
            // app_new_version_not_update_2.3; it is written as "true" by the neutral button below.
            String islock = CacheUtil.getInstance().getAppDataUnClear("app_new_version_not_update_" + info.getVersion());
            if (TextUtils.equals(islock, "true")) {
                return;
            }
        }

        final boolean isForceUpdate = info.isForceUpdate();
        String desc = info.getDescription();
        if (TextUtils.isEmpty(desc)) {
            desc = context.getString(R.string.update_note);
        }

        // A forced update with no caller listener gets one that clears the PIN, finishes every
        // activity and exits; it is also passed to startDownload, so cancelling the download
        // triggers the same exit.
        if (isForceUpdate && listener == null) {
            //强制升级缺省listener
            listener = new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                    //清除PIN
                    PINManager.getInstance(context).clearPIN();
                    EMMActivityManagerUtil.getInstance().finishAllActivity();
                    ConfigUtil.getInst().exit();
                }
            };
        }
        if (null != mUpdateDialog && mUpdateDialog.isShowing()) {
            mUpdateDialog.dismiss();
        }
        // The dialog is built on the context held by JQIMCacheUtil rather than the context passed
        // in.
        CheckUpdateInfoDialog.Builder builder_check = new CheckUpdateInfoDialog.Builder(JQIMCacheUtil.getInstance().getmContext());
        builder_check.setisForceUpdate(isForceUpdate);
        // The title string and the description are joined into one content string with the literal
        // marker "&&&&" between them.
        builder_check.setContent(context.getString(R.string.base_label_has_new_version) + "&&&&" + desc);
        final DialogInterface.OnClickListener cancelListener = listener;
        /* button lock */
        builder_check.setNegativeButton(new DialogInterface.OnClickListener() {

            // The "don't remind" flag is saved only for an optional update and only for the
            // neutral button; other negative clicks just close or exit.
            public void onClick(DialogInterface dialog, int which) {
                // 锁定此版本不再提示
                if (!isForceUpdate && which == DialogInterface.BUTTON_NEUTRAL) {
                    CacheUtil.getInstance().saveAppDataUnClear("app_new_version_not_update_" + info.getVersion(), "true");
                }

                if (null != cancelListener) {
                    cancelListener.onClick(dialog, which);
                } else {
                    // 强制升级下关闭对话框
                    if (isForceUpdate) {
                        dialog.dismiss();
                        ConfigUtil.getInst().isUncheckPin = false;

                        ConfigUtil.getInst().exit();
                    } else {
                        dialog.dismiss();
                    }
                }
            }
        });
        // 立即更新
        builder_check.setPositiveButton(new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
               // The top activity is preferred so the progress dialog can attach to an activity
               // window; if there is none, the given context is used and startDownload switches to
               // a system window type.
               Activity  mActivty = ConfigUtil.getInst().getTopActivity();
               if(mActivty != null && !mActivty.isFinishing()){
                   startDownload(mActivty, info, cancelListener);
               }else{
                   startDownload(context, info, cancelListener);
               }
                dialog.dismiss();
            }
        });
        mUpdateDialog = builder_check.create();
        // With cancel-on-back, touch-outside, and the BACK and SEARCH keys all blocked, the dialog
        // can close only through its own buttons.
        mUpdateDialog.setCancelable(false);
        mUpdateDialog.setCanceledOnTouchOutside(false);
        mUpdateDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                if (keyCode == KeyEvent.KEYCODE_SEARCH || keyCode == KeyEvent.KEYCODE_BACK) {
                    return true;
                } else {
                    return false;
                }
            }
        });
        /**
         * 当targetSdkVersion 为26时，想要弹框dialog那么type需要改为TYPE_APPLICATION_OVERLAY
         */
        int typeAlert = 0;
        // The window type depends on API level: 26 and up use the application overlay, 19 to 23
        // use the toast type, and everything else falls to the phone type. For example, API 21
        // gets TYPE_TOAST and API 24 gets TYPE_PHONE.
        if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.O){
            typeAlert = WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY;
        }else if(Build.VERSION.SDK_INT<=Build.VERSION_CODES.M && Build.VERSION.SDK_INT>=Build.VERSION_CODES.KITKAT){
            //19
            typeAlert = WindowManager.LayoutParams.TYPE_TOAST;
        }else {
            typeAlert = WindowManager.LayoutParams.TYPE_PHONE;
        }
        mUpdateDialog.getWindow().setType(typeAlert);
        mUpdateDialog.show();
    }

    /**
     * Shows a progress dialog and starts or resumes the download; if the saved record already
     * describes a complete file of the same version, it installs that file without downloading.
     */
    public static void startDownload(final Context context, final EMMInfo info, final DialogInterface.OnClickListener cancelListener) {
        View view = LayoutInflater.from(context).inflate(R.layout.dialog_check_updating_info, null);
        mProgressBar = (ProgressBar) view.findViewById(R.id.download_progressbar);
        mTextView = (TextView) view.findViewById(R.id.download_progressbar_result);
        if (info.isForceUpdate()) {
            // A forced update hides the close button, so the only way out of the progress dialog
            // is the cancel button, which exits the app.
            view.findViewById(R.id.dialog_close).setVisibility(View.GONE);
        } else {
            view.findViewById(R.id.dialog_close).setVisibility(View.VISIBLE);
        }
        view.findViewById(R.id.dialog_close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Closing only dismisses the dialog and drops its reference; the download and its
                // notification keep running, and onProcessing then skips dialog updates.
                mAlertDialog.dismiss();
                mAlertDialog = null;
            }
        });
        view.findViewById(R.id.dialogSure).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Cancel clears the flag, removes the notification and stops the task, then hands
                // off to cancelListener with which=1, or dismisses the dialog itself when there is
                // no listener.
                downloading = false;
                cancel(context);
                if (mDownloadTask != null) {
                    mDownloadTask.cancel(false);
                }
                if (null != cancelListener) {
                    cancelListener.onClick(mAlertDialog, 1);
                } else {
                    mAlertDialog.dismiss();
                    mAlertDialog = null;
                }
                if (info.isForceUpdate()) {
                    ConfigUtil.getInst().isUncheckPin = false;
                    ConfigUtil.getInst().exit();
                }
            }
        });
        // The dialog must be assigned before the callback below runs, because onStart shows it and
        // the resume branches dismiss it.
        mAlertDialog = new Dialog(context, R.style.customDialog);

        // A dialog created from a non-Activity context has no activity window, so it needs the
        // same system window type chosen in notifyUpdate.
        if(!(context instanceof  Activity)){
            int typeAlert = 0;
            if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.O){
                typeAlert = WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY;
            }else if(Build.VERSION.SDK_INT<=Build.VERSION_CODES.M && Build.VERSION.SDK_INT>=Build.VERSION_CODES.KITKAT){
                //19
                typeAlert = WindowManager.LayoutParams.TYPE_TOAST;
            }else {
                typeAlert = WindowManager.LayoutParams.TYPE_PHONE;
            }
            mAlertDialog.getWindow().setType(typeAlert);
        }
        mAlertDialog.setCancelable(false);
        mAlertDialog.setCanceledOnTouchOutside(false);
        mAlertDialog.show();
        // The inflated progress layout is set on the window after show().
        mAlertDialog.getWindow().setContentView(view);

        EMMDownloadCallback progress = new EMMDownloadCallback() {
            // Last percentage posted to the notification, used to throttle updates; it starts at
            // 0.
            private int process;//上次通知栏进度
            private EMMClientDownloadStatus status = new EMMClientDownloadStatus();

            @Override
            public void onStart() {
                if (info.isForceUpdate()) {
                    mAlertDialog.show();//显示进度条对话框
                } else {
                    mAlertDialog.show();//显示进度条对话框
                    notifyDownload(context);
                }
                downloading = true;
                // Any saved record replaces the empty status, so a resumed download keeps the
                // original total size instead of recording a new one.
                String json = EMMLoginDataUtil.getInstance(context).getEMMUpdateInfo();
                if (!TextUtils.isEmpty(json)) {
                    Gson g = new Gson();
                    status = g.fromJson(json, EMMClientDownloadStatus.class);
                }
            }

            @Override
            public void onProcessing(long count, long length) {
                //开始缓存。和status一致。取status。
                try {
                    // A size of 0 means no record exists yet. The first progress call therefore
                    // saves status 3 with the reported length, URL and version, and sets the
                    // downloaded size to 0.
                    if (status.getSize()==0){
                        status.setStatus(3);
                        status.setSize(length);
                        status.setDownloadedSize(0);
                        status.setDownloadURL(info.getDownloadURL());
                        status.setVersion(info.getVersion());
                        EMMLoginDataUtil.getInstance(context).setEMMUpdateInfo(new Gson().toJson(status));
                    }
                    // Progress is always measured against the recorded total, not the length
                    // reported by this call.
                    length = status.getSize();
                    if (mAlertDialog != null && mAlertDialog.isShowing()) {
                        // The bar works in whole megabytes; for example, 52,428,800 of 10,485,760
                        // bytes gives max 50 and progress 10.
                        mProgressBar.setMax((int) length / 1024 / 1024);
                        mProgressBar.setProgress((int) count / 1024 / 1024);
                    }
                    if (!info.isForceUpdate() && builder != null) {
                        // The notification shows a percentage, e.g. 26,214,400 of 52,428,800 bytes
                        // gives 50; it is reposted only after the value has moved by at least 5
                        // points, so at most about 20 updates are sent.
                        int i = (int) (count * 100 / length);
                        Log.i("info", "progress = " + process + "  ; i = " + i + "  ; count = " + count + "   ; length = " + length);
                        if (i - process >= 5) {
                            builder.setProgress(100, i, false);
                            builder.setDefaults(Notification.FLAG_ONLY_ALERT_ONCE);
                            Notification notification = builder.build();
                            manager.notify(NOTIFICATION_TAG, 0, notification);
                            process = i;
                        }
                    }
                }catch (Exception e){
                    e.printStackTrace();
                }
            }

            @Override
            public void onFinish(String path) {
                try {
                    // Status 1 with the file path marks the download complete; a later
                    // startDownload relies on this record to install without downloading again.
                    status.setStatus(1);
                    status.setPath(path);
                    status.setVersion(info.getVersion());
                    EMMLoginDataUtil.getInstance(context).setEMMUpdateInfo(new Gson().toJson(status));
                    Log.i("info", "progress onFinish ");
                    if (mAlertDialog != null && mAlertDialog.isShowing()) {
                        mAlertDialog.dismiss();//下载完成后注销掉进度条对话框
                    }
                    // A forced download never posts a notification, so there is nothing to cancel
                    // here.
                    if (!info.isForceUpdate()) {
                        cancel(context);
                    }
                    downloading = false;
                    mAlertDialog = null;
                    onDownloadFinish(context, path, info.isForceUpdate());
                }catch (Exception e){
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(String error) {
                Log.i("info", "progress onError");
                if (mAlertDialog != null && mAlertDialog.isShowing()) {
                    mAlertDialog.dismiss();//出现异常后注销掉进度条对话框
                }
                // The saved record is left as it is, so a retry from the error dialog can take the
                // resume path.
                onDownloadError(context, info, cancelListener);
                cancel(context);
                downloading = false;
            }
        };
        // With no saved record, the download starts fresh at offset 0. Otherwise the partial file
        // under external storage /emm/apk, named from the URL, decides whether to resume, reuse or
        // restart.
        String json = EMMLoginDataUtil.getInstance(context).getEMMUpdateInfo();
        if (TextUtils.isEmpty(json)) {
            mDownloadTask = EMMAPPUpdate.downloadEMM(context, info.getDownloadURL(), true, 0, 0, progress);
        } else {
            String fileName = Environment.getExternalStorageDirectory().getPath() + File.separator + "emm" + File.separator + "apk";
            File file = new File(fileName, RequestUtil.getFileName(info.getDownloadURL()));
            Gson gson = new Gson();
            EMMClientDownloadStatus downloadStatus = gson.fromJson(EMMLoginDataUtil.getInstance(context)
                    .getEMMUpdateInfo(), EMMClientDownloadStatus.class);
            if (file.exists()){
                try {
                    // A record for a different version is discarded, and the download restarts
                    // from 0.
                    if (!downloadStatus.getVersion().equals(info.getVersion())){//本地版本号与网络版本号不一致
                        DebugLogger.log(Log.DEBUG, "EMMUpdateUtil", "downloadStatus:"+downloadStatus.getVersion()+"-- network:"+info.getVersion());
                        EMMLoginDataUtil.getInstance(context).setEMMUpdateInfo("");
                        mDownloadTask = EMMAPPUpdate.downloadEMM(context, info.getDownloadURL(), true, 0, 0, progress);
                        return;
                    }
                    // available() is taken as the file's byte length; for example, a 20 MB file
                    // against a recorded 50 MB resumes from byte 20,971,520, passing the recorded
                    // downloaded size as well.
                    long downSize = new FileInputStream(file).available();
                    if (downSize >0 &&  downSize < downloadStatus.getSize() ) {
                        //比当前小，从当前开始下载
                        mDownloadTask = EMMAPPUpdate.downloadEMM(context, info.getDownloadURL(), true,
                                downSize, downloadStatus.getDownloadedSize(), progress);
                    }else if (downSize == downloadStatus.getSize()){
                        Log.i("info", "progress downSize == downloadStatus.getSize() ");
                        if (mAlertDialog.isShowing()) {
                            mAlertDialog.dismiss();//下载完成后注销掉进度条对话框
                        }
                        if (!info.isForceUpdate()) {
                            cancel(context);
                        }
                        downloading = false;
                        mAlertDialog = null;
                        onDownloadFinish(context, downloadStatus.getPath(), info.isForceUpdate());
                    } else {
                        EMMLoginDataUtil.getInstance(context).setEMMUpdateInfo("");
                        mDownloadTask = EMMAPPUpdate.downloadEMM(context, info.getDownloadURL(), true, 0, 0, progress);
                    }
                }catch (Exception e){
                    DebugLogger.log(Log.DEBUG, "EMMUpdateUtil", "startDownload", e);
                    mDownloadTask = EMMAPPUpdate.downloadEMM(context, info.getDownloadURL(), true, 0, 0, progress);
                }
            }else {
                mDownloadTask = EMMAPPUpdate.downloadEMM(context, info.getDownloadURL(), true, 0, 0, progress);
            }
        }
    }

    /**
     * Opens the system package installer for the downloaded file; a forced update then exits the
     * app.
     */
    private static void onDownloadFinish(Context context, String filepath, boolean isForceUpdate) {
        // APK 安装
        Intent intent = new Intent(Intent.ACTION_INSTALL_PACKAGE);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            Uri uri = FileProvider.getUriForFile(context, context.getPackageName() + ".fileprovider", new File(filepath));
            intent.setDataAndType(uri, "application/vnd.android.package-archive");
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        } else {
            intent.setDataAndType(Uri.fromFile(new File(filepath)), "application/vnd.android.package-archive");
        }
        intent.putExtra("caller_package", "com.google.launcher");
        // The activity is started from the application context, which requires
        // FLAG_ACTIVITY_NEW_TASK.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // 标记由EMM内部安装
        intent.putExtra("formEMM", true);
        context.getApplicationContext().startActivity(intent);
        if (isForceUpdate) {
            ConfigUtil.getInst().exit();
            EMMActivityManagerUtil.getInstance().finishAllActivity();

        }
    }


    /**
     * Shows a retry dialog after a failed download; the first listener restarts startDownload with
     * the same arguments.
     */
    private static void onDownloadError(final Context context, final EMMInfo info,
                                        final DialogInterface.OnClickListener cancelListener) {

        EMMDialog.showActionDialog(context,
                context.getResources().getString(R.string.emm_login_download_error_try_again), null,
                null, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        startDownload(context, info, cancelListener);
                    }
                }, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Declining a forced update clears the PIN and finishes every activity.
                        // Declining either kind then defers to cancelListener if there is one, and
                        // otherwise exits the app.
                        dialog.dismiss();
                        // 如果是强制升级，则注销客户端
                        if (info.isForceUpdate()) {
                            //清除pin
                            EMMInternalData.pin = "";
                            EMMActivityManagerUtil.getInstance().finishAllActivity();
                        }
                        if (info.isForceUpdate()) {
                            ConfigUtil.getInst().isUncheckPin = false;
                        }
                        if (null != cancelListener) {
                            cancelListener.onClick(dialog, which);
                        } else {
                            ConfigUtil.getInst().exit();
                        }

                    }
                }, true);

    }

    /**
     * 设置通知栏
     */
    public static void notifyDownload(Context context) {
        // Posts an ongoing, non-dismissable notification with a 0 to 100 progress bar and a Cancel
        // action, and fills the shared builder that onProcessing updates.
        Bitmap bm = BitmapFactory.decodeResource(context.getResources(), R.drawable.ic_launcher);
        String tickerText = context.getResources().getString(R.string.emm_securepolicy_download_begin);
        String titleContentText = context.getString(R.string.emm_client_downloading) + context.getString(R.string.emm_app_name);
        String longText = context.getResources().getString(R.string.emm_login_download_open_automatically);
        Intent intent = new Intent();
        //PendingIntent.getActivity();创建一个PendingIntent对象
        PendingIntent contentIntent = PendingIntent.getActivity(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
        // The Cancel action broadcasts this custom action; the receiver registered below listens
        // for the same string.
        Intent alarmIntent = new Intent("com.velnevik.dismissNotification");
        PendingIntent dismissIntent = PendingIntent.getBroadcast(context, 0, alarmIntent, PendingIntent.FLAG_CANCEL_CURRENT);
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        // From Android O on, notifications need a channel; its id is the package name. Importance
        // is lowered to LOW and the sound is removed, so progress reposts do not alert.
        if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            String CHANNEL_ID = context.getPackageName();// The id of the channel.
            CharSequence name = "emm";// The user-visible name of the channel.
            int importance = NotificationManager.IMPORTANCE_HIGH;
            NotificationChannel mChannel = new NotificationChannel(CHANNEL_ID, name, importance);
            // Configure the notification channel.
            mChannel.setImportance(NotificationManager.IMPORTANCE_LOW);
            mChannel.setSound(null, null);
            manager.createNotificationChannel(mChannel);
            builder = new NotificationCompat.Builder(context, CHANNEL_ID);
        }else {
            builder = new NotificationCompat.Builder(context);
        }
        builder.setDefaults(Notification.FLAG_ONLY_ALERT_ONCE)
                .setOnlyAlertOnce(true)
                .setSmallIcon(R.drawable.ic_launcher)
                .setContentTitle(titleContentText)
                .setContentText(longText)
                .setPriority(Notification.PRIORITY_MAX)
                .setLargeIcon(bm)
                .setProgress(100, 0, false)
                .setTicker(tickerText)
                .setNumber(0)
                .setContentIntent(contentIntent)
                .setAutoCancel(false) // 点击后不自动取消
                .setOngoing(true) // 常驻通知，不可滑动取消
                .addAction(android.R.drawable.ic_notification_clear_all,
                        context.getResources().getString(R.string.cancel), dismissIntent);
        Notification completedNotification = builder.build();
        notify(context, completedNotification);
        // On Cancel, the receiver interrupts the download task if it is still running, removes the
        // notification and clears the downloading flag; the progress dialog is not touched.
        BroadcastReceiver br = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                String action = intent.getAction();
                if (action.equals("com.velnevik.dismissNotification")) {
                    if (mDownloadTask != null && (!mDownloadTask.isCancelled())) {
                        mDownloadTask.cancel(true);
                    }
                    cancel(context);
                    downloading = false;

                }
            }
        };
        IntentFilter ift = new IntentFilter();
        ift.addAction("com.velnevik.dismissNotification");
        // A new receiver is registered on each call.
        context.registerReceiver(br, ift);
    }

    /**
     * Refreshes the shared manager, which onProcessing also uses, and posts under a fixed tag with
     * id 0. Levels below ECLAIR have no tag overload, so the tag's hash code serves as the id
     * there.
     */
    private static void notify(Context context, final Notification notification) {

        manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ECLAIR) {
            manager.notify(NOTIFICATION_TAG, 0, notification);
        } else {
            manager.notify(NOTIFICATION_TAG.hashCode(), notification);
        }
    }

    /**
     * Cancels a previously shown notification.
     */
    private static void cancel(Context context) {
        // Uses the same tag-and-id pair, or the same hash code, as notify, so it removes exactly
        // that notification.
        manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ECLAIR) {
            manager.cancel(NOTIFICATION_TAG, 0);
        } else {
            manager.cancel(NOTIFICATION_TAG.hashCode());
        }
    }

    /**
     * Receives whether an update is available before any prompt is shown; supplying it also makes
     * notifyUpdate ignore the per-version skip flag.
     */
    public interface CheckUpdateCallback {
        public void updateCallback(boolean flag);
    }

}
