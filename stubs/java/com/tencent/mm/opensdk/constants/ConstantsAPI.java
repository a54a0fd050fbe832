// Stand-in for WeChat OpenSDK's command types (com.tencent.mm.opensdk.constants.ConstantsAPI).
package com.tencent.mm.opensdk.constants;

public final class ConstantsAPI {

    public static final int COMMAND_PAY_BY_WX = 5;

    private ConstantsAPI() {
    }
}
