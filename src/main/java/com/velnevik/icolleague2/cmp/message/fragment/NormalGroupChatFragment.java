/*
 * Shows the colleague-type chat rooms as an alphabetically grouped list with a side letter index,
 * for picking a chat as a message target. Every load goes through refreshChatList on a worker
 * thread: any server data is first written to the local database, then colleague rooms are read
 * back and each gets a one-letter sortKey from the pinyin of its title. initSortData then sorts
 * them and builds indexItemList, and reFreshData copies the result into mDataList on the UI
 * thread. Pull-down fetches from the server through getChatList, while resume, becoming the
 * current tab and local broadcasts reload from the database only. A tapped row is handed to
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
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ListView;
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
 * 选择同事消息类型--常用聊天窗口
 */

public class NormalGroupChatFragment extends BaseFragment implements AdapterView.OnItemClickListener {
    /**
     * First adapter position; when the list is scrolled back to it, the floating letter is hidden
     * and currentScrollIndex is reset.
     */
    private final int START_INDEX = 0;

    /**
     * Index into mDataList whose sortKey the floating letter currently shows; -1 means none, so
     * the next scroll always sets the text.
     */
    private int currentScrollIndex = -1;

    private PullToRefreshListView mListview;


    private GroupAdapter adapter;

    /**
     * Unfiltered colleague chat rooms read from the database, reassigned by the worker thread in
     * refreshChatList and given their sortKey there before sorting.
     */
    public List<ChatRoomVo> mAllDataList = new ArrayList<>();


    private TextView indexTv;

    private IndexListView indexListView;

    /**
     * Letter groups as (first position, letter) pairs, rebuilt by initSortData on the worker
     * thread and handed to indexListView in reFreshData.
     */
    private List<IndexItem> indexItemList;


    private TextView hint;

    /**
     * 数据集合
     */
    public List<ChatRoomVo> mDataList = new ArrayList<>();

    /**
     * Registered in onCreate and unregistered in onDestroy; it holds this fragment only through a
     * weak reference.
     */
    private UpdateChatListReceiver updateChatListReceiver;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The close-chat and update-chat-list actions go to the same receiver, and both lead to a
        // reload from the database.
        updateChatListReceiver = new UpdateChatListReceiver(this);
        IntentFilter filter = new IntentFilter();
        filter.addAction(Constants.getCloseChatReceiverAction(getActivity()));
        filter.addAction(Constants.getUpdateChatlistReceiverAction(getActivity()));
        LocalBroadcastManager.getInstance(getActivity()).registerReceiver(updateChatListReceiver, filter);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_group, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        findViews(view);
        initListener();
        // isShow comes from BaseFragment; when set, the list is filled from the database as soon
        // as the views exist, without a server fetch.
        if (isShow) {
            refreshChatList(null);
        }
    }


    /**
     * 绑定控件id
     *
     * @param view
     */
    private void findViews(View view) {
        hint = view.findViewById(R.id.gorp_hint);
        hint.setText(R.string.message_text_add_group_warn);

        mListview = view.findViewById(R.id.contact_listview);
        indexTv = (TextView) view.findViewById(R.id.contact_index);

        indexListView = (IndexListView) view.findViewById(R.id.index_listview);
        // Ties the letter index to the inner ListView so that picking a letter can move that list.
        indexListView.setSourceListView(mListview.getRefreshableView());


        // Only pull-down is enabled by the mode set below, and only its callback does work: it
        // refetches from the server.
        mListview.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                getChatList();
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {

            }
        });
        // A transparent selector and zero divider height leave all row styling to the adapter's
        // layouts.
        mListview.getRefreshableView().setSelector(new ColorDrawable(0));
        mListview.getRefreshableView().setDividerHeight(0);
        mListview.setMode(PullToRefreshBase.Mode.PULL_FROM_START);

        View mView = LayoutInflater.from(getActivity()).inflate(R.layout.base_choice_footer_layout, null);
        mView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });
        // The footer sits after all data rows, so it does not shift the adapter positions of the
        // data.
        mListview.getRefreshableView().addFooterView(mView);
        mListview.setOnItemClickListener(this);
        // The adapter gets this mDataList instance; reFreshData later clears and refills the same
        // list and passes it again through setChatRoomList.
        adapter = new GroupAdapter(activity, mDataList);
        mListview.setAdapter(adapter);
    }

    /**
     * 设置监听
     */
    private void initListener() {
        mListview.setOnItemClickListener(this);
        mListview.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                // At the top of the list there is no section to name, so the letter is hidden and
                // the cache reset, which lets the first letter show again when scrolling down.
                if (view.getFirstVisiblePosition() == START_INDEX) {
                    currentScrollIndex = -1;
                    indexTv.setVisibility(View.GONE);
                } else {
                    indexTv.setVisibility(View.VISIBLE);
                }
                // firstVisibleItem counts the header rows, which are subtracted before indexing
                // mDataList. Comparing the result with currentScrollIndex avoids setting the same
                // text on every scroll event.
                int dataIndex = firstVisibleItem - ((ListView) view).getHeaderViewsCount();
                if (dataIndex >= 0 && dataIndex != currentScrollIndex && mDataList != null && dataIndex < mDataList.size()) {
                    indexTv.setText(mDataList.get(dataIndex).sortKey);
                    currentScrollIndex = dataIndex;
                }
            }
        });
    }

    /**
     * 查询群组列表
     */
    private void getChatList() {
        // Without a connection no request is sent; a toast is shown and the refresh spinner is
        // stopped at once.
        if (NetWorkUtil.isNetworkConnected(getContext())) {
            GetChatListRequest request = new GetChatListRequest();
            NetWork.getInstance().sendRequest(request, new NetWorkCallback() {
                @Override
                public void success(final String response, Response mResponse, Object... headers) {
                    // The response can arrive after the screen has closed; in that case nothing is
                    // touched.
                    if (getActivity() == null || getActivity().isFinishing()) {
                        return;
                    }
                    try {
                        // Parsed data goes to refreshChatList, which saves it to the database and
                        // reloads; if parsing throws, the list is reloaded from what the database
                        // already holds.
                        ChatListResponse chatListResponse = new Gson().fromJson(response, ChatListResponse.class);
                        if (chatListResponse != null) {
                            refreshChatList(chatListResponse.data);
                            return;
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        refreshChatList(null);
                    }
                }

                @Override
                public void fail(int code, String msg, Object... exObj) {
                    if (getActivity() == null || getActivity().isFinishing()) {
                        return;
                    }
                    // The callback thread is not assumed to be the UI thread, so the toast and the
                    // end of the refresh spinner are posted to it.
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
     * 刷新聊天会话列表
     */
    public void refreshChatList(final List<ChatDetailBean> data) {
        // Database work and pinyin conversion run on a new thread; only reFreshData touches views,
        // and it does so on the UI thread.
        new Thread() {
            @Override
            public void run() {
                super.run();
                try {
                    //添加或更新聊天会话
                    if (data != null) {
                        // Server rooms are merged into the database first so that the query that
                        // follows already includes them.
                        ChatDBUtil.getInstance().addOrUpdateChatRooms(data);
                    }
                    mAllDataList = ChatDBUtil.getInstance().queryListByChatType(ChatEntityType.COLLEAGUE.getValue());
                    PinyinUtil.spellNoneTone("English");
                    // Each room gets a one-letter sortKey: a title that starts with a digit, an
                    // empty title, or a title with an empty pinyin result gets the placeholder Z#,
                    // which initSortData later turns into #. For example, a title whose pinyin is
                    // yanfabu gets Y, and a title such as 5G team gets Z#.
                    for (int i = 0; i < mAllDataList.size(); i++) {
                        if (!TextUtils.isEmpty(mAllDataList.get(i).getTitle())) {
                            char firstCh = mAllDataList.get(i).getTitle().charAt(0);
                            if (firstCh >= '0' && firstCh <= '9') {
                                mAllDataList.get(i).sortKey = "Z#";
                            } else {
                                String result = PinyinUtil.spellNoneTone(mAllDataList.get(i).getTitle());
                                if (!TextUtils.isEmpty(result)) {
                                    // Only the first character of the uppercased pinyin is kept as
                                    // the key.
                                    String a = String.valueOf(result).toUpperCase().substring(0, 1);
                                    mAllDataList.get(i).sortKey = a;
                                } else {
                                    mAllDataList.get(i).sortKey = "Z#";
                                }
                            }
                        } else {
                            mAllDataList.get(i).sortKey = "Z#";
                        }
                    }
                    // An empty filter keyword is passed, so every room is kept and only sorted and
                    // indexed.
                    reFreshData(initSortData(mAllDataList, ""));
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }.start();
    }

    @Override
    public void onResume() {
        super.onResume();
        // isCurrentFragment comes from BaseFragment; only the visible tab reloads on resume.
        if (isCurrentFragment) {
            refreshChatList(null);
        }
    }

    /**
     * 刷新页面数据
     */
    public void reFreshData(final List<ChatRoomVo> datas) {
        // When the fragment is detached there is no activity, and the result is dropped.
        if (getActivity() != null) {
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    try {
                        // The list is cleared before the size check so that an empty result leaves
                        // no stale rows behind the hint.
                        mDataList.clear();
                        if (datas != null && datas.size() > 0) {
                            hint.setVisibility(View.GONE);
                            mDataList.addAll(datas);
                        } else {
                            hint.setText(R.string.message_text_add_group_warn);
                            hint.setVisibility(View.VISIBLE);
                        }
                        // indexItemList was built by initSortData for this same data, so the
                        // letter positions match the rows now shown.
                        indexListView.setIndexItemList(indexItemList);
                        mListview.onRefreshComplete();
                        adapter.setChatRoomList(mDataList);

                    } catch (Exception e) {
                    }
                }
            });
        }
    }


    /**
     * 排序所有同事list
     *
     * @param list      用户原始list
     * @param filterStr 标题过滤关键字，为空时不过滤
     * @return 排序后的list
     */
    private List<ChatRoomVo> initSortData(List<ChatRoomVo> list, String filterStr) {
        // Only this copy is sorted and the input list keeps its order, though the sortKey and
        // showIndex of the shared elements are changed below; an exception returns whatever was
        // built so far.
        List<ChatRoomVo> mSortList = new ArrayList<>();
        try {
            if (TextUtils.isEmpty(filterStr)) {
                mSortList.addAll(list);
            } else {
                // Rooms without a title are skipped when filtering, since they cannot contain the
                // keyword.
                for (int i = 0; i < list.size(); i++) {
                    if (TextUtils.isEmpty(list.get(i).getTitle())) {
                        continue;
                    }
                    // 使用名字搜索，数据源要包含关键字
                    if (list.get(i).getTitle().contains(filterStr)) {
                        mSortList.add(list.get(i));
                    }

                }
            }
            // The grouping below adds one index entry each time the key changes, so rooms with
            // equal keys must end up next to each other after this sort.
            if (mSortList.size() > 0) {
                //对数据源排序
                Collections.sort(mSortList, new SortByChatRoomVo());
            }
            indexItemList = new ArrayList<>();

            String indexPinyin = "";
            String firstPinyin;
            for (int j = 0; j < mSortList.size(); j++) {
                // The Z# placeholder and any empty key both become #, so all such rooms share one
                // # group.
                if (TextUtils.isEmpty(mSortList.get(j).sortKey) || TextUtils.equals(mSortList.get(j).sortKey, "Z#")) {
                    mSortList.get(j).sortKey = "#";
                }
                //找到索引字母
                firstPinyin = mSortList.get(j).sortKey.toUpperCase(Locale.getDefault());
                // A new group starts whenever the key differs from the previous row's, and because
                // indexPinyin starts empty the first row always opens one. For sorted keys A, A,
                // B, # this marks rows 0, 2 and 3 with showIndex and adds index items (0, A), (2,
                // B) and (3, #).
                if (!firstPinyin.equalsIgnoreCase(indexPinyin)) {
                    indexPinyin = firstPinyin;
                    mSortList.get(j).showIndex = true;
                    indexItemList.add(new IndexItem(j, indexPinyin));
                }
            }

        } catch (Exception e) {
        }
        return mSortList;
    }


    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        ContactVo contactVo = null;
        if (mFragmentCallback != null) {
            contactVo = new ContactVo();
            // Adapter positions here are one ahead of mDataList, so position - 1 selects the
            // tapped room; its chat id fills both the code and the id of the ContactVo, which is
            // passed on with the string 3.
            contactVo.contactName = mDataList.get(position - 1).getTitle();
            contactVo.contactCode = mDataList.get(position - 1).getChatId();
            contactVo.contactId = mDataList.get(position - 1).getChatId();
            mFragmentCallback.onFragmentOperate("3", contactVo);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Unregistering needs the activity to reach the broadcast manager; the references below
        // are dropped either way.
        if(getActivity() != null){
            LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(updateChatListReceiver);
            updateChatListReceiver = null;
        }
        mListview = null;
        adapter = null;
        indexTv = null;
        mDataList = null;
        activity = null;
        hint = null;
        updateChatListReceiver = null;
        indexListView = null;
        indexItemList = null;
    }

    @Override
    public void setIsCurrentFragment(boolean isCurrentFragment) {
        this.isCurrentFragment = isCurrentFragment;
        // Becoming the visible tab triggers a reload from the database.
        if (isCurrentFragment) {
            refreshChatList(null);
        }
    }

    @Override
    public void changeRefreshData() {
        // Only closes the letter popup of the index view, and only if that view still exists.
        if (this.indexListView != null) {
            this.indexListView.setTextDialogDismiss();
        }
    }

    public static class UpdateChatListReceiver extends BroadcastReceiver {

        /**
         * The weak reference keeps the registered receiver from holding the fragment in memory.
         */
        private final WeakReference<NormalGroupChatFragment> mGroupFragment;

        public UpdateChatListReceiver(NormalGroupChatFragment fragment) {
            mGroupFragment = new WeakReference<>(fragment);
        }

        @Override
        public void onReceive(Context context, Intent intent) {
            try {

                String action = intent.getAction();
                if (TextUtils.equals(Constants.getUpdateChatlistReceiverAction(context), action)
                        || TextUtils.equals(Constants.getCloseChatReceiverAction(context), action)) {
                    // Broadcasts are ignored unless this is the visible tab; if the fragment has
                    // already been collected, get() returns null and the resulting exception is
                    // caught and logged.
                    if (!mGroupFragment.get().isCurrentFragment) {
                        return;
                    }
                    // LocalBroadcastManager delivers on the main thread, so this Handler posts
                    // back there, and the reload starts 300 ms later.
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            try {

                                mGroupFragment.get().refreshChatList(null);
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
