package com.velnevik.icolleague2.loginBase;

/**
 * 锁屏界面操作callback
 */

public interface LockCallback {
    /**
     * 根据锁定类型修改锁屏界面文字提示
     * @param type 锁定类型
     */
    void changeLockType(String type);

    /**
     * 验证密码
     * @param pwd 用户输入的密码
     */
    void verifyPin(String pwd);

    /**
     * 设置密码并重复验证密码
     * @param first 第一次输入的密码
     * @param second 第二次输入的密码
     */
    void setPin(String first, String second);

    /**
     * 启动登录页面
     */
    void verifyFailAndLoginAgain();

    /**
     * 忘记密码
     */
    void forgetPwd();
}
