/*
 * Base for native plugins that web pages can call. initialize binds the plugin to its browser host
 * and web view, and execute handles one JS call. The load helpers report back by running the
 * call's named JS callback with its invoke ID. initialize must run before any helper, because they
 * use mWebView and mContext. The activity-result and permission hooks are empty, so subclasses
 * override only what they need.
 */
package com.velnevik.icolleague2.browserplugin.plugin;

import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.webkit.ValueCallback;

import com.velnevik.icolleague2.browserplugin.EMMBrowserInterface;
import com.velnevik.icolleague2.browserplugin.EMMWebView;
import com.velnevik.icolleague2.browserplugin.entity.EMMJSMethod;

import org.json.JSONObject;

public abstract class EMMJSPlugin {

    public EMMBrowserInterface ctx;

    public Context mContext;

    public EMMWebView mWebView;

    public String id;

    public void initialize(EMMBrowserInterface ctx, EMMWebView webView) {

        this.ctx = ctx;
        // mContext is set once here from the host's activity and is not refreshed afterwards.
        this.mContext = ctx.getActivity();
        this.mWebView = webView;
    }

    /**
     * 执行方法
     */
    public abstract boolean execute(final EMMJSMethod jSMethod);

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    }

    public void onRequestPermissionsResult(int requestCode, String[] permissions,
                                           int[] grantResults) {
    }

    /**
     * Builds a call such as cb("7","ok"), where both arguments are JSON-quoted strings; without a
     * callback name nothing runs. From KitKat on it uses evaluateJavascript and ignores the
     * returned value, and older versions fall back to loadUrl.
     */
    public void loadSuccess(EMMJSMethod emmJSMethod, String str) {
        if (emmJSMethod != null && emmJSMethod.getOncallback() != null) {

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                mWebView.evaluateJavascript("javascript:" +
                        emmJSMethod.getOncallback() + "(" + toJsString(emmJSMethod.getInvokeID()) + "," + toJsString(str) + ")", new ValueCallback<String>() {
                    @Override
                    public void onReceiveValue(String s) {
                    }
                });
            } else {
                mWebView.loadUrl("javascript:" +
                        emmJSMethod.getOncallback() + "(" + toJsString(emmJSMethod.getInvokeID()) + "," + toJsString(str) + ")");
            }
        }
    }

    /**
     * Unlike loadSuccess, the object is inlined as a literal through its toString, so the callback
     * receives an object rather than a string.
     */
    public void loadSuccessJsonObject(EMMJSMethod emmJSMethod, JSONObject jsonObject) {
        if (emmJSMethod != null && emmJSMethod.getOncallback() != null) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                mWebView.evaluateJavascript("javascript:" +
                        emmJSMethod.getOncallback() + "(" + toJsString(emmJSMethod.getInvokeID()) + "," + jsonObject + ")", new ValueCallback<String>() {
                    @Override
                    public void onReceiveValue(String s) {
                    }
                });
            } else {
                mWebView.loadUrl("javascript:" +
                        emmJSMethod.getOncallback() + "(" + toJsString(emmJSMethod.getInvokeID()) + "," + jsonObject + ")");
            }
        }
    }

    /**
     * 错误回调
     */
    public void loadError(EMMJSMethod emmJSMethod, String str) {

        // Error callbacks always use loadUrl, whatever the API level. The second argument is a
        // string that holds JSON: a null message gives the string {"msg":"null"}.
        if (emmJSMethod != null && emmJSMethod.getErrorcallback() != null) {
            mWebView.loadUrl("javascript:" +
                    emmJSMethod.getErrorcallback() + "(" + toJsString(emmJSMethod.getInvokeID()) + ","
                    + toJsString("{\"msg\":" + JSONObject.quote(String.valueOf(str)) + "}") + ")");
        }
    }

    /**
     * String.valueOf turns null into "null" before quoting, so a missing invoke ID arrives as the
     * string "null", not JS null.
     */
    private static String toJsString(Object value) {
        return JSONObject.quote(String.valueOf(value));
    }
}
