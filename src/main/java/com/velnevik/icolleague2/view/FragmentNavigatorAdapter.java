package com.velnevik.icolleague2.view;

import android.support.v4.app.Fragment;

/**
 * FragmentNavigator 的数据源
 */
public interface FragmentNavigatorAdapter {

    Fragment onCreateFragment(int position);

    String getTag(int position);

    int getCount();
}
