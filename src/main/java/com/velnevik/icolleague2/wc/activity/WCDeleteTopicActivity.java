/*
 * Shows the topics attached to one post and deletes them one at a time on the server. The intent
 * supplies the post id and the topic list. A tap in the adapter reaches operate, which sends
 * WCDeleteTopicRequest with the row index as the view tag. On a success code the row is removed
 * and refresh is set. finish then reports the updated list, either as a local broadcast or as the
 * activity result, depending on WC_INTENT_ACTION.
 */
package com.velnevik.icolleague2.wc.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.view.Gravity;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.velnevik.icolleague2.base.BaseActivity;
import com.velnevik.icolleague2.baseutil.DialogUtil;
import com.velnevik.icolleague2.utils.Constants;
import com.velnevik.icolleague2.utils.NetWorkUtil;
import com.velnevik.icolleague2.utils.net.BaseResponse;
import com.lanretia.https.callback.NetWorkCallback;
import com.velnevik.icolleague2.utils.net.NetWorkObserver;
import com.velnevik.icolleague2.wc.R;
import com.velnevik.icolleague2.wc.adapter.WCDeleteTopicAdapter;
import com.velnevik.icolleague2.wc.controller.impl.WCAdapterItemOperate;
import com.velnevik.icolleague2.wcservice.bean.TopicBean;
import com.velnevik.icolleague2.wcservice.core.ICWCNetWork;
import com.velnevik.icolleague2.wcservice.request.WCDeleteTopicRequest;

import java.util.ArrayList;

import okhttp3.Response;

/**
 * 功能：话题删除页面
 */

public class WCDeleteTopicActivity extends BaseActivity implements NetWorkCallback,WCAdapterItemOperate{

    private TextView mTitleTv;
    private ListView mDeleteTopicLv;
    private WCDeleteTopicAdapter mAdapter;//话题列表Adapter
    private ArrayList<TopicBean> dataList;//话题列表数据源
    /**
     * Defaults to -1 when the extra is missing, and is sent back with the result.
     */
    private long msgId;//动态id
    /**
     * Set only after a successful delete; finish reports back only when it is true.
     */
    private boolean refresh;//是否执行删除操作 默认false
    private boolean WC_INTENT_ACTION;//工作圈intent通用action
    private int fromRequestCode;//通过intent传递过来的requestCode

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_wc_delete_topic);

        initView();
        initData();
    }

    private void initView(){
        mTitleTv = (TextView)findViewById(R.id.header_bar_tv_title);
        mDeleteTopicLv = (ListView)findViewById(R.id.wc_delete_topics_lv);
        // Starts as an empty list; initData replaces it only when a msgId extra is present.
        dataList = new ArrayList<TopicBean>();
    }

    private void initData(){
        WC_INTENT_ACTION = getIntent().getBooleanExtra("WC_INTENT_ACTION", false);
        fromRequestCode=getIntent().getIntExtra("WC_INTENT_REQUEST_CODE", -1);
        msgId = getIntent().getLongExtra("msgId",-1);
        // The topic list is read only when a post id came with the intent; otherwise the adapter
        // shows the empty list.
        if(msgId != -1){
            dataList = (ArrayList<TopicBean>) getIntent().getSerializableExtra("topicList");
        }
        showBackButton();
        mTitleTv.setText(R.string.wc_title_delete_topic);
        //初始化adapter
        mAdapter = new WCDeleteTopicAdapter(this,dataList,this);
        mDeleteTopicLv.setAdapter(mAdapter);
    }

    @Override
    public void success(final String responseString, final Response response, final Object... viewTag) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                DialogUtil.getInstance().cancelProgressDialog();
                int position = -1;
                if(!TextUtils.isEmpty(responseString)){
                    try {
                        if(null != response && null != response.request()){
                            String tag = response.request().tag().toString();
                            switch (tag) {
                                case "WCDeleteTopicRequest":
                                    BaseResponse baseResponse = new Gson().fromJson(responseString, BaseResponse.class);
                                    if(null != baseResponse){
                                        // The server message is shown for any parsed reply,
                                        // whether or not the delete succeeded.
                                        DialogUtil.showCustomToast(WCDeleteTopicActivity.this,baseResponse.message,Gravity.CENTER);
                                        if(TextUtils.equals(baseResponse.code,"1000")){
                                            if(null != viewTag && viewTag.length>0){
                                                // The first view tag is the position onDeleteTopic
                                                // sent. It indexes dataList as it was at send time,
                                                // so removing a row shifts the indices of the rows
                                                // after it.
                                                position = (int)viewTag[0];
                                                dataList.remove(position);
                                                mAdapter.notifyDataSetChanged();
                                            }
                                            refresh = true;
                                        }
                                    }
                                    break;
                                default:
                                    break;
                            }

                        }
                    }catch (Exception e){
                        e.printStackTrace();
                    }
                }
            }
        });
    }

    @Override
    public void finish(){
        if(refresh){
            Intent intent = new Intent();
            intent.putExtra("msgId",msgId);
            intent.putExtra("refresh",refresh);
            intent.putExtra("topicList",dataList);
            if(WC_INTENT_ACTION){
                intent.putExtra("WC_INTENT_REQUEST_CODE", fromRequestCode);
                intent.setAction(Constants.getWcIntentAction(this));
                LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
            } else {
                setResult(RESULT_OK,intent);
            }
        }
        super.finish();
    }

    @Override
    public void fail(int failCode, String responseString, Object... viewTag) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                DialogUtil.getInstance().cancelProgressDialog();//隐藏等待框
            }
        });
    }

    @Override
    public void operate(int index, Object... obj) {
        // Looks up the tapped topic by the adapter's index and starts its deletion.
        onDeleteTopic(index,dataList.get(index));
    }

    //话题删除
    private void onDeleteTopic(int position,TopicBean topicBean){
        //检测网络
        if (!NetWorkUtil.isNetworkConnected(this)) {
            DialogUtil.showCustomToast(this, getResources().getString(R.string.base_toast_check_network),Gravity.CENTER);
            return;
        }
        DialogUtil.getInstance().showProgressDialog(this);//弹出加载框
        // The position travels as the view tag so success knows which row to remove.
        ICWCNetWork.getInstance().sendRequest(new WCDeleteTopicRequest(topicBean.topicId,msgId),this,position);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Unregisters this activity from NetWorkObserver and drops the view, adapter and list
        // references.
        NetWorkObserver.getInstance().removeObserver(this, WCDeleteTopicActivity.class);
        mTitleTv = null;
        mDeleteTopicLv = null;
        mAdapter = null;
        dataList = null;
    }
}
