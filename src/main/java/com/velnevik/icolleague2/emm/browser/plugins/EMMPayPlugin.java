/*
 * Starts WeChat or Alipay payments from JavaScript and reports the outcome to the calling page.
 * execute stores the call in jSMethod and registers a fresh local receiver for the two pay-result
 * actions before dispatching, replacing any earlier receiver. When one of those broadcasts
 * arrives, the receiver translates the result, answers the stored call through loadSuccess or
 * loadError, and unregisters itself.
 */
package com.velnevik.icolleague2.emm.browser.plugins;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.widget.Toast;

import com.lanretia.browser.entity.EMMJSMethod;
import com.lanretia.browser.plugin.EMMJSPlugin;
import com.velnevik.icolleague2.emm.browser.R;
import com.velnevik.icolleague2.pay.AliPayActivity;
import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import org.json.JSONException;
import org.json.JSONObject;

public class EMMPayPlugin extends EMMJSPlugin {
    /**
     * At most one receiver is live at a time. The field is null once a result has been handled.
     */
    protected PayBroadcastReceiver mPayBroadcastReceiver;
    /**
     * Holds the latest call. A second execute before a result arrives replaces it, so the result
     * answers the newer call.
     */
    private EMMJSMethod jSMethod;

    @Override
    public boolean execute(EMMJSMethod jsMethod) {
        jSMethod = jsMethod;

        try {
            // The param is parsed before the receiver is touched, so unparsable JSON returns false
            // with any old receiver still registered.
            JSONObject jsObj = new JSONObject(jsMethod.getParam());
            if (mPayBroadcastReceiver != null) {
                LocalBroadcastManager.getInstance(mContext).unregisterReceiver(mPayBroadcastReceiver);
            }
            mPayBroadcastReceiver = new PayBroadcastReceiver();
            IntentFilter filter = new IntentFilter();
            filter.addAction(mContext.getPackageName() + ".WEICHAT_PAY_ACTION");
            filter.addAction(mContext.getPackageName() + ".ALIPAY_ACTION");
            // Registration happens before the switch, so even an unknown apiname leaves a receiver
            // waiting. A missing orderInfo throws after registration and returns false.
            LocalBroadcastManager.getInstance(mContext).registerReceiver(mPayBroadcastReceiver, filter);
            switch (jsMethod.getApiname()) {
                case "jqWechatPay":
                    jqWechatPay(jsObj.getString("orderInfo"));
                    break;
                case "jqAlipay":
                    // Alipay runs in its own activity, which receives orderInfo as a string extra.
                    Intent intent = new Intent(mContext, AliPayActivity.class);
                    intent.putExtra("orderInfo", jsObj.getString("orderInfo"));
                    mContext.startActivity(intent);
                    break;
                default:
                    break;
            }
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
        return true;
    }

    /**
     * 调用微信支付
     *
     * @param orderInfo 支付中按参数，json格式
     */
    private void jqWechatPay(String orderInfo) {
        IWXAPI msgApi = WXAPIFactory.createWXAPI(mContext, null);
        // Payment is sent only when WeChat is installed, reports API support, and its supported
        // API level reaches the pay SDK minimum. Otherwise a toast is shown and nothing is sent.
        if (isWXAppInstalledAndSupported(mContext, msgApi)) {
            if (msgApi.getWXAppSupportAPI() >= com.tencent.mm.opensdk.constants.Build.PAY_SUPPORTED_SDK_INT) {
                sendPayReq(msgApi, orderInfo);
            } else {
                Toast.makeText(mContext, R.string.base_toast_wx_app_version_not_suporse, Toast.LENGTH_SHORT).show();
            }
        }
    }

    private void sendPayReq(IWXAPI msgApi, String orderInfo) {
        PayReq req = new PayReq();
        // Each PayReq field is filled only when its key is present. A missing key or a JSON error
        // leaves fields unset, and the request is still sent.
        if (orderInfo != null) {
            try {
                JSONObject jsObj = new JSONObject(orderInfo);
                if (jsObj.has("appid")) {
                    req.appId = jsObj.getString("appid");
                }
                if (jsObj.has("partnerid")) {
                    req.partnerId = jsObj.getString("partnerid");
                }
                if (jsObj.has("prepayid")) {
                    req.prepayId = jsObj.getString("prepayid");
                }
                if (jsObj.has("noncestr")) {
                    req.nonceStr = jsObj.getString("noncestr");
                }
                if (jsObj.has("package")) {
                    req.packageValue = jsObj.getString("package");
                }
                if (jsObj.has("timestamp")) {
                    req.timeStamp = jsObj.getString("timestamp");
                }
                if (jsObj.has("sign")) {
                    req.sign = jsObj.getString("sign");
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        // The app id is read from the manifest meta-data IC_WECHAT_PAY_ID. If the lookup throws,
        // the empty string is registered.
        String wxAppId = "";
        try {
            ApplicationInfo appInfo = mContext.getPackageManager()
                    .getApplicationInfo(mContext.getPackageName(), PackageManager.GET_META_DATA);
            wxAppId = appInfo.metaData.getString("IC_WECHAT_PAY_ID");
        } catch (Exception e) {
            e.printStackTrace();
        }

        msgApi.registerApp(wxAppId);
        msgApi.sendReq(req);
    }

    public static boolean isWXAppInstalledAndSupported(Context context, IWXAPI msgApi) {
        // Shows the install hint toast itself when the result is false, so callers need no message
        // of their own.
        boolean sIsWXAppInstalledAndSupported = msgApi.isWXAppInstalled() && msgApi.isWXAppSupportAPI();

        if (!sIsWXAppInstalledAndSupported) {
            Toast.makeText(context, R.string.base_toast_wx_app_installed_hint, Toast.LENGTH_SHORT).show();
        }

        return sIsWXAppInstalledAndSupported;
    }

    /**
     * 支付结果（支付宝）
     */
    private void payResult(final EMMJSMethod jsMethod, final String content) {
        // The result is posted to the UI thread, and it is dropped when the plugin has no
        // activity.
        if (ctx != null && ctx.getActivity() != null) {
            ctx.getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    loadSuccess(jsMethod, content);
                }
            });
        }
    }

    /**
     * 支付失败（支付宝）
     */
    private void payFail(final EMMJSMethod jsMethod) {
        if (ctx != null && ctx.getActivity() != null) {
            ctx.getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    loadError(jsMethod, mContext.getResources().getString(R.string.base_label_pay_fail));
                }
            });
        }
    }

    protected class PayBroadcastReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Broadcasts are ignored while no call is stored.
            if (jSMethod != null) {
                String action = intent.getAction();
                if (TextUtils.equals(context.getPackageName() + ".WEICHAT_PAY_ACTION", action)) {

                    JSONObject jsonObj = new JSONObject();
                    try {
                        // WeChat codes are mapped to the values the page receives: 0 becomes 9000,
                        // -1 stays -1, and -2 becomes 6001. Any other value, including the -1000
                        // default for a missing extra, leaves resultStatus out, and {} is sent.
                        int result = intent.getIntExtra("resultStatus", -1000);
                        switch (result) {
                            case 0:
                                jsonObj.put("resultStatus", 9000);
                                break;
                            case -1:
                                jsonObj.put("resultStatus", -1);
                                break;
                            case -2:
                                jsonObj.put("resultStatus", 6001);
                                break;
                            default:
                                break;
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    // Every WeChat outcome goes through loadSuccess, and only resultStatus carries
                    // what happened.
                    loadSuccess(jSMethod, jsonObj.toString());
                } else if (TextUtils.equals(context.getPackageName() + ".ALIPAY_ACTION", action)) {
                    // Only result 1 counts as an Alipay success, and its content string is passed
                    // through. Any other value, including the default 0 for a missing extra, goes
                    // to payFail.
                    int result = intent.getIntExtra("result", 0);
                    if (result == 1) {
                        payResult(jSMethod, intent.getStringExtra("content"));
                    } else {
                        payFail(jSMethod);
                    }
                }

                // Unregistering after the first received broadcast means later broadcasts go
                // unseen until execute registers a new receiver.
                if (mPayBroadcastReceiver != null) {
                    LocalBroadcastManager.getInstance(mContext).unregisterReceiver(mPayBroadcastReceiver);
                    mPayBroadcastReceiver = null;
                }
            }
        }
    }
}
