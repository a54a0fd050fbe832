package com.velnevik.icolleague2.utils.net;

/**
 * 接口返回的公共部分：{"code":"1000","message":"..."}，子类加上 data 等字段（Gson 解析）
 */
public class BaseResponse {
    public String code;
    public String message;
}
