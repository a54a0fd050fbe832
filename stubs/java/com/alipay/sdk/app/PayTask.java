// Stand-in for the Alipay SDK's PayTask (a payment service that can't be had here). There is no
// Alipay on this host: every payment answers unpaid (resultStatus 4000, "order payment failed").
package com.alipay.sdk.app;

import android.app.Activity;

import java.util.HashMap;
import java.util.Map;

public class PayTask {

    public PayTask(Activity activity) {
    }

    public Map<String, String> payV2(String orderInfo, boolean showLoading) {
        Map<String, String> result = new HashMap<String, String>();
        result.put("resultStatus", "4000");
        result.put("memo", "Alipay is not available on this device");
        result.put("result", "");
        return result;
    }
}
