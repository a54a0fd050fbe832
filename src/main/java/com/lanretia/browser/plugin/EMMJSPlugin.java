/*
 * Base type for plugins that the web view calls from JavaScript. initialize binds the host
 * interface, its activity as context, and the web view. execute handles one call described by an
 * EMMJSMethod. loadSuccess and loadError answer that call by running the JavaScript callback it
 * names, so initialize must run before either of them.
 */
package com.lanretia.browser.plugin;

import android.content.Context;
import android.content.Intent;

import com.lanretia.browser.EMMBrowserInterface;
import com.lanretia.browser.EMMWebView;
import com.lanretia.browser.entity.EMMJSMethod;

import org.json.JSONObject;

public abstract class EMMJSPlugin {

	public static final int RESULT_PICS_OK_CODE = 101;
	public static final int REQUEST_PICS_CODE = 201;
	public static final int REQUEST_CAMERA_CODE = 202;// 照相
	public static final int REQUEST_QRCODE_CODE = 203;// 二维码
	public static final String EXTRA_JSMETHOD = "extra_jsmethod";

	public String id;

	public EMMBrowserInterface ctx;
	public Context mContext;
	public EMMWebView mWebView;

	public void initialize(EMMBrowserInterface ctx, EMMWebView mWebView) {
		this.ctx = ctx;
		this.mContext = ctx.getActivity();
		this.mWebView = mWebView;
	}

	public void loadError(EMMJSMethod jsMethod, String msg) {
		// Runs errorcallback('invokeID', "..."). msg is first quoted into a small {"msg":...} JSON
		// text, and that text is quoted again so the callback gets it as a single string argument.
		mWebView.loadUrl("javascript:" + jsMethod.getErrorcallback() + "('"
				+ jsMethod.getInvokeID() + "'," + JSONObject.quote("{\"msg\":" + JSONObject.quote(String.valueOf(msg)) + "}") + ")");
	}

	public void loadSuccess(EMMJSMethod jsMethod, String msg) {
		// Unlike loadError, msg is quoted once as-is, so callers that want a JSON object pass it
		// already built.
		mWebView.loadUrl("javascript:" + jsMethod.getOncallback() + "('"
				+ jsMethod.getInvokeID() + "'," + JSONObject.quote(String.valueOf(msg)) + ")");
	}

	public abstract boolean execute(EMMJSMethod jsMethod);

	public void onActivityResult(int requestCode, int resultCode, Intent data) {
	}

}
