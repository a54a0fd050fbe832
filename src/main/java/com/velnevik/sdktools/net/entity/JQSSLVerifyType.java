package com.velnevik.sdktools.net.entity;

/**
 * 功 能：单向和双向校验
 */
public enum JQSSLVerifyType {
    /**
     * NONE makes JQHttpClient skip its own SSL factory and hostname verifier.
     */
    NONE,
    //单向verify
    SINGLE,
    //双向verify
    BOTH,

}
