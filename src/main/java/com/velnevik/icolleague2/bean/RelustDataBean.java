package com.velnevik.icolleague2.bean;

/**
 * 初始化版本接口的返回（Gson 解析）：data 不为空时表示有新的初始化数据
 */
public class RelustDataBean {
    private String code;
    private String message;
    private Object data;

    public Object getData() {
        return data;
    }
}
