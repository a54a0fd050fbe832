/*
 * Lists the two URL schemes a request may use, HTTP and HTTPS.
 */
package com.velnevik.sdktools.net.entity;

/**
 * 功 能：网络请求协议http和https
 */
public enum JQNetScheme {

    HTTP,

    HTTPS
}
