/*
 * Shows a two-tab news screen, for hot messages and hot writers, with an optional image banner
 * above the tabs whose content and height come from cached app data. onCreate logs the visit and
 * calls initView, which resolves the title, builds the tab pages and their strip, and then sizes
 * and fills the banner. Each page selection goes through setFragmentState, which calls
 * setShow(false) on every other cached fragment and asks the current one to refresh its data.
 * refreshBannerListh turns a JSON array into the banner list; a banner click opens its target URL
 * in a web view only when the network is up.
 */
package com.velnevik.icolleague2.wc.activity;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.alibaba.fastjson.JSONArray;
import com.bigkoo.convenientbanner.ConvenientBanner;
import com.bigkoo.convenientbanner.holder.CBViewHolderCreator;
import com.bigkoo.convenientbanner.listener.OnItemClickListener;
import com.velnevik.bean.BannerBean;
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
import com.velnevik.icolleague2.wc.R;
import com.velnevik.icolleague2.wc.adapter.WCPagerAdapter;
import com.velnevik.icolleague2.wc.fragment.WCBaseFragment;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * 新闻列表页面
 */
public class WCMsgHotListActivity2 extends BaseActivity {

    private PagerSlidingTabStrip2 tabLayout;
    private CustomViewPager viewPager;
    private WCPagerAdapter mainPagerAdapter;
    /**
     * Tab definitions, shared by the pager adapter and the tab strip so that both see the same
     * order and count.
     */
    private List<MenuItemNav> mainMenus = new ArrayList<>();

    private RelativeLayout mRollViewContainerLayout;
    private ConvenientBanner<BannerBean> mConvenientBanner = null;
    /**
     * Backs the banner pages and is indexed directly by banner clicks, so it must stay in step
     * with the pages passed to the banner.
     */
    private List<BannerBean> mBannerList = new ArrayList<>();
    private String mTitle;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must run before initView, whose findViewById calls need this layout inflated.
        setContentView(R.layout.activity_wc_msg_hot_list2);
        //热闻模块，点击事件。
        ICActionLogUtil.getInstance().addActionLogBykey("wcMainPageAction", "wcActiveMsgAction");
        initView();
        showBackButton();
    }

    private void initView() {
        // The title falls back in three steps: the intent extra, then the cached app value, then
        // the built-in hot-message label.
        mTitle = getIntent().getStringExtra("title");
        if (TextUtils.isEmpty(mTitle)){
            mTitle = CacheUtil.getInstance().getAppData("ic_wc_ad_active_title");
        }
        if (TextUtils.isEmpty(mTitle)){
            mTitle = getString(R.string.wc_label_hot_msg);
        }
        setTitle(mTitle);

        mRollViewContainerLayout = (RelativeLayout) findViewById(R.id.rollview_container);
        viewPager = (CustomViewPager) findViewById(R.id.viewpager);
        viewPager.setScanScroll(false);
        viewPager.setSmoothScroll(false);

        // Both tabs use the same normal and selected text colours; only the title and id differ.
        MenuItemNav itemNav = new MenuItemNav();
        itemNav.title = getString(R.string.wc_label_hot_msg);
        itemNav.id = "wc_hot_msg";
        itemNav.textNorColor = "#576d78";
        itemNav.textSelColor = "#333333";
        mainMenus.add(itemNav);

        MenuItemNav itemNav2 = new MenuItemNav();
        itemNav2.title = getString(R.string.wc_label_hot_writer);
        itemNav2.id = "wc_hot_writer";
        itemNav2.textNorColor = "#576d78";
        itemNav2.textSelColor = "#333333";
        mainMenus.add(itemNav2);
        mainPagerAdapter = new WCPagerAdapter(getSupportFragmentManager(), mainMenus);
        viewPager.setAdapter(mainPagerAdapter);
        // A limit equal to the page count keeps every created page within the retained range, so
        // switching tabs does not destroy the other fragment.
        viewPager.setOffscreenPageLimit(mainPagerAdapter.getCount());
        tabLayout = (PagerSlidingTabStrip2) findViewById(R.id.sliding_tabs);
        tabLayout.setItemResId(R.layout.wc_hot_tab_item);
        tabLayout.setmItems(mainMenus);
        tabLayout.setShouldExpand(false);
        tabLayout.setViewPager(viewPager);
        tabLayout.setIndicatorColor(Color.parseColor("#576d78"));
        tabLayout.setIndicatorHeight(DisplayUtil.dip2px(this, 3));
        //不显示分隔线
        tabLayout.setDividerWidth(0);
        tabLayout.setIndicatorMarginLeftRight(DisplayUtil.dip2px(this, 80));

        tabLayout.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {



            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                setFragmentState(position);
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
        try {
            // Overrides the indicator colour set just above: with the first menu's values, the
            // underline becomes #576d78 and the indicator becomes #333333. A bad colour string is
            // caught and only logged.
            if (mainMenus != null && mainMenus.size() > 0 && !TextUtils.isEmpty(mainMenus.get(0).textNorColor)) {
                tabLayout.setUnderlineColor(Color.parseColor(mainMenus.get(0).textNorColor));
                tabLayout.setIndicatorColor(Color.parseColor(mainMenus.get(0).textSelColor));
            }

        }catch (Exception e){
            e.printStackTrace();
        }

        // ViewPager does not report the initial page through onPageSelected, so the first page is
        // activated by hand.
        setFragmentState(0);

        double bannerHeightPercent = 0;
        try {
            String bannerHeightStr = CacheUtil.getInstance().getAppData("ic_wc_ad_active_banner_height");
            try {
                // A missing or non-numeric cached value makes parseDouble throw, so the height
                // falls back to 0, which hides the banner below.
                bannerHeightPercent = Double.parseDouble(bannerHeightStr);
            }catch (Exception e){
                e.printStackTrace();
                bannerHeightPercent = 0;
            }
            String jsonStr = CacheUtil.getInstance().getAppData("ic_wc_ad_active_banner");
            // The negated comparison also hides the banner for a NaN percentage, since NaN > 0 is
            // false.
            if (TextUtils.isEmpty(jsonStr) || !(bannerHeightPercent > 0)){
                mRollViewContainerLayout.setVisibility(View.GONE);
            }else {
                ViewGroup.LayoutParams layoutParams = mRollViewContainerLayout.getLayoutParams();
                // The cast requires the container's parent to be a LinearLayout; any other parent
                // throws, and the outer catch then silently skips building the banner.
                LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) layoutParams;
                int realDisplayWidth = DisplayUtil.getWidthPixel(WCMsgHotListActivity2.this);
                // The height is a fraction of the screen width: for example, a width of 1080 px
                // and 0.4 give 432 px.
                params.height = (int) (realDisplayWidth * bannerHeightPercent);
                mRollViewContainerLayout.setLayoutParams(params);
                mRollViewContainerLayout.setVisibility(View.VISIBLE);
                refreshBannerListh(jsonStr);//刷新顶部条数据
            }
        }catch (Exception e){

        }

    }


    public void setFragmentState(int currentIndex) {
        // Returns without doing anything when the adapter does not exist yet, which is the case
        // for calls that come before initView builds it.
        if (mainPagerAdapter == null || mainPagerAdapter.getItem(currentIndex) == null) {
            return;
        }
        try {
            Map fragments = mainPagerAdapter.getFragments();
            // Fragment map keys are compared against the page index as a string, so the entry
            // keyed "1" is skipped when index 1 is selected.
            for (String key : (Set<String>) fragments.keySet()) {
                if (TextUtils.equals(key, currentIndex + "")) {
                    continue;
                }
                if (fragments.get(key) != null) {
                    ((WCBaseFragment) fragments.get(key)).setShow(false);
                }
            }

            // Only the selected page is asked to refresh; the others were marked hidden in the
            // loop above.
            mainPagerAdapter.getItem(currentIndex).changeRefreshData();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void refreshBannerListh(String jsonStr) {

        try {
            // Each call builds a new banner view; the removeAllViews call further down keeps only
            // this new one in the container.
            mConvenientBanner = new ConvenientBanner<BannerBean>(WCMsgHotListActivity2.this);

            // Cleared first, so a repeated call replaces the earlier items instead of appending to
            // them.
            mBannerList.clear();


            JSONArray bannerArray = JSONArray.parseArray(jsonStr);
            if(bannerArray!=null&&bannerArray.size()>0){
                for (int i=0;i<bannerArray.size();i++){
                    BannerBean bannerBean = new BannerBean();
                    // Each array element supplies five string fields; a missing key gives null for
                    // that field. Malformed JSON throws and is caught at the end, leaving no
                    // banner.
                    bannerBean.attachId = bannerArray.getJSONObject(i).getString("attachId");
                    bannerBean.imgUrl = bannerArray.getJSONObject(i).getString("imgUrl");
                    bannerBean.targetUrl = bannerArray.getJSONObject(i).getString("targetUrl");
                    bannerBean.textColor = bannerArray.getJSONObject(i).getString("textColor");
                    bannerBean.summary = bannerArray.getJSONObject(i).getString("summary");
                    mBannerList.add(bannerBean);
                }
            }
            // With two or more items, visible dots are shown and looping is on; with one item or
            // none, the dots are transparent and looping is off.
            if(mBannerList.size()>1){
                mConvenientBanner.setPageIndicator(new int[]{R.drawable.base_indicator, R.drawable.base_indicator_focused});
                mConvenientBanner.setCanLoop(true);//设置开启轮播
            }else{
                mConvenientBanner.setPageIndicator(new int[]{R.drawable.base_indicator_trans, R.drawable.base_indicator_trans});
                mConvenientBanner.setCanLoop(false);//设置关闭轮播
            }
            // Auto-turning every 5000 ms starts even when looping is off.
            mConvenientBanner.startTurning(5000);

            // The indicator goes on the right only for "left-bottom" and "left-top"; an empty or
            // any other value puts it on the left.
            String textPosition = InitConfig.getInstance().displayBoard.textPosition;
            if (TextUtils.isEmpty(textPosition)) {
                mConvenientBanner.setPageIndicatorAlign(ConvenientBanner.PageIndicatorAlign.ALIGN_PARENT_LEFT);
            } else {
                switch (textPosition) {
                    case "left-bottom":
                        mConvenientBanner.setPageIndicatorAlign(ConvenientBanner.PageIndicatorAlign.ALIGN_PARENT_RIGHT);
                        break;
                    case "left-top":
                        mConvenientBanner.setPageIndicatorAlign(ConvenientBanner.PageIndicatorAlign.ALIGN_PARENT_RIGHT);
                        break;
                    default:
                        mConvenientBanner.setPageIndicatorAlign(ConvenientBanner.PageIndicatorAlign.ALIGN_PARENT_LEFT);
                        break;
                }
            }

            // Removes any earlier banner before adding the new one.
            mRollViewContainerLayout.removeAllViews();
            mRollViewContainerLayout.addView(mConvenientBanner);
            mConvenientBanner.setPages(
                    new CBViewHolderCreator<BannerHolderView>() {
                        @Override
                        public BannerHolderView createHolder() {
                            // Each page holder gets the board's text colour, the same text
                            // position used for the indicator, and the item layout.
                            return new BannerHolderView(InitConfig.getInstance().displayBoard.textColor, textPosition, R.layout.wc2_banner_item);
                        }
                    }, mBannerList);
            mConvenientBanner.notifyDataSetChanged();
            mConvenientBanner.setOnItemClickListener(new OnItemClickListener() {
                @Override
                public void onItemClick(int index) {
                    if(NetWorkUtil.isNetworkConnected(WCMsgHotListActivity2.this)){
                        // The index comes from the banner and is used to read mBannerList, which
                        // holds the same items given to setPages.
                        BannerBean bannerBean = mBannerList.get(index);
                        // The page opens only when the item has a target URL and an app store
                        // controller is registered; otherwise the click does nothing.
                        if(!TextUtils.isEmpty(bannerBean.targetUrl) && !ICContext.getInstance().isAppStoreControllerEmpty()){
                            // Stores the hot-message page action code before the web view intent
                            // is built, so the opened page can be tied to this screen.
                            CacheUtil.getInstance().setICH5FromActionCode(ICActionLogUtil.getInstance().getActionCodeByKey("wcActiveMsgPageAction"));
                            Intent webIntnet = ICContext.getInstance().getAppStoreController().getWebViewPluginIntent(WCMsgHotListActivity2.this, bannerBean.targetUrl, "", bannerBean.summary, "4", "");
                            startActivity(webIntnet);
                        }
                    }else{
                        // Without a network connection, the user only gets a prompt to check the
                        // connection.
                        Toast.makeText(WCMsgHotListActivity2.this, R.string.base_toast_check_network, Toast.LENGTH_SHORT).show();
                    }
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

}
