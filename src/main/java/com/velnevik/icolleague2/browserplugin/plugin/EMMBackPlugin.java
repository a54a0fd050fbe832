/*
 * Handles back-navigation calls from web pages, chosen by API name. One call stores the page's
 * handlers for the toolbar and hardware back keys in the web view's temp map. One closes the
 * browser page and returns a refresh-function name. One returns a shared payload as the activity
 * result. Any exception, such as unparsable JSON in the parameter, makes execute return false,
 * while unknown names do nothing and return true.
 */
package com.velnevik.icolleague2.browserplugin.plugin;

import android.app.Activity;
import android.content.Intent;

import com.velnevik.icolleague2.browserplugin.activity.ICBrowserActivity;
import com.velnevik.icolleague2.browserplugin.entity.EMMJSMethod;

import org.json.JSONObject;

/**
 * 返回键相关
 */
public class EMMBackPlugin extends EMMJSPlugin {
    //设置点击物理返回和左上角返回按钮的事件处理
    private static final String BIND_BACK_AND_KEY = "jqSetClickBackBtnHandle";
    private static final String COMMAND_BACK = "back";
    //分享到聊天：把参数作为结果返回并关闭页面
    private static final String SHARE_TO_CHAT = "sharedToChat";

    @Override
    public boolean execute(EMMJSMethod jSMethod) {
        try {
            switch (jSMethod.getApiname()) {
                case BIND_BACK_AND_KEY:
                    // Without a web view there is nowhere to record the handlers, so the call
                    // quietly does nothing.
                    if (null != mWebView) {
                        JSONObject jsonObject = new JSONObject(jSMethod.getParam());
                        // Each key is stored only if present, so a call carrying just "keyBack"
                        // keeps any earlier "btnBack" value.
                        if (jsonObject.has("btnBack")) {
                            String btnBack = jsonObject.getString("btnBack");
                            mWebView.getTempMap().put("btnBack", btnBack);
                        }
                        if (jsonObject.has("keyBack")) {
                            String keyBack = jsonObject.getString("keyBack");
                            mWebView.getTempMap().put("keyBack", keyBack);
                        }
                    }
                    break;
                case COMMAND_BACK:
                    Activity activity = ctx.getActivity();
                    if (activity instanceof ICBrowserActivity) {
                        Intent intent = new Intent();
                        intent.putExtra("backRefreshJsName", ((ICBrowserActivity) activity).getBackRereshJsName());
                        activity.setResult(Activity.RESULT_OK, intent);
                        activity.finish();
                    }
                    break;
                case SHARE_TO_CHAT: {
                    Intent intent = new Intent();
                    // The raw parameter string goes back unparsed, under "content", to the
                    // activity that started this one.
                    intent.putExtra("content", jSMethod.getParam());
                    ctx.getActivity().setResult(Activity.RESULT_OK, intent);
                    ctx.getActivity().finish();
                }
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
