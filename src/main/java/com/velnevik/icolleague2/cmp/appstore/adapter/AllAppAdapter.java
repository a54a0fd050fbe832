/*
 * Feeds the app-store list screen. It flattens the category and app tree held in an AllAppListBean
 * into one row list and drops apps named in the cached hidden-app string. For apk-type apps it
 * attaches a DownloadTask and records the installed ones in the cache. getView picks one of two
 * row holders: apk rows drive download, install and open actions through AppStoreDownloadManager
 * and repaint from DownloadTaskListener callbacks, while the other rows send follow or unfollow
 * requests whose replies arrive in success and fail. searchApp rebuilds the rows from the bean
 * before filtering, so the bean is the state every refresh starts from.
 */
package com.velnevik.icolleague2.cmp.appstore.adapter;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.velnevik.icolleague.downloadmanager.DownloadTask;
import com.velnevik.icolleague.downloadmanager.DownloadTaskListener;
import com.velnevik.icolleague2.baseutil.DialogUtil;
import com.velnevik.icolleague2.cmp.appstore.R;
import com.velnevik.icolleague2.cmp.appstore.activity.AllAppActivity;
import com.velnevik.icolleague2.cmp.appstore.service.bean.AllAppListBean;
import com.velnevik.icolleague2.cmp.appstore.service.bean.AppBean;
import com.velnevik.icolleague2.cmp.appstore.service.core.AppStoreNetWork;
import com.velnevik.icolleague2.cmp.appstore.service.request.AttentionAppRequest;
import com.velnevik.icolleague2.cmp.appstore.service.request.CancelAttentionAppRequest;
import com.velnevik.icolleague2.cmp.appstore.service.sqlite.ICAppStoreDbUtil;
import com.velnevik.icolleague2.cmp.appstore.util.AppStoreDownloadManager;
import com.velnevik.icolleague2.utils.AppManagerUtil;
import com.velnevik.icolleague2.utils.CacheUtil;
import com.velnevik.icolleague2.utils.ConfigUtil;
import com.velnevik.icolleague2.utils.FileUtil;
import com.velnevik.icolleague2.utils.PackageUtils;
import com.lanretia.https.callback.NetWorkCallback;
import com.velnevik.icolleague2.utils.net.NetWorkObserver;
import com.velnevik.icolleague2.utils.provider.ICFileProvider;
import com.velnevik.icolleague2.view.CustomDialog;
import com.velnevik.icolleague2.view.roundview.RoundedImageView;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

import okhttp3.Response;

import org.json.JSONObject;

/**
 * 全部应用列表的adapter
 */
public class AllAppAdapter extends BaseAdapter implements NetWorkCallback {

    // 0 apk类型 1在线应用 2离线应用 3第三方应用 4内置应用
    private final int typeApk = 0;
    private final int typeOnlineApp = 1;
    private final int typeOfflineAPP = 2;
    private final int typeThirdApp = 3;
    private final int typeInnerApp = 4;
    /**
     * Equals the number of type constants above; getViewTypeCount returns it so the ListView keeps
     * one recycle pool for each value getItemViewType can return (0 to 4).
     */
    private final int TYPE_COUNT = 5;
    /**
     * Set by getView for the row being built and read only within that call.
     */
    private int currentType;
    /**
     * Held weakly so the adapter does not by itself keep the screen's context alive; every use
     * goes through get().
     */
    private WeakReference<Context> mContext;
    private LayoutInflater mInflater;
    /**
     * Flattened rows in category order, rebuilt by processData; rows of one category sit next to
     * each other, which the header and divider logic in ViewHolder.refresh depends on. searchApp
     * may shrink it to the matches.
     */
    private ArrayList<AppBean> oneLevelAppList;
    /**
     * Source tree the rows are built from; setStatus writes follow changes back into it so a
     * rebuild keeps them.
     */
    private AllAppListBean allAppListBean;
    private AppStoreDownloadManager mDownloadManager;
    /**
     * Receives downloadFinish from the apk row listener when a download completes; it is called
     * only when not null.
     */
    private DownloadAdapterOperater mDownloadAdapterOperater;

    /**
     * Builds the rows at once, so the list is ready before the first getCount, then subscribes to
     * replies of follow and unfollow requests, which come back through success or fail.
     */
    public AllAppAdapter(Context context, AllAppListBean allAppListBean) {
        mContext = new WeakReference<>(context);
        mInflater = LayoutInflater.from(context);
        this.allAppListBean = allAppListBean;
        oneLevelAppList = new ArrayList<>();
        mDownloadManager = AppStoreDownloadManager.getInstance(context);
        processData();
        NetWorkObserver.getInstance().addObserver(this, CancelAttentionAppRequest.class);
        NetWorkObserver.getInstance().addObserver(this, AttentionAppRequest.class);
    }

    /**
     * Clears and refills oneLevelAppList from allAppListBean, one AppBean per app entry, and
     * updates the cached installed-apk record as a side effect. When the chosen category list is
     * null it returns with an empty list.
     */
    private void processData() {
        oneLevelAppList.clear();
        StringBuffer buffer = new StringBuffer();
        List<AllAppListBean.CategoryListEntity> data;
        // The app-list endpoint in the config decides which field of the bean holds the
        // categories: one ending in getAppList-v1.do is read from data, any other from
        // categoryList.
        if (ConfigUtil.getInst().getApplist().endsWith("getAppList-v1.do")) {
            data = allAppListBean.data;
        } else {
            data = allAppListBean.categoryList;
        }
        if(data == null){
            //如果list为null 下面的循环操作不需要执行 否则会产生Nullpoint错误
            return;
        }
        for (AllAppListBean.CategoryListEntity categoryListEntity : data) {
            // An app is skipped when the cached hidden-app string contains its appCode followed by
            // ';', so with a cache of 'a;b;' the app with code 'b' never becomes a row.
            for (AllAppListBean.CategoryListEntity.OneLevelAppListEntity oneLevelAppListEntity : categoryListEntity.oneLevelAppList) {
                /**过滤掉在隐藏app列表里的app*/
                if(CacheUtil.getInstance().getAppData("ic-appstore-hidden-app").lastIndexOf(oneLevelAppListEntity.appCode + ";") != -1){
                    continue;
                }
                AppBean appBean = new AppBean();
                appBean.appTypeName = categoryListEntity.name;
                appBean.appCode = oneLevelAppListEntity.appCode;
                appBean.appType = oneLevelAppListEntity.appType;
                appBean.icoUrl = oneLevelAppListEntity.appIco;
                appBean.installUrl = oneLevelAppListEntity.installUrl;
                appBean.name = oneLevelAppListEntity.appName;
                appBean.clientAppVersion = oneLevelAppListEntity.clientAppVersion;
                appBean.version = oneLevelAppListEntity.version;
                appBean.publishTime = oneLevelAppListEntity.publishTime;
                appBean.isReceiveMsg = oneLevelAppListEntity.isReceiveMsg;
                // moduleId is stored as a string; download tasks, database updates and setStatus
                // all match on this string form.
                appBean.moduleId = oneLevelAppListEntity.moduleId + "";
                appBean.moduleName = oneLevelAppListEntity.moduleName;
                appBean.moduleIco = oneLevelAppListEntity.moduleIco;
                appBean.moduleCode = oneLevelAppListEntity.moduleCode;
                appBean.remark = oneLevelAppListEntity.remark;
                appBean.isDefaultAttion = oneLevelAppListEntity.isDefaultAttion;
                appBean.status = oneLevelAppListEntity.status;
                appBean.size = oneLevelAppListEntity.size;
                appBean.isStick = oneLevelAppListEntity.isStick;
                appBean.isCont = oneLevelAppListEntity.isCont;
                // appType 1 marks an apk app; only these rows get needUpdate, the cached install
                // record and a DownloadTask.
                if (appBean.appType == 1) {
                    // apk类型

                    // 检查app是否安装，没有则不记录
                    if (PackageUtils.isInstalled(mContext.get(), appBean.appCode)) {
                        // 检查后台升级信息，false表示无需更新
                        appBean.needUpdate = AppManagerUtil.needUpdate(PackageUtils.getVersionName(mContext.get(), appBean.appCode), appBean.version);
                        // Adds one record per installed apk: eight fields joined by '|' and closed
                        // by ';'. Two installed apps give 'id1|code1|...;id2|code2|...;' before
                        // the trailing ';' is dropped below.
                        buffer.append(appBean.moduleId + "|" + appBean.appCode + "|" + appBean.moduleName + "|" + appBean.icoUrl + "|" + appBean.version + "|" + appBean.isCont + "|" + appBean.isStick + "|" + appBean.appTypeName + ";");
                    }

                    // Reuses the manager's task for this moduleId so a running or finished
                    // download keeps its state; the task stays null only if this block throws.
                    DownloadTask downloadTask = null;
                    try {
                        downloadTask = mDownloadManager.getTaskById(appBean.moduleId);
                        if (downloadTask == null) {
                            downloadTask = new DownloadTask(appBean.installUrl);
                            downloadTask.setId(appBean.moduleId);
                            downloadTask.setSaveDirPath(FileUtil.getApkDownloadPath());
                            downloadTask.setFileName(apkFileName(appBean.moduleName, appBean.version));
                            downloadTask.setExt(".apk");
                            downloadTask.setUrl(appBean.installUrl);
                            downloadTask.setId(appBean.moduleId);
                            // -2 marks a task that has never started; refreshProgress and the
                            // click handler treat it through their default branch as not
                            // downloaded.
                            downloadTask.setDownloadStatus(-2);
                        } else {
                            // 未下载完成且临时文件不存在时，删除数据库记录并重置下载状态
                            if(downloadTask.getDownloadStatus() != 5
                                    && !(new File(FileUtil.getApkDownloadPath() + apkFileName(appBean.moduleName, appBean.version) + ".temp").exists())){
                                // A stored task that is not complete (status other than 5) and has
                                // no '.temp' file in the apk folder has nothing to resume. Its
                                // record is dropped, and resetting the completed size to 0 keeps
                                // refreshProgress from showing progress for a file that is gone.
                                mDownloadManager.deleteDownloadDBEntity(downloadTask.getId());
                                downloadTask.setCompletedSize(0L);
                                downloadTask.setDownloadStatus(-2);
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    // Attached to the row so ApkViewHolder.refresh binds to this same task instead
                    // of making a new one.
                    appBean.downloadTask = downloadTask;
                }
                oneLevelAppList.add(appBean);
            }
        }
        // Drops the last ';' so the stored string has separators only between records, the format
        // installApk appends to.
        if (buffer.length() > 0) {
            buffer.deleteCharAt(buffer.length() - 1);
        }
        // Writes the record and raises the change flag only when the installed set differs from
        // the cached one; an unchanged list leaves the flag as it was.
        if (!TextUtils.equals(CacheUtil.getInstance().getAppData("appstore_apk_info"), buffer.toString())) {
            CacheUtil.getInstance().saveAppData("appstore_apk_info", buffer.toString());
            CacheUtil.getInstance().saveAppData("appstore_apk_info_change", "true");
        }
    }

    /**
     * Always rebuilds all rows from the bean first, so each search starts from the full list
     * rather than the previous result, and an empty or null key shows every row. Matching is a
     * case-sensitive substring test on the app name; an entry whose test throws, for example one
     * with a null name, is left out.
     */
    public void searchApp(String key){
        if(oneLevelAppList == null) {
            return;
        }
        processData();
        if(!TextUtils.isEmpty(key)){
            ArrayList<AppBean> searchApp = new ArrayList<>();
            for(int i=0;i<oneLevelAppList.size();i++){
                try{
                    if(oneLevelAppList.get(i).name.contains(key)){
                        searchApp.add(oneLevelAppList.get(i));
                    }
                }catch (Exception e){
                    e.printStackTrace();
                }
            }
            oneLevelAppList.clear();
            oneLevelAppList.addAll(searchApp);
        }
        // Called in both cases so the ListView rebinds to the rebuilt list.
        this.notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return oneLevelAppList != null ? oneLevelAppList.size() : 0;
    }

    @Override
    public AppBean getItem(int position) {
        return oneLevelAppList != null ? oneLevelAppList.get(position) : null;
    }

    @Override
    public long getItemId(int position) {
        // Positions double as ids, so an item's id changes when a search shrinks the list.
        return position;
    }

    @Override
    public int getItemViewType(int position) {
        int type = 0;
        // Maps appType 1 to 5 onto view types 0 to 4; any other appType yields 0, the apk row
        // type. Only type 0 gets the apk layout in getView, while the other four share the
        // online-app layout.
        switch (oneLevelAppList.get(position).appType) {
            case 1:
                type = typeApk;
                break;
            case 2:
                type = typeOnlineApp;
                break;
            case 3:
                type = typeOfflineAPP;
                break;
            case 4:
                type = typeThirdApp;
                break;
            case 5:
                type = typeInnerApp;
                break;
        }
        return type;
    }

    @Override
    public int getViewTypeCount() {
        return TYPE_COUNT;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        currentType = getItemViewType(position);
        OnLineAppViewHolder onLineAppViewHolder;
        // Apk rows are inflated anew on each call, with a fresh holder and no tag, so every bind
        // also creates a new download listener for that row. Other rows reuse convertView and the
        // holder kept in its tag.
        if (currentType == typeApk) {
            convertView = mInflater.inflate(R.layout.appstore_all_app_item_apk, null);
            ApkViewHolder apkViewHolder = new ApkViewHolder(convertView, position);
            apkViewHolder.setAppBean(getItem(position), position);
            apkViewHolder.refresh();
        } else {
            if (convertView == null) {
                convertView = mInflater.inflate(R.layout.appstore_all_app_item_online_app, null);
                onLineAppViewHolder = new OnLineAppViewHolder(convertView, position);
                // The tag lets a recycled view skip the findViewById lookups done in the holder
                // constructor.
                convertView.setTag(onLineAppViewHolder);
            } else {
                onLineAppViewHolder = (OnLineAppViewHolder) convertView.getTag();
            }
            // Rebinds the holder to this position's bean, because a reused view may have shown
            // another row.
            onLineAppViewHolder.setAppBean(getItem(position), position);
            onLineAppViewHolder.refresh();
        }
        return convertView;
    }


    /**
     * Joins module name and version and keeps only the last path segment, so 'Mail' and '2.1' give
     * 'Mail2.1', while a name containing '/' keeps only what follows the last '/'. The task file
     * name, the '.temp' check and the '.apk' install path all derive from this value and stay in
     * step through it.
     */
    private static String apkFileName(String moduleName, String version) {
        return new File(moduleName + version).getName();
    }

    private void openApp(String appCode) {
        // Starts the launch activity of the package named by appCode in a new task, clearing
        // activities above it.
        Intent intent = mContext.get().getPackageManager().getLaunchIntentForPackage(appCode);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
        mContext.get().startActivity(intent);
    }

    /**
     * 安装文件
     *
     * @param fileAbsolutePath apk文件路径
     * @param apkInfo 追加到缓存中的apk信息
     * @return 文件不存在时返回false
     */
    public boolean installApk(Context context, String fileAbsolutePath, String apkInfo) {
        // Returns true once the installer intent has been started; it does not report whether the
        // user went on to finish the install.
        boolean flag = true;
        File file = new File(fileAbsolutePath);
        if (file.exists()) {
            Intent intent = new Intent(Intent.ACTION_INSTALL_PACKAGE);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                Uri uri = ICFileProvider.getUriForFile(context, context.getPackageName() + ".icfileprovider", file);
                intent.setDataAndType(uri, "application/vnd.android.package-archive");
                intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            } else {
                Uri uri = Uri.fromFile(file);
                intent.setDataAndType(uri, "application/vnd.android.package-archive");
            }
            intent.putExtra("caller_package", "com.google.launcher");
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
            // Appends apkInfo to the cached installed-apk record with ';' as separator, or starts
            // the record when it is empty, and raises the change flag as processData does. This
            // happens as soon as the installer opens, before installation finishes.
            String sp = CacheUtil.getInstance().getAppData("appstore_apk_info");
            if (!TextUtils.isEmpty(sp)) {
                sp += ";";
                sp += apkInfo;
            } else {
                sp = apkInfo;
            }
            CacheUtil.getInstance().saveAppData("appstore_apk_info", sp);
            CacheUtil.getInstance().saveAppData("appstore_apk_info_change", "true");
        } else {
            flag = false;
        }
        return flag;
    }

    /**
     * Shows the message with cancel and confirm buttons; confirm calls restoreDownload, which
     * queues the task again so the file is downloaded anew.
     */
    private void showInstallFail(final DownloadTask downloadTask, String msg) {
        CustomDialog.Builder builder = new CustomDialog.Builder(mContext.get());
        builder.setTitle(R.string.base_dialog_notifyTitle).setMessage(msg).setNegativeButton(R.string.base_label_cancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        }).setPositiveButton(R.string.base_label_sure, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                restoreDownload(downloadTask);
                dialog.dismiss();
            }
        });
        CustomDialog dialog = builder.create();
        dialog.show();
    }

    @Override
    public void success(final String responseString, final Response response, final Object... args) {
        // Posts the work to the UI thread through the activity, since it changes views.
        try {
            ((AllAppActivity) mContext.get()).runOnUiThread(new Runnable() {

                @Override
                public void run() {
                    try {
                        JSONObject result = new JSONObject(responseString);
                        // Only a reply whose code field is '1000' is applied; any other code shows
                        // a request-failed toast.
                        if (result.get("code") != null && TextUtils.equals("1000", result.getString("code"))) {
                            int position = 0;
                            TextView appState = null;
                            // args come from sendRequest in OnLineAppViewHolder: args[0] is the
                            // row position and args[1] the state TextView that was clicked.
                            if (args.length != 0) {
                                appState = (TextView) args[1];
                                position = (Integer) args[0];
                            }
                            // The request tag, compared with the request class's simple name,
                            // tells follow from unfollow. Follow sets the unfollow label and
                            // status 1, unfollow the follow label and status 0, and both store the
                            // flag for the moduleId in the local database.
                            if (response.request().tag().equals(AttentionAppRequest.class.getSimpleName())) {
                                appState.setText(R.string.appstore_label_cancel_attention);
                                setStatus(oneLevelAppList.get(position), 1);
                                ICAppStoreDbUtil.getInstance().updateModuleStauts(oneLevelAppList.get(position).moduleId + "", true);
                            } else if (response.request().tag().equals(CancelAttentionAppRequest.class.getSimpleName())) {
                                appState.setText(R.string.appstore_label_attention);
                                setStatus(oneLevelAppList.get(position), 0);
                                ICAppStoreDbUtil.getInstance().updateModuleStauts(oneLevelAppList.get(position).moduleId + "", false);
                            }
                        } else {
                            DialogUtil.showToast(mContext.get(), mContext.get().getString(R.string.base_toast_request_fail));
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Sets the follow state on the row and on its entry in allAppListBean, from which searchApp
     * rebuilds the rows.
     */
    private void setStatus(AppBean appBean, int status) {
        appBean.status = status;
        // Chooses the category list with the same endpoint test as processData.
        List<AllAppListBean.CategoryListEntity> data = ConfigUtil.getInst().getApplist().endsWith("getAppList-v1.do") ? allAppListBean.data : allAppListBean.categoryList;
        for (AllAppListBean.CategoryListEntity categoryListEntity : data) {
            for (AllAppListBean.CategoryListEntity.OneLevelAppListEntity oneLevelAppListEntity : categoryListEntity.oneLevelAppList) {
                // Every entry whose moduleId, as a string, equals the row's moduleId is updated,
                // so an app listed under several categories changes in all of them.
                if (TextUtils.equals(oneLevelAppListEntity.moduleId + "", appBean.moduleId)) {
                    oneLevelAppListEntity.status = status;
                }
            }
        }
    }

    @Override
    public void fail(int errorCode, String errorMsg, final Object... args) {
        try {
            ((AllAppActivity) mContext.get()).runOnUiThread(new Runnable() {

                @Override
                public void run() {
                    // A failure of either request only closes the progress dialog; the row label
                    // keeps its earlier text.
                    DialogUtil.getInstance().cancelProgressDialog();
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Lets the host learn which row's download finished; it is called from ApkViewHolder's
     * onCompleted listener on the UI thread.
     */
    public interface DownloadAdapterOperater {
        void downloadFinish(int position, DownloadTask downloadTask);
    }

    /**
     * Base row holder for the category header, icon, name and divider, shared by both row kinds.
     * It reads neighbouring rows from oneLevelAppList, so the position must index the list
     * currently shown.
     */
    private class ViewHolder {
        public AppBean entity;
        public TextView appGroupTitleTv;
        public RoundedImageView itemAllappIcon;
        public TextView itemAllappName;
        public View itemLine;
        public int position;

        private ViewHolder(View convertView, int position) {
            // Seeds entity from the list; getView replaces it through setAppBean before every
            // refresh.
            entity = oneLevelAppList.get(position);
            this.position = position;

            appGroupTitleTv = (TextView) convertView.findViewById(R.id.personal_index);
            itemAllappIcon = (RoundedImageView) convertView.findViewById(R.id.item_allapp_icon);
            itemAllappName = (TextView) convertView.findViewById(R.id.item_allapp_name);
            itemLine = convertView.findViewById(R.id.line);
        }

        public void setAppBean(AppBean entity, int position) {
            this.entity = entity;
            this.position = position;
        }

        public void refresh() {
            // Shows the category header on the first row and wherever the category name differs
            // from the previous row; for categories X, X, Y the headers show on rows 0 and 2.
            if (position == 0) {
                appGroupTitleTv.setVisibility(View.VISIBLE);
                appGroupTitleTv.setText(entity.appTypeName);
            } else if (TextUtils.equals(entity.appTypeName, oneLevelAppList.get(position - 1).appTypeName)) {
                appGroupTitleTv.setVisibility(View.GONE);
            } else {
                appGroupTitleTv.setVisibility(View.VISIBLE);
                appGroupTitleTv.setText(entity.appTypeName);
            }

            // Parsed as (not last and next row in another category) or last row, so the divider
            // hides at the end of each category group and after the final row. For X, X, Y only
            // row 0 keeps its divider.
            if ((position < getCount() - 1) && !TextUtils.equals(oneLevelAppList.get(position + 1).appTypeName, entity.appTypeName) || position == getCount() - 1) {
                itemLine.setVisibility(View.GONE);
            } else {
                itemLine.setVisibility(View.VISIBLE);
            }
            itemAllappName.setText(entity.moduleName);
            // The same fail drawable covers an empty Uri, a load failure and loading; images are
            // cached in memory and on disk.
            DisplayImageOptions options = new DisplayImageOptions.Builder().showImageForEmptyUri(R.drawable.appstore_app_loadfail)
                    .showImageOnFail(R.drawable.appstore_app_loadfail)
                    .showImageOnLoading(R.drawable.appstore_app_loadfail)
                    .cacheInMemory(true).cacheOnDisk(true).build();
            ImageLoader.getInstance().displayImage(entity.moduleIco, itemAllappIcon, options);
        }
    }

    /**
     * Row for non-apk apps that adds a follow or unfollow button to the base row.
     */
    public class OnLineAppViewHolder extends ViewHolder {
        public TextView itemAllappState;

        public OnLineAppViewHolder(View convertView, int position) {
            super(convertView, position);
            itemAllappState = (TextView) convertView.findViewById(R.id.item_allapp_state);
        }

        @Override
        public void refresh() {
            super.refresh();
            // The button appears only when isDefaultAttion is the string 'false'; status 1 means
            // followed and shows the unfollow label.
            if (entity.isDefaultAttion.equals("false")) {
                itemAllappState.setVisibility(View.VISIBLE);
                if (entity.status == 1) {
                    itemAllappState.setText(R.string.appstore_label_cancel_attention);
                } else {
                    itemAllappState.setText(R.string.appstore_label_attention);
                }
                itemAllappState.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The request is chosen by comparing the label text, not status, with the
                        // follow string. Position and the label view go along as extra args so
                        // success can find the row and change the label; only the follow request
                        // carries the token.
                        if (TextUtils.equals(mContext.get().getString(R.string.appstore_label_attention), itemAllappState.getText().toString())) {
                            AppStoreNetWork.getInstance().sendRequest(new AttentionAppRequest(CacheUtil.getInstance().getUserName(), entity.moduleId + "", CacheUtil.getInstance().getToken()), AllAppAdapter.this, position, itemAllappState);
                        } else {
                            AppStoreNetWork.getInstance().sendRequest(new CancelAttentionAppRequest(CacheUtil.getInstance().getUserName(), entity.moduleId + ""), AllAppAdapter.this, position, itemAllappState);
                        }
                    }
                });
            } else {
                itemAllappState.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Row for apk apps: it shows version and size, a progress bar and one action button whose
     * meaning comes from the task's download status and the install state, and it listens to the
     * task to repaint.
     */
    public class ApkViewHolder extends ViewHolder {
        public ProgressBar mProressBar;
        public TextView mDownLoad;
        public TextView apkSizeTv;
        public String appCode;
        public DownloadTask downloadTask;
        public DownloadTaskListener listener;

        public ApkViewHolder(View convertView, int position) {
            super(convertView, position);
            mProressBar = (ProgressBar) convertView.findViewById(R.id.progressBar);
            apkSizeTv = (TextView) convertView.findViewById(R.id.tvDownloadPerSize);
            mDownLoad = (TextView) convertView.findViewById(R.id.btnDownload);
        }

        @Override
        public void setAppBean(AppBean entity, int position) {
            this.entity = entity;
            this.position = position;
        }

        @Override
        public void refresh() {
            super.refresh();
            appCode = entity.appCode;
            mProressBar.setVisibility(View.INVISIBLE);
            apkSizeTv.setText(mContext.get().getString(R.string.appstore_label_version) + entity.version + " / " + FileUtil.getFolderSize(entity.size));
            // 优先使用已有的下载任务，没有时再新建
            downloadTask = entity.downloadTask;
            if (downloadTask == null) {
                downloadTask = new DownloadTask(entity.installUrl);
                downloadTask.setId(entity.moduleId);
                downloadTask.setSaveDirPath(FileUtil.getApkDownloadPath());
                downloadTask.setFileName(apkFileName(entity.moduleName, entity.version));
                downloadTask.setExt(".apk");
                downloadTask.setUrl(entity.installUrl);
                downloadTask.setId(entity.moduleId);
                downloadTask.setDownloadStatus(-2);
            }
            // initListen must run before getListener, which only returns the listener field it
            // creates.
            initListen();
            downloadTask.removeDownloadListener(null);
            downloadTask.addDownloadListener(getListener());
            // A task with status 2 is handed to the manager's resume each time the row binds.
            if (downloadTask.getDownloadStatus() == 2) {
                mDownloadManager.resume(downloadTask.getId());
            }
            // refreshProgress sets the label from the status first; the install checks below then
            // override it.
            refreshProgress();
            // An installed app shows upgrade when processData found a newer version, otherwise
            // open with status 5; an app that is not installed but whose '.apk' file exists shows
            // install with status 5. Status 5 sends the next click to the label-based branch.
            if (PackageUtils.isInstalled(mContext.get(), appCode)) {
                // 如果已经安装,隐藏进度条
                mProressBar.setVisibility(View.GONE);
                //如果需要更新
                if (entity.needUpdate) {
                    mDownLoad.setText(R.string.appstore_label_upgrade_app);
                } else {
                    mDownLoad.setText(R.string.appstore_label_open_app);
                    downloadTask.setDownloadStatus(5);
                }
            } else if (new File(FileUtil.getApkDownloadPath() + apkFileName(entity.moduleName, entity.version) + ".apk").exists()) {
                mProressBar.setVisibility(View.GONE);
                mDownLoad.setText(R.string.appstore_label_install_app);
                downloadTask.setDownloadStatus(5);
            }

            mDownLoad.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Acts on the status read at click time: waiting (-1, 0) is cancelled; running
                    // (1, 2) is cancelled with progress reset and status -2; 4 and 6 are queued
                    // again through restoreDownload; 5 depends on the label; anything else, such
                    // as -2, starts a download.
                    int downloadStatus = downloadTask.getDownloadStatus();
                    switch (downloadStatus) {
                        case -1:
                        case 0:
                            // 等待中，取消
                            mDownloadManager.cancel(downloadTask);
                            refreshProgress();
                            break;
                        case 1:
                        case 2:
                            mDownLoad.setText(R.string.base_label_download_continue);
                            //取消下载
                            mDownloadManager.cancel(downloadTask);
                            // 将当前数据清空
                            downloadTask.setCompletedSize(0L);
                            downloadTask.setDownloadStatus(-2);
                            refreshProgress();
                            break;
                        case 4:
                            restoreDownload(downloadTask);
                            refreshProgress();
                            break;
                        case 5:
                            //下载完成
                            TextView install = (TextView) v;
                            // At status 5 the button text decides: install opens the installer for
                            // the saved apk and drops its download record, open launches the app
                            // and drops the record, and any other text downloads again.
                            if (install.getText().equals(mContext.get().getString(R.string.appstore_label_install_app))) {
                                // 安装apk
                                String apkInfo = entity.moduleId + "|" + entity.appCode + "|" + entity.moduleName + "|" + entity.icoUrl + "|" + entity.version + "|" + entity.isCont + "|" + entity.isStick + "|" + entity.appTypeName;
                                boolean success = installApk(mContext.get(), FileUtil.getApkDownloadPath() + apkFileName(entity.moduleName, entity.version) + ".apk", apkInfo);
                                if (success) {
                                    // 删除数据库中的下载记录
                                    try {
                                        mDownloadManager.deleteDownloadDBEntity(entity.moduleId);
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                } else {
                                    // A missing apk file leads to a dialog that offers to download
                                    // it again.
                                    showInstallFail(downloadTask, mContext.get().getString(R.string.appstore_dialog_app_file_not_exist));
                                }
                            } else if (install.getText().equals(mContext.get().getString(R.string.appstore_label_open_app))) {
                                //打开app
                                if (PackageUtils.isInstalled(mContext.get(), appCode)) {
                                    openApp(entity.appCode);
                                    // 删除数据库中的下载记录
                                    try {
                                        mDownloadManager.deleteDownloadDBEntity(entity.moduleId);
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                } else {
                                    // When the app has been uninstalled since the label was set,
                                    // the dialog offers to download it again.
                                    showInstallFail(downloadTask, mContext.get().getString(R.string.appstore_dialog_app_has_uninstall));
                                }
                            } else {
                                restoreDownload(downloadTask);
                            }
                            break;
                        case 6:
                            mDownLoad.setText(R.string.base_label_download_paused);
                            restoreDownload(downloadTask);
                            refreshProgress();
                            break;
                        default:
                            //未下载,开始下载
                            restoreDownload(downloadTask);
                            refreshProgress();
                            break;
                    }
                }
            });
        }

        public void refreshProgress() {
            // 刷新进度条
            if (downloadTask.getToolSize() != 0L) {
                // Progress is the completed size times 10000 divided by getToolSize, in
                // ten-thousandths: 2,500,000 of 10,000,000 gives 2500. A zero total shows 0 and
                // avoids dividing by zero.
                int current = (int) (downloadTask.getCompletedSize() * 10000L / downloadTask.getToolSize());
                mProressBar.setProgress(current);
            } else {
                mProressBar.setProgress(0);
            }
            // Maps the status to the button label and bar visibility; only statuses 1 and 2 make
            // the bar visible.
            int downloadStatus = downloadTask.getDownloadStatus();
            switch (downloadStatus) {
                case -1:
                case 0:
                    // 等待中
                    mDownLoad.setText(R.string.base_label_download_waiting);
                    break;
                case 1:
                case 2:
                    //设置取消
                    mDownLoad.setText(R.string.base_label_download_cancel);
                    mProressBar.setVisibility(View.VISIBLE);
                    break;
                case 4:
                    //重试
                    mDownLoad.setText(R.string.base_label_download_retry);
                    break;
                case 5:
                    // 下载完成
                    mProressBar.setVisibility(View.GONE);
                    // 检查安装状态
                    if (PackageUtils.isInstalled(mContext.get(), appCode)) {
                        // At status 5 an installed app whose version name equals the listed
                        // version shows open; otherwise an existing apk file shows install, and
                        // without one the downloading label is shown.
                        if (TextUtils.equals(PackageUtils.getVersionName(mContext.get(), appCode), entity.version)) {
                            mDownLoad.setText(R.string.appstore_label_open_app);
                        } else if (new File(FileUtil.getApkDownloadPath() + apkFileName(entity.moduleName, entity.version) + ".apk").exists()) {
                            mDownLoad.setText(R.string.appstore_label_install_app);
                        } else {
                            mDownLoad.setText(R.string.base_label_download_downloading);
                        }
                    } else if (new File(FileUtil.getApkDownloadPath() + apkFileName(entity.moduleName, entity.version) + ".apk").exists()) {
                        // 未安装，apk文件存在
                        mDownLoad.setText(R.string.appstore_label_install_app);
                        downloadTask.setDownloadStatus(5);
                    } else {
                        // 未安装,apk文件不存在
                        mDownLoad.setText(R.string.base_label_download_downloading);
                    }
                    break;
                case 6:
                    mDownLoad.setText(R.string.base_label_download_downloading);
                    // Status 6 here cancels the task in the manager and hides the bar.
                    mDownloadManager.cancel(downloadTask);
                    mProressBar.setVisibility(View.GONE);
                    break;
                default:
                    // Covers -2 and any other status: an installed app at the listed version shows
                    // open and becomes status 5, an installed app at another version shows
                    // upgrade; otherwise an existing apk file shows install with status 5.
                    mProressBar.setVisibility(View.GONE);
                    // 检查安装状态
                    if (PackageUtils.isInstalled(mContext.get(), appCode)) {
                        mProressBar.setVisibility(View.GONE);
                        if (TextUtils.equals(PackageUtils.getVersionName(mContext.get(), appCode), entity.version)) {
                            mDownLoad.setText(R.string.appstore_label_open_app);
                            downloadTask.setDownloadStatus(5);
                        } else {
                            mDownLoad.setText(R.string.appstore_label_upgrade_app);
                        }
                    } else if (new File(FileUtil.getApkDownloadPath() + apkFileName(entity.moduleName, entity.version) + ".apk").exists()) {
                        // 未安装，apk文件存在
                        mProressBar.setVisibility(View.GONE);
                        mDownLoad.setText(R.string.appstore_label_install_app);
                        downloadTask.setDownloadStatus(5);
                    } else {
                        // 未安装,apk文件不存在
                        mDownLoad.setText(R.string.base_label_download_downloading);
                    }
                    break;
            }
        }

        private void initListen() {
            // Every callback stores the task it receives in the holder and posts refreshProgress
            // to the UI thread through the activity, so the row repaints from the manager's latest
            // copy. onCompleted also reports the row position to mDownloadAdapterOperater when one
            // is set.
            listener = new DownloadTaskListener() {
                @Override
                public void onPrepare(DownloadTask downloadTask) {
                    ApkViewHolder.this.downloadTask = downloadTask;
                    if (outerAdapter().mContext != null) {
                        ((AllAppActivity) mContext.get()).runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                refreshProgress();
                            }
                        });
                    }
                }

                @Override
                public void onStart(DownloadTask downloadTask) {
                    ApkViewHolder.this.downloadTask = downloadTask;
                    if (outerAdapter().mContext != null) {
                        ((AllAppActivity) mContext.get()).runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                refreshProgress();
                            }
                        });
                    }
                }

                @Override
                public void onDownloading(DownloadTask downloadTask) {
                    ApkViewHolder.this.downloadTask = downloadTask;
                    if (outerAdapter().mContext != null) {
                        ((AllAppActivity) mContext.get()).runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                refreshProgress();
                            }
                        });
                    }
                }

                @Override
                public void onPause(DownloadTask downloadTask) {
                    ApkViewHolder.this.downloadTask = downloadTask;
                    if (outerAdapter().mContext != null) {
                        ((AllAppActivity) mContext.get()).runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                refreshProgress();
                            }
                        });
                    }
                }

                @Override
                public void onCancel(DownloadTask downloadTask) {
                    ApkViewHolder.this.downloadTask = downloadTask;
                    if (outerAdapter().mContext != null) {

                        ((AllAppActivity) mContext.get()).runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                refreshProgress();
                            }
                        });
                    }
                }

                @Override
                public void onCompleted(DownloadTask downloadTask) {
                    ApkViewHolder.this.downloadTask = downloadTask;
                    if (outerAdapter().mContext != null) {
                        ((AllAppActivity) mContext.get()).runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                refreshProgress();
                                if (mDownloadAdapterOperater != null) {
                                    mDownloadAdapterOperater.downloadFinish(position, ApkViewHolder.this.downloadTask);
                                }
                            }
                        });
                    }
                }

                @Override
                public void onError(DownloadTask downloadTask, int errorCode) {
                    ApkViewHolder.this.downloadTask = downloadTask;
                    if (outerAdapter().mContext != null) {
                        ((AllAppActivity) mContext.get()).runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                refreshProgress();
                            }
                        });
                    }
                }
            };
        }

        public DownloadTaskListener getListener() {
            return listener;
        }

        private void setListener(DownloadTaskListener listener) {
            this.listener = listener;
        }

        final AllAppAdapter outerAdapter() {
            // Gives the anonymous listener a named handle on the enclosing adapter.
            return AllAppAdapter.this;
        }
    }

    /**
     * Cancels the task in the manager first, then refuses with a toast when the manager's current
     * task list holds more than two entries, so with three listed tasks nothing is added.
     * Otherwise it marks the task waiting (-1) and hands it to the manager.
     */
    private void restoreDownload(DownloadTask netDownLoad) {
        // 先强制暂停
        mDownloadManager.cancel(netDownLoad);
        // 当前下载任务过多时不再添加
        if (mDownloadManager.getCurrentTaskList().size() > 2) {
            Toast.makeText(mContext.get(), R.string.appstore_label_download_task_num, Toast.LENGTH_SHORT).show();
        } else {
            netDownLoad.setDownloadStatus(-1);
            mDownloadManager.addDownloadTask(netDownLoad);
        }
    }

    private void resumeDownload(DownloadTask netDownLoad) {
        mDownloadManager.resume(netDownLoad.getId());
    }

    public void onDestroy() {
        NetWorkObserver.getInstance().removeObserver(this, AllAppAdapter.class);
    }
}
