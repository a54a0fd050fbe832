package com.velnevik.icolleague2.cmp.message.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.velnevik.icolleague2.baseutil.DialogUtil;
import com.velnevik.icolleague2.base.BaseActivity;
import com.velnevik.icolleague2.cmp.message.adapter.SysInfoAdapter;
import com.velnevik.icolleague2.cmp.message.service.IMessageObserver;
import com.velnevik.icolleague2.cmp.message.service.core.MessageSubject;
import com.velnevik.icolleague2.cmp.message.service.sqlite3.MessageDBUtil;
import com.velnevik.icolleague2.cmp.message.service.vo.MessageUiVo;
import com.velnevik.icolleague2.message.R;
import com.velnevik.icolleague2.netty.protocol.IcolleagueProtocol;

import java.util.ArrayList;

/**
 * 系统消息列表：打开时清除系统会话的未读数；收到新消息或交互请求回执时刷新
 */
public class SysInfoListActivity extends BaseActivity implements IMessageObserver {
    private SysInfoAdapter adapter;
    private View emptyLayout;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sys_info_list);
        TextView backTv = (TextView) findViewById(R.id.header_bar_tv_back);
        backTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        TextView titleTv = (TextView) findViewById(R.id.header_bar_tv_title);
        titleTv.setText(R.string.message_label_sys_message);
        emptyLayout = findViewById(R.id.emptey_layout);
        ListView listView = (ListView) findViewById(R.id.listview);
        adapter = new SysInfoAdapter(this, new ArrayList<MessageUiVo>());
        listView.setAdapter(adapter);
        MessageSubject.getInstance().addObserver(this, IcolleagueProtocol.MSG.Message_Indication);
        MessageSubject.getInstance().addObserver(this, IcolleagueProtocol.MSG.InterActive_Response);
        loadData();
    }

    private void loadData() {
        MessageDBUtil.getInstance().updateSysMessageBadgeNum();
        ArrayList<MessageUiVo> list = MessageDBUtil.getInstance().querySysMessageList();
        adapter.setData(list);
        emptyLayout.setVisibility(list == null || list.isEmpty() ? View.VISIBLE : View.GONE);
    }

    @Override
    public void receive(IcolleagueProtocol.Message message) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                DialogUtil.getInstance().cancelProgressDialog();
                loadData();
            }
        });
    }

    @Override
    protected void onDestroy() {
        MessageSubject.getInstance().removeObserver(this);
        super.onDestroy();
    }
}
