/*
 * Fetches an SSO token for the app ID in the page's "ISAID" field through SSOUtil. It returns the
 * token to the page as {"SSOToken": ...}, or the message through loadError on failure or error.
 */
package com.velnevik.icolleague2.emm.browser.plugins;

import com.lanretia.browser.entity.EMMJSMethod;
import com.lanretia.browser.plugin.EMMJSPlugin;
import com.lanretia.sso.SSOUtil;
import com.lanretia.sso.callback.SSOCallback;

import org.json.JSONObject;

/**
 * 新易企调用原生sso认证,获取sso_token
 *
 */

public class XmasSSOPlugin extends EMMJSPlugin {

    @Override
    public boolean execute(final EMMJSMethod method) {
        try {

            JSONObject jsonObject = new JSONObject(method.getParam());
            String appId = jsonObject.getString("ISAID");

                SSOUtil.getSSOToken(mContext, appId, new SSOCallback() {
                    @Override
                    public void onStart() {}

                    @Override
                    public void onSuccess(String result) {

                        // JSONObject.quote wraps the token in quotes and escapes it, so a token
                        // containing quotes still yields valid JSON.
                        loadSuccess(method, "{\"SSOToken\":" + JSONObject.quote(result) + "}");
                    }

                    @Override
                    public void onFailure(int errorCode, String errorMessage) {
                        loadError(method, errorMessage);
                    }

                    @Override
                    public void onError(int errorCode, String errorMsg) {
                        loadError(method, errorMsg);
                    }

                });

        } catch (Exception e) {
            // A missing ISAID or bad JSON is only printed; execute still returns true, and the
            // page receives no answer.
            e.printStackTrace();
        }
        return true;
    }



}
