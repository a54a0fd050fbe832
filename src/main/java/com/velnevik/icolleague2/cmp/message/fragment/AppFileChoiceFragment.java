/*
 * Hosts a pager of file-list pages under a styled tab strip, with the pages supplied by
 * FilePagerAdapter. onCreate stores the optional "fromType" argument, which onCreateView later
 * hands to the adapter, so the argument has to be set before the fragment is added. onCreateView
 * binds the pager and the strip first and only then wires them together in initData, which reads
 * both.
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

/**
 * 类描述：应用内文件
 */
public class AppFileChoiceFragment  extends Fragment {
    private String fromType;
    private PagerSlidingTabStrip tabs;
    private CustomViewPager viewPager;
    private FilePagerAdapter mFilePagerAdapter;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            fromType = getArguments().getString("fromType");
        }
    }
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_file_choice, container, false);
        findViews(view);
        initData();
        return view;
    }
    private void findViews(View view){
        this.viewPager = (CustomViewPager) view.findViewById(R.id.viewpager);
        this.tabs = (PagerSlidingTabStrip) view.findViewById(R.id.sliding_tabs);
    }
    private void initData(){
        // The child fragment manager ties any page fragments the adapter adds to this fragment's
        // lifecycle rather than the activity's.
        FragmentManager fm = getChildFragmentManager();
        mFilePagerAdapter = new FilePagerAdapter(getActivity(), fm,fromType);
        viewPager.setAdapter(mFilePagerAdapter);
        // The strip is attached only after the pager has its adapter, so there are pages to build
        // tabs from.
        tabs.setViewPager(viewPager);
        tabs.setTabBackground(R.drawable.trip_background_tab);
        tabs.setShouldExpand(true);
        tabs.setTextSize(DisplayUtil.dip2px(getActivity(), 15));
        tabs.setUnderlineHeight(0);
        tabs.setIndicatorHeight(0);
        // 设置文字颜色
        tabs.setTextColor(getResources().getColor(R.color.light_black_Color));
        tabs.setTabBackground(R.color.transparent);
        tabs.setSelectedTextColorResource(R.color.blue_Color);
        tabs.setScanScroll(true);
    }
}
