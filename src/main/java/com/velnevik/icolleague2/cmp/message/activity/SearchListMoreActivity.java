/*
 * Lists every message search hit for one chat type, in a single group that stays expanded.
 * initData reads chatType and keyWord from the Intent and seeds groupArray and childArray with one
 * entry for that type. onCreate then starts a background Task that runs a MsgRecordTask over the
 * keyword. Each batch the MsgRecordTask reports through Host.onData is published to the main
 * thread, where updateData keeps the records of that chat type and rebuilds the adapter. Tapping a
 * hit opens the chat's search log when the chat has several matches, or the chat at that message
 * otherwise.
 */
package com.velnevik.icolleague2.cmp.message.activity;

import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.ImageButton;
import android.widget.TextView;

import com.velnevik.icolleague2.base.BaseActivity;
import com.velnevik.icolleague2.cmp.message.adapter.SearchGroupAdapter;
import com.velnevik.icolleague2.cmp.message.service.bean.MsgIndexRecord;
import com.velnevik.icolleague2.cmp.message.service.util.MsgRecordTask;
import com.velnevik.icolleague2.cmp.message.service.vo.SearchListGroupUiVo;
import com.velnevik.icolleague2.message.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class SearchListMoreActivity extends BaseActivity {
    private TextView headerBarLeftTv;
    private ImageButton headerBarRightBtn;
    private TextView headerBarTvTitle;
    private ExpandableListView expandableListView;
    private String keyWord;//搜索关键字
    private int chatType;
    private SearchGroupAdapter adapter;
    private ArrayList<Integer> groupArray = new ArrayList<Integer>();
    private HashMap<Integer, ArrayList<MsgIndexRecord>> childArray = new HashMap<Integer, ArrayList<MsgIndexRecord>>();
    /**
     * Holds the tasks that have not yet finished or been cancelled; onTaskFinish removes each one
     * when it ends.
     */
    private final List<Task> tasks = new ArrayList<Task>();
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_search_list);
		initView();
        initData();
        initListener();
        // Must run after initData, because keyWord is read there.
        startTask(keyWord,true);
	}

    private void initView(){
        headerBarLeftTv = (TextView) findViewById(R.id.header_bar_tv_back);
        headerBarTvTitle = (TextView) findViewById(R.id.header_bar_tv_title);
        headerBarRightBtn = (ImageButton) findViewById(R.id.header_bar_btn_more);
        initHeaderBar();
        expandableListView = (ExpandableListView)findViewById(R.id.group_log_lv);
        
    }
    private void initHeaderBar() {
        headerBarLeftTv.setVisibility(View.VISIBLE);
        headerBarRightBtn.setVisibility(View.GONE);
        headerBarTvTitle.setText(R.string.message_title_search);
        headerBarLeftTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SearchListMoreActivity.this.finish();
            }
        });
    }
    private void initData() {
        SearchListGroupUiVo groupUiVo = (SearchListGroupUiVo) getIntent().getSerializableExtra("group");
        chatType = getIntent().getIntExtra("chatType",0);
        // groupArray and childArray both use chatType as their only key, so
        // childArray.get(chatType) in updateData always finds the list seeded here.
        groupArray.add(chatType);
        keyWord = getIntent().getStringExtra("keyWord");
        childArray.put(chatType,new ArrayList<MsgIndexRecord>());
    }
    private void initListener(){
        expandableListView.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {
            // Returning true consumes the group click, so the single group cannot be collapsed by
            // tapping it.
            @Override
            public boolean onGroupClick(android.widget.ExpandableListView expandableListView, View view, int i, long l) {
                //不管点击几次，都只显示一级列表
                return true;
            }
        });
        expandableListView.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {
            @Override
            public boolean onChildClick(android.widget.ExpandableListView expandableListView, View view, int groupPosition, int childPosition, long l) {
                try {
                    if (adapter != null) {
                        MsgIndexRecord child = adapter.getChild(groupPosition,
                                childPosition);
                        if (child != null) {
                            // A count above 1 means the chat has several matching messages, so the
                            // per-chat search log is opened; a single match opens the chat
                            // directly at that messageId.
                            if (child.count > 1) {
                                SearchChatLogActivity.launch(SearchListMoreActivity.this,child.chatId,child.chat_type,keyWord);
                            } else {
                                ChatActivity.launch(SearchListMoreActivity.this,"3",child.chatId,"",child.messageId);
                            }
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // Returning false leaves the click unconsumed after launching.
                return false;

            }
        });
    }
    public void updateData(List<MsgIndexRecord> datas,String key) {
        // Records of other chat types are dropped, and matching ones are appended, so successive
        // batches accumulate.
        for(MsgIndexRecord msg:datas){
            if(msg.chat_type == chatType){
                childArray.get(chatType).add(msg);
            }
        }
        // A new adapter is built for each batch, and every group is expanded again, because group
        // clicks are consumed and a user could not otherwise open the group.
        adapter = new SearchGroupAdapter(groupArray,childArray,SearchListMoreActivity.this,true);
        expandableListView.setAdapter(adapter);
        for(int i=0; i<groupArray.size(); i++){
            expandableListView.expandGroup(i);
        }

    }
    
    private void startTask(String query, boolean doNow) {
        if (doNow) {
            // Earlier searches are cancelled without interrupting their threads; they then stop
            // updating the list, because onProgressUpdate checks isCancelled.
            for (Task t : tasks) {
                t.cancel(false);
            }
        }
        // The empty onPreProvide override gives the abstract MsgRecordTask a concrete body;
        // records arrive only through onData.
        Task task = new Task(new MsgRecordTask(query) {
            
            @Override
            protected void onPreProvide(List<MsgIndexRecord> records) {
            }
        });
        tasks.add(task);
        task.execute();
    }
    
    private void onTaskFinish(Task task) {
        tasks.remove(task);
    }
    
    private class Task extends AsyncTask<Void, Object, Void> implements MsgRecordTask.Host {
        final MsgRecordTask task;
        
        Task(MsgRecordTask task) {
            // Registering as host makes the MsgRecordTask report batches through onData and check
            // for cancellation through isCancelled on this AsyncTask.
            task.setHost(this);
            this.task = task;
        }
        
        @Override
        public void onData(MsgRecordTask task, List<MsgIndexRecord> records,
                boolean more) {
            // Values are packed positionally: index 0 holds the records and index 1 the query,
            // which onProgressUpdate unpacks in the same order.
            publishProgress(records, task.query, more);
        }
        
        @Override
        public boolean isCancelled(MsgRecordTask task) {
            return isCancelled();
        }
        
        @Override
        protected void onPreExecute() {
        }
        
        @Override
        protected Void doInBackground(Void... params) {
            // The search runs on the background thread; the local list is only passed in, and
            // results reach the UI solely through onData.
            List<MsgIndexRecord> list = new ArrayList<MsgIndexRecord>();
            task.run(list);
            return null;
        }
        
        @Override
        protected void onProgressUpdate(Object... values) {
            // Batches published before a cancellation are dropped here instead of being merged
            // into the list.
            if (isCancelled()) {
                return;
            }
            @SuppressWarnings("unchecked")
            List<MsgIndexRecord> records = (List<MsgIndexRecord>) values[0];
            String query = (String) values[1];
            updateData(records, query);
        }
        
        @Override
        protected void onPostExecute(Void result) {
            // Both a normal finish and a cancellation remove the task from tasks, so the list only
            // holds tasks still running.
            onTaskFinish(this);
        }
        
        @Override
        protected void onCancelled() {
            onTaskFinish(this);
        }
    }
    @Override
	protected void onDestroy() {
		super.onDestroy();
        // Cancelling on destroy keeps queued progress updates from calling updateData once the
        // fields below have been set to null.
        for (Task t : tasks) {
            t.cancel(false);
        }
		headerBarRightBtn = null;
    	headerBarTvTitle = null;
    	headerBarLeftTv = null;
        expandableListView = null;
        adapter = null;
        childArray = null;
        groupArray = null;
	}
}
