/*
 * Lets the user pick a working circle from a list fetched from the server, or create a new one,
 * and hands the chosen bean back to the caller. onCreate wires the views, then initData reads the
 * caller's current choice from the intent, binds an empty list to the adapter and sends
 * GetMyWCRequest. success swaps in the server list and marks the earlier choice as selected. A
 * tapped row, or a bean returned by the create screen under request code 111, goes through
 * onSelectSuccess, which caches id and name and finishes with RESULT_OK. The activity is its own
 * NetWorkCallback, and both callbacks move to the UI thread with runOnUiThread before touching
 * views.
 */
package com.velnevik.icolleague2.wc.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.velnevik.icolleague2.base.BaseActivity;
import com.velnevik.icolleague2.baseutil.DialogUtil;
import com.velnevik.icolleague2.utils.CacheUtil;
import com.velnevik.icolleague2.utils.NetWorkUtil;
import com.lanretia.https.callback.NetWorkCallback;
import com.velnevik.icolleague2.utils.net.NetWorkObserver;
import com.velnevik.icolleague2.wc.R;
import com.velnevik.icolleague2.wc.adapter.WCSelectAdapter;
import com.velnevik.icolleague2.wcservice.bean.WCSelectBean;
import com.velnevik.icolleague2.wcservice.core.ICWCNetWork;
import com.velnevik.icolleague2.wcservice.request.GetMyWCRequest;
import com.velnevik.icolleague2.wcservice.response.WCSelectResponse;

import java.util.ArrayList;
import java.util.List;

import okhttp3.Response;

/**
 * @Description: 工作圈选择页面
 */
public class WCSendtoWCSelectActivity extends BaseActivity implements NetWorkCallback{
    private TextView mTitleTv,mRightTv;
    private PullToRefreshListView mWorkingCircleSelectLv;
    private WCSelectAdapter mAdapter;
    /**
     * Backing list that the click listener indexes into; a successful response replaces it with
     * the server's list, and setData hands that same list to the adapter, so taps read the entries
     * on screen.
     */
    private List<WCSelectBean> dataList;
    /**
     * Caller's current choice taken from the intent, or null when none was passed; it is only used
     * to preselect a row once the list arrives.
     */
    private WCSelectBean mSelectBean;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_wc_select);
        initView();
        initData();
        initListener();
    }
    private void initView() {
        showBackButton();
        mTitleTv = (TextView) findViewById(R.id.header_bar_tv_title);
        mRightTv = (TextView) findViewById(R.id.header_bar_tv_more);
        mWorkingCircleSelectLv = (PullToRefreshListView) findViewById(R.id.wc_sendto_workingselect_lv);

        // Pull-to-refresh is turned off, so the list is requested only once, from initData.
        mWorkingCircleSelectLv.setMode(PullToRefreshBase.Mode.DISABLED);
        mWorkingCircleSelectLv.getRefreshableView().setDividerHeight(0);
        dataList = new ArrayList<WCSelectBean>();
    }

    private void initData() {
        // The same extra key carries the caller's current choice in and the new choice out in
        // onSelectSuccess.
        mSelectBean = (WCSelectBean) getIntent().getSerializableExtra("com.velnevik.icolleague2.REQUEST_WORKINGCIRCLE_SELECT_RESULT");
        //新建
        mRightTv.setVisibility(View.VISIBLE);
        mRightTv.setText(R.string.base_label_create);
        mRightTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent  = new Intent(WCSendtoWCSelectActivity.this,WCCreateWCActivity.class);
                startActivityForResult(intent,111);
            }
        });

        mTitleTv.setText(R.string.wc_title_choic_wc);
        mAdapter = new WCSelectAdapter(WCSendtoWCSelectActivity.this, dataList);
        mWorkingCircleSelectLv.setAdapter(mAdapter);


        // With no network a toast is shown and no request is sent, so the list stays empty, but
        // the create button wired above still works.
        if (!NetWorkUtil.isNetworkConnected(this)) {
            DialogUtil.showCustomToast(this,this.getResources().getString(R.string.base_toast_check_network),Gravity.CENTER);
            return;
        }

        DialogUtil.getInstance().showProgressDialog(this);
        GetMyWCRequest request = new GetMyWCRequest();
        ICWCNetWork.getInstance().sendRequest(request, this);
    }

    private void initListener() {
        mWorkingCircleSelectLv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The offset assumes one header row ahead of the data, so a tap reported at
                // position 1 reads dataList index 0.
                WCSelectBean bean = dataList.get(position-1);
                for (int i = 0; i < dataList.size(); i++) {
                    WCSelectBean b = dataList.get(i);
                    // Every entry sharing the tapped wcId is flagged and all others are cleared.
                    if(bean.wcId == b.wcId){
                        b.isSelected = true;
                    }else{
                        b.isSelected = false;
                    }
                    dataList.set(i,b);
                }
                mAdapter.notifyDataSetChanged();
                // The refreshed selection is on screen only briefly, because onSelectSuccess
                // finishes the activity straight away.
                onSelectSuccess(bean);
            }
        });
    }



    /** 选中工作圈后缓存并返回结果 */
    private void onSelectSuccess(WCSelectBean bean) {
        Intent intent = new Intent();
        intent.putExtra("com.velnevik.icolleague2.REQUEST_WORKINGCIRCLE_SELECT_RESULT", bean);
        // The id is stored as text, so a wcId of 42 is cached as "42"; the name goes in unchanged.
        CacheUtil.getInstance().setValueByKey("wcId",bean.wcId+"");
        CacheUtil.getInstance().setValueByKey("wcName",bean.wcName);
        setResult(RESULT_OK, intent);
        finish();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only results from the create screen are handled, and resultCode is not checked; the
        // presence of the bean extra alone decides, and a newly created circle goes straight back
        // to the caller without returning to the list.
        if (requestCode == 111 && data != null
                && (WCSelectBean) data.getSerializableExtra("com.velnevik.icolleague2.REQUEST_WORKINGCIRCLE_SELECT_RESULT")!= null) {
            onSelectSuccess((WCSelectBean) data.getSerializableExtra("com.velnevik.icolleague2.REQUEST_WORKINGCIRCLE_SELECT_RESULT"));
        }
    }
    @Override
    public void success(final String responseString, final Response response, Object... iParams) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                DialogUtil.getInstance().cancelProgressDialog();
                // An empty body just closes the progress dialog and leaves the list as it is.
                if (TextUtils.isEmpty(responseString)) {
                    return;
                }

                try {
                    if (response == null || response.request() == null) {
                        return;
                    }
                    // The request tag tells which request this response answers; only
                    // "GetMyWCRequest" is handled, and any other tag falls through the switch
                    // without effect.
                    String request = response.request().tag().toString();
                    switch (request) {
                        case "GetMyWCRequest":

                            long time = System.currentTimeMillis();
                            WCSelectResponse selectResponse = new Gson().fromJson(responseString,WCSelectResponse.class);
                            Log.i("info","time = "+(System.currentTimeMillis()-time));
                            // Only code "1000" with non-null data replaces the list; any other
                            // outcome keeps the current list.
                            if(selectResponse!=null&&TextUtils.equals(selectResponse.code,"1000")
                                    &&selectResponse.data != null){
                                dataList = selectResponse.data;

                                if(mSelectBean!=null){
                                    // contains and indexOf depend on how WCSelectBean defines
                                    // equals. On a match, the caller's bean, now flagged as
                                    // selected, takes the server entry's place at that index.
                                    if(dataList.contains(mSelectBean)){
                                        int index = dataList.indexOf(mSelectBean);
                                        mSelectBean.isSelected=true;
                                        dataList.set(index,mSelectBean);
                                    }
                                }

                                mAdapter.setData(dataList);
                            }
                            break;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    @Override
    public void fail(int i, final String s, Object... iParams) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                DialogUtil.getInstance().cancelProgressDialog();
            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Unregisters this activity from NetWorkObserver before the view and data fields are
        // dropped.
        NetWorkObserver.getInstance().removeObserver(this,WCSendtoWCSelectActivity.class);
        mSelectBean = null;
        dataList = null;
        mWorkingCircleSelectLv = null;
        mAdapter = null;
        mTitleTv = null;
    }
}
