/*
 * Message search screen: each edit of the search box, or the keyboard's search action, runs
 * onSearch, which hides the list for an empty keyword and otherwise starts a background Task after
 * cancelling the earlier ones. A Task drives a MsgRecordTask on a worker thread and forwards each
 * batch of MsgIndexRecord results to the UI thread, where updateData replaces the list contents or
 * shows a no-match warning. The tasks list holds the started Tasks until each finishes or is
 * cancelled. Tapping a result opens a per-chat search when it stands for several messages, or the
 * chat itself otherwise.
 */
package com.velnevik.icolleague2.cmp.message.activity;

import android.app.Activity;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.style.ForegroundColorSpan;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.velnevik.icolleague2.baseutil.ICViewUtil;
import com.velnevik.icolleague2.cmp.message.adapter.SearchMsgAdapter;
import com.velnevik.icolleague2.cmp.message.service.bean.MsgIndexRecord;
import com.velnevik.icolleague2.cmp.message.service.util.MsgRecordTask;
import com.velnevik.icolleague2.message.R;
import com.velnevik.icolleague2.utils.SoftInputUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * 搜索消息
 */
public class SearchActivityV2 extends ChatBaseActivity {

	private ImageView mClearIv;
	private ListView mListView;
	private SearchMsgAdapter mAdapter;
	/**
	 * Owned by the activity and handed to the adapter, so updateData edits it in place and only
	 * notifies the adapter.
	 */
	private List<MsgIndexRecord> mDataList = new ArrayList<MsgIndexRecord>();
	private EditText searchEt; // 搜索框
	private TextView searchWarningTv; // 找不到匹配消息时出现该提示警告
	private TextView mCancelTv;
	private TextView mBackTv;
	/**
	 * Resolved once in findViews and used to color the keyword in the no-match warning.
	 */
	private int spannableStringColor;
	@Override
	protected void setNavBarStyle(Activity activity) {
		ICViewUtil.setStatusBarTranslucentFullScreen(activity, findViewById(R.id.status_layout), false);
	}
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_search_message);
		// Swipe-back is turned off, so closing goes through onBackPressed.
		this.setSwipeBackEnable(false);
		findViews();
	}

	private void findViews() {
		mClearIv = (ImageView) findViewById(R.id.search_clear_iv);
		mListView = (ListView) findViewById(R.id.listview);
		searchEt = (EditText)findViewById(R.id.search_et);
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
				searchEt.setText("");
			}
		});
		searchEt.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				// Fires on every edit, so typing one character at a time starts a new task per
				// character; startTask cancels the previous ones.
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
			public boolean onEditorAction(TextView view, int actionId, KeyEvent event) {
				// Returning false lets the default editor-action handling still run after the
				// keyboard is hidden.
				if (actionId == EditorInfo.IME_ACTION_SEARCH){
					SoftInputUtil.hideSoftInputMode(SearchActivityV2.this, searchEt);
					onSearch();
				}
				return false;
			}
		});
		// Focus and the soft keyboard are requested 100 ms later instead of straight away in
		// onCreate.
		new Handler().postDelayed(new Runnable() {
			@Override
			public void run() {
				searchEt.setFocusable(true);
				searchEt.setFocusableInTouchMode(true);
				searchEt.requestFocus();
				searchEt.findFocus();
				InputMethodManager imm=(InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
				imm.showSoftInput(searchEt, 0);
			}
		}, 100);
		spannableStringColor=getResources().getColor(R.color.text_high_color);
		mAdapter = new SearchMsgAdapter(SearchActivityV2.this, mDataList);
		mListView.setAdapter(mAdapter);
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				MsgIndexRecord record = mAdapter.getItem(position);
				if (record != null){
					// A count above 1 opens the per-chat search with the current keyword;
					// otherwise the chat opens with the record's messageId.
					if (record.count > 1){
						SearchChatLogActivity.launch(SearchActivityV2.this, record.chatId, record.chat_type, searchEt.getText().toString());
					}else{
						ChatActivity.launch(SearchActivityV2.this, "3", record.chatId, "", record.messageId);
					}
				}
			}
		});
	}

	/**
	 * An empty keyword only hides the views; the old rows remain in mDataList until the next
	 * non-empty search.
	 */
	private void onSearch(){
		String keyword = searchEt.getText().toString();
		if (TextUtils.isEmpty(keyword)){
			mClearIv.setVisibility(View.GONE);
			mListView.setVisibility(View.GONE);
			searchWarningTv.setVisibility(View.GONE);
		}else {
			mClearIv.setVisibility(View.VISIBLE);
			startTask(keyword, true);
		}
	}


	/**
	 * Runs on the UI thread from onProgressUpdate; each batch replaces the whole list rather than
	 * adding to it.
	 */
	public void updateData(List<MsgIndexRecord> datas, String keyword){
		try {
			mDataList.clear();
			if (datas.size() > 0) {
				mListView.setVisibility(View.VISIBLE);
				searchWarningTv.setVisibility(View.GONE);
				mDataList.addAll(datas);
			} else {
				String text = this.getString(R.string.message_text_no_match_key_message, keyword);
				SpannableString spannableString = new SpannableString(text);
				// The span covers the last occurrence of the keyword in the formatted message,
				// from lastIndexOf to that index plus the keyword length.
				spannableString.setSpan(new ForegroundColorSpan(spannableStringColor), text.lastIndexOf(keyword), text.lastIndexOf(keyword) + keyword.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
				searchWarningTv.setText(spannableString);
				searchWarningTv.setVisibility(View.VISIBLE);
				mListView.setVisibility(View.GONE);
			}
			mAdapter.notifyDataSetChanged();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onBackPressed() {
		finish();
		// Passing 0, 0 removes the exit animation.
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

	private void startTask(String query, boolean cancelPrevious) {
		if (cancelPrevious) {
			// cancel(false) only sets the cancel flag without interrupting the worker;
			// MsgRecordTask can read it through Task.isCancelled(MsgRecordTask).
			for (Task task
					:tasks) {
				task.cancel(false);
			}
		}
		// onPreProvide is left empty, so only onData batches reach the screen.
		Task task = new Task(new MsgRecordTask(query) {
			@Override
			protected void onPreProvide(List<MsgIndexRecord> first2) {

			}
		});
		// Tracked before execute so a later startTask can cancel it while it still runs.
		tasks.add(task);
		task.execute();
	}

	private void onTaskFinish(Task task) {
		tasks.remove(task);
	}
	/**
	 * Touched only on the UI thread: added in startTask, removed from onPostExecute and
	 * onCancelled.
	 */
	private final List<Task> tasks = new ArrayList<Task>();
	/**
	 * Acts as the MsgRecordTask host: data reported from the worker thread is re-posted through
	 * publishProgress to the UI thread.
	 */
	private class Task extends AsyncTask<Void, Object, Void> implements MsgRecordTask.Host {

		final MsgRecordTask task;
		Task(MsgRecordTask task) {
			task.setHost(this);
			this.task = task;
		}
		/**
		 * Packs records, query and begin into publishProgress; AsyncTask drops it once this task
		 * is cancelled, so a superseded query stops updating the screen.
		 */
		@Override
		public void onData(MsgRecordTask task, List<MsgIndexRecord> records, boolean begin) {
			publishProgress(records, task.query, begin);
		}

		@Override
		public boolean isCancelled(MsgRecordTask task) {
			return isCancelled();
		}

		@Override
		protected Void doInBackground(Void... params) {
			task.run(new ArrayList<MsgIndexRecord>());
			return null;
		}

		/**
		 * The third value, begin, is not read here; updateData gets the list and the query it
		 * belongs to.
		 */
		@Override
		protected void onProgressUpdate(Object... values) {
			List<MsgIndexRecord> datas= (List<MsgIndexRecord>)values[0];
			String query = (String)values[1];
			updateData(datas, query);
		}

		@Override
		protected void onPreExecute() {
		}

		/**
		 * Both normal completion and cancellation remove the task from tasks.
		 */
		@Override
		protected void onPostExecute(Void aVoid) {
			onTaskFinish(this);
		}

		@Override
		protected void onCancelled() {
			onTaskFinish(this);
		}
	}

}
