// Stand-in for Cordova 3's chrome client (org.apache.cordova.CordovaChromeClient): passes load
// progress to the progress listener, and gives the page its plugin bridge once it has loaded.
package org.apache.cordova;

import android.webkit.WebChromeClient;
import android.webkit.WebView;

public class CordovaChromeClient extends WebChromeClient {

    public interface CordovaOnProgressChange {
        void onProgressChanged(WebView view, int newProgress);
    }

    protected final CordovaInterface cordova;
    protected final CordovaWebView appView;
    private CordovaOnProgressChange onProgressChange;

    public CordovaChromeClient(CordovaInterface cordova, CordovaWebView appView, CordovaOnProgressChange onProgressChange) {
        this.cordova = cordova;
        this.appView = appView;
        this.onProgressChange = onProgressChange;
    }

    public void setCordovaOnProgressChange(CordovaOnProgressChange onProgressChange) {
        this.onProgressChange = onProgressChange;
    }

    @Override
    public void onProgressChanged(WebView view, int newProgress) {
        super.onProgressChanged(view, newProgress);
        if (newProgress >= 100 && appView != null) {
            appView.injectBridge();
        }
        if (onProgressChange != null) {
            onProgressChange.onProgressChanged(view, newProgress);
        }
    }
}
