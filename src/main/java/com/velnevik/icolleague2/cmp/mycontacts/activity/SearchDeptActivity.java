/*
 * Shows a department search screen and returns the department the user taps to the caller as a
 * ContactVo. When the keyboard's search action fires with a non-empty keyword, the keyboard is
 * hidden and onSearch runs: it sends a DeptListRequst and, on the UI thread, refills mDeptDatas,
 * notifies DeptAdapter and sets which of the list and the empty text are visible. search and
 * refreshData override BaseSearchActivity hooks and clear or reschedule a delayed message 1 on
 * MyHandler. The editor action cancels that message before it searches.
 */
package com.velnevik.icolleague2.cmp.mycontacts.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.velnevik.icolleague2.base.BaseSearchActivity;
import com.velnevik.icolleague2.baseutil.DialogUtil;
import com.velnevik.icolleague2.cmp.mycontacts.R;
import com.velnevik.icolleague2.cmp.mycontacts.adapter.DeptAdapter;
import com.velnevik.icolleague2.cmp.mycontacts.service.bean.ContactBean;
import com.velnevik.icolleague2.cmp.mycontacts.service.request.DeptListRequst;
import com.velnevik.icolleague2.cmp.mycontacts.service.response.DeptListResponse;
import com.velnevik.icolleague2.utils.NetWorkUtil;
import com.velnevik.icolleague2.utils.SoftInputUtil;
import com.velnevik.icolleague2.utils.cmp.mycontacts.ContactVo;
import com.velnevik.icolleague2.utils.net.NetWork;
import com.lanretia.https.callback.NetWorkCallback;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

import okhttp3.Response;

/**
 * @des 模糊查询部门
 */
public class SearchDeptActivity extends BaseSearchActivity implements AdapterView.OnItemClickListener {
    private List<ContactBean> mDeptDatas = new ArrayList<>(); //搜索的部门列表
    private DeptAdapter mAdapter;
    /**
     * Nothing here assigns mDeptId again, so every request carries an empty department id plus the
     * keyword.
     */
    private String mDeptId = "";
    private MyHandler mHandler;
    private int mode;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mode = getIntent().getIntExtra("Mode", 0);
        // The handler must exist before initData, because the editor listener and the search hooks
        // post to it.
        mHandler = new MyHandler(this);
        initData();
    }

    protected void initData() {
        mPullToRefreshListView.setOnItemClickListener(this);
        mAdapter = new DeptAdapter(this, mDeptDatas);
        mAdapter.setHiddenChildTag(true);
        mPullToRefreshListView.setAdapter(mAdapter);
        searchEt.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Only the search action does any work, but true is returned for every action, so
                // every editor action counts as handled.
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    // Drops any message 1 still queued by search or refreshData before the
                    // explicit search runs.
                    mHandler.removeMessages(1);
                    //搜素
                    if (TextUtils.isEmpty(mKeyword)) {
                        Toast.makeText(SearchDeptActivity.this, R.string.base_hint_search_et_keyword, Toast.LENGTH_SHORT).show();
                    } else {
                        SoftInputUtil.hideSoftInputMode(SearchDeptActivity.this, searchEt);
                        onSearch();
                    }
                }
                return true;
            }
        });

        //显示键盘
        Handler hanlder = new Handler();
        // Focus and the keyboard are requested 100 ms after initData rather than at once, on a
        // Handler bound to the thread running onCreate.
        hanlder.postDelayed(new Runnable() {
            @Override
            public void run() {
                searchEt.setFocusable(true); //设置输入框可聚集
                searchEt.setFocusableInTouchMode(true);//设置触摸聚焦
                searchEt.requestFocus();//请求焦点
                searchEt.findFocus();//获取焦点
                InputMethodManager inputManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                inputManager.showSoftInput(searchEt, 0); //显示键盘
            }
        }, 100);
    }

    @Override
    protected void search() {
        // Clearing and notifying first empties the visible list as soon as the keyword changes;
        // the null check covers a call that comes before initData has created the adapter.
        mDeptDatas.clear();
        if (mAdapter != null) {
            mAdapter.notifyDataSetChanged();
        }
        // With an empty keyword the list stays cleared and no message is scheduled.
        if (!TextUtils.isEmpty(mKeyword)) {
            mHandler.removeMessages(1);
            // Removing before sending keeps at most one message 1 pending and pushes it a full
            // 1000 ms back on each call; calls at 0, 300 and 600 ms leave one message due at 1600
            // ms.
            mHandler.sendEmptyMessageDelayed(1, 1000);
        }
    }

    @Override
    protected void refreshData() {
        // The same debounce as search, but with no keyword check.
        mHandler.removeMessages(1);
        mHandler.sendEmptyMessageDelayed(1, 1000);
    }

    /**
     * 搜索请求
     */
    private void onSearch() {
        // When offline only a toast appears: no dialog, no request and no onRefreshComplete.
        if (NetWorkUtil.isNetworkConnected(this)) {
            DialogUtil.getInstance().showProgressDialog(this);
            NetWork.getInstance().sendRequest(new DeptListRequst(mDeptId, mKeyword),
                    new NetWorkCallback() {
                        @Override
                        public void success(final String responseString, Response response, Object... params) {
                            // View and list updates are posted with runOnUiThread, so they run on
                            // the UI thread whichever thread calls the callback.
                            SearchDeptActivity.this.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    try {
                                        DialogUtil.getInstance().cancelProgressDialog();
                                        // If the JSON is malformed or the body is empty, result is
                                        // null or parsing throws; the catch below skips the list
                                        // update, but the dialog has already been cancelled.
                                        DeptListResponse result = new Gson().fromJson(responseString, DeptListResponse.class);
                                        // The list is cleared before adding, so results replace
                                        // the old ones. Any code other than "1000", or null or
                                        // empty data, leaves the list empty and shows the empty
                                        // text.
                                        mDeptDatas.clear();
                                        if (TextUtils.equals(result.code, "1000") &&
                                                result.data != null && result.data.size() > 0) {
                                            mDeptDatas.addAll(result.data);
                                        }
                                        mAdapter.notifyDataSetChanged();
                                        setEmptyShow();
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                    // This runs even after an exception. The null check covers a
                                    // response that arrives after onDestroy has cleared the view.
                                    if (mPullToRefreshListView != null) {
                                        mPullToRefreshListView.onRefreshComplete();
                                    }
                                }
                            });
                        }

                        @Override
                        public void fail(int errorCode, final String errorMessage, Object... params) {
                            SearchDeptActivity.this.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    DialogUtil.getInstance().cancelProgressDialog();
                                    if (mPullToRefreshListView != null) {
                                        mPullToRefreshListView.onRefreshComplete();
                                    }
                                    Toast.makeText(SearchDeptActivity.this, R.string.base_toast_request_fail, Toast.LENGTH_SHORT).show();
                                }
                            });
                        }

                    });
        } else {
            Toast.makeText(this, R.string.base_toast_check_network, Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * The hint layout is hidden and the list shown in both branches; only the empty text depends
     * on whether results exist.
     */
    private void setEmptyShow() {
        mHintLayout.setVisibility(View.GONE);
        if (mDeptDatas != null && mDeptDatas.size() > 0) {
            mEmptyTv.setVisibility(View.GONE);
            mPullToRefreshListView.setVisibility(View.VISIBLE);
        } else {
            mPullToRefreshListView.setVisibility(View.VISIBLE);
            mEmptyTv.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Position 1 is treated as the first data row, so position minus one indexes mDeptDatas.
        ContactBean node = mDeptDatas.get(position - 1);
        ContactVo contactVo = new ContactVo();
        // The department's id and name fill both the contact fields and the department fields, so
        // callers reading either pair get the department.
        contactVo.contactId = node.deptId;
        contactVo.contactName = node.deptName;
        contactVo.departmentId = node.deptId;
        contactVo.department = node.deptName;
        Intent intent = new Intent();
        intent.putExtra("contactVo", contactVo);
        setResult(RESULT_OK, intent);
        finish();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        DialogUtil.getInstance().cancelProgressDialog();
        // The network callbacks null-check mPullToRefreshListView because these fields are cleared
        // here while a request may still be outstanding.
        searchEt = null;
        mKeyword = null;
        mEmptyTv = null;
        mPullToRefreshListView = null;
    }

    /**
     * A weak reference keeps queued delayed messages from holding the activity. handleMessage only
     * defers to Handler's default handling.
     */
    public static class MyHandler extends Handler {
        WeakReference<SearchDeptActivity> mActivity;

        public MyHandler(SearchDeptActivity activity) {
            this.mActivity = new WeakReference<SearchDeptActivity>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
        }
    }
}
