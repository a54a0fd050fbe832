/*
 * Binds each App in a download-management list to a row with its icon, name, size, progress bar
 * and a control label, and gives that label a stop, continue or install action. Row visuals come
 * from the stored status code (1 finished, 4 paused, anything else downloading).
 * AppStoreDownloadUtil.loadStatus callbacks can then relabel the control and attach its click
 * action. The stop, continue and install actions change the status in downloadAppList and in
 * EMMDownloadService's saved status map, call notifyDataSetChanged, and post numbered messages to
 * updateCountHandler. Stop and continue do nothing until setDownService has been called.
 * updateItem redraws progress in place on a visible row and needs the four-argument constructor's
 * ListView.
 */
package com.velnevik.icolleague2.emm.appstore.adapter;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.baoyz.swipemenulistview.SwipeMenuListView;
import com.lanretia.appstore.EMMAppStoreUtil;
import com.lanretia.appstore.callback.IAppStoreDownloadStatusCallback;
import com.lanretia.appstore.service.EMMDownloadService;
import com.lanretia.appstore.utils.MyAccessibilityUtils;
import com.lanretia.base.entity.App;
import com.lanretia.base.entity.AppDownloadStatus;
import com.lanretia.base.util.PackageUtil;
import com.lanretia.log.DebugLogger;
import com.lanretia.sandbox.EMMSandboxUtil;
import com.velnevik.icolleague2.baseutil.DialogUtil;
import com.velnevik.icolleague2.emm.appstore.R;
import com.velnevik.icolleague2.emm.appstore.util.AppStoreDownloadUtil;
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
 * State is shared by reference with callers: downloadAppList is the caller's list
 * (getDownloadAppList returns the same object), so status changes made here are seen by its owner
 * and by the next getView.
 */
public class EMMAppDownloadAdapter extends BaseAdapter {
    private List<App> downloadAppList;
    private Context mContext;
    private LayoutInflater inflater;
    private DisplayImageOptions options;
    private Handler updateCountHandler;
    private ListView mListView;
    private EMMDownloadService downService;
    /**
     * Index of the swipe menu that updateItem reopens on each progress tick; -1 means none.
     */
    private int mOpenMenuIndex = -1;
    private int mDownloaadFinishOpenMenuIndex = -1;
    /**
     * While true, updateItem returns before touching any row, so in-place progress updates pause
     * until setOpening(false).
     */
    private boolean isOpening = false;

    public EMMAppDownloadAdapter(Context mContext, List<App> downloadAppList) {
        this.downloadAppList = downloadAppList;
        this.mContext = mContext;
        this.inflater = LayoutInflater.from(mContext);
        // Empty URI, failed load and loading state all show the same fallback drawable, and images
        // are cached in memory and on disk.
        options = new DisplayImageOptions.Builder().showImageForEmptyUri(R.drawable.appstore_app_loadfail)
                .showImageOnFail(R.drawable.appstore_app_loadfail)
                .showImageOnLoading(R.drawable.appstore_app_loadfail)
                .cacheInMemory(true).cacheOnDisk(true)
                .build();
    }

    /**
     * Without these two arguments updateItem returns at once and no action posts any handler
     * message.
     */
    public EMMAppDownloadAdapter(Context mContext, List<App> downloadAppList, Handler updateCountHandler, ListView mListView) {
        this(mContext, downloadAppList);
        this.updateCountHandler = updateCountHandler;
        this.mListView = mListView;
    }

    public void setOpening(boolean opening) {
        isOpening = opening;
    }

    @Override
    public int getCount() {
        return downloadAppList.size();
    }

    @Override
    public App getItem(int position) {
        return downloadAppList.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The id is just the position, so it does not stay with an app when the list is replaced
        // or reordered.
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        final ViewHolder viewHolder;
        View view = convertView;
        // Standard holder pattern: views are looked up once per inflated row and reused from the
        // tag when the row is recycled.
        if (view == null) {
            viewHolder = new ViewHolder();

            view = inflater.inflate(R.layout.emm_item_app_download, null);

            viewHolder.appIconIv = (RoundedImageView) view.findViewById(R.id.app_item_icon);
            viewHolder.mRoundLayout = (RelativeLayout) view.findViewById(R.id.emm_item_app_icon_layout);

            viewHolder.appNameTv = (TextView) view.findViewById(R.id.app_download_name_tv);
            viewHolder.appProgressbar = (ProgressBar) view.findViewById(R.id.app_download_progress_bar);
            viewHolder.appDownloadMsgLayout = view.findViewById(R.id.app_download_msg_layout);
            viewHolder.appTipTv = (TextView) view.findViewById(R.id.app_download_tip_tv);
            viewHolder.appControlTv = (TextView) view.findViewById(R.id.app_download_control_tv);
            viewHolder.appCloseIv = (ImageView) view.findViewById(R.id.app_download_close_iv);
            viewHolder.appSizeTv = (TextView) view.findViewById(R.id.app_download_size_tv);
            viewHolder.appFinishSizeTv = (TextView) view.findViewById(R.id.app_download_finish_size_tv);
            viewHolder.appSpeedTv = (TextView) view.findViewById(R.id.app_download_speed_tv);

            view.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) view.getTag();
        }

        final App app = downloadAppList.get(position);
        final AppDownloadStatus downloadStatus = app.getDownloadStatus();

        String appName = app.getAppname();
        String appSize = app.getFilesize();
        String iconUrl = app.getIcourl();

        if (!TextUtils.isEmpty(appName))
            viewHolder.appNameTv.setText(appName);

        // The fallback is set before the real load so that a recycled row does not keep showing
        // the previous app's icon while the new one loads.
        EMMAppStoreUtil.loadDefaultImage(mContext, "drawable://" + R.drawable.appstore_app_loadfail, viewHolder.appIconIv, options);

        // The icon container is 57dp square with a 5dp left margin, and the icon inside is 56dp
        // and centred. At a density of 2, these are 114px, 10px and 112px.
        RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(DisplayUtil.dip2px(mContext, 57), DisplayUtil.dip2px(mContext, 57));
        lp.leftMargin = DisplayUtil.dip2px(mContext, 5);
        viewHolder.mRoundLayout.setLayoutParams(lp);
        lp = new RelativeLayout.LayoutParams(DisplayUtil.dip2px(mContext, 56), DisplayUtil.dip2px(mContext, 56));
        lp.addRule(RelativeLayout.CENTER_IN_PARENT, R.id.emm_app_layout);
        viewHolder.appIconIv.setLayoutParams(lp);
        if (!TextUtils.isEmpty(app.getIcourl())) {
            EMMAppStoreUtil.loadImage(mContext, app.getIcourl(), viewHolder.appIconIv, options);
        } else {
            EMMAppStoreUtil.loadDefaultImage(mContext, "drawable://" + R.drawable.appstore_app_loadfail, viewHolder.appIconIv, options);
        }
        if (!TextUtils.isEmpty(appSize)) {
            // The file size must be a decimal string, because Long.valueOf throws
            // NumberFormatException on anything else; an empty size leaves the size text
            // untouched.
            String mSize = PackageUtil.convertFileSize(Long.valueOf(appSize));
            viewHolder.appSizeTv.setText(mSize);
        }

        // This draws the row from the stored status first. The loadStatus callbacks below may then
        // replace the control label and attach its click action.
        initDownloadLayout(viewHolder, downloadStatus);

        ViewHolder finalViewHolder = viewHolder;
        // Only onError, onStop, onDownloading and onDownloadFinish set a click listener;
        // onPatchMerging only changes the label, and the empty callbacks leave the label from
        // initDownloadLayout as it is.
        AppStoreDownloadUtil.loadStatus(mContext, app, "", new IAppStoreDownloadStatusCallback() {

            @Override
            public void onUpdate(App app, String appVersion) {

            }

            @Override
            public void onError(final App app) {
                finalViewHolder.appControlTv.setText(mContext.getString(R.string.app_continue));
                finalViewHolder.appControlTv.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        onDownloadContinue(app);
                    }
                });
            }

            @Override
            public void onPatchMerging(App app) {
                finalViewHolder.appControlTv.setText(mContext.getString(R.string.merging));
            }

            @Override
            public void onNormal(App app) {

            }

            @Override
            public void onOpen(App app) {

            }

            @Override
            public void onStop(App app) {
                finalViewHolder.appControlTv.setText(mContext.getString(R.string.app_continue));
                finalViewHolder.appControlTv.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        onDownloadContinue(app);
                    }
                });
            }

            @Override
            public void onDownloading(final App app) {
                finalViewHolder.appControlTv.setText(mContext.getString(R.string.stop));
                finalViewHolder.appControlTv.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        onDownloadStop(app);
                    }
                });
            }

            @Override
            public void onDownloadFinish(final App app) {
                finalViewHolder.appControlTv.setText(mContext.getString(R.string.install));
                finalViewHolder.appControlTv.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        onInstallApp(app);
                    }
                });
            }

            @Override
            public void onAttention(App app) {

            }
        });
        return view;
    }

    /**
     * Pausing takes four steps: mark the app 4 in the list, mark it 4 in the saved map and save
     * the map, stop the service task, then redraw and notify the handler. With no service set,
     * nothing happens.
     */
    private void onDownloadStop(final App app) {
        if (downService != null) {
            String appCode = app.getAppcode();
            // Only the first app with a matching code is changed; a list item whose code is null
            // makes equals throw here.
            for (int i = 0; i < downloadAppList.size(); i++) {
                App tempApp = downloadAppList.get(i);
                if (tempApp.getAppcode().equals(appCode)) {
                    AppDownloadStatus downloadStatus = tempApp.getDownloadStatus();
                    downloadStatus.setStatus(4);
                    break;
                }
            }

            if (appCode != null) {
                if (downService != null) {
                    // The map entry is changed in place and then saved, so the paused state
                    // outlasts this adapter; an app missing from the map is still stopped in the
                    // service.
                    Map<String, AppDownloadStatus> mapDownloadStatus = EMMDownloadService.getAppDownloadStatusMap(mContext);
                    if (mapDownloadStatus != null && mapDownloadStatus.get(appCode) != null) {
                        mapDownloadStatus.get(appCode).setStatus(4);
                        EMMDownloadService.saveAppDownloadStatusMap(mContext);
                    }
                    downService.stopDownloadTask(appCode);
                }
            }

            notifyDataSetChanged();

            if (updateCountHandler != null) {
                // The handler receives what 0 and then what 2, in that order.
                updateCountHandler.sendEmptyMessage(0);
                updateCountHandler.sendEmptyMessage(2);
            }
        }
    }

    /**
     * When isNeedNetworkTip returns true, resuming is left to the listener passed in; otherwise it
     * resumes at once. Both paths end in onContinueDownload.
     */
    private void onDownloadContinue(final App app) {
        if (downService != null) {
            if (IntenetUtil.isNeedNetworkTip(mContext, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onContinueDownload(app, mContext);
                }
            })) {
                return;
            }

            onContinueDownload(app, mContext);
        }
    }

    /**
     * Installs the downloaded file only if it still exists and its MD5 equals the app's filemd5. A
     * missing file only asks the handler to drop the row. An MD5 mismatch also deletes the saved
     * status and cancels the service task.
     */
    private void onInstallApp(final App app) {
        AppDownloadStatus downloadStatus = app.getDownloadStatus();
        String localVersion = "";
        File filePathFile = null;
        // With no download status, filePathFile stays null, so the existence check is skipped.
        // localMD5 stays empty, and control falls to the mismatch branch.
        if (downloadStatus != null) {
            filePathFile = new File(downloadStatus.getPath());
            localVersion = downloadStatus.getVersion();
        }

        if ((filePathFile != null) && (!filePathFile.exists())) {
            DialogUtil.showToast(mContext, mContext.getString(R.string.app_not_exists));
            if (updateCountHandler != null) {
                Message message = Message.obtain();
                message.what = 1;
                // arg1 is the row's position, or -1 when no app in the list has this code.
                message.arg1 = indexOfAppCode(app.getAppcode());
                updateCountHandler.sendMessage(message);
            }
        } else {
            if (app != null) {
                String appVersion = app.getVersion();
                String appMD5 = app.getFilemd5();
                String localMD5 = "";
                if (filePathFile != null) {
                    localMD5 = EMMSandboxUtil.getFileMD5String(filePathFile);
                }
                if (downloadStatus != null && (localMD5.equals(app.getFilemd5()))) {
                    // Reinforce type "1" goes to the virtual-app installer. Any other value goes
                    // to the accessibility installer, which forces the update only when
                    // iforceupdate is "1".
                    if ("1".equals(app.getIreinforcetype())) {
                        VirtualAppInstallUtil.getInstance(mContext).installApp(downloadStatus.getPath());
                    } else {
                        boolean isForceUpdate  = TextUtils.equals("1", app.getIforceupdate());
                        MyAccessibilityUtils.getInstance(mContext).installApp(downloadStatus.getPath(),isForceUpdate);

                    }
                } else {
                    // The version toast appears only when the versions differ, but the MD5
                    // mismatch is always logged and the entry is always removed.
                    if (!appVersion.equals(localVersion)) {
                        DialogUtil.showToast(mContext, mContext.getString(R.string.app_version_not_exists));
                        DebugLogger.log(3, "文件版本不一致", "本地文件version:" + localVersion + ",后台返回version:" + appVersion);
                    }
                    DebugLogger.log(3, "文件MD5不一致", "本地文件MD5:" + localMD5 + ",后台返回MD5:" + appMD5);
                    // app已丢失
                    EMMDownloadService.removeAppDownloadStatusMap(mContext, app.getAppcode());
                    // The task is cancelled only when a service is set and a status exists; the
                    // saved status above is removed in every case.
                    if (downService != null && downloadStatus != null) {
                        downService.cancelDownloadTask(app);
                    }
                    if (updateCountHandler != null) {
                        //因为1为安装,所以更新UI,要传入即将要删除的项在列表中的下标
                        Message message = Message.obtain();
                        message.what = 1;
                        message.arg1 = indexOfAppCode(app.getAppcode());
                        updateCountHandler.sendMessage(message);
                    }
                }
            }
        }
    }

    /**
     * Linear scan returning the first match or -1; TextUtils.equals lets a null code match a null
     * code without throwing.
     */
    private int indexOfAppCode(String appCode) {
        for (int i = 0; i < downloadAppList.size(); i++) {
            if (TextUtils.equals(downloadAppList.get(i).getAppcode(), appCode)) {
                return i;
            }
        }
        return -1;
    }

    /**
     * Sets the first matching app to status 3 and redraws, so its row shows the downloading
     * layout. It then posts what 2 and starts the download service for the app.
     */
    private void onContinueDownload(final App app, Context mContext) {
        String appCode = app.getAppcode();
        for (int i = 0; i < downloadAppList.size(); i++) {
            App temp = downloadAppList.get(i);
            if (temp.getAppcode().equals(appCode)) {
                AppDownloadStatus downloadStatusTemp = temp.getDownloadStatus();
                downloadStatusTemp.setStatus(3);
                temp.setDownloadStatus(downloadStatusTemp);
                // set stores the same object that was just changed, so the list content is
                // unchanged apart from the status.
                downloadAppList.set(i, temp);
                break;
            }
        }
        notifyDataSetChanged();

        if (updateCountHandler != null)
            updateCountHandler.sendEmptyMessage(2);

        EMMAppStoreUtil.onStartDownloadService(mContext, app);
    }

    /**
     * 下载管理中列表用控件
     *
     * @param viewHolder 控件集合
     */
    public void initDownloadLayout(ViewHolder viewHolder, AppDownloadStatus downloadStatus) {
        // With no status the row's progress, labels and visibility stay as the recycled view left
        // them.
        if (downloadStatus == null) {
            return;
        }
        // Finished: progress and size details are hidden, and only the waiting-to-install tip and
        // the install label show.
        if (downloadStatus.getStatus() == 1) { // 已经下载完成的状态

            viewHolder.appDownloadMsgLayout.setVisibility(View.GONE);
            viewHolder.appControlTv.setText(mContext.getString(R.string.install));
            viewHolder.appTipTv.setText(mContext.getString(R.string.install_wating));
            viewHolder.appProgressbar.setVisibility(View.GONE);
            viewHolder.appTipTv.setVisibility(View.VISIBLE);

        } else if (downloadStatus.getStatus() == 4) { // 暂停下载的状态
            viewHolder.appSpeedTv.setVisibility(View.GONE);
            viewHolder.appControlTv.setText(mContext.getString(R.string.app_continue));
            viewHolder.appDownloadMsgLayout.setVisibility(View.VISIBLE);
            viewHolder.appProgressbar.setVisibility(View.VISIBLE);

            // Percent is downloaded divided by the parsed size, times 100, truncated. For
            // 2,500,000 of "10000000" that gives 25. A size of 0 gives NaN, cast to 0, or
            // Infinity, cast to Integer.MAX_VALUE.
            viewHolder.appProgressbar.setProgress((int) ((double) downloadStatus.getDownloadedSize() / (double) Long.valueOf(downloadStatus.getSize()) * 100));

            String finishSize = PackageUtil.convertFileSize(Long.valueOf(downloadStatus.getDownloadedSize()));
            viewHolder.appFinishSizeTv.setText(finishSize);
            viewHolder.appTipTv.setVisibility(View.GONE);
            viewHolder.appControlTv.setTag(downloadStatus.getAppcode());

        } else { // 正在下载
            viewHolder.appSpeedTv.setVisibility(View.VISIBLE);
            viewHolder.appControlTv.setText(mContext.getString(R.string.stop));
            viewHolder.appDownloadMsgLayout.setVisibility(View.VISIBLE);
            viewHolder.appProgressbar.setVisibility(View.VISIBLE);
            viewHolder.appProgressbar.setProgress((int) ((double) downloadStatus.getDownloadedSize() / (double) Long.valueOf(downloadStatus.getSize()) * 100));
            String finishSize = PackageUtil.convertFileSize(Long.valueOf(downloadStatus.getDownloadedSize()));
            viewHolder.appFinishSizeTv.setText(finishSize);
            // Speed is cleared on rebind; updateItem writes the live value on the next tick.
            viewHolder.appSpeedTv.setText("");
            viewHolder.appTipTv.setVisibility(View.GONE);
            viewHolder.appControlTv.setTag(downloadStatus.getAppcode());
        }
    }




    /**
     * A null list is replaced with an empty one, so getCount never dereferences null; a non-null
     * list is kept by reference, not copied.
     */
    public void setAppList(List<App> list) {
        if (list == null) { // 容错处理
            this.downloadAppList = new ArrayList<>();
        } else {
            this.downloadAppList = list;
        }
        notifyDataSetChanged();
    }

    public void setOpenMenuIndex(int mOpenMenuIndex) {
        this.mOpenMenuIndex = mOpenMenuIndex;
    }

    public void setDownloadFinishOpenMenuIndex(int mDownloaadFinishOpenMenuIndex) {
        this.mDownloaadFinishOpenMenuIndex = mDownloaadFinishOpenMenuIndex;
    }

    public List<App> getDownloadAppList() {
        return downloadAppList;
    }

    public EMMDownloadService getDownService() {
        return downService;
    }

    public void setDownService(EMMDownloadService downService) {
        this.downService = downService;
    }

    class ViewHolder {
        RoundedImageView appIconIv;
        RelativeLayout mRoundLayout;
        TextView appNameTv;
        TextView appSizeTv;
        TextView appFinishSizeTv;
        TextView appTipTv;
        TextView appSpeedTv;
        ProgressBar appProgressbar;
        ImageView appCloseIv;
        View appDownloadMsgLayout;
        TextView appControlTv;
    }

    /**
     * Refreshes one row without a full rebind. It returns early in this order: no ListView, row
     * off screen, isOpening set, or no status. Otherwise it updates only the progress bar,
     * downloaded size and speed.
     */
    public void updateItem(int position, long speed) {
        if (this.mListView == null) {
            return;
        }
        int firstVisibleIndex = mListView.getFirstVisiblePosition();
        // The child index is relative to the first visible row: position 7 with row 5 first
        // visible gives child 2. Rows off screen give null and are skipped.
        View downloadingView = mListView.getChildAt(position - firstVisibleIndex);
        if (downloadingView == null) {
            return;
        }
        if (isOpening) {
            return;
        }
        App app = getItem(position);
        AppDownloadStatus downloadStatus = app.getDownloadStatus();
        if (downloadStatus == null) {
            return;
        }
        // On a SwipeMenuListView, each tick reopens the menu at mOpenMenuIndex; -1 skips this.
        if (this.mListView instanceof SwipeMenuListView) {
            if (mOpenMenuIndex != -1) {
                ((SwipeMenuListView) (this.mListView)).smoothOpenMenu(mOpenMenuIndex);
            }
        }

        ProgressBar appProgressbar = (ProgressBar) downloadingView.findViewById(R.id.app_download_progress_bar);
        TextView appFinishSizeTv = (TextView) downloadingView.findViewById(R.id.app_download_finish_size_tv);
        TextView appSpeedTv = (TextView) downloadingView.findViewById(R.id.app_download_speed_tv);

        // Same truncated percentage as in initDownloadLayout, so the in-place value matches what a
        // full rebind would draw.
        appProgressbar.setProgress((int) ((double) downloadStatus.getDownloadedSize() / (double) Long.valueOf(downloadStatus.getSize()) * 100));
        String finishSize = PackageUtil.convertFileSize(Long.valueOf(downloadStatus.getDownloadedSize()));
        appFinishSizeTv.setText(finishSize);
        // Speed in bytes is formatted by convertFileSize and suffixed with "/S".
        String speedFormat = PackageUtil.convertFileSize(speed) + "/S";
        appSpeedTv.setText(speedFormat);
    }

    /**
     * Writes progress and downloaded size into the bar and text view given at construction. Each
     * message's obj must be an AppDownloadStatus, or the cast throws.
     */
    public class UpdateHandler extends Handler {

        private ProgressBar progressBar;
        private TextView finishSizeTv;

        public UpdateHandler(ProgressBar progressBar, TextView finishSizeTv) {
            this.progressBar = progressBar;
            this.finishSizeTv = finishSizeTv;

        }

        @Override
        public void handleMessage(Message msg) {
            AppDownloadStatus downloadStatus = (AppDownloadStatus) msg.obj;

            // Here the size is used as a number directly rather than parsed from a string, and the
            // quotient is taken in double before the cast to a whole percent.
            progressBar.setProgress((int) ((double) downloadStatus.getDownloadedSize() / (double) downloadStatus.getSize() * 100));

            String finishSize = PackageUtil.convertFileSize(downloadStatus.getDownloadedSize());
            finishSizeTv.setText(finishSize);
            super.handleMessage(msg);
        }
    }

}
