/*
 * Holds a verification type, a file path and a password for HTTPS setup.
 */
package com.velnevik.sdktools.net.entity;

/**
 * 类描述：单向双向https选项
 */
public class JQSSLOption {
    public JQSSLVerifyType sslType;
    public String filePath;
    public String sslPassWord;
}
