// Stand-in for Cordova 3's callback (org.apache.cordova.CallbackContext): sends one plugin call's
// result back to the page's success or failure function. A call gets one result; later ones are dropped.
package org.apache.cordova;

import android.util.Log;

import org.json.JSONArray;
import org.json.JSONObject;

public class CallbackContext {

    private static final String TAG = "CallbackContext";

    private final String callbackId;
    private final CordovaWebView webView;
    private boolean finished;

    public CallbackContext(String callbackId, CordovaWebView webView) {
        this.callbackId = callbackId;
        this.webView = webView;
    }

    public void success() {
        send(true, null);
    }

    public void success(String message) {
        send(true, message == null ? JSONObject.NULL.toString() : JSONObject.quote(message));
    }

    public void success(JSONArray message) {
        send(true, String.valueOf(message));
    }

    public void error(String message) {
        send(false, message == null ? JSONObject.NULL.toString() : JSONObject.quote(message));
    }

    private synchronized void send(boolean isSuccess, String messageJson) {
        if (finished) {
            Log.w(TAG, "Attempted to send a second result for callback " + callbackId);
            return;
        }
        finished = true;
        webView.sendPluginResult(callbackId, isSuccess, messageJson);
    }
}
