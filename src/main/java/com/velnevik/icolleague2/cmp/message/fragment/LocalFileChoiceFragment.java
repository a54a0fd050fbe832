/*
 * Hosts the local-file chooser as a tabbed pager. onCreateView inflates the layout and binds the
 * pager and tab strip. initData then gives the pager a FilePagerAdapter built with the "local"
 * type, links the tab strip to the pager, and styles the tabs.
 */
package com.velnevik.icolleague2.cmp.message.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.velnevik.icolleague2.cmp.message.adapter.FilePagerAdapter;
import com.velnevik.icolleague2.message.R;
import com.velnevik.icolleague2.utils.DisplayUtil;
import com.velnevik.icolleague2.view.CustomViewPager;
import com.velnevik.icolleague2.view.PagerSlidingTabStrip;

public class LocalFileChoiceFragment extends Fragment{
    private FilePagerAdapter mFilePagerAdapter;
    private CustomViewPager viewPager;
    private PagerSlidingTabStrip tabs;
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView=inflater.inflate(R.layout.fragment_file_choice, container, false);
        findViews(rootView);
        initData();
        return rootView;
    }

    private void findViews(View view){
        viewPager = (CustomViewPager) view.findViewById(R.id.viewpager);
        tabs = (PagerSlidingTabStrip) view.findViewById(R.id.sliding_tabs);
    }

    private void initData(){
        // The child fragment manager ties the pager's page fragments to this fragment's lifecycle
        // rather than the activity's.
        FragmentManager fm = getChildFragmentManager();
        // "local" is the type string the adapter receives for its pages, matching the value
        // FileListFragment compares fromType against.
        mFilePagerAdapter = new FilePagerAdapter(getActivity(), fm ,"local");
        viewPager.setAdapter(mFilePagerAdapter);
        // Keeps up to three pages on each side of the current one alive while swiping.
        viewPager.setOffscreenPageLimit(3);
        tabs.setViewPager(viewPager);

        tabs.setTabBackground(R.drawable.trip_background_tab);
        tabs.setShouldExpand(true);
        // The size passed is whatever DisplayUtil.dip2px returns for 15 in the current activity.
        tabs.setTextSize(DisplayUtil.dip2px(getActivity(), 15));
        tabs.setUnderlineHeight(0);
        tabs.setIndicatorHeight(0);
        tabs.setTextColor(getResources().getColor(R.color.light_black_Color));

        // This tab background is set after the drawable applied above, together with a
        // selected-tab text colour.
        tabs.setTabBackground(R.color.transparent);
        tabs.setSelectedTextColorResource(R.color.blue_Color);

        tabs.setScanScroll(true);
    }

}
