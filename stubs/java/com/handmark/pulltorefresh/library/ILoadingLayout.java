// Stand-in for Android-PullToRefresh's label setter (com.handmark.pulltorefresh.library.ILoadingLayout): the texts of a pull header or footer.
package com.handmark.pulltorefresh.library;

public interface ILoadingLayout {
    void setPullLabel(CharSequence pullLabel);

    void setReleaseLabel(CharSequence releaseLabel);

    void setRefreshingLabel(CharSequence refreshingLabel);
}
