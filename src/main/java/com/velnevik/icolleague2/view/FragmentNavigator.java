package com.velnevik.icolleague2.view;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;

/**
 * 在一个容器中切换多个 Fragment（首页各 tab）：已创建的 Fragment 只隐藏不销毁
 */
public class FragmentNavigator {

    private final FragmentManager mFragmentManager;

    private final FragmentNavigatorAdapter mAdapter;

    private final int mContainerViewId;

    private int mCurrentPosition = -1;

    public FragmentNavigator(FragmentManager fragmentManager, FragmentNavigatorAdapter adapter, int containerViewId) {
        this.mFragmentManager = fragmentManager;
        this.mAdapter = adapter;
        this.mContainerViewId = containerViewId;
    }

    public void showFragment(int position) {
        showFragment(position, false);
    }

    /**
     * @param reset true 时先移除该位置已有的 Fragment，重新创建
     */
    public void showFragment(int position, boolean reset) {
        if (position < 0 || position >= mAdapter.getCount()) {
            return;
        }
        FragmentTransaction transaction = mFragmentManager.beginTransaction();
        for (int i = 0; i < mAdapter.getCount(); i++) {
            Fragment fragment = mFragmentManager.findFragmentByTag(mAdapter.getTag(i));
            if (fragment == null) {
                continue;
            }
            if (i == position && reset) {
                transaction.remove(fragment);
            } else if (i != position) {
                transaction.hide(fragment);
            }
        }
        Fragment fragment = reset ? null : mFragmentManager.findFragmentByTag(mAdapter.getTag(position));
        if (fragment == null) {
            fragment = mAdapter.onCreateFragment(position);
            if (fragment != null) {
                transaction.add(mContainerViewId, fragment, mAdapter.getTag(position));
            }
        } else {
            transaction.show(fragment);
        }
        transaction.commitAllowingStateLoss();
        mFragmentManager.executePendingTransactions();
        mCurrentPosition = position;
    }

    public int getCurrentPosition() {
        return mCurrentPosition;
    }

    public Fragment getFragment(int position) {
        return mFragmentManager.findFragmentByTag(mAdapter.getTag(position));
    }

    public Fragment getFragment(String tag) {
        return mFragmentManager.findFragmentByTag(tag);
    }

    /**
     * 移除所有已创建的 Fragment，然后重新显示当前位置
     */
    public void resetFragments() {
        FragmentTransaction transaction = mFragmentManager.beginTransaction();
        for (int i = 0; i < mAdapter.getCount(); i++) {
            Fragment fragment = mFragmentManager.findFragmentByTag(mAdapter.getTag(i));
            if (fragment != null) {
                transaction.remove(fragment);
            }
        }
        transaction.commitAllowingStateLoss();
        mFragmentManager.executePendingTransactions();
        if (mCurrentPosition >= 0) {
            showFragment(mCurrentPosition);
        }
    }
}
