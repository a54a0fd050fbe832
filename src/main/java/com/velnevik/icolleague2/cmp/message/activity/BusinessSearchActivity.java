/*
 * Searches business accounts by keyword and shows the hits in a pull-to-refresh list backed by
 * mDataList. onCreate sets the hint images, a label taken from the contact-list config, and the
 * adapter; onSearch sends the keyword, and its callbacks, switched to the UI thread, refill
 * mDataList and toggle between the list and the empty view. Tapping a row opens
 * BusinessNoDetailActivity, and whatever that screen returns is passed up to this activity's
 * caller before it closes. initSortData with sortByAlpha can group a list under first letters.
 */
package com.velnevik.icolleague2.cmp.message.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.velnevik.bean.PublicAccountBean;
import com.velnevik.icolleague2.base.BaseSearchHintActivity;
import com.velnevik.icolleague2.baseutil.DialogUtil;
import com.velnevik.icolleague2.cmp.message.adapter.BusinessNoAdapter;
import com.velnevik.icolleague2.cmp.message.service.util.MessageServiceUtil;
import com.velnevik.icolleague2.message.R;
import com.velnevik.icolleague2.message.httpservice.request.GetBusinessNoRequest;
import com.velnevik.icolleague2.message.httpservice.response.BusinessNoResponse;
import com.velnevik.icolleague2.utils.NetWorkUtil;
import com.velnevik.icolleague2.utils.PinyinUtil;
import com.velnevik.icolleague2.utils.initdata.InitConfig;
import com.velnevik.icolleague2.utils.net.NetWork;
import com.lanretia.https.callback.NetWorkCallback;

import java.io.Serializable;
import java.text.Collator;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;

import okhttp3.Response;

public class BusinessSearchActivity extends BaseSearchHintActivity {

	/**
	 * Shared with BusinessNoAdapter and only cleared and refilled in place while the activity
	 * runs, so the adapter keeps reading the same list object.
	 */
	private List<PublicAccountBean> mDataList = new ArrayList<PublicAccountBean>();
	private BusinessNoAdapter mAdapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		intdata();
	}

	private void intdata() {
		// 初始化UI数据
		mTopHintIv.setImageResource(R.drawable.chat_business_search_hint_icon);
		mCenterHintIv.setImageResource(R.drawable.chat_business_search_hint_icon);
		String type = getString(R.string.message_title_business_no);
		// Outside one fixed package name, config entries can override the default label; each
		// entry with id businessNo or officeAccount overwrites type, so when both exist the later
		// one in the list wins.
		if (!TextUtils.equals(getPackageName(), "app.yidongmenhu.com")) {
			if (InitConfig.getInstance().contactList != null) {
				for (int i = 0; i < InitConfig.getInstance().contactList.size(); i++) {
					switch (InitConfig.getInstance().contactList.get(i).id) {
						case "businessNo":
							type = InitConfig.getInstance().contactList.get(i).title;
							break;
						case "officeAccount":
							type = InitConfig.getInstance().contactList.get(i).title;
							break;
					}
				}
			}
		}
		mCenterHintTv.setText(type + getString(R.string.base_label_search));

		mAdapter = new BusinessNoAdapter(this, mDataList);
		mPullToRefreshListView.setAdapter(mAdapter);
		mPullToRefreshListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The list reports positions one higher than indices into mDataList, so tapped
				// position 1 maps to the bean at index 0.
				int postion = position - 1;
				Intent intent = new Intent(BusinessSearchActivity.this, BusinessNoDetailActivity.class);
				intent.putExtra("businessNo", (Serializable) mDataList.get(postion));
				intent.putExtra("id", mDataList.get(postion).id);
				startActivityForResult(intent, 111);
			}
		});
	}

	@Override
	protected void onSearch() {
		// A blank or whitespace-only keyword sends nothing, but the refresh indicator is still
		// stopped so a pull gesture does not keep spinning.
		if (TextUtils.isEmpty(searchEt.getText().toString().trim())) {
			Toast.makeText(this, R.string.base_hint_search_et_keyword, Toast.LENGTH_SHORT).show();
			runOnUiThread(new Runnable() {

				@Override
				public void run() {
					mPullToRefreshListView.onRefreshComplete();
				}
			});
			return;
		}

		if (NetWorkUtil.isNetworkConnected(this)) {
			DialogUtil.getInstance().showProgressDialog(this);
			GetBusinessNoRequest request = new GetBusinessNoRequest(searchEt.getText().toString().trim());
			NetWork.getInstance().sendRequest(request, new NetWorkCallback() {

				@Override
				public void success(final String responseString, Response response, Object... parmes) {
					runOnUiThread(new Runnable() {

						@Override
						public void run() {
							try {
								DialogUtil.getInstance().cancelProgressDialog();
								Gson mGson = new Gson();
								// Only code "1000" counts as success; any other code shows the
								// server message and leaves the list untouched.
								final BusinessNoResponse mResponse = mGson.fromJson(responseString, BusinessNoResponse.class);
								if (mResponse != null && TextUtils.equals(mResponse.code, "1000")) {
									// Clearing before adding means a success with no rows wipes
									// earlier results and shows the empty view.
									mDataList.clear();
									if (mResponse.data != null) {
										if (mResponse.data.rows != null && mResponse.data.rows.size() > 0) {
											mDataList.addAll(mResponse.data.rows);
										}
									}
									mAdapter.notifyDataSetChanged();
									if (mDataList.size() > 0) {
										mPullToRefreshListView.setVisibility(View.VISIBLE);
										mEmptyTv.setVisibility(View.GONE);
									} else {
										mPullToRefreshListView.setVisibility(View.GONE);
										mEmptyTv.setVisibility(View.VISIBLE);
									}
								} else {
									Toast.makeText(BusinessSearchActivity.this, mResponse.message, Toast.LENGTH_SHORT).show();
								}
							} catch (Exception e) {
								// A JSON parse error or any other exception in this block ends
								// with the generic failure toast.
								e.printStackTrace();
								Toast.makeText(BusinessSearchActivity.this, R.string.base_toast_request_fail, Toast.LENGTH_SHORT).show();
							}
							// Reached after both the success and the exception path, so the pull
							// indicator stops either way.
							mPullToRefreshListView.onRefreshComplete();
						}
					});
				}

				@Override
				public void fail(int errorno, final String errormsg, Object... parmes) {
					runOnUiThread(new Runnable() {

						@Override
						public void run() {
							DialogUtil.getInstance().cancelProgressDialog();
							mPullToRefreshListView.onRefreshComplete();
							Toast.makeText(BusinessSearchActivity.this, errormsg, Toast.LENGTH_SHORT).show();
						}
					});
				}
			});
		} else {
			Toast.makeText(this, R.string.base_toast_check_network, Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * Gives each bean a sortKey, sorts, marks group heads, then copies into mDataList. Empty names
	 * become "name" so charAt(0) has a character. Digit-led names get "Z#", later relabelled "#";
	 * others take the uppercased first letter of PinyinUtil's spelling, so a spelling starting
	 * "li" gets "L".
	 */
	private void initSortData(List<PublicAccountBean> lists) {
		if (lists != null && lists.size() > 0) {
			for (int i = 0; i < lists.size(); i++) {
				if (TextUtils.isEmpty(lists.get(i).name)) {
					lists.get(i).name = "name";
				}
				char firstChar = lists.get(i).name.charAt(0);
				if (firstChar >= '0' && firstChar <= '9') {
					lists.get(i).sortKey = "Z#";
				} else {
					PinyinUtil.spellNoneTone("English");
					String data = PinyinUtil.spellNoneTone(lists.get(i).name).charAt(0) + "";
					data = data.toUpperCase();
					lists.get(i).sortKey = data;
				}
			}
			sortByAlpha sort = new sortByAlpha();
			Collections.sort(lists, sort);

			String letter = "";
			// Marks showIndex on the first bean of each run of equal keys: keys A, A, B, # mark
			// positions 0, 2 and 3.
			for (int i = 0; i < lists.size(); i++) {
				if (TextUtils.isEmpty(lists.get(i).sortKey) || TextUtils.equals(lists.get(i).sortKey, "Z#")) {
					lists.get(i).sortKey = "#";
				}
				if (!lists.get(i).sortKey.toUpperCase(Locale.getDefault()).equalsIgnoreCase(letter)) {
					letter = lists.get(i).sortKey.toUpperCase(Locale.getDefault());
					lists.get(i).showIndex = true;
				}
			}

			mDataList.clear();
			mDataList.addAll(lists);
		} else {
			mDataList.clear();
		}
		if (mDataList.size() > 0) {
			mPullToRefreshListView.setVisibility(View.VISIBLE);
			mEmptyTv.setVisibility(View.GONE);
		} else {
			mPullToRefreshListView.setVisibility(View.GONE);
			mEmptyTv.setVisibility(View.VISIBLE);
		}

		mAdapter.notifyDataSetChanged();
	}

	/**
	 * Orders beans by sortKey using an English Collator, a locale-aware comparison rather than raw
	 * char codes.
	 */
	public static class sortByAlpha implements Comparator<PublicAccountBean> {

		@SuppressWarnings("rawtypes")
		private Comparator comparator = Collator.getInstance(Locale.ENGLISH);

		@Override
		public int compare(PublicAccountBean mGroupDataVo1, PublicAccountBean mGroupDataVo2) {
			return comparator.compare(mGroupDataVo1.sortKey, mGroupDataVo2.sortKey);
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// 检测连接及登录状态
		MessageServiceUtil.checkIMConnect();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		setResult(RESULT_OK, data);
		finish();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		mAdapter = null;
		mDataList = null;
		searchEt = null;
	}
}
