package com.velnevik.icolleague2.utils.initdata;

import com.velnevik.sdktools.entity.JQMenuItemNav;

/**
 * init-android.xml 中的导航项（首页模块、通讯录导航、会话置顶项等），字段见 JQMenuItemNav
 */
public class MenuItemNav extends JQMenuItemNav {
}
