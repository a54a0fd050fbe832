/*
 * Provides a base search screen with a keyword box, a clear button, a cancel button and a
 * pull-to-refresh result list. Subclasses supply the behaviour by overriding search, refreshData
 * and getMore, which are empty here. Every text change trims the input into mKeyword and calls
 * search. An empty keyword also hides the list and the empty view and shows the hint layout, and
 * subclasses are left to show the list again when they have results.
 */
package com.velnevik.icolleague2.base;

import android.app.Activity;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.velnevik.icolleague2.baseutil.ICViewUtil;
import com.velnevik.icolleague2.view.roundview.RoundedImageView;

public class BaseSearchActivity extends BaseActivity {
	protected EditText searchEt;
	protected ImageView mClearIv;
	protected TextView mCancelTv;
	protected TextView mHintTv,mHint2Tv,mEmptyTv;
	protected PullToRefreshListView mPullToRefreshListView;
	/**
	 * Holds the trimmed text of searchEt, updated on every change. For example, "  ab " is stored
	 * as "ab".
	 */
	protected String mKeyword = "";
	protected RoundedImageView mHintIv;
	protected LinearLayout mHintLayout;
	
	@Override
	protected void setNavBarStyle(Activity activity){
		// Passes the status_layout view and false to ICViewUtil to set up the translucent
		// full-screen status bar.
		View statusFix = findViewById(R.id.status_layout);
		ICViewUtil.setStatusBarTranslucentFullScreen(activity, statusFix, false);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_base_search);
		initViewDatas();
		showBackButton();
	}

	protected void initViewDatas(){
		mPullToRefreshListView = (PullToRefreshListView) findViewById(R.id.listview);
		mHintTv=(TextView) findViewById(R.id.search_hint_tv);
		mHint2Tv=(TextView) findViewById(R.id.search_hint2_tv);
		mEmptyTv=(TextView) findViewById(R.id.empty_view);
		mHintIv=(RoundedImageView) findViewById(R.id.search_hint_iv);
		mHintLayout=(LinearLayout) findViewById(R.id.hint_layout);
		searchEt=(EditText) findViewById(R.id.search_et);
		mClearIv=(ImageView) findViewById(R.id.search_clear_iv);
		mCancelTv=(TextView) findViewById(R.id.cancel_tv);
		mPullToRefreshListView.getRefreshableView().setSelector(new ColorDrawable(0));//去掉点击效果
		mPullToRefreshListView.getRefreshableView().setDividerHeight(0);//不显示分隔线
		// Only pull-from-start is enabled, so getMore is reached only if a subclass switches the
		// mode to allow pulling from the end.
		mPullToRefreshListView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);//下拉刷新
		mPullToRefreshListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
			@Override
			public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
				refreshData();
			}
			
			@Override
			public void onPullUpToRefresh(
					PullToRefreshBase<ListView> refreshView) {
				getMore();
			}
		});
		// The list itself shows mEmptyTv when its adapter has no rows.
		mPullToRefreshListView.setEmptyView(mEmptyTv);//设置空布局
		//取消
		mCancelTv.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		//清除按钮
		mClearIv.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Setting empty text fires the watcher below, so clearing also shows the hint
				// layout and calls search with an empty keyword.
				searchEt.setText("");
			}
		});
		//输入框的监听
		searchEt.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before,int count) {
				// The watcher reads the EditText's current text rather than the changed range, so
				// mKeyword always holds the whole trimmed input.
				mKeyword= searchEt.getText().toString().trim();
				if(TextUtils.isEmpty(mKeyword)){
					mPullToRefreshListView.setVisibility(View.GONE);
					mEmptyTv.setVisibility(View.GONE);
					mHintLayout.setVisibility(View.VISIBLE);
				}
				// search is called for empty keywords too, so subclasses must handle the empty
				// case themselves.
				search();
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,int after) {}
			
			@Override
			public void afterTextChanged(Editable s) {}
		});
		//默认弹出软键盘
		searchEt.setFocusable(true);//可以聚焦
		searchEt.setFocusableInTouchMode(true);//可触摸获取焦点
		searchEt.requestFocus();//请求焦点
		searchEt.findFocus();//查找焦点
	}

	/**
	 * 搜索
	 */
	protected void search(){}
	/**
	 * 下拉刷新
	 */
	protected void refreshData(){}
	/**
	 * 上拉加载
	 */
	protected void getMore(){}
}
