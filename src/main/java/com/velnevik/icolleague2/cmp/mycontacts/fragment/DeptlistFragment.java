/*
 * Shows a department's contacts in a pull-to-refresh list, grouped by sort key, with a side index
 * bar and a floating group header. onCreate reads the department id and registers a local
 * broadcast receiver. onViewCreated wires the views and loads data when isShow is set. getDepsData
 * picks one of two requests by whether that id is empty, parses the matching response type on the
 * UI thread, and hands the list to initSortData, which sorts it, marks group heads and builds the
 * adapter and index. Row taps and adapter callbacks turn a ContactBean into a ContactVo for the
 * fragment callback, an operate panel or a detail screen, and the receiver patches contact status
 * in place.
 */
package com.velnevik.icolleague2.cmp.mycontacts.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.velnevik.bean.IndexItem;
import com.velnevik.icolleague2.AdapterOnItemOperate;
import com.velnevik.icolleague2.baseutil.DialogUtil;
import com.velnevik.icolleague2.cmp.mycontacts.R;
import com.velnevik.icolleague2.cmp.mycontacts.activity.ContactsDetailActivity;
import com.velnevik.icolleague2.cmp.mycontacts.adapter.ContactAdapter;
import com.velnevik.icolleague2.cmp.mycontacts.service.bean.ContactBean;
import com.velnevik.icolleague2.cmp.mycontacts.service.bean.DeptContactsList;
import com.velnevik.icolleague2.cmp.mycontacts.service.bean.MyDeptContactList;
import com.velnevik.icolleague2.cmp.mycontacts.service.bean.SortByContactBean;
import com.velnevik.icolleague2.cmp.mycontacts.service.request.MyDeptInfoRequst;
import com.velnevik.icolleague2.cmp.mycontacts.view.ContactOperateLayout;
import com.velnevik.icolleague2.utils.ConfigUtil;
import com.velnevik.icolleague2.utils.Constants;
import com.velnevik.icolleague2.utils.ICHttpClient;
import com.velnevik.icolleague2.utils.cmp.mycontacts.ContactVo;
import com.velnevik.icolleague2.utils.net.NetWork;
import com.lanretia.https.callback.NetWorkCallback;
import com.velnevik.icolleague2.view.IndexListView;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import okhttp3.Response;

/**
 * 部门联系人第一层fragment列表
 */
public class DeptlistFragment extends BaseContactFragment implements AdapterView.OnItemClickListener {
	private PullToRefreshListView contactListview;
	private TextView indexTv;
	private TextView indexDialogTv;
	private ContactAdapter contactAdapter;
	private TextView hint;
	/**
	 * Holds the firstVisibleItem that last set the floating header text, and -1 when the header is
	 * hidden, so scrolling down from the top sets the header again.
	 */
	private int currentScrollIndex = -1;
	/**
	 * Replaced as a whole on each successful load. List positions are one ahead of indexes into
	 * this list, so the code subtracts one before indexing it.
	 */
	private List<ContactBean> mDataList;
	private IndexListView indexListView;
	private List<IndexItem> indexItemList;
	private UpdateContactListReceiver updateContactListReceiver;
	private String deptId;
	private RelativeLayout mOperateLayout;
	private ContactOperateLayout mContactOperateLayout;
	/**
	 * Starts empty and keeps any selection passed in before data arrives, so initSortData can hand
	 * it to the adapter it builds later.
	 */
	private Map<String, String> selectedMap = new HashMap<>();

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// getArguments() must not be null. A missing or empty "id" makes getDepsData build its
		// request without an id and parse the MyDeptContactList shape.
		deptId = getArguments().getString("id");
		updateContactListReceiver = new UpdateContactListReceiver(this);
		// Paired with the unregister in onDestroy. The receiver holds the fragment only weakly.
		LocalBroadcastManager.getInstance(getActivity()).registerReceiver(
				updateContactListReceiver,
				new IntentFilter(Constants.getContactsStatusUpdateAction(getActivity())));
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return inflater.inflate(R.layout.fragment_contact_dept, container, false);
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		findViews(view);
		initListener();
		// When isShow is false, the first load waits until setIsCurrentFragment(true) runs.
		if (isShow)
			getDepsData();
	}

	/**
	 * 设置标签是否为当前tab页
	 *
	 * @param isCurrentFragment
	 */
	@Override
	public void setIsCurrentFragment(boolean isCurrentFragment) {
		this.isCurrentFragment = isCurrentFragment;
		if (isCurrentFragment) {
			// The operate panel is hidden each time this tab becomes current.
			if(mOperateLayout != null){
				mOperateLayout.setVisibility(View.GONE);
			}
			// A non-null contactListview means onViewCreated has run. The load happens only when
			// no contacts are held yet, so switching back to a tab that already has data does not
			// fetch again.
			if(contactListview != null){
				if(mDataList == null || mDataList.size() ==0){
					getDepsData();
				}
			}

		}
	}

	@Override
	public void changeRefreshData() {
		if (indexListView != null) {
			indexListView.setTextDialogDismiss();
		}
	}

	private void initListener() {
		// When showEmailLabel is true, row clicks are not handled here.
		if (!showEmailLabel) contactListview.setOnItemClickListener(this);
		contactListview.setOnScrollListener(new AbsListView.OnScrollListener() {

			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {

			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
				// At the top of the list the floating header is hidden and reset, so it can be set
				// again on the next scroll.
				if (view.getFirstVisiblePosition() == 0) {
					currentScrollIndex = -1;
					indexTv.setVisibility(View.GONE);
				}
				// Example: with firstVisibleItem 5, the header shows mDataList.get(4).sortKey,
				// because position 0 belongs to the list header. The currentScrollIndex check
				// keeps repeated callbacks at the same position from rewriting the text.
				if (firstVisibleItem >= -1 && firstVisibleItem != currentScrollIndex
						&& mDataList != null && mDataList.size() >= 1) {
					if (firstVisibleItem >= 1 && firstVisibleItem - 1 < mDataList.size()) {
						indexTv.setText(mDataList.get(firstVisibleItem - 1).sortKey);
						indexTv.setVisibility(View.VISIBLE);
						currentScrollIndex = firstVisibleItem;
					}
				}
			}
		});
	}

	/**
	 * 控件查找
	 *
	 * @param view
	 */
	private void findViews(View view) {
		if (view != null) {
			mOperateLayout = view.findViewById(R.id.operateLayout);
			hint = view.findViewById(R.id.contact_hint);
			contactListview = view.findViewById(R.id.contact_listview);
			indexTv = view.findViewById(R.id.contact_index);
			indexDialogTv = view.findViewById(R.id.index_dialog);
			indexListView =  view.findViewById(R.id.index_listview);
			// The index bar scrolls the inner ListView directly and shows the touched letter in
			// indexDialogTv.
			indexListView.setSourceListView(contactListview.getRefreshableView());
			indexListView.setmTextDialog(indexDialogTv);
			contactListview.getRefreshableView().setSelector(new ColorDrawable(0));
			contactListview.getRefreshableView().setDividerHeight(0);
			// Only pull-down is enabled, so onPullUpToRefresh is never triggered. A pull-down
			// reloads the whole list.
			contactListview.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
			contactListview.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2() {

				@Override
				public void onPullUpToRefresh(PullToRefreshBase refreshView) {
				}

				@Override
				public void onPullDownToRefresh(PullToRefreshBase refreshView) {
					getDepsData();
				}
			});
			// The empty click listener makes the footer clickable but gives it no action.
			View footerView = LayoutInflater.from(getActivity()).inflate(R.layout.base_choice_footer_layout, null);
			footerView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {

				}
			});
			contactListview.getRefreshableView().addFooterView(footerView);
		}
	}

	private void getDepsData() {
		MyDeptInfoRequst myDeptInfoRequst;
		// Any pending request to the same URL is cancelled first, so repeated pulls do not stack
		// responses.
		if(TextUtils.isEmpty(deptId)){
			ICHttpClient.getInstance().cancelRequestByUrl(ConfigUtil.getInst().getMyDeptPersonUrl());
			myDeptInfoRequst = new MyDeptInfoRequst();

		}else{
			ICHttpClient.getInstance().cancelRequestByUrl(ConfigUtil.getInst().getDeptPersonUrl());
			myDeptInfoRequst = new MyDeptInfoRequst(deptId);
		}
		NetWork.getInstance().sendRequest(myDeptInfoRequst, new NetWorkCallback() {
			@Override
			public void success(final String responseString, Response response, Object... args) {
				// The callback may arrive after the fragment has left its activity. The result is
				// then dropped.
				if(getActivity() == null){
					return;
				}
				getActivity().runOnUiThread(new Runnable() {
					@Override
					public void run() {
						// onDestroy nulls contactListview, so a late response stops here.
						if (contactListview == null) {
							return;
						}
						contactListview.onRefreshComplete();
						// Each parsed branch returns after setting data or the error hint. An
						// empty body or a thrown parse exception falls through to the same error
						// hint below.
						if (!TextUtils.isEmpty(responseString)) {
							try {
								if(TextUtils.isEmpty(deptId)){
									MyDeptContactList contactList = new Gson().fromJson(responseString, MyDeptContactList.class);
									if (contactList.success) {
										// The response without a dept id wraps the contacts in
										// data.userList. The one with an id carries them directly
										// in data.
										mDataList = contactList.data.userList;
										initSortData();
									} else {
										hint.setText(R.string.base_text_loading_exception);
									}
								}else{
									DeptContactsList contactList = new Gson().fromJson(responseString, DeptContactsList.class);
									if (contactList.success) {
										mDataList = contactList.data;
										initSortData();
									} else {
										hint.setText(R.string.base_text_loading_exception);
									}
								}
								return;
							} catch (Exception e) {
								e.printStackTrace();
							}
						}
						hint.setText(R.string.base_text_loading_exception);
					}
				});
			}

			@Override
			public void fail(int errorCode, String errorMessage, Object... args) {
				if(getActivity() == null){
					return;
				}
				getActivity().runOnUiThread(new Runnable() {
					@Override
					public void run() {
						// A failure only ends the refresh animation and the progress dialog. The
						// current list and hint are left as they were.
						if (contactListview != null) {
							contactListview.onRefreshComplete();
						}
						DialogUtil.getInstance().cancelProgressDialog();
					}
				});
			}
		});
	}

	private void initSortData() {
		try {
			indexItemList = new ArrayList<IndexItem>();
			// An empty result shows the empty-department warning but still builds an empty
			// adapter, which replaces any earlier rows.
			if (mDataList.size() > 0) {
				Collections.sort(mDataList, new SortByContactBean());
				hint.setVisibility(View.GONE);
			} else {
				hint.setText(R.string.contacts_text_dept_warn);
				hint.setVisibility(View.VISIBLE);
			}

			indexItemList = new ArrayList<IndexItem>();
			String lastFirstName = "";
			// Blank keys become "#" after sorting. Example: the keys "a", "A", "b" give showIndex
			// on items 0 and 2, and the IndexItems (0,"A") and (2,"B"). The comparison ignores
			// case.
			for (int i = 0, size = mDataList.size(); i < size; i++) {
				if (TextUtils.isEmpty(mDataList.get(i).sortKey)) {
					mDataList.get(i).sortKey = "#";
				}
				String currentName = mDataList.get(i).sortKey.toUpperCase(Locale.getDefault());
				if (!currentName.equalsIgnoreCase(lastFirstName)) {
					mDataList.get(i).showIndex = true;
					IndexItem item = new IndexItem(i, currentName);
					indexItemList.add(item);
					lastFirstName = currentName;
				}
			}
			// A new adapter is built on every load and set up before it is attached, so the list
			// never shows a half-configured adapter.
			contactAdapter = new ContactAdapter(activity);
			contactAdapter.setIsEmail(isEmail);
			contactAdapter.setData(mDataList);
			contactAdapter.setShowEmailLabel(showEmailLabel);
			contactAdapter.setItemOperateListener(mAdapterOnItemOperte);
			// Reapplies a selection that was passed in through setSelectedMap before this load.
			if (selectedMap != null && selectedMap.size() > 0) {
				contactAdapter.setSelectedMap(selectedMap);
			}
			indexListView.setIndexItemList(indexItemList);
			contactListview.setAdapter(contactAdapter);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void setSelectedMap(Map<String, String> selectedMap) {
		this.selectedMap = selectedMap;
		// When no adapter exists yet, initSortData applies the stored map once data arrives.
		if (contactAdapter != null) contactAdapter.setSelectedMap(selectedMap);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// Shifts past the pull-to-refresh header row before indexing mDataList.
		position --;
		if (position < 0 || position > mDataList.size()) {
			return;
		}
		ContactBean bean = mDataList.get(position);
		ContactVo vo = new ContactVo();
		vo.setContactId(bean.userId);
		vo.setContactName(bean.userName);
		vo.setContactCode(bean.userCode);
		vo.setDepartmentId(bean.deptId);
		vo.email = bean.email;
		if (mFragmentCallback != null)
			mFragmentCallback.onFragmentOperate("1", vo);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		if (updateContactListReceiver != null){
			// Views and data are nulled after unregistering, so late network callbacks stop at
			// their null checks.
			LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(updateContactListReceiver);
		}
		contactListview = null;
		indexTv = null;
		indexDialogTv = null;
		activity = null;
		contactAdapter = null;
		mDataList = null;
		indexListView = null;
		indexItemList = null;
	}

	/**
	 * objects[0] is the row index into mDataList. For the "operate" label, objects[1] is the view
	 * the operate panel is anchored to.
	 */
	private AdapterOnItemOperate mAdapterOnItemOperte = new AdapterOnItemOperate() {

		@Override
		public void onItemOperate(int index) {
		}

		@Override
		public void onItemClick(String receiveLabel, Object... objects) {

			Integer integer = (Integer) objects[0];
			if (integer >= 0 && integer <= mDataList.size() && mDataList.size() > 0) {
				ContactBean contact = mDataList.get(integer);

				// Choose mode takes priority whatever the label, then the "operate" label, and
				// otherwise the tap opens the detail screen.
				if (isChoose && mFragmentCallback != null) {
					ContactVo vo = new ContactVo();
					vo.setContactId(contact.userId);
					vo.setContactName(contact.userName);
					vo.setContactCode(contact.userCode);
					vo.setDepartmentId(contact.deptId);
					vo.setFdId(contact.fdId);
					vo.email = contact.email;
					vo.receiveLabel = receiveLabel;
					mFragmentCallback.onFragmentOperate("1", vo);

				} else if (!TextUtils.isEmpty(receiveLabel) && TextUtils.equals(receiveLabel, "operate")) {
					View operateView = (View) objects[1];
					// The operate layout is created on first use and then reused for every row.
					if(mContactOperateLayout == null){
						mContactOperateLayout = new ContactOperateLayout(getActivity());
					}
					mContactOperateLayout.initOperateLayout(contact, operateView, mOperateLayout);

				} else {
					Intent intent = new Intent(getActivity(), ContactsDetailActivity.class);
					intent.putExtra("userid", mDataList.get(integer).userId);
					intent.putExtra("deptId", mDataList.get(integer).deptId);
					startActivity(intent);
				}
			}
		}
	};
	/**
	 * 接收联系人状态更新的广播
	 *
	 *
	 */
	public static class UpdateContactListReceiver extends BroadcastReceiver {

		/**
		 * The weak reference keeps the registered receiver from holding the fragment alive.
		 */
		private final WeakReference<DeptlistFragment> mFragment;

		public UpdateContactListReceiver(DeptlistFragment fragment) {
			mFragment = new WeakReference<DeptlistFragment>(fragment);
		}

		@Override
		public void onReceive(Context context, Intent intent) {
			try {
				// Only the first contact with a matching userId gets the new contactStatus, and
				// the adapter is then redrawn. Errors are caught and printed.
				if (TextUtils.equals(intent.getAction(), Constants.getContactsStatusUpdateAction(context))) {
					ContactBean data = (ContactBean) intent.getSerializableExtra("data");
					if (data != null && mFragment.get().contactAdapter != null && mFragment.get().mDataList != null) {
						for (int i = 0; i < mFragment.get().mDataList.size(); i++) {
							if (TextUtils.equals(mFragment.get().mDataList.get(i).userId, data.userId)) {
								mFragment.get().mDataList.get(i).contactStatus = data.contactStatus;
								break;
							}
						}
					}
					mFragment.get().contactAdapter.notifyDataSetChanged();
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
}
