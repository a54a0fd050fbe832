/*
 * Presents contacts as swipeable tabs under an optional header bar. It inflates the layout, then
 * either hides the header (choose mode) or builds its title, logo, back button and more-menu from
 * the fragment arguments. It then wires a ContactPagerAdapter whose child fragments sit in a map
 * keyed by the position as a string. Selecting a page marks one child as current, and scrolling
 * schedules a refresh on every child. Show/hide changes pass the current flag to the visible
 * child. Child events come back through fragmentCallback and are forwarded, or open a detail or
 * chat screen.
 */
package com.velnevik.icolleague2.cmp.mycontacts.fragment;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.velnevik.icolleague2.FragmentCallback;
import com.velnevik.icolleague2.actionlog.util.ICActionLogUtil;
import com.velnevik.icolleague2.base.BaseFragment;
import com.velnevik.icolleague2.baseutil.ICViewUtil;
import com.velnevik.icolleague2.cmp.mycontacts.R;
import com.velnevik.icolleague2.cmp.mycontacts.activity.ContactsDetailActivity;
import com.velnevik.icolleague2.cmp.mycontacts.activity.SearchContactsActivity;
import com.velnevik.icolleague2.cmp.mycontacts.adapter.ContactPagerAdapter;
import com.velnevik.icolleague2.cmp.mycontacts.view.ContactMainPopuwindow;
import com.velnevik.icolleague2.utils.AppManagerUtil;
import com.velnevik.icolleague2.utils.CacheUtil;
import com.velnevik.icolleague2.utils.DisplayUtil;
import com.velnevik.icolleague2.utils.cmp.mycontacts.ContactVo;
import com.velnevik.icolleague2.utils.context.ICContext;
import com.velnevik.icolleague2.utils.initdata.MoreMenuItemBean;
import com.velnevik.icolleague2.utils.initdata.ParseXmlFile;
import com.velnevik.icolleague2.view.CustomViewPager;
import com.velnevik.icolleague2.view.PagerSlidingTabStrip2;

import java.util.List;
import java.util.Map;
import java.util.Set;

public class ContactFragment extends BaseContactFragment {

    /**
     * Root of the inflated layout; the status bar, the watermark and initAdvertisingView use it,
     * and the last casts it to RelativeLayout.
     */
    private View mRootView;
	private TextView mRightTv;
	private TextView searchTv;
	private PagerSlidingTabStrip2 tabLayout;
	private CustomViewPager viewPager;
	/**
	 * Holds the page fragments map, keyed "0", "1" and so on; onDestroy sets it to null, so
	 * delayed work that reads it can fail and relies on its catch blocks.
	 */
	private ContactPagerAdapter contactPagerAdapter;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}


	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,Bundle savedInstanceState) {
        // Passing a null root means layout params declared on the XML root are not resolved
        // against the container.
        return inflater.inflate(R.layout.fragment_contact, null, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Order matters: initData needs viewPager, tabLayout and mRootView from findViews, and
        // initListener needs searchTv.
        findViews(view);
        initData();
        initListener();
    }

    private void initListener() {
        // The tag string depends on the inherited mode only in choose mode: 35 gives the choice
        // key, 37 or 38 the transfer key, any other mode the default key; outside choose mode it
        // is always the default key.
        if(isChoose){
            switch (mode) {
                case 35:
                    searchTv.setTag("clickaction_contactsChoiceSearchAction");
                    break;
                case 37:
                case 38:
                    searchTv.setTag("clickaction_contactsTransferSearchAction");
                    break;
                default:
                    searchTv.setTag("clickaction_contactsSearchAction");
                    break;
            }
        }else{
            searchTv.setTag("clickaction_contactsSearchAction");
        }
        searchTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getActivity(), SearchContactsActivity.class);
                // In choose mode the search screen is started for result with request code 12
                // through the host activity, so the result goes to that activity's
                // onActivityResult, not this fragment's.
                if(isChoose){
                    intent.putExtra("Mode", 35);
                    ContactFragment.this.getActivity().startActivityForResult(intent,12);
                }else {
                    ContactFragment.this.getActivity().startActivity(intent);
                }
                ContactFragment.this.getActivity().overridePendingTransition(R.anim.activity_face_in_anim,0);
            }
        });
    }

    private void findViews(View view) {
        // In choose mode the whole header bar is hidden and intHeadView never runs, so mRightTv
        // stays null.
        if (isChoose) {
            closeHeadView(view);
        } else {
            intHeadView(view);
        }
        mRootView = view.findViewById(R.id.contact_main_root_view);
        searchTv = (TextView) view.findViewById(R.id.search_tv);
        viewPager = (CustomViewPager) view.findViewById(R.id.viewpager);
        tabLayout = (PagerSlidingTabStrip2) view.findViewById(R.id.sliding_tabs);
    }

    private void initData(){

        contactPagerAdapter = new ContactPagerAdapter(getChildFragmentManager(), ICContext.getInstance().getAndroidContext(),isChoose,mode);
        contactPagerAdapter.setFragmentCallback(fragmentCallback);
        viewPager.setScanScroll(true);
        viewPager.setAdapter(contactPagerAdapter);
        // The off-screen limit equals the page count, so every page stays alive when swiped away
        // instead of being destroyed.
        viewPager.setOffscreenPageLimit(contactPagerAdapter.getCount());
        tabLayout.setItemResId(R.layout.contact_pager_sliding_tab_item);
        tabLayout.setmItems(contactPagerAdapter.mItems);
        tabLayout.setShouldExpand(true);
        tabLayout.setViewPager(viewPager);
        tabLayout.setCurrentItem(contactPagerAdapter.getDefaultIndex());
        tabLayout.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

            @Override
            public void onPageScrollStateChanged(int arg0) {

            }

            @Override
            public void onPageScrolled(int arg0, float arg1, int arg2) {
                // onPageScrolled fires many times during one swipe, and each call posts its own
                // delayed refresh, so one swipe can run changeRefreshData repeatedly on every
                // child.
                setFragmentChangeFinish();
            }

            @Override
            public void onPageSelected(int arg0) {
                setFragmentState(arg0);
            }

        });

        try {
            // Colours come from the first tab item: textNorColor for the underline, textSelColor
            // for the indicator. Color.parseColor throws on a malformed string; the catch then
            // skips the remaining setters and the strip keeps its defaults.
            if(contactPagerAdapter.mItems != null && contactPagerAdapter.mItems.size() != 0){
                tabLayout.setUnderlineColor(Color.parseColor(contactPagerAdapter.mItems.get(0).textNorColor));
                tabLayout.setIndicatorColor(Color.parseColor(contactPagerAdapter.mItems.get(0).textSelColor));
                tabLayout.setUnderlineHeight(1);
                tabLayout.setIndicatorHeight(DisplayUtil.dip2px(activity, 2));
            }
        }catch (Exception e){
            e.printStackTrace();
        }
        // Once the tabs are laid out, decide whether to spread them across the screen width
        tabLayout.postDelayed(new Runnable() {
            @Override
            public void run() {
                try {
                    final int screenWidth = DisplayUtil.getWidthPixel(getActivity());
                    if(tabLayout.tabsContainer != null){
                        int contentWidth = 0;
                        int maxItemWidth = 0;
                        for (int i = 0; i < tabLayout.tabsContainer.getChildCount(); i++) {
                            View view = tabLayout.tabsContainer.getChildAt(i);
                            if(maxItemWidth < view.getWidth()){
                                maxItemWidth = view.getWidth();
                            }
                            contentWidth = contentWidth + view.getWidth();
                        }
                        if(contentWidth < screenWidth){
                            if(maxItemWidth * tabLayout.tabsContainer.getChildCount() > screenWidth){
                                int space = (screenWidth - contentWidth)/(2*tabLayout.tabsContainer.getChildCount());
                                tabLayout.updateTabStyles(space);
                            }else{
                                tabLayout.setShouldExpand(false);
                            }
                        }else{
                            tabLayout.setShouldExpand(true);
                        }
                    }
                }catch (Exception e){
                    e.printStackTrace();
                }

            }
        },100);
        // The watermark is drawn only when the EMM_OPEN meta-data is true, the controller exists
        // and the inherited showWaterMark is set; onHiddenChanged repeats this check when the
        // fragment is shown again.
        if(mRootView != null && AppManagerUtil.getBooleanMetaDataByKey(getActivity(), "EMM_OPEN")){
            if(ICContext.getInstance().getEMMICAppStoreController() != null && showWaterMark) {
                ICContext.getInstance().getEMMICAppStoreController().createWatermark(getActivity(), mRootView);
            }
        }
    }

    private void setFragmentState(int arg0) {
        try{
            // With no adapter or an empty fragments map, it rebuilds everything through initData
            // and returns without marking any page. That creates a new adapter and registers the
            // listeners again.
            if(contactPagerAdapter == null || contactPagerAdapter.getFragments() == null || contactPagerAdapter.getFragments().size() == 0){
                initData();
                return;
            }
            contactPagerAdapter.setSelected(arg0);
            Map<String, BaseFragment> fragments = contactPagerAdapter.getFragments();
            // The lookup uses the position as a string, so page 2 reads key "2"; a missing entry
            // yields null, and the resulting exception is caught, which skips the loop below.
            BaseFragment baseFragment = fragments.get(arg0+"");
            baseFragment.setIsCurrentFragment(true);
            // After this loop only the selected fragment has its current flag set to true; every
            // other entry is set to false.
            for(String key : fragments.keySet()) {
                if(!TextUtils.equals(key,arg0+"")){
                    fragments.get(key).setIsCurrentFragment(false);
                }
            }
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    private void setFragmentChangeFinish(){
        // The Handler binds to the calling thread's looper, which is the UI thread for pager
        // callbacks. If the adapter was nulled before the 100 ms elapse, the exception is caught
        // and nothing refreshes.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                try{
                    Map<String, BaseFragment> fragments = contactPagerAdapter.getFragments();
                    Set<String> keys = fragments.keySet();
                    for(String key : keys) {
                        fragments.get(key).changeRefreshData();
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

	private void intHeadView(View view){
        TextView tvTitle = (TextView) view.findViewById(R.id.header_bar_tv_title);
        ImageView leftLogo = (ImageView) view.findViewById(R.id.header_bar_left_logo);
        try{
            // Null arguments throw here, and the outer catch only sets the default title text,
            // leaving the logo and title visibility as they were in the layout.
            String title = getArguments().getString("title");
            if(TextUtils.isEmpty(title)){
                title = getString(R.string.contacts_title_main);
            }
            String leftLogoIcon = getArguments().getString("leftLogoIcon");
            int imgId = 0;
            try{
                // getIdentifier returns 0 when no drawable of that name exists, so an unknown or
                // absent leftLogoIcon falls through to showing the text title.
                imgId = getContext().getResources().getIdentifier(getContext().getPackageName()+":drawable/"+leftLogoIcon,null,null);
            }catch (Exception e){

            }
            if(imgId > 0){
                tvTitle.setVisibility(View.GONE);
                leftLogo.setVisibility(View.VISIBLE);
                leftLogo.setImageResource(imgId);
            }else{
                leftLogo.setVisibility(View.GONE);
                tvTitle.setVisibility(View.VISIBLE);
                tvTitle.setText(title);
            }
        }catch (Exception e){
            tvTitle.setText(R.string.contacts_title_main);
        }
        // A position of "left" pins the title to the left with a 12 dp margin and shows no back
        // button; any other value centres it and shows back only when the inherited hasBack is
        // set.
        if(TextUtils.equals(getArguments().getString("position"),"left")){
            RelativeLayout headBarTitleLayout = (RelativeLayout) view.findViewById(R.id.header_bar_title_layout);
            RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) headBarTitleLayout.getLayoutParams();
            layoutParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
            layoutParams.setMargins(DisplayUtil.dip2px(getActivity(),12),0,0,0);
            headBarTitleLayout.setLayoutParams(layoutParams);
        }else{
            TextView tvBack = (TextView)view.findViewById(R.id.header_bar_tv_back) ;
            if(hasBack){
                tvBack.setVisibility(View.VISIBLE);
                tvBack.setOnClickListener(new View.OnClickListener(){
                    @Override
                    public void onClick(View v) {
                        getActivity().finish();
                    }
                });
            }
            RelativeLayout headBarTitleLayout = (RelativeLayout) view.findViewById(R.id.header_bar_title_layout);
            RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) headBarTitleLayout.getLayoutParams();
            layoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);
            headBarTitleLayout.setLayoutParams(layoutParams);
        }

		ParseXmlFile xmlFile = new ParseXmlFile();
		mRightTv = (TextView) view
				.findViewById(R.id.header_bar_tv_more);
		List<MoreMenuItemBean> list = xmlFile
				.parseContactMoreMenuXml(getActivity());
		// The more button appears only if the menu XML yields at least one item and the cached app
		// data "ic_contact_hideTopAdd" is not "1"; otherwise it keeps its layout visibility and
		// has no click handler.
		if (list!=null && !TextUtils.equals(CacheUtil.getInstance().getAppData("ic_contact_hideTopAdd"), "1")
				 && list.size() > 0) {
			mRightTv.setBackgroundResource(R.drawable.contact_main_more_selector);
			mRightTv.setVisibility(View.VISIBLE);
			mRightTv.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					ContactMainPopuwindow moreMenu = new ContactMainPopuwindow(getActivity());
					moreMenu.show(mRightTv);
				}

			});
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		// The status bar is restyled on resume only while the fragment is shown or has a back
		// button.
		if(isShow || hasBack){
			setStatusBar();
		}
	}
	
	private void setStatusBar(){
		// Choose mode never touches the status bar, and nothing happens before the views exist or
		// once the fragment is detached.
		if (!isChoose && mRootView != null && getActivity() != null) {
			ICViewUtil.setStatusBarTranslucentFullScreen(getActivity(),mRootView.findViewById(R.id.status_layout), AppManagerUtil.getBooleanMetaDataByKey(getActivity(),"STATUS_BAR_WHITE"));
		}
	}

	
	@Override
	public void onHiddenChanged(boolean hidden) {
		super.onHiddenChanged(hidden);
		boolean isShowTemp = !hidden;
		try{
			// isShow is updated before any other work, so it stays correct even if a later step
			// throws.
			isShow = isShowTemp;
			if(!hidden){
				if (!isChoose) {
					setStatusBar();
					if(mRootView != null && AppManagerUtil.getBooleanMetaDataByKey(getActivity(), "EMM_OPEN")){
					    if(ICContext.getInstance().getEMMICAppStoreController() != null && showWaterMark) {
                            ICContext.getInstance().getEMMICAppStoreController().createWatermark(getActivity(), mRootView);
                        }
					}
				}

				if(contactPagerAdapter != null && viewPager != null){
					// Before marking the visible page, it records the main contacts page action
					// code in the cache.
					CacheUtil.getInstance().setICH5FromActionCode(ICActionLogUtil.getInstance().getActionCodeByKey("contactsMainPageAction"));
					Map<String, BaseFragment> fragments = contactPagerAdapter.getFragments();
					if(fragments != null){
						// Only the visible page is set current here; the other pages keep whatever
						// flag they had.
						BaseFragment currentFragment = fragments.get(viewPager.getCurrentItem()+"");
						currentFragment.setIsCurrentFragment(true);
					}
				}
			}
		}catch (Exception e){
			e.printStackTrace();
		}
	}
	
	@Override
	public void setShow(boolean isShow) {
		// The visible page loses its current flag only on a true-to-false change; repeated calls
		// with false do nothing to it.
		if(this.isShow && !isShow && contactPagerAdapter != null && viewPager != null){
			Map<String, BaseFragment> fragments = contactPagerAdapter.getFragments();
			if(fragments != null){
				BaseFragment currentFragment = fragments.get(viewPager.getCurrentItem()+"");
				currentFragment.setIsCurrentFragment(false);
			}
		}
		this.isShow = isShow;
	}
	
	
	@Override
	public void onDestroyView() {
		super.onDestroyView();
	}

	@Override
    public void onDestroy() {
        super.onDestroy();
        // mRootView is left set, while the delayed runnables that still fire read these nulled
        // fields and end in their catch blocks.
        mRightTv = null;
        searchTv = null;
        tabLayout = null;
        viewPager = null;
        contactPagerAdapter = null;
    }

    @Override
    public void initAdvertisingView(View copyView,RelativeLayout.LayoutParams layoutParams) {
        try{
            // A root that is not a RelativeLayout throws ClassCastException, which is caught, so
            // the copied view is not added.
            if(mRootView != null){
                ((RelativeLayout)mRootView).addView(copyView,layoutParams);
            }
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Routes child events. In choose mode every event goes to the inherited mFragmentCallback if
     * one is set. Otherwise only ContactVo data acts: fromAction "1" opens the detail screen with
     * userid and deptId, and any other action, including null, opens a chat with "3" when a
     * message controller exists.
     */
    private FragmentCallback fragmentCallback = new FragmentCallback() {
        @Override
        public void onFragmentOperate(String fromAction, Object data) {
            if(isChoose){
                if (mFragmentCallback != null) {
                    mFragmentCallback.onFragmentOperate(fromAction, data);
                }
            }else{
                if(data instanceof ContactVo){
                    ContactVo contactVo = (ContactVo) data;
                    if(TextUtils.equals(fromAction,"1")){
                        Intent intent = new Intent(activity, ContactsDetailActivity.class);
                        intent.putExtra("userid", contactVo.getContactId());
                        intent.putExtra("deptId", contactVo.getDepartmentId());
                        activity.startActivity(intent);
                    }else{
                        if(ICContext.getInstance().getMessageController() != null){
                            ICContext.getInstance().getMessageController().toChatActivity(contactVo, "3", getActivity());
                        }
                    }
                }
            }
        }
    };
}
