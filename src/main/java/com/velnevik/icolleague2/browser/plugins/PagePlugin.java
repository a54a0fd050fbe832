/*
 * Opens native screens on request from web pages and fetches app menus for them. execute()
 * dispatches on the action name: jqOpenPage reads a JSON object, openpage reads positional array
 * entries, and both build an Intent either through the app-store controller or directly for
 * WebActivity. getAppMenu sends a network request while a progress dialog shows and returns the
 * raw response text to the page. Empty or unrecognized action names return false.
 */
package com.velnevik.icolleague2.browser.plugins;

import android.content.Intent;
import android.text.TextUtils;

import com.velnevik.icolleague2.baseutil.DialogUtil;
import com.velnevik.icolleague2.browser.activity.WebActivity;
import com.velnevik.icolleague2.cmp.appstore.service.request.GetAppMenuRequest;
import com.velnevik.icolleague2.utils.context.ICContext;
import com.velnevik.icolleague2.utils.net.NetWork;
import com.lanretia.https.callback.NetWorkCallback;

import okhttp3.Response;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.CordovaPlugin;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 用于原生跳转页面
 */
public class PagePlugin extends CordovaPlugin {


    public static final String TAG = "PagePlugin";

    /**
     * Except in getAppMenu, JSONExceptions from parsing args are not caught here and propagate to
     * the caller.
     */
    @Override
    public boolean execute(String action, String args, CallbackContext callbackContext) throws JSONException {
        if (TextUtils.isEmpty(action)) {
            return false;
        }
        switch (action) {
            case "jqOpenPage":
                JSONArray jsonArray6 = new JSONArray(args);
                JSONObject jsonObject6 = jsonArray6.getJSONObject(0);
                // Every absent key falls back to "" or false; note that the "type" key is read
                // into funcTitle.
                String url = jsonObject6.has("url") ? jsonObject6.getString("url") : "";
                String title = jsonObject6.has("title") ? jsonObject6.getString("title") : "";
                String funcTitle = jsonObject6.has("type") ? jsonObject6.getString("type") : "";
                String topNavBarStyle = jsonObject6.has("topNavBarStyle") ? jsonObject6.getString("topNavBarStyle") : "";
                String funAppCode = jsonObject6.has("appCode") ? jsonObject6.getString("appCode") : "";
                boolean forceShowTopNav = false;
                if (jsonObject6.has("forceShowTopNav")) {
                    forceShowTopNav = jsonObject6.getBoolean("forceShowTopNav");
                }
                String backRefreshJsName = "";
                // Both spellings are accepted, and "backRereshJsName" wins if both are present.
                if (jsonObject6.has("backRereshJsName")) {
                    backRefreshJsName = jsonObject6.getString("backRereshJsName");
                } else if (jsonObject6.has("backRefreshJsName")) {
                    backRefreshJsName = jsonObject6.getString("backRefreshJsName");
                }
                // Without an app-store controller nothing is opened, yet the action still returns
                // true.
                if (ICContext.getInstance().getAppStoreController() != null) {
                    Intent intent = ICContext.getInstance().getAppStoreController().getWebViewPluginIntent(cordova.getActivity(), url, funAppCode, title, funcTitle, topNavBarStyle, "");
                    // For type "4" the whole request object travels as the "params" extra and
                    // forceShowTopNav is not passed; every other type gets OA_FORCE_SHOW_TITLE.
                    if (TextUtils.equals(funcTitle, "4")) {
                        intent.putExtra("params", jsonObject6.toString());
                    } else {
                        intent.putExtra("OA_FORCE_SHOW_TITLE", forceShowTopNav);
                    }
                    // When a back-refresh name is given, the page starts for a result with request
                    // code 5000 and the name goes along as an extra.
                    if (!TextUtils.isEmpty(backRefreshJsName)) {
                        intent.putExtra("backRefreshJsName", backRefreshJsName);
                        cordova.getActivity().startActivityForResult(intent, 5000);
                    } else {
                        cordova.getActivity().startActivity(intent);
                    }
                }
                break;

            case "openpage":
                JSONArray jsonArray1 = new JSONArray(args);
                // Positional args are [url, title, appId, type]; toString accepts a non-string
                // first element.
                String pageUrl = jsonArray1.get(0).toString();
                if (!TextUtils.isEmpty(pageUrl)) {
                    Intent intent = null;
                    String pageTitle = "";
                    String pageAppId = "";
                    String pageUrlTitle = "";
                    // Missing trailing entries stay "", so ["u","T"] opens WebActivity with
                    // OA_NAME "T", an empty OA_APPID and OA_URL "u".
                    if (jsonArray1.length() > 3) {
                        pageUrlTitle = jsonArray1.getString(3);
                    }
                    if (jsonArray1.length() > 1) {
                        pageTitle = jsonArray1.getString(1);
                    }
                    if (jsonArray1.length() > 2) {
                        pageAppId = jsonArray1.getString(2);
                    }
                    // Only type "4" at index 3 goes through the app-store controller; if that
                    // controller is null, intent stays null and nothing opens.
                    if (TextUtils.equals(pageUrlTitle, "4")) {
                        if (ICContext.getInstance().getAppStoreController() != null) {
                            intent = ICContext.getInstance().getAppStoreController().getWebViewPluginIntent(cordova.getActivity(), pageUrl, pageAppId, pageTitle, pageUrlTitle, "", "");
                        }
                    } else {
                        intent = new Intent(cordova.getActivity(), WebActivity.class);
                        intent.putExtra("OA_NAME", pageTitle);
                        intent.putExtra("OA_APPID", pageAppId);
                        intent.putExtra("OA_URL", pageUrl);
                    }
                    if (intent != null) {
                        cordova.getActivity().startActivity(intent);
                    }
                }
                break;
            case "getAppMenu":
                // Expects [{...request fields...}]; empty args or a parse failure sends no request
                // and no reply.
                if (!TextUtils.isEmpty(args)) {
                    try {
                        JSONArray jArgs = new JSONArray(args);
                        JSONObject json = jArgs.getJSONObject(0);
                        executeRequest(callbackContext, json);

                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }

                break;
            case "jqOpenFingerprint":

                break;
            case "jqHasFingerprint":

                break;
            case "jqOpenChat":

                break;
            case "showMenu":

                break;
            case "hiddleMenu":

                break;
            default:
                return false;
        }
        return true;
    }

    /**
     * Shows a progress dialog before sending the request, then posts to the UI thread from either
     * network callback so the dialog can be dismissed there. The request also receives
     * callbackContext through setWebCallBack.
     */
    private void executeRequest(final CallbackContext callbackContext, JSONObject jsonArr) {
        DialogUtil.getInstance().showProgressDialog(cordova.getActivity());
        GetAppMenuRequest request = new GetAppMenuRequest(jsonArr);
        request.setWebCallBack(callbackContext);
        NetWork.getInstance().sendRequest(request, new NetWorkCallback() {
            @Override
            public void success(final String responseString, Response response, Object... ext) {
                cordova.getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            DialogUtil.getInstance().cancelProgressDialog();
                            // The response text is passed to the page unparsed.
                            callbackContext.success(responseString);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                });
            }

            @Override
            public void fail(int i, String s, Object... ext) {

                // On failure the progress dialog is dismissed and the page receives no reply from
                // this method.
                cordova.getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        DialogUtil.getInstance().cancelProgressDialog();

                    }
                });
            }
        });
    }
}
