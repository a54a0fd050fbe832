package com.velnevik.icolleague2.message.httpservice.response;

import com.velnevik.bean.PublicAccountBean;

import java.util.List;

/**
 * 服务号列表的返回：{code, message, data:{rows}}
 */
public class BusinessNoResponse {
    public String code;
    public String message;
    public Data data;

    public static class Data {
        public List<PublicAccountBean> rows;
    }
}
