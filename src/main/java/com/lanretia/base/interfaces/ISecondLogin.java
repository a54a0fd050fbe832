package com.lanretia.base.interfaces;

/**
 * 第二用户登录（双桌面下的第二账号）接口。
 */
public interface ISecondLogin {

    void openSecondBaseResetPage();

    String getSecondUsername();

    void setSecondPassword(String password);

    void logoutSecondUser(boolean isLogout);
}
