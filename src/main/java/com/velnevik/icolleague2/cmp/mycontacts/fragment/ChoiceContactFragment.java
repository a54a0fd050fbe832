/*
 * Hosts a tabbed pager of contact pages used for choosing contacts. It builds a
 * ContactPagerAdapter on the child fragment manager, binds it to a sliding tab strip and relays
 * operations from the child pages to its own mFragmentCallback. Selecting a page marks that child
 * fragment current and all others not current. Any scroll schedules changeRefreshData on every
 * child after a delay. The search box opens SearchContactsActivity in choice mode. onViewCreated
 * must find the views before initData and initListener use them.
 */
package com.velnevik.icolleague2.cmp.mycontacts.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.FragmentManager;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.velnevik.icolleague2.FragmentCallback;
import com.velnevik.icolleague2.base.BaseFragment;
import com.velnevik.icolleague2.cmp.mycontacts.R;
import com.velnevik.icolleague2.cmp.mycontacts.activity.SearchContactsActivity;
import com.velnevik.icolleague2.cmp.mycontacts.adapter.ContactPagerAdapter;
import com.velnevik.icolleague2.utils.DisplayUtil;
import com.velnevik.icolleague2.utils.context.ICContext;
import com.velnevik.icolleague2.view.CustomViewPager;
import com.velnevik.icolleague2.view.PagerSlidingTabStrip2;

import java.util.Map;
import java.util.Set;

public class ChoiceContactFragment extends BaseContactFragment {

    private TextView searchTv;
    private CustomViewPager viewPager;
    private PagerSlidingTabStrip2 tabLayout;
    private ContactPagerAdapter contactPagerAdapter;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated with no parent, so the root's layout parameters are not resolved against
        // container.
        return inflater.inflate(R.layout.fragment_contact, null);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        findViews(view);
        initData();
        initListener();
    }

    private void initListener() {
        // The tag depends on mode: 35 gets the choice tag, 37 and 38 share the transfer tag, and
        // every other mode gets the generic one.
        switch (mode) {
            case 35: {
                searchTv.setTag("clickaction_contactsChoiceSearchAction");
                break;
            }
            case 37:
            case 38:{
                searchTv.setTag("clickaction_contactsTransferSearchAction");
                break;
            }
            default:{
                searchTv.setTag("clickaction_contactsSearchAction");
                break;
            }
        }

        searchTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(ChoiceContactFragment.this.getActivity(), SearchContactsActivity.class);
                // Mode 35 is sent whatever this fragment's own mode is. Because
                // startActivityForResult is called on the activity, the result with request code
                // 12 is delivered to the activity, not to this fragment.
                intent.putExtra("Mode", 35);//选择模式
                ChoiceContactFragment.this.getActivity().startActivityForResult(intent, 12);
                ChoiceContactFragment.this.getActivity().overridePendingTransition(R.anim.activity_face_in_anim, 0);
            }
        });
    }

    private void findViews(View convertView) {
        // The header bar is hidden before the remaining views are looked up.
        closeHeadView(convertView);
        searchTv=(TextView)convertView.findViewById(R.id.search_tv);
        viewPager = (CustomViewPager) convertView.findViewById(R.id.viewpager);
        tabLayout = (PagerSlidingTabStrip2) convertView.findViewById(R.id.sliding_tabs);
    }

    private void initData(){
        FragmentManager fm = getChildFragmentManager();
        // Built with the application-wide Android context from ICContext rather than this
        // fragment's activity, and with the child fragment manager so the pages are nested in this
        // fragment.
        contactPagerAdapter = new ContactPagerAdapter( fm, ICContext.getInstance().getAndroidContext(), isChoose,mode);
        contactPagerAdapter.setFragmentCallback(fragmentCallback);
        viewPager.setScanScroll(true);
        viewPager.setAdapter(contactPagerAdapter);
        // The off-screen limit equals the page count, so no page is destroyed for being off-screen
        // and every page can receive the state calls below.
        viewPager.setOffscreenPageLimit(contactPagerAdapter.getCount());

        //设置页签item布局样式资源id
        tabLayout.setItemResId(R.layout.contact_pager_sliding_tab_item);
        tabLayout.setmItems(contactPagerAdapter.mItems);

        //适应宽度
        tabLayout.setShouldExpand(true);
        // shouldExpand is set before the pager is attached. The delayed measurement below may
        // reset it.
        tabLayout.setViewPager(viewPager);

        tabLayout.setCurrentItem(contactPagerAdapter.getDefaultIndex());
        // onPageScrolled fires many times during one swipe, and each call posts its own delayed
        // refresh of every child page.
        tabLayout.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                setFragmentChangeFinish();
            }

            @Override
            public void onPageSelected(int position) {
                setFragmentState(position);
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });


        //主动算一次页签宽度
        tabLayout.postDelayed(new Runnable() {
            @Override
            public void run() {
                try {
                    // Runs 100 ms after setup so the tabs are laid out and report real widths.
                    // Example with a 1080 px screen: tabs 200, 300 and 250 wide give a sum of 750
                    // < 1080 and a product of 300 × 3 = 900 ≤ 1080, so the tabs stop expanding.
                    // Tabs 200, 400 and 250 give a sum of 850 but 400 × 3 = 1200 > 1080, so the
                    // spare 230 px becomes 230 / (3 × 2) = 38, which is passed to updateTabStyles.
                    int width = DisplayUtil.getWidthPixel(getActivity());
                    int sumTitle = 0;
                    int maxTitle = 0;
                    if (tabLayout.tabsContainer != null) {
                        for (int i = 0; i < tabLayout.tabsContainer.getChildCount(); i++) {
                            View v = tabLayout.tabsContainer.getChildAt(i);
                            if (maxTitle < v.getWidth()) {
                                maxTitle = v.getWidth();
                            }
                            sumTitle += v.getWidth();
                        }
                        //如果标题小则适应内容
                        if (sumTitle < width) {
                            //判断最大页签宽度 * 分页数
                            if (maxTitle * tabLayout.tabsContainer.getChildCount() > width) {
                                int r = width - sumTitle;
                                tabLayout.updateTabStyles(r / (tabLayout.tabsContainer.getChildCount() * 2));
                            } else {

                                tabLayout.setShouldExpand(false);
                            }
                        } else {
                            tabLayout.setShouldExpand(true);
                        }

                    }
                } catch (Exception e) {
                    // Any exception during measuring is only printed, and the tab strip keeps the
                    // styles set above.
                    e.printStackTrace();
                }


            }
        }, 100);
    }

    /**
     * Relays each child page's operation unchanged to mFragmentCallback when one is set. The
     * adapter is given this relay, so the callback can be set or replaced after the pages are
     * built.
     */
    private FragmentCallback fragmentCallback = new FragmentCallback() {
        @Override
        public void onFragmentOperate(String fragmentLabel, Object param) {
            if(mFragmentCallback != null){
                mFragmentCallback.onFragmentOperate(fragmentLabel,param);
            }
        }
    };

    private void setFragmentState(int position) {
        try {
            // Fragment map keys are page positions as strings, so position 2 looks up "2". If the
            // map is missing or empty, the adapter is rebuilt through initData instead.
            if (contactPagerAdapter != null && contactPagerAdapter.getFragments() != null && contactPagerAdapter.getFragments().size() != 0) {

                //设置选中
                contactPagerAdapter.setSelected(position);
                Map<String, BaseFragment> fragments = contactPagerAdapter.getFragments();
                //设置焦点
                BaseFragment fragment = fragments.get(""+position);
                // If no fragment is stored for this position, the result is null. The exception
                // that follows is caught below and the other fragments keep their current flags.
                fragment.setIsCurrentFragment(true);
                //取消其他焦点
                Set<String> stringSet = fragments.keySet();
                for(String key: stringSet){
                    if(!TextUtils.equals(key,""+position)){
                        BaseFragment baseFragment = fragments.get(key);
                        baseFragment.setIsCurrentFragment(false);
                    }
                }
            } else {
                initData();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void setFragmentChangeFinish() {
        // A new Handler per call, bound to the calling thread's looper, which is the UI thread for
        // pager callbacks.
        Handler mHandler = new Handler();
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                try {
                    Map<String, BaseFragment> fragments = contactPagerAdapter.getFragments();
                    Set<String> stringSet = fragments.keySet();
                    for(String key: stringSet){
                        BaseFragment baseFragment = fragments.get(key);
                        // For CommContactFragment this dismisses the index letter dialog left open
                        // by the previous page.
                        baseFragment.changeRefreshData();
                    }
                }catch (Exception e){
                    e.printStackTrace();
                }

            }
        },100);
    }

    private void closeHeadView(View view) {
        view.findViewById(R.id.header_bar_root).setVisibility(View.GONE);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Views and adapter are released so the fragment keeps no references to them after
        // destruction.
        searchTv = null;
        tabLayout = null;
        viewPager = null;
        contactPagerAdapter = null;
    }
}
