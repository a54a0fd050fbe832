// Stand-in for the AOSP emailcommon library's Policy (Exchange security policy; host code, not rebuilt).
package com.android.emailcommon.provider;

public class Policy {
    /** Largest mail lookback index the server allows; 0 means no limit. */
    public int mMaxEmailLookback;
}
