package com.velnevik.sdktools.net.entity;

import java.io.InputStream;
import java.io.Serializable;

/**
 * 网络请求返回实体的基类：code、message 由服务端 JSON 解析得到，其余由请求过程填写
 */
public class JQBaseResponse implements Serializable {
    /** 业务返回码，1000 为成功 */
    public int code;
    /** 业务返回信息 */
    public String message;
    /** HTTP 状态码 */
    public transient int httpCode;
    /** 原始返回内容 */
    public transient String rawData;
    /** 请求地址 */
    public transient String rawUrl;
    /** 下载请求的返回流 */
    public transient InputStream inputStream;
    /** 下载内容长度 */
    public transient long length;
}
