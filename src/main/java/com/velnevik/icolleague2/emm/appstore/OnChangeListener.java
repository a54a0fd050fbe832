/*
 * Callback for reporting that an item moved from one position to another, and for switching edit
 * state on or off.
 */
package com.velnevik.icolleague2.emm.appstore;

public interface OnChangeListener {
    public void onChange(int position, int newPosition);
    public void onEditState(boolean isEditState);
}
