/*
 * Pages a ViewPager through a fixed list of ready-made views. A page's view is added to the
 * container when the page is instantiated and removed when it is destroyed.
 */
package com.velnevik.icolleague2.cmp.appstore.adapter;

import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

import java.util.List;

public class NewsPagerAdapter extends PagerAdapter {
    private List<View> viewLists;

    public NewsPagerAdapter(List<View> lists) {
        viewLists = lists;
    }

    @Override
    public int getCount() {
        return viewLists.size();
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        container.addView(viewLists.get(position));
        return viewLists.get(position);
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView(viewLists.get(position));
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }
}
