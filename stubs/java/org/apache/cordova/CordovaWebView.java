// Stand-in for Cordova 3's web view (org.apache.cordova.CordovaWebView): an android.webkit.WebView
// with the plugin bridge. Each loaded page gets window.cordova.exec(ok, fail, service, action, args);
// the call goes to the registered plugin, and its result comes back through
// cordova.callbackFromNative, which calls ok or fail with the result.
package org.apache.cordova;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.ContextWrapper;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.webkit.JavascriptInterface;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import org.json.JSONObject;

public class CordovaWebView extends WebView {

    /** Called when a page has finished loading. */
    public interface WebClientOption {
        void onPageFinish();
    }

    /** Name of the Java object the page script calls. */
    static final String BRIDGE_NAME = "CordovaBridge";

    private static final String BRIDGE_SCRIPT = "(function(){"
            + "if(window.cordova&&window.cordova.callbackFromNative)return;"
            + "var c=window.cordova||{},cbs={},n=0;"
            + "c.exec=function(ok,fail,service,action,args){"
            + "var id=service+(n++);cbs[id]={ok:ok,fail:fail};"
            + BRIDGE_NAME + ".exec(service,action,id,JSON.stringify(args||[]));};"
            + "c.callbackFromNative=function(id,success,args,keep){"
            + "var cb=cbs[id];if(!cb)return;if(!keep)delete cbs[id];"
            + "var f=success?cb.ok:cb.fail;if(typeof f==='function')f.apply(null,args);};"
            + "window.cordova=c;"
            + "var e=document.createEvent('Events');e.initEvent('deviceready',false,false);document.dispatchEvent(e);"
            + "})();";

    public PluginManager pluginManager;

    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private CordovaWebViewClient viewClient;
    private CordovaChromeClient chromeClient;
    private WebClientOption webClientOption;

    public CordovaWebView(Context context) {
        super(context);
        setup(context);
    }

    public CordovaWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setup(context);
    }

    @SuppressLint({"SetJavaScriptEnabled", "AddJavascriptInterface"})
    private void setup(Context context) {
        getSettings().setJavaScriptEnabled(true);
        pluginManager = new PluginManager(this, findCordova(context));
        addJavascriptInterface(new Bridge(), BRIDGE_NAME);
    }

    private static CordovaInterface findCordova(Context context) {
        while (context != null) {
            if (context instanceof CordovaInterface) {
                return (CordovaInterface) context;
            }
            context = context instanceof ContextWrapper ? ((ContextWrapper) context).getBaseContext() : null;
        }
        return null;
    }

    @Override
    public void setWebViewClient(WebViewClient client) {
        if (client instanceof CordovaWebViewClient) {
            viewClient = (CordovaWebViewClient) client;
        }
        super.setWebViewClient(client);
    }

    @Override
    public void setWebChromeClient(WebChromeClient client) {
        if (client instanceof CordovaChromeClient) {
            chromeClient = (CordovaChromeClient) client;
        }
        super.setWebChromeClient(client);
    }

    @Override
    public CordovaChromeClient getWebChromeClient() {
        return chromeClient;
    }

    public CordovaWebViewClient getViewClient() {
        return viewClient;
    }

    public void setWebClientOption(WebClientOption option) {
        webClientOption = option;
    }

    /** Gives the loaded page its cordova.exec bridge (once per page). */
    void injectBridge() {
        evaluateJavascript(BRIDGE_SCRIPT, null);
    }

    void onPageFinished() {
        injectBridge();
        if (webClientOption != null) {
            webClientOption.onPageFinish();
        }
    }

    /** Sends a plugin result to the page; messageJson is one JSON value, or null for none. */
    void sendPluginResult(final String callbackId, final boolean success, final String messageJson) {
        final String script = "cordova.callbackFromNative(" + JSONObject.quote(callbackId) + "," + success
                + ",[" + (messageJson == null ? "" : messageJson) + "],false);";
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                evaluateJavascript(script, null);
            }
        });
    }

    /** The Java side of cordova.exec: runs the plugin call on the main thread. */
    private final class Bridge {
        @JavascriptInterface
        public void exec(final String service, final String action, final String callbackId, final String argsJson) {
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    pluginManager.exec(service, action, callbackId, argsJson);
                }
            });
        }
    }
}
