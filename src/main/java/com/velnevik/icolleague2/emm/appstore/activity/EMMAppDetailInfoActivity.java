/*
 * Shows the details of one App passed in the launch intent under "app_key", and drives its
 * download, stop, resume, install, open or follow action from a single button. onCreate fills the
 * views, binds EMMDownloadService so the service can update the progress views, requests
 * screenshots and registers for download events; onDestroy undoes the binding and the
 * registration. Download state is held in the App's AppDownloadStatus and is reconciled with the
 * service's shared status map in onResume and statusRefresh. Each reconciliation ends in
 * setAppDownloadStatus, which toggles the progress area and then rebuilds the button's label and
 * click handler for the current state.
 */
package com.velnevik.icolleague2.emm.appstore.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.IBinder;
import android.support.v4.content.ContextCompat;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.lanretia.appstore.EMMAppStoreUtil;
import com.lanretia.appstore.callback.AppStoreBaseCallback;
import com.lanretia.appstore.callback.IAppStoreDownloadStatusCallback;
import com.lanretia.appstore.entity.EMMAppDetailPic;
import com.lanretia.appstore.listener.IAppStoreDownloadNotifyListener;
import com.lanretia.appstore.response.EMMAppDetailPicResponse;
import com.lanretia.appstore.service.EMMDownloadService;
import com.lanretia.appstore.utils.AppStoreDataUtil;
import com.lanretia.appstore.utils.AppStoreNotifyManage;
import com.lanretia.appstore.utils.MyAccessibilityUtils;
import com.lanretia.base.entity.App;
import com.lanretia.base.entity.AppDownloadStatus;
import com.lanretia.base.util.EMMDialogManagerUtil;
import com.lanretia.base.util.PackageUtil;
import com.lanretia.https.entity.EMMBaseResponse;
import com.lanretia.log.DebugLogger;
import com.lanretia.sandbox.EMMSandboxUtil;
import com.lanretia.secure.policy.EMMPolicyUtil;
import com.velnevik.icolleague2.base.BaseActivity;
import com.velnevik.icolleague2.baseutil.DialogUtil;
import com.velnevik.icolleague2.emm.appstore.R;
import com.velnevik.icolleague2.emm.appstore.util.AppStoreDownloadUtil;
import com.velnevik.icolleague2.emm.browser.util.EMMBrowserUtil;
import com.velnevik.icolleague2.emmmine.activity.EMMPhotoBrowserActivity;
import com.velnevik.icolleague2.emmmine.util.DeviceManagerUtil;
import com.velnevik.icolleague2.emmmine.util.EMMDialog;
import com.velnevik.icolleague2.emmmine.util.EMMScoreUtils;
import com.velnevik.icolleague2.emmmine.util.EMMThirdpartAppUtil;
import com.velnevik.icolleague2.emmmine.util.IntenetUtil;
import com.velnevik.icolleague2.emmmine.util.VirtualAppInstallUtil;
import com.velnevik.icolleague2.utils.DisplayUtil;
import com.velnevik.icolleague2.view.roundview.RoundedImageView;
import com.nostra13.universalimageloader.core.DisplayImageOptions;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Registered with AppStoreNotifyManage under its simple class name, so downloadStart, loading and
 * statusRefresh receive download events for as long as the activity lives.
 */
public class EMMAppDetailInfoActivity extends BaseActivity implements IAppStoreDownloadNotifyListener {

    //开始展示的文字长度
    public static final int OMITTED_LENGTH = 85;
    //图标
    private RoundedImageView mAppIcon;
    //当前文本
    private TextView mAppNameTv, mTopIntroTv, mControTv;
    //控件
    private TextView mIntroTv, mTypeTv, mUpdateTimeTv, mVersionTv, mAppSizeTv;
    //截图
    private LinearLayout mHorizontalLayout;
    //App
    private App mApp;
    //下载提示语
    private RelativeLayout mDownloadMsgLayout;
    //下载进度信息
    private TextView mFinishSizeTv, mSizeTv, mSpeedTv;
    /**
     * Holds a percentage from 0 to 100. It is handed to the download service when the service
     * connects, and loading and setAppDownloadStatus also set it here.
     */
    private ProgressBar mDownloadBar;
    //App截图数据源
    private List<EMMAppDetailPic> mAppDetailPicList;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.emm_activity_app_detail_info);
        showBackButton();
        // initView must run before initData, because it reads mApp from the intent and initData
        // dereferences mApp right away.
        initView();
        initData();
        setTitle("详情");
        //添加通知监听--EMMAppDetailInfoActivity的通知
        AppStoreNotifyManage.getInstance().addAppStoreNotifyCallback(EMMAppDetailInfoActivity.class.getSimpleName(), this);
    }

    /**
     * 根据ID初实始化控件
     */
    private void initView() {
        // mApp comes only from the "app_key" extra that launcher sets. initData and the service
        // connection use it without a null check, while statusRefresh and onResume return early
        // when it is null.
        mApp = (App) getIntent().getSerializableExtra("app_key");
        mAppIcon = (RoundedImageView) findViewById(R.id.app_item_icon);
        mAppNameTv = (TextView) findViewById(R.id.emm_item_app_name_tv);
        mTopIntroTv = (TextView) findViewById(R.id.emm_item_app_intor_tv);
        mControTv = (TextView) findViewById(R.id.emm_item_operating_tv);
        mDownloadMsgLayout = (RelativeLayout) findViewById(R.id.emm_download_msg_layout);
        mFinishSizeTv = (TextView) findViewById(R.id.emm_app_download_finish_size_tv);
        mSizeTv = (TextView) findViewById(R.id.app_download_size_tv);
        mSpeedTv = (TextView) findViewById(R.id.app_download_speed_tv);
        mDownloadBar = (ProgressBar) findViewById(R.id.emm_app_download_progress_bar);

        mIntroTv = (TextView) findViewById(R.id.emm_app_detail_info_intor_tv);
        // The screenshot call that follows runs while mAppDetailPicList is still null, so it only
        // hides the screenshot strip until getAppDetail delivers the list.
        mHorizontalLayout = (LinearLayout) findViewById(R.id.emm_app_detail_info_horizontal_layout);
        //添加截图
        onAddHorizatalView();

        mTypeTv = (TextView) findViewById(R.id.emm_appstore_information_type_tv);
        mUpdateTimeTv = (TextView) findViewById(R.id.emm_appstore_information_updatetime_tv);
        mVersionTv = (TextView) findViewById(R.id.emm_appstore_information_version_tv);
        mAppSizeTv = (TextView) findViewById(R.id.emm_appstore_information_size_tv);

        // Binding is asynchronous, so downloadService stays null until onServiceConnected runs;
        // onInstallApp checks for null before cancelling a task.
        Intent sIntent = new Intent(this, EMMDownloadService.class);
        bindService(sIntent, conn, BIND_AUTO_CREATE);

        // Replaced by the response list in getAppDetail, so this empty list is only the starting
        // value.
        mAppDetailPicList = new ArrayList<EMMAppDetailPic>();
    }

    //绑定service
    private EMMDownloadService downloadService;
    /**
     * On connect, the service is given this app code's progress bar, finished-size label and speed
     * label, and then the button and progress area are refreshed from the current status.
     */
    private ServiceConnection conn = new ServiceConnection() {
        @Override
        public void onServiceDisconnected(ComponentName name) {
        }

        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            // The binder is cast to the service's own DownloadBinder type so that the service
            // object can be reached directly.
            EMMDownloadService.DownloadBinder binder = (EMMDownloadService.DownloadBinder) service;
            downloadService = binder.getService();
            //注册下载进度控件
            downloadService.addAppStoreUpdateProgress(mApp.getAppcode(), mDownloadBar, mFinishSizeTv, mSpeedTv);
            //刷新下载状态
            setAppDownloadStatus();
        }
    };


    //数据属性
    private void initData() {
        // Remarks longer than OMITTED_LENGTH (85) characters start out collapsed. For example, a
        // 200-character remark shows its first 85 characters, then "...", then the "more" label,
        // which is clickable through exportClick. An empty or null remark clears the text.
        String remark = mApp.getRemark();
        if (!TextUtils.isEmpty(remark)) {
            if (remark.length() > OMITTED_LENGTH) {
                setRemarkClick(remark, exportClick, OMITTED_LENGTH, getResources().getString(R.string.emm_appstore_category_more));
            } else {
                mIntroTv.setText(remark);
            }
        } else {
            mIntroTv.setText("");
        }

        // The same placeholder drawable in option covers an empty URI, the loading phase and a
        // failed load. Without an icon URL, that drawable is loaded directly.
        if (!TextUtils.isEmpty(mApp.getIcourl())) {
            EMMAppStoreUtil.loadImage(this, mApp.getIcourl(), mAppIcon, option);
        } else {
            EMMAppStoreUtil.loadDefaultImage(this, "drawable://" + R.drawable.appstore_app_loadfail, mAppIcon, option);
        }

        mAppNameTv.setText(mApp.getAppname());

        if (!TextUtils.isEmpty(mApp.getVersion())) {
            mVersionTv.setText(mApp.getVersion());
        } else {
            mVersionTv.setText("");
        }

        // The size is shown only when filesize is non-empty and publishtype is "1"; in every other
        // case both size labels are blank. Long.valueOf throws NumberFormatException if filesize
        // is not a whole number.
        if (!TextUtils.isEmpty(mApp.getFilesize())) {
            if (TextUtils.equals("1", mApp.getPublishtype())) {
                String result = PackageUtil.convertFileSize(Long.valueOf(mApp.getFilesize()));
                mAppSizeTv.setText(result);
                mSizeTv.setText(result);
            } else {
                mAppSizeTv.setText("");
                mSizeTv.setText("");
            }
        } else {
            mAppSizeTv.setText("");
            mSizeTv.setText("");
        }

        // This version/size line is hidden by setAppDownloadStatus whenever the download progress
        // area is showing.
        String intro = EMMScoreUtils.getVersionSizeStr(this, mApp);
        if (!TextUtils.isEmpty(intro)) {
            mTopIntroTv.setText(intro);
        } else {
            mTopIntroTv.setText("");
        }

        mTypeTv.setText(mApp.getClassname());
        mUpdateTimeTv.setText(mApp.getUploadtime());

        //获取App详情截图
        getAppDetail();
    }

    /**
     * 加载按钮状态
     */
    private void onLoadButtonState() {

        // Each callback relabels mControTv and replaces its click listener, so only the action for
        // the latest state fires. onPatchMerging changes nothing, so the button keeps its previous
        // label and action.
        AppStoreDownloadUtil.loadStatus(this, mApp, "", new IAppStoreDownloadStatusCallback() {
            @Override
            public void onNormal(final App app) {
                mControTv.setText(getString(R.string.download));
                mControTv.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        onDownload(app);
                    }
                });
            }

            @Override
            public void onDownloading(final App app) {
                mControTv.setText(getString(R.string.stop));
                mControTv.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The stop button passes 4 and the resume button passes 3.
                        // onDownloadStopOrContinue treats 3 as resume and any other value as stop.
                        onDownloadStopOrContinue(app, 4);
                    }
                });
            }

            @Override
            public void onStop(final App app) {
                mControTv.setText(getString(R.string.app_continue));
                mControTv.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        onDownloadStopOrContinue(app, 3);
                    }
                });
            }

            @Override
            public void onError(final App app) {
                // An error state offers the same resume action as a stopped download: it passes 3
                // and restarts the service for this app.
                mControTv.setText(getString(R.string.app_continue));
                mControTv.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        //出现异常,重新下载
                        onDownloadStopOrContinue(app, 3);
                    }
                });
            }

            @Override
            public void onDownloadFinish(final App app) {
                mControTv.setText(getString(R.string.install));
                mControTv.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        onInstallApp(app);
                    }
                });
            }

            @Override
            public void onAttention(final App app) {
                mControTv.setText(getString(R.string.attention));
                mControTv.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        attentionApp(EMMAppDetailInfoActivity.this, app);
                    }
                });
            }

            @Override
            public void onOpen(final App app) {
                mControTv.setText(getString(R.string.open));
                mControTv.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        onOpenApp(app);
                    }
                });
            }

            @Override
            public void onUpdate(final App app, String patchName) {
                // An update runs through onDownload exactly like a first download, so it goes
                // through the same network prompt and the same start check.
                mControTv.setText(getString(R.string.update));
                mControTv.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        onDownload(app);
                    }
                });
            }

            @Override
            public void onPatchMerging(App app) {

            }
        });

    }

    //开始下载
    private void onDownload(final App app) {
        //检测网络
        if (mApp != null) {
            // When isNeedNetworkTip returns true, starting the download is left to the listener it
            // was given; when it returns false, the download starts right away. On both paths
            // VirtualAppInstallUtil decides from mApp whether to start. The service is then
            // started with app, and the progress area is shown zeroed.
            boolean isNetwork = IntenetUtil.isNeedNetworkTip(EMMAppDetailInfoActivity.this, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (VirtualAppInstallUtil.getInstance(EMMAppDetailInfoActivity.this).isNeedStartDownload(mApp)) {
                        EMMAppStoreUtil.onStartDownloadService(EMMAppDetailInfoActivity.this, app);
                        onUpdateStartDownlaod(app);
                    }
                }
            });
            if (!isNetwork) {
                if (VirtualAppInstallUtil.getInstance(this).isNeedStartDownload(mApp)) {
                    EMMAppStoreUtil.onStartDownloadService(this, app);
                    onUpdateStartDownlaod(app);
                }
            }
        }
    }

    //暂停和重新开始下载
    private void onDownloadStopOrContinue(App app, int state) {
        // The new state is written into the shared map entry and onto the app first, so the map
        // saved below already holds it. If the app code has no entry, only the save, refresh and
        // service steps below run. For example, state 3 becomes the string "3" and then the
        // integer 3.
        Map<String, AppDownloadStatus> appDownloadStatusMap = EMMDownloadService.getAppDownloadStatusMap(this);
        final String status = state + "";
        if (appDownloadStatusMap != null) {
            if (appDownloadStatusMap.get(app.getAppcode()) != null) {
                AppDownloadStatus appDownloadStatus = appDownloadStatusMap.get(app.getAppcode());
                appDownloadStatus.setStatus(Integer.valueOf(status));
                appDownloadStatusMap.put(app.getAppcode(), appDownloadStatus);
                app.setDownloadStatus(appDownloadStatus);
            }
        }

        // State 3 resumes the download behind the same network prompt as onDownload. The listener
        // writes the status again because it runs later, when the user confirms; then it saves the
        // map, refreshes the view and restarts the service.
        if (3 == Integer.valueOf(status).intValue()) {
            final Map<String, AppDownloadStatus> appDownloadStatusMapd = appDownloadStatusMap;
            final App apps = app;
            boolean isNetwork = IntenetUtil.isNeedNetworkTip(this, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    AppDownloadStatus appDownloadStatus = appDownloadStatusMapd.get(apps.getAppcode());
                    appDownloadStatus.setStatus(Integer.valueOf(status));
                    EMMDownloadService.saveAppDownloadStatusMap(EMMAppDetailInfoActivity.this);
                    setAppDownloadStatus();
                    EMMAppStoreUtil.onStartDownloadService(EMMAppDetailInfoActivity.this, apps);
                }
            });
            if (!isNetwork) {
                EMMDownloadService.saveAppDownloadStatusMap(this);
                setAppDownloadStatus();
                EMMAppStoreUtil.onStartDownloadService(EMMAppDetailInfoActivity.this, app);
            }
        } else {
            // Any other state (4 from the stop button) saves the map, refreshes the view and asks
            // the bound service to stop the task for this app code.
            EMMDownloadService.saveAppDownloadStatusMap(this);
            setAppDownloadStatus();
            downloadService.stopDownloadTask(app.getAppcode());
        }
    }

    //安装APP
    private void onInstallApp(App app) {
        // The APK path comes from the app's stored download status. If that file no longer exists,
        // the status is cleared from the app and from the shared map, so the button falls back to
        // its download state.
        AppDownloadStatus appDownloadStatus = app.getDownloadStatus();
        if (app != null) {
            File file = new File(appDownloadStatus.getPath());
            if (!file.exists()) {
                DialogUtil.showToast(this, getString(R.string.app_not_exists));
                app.setDownloadStatus(null);
                EMMDownloadService.removeAppDownloadStatusMap(this, app.getAppcode());
                setAppDownloadStatus();
            } else {
                String app_version = app.getVersion();
                String version = appDownloadStatus.getVersion();
                String filemd5 = app.getFilemd5();
                // Installs only when the MD5 of the local file equals the filemd5 sent by the
                // server. An ireinforcetype of "1" goes through VirtualAppInstallUtil; any other
                // value goes through MyAccessibilityUtils, with an iforceupdate of "1" passed as
                // the force flag.
                String fileMD5 = EMMSandboxUtil.getFileMD5String(file);
                if (fileMD5.equals(app.getFilemd5())) {
                    //加固和非加固
                    if ("1".equals(app.getIreinforcetype())) {
                        //加固逻辑
                        VirtualAppInstallUtil.getInstance(this).installApp(appDownloadStatus.getPath());
                    } else {
                        //非加固逻辑
                        //强制更新APP也强制安装
                        MyAccessibilityUtils.getInstance(this).installApp(appDownloadStatus.getPath(), TextUtils.equals("1", app.getIforceupdate()));
                    }
                } else {
                    // On an MD5 mismatch, a version difference additionally shows a toast and logs
                    // both versions. Every mismatch logs both MD5 values, removes the map entry,
                    // cancels any service task and clears the app's status, so the button returns
                    // to download.
                    if (!app_version.equals(version)) {
                        DialogUtil.showToast(this, getString(R.string.app_version_not_exists));
                        DebugLogger.log(3, "文件版本不一致", "本地文件version:" + version
                                + ",后台返回version:" + app_version);
                    }
                    DebugLogger.log(3, "文件MD5不一致", "本地文件MD5:" + fileMD5 + ",后台返回MD5:" + filemd5);
                    EMMDownloadService.removeAppDownloadStatusMap(this, app.getAppcode());
                    if (downloadService != null) {
                        downloadService.cancelDownloadTask(app);
                    }
                    app.setDownloadStatus(null);
                    setAppDownloadStatus();
                }
            }
        }
    }

    //打开APP
    private void onOpenApp(App app) {
        //校验安全策略
        if (!EMMPolicyUtil.getInstance(this).notOpenWithSecpolicy(app.getAppcode(), app.getAppname())) {
            // Reached when the security-policy check returns false for this app code and name;
            // nothing is opened.
            Toast.makeText(this, "禁止使用当前应用!", Toast.LENGTH_SHORT).show();
            return;
        }
        // publishtype picks the route: "1" opens a third-party app, "7" an independent app, "4" a
        // plugin, "6" an extension, and any other value a light app. Every route except "6" first
        // requires device-manager activation and returns silently when it is not active.
        String appType = app.getPublishtype();
        if (appType.equals("1") || "7".equals(app.getPublishtype())) {//第三方或独立应用
            if (!DeviceManagerUtil.checkDeviceManagerActivate(this)) {
                return;
            }
            if (appType.equals("1")) {
                EMMThirdpartAppUtil.openThirdpartApp(this, app, null);
            } else {
                EMMThirdpartAppUtil.openIndependentApp(this, app);
            }
        } else if (app.getPublishtype().equals("4")) { //插件类app
            if (!DeviceManagerUtil.checkDeviceManagerActivate(this)) {
                return;
            }
            EMMBrowserUtil.openPluginApp(this, app);
        } else if (app.getPublishtype().equals("6")) { //扩展应用
            EMMThirdpartAppUtil.openExtendApp(this, app, null);
        } else { //轻应用
            if (!DeviceManagerUtil.checkDeviceManagerActivate(this)) {
                return;
            }
            EMMBrowserUtil.openLightApp(this, app);
        }
    }

    //关注APP
    private void attentionApp(final Context mContext, final App currentApp) {
        // The progress dialog opens in onStart and is closed in every outcome. A response status
        // of 2000 counts as success: appstatus becomes "1", the button is rebuilt and the app is
        // saved through AppStoreDataUtil. Any other status shows a failure toast. Failure and
        // error dialogs appear only while mContext is the top activity of its package.
        EMMAppStoreUtil.requestAttentionApp(mContext, currentApp.getAppcode(), currentApp.getVersion(), currentApp.getUidclassid(),
                currentApp.getUidappid(), currentApp.getUidreleaseid(),
                new AppStoreBaseCallback<EMMBaseResponse>() {
                    @Override
                    public void onSuccess(EMMBaseResponse emmBaseResponse) {
                        DialogUtil.getInstance().cancelProgressDialog();
                        if (emmBaseResponse.status == 2000) {
                            DialogUtil.showToast(mContext, mContext.getString(R.string.attention_success));
                            currentApp.setAppstatus("1");
                            setAppDownloadStatus();
                            AppStoreDataUtil.onSave(mContext, currentApp);
                        } else {
                            DialogUtil.showToast(mContext, mContext.getString(R.string.attention_failure));
                        }
                    }

                    @Override
                    public void onStart() {
                        DialogUtil.getInstance().showProgressDialog(mContext);
                    }

                    @Override
                    public void onFailure(int errorNo, String strMsg) {
                        DialogUtil.getInstance().cancelProgressDialog();
                        //显示弹出警告
                        if (mContext != null && DeviceManagerUtil.isTopActivity(mContext, mContext.getPackageName(), mContext.getClass().getName())) {

                            EMMDialog.showFailurePromptDialog(mContext, errorNo, strMsg);
                        }
                    }

                    @Override
                    public void onError(String strMsg) {
                        DialogUtil.getInstance().cancelProgressDialog();
                        //显示弹出警告
                        if (mContext != null && DeviceManagerUtil.isTopActivity(mContext, mContext.getPackageName(), mContext.getClass().getName())) {
                            EMMDialog.showDialog(mContext, strMsg);
                        }
                    }
                });
    }

    /**
     * Forwards span clicks to an ordinary listener, so exportClick and collapseClick can be
     * swapped in. updateDrawState only turns the underline off and does not apply the link colour,
     * so the blue ForegroundColorSpan alone colours the label.
     */
    private class ClickSpannable extends ClickableSpan implements View.OnClickListener {
        private View.OnClickListener onClickListener;

        public ClickSpannable(View.OnClickListener onClickListener) {
            super();
            this.onClickListener = onClickListener;
        }

        @Override
        public void onClick(View v) {
            onClickListener.onClick(v);
        }

        @Override
        public void updateDrawState(TextPaint ds) {
            ds.setUnderlineText(false); // 去掉下划线
        }

    }

    /**
     * Builds remark[0, appendIndex) + "..." + text, where "..." is left out when text is the
     * collapse label. The body is coloured black, the label blue, and only the label is clickable.
     * For example, with appendIndex 85 and a 3-character label, the body plus "..." takes 88
     * characters and the label span covers offsets 88 to 91. appendIndex must not exceed the
     * remark length, or substring throws.
     */
    private void setRemarkClick(String remark, View.OnClickListener click, int appendIndex, String text) {
        StringBuffer sb = new StringBuffer();
        sb.append(remark.substring(0, appendIndex));
        if (!TextUtils.equals(text, getResources().getString(R.string.emm_appstore_category_collapse))) {
            sb.append("...");
        }
        sb.append(text);
        // lastIndexOf finds the label that was just appended at the end, even if the same text
        // also appears inside the remark.
        int start = sb.toString().lastIndexOf(text);
        int end = start + text.length();

        ForegroundColorSpan colorSpan = new ForegroundColorSpan(ContextCompat.getColor(this, R.color.black_text_color));
        SpannableStringBuilder valSpan = new SpannableStringBuilder();
        int start1 = 0;
        // This equals start, so mName is exactly the remark part plus any "...", without the
        // label.
        int end1 = sb.toString().lastIndexOf(text);
        String mName = sb.toString().subSequence(start1, end1).toString();
        SpannableString spans1 = new SpannableString(mName);
        spans1.setSpan(colorSpan, start1, mName.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        valSpan.append(spans1);

        {
            ForegroundColorSpan colorUserSpan = new ForegroundColorSpan(ContextCompat.getColor(this, R.color.blue_color));
            SpannableString spanUser = new SpannableString(text);
            spanUser.setSpan(colorUserSpan, 0, text.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            valSpan.append(spanUser);
        }

        // valSpan holds the same characters in the same order as sb, so the offsets computed on sb
        // mark the label here too.
        valSpan.setSpan(new ClickSpannable(click), start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        // Without LinkMovementMethod the TextView would not route touches to the ClickableSpan,
        // and the label could not be clicked.
        mIntroTv.setMovementMethod(LinkMovementMethod.getInstance());
        mIntroTv.setText(valSpan);
    }

    /**
     * Expands to the full remark with the collapse label, whose click is collapseClick;
     * collapseClick returns to the 85-character view with exportClick, so the two listeners toggle
     * back and forth.
     */
    private View.OnClickListener exportClick = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            //展开
            setRemarkClick(mApp.getRemark(), collapseClick, mApp.getRemark().length(), getResources().getString(R.string.emm_appstore_category_collapse));
        }
    };

    private View.OnClickListener collapseClick = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            setRemarkClick(mApp.getRemark(), exportClick, OMITTED_LENGTH, getResources().getString(R.string.emm_appstore_category_more));
        }
    };

    /**
     * 图片加载配置设置
     */
    private DisplayImageOptions option = new DisplayImageOptions.Builder()
            .showImageForEmptyUri(R.drawable.appstore_app_loadfail)
            .showImageOnFail(R.drawable.appstore_app_loadfail)
            .showImageOnLoading(R.drawable.appstore_app_loadfail)
            .cacheInMemory(true).cacheOnDisk(true).build();

    /**
     * Nothing to do here, because onUpdateStartDownlaod already shows the zeroed progress area
     * when the user starts a download.
     */
    @Override
    public void downloadStart(App app) {

    }

    @Override
    public void loading(App app, long speed) {
        AppDownloadStatus appDownloadStatus = app.getDownloadStatus();
        // Events for other apps are ignored by comparing app codes. The percentage is computed in
        // double and then truncated: 3,000,000 of 12,000,000 bytes gives 25. A size of zero makes
        // the quotient NaN or infinite, which the int cast turns into 0 or Integer.MAX_VALUE.
        if (mApp.getAppcode().equals(appDownloadStatus.getAppcode())) {
            mDownloadBar.setProgress((int) (appDownloadStatus.getDownloadedSize() / (double) appDownloadStatus.getSize() * 100));
            mFinishSizeTv.setText(PackageUtil.convertFileSize(appDownloadStatus.getDownloadedSize()));
            // convertFileSize formats the byte count, and "/S" is appended to show it as a rate
            // per second.
            mSpeedTv.setText(PackageUtil.convertFileSize(speed) + "/S");
        }
    }

    @Override
    public void statusRefresh(AppDownloadStatus info) {
        // Events can arrive before mApp is known or with a null info; both cases are ignored.
        if (mApp == null) {
            return;
        }
        if (info == null) {
            return;
        }

        String version = PackageUtil.getVersionName(this, mApp.getAppcode());
        // For status 1 the archive at info's path is parsed. If its versionName equals the
        // installed version, the status is cleared and removed from the shared map. If the
        // versions differ or the archive cannot be parsed, info is stored on mApp.
        if (info.getStatus() == 1) {
            PackageInfo pi = this.getPackageManager().getPackageArchiveInfo(info.getPath(), PackageManager.GET_ACTIVITIES);
            if (pi != null) {//安装包解析有信息
                if (version.equals(pi.versionName)) {
                    mApp.setDownloadStatus(null);
                    EMMDownloadService.removeAppDownloadStatusMap(this, info.getAppcode());
                    DebugLogger.log(Log.DEBUG, "EMMAppStoreCategoryFragment", "updateDownloadState info isnot null appDownloadStatusMap remove  :");
                } else {
                    mApp.setDownloadStatus(info);
                }
            } else {
                mApp.setDownloadStatus(info);
            }
            setAppDownloadStatus();
        } else if (info.getStatus() == 5) {
            setAppDownloadStatus();
            return;
        }

        // The cached store list entry with the same app code gets the same change as mApp: status
        // 6 shows a toast and clears both, and other statuses store info. The list is then saved
        // and the view refreshed; only the first match is updated. With no cached list, only mApp
        // changes.
        List<App> apps = AppStoreDataUtil.getAppStoreLists(this);
        if (apps != null && apps.size() > 0) {
            for (int i = 0; i < apps.size(); i++) {
                App app = apps.get(i);
                if (app != null && app.getAppcode().equals(info.getAppcode())) {
                    if (info.getStatus() == 6) {
                        Toast.makeText(this, getResources().getString(R.string.emm_appstore_download_file_not_exist), Toast.LENGTH_SHORT).show();
                        app.setDownloadStatus(null);
                        mApp.setDownloadStatus(null);
                    } else if (info.getStatus() == 5) {
                        app.setDownloadStatus(null);
                        mApp.setDownloadStatus(null);
                    } else {
                        app.setDownloadStatus(info);
                        mApp.setDownloadStatus(info);
                    }
                    apps.set(i, app);
                    AppStoreDataUtil.saveAppStoreLists(getApplicationContext(), apps);
                    setAppDownloadStatus();
                    break;
                }
            }
        } else {
            if (info.getStatus() == 6) {
                Toast.makeText(this, getResources().getString(R.string.emm_appstore_download_file_not_exist), Toast.LENGTH_SHORT).show();
                mApp.setDownloadStatus(null);
            } else if (info.getStatus() == 5) {
                mApp.setDownloadStatus(null);
            } else {
                mApp.setDownloadStatus(info);
            }
            setAppDownloadStatus();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            // The toolbar's home arrow closes the screen; every other item goes to the base class.
            case android.R.id.home:
                finish();
                break;
            default:
                return super.onOptionsItemSelected(item);
        }
        return true;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Reconciles every time the screen returns to the front, because the shared map may have
        // changed while it was hidden. A missing or empty map clears the status; otherwise
        // updateDownloadState decides what the app keeps.
        Map<String, AppDownloadStatus> appDownloadStatusMap = EMMDownloadService.getAppDownloadStatusMap(this);
        if (mApp == null) {
            return;
        }
        if (appDownloadStatusMap == null || appDownloadStatusMap.isEmpty()) {
            //重置数据
            mApp.setDownloadStatus(null);
            setAppDownloadStatus();
        } else {
            updateDownloadState(appDownloadStatusMap, mApp);
            setAppDownloadStatus();
        }
    }

    /**
     * If the app is installed, both version strings are non-empty and checkUpdate reports no
     * update from the installed version to the store version, the entry is dropped. Otherwise
     * status 1 compares the archive's versionName with the installed version, as statusRefresh
     * does, and keeps the entry when the archive cannot be parsed. Any other status copies the map
     * entry onto the app, and an app code with no entry clears the status.
     */
    public void updateDownloadState(Map<String, AppDownloadStatus> appDownloadStatusMap, App app) {
        if (appDownloadStatusMap.containsKey(app.getAppcode())) {
            boolean isInstalled = PackageUtil.isInstalled(this, app.getAppcode());
            String app_version = app.getVersion();//android:versionName
            String version = PackageUtil.getVersionName(this, app.getAppcode());
            if (isInstalled && !TextUtils.isEmpty(app_version) && !TextUtils.isEmpty(version)
                    && !PackageUtil.checkUpdate(this, version, app_version)) {
                app.setDownloadStatus(null);
                EMMDownloadService.removeAppDownloadStatusMap(this, app.getAppcode());
            } else {
                AppDownloadStatus status = appDownloadStatusMap.get(app.getAppcode());
                if (status.getStatus() == 1) {
                    PackageInfo pi = this.getPackageManager().getPackageArchiveInfo(status.getPath(), PackageManager.GET_ACTIVITIES);
                    if (pi != null) {//安装包解析有信息
                        if (version.equals(pi.versionName)) {
                            app.setDownloadStatus(null);
                            EMMDownloadService.removeAppDownloadStatusMap(this, app.getAppcode());
                        } else {
                            app.setDownloadStatus(appDownloadStatusMap.get(app.getAppcode()));
                        }
                    } else {
                        if (status.getStatus() == 6) {
                            app.setDownloadStatus(null);
                            EMMDownloadService.removeAppDownloadStatusMap(this, app.getAppcode());
                        } else {
                            app.setDownloadStatus(appDownloadStatusMap.get(app.getAppcode()));
                        }
                    }
                } else {
                    app.setDownloadStatus(appDownloadStatusMap.get(app.getAppcode()));
                }
            }
        } else {
            app.setDownloadStatus(null);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onDestroy() {
        // Releases the binding made in initView and removes the notify callback under the same key
        // used in onCreate.
        unbindService(conn);
        AppStoreNotifyManage.getInstance().removeAppStoreNotifyCallback(EMMAppDetailInfoActivity.class.getSimpleName());
        super.onDestroy();
    }

    /**
     * 添加截图
     */
    private void onAddHorizatalView() {
        // Rebuilds the strip from scratch on each call, so running it again with a new list does
        // not duplicate images. An empty or null list hides the whole screenshot section.
        if (mAppDetailPicList == null || mAppDetailPicList.size() == 0) {
            findViewById(R.id.emm_app_detail_info_horizontal).setVisibility(View.GONE);
            return;
        }
        findViewById(R.id.emm_app_detail_info_horizontal).setVisibility(View.VISIBLE);
        mHorizontalLayout.removeAllViews();
        int size = mAppDetailPicList.size();
        for (int i = 0; i < size; i++) {
            ImageView v = new ImageView(this);
            // Each thumbnail is 144x255 dp. The first has a 16 dp left margin, every later one 12
            // dp, and the last also gets a 16 dp right margin. For example, three images get left
            // margins of 16, 12 and 12, plus 16 on the right of the third.
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(DisplayUtil.dip2px(this,
                    144), DisplayUtil.dip2px(this, 255));
            if (i == 0) {
                params.leftMargin = DisplayUtil.dip2px(this, 16);
            } else {
                params.leftMargin = DisplayUtil.dip2px(this, 12);
            }
            if (i == size - 1) {
                params.rightMargin = DisplayUtil.dip2px(this, 16);
            }
            EMMAppDetailPic emmAppDetailPic = mAppDetailPicList.get(i);
            // An entry with an empty image URL still gets a view with no image loaded, so the
            // index used by clicks stays aligned with the list.
            if (!TextUtils.isEmpty(emmAppDetailPic.strdetailimg)) {
                EMMAppStoreUtil.loadImage(this, emmAppDetailPic.strdetailimg, v, option);
            }
            v.setLayoutParams(params);
            // The tag stores the list index. On a click it is read back, and the URL array is
            // built from the list at that moment, so the photo browser opens on the tapped
            // picture.
            v.setTag(i);
            v.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    //此处设置点击图片的监听
                    int index = (int) v.getTag();
                    String[] arrayImage = new String[mAppDetailPicList.size()];
                    for (int i = 0; i < mAppDetailPicList.size(); i++) {
                        EMMAppDetailPic emmAppDetailPic = mAppDetailPicList.get(i);
                        arrayImage[i] = emmAppDetailPic.strdetailimg;
                    }
                    EMMPhotoBrowserActivity.launch(EMMAppDetailInfoActivity.this, arrayImage, index, false);
                }
            });
            mHorizontalLayout.addView(v);
        }
    }

    private void setAppDownloadStatus() {
        // The progress area shows for any non-null status other than 1; otherwise the version/size
        // line is shown instead. Status 4 hides the speed label, and every other status shows it
        // empty until loading fills it in. onLoadButtonState runs in every case.
        AppDownloadStatus appDownloadStatus = mApp.getDownloadStatus();
        if (appDownloadStatus != null && appDownloadStatus.getStatus() != 1) {
            mDownloadBar.setProgress((int) (appDownloadStatus.getDownloadedSize() / (double) appDownloadStatus.getSize() * 100));
            mFinishSizeTv.setText(PackageUtil.convertFileSize(appDownloadStatus.getDownloadedSize()));
            mDownloadMsgLayout.setVisibility(View.VISIBLE);
            mTopIntroTv.setVisibility(View.GONE);//隐藏版本大小等信息
            if (appDownloadStatus.getStatus() == 4) {
                mSpeedTv.setVisibility(View.GONE);
            } else {
                mSpeedTv.setVisibility(View.VISIBLE);
                mSpeedTv.setText("");
            }
        } else {
            mDownloadMsgLayout.setVisibility(View.GONE);
            mTopIntroTv.setVisibility(View.VISIBLE);//显示版本大小等信息
        }
        onLoadButtonState();
    }

    //点击下载刷新数据
    private void onUpdateStartDownlaod(App app) {

        // Shows a zeroed progress area right away, before the service reports any progress.
        mDownloadBar.setProgress(0);
        mFinishSizeTv.setText("0 KB");
        mDownloadMsgLayout.setVisibility(View.VISIBLE);
        mTopIntroTv.setVisibility(View.GONE);//隐藏版本大小等信息

    }

    private void getAppDetail() {
        // Requests the screenshots for mApp's uidappid; on success the list is replaced and the
        // strip rebuilt. Both failure paths show a dialog only while the activity is not
        // finishing. onFailure also requires this class to be the top activity and registers its
        // dialog with EMMDialogManagerUtil.
        EMMAppStoreUtil.getAppDetail(this, new AppStoreBaseCallback<EMMAppDetailPicResponse>() {
            @Override
            public void onSuccess(EMMAppDetailPicResponse emmAppDetailPicResponse) {
                mAppDetailPicList = emmAppDetailPicResponse.appDetail;
                onAddHorizatalView();
            }

            @Override
            public void onStart() {

            }

            @Override
            public void onFailure(int errorNo, String strMsg) {
                //显示弹出警告
                if (EMMAppDetailInfoActivity.this != null && !EMMAppDetailInfoActivity.this.isFinishing() && DeviceManagerUtil.isTopActivity(EMMAppDetailInfoActivity.this, EMMAppDetailInfoActivity.this.getPackageName(), EMMAppDetailInfoActivity.this.getClass().getSimpleName())) {
                    Dialog dialog = EMMDialog.showFailurePromptDialog(EMMAppDetailInfoActivity.this, errorNo, strMsg, false);
                    EMMDialogManagerUtil.getInstance().onAddDialog(dialog);
                }
            }

            @Override
            public void onError(String strMsg) {
                //显示弹出警告
                if (EMMAppDetailInfoActivity.this != null && !EMMAppDetailInfoActivity.this.isFinishing()) {
                    EMMDialog.showDialog(EMMAppDetailInfoActivity.this, strMsg, false);
                }
            }
        }, mApp.getUidappid());
    }

    public static void launcher(Context context, App app) {
        Intent intent = new Intent(context, EMMAppDetailInfoActivity.class);
        // initView reads the App back under this same "app_key". FLAG_ACTIVITY_NEW_TASK is added
        // because starting an activity from a context that is not an Activity requires it.
        intent.putExtra("app_key", app);
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }
}
