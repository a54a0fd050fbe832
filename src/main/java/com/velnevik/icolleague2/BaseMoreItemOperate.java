package com.velnevik.icolleague2;

/**
 * “更多”菜单项点击回调，参数为菜单项 id
 */
public interface BaseMoreItemOperate {
    void baseMoreMenuItemOperate(String id);
}
