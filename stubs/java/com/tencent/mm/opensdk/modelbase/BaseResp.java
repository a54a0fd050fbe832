// Stand-in for WeChat OpenSDK's response base (com.tencent.mm.opensdk.modelbase.BaseResp): type and error code.
package com.tencent.mm.opensdk.modelbase;

public abstract class BaseResp {

    public interface ErrCode {
        int ERR_OK = 0;
        int ERR_COMM = -1;
        int ERR_USER_CANCEL = -2;
    }

    public int errCode;

    public abstract int getType();
}
