/*
 * Hosts a Cordova web view inside a fragment and serves as the CordovaInterface its plugins call
 * back into. newInstance puts an ICBrowserSetting in the arguments. onCreateView inflates the
 * layout through a CordovaContext that wraps this fragment, so the CordovaWebView built from XML
 * reaches these callbacks. onActivityCreated reads the settings back, configures the web view and
 * loads the URL. An optional loading overlay passed to setLoadingLayout is shown while loading,
 * fades out once progress reaches 100 and shows a failure text on load error. Activities that
 * plugins start report back through activityResultCallback.
 */
package com.velnevik.icolleague2.browser.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.velnevik.icolleague2.base.BaseFragment;
import com.velnevik.icolleague2.browser.R;
import com.velnevik.icolleague2.browser.entity.ICBrowserSetting;
import com.velnevik.icolleague2.utils.CacheUtil;
import com.velnevik.icolleague2.utils.OnProgressFinish;
import com.velnevik.icolleague2.utils.PackageUtils;
import com.velnevik.icolleague2.utils.initdata.InitConfig;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.apache.cordova.Config;
import org.apache.cordova.CordovaChromeClient;
import org.apache.cordova.CordovaInterface;
import org.apache.cordova.CordovaPlugin;
import org.apache.cordova.CordovaWebView;
import org.apache.cordova.CordovaWebViewClient;
import org.apache.cordova.IceCreamCordovaWebViewClient;

import pl.droidsonroids.gif.GifImageView;

public class ICCordovaFragment extends BaseFragment implements CordovaInterface {

    public static String TAG = ICCordovaFragment.class.getSimpleName();
    /**
     * Plugin that last started an activity or registered through setActivityResultCallback;
     * onActivityResult forwards each result to it.
     */
    protected CordovaPlugin activityResultCallback = null;
    /**
     * Holds the value keepRunning had just before a plugin started an activity.
     */
    protected boolean activityResultKeepRunning;
    protected boolean keepRunning = true;
    /**
     * Handed to plugins through getThreadPool for background work; a cached pool creates threads
     * on demand and reuses idle ones.
     */
    private final ExecutorService threadPool = Executors.newCachedThreadPool();
    private ICBrowserSetting mICBrowserSetting;
    private CordovaWebView mWebView;
    private TextView mProgressTv;

    private RelativeLayout loadingLayout;
    private long mStartTime;
    private OnProgressFinish mOnProgressFinish;
    private GifImageView mGifImageView;

    /**
     * Text of the overlay in its normal state; loadingLayoutClick compares the shown text against
     * it to tell a first tap from a second.
     */
    private String browserLoadHintText;

    public void setOnProgressFinish(OnProgressFinish onProgressFinish) {
        this.mOnProgressFinish = onProgressFinish;
    }

    /**
     * The layout must contain gifView and browser_progress_tv, because both are cast and used at
     * once. The hint is taken from InitConfig only when that value is non-null; otherwise the
     * field keeps its previous value. Call this before onActivityCreated, or the first loadUrl
     * will not show the overlay.
     */
    public void setLoadingLayout(RelativeLayout layout) {
        loadingLayout = layout;
        mGifImageView = (GifImageView) layout.findViewById(R.id.gifView);
        mGifImageView.setImageResource(R.drawable.base_animate_progress_h);
        mProgressTv = (TextView) layout.findViewById(R.id.browser_progress_tv);
        if (InitConfig.getInstance().browserLoadHintText != null) {
            browserLoadHintText = InitConfig.getInstance().browserLoadHintText;
        }
        mProgressTv.setText(browserLoadHintText);
        loadingLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                loadingLayoutClick();
            }
        });
    }

    /**
     * 生成fragment
     *
     * @param webParam
     */
    public static ICCordovaFragment newInstance(ICBrowserSetting webParam) {
        // The settings are stored in the arguments under "ic_browser_settings" so they survive
        // fragment recreation; onActivityCreated reads them back with the same key.
        Bundle args = new Bundle();
        args.putSerializable("ic_browser_settings", webParam);
        ICCordovaFragment fragment = new ICCordovaFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Loads the Cordova configuration for the host activity before any Cordova view is
        // created.
        Config.init(getActivity());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Cloning the inflater with a CordovaContext gives the XML-built CordovaWebView a context
        // that is also a CordovaInterface, and every call on it is forwarded to this fragment.
        LayoutInflater newInflater = inflater.cloneInContext(new CordovaContext(getActivity(), this));
        View view = newInflater.inflate(R.layout.ic_fragment_cordova_browser, container, false);
        mWebView = (CordovaWebView) view.findViewById(R.id.contentLayout);
        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Must come before initWebview and loadUrl, which read isForbidZoomControls and getUrl
        // from these settings.
        mICBrowserSetting = (ICBrowserSetting) getArguments().getSerializable("ic_browser_settings");
        initWebview();
        loadUrl();
    }

    /**
     * Returns true when a step back in web history was taken; false tells the caller to handle the
     * back action itself.
     */
    public boolean goBack() {
        if (mWebView != null && mWebView.canGoBack()) {
            mWebView.goBack();
            return true;
        }
        return false;
    }

    public void setZoomControls(boolean needZoom) {
        // The web view is null before onCreateView and after onDestroy, and broadcasts can arrive
        // at either time.
        if (mWebView != null) {
            mWebView.getSettings().setBuiltInZoomControls(needZoom);
        }
    }

    private void initWebview() {

        mWebView.getSettings().setJavaScriptEnabled(true);
        mWebView.getSettings().setBlockNetworkImage(false);
        mWebView.getSettings().setDomStorageEnabled(true);
        mWebView.getSettings().setSavePassword(false);
        // The setting's flag is passed as-is to built-in zoom. Hiding the display controls keeps
        // pinch zoom while showing no on-screen zoom buttons.
        mWebView.getSettings().setBuiltInZoomControls(mICBrowserSetting.isForbidZoomControls());
        mWebView.getSettings().setDisplayZoomControls(false);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            // removeJavascriptInterface exists from API 11, hence the version check; these three
            // named interfaces are taken off the page's JavaScript scope.
            mWebView.removeJavascriptInterface("accessibility");
            mWebView.removeJavascriptInterface("accessibilityTraversal");
            mWebView.removeJavascriptInterface("searchBoxJavaBridge_");
        }

        String userAgent = mWebView.getSettings().getUserAgentString();
        // Prepends the app version and the cached token with no separator before the default
        // agent. For example, version "2.1" and token "abc" give "icversion=2.1;icolleague(abc)"
        // followed directly by the original string.
        userAgent = "icversion=" + PackageUtils.getVersionName(getActivity()) + ";" + "icolleague(" + CacheUtil.getInstance().getToken() + ")" + userAgent;
        mWebView.getSettings().setUserAgentString(userAgent);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // Compatibility mode lets an HTTPS page load some HTTP subresources; the setting
            // exists only from Lollipop.
            mWebView.getSettings().setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
        }

        mWebView.setId(R.id.webview);
        // Set before the chrome client and callbacks below, because setCordovaOnLoadFail is
        // attached to the client returned by getViewClient.
        mWebView.setWebViewClient(makeWebViewClient(mWebView));
        mWebView.setWebChromeClient(new CordovaChromeClient(this, mWebView, null));
        mWebView.getWebChromeClient().setCordovaOnProgressChange(new CordovaChromeClient.CordovaOnProgressChange() {
            @Override
            public void onProgressChanged(final WebView view, int newProgress) {
                // Can fire more than once per page; loadingLayoutStartAnim only acts while the
                // overlay is visible, so repeated calls do not restart the fade. The finish
                // listener, however, is told each time.
                if (newProgress >= 100) {
                    loadingLayoutStartAnim();
                    if (mGifImageView != null) {
                        mGifImageView.clearAnimation();
                        mGifImageView.destroyDrawingCache();
                    }
                    if (mOnProgressFinish != null) mOnProgressFinish.onFinish();
                }
            }
        });
        mWebView.getViewClient().setCordovaOnLoadFail(new CordovaWebViewClient.CordovaOnLoadFail() {
            @Override
            public void onFail() {
                // If setLoadingLayout was never called, mProgressTv and mGifImageView are null;
                // the resulting exception is caught and printed.
                try {
                    mProgressTv.setText(R.string.base_toast_load_fail);
                    mGifImageView.clearAnimation();
                    mGifImageView.destroyDrawingCache();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    public CordovaWebViewClient makeWebViewClient(CordovaWebView webView) {
        CordovaWebViewClient client = null;
        // Below API 11 the base Cordova client is used; from 3.0 on the IceCream subclass is used.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) { // Android 2.x
            client = new CordovaWebViewClient(this, webView);
        } else {// 3.0+
            client = new IceCreamCordovaWebViewClient(this, webView);
        }
        return client;
    }

    private void loadingLayoutStartAnim() {
        if (loadingLayout != null && loadingLayout.getVisibility() == View.VISIBLE) {
            // Plays the fade-out, then sets the overlay to GONE when it ends. The grey tint is
            // applied as the animation starts.
            Animation animation = AnimationUtils.loadAnimation(getActivity(), R.anim.base_brower_loading_out);
            animation.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {

                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    if (loadingLayout != null) loadingLayout.setVisibility(View.GONE);
                }

                @Override
                public void onAnimationRepeat(Animation animation) {

                }
            });
            loadingLayout.startAnimation(animation);
            loadingLayout.setBackgroundColor(Color.parseColor("#99898989"));
        }
    }

    private void loadingLayoutClick() {
        // Two-step cancel. On the first tap the text still equals the hint, so a cancel prompt
        // shows for 3000 ms and the hint is then restored. A tap within those 3 s sees different
        // text, stops loading and finishes the host activity.
        if (TextUtils.equals(mProgressTv.getText().toString(), browserLoadHintText)) {
            mProgressTv.setText(R.string.base_dialog_web_cancel_loading);
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    mProgressTv.setText(browserLoadHintText);
                }
            }, 3000);
        } else {
            mWebView.stopLoading();
            getActivity().finish();
        }
    }

    public void loadUrl() {
        // Records the start time, shows the overlay if one was given, then loads the settings'
        // URL; public so a caller can reload.
        mStartTime = System.currentTimeMillis();
        if (loadingLayout != null)
            loadingLayout.setVisibility(View.VISIBLE);
        mWebView.loadUrl(mICBrowserSetting.getUrl());
    }

    public void refreshJsData() {
        // Runs the page's global jqOnNativeWebviewShow function through a javascript: URL; it has
        // no effect before the web view exists or after it is destroyed.
        if (mWebView != null)
            mWebView.loadUrl("javascript:jqOnNativeWebviewShow()");
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        if (mWebView != null) {
            // Plugins are told first, while the web view still exists. Then every view in the
            // activity's decor view is removed, and the web view is destroyed and nulled so later
            // goBack, setZoomControls and refreshJsData calls do nothing.
            if (mWebView.pluginManager != null) {
                mWebView.pluginManager.onDestroy();
            }

            final ViewGroup myrootView = (ViewGroup) getActivity().getWindow().getDecorView();
            myrootView.removeAllViews();
            mWebView.destroyDrawingCache();
            mWebView.destroy();
            mWebView = null;
        }
    }

    @Override
    public void startActivityForResult(CordovaPlugin command, Intent intent, int requestCode) {
        // Remembers the requesting plugin and the current keepRunning; keepRunning drops to false
        // only when a plugin was given. Launching through the fragment routes the result to this
        // fragment's onActivityResult.
        this.activityResultCallback = command;
        this.activityResultKeepRunning = this.keepRunning;
        if (command != null) {
            this.keepRunning = false;
        }
        super.startActivityForResult(intent, requestCode);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        CordovaPlugin callback = this.activityResultCallback;
        if (callback != null) {
            callback.onActivityResult(requestCode, resultCode, intent);
        }
    }

    @Override
    public ExecutorService getThreadPool() {
        return threadPool;
    }

    @Override
    public void setActivityResultCallback(CordovaPlugin plugin) {
        this.activityResultCallback = plugin;
    }

    @Override
    public Object onMessage(String id, Object data) {
        return null;
    }

    /**
     * Context wrapper that forwards the CordovaInterface calls to the given cordova instance.
     */
    public static class CordovaContext extends ContextWrapper implements CordovaInterface {
        /**
         * The CordovaInterface every call is forwarded to; onCreateView passes the fragment
         * itself.
         */
        CordovaInterface cordova;

        public CordovaContext(Context base, CordovaInterface cordova) {
            super(base);
            this.cordova = cordova;
        }

        @Override
        public void startActivityForResult(CordovaPlugin command, Intent intent, int requestCode) {
            cordova.startActivityForResult(command, intent, requestCode);
        }

        @Override
        public void setActivityResultCallback(CordovaPlugin plugin) {
            cordova.setActivityResultCallback(plugin);
        }

        @Override
        public Activity getActivity() {
            return cordova.getActivity();
        }

        @Override
        public Object onMessage(String id, Object data) {
            return cordova.onMessage(id, data);
        }

        @Override
        public ExecutorService getThreadPool() {
            return cordova.getThreadPool();
        }
    }

}
