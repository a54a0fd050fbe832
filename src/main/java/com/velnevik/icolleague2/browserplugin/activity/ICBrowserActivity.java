/*
 * Hosts an ICBrowserFragment web page under a configurable header bar with back, close, title,
 * search and menu controls. The launch helpers pack the settings object and an optional params
 * JSON string into the intent. onCreate reads them in setData, sets header visibility and the more
 * menu, applies the settings' remark as nav-bar JSON, then adds or recovers the fragment by tag.
 * After that, callers drive the header at runtime through the public JSON methods, and search
 * input, menu clicks and back presses are turned into JavaScript calls or navigation on the
 * current fragment. closeActivity is the shared exit path and returns backRefreshJsName as a
 * result when one was given.
 */
package com.velnevik.icolleague2.browserplugin.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.PersistableBundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.velnevik.icolleague2.actionlog.util.ICActionLogUtil;
import com.velnevik.icolleague2.base.BaseActivity;
import com.velnevik.icolleague2.baseutil.ICViewUtil;
import com.velnevik.icolleague2.browserplugin.R;
import com.velnevik.icolleague2.browserplugin.entity.EMMBrowserSettings;
import com.velnevik.icolleague2.browserplugin.fragment.ICBrowserFragment;
import com.velnevik.icolleague2.utils.CacheUtil;
import com.velnevik.icolleague2.utils.Constants;
import com.velnevik.icolleague2.utils.DisplayUtil;
import com.velnevik.icolleague2.utils.SoftInputUtil;
import com.velnevik.icolleague2.utils.initdata.InitConfig;
import com.velnevik.icolleague2.utils.initdata.MoreMenuItemBean;
import com.velnevik.icolleague2.view.BaseMoreMenuPopuwindow;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * WebView容器的Activity
 */
public class ICBrowserActivity extends BaseActivity implements View.OnClickListener {
    protected String TAG = "browser";//Fragment的Tag
    /**
     * When true, hide requests from initTopLayout and setBrowserTopBarOrZoom are ignored and the
     * header stays shown; set from the params keys OA_FORCE_SHOW_TITLE or forceShowTopNav.
     */
    protected boolean forceShowTopLayout;
    protected boolean showWater;
    /**
     * Trimmed app code from the settings; used as "code;" when searching the cached list of apps
     * whose top nav is hidden.
     */
    protected String pinKeyCode;
    protected boolean hideClose;
    protected boolean hideBack;
    protected boolean hideMore;
    /**
     * Share and more-menu data handed to the popup; filled from the OA_* params keys and
     * overwritten with the settings' url and title when a title exists.
     */
    protected Map<String, String> mapMoreMenuOperateParams = new HashMap<>();
    protected EMMBrowserSettings mBrowserSettings;
    protected TextView mCloseTv;
    protected TextView mBackTv;
    protected TextView mTitleTv;
    protected ImageButton mRightImageBtn;
    protected RelativeLayout mSearchLayout;
    protected EditText mSearchEt;
    protected ImageView mClearIv;
    protected RelativeLayout mLeftLayout;
    protected LinearLayout mLeftMenuLayout;
    protected RelativeLayout mRightLayout;
    protected LinearLayout mRightMenuLayout;
    protected ICBrowserFragment mCurFragment;
    protected FragmentManager fm;

    /**
     * JavaScript function name from the params key backRefreshJsName; closeActivity returns it to
     * the caller as the result extra.
     */
    protected String backRereshJsName;
    protected RelativeLayout loadingLayout;
    protected View tagView;

    /**
     * Set once a bgColor style is applied, so onCreate skips the shared top-layout styling that
     * would replace that color.
     */
    private boolean hasInitTopStyle;
    private ProgressBar mProgressBar;
    protected ArrayList<MoreMenuItemBean> moreMenuItemBeans;
    public static final int openpageRequestCode = 5000;

    /**
     * Starts the browser with settings only; with no params extra, every flag read in setData
     * keeps its false default.
     */
    public static void launch(Context context, EMMBrowserSettings emmBrowserSettings) {
        Intent intent = new Intent(context, ICBrowserActivity.class);
        intent.putExtra("ic_browser_settings", emmBrowserSettings);
        context.startActivity(intent);
    }

    /**
     * Same as the two-argument launch, but also passes the params JSON string that setData parses
     * for flags and share data.
     */
    public static void launch(Context context, EMMBrowserSettings emmBrowserSettings, String params) {
        Intent intent = new Intent(context, ICBrowserActivity.class);
        intent.putExtra("ic_browser_settings", emmBrowserSettings);
        intent.putExtra("params", params);
        context.startActivity(intent);
    }

    /**
     * 以startActivityForResult方式打开浏览器页面
     *
     * @param activity
     * @param emmBrowserSettings
     * @param params
     * @param requesetCode
     */
    public static void launch(Context activity, EMMBrowserSettings emmBrowserSettings, String params, int requesetCode) {
        // The context must be an Activity, because the cast below is needed to call
        // startActivityForResult.
        Intent intent = new Intent(activity, ICBrowserActivity.class);
        intent.putExtra("ic_browser_settings", emmBrowserSettings);
        intent.putExtra("params", params);
        ((Activity) activity).startActivityForResult(intent, requesetCode);
    }


    /**
     * Builds the same intent as launch without starting it, so the caller can add extras or choose
     * how to start it.
     */
    public static Intent getICBrowserIntent(Context context, EMMBrowserSettings emmBrowserSettings) {
        Intent intent = new Intent(context, ICBrowserActivity.class);
        intent.putExtra("ic_browser_settings", emmBrowserSettings);
        return intent;
    }

    @Override
    public void onSaveInstanceState(Bundle outState, PersistableBundle outPersistentState) {
        super.onSaveInstanceState(outState, outPersistentState);
    }

    @Override
    protected void setNavBarStyle(Activity activity) {
        // Colors the navigation or status bar with the cached top background color rather than the
        // base class default.
        ICViewUtil.setColor(activity, CacheUtil.getInstance().getAppData("top-backgroud-color"), 0);
    }

    @Override
    protected void initTopLayoutStyle(Activity activity, View rootView) {
        //空实现，不使用公共的导航样式处理
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ic_activity_browser_plugin);
        setSwipeBackEnable(false);
        // Passes the application context's window manager to the WebView internals through
        // reflection; onDestroy clears it again with null.
        setConfigCallback((WindowManager) getApplicationContext().getSystemService(Context.WINDOW_SERVICE));
        if (findViewById(R.id.browser) != null)
            findViewById(R.id.browser).setFitsSystemWindows(true);
        initView();
        setData();
        if (!hasInitTopStyle) {
            ICViewUtil.initTopLayoutStyle(this, findViewById(R.id.header_bar_root));
        }
        initListener();
        // On a fresh start a new fragment is added under TAG; after recreation the FragmentManager
        // has already restored it, so it is looked up by tag rather than added a second time.
        if (savedInstanceState == null) {
            mCurFragment = ICBrowserFragment.newInstance(mBrowserSettings);
            fm = getSupportFragmentManager();
            fm.beginTransaction().add(R.id.browser_container, mCurFragment, TAG).commit();
        } else {
            fm = getSupportFragmentManager();
            mCurFragment = (ICBrowserFragment) fm.findFragmentByTag(TAG);
        }
        // The lookup by tag can return null, so the loading layout is only handed over when a
        // fragment exists.
        if (mCurFragment != null)
            mCurFragment.setLoadingLayout(loadingLayout, null);
    }

    /**
     * Binds every header, search, side-menu and loading view; all later methods assume these
     * fields are set, so this must run before setData.
     */
    protected void initView() {
        mCloseTv = (TextView) findViewById(R.id.header_bar_tv_close);
        mBackTv = (TextView) findViewById(R.id.header_bar_tv_back);
        mTitleTv = (TextView) findViewById(R.id.header_bar_tv_title);
        mRightImageBtn = (ImageButton) findViewById(R.id.header_bar_btn_more);
        mSearchLayout = (RelativeLayout) findViewById(R.id.searchLayout);
        mSearchEt = (EditText) findViewById(R.id.search_et);
        mClearIv = (ImageView) findViewById(R.id.search_clear_iv);
        // mWatermarkIv has no declaration in this class, so it comes from the superclass.
        mWatermarkIv = (ImageView) this.findViewById(R.id.water_iv);
        mLeftLayout = (RelativeLayout) findViewById(R.id.leftLayout);
        mLeftMenuLayout = (LinearLayout) findViewById(R.id.leftMenuLayout);
        mRightLayout = (RelativeLayout) findViewById(R.id.rightLayout);
        mRightMenuLayout = (LinearLayout) findViewById(R.id.rightMenuLayout);
        loadingLayout = (RelativeLayout) findViewById(R.id.loadingLayout);
        mProgressBar = (ProgressBar) findViewById(R.id.progress_bar);
        tagView = findViewById(R.id.topTagView);
    }

    /**
     * Parses the params JSON, loads the settings and applies the initial visibility of every
     * header part; a parse error stops reading the remaining keys but leaves the values read so
     * far.
     */
    protected void setData() {
        Intent intent = getIntent();
        String paramsJson = intent.getStringExtra("params");
        if (!TextUtils.isEmpty(paramsJson)) {
            try {
                JSONObject jsonObject = new JSONObject(paramsJson);
                // If both keys are present, forceShowTopNav is read second and wins.
                if (jsonObject.has("OA_FORCE_SHOW_TITLE"))
                    forceShowTopLayout = jsonObject.getBoolean("OA_FORCE_SHOW_TITLE");
                if (jsonObject.has("forceShowTopNav"))
                    forceShowTopLayout = jsonObject.getBoolean("forceShowTopNav");
                if (jsonObject.has("showWater")) // 显示水印
                    showWater = jsonObject.getBoolean("showWater");
                if (jsonObject.has("hideClose")) // 隐藏关闭按钮
                    hideClose = jsonObject.getBoolean("hideClose");
                if (jsonObject.has("hideBack")) // 隐藏返回按钮
                    hideBack = jsonObject.getBoolean("hideBack");
                if (jsonObject.has("hideMore")) {
                    hideMore = jsonObject.getBoolean("hideMore");
                }
                if (jsonObject.has("backRefreshJsName")) {
                    backRereshJsName = jsonObject.getString("backRefreshJsName");
                }
                if (jsonObject.has("OA_APPID")) {
                    mapMoreMenuOperateParams.put("originatorId", jsonObject.getString("OA_APPID"));
                }
                if (jsonObject.has("OA_NAME")) {
                    mapMoreMenuOperateParams.put("title", jsonObject.getString("OA_NAME"));
                }
                if (jsonObject.has("OA_URL")) {
                    mapMoreMenuOperateParams.put("url", jsonObject.getString("OA_URL"));
                }
                if (jsonObject.has("OA_FROM")) {
                    mapMoreMenuOperateParams.put("from", jsonObject.getString("OA_FROM"));
                }
                if (jsonObject.has("OA_IMG_URL")) {
                    mapMoreMenuOperateParams.put("imgUrl", jsonObject.getString("OA_IMG_URL"));
                }
                if (jsonObject.has("OA_FROM_TITLE")) {
                    mapMoreMenuOperateParams.put("fromTitle", jsonObject.getString("OA_FROM_TITLE"));
                }
                if (jsonObject.has("OA_CONTENT_DES")) {
                    mapMoreMenuOperateParams.put("content", jsonObject.getString("OA_CONTENT_DES"));
                }
                // Added only when parsing reaches this point, so a bad params string leaves the
                // type key out.
                mapMoreMenuOperateParams.put("type", "webShare");
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
        if (showWater) {
            ImageLoader.getInstance().displayImage("file://" + getFilesDir().getAbsolutePath() + "/watermark_pic2.png", mWatermarkIv);
        }
        if (intent.hasExtra("ic_browser_settings")) {
            mBrowserSettings = (EMMBrowserSettings) intent.getSerializableExtra("ic_browser_settings");
        }
        if (mBrowserSettings != null && !TextUtils.isEmpty(mBrowserSettings.getAppCode())) {
            pinKeyCode = mBrowserSettings.getAppCode();
            pinKeyCode = pinKeyCode.trim();
            // 添加action记录
            ICActionLogUtil.getInstance().addActionLogBykey2(CacheUtil.getInstance().getICH5FromActionCode(), "appstoreH5PageAction", mBrowserSettings.getAppCode());
        }
        //初始化左右的按钮和标题栏
        if (!hideBack) {
            mBackTv.setVisibility(View.VISIBLE);
        } else {
            mBackTv.setVisibility(View.GONE);
        }
        if (!hideClose) {
            mCloseTv.setVisibility(View.VISIBLE);
        } else {
            mCloseTv.setVisibility(View.GONE);
        }
        mCloseTv.setText(R.string.base_label_close);
        // An optional list of more-menu items; the more button is only made visible here when the
        // list is non-empty, with a background resource that the caller can override.
        moreMenuItemBeans = (ArrayList<MoreMenuItemBean>) intent.getSerializableExtra("moreItemMenus");
        if (moreMenuItemBeans != null && moreMenuItemBeans.size() > 0) {
            mRightImageBtn.setVisibility(View.VISIBLE);
            int bgResId = intent.getIntExtra("moreItemMenuBgResId", R.drawable.base_more_selector);
            mRightImageBtn.setBackgroundResource(bgResId);
        }
        // The header is hidden unless forced or the config value is exactly "0"; when it is shown,
        // an app can still be hidden through the cached list, e.g. list "A1;B2;" with pinKeyCode
        // "B2" matches "B2;" and hides it.
        if (!forceShowTopLayout && !"0".equals(InitConfig.getInstance().appStoreBrowserNavHidden)) {
            findViewById(R.id.header_bar_root).setVisibility(View.GONE);
            tagView.setVisibility(View.GONE);
        } else {
            // With a null pinKeyCode the concatenation searches for "null;".
            if (!CacheUtil.getInstance().getAppData("ic_app_top_nav_hidden").contains(pinKeyCode + ";")) {
                findViewById(R.id.header_bar_root).setVisibility(View.VISIBLE);
                tagView.setVisibility(View.VISIBLE);
                RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) mProgressBar.getLayoutParams();
                // With the header visible, the progress bar is placed below it instead of over it.
                layoutParams.addRule(RelativeLayout.BELOW, R.id.header_bar_root);
                mProgressBar.setLayoutParams(layoutParams);
            } else {
                findViewById(R.id.header_bar_root).setVisibility(View.GONE);
                tagView.setVisibility(View.GONE);
            }
        }
        if (mBrowserSettings != null) {
            if (mBrowserSettings.getTitle() != null) {
                // The settings' url and title replace any OA_URL and OA_NAME values taken from
                // params.
                mapMoreMenuOperateParams.put("url", mBrowserSettings.getUrl());
                mapMoreMenuOperateParams.put("title", mBrowserSettings.getTitle());
                setTitle(mBrowserSettings.getTitle());
            }
            mBrowserSettings.setForbidZoomControls(!InitConfig.getInstance().appStoreBrowserForbidZoomControls);
            // The settings' remark is treated as nav-bar JSON, so a page can configure its header
            // before it loads.
            setNavBar(mBrowserSettings.getRemark());
        }
        mSearchEt.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                try {
                    if (TextUtils.isEmpty(mSearchEt.getText().toString())) {
                        mClearIv.setVisibility(View.GONE);
                    } else {
                        mClearIv.setVisibility(View.VISIBLE);
                    }
                    if (mCurFragment != null) {
                        // 搜索内容作为JS字符串字面量传入，需转义
                        mCurFragment.getWebView().loadUrl("javascript:jqNavSearchChange(" + JSONObject.quote(mSearchEt.getText().toString()) + ")");
                    }
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }

            @Override
            public void afterTextChanged(Editable editable) {
            }
        });
        mSearchEt.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView textView, int i, KeyEvent e) {
                // Only the keyboard search action hides the keyboard and calls jqNavSearchConfirm;
                // returning false lets the default editor action handling go ahead as well.
                if (i == EditorInfo.IME_ACTION_SEARCH) {
                    SoftInputUtil.hideSoftInputMode(ICBrowserActivity.this, mSearchEt);
                    try {
                        if (mCurFragment != null) {
                            mCurFragment.getWebView().loadUrl("javascript:jqNavSearchConfirm(" + JSONObject.quote(mSearchEt.getText().toString()) + ")");
                        }
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                }
                return false;
            }
        });
        // The title width is computed only after the side layouts have their final content.
        initTitleWidth();
    }

    /**
     * Click handling for all four views goes through onClick below, which tells them apart by view
     * id.
     */
    protected void initListener() {
        mCloseTv.setOnClickListener(this);
        mBackTv.setOnClickListener(this);
        mRightImageBtn.setOnClickListener(this);
        mClearIv.setOnClickListener(this);
    }

    @Override
    protected void onResume() {
        // Recomputed on each resume, because menus or visibility may have changed while the screen
        // was away.
        initTitleWidth();
        super.onResume();
    }

    @Override
    public void onClick(View v) {
        int viewId = v.getId();
        if (viewId == R.id.header_bar_tv_back) {
            if (mCurFragment != null) {
                if (!mCurFragment.goBack()) {
                    closeActivity();
                }
            }
        } else if (viewId == R.id.header_bar_tv_close) {
            closeActivity();
        } else if (viewId == R.id.header_bar_btn_more) {
            BaseMoreMenuPopuwindow baseMoreMenuPopuwindow = new BaseMoreMenuPopuwindow(ICBrowserActivity.this, moreMenuItemBeans);
            baseMoreMenuPopuwindow.setMapContent(mapMoreMenuOperateParams);
            baseMoreMenuPopuwindow.show(mRightImageBtn);
        } else if (viewId == R.id.search_clear_iv) {
            // Clearing the text also fires the text watcher, so the page gets an empty search
            // change.
            mSearchEt.setText("");
        }
    }

    /**
     * 将返回的结果转交给当前的Fragment处理
     *
     * @param requestCode
     * @param resultCode
     * @param data
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (mCurFragment != null) {
            // Every result is forwarded, whatever the request code, so the fragment decides what
            // to handle.
            mCurFragment.onActivityResult(requestCode, resultCode, data);
        }
    }

    public String getBackRereshJsName() {
        return backRereshJsName;
    }

    @Override
    public void onBackPressed() {
        if (mCurFragment == null) {
            closeActivity();
        } else {
            if (!mCurFragment.keyGoBack()) {
                closeActivity();
            }
        }
    }

    /**
     * The result is set only when a refresh function name exists, so the caller can run it on
     * return; otherwise no result is set before finishing.
     */
    private void closeActivity() {
        if (!TextUtils.isEmpty(backRereshJsName)) {
            Intent intent = new Intent();
            intent.putExtra("backRefreshJsName", getBackRereshJsName());
            // 设置结果并携带数据
            setResult(RESULT_OK, intent);
        }
        finish();
    }

    @Override
    protected void onDestroy() {
        try {
            // Passes null to remove the window manager that onCreate placed in the WebView
            // internals; any failure is printed and does not stop destruction.
            setConfigCallback(null);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        super.onDestroy();
    }

    /**
     * Runs 100 ms later so the side layouts have been laid out and report real widths. The title
     * gets the screen width minus twice the wider side, which keeps it centered, e.g. screen 1080,
     * left 200, right 150 gives 1080 - 2 * 200 = 680.
     */
    protected void initTitleWidth() {
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) mTitleTv.getLayoutParams();
                View maxTagView;
                // When both sides are equal the right layout is taken, which gives the same width.
                if (mLeftLayout.getWidth() > mRightLayout.getWidth()) {
                    maxTagView = mLeftLayout;
                } else {
                    maxTagView = mRightLayout;
                }
                int tagViewWidth = maxTagView.getWidth();
                layoutParams.width = DisplayUtil.getWidthPixel(ICBrowserActivity.this) - tagViewWidth * 2;
                mTitleTv.setLayoutParams(layoutParams);
            }
        }, 100);
    }

    /**
     * 切换frament
     *
     * @param from   原来目标
     * @param to     目标
     * @param tag    fragment标示
     */
    public void switchContent(ICBrowserFragment from, ICBrowserFragment to, String tag) {
        // Nothing happens when the target is already current; the current fragment is replaced
        // before the transaction, and fm must have been set in onCreate.
        if (mCurFragment != to) {
            mCurFragment = to;
            FragmentTransaction transaction = fm.beginTransaction();
            if (!to.isAdded()) { // 先判断是否被add过
                transaction.hide(from).add(R.id.browser_container, to, tag).commit(); // 隐藏当前的fragment，add下一个到Activity中
            } else {
                transaction.hide(from).show(to).commit(); // 隐藏当前的fragment，显示下一个
            }
        }
    }

    /**
     * 设置搜索框中的内容
     *
     * @param text
     */
    public void setNavSearchContent(String text) {
        // Null becomes empty text; setting the text fires the text watcher, which pushes the value
        // to the page.
        if (text == null) {
            text = "";
        }
        mSearchEt.setText(text);
    }

    /**
     * 设置是否显示标题栏,关闭按钮文本,背景色,文本颜色
     *
     * @param json 如：{"hideTopNav"：true or false}
     */
    public void initTopLayout(String json) {
        // Keys are applied in a fixed order, so underTopNav and hideLine can change what
        // hideTopNav has just set; a bad top-level JSON stops at the first failing key.
        if (!TextUtils.isEmpty(json)) {
            try {
                JSONObject jsonObject = new JSONObject(json);
                if (jsonObject.has("hideTopNav")) {
                    // A hide request is turned into a show when forceShowTopLayout is true.
                    if (jsonObject.getBoolean("hideTopNav") && !forceShowTopLayout) {
                        findViewById(R.id.header_bar_root).setVisibility(View.GONE);
                        tagView.setVisibility(View.GONE);
                        findViewById(R.id.header_line_view).setVisibility(View.GONE);
                    } else {
                        findViewById(R.id.header_bar_root).setVisibility(View.VISIBLE);
                        tagView.setVisibility(View.VISIBLE);
                    }
                }
                if (jsonObject.has("underTopNav")) {
                    if (jsonObject.getBoolean("underTopNav")) {
                        tagView.setVisibility(View.GONE);
                        findViewById(R.id.header_line_view).setVisibility(View.GONE);
                    } else {
                        tagView.setVisibility(View.VISIBLE);
                    }
                }
                if (jsonObject.has("hideLine")) {
                    if (jsonObject.getBoolean("hideLine")) {
                        findViewById(R.id.header_line_view).setVisibility(View.GONE);
                    } else {
                        findViewById(R.id.header_line_view).setVisibility(View.VISIBLE);
                    }
                }
                // The presence of the key alone triggers the full-screen status bar mode; its
                // value is never read.
                if (jsonObject.has("androidUnderStatusBar")) {
                    ICViewUtil.setStatusBarTranslucentFullScreen(this, findViewById(R.id.header_bar_root), true);
                    if (findViewById(R.id.browser) != null)
                        findViewById(R.id.browser).setFitsSystemWindows(false);
                }
                if (jsonObject.has("showEditSearch")) {
                    if (jsonObject.getBoolean("showEditSearch")) {
                        mSearchLayout.setVisibility(View.VISIBLE);
                    } else {
                        mSearchLayout.setVisibility(View.GONE);
                    }
                }
                if (jsonObject.has("bgColor")) {
                    try {
                        // The flag is set before parsing, so even an invalid color stops onCreate
                        // from applying the shared style; the inner catch lets later keys still be
                        // applied.
                        hasInitTopStyle = true;
                        findViewById(R.id.header_bar_root).setBackgroundColor(Color.parseColor(jsonObject.getString("bgColor")));
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                }
                if (jsonObject.has("closeText")) {
                    // An empty closeText both hides the close label and clears it, which setNavBar
                    // later reads to keep it hidden when no right menus are given.
                    if (TextUtils.isEmpty(jsonObject.getString("closeText"))) {
                        mCloseTv.setVisibility(View.GONE);
                        mCloseTv.setText("");
                    } else {
                        mCloseTv.setText(jsonObject.getString("closeText"));
                        mCloseTv.setVisibility(View.VISIBLE);
                    }
                }
                if (jsonObject.has("titleText")) {
                    mTitleTv.setText(jsonObject.getString("titleText"));
                }
                if (jsonObject.has("textColor")) {
                    try {
                        // An invalid color fails on the title first and leaves all three labels
                        // unchanged.
                        mTitleTv.setTextColor(Color.parseColor(jsonObject.getString("textColor")));
                        mBackTv.setTextColor(Color.parseColor(jsonObject.getString("textColor")));
                        mCloseTv.setTextColor(Color.parseColor(jsonObject.getString("textColor")));
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
    }

    /**
     * Only titleText is read; empty or invalid input is caught and printed.
     */
    public void setNavBarTitle(String json) {
        try {
            JSONObject jsonObject = new JSONObject(json);
            if (jsonObject.has("titleText")) {
                mTitleTv.setText(jsonObject.getString("titleText"));
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Unlike setNavBar, only the sides present in the JSON are changed, hidden back and close
     * labels are not restored, and the title width is not recomputed.
     */
    public void setNavBarMenus(String json) {
        try {
            if (!TextUtils.isEmpty(json)) {
                JSONObject jsonObject = new JSONObject(json);
                if (jsonObject.has("leftMenus")) {
                    addMenus(mLeftMenuLayout, jsonObject.getJSONArray("leftMenus"));
                    mLeftMenuLayout.setVisibility(View.VISIBLE);
                    mBackTv.setVisibility(View.GONE);
                }
                if (jsonObject.has("rightMenus")) {
                    addMenus(mRightMenuLayout, jsonObject.getJSONArray("rightMenus"));
                    mRightMenuLayout.setVisibility(View.VISIBLE);
                    mCloseTv.setVisibility(View.GONE);
                    mRightImageBtn.setVisibility(View.GONE);
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * 设置标题栏
     *
     * @param json 如:{topStyle:{},leftMenus:[{}],rightMenus:[{}]}
     */
    public void setNavBar(String json) {
        // Full header setup: a missing side restores its default button. When called from setData,
        // mCurFragment is still null, so the progress bar is left alone.
        if (!TextUtils.isEmpty(json)) {
            try {
                if (mCurFragment != null) {
                    mCurFragment.setProgressBarVisible(View.GONE);
                }
                JSONObject jsonObject = new JSONObject(json);
                if (jsonObject.has("topStyle")) {
                    // The topStyle object is turned back into a string and goes through the same
                    // path as a direct initTopLayout call.
                    initTopLayout(jsonObject.getJSONObject("topStyle").toString());
                }
                if (jsonObject.has("leftMenus")) {
                    addMenus(mLeftMenuLayout, jsonObject.getJSONArray("leftMenus"));
                    mLeftMenuLayout.setVisibility(View.VISIBLE);
                    mBackTv.setVisibility(View.GONE);
                } else {
                    mBackTv.setVisibility(View.VISIBLE);
                    mLeftMenuLayout.setVisibility(View.GONE);
                }
                if (jsonObject.has("rightMenus")) {
                    addMenus(mRightMenuLayout, jsonObject.getJSONArray("rightMenus"));
                    mRightMenuLayout.setVisibility(View.VISIBLE);
                    mCloseTv.setVisibility(View.GONE);
                    mRightImageBtn.setVisibility(View.GONE);
                } else {
                    // With no right menus, the close label shows only if it still has text, so an
                    // empty closeText from topStyle keeps it hidden.
                    if (TextUtils.isEmpty(mCloseTv.getText().toString())) {
                        mCloseTv.setVisibility(View.GONE);
                    } else {
                        mCloseTv.setVisibility(View.VISIBLE);
                    }
                    mRightMenuLayout.setVisibility(View.GONE);
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            }
            // Runs even after a parse error, because menus may have been partly replaced before
            // it.
            initTitleWidth();
        }
    }

    /**
     * 添加menu
     *
     * @param linearLayout 父容器layout
     * @param jsonArray    存放menu的JSONArray
     */
    private void addMenus(LinearLayout linearLayout, JSONArray jsonArray) {
        if (linearLayout != null && jsonArray != null) {
            linearLayout.removeAllViews();
            for (int i = 0; i < jsonArray.length(); i++) {
                try {
                    JSONObject jsonObject = jsonArray.getJSONObject(i);
                    // getString fails when id is missing, so every item needs an id even if it is
                    // not close or back.
                    String menuId = jsonObject.getString("id");//    菜单标识，close为关闭，back为返回
                    String textColor = "#333333";//    文字颜色
                    if (jsonObject.has("textColor")) {
                        textColor = jsonObject.getString("textColor");
                    }
                    String menuText = "";//    菜单文字
                    if (jsonObject.has("menuText")) {
                        menuText = jsonObject.getString("menuText");
                    }
                    LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.MATCH_PARENT);
                    layoutParams.setMargins(0, 0, DisplayUtil.dip2px(this, 10), 0);
                    layoutParams.gravity = Gravity.CENTER_VERTICAL;
                    String menuBgUrl = "";//    图片资源名称或网络地址
                    if (jsonObject.has("menuBgUrl")) {
                        menuBgUrl = jsonObject.getString("menuBgUrl");
                    }
                    int drawableId = 0;
                    // A non-http menuBgUrl is looked up as a drawable name in this package;
                    // getIdentifier gives 0 when nothing matches.
                    if (!TextUtils.isEmpty(menuBgUrl) && !menuBgUrl.startsWith("http")) {
                        drawableId = getResources().getIdentifier(getPackageName() + ":drawable/" + menuBgUrl, null, null);
                    }
                    // && binds tighter than ||: an image view is used for a found drawable with no
                    // text, or for any http address. E.g. {"id":"x","menuBgUrl":"ic_share"} with a
                    // found drawable gives an image, and adding menuText "Share" gives a text item
                    // with that icon.
                    if (drawableId > 0 && TextUtils.isEmpty(menuText) || !TextUtils.isEmpty(menuBgUrl) && menuBgUrl.startsWith("http")) {
                        ImageView menuView = new ImageView(this);
                        menuView.setMaxWidth(DisplayUtil.dip2px(this, 32));
                        menuView.setMaxHeight(DisplayUtil.dip2px(this, 32));
                        menuView.setScaleType(ImageView.ScaleType.FIT_CENTER);
                        if (drawableId > 0) {
                            menuView.setImageResource(drawableId);
                        } else {
                            ImageLoader.getInstance().displayImage(menuBgUrl, menuView);
                        }
                        // Click handling is chosen in priority order: id close, then a non-empty
                        // menuJsName, then id back; other items get no click listener.
                        if (TextUtils.equals(menuId, "close")) {
                            menuView.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    closeActivity();
                                }
                            });
                        } else if (jsonObject.has("menuJsName") && !TextUtils.isEmpty(jsonObject.getString("menuJsName"))) {
                            final String methodName = jsonObject.getString("menuJsName");
                            menuView.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    try {
                                        if (mCurFragment != null) {
                                            // The name is pasted into a no-argument call, e.g.
                                            // menuJsName "onSave" runs javascript:onSave().
                                            mCurFragment.getWebView().loadUrl("javascript:" + methodName + "()");
                                        }
                                    } catch (Exception ex) {
                                        ex.printStackTrace();
                                    }
                                }
                            });
                        } else if (TextUtils.equals(menuId, "back")) {
                            menuView.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    if (mCurFragment != null) {
                                        if (!mCurFragment.goBack()) {
                                            closeActivity();
                                        }
                                    }
                                }
                            });
                        }
                        menuView.setLayoutParams(layoutParams);
                        linearLayout.addView(menuView);
                    } else {
                        TextView menuView = new TextView(this);
                        menuView.setText(menuText);
                        // An invalid textColor throws here, so the whole item is skipped by the
                        // catch.
                        menuView.setTextColor(Color.parseColor(textColor));
                        menuView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15f);
                        menuView.setMinHeight(DisplayUtil.dip2px(this, 32));
                        menuView.setGravity(Gravity.CENTER);
                        menuView.setLayoutParams(layoutParams);

                        if (drawableId > 0) {
                            // The icon is drawn left of the text at its minimum size, and the
                            // negative padding draws the text 4 dp closer to it.
                            Drawable drawable = getResources().getDrawable(drawableId);
                            drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
                            //以最小宽高为显示区域
                            menuView.setCompoundDrawables(drawable, null, null, null);
                            //设置到控件中
                            menuView.setCompoundDrawablePadding(-DisplayUtil.dip2px(this, 4));
                            menuView.setMinWidth(DisplayUtil.dip2px(this, 30));
                        } else if (!TextUtils.isEmpty(menuText)) {
                            menuView.setMinWidth(DisplayUtil.dip2px(this, 30));
                        }

                        if (TextUtils.equals(menuId, "close")) {
                            menuView.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    closeActivity();
                                }
                            });
                        } else if (jsonObject.has("menuJsName") && !TextUtils.isEmpty(jsonObject.getString("menuJsName"))) {
                            final String methodName = jsonObject.getString("menuJsName");
                            menuView.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    try {
                                        if (mCurFragment != null) {
                                            mCurFragment.getWebView().loadUrl("javascript:" + methodName + "()");
                                        }
                                    } catch (Exception ex) {
                                        ex.printStackTrace();
                                    }
                                }
                            });
                        } else if (TextUtils.equals(menuId, "back")) {
                            menuView.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    if (mCurFragment != null) {
                                        if (!mCurFragment.goBack()) {
                                            closeActivity();
                                        }
                                    }
                                }
                            });
                        }
                        // A text item with neither icon nor text would be empty, so it is not
                        // added.
                        if (drawableId > 0 || !TextUtils.isEmpty(menuText)) {
                            linearLayout.addView(menuView);
                        }
                    }
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
        }
    }

    /**
     * 设置浏览器显示顶部bar或缩放按钮
     */
    public void setBrowserTopBarOrZoom(String type, int indexBtn, boolean show) {
        // For the zoom action, show is passed to setZoomControls inverted.
        if (TextUtils.equals(Constants.getZoomWebActivityAction(this), type)) {
            if (mCurFragment != null) {
                mCurFragment.setZoomControls(!show);
            }
        }
        if (TextUtils.equals("SET_APPBAR_SHOW", type)) {
            // For SET_APPBAR_SHOW, indexBtn 1 is the close label, 0 the whole header and 2 the
            // back label; any other index only recomputes the title width.
            if (indexBtn == 1) {
                if (show) {
                    mCloseTv.setVisibility(View.VISIBLE);
                } else {
                    mCloseTv.setVisibility(View.GONE);
                }
            } else if (indexBtn == 0) {//显示/ 隐藏顶部栏
                if (mCurFragment != null) {
                    mCurFragment.setProgressBarVisible(View.GONE);
                }
                // When the header is forced, this returns before the title width recomputation
                // below.
                if (forceShowTopLayout) {
                    return;
                }
                if (show) {
                    findViewById(R.id.header_bar_root).setVisibility(View.VISIBLE);
                    tagView.setVisibility(View.VISIBLE);
                    findViewById(R.id.header_line_view).setVisibility(View.VISIBLE);
                } else {
                    tagView.setVisibility(View.GONE);
                    findViewById(R.id.header_bar_root).setVisibility(View.GONE);
                    findViewById(R.id.header_line_view).setVisibility(View.GONE);
                }
            } else if (indexBtn == 2) {
                if (show) {
                    mBackTv.setVisibility(View.VISIBLE);
                } else {
                    mBackTv.setVisibility(View.GONE);
                }
            }
            initTitleWidth();
        }
    }

    /**
     * 通过反射设置WebView内部sConfigCallback的WindowManager
     *
     * @param windowManager context.getSystemService(Context.WINDOW_SERVICE)
     */
    public void setConfigCallback(WindowManager windowManager) {
        // Walks WebView's mWebViewCore, then mBrowserFrame, to the static sConfigCallback and sets
        // its mWindowManager; if any field is absent the exception is swallowed and nothing
        // changes.
        try {
            Field field = WebView.class.getDeclaredField("mWebViewCore");
            field = field.getType().getDeclaredField("mBrowserFrame");
            field = field.getType().getDeclaredField("sConfigCallback");
            field.setAccessible(true);
            Object configCallback = field.get(null);

            // A null callback means there is nothing to set, so the method stops before touching
            // mWindowManager.
            if (null == configCallback) {
                return;
            }
            field = field.getType().getDeclaredField("mWindowManager");
            field.setAccessible(true);
            field.set(configCallback, windowManager);
        } catch (Exception ex) {

        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (mCurFragment != null) {
            mCurFragment.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
    }
}
