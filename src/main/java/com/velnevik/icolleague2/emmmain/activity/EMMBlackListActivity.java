/*
 * Lets the user view, add and delete entries of a string blacklist that EMMDataUtil stores as a
 * JSON array. Saving re-reads the stored JSON, appends the typed text, refreshes the adapter and
 * writes the whole list back. A long press removes the entry at that position and writes back the
 * same way.
 */
package com.velnevik.icolleague2.emmmain.activity;

import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.velnevik.icolleague2.base.BaseActivity;
import com.velnevik.icolleague2.emmmain.R;
import com.velnevik.icolleague2.emmmain.adapter.EMMBlackListAdapter;
import com.velnevik.icolleague2.emmmain.util.EMMDataUtil;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

public class EMMBlackListActivity extends BaseActivity {
    private EditText mContentEdit;
    private Button mSaveBtn;
    private ListView mBlackLv;
    private TextView mTitleTv;

    private EMMBlackListAdapter mAdapter;
    /**
     * Passed to the adapter at creation, then replaced by the re-read list on each save and handed
     * over again through setData.
     */
    private List<String> mDataList;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.emm_activity_black_list);
        initView();
        initListener();
    }

    private void initView() {
        mTitleTv = (TextView) findViewById(R.id.header_bar_tv_title);
        mTitleTv.setText("黑名单");
        mContentEdit = (EditText) findViewById(R.id.emm_black_list_content_edit);
        mSaveBtn = (Button) findViewById(R.id.emm_black_list_save_btn);
        mBlackLv = (ListView) findViewById(R.id.emm_black_list_lv);

        // Starts empty so the adapter has a list when nothing is stored yet.
        mDataList = new ArrayList<>();
        String blackStr =  EMMDataUtil.getInstance(this).getBlackList();
        if(!TextUtils.isEmpty(blackStr)){
            Type type = new TypeToken<List<String>>(){}.getType();
            mDataList = new Gson().fromJson(blackStr,type);
        }
        mAdapter = new EMMBlackListAdapter(this,mDataList);
        mBlackLv.setAdapter(mAdapter);
    }

    private void initListener(){
        mSaveBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String content = mContentEdit.getText().toString();
                if (TextUtils.isEmpty(content)){
                    Toast.makeText(EMMBlackListActivity.this,"请输入黑名单",Toast.LENGTH_SHORT).show();
                    return;
                }
                String blackStr = EMMDataUtil.getInstance(EMMBlackListActivity.this).getBlackList();
                Log.i("blackStr","blackStr:"+blackStr);
                // Re-reading first keeps entries stored from elsewhere. For stored ["a"] and input
                // "b", the saved value becomes ["a","b"]. Duplicates are accepted and the input
                // box is not cleared.
                if(!TextUtils.isEmpty(blackStr)){
                    Type type = new TypeToken<List<String>>(){}.getType();
                    mDataList = new Gson().fromJson(blackStr,type);
                }
                // Gson can return null, for example when the stored JSON is the literal null, so
                // an empty list is used instead.
                if(mDataList==null){
                    mDataList = new ArrayList<>();
                }
                mDataList.add(content);
                mAdapter.setData(mDataList);
                EMMDataUtil.getInstance(EMMBlackListActivity.this).setBlackList(new Gson().toJson(mDataList));
            }
        });
        mBlackLv.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> adapterView, View view, int position, long l) {
                // The bound check guards against a stale position. Returning false leaves the long
                // press unconsumed.
                if(position<mDataList.size()){
                    mDataList.remove(position);
                    mAdapter.setData(mDataList);
                    EMMDataUtil.getInstance(EMMBlackListActivity.this).setBlackList(new Gson().toJson(mDataList));
                }
                return false;
            }
        });
    }
}
