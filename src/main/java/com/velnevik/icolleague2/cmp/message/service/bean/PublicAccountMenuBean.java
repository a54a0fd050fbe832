package com.velnevik.icolleague2.cmp.message.service.bean;

import java.util.List;

/**
 * 服务号菜单项（会话 menu 字段的 JSON），type 1 打开网页，有子菜单时展开 children
 */
public class PublicAccountMenuBean {
    public String name;
    public int type;
    public String url;
    public List<PublicAccountMenuBean> children;
}
