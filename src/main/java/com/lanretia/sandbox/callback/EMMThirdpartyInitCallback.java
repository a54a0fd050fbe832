package com.lanretia.sandbox.callback;

/**
 * 第三方应用沙箱初始化回调（由 EMMSandboxUtil 保存，宿主下发初始化数据后使用）。
 */
public interface EMMThirdpartyInitCallback {
}
