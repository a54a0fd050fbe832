/*
 * Starts Alipay or WeChat Pay from a web-page call and reports the outcome to the page through a
 * local broadcast. Each execute stores the call and replaces any earlier receiver with a new one
 * that listens for the package-prefixed WeChat and Alipay actions, then launches the payment. The
 * receiver answers the most recently stored call and then unregisters itself. Because jSMethod and
 * the receiver are shared fields, a second payment started before the first result arrives takes
 * over the first one's callbacks.
 */
package com.velnevik.icolleague2.browserplugin.plugin;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.widget.Toast;

import com.velnevik.icolleague2.browserplugin.R;
import com.velnevik.icolleague2.browserplugin.entity.EMMJSMethod;
import com.velnevik.icolleague2.pay.AliPayActivity;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 支付
 *
 */
public class EMMPayPlugin extends EMMJSPlugin{
    private static final String ALIPAY = "jqAlipay";
    private static final String WECHAT_PAY = "jqWechatPay";
    protected PayBroadcastReceiver mPayBroadcastReceiver;
    /**
     * The latest call, whose callbacks receive the payment result; the receiver reads it when a
     * broadcast arrives.
     */
    private EMMJSMethod jSMethod;
    @Override
    public boolean execute(final EMMJSMethod jSMethod) {
        this.jSMethod = jSMethod;
        try {
            JSONObject jsonObject = new JSONObject(jSMethod.getParam());
            // Removing the previous receiver first keeps just one listener registered, so a result
            // broadcast is handled once.
            if (mPayBroadcastReceiver != null) {
                LocalBroadcastManager.getInstance(mContext).unregisterReceiver(mPayBroadcastReceiver);
            }
            mPayBroadcastReceiver = new PayBroadcastReceiver();
            IntentFilter filter = new IntentFilter();
            filter.addAction(mContext.getPackageName() + ".WEICHAT_PAY_ACTION");
            filter.addAction(mContext.getPackageName() + ".ALIPAY_ACTION");
            // Registration happens before the API name is checked, so an unknown name still leaves
            // a receiver registered and execute returns true.
            LocalBroadcastManager.getInstance(mContext).registerReceiver(mPayBroadcastReceiver, filter);

            switch (jSMethod.getApiname()) {
                case ALIPAY:
                    // Here the Alipay outcome is read only from the ALIPAY_ACTION broadcast
                    // handled by PayBroadcastReceiver.
                    Intent intent = new Intent(mContext, AliPayActivity.class);
                    intent.putExtra("orderInfo", jsonObject.getString("orderInfo"));
                    mContext.startActivity(intent);
                    break;
                case WECHAT_PAY:
                    jqWechatPay(jsonObject.getString("orderInfo"));
                    break;
            }
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
        return true;
    }

    /**
     * Nothing is sent unless the WeChat app is installed and supports the API; a too-old app gets
     * its own toast instead of a request.
     */
    private void jqWechatPay(String orderInfo) {
        IWXAPI api = WXAPIFactory.createWXAPI(mContext, null);
        boolean wxAppInstalledAndSupported = isWXAppInstalledAndSupported(mContext, api);
        if (wxAppInstalledAndSupported) {
            int wxSdkVersion = api.getWXAppSupportAPI();
            // PAY_SUPPORTED_VERSION is the lowest getWXAppSupportAPI value accepted for payment.
            if (wxSdkVersion >= PAY_SUPPORTED_VERSION) {
                sendPayReq(api, orderInfo);
            } else {
                Toast.makeText(mContext, R.string.base_toast_wx_app_version_not_suporse, Toast.LENGTH_SHORT).show();
            }
        }
    }

    private static final int PAY_SUPPORTED_VERSION = 0x22000001;

    /**
     * 开始进行微信支付
     */
    private void sendPayReq(IWXAPI api, String orderInfo) {
        PayReq req = new PayReq();
        // Each field is copied only when its key is present; invalid JSON is logged and the
        // request is still sent with whatever fields were set, possibly none.
        if (orderInfo != null) {
            try {
                JSONObject object = new JSONObject(orderInfo);
                if (object.has("appid")) {
                    req.appId = object.getString("appid");
                }
                if (object.has("partnerid")) {
                    req.partnerId = object.getString("partnerid");
                }
                if (object.has("prepayid")) {
                    req.prepayId = object.getString("prepayid");
                }
                if (object.has("noncestr")) {
                    req.nonceStr = object.getString("noncestr");
                }
                if (object.has("package")) {
                    req.packageValue = object.getString("package");
                }
                if (object.has("timestamp")) {
                    req.timeStamp = object.getString("timestamp");
                }
                if (object.has("sign")) {
                    req.sign = object.getString("sign");
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        String wechatAppId = "";
        try {
            // The WeChat app ID comes from the IC_WECHAT_PAY_ID meta-data of this package; if
            // reading it throws, an empty ID is registered.
            ApplicationInfo appInfo = mContext.getPackageManager().getApplicationInfo(mContext.getPackageName(), PackageManager.GET_META_DATA);
            wechatAppId = appInfo.metaData.getString("IC_WECHAT_PAY_ID");
        } catch (Exception e) {
            e.printStackTrace();
            wechatAppId = "";
        }
        api.registerApp(wechatAppId);
        api.sendReq(req);
    }

    /**
     * Shows a toast itself when the check fails, so callers only branch on the returned flag.
     */
    public static boolean isWXAppInstalledAndSupported(Context context, IWXAPI wxApi) {
        boolean isPaySupported = wxApi.isWXAppInstalled() && wxApi.isWXAppSupportAPI();
        if (!isPaySupported) {
            Toast.makeText(context, R.string.base_toast_wx_app_installed_hint, Toast.LENGTH_SHORT).show();
        }
        return isPaySupported;
    }


    /**
     * Posts the callback to the UI thread, where the web view must be driven; if the host or its
     * activity is gone, the result is dropped.
     */
    private void payResult(final EMMJSMethod jSMethod, final String content) {
        if (ctx != null && ctx.getActivity() != null) {
            ctx.getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    loadSuccess(jSMethod, content);
                }
            });
        }
    }

    private void payFail(final EMMJSMethod jSMethod) {
        if (ctx != null && ctx.getActivity() != null) {
            ctx.getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    loadError(jSMethod, mContext.getResources().getString(R.string.base_label_pay_fail));
                }
            });
        }
    }

    protected class PayBroadcastReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            if (jSMethod != null) {

                String intentAction = intent.getAction();
                if (TextUtils.equals(context.getPackageName() + ".WEICHAT_PAY_ACTION", intentAction)) {
                    JSONObject jsonObject = new JSONObject();
                    try {
                        // Maps WeChat codes to the status the page receives: ERR_OK to 9000,
                        // ERR_USER_CANCEL to 6001, and ERR_COMM to -1. Any other code, including
                        // the -1000 default for a missing extra, leaves the object empty, so the
                        // page gets {}.
                        int resultStatus = intent.getIntExtra("resultStatus", -1000);
                        switch (resultStatus) {
                            case BaseResp.ErrCode.ERR_OK:
                                jsonObject.put("resultStatus", 9000);
                                break;
                            case BaseResp.ErrCode.ERR_USER_CANCEL:
                                jsonObject.put("resultStatus", 6001);
                                break;
                            case BaseResp.ErrCode.ERR_COMM:
                                jsonObject.put("resultStatus", -1);
                                break;
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    // WeChat outcomes, failures included, all go through the success callback, so
                    // the page must inspect resultStatus.
                    loadSuccess(jSMethod, jsonObject.toString());
                } else if (TextUtils.equals(context.getPackageName() + ".ALIPAY_ACTION", intentAction)) {
                    // A missing "result" extra reads as 0 and counts as failure, reported through
                    // the error callback with the localized pay-fail message.
                    int result = intent.getIntExtra("result", 0);
                    // 1 表示支付成功
                    if (result == 1) {
                        payResult(jSMethod, intent.getStringExtra("content"));
                    } else {
                        payFail(jSMethod);
                    }
                }
                // After handling a broadcast the receiver removes itself, so at most one result
                // reaches the page per execute.
                if (mPayBroadcastReceiver != null) {
                    LocalBroadcastManager.getInstance(mContext).unregisterReceiver(mPayBroadcastReceiver);
                    mPayBroadcastReceiver = null;
                }
            }
        }
    }
}
