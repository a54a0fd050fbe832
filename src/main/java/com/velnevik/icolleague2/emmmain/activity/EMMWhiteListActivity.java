/*
 * Shows a list of App entries read from JSON stored by EMMDataUtil, and seeds that storage with an
 * empty list when nothing is stored yet.
 */
package com.velnevik.icolleague2.emmmain.activity;

import android.os.Bundle;
import android.text.TextUtils;
import android.widget.ListView;
import android.widget.TextView;

import com.lanretia.base.entity.App;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.velnevik.icolleague2.base.BaseActivity;
import com.velnevik.icolleague2.emmmain.R;
import com.velnevik.icolleague2.emmmain.adapter.EMMWhiteListAdapter;
import com.velnevik.icolleague2.emmmain.util.EMMDataUtil;

import java.util.ArrayList;
import java.util.List;

public class EMMWhiteListActivity extends BaseActivity {
    private ListView mWhiteListLv;
    private List<App>mDataList;
    private EMMWhiteListAdapter mAdapter;
    private TextView mTitleTv;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.emm_activity_white_list);
        initView();
        initData();
        showBackButton();
    }

    private void initView(){
        mWhiteListLv=findViewById(R.id.emm_launcher_whitelist_lv);
        mDataList=new ArrayList<>();
        mTitleTv=findViewById(R.id.header_bar_tv_title);
    }

    private void initData(){

        //读取白名单
        String whiteList = EMMDataUtil.getInstance(EMMWhiteListActivity.this).getWhiteList();
        // When nothing is stored, the empty mDataList is serialised to "[]" and saved, so the next
        // open parses an empty list instead of taking this branch.
        if (TextUtils.isEmpty(whiteList)){
            Gson gson = new Gson();
            String json = gson.toJson(mDataList);
            EMMDataUtil.getInstance(EMMWhiteListActivity.this).setWhiteList(json);
        }else {
            Gson gson = new Gson();
            // Gson needs the TypeToken to rebuild a List of App objects rather than a list of
            // generic maps.
            mDataList = gson.fromJson(whiteList, new TypeToken<List<App>>() {
            }.getType());
        }

        // The adapter is created after parsing because fromJson replaces mDataList with a new
        // list.
        mAdapter=new EMMWhiteListAdapter(EMMWhiteListActivity.this,mDataList);
        mWhiteListLv.setAdapter(mAdapter);
        mTitleTv.setText("白名单");
    }
}
