/*
 * Supplies the pages of the conversation list to a ViewPager, one fragment per MenuItemNav entry.
 * getItem maps each entry's id to a fragment class name and creates the fragment by reflection. It
 * gives the fragment the entry's title, the choose flag and the shared callback, then caches it by
 * position so later calls return the same instance. getItemPosition reports every page as changed,
 * so a data change makes the pager drop and re-add its pages, which then come back from the cache.
 * setItemStyle and setSelected color the tab labels using each entry's configured colors or fixed
 * fallback colors.
 */
package com.velnevik.icolleague2.cmp.message.adapter;

import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.velnevik.icolleague2.FragmentCallback;
import com.velnevik.icolleague2.base.BaseFragment;
import com.velnevik.icolleague2.message.R;
import com.velnevik.icolleague2.utils.initdata.MenuItemNav;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 会话列表的Pager
 */
public class ChatRoomPagerAdapter extends FragmentStatePagerAdapter {
    /**
     * Keyed by page position as a string, e.g. position 2 is stored under "2"; exposed through
     * getFragments.
     */
    private Map<String, BaseFragment> fragments = new HashMap<>();
    /**
     * 集合，存放MenuItemNav实体的集合
     */
    public List<MenuItemNav> mItems = new ArrayList<>();
    /**
     * Tab views that setSelected styles, matched to mItems by index.
     */
    private List<View> listView = new ArrayList<>();
    private int defaultIndex = 0;
    private FragmentCallback fragmentCallback;
    /**
     * Passed to every created fragment as its IS_CHOOSE argument.
     */
    private boolean isChoose = false;

    public ChatRoomPagerAdapter(FragmentManager fm, List<MenuItemNav> items, FragmentCallback fragmentCallback, boolean isChoose) {
        super(fm);
        this.fragmentCallback = fragmentCallback;
        // A null list becomes an empty one so getCount returns 0 instead of throwing.
        if (items == null) {
            this.mItems = new ArrayList<>();
        } else {
            this.mItems = items;
        }
        this.isChoose = isChoose;
    }

    public Map<String, BaseFragment> getFragments() {
        return fragments;
    }

    public int getDefaultIndex() {
        return defaultIndex;
    }


    /**
     * 获取到Fragment，实现会话列表
     */
    @Override
    public Fragment getItem(int position) {
        BaseFragment fragment;
        // A fragment already cached for this position is returned as is, so its arguments and
        // callback are not set again.
        if (null != fragments.get(String.valueOf(position))) {
            fragment = fragments.get(String.valueOf(position));
        } else {
            MenuItemNav menuItemNav = mItems.get(position);
            String idItem = menuItemNav.id;
            // Used when the entry has no id; unknown ids also fall back to the recent-chat
            // fragment, and both "businessNo" and "officeAccount" map to the same business
            // fragment class.
            String className = "com.velnevik.icolleague2.cmp.message.fragment.RecentChatFragment";
            if (idItem != null) {
                switch (menuItemNav.id) {
                    case "recent":
                        className = "com.velnevik.icolleague2.cmp.message.fragment.RecentChatFragment";

                        break;
                    case "discuss":
                        className = "com.velnevik.icolleague2.cmp.message.fragment.DiscussionChatFragment";

                        break;
                    case "group":
                        className = "com.velnevik.icolleague2.cmp.message.fragment.NormalGroupChatFragment";

                        break;
                    case "businessNo":
                        className = "com.velnevik.icolleague2.cmp.message.fragment.BusinessNumFragment";
                        break;
                    case "officeAccount":
                        className = "com.velnevik.icolleague2.cmp.message.fragment.BusinessNumFragment";
                        break;
                    default:
                        className = "com.velnevik.icolleague2.cmp.message.fragment.RecentChatFragment";
                        break;
                }
            }
            // createFragment returns null when the class cannot be loaded or instantiated.
            fragment = createFragment(className);
            Bundle args = new Bundle();
            args.putString("title", menuItemNav.title);
            args.putBoolean("IS_CHOOSE", isChoose);
            fragment.setArguments(args);
            fragment.setFragmentCallback(fragmentCallback);
            // The fragment is cached only after its arguments and callback are set, so cached
            // instances are always fully configured.
            fragments.put(String.valueOf(position), fragment);
        }
        return fragment;
    }

    @Override
    public int getItemPosition(Object object) {
        // POSITION_NONE makes the pager treat every page as removed on notifyDataSetChanged and
        // instantiate it again; getItem then hands back the cached fragment for that position.
        return POSITION_NONE;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        // The cast relies on getItem producing only BaseFragment instances, which the fragments
        // map guarantees.
        BaseFragment fragment = (BaseFragment) super.instantiateItem(container,
                position);
        return fragment;
    }

    @Override
    public int getCount() {
        return mItems.size();
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return null;
    }

    /**
     * The target class needs an accessible no-argument constructor; each of the three reflection
     * failures is printed and null is returned.
     */
    private BaseFragment createFragment(String className) {
        try {
            Class<?> clazz = Class.forName(className);
            return (BaseFragment) clazz.newInstance();
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        } catch (InstantiationException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Sets the label to the entry's title and colors it. The entry's own colors are used only when
     * both the normal and the selected color are non-empty; otherwise two fixed fallback colors
     * apply. A malformed color string makes Color.parseColor throw, and the catch leaves the text
     * set but the color unchanged.
     */
    public void setItemStyle(View contentView, boolean isSelect, int position) {
        try {
            TextView textView = (TextView) contentView.findViewById(R.id.textView);
            textView.setText(mItems.get(position).title);
            // 设置默认字体颜色
            if (!TextUtils.isEmpty(mItems.get(position).textNorColor) && !TextUtils.isEmpty(mItems.get(position).textSelColor)) {
                if (isSelect) {
                    textView.setTextColor(Color.parseColor(mItems.get(position).textSelColor));
                } else {
                    textView.setTextColor(Color.parseColor(mItems.get(position).textNorColor));
                }
            } else {
                // 直接采用我们的默认颜色
                if (isSelect) {
                    textView.setTextColor(Color.parseColor("#339ffb"));
                } else {
                    textView.setTextColor(Color.parseColor("#535353"));
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Styles every tab view, marking the one at index as selected and the rest as normal; an index
     * outside the range leaves all tabs in the normal style.
     */
    public void setSelected(int index) {
        try {
            int len = listView.size();
            for (int i = 0; i < len; i++) {
                View localView = listView.get(i);
                if (i == index) {
                    this.setItemStyle(localView, true, i);
                } else {
                    setItemStyle(localView, false, i);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
