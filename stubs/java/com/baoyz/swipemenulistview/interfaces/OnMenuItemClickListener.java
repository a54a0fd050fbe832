// Stand-in for the pull-to-refresh swipe list's menu click listener (com.baoyz.swipemenulistview.interfaces.OnMenuItemClickListener).
package com.baoyz.swipemenulistview.interfaces;

import com.baoyz.swipemenulistview.SwipeMenu;

public interface OnMenuItemClickListener {
    void onMenuItemClick(int position, SwipeMenu menu, int index);
}
