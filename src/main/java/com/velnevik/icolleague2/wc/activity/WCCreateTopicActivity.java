/*
 * Lets the user choose topics for a post, from a paged list loaded from the server or by typing
 * new names, and hands the choice back. onCreate runs initView, initData and initListener in that
 * order, and initData reads the intent extras, builds both adapters and starts the first load.
 * dataList holds loaded topics, selectDataList the current choice, and mMsgAddedTopic the topics
 * an existing message already has, which clicks cannot deselect. Server answers arrive in success
 * and fail, which move to the UI thread and branch on the request tag, and onSelectResult sends
 * the choice out as a local broadcast or activity result.
 */
package com.velnevik.icolleague2.wc.activity;

import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.velnevik.icolleague2.base.BaseActivity;
import com.velnevik.icolleague2.baseutil.DialogUtil;
import com.velnevik.icolleague2.utils.Constants;
import com.velnevik.icolleague2.utils.DataUtil;
import com.velnevik.icolleague2.utils.NetWorkUtil;
import com.velnevik.icolleague2.utils.SoftInputUtil;
import com.lanretia.https.callback.NetWorkCallback;
import com.velnevik.icolleague2.utils.net.NetWorkObserver;
import com.velnevik.icolleague2.view.HorizontalListView;
import com.velnevik.icolleague2.wc.R;
import com.velnevik.icolleague2.wc.adapter.WCTopicAdapter;
import com.velnevik.icolleague2.wc.adapter.WCTopicSelectAdapter;
import com.velnevik.icolleague2.wc.controller.impl.WCAdapterItemOperate;
import com.velnevik.icolleague2.wcservice.bean.TopicBean;
import com.velnevik.icolleague2.wcservice.core.ICWCNetWork;
import com.velnevik.icolleague2.wcservice.request.CreateTopicRequest;
import com.velnevik.icolleague2.wcservice.request.GetWCTopicsRequest;
import com.velnevik.icolleague2.wcservice.response.WCAddTopicResponse;
import com.velnevik.icolleague2.wcservice.response.WCTopicResonse;

import java.util.ArrayList;

import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 创建话题界面
 *
 */
public class WCCreateTopicActivity extends BaseActivity implements NetWorkCallback {
    private TextView mBackTv;
    private TextView mTitleTv;
    private TextView mRightTv;
    private EditText mTopicEdit;
    private Button mTopicAddbtn;
    /**
     * Trimmed and normalised text of the last topic typed in, set by onTopicAdd.
     */
    private String topicStr;
    /**
     * Id of an existing message whose topics are being edited. A value of -1 means the screen only
     * picks topics and returns them; any other value makes the finish button send the new topics
     * to the server first.
     */
    private long msgId;

    private PullToRefreshListView mTopicsLv;
    private WCTopicAdapter mAdapter;
    private WCTopicSelectAdapter selectAdapter;

    private ArrayList<TopicBean> dataList = new ArrayList<TopicBean>();

    /**
     * Page size sent with every list request.
     */
    private int mPageSize = 20;
    /**
     * Number of the next page to request. refreshData resets it to 1 and each successful list
     * reply adds one, so after the first load a pull-up asks for page 2 with 20 topics.
     */
    private int mCurrentPage = 1;

    //已选的话题
    private ArrayList<TopicBean> selectDataList = new ArrayList<TopicBean>();
    /**
     * Topics already attached to the message when msgId is set. Both adapters receive this list,
     * clicks on these rows do nothing, and they are left out of the create request. The list stays
     * empty when msgId is -1.
     */
    private ArrayList<TopicBean> mMsgAddedTopic;

    private HorizontalListView hlvSelected;

    /**
     * When true, the result is sent as a local broadcast instead of through setResult.
     */
    private boolean WC_INTENT_ACTION;
    /**
     * Request code from the caller, echoed back in the broadcast; it is -1 if the caller gave
     * none.
     */
    private int fromRequestCode;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_wc_create_topic);
        initView();
        initData();
        initListener();
    }

    private void initView() {
        mBackTv = (TextView) findViewById(R.id.header_bar_tv_back);
        mTitleTv = (TextView) findViewById(R.id.header_bar_tv_title);
        mRightTv = (TextView) findViewById(R.id.sure_tv);
        mRightTv.setText(R.string.base_label_finish);
        mTopicEdit = (EditText) findViewById(R.id.search_et);
        mTopicAddbtn = (Button) findViewById(R.id.wc_topic_add_btn);
        this.dataList = new ArrayList<TopicBean>();
        mMsgAddedTopic = new ArrayList<>();
        mTopicsLv = (PullToRefreshListView) findViewById(R.id.wc_create_topic_lv);
        hlvSelected = (HorizontalListView) findViewById(R.id.hlv_selected);
    }

    /**
     * Called by the selected-topics strip with the index of a chip to remove. It drops that entry
     * from selectDataList and passes the list to the main adapter again so both views agree.
     */
    private WCAdapterItemOperate wcAdapterItemOperate = new WCAdapterItemOperate() {

        @Override
        public void operate(int position, Object... args) {
            selectDataList.remove(position);
            selectAdapter.notifyDataSetChanged();
            mAdapter.setSelectDatas(selectDataList);
        }
    };

    private void initData() {
        // These extras decide later, in onSelectResult, how and under which keys the result is
        // delivered.
        WC_INTENT_ACTION = getIntent().getBooleanExtra("WC_INTENT_ACTION", false);
        fromRequestCode = getIntent().getIntExtra("WC_INTENT_REQUEST_CODE", -1);

        msgId = getIntent().getLongExtra("msgId", -1L);
        // With a message id, the passed topics are copied into selectDataList one by one. The
        // selection and mMsgAddedTopic are therefore separate lists sharing the same beans, and
        // removing from the selection leaves mMsgAddedTopic untouched.
        if (msgId != -1L) {
            mMsgAddedTopic = (ArrayList<TopicBean>) getIntent().getSerializableExtra("topicList");
            if (mMsgAddedTopic != null) {
                for (int i = 0; i < mMsgAddedTopic.size(); i++) {
                    selectDataList.add(mMsgAddedTopic.get(i));
                }
            } else {
                mMsgAddedTopic = new ArrayList<>();
            }
        } else {
            // Without a message id, the caller's list itself becomes the selection. mMsgAddedTopic
            // stays the empty list from initView, so no topic is locked.
            selectDataList = (ArrayList<TopicBean>) getIntent().getSerializableExtra("topicList");
            if (selectDataList == null) {
                selectDataList = new ArrayList<TopicBean>();
            }
        }

        mBackTv.setVisibility(View.VISIBLE);
        mBackTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        mTitleTv.setText(R.string.wc_title_topic);

        mTopicsLv.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase base) {
                refreshData();
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase base) {
                getTopicData();
            }
        });
        mTopicsLv.getRefreshableView().setSelector(new ColorDrawable(0)); // 去除默认的点击效果
        mTopicsLv.getRefreshableView().setDividerHeight(0); // 设置为0即没有分割线。
        // BOTH enables pull-down, which reloads from page 1, and pull-up, which requests the next
        // page.
        mTopicsLv.setMode(PullToRefreshBase.Mode.BOTH);
        // The main adapter also receives the locked topics, and setSelectDatas passes it the
        // current selection after every change.
        mAdapter = new WCTopicAdapter(this, dataList, mMsgAddedTopic);
        mTopicsLv.setAdapter(mAdapter);

        selectAdapter = new WCTopicSelectAdapter(this, selectDataList, mMsgAddedTopic);
        hlvSelected.setAdapter(selectAdapter);
        selectAdapter.setOperate(wcAdapterItemOperate);
        mAdapter.setSelectDatas(selectDataList);

        // Without a network, the first load is not started in this run.
        if (!NetWorkUtil.isNetworkConnected(this)) {
            DialogUtil.showCustomToast(this, getResources().getString(R.string.base_toast_check_network), Gravity.CENTER);
            return;
        }
        refreshData();
    }

    /**
     * 刷新话题列表
     */
    private void refreshData() {
        // With the page reset to 1, success clears dataList before adding the reply, so a
        // pull-down replaces the list instead of appending to it.
        this.mCurrentPage = 1;
        getTopicData();
    }

    private void getTopicData() {
        if (NetWorkUtil.isNetworkConnected(this)) {
            // The progress dialog is closed in success or fail, whichever answers this request.
            DialogUtil.getInstance().showProgressDialog(this);
            ICWCNetWork.getInstance().sendRequest(new GetWCTopicsRequest(mCurrentPage, mPageSize), this);
        } else {
            Toast.makeText(this, R.string.base_toast_check_network, Toast.LENGTH_SHORT).show();
            // The pull animation is ended here because no reply will come to end it.
            mTopicsLv.onRefreshComplete();
        }
    }

    private void initListener() {
        mTopicAddbtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onTopicAdd();
            }
        });
        mRightTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // With a message id, the new topics go to the server first; otherwise the
                // selection is returned at once.
                if (msgId != -1L) {
                    onAddTopicToMsg();
                } else {
                    onSelectResult();
                }
            }
        });
        mTopicsLv.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                hideSoftInput();

                // The list position is one higher than the adapter index here, so 1 is subtracted.
                TopicBean bean = mAdapter.getItem(position - 1);
                // Topics already on the message are ignored. Any other row toggles in or out of
                // the selection, and the match is left to TopicBean.equals.
                if (!mMsgAddedTopic.contains(bean)) {
                    if (selectDataList.contains(bean)) {
                        selectDataList.remove(selectDataList.indexOf(bean));
                    } else {
                        selectDataList.add(bean);
                    }

                    selectAdapter.notifyDataSetChanged();
                    // Scrolls the strip to its last chip.
                    hlvSelected.setSelection(selectDataList.size() - 1);
                    mAdapter.setSelectDatas(selectDataList);
                }
                SoftInputUtil.hideSoftInputMode(WCCreateTopicActivity.this, mTopicEdit);
            }
        });

        mTopicEdit.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                String newContent = mTopicEdit.getText().toString();
                int MAX_TEXT_LENGTH = 60;
                // Pasting 65 characters cuts the text to the first 60, puts the cursor at the end
                // and shows a toast. The setText call fires this listener again with 60
                // characters, and that second pass runs the filter.
                if (newContent.length() > MAX_TEXT_LENGTH) {
                    mTopicEdit.setText(newContent.substring(0, MAX_TEXT_LENGTH));
                    mTopicEdit.setSelection(MAX_TEXT_LENGTH);
                    Toast.makeText(WCCreateTopicActivity.this,
                            getString(R.string.base_toast_over_max_count_num, getString(R.string.wc_toast_content_wc_topic), MAX_TEXT_LENGTH),
                            Toast.LENGTH_SHORT).show();
                } else {
                    onMatchTopics(s);
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
    }

    /**
     * 增加话题事件处理
     */
    private void onTopicAdd() {
        SoftInputUtil.hideSoftInputMode(this, mTopicEdit);
        topicStr = mTopicEdit.getText().toString().trim();
        // The check runs after trim, so input made only of spaces counts as empty.
        if ("".equals(topicStr) || TextUtils.isEmpty(topicStr)) {
            DialogUtil.showCustomToast(this, getString(R.string.wc_toast_topic_empty), Gravity.CENTER);
            return;
        }

        // The watcher already caps typing at 60; this check applies to the trimmed value before it
        // is used.
        if (topicStr.length() > 60) {
            Toast.makeText(WCCreateTopicActivity.this,
                    getString(R.string.base_toast_over_max_count_num, getString(R.string.wc_toast_content_wc_topic), 60),
                    Toast.LENGTH_SHORT).show();
            return;
        }

        // The new bean carries only a name. Its topicId stays unset unless a loaded topic matches
        // below.
        TopicBean topicBean = new TopicBean();
        // Two or more consecutive newlines collapse to one, e.g. "a\n\n\nb" becomes "a\nb". Then
        // any run of 11 or more whitespace characters is replaced by exactly ten spaces.
        topicStr = DataUtil.getFormatByKey(topicStr, "\\n{2,}", "\n");
        topicStr = DataUtil.getFormatByKey(topicStr, "\\s{11,}", "          ");
        topicBean.topicName = topicStr;
        // A name that is already selected is not added twice. The box is cleared and the strip
        // scrolls to the existing chip.
        if (selectDataList.contains(topicBean)) {
            mTopicEdit.setText("");
            hlvSelected.setSelection(selectDataList.indexOf(topicBean));
            return;
        }

        // If the name matches a loaded topic, that server bean, with its id, is selected instead
        // of the name-only bean.
        if (dataList.contains(topicBean)) {
            selectDataList.add(dataList.get(dataList.indexOf(topicBean)));
        } else {
            selectDataList.add(topicBean);
        }

        selectAdapter.notifyDataSetChanged();
        hlvSelected.setSelection(selectDataList.size() - 1);
        mAdapter.setSelectDatas(selectDataList);
        mTopicEdit.setText("");
    }

    /**
     * 返回结果事件处理
     */
    private void onSelectResult() {
        SoftInputUtil.hideSoftInputMode(this, mTopicEdit);
        Intent intent = new Intent();
        // With a message id, the reply carries the id, a refresh flag and the list under
        // "topicList". Otherwise the list goes under the request-result key.
        if (msgId != -1L) {
            intent.putExtra("msgId", msgId);
            intent.putExtra("refresh", true);
            intent.putExtra("topicList", selectDataList);
        } else {
            intent.putExtra("com.velnevik.icolleague2.REQUEST_TOPIC_ADD_RESULT", selectDataList);
        }
        // Both the broadcast path and the setResult path close the screen afterwards.
        if (WC_INTENT_ACTION) {
            intent.putExtra("WC_INTENT_REQUEST_CODE", fromRequestCode);
            intent.setAction(Constants.getWcIntentAction(this));
            LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
        } else {
            setResult(RESULT_OK, intent);
        }
        finish();
    }

    /**
     * 手动为笔记添加话题
     */
    private void onAddTopicToMsg() {
        // This check returns before any work, so no request is built while offline.
        if (!NetWorkUtil.isNetworkConnected(this)) {
            DialogUtil.showCustomToast(this, getResources().getString(R.string.base_toast_check_network), Gravity.CENTER);
            return;
        }
        JSONArray jsonArray = new JSONArray();
        // Only topics not already on the message are sent, each as an object with topicId and
        // topicName. A failure on one entry is printed, and the remaining entries are still added.
        if (selectDataList != null && (selectDataList != null && selectDataList.size() > 0)) {
            for (int i = 0; i < selectDataList.size(); i++) {
                try {
                    if (!mMsgAddedTopic.contains(selectDataList.get(i))) {
                        JSONObject object = new JSONObject();
                        object.put("topicId", selectDataList.get(i).topicId);
                        object.put("topicName", selectDataList.get(i).topicName);
                        jsonArray.put(object);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }

        // If every selected topic was already on the message, no request is sent and a toast is
        // shown instead.
        if (jsonArray.length() > 0) {
            if (NetWorkUtil.isNetworkConnected(this)) {
                DialogUtil.getInstance().showProgressDialog(this);
                ICWCNetWork.getInstance()
                        .sendRequest(new CreateTopicRequest(msgId, jsonArray), this);
            } else {
                Toast.makeText(this, R.string.base_toast_check_network, Toast.LENGTH_SHORT).show();
            }
        } else {
            Toast.makeText(this, R.string.wc_toast_topics_empty, Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * 话题检索
     */
    private void onMatchTopics(CharSequence s) {
        // An empty query shows the whole loaded list again. Matching uses String.contains, so it
        // is case-sensitive: "ab" finds "lab" but not "AB".
        if (TextUtils.isEmpty(s)) {
            mAdapter.setDataList(dataList);
        } else {
            ArrayList<TopicBean> searchedTopic = new ArrayList<TopicBean>();
            for (TopicBean bean : dataList) {
                if (bean.topicName.contains(s)) {
                    searchedTopic.add(bean);
                }
            }
            mAdapter.setDataList(searchedTopic);
        }
    }

    private void hideSoftInput() {
        SoftInputUtil.hideSoftInputMode(this, mTopicEdit);
    }

    @Override
    protected void onPause() {
        super.onPause();
        hideSoftInput();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Unregisters this screen from NetWorkObserver.
        NetWorkObserver.getInstance().removeObserver(this, WCCreateTopicActivity.class);

        // These fields are nulled so that replies arriving after destruction stop at the null
        // check in success and fail.
        this.mBackTv = null;
        this.mTitleTv = null;
        this.mTopicEdit = null;
        this.mTopicAddbtn = null;
        this.topicStr = null;

        this.mTopicsLv = null;
        this.mAdapter = null;
        this.dataList = null;
    }

    @Override
    public void success(final String responseString, final Response response, final Object... args) {
        // The callback body is posted to the UI thread because it touches views and adapters.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                DialogUtil.getInstance().cancelProgressDialog();
                // mTopicsLv is null once onDestroy has run. The reply is then dropped after the
                // dialog is closed.
                if (mTopicsLv == null) {
                    return;
                }
                mTopicsLv.onRefreshComplete();
                if (TextUtils.isEmpty(responseString)) {
                    return;
                }

                try {
                    if (response != null && response.request() != null) {
                        // The request tag's text tells which request this reply answers and
                        // chooses the branch below.
                        String tagName = response.request().tag().toString();
                        switch (tagName) {
                            case "GetWCTopicsRequest":
                                WCTopicResonse wcTopicResonse = new Gson().fromJson(responseString, WCTopicResonse.class);
                                if (wcTopicResonse != null) {
                                    // Code "1000" is treated as success. Any other code leaves the
                                    // list and the page number unchanged.
                                    if (TextUtils.equals(wcTopicResonse.code, "1000")) {
                                        // On page 1 the old list is cleared first. The page
                                        // counter then moves on even when the page came back
                                        // empty.
                                        if (mCurrentPage == 1) {
                                            dataList.clear();
                                        }
                                        mCurrentPage++;
                                        if (wcTopicResonse.data != null && wcTopicResonse.data.size() > 0) {
                                            dataList.addAll(wcTopicResonse.data);
                                        }
                                        mAdapter.notifyDataSetChanged();
                                    }
                                }
                                break;
                            case "CreateTopicRequest":
                                WCAddTopicResponse wcAddTopicResponse = new Gson().fromJson(responseString, WCAddTopicResponse.class);
                                if (wcAddTopicResponse != null) {
                                    // The server message is shown whatever the code is.
                                    DialogUtil.showCustomToast(WCCreateTopicActivity.this, wcAddTopicResponse.message, Gravity.CENTER);
                                    if (TextUtils.equals(wcAddTopicResponse.code, "1000")) {
                                        // On success, the server's returned list replaces the
                                        // selection. onSelectResult then returns it under
                                        // "topicList", because msgId is set.
                                        selectDataList = wcAddTopicResponse.data;
                                        onSelectResult();
                                    }
                                }
                                break;
                        }
                    }
                } catch (Exception e) {
                    // A parse error or any other exception ends here; the stack trace is printed
                    // and no message is shown to the user.
                    e.printStackTrace();
                }
            }
        });
    }

    @Override
    public void fail(int errorCode, String message, final Object... args) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // A failure only closes the dialog and ends the pull animation. No message is
                // shown and the page number stays the same.
                DialogUtil.getInstance().cancelProgressDialog();
                if (mTopicsLv == null) {
                    return;
                }
                mTopicsLv.onRefreshComplete();
            }
        });
    }
}
