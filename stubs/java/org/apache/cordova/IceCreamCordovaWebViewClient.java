// Stand-in for Cordova 3's web view client for Android 4.0 and later (org.apache.cordova.IceCreamCordovaWebViewClient): the same as CordovaWebViewClient here.
package org.apache.cordova;

public class IceCreamCordovaWebViewClient extends CordovaWebViewClient {

    public IceCreamCordovaWebViewClient(CordovaInterface cordova, CordovaWebView appView) {
        super(cordova, appView);
    }
}
