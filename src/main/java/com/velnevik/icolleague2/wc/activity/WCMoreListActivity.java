/*
 * Shows two swipeable pages behind two tab labels, built from the same "all" and "my" prefixes
 * joined to the work-circle name. Tapping a label moves the pager to page 0 or 1. Each page
 * selection restyles the labels and underline views, then asks the fragment for that page to
 * refresh. The fragment is looked up in the adapter's fragment map, keyed by the page index
 * written as a string.
 */
package com.velnevik.icolleague2.wc.activity;

import android.app.Activity;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.TextView;

import com.velnevik.icolleague2.base.BaseActivity;
import com.velnevik.icolleague2.base.BaseFragment;
import com.velnevik.icolleague2.baseutil.ICViewUtil;
import com.velnevik.icolleague2.view.CustomViewPager;
import com.velnevik.icolleague2.wc.R;
import com.velnevik.icolleague2.wc.adapter.WcMsgPagerAdapter;

/**
 * Description:工作圈更多界面
 *
 */
public class WCMoreListActivity extends BaseActivity {

    private CustomViewPager mViewPager;
    private WcMsgPagerAdapter mAdapter;
    private View mReadLine;//全部工作圈选中底部横线
    private View mUnReadLine;//我的工作圈选中底部横线
    private TextView mAllWCTv;//全部工作圈
    private TextView mMyWCTv;//我的工作圈

    /**
     * Passes the status_layout view and false to ICViewUtil to make the status bar translucent and
     * full screen.
     */
    @Override
    protected void setNavBarStyle(Activity activity) {
        View layout = findViewById(R.id.status_layout);
        ICViewUtil.setStatusBarTranslucentFullScreen(activity,layout,false);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The views must be found in initView before initData sets their text and listeners,
        // otherwise initData would work on null fields.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_wc_more);
        showBackButton();
        initView();
        initData();
    }

    /*
    * 初始化控件
    * */
    private void initView() {
        mViewPager = (CustomViewPager) findViewById(R.id.pager);
        mReadLine = findViewById(R.id.readLine);
        mUnReadLine = findViewById(R.id.unreadLine);
        mAllWCTv = (TextView) findViewById(R.id.allwc_tv);
        mMyWCTv = (TextView) findViewById(R.id.mywc_tv);
    }

    /*
    * 初始化数据
    * */
    private void initData() {
        // Label text is a prefix string followed by the circle name, and the same strings are
        // reused for the adapter titles, so the tab labels and page titles match.
        final String wcName = getString(R.string.wc_title_wc);
        mAllWCTv.setText(getString(R.string.base_label_all)+wcName);
        mMyWCTv.setText(getString(R.string.base_label_my)+wcName);
        mAllWCTv.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Page 0 is the "all" page.
                mViewPager.setCurrentItem(0);
            }
        });
        mMyWCTv.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Page 1 is the "my" page.
                mViewPager.setCurrentItem(1);
            }
        });
        String[] titles = new String[]{getString(R.string.base_label_all)+wcName,getString(R.string.base_label_my)+wcName};
        // The adapter receives a two-entry titles array, in the same order as the label click
        // targets.
        mAdapter = new WcMsgPagerAdapter(getSupportFragmentManager(),titles);
        mViewPager.setAdapter(mAdapter);
        // Only onPageSelected does any work; the scroll callbacks are left empty.
        mViewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // The labels are restyled first, and then the newly selected page's fragment is
                // told to reload.
                initStyle(position);
                changeFragment();
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
    }

    private void changeFragment() {
        // The current index is turned into a string key, so page 1 is looked up as "1" in the
        // adapter's fragment map.
        BaseFragment wrFragment = mAdapter.getFragments().get(mViewPager.getCurrentItem()+"");
        wrFragment.changeRefreshData();
    }

    /**
     * Position 1 highlights the "my" label and shows its underline. Every other position
     * highlights the "all" label and shows its underline. The two text colors are swapped, and the
     * other underline is set to GONE.
     */
    private void initStyle(int position) {
        if (position == 1) {
            mAllWCTv.setTextColor(Color.parseColor("#999999"));
            mMyWCTv.setTextColor(Color.parseColor("#333333"));
            mUnReadLine.setVisibility(View.VISIBLE);
            mReadLine.setVisibility(View.GONE);
        } else {
            mAllWCTv.setTextColor(Color.parseColor("#333333"));
            mMyWCTv.setTextColor(Color.parseColor("#999999"));
            mReadLine.setVisibility(View.VISIBLE);
            mUnReadLine.setVisibility(View.GONE);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The references are cleared after the base class has finished its own teardown.
        mViewPager = null;
        mAdapter = null;
    }

}
