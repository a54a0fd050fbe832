package com.velnevik.icolleague2.cmp.message.adapter;

import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

import com.velnevik.icolleague2.view.JazzyViewPager;

import java.util.List;

/**
 * 聊天“更多”面板的分页适配器，每页是一个功能网格
 */
public class MorePageAdeapter extends PagerAdapter {
    private final List<View> mViews;
    private final JazzyViewPager mViewPager;

    public MorePageAdeapter(List<View> views, JazzyViewPager viewPager) {
        this.mViews = views;
        this.mViewPager = viewPager;
    }

    @Override
    public int getCount() {
        return mViews == null ? 0 : mViews.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        View view = mViews.get(position);
        if (view.getParent() != null) {
            ((ViewGroup) view.getParent()).removeView(view);
        }
        container.addView(view);
        return view;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }

    @Override
    public int getItemPosition(Object object) {
        return POSITION_NONE;
    }
}
