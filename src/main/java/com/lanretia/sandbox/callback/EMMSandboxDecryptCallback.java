package com.lanretia.sandbox.callback;

/**
 * 分段解密回调：每解密一段回调一次，length 为 -1 表示结束（或出错）。
 */
public interface EMMSandboxDecryptCallback {

    void onDecrypt(byte[] data, int length);
}
