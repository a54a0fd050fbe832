package com.velnevik.icolleague2.cmp.message.activity;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.lanretia.https.callback.NetWorkCallback;
import com.velnevik.icolleague2.base.BaseActivity;
import com.velnevik.icolleague2.baseutil.DialogUtil;
import com.velnevik.icolleague2.cmp.message.adapter.MessageStatusAdapter;
import com.velnevik.icolleague2.message.R;
import com.velnevik.icolleague2.message.httpservice.request.GetMessageStatusDetail;
import com.velnevik.icolleague2.message.httpservice.response.MessageStatusDetailResponse;
import com.velnevik.icolleague2.utils.net.NetWork;

import java.util.ArrayList;

import okhttp3.Response;

/**
 * 消息的已读/未读人员列表。extra "msgId" 为消息ID，"type" 为 "read" 或 "unread"（先显示的一栏）。
 */
public class MessageStatusDetailActivity extends BaseActivity {
    private TextView readTv;
    private TextView unreadTv;
    private MessageStatusAdapter adapter;
    private MessageStatusDetailResponse.Data data;
    private String type;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_message_status_detail);
        type = getIntent().getStringExtra("type");
        String msgId = getIntent().getStringExtra("msgId");

        TextView backTv = (TextView) findViewById(R.id.header_bar_tv_back);
        backTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        readTv = (TextView) findViewById(R.id.message_status_read_tv);
        unreadTv = (TextView) findViewById(R.id.message_status_unread_tv);
        readTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                type = "read";
                showData();
            }
        });
        unreadTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                type = "unread";
                showData();
            }
        });
        ListView listView = (ListView) findViewById(R.id.listview);
        adapter = new MessageStatusAdapter(this, new ArrayList<MessageStatusDetailResponse.MessageStatusBean>());
        listView.setAdapter(adapter);
        requestData(msgId);
    }

    private void requestData(String msgId) {
        DialogUtil.getInstance().showProgressDialog(this);
        NetWork.getInstance().sendRequest(new GetMessageStatusDetail(msgId), new NetWorkCallback() {
            @Override
            public void success(final String responseString, Response response, Object... exObjs) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        DialogUtil.getInstance().cancelProgressDialog();
                        try {
                            MessageStatusDetailResponse result = new Gson().fromJson(responseString, MessageStatusDetailResponse.class);
                            if (result != null && TextUtils.equals(result.code, "1000")) {
                                data = result.data;
                                showData();
                            } else if (result != null) {
                                Toast.makeText(MessageStatusDetailActivity.this, result.message, Toast.LENGTH_SHORT).show();
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                });
            }

            @Override
            public void fail(int errorCode, final String errorMsg, Object... exObjs) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        DialogUtil.getInstance().cancelProgressDialog();
                        Toast.makeText(MessageStatusDetailActivity.this, errorMsg, Toast.LENGTH_SHORT).show();
                    }
                });
            }
        });
    }

    private void showData() {
        int readCount = data == null || data.read == null ? 0 : data.read.size();
        int unreadCount = data == null || data.unread == null ? 0 : data.unread.size();
        readTv.setText(getString(R.string.message_label_read_count, readCount));
        unreadTv.setText(getString(R.string.message_label_unread_count, unreadCount));
        readTv.setSelected(!"unread".equals(type));
        unreadTv.setSelected("unread".equals(type));
        if (data == null) {
            return;
        }
        adapter.setData("unread".equals(type) ? data.unread : data.read);
    }
}
