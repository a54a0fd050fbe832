/*
 * Shows a list of messages grouped per app, with a swipe action to delete, backed by
 * MsgListAppAdapter. Views are inflated in onCreateView and wired in onActivityCreated: swipe menu
 * first, then adapter, then listeners. The fragment registers with the shared AppStoreDBObserver
 * under "messagetbl" from onCreate until onDestroy. onChange posts an adapter reload through
 * mHandler, and onResume reloads as well. Tapping a row hands the app code and name to the host
 * through OnFragmentCallback, and swiping deletes that app's messages from the database.
 */
package com.velnevik.icolleague2.cmp.appstore.fragment;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;

import com.baoyz.swipemenulistview.SwipeMenu;
import com.baoyz.swipemenulistview.SwipeMenuCreator;
import com.baoyz.swipemenulistview.SwipeMenuItem;
import com.baoyz.swipemenulistview.SwipeMenuListView;
import com.velnevik.icolleague2.base.BaseFragment;
import com.velnevik.icolleague2.cmp.appstore.R;
import com.velnevik.icolleague2.cmp.appstore.adapter.MsgListAppAdapter;
import com.velnevik.icolleague2.cmp.appstore.service.IAppStoreDBObserver;
import com.velnevik.icolleague2.cmp.appstore.service.sqlite.AppStoreDBObserver;
import com.velnevik.icolleague2.cmp.appstore.service.sqlite.ICAppStoreDbUtil;
import com.velnevik.icolleague2.cmp.appstore.util.OnFragmentCallback;
import com.velnevik.icolleague2.utils.DisplayUtil;

import java.lang.ref.WeakReference;

/**
 * @desc : 按照应用维度查看消息
 */
public class MsgListByAppFragment extends BaseFragment implements IAppStoreDBObserver {

    private SwipeRefreshLayout mSwipeRefreshLayout;
    private SwipeMenuListView mListView;
    private MsgListAppAdapter mAdapter;
    /**
     * Created in onCreate and nulled in onDestroy; onChange only posts while it is set, so calls
     * after destruction are dropped.
     */
    private MyHandler mHandler;
    /**
     * Optional; while unset, row taps do nothing.
     */
    private OnFragmentCallback mOnFragmentCallback;

    public void setOnFragmentCallback(OnFragmentCallback onFragmentCallback) {
        this.mOnFragmentCallback = onFragmentCallback;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Paired with removeObserver in onDestroy under the same key; onChange is the callback
        // this registration enables.
        AppStoreDBObserver.getInstance().addObserver(this, "messagetbl");
        mHandler = new MyHandler(this);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        // Inflated with a null parent, so the returned root is the SwipeRefreshLayout itself and
        // is not attached to container here.
        mSwipeRefreshLayout = (SwipeRefreshLayout) inflater.inflate(R.layout.fragment_msg_list, null);
        mListView = (SwipeMenuListView) mSwipeRefreshLayout.findViewById(R.id.swipe_menu_listview);
        return mSwipeRefreshLayout;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        initView();
        initData();
        initListenr();
    }

    /**
     * Disables pull-to-refresh and gives row menus a single delete item 90dp wide on a light
     * background.
     */
    private void initView() {
        //隐藏刷新控件
        mSwipeRefreshLayout.setEnabled(false);
        //绑定侧滑菜单
        SwipeMenuCreator creator = new SwipeMenuCreator() {
            @Override
            public void create(SwipeMenu menu) {
                // 创建右侧滑
                SwipeMenuItem deleteItem = new SwipeMenuItem(getActivity());
                deleteItem.setBackground(new ColorDrawable(Color.parseColor("#FFF3F5")));
                deleteItem.setWidth(DisplayUtil.dip2px(getActivity(), 90));
                deleteItem.setIcon(R.drawable.base_swipe_delete_icon);
                menu.addMenuItem(deleteItem);
            }
        };
        mListView.setMenuCreator(creator);
    }

    @Override
    public boolean getUserVisibleHint() {
        return super.getUserVisibleHint();
    }

    private void initData() {
        // Reused if it already exists, for example when the view is rebuilt while the fragment
        // instance survives, so only the data is reloaded.
        if (mAdapter == null) {
            mAdapter = new MsgListAppAdapter(getActivity());
        }
        mAdapter.loadData();
        mListView.setAdapter(mAdapter);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Null until onActivityCreated has run; otherwise refreshes the list each time the
        // fragment resumes.
        if (mAdapter != null) mAdapter.loadData();
    }

    private void initListenr() {
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (mOnFragmentCallback != null) {
                    // position indexes the adapter directly, since no header views are added to
                    // this list.
                    mOnFragmentCallback.changeByAppcode(mAdapter.getItem(position).getAppCode(), mAdapter.getItem(position).getAppName());
                }
            }
        });

        //侧滑删除点击事件
        mListView.setOnMenuItemClickListener(new SwipeMenuListView.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(int position, SwipeMenu menu, int index) {
                // Deletes by app code, so one swipe removes every message of that app; this
                // handler does not reload the adapter itself.
                ICAppStoreDbUtil.getInstance().deleteAppAllMsgByAppCode(mAdapter.getItem(position).getAppCode());
                return true;
            }
        });
    }

    @Override
    public void onChange() {
        if (mHandler != null) {
            // Posting makes loadData run on the thread that created the handler in onCreate,
            // whichever thread calls onChange.
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    if (mAdapter != null) mAdapter.loadData();
                }
            });
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Nulled before unregistering; a runnable that was already queued can still run and reload
        // afterwards.
        mHandler = null;
        AppStoreDBObserver.getInstance().removeObserver(this, "messagetbl");
    }

    /**
     * Holds the fragment only through a weak reference, so the handler itself does not keep it
     * reachable; handleMessage does nothing beyond the null check.
     */
    public static class MyHandler extends Handler {
        private final WeakReference<MsgListByAppFragment> mMsgListByAppFragment;

        public MyHandler(MsgListByAppFragment msgListByAppFragment) {
            this.mMsgListByAppFragment = new WeakReference<MsgListByAppFragment>(msgListByAppFragment);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            MsgListByAppFragment msgListByAppFragment = this.mMsgListByAppFragment.get();
            if (msgListByAppFragment == null) return;
        }
    }

}
