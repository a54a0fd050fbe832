/*
 * Lists a group chat's members page by page over HTTP and, depending on the mode passed in the
 * intent, lets the user toggle a member's admin role or hand the group over to another member.
 * getMembers fetches the page in mPageNum and appends it to the list the adapter shows, while
 * refreshData first resets to page 1. Admin and transfer actions are sent through
 * MessageServiceUtil. Their responses come back through the two MessageSubject registrations made
 * in onCreate, and receive passes them to MyHandler, which either reloads the list or closes the
 * screen. onDestroy removes both registrations and clears myHandler, after which receive drops
 * incoming messages.
 */
package com.velnevik.icolleague2.cmp.message.activity;

import android.content.DialogInterface;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.velnevik.icolleague2.baseutil.DialogUtil;
import com.velnevik.icolleague2.cmp.message.adapter.ManageerMemberListAdapter;
import com.velnevik.icolleague2.cmp.message.service.IMessageObserver;
import com.velnevik.icolleague2.cmp.message.service.core.MessageSubject;
import com.velnevik.icolleague2.cmp.message.service.util.MessageServiceUtil;
import com.velnevik.icolleague2.message.R;
import com.velnevik.icolleague2.message.httpservice.bean.ChatMemberBean;
import com.velnevik.icolleague2.message.httpservice.request.GetChatMembersRequest;
import com.velnevik.icolleague2.message.httpservice.response.ChatMembersResponse;
import com.velnevik.icolleague2.netty.protocol.IcolleagueProtocol;
import com.velnevik.icolleague2.utils.CacheUtil;
import com.velnevik.icolleague2.utils.NetWorkUtil;
import com.velnevik.icolleague2.utils.cmp.message.MemberLevel;
import com.velnevik.icolleague2.utils.net.NetWork;
import com.lanretia.https.callback.NetWorkCallback;
import com.velnevik.icolleague2.view.CustomDialog;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

import okhttp3.Response;

/**
 * Implements IMessageObserver so MessageSubject can push protocol responses to receive for the two
 * message types registered in onCreate.
 */
public class MemberManagerActivity extends ChatBaseActivity implements IMessageObserver {

    private TextView headerBarTvTitle;
    private TextView headerBarTvBack;
    private PullToRefreshListView mListView;
    /**
     * The same instance is handed to the adapter, so it is changed in place: cleared when page 1
     * arrives and appended to for later pages.
     */
    private List<ChatMemberBean> list = new ArrayList();
    private ManageerMemberListAdapter adapter;

    /**
     * Page number for the next request; it starts at 1, grows by one after each successful page
     * and is reset to 1 by refreshData.
     */
    private int mPageNum = 1;

    /**
     * Any other value, including the default 0, gets the set-manager title in initData, but row
     * clicks act only in modes 2 and 3.
     */
    private int modeType; //1: 成员管理  2：设置管理员  3：转让
    private String chatId;
    /**
     * Nickname of the chosen new owner, kept by transferTeam so the completion toast in MyHandler
     * can name it.
     */
    private String transferMember;
    private MyHandler myHandler;
    /**
     * Read from the "memberLevel" extra, defaulting to 0; in transfer mode, rows whose level
     * equals it ignore clicks.
     */
    private int mCurrentLevel; //当前角色

    /**
     * Static, with only a weak reference to the activity, so messages waiting in the queue do not
     * keep a closed activity in memory.
     */
    private static class MyHandler extends Handler {

        WeakReference<MemberManagerActivity> mActivity;

        public MyHandler(MemberManagerActivity activity) {
            this.mActivity = new WeakReference<>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);

            try {
                if (mActivity.get() == null) {
                    return;
                }

                // msg.obj is always the protocol message wrapped by receive, and the switch uses
                // the numeric value of its type.
                int what = ((IcolleagueProtocol.Message) msg.obj).getType().getNumber();
                switch (what) {

                    // Sets the cached refresh flag, closes the progress dialog opened by
                    // transferTeam, shows a toast naming transferMember and closes this screen.
                    case 28:
                        CacheUtil.getInstance().saveAppData("member_change_refresh", "true");
                        DialogUtil.getInstance().cancelProgressDialog();
                        DialogUtil.showCustomToast(mActivity.get(), mActivity.get().getString(R.string.message_label_waiting_for_transfer, mActivity.get().transferMember), Gravity.CENTER);
                        mActivity.get().finish();
                        break;

                    // Sets the same flag and reloads from page 1 without a new dialog; the dialog
                    // opened by setManager is closed on getMembers' success path.
                    case 30:
                        CacheUtil.getInstance().saveAppData("member_change_refresh", "true");
                        mActivity.get().refreshData(false);
                        break;

                    default:
                        break;
                }
            } catch (Exception e) {
                // Any failure while handling a pushed message is only logged, so the screen stays
                // as it was.
                e.printStackTrace();
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registered before the layout exists; onDestroy removes these same two registrations.
        MessageSubject.getInstance().addObserver(this, IcolleagueProtocol.MSG.TransferChat_Response);
        MessageSubject.getInstance().addObserver(this, IcolleagueProtocol.MSG.ManageChatMember_Response);
        setContentView(R.layout.activity_group_member);

        // Created on the main thread, so handleMessage runs there; until this line, receive skips
        // messages because myHandler is still null.
        myHandler = new MyHandler(this);
        mCurrentLevel = getIntent().getIntExtra("memberLevel", 0);
        chatId = getIntent().getStringExtra("CHAT_ID");
        modeType = getIntent().getIntExtra("OPERATE_TYPE", 0);
        findViews();
        showBackButton();
        initData();
        // First load, with a progress dialog; mPageNum is still 1, so the success path clears the
        // list before filling it.
        getMembers(true);
    }

    private void findViews() {
        headerBarTvBack = (TextView) findViewById(R.id.header_bar_tv_back);
        headerBarTvTitle = (TextView) findViewById(R.id.header_bar_tv_title);
        mListView = (PullToRefreshListView) findViewById(R.id.listview);
    }

    private void initData() {
        // Mode 1 and mode 3 have their own titles; every other mode shows the set-manager title.
        if (modeType == 1) {
            headerBarTvTitle.setText(R.string.message_label_group_member_manager);
        } else if (modeType == 3) {
            headerBarTvTitle.setText(getString(R.string.message_label_group_transfer));
        } else {
            headerBarTvTitle.setText(getString(R.string.message_label_set_group_manager));
        }
        headerBarTvBack.setText(R.string.base_label_cancel);

        adapter = new ManageerMemberListAdapter(this, list);
        adapter.setManageMode(modeType);
        mListView.setAdapter(adapter);
        mListView.getRefreshableView().setSelector(new ColorDrawable(0x00000000));
        mListView.getRefreshableView().setDividerHeight(0);
        // Starts with pull-down only; getMembers turns on pull-up once the server reports more
        // members than are loaded.
        mListView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
        mListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {

            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                // 下拉刷新
                refreshData(false);
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                // 上拉加载更多
                getMembers(false);
            }
        });

        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                //从0开始
                final int index = position - 1;//去掉headerview

                // Owner rows are ignored, and any other member's admin role is toggled by
                // setManager.
                if (modeType == 2) {//设置管理员
                    if (MemberLevel.OWNER.getValue() != list.get(index).memberLevel) {
                        setManager(list.get(index));
                    }
                } else if (modeType == 3) {
                    // Rows at the current user's own level are ignored; any other row asks for
                    // confirmation before the transfer.
                    if (mCurrentLevel != list.get(index).memberLevel) {
                        showTransferDialog(list.get(index));
                    }
                }
            }
        });
    }

    /**
     * Resets to page 1 so the success path replaces the list; when offline it only shows a toast
     * and stops the pull spinner.
     */
    private void refreshData(boolean needDialog) {
        if (NetWorkUtil.isNetworkConnected(MemberManagerActivity.this)) {
            mPageNum = 1;
            getMembers(needDialog);
        } else {
            Toast.makeText(MemberManagerActivity.this, R.string.base_toast_check_network, Toast.LENGTH_SHORT).show();
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    mListView.onRefreshComplete();
                }
            });
        }
    }

    private void getMembers(boolean needDialog) {

        if (NetWorkUtil.isNetworkConnected(MemberManagerActivity.this)) {
            if (needDialog) {
                DialogUtil.getInstance().showProgressDialog(MemberManagerActivity.this);
            }

            // mPageNum is also passed as an extra argument and comes back as args[0], so whether
            // the list is cleared depends on the page the request was sent for, not on mPageNum
            // when the reply arrives.
            NetWork.getInstance().sendRequest(new GetChatMembersRequest(chatId, mPageNum), new NetWorkCallback() {
                @Override
                public void success(final String responseString, Response response, final Object... args) {
                    // The reply may arrive after the user has left, and a finishing activity is
                    // not updated.
                    if (isFinishing()) return;

                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                // The dialog and spinner are closed before parsing, so they end
                                // even if the response turns out to be bad.
                                DialogUtil.getInstance().cancelProgressDialog();
                                mListView.onRefreshComplete();
                                ChatMembersResponse chatMembersResponse = new Gson().fromJson(responseString, ChatMembersResponse.class);
                                // Only code "1000" with non-null data counts as success; anything
                                // else shows the server's message and leaves the list unchanged.
                                if (TextUtils.equals("1000", chatMembersResponse.code) && chatMembersResponse.data != null) {
                                    if (((int) args[0]) == 1) {
                                        //刷新或重新加载
                                        list.clear();
                                    }

                                    // Advances even when the page is empty, so the next pull-up
                                    // asks for the following page.
                                    mPageNum++;

                                    if (chatMembersResponse.data.list.size() > 0) {
                                        list.addAll(chatMembersResponse.data.list);
                                    }

                                    adapter.notifyDataSetChanged();
                                    // For example, with a total of 45 and 20 members per page, the
                                    // list holds 20 after page 1, so pull-up is turned on; after
                                    // page 3 it holds 45, and only pull-down remains.
                                    if (chatMembersResponse.data.total > list.size()) {
                                        mListView.setMode(PullToRefreshBase.Mode.BOTH);
                                    } else {
                                        mListView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
                                    }
                                } else {
                                    //显示错误信息
                                    Toast.makeText(MemberManagerActivity.this, chatMembersResponse.message, Toast.LENGTH_SHORT).show();
                                }
                            } catch (Exception e) {
                                // Unparseable JSON or a null member list ends here and shows the
                                // server-exception toast.
                                e.printStackTrace();
                                Toast.makeText(MemberManagerActivity.this, R.string.base_toast_server_exception, Toast.LENGTH_SHORT).show();
                            }
                        }
                    });
                }

                @Override
                public void fail(int code, String error, Object... args) {
                    if (isFinishing()) return;

                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            DialogUtil.getInstance().cancelProgressDialog();
                            Toast.makeText(MemberManagerActivity.this, R.string.base_toast_request_fail, Toast.LENGTH_SHORT).show();
                            // Any request failure, including a later page, closes the screen after
                            // the toast.
                            finish();
                        }
                    });
                }
            }, mPageNum);
        } else {
            Toast.makeText(MemberManagerActivity.this, R.string.base_toast_check_network, Toast.LENGTH_SHORT).show();
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    mListView.onRefreshComplete();
                }
            });
        }
    }

    @Override
    protected void onDestroy() {
        MessageSubject.getInstance().removeObserver(this, IcolleagueProtocol.MSG.ManageChatMember_Response);
        MessageSubject.getInstance().removeObserver(this, IcolleagueProtocol.MSG.TransferChat_Response);
        // Clearing myHandler makes receive stop posting messages to a closing activity.
        myHandler = null;
        headerBarTvTitle = null;
        mListView = null;
        list = null;
        adapter = null;
        chatId = null;
        myHandler = null;
        super.onDestroy();
    }

    /**
     * Asks for confirmation; only the "转让" button starts transferTeam, and "考虑一下" just closes the
     * dialog.
     */
    private void showTransferDialog(final ChatMemberBean teamMember) {
        if (null == teamMember) {
            return;
        }
        String nickName = "";
        if (null != teamMember) {
            nickName = teamMember.nickname;
        }

        CustomDialog.Builder builer = new CustomDialog.Builder(this);
        builer.setMessageColor("#333333")
                .setMessage(getString(R.string.message_label_sure_transfer, nickName))
                .setNegativeButton("转让", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        transferTeam(teamMember);
                    }
                })
                .setPositiveButton("考虑一下", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });
        CustomDialog dialog = builer.create();
        dialog.show();
    }

    private void setManager(ChatMemberBean memberBean) {
        if (NetWorkUtil.isNetworkConnected(MemberManagerActivity.this)) {
            DialogUtil.getInstance().showProgressDialog(MemberManagerActivity.this);

            // Toggles the role: an admin is demoted and any other member is promoted; the result
            // comes back as a pushed response handled in MyHandler.
            if (memberBean.memberLevel == MemberLevel.ADMIN.getValue()) {
                MessageServiceUtil.setMemberLevel(chatId, memberBean.userId, IcolleagueProtocol.ManageChatMemberRequest.ManageChatMemberType.CancelAdmin);
            } else {
                MessageServiceUtil.setMemberLevel(chatId, memberBean.userId, IcolleagueProtocol.ManageChatMemberRequest.ManageChatMemberType.SetAdmin);
            }
        } else {
            Toast.makeText(MemberManagerActivity.this, R.string.base_toast_check_network, Toast.LENGTH_SHORT).show();
        }
    }

    private void transferTeam(ChatMemberBean memberBean) {
        if (NetWorkUtil.isNetworkConnected(MemberManagerActivity.this)) {
            DialogUtil.getInstance().showProgressDialog(MemberManagerActivity.this);
            // Saved before the request goes out, so the name is already set when the response
            // reaches the handler.
            transferMember = memberBean.nickname;
            MessageServiceUtil.tranChat(chatId, memberBean.userId);
        } else {
            Toast.makeText(MemberManagerActivity.this, R.string.base_toast_check_network, Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void receive(IcolleagueProtocol.Message msg) {
        // Each pushed message is wrapped and posted to the main-thread handler, and after
        // onDestroy messages are dropped.
        if (null != myHandler) {
            Message sendMsg = new Message();
            sendMsg.obj = msg;
            myHandler.sendMessage(sendMsg);
        }
    }
}
