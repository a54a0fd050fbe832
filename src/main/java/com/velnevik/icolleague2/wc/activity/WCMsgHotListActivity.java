/*
 * Shows two tabs, hot messages and hot writers, inside a ScrollableLayout, with an optional image
 * banner above them driven by cached app data. The title is taken from the intent, then from the
 * cache, then from a string resource. Every tab change goes through setFragmentState, which points
 * the scroll helper at the current fragment, marks the other fragments hidden, and asks the
 * current one to refresh. The pull-to-refresh frame loads nothing itself: its handler and the
 * fragment callback both just close the header after 100 ms. The banner appears only when both the
 * cached JSON and a positive height ratio exist.
 */
package com.velnevik.icolleague2.wc.activity;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.alibaba.fastjson.JSONArray;
import com.bigkoo.convenientbanner.ConvenientBanner;
import com.bigkoo.convenientbanner.holder.CBViewHolderCreator;
import com.bigkoo.convenientbanner.listener.OnItemClickListener;
import com.velnevik.bean.BannerBean;
import com.velnevik.icolleague2.FragmentCallback;
import com.velnevik.icolleague2.actionlog.util.ICActionLogUtil;
import com.velnevik.icolleague2.base.BaseActivity;
import com.velnevik.icolleague2.utils.CacheUtil;
import com.velnevik.icolleague2.utils.DisplayUtil;
import com.velnevik.icolleague2.utils.NetWorkUtil;
import com.velnevik.icolleague2.utils.context.ICContext;
import com.velnevik.icolleague2.utils.initdata.InitConfig;
import com.velnevik.icolleague2.utils.initdata.MenuItemNav;
import com.velnevik.icolleague2.view.BannerHolderView;
import com.velnevik.icolleague2.view.CustomViewPager;
import com.velnevik.icolleague2.view.PagerSlidingTabStrip2;
import com.velnevik.icolleague2.view.ScrollableLayout;
import com.velnevik.icolleague2.wc.R;
import com.velnevik.icolleague2.wc.adapter.WCPagerAdapter;
import com.velnevik.icolleague2.wc.fragment.WCBaseFragment;

import in.srain.cube.views.ptr.PtrClassicFrameLayout;
import in.srain.cube.views.ptr.PtrFrameLayout;
import in.srain.cube.views.ptr.PtrHandler;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Description:工作圈热门列表页面
 */
public class WCMsgHotListActivity extends BaseActivity {

    private PagerSlidingTabStrip2 tabLayout;
    private CustomViewPager viewPager;
    private ScrollableLayout mScrollLayout;
    private RelativeLayout mRollViewContainerLayout;//轮播图父布局
    private ConvenientBanner<BannerBean> mConvenientBanner = null;// 轮播图控件
    /**
     * The same list is given to the banner pages and indexed by the click listener, so a click
     * position maps straight to an entry here.
     */
    private List<BannerBean> mBannerList = new ArrayList<>();
    /**
     * One list feeds both the pager adapter and the tab strip, keeping tab order and page order
     * the same.
     */
    private List<MenuItemNav> mainMenus = new ArrayList();
    private WCPagerAdapter mainPagerAdapter;
    private PtrClassicFrameLayout mPtrFrame;
    private String mTitle;//banner上面的title


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_wc_msg_hot_list);
        // Records the entry into this page in the action log under the two given keys.
        ICActionLogUtil.getInstance().addActionLogBykey("wcMainPageAction","wcActiveMsgAction");
        initView();
        showBackButton();
    }

    /**
     * 描述：初始化控件
     */
    private void initView() {
        mTitle = getIntent().getStringExtra("title");
        // First fallback: the cached active-title entry, used when the intent has no title.
        if(TextUtils.isEmpty(mTitle)){
            mTitle = CacheUtil.getInstance().getAppData("ic_wc_ad_active_title");
        }
        // Last fallback: the built-in hot-messages label.
        if(TextUtils.isEmpty(mTitle)){
            mTitle = getString(R.string.wc_label_hot_msg);
        }
        setTitle(mTitle);
        mScrollLayout = (ScrollableLayout) findViewById(R.id.scrollableLayout);
        mRollViewContainerLayout = (RelativeLayout) findViewById(R.id.rollview_container);
        viewPager = (CustomViewPager) findViewById(R.id.viewpager);
        // Swiping between pages is turned off here, and so is animated paging on the next line.
        viewPager.setScanScroll(false);//禁止ViewPager左右滑动
        viewPager.setSmoothScroll(false);//禁止ViewPager慢慢滚动

        //内容区域
        MenuItemNav nav1 = new MenuItemNav();
        // Entry 0 is hot messages and entry 1 is hot writers. These positions are the ones
        // setFragmentState and the adapter's fragment keys use.
        nav1.title = getString(R.string.wc_label_hot_msg);
        nav1.id = "wc_hot_msg";
        nav1.textNorColor = "#576d78";
        nav1.textSelColor = "#333333";
        mainMenus.add(nav1);

        MenuItemNav nav2 = new MenuItemNav();
        nav2.title = getString(R.string.wc_label_hot_writer);
        nav2.id = "wc_hot_writer";
        nav2.textNorColor = "#576d78";
        nav2.textSelColor = "#333333";
        mainMenus.add(nav2);
        mainPagerAdapter = new WCPagerAdapter(getSupportFragmentManager(), mainMenus);
        mainPagerAdapter.setFragmentCallback(fragmentCallback);
        viewPager.setAdapter(mainPagerAdapter);
        // The offscreen limit equals the page count (2 here), so neither fragment is torn down
        // while the other page is shown.
        viewPager.setOffscreenPageLimit(mainPagerAdapter.getCount());
        tabLayout = (PagerSlidingTabStrip2) findViewById(R.id.sliding_tabs);
        tabLayout.setItemResId(R.layout.wc_hot_tab_item);
        // The items are given to the strip before setViewPager.
        tabLayout.setmItems(mainMenus);
        tabLayout.setShouldExpand(false);
        tabLayout.setViewPager(viewPager);
        tabLayout.setIndicatorColor(Color.parseColor("#576d78"));
        tabLayout.setIndicatorHeight(DisplayUtil.dip2px(this, 3));
        tabLayout.setDividerWidth(0);
        tabLayout.setIndicatorMarginLeftRight(DisplayUtil.dip2px(this, 80));
        // Page selection is routed to setFragmentState. The scroll callbacks are left empty.
        tabLayout.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

            @Override
            public void onPageSelected(int position) {
                setFragmentState(position);
            }

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });
        /*
       默认设置tabitem颜色为列表显示的第一个颜色
        */
        try {
            // The first entry's colors replace the indicator color set just above. parseColor
            // throws on a malformed string, and the catch then only prints the stack trace.
            if (mainMenus != null && mainMenus.size() > 0) {
                String colorTitleNor = mainMenus.get(0).textNorColor;
                if (!TextUtils.isEmpty(colorTitleNor)) {
                    tabLayout.setUnderlineColor(Color.parseColor(mainMenus.get(0).textNorColor));
                    tabLayout.setIndicatorColor(Color.parseColor(mainMenus.get(0).textSelColor));
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        mPtrFrame = (PtrClassicFrameLayout) findViewById(R.id.rotate_header_web_view_frame);
        mPtrFrame.setLastUpdateTimeRelateObject(this);
        mPtrFrame.setPtrHandler(new PtrHandler() {
            @Override
            public boolean checkCanDoRefresh(PtrFrameLayout frame, View content, View header) {
                // A pull is only accepted when the ScrollableLayout reports that it can be pulled.
                return mScrollLayout.canPtr();
            }

            @Override
            public void onRefreshBegin(PtrFrameLayout frame) {
                // No data is loaded here; the header simply closes 100 ms after the refresh
                // begins.
                mPtrFrame.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        mPtrFrame.refreshComplete();
                    }
                }, 100);
            }
        });

        mPtrFrame.setResistance(1.7f);
        mPtrFrame.setRatioOfHeaderHeightToRefresh(1.2f);
        mPtrFrame.setDurationToClose(2000);
        mPtrFrame.setDurationToCloseHeader(1000);
        mPtrFrame.setPullToRefresh(false);
        mPtrFrame.setKeepHeaderWhenRefresh(true);
        // The frame is configured but left disabled.
        mPtrFrame.setEnabled(false);
        // The first page is set up by hand. The pager does not report a selection for the page it
        // starts on.
        setFragmentState(0);
        //设置banner高度
        try {
            String bannerHeight = CacheUtil.getInstance().getAppData("ic_wc_ad_active_banner_height");
            double height = 0;
            try {
                // A missing or non-numeric value makes parseDouble throw, and the ratio stays 0.
                height = Double.parseDouble(bannerHeight);
            } catch (Exception e) {
                e.printStackTrace();
            }
            String bannerData = CacheUtil.getInstance().getAppData("ic_wc_ad_active_banner");
            // Writing !(height > 0) also hides the banner for NaN, which parseDouble accepts as
            // the text "NaN". It hides the banner for empty banner data too.
            if (TextUtils.isEmpty(bannerData) || !(height > 0)) {
                mRollViewContainerLayout.setVisibility(View.GONE);
                return;
            }
            LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) mRollViewContainerLayout.getLayoutParams();
            // The height is the screen width times the cached ratio. For example, a width of 1080
            // px and a ratio of 0.4 gives 432 px. The cast expects a LinearLayout parent; a
            // mismatch ends in the outer catch.
            layoutParams.height = (int) (DisplayUtil.getWidthPixel(this) * height);
            mRollViewContainerLayout.setLayoutParams(layoutParams);
            mRollViewContainerLayout.setVisibility(View.VISIBLE);
            //刷新轮播数据
            refreshBannerListh(bannerData);
        } catch (Exception e) {

        }

    }

    /**
     * 描述：设置当前选中页面状态
     */
    public void setFragmentState(int position) {
        // Returns early when the adapter has not been created yet or has no fragment for the
        // position.
        if (mainPagerAdapter == null || mainPagerAdapter.getItem(position) == null) {
            return;
        }
        //初始化选中的工作圈跟新滑动内容高度
        try {
            // The scroll helper now follows the selected fragment's scrollable content.
            mScrollLayout.getHelper().setCurrentScrollableContainer(mainPagerAdapter.getItem(position));
            Map fragments = mainPagerAdapter.getFragments();
            Set<String> fragmentSet = fragments.keySet();

            // Keys are page indexes as strings. When position is 1, every non-null fragment stored
            // under a key other than "1" is cast to WCBaseFragment and marked not shown.
            for (String key : fragmentSet) {
                if (!TextUtils.equals(key, position + "") && fragments.get(key) != null) {
                    ((WCBaseFragment) fragments.get(key)).setShow(false);
                }
            }
            // The selected page is refreshed each time it is chosen, including the first call from
            // initView.
            mainPagerAdapter.getItem(position).changeRefreshData();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Every fragment operation closes the refresh header after 100 ms, whatever the tag or object.
     */
    private FragmentCallback fragmentCallback = new FragmentCallback() {
        @Override
        public void onFragmentOperate(String operationTag, Object object) {
            if (mPtrFrame != null) {
                mPtrFrame.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        mPtrFrame.refreshComplete();
                    }
                }, 100);
            }
        }
    };

    /**
     * 刷新轮播数据
     *
     * @param bannerData
     */
    private void refreshBannerListh(String bannerData) {
        try {
            // A new banner view is built on every call. The old one is removed from the container
            // further down, before the new one is added.
            mConvenientBanner = new ConvenientBanner(this);
            mBannerList.clear();
            // Each JSON element contributes five string fields. A key missing from an element
            // leaves that field null.
            JSONArray objs = JSONArray.parseArray(bannerData);
            if (objs != null && objs.size() > 0) {
                for (int i = 0; i < objs.size(); i++) {
                    BannerBean bean = new BannerBean();
                    bean.attachId = objs.getJSONObject(i).getString("attachId");
                    bean.imgUrl = objs.getJSONObject(i).getString("imgUrl");
                    bean.targetUrl = objs.getJSONObject(i).getString("targetUrl");
                    bean.textColor = objs.getJSONObject(i).getString("textColor");
                    bean.summary = objs.getJSONObject(i).getString("summary");
                    mBannerList.add(bean);
                }
            }
            // With two or more banners, the indicators are visible and the pages loop. With one or
            // none, transparent indicators are used and looping is off.
            if (mBannerList.size() > 1) {
                mConvenientBanner.setPageIndicator(new int[]{R.drawable.base_indicator, R.drawable.base_indicator_focused});
                mConvenientBanner.setCanLoop(true);
            } else {
                mConvenientBanner.setPageIndicator(new int[]{R.drawable.base_indicator_trans, R.drawable.base_indicator_trans});
                mConvenientBanner.setCanLoop(false);
            }
            // Pages turn automatically every 5000 ms.
            mConvenientBanner.startTurning(5000);
            //根据文字显示位置设置指示器位置
            String textPosition = InitConfig.getInstance().displayBoard.textPosition;
            if (!TextUtils.isEmpty(textPosition)) {
                // Text on the left, at top or bottom, puts the indicator on the right. Any other
                // position, including an empty one, puts it on the left, so the indicator sits
                // opposite the text.
                if (TextUtils.equals("left-bottom", textPosition) || TextUtils.equals("left-top", textPosition)) {
                    mConvenientBanner.setPageIndicatorAlign(ConvenientBanner.PageIndicatorAlign.ALIGN_PARENT_RIGHT);
                } else {
                    mConvenientBanner.setPageIndicatorAlign(ConvenientBanner.PageIndicatorAlign.ALIGN_PARENT_LEFT);
                }
            } else {
                mConvenientBanner.setPageIndicatorAlign(ConvenientBanner.PageIndicatorAlign.ALIGN_PARENT_LEFT);
            }
            mRollViewContainerLayout.removeAllViews();
            mRollViewContainerLayout.addView(mConvenientBanner);
            mConvenientBanner.setPages(new CBViewHolderCreator() {
                @Override
                public BannerHolderView createHolder() {
                    // Each holder gets the display-board text color, the text position and the
                    // banner item layout.
                    return new BannerHolderView(InitConfig.getInstance().displayBoard.textColor, textPosition,R.layout.wc2_banner_item);
                }
            }, mBannerList);
            mConvenientBanner.notifyDataSetChanged();
            mConvenientBanner.setOnItemClickListener(new OnItemClickListener() {
                @Override
                public void onItemClick(int position) {
                    // Without a network connection, only a toast is shown.
                    if (NetWorkUtil.isNetworkConnected(WCMsgHotListActivity.this)) {
                        BannerBean item = mBannerList.get(position);
                        // Opens nothing unless the entry has a target url and an app store
                        // controller is present.
                        if (!TextUtils.isEmpty(item.targetUrl) && !ICContext.getInstance().isAppStoreControllerEmpty()) {
                            // The action code is stored before the web view opens, so the web page
                            // can be tied to this page's action key.
                            CacheUtil.getInstance().setICH5FromActionCode(ICActionLogUtil.getInstance()
                                    .getActionCodeByKey("wcActiveMsgPageAction"));
                            Intent intent = ICContext.getInstance().getAppStoreController().getWebViewPluginIntent
                                    (WCMsgHotListActivity.this, item.targetUrl, "", item.summary, "4", "");
                            startActivity(intent);
                        }
                    } else {
                        Toast.makeText(WCMsgHotListActivity.this, R.string.base_toast_check_network, Toast.LENGTH_SHORT).show();
                    }

                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
