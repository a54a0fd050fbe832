package com.velnevik.base.xmasnet;

/**
 * xmas 网关的通用返回：code 为 "1000" 时成功；上传返回 fileid
 */
public class XmasBaseResponse {
    public String code;
    public String msg;
    public String fileid;
}
