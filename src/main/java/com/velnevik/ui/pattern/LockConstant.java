/*
 * Holds the numeric string codes for each lock type, which are stored in preferences and returned
 * by LockCache.getLockPwdType. That method maps the legacy gesture and PIN names to "0" and "1".
 * The class also holds two action strings and a bundle key name.
 */
package com.velnevik.ui.pattern;

/**
 * 手势密码常量类
 */
public class LockConstant {

    /**
     * 单击手势密码
     */
    public static final String LOCK_CACHE_JQ_GESTURES = "0";

    /**
     * 动态密码
     */
    public static final String LOCK_CACHE_JQ_DYNAMIC = "2";

    /**
     * PIN密码
     */
    public static final String LOCK_CACHE_JQ_NUM = "1";

    /**
     * 指纹密码
     */
    public static final String LOCK_CACHE_JQ_FINGERPRINT = "3";

    /**
     * 随机密码
     */
    public static final String LOCK_CACHE_JQ_PWD = "4";

    /**
     * 三种密码组合
     */
    public static final String LOCK_CACHE_JQ_COMPLES = "5";

    public static final String SET_LOCK_ACTION = "com.velnevik.icolleague2.pattern.SET_LOCK_ACTION";
    public static final String UN_LOCK_ACTION = "com.velnevik.icolleague2.pattern.UNLOCK_VERIFY_ACTION";

    //设置是否是重制密码页面
    public static final String BUNDLE_IS_RESET_LOCK = "BUNDLE_IS_RESET_LOCK";
}
