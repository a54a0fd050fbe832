// Stand-in for Huawei push's token callback (com.huawei.android.hms.agent.push.handler.GetTokenHandler).
package com.huawei.android.hms.agent.push.handler;

public interface GetTokenHandler {
    void onResult(int rtnCode);
}
