/*
 * Shows a pull-to-refresh list of WC entries fetched from the server and lets the user pick one.
 * onCreate registers a local broadcast receiver, then initData builds the list and puts it into
 * the refreshing state, whose pull-down callback sends GetMyWCRequest with this activity as the
 * NetWorkCallback. success and fail switch to the UI thread and refill mWCDatas, the list shared
 * by the adapter, item clicks, onActivityResult and the receiver. A non-empty "title" extra
 * selects the mode: a create button is shown and a pick is returned to the caller; otherwise an
 * "all" entry is prepended and a pick is written to WCCacheUtil.
 */
package com.velnevik.icolleague2.wc.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.velnevik.icolleague2.actionlog.util.ICActionLogUtil;
import com.velnevik.icolleague2.base.BaseActivity;
import com.velnevik.icolleague2.baseutil.DialogUtil;
import com.velnevik.icolleague2.utils.CacheUtil;
import com.velnevik.icolleague2.utils.Constants;
import com.velnevik.icolleague2.utils.NetWorkUtil;
import com.lanretia.https.callback.NetWorkCallback;
import com.velnevik.icolleague2.wc.R;
import com.velnevik.icolleague2.wc.adapter.WCListAdapter;
import com.velnevik.icolleague2.wcservice.bean.WCSelectBean;
import com.velnevik.icolleague2.wcservice.core.ICWCNetWork;
import com.velnevik.icolleague2.wcservice.request.GetMyWCRequest;
import com.velnevik.icolleague2.wcservice.response.WCSelectResponse;
import com.velnevik.icolleague2.wcservice.util.WCCacheUtil;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

import okhttp3.Response;

public class WCListActivity extends BaseActivity implements NetWorkCallback{

    private TextView mTitleTv;
    private TextView mRightTv;

    private PullToRefreshListView mListView;
    private WCListAdapter mAdapter;

    private String title;
    private RelativeLayout mEmptyWarningLayout;


    /**
     * The adapter is given this same list instance, so it must be changed in place (clear, add,
     * remove) and followed by notifyDataSetChanged; assigning a new list would leave the adapter
     * showing the old one.
     */
    private List<WCSelectBean> mWCDatas = new ArrayList<>();

    private MsgRefreshBroadcastReceiver mMsgRefreshBroadcastReceiver;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_wc_list);
        // Registered before the views exist and unregistered in onDestroy, so the receiver lives
        // for the whole activity lifetime.
        mMsgRefreshBroadcastReceiver = new MsgRefreshBroadcastReceiver(this);
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(Constants.getWcUpdateAction(this));
        LocalBroadcastManager.getInstance(this).registerReceiver(mMsgRefreshBroadcastReceiver, intentFilter);
        initView();
        showBackButton();
        initData();
    }



    private void initView() {
        mEmptyWarningLayout=(RelativeLayout)findViewById(R.id.wc_emptey_layout);
        mTitleTv = (TextView) findViewById(R.id.header_bar_tv_title);
        mRightTv = (TextView) findViewById(R.id.header_bar_tv_more);
        mListView = (PullToRefreshListView) findViewById(R.id.listView);

    }

    private void initData() {
        // A missing or empty extra gives the browse mode with the default title and no create
        // button.
        title = getIntent().getStringExtra("title");
        if (TextUtils.isEmpty(title)) {
            mTitleTv.setText(R.string.wc_title_wc_exchange);
        } else {
            mTitleTv.setText(title);
            mRightTv.setVisibility(View.VISIBLE);
            mRightTv.setText(R.string.base_label_create);
            mRightTv.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ICActionLogUtil.getInstance().addActionLogBykey("wcListPageAction", "wcCreateAction");

                    //创建圈子
                    Intent intent = new Intent(WCListActivity.this, WCCreateWCActivity.class);
                    // Request code 111 is matched in onActivityResult, where the newly created
                    // entry is treated as if the user had picked it.
                    startActivityForResult(intent,111);
                }
            });
        }

        mAdapter = new WCListAdapter(this, mWCDatas);
        mListView.setAdapter(mAdapter);
        // A transparent selector and zero divider height remove the default row highlight and
        // separators.
        mListView.getRefreshableView().setSelector(new ColorDrawable(0));
        mListView.getRefreshableView().setDividerHeight(0);

        mListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase refreshView) {
                refreshDataList();
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase refreshView) {
            }
        });
        // Only pull-down refresh is enabled, so onPullUpToRefresh is never reached.
        mListView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
        mListView.onRefreshComplete();
        mListView.setForeRefresh(true);
        // refreshDataList is called only from onPullDownToRefresh, so the first load depends on
        // this refreshing state reaching that listener.
        mListView.setRefreshing();

        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The position counts the header row the pull-to-refresh list adds to its inner
                // ListView, so position 1 maps to mWCDatas index 0.
                onSelectSuccess(mWCDatas.get(position - 1));
            }
        });
    }

    private void onSelectSuccess(WCSelectBean wcSelectBean) {
        // mRightTv is made visible only in the titled branch of initData, so its visibility stands
        // in for the mode chosen there.
        if (mRightTv.getVisibility() == View.VISIBLE) {
            Intent intent = new Intent();
            intent.putExtra("com.velnevik.icolleague2.REQUEST_WORKINGCIRCLE_SELECT_RESULT", wcSelectBean);
            // 选择了圈子，缓存圈子id等关键信息
            CacheUtil.getInstance().setValueByKey("wcId", wcSelectBean.wcId+"");
            CacheUtil.getInstance().setValueByKey("wcName", wcSelectBean.wcName);
            setResult(RESULT_OK, intent);
        } else {
            WCCacheUtil.getInstance().setWCid(wcSelectBean.wcId);
            WCCacheUtil.getInstance().setWCName(wcSelectBean.wcName);
            WCCacheUtil.getInstance().setNeedRefreshData(true);
        }
        // Both modes close the screen right after a pick.
        finish();
    }

    /**
     * 获取圈子列表数据
     */
    private void refreshDataList() {
        // When offline the refresh indicator is closed here, because no callback will arrive to
        // close it.
        if (!NetWorkUtil.isNetworkConnected(this)) {
            Toast.makeText(this, R.string.base_toast_check_network, Toast.LENGTH_SHORT).show();
            mListView.onRefreshComplete();
        }else {
            DialogUtil.getInstance().showProgressDialog(this);
            ICWCNetWork.getInstance().sendRequest(new GetMyWCRequest(), WCListActivity.this);
        }
    }

    @Override
    public void success(final String responseString, Response response, Object... obj) {
        // The callback does not run on a known thread, and the code below touches views, so all of
        // it is posted to the UI thread.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                mListView.onRefreshComplete();
                DialogUtil.getInstance().cancelProgressDialog();
                // The generic failure text stays unless the code is "1000", so a null parse result
                // or a thrown exception still ends in a toast; an empty body skips parsing and
                // shows nothing.
                String error = getString(R.string.base_toast_request_fail);
                if (!TextUtils.isEmpty(responseString)) {
                    try {
                        Gson gson = new Gson();
                        WCSelectResponse response = gson.fromJson(responseString, WCSelectResponse.class);
                        if (response != null) {
                            if (TextUtils.equals(response.code, "1000")) {
                                mWCDatas.clear();
                                // In browse mode an entry with wcId -1 is added first, e.g. three
                                // server items give a list of four, so the empty layout can only
                                // appear in the titled mode.
                                if (TextUtils.isEmpty(title)) {
                                    WCSelectBean allItem = new WCSelectBean();
                                    allItem.wcId = -1;
                                    allItem.wcName = getString(R.string.base_label_all2);
                                    mWCDatas.add(allItem);
                                }
                                if (response.data != null) {
                                    mWCDatas.addAll(response.data);
                                }
                                mAdapter.notifyDataSetChanged();
                                error = "";
                                if(mWCDatas.size()==0){
                                    mEmptyWarningLayout.setVisibility(View.VISIBLE);
                                }else{
                                    mEmptyWarningLayout.setVisibility(View.GONE);
                                }

                            } else if (!TextUtils.isEmpty(response.message)) {
                                error = response.message;
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    if (!TextUtils.isEmpty(error)) {
                        Toast.makeText(WCListActivity.this, error, Toast.LENGTH_SHORT).show();
                    }
                }
            }
        });
    }

    @Override
    public void fail(int i, String s, Object... obj) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                mListView.onRefreshComplete();
                Toast.makeText(WCListActivity.this,R.string.base_toast_request_fail, Toast.LENGTH_SHORT).show();
                DialogUtil.getInstance().cancelProgressDialog();
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (data != null) {
            if(requestCode == 111){
                WCSelectBean result = (WCSelectBean) data.getSerializableExtra("com.velnevik.icolleague2.REQUEST_WORKINGCIRCLE_SELECT_RESULT");
                onSelectSuccess(result);
            }else if(requestCode == 222){
                try {
                    if(data.getBooleanExtra("refresh", false)){
                        int wcId=data.getIntExtra("wcId",-1);
                        //修改成功发送广播消息
                        Intent intent = new Intent();
                        intent.putExtra("refresh", true);
                        intent.putExtra("wcId", wcId);
                        intent.putExtra("wcName", wcId);
                        intent.putExtra("WC_INTENT_REQUEST_CODE", 506);
                        // This uses the intent action, not the update action the receiver below
                        // listens to, so this activity does not receive its own broadcast.
                        intent.setAction(Constants.getWcIntentAction(this));
                        LocalBroadcastManager.getInstance(WCListActivity.this).sendBroadcast(intent);
                        for(int i=0;i<mWCDatas.size();i++){
                            if(mWCDatas.get(i).wcId==wcId){
                                mWCDatas.remove(i);
                                break;
                            }
                        }
                        mAdapter.notifyDataSetChanged();
                    }
                }catch (Exception e){
                    e.printStackTrace();
                }
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The null check and reset keep a second onDestroy pass from unregistering a receiver that
        // is already gone.
        if (mMsgRefreshBroadcastReceiver != null) {
            LocalBroadcastManager.getInstance(this).unregisterReceiver(mMsgRefreshBroadcastReceiver);
        }
        mMsgRefreshBroadcastReceiver = null;
    }

    /**
     * Static with a weak reference, so the registered receiver does not hold the activity in
     * memory on its own.
     */
    public static class MsgRefreshBroadcastReceiver extends BroadcastReceiver {

        private final WeakReference<WCListActivity> mActivity;

        public MsgRefreshBroadcastReceiver(WCListActivity wcListActivity) {
            mActivity = new WeakReference<WCListActivity>(wcListActivity);
        }

        @Override
        public void onReceive(Context context, Intent intent) {
            try {
                String action = intent.getAction();
                if (TextUtils.equals(Constants.getWcUpdateAction(context), action)) {
                    // A missing code defaults to 500, and only 510 is acted on; any other code is
                    // ignored.
                    int requestCode=intent.getIntExtra("WC_INTENT_REQUEST_CODE", 500);
                    switch (requestCode){
                        case 510:
                            if(mActivity.get().mWCDatas!=null){
                                for(int i=0;i<mActivity.get().mWCDatas.size();i++) {
                                    // A missing wcId defaults to -10, which matches neither server
                                    // entries nor the -1 "all" entry; the loop does not stop at
                                    // the first hit, so every entry with that id is renamed.
                                    if (mActivity.get().mWCDatas.get(i).wcId == intent.getIntExtra("wcId",-10)) {
                                        mActivity.get().mWCDatas.get(i).wcName = intent.getStringExtra("wcName");
                                    }
                                }
                            }
                            mActivity.get().mAdapter.notifyDataSetChanged();
                            break;
                    }
                }
            } catch (Exception e) {
                // Failures while applying a rename are only logged, so the list keeps its previous
                // names.
                e.printStackTrace();
            }
        }
    }
}
