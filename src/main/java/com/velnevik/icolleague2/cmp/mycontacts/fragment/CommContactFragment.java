/*
 * Shows the user's common contacts in a pull-to-refresh list with an alphabetic index bar. Each
 * load sends TopContactRequst, parses the JSON reply with Gson on the UI thread, sorts it and
 * marks the first contact of every sort-key group for the index. Loads run on pull-down, when the
 * page becomes current, and on view creation and resume while isShow is set. A local broadcast
 * receiver removes a contact whose update reports contactStatus 0. Taps report the contact through
 * mFragmentCallback with label "1", open an operate panel or open the contact detail screen.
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
import com.velnevik.icolleague2.cmp.mycontacts.service.bean.ContactCommonResponse;
import com.velnevik.icolleague2.cmp.mycontacts.service.bean.SortByContactBean;
import com.velnevik.icolleague2.cmp.mycontacts.service.request.TopContactRequst;
import com.velnevik.icolleague2.cmp.mycontacts.view.ContactOperateLayout;
import com.velnevik.icolleague2.utils.CacheUtil;
import com.velnevik.icolleague2.utils.Constants;
import com.velnevik.icolleague2.utils.cmp.mycontacts.ContactVo;
import com.velnevik.icolleague2.utils.net.NetWork;
import com.lanretia.https.callback.NetWorkCallback;
import com.velnevik.icolleague2.view.IndexListView;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

import okhttp3.Response;

/**
 * 通信录联系人fragment
 */
public class CommContactFragment extends BaseContactFragment implements AdapterView.OnItemClickListener {
    private UpdateContactListReceiver updateContactListReceiver;
    private PullToRefreshListView contactListview;
    private IndexListView indexListView;
    private TextView indexTv;
    private TextView hint;
    private TextView indexDialogTv;
    private ContactAdapter contactAdapter;
    /**
     * Position of the first visible row whose sort key is shown in indexTv. It is -1 while the
     * list is at the top, so the letter appears again on the next scroll down.
     */
    private int currentScrollIndex = -1;

    /**
     * Handed to ContactAdapter at construction and only changed in place (clear, addAll, remove),
     * never reassigned, so the adapter keeps working on this same list.
     */
    private List<ContactBean> mDataList = new ArrayList<>();
    private RelativeLayout mOperateLayout;
    private ContactOperateLayout mContactOperateLayout;
    /**
     * Rebuilt by initSortData with one entry per sort-key group, holding the position of the
     * group's first contact and its uppercased key.
     */
    private List<IndexItem> indexItemList;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Requires arguments, because getArguments() is dereferenced here without a null check.
        contactType = getArguments().getInt("CONTACT_TYPE");
        isChoose = getArguments().getBoolean("IS_CHOOSE", false);
        updateContactListReceiver = new UpdateContactListReceiver(this);
        IntentFilter intentFilter = new IntentFilter(Constants.getContactsStatusUpdateAction(getActivity()));
        // Stays registered for the whole fragment lifetime and is removed in onDestroy.
        LocalBroadcastManager.getInstance(getActivity()).registerReceiver(updateContactListReceiver, intentFilter);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_contact_comm, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        findViews(view);
        initListener();
    }

    private void initListener(){
        contactListview.setOnItemClickListener(this);
        contactListview.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {

            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                // At the top the floating letter is hidden and the remembered row reset, so
                // scrolling down shows it again.
                if (view.getFirstVisiblePosition() == 0) {
                    currentScrollIndex = -1;
                    indexTv.setVisibility(View.GONE);
                }
                // Skips repeated callbacks for the same first row.
                if (firstVisibleItem < -1 || firstVisibleItem == currentScrollIndex) {
                    return;
                }
                if (mDataList == null || mDataList.size() < 1) {
                    return;
                }
                // List positions are one ahead of mDataList, the same shift onItemClick uses. For
                // example, firstVisibleItem 5 shows the sort key of mDataList[4].
                if (firstVisibleItem >= 1 && firstVisibleItem - 1 < mDataList.size()) {
                    indexTv.setText(mDataList.get(firstVisibleItem - 1).sortKey);
                    indexTv.setVisibility(View.VISIBLE);
                    currentScrollIndex = firstVisibleItem;
                }
            }
        });
    }
    private void findViews(View view) {
        mOperateLayout = (RelativeLayout)view.findViewById(R.id.operateLayout);
        hint = (TextView) view.findViewById(R.id.contact_hint);
        contactListview = (PullToRefreshListView) view.findViewById(R.id.contact_listview);
        indexTv = (TextView) view.findViewById(R.id.contact_index);
        indexDialogTv = (TextView) view.findViewById(R.id.index_dialog);
        indexListView = (IndexListView)view.findViewById(R.id.index_listview);

        // Links the index bar to the inner ListView and to the dialog that shows the pressed
        // letter.
        indexListView.setSourceListView(contactListview.getRefreshableView());
        indexListView.setmTextDialog(indexDialogTv);
        contactAdapter = new ContactAdapter(activity, mDataList);
        contactListview.setAdapter(contactAdapter);
        contactAdapter.setIsEmail(isEmail);
        contactAdapter.setItemOperateListener(mAdapterOnItemOperte);
        // Transparent selector and zero divider height, so rows draw their own pressed state and
        // spacing.
        contactListview.getRefreshableView().setSelector(new ColorDrawable(0x00000000));
        contactListview.getRefreshableView().setDividerHeight(0);
        // Only pull-down refresh is enabled, and it reloads the whole list.
        contactListview.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
        contactListview.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase refreshView) {
                getCommonPersonData();
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase refreshView) {

            }
        });
        //是否像设置预留格点
        View footerView = LayoutInflater.from(getActivity()).inflate(R.layout.base_choice_footer_layout,null);
        // The footer gets its own empty click listener, so tapping it does nothing.
        footerView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

            }
        });
        contactListview.getRefreshableView().addFooterView(footerView);
        // Loads immediately only when isShow is already set. Otherwise the first load waits for
        // setIsCurrentFragment or onResume.
        if(isShow){
            getCommonPersonData();
        }
    }

    @Override
    public void setIsCurrentFragment(boolean isCurrentFragment) {
        // Becoming current hides any open operate panel and reloads. Losing focus only records the
        // flag.
        this.isCurrentFragment = isCurrentFragment;
        if(isCurrentFragment) {
            if (mOperateLayout != null) {
                mOperateLayout.setVisibility(View.GONE);
            }
            getCommonPersonData();
        }
    }

    private void getCommonPersonData() {
        CacheUtil.getInstance().getUserId();
        TopContactRequst requst = new TopContactRequst();
        NetWork.getInstance().sendRequest(requst, new NetWorkCallback() {
            @Override
            public void success(final String responseString, Response response, Object... object) {
                // The reply may arrive after the fragment has been detached. With no activity it
                // is dropped.
                if (getActivity() == null) {
                    return;
                }
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // The refresh spinner is stopped whatever the outcome.
                        contactListview.onRefreshComplete();
                        if (!TextUtils.isEmpty(responseString)) {
                            try {
                                ContactCommonResponse contactCommonResponse = new Gson().fromJson(responseString, ContactCommonResponse.class);
                                // Only a parsed reply with success true reaches initSortData. An
                                // empty body, a parse error or success false all fall through to
                                // the loading-error text.
                                if (contactCommonResponse.success) {
                                    initSortData(contactCommonResponse.data);
                                    return;
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                        hint.setText(R.string.base_text_loading_exception);
                    }
                });
            }

            @Override
            public void fail(int code, String errorMessage, final Object... object) {
                if (getActivity() == null) {
                    return;
                }
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        contactListview.onRefreshComplete();
                        // A failure stops the spinner and closes any progress dialog, but the list
                        // and hint are left as they were.
                        DialogUtil.getInstance().cancelProgressDialog();
                    }
                });
            }
        });
    }

    private void initSortData(List<ContactBean> datasList) {
        try {
            String character, temp = "";
            ContactBean contactBean = null;
            // A null list counts as empty.
            int loopsCount = datasList != null ? datasList.size() : 0;
            if (datasList != null && datasList.size() > 0) {
                // The loop below starts a new group only where the key differs from the previous
                // contact, so it depends on this in-place sort putting equal keys next to each
                // other.
                Collections.sort(datasList, new SortByContactBean());
                indexItemList = new ArrayList<>();
                for (int i = 0; i < loopsCount; i++) {
                    contactBean = datasList.get(i);
                    // An empty key or "Z#" becomes "#", so those contacts share one group.
                    if (TextUtils.isEmpty(contactBean.sortKey) || TextUtils.equals(contactBean.sortKey, "Z#")) {
                        contactBean.sortKey = "#";
                    }
                    character = contactBean.sortKey.toUpperCase(Locale.getDefault());
                    // Example: uppercased keys A, A, B and # set showIndex on entries 0, 2 and 3
                    // and produce the index items (0, A), (2, B) and (3, #).
                    if (!character.equalsIgnoreCase(temp)) {
                        contactBean.showIndex = true;
                        indexItemList.add(new IndexItem(i, character));
                        temp = character;
                    }
                }
                // The shared list is swapped only after grouping is complete, and the adapter is
                // notified right after.
                mDataList.clear();
                mDataList.addAll(datasList);
                contactAdapter.notifyDataSetChanged();
                indexListView.setIndexItemList(indexItemList);
                contactListview.setVisibility(View.VISIBLE);
                indexListView.setVisibility(View.VISIBLE);
                hint.setVisibility(View.GONE);
            } else {
                // An empty result shows the empty-data text and hides both the list and the index
                // bar.
                hint.setText(R.string.base_label_empty_data2);
                hint.setVisibility(View.VISIBLE);
                contactListview.setVisibility(View.GONE);
                indexListView.setVisibility(View.GONE);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onResume() {
        //刷新数据加区分
        if(isShow){
            getCommonPersonData();
        }

        // Any open operate panel is closed whenever the page resumes, whether or not data is
        // reloaded.
        if(mOperateLayout!=null){
            mOperateLayout.setVisibility(View.GONE);
        }
        super.onResume();
    }

    @Override
    public void changeRefreshData() {
        // Called by the hosting pager after a scroll. It dismisses the index letter dialog if the
        // view exists.
        if(indexListView != null){
            indexListView.setTextDialogDismiss();
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Position 0 and positions past the data, such as the footer, map outside mDataList and
        // are ignored.
        int tempPosition = position - 1;
        if (tempPosition < 0 || tempPosition >= mDataList.size()) {
            return;
        }
        if (mFragmentCallback != null) {
            ContactBean contactBean = mDataList.get(tempPosition);
            ContactVo contactBo = new ContactVo();
            contactBo.setContactId(contactBean.userId);
            contactBo.setContactName(contactBean.userName);
            contactBo.setContactCode(contactBean.userCode);
            contactBo.setDepartmentId(contactBean.deptId);
            contactBo.email = contactBean.email;
            // Reports the contact with label "1" whether or not isChoose is set. Unlike the
            // adapter path, it sets neither fdId nor receiveLabel.
            mFragmentCallback.onFragmentOperate("1", contactBo);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (updateContactListReceiver != null) {
            // Matches the registration made in onCreate.
            LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(updateContactListReceiver);
        }
    }

    /**
     * Static and holding only a WeakReference, so the registration does not keep the fragment
     * alive.
     */
    public static class UpdateContactListReceiver extends BroadcastReceiver {

        private final WeakReference<CommContactFragment> mFragment;

        public UpdateContactListReceiver(CommContactFragment fragment) {
            mFragment = new WeakReference<CommContactFragment>(fragment);
        }

        @Override
        public void onReceive(Context context, Intent intent) {
            try {
                String action = intent.getAction();
                // Any other action is ignored.
                if (!TextUtils.equals(action, Constants.getContactsStatusUpdateAction(context))) {
                    return;
                }
                ContactBean fromBean = (ContactBean) intent.getSerializableExtra("data");
                // If the fragment has been collected, mFragment.get() returns null. The resulting
                // exception is caught below and nothing changes.
                if (fromBean == null || mFragment.get().contactAdapter == null || mFragment.get().mDataList == null) {
                    return;
                }
                for (int i = 0; i < mFragment.get().mDataList.size(); i++) {
                    ContactBean contactBean = mFragment.get().mDataList.get(i);
                    // Only contactStatus 0 removes a contact, and only the first one with a
                    // matching userId. The adapter is notified whether or not anything was
                    // removed.
                    if(TextUtils.equals(contactBean.userId,fromBean.userId) && fromBean.contactStatus == 0){
                        mFragment.get().mDataList.remove(i);
                        break;
                    }
                }
                mFragment.get().contactAdapter.notifyDataSetChanged();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    private AdapterOnItemOperate mAdapterOnItemOperte = new AdapterOnItemOperate() {
        @Override
        public void onItemClick(String receiveLabel, Object... params) {
            // params[0] is a position in mDataList with no header shift. params[1], the row view,
            // is read only for the "operate" label.
            int position = (int) params[0];
            if (position < 0 || position >= mDataList.size()) {
                return;
            }
            if (mDataList.size() <= 0) {
                return;
            }


            ContactBean contactBean = mDataList.get(position);
            // In choose mode with a callback, the contact is reported together with fdId and the
            // label. Otherwise "operate" opens the panel and any other label opens the detail
            // screen with the userid and deptId extras.
            if (isChoose && mFragmentCallback != null) {
                ContactVo contactBo = new ContactVo();
                contactBo.setContactId(contactBean.userId);
                contactBo.setContactName(contactBean.userName);
                contactBo.setContactCode(contactBean.userCode);
                contactBo.setDepartmentId(contactBean.deptId);
                contactBo.setFdId(contactBean.fdId);
                contactBo.receiveLabel = receiveLabel;
                contactBo.email = contactBean.email;
                mFragmentCallback.onFragmentOperate("1", contactBo);
            } else {
                if (TextUtils.equals(receiveLabel, "operate")) {
                    if (mContactOperateLayout == null) {
                        // Created once on first use and reused for later rows.
                        mContactOperateLayout = new ContactOperateLayout(getActivity());
                    }
                    View relativeLayout = (View) params[1];
                    mContactOperateLayout.initOperateLayout(contactBean, relativeLayout, mOperateLayout);
                } else {
                    Intent intent = new Intent(getActivity(), ContactsDetailActivity.class);
                    intent.putExtra("userid", mDataList.get(position).userId);
                    intent.putExtra("deptId", mDataList.get(position).deptId);
                    startActivity(intent);
                }
            }
        }

        @Override
        public void onItemOperate(int position) {

        }
    };
}
