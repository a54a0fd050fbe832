/*
 * Shows the recently used chat rooms from the local database in a pull-to-refresh list, for
 * picking a chat target. getData reads the rooms on a worker thread, and reFreshData puts them on
 * screen on the UI thread, replacing mDataList and building a new GroupAdapter on each load. Loads
 * happen on view creation when isShow is set, on pull-down, on resume, on becoming the current
 * tab, and when a close-chat or update-chat-list broadcast arrives. A tapped row is passed to
 * mFragmentCallback as a ContactVo.
 */
package com.velnevik.icolleague2.cmp.message.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.velnevik.icolleague2.base.BaseFragment;
import com.velnevik.icolleague2.cmp.message.adapter.GroupAdapter;
import com.velnevik.icolleague2.cmp.message.service.sqlite3.ChatDBUtil;
import com.velnevik.icolleague2.message.R;
import com.velnevik.icolleague2.utils.Constants;
import com.velnevik.icolleague2.utils.cmp.message.ChatRoomVo;
import com.velnevik.icolleague2.utils.cmp.mycontacts.ContactVo;

import java.lang.ref.WeakReference;
import java.util.List;

/**
 * 选择同事消息类型--最近聊天窗口
 */

public class RecentChatFragment extends BaseFragment implements AdapterView.OnItemClickListener {

    private PullToRefreshListView mListview;
    private GroupAdapter adapter;

    private TextView hint;


    /**
     * 数据集合
     */
    private List<ChatRoomVo> mDataList;


    /**
     * Registered in onCreate and unregistered in onDestroy; it holds this fragment only weakly.
     */
    private UpdateChatListReceiver updateChatListReceiver;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        updateChatListReceiver = new UpdateChatListReceiver(this);
        // The close-chat and update-chat-list actions both lead to a delayed getData.
        IntentFilter filter = new IntentFilter();
        filter.addAction(Constants.getCloseChatReceiverAction(getActivity()));
        filter.addAction(Constants.getUpdateChatlistReceiverAction(getActivity()));
        LocalBroadcastManager.getInstance(getActivity()).registerReceiver(updateChatListReceiver, filter);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_recent_chatroom, container, false);
        findViews(rootView);
        // Views are bound before the first load so that reFreshData finds hint and mListview
        // already set.
        if (isShow) {
            getData();
        }
        return rootView;
    }

    /**
     * 绑定控件id
     *
     * @param view
     */
    private void findViews(View view) {
        hint = view.findViewById(R.id.gorp_hint);
        mListview = view.findViewById(R.id.contact_listview);
        mListview.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                // Pull-down only rereads the database; no server request is made here.
                getData();
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {

            }
        });
        mListview.getRefreshableView().setSelector(new ColorDrawable(0));
        mListview.getRefreshableView().setDividerHeight(0);
        mListview.setMode(PullToRefreshBase.Mode.PULL_FROM_START);


        mListview.setOnItemClickListener(this);
    }


    public void getData() {
        // The query runs off the UI thread; any exception is dropped and the list stays as it was.
        new Thread() {
            @Override
            public void run() {
                super.run();
                try {
                    List<ChatRoomVo> data = ChatDBUtil.getInstance().queryRecentChatRoomList();

                    reFreshData(data);
                } catch (Exception e) {
                }
            }
        }.start();
    }

    /**
     * 刷新页面数据
     */
    public void reFreshData(final List<ChatRoomVo> datas) {
        if (getActivity() != null) {
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    try {

                        // The new list replaces the field rather than being copied, so onItemClick
                        // reads the same list the adapter shows.
                        mDataList = datas;
                        if (mDataList.size() > 0) {
                            hint.setVisibility(View.GONE);
                        } else {
                            hint.setText(R.string.message_text_add_group_warn);
                            hint.setVisibility(View.VISIBLE);
                        }
                        mListview.onRefreshComplete();
                        if (mDataList != null && mDataList.size() >= 0) {
                            // A fresh adapter is set on every load, so no adapter exists until the
                            // first load finishes.
                            adapter = new GroupAdapter(getActivity(), mDataList);
                            mListview.setAdapter(adapter);
                            adapter.notifyDataSetChanged();

                        }
                    } catch (Exception e) {
                    }
                }
            });
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Only the visible tab reloads on resume.
        if (isCurrentFragment) {
            getData();
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        ContactVo contactVo = null;
        if (mFragmentCallback != null) {
            contactVo = new ContactVo();
            // Positions are one ahead of mDataList, so position - 1 picks the tapped room; its
            // chat id serves as both the contact code and the contact id.
            contactVo.contactName = mDataList.get(position - 1).getTitle();
            contactVo.contactCode = mDataList.get(position - 1).getChatId();
            contactVo.contactId = mDataList.get(position - 1).getChatId();
            mFragmentCallback.onFragmentOperate("3", contactVo);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The broadcast manager needs the activity; the fields below are cleared either way.
        if(getActivity() != null){
            LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(updateChatListReceiver);
            updateChatListReceiver = null;
        }
        mListview = null;
        adapter = null;
        mDataList = null;
        hint = null;
        updateChatListReceiver = null;
    }

    @Override
    public void setIsCurrentFragment(boolean isCurrentFragment) {
        this.isCurrentFragment = isCurrentFragment;
        // Becoming the visible tab triggers a reload.
        if (isCurrentFragment) {
            getData();
        }
    }


    public static class UpdateChatListReceiver extends BroadcastReceiver {

        /**
         * Weak so that the registered receiver does not keep the fragment alive.
         */
        private final WeakReference<RecentChatFragment> mGroupFragment;

        public UpdateChatListReceiver(RecentChatFragment fragment) {
            mGroupFragment = new WeakReference<>(fragment);
        }

        @Override
        public void onReceive(Context context, Intent intent) {
            try {

                String action = intent.getAction();
                if (TextUtils.equals(Constants.getUpdateChatlistReceiverAction(context), action)
                        || TextUtils.equals(Constants.getCloseChatReceiverAction(context), action)) {
                    // Only the visible tab reacts; a collected fragment makes get() return null,
                    // and the resulting exception is caught.
                    if (!mGroupFragment.get().isCurrentFragment) {
                        return;
                    }
                    // Broadcasts are delivered on the main thread, so the reload is posted there
                    // and starts 300 ms later.
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            try {

                                mGroupFragment.get().getData();
                            } catch (Exception e) {
                                e.printStackTrace();
                            }

                        }
                    }, 300);
                }

            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
}
