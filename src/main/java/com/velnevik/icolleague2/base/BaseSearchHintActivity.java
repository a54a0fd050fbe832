/*
 * Builds a search screen where a text box drives which hint is shown: a center hint while the box
 * is blank, and a top hint row echoing the trimmed query once something is typed. Tapping that
 * row, pressing the keyboard's search action or pulling the list down all call onSearch. Pulling
 * up calls onSearchMore. Both hooks are empty here, so subclasses supply the actual query and fill
 * the list. onCreate inflates the layout before initView so every view lookup there finds its
 * view, and initView wires all listeners in one pass.
 */
package com.velnevik.icolleague2.base;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.velnevik.icolleague2.baseutil.ICViewUtil;

/**
 * 类描述：带提示界面的搜索 
 */
public class BaseSearchHintActivity extends BaseActivity {
    /**
     * Paging state for subclasses: the first page is numbered 1 with ten rows per page; nothing in
     * this class reads or advances these values.
     */
    protected int pageNum = 1;
    protected int pageSize = 10;
    /**
     * 顶部提示id
     */
    protected RelativeLayout mTopHintLayout;
    /**
     * 中部提示id
     */
    protected LinearLayout mCenterHintLayout;
    /**
     * 顶部提示，搜索值
     */
    protected TextView mSearchContentTv;
    /**
     * 没有结果的提示，默认未找到相关结果。
     */
    protected TextView mEmptyTv;
    /**
     * 中部提示
     */
    protected TextView mCenterHintTv;
    /**
     * 搜索输入框
     */
    protected EditText searchEt;
    /**
     * 顶部提示iv，如：搜索头像的iv。
     */
    protected ImageView mTopHintIv;
    /**
     * 中部提示iv，如：搜索头像或者群头像。
     */
    protected ImageView mCenterHintIv;
    /**
     * 清除文字的iv
     */
    protected ImageView mClearIv;
    /**
     * PullToRefresh对象，在这里已经初始化好了.
     */
    protected PullToRefreshListView mPullToRefreshListView;
    
    /**
     * 配置顶部，沉浸式状态栏
     */
    @Override
    protected void setNavBarStyle(Activity mActivity) {
        // Makes the status bar translucent over a full-screen layout, using the status_layout view
        // from the inflated layout as its reference.
        ICViewUtil.setStatusBarTranslucentFullScreen(mActivity, findViewById(R.id.status_layout), false);
    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set before initView, because every findViewById call there would
        // otherwise return null.
        setContentView(R.layout.activity_base_search_hint);
        initView();
    }
    
    protected void initView() {
        mTopHintLayout = (RelativeLayout) findViewById(R.id.search_top_hint_layout);
        mCenterHintLayout = (LinearLayout) findViewById(R.id.search_center_hint_layout);
        mSearchContentTv = (TextView) findViewById(R.id.search_content_tv);
        mEmptyTv = (TextView) findViewById(R.id.search_warning_tv);
        mCenterHintTv = (TextView) findViewById(R.id.search_center_hint_tv);
        searchEt = (EditText) findViewById(R.id.search_et);
        mTopHintIv = (ImageView) findViewById(R.id.search_top_hint_iv);
        mCenterHintIv = (ImageView) findViewById(R.id.search_center_hint_iv);
        mClearIv = (ImageView) findViewById(R.id.search_clear_iv);
        mClearIv.setImageResource(R.drawable.base_clear_selector);
        // Emptying the box fires the text watcher below, which brings back the center hint and
        // hides this clear button again.
        mClearIv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                searchEt.setText("");
            }
        });
        // Every edit first hides the result list and the empty message, so results from an older
        // query never stay on screen under new text; subclasses must show the list again after
        // searching.
        searchEt.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                mEmptyTv.setVisibility(View.GONE);
                mPullToRefreshListView.setVisibility(View.GONE);
                // Whitespace-only text counts as blank. For example "   " shows the center hint,
                // while "  bob " shows the top hint with "bob".
                if (TextUtils.isEmpty(searchEt.getText().toString().trim())) {
                    mCenterHintLayout.setVisibility(View.VISIBLE);
                    mTopHintLayout.setVisibility(View.GONE);
                    mClearIv.setVisibility(View.GONE);
                } else {
                    mTopHintLayout.setVisibility(View.VISIBLE);
                    mCenterHintLayout.setVisibility(View.GONE);
                    mClearIv.setVisibility(View.VISIBLE);
                    mSearchContentTv.setText(searchEt.getText().toString().trim());
                }
            }
            
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }
            
            @Override
            public void afterTextChanged(Editable s) {
            }
        });
        findViewById(R.id.header_bar_tv_back).setOnClickListener(new View.OnClickListener() {
            
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        // The top hint row works as the search button for the text it echoes.
        mTopHintLayout.setOnClickListener(new View.OnClickListener() {
            
            @Override
            public void onClick(View v) {
                //搜索
                onSearch();
            }
        });
        
        searchEt.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    //搜索
                    onSearch();
                }
                // Returning false leaves the action unconsumed, so the editor's default handling
                // of the key still runs after onSearch.
                return false;
            }
        });
        // Posted to run 100 ms later, after onCreate has returned, so focus and the keyboard
        // request happen once the screen is up rather than during creation.
        new Handler().postDelayed(new Runnable() {
            public void run() {
                searchEt.setFocusable(true);
                searchEt.setFocusableInTouchMode(true);
                searchEt.requestFocus();
                searchEt.findFocus();
                InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.showSoftInput(searchEt, 0);
            }
        }, 100);//输入框自动弹出软键盘
        mPullToRefreshListView = (PullToRefreshListView) findViewById(R.id.listview);
        // A transparent selector removes the pressed highlight on list rows.
        mPullToRefreshListView.getRefreshableView().setSelector(new ColorDrawable(0));// 取消点击背景色
        mPullToRefreshListView.getRefreshableView().setDividerHeight(0);
        // Only the pull-down gesture is enabled, so onPullUpToRefresh is not reached unless a
        // subclass changes the mode.
        mPullToRefreshListView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);//只能下拉刷新
        mPullToRefreshListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                //下拉刷新
                onSearch();
            }
            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                //上拉加载更多
                onSearchMore();
            }
        });
    }

    /**
     * Hook for a new search, called from the hint row, the keyboard action and pull-down; the base
     * version does nothing.
     */
    protected void onSearch() {
    }

    /**
     * Hook for loading the next page on pull-up; empty here.
     */
    protected void onSearchMore() {
    }
}
