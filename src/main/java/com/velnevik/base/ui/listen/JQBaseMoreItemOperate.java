/*
 * Receives clicks on more-menu items, identified by a string index.
 */
package com.velnevik.base.ui.listen;

public interface JQBaseMoreItemOperate {
    /**
     * 更多菜单item点击事件
     * @param index
     */
    public void baseMoreMenuItemOperate(String index);
}
