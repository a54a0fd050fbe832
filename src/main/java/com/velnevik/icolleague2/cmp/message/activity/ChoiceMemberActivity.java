/*
 * Shows the members of one chat as a paged pull-to-refresh list and returns the tapped member to
 * the caller as a ContactVo. refreshData resets paging to page 1, while a pull up calls getMembers
 * for the page held in mPageNum. Each successful response advances mPageNum, and page 1 replaces
 * the list instead of appending to it. After every page the pull mode is switched, so pulling up
 * is offered only while the server total exceeds the loaded count. A failed request closes the
 * screen.
 */
package com.velnevik.icolleague2.cmp.message.activity;

import android.app.Activity;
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
import com.velnevik.icolleague2.baseutil.DialogUtil;
import com.velnevik.icolleague2.cmp.message.adapter.ChoiceMemberAdapter;
import com.velnevik.icolleague2.message.R;
import com.velnevik.icolleague2.message.httpservice.bean.ChatMemberBean;
import com.velnevik.icolleague2.message.httpservice.request.GetChatMembersRequest;
import com.velnevik.icolleague2.message.httpservice.response.ChatMembersResponse;
import com.velnevik.icolleague2.utils.NetWorkUtil;
import com.velnevik.icolleague2.utils.cmp.mycontacts.ContactVo;
import com.velnevik.icolleague2.utils.net.NetWork;
import com.lanretia.https.callback.NetWorkCallback;

import java.util.ArrayList;
import java.util.List;

import okhttp3.Response;

/**
 * 选择讨论组成员
 *
 */
public class ChoiceMemberActivity extends ChatBaseActivity implements AdapterView.OnItemClickListener {
    private TextView headerBarLeftTv;
    private TextView headerBarTvTitle;
    private PullToRefreshListView mListView;

    /**
     * Backing list shared with the adapter; responses change it in place and then notify the
     * adapter.
     */
    private List<ChatMemberBean> list = new ArrayList<>();
    private ChoiceMemberAdapter adapter;
    private String chatId;
    /**
     * Next page to request, starting at 1; it is also passed through to the callback so the
     * response knows which page it answers.
     */
    private int mPageNum = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_group_member);

        chatId = getIntent().getStringExtra("CHAT_ID");
        findViews();
        initData();
        refreshData(true);
    }

    private void findViews() {
        headerBarLeftTv = (TextView) findViewById(R.id.header_bar_tv_back);
        headerBarTvTitle = (TextView) findViewById(R.id.header_bar_tv_title);
        mListView = (PullToRefreshListView) findViewById(R.id.listview);
        headerBarLeftTv.setVisibility(View.VISIBLE);
        headerBarTvTitle.setText(R.string.message_title_reply_member);
    }

    private void initData() {
        adapter = new ChoiceMemberAdapter(this, list);
        mListView.setAdapter(adapter);
        headerBarLeftTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                ChoiceMemberActivity.this.finish();
            }
        });
        mListView.setOnItemClickListener(this);
        mListView.getRefreshableView().setSelector(new ColorDrawable(0)); // 去除listview的selecor
        mListView.getRefreshableView().setDividerHeight(0);
        // Starts with pull down only; the response handler turns on pull up while more members
        // remain.
        mListView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
        // 多加这句话，实现上拉加载数据
        mListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2() {

            @Override
            public void onPullDownToRefresh(PullToRefreshBase refreshView) {
                // Pull down refetches from page 1 without a progress dialog.
                refreshData(false);
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase refreshView) {
                // Pull up continues from the current mPageNum without resetting it.
                getMembers(false);
            }
        });
    }

    private void refreshData(boolean isShowProgress) {
        // Without a network only a toast is shown, and the refresh spinner is stopped so the list
        // does not stay in a refreshing state.
        if (NetWorkUtil.isNetworkConnected(ChoiceMemberActivity.this)) {
            mPageNum = 1;
            getMembers(isShowProgress);
        } else {
            Toast.makeText(this, R.string.base_toast_check_network, Toast.LENGTH_SHORT).show();
            runOnUiThread(new Runnable() {

                @Override
                public void run() {
                    mListView.onRefreshComplete();
                }
            });

        }
    }

    /**
     * Sends one page request for chatId and mPageNum, showing a progress dialog only when asked;
     * the same page number travels as the callback's extra argument.
     */
    private void getMembers(final boolean isShowProgress) {
        if (NetWorkUtil.isNetworkConnected(ChoiceMemberActivity.this)) {
            if (isShowProgress)
                DialogUtil.getInstance().showProgressDialog(ChoiceMemberActivity.this);
            GetChatMembersRequest request = new GetChatMembersRequest(chatId, mPageNum);
            NetWork.getInstance().sendRequest(request, new NetWorkCallback() {

                @Override
                public void success(final String responseString, Response response, final Object... posts) {
                    // Drops the response once the activity is finishing, before any view is
                    // touched.
                    if (isFinishing()) {
                        return;
                    }
                    runOnUiThread(new Runnable() {

                        @Override
                        public void run() {
                            try {
                                DialogUtil.getInstance().cancelProgressDialog();
                                mListView.onRefreshComplete();
                                Gson gson = new Gson();
                                ChatMembersResponse _response = gson.fromJson(responseString, ChatMembersResponse.class);
                                if (TextUtils.equals(_response.code, "1000") && _response.data != null) {
                                    // posts[0] is the page number handed to sendRequest, so page 1
                                    // clears the old rows and later pages append.
                                    if ((int) posts[0] == 1) {
                                        list.clear();
                                    }
                                    // Advanced even when the page is empty, so the next pull up
                                    // asks for the following page.
                                    mPageNum++;
                                    if (_response.data.list.size() > 0) {
                                        list.addAll(_response.data.list);
                                    }
                                    adapter.notifyDataSetChanged();
                                    // Example: with a total of 45 and 20 rows per page, pages 1
                                    // and 2 leave 20 and 40 rows, so pull up stays on. Page 3
                                    // brings the count to 45 and the mode falls back to pull down
                                    // only.
                                    if (_response.data.total > list.size()) {
                                        mListView.setMode(PullToRefreshBase.Mode.BOTH);
                                    } else {
                                        mListView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
                                    }
                                } else {
                                    Toast.makeText(ChoiceMemberActivity.this, _response.message, Toast.LENGTH_SHORT).show();
                                }
                            } catch (Exception e) {
                                // Any failure while parsing or applying the response, such as
                                // malformed JSON, ends here with a server error toast; the dialog
                                // and spinner were already stopped above.
                                e.printStackTrace();
                                Toast.makeText(ChoiceMemberActivity.this, R.string.base_toast_server_exception, Toast.LENGTH_SHORT).show();
                            }
                        }
                    });
                }

                @Override
                public void fail(int errorCode, String errorMessage, Object... posts) {
                    if (isFinishing()) {
                        return;
                    }
                    runOnUiThread(new Runnable() {

                        @Override
                        public void run() {
                            DialogUtil.getInstance().cancelProgressDialog();
                            Toast.makeText(ChoiceMemberActivity.this, R.string.base_toast_request_fail, Toast.LENGTH_SHORT).show();
                            // Any request failure closes the screen, including a failed pull up
                            // for a later page.
                            finish();
                        }
                    });
                }
            }, mPageNum);
        } else {
            Toast.makeText(this, R.string.base_toast_check_network, Toast.LENGTH_SHORT).show();
            runOnUiThread(new Runnable() {

                @Override
                public void run() {
                    mListView.onRefreshComplete();
                }
            });
        }
    }

    @Override
    public void onItemClick(AdapterView<?> arg0, View arg1, int position, long arg3) {
        // The refreshable list's first row is its loading header, so the click position is one
        // past the index in list.
        position -= 1;
        ContactVo contactVo = new ContactVo();
        contactVo.setContactName(list.get(position).nickname);
        contactVo.setContactId(list.get(position).userId);
        Intent intent = new Intent();
        // The caller reads the chosen contact under the key "menber", so the key must stay as
        // written.
        intent.putExtra("menber", contactVo);
        setResult(Activity.RESULT_OK, intent);
        finish();
    }

    @Override
    protected void onDestroy() {
        chatId = null;
        // Cancels any progress dialog left by a request still in flight before the views and data
        // are dropped.
        DialogUtil.getInstance().cancelProgressDialog();
        chatId = null;
        mListView = null;
        list = null;
        adapter = null;
        headerBarLeftTv = null;
        headerBarTvTitle = null;
        super.onDestroy();
    }
}
