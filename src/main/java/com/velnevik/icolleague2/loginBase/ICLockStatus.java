/*
 * Two outcomes of lock-screen verification, passed to LockActionListener.onLockAction.
 */
package com.velnevik.icolleague2.loginBase;

public enum ICLockStatus {
    /**
     * 验证成功
     */
    VERIFY_SUCCESS,
    /**
     * 验证失败
     */
    VERIFY_FAIL;
}
