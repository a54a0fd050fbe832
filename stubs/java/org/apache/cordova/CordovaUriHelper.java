// Stand-in for Cordova 3's link handling (org.apache.cordova.CordovaUriHelper): web pages load in the
// web view; other schemes (tel:, mailto:, sms:, geo:, app links...) go to the app that handles them.
package org.apache.cordova;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.util.Log;
import android.webkit.WebView;

public class CordovaUriHelper {

    private static final String TAG = "CordovaUriHelper";

    private final CordovaInterface cordova;
    private final CordovaWebView appView;

    public CordovaUriHelper(CordovaInterface cordova, CordovaWebView appView) {
        this.cordova = cordova;
        this.appView = appView;
    }

    /** Returns true when the URL was handed to another app, false to load it in the web view. */
    public boolean shouldOverrideUrlLoading(WebView view, String url) {
        if (url == null) {
            return false;
        }
        String scheme = Uri.parse(url).getScheme();
        if (scheme == null || scheme.equalsIgnoreCase("http") || scheme.equalsIgnoreCase("https")
                || scheme.equalsIgnoreCase("file") || scheme.equalsIgnoreCase("data")
                || scheme.equalsIgnoreCase("about") || scheme.equalsIgnoreCase("javascript")) {
            return false;
        }
        if (cordova == null || cordova.getActivity() == null) {
            return false;
        }
        try {
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
            cordova.getActivity().startActivity(intent);
        } catch (ActivityNotFoundException e) {
            Log.w(TAG, "No app handles " + url);
        }
        return true;
    }
}
