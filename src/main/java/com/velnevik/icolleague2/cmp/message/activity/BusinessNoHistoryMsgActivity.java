/*
 * Shows the history messages of the public account given by the "id" intent extra, in a
 * pull-to-refresh list. Opening the page starts a refresh, and pulling in either direction sends
 * the same history request with this activity as callback. Both success and fail dismiss the
 * progress dialog and end the list's refreshing state on the UI thread. success recognizes the
 * history request by its tag.
 */
package com.velnevik.icolleague2.cmp.message.activity;

import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshBase.OnRefreshListener2;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.velnevik.icolleague2.baseutil.DialogUtil;
import com.velnevik.icolleague2.cmp.message.adapter.BusinessNoHistoryMsgAdapter;
import com.velnevik.icolleague2.message.R;
import com.velnevik.icolleague2.message.httpservice.bean.MessagePublicAccountHistoryMsg;
import com.velnevik.icolleague2.message.httpservice.request.SetPublicAccountHistoryMsg;
import com.velnevik.icolleague2.utils.NetWorkUtil;
import com.velnevik.icolleague2.utils.net.NetWork;
import com.lanretia.https.callback.NetWorkCallback;
import com.velnevik.icolleague2.utils.net.NetWorkObserver;

import java.util.ArrayList;
import java.util.List;

import okhttp3.Request;
import okhttp3.Response;

public class BusinessNoHistoryMsgActivity extends ChatBaseActivity implements NetWorkCallback {

    private TextView mTitleTv, mBackTv;
    private PullToRefreshListView mListView;
    private BusinessNoHistoryMsgAdapter mAdapter;
    /**
     * This list is given to the adapter in initData and is what the adapter displays.
     */
    private List<MessagePublicAccountHistoryMsg> mWCMsgDatas = new ArrayList<>();
    /**
     * Taken from the "id" extra; it is the only argument of each history request.
     */
    private String publicAccountId;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_public_account_history_msg);
        initView();
        initData();
    }

    private void initView() {
        mBackTv = (TextView) findViewById(R.id.header_bar_tv_back);
        mTitleTv = (TextView) findViewById(R.id.header_bar_tv_title);
        mListView = (PullToRefreshListView) findViewById(R.id.listView);
    }

    private void initData() {
        publicAccountId = getIntent().getStringExtra("id");
        mBackTv.setVisibility(View.VISIBLE);
        mBackTv.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Goes through onBackPressed, which by default finishes the activity.
                BusinessNoHistoryMsgActivity.this.onBackPressed();
            }
        });
        mTitleTv.setText(R.string.message_title_official_account_message);
        mAdapter = new BusinessNoHistoryMsgAdapter(BusinessNoHistoryMsgActivity.this, mWCMsgDatas);
        mListView.setAdapter(mAdapter);
        // A transparent selector and zero divider height remove the list's highlight and
        // separators.
        mListView.getRefreshableView().setSelector(new ColorDrawable(0));
        mListView.getRefreshableView().setDividerHeight(0);
        // Pulling down and pulling up both reach getData with the same single argument, so each
        // direction issues an identical request.
        mListView.setOnRefreshListener(new OnRefreshListener2<ListView>() {

            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                refreshDataList();
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                getData();
            }
        });
        // BOTH enables the pull-down and pull-up gestures.
        mListView.setMode(PullToRefreshBase.Mode.BOTH);
        mListView.onRefreshComplete();
        mListView.setForeRefresh(true);
        // Starting a refresh on open calls the refresh listener, which issues the first history
        // request.
        mListView.setRefreshing();
        mListView.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

            }
        });
    }

    private void refreshDataList() {
        getData();
    }

    /**
     * Offline, only a toast is shown and no request is sent.
     */
    private void getData() {
        if (NetWorkUtil.isNetworkConnected(BusinessNoHistoryMsgActivity.this)) {
            DialogUtil.getInstance().showProgressDialog(this);
            NetWork.getInstance().sendRequest(new SetPublicAccountHistoryMsg(publicAccountId), this);
        } else {
            Toast.makeText(BusinessNoHistoryMsgActivity.this, R.string.base_toast_check_network, Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void success(final String responseString, final Response response, Object... arg2) {
        try {
            runOnUiThread(new Runnable() {

                @Override
                public void run() {
                    DialogUtil.getInstance().cancelProgressDialog();
                    if (mListView != null) {
                        mListView.onRefreshComplete();
                    }
                    Request request = response.request();
                    if (!TextUtils.isEmpty(responseString) && request != null && request.tag() != null) {
                        String tag = request.tag().toString();
                        switch (tag) {
                            case "SetPublicAccountHistoryMsg":
                                break;
                        }
                    }
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void fail(int arg0, String arg1, final Object... arg2) {
        try {
            runOnUiThread(new Runnable() {

                @Override
                public void run() {
                    DialogUtil.getInstance().cancelProgressDialog();
                    if (mListView != null) {
                        mListView.onRefreshComplete();
                    }
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        NetWorkObserver.getInstance().removeObserver(this, BusinessNoHistoryMsgActivity.class);
        publicAccountId = null;
        mListView = null;
        mAdapter = null;
        mWCMsgDatas = null;
        mTitleTv = null;
        mBackTv = null;
    }
}
