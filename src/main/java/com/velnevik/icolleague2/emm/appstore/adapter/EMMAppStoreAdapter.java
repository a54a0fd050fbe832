/*
 * Renders the app-store catalogue as an expandable list, with AppType categories as groups and App
 * entries as children, and wires each child's action button to open, follow, download, stop,
 * resume, update or install that app. getChildView binds a recycled row through the ItemHolder
 * kept in the view tag. It then calls loadStatusBtn, which picks the button from publish type,
 * install state and version, and hands download-state buttons to setControlListener. Click
 * handlers change the shared datas list and the download-status map from EMMDownloadService, save
 * them, and call notifyDataSetChanged so rows are rebound. Remark text is measured after layout by
 * a posted ExpandedRunnable, which caches line counts in lineMap and collapses long remarks to two
 * lines.
 */
package com.velnevik.icolleague2.emm.appstore.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.lanretia.appstore.EMMAppStoreUtil;
import com.lanretia.appstore.callback.AppStoreBaseCallback;
import com.lanretia.appstore.entity.AppType;
import com.lanretia.appstore.service.EMMDownloadService;
import com.lanretia.appstore.utils.AppStoreDataUtil;
import com.lanretia.appstore.utils.MyAccessibilityUtils;
import com.lanretia.base.entity.App;
import com.lanretia.base.entity.AppDownloadStatus;
import com.lanretia.base.util.PackageUtil;
import com.lanretia.base.util.VirtualAppPackageUtil;
import com.lanretia.https.entity.EMMBaseResponse;
import com.lanretia.log.DebugLogger;
import com.lanretia.sandbox.EMMSandboxUtil;
import com.velnevik.icolleague2.baseutil.DialogUtil;
import com.velnevik.icolleague2.emm.appstore.R;
import com.velnevik.icolleague2.emm.appstore.util.EMMAppStoreUIUtil;
import com.velnevik.icolleague2.emm.browser.util.EMMBrowserUtil;
import com.velnevik.icolleague2.emmmine.util.DeviceManagerUtil;
import com.velnevik.icolleague2.emmmine.util.EMMDialog;
import com.velnevik.icolleague2.emmmine.util.EMMThirdpartAppUtil;
import com.velnevik.icolleague2.emmmine.util.VirtualAppInstallUtil;
import com.velnevik.icolleague2.utils.context.ICContext;
import com.nostra13.universalimageloader.core.DisplayImageOptions;

import java.io.File;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 应用商店适配器
 */
public class EMMAppStoreAdapter extends BaseExpandableListAdapter {

    private Context context;
    /**
     * Remark line count per app code. It is filled the first time ExpandedRunnable measures an
     * app's remark and reused on every later bind of that app, so the choice to show the expand
     * indicator is made once per app.
     */
    private Map<String, Integer> lineMap;
    /**
     * Category list shared with the caller and changed in place by the click handlers. Group and
     * child positions index straight into it and into each category's applist.
     */
    private List<AppType> datas;
    private DisplayImageOptions options;
    /**
     * Set later through setDownService. Until then the stop and continue buttons ignore clicks,
     * and the install check skips cancelling the task.
     */
    private EMMDownloadService downService;

    /**
     * 构造函数
     *
     * @param context
     * @param datas
     */
    public EMMAppStoreAdapter(Context context, List<AppType> datas) {
        this.context = context;
        this.datas = datas;
        lineMap = new HashMap<String, Integer>();
        // The same failure drawable is used while loading, for an empty URI and on failure. Icons
        // are cached in memory and on disk, so rebinding a scrolled row reuses the loaded image.
        this.options = new DisplayImageOptions.Builder().showImageForEmptyUri(R.drawable.appstore_app_loadfail)
                .showImageOnFail(R.drawable.appstore_app_loadfail).showImageOnLoading(R.drawable.appstore_app_loadfail)
                .cacheInMemory(true).cacheOnDisk(true).build();
    }

    public List<AppType> getDatas() {
        return datas;
    }

    @Override
    public int getGroupCount() {
        // Unlike getChildrenCount, this has no null check, so datas must be set before the list
        // asks for the group count.
        return datas.size();
    }

    /**
     * Only replaces the reference; the caller has to call notifyDataSetChanged for the list to
     * show the new data.
     */
    public void setDatas(List<AppType> datas) {
        this.datas = datas;
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        // Returns 0 for a null list, a null category or a category without applist, so such a
        // category still shows a header reading (0).
        if (datas != null && datas.get(groupPosition) != null && datas.get(groupPosition).getApplist() != null) {
            return datas.get(groupPosition).getApplist().size();
        }
        return 0;
    }

    @Override
    public Object getGroup(int groupPosition) {
        return datas.get(groupPosition);
    }

    @Override
    public Object getChild(int groupPosition, int childPosition) {
        return datas.get(groupPosition).getApplist().get(childPosition);
    }

    @Override
    public long getGroupId(int groupPosition) {
        return groupPosition;
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        return childPosition;
    }

    /**
     * The ids are plain positions, so declaring them stable relies on the category and app order
     * not shifting between binds.
     */
    @Override
    public boolean hasStableIds() {
        return true;
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
        GroupHolder groupHolder = null;

        // Inflates the group layout and keeps its three views in a holder in the tag only for a
        // new row; recycled rows reuse the holder.
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.emm_item_appstore_group, null);
            groupHolder = new GroupHolder();
            groupHolder.appType = (TextView) convertView.findViewById(R.id.app_type_name);
            groupHolder.appSum = (TextView) convertView.findViewById(R.id.app_sum);
            groupHolder.appIndicator = (ImageView) convertView.findViewById(R.id.app_group_indicator);
            convertView.setTag(groupHolder);
        } else {
            groupHolder = (GroupHolder) convertView.getTag();
        }
        groupHolder.appType.setText(datas.get(groupPosition).getApptypename());
        int imgRes = isExpanded ? R.drawable.base_indicator_expanded : R.drawable.base_indicator_unexpanded;
        // Shows the child count in parentheses; for example, a category with 3 apps reads (3).
        groupHolder.appSum.setText("(" + getChildrenCount(groupPosition) + ")");
        groupHolder.appIndicator.setImageResource(imgRes);

        return convertView;
    }

    @Override
    public View getChildView(final int groupPosition, final int childPosition, boolean isLastChild, View convertView,
                             ViewGroup parent) {
        ItemHolder itemHolder = null;
        // Same holder pattern as the group rows: views are looked up once per inflated row and
        // reused on recycling.
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.emm_item_appstore, null);
            itemHolder = new ItemHolder();
            itemHolder.appName = (TextView) convertView.findViewById(R.id.app_item_name);
            itemHolder.appIcon = (ImageView) convertView.findViewById(R.id.app_item_icon);
            itemHolder.remarkView = convertView.findViewById(R.id.app_remark_layout);
            itemHolder.downloadView = convertView.findViewById(R.id.app_item_download_layout);
            itemHolder.appRemark = (TextView) convertView.findViewById(R.id.app_item_content);
            itemHolder.expandedIv = (ImageView) convertView.findViewById(R.id.app_item_iv_indicator);
            itemHolder.appSize = (TextView) convertView.findViewById(R.id.app_item_size);
            itemHolder.appControl = (TextView) convertView.findViewById(R.id.app_item_control_tv);
            itemHolder.progressBar = (ProgressBar) convertView.findViewById(R.id.app_item_progress_bar);
            itemHolder.appFinishSize = (TextView) convertView.findViewById(R.id.app_item_finish_size_tv);
            itemHolder.appDownloadAllSize = (TextView) convertView.findViewById(R.id.app_item_size_tv);
            itemHolder.versionView = convertView.findViewById(R.id.app_item_version_layout);
            itemHolder.appVersion = (TextView) convertView.findViewById(R.id.app_item_version_no);
            convertView.setTag(itemHolder);
        } else {
            itemHolder = (ItemHolder) convertView.getTag();
        }

        final App app = datas.get(groupPosition).getApplist().get(childPosition);
        itemHolder.appName.setText(app.getAppname());
        // The remark is reset to unlimited lines with no ellipsis because a recycled view may
        // still be collapsed from another app. The posted runnable runs after layout, when
        // getLineCount reflects the full text.
        if (!TextUtils.isEmpty(app.getRemark())) {
            itemHolder.remarkView.setVisibility(View.VISIBLE);
            itemHolder.appRemark.setEllipsize(null);
            itemHolder.appRemark.setMaxLines(Integer.MAX_VALUE);
            itemHolder.appRemark.setText(app.getRemark());
            itemHolder.appRemark.post(new ExpandedRunnable(itemHolder.appRemark, itemHolder.expandedIv, app.getAppcode()));
        } else {
            itemHolder.remarkView.setVisibility(View.GONE);
        }
        if (!TextUtils.isEmpty(app.getVersion())) {
            itemHolder.appVersion.setText(app.getVersion());
        }
        if (!TextUtils.isEmpty(app.getIcourl())) {

            // Lets an optional custom controller adjust the icon view before the image loader
            // fills it.
            if (ICContext.getInstance().getCustomController() != null) {
                ICContext.getInstance().getCustomController().customOperate(context, this.getClass().getSimpleName(), itemHolder.appIcon);
            }
            EMMAppStoreUtil.loadImage(context, app.getIcourl(), itemHolder.appIcon, options);
        }
        // The size string is parsed with Long.valueOf as a byte count. It is shown twice: after a
        // slash next to the version, and as the total beside the download progress.
        if (!TextUtils.isEmpty(app.getFilesize())) {
            itemHolder.appSize.setVisibility(View.VISIBLE);
            itemHolder.appSize.setText("/" + PackageUtil.convertFileSize(Long.valueOf(app.getFilesize())));
            itemHolder.appDownloadAllSize.setText(PackageUtil.convertFileSize(Long.valueOf(app.getFilesize())));
        } else {
            itemHolder.appSize.setVisibility(View.INVISIBLE);
        }
        // 下载中的应用显示下载进度
        AppDownloadStatus status = app.getDownloadStatus();
        // Any status other than 1 shows the progress row instead of the version row. The
        // percentage is downloaded bytes over total bytes; for example, 512 of 2048 gives 0.25 ×
        // 100 = 25.
        if (status != null && status.getStatus() != 1) {
            itemHolder.progressBar
                    .setProgress((int) (((double) status.getDownloadedSize() / (double) status.getSize()) * 100));
            itemHolder.appFinishSize.setText(PackageUtil.convertFileSize(status.getDownloadedSize()));
            itemHolder.downloadView.setVisibility(View.VISIBLE);
            itemHolder.versionView.setVisibility(View.GONE);
        } else {
            itemHolder.downloadView.setVisibility(View.GONE);
            itemHolder.versionView.setVisibility(View.VISIBLE);
        }
        loadStatusBtn(context, app, itemHolder, groupPosition, childPosition);
        return convertView;

    }

    /**
     * Chooses the action button for one app. Publish types 1 and 7 are device-installed packages:
     * an installed app older than the server version gets an update button through
     * setControlListener, any other installed app gets open, and an app that is not installed gets
     * download. Every other publish type is treated as a plugin, whose button is open when
     * appstatus is 1 and follow otherwise.
     */
    public void loadStatusBtn(final Context context, final App app, ItemHolder itemHolder, final int groupPosition,
                              final int chilPosition) {
        final String appType = app.getPublishtype();
        final String appcode = app.getAppcode();
        String version = app.getVersion();
        // Clears the text and listener first because the row is recycled; otherwise a button left
        // from another app could act on this one. If publish type or app code is empty, or a
        // plugin has no appstatus, the button stays blank and does nothing.
        itemHolder.appControl.setText("");
        itemHolder.appControl.setOnClickListener(null);
        if (!TextUtils.isEmpty(appType) && !TextUtils.isEmpty(appcode)) {
            // 渲染主业务应用
            if (appType.equals("1") || "7".equals(app.getPublishtype())) {
                boolean isInstalled = false;
                String localVersion = "";
                // 虚拟应用与普通应用分别获取安装状态和版本
                if ("1".equals(app.getIreinforcetype())) {
                    isInstalled = VirtualAppPackageUtil.isInstalled(context, app.getAppcode());
                    localVersion = VirtualAppPackageUtil.getVersionName(context, app.getAppcode());
                } else {
                    isInstalled = PackageUtil.isInstalled(context, app.getAppcode());
                    localVersion = PackageUtil.getVersionName(context, app.getAppcode());
                }
                // 根据应用安装状态加载。统一安装、打开、升级三个功能
                if (isInstalled) {
                    // An empty local version skips the update check and falls through to open.
                    // setControlListener can replace the update label when a download status
                    // exists, for example with install once the new package is downloaded.
                    if (!TextUtils.isEmpty(localVersion)
                            && PackageUtil.checkUpdate(context, localVersion, version)) {
                        // 该应用需要更新
                        itemHolder.appControl.setText(context.getString(R.string.update));
                        setControlListener(context, itemHolder, app, groupPosition, chilPosition);
                    } else {
                        itemHolder.appControl.setText(context.getString(R.string.open));
                        itemHolder.appControl.setOnClickListener(new View.OnClickListener() {

                            @Override
                            public void onClick(View arg0) {
                                // 校验设备管理器是否激活
                                if (!DeviceManagerUtil.checkDeviceManagerActivate(context)) {
                                    return;
                                }
                                // Publish type 1 opens through the third-party opener; type 7 is
                                // the only other value that reaches this branch, and it goes to
                                // the independent-app opener.
                                if (appType.equals("1")) {
                                    EMMThirdpartAppUtil.openThirdpartApp(context, app, null);
                                } else {
                                    EMMThirdpartAppUtil.openIndependentApp(context, app);
                                }
                            }
                        });
                    }

                } else {
                    itemHolder.appControl.setText(context.getString(R.string.download));
                    // When the app already has a download status, setControlListener replaces this
                    // download label, for example with continue for status 4.
                    setControlListener(context, itemHolder, app, groupPosition, chilPosition);
                }

            }

            // 渲染插件应用
            else {
                // 获取该应用的状态.
                String appstatus = app.getAppstatus();
                if (!TextUtils.isEmpty(appstatus)) {
                    // 已关注
                    if (appstatus.equals("1")) {
                        itemHolder.appControl.setText(context.getString(R.string.open));
                        itemHolder.appControl.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View arg0) {
                                // 判断是否是是学习在线应用
                                if (TextUtils.equals(app.getAppcode(), "com.cndi.zxstudy")) {
                                    EMMAppStoreUIUtil.openStudyOnlineApp(context, app.getDownloadurl());
                                }
                                // 跳转到Native应用
                                else if (app.getPublishtype().equals("4")) {
                                    EMMBrowserUtil.openPluginApp(context, app);
                                }
                                // 跳转到扩展应用
                                else if (app.getPublishtype().equals("6")) {
                                    EMMThirdpartAppUtil.openExtendApp(context, app, null);
                                }
                                // 跳转的H5
                                else {
                                    EMMBrowserUtil.openPluginApp(context, app);
                                }
                            }
                        });
                    } else {
                        itemHolder.appControl.setText(context.getString(R.string.attention));
                        itemHolder.appControl.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View arg0) {
                                // 点击关注应用.
                                attentionApp(app);
                            }
                        });
                    }
                }
            }
        }
    }

    /**
     * 关注应用
     *
     * @param currentApp
     */
    private void attentionApp(final App currentApp) {
        // Sends the follow request with the app's code, version and its class, app and release
        // ids. onStart shows a progress dialog, and each of the three outcomes cancels it before
        // reporting.
        EMMAppStoreUtil.requestAttentionApp(context, currentApp.getAppcode(), currentApp.getVersion(),
                currentApp.getUidclassid(), currentApp.getUidappid(), currentApp.getUidreleaseid(),
                new AppStoreBaseCallback<EMMBaseResponse>() {

                    @Override
                    public void onStart() {
                        DialogUtil.getInstance().showProgressDialog(context);
                    }

                    @Override
                    public void onSuccess(EMMBaseResponse emmBaseResponse) {
                        DialogUtil.getInstance().cancelProgressDialog();
                        // Only status 2000 counts as success. Any other response shows the failure
                        // toast and leaves the data unchanged.
                        if (emmBaseResponse.status == 2000) {
                            DialogUtil.showToast(context, context.getString(R.string.attention_success));
                            // Marks the clicked App as followed, so the next bind of its row shows
                            // open.
                            currentApp.setAppstatus("1");
                            List<AppType> types = datas;
                            // Walks every category, skipping those without applist, and stores
                            // back each entry whose app code matches the followed app, calling
                            // notifyDataSetChanged once per match.
                            for (int i = 0; i < types.size(); i++) {
                                List<App> appload = types.get(i).getApplist();
                                if (appload == null) {
                                    continue;
                                }
                                for (int j = 0; j < appload.size(); j++) {
                                    App app = appload.get(j);
                                    if (currentApp.getAppcode().equals(app.getAppcode())) {
                                        appload.set(j, app);
                                        notifyDataSetChanged();
                                    }
                                }
                            }
                            // Saves the updated category list through AppStoreDataUtil with the
                            // application context, then refreshes the list once more.
                            AppStoreDataUtil.saveAppStoreList(context.getApplicationContext(), datas);
                            notifyDataSetChanged();
                        } else {
                            DialogUtil.showToast(context, context.getString(R.string.attention_failure));
                        }
                    }

                    @Override
                    public void onFailure(int statusCode, String errorMessage) {
                        DialogUtil.getInstance().cancelProgressDialog();
                        // A failure with a status code and a plain error message use different
                        // dialogs. Both leave the app's follow state unchanged.
                        EMMDialog.showFailurePromptDialog(context, statusCode, errorMessage);
                    }

                    @Override
                    public void onError(String errorMessage) {
                        DialogUtil.getInstance().cancelProgressDialog();
                        EMMDialog.showDialog(context, errorMessage);
                    }
                });
    }

    /**
     * Sets the button for a packaged app from its download status: 1 gives install, 2 and 3 give
     * stop, 4 gives continue, and no status gives a download starter. Any other status value keeps
     * the label chosen by loadStatusBtn, with no listener, because that listener was cleared
     * earlier.
     */
    private void setControlListener(final Context mContext, final ItemHolder cvh, final App app,
                                    final int groupPosition, final int childPosition) {

        final AppDownloadStatus downloadEntity = app.getDownloadStatus();
        if (downloadEntity != null) {
            int status = downloadEntity.getStatus();
            switch (status) {
                // 下载完成
                case 1:
                    cvh.appControl.setText(mContext.getString(R.string.install));
                    cvh.appControl.setOnClickListener(new View.OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            if (app == null) {
                                return;
                            }
                            // A missing file clears the status from both the App and the saved
                            // status map, so after the rebind the row falls back to the download
                            // path.
                            File file = new File(downloadEntity.getPath());
                            if (!file.exists()) {
                                DialogUtil.showToast(context, context.getString(R.string.app_not_exists));
                                // 将应用信息设置为null.
                                app.setDownloadStatus(null);
                                Map<String, AppDownloadStatus> statusMap = EMMDownloadService
                                        .getAppDownloadStatusMap(mContext);
                                statusMap.remove(app.getAppcode());
                                EMMDownloadService.saveAppDownloadStatusMap(mContext);
                                notifyDataSetChanged();
                            } else {
                                String appVersion = app.getVersion();
                                String downloadVersion = downloadEntity.getVersion();
                                String appMd5 = app.getFilemd5();
                                // The downloaded file's MD5 must equal the server's filemd5. On a
                                // mismatch the download record is dropped, the task is cancelled
                                // if the service is set, and the row is reset; an extra toast
                                // appears when the downloaded version also differs from the
                                // server's.
                                String fileMd5 = EMMSandboxUtil.getFileMD5String(file);
                                if (!fileMd5.equals(app.getFilemd5())) {
                                    if (!appVersion.equals(downloadVersion)) {
                                        DialogUtil.showToast(context, context.getString(R.string.app_version_not_exists));
                                        DebugLogger.log(3, "文件版本不一致", "本地文件version:" + downloadVersion + ",后台返回version:" + appVersion);
                                    }
                                    DebugLogger.log(3, "文件MD5不一致", "本地文件MD5:" + fileMd5 + ",后台返回MD5:" + appMd5);
                                    Map<String, AppDownloadStatus> statusMap = EMMDownloadService
                                            .getAppDownloadStatusMap(mContext);
                                    statusMap.remove(app.getAppcode());
                                    EMMDownloadService.saveAppDownloadStatusMap(mContext);
                                    if (downService != null) {
                                        downService.cancelDownloadTask(app);
                                    }
                                    app.setDownloadStatus(null);
                                    notifyDataSetChanged();
                                } else {
                                    // 校验是否是支持虚拟应用安装
                                    if ("1".equals(app.getIreinforcetype())) {
                                        VirtualAppInstallUtil.getInstance(mContext).installApp(
                                                downloadEntity.getPath());
                                    } else {
                                        // 先检查无障碍服务是否开启。如果开启安装应用。如果没有开启，执行安装物理点击
                                        MyAccessibilityUtils.getInstance(mContext).installApp(
                                                downloadEntity.getPath(),
                                                TextUtils.equals("1", app.getIforceupdate()));
                                    }
                                }
                            }

                        }
                    });
                    break;
                case 2: // 正在下载。此时按钮置停止下载
                    cvh.appControl.setText(mContext.getString(R.string.stop));
                    cvh.appControl.setOnClickListener(new View.OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            if (app == null) {
                                return;
                            }

                            if (downService == null) {
                                return;
                            }

                            // Writes status 4 into the shared map and copies it onto the App at
                            // this row's bound positions, then saves and refreshes so the button
                            // becomes continue. Only then is the service told to stop the task.
                            Map<String, AppDownloadStatus> statusMap = EMMDownloadService
                                    .getAppDownloadStatusMap(mContext);
                            if (statusMap != null && statusMap.get(app.getAppcode()) != null) {
                                AppDownloadStatus status = statusMap.get(app.getAppcode());
                                status.setStatus(4);
                                statusMap.put(app.getAppcode(), status);
                                List<App> apps = datas.get(groupPosition).getApplist();
                                App appL = apps.get(childPosition);
                                appL.setDownloadStatus(status);
                                EMMDownloadService.saveAppDownloadStatusMap(mContext);
                                notifyDataSetChanged();
                            }
                            downService.stopDownloadTask(app.getAppcode());

                        }
                    });
                    break;
                // The continue handler writes status 3 before restarting, so a resumed download
                // also gets a stop button here. Unlike case 2, this branch does not save the map,
                // and it refreshes after stopping the task.
                case 3: // 停止下载
                    cvh.appControl.setText(mContext.getString(R.string.stop));
                    cvh.appControl.setOnClickListener(new View.OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            if (app == null) {
                                return;
                            }

                            if (downService == null) {
                                return;
                            }
                            Map<String, AppDownloadStatus> statusMap = EMMDownloadService
                                    .getAppDownloadStatusMap(mContext);
                            if (statusMap != null && statusMap.get(app.getAppcode()) != null) {
                                AppDownloadStatus status = statusMap.get(app.getAppcode());
                                status.setStatus(4);
                                statusMap.put(app.getAppcode(), status);
                                List<App> apps = datas.get(groupPosition).getApplist();
                                App appL = apps.get(childPosition);
                                appL.setDownloadStatus(status);
                            }
                            downService.stopDownloadTask(app.getAppcode());
                            notifyDataSetChanged();

                        }
                    });
                    break;
                case 4: // 继续下载
                    cvh.appControl.setText(mContext.getString(R.string.app_continue));
                    cvh.appControl.setOnClickListener(new View.OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            if (app == null) {
                                return;
                            }

                            if (downService == null) {
                                return;
                            }

                            // 将状态设置为3并保存，然后重新启动下载
                            Map<String, AppDownloadStatus> statusMap = EMMDownloadService
                                    .getAppDownloadStatusMap(mContext);
                            if (statusMap != null && statusMap.get(app.getAppcode()) != null) {
                                AppDownloadStatus status = statusMap.get(app.getAppcode());
                                status.setStatus(3);
                                statusMap.put(app.getAppcode(), status);
                                List<App> apps = datas.get(groupPosition).getApplist();
                                App appL = apps.get(childPosition);
                                appL.setDownloadStatus(status);
                                EMMDownloadService.saveAppDownloadStatusMap(mContext);
                                notifyDataSetChanged();
                            }
                            EMMAppStoreUtil.onStartDownloadService(context, app);
                        }
                    });
                    break;
                default:
                    break;
            }
        } else {
            // With no download record the label stays as loadStatusBtn set it. The click starts
            // the download service and at once switches this row to an empty progress bar and 0
            // KB, so the user sees the download start before the service reports progress.
            cvh.appControl.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    if (app == null) {
                        return;
                    }
                    EMMAppStoreUtil.onStartDownloadService(context, app);
                    cvh.progressBar.setProgress(0);
                    cvh.appFinishSize.setText("0 KB");
                    cvh.downloadView.setVisibility(View.VISIBLE);
                    cvh.versionView.setVisibility(View.GONE);
                }
            });
        }

    }

    /**
     * Needed before stop and continue clicks have any effect, and before an MD5 mismatch can
     * cancel the running task.
     */
    public void setDownService(EMMDownloadService downService) {
        this.downService = downService;
    }

    /**
     * View holder kept in a group row's tag so the header views are looked up only once.
     */
    private class GroupHolder {
        public TextView appType;
        public ImageView appIndicator;
        public TextView appSum;
    }

    /**
     * View holder kept in a child row's tag. It holds every view that getChildView and
     * loadStatusBtn rewrite on each bind.
     */
    private class ItemHolder {
        public TextView appName;
        public ImageView appIcon;
        public View remarkView;
        public TextView appRemark;
        public ImageView expandedIv;
        public View downloadView;
        public TextView appSize;
        public TextView appDownloadAllSize;
        public TextView appControl;// 控制当前应用状态的按钮
        public ProgressBar progressBar;
        public TextView appFinishSize;
        public View versionView;
        public TextView appVersion;
    }

    /**
     * 描述：应用程序简介展开
     */
    private class ExpandedRunnable implements Runnable {

        private TextView contentTv;
        private ImageView expandedIv;
        private String appCode;

        /**
         * Keeps the text and indicator of the row being bound; the app code is the key into
         * lineMap.
         */
        public ExpandedRunnable(TextView contentTv, ImageView expandedIv, String appCode) {
            this.contentTv = contentTv;
            this.appCode = appCode;
            this.expandedIv = expandedIv;
        }

        @Override
        public void run() {
            // Reads the count laid out with unlimited lines, but a cached value for this app code
            // takes priority, so the first measurement decides. For example, a 5-line remark
            // exceeds 2, so the indicator shows and the text is cut to 2 lines with an ellipsis.
            int lineCount = contentTv.getLineCount();
            if (lineMap.containsKey(appCode)) {
                lineCount = lineMap.get(appCode);
            } else {
                lineMap.put(appCode, lineCount);
            }
            if (lineCount > 2) {
                expandedIv.setVisibility(View.VISIBLE);
                expandedIv.setImageResource(R.drawable.base_indicator_unexpanded);
                expandedIv.setOnClickListener(new ExpandedOnClick(expandedIv, contentTv));
                contentTv.setOnClickListener(new ExpandedOnClick(expandedIv, contentTv));
                // A null ellipsize marks the text as expanded, and only then is it collapsed here.
                if (contentTv.getEllipsize() == null) {
                    contentTv.setEllipsize(TextUtils.TruncateAt.END);
                    contentTv.setLines(2);
                }
            } else {
                // INVISIBLE instead of GONE keeps the indicator's space in the row layout for
                // remarks of two lines or fewer.
                expandedIv.setVisibility(View.INVISIBLE);
            }
        }
    }

    /**
     * Toggles a remark between two ellipsized lines and full length, using a null ellipsize as the
     * expanded flag. The same kind of listener is attached to both the indicator and the text, so
     * tapping either one toggles.
     */
    private class ExpandedOnClick implements View.OnClickListener {
        private ImageView expandedIv;
        private TextView contentTv;

        public ExpandedOnClick(ImageView expandedIv, TextView contentTv) {
            this.expandedIv = expandedIv;
            this.contentTv = contentTv;
        }

        @Override
        public void onClick(View v) {
            if (contentTv.getEllipsize() == null) {
                contentTv.setEllipsize(TextUtils.TruncateAt.END);
                contentTv.setLines(2);
                expandedIv.setImageResource(R.drawable.base_indicator_unexpanded);
            } else {
                contentTv.setEllipsize(null);
                contentTv.setMaxLines(Integer.MAX_VALUE);
                expandedIv.setImageResource(R.drawable.base_indicator_expanded);
            }
        }
    }

    /**
     * Returning true lets child rows receive selection and click events from the list.
     */
    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        return true;
    }
}
