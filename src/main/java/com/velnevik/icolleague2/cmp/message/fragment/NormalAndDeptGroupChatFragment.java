/*
 * Lists colleague and department group chats, sorted by first letter with a side index. Chat rooms
 * are read from ChatDBUtil on a background thread, given a sort key, and sorted and grouped by
 * initSortData. reFreshData then publishes them to the UI thread. A reload is triggered when the
 * view is created while isShow is set, on resume or selection while current, by a local broadcast,
 * and by pull-down. Pull-down first fetches the list from the server and writes it into the
 * database. The broadcast receiver is registered in onCreate and unregistered in onDestroy.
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
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.velnevik.bean.IndexItem;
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
import com.velnevik.icolleague2.utils.cmp.mycontacts.ContactVo;
import com.velnevik.icolleague2.utils.net.NetWork;
import com.lanretia.https.callback.NetWorkCallback;
import com.velnevik.icolleague2.view.IndexListView;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

import okhttp3.Response;

/**
 * 常用群组和部门群组的聊天列表Fragment。<br/>
 * 注册本地广播，在聊天列表更新或关闭聊天时刷新列表。<br/>
 */
public class NormalAndDeptGroupChatFragment extends BaseFragment implements AdapterView.OnItemClickListener {
    /**
     * Receives the close-chat and update-chat-list broadcasts; it is kept so onDestroy can
     * unregister the same instance.
     */
    private UpdateChatListReceiver updateChatListReceiver;
    /**
     * Every matching chat room from the last query, with sort keys assigned; it is replaced on
     * each reload.
     */
    public List<ChatRoomVo> mAllDataList=new ArrayList<ChatRoomVo>();
    /**
     * The list the adapter shows. It is cleared and refilled in place, so the adapter keeps the
     * same instance.
     */
    public List<ChatRoomVo> mDataList=new ArrayList<ChatRoomVo>();
    private TextView indexTv;
    private IndexListView indexListView;
    private PullToRefreshListView mListview;
    private GroupAdapter adapter;
    private List<IndexItem> indexItemList;

    private TextView hint;

    private final int START_INDEX = 0;

    /**
     * Index of the data row whose letter indexTv currently shows; -1 means none, so the next
     * scroll sets the text again.
     */
    private int currentScrollIndex=-1;//当前滑动的联系人索引

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registration happens in onCreate, so getActivity must already return the host activity
        // at this point.
        updateChatListReceiver = new UpdateChatListReceiver(this);
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(Constants.getCloseChatReceiverAction(getActivity()));
        intentFilter.addAction(Constants.getUpdateChatlistReceiverAction(getActivity()));
        LocalBroadcastManager.getInstance(getActivity()).registerReceiver(
                updateChatListReceiver, intentFilter);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_group, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        findViews(view);
        initListener();
        if(isShow) {
            refreshChatList(null);
        }
    }

    private void findViews(View view){
        hint = (TextView)view.findViewById(R.id.gorp_hint);
        hint.setText(R.string.message_text_add_group_warn);
        mListview = (PullToRefreshListView) view.findViewById(R.id.contact_listview);
        indexTv = (TextView) view.findViewById(R.id.contact_index);
        indexListView = (IndexListView)view.findViewById(R.id.index_listview);
        // The index bar scrolls the inner ListView, not the pull-to-refresh wrapper.
        indexListView.setSourceListView(mListview.getRefreshableView());
        mListview.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase refreshView) {
                getChatList();
            }
            @Override
            public void onPullUpToRefresh(PullToRefreshBase refreshView) {
            }
        });
        // A transparent selector and zero divider height leave row styling entirely to the
        // adapter.
        mListview.getRefreshableView().setSelector(new ColorDrawable(0));
        mListview.getRefreshableView().setDividerHeight(0);
        // Only pull-down is enabled, so onPullDownToRefresh, which reloads from the server, is the
        // one refresh callback used.
        mListview.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
        View empty = LayoutInflater.from(getActivity()).inflate(
                R.layout.base_choice_footer_layout, null);

        // The footer gets its own empty click listener, so taps on it are taken by the footer view
        // itself.
        empty.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
            }
        });
        mListview.getRefreshableView().addFooterView(empty);
        mListview.setOnItemClickListener(this);
        adapter = new GroupAdapter(activity, mDataList);
        mListview.setAdapter(adapter);
    }

    private void initListener() {
        mListview.setOnItemClickListener(this);
        mListview.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
            }
            @Override
            public void onScroll(AbsListView view, int firstVisibleItem,
                                 int visibleItemCount, int totalItemCount) {
                // At the top of the list the floating letter is hidden and the tracked index
                // reset; elsewhere it stays visible.
                if (view.getFirstVisiblePosition() == START_INDEX) {//重新回到顶部
                    currentScrollIndex = -1;//索引重置
                    indexTv.setVisibility(View.GONE);
                } else {
                    indexTv.setVisibility(View.VISIBLE);
                }
                // The text is only updated when the first visible row changes, not on every scroll
                // callback. firstVisibleItem counts the header rows, which are subtracted first.
                int dataIndex = firstVisibleItem - mListview.getRefreshableView().getHeaderViewsCount();
                if (dataIndex >= START_INDEX && dataIndex != currentScrollIndex
                        && mDataList != null && dataIndex < mDataList.size()) {
                    indexTv.setText(mDataList.get(dataIndex).sortKey);
                    currentScrollIndex = dataIndex;//设置索引
                }
            }
        });
    }

    private void getChatList() {
        // Without a network connection a toast is shown and the pull animation is stopped right
        // away.
        if (NetWorkUtil.isNetworkConnected(getContext())) {
            NetWork.getInstance().sendRequest(new GetChatListRequest(), new NetWorkCallback() {
                @Override
                public void success(String response, Response responseObj, Object... tag) {
                    // The callback can arrive after the screen has closed; it is then dropped.
                    if (getActivity() == null || getActivity().isFinishing()) {
                        return;
                    }
                    try {
                        // A parse failure still reloads from the database with no new data, so the
                        // list is rebuilt and the refresh indicator ends.
                        ChatListResponse chatResponse = new Gson().fromJson(response, ChatListResponse.class);
                        if(chatResponse != null) {
                            refreshChatList(chatResponse.data);

                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        refreshChatList(null);
                    }
                }

                @Override
                public void fail(int code, String errorMsg, Object... tag) {
                    if (getActivity() == null || getActivity().isFinishing()) {
                        return;
                    }
                    // Toasts and the list view are touched on the UI thread.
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
     * 数据库有更新同时和引入数据组合生成新的列表
     * @param datas 更新操作引入数据，可能为空
     */
    public void refreshChatList (final List<ChatDetailBean> datas) {
        // Database writes and reads run on a new thread for each call; the result reaches the UI
        // only through reFreshData.
        new Thread() {
            @Override
            public void run() {
                super.run();
                try {
                    if(null != datas){
                        ChatDBUtil.getInstance().addOrUpdateChatRooms(datas);
                    }
                    // The where value joins the two chat type values with a comma, giving
                    // colleague and department rooms.
                    mAllDataList = ChatDBUtil.getInstance().queryListByChatWhere(
                            ChatEntityType.COLLEAGUE.getValue() + ","
                            + ChatEntityType.DEPART.getValue());
                    String pinyin = PinyinUtil.spellNoneTone("English");
                    // Sort keys: a title that starts with a digit gets "Z#", as does an empty
                    // title or a title whose pinyin is empty. Any other title gets the upper-cased
                    // first character of its toneless pinyin. For example, a title starting with
                    // '3' gets "Z#".
                    for (int ii = 0; ii < mAllDataList.size(); ii++) {
                        if (!TextUtils.isEmpty(mAllDataList.get(ii).getTitle())) {
                            char a = mAllDataList.get(ii).getTitle().charAt(0);

                            if (a >= '0' && a <= '9') {
                                mAllDataList.get(ii).sortKey = "Z#";
                            } else {
                                pinyin = PinyinUtil.spellNoneTone(mAllDataList.get(ii).getTitle());
                                if (!TextUtils.isEmpty(pinyin)) {
                                    String first = String.valueOf(pinyin
                                    ).toUpperCase().substring(0, 1);
                                    mAllDataList.get(ii).sortKey = first;
                                } else {
                                    mAllDataList.get(ii).sortKey = "Z#";
                                }
                            }
                        } else {
                            mAllDataList.get(ii).sortKey = "Z#";
                        }
                    }
                    // An empty key means no filtering, so every queried room is sorted and
                    // indexed.
                    reFreshData(initSortData(mAllDataList, ""));

                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
        }.start();
    }

    @Override
    public void onResume() {
        super.onResume();
        if(isCurrentFragment)
        {
            refreshChatList(null);
        }
    }
    /**
     * Must run after initSortData, since it publishes the indexItemList that initSortData builds.
     * The work is posted to the UI thread, and any exception there is swallowed.
     */
    public void reFreshData(final List<ChatRoomVo> datas) {
        if (getActivity() == null) {
            return;
        }
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    mDataList.clear();
                    // An empty result shows the add-group hint instead of rows.
                    if (datas != null && datas.size() > 0) {
                        hint.setVisibility(View.GONE);
                        mDataList.addAll(datas);
                    }else{
                        hint.setText(R.string.message_text_add_group_warn);
                        hint.setVisibility(View.VISIBLE);
                    }
                    indexListView.setIndexItemList(indexItemList);
                    mListview.onRefreshComplete();
                    adapter.setChatRoomList(mDataList);
                } catch (Exception ex) {
                }
            }
        });

    }
    /**
     * Keeps the rooms whose title contains key (all of them when key is empty), then sorts them
     * with SortByChatRoomVo. It then walks the sorted list and marks the first row of each letter
     * run with showIndex, adding an IndexItem of that row's position and letter. For example,
     * sorted keys [A, A, B, Z#] give items (0, A), (2, B) and (3, #). Exceptions are swallowed,
     * and whatever has been built by then is returned.
     */
    private List<ChatRoomVo> initSortData(List<ChatRoomVo> chatroomList, String key) {
        List<ChatRoomVo> chatroomTmp = new ArrayList<>();
        try {
            // 过滤
            if (TextUtils.isEmpty(key)) {
                chatroomTmp.addAll(chatroomList);
            } else {
                for (int i = 0; i < chatroomList.size(); i++) {
                    if (!TextUtils.isEmpty(chatroomList.get(i).getTitle())
                            && chatroomList.get(i).getTitle().contains(key)) {
                        chatroomTmp.add(chatroomList.get(i));
                    }
                }
            }
            // 排序
            if (chatroomTmp.size() > 0) {
                Collections.sort(chatroomTmp, new SortByChatRoomVo());
            }
            // 索引
            indexItemList = new ArrayList<>();
            String currentName = "";
            String name = "";
            for (int i = 0; i < chatroomTmp.size(); i++) {
                // "Z#" and empty keys are shown under "#".
                if (TextUtils.isEmpty(chatroomTmp.get(i).sortKey) || TextUtils.equals(chatroomTmp.get(i).sortKey, "Z#")) {
                    chatroomTmp.get(i).sortKey = "#";
                }
                name = chatroomTmp.get(i).sortKey.toUpperCase(Locale.getDefault());
                // A new index entry starts only when the upper-cased letter differs from the
                // previous row's.
                if (!name.equalsIgnoreCase(currentName)) {
                    currentName = name;
                    chatroomTmp.get(i).showIndex = true;
                    indexItemList.add(new IndexItem(i, name));
                }
            }
        } catch (Exception e) {
        }

        return chatroomTmp;

    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // position - 1 treats the clicked position as one past the data index, meaning one row
        // precedes the data. The chat id fills both the code and id of the contact, and "3" is the
        // operation passed to the callback.
        if(mFragmentCallback != null) {
            ContactVo contactVo = new ContactVo();
            contactVo.contactName = mDataList.get(position - 1).getTitle();
            contactVo.contactCode = mDataList.get(position - 1).getChatId();
            contactVo.contactId = mDataList.get(position - 1).getChatId();
            mFragmentCallback.onFragmentOperate("3", contactVo);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // The receiver can only be unregistered while an activity is available. The fields below
        // are then released whether or not it was.
        if (getActivity() != null) {
            LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(updateChatListReceiver);
            updateChatListReceiver = null;
        }

        mListview = null;
        adapter = null;
        indexTv = null;
        mDataList = null;
        activity = null;
        hint = null;
        updateChatListReceiver= null;
        indexListView = null;
        indexItemList = null;
    }

    /**
     * Static and holding only a weak reference, so the registration does not keep the fragment
     * alive.
     */
    public static class UpdateChatListReceiver extends BroadcastReceiver {

        private final WeakReference<NormalAndDeptGroupChatFragment> mGroupFragment;

        public UpdateChatListReceiver(NormalAndDeptGroupChatFragment f){
            mGroupFragment = new WeakReference<NormalAndDeptGroupChatFragment>(f);
        }

        @Override
        public void onReceive(Context context, Intent intent) {
            try {
                String action = intent.getAction();
                if(TextUtils.equals(Constants.getUpdateChatlistReceiverAction(context),action)||
                        TextUtils.equals(Constants.getCloseChatReceiverAction(context),action)){
                    // If the fragment has been collected, get() returns null and the exception
                    // lands in the catch below, so the broadcast is ignored. Only the current
                    // fragment reloads.
                    if(mGroupFragment.get().isCurrentFragment) {
                        // LocalBroadcastManager delivers on the main thread, so this Handler posts
                        // back to it. The reload starts 300 ms after the broadcast.
                        Handler handler = new Handler();
                        handler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                try {
                                    mGroupFragment.get().refreshChatList(null);
                                } catch (Exception ex) {
                                    ex.printStackTrace();
                                }
                            }
                        }, 300);
                    }
                }
            }catch(Exception e){
                e.printStackTrace();
            }
        }

    }
    @Override
    public void setIsCurrentFragment(boolean isCurrentFragment) {
        this.isCurrentFragment = isCurrentFragment;
        // Becoming the current tab triggers a reload from the database.
        if (isCurrentFragment) {
            refreshChatList(null);
        }
    }

    @Override
    public void changeRefreshData() {
        // Dismisses the index bar's letter dialog, if the view still exists.
        if(indexListView!=null)
            indexListView.setTextDialogDismiss();
    }
}
