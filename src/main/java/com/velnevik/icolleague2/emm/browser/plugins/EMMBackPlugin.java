/*
 * Handles back-button settings, closing the page, and sharing text from the WebView's JavaScript
 * bridge. jqSetClickBackBtnHandle copies the btnBack and keyBack strings from its JSON param into
 * the WebView settings' temp map, and keys missing from the param leave earlier entries as they
 * were. back and sharedToChat both finish the current activity, optionally handing a result to the
 * caller. Any exception, such as an unparsable param, makes execute return false. Otherwise it
 * returns true, even for unknown names.
 */
package com.velnevik.icolleague2.emm.browser.plugins;

import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;

import com.lanretia.browser.entity.EMMJSMethod;
import com.lanretia.browser.plugin.EMMJSPlugin;
import com.velnevik.icolleague2.emm.browser.activity.EMMBrowserActivity;

import org.json.JSONObject;

public class EMMBackPlugin extends EMMJSPlugin {
    @Override
    public boolean execute(EMMJSMethod jsMethod) {
        try {
            switch (jsMethod.getApiname()) {
                case "jqSetClickBackBtnHandle":
                    if (mWebView != null) {
                        JSONObject jsonObj = new JSONObject(jsMethod.getParam());
                        if (jsonObj.has("btnBack")) {
                            mWebView.getEMMSettings().getTempMap().put("btnBack", jsonObj.getString("btnBack"));
                        }
                        if (jsonObj.has("keyBack")) {
                            mWebView.getEMMSettings().getTempMap().put("keyBack", jsonObj.getString("keyBack"));
                        }
                    }
                    break;
                case "back":
                    Activity activity = ctx.getActivity();
                    if (activity instanceof EMMBrowserActivity) {
                        // If the browser activity has a refresh function name, it is returned as
                        // RESULT_OK under backRefreshJsName. An empty name sets no result.
                        // Activities of any other type are left open.
                        String backRefreshJsName = ((EMMBrowserActivity)activity).getBackRefreshJsName();
                        if (!TextUtils.isEmpty(backRefreshJsName)) {
                            Intent intent = new Intent();
                            intent.putExtra("backRefreshJsName", backRefreshJsName);
                            activity.setResult(Activity.RESULT_OK, intent);
                        }

                        ctx.getActivity().finish();
                    }
                    break;
                case "sharedToChat":
                    Intent intent = new Intent();
                    // The raw param string is passed back unparsed as content.
                    intent.putExtra("content", jsMethod.getParam());
                    ctx.getActivity().setResult(Activity.RESULT_OK, intent);
                    ctx.getActivity().finish();
                default:
                    break;
            }
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
        return true;
    }

}
