/*
 * Hosts an embedded web browser under a header bar. It reads the app code, URL and title from its
 * arguments and looks up the matching app store entry. From that entry it builds browser settings
 * and places an EMMBrowserFragment child in the browser container. The app list comes from the
 * local cache; when the cache is empty it is fetched from the store service, reconciled against
 * installed packages, saved, and then used. The header back button first lets the child handle
 * back, and the more button opens a bottom sheet with an attachment list, cache clearing and
 * cancel. mBrowserSettings and mCurFragment are shared by the refresh, click and dialog handlers,
 * and changeRefreshData retries the load while settings are still missing.
 */
package com.velnevik.icolleague2.emm.browser.fragment;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.webkit.WebStorage;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.lanretia.appstore.EMMAppStoreUtil;
import com.lanretia.appstore.callback.AppStoreBaseCallback;
import com.lanretia.appstore.entity.AppType;
import com.lanretia.appstore.response.AppStoreListResponse;
import com.lanretia.appstore.utils.AppStoreDataUtil;
import com.lanretia.base.entity.App;
import com.lanretia.base.util.PackageUtil;
import com.lanretia.browser.entity.EMMBrowserSettings;
import com.lanretia.https.entity.EMMBaseResponse;
import com.lanretia.log.DebugLogger;
import com.lanretia.watermark.EMMWatermarkUtil;
import com.velnevik.icolleague2.base.BaseFragment;
import com.velnevik.icolleague2.base.BaseQRCodeZxingActivity;
import com.velnevik.icolleague2.emm.browser.R;
import com.velnevik.icolleague2.emm.browser.activity.EMMAttachmentListActivity;
import com.velnevik.icolleague2.emm.browser.util.AppDataUtil;
import com.velnevik.icolleague2.emm.browser.util.EMMBrowserUtil;
import com.velnevik.icolleague2.emmmine.util.EMMDialog;
import com.velnevik.icolleague2.utils.CacheUtil;
import com.velnevik.icolleague2.utils.DisplayUtil;
import com.velnevik.icolleague2.utils.FileUtil;
import com.velnevik.icolleague2.utils.initdata.InitConfig;
import com.velnevik.icolleague2.utils.initdata.MoreMenuItemBean;
import com.velnevik.icolleague2.utils.initdata.ParseXmlFile;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class EMMBrowserMainFragment extends BaseFragment implements View.OnClickListener {
	private RelativeLayout mRootView;
	private View mTopLayout;
    private TextView mCloseTv;
    private TextView mBackTv;
    private ImageButton mMoreBtn;
    private TextView mMoreBtn2;
    private TextView mTitleTv;

    /**
     * Built by initDialog, which runs only from openBrowser, so until settings are loaded this
     * stays null and the more button does nothing.
     */
    private Dialog moreDialog;

    /**
     * Null until the first openBrowser call; each later call removes the previous instance and
     * replaces it with a new one.
     */
    private EMMBrowserFragment mCurFragment;
    /**
     * Assigned only in openBrowser, which always creates mCurFragment in the same call, so a
     * non-null value means a child fragment exists; null tells changeRefreshData to retry the
     * whole load.
     */
    private EMMBrowserSettings mBrowserSettings;

    /**
     * Overwritten in initData from the arguments; Bundle.getString returns null for a missing key,
     * so these can become null.
     */
    private String mUrl="";
    private String mAppCode="";
    private String mTitle="";
	/**
	 * Serves both as the log tag and as the tag of the child browser fragment.
	 */
	private String TAG = "EMMBrowserMainFragment";
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.emm_fragment_main_browser, null);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // initView must run first because initData writes to the views it looks up.
        initView(view);
        initData();
    }

    private void initView(View view) {
        mCloseTv = (TextView) view.findViewById(R.id.header_bar_tv_close);
        mBackTv = (TextView) view.findViewById(R.id.header_bar_tv_back);
        mMoreBtn = (ImageButton) view.findViewById(R.id.header_bar_btn_more);
        mMoreBtn2 = (TextView) view.findViewById(R.id.header_bar_tv_more);
        mTitleTv = (TextView) view.findViewById(R.id.header_bar_tv_title);
        mTopLayout = view.findViewById(R.id.title);
        mRootView = (RelativeLayout) view.findViewById(R.id.rootLayout);
    }

    private void initData() {
        // 导航栏未隐藏时，显示头部的返回按钮和更多按钮
    	if ("0".equals(InitConfig.getInstance().browserNavHidden)){
    		mTopLayout.setVisibility(View.VISIBLE);
    		mBackTv.setVisibility(View.VISIBLE);
    		mBackTv.setText(R.string.base_label_back);
    		// A negative padding pulls the back arrow drawable 3dp closer to the label text.
    		mBackTv.setCompoundDrawablePadding(-DisplayUtil.dip2px(getActivity(), 3));
    		mMoreBtn.setVisibility(View.VISIBLE);
    		mMoreBtn.setBackgroundResource(R.drawable.base_more_selector);
    	}
        mCloseTv.setOnClickListener(this);
        mBackTv.setOnClickListener(this);
        mMoreBtn.setOnClickListener(this);
        // Requires arguments: a fragment created without a Bundle would throw here before the
        // browser loads.
        mAppCode = getArguments().getString("appCode");
        mUrl = getArguments().getString("defaulturl");
        mTitle = getArguments().getString("title");
        mTitleTv.setText(mTitle);

        //添加按钮回调
        if(TextUtils.equals(mAppCode, "com.kaisa.contact")){//通讯录
            final List<MoreMenuItemBean> moreMenuItemBeanList = (new ParseXmlFile()).parseContactMoreMenuXml(getActivity());
            // The extra button is added only when the parsed list exists and the cached flag
            // ic_contact_hideTopAdd is not "1".
            if( null != moreMenuItemBeanList && !TextUtils.equals(CacheUtil.getInstance().getAppData("ic_contact_hideTopAdd"), "1")) {
                // Only a list with exactly one item produces a button; empty lists or lists with
                // two or more items add nothing.
                if(moreMenuItemBeanList.size()==1){
                    final MoreMenuItemBean moreMenuItemBean = moreMenuItemBeanList.get(0);
                    // An item without a name is shown as an icon looked up by resource name, and
                    // an item with a name is shown as text.
                    if (TextUtils.isEmpty(moreMenuItemBean.name)){
                        int drawableId =0;
                        if(!TextUtils.isEmpty(moreMenuItemBean.iconIdName)){
                            try{
                                // The fully qualified "package:drawable/name" form lets the type
                                // and package arguments be null; getIdentifier returns 0 when no
                                // such drawable exists.
                                drawableId = getResources().getIdentifier(getActivity().getPackageName() + ":drawable/" + moreMenuItemBean.iconIdName, null, null);
                            } catch(Exception e){
                                e.printStackTrace();
                            }
                        }
                        // With no resolvable icon the button is not made visible here, although
                        // its click listener is still attached below.
                        if(drawableId!=0){
                            mMoreBtn2.setBackgroundResource(drawableId);
                            mMoreBtn2.setVisibility(View.VISIBLE);
                        }
                    } else {
                        mMoreBtn2.setText(moreMenuItemBean.name);
                        mMoreBtn2.setVisibility(View.VISIBLE);
                    }

                    mMoreBtn2.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            try {
                                // A null id would make the String switch throw
                                // NullPointerException, which the catch below absorbs, as it does
                                // an ActivityNotFoundException from startActivity.
                                switch (moreMenuItemBean.id) {
                                    case "create_scanner": {

                                        BaseQRCodeZxingActivity.launch(getActivity());

                                        break;
                                    }
                                    case "add_business": {

                                        Intent intent = new Intent();
                                        // Action strings are prefixed with the host package name,
                                        // so each one resolves only if an activity declares the
                                        // matching filter.
                                        intent.setAction(getActivity().getPackageName() + ".action.BUSINESS_NUM_ACTION");
                                        startActivity(intent);

                                        break;
                                    }
                                    case "join_group": {

                                        Intent intent = new Intent();
                                        intent.setAction(getActivity().getPackageName() + ".action.SEARCH_CHAT_ACTION");
                                        startActivity(intent);

                                        break;
                                    }
                                    case "create_group": {

                                        Intent intent = new Intent();
                                        intent.setAction(getActivity().getPackageName() + ".action.CREATE_GROUP_ACTION");
                                        // IS_CREATE true is passed to the target screen alongside
                                        // the create-group action.
                                        intent.putExtra("IS_CREATE", true);
                                        startActivity(intent);

                                        break;
                                    }
                                    case "create_chat":{
                                        Intent intent = new Intent();
                                        intent.setAction(getActivity().getPackageName() + ".action.CREATE_DISCUSS_ACTION");
                                        startActivity(intent);
                                        break;
                                    }
                                    default:
                                        break;
                                }

                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    });
                }
            }
        }


        getBrowserSetting();
    }

    private void getBrowserSetting(){
            // The cached store list decides the path: an empty or missing cache triggers a network
            // fetch, and openBrowser runs only after that fetch succeeds.
            List<App> installList = AppStoreDataUtil.getAppStoreLists(getActivity());
            if (installList == null||installList.isEmpty()){
                requestAppList();
            } else {
                openBrowser(installList);
            }
    }

    private void openBrowser(List<App> installList){
        App settingApp=null;
        // Takes the first entry whose code matches; TextUtils.equals treats two nulls as equal, so
        // a null mAppCode matches an entry with a null code.
        for(App app: installList){
        	if(TextUtils.equals(app.getAppcode(),mAppCode)){
        		settingApp = app;
        		break;
        	}
        }
        // With no matching entry, a bare App carrying only the title is used, so the browser still
        // opens.
        if(settingApp==null){
        	settingApp = new App();
        	settingApp.setAppname(mTitle);
        }
        // The code and URL from the arguments always win over the store entry, so the page loaded
        // is the one requested by the caller.
        settingApp.setAppcode(mAppCode);
        settingApp.setDownloadurl(mUrl);
        mBrowserSettings = EMMBrowserUtil.getEMMBrowserSettings(getActivity(), settingApp);
        // A settings title replaces the argument title, and the title width is then recomputed
        // against the header buttons.
        if (mBrowserSettings != null && mBrowserSettings.getTitle() != null) {
        	mTitleTv.setText(mBrowserSettings.getTitle());
             initTitleWidth();
        }
        // The more-menu dialog is rebuilt on every open so its handlers use the current
        // mCurFragment.
        initDialog();
        FragmentManager fm = getChildFragmentManager();
        // Both fragments use the same container, so the old one is removed first to avoid stacking
        // two browsers.
        if(mCurFragment !=null){
        	fm.beginTransaction().remove(mCurFragment).commit();
        }
        mCurFragment = EMMBrowserFragment.newInstance(mBrowserSettings,settingApp, InitConfig.getInstance().browserForbidZoomControls, false);
        FragmentTransaction transaction = fm.beginTransaction();
        transaction.add(R.id.browser_container,mCurFragment, TAG);
        // commit only schedules the transaction; the child is attached on a later main-thread
        // pass.
        transaction.commit();
    }

    private void requestAppList() {
        // A detached fragment has no context to hand to the request, so nothing is fetched.
        if (getActivity() == null) {
            return;
        }
        EMMAppStoreUtil.requestAppList(getActivity().getApplicationContext(), new AppStoreBaseCallback<AppStoreListResponse>() {
            @Override
            public void onStart() {

            }

            @Override
            public void onSuccess(AppStoreListResponse response) {
                // The response can arrive after the fragment is detached; every later step needs
                // the activity, so it stops here.
                if (getActivity() == null) {
                    return;
                }
                List<AppType> appTypeList = response.getApptype();
                if (appTypeList != null && !appTypeList.isEmpty()) {
                    StringBuilder stringBuilder = new StringBuilder();
                    // Each app in each type is reconciled in place before the list is saved; the
                    // status strings are compared literally.
                    for (AppType appType : appTypeList) {
                        List<App> appList = appType.getApplist();
                        for (int i = 0; i < appList.size(); i++) {
                            App app = appList.get(i);
                            stringBuilder.append(app.getAppcode());
                            stringBuilder.append(":");
                            stringBuilder.append(app.getVersion());
                            stringBuilder.append(" , ");
                            // Publish type "1" entries are checked against the device's installed
                            // packages; all other entries go through the follow branch below.
                            if (app.getPublishtype().equals("1")) {
                                boolean isInstall = PackageUtil.isInstalled(getActivity().getApplicationContext(), app.getAppcode());
                                // Status "3" or "2" with the package missing: the uninstall is
                                // reported and the entry is switched to "4".
                                if (app.getAppstatus().equals("3") || app.getAppstatus().equals("2")) {
                                    if (!isInstall) {
                                        Map<String, String> map = AppStoreDataUtil.getAppInstalledMap(getActivity());
                                        String version = null;
                                        // A version cached at install time is preferred and then
                                        // removed from the saved map, so it is used at most once
                                        // per package.
                                        if (map != null && map.containsKey(app.getAppcode())) {
                                            version = map.get(app.getAppcode());
                                            map.remove(app.getAppcode());
                                            DebugLogger.log(Log.DEBUG, EMMBrowserMainFragment.class.getSimpleName(), "从缓存里拿到版本号，code=" + app.getAppcode() + " version:" + app.getVersion());
                                            AppStoreDataUtil.saveAppInstalledMap(getActivity(), map);
                                        }
                                        // Without a cached version, the store version is reported
                                        // instead.
                                        if (TextUtils.isEmpty(version)) {
                                            version = app.getVersion();
                                        }
                                        EMMAppStoreUtil.requestUninstallApk(getActivity()
                                                , app.getAppcode()
                                                , version
                                                , app.getUidclassid()
                                                , app.getUidappid()
                                                , app.getUidreleaseid());
                                        app.setAppstatus("4");
                                    }
                                } else if (app.getAppstatus().equals("4") && isInstall) {
                                    String version = PackageUtil.getVersionName(getActivity(), app.getAppcode());

                                    boolean canUpdate = PackageUtil.checkUpdate(getActivity(), version, app.getVersion());

                                    if (canUpdate) {
                                        app.setAppstatus("2");
                                    } else {
                                        app.setAppstatus("3");
                                    }
                                    // The installed version is recorded so a later uninstall
                                    // report can use it; a missing map starts empty.
                                    Map<String, String> map = AppStoreDataUtil.getAppInstalledMap(getActivity());
                                    if (map == null) {
                                        map = new HashMap<>();
                                    }
                                    map.put(app.getAppcode(), version);
                                    AppStoreDataUtil.saveAppInstalledMap(getActivity(), map);

                                    EMMAppStoreUtil.requestInstallApk(getActivity().getApplicationContext()
                                            , app.getAppcode()
                                            , version
                                            , app.getUidclassid()
                                            , app.getUidappid()
                                            , app.getUidreleaseid()
                                    		,"1");
                                }
                                appList.set(i, app);
                            } else {
                                // Followed entries not yet at status "1" are reported to the
                                // server and marked "1" locally without waiting for the result,
                                // whose callback ignores every outcome.
                                if ("1".equals(app.getIfollow())) {
                                    if (!"1".equals(app.getAppstatus())) {
                                        EMMAppStoreUtil.requestAttentionApp(getActivity(), app.getAppcode(), app.getVersion(), app.getUidclassid(), app.getUidappid(), app.getUidreleaseid(), new AppStoreBaseCallback<EMMBaseResponse>() {
                                            @Override
                                            public void onStart() {

                                            }

                                            @Override
                                            public void onSuccess(EMMBaseResponse response) {

                                            }

                                            @Override
                                            public void onFailure(int errorNo, String msg) {

                                            }

                                            @Override
                                            public void onError(String msg) {

                                            }
                                        });
                                        app.setAppstatus("1");
                                        appList.set(i, app);
                                    }
                                }
                            }
                        }

                    }
                    // The reconciled list is saved first and then read back, so openBrowser sees
                    // the stored form rather than the raw response.
                    AppStoreDataUtil.saveAppStoreList(getActivity().getApplicationContext(), appTypeList);
                    //保存应用数据
                    AppDataUtil.saveAppData(appTypeList);
                    openBrowser(AppStoreDataUtil.getAppStoreLists(getActivity()));
                } else {
                    // An empty response clears the cache but opens no browser; mBrowserSettings
                    // stays null, so the next changeRefreshData retries the load.
                    List<AppType> typeList = new ArrayList<>();
                    AppStoreDataUtil.saveAppStoreList(getActivity().getApplicationContext(), typeList);
                }
            }

            @Override
            public void onFailure(int errorNo, String msg) {
                // Failures show a prompt dialog, while onError is silent; in both cases no browser
                // is opened.
                EMMDialog.showFailurePromptDialog(getActivity(), errorNo, msg,false);
            }

            @Override
            public void onError(String msg) {

            }
        });
    }


	@Override
	public void onResume() {
		super.onResume();
	}
	
	@Override
	public void changeRefreshData() {
		super.changeRefreshData();
		// The watermark is drawn over the root layout only when the inherited showWaterMark flag
		// is set.
		if (showWaterMark) {
			EMMWatermarkUtil.getInstance().createWatermark(getActivity(), mRootView);
		}

        // With no settings yet, the whole lookup and open sequence runs again; otherwise only a
        // page that failed to load is reloaded.
        if (mBrowserSettings == null) {
            getBrowserSetting();
        }else {
            if (mCurFragment.isloadError()) {
                mCurFragment.loadUrl();
            }
        }
	}

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    @Override
    public void onClick(View v) {
        int viewId = v.getId();
        // The child fragment's btnBack gets the first chance; if there is no child, or btnBack
        // returns false, goBack tries the web view's history.
        if (viewId == R.id.header_bar_tv_back) {
            if (mCurFragment == null || !mCurFragment.btnBack()) {
                goBack();
            }
        } else if (viewId != R.id.header_bar_tv_close && viewId == R.id.header_bar_btn_more) {
            if (moreDialog != null) {
                moreDialog.show();
            }
        }
    }

    private boolean goBack() {
        // goBackOrFinish runs only when the web view reports history to go back to; otherwise
        // false is returned and nothing happens.
        if (mCurFragment != null && mCurFragment.getWebView() != null && mCurFragment.getWebView().canGoBack()) {
        	mCurFragment.getWebView().goBackOrFinish(null);
            return true;
        } else {
            return false;
        }
    }

    protected void initDialog() {
        // A bottom sheet is built with three actions: attachment list, cache clearing and cancel.
        moreDialog = new Dialog(getActivity(), R.style.MMTheme_DataSheet);
        View localView = LayoutInflater.from(getActivity()).inflate(R.layout.emm_view_pluginapp_more_dialog, null);
        TextView btnDownList = (TextView) localView.findViewById(R.id.dialog_btn_download_list);
        TextView btnCancel = (TextView) localView.findViewById(R.id.dialog_btn_cancel);
        btnDownList.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens the attachment list with the current child's app code and file reader
                // settings; this dialog exists only after openBrowser has set mCurFragment.
                EMMAttachmentListActivity.launch(getActivity(), mCurFragment.getBrowserSettings().getAppCode(), mCurFragment.getBrowserSettings().getFileReaderSettings());
                moreDialog.dismiss();
            }
        });
        localView.findViewById(R.id.dialog_btn_clear_cache).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The sheet stays open after clearing the cache, and a toast confirms the action.
                clearCache();
                Toast.makeText(getActivity(), R.string.base_toast_clear_success, Toast.LENGTH_SHORT).show();
            }
        });
        btnCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                moreDialog.dismiss();
            }
        });
        
        // A minimum width larger than typical screens, together with bottom gravity, makes the
        // sheet stretch across the window at its bottom edge.
        localView.setMinimumWidth(10000);
        WindowManager.LayoutParams params = moreDialog.getWindow().getAttributes();
        params.x = 0;
        params.y = -1000;
        params.gravity = Gravity.BOTTOM;
        // The changed attributes are applied through onWindowAttributesChanged before the content
        // view is set.
        moreDialog.onWindowAttributesChanged(params);
        moreDialog.setCanceledOnTouchOutside(true);
        moreDialog.setContentView(localView);
    }

    private void clearCache() {
        // Clears WebView web storage first, then the WebView database files; deleteDatabase simply
        // returns false when a file is absent.
        WebStorage.getInstance().deleteAllData();
        try {
            getActivity().deleteDatabase("webview.db");
            getActivity().deleteDatabase("webviewCache.db");
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Removes the WebView-related folders under the app cache directory.
        FileUtil.deleteFiles(getActivity().getCacheDir().getAbsolutePath() + "/webviewCache");
        FileUtil.deleteFiles(getActivity().getCacheDir().getAbsolutePath() + "/app_webview");
        FileUtil.deleteFiles(getActivity().getCacheDir().getAbsolutePath() + "/app_database");
    }

    private void initTitleWidth() {
        Handler handler = new Handler();
        // The 100 ms delay lets layout finish first, so getWidth returns measured sizes instead of
        // 0.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                try {
                    RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) mTitleTv.getLayoutParams();
                    int width = 0;
                    if (mCloseTv.getVisibility() == View.VISIBLE) {
                        // The close label counts only while visible, adding its width plus a 12dp
                        // gap.
                        width = mCloseTv.getWidth() + DisplayUtil.dip2px(getActivity(), 12);
                    }
                    // The same side space is subtracted twice so the title stays centered. For
                    // example, on a 1080px screen with 11dp = 33px, a back label of 150px and a
                    // visible close label of 120px + 36px = 156px, the title width is 1080 - (33 +
                    // 150 + 156) * 2 = 402px.
                    layoutParams.width = DisplayUtil.getWidthPixel(getActivity())
                            - (DisplayUtil.dip2px(getActivity(), 11) + mBackTv.getWidth() + width) * 2;
                    mTitleTv.setLayoutParams(layoutParams);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }, 100);
    }
}
