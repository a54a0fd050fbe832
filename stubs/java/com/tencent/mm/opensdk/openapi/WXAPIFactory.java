// Stand-in for WeChat OpenSDK's factory (com.tencent.mm.opensdk.openapi.WXAPIFactory). There is no
// WeChat app on this host: it reports not installed, sends nothing, and a pay answer handed to the
// app is always "unpaid" (ERR_COMM) unless a test itself sets another code with setPayAnswerForTest.
package com.tencent.mm.opensdk.openapi;

import android.content.Context;
import android.content.Intent;

import com.tencent.mm.opensdk.constants.ConstantsAPI;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;

public final class WXAPIFactory {

    private static volatile int sPayAnswer = BaseResp.ErrCode.ERR_COMM;

    private WXAPIFactory() {
    }

    /** For tests only: the errCode that handleIntent hands to the app as the pay result. */
    public static void setPayAnswerForTest(int errCode) {
        sPayAnswer = errCode;
    }

    public static IWXAPI createWXAPI(Context context, final String appId) {
        return new IWXAPI() {
            @Override
            public boolean registerApp(String id) {
                return true;
            }

            @Override
            public boolean isWXAppInstalled() {
                return false;
            }

            @Override
            public boolean isWXAppSupportAPI() {
                return false;
            }

            @Override
            public int getWXAppSupportAPI() {
                return 0;
            }

            @Override
            public boolean sendReq(BaseReq req) {
                return false;
            }

            @Override
            public boolean handleIntent(Intent intent, IWXAPIEventHandler handler) {
                if (intent == null || handler == null) {
                    return false;
                }
                BaseResp resp = new BaseResp() {
                    @Override
                    public int getType() {
                        return ConstantsAPI.COMMAND_PAY_BY_WX;
                    }
                };
                resp.errCode = sPayAnswer;
                handler.onResp(resp);
                return true;
            }
        };
    }
}
