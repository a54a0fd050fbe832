/*
 * Sets up a live search screen over a swipe-menu list. Each edit to the box stores the trimmed
 * text in mKeyword, switches between the hint layout and the result views, and then calls search.
 * Pull-down calls refreshData and load-more calls getMore. These three hooks are empty here, so
 * subclasses fill them in and read mKeyword for the current query. onCreate inflates the layout
 * before initViewDatas so the lookups resolve, and the list starts hidden with load-more off.
 */
package com.velnevik.icolleague2.base;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.baoyz.swipemenulistview.interfaces.IXListViewListener;
import com.baoyz.swipemenulistview.pulltorefresh.PullToRefreshSwipeMenuListView;
import com.velnevik.icolleague2.view.roundview.RoundedImageView;

/**
 * 类描述：基于SwipeMenuListView的搜索界面
 */
public class BaseSwipeSearchActivity extends BaseActivity {
    /**
     * PullToRefresh对象，在这里已经初始化好了.
     */
    protected PullToRefreshSwipeMenuListView mPullToRefreshListView;
    /**
     * 顶部提示
     */
    protected TextView mHintTv;
    protected TextView mHint2Tv;
    /**
     * 没有结果的提示，默认未找到相关结果。
     */
    protected TextView mEmptyTv;
    /**
     * 顶部提示iv，如：搜索头像的iv。
     */
    protected RoundedImageView mHintIv;
    /**
     * 中部提示layout
     */
    protected LinearLayout mHintLayout;
    /**
     * 搜索输入框
     */
    protected EditText searchEt;
    /**
     * 清除文字的iv
     */
    protected ImageView mClearIv;
    /**
     * 取消按钮
     */
    protected TextView mCancelTv;
    /**
     * 搜索的值
     */
    protected String mKeyword;
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set before initViewDatas, or every lookup there returns null.
        setContentView(R.layout.activity_swipe_search);
        initViewDatas();
        showBackButton();
    }
    
    protected void initViewDatas() {
        mPullToRefreshListView = (PullToRefreshSwipeMenuListView) findViewById(R.id.listview);
        mHintTv = (TextView) findViewById(R.id.search_hint_tv);
        mHint2Tv = (TextView) findViewById(R.id.search_hint2_tv);
        mEmptyTv = (TextView) findViewById(R.id.empty_view);
        mHintIv = (RoundedImageView) findViewById(R.id.search_hint_iv);
        mHintLayout = (LinearLayout) findViewById(R.id.hint_layout);
        searchEt = (EditText) findViewById(R.id.search_et);
        mClearIv = (ImageView) findViewById(R.id.search_clear_iv);
        mCancelTv = (TextView) findViewById(R.id.cancel_tv);
        mPullToRefreshListView.setXListViewListener(new IXListViewListener() {
            @Override
            public void onRefresh() {
                //下拉刷新
                refreshData();
            }

            @Override
            public void onLoadMore() {
                getMore();
            }
        });
        // The list starts hidden with load-more off; the first non-blank keyword makes it visible.
        mPullToRefreshListView.setPullLoadEnable(false);
        mPullToRefreshListView.setVisibility(View.GONE);
        mCancelTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        //清除搜索文字
        mClearIv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                searchEt.setText("");
            }
        });
        //搜索文字修改监听
        searchEt.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Runs on every change, including the clear button emptying the box. For example,
                // " ab " stores "ab" and "   " stores an empty string.
                mKeyword = searchEt.getText().toString().trim();
                if (TextUtils.isEmpty(mKeyword)) {
                    //关键字为空，结果控件隐藏，提示展示
                    mPullToRefreshListView.setVisibility(View.GONE);
                    mEmptyTv.setVisibility(View.GONE);
                    mHintLayout.setVisibility(View.VISIBLE);
                } else {
                    //关键字不为空，结果控件展示，提示隐藏
                    mEmptyTv.setVisibility(View.VISIBLE);
                    mPullToRefreshListView.setVisibility(View.VISIBLE);
                    mHintLayout.setVisibility(View.GONE);
                }
                // Called for blank keywords too, so search implementations get an empty mKeyword
                // after clearing and must handle it.
                search();
            }
            
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }
            
            @Override
            public void afterTextChanged(Editable s) {
            }
        });
        // Focuses the box at creation; no soft-keyboard request is made here.
        searchEt.setFocusable(true);
        searchEt.setFocusableInTouchMode(true);
        searchEt.requestFocus();
        searchEt.findFocus();
    }
    /**
     * Hook run after every text change; it reads mKeyword and does nothing in the base class.
     */
    protected void search() {

    }
    /**
     * Hook for load-more on the list; empty here.
     */
    protected void getMore() {

    }

    /**
     * Hook for pull-down refresh on the list; empty here.
     */
    protected void refreshData() {

    }


}
