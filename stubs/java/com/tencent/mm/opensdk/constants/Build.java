// Stand-in for WeChat OpenSDK's API levels (com.tencent.mm.opensdk.constants.Build).
package com.tencent.mm.opensdk.constants;

public final class Build {

    /** Lowest WeChat API level that can pay (the same value the other pay plugin checks). */
    public static final int PAY_SUPPORTED_SDK_INT = 0x22000001;

    private Build() {
    }
}
