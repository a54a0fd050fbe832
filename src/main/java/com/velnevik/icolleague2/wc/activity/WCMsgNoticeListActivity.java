/*
 * Lists working-circle notices read from the local database through ICWCDbUtil. Pages are keyed by
 * creation time: pull down reloads from the top and pull up loads more. Tapping a notice maps its
 * type string to a number and then opens a web page, switches the main screen to the
 * working-circle fragment by local broadcast, offers a join decision dialog, or opens a message
 * detail. Join decisions are sent to the server by verifyMember and, on success, written both to
 * the database and to the in-memory list. A weakly held handler ends the refresh animation after
 * each load, and leaving the screen calls updateWCMsgStatus and clears the "wc" badge.
 */
package com.velnevik.icolleague2.wc.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSONObject;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.velnevik.icolleague2.actionlog.util.ICActionLogUtil;
import com.velnevik.icolleague2.base.BaseActivity;
import com.velnevik.icolleague2.baseutil.DialogUtil;
import com.velnevik.icolleague2.utils.AppManagerUtil;
import com.velnevik.icolleague2.utils.ConfigUtil;
import com.velnevik.icolleague2.utils.Constants;
import com.velnevik.icolleague2.utils.NetWorkUtil;
import com.velnevik.icolleague2.utils.cmp.workingcircle.WCNoticeMsgVo;
import com.velnevik.icolleague2.utils.context.ICContext;
import com.velnevik.icolleague2.utils.initdata.InitConfig;
import com.lanretia.https.callback.NetWorkCallback;
import com.velnevik.icolleague2.view.CustomDialog;
import com.velnevik.icolleague2.wc.R;
import com.velnevik.icolleague2.wc.adapter.WCMsgNoticeAdapter;
import com.velnevik.icolleague2.wcservice.core.ICWCNetWork;
import com.velnevik.icolleague2.wcservice.request.WCMemberVerifyRequest;
import com.velnevik.icolleague2.wcservice.sqlite.ICWCDbUtil;
import com.velnevik.icolleague2.wcservice.util.WCCacheUtil;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

import okhttp3.Response;

public class WCMsgNoticeListActivity extends BaseActivity {
    private TextView mBackTv ;
    private TextView mTitleTv ;
    private PullToRefreshListView mListView ;
    private WCMsgNoticeAdapter mAdapter ;
    /**
     * Number of notices per database page; it also decides whether pull-up stays enabled.
     */
    private int mPageSize = 20 ;
    /**
     * Paging cursor, holding the date of the last notice loaded. refreshDataList resets it to 0.
     */
    private long lastCreateTime = 0 ;
    /**
     * Set by refreshDataList and cleared by getData after the first page has replaced the list.
     */
    private boolean isFirstPage ;
    /**
     * The adapter is given this same list, so changing it and calling notifyDataSetChanged updates
     * the rows.
     */
    private List<WCNoticeMsgVo> mWCMsgDatas = new ArrayList<WCNoticeMsgVo>();
    private MyHandler mHandler;
    private RelativeLayout mEmptyWarningLayout;
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_wc_msg_notice_list);
        initView();
        initData();
    }
    
    private void initView() {
        mEmptyWarningLayout = (RelativeLayout) findViewById(R.id.wc_emptey_layout);
        mBackTv = (TextView)findViewById(R.id.header_bar_tv_back);
        mTitleTv = (TextView)findViewById(R.id.header_bar_tv_title);
        mListView = (PullToRefreshListView)findViewById(R.id.listView);
        mWatermarkIv = (ImageView)findViewById(R.id.watermark_iv);
        if(!AppManagerUtil.getBooleanMetaDataByKey(WCMsgNoticeListActivity.this,"EMM_OPEN")&&InitConfig.getInstance().watermarkOn){
            ImageLoader.getInstance()
            .displayImage("file://" + getFilesDir().getAbsolutePath() + "/watermark_pic2.png",
                    mWatermarkIv);
        }
    }
    
    private void initData() {
        mHandler = new MyHandler(this);
        mBackTv.setVisibility(View.VISIBLE);
        mBackTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        
        // The adapter is bound before the first load so that getData's notifyDataSetChanged has a
        // target.
        mTitleTv.setText(R.string.wc_title_wc_dynamic);
        mAdapter = new WCMsgNoticeAdapter(this,mWCMsgDatas);
        mListView.setAdapter(mAdapter);
        mListView.getRefreshableView().setSelector(new ColorDrawable(Color.TRANSPARENT));
        mListView.getRefreshableView().setDividerHeight(0);
        // Pull-down restarts paging from the top; pull-up loads the page after lastCreateTime.
        mListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                refreshDataList();
            }
            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                getData();
            }
        });
        // Both pull directions are enabled at first. setRefreshing then shows the refreshing state
        // for the opening load, and getData later narrows the mode when a short page comes back.
        mListView.setMode(PullToRefreshBase.Mode.BOTH);
        mListView.onRefreshComplete();
        mListView.setForeRefresh(true);
        mListView.setRefreshing();
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The pull-to-refresh list counts its header as row 0, so one is subtracted to
                // index mWCMsgDatas.
                position -= 1;
                WCNoticeMsgVo vo = mWCMsgDatas.get(position);
                // Type strings that match no case leave -1, which falls to the default branch
                // below.
                int type = -1;
                switch (vo.type) {
                case "jqBrowserAction":
                    type = 0;
                    break;
                case "wcMainAction":
                    type = 1;
                    break;
                case "addWcMember":
                    type = 2;
                    break;
                case "inviteWcMember":
                    type = 3;
                    break;
                case "like":
                    type = 4;
                    break;
                case "comment":
                    type = 5;
                    break;
                case "finish":
                    type = 6;
                    break;
                case "modify":
                    type = 7;
                    break;
                case "auser":
                    type = 8;
                    break;
                case "newMsg":
                    type = 9;
                    break;
                }
                switch (type) {
                case 0://外链
                    // The external link opens only when a URL and an app-store controller exist,
                    // after any open ICBrowserActivity is finished. The list closes in every case.
                    if(!TextUtils.isEmpty(vo.url) && ICContext.getInstance().getAppStoreController() != null){
                        ConfigUtil.getInst().finishActivityByName("ICBrowserActivity");
                        Intent intent = ICContext.getInstance().getAppStoreController().getWebViewPluginIntent(WCMsgNoticeListActivity.this, vo.url, "", "", "4", "");
                        if(intent != null){
	                        ICActionLogUtil.getInstance().addActionLogBykey("wcNoticeListPageAction", "wcJqBrowserAction");
	                        startActivity(intent);
                        }
                    }
                    onBackPressed();
                    break;
                case 1: // 工作圈首页
                    Intent intent = new Intent();
                    // The broadcast switches the main screen to the working-circle fragment. After
                    // it, the notice's URL is opened if one can be built, and otherwise the list
                    // closes.
                    intent.setAction(Constants.getSetCurrentFragmentAction(WCMsgNoticeListActivity.this));
                    intent.putExtra("fragmentId", "workingcircle_icolleague2");
                    LocalBroadcastManager.getInstance(WCMsgNoticeListActivity.this).sendBroadcast(intent);
                    
                    if(!TextUtils.isEmpty(vo.url) && ICContext.getInstance().getAppStoreController() != null){
                        Intent intent1 = ICContext.getInstance().getAppStoreController().getWebViewPluginIntent(WCMsgNoticeListActivity.this, vo.url, "", "", "4", "");
                        if(intent1 != null){
                            startActivity(intent1);
                            ICActionLogUtil.getInstance().addActionLogBykey("wcNoticeListPageAction", "wcJqBrowserAction");
                        }else{
                            onBackPressed();
                        }
                    }else{
                        ICActionLogUtil.getInstance().addActionLogBykey("wcNoticeListPageAction", "wcMainAction");
                        onBackPressed();
                    }
                    break;
                case 2://申请入群
                    ICActionLogUtil.getInstance().addActionLogBykey("wcNoticeListPageAction", "wcMainAction");
                    // Caches the circle's id and name and flags a data refresh before switching to
                    // the working-circle fragment, so that page shows this circle.
                    WCCacheUtil.getInstance().setWCid(vo.wcId); // 设置工作圈ID
                    WCCacheUtil.getInstance().setWCName(vo.wcName); // 设置工作圈名称
                    WCCacheUtil.getInstance().setNeedRefreshData(true);

                    Intent intent1 = new Intent();
                    intent1.setAction(Constants.getSetCurrentFragmentAction(WCMsgNoticeListActivity.this));
                    intent1.putExtra("fragmentId", "workingcircle_icolleague2");
                    LocalBroadcastManager.getInstance(WCMsgNoticeListActivity.this).sendBroadcast(intent1);
                    onBackPressed();
                    break;
                case 3: // 邀请进入工作圈
                    // A verify value of 0 means the invitation is still undecided. After a
                    // decision verifyMember stores 1 or 2, so the dialog is not offered again.
                    if(vo.verify == 0) {
                        applyInWC(position,vo.title,vo.wcId,vo.createBy);
                    } else {
                        Toast.makeText(WCMsgNoticeListActivity.this, R.string.wc_toast_has_review, Toast.LENGTH_SHORT).show();
                    }
                    break;
                case 4:
                case 5:
                case 6:
                case 7:
                case 9:
                case 8:
                default:
                    // Types 4 to 9 and unrecognised types land here. A positive msgId opens that
                    // message's detail; otherwise this acts like the working-circle home case
                    // without a URL.
                    if(vo.msgId > 0){ // 微圈详情
                        ICActionLogUtil.getInstance().addActionLogBykey("wcNoticeListPageAction", "wcMsgDetailAction");
                        Intent intent2 = new Intent(WCMsgNoticeListActivity.this,WCMsgDetailActivity.class);
                        intent2.putExtra("msgId", vo.msgId);
                        startActivity(intent2);
                    } else {
                        Intent intent3 = new Intent();
                        intent3.setAction(Constants.getSetCurrentFragmentAction(WCMsgNoticeListActivity.this));
                        intent3.putExtra("fragmentId", "workingcircle_icolleague2");
                        LocalBroadcastManager.getInstance(WCMsgNoticeListActivity.this).sendBroadcast(intent3);
                        onBackPressed();
                    }
                    break;
                }
            }
        });
    }
    
    /**
     * 申请加入工作圈
     */
    private void applyInWC(final int index, String content, final long wcId, final int userId) {
        // The dialog shows the notice title. The negative button carries the agree label and sends
        // isAgree 1, and the positive button carries the refuse label and sends 0.
        CustomDialog.Builder builder = new CustomDialog.Builder(this);
        builder.setTitle(R.string.base_dialog_warnning);
        builder.setMessage(content);
        builder.setNegativeButton(R.string.base_label_agree, new android.content.DialogInterface.OnClickListener() {
            
            @Override
            public void onClick(DialogInterface dialog, int which) {
                ICActionLogUtil.getInstance().addActionLogBykey("wcNoticeListPageAction", "wcAddWcMemberAction");
                verifyMember(index,wcId, userId,1);
                dialog.dismiss();
            }
        });
        builder.setPositiveButton(R.string.base_label_refuse, new android.content.DialogInterface.OnClickListener() {
            
            @Override
            public void onClick(DialogInterface dialog, int which) {
                ICActionLogUtil.getInstance().addActionLogBykey("wcNoticeListPageAction", "wcRefuseInAction");
                verifyMember(index,wcId, userId,0);
                dialog.dismiss();
            }
        }).create().show();
    }
    
    /**
     * 审核进入工作圈
     * 
     * @param wcId
     * @param isAgree 0 不同意 1同意
     */
    private void verifyMember(final int index,final long wcId, final int userId, int isAgree) {
        // Nothing is sent without a network connection; a toast is shown instead. The progress
        // dialog opened here is closed in both the success and the fail callback on the UI thread.
        if(NetWorkUtil.isNetworkConnected(this)){
            DialogUtil.getInstance().showProgressDialog(this);
            WCMemberVerifyRequest request = new WCMemberVerifyRequest(wcId, userId, isAgree);
            // index, wcId, userId and isAgree are passed as trailing arguments and come back in
            // obj, where the success handler reads them by position.
            ICWCNetWork.getInstance().sendRequest(request, new NetWorkCallback() {
                @Override
                public void success(final String response, final Response resp, final Object... obj) {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            DialogUtil.getInstance().cancelProgressDialog();
                            JSONObject jsonObject = JSONObject.parseObject(response);
                            if (null != jsonObject) {
                                // Server codes "1000" and "6027" are both handled as success; any
                                // other code shows the server's message.
                                if (TextUtils.equals(jsonObject.getString("code"), "1000")
                                        || TextUtils.equals(jsonObject.getString("code"), "6027")) {
                                    if(obj != null && obj.length > 2){
                                        int index = (Integer) obj[0];
                                        long wcId = (Long) obj[1];
                                        int userId = (Integer) obj[2];
                                        // Agreement stores verify 1 and refusal stores 2, in both
                                        // the database and the list row. For example, isAgree 0
                                        // writes 2, and a later tap on that notice then shows the
                                        // already-reviewed toast.
                                        if((Integer)obj[3] == 1){
                                            ICWCDbUtil.getInstance().updateWCMsgVerify(wcId, userId, 1);
                                            if(mWCMsgDatas != null){
                                                mWCMsgDatas.get(index).verify = 1;
                                            }
                                        }else{
                                            if(mWCMsgDatas != null){
                                                mWCMsgDatas.get(index).verify = 2;
                                            }
                                            ICWCDbUtil.getInstance().updateWCMsgVerify(wcId, userId, 2);
                                        }
                                        if(mAdapter != null){
                                            mAdapter.notifyDataSetChanged();
                                        }
                                    }
                                } else {
                                    Toast.makeText(WCMsgNoticeListActivity.this, jsonObject.getString("message"),
                                            Toast.LENGTH_SHORT).show();
                                }
                            }
                        }
                    });
                }
                
                @Override
                public void fail(int code, String message, final Object... obj) {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            DialogUtil.getInstance().cancelProgressDialog();
                        }
                    });
                }
            }, index, wcId,userId, isAgree);
        } else {
            Toast.makeText(this, R.string.base_toast_check_network, Toast.LENGTH_SHORT).show();
        }
    }
    
    /**
     * Resetting the cursor and setting the flag makes the next getData read the newest page and
     * replace the list.
     */
    private void refreshDataList() {
        lastCreateTime = 0 ;
        isFirstPage = true ;
        getData();
    }
    
    /**
     * The database query and the list update both run on the UI thread.
     */
    private void getData() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                List<WCNoticeMsgVo> list ; 
                // The first page is queried by size alone. Later pages use the date of the last
                // notice already loaded.
                if(isFirstPage ){
                    list = ICWCDbUtil.getInstance().queryWCNoticeMsgVoFirstPage(mPageSize);
                }else{
                    list = ICWCDbUtil.getInstance().queryWCNoticeMsgVoByPage(lastCreateTime, mPageSize);
                }
                // The list is cleared only after the new first page has been read, so a refresh
                // replaces the old rows in one step.
                if(isFirstPage){
                    mWCMsgDatas.clear();
                    isFirstPage = false;
                }
                // An empty page leaves the cursor and mode unchanged. With a page size of 20, a
                // page of 12 rows sets pull-from-start only and so disables pull-up, while a full
                // page of 20 keeps both directions.
                if(list.size() > 0){
                    lastCreateTime = list.get(list.size()-1).date;
                    mWCMsgDatas.addAll(list);
                    if(list.size() < mPageSize){
                        mListView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
                    }else{
                        mListView.setMode(PullToRefreshBase.Mode.BOTH);
                    }
                }
                mAdapter.notifyDataSetChanged();
                // The empty-state layout follows the whole list, not just the page just read.
                if(mWCMsgDatas.size() == 0){
                    mEmptyWarningLayout.setVisibility(View.VISIBLE);
                }else{
                    mEmptyWarningLayout.setVisibility(View.GONE);
                }
                // Message 1 goes to MyHandler, which ends the pull-to-refresh animation.
                mHandler.sendEmptyMessageAtTime(1, 2000);
            }
        });
        
    }
    
    @Override
    protected void onDestroy() {
        // The database status update and the "wc" badge clearing run before super.onDestroy. The
        // fields are cleared afterwards.
        ICWCDbUtil.getInstance().updateWCMsgStatus();
        if(ICContext.getInstance().getMessageController() != null){
            ICContext.getInstance().getMessageController().clearChatRoomBadgeNum("wc");
        }
        super.onDestroy();
        mBackTv = null;
        mTitleTv = null;
        mEmptyWarningLayout = null;
        mHandler = null;
        mListView = null;
        mAdapter = null;
        mWCMsgDatas = null;
    }
    
    /**
     * The handler is static and holds the activity only weakly, so queued messages do not keep a
     * finished activity alive. If the activity is gone, the resulting exception is caught and
     * printed.
     */
    public static class MyHandler extends Handler {
        WeakReference<WCMsgNoticeListActivity> mActivity;

        public MyHandler(WCMsgNoticeListActivity activity) {
            mActivity = new WeakReference<WCMsgNoticeListActivity>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            try {
                if(mActivity.get().mListView != null){
                    mActivity.get().mListView.onRefreshComplete();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
}
