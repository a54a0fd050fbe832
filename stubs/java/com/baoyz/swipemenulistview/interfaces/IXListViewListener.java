// Stand-in for the pull-to-refresh swipe list's listener (com.baoyz.swipemenulistview.interfaces.IXListViewListener): pull-down refresh and pull-up load.
package com.baoyz.swipemenulistview.interfaces;

public interface IXListViewListener {
    void onRefresh();

    void onLoadMore();
}
