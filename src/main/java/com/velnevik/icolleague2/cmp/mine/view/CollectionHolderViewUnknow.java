/*
 * Holder for collection items of an unrecognised kind; it shows only what the base holder binds
 * and adds no views or listeners.
 */
package com.velnevik.icolleague2.cmp.mine.view;

import android.content.Context;
import android.view.View;

public class CollectionHolderViewUnknow extends CollectionHolderViewBase {

    public CollectionHolderViewUnknow(Context context, View view) {
        super(context, view);
    }


    @Override
    public void refreshView() {
        super.refreshView();
    }


}
