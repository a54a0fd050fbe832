/*
 * Lists the work accounts returned by the server in a pull-to-refresh list, and shows an
 * empty-state text when there are none. The list adapter and sendRequest share one dataList
 * instance, which is cleared and refilled before the adapter is notified. Tapping a row or the
 * search button opens a child screen with request code 111. onActivityResult reloads the list when
 * that screen returns a true "refresh" extra. Pulling down also reloads. onDestroy clears the list
 * field, and the response callbacks stop when they find it null.
 */
package com.velnevik.icolleague2.cmp.message.activity;

import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.velnevik.bean.PublicAccountBean;
import com.velnevik.icolleague2.baseutil.DialogUtil;
import com.velnevik.icolleague2.cmp.message.adapter.BusinessNoAdapter;
import com.velnevik.icolleague2.message.R;
import com.velnevik.icolleague2.message.httpservice.request.GetBusinessNoRequest;
import com.velnevik.icolleague2.message.httpservice.response.BusinessNoResponse;
import com.velnevik.icolleague2.utils.initdata.InitConfig;
import com.velnevik.icolleague2.utils.net.NetWork;
import com.lanretia.https.callback.NetWorkCallback;

import java.io.Serializable;
import java.util.ArrayList;

import okhttp3.Response;

/**
 * 工作号
 */
public class BusinessNoActivity extends ChatBaseActivity {
	private TextView mTitleTv;
	private TextView mBackTv;
	// 列表为空时的提示
	protected TextView mEmptyTv;
	private PullToRefreshListView mPullToRefreshListView;
	private BusinessNoAdapter adapter;
	private ArrayList<PublicAccountBean> dataList = new ArrayList<PublicAccountBean>();
	private TextView searchTv;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_business_no);
		initView();
		initListeners();
		sendRequest();
	}

	private void initView() {
		mTitleTv = (TextView) findViewById(R.id.header_bar_tv_title);
		mBackTv = (TextView) findViewById(R.id.header_bar_tv_back);
		mEmptyTv = (TextView) findViewById(R.id.empty_view);
		// The default title is replaced by the title of any contactList entry whose id is
		// "businessNo" or "officeAccount"; if several entries match, the last one wins.
		String title=getString(R.string.message_title_business_no);
		if(InitConfig.getInstance().contactList!=null){
			for (int i = 0; i < InitConfig.getInstance().contactList.size(); i++) {
				String id=InitConfig.getInstance().contactList.get(i).id;
				switch (id) {
				case "businessNo":
				case "officeAccount":
					title = InitConfig.getInstance().contactList.get(i).title;
					break;
				
				}			}	
		}
		mTitleTv.setText(title);

		mBackTv.setVisibility(View.VISIBLE);
		// 搜索框显示
		searchTv = (TextView) findViewById(R.id.header_bar_tv_more);
		searchTv.setVisibility(View.VISIBLE);
		searchTv.setBackgroundResource(R.drawable.base_search_selector);
		mPullToRefreshListView = (PullToRefreshListView) findViewById(R.id.listview);
		// The adapter holds the same dataList instance, so a refill only needs
		// notifyDataSetChanged.
		adapter = new BusinessNoAdapter(this,dataList);
		mPullToRefreshListView.setAdapter(adapter);
		mPullToRefreshListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {

				// The position counts the list's leading header row, so one is subtracted to get
				// the dataList index; position 3 maps to dataList.get(2).
				final int pos = position - 1;
				Intent intent = new Intent(BusinessNoActivity.this,
						BusinessNoDetailActivity.class);
				// The cast selects the Serializable overload of putExtra, so the whole bean
				// travels with the intent.
				intent.putExtra("businessNo", (Serializable) dataList
						.get(pos));
				intent.putExtra("id",
						dataList.get(pos).id);
				// The detail and search screens share request code 111, so onActivityResult
				// handles both the same way.
				startActivityForResult(intent, 111);
			}
		});
//		搜索操作
		searchTv.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(BusinessNoActivity.this,BusinessSearchActivity.class);
				// The whole loaded list is handed to the search screen as an ArrayList extra.
				intent.putExtra("datas", dataList);
				startActivityForResult(intent, 111);

			}
		});
		// A transparent selector and zero divider height remove the row highlight and the
		// separators.
		mPullToRefreshListView.getRefreshableView().setSelector(
				new ColorDrawable(0x00000000));
		mPullToRefreshListView.getRefreshableView().setDividerHeight(0);
		// Only pulling down from the top is enabled, which is why the pull-up handler below is
		// empty.
		mPullToRefreshListView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
		mPullToRefreshListView
				.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
					@Override
					public void onPullDownToRefresh(
							PullToRefreshBase<ListView> refreshView) {
						// A pull reloads the whole list; there is no paging.
						sendRequest();
					}

					@Override
					public void onPullUpToRefresh(
							PullToRefreshBase<ListView> refreshView) {

					}
				});

	}


	private void initListeners() {
//		点击后退关闭页面
		mBackTv.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
				
			}
		});
	}
	
	// 请求工作号列表
		private void sendRequest() {
			
			// The dialog is shown on every call, including a pull-to-refresh, and both callbacks
			// cancel it first.
			DialogUtil.getInstance().showProgressDialog(this);
			NetWork.getInstance().sendRequest(new GetBusinessNoRequest(),
					new NetWorkCallback() {
						@Override
						public void success(final String responseString, Response response,
								Object... args) {

							BusinessNoActivity.this.runOnUiThread(new Runnable() {

								@Override
								public void run() {
									try {
										// 关闭弹出框
										DialogUtil.getInstance().cancelProgressDialog();
										// onDestroy nulls this field, so a response that arrives
										// after teardown stops here without touching the views.
										if (mPullToRefreshListView == null) return;

										Gson gson = new Gson();
										BusinessNoResponse bnResponse = gson.fromJson(
												responseString, BusinessNoResponse.class);
										// A null parse result or a code other than "1000" goes to
										// the else branch, and the catch turns any exception into
										// a generic failure toast.
										if (bnResponse != null && TextUtils.equals(bnResponse.code,
												"1000")) {
//											data赋值前清除list
											dataList.clear();
//											解析：data可能为空，所以需要判断，以免报错
											if(bnResponse.data!=null && bnResponse.data.rows.size()>0)
												dataList.addAll(bnResponse.data.rows);
											// This is called even when nothing was added, so a
											// reload that returns zero rows empties the displayed
											// list instead of keeping old rows.
											adapter.notifyDataSetChanged();
//											列表为空，显示空View
											if (dataList.size() > 0) {
												// Exactly one of the list and mEmptyTv is visible,
												// chosen by the refilled count; zero rows leaves
												// only the empty text.
												mPullToRefreshListView.setVisibility(View.VISIBLE);
												mEmptyTv.setVisibility(View.GONE);
											} else {
												mEmptyTv.setVisibility(View.VISIBLE);
												mPullToRefreshListView.setVisibility(View.GONE);
											}
										} else {
											// 请求失败，提示后台返回消息
											Toast.makeText(BusinessNoActivity.this,
													bnResponse.message, Toast.LENGTH_SHORT).show();
										}
									} catch (Exception e) {
										e.printStackTrace();
//										解析错误，则提示请求网络错误信息
										Toast.makeText(BusinessNoActivity.this,
												R.string.base_toast_request_fail,
												Toast.LENGTH_SHORT).show();
									}
									// Runs after success, after a server error and after a caught
									// exception, so the refresh spinner stops whenever the list
									// still exists.
									mPullToRefreshListView.onRefreshComplete();
								}
							});

						}

						@Override
						public void fail(int failResId, final String responseStr,
								Object... args) {
							BusinessNoActivity.this.runOnUiThread(new Runnable() {

								@Override
								public void run() {
									// 关闭对话框
									DialogUtil.getInstance().cancelProgressDialog();
									// The dialog is cancelled before this guard, so it closes even
									// when the activity has already been torn down.
									if (mPullToRefreshListView == null) return;
									//关掉刷新控件
									mPullToRefreshListView.onRefreshComplete();
									// 错误提示
									Toast.makeText(BusinessNoActivity.this, responseStr, Toast.LENGTH_SHORT).show();
								}
							});

						}
					});

		}

//		从详情或搜索页返回后按需刷新列表
		@Override
		protected void onActivityResult(int requestCode, int resultCode, Intent data) {
			super.onActivityResult(requestCode, resultCode, data);
			// Only results under request code 111 are handled, and only a true "refresh" extra
			// triggers a reload; a result with no intent is ignored.
			if(requestCode==111){
				if(data!=null && data.getBooleanExtra("refresh", false)){
					sendRequest();
				}
			}
			
		}

		@Override
		protected void onDestroy() {
			// Nulling mPullToRefreshListView is the signal that both response callbacks check
			// before touching the views.
			super.onDestroy();
			mTitleTv = null;
			mBackTv = null;
			mPullToRefreshListView = null;
			adapter = null;
			dataList = null;
			searchTv=null;
		}
}
