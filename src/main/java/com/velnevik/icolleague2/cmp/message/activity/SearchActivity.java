/*
 * Searches chat messages as the user types and shows the matches grouped by chat type in an
 * expandable list. Each text change calls onSearch, which cancels the running Task objects and
 * starts a new one wrapping a MsgRecordTask for the keyword. The MsgRecordTask runs in the
 * background and reports batches through the Host callbacks. Task forwards those batches with
 * publishProgress to the UI thread, where updateData rebuilds groupArray and childArray for
 * SearchGroupAdapter. The tasks list holds started tasks until they finish or are cancelled.
 */
package com.velnevik.icolleague2.cmp.message.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.style.ForegroundColorSpan;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.TextView;

import com.velnevik.icolleague2.baseutil.ICViewUtil;
import com.velnevik.icolleague2.cmp.message.adapter.SearchGroupAdapter;
import com.velnevik.icolleague2.cmp.message.service.bean.MsgIndexRecord;
import com.velnevik.icolleague2.cmp.message.service.util.MsgRecordTask;
import com.velnevik.icolleague2.message.R;
import com.velnevik.icolleague2.utils.SoftInputUtil;
import com.velnevik.icolleague2.utils.cmp.message.ChatType;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class SearchActivity extends ChatBaseActivity {
    private EditText searchEt;
    private ExpandableListView mListView;
    private TextView searchWarningTv;
    private SearchGroupAdapter mAdapter;
    private int spannableStringColor;   // 搜索高亮文字颜色
    private ImageView mClearIv;
    private TextView mCancelTv;
    private TextView mBackTv;

    /**
     * Chat types in the order they first appear in the latest results; a group's position indexes
     * this list.
     */
    private List<Integer> groupArray = new ArrayList<Integer>();
    /**
     * Records for each chat type in groupArray. updateData clears and refills both collections in
     * place before notifying the adapter built from them in findViews.
     */
    private HashMap<Integer, ArrayList<MsgIndexRecord>> childArray = new HashMap<Integer, ArrayList<MsgIndexRecord>>();
    private SearchGroupAdapter.ItemOperate mItemOperate = new SearchGroupAdapter.ItemOperate() {
        @Override
        public void onItemClick(int groupPosition, int childPosition) {
            Intent intent = new Intent(SearchActivity.this, SearchListMoreActivity.class);
            // The group key is the merged type, so a group holding department matches opens the
            // more-results page with the colleague type.
            intent.putExtra("chatType", groupArray.get(groupPosition).intValue());
            intent.putExtra("keyWord", searchEt.getText().toString());
            SearchActivity.this.startActivity(intent);
        }
    };
    @Override
    protected void setNavBarStyle(Activity activity) {
        ICViewUtil.setStatusBarTranslucentFullScreen(activity,findViewById(R.id.status_layout),false);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_search_grouping_message);
        setSwipeBackEnable(false);
        findViews();
    }


    private void findViews() {
        mClearIv = (ImageView) findViewById(R.id.search_clear_iv);
        mListView = (ExpandableListView) findViewById(R.id.listview);
        searchEt = (EditText) findViewById(R.id.search_et);
        searchWarningTv = (TextView) findViewById(R.id.message_search_warning_tv);
        mCancelTv = (TextView) findViewById(R.id.cancel_tv);
        mBackTv = (TextView) findViewById(R.id.header_bar_tv_back);
        mBackTv.setVisibility(View.VISIBLE);

        mBackTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        mCancelTv.setVisibility(View.VISIBLE);
        mCancelTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        mClearIv.setImageResource(R.drawable.base_clear_selector);
        mClearIv.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Setting empty text fires the TextWatcher, so onSearch cancels running tasks and
                // hides the clear button, list and warning.
                searchEt.setText("");
            }
        });
        searchEt.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Each keystroke starts a fresh search and cancels the one still running.
                onSearch();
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
                // The search key re-runs the current keyword after hiding the keyboard; returning
                // false leaves the default editor action handling in place.
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    SoftInputUtil.hideSoftInputMode(SearchActivity.this,searchEt);
                    onSearch();
                }
                return false;
            }
        });
        // The Handler is created on the UI thread, so the focus request and showSoftInput run
        // there 100 ms after the views are set up.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                //设置可获得焦点
                searchEt.setFocusable(true);
                searchEt.setFocusableInTouchMode(true);
                //请求获得焦点
                searchEt.requestFocus();
                searchEt.findFocus();
                //调用系统输入法
                InputMethodManager inputManager = (InputMethodManager) SearchActivity.this.getSystemService(Context.INPUT_METHOD_SERVICE);
                inputManager.showSoftInput(searchEt, 0);
            }
        }, 100);
        spannableStringColor = SearchActivity.this.getResources().getColor(R.color.text_high_color);
        mListView.setGroupIndicator(null);
        mAdapter = new SearchGroupAdapter(groupArray, childArray, this, false);
        mAdapter.setItemOperate(mItemOperate);
        mListView.setAdapter(mAdapter);
        mListView.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {
            @Override
            public boolean onGroupClick(ExpandableListView parent, View v, int groupPosition, long id) {
                // Returning true consumes group clicks, so the groups expanded in updateData
                // cannot be collapsed by tapping.
                return true;
            }
        });

        mListView.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {
            @Override
            public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition, long id) {
                MsgIndexRecord systemRecord = mAdapter.getChild(groupPosition, childPosition);
                if (systemRecord != null) {
                    // A record counting several matches opens the per-chat result list for the
                    // keyword. A single match opens the chat at that record's messageId.
                    if (systemRecord.count > 1) {
                        SearchChatLogActivity.launch(SearchActivity.this, systemRecord.chatId, systemRecord.chat_type, searchEt.getText().toString());
                    } else {
                        ChatActivity.launch(SearchActivity.this, "3", systemRecord.chatId,"", systemRecord.messageId);
                    }
                }
                return false;
            }
        });
    }

    private void onSearch() {
        String keyWord = searchEt.getText().toString();
        if (TextUtils.isEmpty(keyWord)) {
            // cancel(false) does not interrupt a running doInBackground; each MsgRecordTask sees
            // the cancellation through Host.isCancelled, and onProgressUpdate ignores late
            // batches.
            for (Task v : tasks) {
                v.cancel(false);
            }
            mClearIv.setVisibility(View.GONE);
            mListView.setVisibility(View.GONE);
            searchWarningTv.setVisibility(View.GONE);
            return;
        } else {
            mClearIv.setVisibility(View.VISIBLE);
            startTask(keyWord, true);
        }
    }

    public void updateData(List<MsgIndexRecord> datas, String keyword) {
        try {
            groupArray.clear();
            childArray.clear();

            // Example: records of types DEPART, COLLEAGUE and another type give two groups,
            // COLLEAGUE first with two children, then the other type with one.
            if (datas.size() > 0) {
                mListView.setVisibility(View.VISIBLE);
                searchWarningTv.setVisibility(View.GONE);

                for (MsgIndexRecord record : datas) {
                    int chat_type = record.chat_type;

                    // 部门类型的搜索结果并入同事类型一组
                    if (chat_type == ChatType.DEPART.getVlaue()) {
                        chat_type = ChatType.COLLEAGUE.getVlaue();
                    }

                    if (groupArray.contains(chat_type)) {
                        ArrayList<MsgIndexRecord> childRecords = childArray.get(chat_type);
                        childRecords.add(record);
                    } else {
                        groupArray.add(chat_type);
                        ArrayList<MsgIndexRecord> childRecords = new ArrayList<MsgIndexRecord>();
                        childRecords.add(record);
                        childArray.put(chat_type, childRecords);
                    }
                }
            } else {
                // With no matches, the keyword is highlighted at its last occurrence in the
                // formatted warning. Any exception in this method is caught and printed, so the
                // list may be left partly updated.
                String warningStr = getString(R.string.message_text_no_match_key_message, keyword);
                SpannableString msp = new SpannableString(warningStr);
                msp.setSpan(new ForegroundColorSpan(spannableStringColor), warningStr.lastIndexOf(keyword),
                        warningStr.lastIndexOf(keyword) + keyword.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                searchWarningTv.setText(msp);
                searchWarningTv.setVisibility(View.VISIBLE);
                mListView.setVisibility(View.GONE);
            }
            mAdapter.notifyDataSetChanged();

            // Every group is expanded after each refresh, because group clicks are swallowed and
            // cannot expand them.
            for (int index = 0; index < groupArray.size(); index++) {
                mListView.expandGroup(index);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onBackPressed() {
        finish();
        // Passing 0 and 0 finishes without an exit animation.
        overridePendingTransition(0, 0);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        searchEt = null;
        searchWarningTv = null;
        mListView = null;
        mAdapter = null;
    }

    /**
     * Touched only on the UI thread, from startTask, onPostExecute and onCancelled, so it needs no
     * locking.
     */
    private final List<Task> tasks = new ArrayList<Task>();

    /**
     * Adapts MsgRecordTask to AsyncTask: it runs the search off the UI thread and acts as its Host
     * for results and cancellation checks.
     */
    private class Task extends AsyncTask<Void, Object, Void> implements MsgRecordTask.Host {

        final MsgRecordTask task;

        Task(MsgRecordTask t) {
            t.setHost(this);
            task = t;
        }

        @Override
        protected void onPreExecute() {
        }

        @Override
        public void onData(MsgRecordTask task, List<MsgIndexRecord> datas, boolean hasMore) {
            // Called from the background thread during run. The batch, the task's query and the
            // hasMore flag are sent to onProgressUpdate, which uses only the first two.
            publishProgress(datas, task.query, hasMore);
        }

        @Override
        public boolean isCancelled(MsgRecordTask task) {
            return this.isCancelled();
        }

        @Override
        protected Void doInBackground(Void... params) {
            task.run(new ArrayList());
            return null;
        }

        @Override
        protected void onProgressUpdate(Object... values) {
            // Batches published before a cancel can still arrive afterwards; dropping them keeps
            // an older keyword's results from replacing the newest ones.
            if (isCancelled()) {
                return;
            }
            List<MsgIndexRecord> datas = (List<MsgIndexRecord>) values[0];
            String keyword = (String)values[1];
            updateData(datas, keyword);
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            onTaskFinish(this);
        }

        @Override
        protected void onCancelled() {
            // AsyncTask calls onCancelled instead of onPostExecute for a cancelled task, so both
            // paths remove the task from tasks.
            onTaskFinish(this);
        }
    }

    /**
     * onSearch always passes true, so at most one search is meant to be live at a time.
     */
    private void startTask(String keyword, boolean cancel) {
        if (cancel) {
            for (Task v : tasks) {
                v.cancel(false);
            }
        }

        Task task = new Task(new MsgRecordTask(keyword) {
            @Override
            protected void onPreProvide(List<MsgIndexRecord> provided) {
            }
        });
        tasks.add(task);
        // execute() queues on AsyncTask's default serial executor, so the new task starts only
        // after the cancelled one's doInBackground returns.
        task.execute();
    }

    private void onTaskFinish(Task task) {
        tasks.remove(task);
    }
}
