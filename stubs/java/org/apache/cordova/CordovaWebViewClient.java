// Stand-in for Cordova 3's web view client (org.apache.cordova.CordovaWebViewClient): routes links
// through CordovaUriHelper, reports load failures to the fail listener and finished pages to the web view.
package org.apache.cordova;

import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;

public class CordovaWebViewClient extends WebViewClient {

    public interface CordovaOnLoadFail {
        void onFail();
    }

    protected final CordovaInterface cordova;
    protected final CordovaWebView appView;
    private final CordovaUriHelper helper;
    private CordovaOnLoadFail onLoadFail;

    public CordovaWebViewClient(CordovaInterface cordova, CordovaWebView appView) {
        this.cordova = cordova;
        this.appView = appView;
        this.helper = new CordovaUriHelper(cordova, appView);
    }

    public void setCordovaOnLoadFail(CordovaOnLoadFail onLoadFail) {
        this.onLoadFail = onLoadFail;
    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url) {
        return helper.shouldOverrideUrlLoading(view, url);
    }

    @Override
    public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
        if (onLoadFail != null) {
            onLoadFail.onFail();
        }
    }

    @Override
    public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
        if (request == null || request.isForMainFrame()) {
            if (onLoadFail != null) {
                onLoadFail.onFail();
            }
        }
    }

    @Override
    public void onPageFinished(WebView view, String url) {
        super.onPageFinished(view, url);
        if (appView != null) {
            appView.onPageFinished();
        }
    }
}
