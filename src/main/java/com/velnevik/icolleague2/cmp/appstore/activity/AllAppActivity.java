/*
 * Fetches the app store list over the network and shows it in a list, with a search mode that
 * swaps the header bar for a search bar and filters the adapter on every keystroke. Tapping a row
 * opens the app in a way chosen by its appType (launcher intent, web page, light-app browser or
 * gateway, or inner native app). Before opening, it records a per-app visit count in a cached JSON
 * list kept sorted by count, highest first. The adapter exists only after the request succeeds, so
 * most handlers check it for null first.
 */
package com.velnevik.icolleague2.cmp.appstore.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.velnevik.icolleague2.base.BaseActivity;
import com.velnevik.icolleague2.baseutil.DialogUtil;
import com.velnevik.icolleague2.baseutil.ICViewUtil;
import com.velnevik.icolleague2.baseutil.InnerAppUtil;
import com.velnevik.icolleague2.browser.activity.WebActivity;
import com.velnevik.icolleague2.browserplugin.util.EMMBrowserUtil;
import com.velnevik.icolleague2.cmp.appstore.R;
import com.velnevik.icolleague2.cmp.appstore.adapter.AllAppAdapter;
import com.velnevik.icolleague2.cmp.appstore.service.bean.AllAppListBean;
import com.velnevik.icolleague2.cmp.appstore.service.bean.AppBean;
import com.velnevik.icolleague2.cmp.appstore.service.core.AppStoreNetWork;
import com.velnevik.icolleague2.cmp.appstore.service.request.AppListRequest;
import com.velnevik.icolleague2.utils.CacheUtil;
import com.velnevik.icolleague2.utils.NetWorkUtil;
import com.velnevik.icolleague2.utils.SoftInputUtil;
import com.velnevik.icolleague2.utils.cmp.appstore.ModuleVo;
import com.velnevik.icolleague2.utils.context.ICContext;
import com.velnevik.icolleague2.utils.initdata.InitConfig;
import com.velnevik.icolleague2.utils.initdata.TopItem;
import com.velnevik.icolleague2.utils.initdata.WebGatewayBean;
import com.lanretia.https.callback.NetWorkCallback;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import okhttp3.Response;

/**
 * 所有应用页面
 */
public class AllAppActivity extends BaseActivity {

    private TextView mTitleTv;
    /**
     * This header image button is the second way into search mode, next to searchTv.
     */
    private ImageButton mRightTv;
    private ListView mListView;

    private TextView searchTv;
    private TextView mBackTv;
    private ImageView mClearIv;
    private TextView mSerchBackTv;
    private EditText searchEt;
    private RelativeLayout mHearderLayout;
    private RelativeLayout mSearchLayout;
    /**
     * Stays null until the list response is parsed; if the body is empty or parsing fails, it
     * stays null for the life of the screen.
     */
    private AllAppAdapter allAppAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_all_app);
        findView();
        // Runs after findView so mListView already exists when the callback sets the adapter.
        sendRequest();
        // Result code 1 is set up front without data, so the starting activity gets it whatever
        // the user does here.
        setResult(1);
        ICViewUtil.setTopStatusBarLayout(this, this.findViewById(R.id.status_layout2));
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Redraws the rows each time the screen comes back into view, for example after an opened
        // app returns.
        if (allAppAdapter != null) {
            allAppAdapter.notifyDataSetChanged();
        }
    }

    /**
     * 请求数据
     */
    private void sendRequest() {
        DialogUtil.getInstance().showProgressDialog(this);
        // Both callbacks post to the UI thread before touching views, and the progress dialog is
        // cancelled on every path, including failure, an empty body and a parse exception.
        AppStoreNetWork.getInstance().sendRequest(new AppListRequest(), new NetWorkCallback() {
            @Override
            public void success(final String responseString, Response response, Object... obj) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (!TextUtils.isEmpty(responseString)) {
                            try {
                                AllAppListBean appListBean = new Gson().fromJson(responseString, AllAppListBean.class);
                                allAppAdapter = new AllAppAdapter(AllAppActivity.this, appListBean);
                                mListView.setAdapter(allAppAdapter);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                        DialogUtil.getInstance().cancelProgressDialog();
                    }
                });
            }

            @Override
            public void fail(int i, String s, Object... obj) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        DialogUtil.getInstance().cancelProgressDialog();
                    }
                });
            }
        });
    }

    /**
     * 初始化组件
     */
    private void findView() {

        mClearIv = (ImageView) this.findViewById(R.id.search_clear_iv);
        mTitleTv = (TextView) this.findViewById(R.id.header_bar_tv_title);
        mTitleTv.setText(R.string.appstore_title_all_app);

        mRightTv = (ImageButton) this.findViewById(R.id.header_bar_btn_more);
        mRightTv.setVisibility(View.VISIBLE);
        mRightTv.setBackgroundResource(R.drawable.base_search_selector);

        mHearderLayout = (RelativeLayout) this.findViewById(R.id.header_layout);
        mSearchLayout = (RelativeLayout) this.findViewById(R.id.search_layout);

        // The header and search layouts each hold a view with the id header_bar_tv_back, so each
        // is looked up inside its own parent to get the right one.
        mBackTv = mHearderLayout.findViewById(R.id.header_bar_tv_back);
        mSerchBackTv = mSearchLayout.findViewById(R.id.header_bar_tv_back);

        mBackTv.setVisibility(View.VISIBLE);
        mSerchBackTv.setVisibility(View.VISIBLE);
        mBackTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        // Clearing the text fires onTextChanged, which calls searchApp("") and restores the full
        // list before the header comes back.
        mSerchBackTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                //取消则恢复原样
                searchEt.setText("");
                mHearderLayout.setVisibility(View.VISIBLE);
                mSearchLayout.setVisibility(View.GONE);

                if (allAppAdapter != null && allAppAdapter.getCount() > 0) {
                    mListView.setSelection(0);
                }

                // Undoes the translucent full-screen status bar that was set when search mode
                // opened.
                setNavBarStyle(AllAppActivity.this);
                SoftInputUtil.hideSoftInputMode(AllAppActivity.this, AllAppActivity.this.searchEt);
            }
        });

        mClearIv.setImageResource(R.drawable.base_clear_selector);
        mClearIv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //清楚输入框内容
                searchEt.setText("");
            }
        });

        mListView = (ListView) this.findViewById(R.id.all_app_listview);
        searchTv = (TextView) this.findViewById(R.id.search_tv);
        searchTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //切换成搜索页面
                mSearchLayout.setVisibility(View.VISIBLE);
                mHearderLayout.setVisibility(View.GONE);
                ICViewUtil.setStatusBarTranslucentFullScreen(AllAppActivity.this, null, false);

                // The 100 ms delay lets the search bar become visible and get laid out before
                // focus and the soft keyboard are requested.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        searchEt.setFocusable(true);
                        searchEt.setFocusableInTouchMode(true);
                        //请求获得焦点
                        searchEt.requestFocus();
                        searchEt.findFocus();
                        //调用系统输入法
                        InputMethodManager inputManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                        inputManager.showSoftInput(searchEt, 0);
                    }
                }, 100);
            }
        });

        // Same switch to search mode as searchTv, but it also scrolls the list back to the top.
        mRightTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //切换成搜索页面
                mSearchLayout.setVisibility(View.VISIBLE);
                mHearderLayout.setVisibility(View.GONE);

                if (allAppAdapter != null && allAppAdapter.getCount() > 0) {
                    mListView.setSelection(0);
                }

                ICViewUtil.setStatusBarTranslucentFullScreen(AllAppActivity.this, null, false);

                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        searchEt.setFocusable(true);
                        searchEt.setFocusableInTouchMode(true);
                        //请求获得焦点
                        searchEt.requestFocus();
                        searchEt.findFocus();
                        //调用系统输入法
                        InputMethodManager inputManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                        inputManager.showSoftInput(searchEt, 0);
                    }
                }, 100);
            }
        });

        // searchEt is assigned after the click listeners that use it, which works because those
        // listeners only run on later user events.
        searchEt = (EditText) this.findViewById(R.id.search_et);
        // Runs the filter again and hides the keyboard when the keyboard action key is pressed;
        // returning false leaves the event to default handling.
        searchEt.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                String textString = searchEt.getText().toString();
                if (allAppAdapter != null) {
                    allAppAdapter.searchApp(textString);
                }
                SoftInputUtil.hideSoftInputMode(AllAppActivity.this, AllAppActivity.this.searchEt);
                return false;
            }
        });

        searchEt.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Filters on every change, so typing "ab" filters twice, first with "a" and then
                // with "ab"; the clear icon shows only while there is text.
                String textString = searchEt.getText().toString();
                if (TextUtils.isEmpty(textString)) {
                    mClearIv.setVisibility(View.GONE);
                } else {
                    mClearIv.setVisibility(View.VISIBLE);
                }
                if (allAppAdapter != null) {
                    allAppAdapter.searchApp(textString);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        //列表项点击事件
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The list stays empty until the adapter is set, so a tap can only happen once
                // allAppAdapter exists.
                openAPP(allAppAdapter.getItem(position));
            }
        });
    }

    /**
     * 打开App
     */
    private void openAPP(AppBean appBean) {
        // Apps of type 1 are filtered out by the outer check, and an app is opened only when it is
        // default-attended ("true") or has status 1.
        if (appBean == null) {
            return;
        }

        //先判断是不是安装应用，如果是安装应用，不能直接打开，需要安装才能使用
        if (appBean.appType != 1) {
            //先判断签收状态，隐藏应用也不能打开，是灰色状态
            if (TextUtils.equals(appBean.isDefaultAttion, "true") || appBean.status == 1) {
                //说明应该跳转到第三方，不应该继续执行
                if (TextUtils.equals(CacheUtil.getInstance().getAppData("ic_appstore_appOpenByThird"), "1")) {
                    // In third-party mode (cache value "1") the app goes to the business
                    // controller and the method returns before any visit is counted; if no
                    // controller is registered, nothing opens.
                    if (ICContext.getInstance().getIcBizMessageController() != null) {
                        ICContext.getInstance().getIcBizMessageController().processBiz(appBean);
                    }
                    return;
                }
                // The visit is counted before the switch, so a launch that fails later (no
                // network, unknown type) still raises the count.
                saveVisitCount(appBean.appCode);
                switch (appBean.appType) {
                    // 0 ：内部应用 1：安装应用 2：H5 4：轻应用 5：内部原生应用
                    case 1:
                        try {
                            Intent intent = getPackageManager().getLaunchIntentForPackage(appBean.appCode);
                            startActivity(intent);
                        } catch (Exception e) {
                            e.printStackTrace();
                            Toast.makeText(this, R.string.appstore_toast_download_app_first, Toast.LENGTH_SHORT).show();
                        }
                        break;
                    case 2:
                        //检查网络情况 没有网络提示用户
                        if (NetWorkUtil.isNetworkConnected(this)) {
                            // installUrl goes into both OA_URL and OA_INSTALL_URL, and the top
                            // style is read from the app's remark under the "listStyle" key.
                            Intent intent = new Intent(this, WebActivity.class);
                            intent.putExtra("OA_NAME", appBean.moduleName);
                            intent.putExtra("OA_APPID", appBean.moduleId);
                            intent.putExtra("OA_APPCODE", appBean.appCode);
                            intent.putExtra("OA_URL", appBean.installUrl);
                            intent.putExtra("OA_INSTALL_URL", appBean.installUrl);
                            intent.putExtra("topStyle", InnerAppUtil.getTopStyle("listStyle", appBean.remark));
                            startActivity(intent);
                        } else {
                            Toast.makeText(this, R.string.base_toast_check_network, Toast.LENGTH_SHORT).show();
                        }
                        break;
                    case 4:
                        //如果有一站式配置IP  或者域名且不为空。那么就走一站式
                        if (TextUtils.isEmpty(InitConfig.getInstance().appTunnelHost) || TextUtils.isEmpty(InitConfig.getInstance().appTunnelPort)) {
                            EMMBrowserUtil.openOnlineLightApp(this, appBean.appCode, appBean.moduleName, appBean.installUrl,
                                    InnerAppUtil.getTopStyle("listStyle", appBean.remark));
                        } else {
                            if (ICContext.getInstance().getEMMICAppStoreController() != null) {
                                List<WebGatewayBean> webGatewayBeans = new ArrayList<>();
                                if (!TextUtils.isEmpty(appBean.gatewayKeywords)) {
                                    // Each ";"-separated keyword becomes one http gateway entry,
                                    // so "a;b" gives two entries; empty keywords give an empty
                                    // list. If no app store controller is registered, nothing
                                    // opens.
                                    for (String key : appBean.gatewayKeywords.split(";")) {
                                        WebGatewayBean webGatewayBean = new WebGatewayBean();
                                        webGatewayBean.iprotocoltype = "http";
                                        webGatewayBean.stridentitykey = key;
                                        webGatewayBeans.add(webGatewayBean);
                                    }
                                }
                                ICContext.getInstance().getEMMICAppStoreController().openICAppBrowserActivity(this, appBean.installUrl, appBean.appCode, appBean.moduleName, webGatewayBeans);
                            }
                        }
                        break;
                    case 5:
                        //打开内部原生应用
                        InnerAppUtil.openInnerAppByKeyword(this, appBean.installUrl, appBean.gatewayKeywords, null);
                        break;
                    default:
                        // Any appType other than the cases above only shows the unknown-type
                        // toast.
                        Toast.makeText(this, R.string.appstore_toast_unknow_app_type, Toast.LENGTH_SHORT).show();
                }
            }
        }
    }

    /**
     * 保存访问次数到本地
     */
    private void saveVisitCount(String appCode) {
        //判断是否是置顶应用，置顶应用不记录到本地，应用不显示
        if (InitConfig.getInstance().appStoreTopList != null && InitConfig.getInstance().appStoreTopList.size() > 0) {
            // Pinned apps return early, so they never enter the visit list.
            for (TopItem topItem : InitConfig.getInstance().appStoreTopList) {
                if (TextUtils.equals(topItem.appcode, appCode)) {
                    return;
                }
            }
        }
        //判断如果是新通告，那么也不记录到本地
        if (TextUtils.equals("com.cnfantasia.newsNotice", appCode)) {
            return;
        }

        try {
            //不是置顶的 并且不是新通告的 那么纳入排序 热门程度
            ModuleVo module = new ModuleVo();
            module.setAppCode(appCode);
            Gson gson = new Gson();

            // With no cached list yet, a one-element JSON array is written with a count of 1.
            if (TextUtils.isEmpty(CacheUtil.getInstance().getAppData("ic_app_visit_count"))) {
                module.setVisitCount(1);
                String moduleJson = gson.toJson(module);
                String modulesJson = "[" + moduleJson + "]";
                CacheUtil.getInstance().saveAppData("ic_app_visit_count", modulesJson);
            } else {
                String json = CacheUtil.getInstance().getAppData("ic_app_visit_count");
                Type listType = new TypeToken<List<ModuleVo>>() {
                }.getType();
                List<ModuleVo> modules = gson.fromJson(json, listType);
                boolean isExist = true;
                // A matching entry is incremented and then moved toward the front while its count
                // is greater than the one before it. For example, [A:3, B:2, C:2] after a visit to
                // C becomes [A:3, C:3, B:2]: C passes B, but not A, because ties keep the earlier
                // entry first.
                for (int i = 0; i < modules.size(); i++) {
                    ModuleVo m = modules.get(i);
                    if (TextUtils.equals(modules.get(i).getAppCode(), module.getAppCode())) {
                        //访问次数+1
                        m.setVisitCount(m.getVisitCount() + 1);
                        for (int j = i - 1; j >= 0 && m.getVisitCount() > modules.get(j).getVisitCount(); j--) {
                            modules.remove(m);
                            modules.add(j, m);
                        }
                        isExist = false;
                    }
                }
                //判断当前list中没有该应用，需要做增加
                if (isExist) {
                    module.setVisitCount(1);
                    modules.add(module);
                }
                String modulesJson = gson.toJson(modules);
                CacheUtil.getInstance().saveAppData("ic_app_visit_count", modulesJson);
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onBackPressed() {
        //如果当前是是搜索页面，那么切换到原样
        if (mSearchLayout.getVisibility() == View.VISIBLE) {
            //取消则恢复原样
            searchEt.setText("");
            mHearderLayout.setVisibility(View.VISIBLE);
            mSearchLayout.setVisibility(View.GONE);
            setNavBarStyle(this);
        } else {
            super.onBackPressed();
        }
    }

    @Override
    protected void onDestroy() {
        // The adapter is released before super.onDestroy, and only if the list request ever
        // created it.
        if (allAppAdapter != null) {
            allAppAdapter.onDestroy();
        }
        super.onDestroy();
    }
}
