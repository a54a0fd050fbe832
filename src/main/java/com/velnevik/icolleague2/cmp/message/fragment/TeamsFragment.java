/*
 * Shows the user's group chat rooms as a pull-to-refresh list that is rebuilt from the local chat
 * database. Rooms of the DISCUSS contact type come first and rooms of the COLLEAGUE entity type
 * second, each block sorted by a key taken from its title. A pull-down fetches the list from the
 * server and passes it to refreshChatList, which stores it in the database on a worker thread.
 * refreshChatList then re-queries, keeps the full result in mAllDataList and hands the filtered
 * copy to reFreshData, which swaps it into mDataList on the UI thread. searchByKeyword filters
 * mAllDataList again without touching the database. onResume, setIsCurrentFragment and a local
 * broadcast receiver all reload from the database alone, and a tapped row is sent to the fragment
 * callback as a ContactVo.
 */
package com.velnevik.icolleague2.cmp.message.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.velnevik.icolleague2.base.BaseFragment;
import com.velnevik.icolleague2.cmp.message.adapter.GroupAdapter;
import com.velnevik.icolleague2.cmp.message.service.entity.ChatEntityType;
import com.velnevik.icolleague2.cmp.message.service.sqlite3.ChatDBUtil;
import com.velnevik.icolleague2.message.R;
import com.velnevik.icolleague2.message.httpservice.bean.ChatDetailBean;
import com.velnevik.icolleague2.message.httpservice.request.GetChatListRequest;
import com.velnevik.icolleague2.message.httpservice.response.ChatListResponse;
import com.velnevik.icolleague2.utils.Constants;
import com.velnevik.icolleague2.utils.NetWorkUtil;
import com.velnevik.icolleague2.utils.PinyinUtil;
import com.velnevik.icolleague2.utils.cmp.SortByChatRoomVo;
import com.velnevik.icolleague2.utils.cmp.message.ChatRoomVo;
import com.velnevik.icolleague2.utils.cmp.message.ChatType;
import com.velnevik.icolleague2.utils.cmp.mycontacts.ContactType;
import com.velnevik.icolleague2.utils.cmp.mycontacts.ContactVo;
import com.velnevik.icolleague2.utils.net.NetWork;
import com.lanretia.https.callback.NetWorkCallback;
import com.velnevik.icolleague2.view.IndexListView;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import okhttp3.Response;

public class TeamsFragment extends BaseFragment implements AdapterView.OnItemClickListener {
    private final int START_INDEX = 0;// 起始下标
    private PullToRefreshListView mListview;
    private IndexListView indexListView;
    private TextView hint;
    private int currentScrollIndex = -1;
    private GroupAdapter adapter;
    /**
     * Snapshot replaced, not mutated, by each reload on its worker thread; searchByKeyword filters
     * from it, so a search made before the first load finishes sees an empty list.
     */
    public List<ChatRoomVo> mAllDataList = new ArrayList<>();//所有的数据
    /**
     * The list the adapter is bound to; it is only cleared and refilled inside reFreshData on the
     * UI thread, and onItemClick indexes into it.
     */
    public List<ChatRoomVo> mDataList = new ArrayList<>();//筛选后的数据
    private UpdateChatListReceiver updateChatListReceiver;
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registered here and unregistered in onDestroy, so broadcasts reach the fragment for its
        // whole lifetime, not only while its view exists.
        updateChatListReceiver = new UpdateChatListReceiver(this);
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(Constants.getCloseChatReceiverAction(getActivity()));
        intentFilter.addAction(Constants.getUpdateChatlistReceiverAction(getActivity()));
        // LocalBroadcastManager delivers only broadcasts sent through the same manager inside this
        // app process.
        LocalBroadcastManager.getInstance(getActivity()).registerReceiver(updateChatListReceiver, intentFilter);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_group, container,
                false);

        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        findViews(view);
        // When the flag is not set, no load happens here; the list then first fills through
        // onResume or setIsCurrentFragment.
        if (isShow) {
            // A null argument means no server data: the list is rebuilt from what the database
            // already holds.
            refreshChatList(null);
        }
    }

    private void findViews(View view) {
        hint = (TextView) view.findViewById(R.id.gorp_hint);
        mListview = (PullToRefreshListView) view.findViewById(R.id.contact_listview);
        indexListView = (IndexListView) view.findViewById(R.id.index_listview);
        // The index sidebar stays hidden; apart from this line it is only touched by
        // changeRefreshData.
        indexListView.setVisibility(View.GONE);
        mListview.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2() {

            @Override
            public void onPullDownToRefresh(PullToRefreshBase refreshView) {
                // Pulling down is the only path in this class that contacts the server.
                getChatList();//获取新的group信息
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase refreshView) {

            }
        });
        // A transparent selector and zero divider height remove the list's default pressed
        // highlight and separators.
        mListview.getRefreshableView().setSelector(new ColorDrawable(0));
        mListview.getRefreshableView().setDividerHeight(0);
        // Only pull-from-start is enabled, so the empty onPullUpToRefresh is not triggered.
        mListview.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
        View footerView = LayoutInflater.from(getActivity()).inflate(R.layout.base_choice_footer_layout, null);
        // The empty listener makes the footer clickable, so taps on it are handled there and do
        // nothing.
        footerView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

            }
        });
        mListview.getRefreshableView().addFooterView(footerView);
        mListview.setOnItemClickListener(this);
    }

    private void getChatList() {
        // When offline, the toast is shown and the refresh indicator is ended at once; otherwise
        // the pull spinner would stay visible.
        if (NetWorkUtil.isNetworkConnected(getContext())) {
            GetChatListRequest request = new GetChatListRequest();
            NetWork.getInstance().sendRequest(request, new NetWorkCallback() {
                @Override
                public void success(String data, Response response, Object... result) {
                    // The callback can arrive after the activity has gone, and the reload below
                    // calls getString, which needs an attached fragment.
                    if (getActivity() == null || getActivity().isFinishing()) {
                        return;
                    }
                    try {
                        // If Gson yields null, nothing is reloaded; if parsing throws, the list is
                        // rebuilt from the database alone.
                        ChatListResponse groupResponse = new Gson().fromJson(data, ChatListResponse.class);
                        if (groupResponse != null) {//说明结果返回成功了
                            // The server rooms are written to the database before the re-query,
                            // and reFreshData ends the refresh indicator afterwards.
                            refreshChatList(groupResponse.data);
                            return;
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        refreshChatList(null);
                    }
                }

                @Override
                public void fail(int errorType, String message, Object... result) {
                    if (getActivity() == null || getActivity().isFinishing()) {
                        return;
                    }
                    // The toast and onRefreshComplete are posted to the UI thread because they
                    // touch views.
                    getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            Toast.makeText(getActivity(), R.string.base_toast_request_fail, Toast.LENGTH_SHORT).show();
                            mListview.onRefreshComplete();
                        }
                    });
                }
            });
        } else {
            Toast.makeText(getContext(), R.string.base_toast_check_network, Toast.LENGTH_SHORT).show();
            mListview.onRefreshComplete();
        }
    }

    /**
     * 获取数据
     */
    public void refreshChatList(final List<ChatDetailBean> datas) {
        // Each call starts its own plain thread; when calls overlap, the one that finishes last
        // decides mAllDataList and the shown list.
        new Thread() {
            @Override
            public void run() {
                super.run();
                try {
                    if (datas != null) {//说明是从服务器接口获取的数据 此时需要添加到数据库
                        // The upsert must come before the queries below so they return the
                        // server's rooms along with older stored ones.
                        ChatDBUtil.getInstance().addOrUpdateChatRooms(datas);
                    }
                    List<ChatRoomVo> allDataList = new ArrayList<>();
                    //添加从数据库中取出的群组
                    List<ChatRoomVo> discussDataList = ChatDBUtil.getInstance().queryListByChatType(
                            ContactType.DISCUSS.getVal());
                    PinyinUtil.spellNoneTone("English");
                    for (int i = 0; i < discussDataList.size(); i++) {
                        // 对name进行判空
                        if (!TextUtils.isEmpty(discussDataList.get(i)
                                .getTitle())) {
                            // A title starting with an ASCII digit, like "3rd floor", gets "Z#",
                            // as does an empty title. Otherwise the key is the first letter of the
                            // uppercased spelling, so a spelling of "xiangmu" gives "X".
                            if (discussDataList.get(i)
                                    .getTitle()
                                    .charAt(0) >= '0' && discussDataList
                                    .get(i)
                                    .getTitle()
                                    .charAt(0) <= '9') {
                                discussDataList.get(i).sortKey = "Z#";
                            } else {
                                discussDataList.get(i).sortKey =
                                        String.valueOf(PinyinUtil
                                                .spellNoneTone(discussDataList
                                                        .get(i)
                                                        .getTitle())).toUpperCase()
                                                .substring(0, 1);
                            }

                        } else {
                            discussDataList.get(i).sortKey = "Z#";
                        }
                        // Every room in this block carries the same section label.
                        discussDataList.get(i).sortKeyText = getString(R.string.message_label_search_discuss);
                    }
                    if (discussDataList.size() > 0) {
                        Collections.sort(discussDataList, new SortByChatRoomVo());
                    }
                    // Discussion rooms are sorted on their own and appended first, so they precede
                    // colleague rooms whatever their keys are.
                    allDataList.addAll(discussDataList);
                    // Colleague rooms are queried by ChatEntityType, while the block above uses
                    // ContactType.
                    List<ChatRoomVo> dataList = ChatDBUtil.getInstance().queryListByChatType(
                            ChatEntityType.COLLEAGUE.getValue());
                    for (int i = 0; i < dataList.size(); i++) {
                        // 对name进行判空
                        if (!TextUtils.isEmpty(dataList.get(i)
                                .getTitle())) {
                            if (dataList.get(i)
                                    .getTitle()
                                    .charAt(0) >= '0' && dataList
                                    .get(i)
                                    .getTitle()
                                    .charAt(0) <= '9') {
                                dataList.get(i).sortKey = "Z#";
                            } else {
                                // Unlike the discussion block, the whole uppercased spelling is
                                // kept, for example "ZHANGSAN" rather than "Z".
                                dataList.get(i).sortKey =
                                        String.valueOf(PinyinUtil
                                                .spellNoneTone(dataList
                                                        .get(i)
                                                        .getTitle())).toUpperCase();
                            }

                        } else {
                            dataList.get(i).sortKey = "Z#";
                        }
                        dataList.get(i).sortKeyText = getString(R.string.message_label_search_group);
                    }
                    if (dataList.size() > 0) {
                        Collections.sort(dataList, new SortByChatRoomVo());
                    }
                    allDataList.addAll(dataList);
                    // Assigned from the worker thread; searchByKeyword reads it from the caller's
                    // thread.
                    mAllDataList = allDataList;
                    // An empty keyword skips filtering, so this only sets the showIndex flags on
                    // every room.
                    List<ChatRoomVo> newDataList = initSortData(allDataList, "");
                    reFreshData(newDataList);
                } catch (Exception ex) {

                }
            }


        }.start();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Reloads from the database each time the fragment resumes while it is the current one.
        if (isCurrentFragment) {
            refreshChatList(null);
        }
    }


    public void reFreshData(final List<ChatRoomVo> data) {
        // With no activity attached, the loaded data is dropped and the view keeps its previous
        // rows.
        if (getActivity() != null) {
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    try {
                        // mDataList is cleared and refilled in place, so the adapter and
                        // onItemClick work on the same instance.
                        mDataList.clear();
                        // A null or empty result shows the "add group" hint in place of rows.
                        if (data != null && data.size() > 0) {
                            hint.setVisibility(View.GONE);
                            mDataList.addAll(data);
                        } else {
                            hint.setText(R.string.message_text_add_group_warn);
                            hint.setVisibility(View.VISIBLE);
                        }
                        // Ends the pull spinner for both server and database-only reloads.
                        mListview.onRefreshComplete();
                        // A new GroupAdapter is built over the same mDataList on each refresh.
                        adapter = new GroupAdapter(activity, mDataList);
                        mListview.setAdapter(adapter);
                        adapter.notifyDataSetChanged();
                    } catch (Exception ex) {

                    }

                }
            });
        }
    }

    @Override
    public void searchByKeyword(String keyword) {
        // Filters the latest snapshot on the caller's thread; only the UI update is posted to the
        // UI thread.
        List<ChatRoomVo> newDataList = initSortData(mAllDataList, keyword);
        reFreshData(newDataList);
    }


    private List<ChatRoomVo> initSortData(List<ChatRoomVo> data, String keyword) {
        List<ChatRoomVo> newData = new ArrayList<>();
        try {
            //进行关键字筛选
            if (TextUtils.isEmpty(keyword)) {
                newData.addAll(data);
            } else {
                for (int i = 0; i < data.size(); i++) {
                    if (!TextUtils.isEmpty(data.get(i).getTitle()) && data.get(i).getTitle().contains(keyword)) {
                        newData.add(data.get(i));
                    }
                }
            }
            boolean isHasIndex = false;//判断下是否显示索引
            // Only the first COLLEAGUE row gets showIndex true. For rows [D1, D2, C1, C2], C1 is
            // flagged here, D1 is flagged below, and the rest stay false.
            for (int i = 0; i < newData.size(); i++) {
                if (!isHasIndex && newData.get(i).getChatType().equals(ChatType.COLLEAGUE)) {
                    newData.get(i).showIndex = true;
                    isHasIndex = true;
                } else {
                    newData.get(i).showIndex = false;
                }
            }
            // If the list has no discussion rooms, its first row is a colleague room and was
            // already flagged in the loop.
            if (newData.size() > 0 && newData.get(0).getChatType().equals(ChatType.DISCUSS)) {
                newData.get(0).showIndex = true;
            }
        } catch (Exception e) {

        }
        return newData;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Without a callback, the tap is ignored.
        if (mFragmentCallback != null) {
            ContactVo contactVo = new ContactVo();
            contactVo.contactName = mDataList.get(position - 1).getTitle();//请注意这里position要减一，因为这里添加了header
            // The chat id fills both the code and the id of the contact.
            contactVo.contactCode = mDataList.get(position - 1).getChatId();
            contactVo.contactId = mDataList.get(position - 1).getChatId();
            mFragmentCallback.onFragmentOperate("3", contactVo);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Unregistering needs an activity for the manager instance; the view and list references
        // are cleared in any case.
        if (getActivity() != null) {
            LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(updateChatListReceiver);
            updateChatListReceiver = null;
        }
        mListview = null;
        adapter = null;
        mDataList = null;
        activity = null;
        hint = null;
        updateChatListReceiver = null;
        indexListView = null;
    }

    @Override
    public void setIsCurrentFragment(boolean isCurrentFragment) {
        // The flag is stored before the reload so the broadcast receiver sees the current state.
        this.isCurrentFragment = isCurrentFragment;
        if (isCurrentFragment) {//如果你现在是显示状态
            refreshChatList(null);
        }
    }

    @Override
    public void changeRefreshData() {
        // The index view is null before findViews runs and after onDestroy.
        if (indexListView != null) {
            indexListView.setTextDialogDismiss();
        }
    }

    /**
     * 用于为了更新聊天列表的广播
     */
    public static class UpdateChatListReceiver extends BroadcastReceiver {
        /**
         * A weak reference stops the registered receiver from keeping the fragment alive; a
         * cleared reference throws inside the try and is only logged.
         */
        private final WeakReference<TeamsFragment> mGroupFragment;

        public UpdateChatListReceiver(TeamsFragment teamsFragment) {
            mGroupFragment = new WeakReference<>(teamsFragment);
        }

        @Override
        public void onReceive(Context context, Intent intent) {
            try {
                String action = intent.getAction();
                // Both actions trigger the same database reload.
                if (TextUtils.equals(Constants.getUpdateChatlistReceiverAction(context), action)
                        || TextUtils.equals(Constants.getCloseChatReceiverAction(context), action)) {
                    // Broadcasts that arrive while the fragment is not current are dropped, and no
                    // reload is queued for later.
                    if (mGroupFragment.get().isCurrentFragment) {
                        // The Handler is bound to the looper of the thread calling onReceive, and
                        // the reload is delayed by 300 ms.
                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                try {
                                    // The reference is read again because the fragment may be
                                    // collected during the delay.
                                    mGroupFragment.get().refreshChatList(null);
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                        }, 300L);
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
}
