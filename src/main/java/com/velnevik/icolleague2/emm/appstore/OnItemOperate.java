/*
 * Callback for deleting a given App entry.
 */
package com.velnevik.icolleague2.emm.appstore;

import com.lanretia.base.entity.App;

public interface OnItemOperate {
    public void onDelete(App app);
}
