/*
 * Searches the message index of one chat as the user types and lists the matching records.
 * onCreate reads chatId, chatType and an optional keyword from the launch intent, picks the
 * private or group layout, then wires the views. Every non-empty edit of the search box calls
 * search, which cancels running lookups and starts a new Task. Each Task runs a MsgRecordTask off
 * the main thread and hands its batches back through publishProgress to updateData. updateData
 * refills the list shared with the adapter, or shows a highlighted no-match message. Tapping a
 * record opens a nested search or the chat at that message, and the type buttons open the image,
 * file or group-name searches.
 */
package com.velnevik.icolleague2.cmp.message.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.style.ForegroundColorSpan;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.velnevik.icolleague2.baseutil.ICViewUtil;
import com.velnevik.icolleague2.cmp.message.adapter.SearchMsgAdapter;
import com.velnevik.icolleague2.cmp.message.service.bean.MsgIndexRecord;
import com.velnevik.icolleague2.cmp.message.service.util.MsgRecordTask;
import com.velnevik.icolleague2.message.R;
import com.velnevik.icolleague2.utils.SoftInputUtil;
import com.velnevik.icolleague2.utils.cmp.message.ChatType;
import com.velnevik.icolleague2.utils.initdata.InitConfig;

import java.util.ArrayList;
import java.util.List;

/**
 * 类描述：会话日志的搜索界面<br>
 */
public class SearchChatLogActivity extends ChatBaseActivity {

    protected EditText searchEt;
    protected ImageView mClearIv;
    protected TextView mCancelTv;
    protected PullToRefreshListView mListView;
    protected TextView mEmptyTv;

    protected TextView mSearchByTimeTv;
    protected TextView mSearchByImageTv;
    protected TextView mSearchByFileTv;
    protected TextView mSearchByWcTv;
    protected TextView mSearchByBusinessTv;
    protected TextView mSearchByAppStoreTv;
    protected TextView mSearchByNameTv;

    protected View mBusinessTag;
    protected View mAppstoreTag;

    protected LinearLayout mSearchTypeLayout;
    protected RelativeLayout mContentLayout;

    private List<MsgIndexRecord> mDatas = new ArrayList<>();
    private SearchMsgAdapter mAdapter;

    /**
     * 当前会话ID
     */
    protected String chatId;

    /**
     * 当前会话类型
     */
    protected int chatType;

    /**
     * 点击搜索界面带过来的关键字
     */
    protected String mKeyword;
    /**
     * 此颜色改变会影响高亮。
     */
    private int spannableStringColor;

    /**
     * Starts this screen for one chat. The keyword extra is added only when it is non-empty;
     * otherwise onCreate reads null and no search runs on open. Any exception from building or
     * starting the intent is printed and swallowed, so a failed launch leaves the caller's screen
     * unchanged.
     */
    public static void launch(Context context, String chatId, int chatType, String keyword) {
        try {
            Intent intent = new Intent(context, SearchChatLogActivity.class);
            intent.putExtra("chatId", chatId);
            intent.putExtra("chatType", chatType);
            if (!TextUtils.isEmpty(keyword)) {
                intent.putExtra("mKeyword", keyword);
            }
            context.startActivity(intent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void setNavBarStyle(Activity context) {
        ICViewUtil.setStatusBarTranslucentFullScreen(context, findViewById(R.id.status_layout), false);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        chatId = getIntent().getStringExtra("chatId");
        // Defaults to 0 when the extra is missing. ChatType.PRIVATE gets one layout and every
        // other type gets the group layout; findViews then looks up the same ids in whichever
        // layout was inflated.
        chatType = getIntent().getIntExtra("chatType", 0);
        mKeyword = getIntent().getStringExtra("mKeyword");
        if (chatType == ChatType.PRIVATE.getVlaue()) {
            setContentView(R.layout.activity_search_chat_log);
        } else {
            setContentView(R.layout.activity_search_chat_log_group);
        }
        // findViews must run before initData, because initData dereferences the views it assigns.
        findViews();
        initData();
        showBackButton();
    }

    private void findViews() {
        mListView = (PullToRefreshListView) findViewById(R.id.listview);
        mEmptyTv = (TextView) findViewById(R.id.empty_view);
        searchEt = (EditText) findViewById(R.id.search_et);
        mClearIv = (ImageView) findViewById(R.id.search_clear_iv);
        mCancelTv = (TextView) findViewById(R.id.cancel_tv);

        mSearchByTimeTv = (TextView) findViewById(R.id.time_tv);
        mSearchByImageTv = (TextView) findViewById(R.id.image_tv);
        mSearchByFileTv = (TextView) findViewById(R.id.file_tv);
        mSearchByWcTv = (TextView) findViewById(R.id.wc_tv);
        mSearchByBusinessTv = (TextView) findViewById(R.id.business_tv);
        mSearchByAppStoreTv = (TextView) findViewById(R.id.appstore_tv);
        mSearchByNameTv = (TextView) findViewById(R.id.name_tv);

        mBusinessTag = findViewById(R.id.business_tag);
        mAppstoreTag = findViewById(R.id.appstore_tag);
        mSearchTypeLayout = (LinearLayout) findViewById(R.id.searchTypeLayout);
        mContentLayout = (RelativeLayout) findViewById(R.id.contentLayout);
        // INVISIBLE hides the type buttons but keeps their space in the layout.
        mSearchTypeLayout.setVisibility(View.INVISIBLE);

    }

    private void initData() {
        spannableStringColor = getResources().getColor(R.color.text_high_color);
        mCancelTv.setVisibility(View.VISIBLE);
        mCancelTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        mClearIv.setImageResource(R.drawable.base_clear_selector);
        mClearIv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                searchEt.setText("");
            }
        });

        // The listener is registered before the adapter is created further down. This is safe only
        // because the listener runs when text changes, and the first programmatic change is the
        // setText at the end of this method, after the adapter exists.
        searchEt.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // The trimmed text is the single source for search(). A box holding only spaces
                // counts as empty, so results are cleared and the content area is hidden instead
                // of searching.
                mKeyword = searchEt.getText().toString().trim();
                if (TextUtils.isEmpty(mKeyword)) {
                    mDatas.clear();
                    mAdapter.notifyDataSetChanged();
                    mContentLayout.setVisibility(View.GONE);
                    mClearIv.setVisibility(View.GONE);
                } else {
                    mClearIv.setVisibility(View.VISIBLE);
                    mContentLayout.setVisibility(View.VISIBLE);
                    // Every keystroke that leaves text starts a fresh search. search passes
                    // force=true, so earlier lookups that are still running are cancelled.
                    search();
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        searchEt.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // The search key also hides the keyboard and re-runs the search for the current
                // keyword. Returning false lets the editor carry on with its default handling of
                // the action.
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    SoftInputUtil.hideSoftInputMode(SearchChatLogActivity.this, searchEt);
                    search();
                }
                return false;
            }
        });

        // A transparent selector, no dividers and pull-to-refresh disabled: the list only shows
        // results.
        mListView.getRefreshableView().setSelector(new ColorDrawable(0));
        mListView.getRefreshableView().setDividerHeight(0);
        mListView.setMode(PullToRefreshBase.Mode.DISABLED);
        // The adapter receives this list instance. updateData later clears and refills it in
        // place, so it must not be reassigned after this point.
        mDatas = new ArrayList<>();
        mAdapter = new SearchMsgAdapter(this, mDatas, chatId);
        mListView.setAdapter(mAdapter);
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Subtracting one maps the clicked row to an adapter index, which assumes a single
                // row sits above the data; for example, the first record arrives as position 1.
                MsgIndexRecord item = mAdapter.getItem(position - 1);
                // A record with a count above 1 stands for several matches in that chat, so a
                // nested search of that chat is opened with the same text. A single match opens
                // the chat positioned at its messageId.
                if (item.count > 1) {
                    SearchChatLogActivity.launch(SearchChatLogActivity.this, item.chatId, item.chat_type, searchEt.getText().toString());
                } else {
                    ChatActivity.launch(SearchChatLogActivity.this, "3", item.chatId, "", item.messageId);
                }
            }
        });

        // Shows the business tab when the configured contact list holds an entry with id
        // businessNo or officeAccount, labelled with that entry's title. If both ids occur, the
        // later entry's title stays. A null list leaves the tab as the layout defines it.
        if (InitConfig.getInstance().contactList != null) {
            for (int i = 0; i < InitConfig.getInstance().contactList.size(); i++) {
                String id = InitConfig.getInstance().contactList.get(i).id;
                switch (id) {
                    case "businessNo":
                    case "officeAccount":
                        mSearchByBusinessTv.setVisibility(View.VISIBLE);
                        mBusinessTag.setVisibility(View.VISIBLE);
                        mSearchByBusinessTv.setText(InitConfig.getInstance().contactList.get(i).title);
                        break;
                    default:
                        break;
                }
            }
        }

        mSearchByTimeTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

            }
        });

        mSearchByImageTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(SearchChatLogActivity.this, SearchChatLogImageActivity.class);
                intent.putExtra("searchType", getString(R.string.message_label_search_by_image));
                intent.putExtra("chatId", chatId);
                startActivity(intent);
            }
        });

        mSearchByFileTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(SearchChatLogActivity.this, SearchChatLogFileActivity.class);
                intent.putExtra("searchType", getString(R.string.message_label_search_by_file));
                intent.putExtra("chatId", chatId);
                startActivity(intent);
            }
        });
        // findViewById returns null when the inflated layout has no name_tv, so the group-name
        // search is wired only where that view exists.
        if (mSearchByNameTv != null) {
            mSearchByNameTv.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(SearchChatLogActivity.this, SearchChatGroupNameActivity.class);
                    intent.putExtra("chatId", chatId);
                    startActivity(intent);
                }
            });
        }
        mSearchByWcTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

            }
        });

        mSearchByBusinessTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

            }
        });

        //如果点击搜索界面过来，则直接搜索带过来的关键字
        if (!TextUtils.isEmpty(mKeyword)) {
            // Setting the text fires onTextChanged above, which performs the first search. It runs
            // last so that the adapter and listeners are already in place.
            searchEt.setText(mKeyword);
        }
    }

    /**
     * 搜索
     */
    private void search() {
        // With an empty keyword nothing is started, and the current results stay as they are.
        if (!TextUtils.isEmpty(mKeyword)) {
            startTask(mKeyword, true);
        }
    }

    /**
     * 更新UI
     *
     * @param records
     */
    public void updateData(List<MsgIndexRecord> records, String keyword) {
        // Any exception while refreshing is printed and swallowed, leaving the views as they were
        // at that point.
        try {
            // Each batch replaces the whole list rather than appending, so the shown results are
            // those of the latest batch delivered.
            mDatas.clear();
            if (records != null && records.size() > 0) {
                mDatas.addAll(records);
            }
            mAdapter.notifyDataSetChanged();
            if (mDatas.size() > 0) {
                mListView.setVisibility(View.VISIBLE);
                mEmptyTv.setVisibility(View.GONE);
            } else {
                // keyword is the query that produced this batch, not the current box text. Its
                // last occurrence in the formatted message is coloured; for example, for keyword
                // abc the span covers the three characters where abc was inserted.
                String str = getString(R.string.message_text_no_match_key_message, keyword);
                SpannableString spannable = new SpannableString(str);
                spannable.setSpan(new ForegroundColorSpan(spannableStringColor), str.lastIndexOf(keyword), str.lastIndexOf(keyword) + keyword.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                mEmptyTv.setText(spannable);
                mEmptyTv.setVisibility(View.VISIBLE);
                mListView.setVisibility(View.GONE);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        searchEt = null;
        mListView = null;
        mAdapter = null;
    }


    /**
     * Adapts one MsgRecordTask to AsyncTask. The record task runs in doInBackground and reports
     * through the Host callbacks, which this class bridges to the main thread and to AsyncTask
     * cancellation.
     */
    private class Task extends AsyncTask<Void, Object, Void> implements MsgRecordTask.Host {
        final MsgRecordTask task;

        Task(MsgRecordTask task) {
            // The host is set before the task can run, so callbacks from run() reach this wrapper.
            task.setHost(this);
            this.task = task;
        }

        @Override
        public void onData(MsgRecordTask task, List<MsgIndexRecord> list, boolean hasMore) {
            // publishProgress posts to onProgressUpdate on the main thread, and it drops the batch
            // once this AsyncTask is cancelled. A superseded search therefore stops updating the
            // list.
            publishProgress(list, task.query, hasMore);
        }

        @Override
        public boolean isCancelled(MsgRecordTask task) {
            // Lets MsgRecordTask poll the AsyncTask flag that cancel(false) sets, so it can stop
            // early.
            return isCancelled();
        }

        @Override
        protected void onPreExecute() {
        }

        @Override
        protected Void doInBackground(Void... params) {
            // Blocks this background thread until the record task returns; results arrive only
            // through onData.
            task.run(new ArrayList<>());
            return null;
        }

        @Override
        protected void onProgressUpdate(Object... values) {
            // Unpacks the array built in onData: index 0 holds the records and index 1 the query
            // string.
            List<MsgIndexRecord> records = (List<MsgIndexRecord>) values[0];
            String keyword = (String) values[1];
            updateData(records, keyword);
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            // Both completion and cancellation drop the wrapper from tasks, so the list holds only
            // tasks that have not finished.
            onTaskFinish(this);
        }

        @Override
        protected void onCancelled() {
            onTaskFinish(this);
        }
    }

    /**
     * Tasks started and not yet finished. The list is touched only on the main thread, from
     * startTask and from AsyncTask's completion callbacks.
     */
    private final List<Task> tasks = new ArrayList<>();

    private void startTask(String query, boolean force) {
        if (force) {
            for (Task task : tasks) {
                // cancel(false) only sets the flag and does not interrupt. onCancelled, and with
                // it removal from tasks, runs later on the main thread after doInBackground
                // returns, so the list is not changed during this loop.
                task.cancel(false);
            }
        }
        // A new MsgRecordTask is created per search and bound to this screen's chatId. Its
        // onPreProvide hook does nothing here.
        Task task = new Task(new MsgRecordTask(query, chatId) {
            @Override
            protected void onPreProvide(List<MsgIndexRecord> list) {

            }
        });
        tasks.add(task);
        // execute uses AsyncTask's default serial executor, so a new search starts only after any
        // earlier task has returned from doInBackground.
        task.execute();
    }


    private void onTaskFinish(Task task) {
        tasks.remove(task);
    }
}
