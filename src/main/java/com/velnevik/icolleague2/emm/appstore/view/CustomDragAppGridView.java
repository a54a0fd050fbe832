/*
 * Shows the user's app shortcuts as a five-column draggable grid that can be collapsed to its
 * first five tiles or expanded to all of them. An empty App at the end acts as an add tile that
 * opens the app store. The grid is built from the cached app-store list: getMyAppList filters and
 * orders it into allDatas, and getAdapterList takes the visible part and sets the grid height.
 * Long press enters an edit mode for deleting and dragging, and closeAppEditState or dealList
 * leaves it. requestAppList refreshes the cache from the server and then calls updateMyAppData,
 * and each drag saves the new order through onChange.
 */
package com.velnevik.icolleague2.emm.appstore.view;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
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
import com.velnevik.icolleague2.cmp.appstore.service.request.ZGNSUnreadCountRequest;
import com.velnevik.icolleague2.emm.appstore.OnChangeListener;
import com.velnevik.icolleague2.emm.appstore.R;
import com.velnevik.icolleague2.emm.appstore.activity.EMMICAppStoreActivity;
import com.velnevik.icolleague2.emm.appstore.adapter.EMMZGNSGridViewAdapter;
import com.velnevik.icolleague2.emm.appstore.fragment.EMMICMyAppFragment;
import com.velnevik.icolleague2.emm.appstore.util.AppComparator;
import com.velnevik.icolleague2.emm.appstore.util.EMMAppStoreUIUtil;
import com.velnevik.icolleague2.emm.browser.util.EMMBrowserUtil;
import com.velnevik.icolleague2.emmmine.util.EMMDialog;
import com.velnevik.icolleague2.emmmine.util.EMMScoreUtils;
import com.velnevik.icolleague2.emmmine.util.EMMThirdpartAppUtil;
import com.velnevik.icolleague2.emmmine.util.VirtualAppInstallUtil;
import com.velnevik.icolleague2.utils.CacheUtil;
import com.velnevik.icolleague2.utils.DisplayUtil;
import com.velnevik.icolleague2.utils.MD5Util;
import com.velnevik.icolleague2.utils.net.NetWork;
import com.lanretia.https.callback.NetWorkCallback;
import com.velnevik.icolleague2.view.DraggableGridViewPager;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 自定义热点应用的GridView
 */
public class CustomDragAppGridView extends LinearLayout implements OnChangeListener {

    /**
     * Grid set to five columns. Its page size is set to the number of tiles shown, and the row
     * count it then reports sets the height.
     */
    private DraggableGridViewPager  baseAppGridView;
    private EMMZGNSGridViewAdapter gridViewAdapter;
    private ImageView mOperateIv;
    private TextView mTitleTv;
    private TextView mMoreTv;
    /**
     * The grid's own LayoutParams object, kept so getAdapterList and closeAppEditState can set its
     * height to the reported rows times mLineHeight.
     */
    private ViewGroup.LayoutParams mGridViewParams;

    /**
     * Ordered list of shown apps, normally ending with the empty add tile. Edit mode removes that
     * tile, and deletion and drag reordering change this list in place.
     */
    private List<App> allDatas = new ArrayList<>();

    /**
     * True when the whole list is shown rather than only the first five tiles. A long press also
     * sets it, and getAdapterList clears it when there are fewer than five items.
     */
    private boolean isExpand;
    /**
     * Height of one grid row: 70dp converted to pixels in initView.
     */
    private int mLineHeight;

    /**
     * MD5 of the last JSON accepted by refreshData, so the same header config sent again is
     * ignored.
     */
    private String contentMd5;
    /**
     * Time of the last accepted throttled launch. A tap at 10000 ms is accepted. A tap at 11500 ms
     * is ignored because 1500 is not greater than 2000. A tap at 12001 ms is accepted.
     */
    private long lastClickTime = 0;
    public static final int MIN_CLICK_DELAY_TIME = 2000;

    /**
     * Every constructor passes through to LinearLayout and then builds the content with initView.
     */
    public CustomDragAppGridView(Context context) {
        super(context);
        initView();
    }

    public CustomDragAppGridView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    public CustomDragAppGridView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView();
    }

    /**
     * Steps must run in this order. The views, mGridViewParams and mLineHeight are needed by
     * getAdapterList, the adapter must exist before initListener registers it, and updateMyAppData
     * then reloads through the shared path.
     */
    private void initView() {

        final View rootView = LayoutInflater.from(getContext()).inflate(R.layout.appstore_custom_app_grid_view, null);
        addView(rootView);
        baseAppGridView = (DraggableGridViewPager) rootView.findViewById(R.id.drag_grid_view);
        mOperateIv = rootView.findViewById(R.id.operate_iv);
        // Found through this view after addView, so the search covers the inflated root.
        mTitleTv = findViewById(R.id.title_tv);
        mMoreTv = findViewById(R.id.more_tv);

        mGridViewParams = baseAppGridView.getLayoutParams();
        mLineHeight = DisplayUtil.dip2px(getContext(), 70f);
        // Five columns match the five tiles shown while collapsed.
        baseAppGridView.setColCount(5);
        baseAppGridView.setCanDrag(false);

        // Loads the list from the cached app-store data before the adapter is created, so the
        // first adapter list is not empty.
        allDatas = getMyAppList();

        gridViewAdapter = new EMMZGNSGridViewAdapter(getContext(), getAdapterList());
        baseAppGridView.setAdapter(gridViewAdapter);
        baseAppGridView.setVisibility(VISIBLE);

        initListener();
        updateMyAppData();
    }

    private void initListener() {

        // Toggles between collapsed and expanded. The icon is chosen after getAdapterList, which
        // may switch isExpand back to false when there are fewer than five items, so the arrow
        // follows the final state.
        mOperateIv.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (gridViewAdapter != null) {
                    isExpand = !isExpand;
                    gridViewAdapter.setAppList(getAdapterList());
                    if (isExpand) {
                        baseAppGridView.setCanDrag(true);
                        mOperateIv.setImageResource(R.drawable.appstore_arrow_up);
                    } else {
                        baseAppGridView.setCanDrag(false);
                        mOperateIv.setImageResource(R.drawable.appstore_arrow_down);
                    }
                }

            }
        });

        // Long press enters edit mode. Pressing the add tile (empty appcode) is consumed and does
        // nothing.
        baseAppGridView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                if (TextUtils.isEmpty(gridViewAdapter.getItem(position).getAppcode())) {
                    return true;
                }
                if (!isExpand) {
                    isExpand = !isExpand;
                    // With isExpand now true, getAdapterList returns allDatas itself and sizes the
                    // grid for the full list.
                    allDatas = getAdapterList();
                }

                // 编辑状态下隐藏展开/收起按钮
                mOperateIv.setVisibility(GONE);

                // Takes the add tile off the end so it can't be dragged or deleted. The try block
                // covers an empty list, where index -1 would throw.
                try {
                    if (TextUtils.isEmpty(allDatas.get(allDatas.size() - 1).getAppcode())) {//去除加号
                        allDatas.remove(allDatas.size() - 1);
                        gridViewAdapter.setAppList(allDatas);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

                // Dragging and the grid's edit flag are switched on together. Both are switched
                // off again in closeAppEditState and dealList.
                baseAppGridView.setCanDrag(true);
                baseAppGridView.setIsEdit(true);

                if (!gridViewAdapter.isShowDelete()) {
                    gridViewAdapter.setIsShowDelete(true);
                }
                return true;

            }
        });

        // Outside edit mode, a tap on the trailing add tile opens the app store activity. Every
        // other tap either asks to delete the app (edit mode) or launches it.
        baseAppGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (!gridViewAdapter.isShowDelete() && gridViewAdapter.getCount() - 1 == position && TextUtils.isEmpty(gridViewAdapter.getItem(position).getAppcode())) {
                    getContext().startActivity(new Intent(getContext(), EMMICAppStoreActivity.class));
                    return;
                }

                App appInfo = gridViewAdapter.getItem(position);
                // In edit mode, apps with ifollow "1" can't be removed. Publish type "1" gets the
                // uninstall prompt and all other types get the unfollow prompt.
                if (gridViewAdapter.isShowDelete()) {
                    if (!(appInfo.getIfollow().equals("1"))) {
                        if (appInfo.getPublishtype().equals("1")) {
                            showAppDeleteDialog(appInfo, false);
                        } else {
                            showAppDeleteDialog(appInfo, true);
                        }
                    }

                } else {

                    // Launch is chosen by app code first, then by publish type. Types "1" and "7"
                    // and this app code skip the tap throttle.
                    if (TextUtils.equals(appInfo.getAppcode(), "com.cndi.zxstudy")) {
                        EMMAppStoreUIUtil.openStudyOnlineApp(getContext(), appInfo.getDownloadurl());
                    } else if (appInfo.getPublishtype().equals("1")) {
                        EMMThirdpartAppUtil.openThirdpartApp(getContext(), appInfo, null);
                    } else if (appInfo.getPublishtype().equals("7")) {
                        EMMThirdpartAppUtil.openIndependentApp(getContext(), appInfo);
                    } else {

                        // The 2000 ms throttle covers only the browser, plugin and extend launches
                        // below.
                        long curClickTime = Calendar.getInstance().getTimeInMillis();
                        if ((curClickTime - lastClickTime) > MIN_CLICK_DELAY_TIME) {
                            lastClickTime = curClickTime;

                            if (appInfo.getPublishtype().equals("4")) {
                                EMMBrowserUtil.openPluginApp(getContext(), appInfo);
                            } else if (appInfo.getPublishtype().equals("6")) {
                                EMMThirdpartAppUtil.openExtendApp(getContext(), appInfo, null);
                            } else {
                                EMMBrowserUtil.openLightApp(getContext(), appInfo);
                            }
                        }
                    }
                }
            }
        });

        // Tapping outside any tile ends edit mode. The return value reports whether delete mode
        // was actually on.
        baseAppGridView.setOnTouchInvalidPositionListener(new DraggableGridViewPager.OnTouchInvalidPositionListener() {
            @Override
            public boolean onTouchInvalidPosition(int motionEvent) {
                return closeAppEditState();// 点击Gridview之外的空白处退出编辑状态
            }
        });

        // After a drag, the grid reports the old and new index, and onChange moves the item in
        // allDatas and saves the order.
        baseAppGridView.setOnRearrangeListener(new DraggableGridViewPager.OnRearrangeListener() {
            @Override
            public void onRearrange(int oldIndex, int newIndex) {
                CustomDragAppGridView.this.onChange(oldIndex, newIndex);
            }
        });

        // The adapter reports changes to this view through OnChangeListener.
        gridViewAdapter.setListener(this);
    }

    /**
     * Called from outside, with isTabChanged telling whether the tab switched. An expanded grid
     * collapses and reloads only on a tab change. Edit mode is always left, and the toggle is
     * shown again only when there are more than five items.
     */
    public void dealList(boolean isTabChanged) {

        if (gridViewAdapter != null) {
            if (isExpand && isTabChanged) {
                isExpand = false;
                mOperateIv.setImageResource(R.drawable.appstore_arrow_down);
                updateMyAppData();
            }

            if (gridViewAdapter.isShowDelete()) {
                if(allDatas.size() > 5){
                    mOperateIv.setVisibility(VISIBLE);
                }
                gridViewAdapter.setIsShowDelete(false);
                baseAppGridView.setIsEdit(false);
                baseAppGridView.setCanDrag(false);
            }
        }
    }

    /**
     * Applies the header config: title and titleColor, plus an optional "more" object holding
     * textColor and title. A null object or one with the same MD5 as the last is ignored.
     */
    public void refreshData(JSONObject jsonObject) {
        try {

            if (jsonObject == null || TextUtils.equals(MD5Util.MD5(jsonObject.toString()), contentMd5)) {
                return;
            }

            // The hash is stored before any field is applied. If a field fails to parse, the catch
            // below ends the method, and the same JSON sent again is skipped.
            contentMd5 = MD5Util.MD5(jsonObject.toString());

            if (jsonObject.has("title")) {
                mTitleTv.setVisibility(VISIBLE);
                mTitleTv.setText(jsonObject.getString("title"));
            } else {
                mTitleTv.setVisibility(GONE);
            }

            if (jsonObject.has("titleColor")) {
                // Color.parseColor throws on text it cannot parse. The catch below then skips the
                // remaining fields.
                mTitleTv.setTextColor(Color.parseColor(jsonObject.getString("titleColor")));
            }

            // Without a "more" key, the more text keeps whatever visibility and listener it
            // already had.
            if (jsonObject.has("more")) {
                mMoreTv.setVisibility(VISIBLE);

                JSONObject moreJson = jsonObject.getJSONObject("more");

                if (moreJson.has("textColor")) {
                    mMoreTv.setTextColor(Color.parseColor(moreJson.getString("textColor")));
                }

                if (moreJson.has("title")) {
                    mMoreTv.setText(moreJson.getString("title"));
                }

                mMoreTv.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        getContext().startActivity(new Intent(getContext(), EMMICAppStoreActivity.class));
                    }
                });
            }

        } catch (Exception e) {

        }

    }

    /**
     * Works out the tiles to show and resizes the grid to fit. Collapsed with eight items, it
     * shows the first five, sets the page size to 5 and shows the toggle. Expanded, it returns
     * allDatas itself, with the page size set to its full length.
     */
    private List<App> getAdapterList() {
        List<App> list = new ArrayList<>();
        if(!isExpand){
            if (allDatas != null && allDatas.size() > 5) {
                // subList is a view backed by allDatas, not a copy, so the adapter shares the
                // first five elements of allDatas.
                list = allDatas.subList(0, 5);
                mOperateIv.setVisibility(VISIBLE);
            } else {
                list = allDatas;
                mOperateIv.setVisibility(GONE);
            }
            baseAppGridView.setmPageSize(list.size());
            mGridViewParams.height = mLineHeight * baseAppGridView.getRowCount();
        }else{
            // With fewer than five items, expanding has nothing to add, so the flag and arrow go
            // back to collapsed. The full list is still returned.
            if(allDatas != null && allDatas.size() < 5){
                isExpand = false;
                mOperateIv.setImageResource(R.drawable.appstore_arrow_down);
                mOperateIv.setVisibility(GONE);
            }
            baseAppGridView.setmPageSize(allDatas.size());
            mGridViewParams.height = mLineHeight * baseAppGridView.getRowCount();
            list = allDatas;
        }
        return list;
    }


    /**
     * 应用删除窗口
     */
    public void showAppDeleteDialog(final App appInfo, boolean isNoPluginApp) {
        StringBuilder msg = new StringBuilder();
        String confirmText;
        if (isNoPluginApp) {
            msg.append(getContext().getString(R.string.is_unstar));
            confirmText = getContext().getString(R.string.confirm);
        } else {
            msg.append(getContext().getString(R.string.is_uninstall));
            confirmText = getContext().getString(R.string.goto_uninstall);
        }

        msg.append(appInfo.getAppname());
        msg.append("?");

        EMMDialog.showActionDialog(getContext(),
                msg.toString(), getContext().getString(R.string.cancel),
                confirmText, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                }, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Confirm acts on the publish type, not on the flag. The item click passes
                        // false exactly for type "1", so the wording and the action agree.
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
     * 取消关注轻应用
     */
    public void cancelAttentionLightAppTask(final App appInfo) {

        final String pkgName = appInfo.getAppcode();
        String version = appInfo.getVersion();
        String classid = appInfo.getUidappid();
        String releaseid = appInfo.getUidreleaseid();
        String bussiness = appInfo.getUidclassid();
        EMMAppStoreUtil.cancelAttentionLightApp(getContext().getApplicationContext(), pkgName, version, bussiness, classid, releaseid, new AppStoreBaseCallback<EMMBaseResponse>() {
            @Override
            public void onStart() {
                if (getContext() == null) {
                    return;
                }
                DialogUtil.getInstance().showProgressDialog(getContext());
            }

            @Override
            public void onSuccess(EMMBaseResponse response) {
                DialogUtil.getInstance().cancelProgressDialog();
                // 2000 is the success status. Any other status closes the dialog and changes
                // nothing.
                if (response.status == 2000) {
                    DialogUtil.showToast(getContext(), getContext().getString(R.string.emm_appstore_toast_cancel_attention_success));
                    // Removes only the first app whose appcode matches. The break ends the
                    // for-each right after removal, so the loop never moves on to the next element
                    // of the changed list.
                    for (App app : allDatas) {
                        if (pkgName.equals(app.getAppcode())) {
                            allDatas.remove(app);
                            break;
                        }
                    }

                    // Removing the last app leaves the list empty. closeAppEditState then adds the
                    // add tile back and leaves edit mode, instead of showing an empty grid.
                    if (allDatas.size() == 0) {
                        CustomDragAppGridView.this.closeAppEditState();
                    } else {
                        gridViewAdapter.setAppList(getAdapterList());
                    }

                }
            }

            @Override
            public void onError(String error) {
                DialogUtil.getInstance().cancelProgressDialog();
            }

            @Override
            public void onFailure(int code, String msg) {
                DialogUtil.getInstance().cancelProgressDialog();
                EMMDialog.showFailurePromptDialog(getContext(), code, msg);
            }
        });
    }



    /**
     * 请求应用列表
     */

    public void requestAppList() {
        if (getContext() == null) {
            return;
        }
        EMMAppStoreUtil.requestAppList(getContext().getApplicationContext(), new AppStoreBaseCallback<AppStoreListResponse>() {
            @Override
            public void onStart() {
            }

            @Override
            public void onSuccess(AppStoreListResponse response) {
                List<AppType> appTypeList = response.getApptype();
                List<App> appList = new ArrayList<>();

                // A missing or empty server list still saves an empty type list, so the grid is
                // rebuilt from an empty cache.
                if (appTypeList != null && !appTypeList.isEmpty()) {
                    StringBuilder appinfo = new StringBuilder();
                    for (AppType appType : appTypeList) {
                        List<App> aList = appType.getApplist();
                        for (int i = 0; i < aList.size(); i++) {
                            App app = aList.get(i);
                            // Apps with gateway type "5" have their code passed to
                            // EMMNetConnectUtil.setDisConnectPkgName.
                            if (app.getGatewaytype().equals("5")) {
                                EMMNetConnectUtil.getInstance().setDisConnectPkgName(app.getAppcode());
                            }
                            // The first-copy flag is cleared after this loop. Within one run,
                            // every app code is passed to copyInstalledPkgInSpace.
                            if (EMMLoginDataUtil.getInstance(getContext()).isFirstCopyAPK()) {
                                VirtualAppInstallUtil.getInstance(getContext()).copyInstalledPkgInSpace(app.getAppcode());
                            }

                            appinfo.append(app.getAppcode());
                            appinfo.append(":");
                            appinfo.append(app.getVersion());
                            appinfo.append(" , ");
                            // For publish type "1", installed state and local version come from
                            // the virtual space when ireinforcetype is "1", and from the device
                            // package manager otherwise.
                            if (app.getPublishtype().equals("1")) {

                                boolean isExistPackage;
                                String versionName;
                                if ("1".equals(app.getIreinforcetype())) {
                                    isExistPackage = VirtualAppPackageUtil.isInstalled(getContext(), app.getAppcode());
                                    versionName = VirtualAppPackageUtil.getVersionName(getContext(), app.getAppcode());
                                } else {
                                    isExistPackage = PackageUtil.isInstalled(getContext(), app.getAppcode());
                                    versionName = PackageUtil.getVersionName(getContext(), app.getAppcode());
                                }

                                /**
                                 * 判断app是否支持脱机模式
                                 */
                                if ("1".equals(app.getIoffline())) {//表示支持脱机
                                    EMMInitSettingUtil.getInstance().getInitSettings().setAllowOfflineUnlock(true);
                                }

                                // The server says installed or upgradable, but the package is
                                // missing. The last local version is taken from the cached
                                // installed map and its entry removed, falling back to the server
                                // version. Uninstall is then reported and the status set to "4".
                                if (app.getAppstatus().equals("3") || app.getAppstatus().equals("2")) {//已安装或待升级
                                    if (!isExistPackage) {
                                        Map<String, String> map = AppStoreDataUtil.getAppInstalledMap(getContext());
                                        String vs = null;
                                        if (null != map && map.containsKey(app.getAppcode())) {
                                            vs = map.get(app.getAppcode());
                                            map.remove(app.getAppcode());
                                            DebugLogger.log(3, EMMICMyAppFragment.class.getSimpleName(),
                                                    "从缓存里拿到版本号，code=" + app.getAppcode() + " version:" + app.getVersion());
                                            AppStoreDataUtil.saveAppInstalledMap(getContext(), map);
                                        }

                                        if (TextUtils.isEmpty(vs)) {
                                            vs = app.getVersion();
                                        }
                                        EMMAppStoreUtil.requestUninstallApk(getContext(), app.getAppcode(), vs, app.getUidclassid(), app.getUidappid(), app.getUidreleaseid());
                                        app.setAppstatus("4");
                                    } else {
                                        // The package is present. If checkUpdate returns true, the
                                        // status becomes "2" and install is reported when the
                                        // server had "3". Otherwise the status becomes "3" and
                                        // install is reported when the server had "2". The local
                                        // version is then cached.
                                        if (PackageUtil.checkUpdate(getContext(), versionName, app.getVersion())) {
                                            if (app.getAppstatus().equals("3")) {
                                                EMMAppStoreUtil.requestInstallApk(getContext().getApplicationContext(), app.getAppcode(), versionName, app.getUidclassid(),
                                                        app.getUidappid(), app.getUidreleaseid(), "1");
                                            }
                                            app.setAppstatus("2");
                                        } else {
                                            if (app.getAppstatus().equals("2")) {
                                                EMMAppStoreUtil.requestInstallApk(getContext().getApplicationContext(), app.getAppcode(), versionName, app.getUidclassid(),
                                                        app.getUidappid(), app.getUidreleaseid(), "1");
                                            }
                                            app.setAppstatus("3");
                                        }

                                        Map<String, String> map = AppStoreDataUtil.getAppInstalledMap(getContext());
                                        if (null == map) {
                                            map = new HashMap<>();
                                        }
                                        map.put(app.getAppcode(), versionName);
                                        AppStoreDataUtil.saveAppInstalledMap(getContext(), map);
                                    }

                                } else if (app.getAppstatus().equals("4") && isExistPackage) {
                                    // 状态为未安装但本机已安装，更新状态并上报安装
                                    if (PackageUtil.checkUpdate(getContext(), versionName, app.getVersion())) {
                                        app.setAppstatus("2");
                                    } else {
                                        app.setAppstatus("3");
                                    }

                                    Map<String, String> map = AppStoreDataUtil.getAppInstalledMap(getContext());
                                    if (null == map) {
                                        map = new HashMap<>();
                                    }
                                    map.put(app.getAppcode(), versionName);
                                    AppStoreDataUtil.saveAppInstalledMap(getContext(), map);
                                    EMMAppStoreUtil.requestInstallApk(getContext().getApplicationContext(), app.getAppcode(), versionName, app.getUidclassid(),
                                            app.getUidappid(), app.getUidreleaseid(), "1");
                                }
                                // Writes the same object back into its type list, which is then
                                // saved below.
                                appType.getApplist().set(i, app);
                                appList.add(app);

                            } else {
                                // Followed apps whose status is not "1" get an attention request.
                                // The result callbacks are empty, so the status is set to "1"
                                // locally whatever the outcome.
                                if ("1".equals(app.getIfollow())) {
                                    if (!"1".equals(app.getAppstatus())) {
                                        EMMAppStoreUtil.requestAttentionApp(getContext(), app.getAppcode(), app.getVersion(),
                                                app.getUidclassid(), app.getUidappid(), app.getUidreleaseid(),
                                                new AppStoreBaseCallback<EMMBaseResponse>() {
                                                    @Override
                                                    public void onStart() {

                                                    }

                                                    @Override
                                                    public void onSuccess(EMMBaseResponse response) {

                                                    }

                                                    @Override
                                                    public void onFailure(int code, String msg) {

                                                    }

                                                    @Override
                                                    public void onError(String error) {

                                                    }
                                                });
                                        app.setAppstatus("1");
                                        appType.getApplist().set(i, app);
                                        appList.add(app);
                                    } else {
                                        appList.add(app);
                                    }
                                } else {
                                    appList.add(app);
                                }

                            }
                        }
                    }
                    // Saves the type list with the changed statuses. getMyAppList reads this cache
                    // when updateMyAppData runs below.
                    AppStoreDataUtil.saveAppStoreList(getContext().getApplicationContext(), appTypeList);
                } else {
                    ArrayList<AppType> appTypeArrayList = new ArrayList<>();
                    AppStoreDataUtil.saveAppStoreList(getContext().getApplicationContext(), appTypeArrayList);
                }
                // 将首次复制变量置为false
                EMMLoginDataUtil.getInstance(getContext()).setFirstCopyAPK(false);
                // 计算评分
                List<App> allAppList = EMMScoreUtils.getSortAllApp(appList);
                AppStoreDataUtil.saveAppStoreLists(getContext().getApplicationContext(), allAppList);
                updateMyAppData();
            }


            @Override
            public void onFailure(int code, String msg) {
                // Server failures show a prompt. onError is silent.
                EMMDialog.showFailurePromptDialog(getContext(), code, msg, false);
            }

            @Override
            public void onError(String error) {

            }
        });
    }

    /**
     * Fetches unread counts. On code "1000", each key of the "data" object is mapped to its optInt
     * value (0 when not a number). A missing data object still sends an empty map. Parse errors
     * are only printed.
     */
    public void refreshUnReadCount() {

        NetWork.getInstance().sendRequest2(new ZGNSUnreadCountRequest(), new NetWorkCallback() {
            @Override
            public void success(String result, Response response, Object... objects) {
                try {
                    JSONObject jsonObject = new JSONObject(result);
                    String code = jsonObject.getString("code");
                    if (TextUtils.equals(code, "1000")) {
                        JSONObject data = jsonObject.optJSONObject("data");
                        Map<String, Integer> map = new HashMap<>();
                        if(data != null) {
                            Iterator<String> iterator = data.keys();
                            while (iterator.hasNext()) {
                                String key = (iterator.next());
                                int unRead = data.optInt(key);
                                map.put(key, unRead);
                            }
                        }

                        setUnReadMap(map);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }

            @Override
            public void fail(int code, String desc, Object... objects) {

            }

        });
    }

    /**
     * The network callback may not run on the main thread, so the update is posted to the UI
     * thread. This requires the view's context to be an Activity, or the cast throws.
     */
    private void setUnReadMap(final Map<String, Integer> map) {
        ((Activity) getContext()).runOnUiThread(new Runnable() {
            @Override
            public void run() {
           //更新未读数
                gridViewAdapter.updateUnReadNumByAppCode(map);
            }
        });
    }

    /**
     *  设置我的应用列表数据
     */

    public void updateMyAppData(){
        if (allDatas != null) {
            allDatas.clear();
        }
        allDatas = getMyAppList();
        if (gridViewAdapter != null) {
            gridViewAdapter.setAppList(getAdapterList());
        }
    }



    /**
     * 获取应用列表
     */
    public List<App>  getMyAppList(){
        List<App> list = new ArrayList<>();
        List<App> sortList = new ArrayList<>();
        Context context = getContext();
        if(null == context) return list;
        List<AppType> alist = AppStoreDataUtil.getAppStoreList(getContext().getApplicationContext());

        List<App> appInstallList = new ArrayList<>();
        if (alist != null && !alist.isEmpty()) {
            for (AppType appType : alist) {
                List<App> alist2 = appType.getApplist();

                if (alist2 != null && !alist2.isEmpty()) {
                    for (App app : alist2) {
                        if (("1").equals(app.getPublishtype())) {
                            // Type "1" entries without an app code can't be checked for
                            // installation, so they are logged and skipped.
                            if (TextUtils.isEmpty(app.getAppcode())) {
                                DebugLogger.log(3, CustomDragAppGridView.class.getSimpleName(), "getMyAppList TextUtils.isEmpty(app.getAppcode()):" + app.getAppname());
                                continue;
                            }

                            // An exception during the install check is logged, and that app is
                            // left out.
                            try {
                                if("1".equals(app.getIreinforcetype())){
                                    if (VirtualAppPackageUtil.isInstalled(getContext(), app.getAppcode())) {
                                        if (CacheUtil.getInstance().getAppData("ic-appstore-hidden-app").lastIndexOf(app.getAppcode() + ';') == -1) {
                                            list.add(app);
                                        }
                                        appInstallList.add(app);
                                    }
                                }else{
                                    if (PackageUtil.isInstalled(getContext(), app.getAppcode())) {
                                        if (CacheUtil.getInstance().getAppData("ic-appstore-hidden-app").lastIndexOf(app.getAppcode() + ';') == -1) {
                                            list.add(app);
                                        }
                                        appInstallList.add(app);
                                    }
                                }
                            } catch (Exception e) {
                                DebugLogger.log(3,CustomDragAppGridView.class.getSimpleName(),"getMyAppList",e);
                            }
                        } else if (app.getAppstatus().equals("1")) {
                            if (CacheUtil.getInstance().getAppData("ic-appstore-hidden-app").lastIndexOf(app.getAppcode() + ';') == -1) {
                                list.add(app);
                            }
                            appInstallList.add(app);
                        }
                    }
                }

            }
        }

        // 按照应用排序

        List<String> adapterOrderList = AppStoreDataUtil.getMyAppOrderList(getContext());
        List<App> appList2 = new ArrayList<>();
        List<App> temList =  new ArrayList<>();
        // Follows the saved order first, then adds unsaved apps in scan order. Saved [c, a] with
        // list [a, b, c] gives [c, a, b]. With no saved order, the list is sorted by
        // AppComparator.
        if (adapterOrderList != null && !adapterOrderList.isEmpty()) {
            for (String id : adapterOrderList) {
                for (App  app: list) {
                    if (id.equals(app.getAppcode())) {
                        if (CacheUtil.getInstance().getAppData("ic-appstore-hidden-app").lastIndexOf(app.getAppcode() + ';') == -1) {
                            appList2.add(app);
                        }
                        temList.add(app);
                        break;
                    }
                }
            }
            list.removeAll(temList);
            appList2.addAll(list);
            sortList = appList2;

        } else {
            sortList.addAll(list);
            Collections.sort(sortList, new AppComparator());
        }

        // The empty App becomes the trailing add tile. It is recognised elsewhere by its empty
        // appcode.
        sortList.add(new App());
        return sortList;
    }

    /**
     * Leaves edit mode. It puts the add tile back if the list is empty or doesn't end with one,
     * and resizes the grid. It returns true only if delete mode was on, and always turns off
     * dragging and the edit flag.
     */
    private boolean closeAppEditState() {
        boolean flag = false;
        try {
            if (allDatas.size() == 0 || !TextUtils.isEmpty(allDatas.get(allDatas.size() - 1).getAppcode())) {
                App app = new App();
                allDatas.add(app);
                baseAppGridView.setmPageSize(allDatas.size());
                mGridViewParams.height = mLineHeight * baseAppGridView.getRowCount();
                gridViewAdapter.setAppList(allDatas);

            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        // With more than five items, the view stays expanded and shows the up arrow. Otherwise
        // isExpand is cleared, and the toggle keeps the visibility the long press gave it.
        if (allDatas.size() > 5) {
            mOperateIv.setVisibility(VISIBLE);
            mOperateIv.setImageResource(R.drawable.appstore_arrow_up);
        } else {
            isExpand = false;
        }


        if (gridViewAdapter!= null && this.gridViewAdapter.isShowDelete()) {
            this.gridViewAdapter.setIsShowDelete(false);
            flag = true;
        }
        baseAppGridView.setCanDrag(false);
        baseAppGridView.setIsEdit(false);
        return flag;
    }




    /**
     * 当热点应用的网格被重新排列时调用
     */
    @Override
    public void onChange(int from, int to) {

        App mMagItem = allDatas.get(from);
        if (from < to) {
            for (int i = from; i < to; i++) {
                Collections.swap(allDatas, i, i + 1);
            }
        } else if (from > to) {
            for (int i = from; i > to; i--) {
                Collections.swap(allDatas, i, i - 1);
            }
        }
        // After the swaps the item is already at index to, so this set leaves the list unchanged.
        allDatas.set(to, mMagItem);
        // 更新UI
        gridViewAdapter.notifyDataSetChanged();

        // 保存应用顺序
        ArrayList<String> list = new ArrayList<>();
        // Saves the app codes in their new order, skipping null codes. getMyAppList reads this
        // order on the next load.
        for (App app : allDatas) {
            if (app.getAppcode() != null) {
                list.add(app.getAppcode());
            }
        }
        AppStoreDataUtil.saveMyAppOrderList(getContext().getApplicationContext(), list);
    }

    /**
     * Edit-state changes from the adapter are ignored. Edit mode is handled by the long-press
     * handler, closeAppEditState and dealList.
     */
    @Override
    public void onEditState(boolean state) {
    }
}
