/*
 * Lists the messages one sender posted in one chat, read from the local message database once when
 * the screen opens.
 */
package com.velnevik.icolleague2.cmp.message.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.velnevik.icolleague2.cmp.message.adapter.SearchChatLogAdapter;
import com.velnevik.icolleague2.cmp.message.service.sqlite3.MessageDBUtil;
import com.velnevik.icolleague2.cmp.message.service.vo.MessageUiVo;
import com.velnevik.icolleague2.message.R;

import java.util.List;

/**
 * 按发送人搜索会话中的消息<br>
 */
public class SearchChatLogByNameActivity extends ChatBaseActivity {

    private ListView mListView;
    private SearchChatLogAdapter mAdapter;
    private List<MessageUiVo> mDatas;
    protected TextView mEmptyTv;
    private String chatId;
    /**
     * Replaced in onCreate by the senderId extra, which is null when the launching intent omits
     * it.
     */
    private String senderId = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_search_chat_log_name);
        chatId = getIntent().getStringExtra("chatId");
        senderId = getIntent().getStringExtra("senderId");
        findViews();
        showBackButton();
        setTitle(getString(R.string.message_title_search_by_name));
        initData();
    }

    private void findViews() {
        mListView = (ListView) findViewById(R.id.listview);
        mEmptyTv = (TextView) findViewById(R.id.empty_view);
    }

    private void initData() {
        // The query runs on the main thread during onCreate. Its list goes straight to the adapter
        // and is not reloaded while the screen stays open.
        mDatas = MessageDBUtil.getInstance().queryMessagesBySenderId(senderId, chatId);
        mAdapter = new SearchChatLogAdapter(this, mDatas);
        mListView.setAdapter(mAdapter);
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

            }
        });
        // A null or empty result shows the empty view; the list itself stays visible either way.
        if (mDatas != null && mDatas.size() != 0) {
            mEmptyTv.setVisibility(View.GONE);
        } else {
            mEmptyTv.setVisibility(View.VISIBLE);
        }
    }

}
