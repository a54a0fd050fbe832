package com.velnevik.icolleague2.browserplugin.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import com.velnevik.icolleague2.browserplugin.EMMBrowserInterface;
import com.velnevik.icolleague2.browserplugin.EMMJSPluginManager;
import com.velnevik.icolleague2.browserplugin.EMMWebView;
import com.velnevik.icolleague2.browserplugin.EMMWebViewClient;
import com.velnevik.icolleague2.browserplugin.ICPluginBackInterface;
import com.velnevik.icolleague2.browserplugin.entity.EMMBrowserSettings;
import com.velnevik.icolleague2.browserplugin.plugin.EMMJSPlugin;

import me.nereo.multi_image_selector.MultiImageSelectorActivity;

/**
 * 浏览器插件的网页容器：加载 EMMBrowserSettings 中的地址，并把 emm-services:// 与 jqXxx: 链接交给 js 插件处理
 */
public class ICBrowserFragment extends Fragment implements EMMBrowserInterface {

    private static final String ARG_SETTINGS = "ic_browser_settings";

    private EMMWebView mWebView;
    private EMMJSPluginManager mJSManager;
    private EMMBrowserSettings mBrowserSettings;
    //等待 onActivityResult 的插件
    private EMMJSPlugin activityResultCallback;
    private ICPluginBackInterface mICPluginBackInterface;
    //宿主的加载中界面与进度条（可为空）
    private RelativeLayout mLoadingLayout;
    private ProgressBar mProgressBar;

    public static ICBrowserFragment newInstance(EMMBrowserSettings settings) {
        ICBrowserFragment fragment = new ICBrowserFragment();
        Bundle bundle = new Bundle();
        bundle.putSerializable(ARG_SETTINGS, settings);
        fragment.setArguments(bundle);
        return fragment;
    }

    public void setICPluginBackInterface(ICPluginBackInterface icPluginBackInterface) {
        this.mICPluginBackInterface = icPluginBackInterface;
    }

    /**
     * 设置宿主的加载中界面和进度条，页面加载完成后隐藏
     */
    public void setLoadingLayout(RelativeLayout loadingLayout, ProgressBar progressBar) {
        this.mLoadingLayout = loadingLayout;
        this.mProgressBar = progressBar;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        FrameLayout root = new FrameLayout(getActivity());
        mWebView = new EMMWebView(getActivity());
        root.addView(mWebView, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        return root;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        if (getArguments() != null) {
            mBrowserSettings = (EMMBrowserSettings) getArguments().getSerializable(ARG_SETTINGS);
        }
        if (mBrowserSettings == null) {
            mBrowserSettings = new EMMBrowserSettings();
        }
        initWebView();
        if (!TextUtils.isEmpty(mBrowserSettings.getUrl())) {
            mWebView.loadUrl(mBrowserSettings.getUrl());
        }
    }

    private void initWebView() {
        mWebView.initialize(mBrowserSettings.isH5TextZoom());
        mWebView.getSettings().setDisplayZoomControls(false);
        // 设置中存的是“显示缩放按钮”
        mWebView.getSettings().setBuiltInZoomControls(mBrowserSettings.isForbidZoomControls());
        mJSManager = new EMMJSPluginManager(this, mWebView);
        mWebView.setWebViewClient(new EMMWebViewClient(mJSManager) {
            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                setProgressBarVisible(View.GONE);
                if (mLoadingLayout != null) {
                    mLoadingLayout.setVisibility(View.GONE);
                }
                mWebView.startLoadWebImage();
                if (mICPluginBackInterface != null) {
                    mICPluginBackInterface.showBack(view.canGoBack());
                }
            }
        });
        mWebView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                if (mProgressBar == null) {
                    return;
                }
                if (newProgress == 100) {
                    mProgressBar.setVisibility(View.GONE);
                    mProgressBar.setProgress(0);
                } else {
                    mProgressBar.setVisibility(View.VISIBLE);
                    mProgressBar.setProgress(newProgress);
                }
            }
        });
    }

    public EMMWebView getWebView() {
        return mWebView;
    }

    /**
     * 左上角返回：页面设置了 btnBack 时交给页面处理，否则网页后退
     *
     * @return false 表示网页已无法后退
     */
    public boolean goBack() {
        return goBack("btnBack");
    }

    /**
     * 物理返回键：页面设置了 keyBack 时交给页面处理，否则网页后退
     *
     * @return false 表示网页已无法后退
     */
    public boolean keyGoBack() {
        return goBack("keyBack");
    }

    private boolean goBack(String handleKey) {
        if (mWebView == null) {
            return false;
        }
        String jsName = mWebView.getTempMap().get(handleKey);
        if (!TextUtils.isEmpty(jsName)) {
            mWebView.loadUrl("javascript:" + jsName + "()");
            return true;
        }
        if (mWebView.canGoBack()) {
            mWebView.goBack();
            if (mICPluginBackInterface != null) {
                mICPluginBackInterface.showBack(mWebView.canGoBack());
            }
            return true;
        }
        return false;
    }

    public void setProgressBarVisible(int visibility) {
        if (mProgressBar != null) {
            mProgressBar.setVisibility(visibility);
        }
    }

    /**
     * 显示/隐藏网页缩放按钮
     */
    public void setZoomControls(boolean show) {
        if (mWebView != null) {
            mWebView.getSettings().setBuiltInZoomControls(show);
        }
    }

    @Override
    public void startActivityForResult(EMMJSPlugin plugin, Intent intent, int requestCode) {
        this.activityResultCallback = plugin;
        super.startActivityForResult(intent, requestCode);
    }

    @Override
    public Intent getPictureIntent() {
        return new Intent(getActivity(), MultiImageSelectorActivity.class);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (activityResultCallback != null) {
            activityResultCallback.onActivityResult(requestCode, resultCode, data);
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        if (activityResultCallback != null) {
            activityResultCallback.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    @Override
    public void onDestroy() {
        if (mWebView != null) {
            mWebView.destroy();
            mWebView = null;
        }
        super.onDestroy();
    }
}
