/*
 * Callbacks a list item uses to open or delete a ModuleVo.
 */
package com.velnevik.icolleague2.cmp.appstore.util;

import com.velnevik.icolleague2.utils.cmp.appstore.ModuleVo;

/**
 * 项编辑及打开类
 */
public interface OnItemOperate {
    void onOpen(ModuleVo vo);
    void onDelete(ModuleVo vo);
}
