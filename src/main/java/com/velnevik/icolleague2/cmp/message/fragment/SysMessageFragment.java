package com.velnevik.icolleague2.cmp.message.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.velnevik.icolleague2.base.BaseFragment;
import com.velnevik.icolleague2.baseutil.DialogUtil;
import com.velnevik.icolleague2.cmp.message.adapter.SysInfoAdapter;
import com.velnevik.icolleague2.cmp.message.service.IMessageObserver;
import com.velnevik.icolleague2.cmp.message.service.core.MessageSubject;
import com.velnevik.icolleague2.cmp.message.service.sqlite3.MessageDBUtil;
import com.velnevik.icolleague2.cmp.message.service.vo.MessageUiVo;
import com.velnevik.icolleague2.message.R;
import com.velnevik.icolleague2.netty.protocol.IcolleagueProtocol;

import java.util.ArrayList;

/**
 * 系统消息页签（首页按类名加载）：列出系统消息，收到新消息或交互请求回执时刷新
 */
public class SysMessageFragment extends BaseFragment implements IMessageObserver {
    private SysInfoAdapter adapter;
    private View emptyLayout;

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_sys_message, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initTopLayoutStyle(view);
        // 标题取首页模块配置的 title，未配置时用“系统消息”
        String title = getArguments() != null ? getArguments().getString("title") : null;
        ((TextView) view.findViewById(R.id.header_bar_tv_title)).setText(TextUtils.isEmpty(title) ? getString(R.string.message_label_sys_message) : title);
        emptyLayout = view.findViewById(R.id.emptey_layout);
        ListView listView = (ListView) view.findViewById(R.id.listview);
        adapter = new SysInfoAdapter(getActivity(), new ArrayList<MessageUiVo>());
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
        if (getActivity() == null) {
            return;
        }
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                DialogUtil.getInstance().cancelProgressDialog();
                if (adapter != null && isAdded()) {
                    loadData();
                }
            }
        });
    }

    @Override
    public void onDestroy() {
        MessageSubject.getInstance().removeObserver(this);
        super.onDestroy();
    }
}
