package com.velnevik.icolleague2.cmp.message.activity;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.velnevik.icolleague2.base.BaseActivity;
import com.velnevik.icolleague2.baseutil.DialogUtil;
import com.velnevik.icolleague2.cmp.message.service.IMessageObserver;
import com.velnevik.icolleague2.cmp.message.service.bean.MessageIndicationBean;
import com.velnevik.icolleague2.cmp.message.service.core.MessageSubject;
import com.velnevik.icolleague2.cmp.message.service.util.MessageServiceUtil;
import com.velnevik.icolleague2.cmp.message.service.vo.MessageUiVo;
import com.velnevik.icolleague2.imservice.util.NetWorkUtil;
import com.velnevik.icolleague2.message.R;
import com.velnevik.icolleague2.netty.protocol.IcolleagueProtocol;

/**
 * 系统消息详情（邀请入群、转让群主、申请入群）：extra "MessageUiVo"；接受或拒绝时发送交互请求，回执后关闭
 */
public class SysInfoDetailActivity extends BaseActivity implements IMessageObserver {
    private MessageIndicationBean indicationBean;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sys_info_detail);
        MessageUiVo messageUiVo = (MessageUiVo) getIntent().getSerializableExtra("MessageUiVo");
        TextView backTv = (TextView) findViewById(R.id.header_bar_tv_back);
        backTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        TextView titleTv = (TextView) findViewById(R.id.header_bar_tv_title);
        TextView contentTv = (TextView) findViewById(R.id.content_tv);
        if (messageUiVo != null) {
            titleTv.setText(messageUiVo.getTitle());
            try {
                indicationBean = new Gson().fromJson(messageUiVo.getContent(), MessageIndicationBean.class);
            } catch (Exception e) {
                e.printStackTrace();
            }
            contentTv.setText(indicationBean != null && !TextUtils.isEmpty(indicationBean.getDisp())
                    ? indicationBean.getDisp() : messageUiVo.getContent());
        }
        findViewById(R.id.sys_info_accept_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sendInterActive(IcolleagueProtocol.MessageRecord.MessageStatus.Accept);
            }
        });
        findViewById(R.id.sys_info_refuse_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sendInterActive(IcolleagueProtocol.MessageRecord.MessageStatus.Refuse);
            }
        });
        MessageSubject.getInstance().addObserver(this, IcolleagueProtocol.MSG.InterActive_Response);
    }

    private void sendInterActive(IcolleagueProtocol.MessageRecord.MessageStatus status) {
        if (indicationBean == null || TextUtils.isEmpty(indicationBean.getId())) {
            return;
        }
        if (!NetWorkUtil.isNetworkConnected(this)) {
            Toast.makeText(this, R.string.base_toast_check_network, Toast.LENGTH_SHORT).show();
            return;
        }
        DialogUtil.getInstance().showProgressDialog(this);
        MessageServiceUtil.interActiveRequest(indicationBean.getId(), status);
    }

    @Override
    public void receive(final IcolleagueProtocol.Message message) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                DialogUtil.getInstance().cancelProgressDialog();
                if (message.getResponse().getResultFlag()) {
                    finish();
                } else {
                    Toast.makeText(SysInfoDetailActivity.this, message.getResponse().getErrorDescription(), Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    @Override
    protected void onDestroy() {
        MessageSubject.getInstance().removeObserver(this);
        super.onDestroy();
    }
}
