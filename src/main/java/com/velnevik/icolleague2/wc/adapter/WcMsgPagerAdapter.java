/*
 * Supplies the pages of a message pager. Without a topic, position 0 gets the list of all messages
 * and any other position gets the user's own list. With a topic, the topic bean is passed as the
 * argument topic, to a topic message fragment at position 0 and to a file fragment elsewhere. Each
 * fragment is cached by its position as a string, and getFragments returns that live map so
 * callers can reach the fragments.
 */
package com.velnevik.icolleague2.wc.adapter;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import com.velnevik.icolleague2.base.BaseFragment;
import com.velnevik.icolleague2.wc.fragment.WCFileFragment;
import com.velnevik.icolleague2.wc.fragment.WCMoreListAllFragment;
import com.velnevik.icolleague2.wc.fragment.WCMoreListMineFragment;
import com.velnevik.icolleague2.wc.fragment.WCMsgByTopicFragment;
import com.velnevik.icolleague2.wcservice.bean.TopicBean;

import java.util.HashMap;
import java.util.Map;

public class WcMsgPagerAdapter extends FragmentPagerAdapter {
    private final String[] titles;
    private TopicBean mTopicBean;
    private Map<String, BaseFragment> mapFragment = new HashMap<>();

    public WcMsgPagerAdapter(FragmentManager fm, String[] titles) {
        super(fm);
        this.titles = titles;
    }

    public WcMsgPagerAdapter(FragmentManager fm, String[] titles, TopicBean mTopicBean) {
        super(fm);
        this.titles = titles;
        this.mTopicBean = mTopicBean;
    }

    public Map<String, BaseFragment> getFragments() {
        return mapFragment;
    }

    @Override
    public Fragment getItem(int position) {
        // Keys are position strings such as "0", so any lookup in the map returned by getFragments
        // must use the same form.
        BaseFragment fragment = mapFragment.get(position + "");
        if (fragment == null) {
            if (mTopicBean == null) {
                if (position == 0) {
                    fragment = new WCMoreListAllFragment();
                } else {
                    fragment = new WCMoreListMineFragment();
                }
            } else {
                Bundle bundle = new Bundle();
                // Both topic fragments receive the bean under the key topic in their arguments.
                bundle.putSerializable("topic", mTopicBean);
                if (position == 0) {
                    fragment = new WCMsgByTopicFragment();
                } else {
                    fragment = new WCFileFragment();
                }
                fragment.setArguments(bundle);
            }
            mapFragment.put(position + "", fragment);
        }
        return fragment;
    }

    @Override
    public CharSequence getPageTitle(int position) {
        // Falls back to the position number as the title when titles is null or too short. For
        // example, position 2 with two titles shows "2".
        return titles != null && position < titles.length ? titles[position] : position + "";
    }

    @Override
    public int getCount() {
        // Without titles, the count is the number of cached fragments, which starts at zero.
        return titles != null && titles.length > 0 ? titles.length : mapFragment.size();
    }

}
