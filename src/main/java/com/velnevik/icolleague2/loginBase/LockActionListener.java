package com.velnevik.icolleague2.loginBase;

/**
 * 锁屏界面操作
 */

public interface LockActionListener {
    /**
     * 不同状态时锁屏界面操作不同
     * @param status 当前锁屏界面所处状态，验证成功或验证失败
     */
    void onLockAction(ICLockStatus status);
}
