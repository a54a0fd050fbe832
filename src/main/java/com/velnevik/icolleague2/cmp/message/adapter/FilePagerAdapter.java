/*
 * Supplies the tabs of a file browser pager, with one FileListFragment per tab. The constructor
 * fixes five tab titles whose order depends on whether fromType equals "local". getItem maps each
 * tab's title back to a file-type key and hands it, together with fromType, to the fragment as
 * arguments. Fragments are created once per position and kept in a map.
 */
package com.velnevik.icolleague2.cmp.message.adapter;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.text.TextUtils;
import android.view.ViewGroup;

import com.velnevik.icolleague2.cmp.message.fragment.FileListFragment;
import com.velnevik.icolleague2.message.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class FilePagerAdapter extends FragmentStatePagerAdapter {
    private Context context;
    private String fromType;
    /**
     * Cache of created fragments, keyed by the position as a string such as "2"; entries are added
     * in getItem and never removed here.
     */
    private Map<String, FileListFragment> fragments = new HashMap<>();
    private List<String> mTitles;

    public FilePagerAdapter(Context context, FragmentManager fm, String fromType) {
        super(fm);
        this.context = context;

        mTitles = new ArrayList<String>();

        // Local mode lists audio-video first and adds an application tab. Any other fromType,
        // including null, gets an all tab first and puts audio-video fourth.
        if (TextUtils.equals(fromType, "local")) {
            mTitles.add(context.getString(R.string.base_label_av));
            mTitles.add(context.getString(R.string.base_label_document));
            mTitles.add(context.getString(R.string.base_label_image));
            mTitles.add(context.getString(R.string.base_label_application));
            mTitles.add(context.getString(R.string.base_label_other));
        } else {
            mTitles.add(context.getString(R.string.base_label_all));
            mTitles.add(context.getString(R.string.base_label_document));
            mTitles.add(context.getString(R.string.base_label_image));
            mTitles.add(context.getString(R.string.base_label_av));
            mTitles.add(context.getString(R.string.base_label_other));
        }

        this.fromType = fromType;
    }

    @Override
    public Fragment getItem(int position) {
        FileListFragment fragment;
        if (fragments.get(position + "") != null) {
            fragment = fragments.get(position + "");
        } else {
            String type = "all";

            // The type is chosen by comparing the tab title with the same localized strings used
            // to build mTitles, falling back to "all" if none match. For example, position 3 is
            // the application tab in local mode and yields "apk", but in the other mode it is the
            // audio-video tab and yields "video".
            if (TextUtils.equals(mTitles.get(position), context.getString(R.string.base_label_all))) {
                type = "all";
            } else if (TextUtils.equals(mTitles.get(position), context.getString(R.string.base_label_document))) {
                type = "file";
            } else if (TextUtils.equals(mTitles.get(position), context.getString(R.string.base_label_image))) {
                type = "image";
            } else if (TextUtils.equals(mTitles.get(position), context.getString(R.string.base_label_av))) {
                type = "video";
            } else if (TextUtils.equals(mTitles.get(position), context.getString(R.string.base_label_application))) {
                type = "apk";
            } else if (TextUtils.equals(mTitles.get(position), context.getString(R.string.base_label_other))) {
                type = "other";
            }

            Bundle args = new Bundle();
            args.putString("fileType", type);
            args.putString("fromType", fromType);
            fragment = new FileListFragment();
            fragment.setArguments(args);
            fragments.put(position + "", fragment);
        }

        return fragment;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        return super.instantiateItem(container, position);
    }

    @Override
    public int getCount() {
        return mTitles.size();
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return mTitles.get(position);
    }

    /**
     * POSITION_NONE makes the pager treat every page as removed on notifyDataSetChanged and ask
     * getItem again, which then returns the cached fragment for that position.
     */
    @Override
    public int getItemPosition(Object object) {
        return POSITION_NONE;
    }
}
