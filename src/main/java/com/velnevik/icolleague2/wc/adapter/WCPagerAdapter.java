/*
 * Supplies ViewPager pages from a list of menu entries. getItem maps each entry's id to one of two
 * fragment classes, creates it by reflection, passes the id, title and callback, and caches it by
 * position. Because getItemPosition returns POSITION_NONE, notifyDataSetChanged makes the pager
 * re-request every page, and getItem then hands back the cached fragments. setFragmentCallback has
 * to be called before a page is first created, since the callback is attached only at creation.
 */
package com.velnevik.icolleague2.wc.adapter;

import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.text.TextUtils;
import android.view.ViewGroup;

import com.velnevik.icolleague2.FragmentCallback;
import com.velnevik.icolleague2.utils.initdata.MenuItemNav;
import com.velnevik.icolleague2.wc.fragment.WCBaseFragment;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class WCPagerAdapter extends FragmentStatePagerAdapter {
    /**
     * Fixed from model.size() in the constructor, so later changes to the model list do not change
     * the page count.
     */
    private int PAGE_COUNT;

    public List<MenuItemNav> model = new ArrayList<MenuItemNav>();

    /**
     * Keyed by the position as a string, for example "0", "1", and filled lazily by getItem.
     */
    private Map<String, WCBaseFragment> fragments = new HashMap<String, WCBaseFragment>();
    private FragmentCallback fragmentCallback;

    public Map<String, WCBaseFragment> getFragments() {
        return fragments;
    }

    public void setFragmentCallback(FragmentCallback fragmentCallback) {
        this.fragmentCallback = fragmentCallback;
    }

    public WCPagerAdapter(FragmentManager fm, List<MenuItemNav> model) {
        super(fm);
        this.model = model;
        // model must not be null here, because its size is read at once.
        PAGE_COUNT = model.size();
    }

    public WCBaseFragment getItem(int position) {
        WCBaseFragment fragment = null;
        // A cached fragment is returned as it is, so its arguments and callback stay as they were
        // when it was created.
        if (fragments.get("" + position) != null) {
            fragment = fragments.get("" + position);
        } else {
            String fragmentId = model.get(position).id;
            String fragmentName = "";
            // Only these two ids map to a class. Any other id leaves the name empty, and createFragment
            // then returns null.
            switch (fragmentId) {
                case "wc_hot_writer":
                    fragmentName = "com.velnevik.icolleague2.wc.fragment.WCHotWriterFragment";
                    break;
                case "wc_hot_msg":
                    fragmentName = "com.velnevik.icolleague2.wc.fragment.WCHotMsgFragment";
                    break;
                default:
                    break;
            }

            fragment = this.createFragment(fragmentName);
            Bundle bundle = new Bundle();
            // The fragment reads its id under "fragmentId", and "title" is added only when the
            // entry has a non-empty title.
            bundle.putString("fragmentId", model.get(position).id);
            if (!TextUtils.isEmpty(model.get(position).title)) {
                bundle.putString("title", model.get(position).title);
            }
            fragment.setArguments(bundle);
            fragment.setFragmentCallback(fragmentCallback);
            fragments.put("" + position, fragment);
        }
        return fragment;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        Object obj = super.instantiateItem(container, position);
        return (WCBaseFragment) obj;
    }

    @Override
    public int getCount() {
        return PAGE_COUNT;
    }


    @Override
    public CharSequence getPageTitle(int position) {
        // A missing model or entry yields the position as text, for example "2" for the third
        // page.
        if (model == null || model.get(position) == null) {
            return "" + position;
        } else {
            return model.get(position).title;
        }
    }

    /**
     * The class needs an accessible no-argument constructor. If the class cannot be found or
     * constructed, the exception is printed and null is returned.
     */
    private WCBaseFragment createFragment(String className) {
        WCBaseFragment fragment = null;
        try {
            Class fragmentClass = Class.forName(className);
            fragment = (WCBaseFragment) fragmentClass.newInstance();
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        } catch (InstantiationException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        }
        return fragment;
    }

    /**
     * Returns the index of the first entry whose id matches. No match gives 0, the same value as a
     * match on the first page.
     */
    public int getCurrentIndexById(String id) {
        if (model != null) {
            for (int i = 0; i < model.size(); i++) {
                if (TextUtils.equals(model.get(i).id, id)) {
                    return i;
                }
            }
        }
        return 0;
    }

    /**
     * Returns the first entry marked defaultShow, or 0 when none is marked.
     */
    public int getDefaultIndex() {
        if (model != null) {
            for (int i = 0; i < model.size(); i++) {
                if (model.get(i).defaultShow) {
                    return i;
                }
            }
        }
        return 0;
    }

    @Override
    public int getItemPosition(Object object) {
        return POSITION_NONE;
    }
}
