/*
 * Hosts a configurable WebView inside a support Fragment and connects it to native features.
 * onActivityCreated reads the arguments, then initWebview installs the chrome client, an optional
 * proxy, JS plugins, a client that intercepts navigation and a download listener. loadUrl then
 * starts the first page, either directly or after the proxy reports that it is ready. Main-frame
 * load errors set mErrorType in onReceivedError, and onPageFinished turns that value into the
 * error layout; the reload link clears it and calls loadUrl again. Plugins reach the app through
 * the EMMBrowserInterface methods, activity results go back to the plugin stored by
 * startActivityForResult or to the upload helper, and onDestroy closes the proxy and destroys the
 * WebView.
 */
package com.velnevik.icolleague2.emm.browser.fragment;

import android.annotation.TargetApi;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.DownloadListener;
import android.webkit.HttpAuthHandler;
import android.webkit.JsPromptResult;
import android.webkit.JsResult;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.lanretia.base.entity.App;
import com.lanretia.base.util.EMMModuleControlManager;
import com.lanretia.browser.EMMBrowserInterface;
import com.lanretia.browser.EMMJSPluginManager;
import com.lanretia.browser.EMMWebView;
import com.lanretia.browser.EMMWebViewClient;
import com.lanretia.browser.EMMWebViewSettings;
import com.lanretia.browser.callback.EMMProxyInitCallback;
import com.lanretia.browser.callback.EMMWebViewCallback;
import com.lanretia.browser.callback.EMMWebViewTouchEventCallback;
import com.lanretia.browser.entity.Attachment;
import com.lanretia.browser.entity.EMMBrowserSettings;
import com.lanretia.browser.entity.EMMJSMethod;
import com.lanretia.browser.plugin.EMMJSPlugin;
import com.lanretia.browser.plugin.EMMJSPluginEntry;
import com.lanretia.browser.proxy.EMMApplicationLayerProxy;
import com.lanretia.browser.proxy.EMMProxy;
import com.lanretia.browser.util.EMMProxyUtil;
import com.lanretia.browser.util.ProxyUtils;
import com.lanretia.https.util.EMMSessionManager;
import com.lanretia.log.DebugLogger;
import com.lanretia.pin.service.PINManager;
import com.velnevik.icolleague2.base.BaseQRCodeZxingActivity;
import com.velnevik.icolleague2.baseutil.BtnUtil;
import com.velnevik.icolleague2.baseutil.ICBaseDataUtil;
import com.velnevik.icolleague2.emm.browser.R;
import com.velnevik.icolleague2.emm.browser.util.EMMAuthDialog;
import com.velnevik.icolleague2.emm.browser.util.EMMBrowserUtil;
import com.velnevik.icolleague2.emmmine.activity.EMMPhotoBrowserActivity;
import com.velnevik.icolleague2.emmmine.util.EMMDialog;
import com.velnevik.icolleague2.emmmine.util.EMMFileReadUtil;
import com.velnevik.icolleague2.emmmine.util.IntenetUtil;
import com.velnevik.icolleague2.utils.CacheUtil;
import com.velnevik.icolleague2.utils.ConfigUtil;
import com.velnevik.icolleague2.utils.PackageUtils;
import com.velnevik.icolleague2.utils.context.ICContext;

import java.io.File;
import java.io.FileOutputStream;
import java.net.URLDecoder;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import javax.mail.internet.MimeUtility;

import me.nereo.multi_image_selector.MultiImageSelectorActivity;

/**
 * Instances are expected to come from newInstance, because onActivityCreated reads the settings,
 * both flags and the optional App from the argument bundle under the keys written there.
 */
public class EMMBrowserFragment extends Fragment implements EMMBrowserInterface {

    /**
     * Marker path added to every finished page. The script injected in onPageFinished makes
     * window.history.go(n) navigate to this path followed by n. shouldOverrideUrlLoading catches
     * that URL and performs the back or forward step natively.
     */
    private static final String CONSTANTS_GO_BACK = "/CONSTANTS_GO_BACK#";
    private EMMWebView mWebView;
    /**
     * Created in initWebview after the proxy is set up, then handed to the web client and used to
     * look up the fileDownload plugin.
     */
    private EMMJSPluginManager mJSManager;
    private Uri imageUri;

    private EMMBrowserSettings mBrowserSettings;

    /**
     * Plugin that receives the next non-upload onActivityResult. startActivityForResult and
     * setActivityResultCallback set it, and it stays until one of them replaces it.
     */
    protected EMMJSPlugin activityResultCallback = null;
    /**
     * Stays null when the settings name no proxy class, which sends loadUrl down the direct path.
     */
    private EMMProxy mProxy;
    private ProgressBar mProgressBar;
    private WebViewUploadFileHelper mUploadFileHelper;
    /**
     * The single dialog this fragment tracks. The download listener dismisses it before reacting,
     * and showFailureDialog will not open a new failure dialog while it is showing.
     */
    private Dialog mDialog;
    private App mAppInfo;
    /**
     * 0 means no error. onReceivedError sets 1, 2 or 3 for main-frame failures, and onPageFinished
     * shows the error layout for any value above 0.
     */
    public int mErrorType = 0;  //网页加载错误的类型
    private RelativeLayout errorLayout;//网络错误界面
    private TextView mErrorHintTv;//网络错误文字提示
    private ImageView mErrorHintIv;
    private TextView mBackTv;//退出页面
    private TextView mReloadTv;//重新加载
    /**
     * Bound to the thread that constructs the fragment, so the screenshot worker's empty message
     * is handled there. It reloads the page, which was re-laid out at full content size for the
     * snapshot, and shows the screenshot toast.
     */
    private Handler mHandler  = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            mWebView.reload();
            Toast.makeText(getActivity(),getString(R.string.emm_h5_screenshot),Toast.LENGTH_SHORT).show();
        }
    };
    /**
     * Both values come from the arguments. browserForbidZoomControls turns off built-in pinch
     * zoom; needToken adds a version prefix to the user agent and an access-token header on direct
     * loads.
     */
    private boolean browserForbidZoomControls;
    private boolean needToken;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Only finds and wires views here; WebView setup waits for onActivityCreated, when the
        // arguments and the host activity are in place.
        View view = inflater.inflate(R.layout.emm_fragment_browser, container, false);
        initView(view);
        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The App entry may be absent, which leaves mAppInfo null; the screenshot flag and
        // openFile check for that.
        mBrowserSettings = (EMMBrowserSettings) getArguments().getSerializable("emm_browser_settings");
        browserForbidZoomControls = getArguments().getBoolean("forbidZoomControls");
        needToken = getArguments().getBoolean("needToken");
        mAppInfo = (App) getArguments().getSerializable("emm_browser_open_app");
        // initWebview must run before loadUrl, because it creates mProxy and installs the clients
        // that the first load relies on.
        initWebview();
        loadUrl();
    }

    private void initView(View view){
        mWebView = (EMMWebView) view.findViewById(R.id.webview);
        mProgressBar = (ProgressBar) view.findViewById(R.id.progress_bar);
        errorLayout = (RelativeLayout) view.findViewById(R.id.web_errorLayout);
        mErrorHintTv = (TextView) view.findViewById(R.id.errorTv);
        mErrorHintIv = (ImageView) view.findViewById(R.id.errorIv);
        mBackTv = (TextView) view.findViewById(R.id.back_tv);
        mReloadTv = (TextView) view.findViewById(R.id.reloadTv);
        mReloadTv.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
        mReloadTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Clearing the type lets the next onPageFinished hide the error layout unless
                // onReceivedError sets a new type during the retry.
                mErrorType = 0;
                if (null != mProgressBar) {
                    mProgressBar.setProgress(0);
                }
                loadUrl();
            }
        });

        mBackTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // getActivity() returns null once the fragment is detached; the catch turns that
                // case into a printed stack trace.
                try {
                    getActivity().finish();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    private void initWebview(){
        // The chrome client goes in first. Its file chooser callbacks use mUploadFileHelper, which
        // is created on the next line, before any page has loaded.
        initProgress();
        mUploadFileHelper  =new WebViewUploadFileHelper(getActivity());
        // On Lollipop and later, enableSlowWholeDocumentDraw lets draw() render the whole document
        // rather than just the visible part, which getFullWebViewSnapshot depends on. It is turned
        // on only when the app's screenshot flag is the string "1".
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            if(mAppInfo!=null){
                if ("1".equals(mAppInfo.getIappscreenshot())) {
                    WebView.enableSlowWholeDocumentDraw();
                }
            }
        }

        if (needToken){
            // Prepends the app version to the default agent: a version name V gives "icversion=V;"
            // followed by the original agent string.
            String userAgent = mWebView.getSettings().getUserAgentString();
            String versionName = PackageUtils.getVersionName(getContext());
            String customUserAgent = "icversion=" + versionName + ";" + userAgent;
            mWebView.getSettings().setUserAgentString(customUserAgent);
        }

        // Copies the app code, sandbox flag, cache flag and index URL from the browser settings
        // into the view's own settings before initialize() runs.
        final EMMWebViewSettings emmSettings = mWebView.getEMMSettings();
        emmSettings.setAppCode(mBrowserSettings.getAppCode());
        emmSettings.setDisableSanbox(mBrowserSettings.isDisableSanbox());
        emmSettings.setNocache(mBrowserSettings.isNocache());
        emmSettings.setIndexUrl(mBrowserSettings.getUrl());
        emmSettings.setTouchEventCallback(new EMMWebViewTouchEventCallback() {
            @Override
            public void onLeftSilde() {
                // A left swipe goes back in history when it can. Otherwise onFinish closes the
                // activity, first relaunching the app through the virtual control when the browser
                // was opened from VA and that control exists.
                mWebView.goBackOrFinish(new EMMWebViewCallback() {
                    @Override
                    public void onFinish() {
                        if(mBrowserSettings.isFromVA()&& EMMModuleControlManager.getInstance().getAppVirtualControl()!=null){
                            EMMModuleControlManager.getInstance().getAppVirtualControl().launchApp(0, mAppInfo.getAppcode());
                        }
                        getActivity().finish();
                    }
                });
            }
        });
        mWebView.initialize();

        // A proxy is created only when the settings name a proxy class; it is stored in the view
        // settings, where shouldOverrideUrlLoading reads it back.
        if (mBrowserSettings.getProxySettings() != null) {
            mProxy = EMMProxyUtil.createProxy( mBrowserSettings.getProxySettings().getClassName());
            emmSettings.setProxy(mProxy);
        }

        mJSManager = new EMMJSPluginManager(this, mWebView);
        // Each map entry becomes one registered service: the key array is passed through as the
        // entry name, and the value's toString as the second argument.
        if (mBrowserSettings.getJsPluginPlus() != null && mBrowserSettings.getJsPluginPlus().getJsPluginMap() != null) {
            for (String[] name : mBrowserSettings.getJsPluginPlus().getJsPluginMap().keySet()) {
                String plusName = mBrowserSettings.getJsPluginPlus().getJsPluginMap().get(name).toString();
                EMMJSPluginEntry member = new EMMJSPluginEntry(name, plusName);
                mJSManager.addService(member);
            }
        }
        // The on-screen zoom buttons are always hidden, while pinch zoom stays available unless
        // the caller forbade it.
        mWebView.getSettings().setDisplayZoomControls(false);
        mWebView.getSettings().setBuiltInZoomControls(browserForbidZoomControls?false:true);
        // The optional app-wide controller runs after the settings above, so anything it changes
        // wins.
        if (ICContext.getInstance().getCustomController()!=null){
            ICContext.getInstance().getCustomController().initWebviewSetting(mWebView);
        }

        mWebView.setWebViewClient(new EMMWebViewClient(mJSManager, getActivity()) {

            @TargetApi(Build.VERSION_CODES.LOLLIPOP)
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {

                // Example: a page calls history.go(-2). The injected script sets the location to
                // the marker path plus "-2", and splitting on '#' yields "-2" as the second part,
                // so index becomes -2. If parsing fails, index stays -1, which is one step back.
                if (!TextUtils.isEmpty(url) && url.contains(CONSTANTS_GO_BACK)) {
                    int index = -1;
                    try {
                        String[] urlArray = url.split("#");
                        index = Integer.parseInt(urlArray[1]);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    // When the history is too short for that step, the activity closes instead.
                    if (mWebView.canGoBackOrForward(index)) {
                        mWebView.goBackOrForward(index);
                    } else {
                        getActivity().finish();
                    }
                    return true;
                } else {
                    // For http and https links the WebView loads the URL itself (false), unless a
                    // proxy is set and formatUrl would change the URL; in that case the base
                    // client handles it. Links with any other scheme always go to the base client.
                    if (url.startsWith("http")) {
                        if (emmSettings.getProxy() != null && !TextUtils.equals(emmSettings.getProxy().formatUrl(url), url)) {
                            return super.shouldOverrideUrlLoading(view, url);
                        } else {
                            return false;
                        }
                    } else {
                        return super.shouldOverrideUrlLoading(view, url);
                    }
                }
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);

                if (mProgressBar != null) {
                    mProgressBar.setVisibility(View.GONE);
                    mProgressBar.setProgress(0);
                }
                // The layout follows the mErrorType set during this load; it reads 0 after a clean
                // load because loadUrl and the reload link reset it first.
                if(mErrorType > 0){
                    errorLayout.setVisibility(View.VISIBLE);
                }else{
                    errorLayout.setVisibility(View.GONE);
                }
                // The text is set for every type, including 0; the image is set only when the
                // lookup returns a positive resource id.
                mErrorHintTv.setText(ICBaseDataUtil.getTextErrorHintByType(getContext(),mErrorType));
                int imageErr = ICBaseDataUtil.getImageErrorHintByType(mErrorType);
                if(imageErr>0){
                    mErrorHintIv.setBackgroundResource(imageErr);
                }

                // Injected again on every finished page, because each navigation starts a fresh
                // window whose history.go is the original function again.
                mWebView.loadUrl("javascript:(function(){window.history.go = function(index){window.location.href='" + CONSTANTS_GO_BACK + "'+index;}})()");
            }
        });

        mWebView.setDownloadListener(new DownloadListener() {
            @Override
            public void onDownloadStart(final String durl, final String userAgent, final String contentDisposition, final String mimetype, long contentLength) {
                // Ignores a second download event that arrives inside BtnUtil's fast-double-click
                // window.
                if (BtnUtil.isFastDoubleClick()) {
                    return;
                }

                if (mDialog != null && mDialog.isShowing()) {
                    mDialog.dismiss();
                }

                // When downloads are disabled, only a notice dialog appears and nothing is
                // fetched.
                if (getBrowserSettings().isDisableDownload()) {
                    mDialog = EMMDialog.showDialog(getActivity(), getActivity().getString(R.string.h5_download_control), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    }, false);
                    return;
                }

                // The name starts empty, so the URL's last path segment is always tried first. If
                // that segment contains "filename=", the text after its last occurrence is used
                // instead.
                String filename = "";

               try {
                    if (TextUtils.isEmpty(filename)) {
                        filename = durl.substring(durl.lastIndexOf("/") + 1, durl.length());
                        if (filename.contains("filename=")) {
                            filename = filename.substring(filename.lastIndexOf("filename=") + "filename=".length(), filename.length());
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

                try {

                    // A Content-Disposition header overrides the URL-based name. The first
                    // ';'-separated part that starts with "filename=" gives the name with its
                    // quotes removed, then MimeUtility decodes any RFC 2047 encoded words. Plain
                    // text passes through unchanged.
                    if (!TextUtils.isEmpty(contentDisposition)) {
                        String[] strArray = contentDisposition.split(";");
                        int len = strArray.length;
                        for (int i = 0; i < len; i++) {
                            String tmp = strArray[i];
                            if (tmp.trim().startsWith("filename=")) {
                                filename = tmp.replace("filename=", "").replace("\"", "").trim();
                                break;
                            }
                        }
                        filename = MimeUtility.decodeText(filename);
                    }
                    // URL decoding always runs, so "%20" becomes a space. A malformed escape
                    // throws, and the catch keeps the name as it stood before the failing call.
                    filename = URLDecoder.decode(filename, "UTF-8");

                } catch (Exception e) {
                    e.printStackTrace();
                }

                if (!TextUtils.isEmpty(filename)) {
                    try {
                        // Splits at the first dot, not the last, so "a.tar.gz" gives base "a" and
                        // extension ".tar.gz". When a '?' follows, the extension stops there:
                        // "report.pdf?v=1" becomes "report.pdf".
                        int index = filename.indexOf(".");
                        if (index > -1) {
                            String filenameNoExt = filename.substring(0, filename.indexOf("."));
                            String ext;
                            if (filename.contains("?")) {//后缀后面有乱七八糟的东西
                                ext = filename.substring(filename.indexOf("."), filename.indexOf('?'));//防止名字太长，把后面的dom+参数去掉
                            } else {
                                ext = filename.substring(filename.indexOf("."));
                            }

                            // Only the base is shortened, and the extension is kept: a
                            // 50-character base plus ".docx" is saved as its first 40 characters
                            // plus ".docx".
                            if (filenameNoExt.length() > 40) {
                                filename = filenameNoExt.substring(0, 40) + ext;//防止文件名过长导致无法保存
                            } else {
                                filename = filenameNoExt + ext;
                            }
                        } else {
                            // A name with no dot is not reshaped here. The URL is handed back to
                            // the WebView, and the plugin below still runs with the dotless name.
                            mWebView.loadUrl(durl);
                        }
                    } catch (Exception e) {
                        // If a '?' comes before the first dot, substring throws; the exception is
                        // logged and the name is used as it stands.
                        DebugLogger.log(Log.DEBUG, "EMMBrowser", e);
                    }
                    // Replaces each backslash, slash, single quote and double quote with '_', and
                    // turns a name made only of dots, such as "..", into a single "_". With the
                    // quotes gone, the name cannot break the single-quoted argument string built
                    // next.
                    filename = filename.replaceAll("[\\\\/'\"]|^\\.+$", "_");
                    // The download itself is done by the registered fileDownload plugin, which
                    // gets the name and URL as one single-quoted object string; without that
                    // plugin nothing happens.
                    final EMMJSPlugin plugin = mJSManager.getPlugin("fileDownload");
                    final EMMJSMethod method = new EMMJSMethod("fileDownload",
                            "oncallback", "errorcallback",
                            "{'fileName':'" + filename + "','url':'" + durl + "'}"
                            , "emm");
                    if (plugin != null) {
                        // When isNeedNetworkTip returns true, the plugin runs only from the click
                        // listener passed to it; when it returns false, the plugin runs at once.
                        if(!IntenetUtil.isNeedNetworkTip(getActivity(), new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                try {
                                    plugin.execute(method);
                                } catch (Exception e) {
                                    DebugLogger.log(Log.DEBUG, "fileDownload", e);
                                }
                            }
                        })){
                            plugin.execute(method);
                        }
                    }

                }
            }

        });



    }



    /**
     * 截长图
     */
    public void getFullWebViewSnapshot() {
        //measure完成后即可获得完整的WebView的宽高，完整图片的获得基于此处，否则无法获得完整图片
        mWebView.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED),
                View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        // Lays the view out at its full measured content size, so the bitmap below can be as tall
        // as the whole page rather than just the screen.
        mWebView.layout(0, 0, mWebView.getMeasuredWidth(), mWebView.getMeasuredHeight());
        mWebView.setDrawingCacheEnabled(true);
        mWebView.buildDrawingCache();
        // File writing and JPEG compression run off the main thread, and the result is reported
        // back through mHandler.
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    // Saves under the app's private files directory in
                    // va_sdcard/Pictures/Screenshots and creates those folders on first use. The
                    // file name is the current time in the yyyyMMdd_HHmmss pattern, so two shots
                    // in the same second use the same path, and the later one overwrites the
                    // earlier.
                    String rootPath = new File(getActivity().getFilesDir(), "va_sdcard").getAbsolutePath() +
                            File.separator + "Pictures" + File.separator + "Screenshots";
                    File rootFile = new File(rootPath);
                    if (!rootFile.exists()) rootFile.mkdirs();
                    String path = rootPath + File.separator + new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date()) + ".jpg";
                    File file = new File(path);
                    // ARGB_8888 takes four bytes per pixel, so a 1080 by 10000 page needs 1080 ×
                    // 10000 × 4 = 43,200,000 bytes, about 43 MB.
                    Bitmap bitmap = Bitmap.createBitmap(mWebView.getMeasuredWidth(),
                            mWebView.getMeasuredHeight(), Bitmap.Config.ARGB_8888);
                    Canvas canvas = new Canvas(bitmap);
                    Paint bgPaint = new Paint();
                    canvas.drawBitmap(bitmap, 0, mWebView.getMeasuredHeight(), bgPaint);
                    mWebView.draw(canvas);
                    FileOutputStream fos = null;

                    fos = new FileOutputStream(file);
                    // JPEG at quality 90; the format keeps no alpha channel.
                    bitmap.compress(Bitmap.CompressFormat.JPEG, 90, fos);

                    fos.flush();
                    fos.close();
                    // Sent only after the file is written and closed; an exception skips it, so no
                    // reload or toast follows a failure.
                    mHandler.sendEmptyMessage(0);
                } catch (Exception e) {
                    e.printStackTrace();
                    DebugLogger.log(Log.DEBUG, "WebViewException", e.getMessage());
                }
            }
        }).start();
    }

    /**
     * The app argument is optional, and its key is left out when it is null; the settings are
     * required by initWebview and loadUrl.
     */
    public static EMMBrowserFragment newInstance(EMMBrowserSettings settings, App app,
                                                 boolean forbidZoomControls,boolean needToken) {
        Bundle args = new Bundle();
        args.putBoolean("forbidZoomControls",forbidZoomControls);
        args.putBoolean("needToken",needToken);
        args.putSerializable("emm_browser_settings", settings);
        if(app!=null){
            args.putSerializable("emm_browser_open_app", app);
        }
        EMMBrowserFragment fragment = new EMMBrowserFragment();
        fragment.setArguments(args);
        return fragment;
    }

    public void refreshJsData(){
        if(mWebView!=null){
            // Calls a page-global function by name. If the page does not define it, the error
            // stays inside the page's script.
            mWebView.loadUrl("javascript:jqOnNativeWebviewShow()");
        }
    }

    /**
     * Reflects the layout state from the last onPageFinished, not the current mErrorType.
     */
    public boolean isloadError() {
        return errorLayout.getVisibility() == View.VISIBLE ;
    }

    /**
     * Each call initializes the proxy again, so retries from the failure dialog and from the
     * reload link go through the same startup.
     */
    public void loadUrl(){
        try {
                mErrorType = 0;
                if (mProxy != null) {
                    // Loading waits for the asynchronous proxy callback. On success, the custom
                    // controller may take over the load; if it declines, the URL loads without the
                    // access-token header that the direct path adds.
                    mProxy.initialize(getContext(), mBrowserSettings.getAppCode(), mBrowserSettings.getProxySettings().getProxyParamsMap(), new EMMProxyInitCallback() {
                        @Override
                        public void onSuccess() {
                            String url = mBrowserSettings.getUrl();
                            boolean isAppLayerProxy = mProxy instanceof EMMApplicationLayerProxy ;
                            if (mWebView != null) {
                                boolean handle = false;
                                if (ICContext.getInstance().getCustomController()!=null){
                                    handle = ICContext.getInstance().getCustomController().loadUrl(url, mWebView,mAppInfo);
                                }
                                if (!handle) mWebView.loadUrl(url);
                            }
                        }
                        @Override
                        public void onFailure(final int code, String description) {
                            // The fragment may already be detached by the time the proxy reports
                            // back.
                            if (getActivity() == null) return;
                            showFailureDialog(code);
                        }
                    });
                } else {
                    // Direct path: the custom controller gets the first chance. Otherwise the URL
                    // loads with an access-token header from CacheUtil when needToken is set, and
                    // with an empty header map when it is not.
                    boolean handle = false;
                    if (ICContext.getInstance().getCustomController() != null){
                        handle = ICContext.getInstance().getCustomController().loadUrl(mBrowserSettings.getUrl(), mWebView,mAppInfo);
                    }
                    if (!handle){
                        Map<String, String> header = new HashMap<>();
                        if (needToken){
                            header.put("access-token", CacheUtil.getInstance().getToken());
                        }
                        mWebView.loadUrl(mBrowserSettings.getUrl(),header);
                    }
                }

        }catch (Exception e){
            // Any exception during startup is only printed, and the view keeps whatever it showed
            // before.
            e.printStackTrace();
        }

    }

    /**
     * Safe to call from the proxy callback's thread, since the dialog is built inside
     * runOnUiThread. It returns early when the fragment is detached or while the tracked dialog is
     * showing, so only one failure dialog appears at a time. Each message ends with the code, for
     * example " (code:6004)".
     */
    private void showFailureDialog(final int code) {
        if (getActivity() == null) return;
        if (mDialog != null && mDialog.isShowing()) return;
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Reconnect calls loadUrl again and cancel closes the activity; the final else
                // branch offers the same two choices with a different message.
                if (code == 10001) {
                    mDialog = EMMDialog.showActionDialog(getActivity(), getString(R.string.emm_browser_dialog_start_local_proxy_exception) + " (code:" + code + ")", getActivity().getString(R.string.reconnect), getActivity().getString(R.string.cancel), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                            loadUrl();
                        }
                    }, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                            getActivity().finish();
                        }
                    });
                } else if (code == 7001 || code == 1100) {
                    // 7001, 1100 and 6004 all show the same message and only allow closing the
                    // activity.
                    mDialog = EMMDialog.showDialog(getActivity(), getString(R.string.emm_browser_dialog_device_gateway_disenable) + " (code:" + code + ")", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                            getActivity().finish();
                        }
                    });
                } else if (code == 6004) {
                    mDialog = EMMDialog.showDialog(getActivity(), getString(R.string.emm_browser_dialog_device_gateway_disenable) + " (code:" + code + ")", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                            getActivity().finish();
                        }
                    });
                } else if (code == 6010 || code == 6001) {
                    // Confirming clears the stored session id and the PIN, then calls the
                    // application's onTerminate.
                    mDialog = EMMDialog.showDialog(getActivity(), getString(R.string.emm_browser_dialog_session_outofdate) + " (code:" + code + ")", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                            EMMSessionManager.getInstance().setSessionId(null);
                            PINManager.getInstance(getActivity()).clearPIN();
                            getActivity().getApplication().onTerminate();
                        }
                    });
                } else if (code == 10005) {
                    // Here the first button only dismisses the dialog, while the second runs
                    // ConfigUtil's exit and then ends the whole process.
                    mDialog = EMMDialog.showActionDialog(getActivity(), getString(R.string.emm_browser_dialog_start_local_proxy_fail2) + " (code:" + code + ")", getActivity().getString(R.string.cancel), getActivity().getString(R.string.close), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    }, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                            ConfigUtil.getInst().exit();
                            System.exit(0);
                        }
                    });
                } else if (code == 10008) {
                    // Dismiss only; the activity stays open on the page that did not load.
                    mDialog = EMMDialog.showDialog(getActivity(), getString(R.string.gateway_session_limit) + " (code:" + code + ")", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    });
                } else if (code == 10007) {
                    mDialog = EMMDialog.showDialog(getActivity(), getString(R.string.gateway_app_limit) + " (code:" + code + ")", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    });
                } else {
                    // Any code not matched above gets the reconnect-or-close choice.
                    mDialog = EMMDialog.showActionDialog(getActivity(), getString(R.string.emm_browser_dialog_start_local_proxy_fail) + " (code:" + code + ")", getActivity().getString(R.string.reconnect), getActivity().getString(R.string.cancel), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                            loadUrl();
                        }
                    }, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                            getActivity().finish();
                        }
                    });
                }
            }
        });
    }

    public EMMWebView getWebView() {
        return mWebView;
    }

    /**
     * 页面通过 jqSetClickBackBtnHandle 设置了 btnBack 时，左上角返回交给页面处理
     *
     * @return true 表示已由页面处理
     */
    public boolean btnBack() {
        // A page can store a JS function name under "btnBack" in the temp map; when one is
        // present, the back press calls it instead of native navigation. Returns false when no
        // name is stored or the view has already been destroyed.
        String btnBack = mWebView == null ? null : mWebView.getEMMSettings().getTempMap().get("btnBack");
        if (TextUtils.isEmpty(btnBack)) {
            return false;
        }
        mWebView.loadUrl("javascript:" + btnBack + "()");
        return true;
    }

    public EMMJSPluginManager getEMMJSPluginManager() {
        return mJSManager;
    }

    @Override
    public void startActivityForResult(EMMJSPlugin plugin, final Intent intent, int requestCode) {
        // Remembers which plugin asked, so onActivityResult can hand the result back to it.
        this.activityResultCallback = plugin;
        super.startActivityForResult(intent, requestCode);
    }

    @Override
    public void openFile(Attachment file) {
        String pkgName = getContext().getPackageName();
        // Falls back to the package name when there is no app info or its app code is empty.
        String appCode = mAppInfo != null && !TextUtils.isEmpty(mAppInfo.getAppcode())?mAppInfo.getAppcode():pkgName;
        EMMFileReadUtil.openFileByEMMReader(getContext(), file, appCode, mBrowserSettings.getFileReaderSettings());
    }

    @Override
    public Intent getPictureIntent() {
        return new Intent(getActivity(), MultiImageSelectorActivity.class);
    }

    @Override
    public Intent getQRCodeIntent() {
        Intent intent = new Intent(getActivity(), BaseQRCodeZxingActivity.class);
        intent.putExtra("unNeedDealResult", true);
        return intent;
    }

    @Override
    public Intent getSecureAlbumIntent() {
        return null;
    }

    @Override
    public Intent getSecureCameraIntent() {
        return null;
    }

    @Override
    public void secureKeyboard(EMMJSMethod method, String jsMethod, boolean isCustom) {

    }


    @Override
    public void openApp(App app) {
        EMMBrowserUtil.openPluginApp(getActivity(), app);
    }

    @Override
    public void recordAudio(String path, int duration) {

    }

    @Override
    public void viewPicture(String[] pictureUrls, int index,boolean isNeedDownLoadImg) {
        EMMPhotoBrowserActivity.launch(getContext(), pictureUrls, index,isNeedDownLoadImg);
    }

    @Override
    public void setActivityResultCallback(EMMJSPlugin plugin) {
        this.activityResultCallback = plugin;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Request 10011 goes to the upload helper alone. Every other code goes, in order, to the
        // stored plugin, then the 5000 refresh hook, then the custom controller, then the base
        // fragment.
        WebViewUploadFileHelper uploadFileHelper = mUploadFileHelper;
        if (requestCode == 10011) {
            uploadFileHelper.onActivityResult(requestCode, resultCode, data);
        } else {
            if (this.activityResultCallback != null) {
                this.activityResultCallback.onActivityResult(requestCode, resultCode, data);
            }
            // For request 5000, a backRefreshJsName extra names a page function to call once the
            // user is back in the browser.
            if (requestCode == 5000) {
                if (data != null) {
                    String backRefreshJsName = data.getStringExtra("backRefreshJsName");
                    if (!TextUtils.isEmpty(backRefreshJsName)) {
                        mWebView.loadUrl("javascript:" + backRefreshJsName + "()");
                    }
                }
            }
            if (ICContext.getInstance().getCustomController()!=null){
                ICContext.getInstance().getCustomController().onActivityResult(requestCode, resultCode, data);
            }
            super.onActivityResult(requestCode, resultCode, data);
        }

    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    private void initProgress() {
        // One client handles all of these: file choosers feed mUploadFileHelper, progress drives
        // mProgressBar, and JS alert, confirm and prompt become native dialogs.
        mWebView.setWebChromeClient(new WebChromeClient() {

                                        // The openFileChooser overloads carry no @Override,
                                        // because WebView before Lollipop calls them by name;
                                        // onShowFileChooser serves later versions.
                                        public void openFileChooser(ValueCallback<Uri> uploadMsg) {
                                            mUploadFileHelper.setUploadMessage(uploadMsg);
                                            mUploadFileHelper.openImageActivity();
                                        }

                                        public void openFileChooser(ValueCallback uploadMsg,
                                                                    String acceptType) {
                                            mUploadFileHelper.setUploadMessage(uploadMsg);
                                            mUploadFileHelper.openImageActivity(acceptType);
                                        }

                                        public void openFileChooser(ValueCallback<Uri> uploadMsg, String acceptType, String capture) {
                                            mUploadFileHelper.setUploadMessage(uploadMsg);
                                            mUploadFileHelper.openImageActivity(acceptType, capture);
                                        }


                                        @Override
                                        public boolean onShowFileChooser(WebView webView, ValueCallback<Uri[]> filePathCallback, WebChromeClient.FileChooserParams fileChooserParams) {
                                            // The callback is stored before the picker opens, so
                                            // the helper holds it when the picker's result comes
                                            // back.
                                            mUploadFileHelper.setUploadMessageAboveL(filePathCallback);
                                            if(fileChooserParams !=null){
                                                mUploadFileHelper.openImageActivity(fileChooserParams.getAcceptTypes(),fileChooserParams.isCaptureEnabled());
                                            }
                                            // Returning true tells the WebView that the app
                                            // handles the chooser, so it waits for the helper to
                                            // answer the callback.
                                            return true;
                                        }

                                        @Override
                                        public void onProgressChanged(WebView view, int newProgress) {
                                            // At 100 the bar is hidden and reset; any other value
                                            // shows the bar at that percentage.
                                            if (newProgress == 100) {
                                                mProgressBar.setVisibility(View.GONE);
                                                mProgressBar.setProgress(0);
                                            } else {
                                                mProgressBar.setVisibility(View.VISIBLE);
                                                mProgressBar.setProgress(newProgress);
                                            }
                                        }

                                        @Override
                                        public boolean onJsAlert(WebView view, String url, String message, final JsResult result) {
                                            // Non-cancelable, with only an OK button, so the
                                            // page's alert always ends in confirm(); returning
                                            // true suppresses the WebView's own dialog.
                                            new AlertDialog.Builder(getActivity(), 3)
                                                    .setTitle(getString(R.string.dialog_title))
                                                    .setIcon(android.R.drawable.ic_dialog_info)
                                                    .setMessage(message)
                                                    .setPositiveButton(android.R.string.ok,
                                                            new DialogInterface.OnClickListener() {
                                                                public void onClick(DialogInterface dialog, int which) {
                                                                    result.confirm();
                                                                }
                                                            })
                                                    .setCancelable(false)
                                                    .show();
                                            return true;
                                        }

                                        @Override
                                        public boolean onJsConfirm(WebView view, String url, String message, final JsResult result) {
                                            // OK maps to confirm and Cancel to cancel. Back
                                            // presses and outside taps are disabled, so one of the
                                            // two buttons always settles the page's confirm().
                                            new AlertDialog.Builder(getActivity(), 3)
                                                    .setTitle(getString(R.string.dialog_title))
                                                    .setIcon(android.R.drawable.ic_dialog_info)
                                                    .setMessage(message)
                                                    .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                                                        public void onClick(DialogInterface dialog, int which) {
                                                            result.confirm();
                                                        }
                                                    })
                                                    .setNegativeButton(android.R.string.cancel,
                                                            new DialogInterface.OnClickListener() {
                                                                public void onClick(DialogInterface dialog, int which) {
                                                                    result.cancel();
                                                                }
                                                            })
                                                    .setCancelable(false)
                                                    .show();
                                            return true;
                                        }

                                        @Override
                                        public boolean onJsPrompt(WebView view, String url, String message, String defaultValue, final JsPromptResult result) {
                                            // Prefills the input with defaultValue when one is
                                            // given. OK returns the typed text to the page's
                                            // prompt(), and Cancel makes prompt() return null.
                                            AlertDialog.Builder builder = new AlertDialog.Builder(getActivity(), 3);
                                            builder.setMessage(message);
                                            final EditText input = new EditText(getActivity());
                                            if (defaultValue != null) {
                                                input.setText(defaultValue);
                                            }
                                            builder.setView(input);
                                            builder.setCancelable(false);
                                            builder.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                                                @Override
                                                public void onClick(DialogInterface dialog, int which) {
                                                    String value = input.getText().toString();
                                                    result.confirm(value);
                                                }
                                            });
                                            builder.setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
                                                @Override
                                                public void onClick(DialogInterface dialog, int which) {
                                                    result.cancel();
                                                }
                                            });
                                            builder.show();
                                            return true;
                                        }
                                    }
        );

    }

    public EMMBrowserSettings getBrowserSettings() {
        return mBrowserSettings;
    }

    @Override
    public void onDestroy() {
        // The proxy is closed and cleared from the WebView before the view is destroyed.
        if (mProxy != null) {
            mProxy.close();
        }
        ProxyUtils.clearProxy(mWebView);
        if (mWebView != null) {
            try {
                mWebView.setVisibility(View.GONE);
                // Hides the WebView and clears the activity's decor view, so the WebView has no
                // parent when destroy() runs. mWebView is then set to null, which btnBack and
                // refreshJsData check for.
                ViewGroup viewGroup = (ViewGroup) getActivity().getWindow().getDecorView();
                viewGroup.removeAllViews();
                mWebView.destroy();
                mWebView = null;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        super.onDestroy();
    }

    @Override
    public void onReceivedHttpAuthRequest(WebView view, final HttpAuthHandler handler, String host, String realm) {
        // Builds a credentials dialog for HTTP authentication. The title, button and negative
        // texts start as empty strings, so the resource texts are the ones used.
        final EMMAuthDialog.Builder builder = new EMMAuthDialog.Builder(getActivity());

        String title = "";
        if (!TextUtils.isEmpty(title)) {
            builder.setTitle(title);
        } else {
            title = getResources().getString(R.string.emm_browser_need_to_verify_identity);
            builder.setTitle(title);
        }

        String message = host + getResources().getString(R.string.emm_browser_request_your_username_and_password)
                + getResources().getString(R.string.emm_browser_the_name_of_this_site) + "\""
                + realm + "\"";
        builder.setMessage(message);
        builder.setGravity(Gravity.CENTER);

        String button = "";
        if (!TextUtils.isEmpty(button)) {
            builder.setPositiveButton(button, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    String userName = builder.getUserNameEditText().getText().toString();
                    String passWord = builder.getPassWordEditText().getText().toString();
                    if (!TextUtils.isEmpty(userName) && !TextUtils.isEmpty(passWord)) {

                        dialog.dismiss();
                        handler.proceed(userName, passWord);
                    }
                    if (TextUtils.isEmpty(userName)) {
                        Toast.makeText(getActivity(), getResources().getString(R.string.hint_name), Toast.LENGTH_SHORT).show();
                    }
                    if (TextUtils.isEmpty(passWord)) {
                        Toast.makeText(getActivity(), getResources().getString(R.string.hint_password), Toast.LENGTH_SHORT).show();
                    }
                }
            });
        } else {
            button = getResources().getString(R.string.login);
            // Proceeds only when both user name and password are non-empty; otherwise each empty
            // field gets its own toast, and the handler is not resolved by this click.
            builder.setPositiveButton(button, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    String userName = builder.getUserNameEditText().getText().toString();
                    String passWord = builder.getPassWordEditText().getText().toString();
                    if (!TextUtils.isEmpty(userName) && !TextUtils.isEmpty(passWord)) {
                        dialog.dismiss();
                        handler.proceed(userName, passWord);
                    }
                    if (TextUtils.isEmpty(userName)) {
                        Toast.makeText(getActivity(), getResources().getString(R.string.hint_name), Toast.LENGTH_SHORT).show();
                    }
                    if (TextUtils.isEmpty(passWord)) {
                        Toast.makeText(getActivity(), getResources().getString(R.string.hint_password), Toast.LENGTH_SHORT).show();
                    }
                }
            });
        }
        String negative = "";
        if (!TextUtils.isEmpty(negative)) {
            builder.setNegativeButton(negative, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                    handler.cancel();
                }
            });
        } else {
            negative = getResources().getString(R.string.cancel);
            // Cancel resolves the request through handler.cancel().
            builder.setNegativeButton(negative, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                    handler.cancel();
                }
            });
        }
        EMMAuthDialog authDialog = builder.create();
        // Back presses and outside taps are blocked, so the handler is resolved only through one
        // of the two buttons.
        authDialog.setCancelable(false);
        authDialog.setCanceledOnTouchOutside(false);
        authDialog.show();
    }

    @Override
    public void showActionDialog(String title, String confirmbutton, String cancelbutton,
                                 DialogInterface.OnClickListener onConfirmClickListener,
                                 DialogInterface.OnClickListener onCancelClickListener) {
        // With no button texts and no listeners, a plain dialog with a single dismiss button
        // appears; otherwise the texts and listeners pass unchanged to the two-button dialog.
        if(TextUtils.isEmpty(confirmbutton) && TextUtils.isEmpty(cancelbutton)
                && onConfirmClickListener==null && onCancelClickListener==null){
            EMMDialog.showDialog(getActivity(),title, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    }, true);
        }else{
            EMMDialog.showActionDialog(getContext(),title,confirmbutton,cancelbutton,onConfirmClickListener,onCancelClickListener);
        }
    }

    @TargetApi(23)
    @Override
    public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
        // The request and error details are used only on API 23 and later, and only main-frame
        // failures count, so a broken image or script does not bring up the error page. A timeout
        // (by text or ERROR_TIMEOUT) gives 3, a disconnected internet gives 2 and an unreachable
        // address gives 1; any other error leaves mErrorType unchanged.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (!request.isForMainFrame()) {
                return;
            }
            if (TextUtils.equals("net::ERR_CONNECTION_TIMED_OUT", error.getDescription().toString()) ||
                    error.getErrorCode() == WebViewClient.ERROR_TIMEOUT) {
                mErrorType = 3;
            } else if (TextUtils.equals("net::ERR_INTERNET_DISCONNECTED", error.getDescription())) {
                mErrorType = 2;
            } else if(TextUtils.equals("net::ERR_ADDRESS_UNREACHABLE",error.getDescription())){
                mErrorType = 1;
            }
        } else {
            // Earlier versions only log the URL, and mErrorType is not changed.
            DebugLogger.log(Log.DEBUG, EMMBrowserFragment.class.getSimpleName(), "Webview onReceivedError " + view.getUrl());
        }
    }
}
