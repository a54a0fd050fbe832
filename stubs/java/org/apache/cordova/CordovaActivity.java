// Stand-in for Cordova 3's activity (org.apache.cordova.CordovaActivity), in the form its callers
// use: one of the app's BaseActivity screens that hosts a CordovaWebView and its plugins, and sends
// activity results to the plugin that asked for them.
package org.apache.cordova;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.velnevik.icolleague2.base.BaseActivity;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class CordovaActivity extends BaseActivity implements CordovaInterface {

    protected CordovaWebView appView;
    protected CordovaPlugin activityResultCallback;
    private final ExecutorService threadPool = Executors.newCachedThreadPool();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Config.init(this);
    }

    /** Takes the web view and its clients. */
    public void init(CordovaWebView webView, CordovaWebViewClient webViewClient, CordovaChromeClient webChromeClient) {
        appView = webView;
        webView.setWebViewClient(webViewClient);
        webView.setWebChromeClient(webChromeClient);
    }

    protected CordovaWebViewClient makeWebViewClient(CordovaWebView webView) {
        return new IceCreamCordovaWebViewClient(this, webView);
    }

    protected CordovaChromeClient makeChromeClient(CordovaWebView webView,
                                                   CordovaChromeClient.CordovaOnProgressChange onProgressChange) {
        return new CordovaChromeClient(this, webView, onProgressChange);
    }

    @Override
    public void startActivityForResult(CordovaPlugin command, Intent intent, int requestCode) {
        activityResultCallback = command;
        super.startActivityForResult(intent, requestCode);
    }

    @Override
    public void setActivityResultCallback(CordovaPlugin plugin) {
        activityResultCallback = plugin;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        CordovaPlugin callback = activityResultCallback;
        if (callback != null) {
            callback.onActivityResult(requestCode, resultCode, intent);
        }
    }

    public Context getContext() {
        return this;
    }

    @Override
    public Activity getActivity() {
        return this;
    }

    @Override
    public Object onMessage(String id, Object data) {
        return null;
    }

    @Override
    public ExecutorService getThreadPool() {
        return threadPool;
    }

    @Override
    protected void onDestroy() {
        threadPool.shutdown();
        super.onDestroy();
    }
}
