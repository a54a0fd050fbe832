/*
 * Callback told when dragging of a view starts and when it finishes.
 */
package com.velnevik.icolleague2.emm.appstore;

import android.view.View;

public interface OnDraggedListener {
    public void startDragging(View view);
    public void finishDragging(View view);
}
