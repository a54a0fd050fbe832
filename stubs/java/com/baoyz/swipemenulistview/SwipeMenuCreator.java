// Stand-in for SwipeMenuListView's menu builder (com.baoyz.swipemenulistview.SwipeMenuCreator): fills the menu of one row.
package com.baoyz.swipemenulistview;

public interface SwipeMenuCreator {
    void create(SwipeMenu menu);
}
