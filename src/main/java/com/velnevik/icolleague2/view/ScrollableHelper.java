package com.velnevik.icolleague2.view;

import android.view.View;

/**
 * ScrollableLayout 的辅助类：记录当前页面中可滚动的内容视图，判断其是否已滚到顶部
 */
public class ScrollableHelper {

    /**
     * 提供可滚动内容视图的页面（一般是 ViewPager 中的 Fragment）
     */
    public interface ScrollableContainer {
        View getScrollableView();
    }

    private ScrollableContainer mCurrentScrollableContainer;

    public void setCurrentScrollableContainer(ScrollableContainer scrollableContainer) {
        this.mCurrentScrollableContainer = scrollableContainer;
    }

    private View getScrollableView() {
        if (mCurrentScrollableContainer == null) {
            return null;
        }
        return mCurrentScrollableContainer.getScrollableView();
    }

    /**
     * 内容视图是否已在顶部（没有内容视图时视为在顶部）
     */
    public boolean isTop() {
        View scrollableView = getScrollableView();
        if (scrollableView == null) {
            return true;
        }
        return !scrollableView.canScrollVertically(-1);
    }
}
