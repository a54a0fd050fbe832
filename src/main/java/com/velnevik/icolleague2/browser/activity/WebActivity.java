/*
 * Shows an H5 page inside a Cordova web view, framed by a native header bar, a loading overlay, an
 * error panel and optional left and right menus built from JSON. onCreate runs initView,
 * initListeners and initData in that order, and initData configures the web view, calls Cordova's
 * init, attaches progress and failure listeners, installs MyWebViewClient and loads the URL.
 * resetTopStype turns a function name into a message code and posts it to MyHandler, which parses
 * a JSON array and calls the matching header, menu, title, search or zoom method on the main
 * thread. MyWebViewClient records load failures in mErrorType, and onPageFinished and
 * loadingLayoutStartAnim read it to show the error panel and its hint.
 */
package com.velnevik.icolleague2.browser.activity;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.net.http.SslError;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.Animation.AnimationListener;
import android.view.animation.AnimationUtils;
import android.webkit.SslErrorHandler;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.velnevik.base.tools.JQFileOpenHelper;
import com.velnevik.icolleague2.actionlog.util.ICActionLogUtil;
import com.velnevik.icolleague2.baseutil.DialogUtil;
import com.velnevik.icolleague2.baseutil.ICBaseDataUtil;
import com.velnevik.icolleague2.baseutil.ICViewUtil;
import com.velnevik.icolleague2.browser.R;
import com.velnevik.icolleague2.browser.util.ICameraCallBack;
import com.velnevik.icolleague2.utils.CacheUtil;
import com.velnevik.icolleague2.utils.Constants;
import com.velnevik.icolleague2.utils.DisplayUtil;
import com.velnevik.icolleague2.utils.FileUtil;
import com.velnevik.icolleague2.utils.MD5Util;
import com.velnevik.icolleague2.utils.PackageUtils;
import com.velnevik.icolleague2.utils.initdata.InitConfig;
import com.velnevik.icolleague2.utils.initdata.MoreMenuItemBean;
import com.velnevik.icolleague2.utils.net.BaseCallback;
import com.velnevik.icolleague2.utils.net.HttpUrlConnectDownload;
import com.velnevik.icolleague2.view.BaseMoreMenuPopuwindow;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.File;
import java.io.IOException;
import java.lang.ref.WeakReference;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import okhttp3.Response;

import org.apache.cordova.CordovaActivity;
import org.apache.cordova.CordovaChromeClient;
import org.apache.cordova.CordovaInterface;
import org.apache.cordova.CordovaUriHelper;
import org.apache.cordova.CordovaWebView;
import org.apache.cordova.CordovaWebViewClient;
import org.json.JSONArray;
import org.json.JSONObject;

import pl.droidsonroids.gif.GifImageView;

/**
 * Main Activity of the Cordova platform, all functionality happens in the web page this activity
 * shows.
 */
public class WebActivity extends CordovaActivity {
    /**
     * Read from the OA_APPCODE extra; when it is empty, loadingLayoutStartAnim replaces it with
     * the MD5 string of mUrl.
     */
    protected String mAppCode;
    /**
     * Trimmed in initData; a value not starting with "http" is prefixed with the cached install
     * URL before loading.
     */
    protected String mUrl;
    /**
     * Set to the wall-clock time in milliseconds after MyWebViewClient is installed and just
     * before the first loadUrl.
     */
    protected long mStartTime;
    /**
     * View contained in the activity
     */
    protected RelativeLayout loadingLayout;
    /**
     * Made visible by onPageFinished whenever mErrorType is above 0, and directly by initData when
     * no URL was given.
     */
    protected RelativeLayout errorLayout;
    /**
     * initData never sets this text; loadingLayoutStartAnim sets it from mErrorType through
     * ICBaseDataUtil.
     */
    private TextView mErrorHintTv;
    private ImageView mErrorHintIv;
    /**
     * The back control inside the error panel; initListeners makes it finish the activity without
     * touching web history.
     */
    private TextView mBackTv2;
    /**
     * Underlined in initView; tapping it clears mErrorType and reloads the current page.
     */
    private TextView mReloadTv;
    private ProgressBar mProgressBar;
    /**
     * Animated loading image; its drawing cache is dropped once loading ends or fails, and
     * onDestroy clears the reference.
     */
    protected GifImageView mGifImageView;
    protected TextView mTitleTv;
    protected TextView mProgressTv;
    /**
     * 关闭按钮
     **/
    protected TextView mCloseTv;

    /**
     * Back button for web view
     **/
    protected TextView mBackTv;

    /**
     * Looked up with the same view id as mErrorHintTv, so both fields write to the same text view;
     * the API 23+ onReceivedError sets its text.
     */
    private TextView mErrorTv;
    /**
     * Copied from InitConfig when that value is non-null; loadingLayoutClick compares the progress
     * text with it to tell a first tap from a second.
     */
    protected String browserLoadHintText;

    /**
     * 右边更多按钮
     **/
    protected ImageButton mRightImageBtn;
    /**
     * 这个类里面需要用携带的参数
     **/
    protected Map<String, String> mapMoreMenuOperateParams = new HashMap<>();
    /**
     * More button menu items (passed to the menu implementation class)
     **/
    protected ArrayList<MoreMenuItemBean> moreMenuItemBeans;

    /**
     * 点击返回按钮时，需要响应的js名称
     **/
    protected String backRereshJsName;

    /**
     * 相机拍照或者录像回调
     */
    protected ICameraCallBack mCameraCallBack;
    /**
     * Trimmed copy of mAppCode, checked against the cached "ic_app_top_nav_hidden" list; when
     * mAppCode is empty it stays null, so the check searches for "null;".
     */
    protected String pinKeyCode;
    /**
     * Its visibility follows the header bar's, except when a topStyle with underTopNav true hides
     * it while the header stays visible.
     */
    protected View tagView;

    protected RelativeLayout mSearchLayout;
    protected EditText mSearchEt;
    protected ImageView mClearIv;
    protected RelativeLayout mLeftLayout;
    protected LinearLayout mLeftMenuLayout;
    protected RelativeLayout mRightLayout;
    protected LinearLayout mRightMenuLayout;
    /**
     * Created in onCreate; until then resetTopStype drops its messages.
     */
    private MyHandler myHandler;
    /**
     * From the OA_FORCE_SHOW_TITLE extra; when true, initTopLayout ignores style payloads and
     * setBrowserTopBarOrZoom ignores every SET_APPBAR_SHOW request.
     */
    protected boolean forceShowTopLayout;
    /**
     * Set by initTopLayout when a topStyle carries bgColor; onCreate then skips
     * ICViewUtil.initTopLayoutStyle on the header.
     */
    private boolean hasInitTopStyle;
    /**
     * 0 means no error, 1 unreachable address, unresolved name or empty URL, 2 no internet
     * connection, 3 timeout; reset to 0 on reload and on each URL MyWebViewClient passes on.
     */
    public int mErrorType = 0;
    /**
     * Holds mUrl once initData has resolved relative paths, before the web view navigates anywhere
     * else.
     */
    protected String indexUrl = "";

    /**
     * Converts a page-facing function name into codes 1 to 7 and posts it with the raw content, so
     * the view work runs on the thread that created myHandler in onCreate. An unknown name leaves
     * what at 0; MyHandler still parses the content but its switch matches no case, so nothing
     * changes.
     */
    public void resetTopStype(String funName, String content) {
        Message msg = new Message();
        msg.obj = content;
        switch (funName) {
            case "jqSetBrowserForbidZoomControls":
                msg.what = 1;
                break;
            case "jqSetBrowserTopBarShow":
                msg.what = 2;
                break;
            case "jqSetBrowserTopBarCloseShow":
                msg.what = 3;
                break;
            case "jqSetNavBar":
                msg.what = 4;
                break;
            case "jqSetNavBarMenus":
                msg.what = 5;
                break;
            case "jqSetNavBarTitle":
                msg.what = 6;
                break;
            case "jqSetNavSearchContent":
                msg.what = 7;
                break;
            default:
                break;
        }
        if (myHandler != null) {
            myHandler.sendMessage(msg);
        }
    }

    /**
     * Holds the activity weakly so queued messages do not keep a destroyed activity reachable;
     * each message is dropped once the reference is cleared.
     */
    public static class MyHandler extends Handler {
        private final WeakReference<WebActivity> mActivity;

        public MyHandler(WebActivity activity) {
            mActivity = new WeakReference<WebActivity>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (mActivity.get() == null) {
                return;
            }

            try {
                // content must be a JSON array string: codes 1 to 3 read element 0 as the string
                // "1" for true, for example "[\"1\"]", while codes 4 to 7 read element 0 as an
                // object and pass it on re-serialized. A parse or cast failure is printed and the
                // message ignored.
                String content = (String) msg.obj;
                JSONArray result = new JSONArray(content);
                switch (msg.what) {
                    case 1:
                        // isShow becomes true only for "1"; setBrowserTopBarOrZoom sets built-in
                        // zoom to the negation, so "[\"1\"]" turns zoom controls off and "[\"0\"]"
                        // turns them on.
                        mActivity.get().setBrowserTopBarOrZoom(Constants.getZoomWebActivityAction(mActivity.get()), 0, TextUtils.equals((String) result.get(0), "1"));
                        break;
                    case 2:
                        // Type 0 shows or hides the whole header bar with its tag view and divider
                        // lines.
                        mActivity.get().setBrowserTopBarOrZoom("SET_APPBAR_SHOW", 0, TextUtils.equals((String) result.get(0), "1"));
                        break;
                    case 3:
                        // Type 1 shows or hides only the close button.
                        mActivity.get().setBrowserTopBarOrZoom("SET_APPBAR_SHOW", 1, TextUtils.equals((String) result.get(0), "1"));
                        break;
                    case 4:
                        mActivity.get().setNavBar(result.getJSONObject(0).toString());
                        break;
                    case 5:
                        mActivity.get().setNavBarMenus(result.getJSONObject(0).toString());
                        break;
                    case 6:
                        mActivity.get().setNavBarTitle(result.getJSONObject(0).toString());
                        break;
                    case 7:
                        mActivity.get().setNavSearchContent(result.getJSONObject(0).toString());
                        break;
                }

            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    protected void setNavBarStyle(Activity context) {
        ICViewUtil.setColor(context, CacheUtil.getInstance().getAppData("top-backgroud-color"), 0);
    }

    /**
     * Called when the activity is first created.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The order matters: views must be inflated before initView looks them up, initView
        // creates appView, which initListeners and initData both use, and initData may set
        // hasInitTopStyle, which is checked last.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.browser_activity_web);

        setSwipeBackEnable(false);
        // Sets the reflected WebView config callback to the application-wide window manager;
        // onDestroy resets it to null.
        setConfigCallback((WindowManager) getApplicationContext().getSystemService(
                Context.WINDOW_SERVICE));
        myHandler = new MyHandler(this);
        initView();
        initListeners();
        initData();
        // The default header style is applied only when no topStyle payload has already set a
        // background colour.
        if (!hasInitTopStyle) {
            View topViewRoot = findViewById(R.id.header_bar_root);
            ICViewUtil.initTopLayoutStyle(this, topViewRoot);
        }
    }

    /**
     * Binds every view field and builds appView at full size inside contentLayout; it must run
     * before initListeners and initData, both of which call methods on appView.
     */
    protected void initView() {
        errorLayout = (RelativeLayout) findViewById(R.id.web_errorLayout);
        mErrorHintTv = (TextView) findViewById(R.id.errorTv);
        mErrorHintIv = (ImageView) findViewById(R.id.errorIv);
        mBackTv2 = (TextView) findViewById(R.id.back_tv);
        mReloadTv = (TextView) findViewById(R.id.reloadTv);
        // Sets the underline flag on the reload link's paint, replacing the other paint flags.
        mReloadTv.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);

        mProgressBar = (ProgressBar) findViewById(R.id.progress_bar);
        mGifImageView = (GifImageView)findViewById(R.id.gifView);
        mGifImageView.setImageResource(R.drawable.base_animate_progress_h);
        mCloseTv = (TextView) findViewById(R.id.header_bar_tv_close);
        mBackTv = (TextView) findViewById(R.id.header_bar_tv_back);
        mTitleTv = (TextView) findViewById(R.id.header_bar_tv_title);
        mErrorTv = (TextView) findViewById(R.id.errorTv);

        mRightImageBtn = (ImageButton) findViewById(R.id.header_bar_btn_more);
        tagView = findViewById(R.id.topTagView);

        RelativeLayout contentLayout = (RelativeLayout) findViewById(R.id.contentLayout);
        // The Cordova web view is built in code rather than inflated, so it exists only after this
        // line.
        appView = new CordovaWebView(this);
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
        appView.setLayoutParams(params);
        contentLayout.addView(appView);

        mProgressTv = (TextView) findViewById(R.id.browser_progress_tv);

        mSearchLayout = (RelativeLayout) findViewById(R.id.searchLayout);
        mSearchEt = (EditText) findViewById(R.id.search_et);
        mClearIv = (ImageView) findViewById(R.id.search_clear_iv);

        mLeftLayout = (RelativeLayout) findViewById(R.id.leftLayout);
        mLeftMenuLayout = (LinearLayout) findViewById(R.id.leftMenuLayout);

        mRightLayout = (RelativeLayout) findViewById(R.id.rightLayout);

        mRightMenuLayout = (LinearLayout) findViewById(R.id.rightMenuLayout);
    }

    /**
     * 对于启动的界面的参数处理
     */
    protected void initData() {
        // Reads the launch extras, decides the header layout and menus, configures and initialises
        // the web view, and starts loading mUrl. It ends with loadUrl, so every setting and
        // listener below is in place before the first page request.
        Intent intent = getIntent();
        backRereshJsName = intent.getStringExtra("backRefreshJsName");
        mAppCode = intent.getStringExtra("OA_APPCODE");
        String OA_name = intent.getStringExtra("OA_NAME");
        mUrl = intent.getStringExtra("OA_URL");
        String OA_from = intent.getStringExtra("OA_FROM");
        String OA_IMG_URL = intent.getStringExtra("OA_IMG_URL");
        String OA_CONTENT_DES = intent.getStringExtra("OA_CONTENT_DES");
        forceShowTopLayout = intent.getBooleanExtra("OA_FORCE_SHOW_TITLE", false);

        String OA_INSTALL_URL = intent.getStringExtra("OA_INSTALL_URL");
        // Stores the install base URL with every "index.html" removed, for example
        // "a/b/index.html" becomes "a/b/", together with the app name, for later relative URLs.
        if (!TextUtils.isEmpty(OA_INSTALL_URL)) {
            String installUrl = OA_INSTALL_URL.replace("index.html", "");
            CacheUtil.getInstance().saveAppData("appstore_web_installUrl", installUrl);
            CacheUtil.getInstance().saveAppData("appstore_web_title_name", OA_name);
        }


        // Only a non-empty app code sets pinKeyCode and logs the "appstoreH5PageAction" action
        // under the cached H5 action code.
        if (!TextUtils.isEmpty(mAppCode)) {
            pinKeyCode = mAppCode;
            pinKeyCode = pinKeyCode.trim();
            ICActionLogUtil.getInstance()
                    .addActionLogBykey2(CacheUtil.getInstance().getICH5FromActionCode(),
                            "appstoreH5PageAction", mAppCode);
        }
        if (mProgressBar != null) {
            mProgressBar.setVisibility(View.VISIBLE);
        }
        if (loadingLayout != null) {
            loadingLayout.setVisibility(View.VISIBLE);
        }
        mTitleTv.setText(OA_name);
        // A path such as "page.html" with a cached install URL of "a/b/" becomes "a/b/page.html";
        // any value starting with "http", including https, is kept as is.
        if (!TextUtils.isEmpty(mUrl)) {
            mUrl = mUrl.trim();
            if (!mUrl.startsWith("http")) {
                mUrl = CacheUtil.getInstance().getAppData("appstore_web_installUrl") + mUrl;
            }
        }
        indexUrl = mUrl;
        // The header is considered when forced or when InitConfig's nav-hidden flag equals "0";
        // the header root and tag view still stay hidden if the cached list contains pinKeyCode
        // followed by ";", for example "b2;" inside "a1;b2;".
        if (forceShowTopLayout || TextUtils.equals(InitConfig.getInstance().appStoreBrowserNavHidden, "0")) {
            if (!CacheUtil.getInstance().getAppData("ic_app_top_nav_hidden").contains(pinKeyCode + ";")) {
                findViewById(R.id.header_bar_root).setVisibility(View.VISIBLE);
                tagView.setVisibility(View.VISIBLE);
            }
            mBackTv.setVisibility(View.VISIBLE);
            // A negative 3dp padding pulls the back arrow drawable closer to its text.
            mBackTv.setCompoundDrawablePadding(-DisplayUtil.dip2px(this, 3));
            mCloseTv.setVisibility(View.VISIBLE);
            mCloseTv.setText(R.string.base_label_close);
            // The more button appears only for a non-empty menu list; the map built below is
            // passed to every popup opened from it and describes the page for the "webShare" type.
            moreMenuItemBeans = (ArrayList<MoreMenuItemBean>) intent.getSerializableExtra("moreItemMenus");
            if (moreMenuItemBeans != null && moreMenuItemBeans.size() > 0) {
                mapMoreMenuOperateParams.put("originatorId", mAppCode);
                mapMoreMenuOperateParams.put("url", mUrl);
                mapMoreMenuOperateParams.put("title", OA_name);
                mapMoreMenuOperateParams.put("from", OA_from);
                mapMoreMenuOperateParams.put("type", "webShare");
                mapMoreMenuOperateParams.put("imgUrl", OA_IMG_URL);
                mapMoreMenuOperateParams.put("content", OA_CONTENT_DES);
                mRightImageBtn.setVisibility(View.VISIBLE);
                // The button background can be overridden by the moreItemMenuBgResId extra,
                // falling back to the default selector.
                int resId = intent.getIntExtra("moreItemMenuBgResId", R.drawable.base_more_selector);
                mRightImageBtn.setBackgroundResource(resId);
                mRightImageBtn.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        BaseMoreMenuPopuwindow morePopuwindow = new BaseMoreMenuPopuwindow(WebActivity.this, moreMenuItemBeans);
                        morePopuwindow.setMapContent(mapMoreMenuOperateParams);
                        morePopuwindow.show(mRightImageBtn);
                    }
                });
            }
        }
        String topStyleJsonStr = intent.getStringExtra("topStyle");
        // The launch-time topStyle payload is applied without animation, so the loading overlay is
        // not dismissed this early; an empty or missing value only recomputes the title width.
        setNavBar(false, topStyleJsonStr);
        appView.getSettings().setJavaScriptEnabled(true);
        appView.getSettings().setBlockNetworkImage(false);
        appView.getSettings().setDomStorageEnabled(true);
        appView.getSettings().setSavePassword(false);
        // Built-in zoom starts from InitConfig's flag; setBrowserTopBarOrZoom can change it later
        // at the page's request.
        appView.getSettings().setBuiltInZoomControls(InitConfig.getInstance().appStoreBrowserForbidZoomControls);
        appView.getSettings().setDisplayZoomControls(false);// 控制缩放控制台的显示和隐藏
        appView.getSettings().setAllowFileAccessFromFileURLs(false);
        appView.getSettings().setAllowUniversalAccessFromFileURLs(false);// 控制WebWiew在加载URL时访问其他URLs的权限。
        // Fixes page text at 100 percent, so the system font scale does not enlarge web text.
        appView.getSettings().setTextZoom(100);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // On API 21 and above, mixed HTTP content on HTTPS pages uses the compatibility mode
            // instead of being blocked.
            appView.getSettings().setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            // Remove the JavaScript interfaces the system adds by default
            appView.removeJavascriptInterface("accessibility");
            appView.removeJavascriptInterface("accessibilityTraversal");
            appView.removeJavascriptInterface("searchBoxJavaBridge_");
        }
        // When InitConfig has no hint, browserLoadHintText keeps any value a subclass set,
        // otherwise null, and the progress text shows empty.
        if(InitConfig.getInstance().browserLoadHintText != null) {
            browserLoadHintText = InitConfig.getInstance().browserLoadHintText;
        }
        mProgressTv.setText(browserLoadHintText);

        // Cordova's init must run before the next calls, which fetch the chrome client and view
        // client it created and attach listeners to them.
        super.init(appView, makeWebViewClient(appView), makeChromeClient(appView, null));

        appView.getWebChromeClient()
                .setCordovaOnProgressChange(new CordovaChromeClient.CordovaOnProgressChange() {
                    @Override
                    public void onProgressChanged(WebView view, int newProgress) {
                        // At 100 the loading overlay fades and the GIF cache is dropped; below 100
                        // the bar updates only while its own progress is under 100, so after
                        // setProgressBarVisible sets it to 100 updates pause until something
                        // resets it.
                        if (newProgress >= 100) {
                            loadingLayoutStartAnim();
                            try {
                                mGifImageView.destroyDrawingCache();
                            } catch (Exception e) {
                                e.printStackTrace();
                            }

                        } else {
                            if (mProgressBar != null && mProgressBar.getProgress() < 100) {
                                mProgressBar.setVisibility(View.VISIBLE);
                                mProgressBar.setProgress(newProgress);
                            }
                        }
                    }
                });
        appView.getViewClient()
                .setCordovaOnLoadFail(new CordovaWebViewClient.CordovaOnLoadFail() {

                    @Override
                    public void onFail() {
                        // On a load failure the overlay text switches to the failure message,
                        // which also makes the next overlay tap stop loading and close.
                        mProgressTv.setText(R.string.base_toast_load_fail);
                        try {
                            mGifImageView.destroyDrawingCache();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                    }
                });

        // Installed after init and after the listeners above were attached to Cordova's own client
        // objects.
        appView.setWebViewClient(new MyWebViewClient(this, this, appView));
        mStartTime = System.currentTimeMillis();

        String userAgentString = appView.getSettings().getUserAgentString();
        // Puts the app version and cached token in front of the existing user agent with no
        // separator, for example version "2.1" and token "t" give "icversion=2.1;icolleague(t)"
        // followed by the original string.
        String userAgent = "icversion=" + PackageUtils.getVersionName(this) + ";icolleague(" + CacheUtil.getInstance().getToken() + ")" + userAgentString;
        appView.getSettings().setUserAgentString(userAgent);

        // An empty URL marks error type 1 and shows the error panel at once; loadUrl is still
        // called with that value.
        if (TextUtils.isEmpty(mUrl)) {
            mErrorType = 1;
            errorLayout.setVisibility(View.VISIBLE);
        }


        appView.loadUrl(mUrl);

    }

    /**
     * 设置拍照界面回调
     */
    public void setCameraCallBack(ICameraCallBack callBack) {
        // Stored for onActivityResult, which hands photo paths and file lists to it; while it is
        // null those results are discarded.
        mCameraCallBack = callBack;
    }


    /**
     * Steps back in web history when there is any, otherwise closes the activity; the header back
     * button, the back key (when the more button is visible) and "back" menu items all use it.
     */
    protected void onBackClick() {
        if (appView != null && appView.canGoBack()) {
            appView.goBack();
        } else {
            finish();
        }
    }

    public String getBackRereshJsName() {
        return backRereshJsName;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        String imgPath = "";
        switch (requestCode) {
            case 6:
                if (mCameraCallBack != null) {
                    // The cached photo path is read only when a callback is set, so imgPath stays
                    // empty and the callback call below is never reached with a null callback.
                    imgPath = CacheUtil.getInstance().getCameraPhotoPath();
                }
                //如果有值并且文件存在，则回调。
                if (!TextUtils.isEmpty(imgPath)) {
                    File imgFile = new File(imgPath);
                    if (imgFile.exists()) {
                        mCameraCallBack.onCameraCallBack(imgPath);
                    }
                }

                break;
            case 1010:
                if (data != null) {
                    // Only the first entry of "select_result" is used; an empty first entry leaves
                    // imgPath empty and nothing is delivered.
                    ArrayList<String> result = data.getStringArrayListExtra("select_result");
                    if (result != null && !result.isEmpty()) {
                        if (!TextUtils.isEmpty(result.get(0))) {
                            imgPath = result.get(0);
                        }
                    }
                }
                //如果有值并且文件存在，则回调。
                if (!TextUtils.isEmpty(imgPath)) {
                    File imgFile = new File(imgPath);
                    if (imgFile.exists()) {
                        if (mCameraCallBack != null) {
                            mCameraCallBack.onCameraCallBack(imgPath);
                        }
                    }
                }
                break;
            case 1011:
                ArrayList<String> result = data != null ? data.getStringArrayListExtra("SELECT_FILE") : null;
                if (result != null && !result.isEmpty()) {
                    // The whole list is passed as its toString form, for example two paths "/a"
                    // and "/b" become "[/a, /b]", and no file existence check is made.
                    imgPath = result.toString();
                }

                //如果有值则回调。
                if (!TextUtils.isEmpty(imgPath)) {
                    if(mCameraCallBack != null) {
                        mCameraCallBack.onFileCallBack(imgPath);
                    }
                }
                break;
            default:
                break;
        }
        // Runs after the switch for any request code; for a returned name such as "refresh" it
        // loads "javascript:refresh()" in the page.
        if (requestCode == 5000) {
            if(data != null) {
                String backRefreshJsName = data.getStringExtra("backRefreshJsName");
                if(!TextUtils.isEmpty(backRefreshJsName)) {
                    appView.loadUrl("javascript:" + backRefreshJsName + "()");
                }
            }
        }

    }

    protected void initListeners() {
        mReloadTv.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                // Clearing the error type first lets the next onPageFinished hide the error panel
                // unless a new error arrives during the reload.
                mErrorType = 0;
                if (mProgressBar != null) {
                    mProgressBar.setProgress(0);
                }
                appView.reload();
            }
        });
        mCloseTv.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                finish();
            }
        });
        mBackTv.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                onBackClick();
            }
        });
        mBackTv2.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                finish();
            }
        });
        // A second path to the end of loading besides the progress listener;
        // loadingLayoutStartAnim only animates while the overlay is still visible.
        appView.setWebClientOption(new CordovaWebView.WebClientOption() {

            @Override
            public void onPageFinish() {
                loadingLayoutStartAnim();
                try {
                    mGifImageView.destroyDrawingCache();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

        });
        // loadingLayout is never assigned in this class, so this listener is attached only when it
        // is set before initListeners runs.
        if (loadingLayout != null) {
            loadingLayout.setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View v) {
                    loadingLayoutClick();
                }
            });
        }

    }

    /**
     * Makes leaving a loading page a two-step tap: while the text equals browserLoadHintText, a
     * tap shows the cancel prompt for 3 seconds, and a tap during that window stops loading and
     * finishes. After a load failure has replaced the text, the first tap already closes, and so
     * does the first tap whenever browserLoadHintText is null, since the shown text is then empty.
     */
    protected void loadingLayoutClick() {
        if (TextUtils.equals(mProgressTv.getText().toString(), browserLoadHintText)) {
            mProgressTv.setText(R.string.base_dialog_web_cancel_loading);
            // The Handler is created on the main thread, so the text is restored on it 3000 ms
            // later.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    mProgressTv.setText(browserLoadHintText);
                }
            }, 3000);
        } else {
            appView.stopLoading();
            finish();
        }

    }

    /**
     * Sets progress to 100 before applying the visibility, which also stops the progress listener
     * from updating the bar until progress is reset to 0.
     */
    public void setProgressBarVisible(int isVisible) {
        if (mProgressBar != null) {
            mProgressBar.setProgress(100);
            mProgressBar.setVisibility(isVisible);
        }
    }

    /**
     * Ends the loading state: it can run several times per load (progress 100, page finish,
     * setNavBar with animation, header show requests), resets the progress bar, refreshes the
     * error hint text and image from mErrorType, and fades the overlay only if it is still
     * visible.
     */
    private void loadingLayoutStartAnim() {
        if (TextUtils.isEmpty(mAppCode)) {
            // Pages opened without an app code get the MD5 string of their URL as mAppCode.
            mAppCode = MD5Util.encryptMD5Str(mUrl);
        }


        if (mProgressBar != null) {
            mProgressBar.setVisibility(View.GONE);
            mProgressBar.setProgress(0);
        }
        mErrorHintTv.setText(ICBaseDataUtil.getTextErrorHintByType(getContext(), mErrorType));
        int errorHitResId = ICBaseDataUtil.getImageErrorHintByType(mErrorType);
        // The hint image is replaced only for a positive resource id, so error types without an
        // image keep the previous one.
        if (errorHitResId > 0) {
            mErrorHintIv.setBackgroundResource(errorHitResId);
        }

        if (loadingLayout != null && loadingLayout.getVisibility() == View.VISIBLE) {
            // The overlay is hidden in onAnimationEnd rather than at once, so the fade-out
            // animation stays visible until it finishes.
            Animation anim = AnimationUtils.loadAnimation(getActivity(), R.anim.base_brower_loading_out);
            anim.setAnimationListener(new AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {
                }

                @Override
                public void onAnimationRepeat(Animation animation) {
                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    if (loadingLayout != null) {
                        loadingLayout.setVisibility(View.GONE);
                    }
                }
            });
            loadingLayout.startAnimation(anim);
            // The overlay background changes to a fixed colour as soon as the fade starts.
            loadingLayout.setBackgroundColor(Color.parseColor("#99898989"));
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK && mRightImageBtn.getVisibility() == View.VISIBLE) {
            onBackClick();
            return false;
        } else if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (loadingLayout != null && loadingLayout.getVisibility() != View.GONE) {
                return super.onKeyDown(keyCode, event);
            } else {
                appView.loadUrl("javascript:jqClickBackBtnHandle()");
                return false;
            }
        } else {
            return super.onKeyDown(keyCode, event);
        }
    }

    @Override
    public void onDestroy() {
        // Runs before the web view is torn down, so the reflected config callback no longer holds
        // the application window manager.
        setConfigCallback(null);
        if (appView != null) {
            // Plugins are told first, then the web view's child views and native resources are
            // released, and the field is cleared before the superclass runs its own destroy.
            if (appView.pluginManager != null) {
                appView.pluginManager.onDestroy();
            }
            appView.destroyDrawingCache();
            appView.removeAllViews();
            appView.destroy();
        }
        appView = null;
        if(mGifImageView != null) {
            mGifImageView = null;
        }
        super.onDestroy();
    }

    /**
     * 设置导航栏搜索框的内容
     */
    public void setNavSearchContent(String content) {
        if (content == null) {
            content = "";
        }
        mSearchEt.setText(content);
    }

    /**
     * 导航栏设置
     */
    public void initTopLayout(String content) {
        if (!TextUtils.isEmpty(content) && !forceShowTopLayout) {
            try {
                JSONObject obj = new JSONObject(content);
                if (obj.has("hideTopNav")) {
                    if (obj.getBoolean("hideTopNav")) {
                        findViewById(R.id.header_bar_root).setVisibility(View.GONE);
                        tagView.setVisibility(View.GONE);
                        findViewById(R.id.header_line_view).setVisibility(View.GONE);
                        findViewById(R.id.header_line_view_tag).setVisibility(View.GONE);
                    } else {
                        findViewById(R.id.header_bar_root).setVisibility(View.VISIBLE);
                        tagView.setVisibility(View.VISIBLE);
                    }
                }
                if (obj.has("underTopNav")) {
                    if (obj.getBoolean("underTopNav")) {
                        tagView.setVisibility(View.GONE);
                        findViewById(R.id.header_line_view).setVisibility(View.GONE);
                        findViewById(R.id.header_line_view_tag).setVisibility(View.GONE);
                    } else {
                        tagView.setVisibility(View.VISIBLE);
                    }
                }
                if (obj.has("hideLine")) {
                    if (obj.getBoolean("hideLine")) {
                        findViewById(R.id.header_line_view).setVisibility(View.GONE);
                        findViewById(R.id.header_line_view_tag).setVisibility(View.GONE);
                    } else {
                        findViewById(R.id.header_line_view).setVisibility(View.VISIBLE);
                        findViewById(R.id.header_line_view_tag).setVisibility(View.VISIBLE);
                    }
                }
                if (obj.has("showEditSearch")) {
                    if (obj.getBoolean("showEditSearch")) {
                        mSearchLayout.setVisibility(View.VISIBLE);
                    } else {
                        mSearchLayout.setVisibility(View.GONE);
                    }
                }
                if (obj.has("bgColor")) {
                    try {
                        // The flag is set before the colour is parsed, so even an invalid bgColor
                        // keeps onCreate from applying the default style.
                        hasInitTopStyle = true;
                        findViewById(R.id.header_bar_root).setBackgroundColor(Color.parseColor(obj.getString("bgColor")));
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                if (obj.has("closeText")) {
                    // An empty closeText hides the close button; any other value becomes its label
                    // and shows it.
                    if (TextUtils.isEmpty(obj.getString("closeText"))) {
                        mCloseTv.setVisibility(View.GONE);
                    } else {
                        mCloseTv.setText(obj.getString("closeText"));
                        mCloseTv.setVisibility(View.VISIBLE);
                    }
                }
                if (obj.has("titleText")) {
                    mTitleTv.setText(obj.getString("titleText"));
                }
                if (obj.has("textColor")) {
                    try {
                        // Color.parseColor throws on the first invalid value, so a bad textColor
                        // leaves all three colours unchanged and the inner catch lets nothing else
                        // fail.
                        mTitleTv.setTextColor(Color.parseColor(obj.getString("textColor")));
                        mBackTv.setTextColor(Color.parseColor(obj.getString("textColor")));
                        mCloseTv.setTextColor(Color.parseColor(obj.getString("textColor")));
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Only titleText is read; other keys and invalid JSON leave the title as it was.
     */
    public void setNavBarTitle(String content) {
        try {
            JSONObject obj = new JSONObject(content);
            if (obj.has("titleText")) {
                mTitleTv.setText(obj.getString("titleText"));
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Unlike setNavBar, a missing leftMenus or rightMenus key leaves that side as it is, no
     * animation runs, and the title width is not recomputed.
     */
    public void setNavBarMenus(String content) {
        try {
            if (!TextUtils.isEmpty(content)) {
                JSONObject obj = new JSONObject(content);
                if (obj.has("leftMenus")) {
                    JSONArray menus = obj.getJSONArray("leftMenus");
                    addMenus(mLeftMenuLayout, menus);
                    mLeftMenuLayout.setVisibility(View.VISIBLE);
                    mBackTv.setVisibility(View.GONE);
                }

                if (obj.has("rightMenus")) {
                    JSONArray menus = obj.getJSONArray("rightMenus");
                    addMenus(mRightMenuLayout, menus);
                    mRightMenuLayout.setVisibility(View.VISIBLE);
                    mCloseTv.setVisibility(View.GONE);
                }

            }

        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    public void setNavBar(String content) {
        // Page-driven updates animate the loading overlay away before applying the payload.
        setNavBar(true, content);
    }

    /**
     * Applies a full navigation payload: topStyle through initTopLayout, then left and right
     * menus, where a missing side restores the default back or close control. The title width is
     * recomputed even when content is empty or invalid.
     */
    public void setNavBar(boolean hasAnim, String content) {
        if (!TextUtils.isEmpty(content)) {
            try {
                if (hasAnim) {
                    loadingLayoutStartAnim();
                }

                JSONObject obj = new JSONObject(content);
                if (obj.has("topStyle")) {
                    JSONObject topStyle = obj.getJSONObject("topStyle");
                    initTopLayout(topStyle.toString());
                }

                if (obj.has("leftMenus")) {
                    JSONArray menus = obj.getJSONArray("leftMenus");
                    addMenus(mLeftMenuLayout, menus);
                    mLeftMenuLayout.setVisibility(View.VISIBLE);
                    mBackTv.setVisibility(View.GONE);
                } else {
                    mBackTv.setVisibility(View.VISIBLE);
                    mLeftMenuLayout.setVisibility(View.GONE);
                }

                if (obj.has("rightMenus")) {
                    JSONArray menus = obj.getJSONArray("rightMenus");
                    addMenus(mRightMenuLayout, menus);
                    mRightMenuLayout.setVisibility(View.VISIBLE);
                    mCloseTv.setVisibility(View.GONE);
                } else {
                    // The close button shows only when its text is empty; once initData has set
                    // the close label, a payload without rightMenus hides it.
                    if (TextUtils.isEmpty(mCloseTv.getText().toString())) {
                        mCloseTv.setVisibility(View.VISIBLE);
                    } else {
                        mCloseTv.setVisibility(View.GONE);
                    }
                    mRightMenuLayout.setVisibility(View.GONE);
                }

            } catch (Exception e) {
                e.printStackTrace();
            }

        }

        initTitleWidth();

    }


    /**
     * Rebuilds one menu container from a JSON array; the parameter name is used for both sides.
     * Each entry needs an "id", and an entry that throws, for example with a missing id or an
     * invalid textColor, is skipped while the rest are still added. Clicks finish the activity for
     * id "close", otherwise call the menuJsName page function, otherwise step back for id "back";
     * other entries get no click action.
     */
    private void addMenus(LinearLayout mRightMenuLayout, JSONArray menus) {
        if (mRightMenuLayout != null && menus != null) {
            // Old menu views are removed first, so repeated calls replace the menus instead of
            // adding to them.
            mRightMenuLayout.removeAllViews();
            for (int i = 0; i < menus.length(); i++) {
                try {
                    JSONObject menu = menus.getJSONObject(i);
                    String id = menu.getString("id");

                    String textColor = "#333333";
                    if (menu.has("textColor")) {
                        textColor = menu.getString("textColor");
                    }

                    String menuText = "";
                    if (menu.has("menuText")) {
                        menuText = menu.getString("menuText");
                    }
                    String menuBgUrl = "";
                    LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                            LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.MATCH_PARENT);
                    // Every item gets a 10dp right margin and is centred vertically in a
                    // full-height slot.
                    params.setMargins(0, 0, DisplayUtil.dip2px(this, 10), 0);
                    params.gravity = Gravity.CENTER_VERTICAL;

                    if (menu.has("menuBgUrl")) {
                        menuBgUrl = menu.getString("menuBgUrl");
                    }

                    // A menuBgUrl starting with "http" becomes a network image of at most 32 by 32
                    // dp, loaded asynchronously by ImageLoader, and menuText is ignored for it.
                    if (!TextUtils.isEmpty(menuBgUrl) && menuBgUrl.startsWith("http")) {
                        //使用网络图片
                        ImageView imageView = new ImageView(this);
                        imageView.setMaxWidth(DisplayUtil.dip2px(this, 32));
                        imageView.setMaxHeight(DisplayUtil.dip2px(this, 32));
                        imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
                        ImageLoader.getInstance().displayImage(menuBgUrl, imageView);
                        if (TextUtils.equals(id, "close")) {
                            imageView.setOnClickListener(new OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    finish();
                                }
                            });
                        } else {
                            if (menu.has("menuJsName") && !TextUtils.isEmpty(menu.getString("menuJsName"))) {
                                final String methodName = menu.getString("menuJsName");

                                imageView.setOnClickListener(new OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        try {
                                            appView.loadUrl("javascript:" + methodName
                                                    + "()");
                                        } catch (Exception e) {
                                            e.printStackTrace();
                                        }
                                    }
                                });
                            } else if (TextUtils.equals(id, "back")) {
                                imageView.setOnClickListener(new OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        onBackClick();
                                    }
                                });
                            }

                        }
                        imageView.setLayoutParams(params);
                        mRightMenuLayout.addView(imageView);
                        // Skips the text-item path below, so each entry produces at most one view.
                        continue;
                    }

                    int identifier = 0;
                    // Any other non-empty menuBgUrl is taken as a drawable name in the app
                    // package; getIdentifier returns 0 when no such resource exists.
                    if (!TextUtils.isEmpty(menuBgUrl)) {
                        identifier = getResources().getIdentifier(
                                getPackageName() + ":drawable/" + menuBgUrl, null, null);
                    }

                    TextView textView = new TextView(this);
                    textView.setText(menuText);
                    textView.setTextColor(Color.parseColor(textColor));
                    textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
                    if (identifier > 0) {
                        Drawable drawable = getResources().getDrawable(identifier);
                        drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());//设置位置

                        textView.setCompoundDrawables(drawable, null,null, null);
                        textView.setCompoundDrawablePadding(-DisplayUtil.dip2px(this, 4));
                        // Minimum width is 22dp for items with an icon and 28dp for text-only
                        // items.
                        textView.setMinWidth(DisplayUtil.dip2px(this, 22));
                    } else if (!TextUtils.isEmpty(menuText)) {
                        textView.setMinWidth(DisplayUtil.dip2px(this, 28));
                    }

                    textView.setGravity(Gravity.CENTER);
                    textView.setLayoutParams(params);
                    if (identifier > 0) {
                        Drawable drawable = getResources().getDrawable(identifier);
                        drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());//设置位置
                        textView.setCompoundDrawables(drawable, null,null, null);
                        textView.setCompoundDrawablePadding(-DisplayUtil.dip2px(this, 4));
                    }

                    if (TextUtils.equals(id, "close")) {
                        textView.setOnClickListener(new OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                finish();
                            }
                        });
                    } else {
                        if (menu.has("menuJsName") && !TextUtils.isEmpty(menu.getString("menuJsName"))) {
                            final String methodName = menu.getString("menuJsName");

                            textView.setOnClickListener(new OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    try {
                                        appView.loadUrl("javascript:" + methodName
                                                + "()");
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                }
                            });
                        } else if (TextUtils.equals(id, "back")) {
                            textView.setOnClickListener(new OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    onBackClick();
                                }
                            });
                        }
                    }
                    // An entry with neither a resolvable icon nor text is built but never added.
                    if (identifier > 0 || !TextUtils.isEmpty(menuText)) {
                        mRightMenuLayout.addView(textView);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

        }
    }

    /**
     * Replaces Cordova's client on the web view: handles two custom URL prefixes, serves listed
     * script and style files from assets, maps load errors to mErrorType and shows the error panel
     * when a page finishes. URL decisions it does not handle go to CordovaUriHelper.
     */
    public static class MyWebViewClient extends WebViewClient {
        private final WeakReference<WebActivity> mActivity;
        CordovaInterface cordova;
        CordovaWebView appView;
        CordovaUriHelper helper;

        public MyWebViewClient(WebActivity activity, CordovaInterface cordova, CordovaWebView appView) {
            mActivity = new WeakReference<WebActivity>(activity);
            this.cordova = cordova;
            this.appView = appView;
            helper = new CordovaUriHelper(cordova, appView);
        }

        @Override
        public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
            // Any SSL certificate error cancels that load instead of proceeding.
            handler.cancel();
        }

        /**
         * A "jqdownloadfile:" URL starts a download of everything after the first colon, later
         * colons included; a "jqenterofficilaccount:" URL opens the package-scoped detail action
         * with that value as "id". Both are consumed here and return true.
         */
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {

            try {
                if(!TextUtils.isEmpty(url)) {
                    if(url.startsWith("jqdownloadfile")) {
                        String fileUrl = url.substring(url.indexOf(":") + 1);
                        this.mActivity.get().downloadFile(fileUrl);
                        return true;
                    } else if(url.startsWith("jqenterofficilaccount")) {
                        String namespace = url.substring(url.indexOf(":") + 1);
                        Intent intent = new Intent();
                        intent.setAction(this.mActivity.get().getPackageName() + ".action.BUSINESS_NUM_DETAIL_ACTION");
                        intent.putExtra("id", namespace);
                        this.mActivity.get().startActivity(intent);
                        return true;
                    }
                }
                // Any other URL clears the error state before navigation; if the activity was
                // collected the exception is printed and the URL is still passed on.
                this.mActivity.get().mErrorType = 0;
            } catch (Exception e) {
                e.printStackTrace();
            }
            return helper.shouldOverrideUrlLoading(view, url);
        }

        @Override
        public WebResourceResponse shouldInterceptRequest(WebView view, String url) {
            // The file name taken from the URL is checked as a substring of the cached
            // "ic-h5-js-css-names" value and, when matched, served from assets under
            // "localsource/" with a MIME type from FileUtil. A missing asset throws IOException,
            // which falls back to the normal network request.
            String mFileName = FileUtil.getFileNameByUrl(url);
            try {
                if (CacheUtil.getInstance().getAppData("ic-h5-js-css-names").contains(mFileName)) {
                    String mime = FileUtil.getMIMEType(mFileName);
                    return new WebResourceResponse(mime, "utf-8", cordova.getActivity().getAssets().open("localsource/" + mFileName));
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
            return super.shouldInterceptRequest(view, url);
        }

        /**
         * The same asset lookup for the request-object overload, which the WebView calls from API
         * 21.
         */
        @TargetApi(Build.VERSION_CODES.LOLLIPOP)
        @Override
        public WebResourceResponse shouldInterceptRequest(WebView view, WebResourceRequest request) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                String mFileName = FileUtil.getFileNameByUrl(request.getUrl().toString());
                try {
                    if (CacheUtil.getInstance().getAppData("ic-h5-js-css-names").contains(mFileName)) {
                        String mime = FileUtil.getMIMEType(mFileName);
                        return new WebResourceResponse(mime, "utf-8", cordova.getActivity().getAssets().open("localsource/" + mFileName));
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            return super.shouldInterceptRequest(view, request);
        }

        @Override
        public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
            //ERR_CONNECTION_TIMED_OUT,ERROR_TIMEOUT
            try {
                if (TextUtils.equals("net::ERR_CONNECTION_TIMED_OUT", description) || errorCode == WebViewClient.ERROR_TIMEOUT) {
                    mActivity.get().mErrorType = 3;
                } else if (TextUtils.equals("net::ERR_INTERNET_DISCONNECTED", description)) {
                    mActivity.get().mErrorType = 2;
                } else if (TextUtils.equals("net::ERR_ADDRESS_UNREACHABLE", description)) {
                    mActivity.get().mErrorType = 1;
                } else if (TextUtils.equals("net::ERR_NAME_NOT_RESOLVED", description)) {
                    mActivity.get().mErrorType = 1;
                }

            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        @TargetApi(Build.VERSION_CODES.M)
        @Override
        public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
            //ERR_CONNECTION_TIMED_OUT,ERROR_TIMEOUT
            try {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    if (TextUtils.equals("net::ERR_CONNECTION_TIMED_OUT", error.getDescription().toString()) || error.getErrorCode() == WebViewClient.ERROR_TIMEOUT) {
                        mActivity.get().mErrorType = 3;
                        mActivity.get().mErrorTv.setText(R.string.base_text_server_connecttimeout);
                    } else if (TextUtils.equals("net::ERR_INTERNET_DISCONNECTED", error.getDescription())) {
                        mActivity.get().mErrorType = 2;
                        mActivity.get().mErrorTv.setText(R.string.base_text_server_network_error);
                    } else if (TextUtils.equals("net::ERR_ADDRESS_UNREACHABLE", error.getDescription())) {
                        mActivity.get().mErrorType = 1;
                        mActivity.get().mErrorTv.setText(R.string.base_toast_server_exception);
                    } else if (TextUtils.equals("net::ERR_NAME_NOT_RESOLVED", error.getDescription())) {
                        mActivity.get().mErrorType = 1;
                        mActivity.get().mErrorTv.setText(R.string.base_toast_server_exception);
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            super.onReceivedError(view, request, error);
        }


        @Override
        public void onPageFinished(WebView view, String url) {
            try {
                if (mActivity.get().mErrorType > 0) {
                    mActivity.get().errorLayout.setVisibility(View.VISIBLE);
                } else {
                    mActivity.get().errorLayout.setVisibility(View.GONE);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            super.onPageFinished(view, url);

        }
    }

    /**
     * Runs after a 100 ms delay so the back and close buttons have measured widths. The title
     * width is the screen width minus twice (11dp + back width + close width plus 12dp when close
     * is visible), reserving the same space on both sides. For example a 1080 px screen at 3x
     * density, back 90 px and close hidden gives 1080 - 2 x 123 = 834 px.
     */
    protected void initTitleWidth() {
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) mTitleTv.getLayoutParams();
                int closeTv = 0;
                if (mCloseTv.getVisibility() == View.VISIBLE) {
                    closeTv = mCloseTv.getWidth() + DisplayUtil.dip2px(WebActivity.this, 12);
                }
                params.width = DisplayUtil.getWidthPixel(WebActivity.this) - (DisplayUtil.dip2px(WebActivity.this, 11) + mBackTv.getWidth() + closeTv) * 2;
                mTitleTv.setLayoutParams(params);
            }
        }, 100);
    }

    /**
     * Handles two actions: the zoom action sets built-in zoom controls to the negation of isShow,
     * and "SET_APPBAR_SHOW" changes the close button (type 1), the whole header (type 0) or the
     * back button (type 2), then recomputes the title width. Header requests are ignored entirely
     * when forceShowTopLayout is true.
     */
    public void setBrowserTopBarOrZoom(String action, int type, boolean isShow) {
        try {
            if (TextUtils.equals(Constants.getZoomWebActivityAction(this), action)) {
                appView.getSettings().setBuiltInZoomControls(!isShow);
            }
            if (TextUtils.equals("SET_APPBAR_SHOW", action)) {
                if (forceShowTopLayout) {
                    return;
                }

                if (type == 1) {
                    if (isShow) {
                        mCloseTv.setVisibility(View.VISIBLE);
                    } else {
                        mCloseTv.setVisibility(View.GONE);
                    }
                } else if (type == 0) {
                    // Showing or hiding the header also dismisses the loading overlay.
                    loadingLayoutStartAnim();
                    if (isShow) {
                        findViewById(R.id.header_bar_root).setVisibility(View.VISIBLE);
                        tagView.setVisibility(View.VISIBLE);
                        findViewById(R.id.header_line_view).setVisibility(View.VISIBLE);
                        findViewById(R.id.header_line_view_tag).setVisibility(View.VISIBLE);
                    } else {
                        tagView.setVisibility(View.GONE);
                        findViewById(R.id.header_bar_root).setVisibility(View.GONE);
                        findViewById(R.id.header_line_view).setVisibility(View.GONE);
                        findViewById(R.id.header_line_view_tag).setVisibility(View.GONE);
                    }

                } else if (type == 2) {
                    if (isShow) {
                        mBackTv.setVisibility(View.VISIBLE);
                    } else {
                        mBackTv.setVisibility(View.GONE);
                    }


                }
                initTitleWidth();

            }

        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    // Replaces the window manager held by the WebView's static config callback via reflection
    public void setConfigCallback(WindowManager windowManager) {
        try {
            Field webViewCoreField = WebView.class.getDeclaredField("mWebViewCore");
            Class<?> mWebViewCoreClass = webViewCoreField.getType();
            Field browserFrameField = mWebViewCoreClass.getDeclaredField("mBrowserFrame");
            Class<?> mBrowserFrameClass = browserFrameField.getType();
            Field sConfigCallback = mBrowserFrameClass.getDeclaredField("sConfigCallback");

            sConfigCallback.setAccessible(true);
            Object sConfigCallbackObj = sConfigCallback.get(null);
            if (sConfigCallbackObj == null) {
                return;
            }

            Field mWindowManager = sConfigCallback.getType().getDeclaredField("mWindowManager");
            mWindowManager.setAccessible(true);
            mWindowManager.set(sConfigCallbackObj, windowManager);
        } catch (Exception e) {
        }

    }
    @Override
    protected void initTopLayoutStyle(Activity context, View rootView) {

    }

    /**
     * Shows the shared progress dialog, then starts the download; both callbacks switch to the UI
     * thread and dismiss that dialog. On success the callback's result string is used as the local
     * file path and opened with JQFileOpenHelper; on failure a short toast is shown.
     */
    protected void downloadFile(String fileUrl) {
        HttpUrlConnectDownload httpUrlConnectDownload = new HttpUrlConnectDownload(fileUrl,new BaseCallback() {
            @Override
            public void success(String result, final Response response, final Object... o) {
                WebActivity.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        DialogUtil.getInstance().cancelProgressDialog();
                        try {
                            // A failure to open the file is printed only, and the dialog is
                            // already closed at that point.
                            File downloadedFile = new File(result);
                            JQFileOpenHelper.open(WebActivity.this, downloadedFile);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                });
            }

            @Override
            public void fail() {
                WebActivity.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        DialogUtil.getInstance().cancelProgressDialog();
                        Toast.makeText(WebActivity.this, R.string.base_toast_download_fail, Toast.LENGTH_SHORT).show();
                    }
                });

            }

        });
        DialogUtil.getInstance().showProgressDialog(this);
        httpUrlConnectDownload.download();
    }
}
