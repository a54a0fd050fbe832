package com.velnevik.icolleague2.pay;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;

import com.alipay.sdk.app.PayTask;

import org.json.JSONObject;

import java.util.Map;

/**
 * 支付宝支付：用 extra "orderInfo" 调起支付宝，结果以本地广播 &lt;包名&gt;.ALIPAY_ACTION 发出
 * （result 为 1 表示支付成功，content 为支付宝返回的结果 JSON），然后关闭
 */
public class AliPayActivity extends Activity {

    /** 支付宝返回的支付成功状态码 */
    private static final String STATUS_SUCCESS = "9000";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        final String orderInfo = getIntent().getStringExtra("orderInfo");
        if (TextUtils.isEmpty(orderInfo)) {
            sendResult(false, null);
            return;
        }
        // 支付宝的支付调用是同步阻塞的，不能在主线程执行
        new Thread() {
            @Override
            public void run() {
                Map<String, String> result = null;
                try {
                    result = new PayTask(AliPayActivity.this).payV2(orderInfo, true);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                final Map<String, String> payResult = result;
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        boolean success = payResult != null && TextUtils.equals(payResult.get("resultStatus"), STATUS_SUCCESS);
                        sendResult(success, payResult == null ? null : new JSONObject(payResult).toString());
                    }
                });
            }
        }.start();
    }

    private void sendResult(boolean success, String content) {
        Intent intent = new Intent(getPackageName() + ".ALIPAY_ACTION");
        intent.putExtra("result", success ? 1 : 0);
        intent.putExtra("content", content);
        LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
        finish();
    }
}
