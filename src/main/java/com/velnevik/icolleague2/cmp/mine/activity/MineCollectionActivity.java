/*
 * Lists the user's saved collections in a pull-to-refresh list, loaded 15 per page, with a search
 * entry and deletion by long press or through the adapter's item callback. The activity is the
 * NetWorkCallback for both list and delete requests; success tells them apart by request tag and
 * does all its work on the UI thread. mPageIndex is the next page to fetch: pulling down resets it
 * to 1, and each successful page increments it. Page 1 replaces the list instead of appending.
 * Deletion asks for confirmation first, then passes the row position as an extra request argument,
 * which comes back in obj[0] so the row is removed only after the server confirms.
 */
package com.velnevik.icolleague2.cmp.mine.activity;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.velnevik.bean.CollectionBean;
import com.velnevik.bean.CollectionResponse;
import com.velnevik.icolleague2.AdapterOnItemOperate;
import com.velnevik.icolleague2.base.BaseActivity;
import com.velnevik.icolleague2.baseutil.DialogUtil;
import com.velnevik.icolleague2.cmp.mine.R;
import com.velnevik.icolleague2.cmp.mine.adapter.MineCollectionListAdapter;
import com.velnevik.icolleague2.utils.NetWorkUtil;
import com.velnevik.icolleague2.utils.net.BaseResponse;
import com.velnevik.icolleague2.utils.net.DeleteCollectionRequest;
import com.velnevik.icolleague2.utils.net.GetCollectionsRequest;
import com.velnevik.icolleague2.utils.net.NetWork;
import com.lanretia.https.callback.NetWorkCallback;
import com.velnevik.icolleague2.view.CustomDialog;

import java.util.ArrayList;
import java.util.List;

import okhttp3.Response;

/**
 * 功能：收藏页面
 */
public class MineCollectionActivity extends BaseActivity implements NetWorkCallback {
    /**
     * 标题
     */
    private TextView mTitleTv;
    /**
     * 刷新列表view
     */
    private PullToRefreshListView mListView;
    /**
     * 空布局
     */
    private TextView mEmptyTv;
    /**
     * 搜索view
     */
    private TextView mSearchTv;
    /**
     * 数据源
     */
    private List<CollectionBean> mDatas;
    /**
     * Adapter
     */
    private MineCollectionListAdapter mAdapter;
    /**
     * 每次请求显示数据的pagesize
     */
    private int mPageSize = 15;
    /**
     * 每次请求显示数据的pageIndex
     */
    private int mPageIndex = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_mine_collection);
        //显示返回按钮
        showBackButton();
        // initView must run first, because initData wires listeners onto views that initView looks
        // up.
        initView();
        initData();
    }

    /**
     * 页面初始化
     */
    private void initView(){
        mTitleTv = (TextView)findViewById(R.id.header_bar_tv_title);
        mTitleTv.setText(R.string.mine_title_collection);
        mEmptyTv = (TextView)findViewById(R.id.empty_view);
        mSearchTv = (TextView)findViewById(R.id.header_bar_tv_more);
        mListView = (PullToRefreshListView)findViewById(R.id.listView);
        mSearchTv.setVisibility(View.VISIBLE);
        mSearchTv.setTag("clickaction_collectionSearchAction");
        mSearchTv.setBackgroundResource(R.drawable.base_search_selector);
    }

    /**
     * 数据初始化
     */
    private void initData(){
        mDatas = new ArrayList<>();
        mAdapter = new MineCollectionListAdapter(this,mDatas);
        mAdapter.setmAdapterOnItemOperate(mAdapterOnItemOperate);
        mListView.setAdapter(mAdapter);
        // A transparent selector and a zero divider remove the list's own press highlight and
        // separators.
        mListView.getRefreshableView().setSelector(new ColorDrawable(0));
        mListView.getRefreshableView().setDividerHeight(0);
        mListView.setEmptyView(mEmptyTv);
        // The two-way listener separates the gestures: pulling down reloads from page 1, pulling
        // up fetches the next page with the current mPageIndex.
        mListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase refreshView) {
                refreshDataList();
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase refreshView) {
                getData();
            }
        });
        // BOTH enables pull-down refresh and pull-up loading on the same list.
        mListView.setMode(PullToRefreshBase.Mode.BOTH);
        mListView.onRefreshComplete();
        mListView.setForeRefresh(true);
        // Putting the list into the refreshing state makes the library call the refresh listener,
        // which loads the first page; initData makes no direct getData call.
        mListView.setRefreshing();
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

            }
        });
        //长按删除
        mListView.getRefreshableView().setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                // The refreshable ListView counts the pull-to-refresh header as row 0, so 1 is
                // subtracted to get the index into mDatas. Returning true consumes the long press.
                MineCollectionActivity.this.showDeleteDialog(position-1);
                return true;
            }
        });
        //响应搜索事件
        mSearchTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(MineCollectionActivity.this, MineCollectionSearchActivity.class);
                startActivity(intent);
            }
        });
    }
    /**
     * The adapter reports positions already counted from mDatas, so no header offset is subtracted
     * here, unlike the long-press path.
     */
    private AdapterOnItemOperate mAdapterOnItemOperate = new AdapterOnItemOperate() {
        @Override
        public void onItemOperate(int position) {
            MineCollectionActivity.this.showDeleteDialog(position);
        }

        @Override
        public void onItemClick(String url, Object... obj) {

        }
    };


    /**
     * 拉取数据前的重置工作
     */
    private void refreshDataList(){
        // Resetting to 1 makes the success handler clear the old rows before adding the fresh
        // first page.
        mPageIndex = 1;
        getData();
    }

    /**
     * 请求后台数据
     */
    private void getData(){
        if (NetWorkUtil.isNetworkConnected(this)) {
            DialogUtil.getInstance().showProgressDialog(this);
            String token = "";
            // This activity is passed as the callback; the request carries the current page number
            // and page size.
            NetWork.getInstance().sendRequest(new GetCollectionsRequest(token,"", mPageIndex, mPageSize),this);
        }else{
            this.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    Toast.makeText(MineCollectionActivity.this, R.string.base_toast_check_network, Toast.LENGTH_SHORT).show();
                    // Stops the pull indicator even though no request was sent; otherwise the list
                    // would stay in its refreshing state.
                    mListView.onRefreshComplete();
                }
            });
        }
    }

    /**
     * 删除收藏
     */
    private void deleteCollection(int position){
        if (NetWorkUtil.isNetworkConnected(this)) {
            DialogUtil.getInstance().showProgressDialog(this);
            // The position is passed as a trailing argument and returns as obj[0] in success, so
            // the matching row can be removed from mDatas.
            NetWork.getInstance().sendRequest(new DeleteCollectionRequest(mDatas.get(position).id),this,position);
        }else{
            this.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    Toast.makeText(MineCollectionActivity.this, R.string.base_toast_check_network, Toast.LENGTH_SHORT).show();
                    mListView.onRefreshComplete();
                }
            });
        }
    }

    /**
     * 显示删除的dialog
     * @param position 需要删除的位置
     */
    private void showDeleteDialog(final int position) {
        CustomDialog.Builder builder = new CustomDialog.Builder(this);
        builder.setTitle(R.string.base_dialog_notifyTitle).setMessage(R.string.mine_dialog_delete_collection)
                .setNegativeButton(R.string.base_label_cancel, new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                }).setPositiveButton(R.string.base_label_sure, new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Deletion starts only after the user confirms; cancelling just closes the dialog.
                deleteCollection(position);
                dialog.dismiss();
            }
        });
        builder.create().show();
    }
    /**
     * 收藏入口
     *
     * @param context
     */
    public static void luanchCollectionActivity(Context context) {
        context.startActivity(new Intent(context, MineCollectionActivity.class));
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void success(final String responseString, final Response response, final Object... obj) {
        // Network callbacks may arrive off the main thread, so every view and adapter update is
        // posted to the UI thread.
        this.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                DialogUtil.getInstance().cancelProgressDialog();
                // The progress dialog and refresh indicator are cleared first, whatever the
                // outcome below.
                MineCollectionActivity.this.mListView.onRefreshComplete();
                if(!TextUtils.isEmpty(responseString)){
                    try{
                        if(response != null && response.request()!=null){
                            // Each request class tags its request with its own class name, and
                            // that tag selects which branch handles the body.
                            String tag = response.request().tag().toString();
                            switch (tag){
                                case "GetCollectionsRequest":
                                    String textToast = MineCollectionActivity.this.getString(R.string.base_toast_request_fail);
                                    try{
                                        CollectionResponse collectionResponse = new Gson().fromJson(responseString,CollectionResponse.class);
                                        if(collectionResponse != null){
                                            if(TextUtils.equals(collectionResponse.code,"1000")){
                                                if(collectionResponse.data != null){
                                                    // Example: the first load fetches page 1, clears the
                                                    // list and sets mPageIndex to 2. A pull-up then
                                                    // fetches page 2 and appends it, and a pull-down
                                                    // sets the index back to 1, so the next result
                                                    // replaces everything.
                                                    if(mPageIndex == 1){
                                                        mDatas.clear();
                                                    }
                                                    // The index advances whenever data is non-null, even
                                                    // if the page is empty, so repeated pull-ups keep
                                                    // asking for later pages.
                                                    mPageIndex++;
                                                    mDatas.addAll(collectionResponse.data);
                                                    mAdapter.notifyDataSetChanged();
                                                }
                                                // Returning skips the failure toast; a "1000" reply
                                                // with null data also ends here, without any change.
                                                return;
                                            }else{
                                                // A server-supplied message replaces the generic
                                                // failure text when the code is not "1000".
                                                if(!TextUtils.isEmpty(collectionResponse.message)){
                                                    textToast = collectionResponse.message;
                                                }
                                            }
                                        }
                                    }catch (Exception e){
                                        e.printStackTrace();
                                    }
                                    Toast.makeText(MineCollectionActivity.this, textToast, Toast.LENGTH_SHORT).show();
                                    break;
                                case "DeleteCollectionRequest":
                                    String textToast2 = MineCollectionActivity.this.getString(R.string.base_toast_delete_fail);
                                    try{
                                        BaseResponse baseResponse = new Gson().fromJson(responseString,BaseResponse.class);
                                        if(baseResponse != null){
                                            if(TextUtils.equals(baseResponse.code,"1000")){
                                                textToast2 = MineCollectionActivity.this.getString(R.string.base_toast_delete_success);
                                                // obj[0] is the position handed to sendRequest in
                                                // deleteCollection; the row is removed by that index
                                                // only when the code is "1000".
                                                int position = (Integer) obj[0];
                                                mDatas.remove(position);
                                                mAdapter.notifyDataSetChanged();
                                            }
                                        }
                                    }catch (Exception e){
                                        e.printStackTrace();
                                    }
                                    // Shows the success text only when the code was "1000";
                                    // otherwise the generic delete-failure text is shown.
                                    Toast.makeText(MineCollectionActivity.this, textToast2, Toast.LENGTH_SHORT).show();
                                    break;
                            }
                        }
                    }catch (Exception e){

                    }
                }
            }
        });
    }

    @Override
    public void fail(int statusCode, String responseString,Object...obj) {
        this.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Failure for either request only clears the dialog and the refresh indicator; no
                // toast is shown and the list is left unchanged.
                DialogUtil.getInstance().cancelProgressDialog();
                MineCollectionActivity.this.mListView.onRefreshComplete();
            }
        });
    }
}
