package com.velnevik.email.util;

/**
 * 账户设置检查过程的回调
 */
public interface CheckTaskCallback {

    /**
     * 进入下一步检查
     *
     * @param checkMode 检查内容：1 收件服务器，2 发件服务器，3 两者
     */
    void onProceedNext(int checkMode);

    /**
     * 检查期间禁用、结束后启用下一步按钮
     */
    void onEnableProceedButtons(boolean enable);

    /**
     * 检查失败或发现重复账户
     */
    void onError(String msg);

    /**
     * @param settingsResult 0 表示成功
     */
    void onCheckSettingsComplete(int settingsResult);

    /**
     * 用户取消了检查进度框
     */
    void onCheckingDialogCancel();
}
