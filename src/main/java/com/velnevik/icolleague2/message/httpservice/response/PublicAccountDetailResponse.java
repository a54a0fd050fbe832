package com.velnevik.icolleague2.message.httpservice.response;

import com.velnevik.bean.PublicAccountBean;

/**
 * 服务号详情的返回：{code, message, data}
 */
public class PublicAccountDetailResponse {
    public String code;
    public String message;
    public PublicAccountBean data;
}
