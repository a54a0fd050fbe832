/*
 * Filters one chat's members by name: initData loads the member list for the intent's chatId once,
 * and search copies the matching members into the adapter's list. The first search in onCreate
 * runs with an empty keyword and so shows all members; each later edit re-filters. Tapping a row
 * opens the chat-log search for that member as sender.
 */
package com.velnevik.icolleague2.cmp.message.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;

import com.velnevik.icolleague2.cmp.message.adapter.MembersAdapter;
import com.velnevik.icolleague2.cmp.message.service.entity.ChatMemberEntity;
import com.velnevik.icolleague2.cmp.message.service.sqlite3.ChatMemberDBUtil;
import com.velnevik.icolleague2.message.R;

import java.util.ArrayList;

/**
 * 搜索群成员名称Activity
 */
public class SearchChatGroupNameActivity extends ChatBaseActivity {

	private EditText mSearchEt;
	private ListView memberListView;
	private ArrayList<ChatMemberEntity> allDatas;
	private ArrayList<ChatMemberEntity> mDatas;
	private MembersAdapter adapter;
	private String chatId;
	/**
	 * Starts empty so the first search shows every member.
	 */
	private String mKeyword = "";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_search_chat_groupnames);
		chatId = getIntent().getStringExtra("chatId");
		findViews();
		showBackButton();
		setTitle(getString(R.string.message_title_search_by_name));
		// initData must run before search, since search reads allDatas and notifies the adapter it
		// creates.
		initData();
		search();
	}

	private void findViews() {
		mSearchEt = (EditText) findViewById(R.id.search_et);
		memberListView = (ListView) findViewById(R.id.member_list);
	}

	private void initData() {
		allDatas = ChatMemberDBUtil
				.getInstance().queryChatMemberList(chatId);
		mDatas = new ArrayList<ChatMemberEntity>();
		adapter = new MembersAdapter(this, mDatas);
		memberListView.setAdapter(adapter);
		memberListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				Intent intent = new Intent(SearchChatGroupNameActivity.this,
						SearchChatLogByNameActivity.class);
				intent.putExtra("chatId", chatId);
				// position indexes the filtered mDatas, which is the list backing the adapter, not
				// allDatas.
				intent.putExtra("senderId", mDatas.get(position).getContactId());
				startActivity(intent);
			}
		});
		mSearchEt.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				// Trimmed, so a keyword of only spaces counts as empty and lists all members
				// again.
				mKeyword = mSearchEt.getText().toString().trim();
				search();
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
			}
		});
	}

	private void search() {
		mDatas.clear();
		if (TextUtils.isEmpty(mKeyword)) {
			mDatas.addAll(allDatas);
		} else {
			for (int i = 0; i < allDatas.size(); i++) {
				// Case-sensitive substring match on the user name; for example "Li" matches "Lina"
				// but "li" does not.
				if (allDatas.get(i).getUserName().contains(mKeyword)) {
					mDatas.add(allDatas.get(i));
				}
			}
		}
		adapter.notifyDataSetChanged();
	}

}
