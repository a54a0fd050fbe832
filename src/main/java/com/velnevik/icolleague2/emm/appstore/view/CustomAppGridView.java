/*
 * Shows the user's own apps as a grid with a header, a collapse/expand toggle, an edit mode for
 * uninstalling or unfollowing, and a blank last tile that opens the app store. On construction it
 * builds the list from the cached app-store data through getMyAppList, shows it through
 * getAdapterList, and then calls requestAppList. requestAppList fetches the server list, brings
 * each app's status in line with what is installed on the device, saves the result to the cache,
 * and rebuilds the grid through updateMyAppData. allDatas, isExpand and the adapter's delete flag
 * are the state shared by the click listeners, the network callbacks and the list builders.
 * refreshData styles the header from a JSON object and skips objects whose content has not
 * changed.
 */
package com.velnevik.icolleague2.emm.appstore.view;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lanretia.appstore.EMMAppStoreUtil;
import com.lanretia.appstore.callback.AppStoreBaseCallback;
import com.lanretia.appstore.entity.AppType;
import com.lanretia.appstore.response.AppStoreListResponse;
import com.lanretia.appstore.utils.AppStoreDataUtil;
import com.lanretia.base.entity.App;
import com.lanretia.base.util.EMMInitSettingUtil;
import com.lanretia.base.util.EMMLoginDataUtil;
import com.lanretia.base.util.EMMNetConnectUtil;
import com.lanretia.base.util.PackageUtil;
import com.lanretia.base.util.VirtualAppPackageUtil;
import com.lanretia.https.entity.EMMBaseResponse;
import com.lanretia.log.DebugLogger;
import com.velnevik.icolleague2.baseutil.DialogUtil;
import com.velnevik.icolleague2.emm.appstore.R;
import com.velnevik.icolleague2.emm.appstore.activity.EMMICAppStoreActivity;
import com.velnevik.icolleague2.emm.appstore.adapter.EMMAppMyGridViewAdapter;
import com.velnevik.icolleague2.emm.appstore.fragment.EMMICMyAppFragment;
import com.velnevik.icolleague2.emm.appstore.util.AppComparator;
import com.velnevik.icolleague2.emm.browser.util.EMMBrowserUtil;
import com.velnevik.icolleague2.emmmine.util.EMMDialog;
import com.velnevik.icolleague2.emmmine.util.EMMScoreUtils;
import com.velnevik.icolleague2.emmmine.util.EMMThirdpartAppUtil;
import com.velnevik.icolleague2.emmmine.util.VirtualAppInstallUtil;
import com.velnevik.icolleague2.utils.CacheUtil;
import com.velnevik.icolleague2.utils.MD5Util;
import com.velnevik.icolleague2.view.CustomGridView;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

/**
 * @类描述：我的应用gridview
 */
public class CustomAppGridView extends LinearLayout {
    /**
     * The grid reports touches outside any item through a listener, which initListener uses to
     * leave edit mode.
     */
    private CustomGridView baseAppGridView;
    /**
     * Holds the list currently shown and the delete-mode flag, which switches item clicks from
     * opening an app to removing it.
     */
    private EMMAppMyGridViewAdapter gridViewAdapter;
    private LinearLayout contentLayout;
    /**
     * Full result of getMyAppList, including the blank last entry; when collapsed, the adapter
     * gets a subList view backed by this list rather than a separate copy.
     */
    private List<App> allDatas = new ArrayList<>();
    /**
     * When false, at most the first five entries of allDatas are shown; getAdapterList resets it
     * to false when there are too few entries to need expanding.
     */
    private boolean isExpand;
    //最小点击事件
    public static final int MIN_CLICK_DELAY_TIME = 2000;
    //上次点击时间
    private long lastClickTime = 0;
    private TextView mTitleTv,mMoreTv;
    private ImageView mOperateIv;
    /**
     * MD5 of the last JSON applied by refreshData; an identical hash means the header is already
     * up to date.
     */
    private String contentMd5;

    /**
     * Every constructor calls initView, so each instance inflates its layout and starts a network
     * request.
     */
    public CustomAppGridView(Context context) {
        super(context);
        initView();
    }

    public CustomAppGridView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    public CustomAppGridView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initView();
    }

    /**
     * The views are looked up before the lists are built because getAdapterList sets the
     * visibility of mOperateIv. The grid first shows cached data, and requestAppList then replaces
     * it when the server answers.
     */
    private void initView() {
        LayoutInflater inflater = LayoutInflater.from(getContext());
        View view = inflater.inflate(R.layout.appstore_custom_app_grid_view, null);
        addView(view);
        baseAppGridView = view.findViewById(R.id.myapp_gv);
        contentLayout = view.findViewById(R.id.content_layout);
        mOperateIv = view.findViewById(R.id.operate_iv);
        // Looked up on this layout rather than on the inflated view; this finds the view because
        // the inflated view was added as a child just above.
        mTitleTv = findViewById(R.id.title_tv);
        mMoreTv = findViewById(R.id.more_tv);
        allDatas = getMyAppList();
        gridViewAdapter = new EMMAppMyGridViewAdapter(getContext(), getAdapterList());
        baseAppGridView.setAdapter(gridViewAdapter);
        baseAppGridView.setVisibility(View.VISIBLE);
        initListener();
        requestAppList();
    }

    private void initListener() {
        mOperateIv.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if(gridViewAdapter != null){
                    // getAdapterList runs before the icon is chosen and may set isExpand back to
                    // false, so the icon follows the final state rather than the toggled one.
                    isExpand = !isExpand;
                    gridViewAdapter.setAppList(getAdapterList());
                    if(isExpand){
                        mOperateIv.setImageResource(R.drawable.appstore_arrow_up);
                    }else{
                        mOperateIv.setImageResource(R.drawable.appstore_arrow_down);
                    }
                }
            }
        });
        contentLayout.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                // Tapping the empty content area leaves edit mode, in the same way as touching
                // outside an item in the grid.
                if (gridViewAdapter != null && gridViewAdapter.isShowDelete()) {
                    closeAppEditState();
                }
            }
        });

        //out of valid position,but int this exclude add_app_btn
        baseAppGridView.setmTouchInvalidPosListener(new CustomGridView.OnClickInvalidPositionListener() {
            @Override
            public boolean clickInvalidPosition(int motionEvent) {
                // A touch outside any grid item closes edit mode when it is active.
                if (gridViewAdapter != null && gridViewAdapter.isShowDelete()) {
                    closeAppEditState();
                }
                return false;
            }
        });
        //进入编辑状态
        baseAppGridView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            public boolean onItemLongClick(AdapterView<?> arg0, View view, int position, long id) {
                // Edit mode starts only on a real app (non-empty app code) and only when every
                // entry is visible: expanded, or fewer than six entries. Example: eight entries
                // collapsed show five, so a long press does nothing.
                if (!TextUtils.isEmpty(gridViewAdapter.getItem(position).getAppcode())&&(isExpand||allDatas.size()<6)) {
                    try {
                        // Removes the blank add tile from the end so it is not shown while
                        // deleting; the adapter then gets the full allDatas. The catch covers an
                        // empty list, where get(-1) throws.
                        if (TextUtils.isEmpty(allDatas.get(allDatas.size() - 1).getAppcode())) {
                            allDatas.remove(allDatas.size() - 1);
                            gridViewAdapter.setAppList(allDatas);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    if (!gridViewAdapter.isShowDelete()) {
                        gridViewAdapter.setIsShowDelete(true);
                    }
                }
                // Returning true consumes the long press, so no item click follows it.
                return true;
            }
        });
        // 我的应用和添加按钮的点击事件
        baseAppGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The last position with an empty app code is the add tile, and it opens the app
                // store screen.
                if (gridViewAdapter.getCount() - 1 == position && TextUtils.isEmpty(gridViewAdapter.getItem(position).getAppcode())) {
                    Intent intent = new Intent(getContext(), EMMICAppStoreActivity.class);
                    getContext().startActivity(intent);
                } else {
                    App app = gridViewAdapter.getItem(position);
                    if (gridViewAdapter.isShowDelete()) {
                        // In edit mode, apps with ifollow "1" cannot be removed. Publish type "1"
                        // gets the uninstall dialog and every other type gets the unfollow dialog.
                        if (!app.getIfollow().equals("1")) {
                            if (app.getPublishtype().equals("1")) {
                                // 卸载
                                showAppDeleteDialog(app, false);
                            } else {
                                // 取消关注
                                showAppDeleteDialog(app, true);
                            }
                        }
                    } else {
                        // Outside edit mode the app opens according to its publish type: "1" as a
                        // third-party app, "7" as an independent app, "4" as a plugin, "6" as an
                        // extend app, and anything else as a light app.
                        if (app.getPublishtype().equals("1")) {
                            // 打开应用
                            EMMThirdpartAppUtil.openThirdpartApp(getContext(), app, null);
                        } else if (app.getPublishtype().equals("7")) {
                            EMMThirdpartAppUtil.openIndependentApp(getContext(), app);
                        } else {
                            long currentTime = Calendar.getInstance().getTimeInMillis();
                            // Only the last three kinds are debounced. Example: taps at 1000 ms
                            // and 2500 ms differ by 1500, which is not more than 2000, so the
                            // second tap is ignored.
                            if (currentTime - lastClickTime > MIN_CLICK_DELAY_TIME) {
                                lastClickTime = currentTime;
                                if (app.getPublishtype().equals("4")) {
                                    EMMBrowserUtil.openPluginApp(getContext(), app);
                                } else if (app.getPublishtype().equals("6")) {
                                    EMMThirdpartAppUtil.openExtendApp(getContext(), app, null);
                                }else {
                                    EMMBrowserUtil.openLightApp(getContext(), app);
                                }
                            }
                        }
                    }
                }
            }
        });
    }

    /**
     * 点击退出编辑状态
     *
     * @return
     */
    private boolean closeAppEditState() {
        // Puts the blank add tile back when every entry is visible, meaning expanded or fewer than
        // five entries, and the last entry is not already blank. Example: four apps plus the tile
        // make five entries, a long press removes the tile, and closing sees four entries and
        // re-adds it. Returns true only if delete mode was on.
        boolean isHaveRemove = false;
        try {
            App app = allDatas.get(allDatas.size() - 1);
            if ((isExpand||allDatas.size()<5)&&!TextUtils.isEmpty(app.getAppcode())) {
                    App leastApp = new App();
                    allDatas.add(leastApp);
                    gridViewAdapter.setAppList(allDatas);
            }
        } catch (Exception e) {
            // Reached when allDatas is empty and get(-1) throws; delete mode is still cleared
            // below.
            e.printStackTrace();
        }
        if (gridViewAdapter != null && gridViewAdapter.isShowDelete()) {
            gridViewAdapter.setIsShowDelete(false);
            isHaveRemove = true;
        }

        return isHaveRemove;
    }

    /**
     * Applies header settings from JSON. The hash is stored before any field is applied, so a
     * later call with the same content returns early even if this call failed part way. Any
     * exception, such as a bad color string or a wrong value type, is swallowed, and the fields
     * set before it stay applied.
     */
    public void refreshData(JSONObject jsonObject){
        try {
            if (jsonObject == null) {
                return;
            }
            String md5 = MD5Util.MD5(jsonObject.toString());
            if(TextUtils.equals(md5,contentMd5)){
                return;
            }
            contentMd5 = MD5Util.MD5(jsonObject.toString());
            // Without a "title" key the title is hidden.
            if(jsonObject.has("title")){
                mTitleTv.setVisibility(View.VISIBLE);
                mTitleTv.setText(jsonObject.getString("title"));
            }else{
                mTitleTv.setVisibility(View.GONE);
            }
            if(jsonObject.has("titleColor")){
                // Color.parseColor throws IllegalArgumentException on an unknown format, and the
                // catch below ends the rest of the styling.
                mTitleTv.setTextColor(Color.parseColor(jsonObject.getString("titleColor")));
            }
            // Without a "more" key, mMoreTv keeps whatever visibility it had before; it is not
            // hidden. When the key is present, the link opens the app store.
            if(jsonObject.has("more")){
                mMoreTv.setVisibility(View.VISIBLE);
                JSONObject more = jsonObject.getJSONObject("more");
                if(more.has("textColor")){
                    mMoreTv.setTextColor(Color.parseColor(more.getString("textColor")));
                }
                if(more.has("title")){
                    mMoreTv.setText(more.getString("title"));
                }
                mMoreTv.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(getContext(), EMMICAppStoreActivity.class);
                        getContext().startActivity(intent);
                    }
                });
            }
        } catch (Exception e) {}
    }

    /**
     * 返回适配器展示的应用列表
     *
     * @return
     */
    private List<App> getAdapterList() {
        // Collapsed with more than five entries, the first five are shown and the toggle appears;
        // with five or fewer, all are shown and the toggle is hidden. The blank tile counts toward
        // these sizes. Example: seven apps plus the tile give eight entries, so five are shown.
        List<App> list = new ArrayList<>();
       if(!isExpand){
           if(allDatas!=null&&allDatas.size()>5){
               list =  allDatas.subList(0,5);
               mOperateIv.setVisibility(View.VISIBLE);
           }else{
               list = allDatas;
               mOperateIv.setVisibility(View.GONE);
           }
       }else{
           // Expanded with fewer than five entries, the view drops back to the collapsed state and
           // hides the toggle, but the whole list is still returned.
           if(allDatas!=null&&allDatas.size()<5){//如果list小于5，则操作按钮隐藏
               isExpand = false;
               mOperateIv.setImageResource(R.drawable.appstore_arrow_down);
               mOperateIv.setVisibility(View.GONE);
           }
           list = allDatas;
       }
        return list;
    }

    /**
     * 显示删除的对话框
     *
     * @param appInfo
     */
    public void showAppDeleteDialog(final App appInfo, final boolean isCancelFollow) {
        StringBuilder sb = new StringBuilder();
        String button = null;
        if (isCancelFollow) {
            sb.append(getContext().getString(R.string.is_unstar));
            button = getContext().getString(R.string.confirm);
        } else {
            sb.append(getContext().getString(R.string.is_uninstall));
            button = getContext().getString(R.string.goto_uninstall);
        }
        // The message is the localized question followed by the app name and a question mark.
        sb.append(appInfo.getAppname()).append("?");

        EMMDialog.showActionDialog(getContext(), sb.toString(), getContext()
                        .getString(R.string.cancel), button,
                new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                }, new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Uninstalling only starts the package removal by app code; this dialog
                        // does not change allDatas.
                        if ("1".equals(appInfo.getPublishtype())) {
                            PackageUtil.unInstallApk(getContext(), appInfo.getAppcode());
                        } else {
                            cancelAttentionLightAppTask(appInfo);
                        }
                        dialog.dismiss();
                    }
                });

    }
    /**
     * 取消关注
     */
    public void cancelAttentionLightAppTask(App app) {
        // Kept final so the success callback can match and remove the entry by app code.
        final String appcode = app.getAppcode();
        String version = app.getVersion();
        String uidappid = app.getUidappid();
        String uidclassid = app.getUidclassid();
        String uidreleaseid = app.getUidreleaseid();
        EMMAppStoreUtil.cancelAttentionLightApp(getContext().getApplicationContext(),
                appcode, version, uidclassid, uidappid,
                uidreleaseid, new AppStoreBaseCallback<EMMBaseResponse>() {
                    @Override
                    public void onStart() {
                        if(getContext()==null){//Context已被回收
                            return;
                        }
                        DialogUtil.getInstance().showProgressDialog(getContext());
                    }

                    @Override
                    public void onSuccess(EMMBaseResponse resp) {
                        DialogUtil.getInstance().cancelProgressDialog();
                        // Only status 2000 counts as success. Any other status closes the progress
                        // dialog without a message and leaves the list unchanged.
                        if (resp.status == 2000) {
                            DialogUtil.showToast(getContext(),getContext().getString(R.string.delete_success));
                            for (App item : allDatas) {
                                if (appcode.equals(item.getAppcode())) {
                                    // The break is needed because removing from allDatas inside
                                    // its own for-each loop would throw
                                    // ConcurrentModificationException on the next iteration. Only
                                    // the first entry with this code is removed.
                                    allDatas.remove(item);
                                    break;
                                }
                            }
                            // getAdapterList is used again so the five-entry limit and toggle
                            // visibility are worked out for the shorter list.
                            gridViewAdapter.setAppList(getAdapterList());
                        }
                    }

                    @Override
                    public void onFailure(int errCode, String errMsg) {
                        DialogUtil.getInstance().cancelProgressDialog();
                        EMMDialog.showFailurePromptDialog(getContext(), errCode, errMsg);
                    }

                    @Override
                    public void onError(String error) {
                        DialogUtil.getInstance().cancelProgressDialog();
                    }
                });
    }

    /**
     * 请求应用列表并且处理相关逻辑
     */
    public void requestAppList() {
        if(getContext()==null){//Context已被回收
            return;
        }
        // Fetches the store list, corrects each app's status against the device, saves both the
        // typed list and a sorted flat list to the cache, and then rebuilds the grid from that
        // cache.
        EMMAppStoreUtil.requestAppList(getContext().getApplicationContext(), new AppStoreBaseCallback<AppStoreListResponse>() {

            @Override
            public void onStart() {
            }

            @Override
            public void onSuccess(AppStoreListResponse response) {
                List<AppType> appTypeList = response.getApptype();
                List<App> nLists = new ArrayList<App>();
                if (appTypeList != null && !appTypeList.isEmpty()) {
                    StringBuilder sb = new StringBuilder();
                    for (AppType appType2 : appTypeList) {
                        List<App> appList = appType2.getApplist();
                        for (int i = 0; i < appList.size(); i++) {
                            App app = appList.get(i);
                            // Apps with gateway type "5" have their app code registered with the
                            // network connect utility.
                            if (app.getGatewaytype().equals("5")) {
                                EMMNetConnectUtil.getInstance().setDisConnectPkgName(app.getAppcode());
                            }
                            // The virtual-space copy runs for every app only while the first-copy
                            // flag is set; the flag is cleared after a successful response is
                            // processed.
                            if(EMMLoginDataUtil.getInstance(getContext()).isFirstCopyAPK()){
                                VirtualAppInstallUtil.getInstance(getContext()).copyInstalledPkgInSpace(app.getAppcode());
                            }
                            sb.append(app.getAppcode()).append(":").append(app.getVersion()).append(" , ");
                            // For packages, installation and version are read from the virtual
                            // space when ireinforcetype is "1", and from the normal package
                            // manager otherwise.
                            if (app.getPublishtype().equals("1")) {
                                // 判断是否已经安装,是否需要升级
                                boolean isInstall;
                                String localVersion;
                                if("1".equals(app.getIreinforcetype())){
                                    isInstall = VirtualAppPackageUtil.isInstalled(getContext(), app.getAppcode());
                                    localVersion = VirtualAppPackageUtil.getVersionName(getContext(), app.getAppcode());
                                }else{
                                    isInstall = PackageUtil.isInstalled(getContext(), app.getAppcode());
                                    localVersion = PackageUtil.getVersionName(getContext(), app.getAppcode());
                                }

                                if ("1".equals(app.getIoffline())) {
                                    EMMInitSettingUtil.getInstance().getInitSettings().setAllowOfflineUnlock(true);
                                }
                                // The server says installed ("2" or "3") but the device does not
                                // have the package, so an uninstall is reported. The version comes
                                // from the installed-version cache if it has one, otherwise from
                                // the server. The app is then marked "4" and the cache update
                                // below is skipped.
                                if (app.getAppstatus().equals("3") || app.getAppstatus().equals("2")) { // 已安装
                                    if(!isInstall){
                                        // 状态为已安装但本地未安装，调用卸载接口
                                        // 从本地缓存中获取版本号
                                        String localVersion2 = null;
                                        Map<String, String> installMap = AppStoreDataUtil
                                                .getAppInstalledMap(getContext());
                                        if (installMap != null && installMap.containsKey(app.getAppcode())) {
                                            localVersion2 = installMap.get(app.getAppcode());
                                            // The entry is removed from the cache and the cache is
                                            // saved again, so the next response will not find this
                                            // version.
                                            installMap.remove(app.getAppcode());
                                            DebugLogger.log(3, EMMICMyAppFragment.class.getSimpleName(), "从缓存里拿到版本号，code="
                                                    + app.getAppcode() + " version:"
                                                    + app.getVersion());
                                            AppStoreDataUtil.saveAppInstalledMap(getContext(),
                                                    installMap);
                                        }
                                        if (TextUtils.isEmpty(localVersion2)) {
                                            localVersion2 = app.getVersion();
                                        }
                                        EMMAppStoreUtil.requestUninstallApk(getContext(),
                                                app.getAppcode(), localVersion2, app.getUidclassid(), app.getUidappid(), app.getUidreleaseid());
                                        app.setAppstatus("4");//接口：箭头向下卸载
                                        appList.set(i, app);
                                        nLists.add(app);
                                        continue;
                                    }
                                    // Status is corrected from the local comparison. If
                                    // checkUpdate returns true the app becomes "2", and a server
                                    // status of "3" is reported as an install of the local
                                    // version. Otherwise it becomes "3", and a server status of
                                    // "2" is reported the same way.
                                    boolean isUpdate1 = PackageUtil.checkUpdate(getContext(), localVersion, app.getVersion());
                                    if (isUpdate1) {
                                        if (app.getAppstatus().equals("3")) {
                                            EMMAppStoreUtil.requestInstallApk(getContext()
                                                    .getApplicationContext(), app.getAppcode(), localVersion,app.getUidclassid(), app.getUidappid(), app.getUidreleaseid(),
                                                    "1");
                                        }
                                        app.setAppstatus("2");//接口：向上箭头（也就是升级按钮）
                                    } else {
                                        if (app.getAppstatus().equals("2")) {
                                            EMMAppStoreUtil.requestInstallApk(getContext()
                                                    .getApplicationContext(), app.getAppcode(), localVersion, app.getUidclassid(), app.getUidappid(), app.getUidreleaseid(),
                                                    "1");
                                        }
                                        app.setAppstatus("3");//接口：打勾
                                    }
                                    // 添加版本号到缓存中去
                                    Map<String, String> installMap = AppStoreDataUtil
                                            .getAppInstalledMap(getContext());
                                    if (installMap == null) {
                                        installMap = new HashMap<String, String>();
                                    }
                                    // Records the local version under the app code; this is the
                                    // version reported at the uninstall branch above if the
                                    // package later disappears.
                                    installMap.put(app.getAppcode(), localVersion);
                                    AppStoreDataUtil.saveAppInstalledMap(getContext(), installMap);
                                }else if (app.getAppstatus().equals("4")) {
                                    if (isInstall) {
                                        // 安装
                                        boolean isUpdate1 = PackageUtil.checkUpdate(getContext(), localVersion,
                                                app.getVersion());
                                        if (isUpdate1) {
                                            app.setAppstatus("2");//接口：向上箭头（也就是升级按钮）
                                        } else {
                                            app.setAppstatus("3");//接口：打勾
                                        }

                                        // 添加版本号到缓存中去
                                        Map<String, String> installMap = AppStoreDataUtil
                                                .getAppInstalledMap(getContext());
                                        if (installMap == null) {
                                            installMap = new HashMap<String, String>();
                                        }
                                        installMap.put(app.getAppcode(), localVersion);
                                        AppStoreDataUtil.saveAppInstalledMap(getContext(), installMap);
                                        EMMAppStoreUtil.requestInstallApk(getContext()
                                                .getApplicationContext(), app.getAppcode(), localVersion, app.getUidclassid(), app.getUidappid(), app.getUidreleaseid(),
                                                "1");
                                    }
                                }
                                // Every package app is added to nLists whatever its final status,
                                // in server order.
                                appList.set(i, app);
                                nLists.add(app);
                            } else {
                                // Apps with ifollow "1" are followed automatically. The request's
                                // result is ignored, and the status is set to "1" locally without
                                // waiting for the server.
                                if ("1".equals(app.getIfollow())) {
                                    // 自动关注类型
                                    // appstatus: 1 已关注
                                    if (!"1".equals(app.getAppstatus())) {
                                        // 如果没有关注则将这个应用关注了
                                        EMMAppStoreUtil.requestAttentionApp(getContext(),
                                                app.getAppcode(), app.getVersion(), app.getUidclassid(), app.getUidappid(), app.getUidreleaseid(),
                                                new AppStoreBaseCallback<EMMBaseResponse>() {

                                                    @Override
                                                    public void onStart() {
                                                    }

                                                    @Override
                                                    public void onSuccess(
                                                            EMMBaseResponse resp) {
                                                    }

                                                    @Override
                                                    public void onFailure(int errCode, String errMsg) {
                                                    }

                                                    @Override
                                                    public void onError(String error) {
                                                    }
                                                });
                                        // 更新应用的状态
                                        app.setAppstatus("1");
                                        appList.set(i, app);
                                        nLists.add(app);
                                    } else {
                                        nLists.add(app);
                                    }
                                } else {
                                    nLists.add(app);
                                }
                            }
                        }
                    }
                    // The typed list is saved with the statuses changed above, and getMyAppList
                    // reads this saved copy.
                    AppStoreDataUtil.saveAppStoreList(getContext().getApplicationContext(), appTypeList);
                } else {
                    // A null or empty response saves an empty list, so stale cached apps are not
                    // shown again.
                    List<AppType> nList = new ArrayList<AppType>();
                    AppStoreDataUtil.saveAppStoreList(getContext().getApplicationContext(), nList);
                }
                EMMLoginDataUtil.getInstance(getContext()).setFirstCopyAPK(false);
                // 对应用进行排序
                List<App> appDatekeySort = EMMScoreUtils.getSortAllApp(nLists);

                AppStoreDataUtil.saveAppStoreLists(getContext().getApplicationContext(), appDatekeySort);
                // 更新Adapter的数量和整体的数量
                updateMyAppData();
            }

            @Override
            public void onFailure(int errCode, String errMsg) {
                // On failure a prompt is shown and the grid keeps showing the cached list.
                EMMDialog.showFailurePromptDialog(getContext(), errCode, errMsg, false);
            }

            @Override
            public void onError(String error) {
            }
        });
    }

    /**
     * 更新我的应用的数据
     */
    public void updateMyAppData() {
        // 更新我的应用
        if (allDatas != null) {
            // Empties the old list object in place before it is replaced with a newly built one.
            allDatas.clear();
        }
        allDatas = getMyAppList();
        if (gridViewAdapter != null) {
            // Goes through getAdapterList so the five-entry limit and toggle state are applied to
            // the new data.
            gridViewAdapter.setAppList(getAdapterList());
        }
    }

    /**
     * 根据缓存中的数据。返回我的应用
     *
     * @return
     */
    public List<App> getMyAppList() {
        // Without a context it returns an empty list with no blank tile; otherwise the result
        // always ends with the blank tile.
        List<App> nRes = new ArrayList<App>();// 返回的数据
        List<App> appList = new ArrayList<App>();// 从缓存中获取到的应用
        if(getContext()==null){// Context已被回收
            return appList;
        }
        List<AppType> appTypeList = AppStoreDataUtil.getAppStoreList(getContext().getApplicationContext());
        List<App> allAppList = new ArrayList<App>();// 原始的应用列表
        // 应用市场最新获取的应用列表信息
        if (appTypeList != null && !appTypeList.isEmpty()) {
            for (AppType type : appTypeList) {
                List<App> appTypeLists = type.getApplist();
                if (appTypeLists != null && !appTypeLists.isEmpty()) {
                    for (App app : appTypeLists) {
                        // Package apps count only if their app code is not empty and they are
                        // installed, either in the virtual space (ireinforcetype "1") or normally;
                        // other types count only with appstatus "1".
                        if ("1".equals(app.getPublishtype())) {//如果类型为apk
                            if (TextUtils.isEmpty(app.getAppcode())) {
                                DebugLogger.log(3, CustomAppGridView.class.getSimpleName(), "getMyAppList " + "TextUtils.isEmpty(app.getAppcode()):" + app.getAppname());
                                continue;
                            }
                            try {
                                boolean isInstalled = false;
                                if("1".equals(app.getIreinforcetype())){
                                    isInstalled = VirtualAppPackageUtil.isInstalled(getContext(), app.getAppcode());
                                }else {
                                    isInstalled = PackageUtil.isInstalled(getContext(), app.getAppcode());
                                }

                                if (isInstalled) {
                                    // An app is hidden when its code followed by ";" appears
                                    // anywhere in the cached hidden-app string. Example: a string
                                    // "a;b;" with code "b" gives lastIndexOf 2, so the app is left
                                    // out. allAppList still receives hidden apps.
                                    if(CacheUtil.getInstance().getAppData("ic-appstore-hidden-app").lastIndexOf(app.getAppcode() + ";") == -1){
                                        appList.add(app);
                                    }
                                    allAppList.add(app);
                                }
                            } catch (Exception e) {
                                // An exception while checking one package skips only that app.
                                DebugLogger.log(3, CustomAppGridView.class.getSimpleName(), "getMyAppList", e);
                            }
                        } else {
                            if (app.getAppstatus().equals("1")) {
                                if(CacheUtil.getInstance().getAppData("ic-appstore-hidden-app").lastIndexOf(app.getAppcode() + ";") == -1){
                                    appList.add(app);
                                }
                                allAppList.add(app);
                            }
                        }
                    }
                }
            }
        }

        // 如果已经调整过顺序，则按之前保存的顺序展示
        List<String> mList = AppStoreDataUtil.getMyAppOrderList(getContext());
        // With a saved order, apps named in it come first in that order, and the rest follow in
        // cached order. Without one, all apps are sorted with AppComparator.
        if (mList != null && !mList.isEmpty()) {
            nRes = new ArrayList<App>();
            List<App> delList = new ArrayList<App>();
            // 先添加之前排序过的
            for (String code : mList) {
                for (App app : appList) {
                    // The break takes only the first app with this code from appList.
                    if (code.equals(app.getAppcode())) {
                        if(CacheUtil.getInstance().getAppData("ic-appstore-hidden-app").lastIndexOf(app.getAppcode() + ";") == -1){
                            nRes.add(app);
                        }
                        delList.add(app);
                        break;
                    }
                }
            }
            // 再添加其它的应用
            appList.removeAll(delList);
            nRes.addAll(appList);
        } else {
            nRes.addAll(appList);
            Collections.sort(nRes, new AppComparator());
        }

        // The blank entry becomes the add tile, which the click handlers recognise by its empty
        // app code.
        App mApp = new App();
        nRes.add(mApp);
        return nRes;
    }
}
