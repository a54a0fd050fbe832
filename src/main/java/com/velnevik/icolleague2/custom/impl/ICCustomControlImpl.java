/*
 * Adds custom behaviour to the host SDK through the ICCustomController callbacks. It intercepts
 * web page loads to append a session query string fetched from the server, exposes a JavaScript
 * bridge on the WebView, and sends QR scans to the auth login screen. The session string lives in
 * the static ServerConfig.thirtSession, so once it is set, later loadUrl calls append it without a
 * request. initWebviewSetting must run first because it stores the WebView that loadJs and the
 * bridge use. The bridge's action_invoice starts a scanner, and its result returns through
 * onActivityResult to the JavaScript callback saved at that time.
 */
package com.velnevik.icolleague2.custom.impl;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Base64;
import android.util.Log;
import android.webkit.JavascriptInterface;
import android.webkit.ValueCallback;
import android.webkit.WebView;
import android.widget.ImageView;

import com.lanretia.base.util.EMMLoginDataUtil;
import com.lanretia.log.DebugLogger;
import com.lanretia.sdktools.util.EMMApplicationHelper;
import com.google.gson.Gson;
import com.velnevik.icolleague2.base.BaseQRCodeZxingActivity;
import com.velnevik.icolleague2.cmp.appstore.service.request.GetThirdParamRequest;
import com.velnevik.icolleague2.custom.activity.CustomAuthLoginActivity;
import com.velnevik.icolleague2.custom.bean.BridgeEntity;
import com.velnevik.icolleague2.emm.appstore.R;
import com.velnevik.icolleague2.utils.ConfigUtil;
import com.velnevik.icolleague2.utils.NetWorkUtil;
import com.velnevik.icolleague2.utils.cmp.ICCustomController;
import com.velnevik.icolleague2.utils.context.ICContext;
import com.velnevik.icolleague2.utils.initdata.ServerConfig;
import com.velnevik.icolleague2.utils.net.NetWork;
import com.lanretia.https.callback.NetWorkCallback;
import com.velnevik.icolleague2.view.CustomDialog;

import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

public class ICCustomControlImpl implements ICCustomController {

    /**
     * Set by initWebviewSetting; loadJs and both bridge actions do nothing while it is null.
     */
    private WebView mWebView;

    /**
     * Main-looper handler, created by whichever method posts first; WebView calls and the dialog
     * go through it so they run on the UI thread.
     */
    private Handler handler;

    /**
     * Static, so at most one session-expired dialog is pending across all instances; it is set
     * before the dialog is posted and cleared only by the dialog's confirm button.
     */
    private static boolean isDialogShowing;

    private String mLocationSuccessJs;

    //二维码扫描会带结果，使用下面字段对接
    private String mQrCodeSuccessJs;
    /**
     * Request code that links the scanner started by action_invoice to its result in
     * onActivityResult.
     */
    private static final int SCAN_QRCODE_RESULT_CODE = 11111;

    @Override
    public void appLogout() {
        //APP退出执行的操作
    }

    @Override
    public void initApplicationHelp(Application application) {
        //SDK调用EMMSDK扩展库初始化时的操作
    }

    /**
     * @param url  加载的url
     * @param args 需要拓展的Object，该处放的是对应的webview
     * @Description: 加载url地址用于拓展，target SDK返回的结果为false，target EMMSDK返回的结果为true
     * </p>
     * <1.当调用target SDK接管url时可以return false;
     * <2.当调用target EMMSDK接管url时可以return true;
     */
    @Override
    public boolean loadUrl(final String url, Object... args) {
        // URLs that already carry a tokenId go back to the SDK by returning false, so the session
        // is not appended twice.
        if (url.contains("tokenId")) {
            return false;
        }
        // args[0] must be the WebView that shows the page; every path below loads into it.
        final WebView webView = (WebView) args[0];
        // With no cached session, the session is fetched first and the page loaded afterwards;
        // once a session is cached, the else branch appends it without a request.
        if (TextUtils.isEmpty(ServerConfig.thirtSession)) {
            if (NetWorkUtil.isNetworkConnected(ICContext.getInstance().getAndroidContext())) {
                NetWork.getInstance().sendRequest(new GetThirdParamRequest(), new NetWorkCallback() {
                    @Override
                    public void success(String responseString, Response response, Object... args) {
                        if (!TextUtils.isEmpty(responseString)) {
                            try {
                                JSONObject json = new JSONObject(responseString);
                                String code = json.getString("code");
                                // Only code 1000 yields a session; any other code shows the
                                // expired-session dialog and loads no page.
                                if (TextUtils.equals(code, "1000")) {
                                    JSONObject data = json.getJSONObject("data");
                                    String remoteIp = data.optString("remoteIp");
                                    String tokenId = data.optString("tokenId");
                                    // The token is percent-encoded twice, so a token a b becomes
                                    // a%20b and then a%2520b in the query.
                                    String encodeId = Uri.encode(Uri.encode(tokenId, "UTF-8"), "UTF-8");
                                    // Gives tokenId=X, or tokenId=X&remoteIp=Y when the server
                                    // returned a remoteIp; because the field is static, later
                                    // calls from any instance reuse it.
                                    ServerConfig.thirtSession =  "tokenId=" + encodeId;
                                    if (!TextUtils.isEmpty(remoteIp)){
                                        ServerConfig.thirtSession += "&remoteIp="+ remoteIp;
                                    }

                                    // Goes through the private overload, which posts to the main
                                    // looper, because WebView methods must run on the UI thread.
                                    loadUrl(webView, dealUrl(url));
                                } else {
                                    if (!isDialogShowing) {
                                        //获取当前显示的页面context
                                        Activity activity = null;
                                        Context uiContext = webView.getContext();
                                        // Walks the wrapper chain from the WebView's context; each
                                        // Activity found replaces the previous one, so the
                                        // innermost wins, and the top activity is used when there
                                        // is none.
                                        while (uiContext instanceof ContextWrapper) {
                                            if (uiContext instanceof Activity) {
                                                activity = (Activity) uiContext;
                                            }
                                            uiContext = ((ContextWrapper) uiContext).getBaseContext();
                                        }
                                        if (activity == null) {
                                            activity = ConfigUtil.getInst().getTopActivity();
                                        }
                                        DebugLogger.log(3, getClass().getSimpleName(), String.format("第三方业务票据失效, msg=%s", json.optString("message")));
                                        final Activity dialogActivity = activity;
                                        if (handler == null) {
                                            handler = new Handler(Looper.getMainLooper());
                                        }
                                        // Set before posting, so a second failing response that
                                        // arrives before the dialog appears does not queue another
                                        // one.
                                        isDialogShowing = true;
                                        handler.post(new Runnable() {
                                            @Override
                                            public void run() {
                                                CustomDialog.Builder customBuilder = new CustomDialog.Builder(dialogActivity);
                                                customBuilder.setTitle(R.string.base_dialog_warnning).setMessage(R.string.appstore_label_session_timeout).setPositiveButton(R.string.base_label_sure, new DialogInterface.OnClickListener() {
                                                    @Override
                                                    public void onClick(DialogInterface dialog, int which) {
                                                        // On confirm, the session is cleared through the
                                                        // message controller when one is registered, the EMM
                                                        // helper quits and the login state is set to false.
                                                        if (ICContext.getInstance().getMessageController() != null) {
                                                            ICContext.getInstance().getMessageController().clearSession(dialogActivity);
                                                        }
                                                        EMMApplicationHelper.getInstance().quit(false);
                                                        EMMLoginDataUtil.getInstance(dialogActivity).setLoginState(false);
                                                        // The only place the flag is reset, so no further
                                                        // expiry dialog can appear until this one is
                                                        // confirmed.
                                                        isDialogShowing = false;
                                                    }
                                                });
                                                customBuilder.setCanceled(false);
                                                customBuilder.setCanceledOnTounchOutside(false);
                                                customBuilder.create().show();
                                            }
                                        });
                                    }
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                                // A body that is not JSON, or that lacks code or data, loads the
                                // original URL without a session.
                                loadUrl(webView, url);
                            }

                        }
                    }

                    @Override
                    public void fail(int statusCode, String errorMessage, Object... args) {
                        // A failed request also loads the unmodified URL.
                        loadUrl(webView, url);
                    }
                });
            } else {
                // Without a network the URL is loaded as given, on the calling thread, and no
                // session is fetched; the next call tries again.
                webView.loadUrl(url);
            }

        } else {
            webView.loadUrl(dealUrl(url));
        }

        // True on every path here, so the SDK never loads the page itself, even when the load
        // happens later after the request.
        return true;//不走原来的流程
    }

    /**
     * 根据格式拼装url
     */
    private String dealUrl(String url) {
        if (url.contains("?")) {
            return String.format("%s&%s", url, ServerConfig.thirtSession);
        } else {
            return String.format("%s?%s", url, ServerConfig.thirtSession);
        }

    }

    /**
     * 在主线程加载url
     */
    private void loadUrl(final WebView webView, final String url) {
        if (handler == null) {
            handler = new Handler(Looper.getMainLooper());
        }
        handler.post(new Runnable() {
            @Override
            public void run() {
                webView.loadUrl(url);
            }
        });
    }

    /**
     * @Description: webview初始化完成后，对webview进一步设置（JavaScript ，JavaScriptInterface）
     */
    @Override
    public void initWebviewSetting(Object view) {
        // Must run before pages use the bridge; the stored view is the target for loadJs and
        // supplies the context for bridge actions.
        this.mWebView = (WebView) view;
        this.mWebView.getSettings().setJavaScriptEnabled(true);
        // Pages call postMessage as window.jqWebAppBridge.postMessage(json).
        this.mWebView.addJavascriptInterface(new WebAppBridge(), "jqWebAppBridge");
    }

    /**
     * 使用js回调数据
     */
    private void loadJs(String method, String result) {
        if (mWebView != null) {
            // Builds javascript:method('result'), so cb with {"result":"QUJD"} gives
            // javascript:cb('{"result":"QUJD"}'); newlines are removed because Base64.DEFAULT
            // breaks lines, and a raw newline inside a single-quoted JS string is a syntax error.
            final String js = String.format("javascript:%s('%s')", method, result).replaceAll("\n", "");
            if (handler == null) {
                handler = new Handler(Looper.getMainLooper());
            }
            // evaluateJavascript must run on the UI thread; the value it returns is ignored.
            handler.post(new Runnable() {
                @Override
                public void run() {
                    mWebView.evaluateJavascript(js, new ValueCallback<String>() {
                        @Override
                        public void onReceiveValue(String s) {
                        }
                    });
                }
            });
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Handles only results of the scanner started by action_invoice; when data is null nothing
        // is sent to the page.
        if (requestCode == SCAN_QRCODE_RESULT_CODE) {
            //扫一扫
            if (data != null) {
                String value = data.getStringExtra("result");
                // Base64 output contains only letters, digits, +, / and =, so quotes or
                // backslashes in the scanned text cannot break the JSON or the JS string that
                // loadJs builds.
                String content = String.format("{\"result\":\"%s\"}", Base64.encodeToString(value.getBytes(), Base64.DEFAULT));
                // The callback name is the one saved when action_invoice started the scan; if none
                // was saved, the result is dropped.
                if (!TextUtils.isEmpty(mQrCodeSuccessJs)) {
                    loadJs(mQrCodeSuccessJs, content);
                }
            }
        }
    }

    /**
     * @Description: 自定义操作，用于拓展
     */
    @Override
    public void customOperate(Context context, String tag, Object... args) {
        // Handles only the EMMAppStoreAdapter tag and expects args[0] to be an ImageView; a
        // missing or wrong argument throws, and the exception is only logged.
        if (TextUtils.equals("EMMAppStoreAdapter", tag)) {

            try {
                //imageView缩放设置
                ImageView imageView = (ImageView) args[0];
                imageView.setScaleType(ImageView.ScaleType.CENTER);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * @param qrcode 二维码扫描返回的结果
     * @return true:表示由EMMSDK接管   false：表示target-sdk处理业务
     * @Description: 当用户扫码执行dealScanner方法为EMMSDK的扩展库，可在此方法中进行二维码处理
     */
    @Override
    public boolean dealScanner(Context context, String qrcode) {
        //打开二维码认证登录界面
        CustomAuthLoginActivity.launch(context, qrcode);
        // Returns true for every scan, so the SDK never handles a QR code itself; each code opens
        // the auth login screen.
        return true;
    }

    private class WebAppBridge {
        @JavascriptInterface
        public void postMessage(String params) {
            try {
                Log.i("EMMLOG", "--------- H5调用方法 params=" + params + "------");
                // The message must be a JSON object that matches BridgeEntity; on malformed JSON
                // Gson throws, and the outer catch only logs it.
                if (!TextUtils.isEmpty(params)) {
                    Gson gson = new Gson();
                    BridgeEntity bridgeEntity = gson.fromJson(params, BridgeEntity.class);
                    // A missing function name ends the call; getFunction returns an empty string
                    // rather than null, so the switch cannot throw on it.
                    if (bridgeEntity == null || TextUtils.isEmpty(bridgeEntity.getFunction())) {
                        return;
                    }
                    switch (bridgeEntity.getFunction()) {
                        case "open_external_webview":
                            // Needs a non-empty url param; the WebView's context starts the viewer
                            // activity.
                            if (bridgeEntity.getParams() != null && mWebView != null && mWebView.getContext() != null && bridgeEntity.getParams() != null && bridgeEntity.getParams().containsKey("url")) {
                                String url = (String) bridgeEntity.getParams().get("url");
                                if (!TextUtils.isEmpty(url)) {
                                    Uri content_url = Uri.parse(url);
                                    String scheme = content_url.getScheme();
                                    // Only http and https links leave the app; any other scheme,
                                    // or a URL with no scheme, is ignored.
                                    if (!"http".equalsIgnoreCase(scheme) && !"https".equalsIgnoreCase(scheme)) {
                                        break;
                                    }
                                    Intent intent = new Intent();
                                    intent.setAction("android.intent.action.VIEW");
                                    // CATEGORY_BROWSABLE limits matches to activities that accept
                                    // links opened from a browser.
                                    intent.addCategory(Intent.CATEGORY_BROWSABLE);
                                    intent.setData(content_url);
                                    mWebView.getContext().startActivity(intent);
                                }
                            }
                            break;
                        case "action_invoice":
                            if (mWebView != null && mWebView.getContext() != null) {
                                // Saved for onActivityResult; a later action_invoice replaces it,
                                // so only the most recent callback receives a result.
                                mQrCodeSuccessJs = bridgeEntity.getSuccessCallBack();
                                // The scanner runs for a result returned under
                                // SCAN_QRCODE_RESULT_CODE; the WebView context must be an
                                // Activity, or the cast throws and the exception is only logged.
                                Intent intent = new Intent(mWebView.getContext(), BaseQRCodeZxingActivity.class);
                                intent.putExtra("unNeedDealResult", true);
                                ((Activity) mWebView.getContext()).startActivityForResult(intent, SCAN_QRCODE_RESULT_CODE);
                            }
                            break;
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
}
