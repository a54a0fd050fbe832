/*
 * Shows one list that merges three kinds of notices: app-store messages (AppMsgVo), working-circle
 * notices (WCNoticeMsgVo) and system messages (MessageUiVo) read from the local message database.
 * refreshData rebuilds mDataList from the two controllers and the database, sorts it with
 * MsgComparator, then asks MyHandler to toggle the empty layout and end the pull-to-refresh. Taps
 * on list items dispatch on the runtime type of the item. Depending on the type, a tap marks the
 * item read, navigates elsewhere or opens a dialog. Callbacks from the adapter route "more" to a
 * delete popup, and "operate" to approving or refusing a circle membership or to agreeing to a
 * group request. Badge and red-dot state is cleared both on refresh and when the activity is
 * destroyed.
 */
package com.velnevik.icolleague2.cmp.message.activity;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSONObject;
import com.google.gson.Gson;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.velnevik.icolleague2.AdapterOnItemOperate;
import com.velnevik.icolleague2.actionlog.util.ICActionLogUtil;
import com.velnevik.icolleague2.adapter.BaseMenuAdapter;
import com.velnevik.icolleague2.base.BaseActivity;
import com.velnevik.icolleague2.baseutil.DialogUtil;
import com.velnevik.icolleague2.cmp.message.adapter.NoticeMsgAdapter;
import com.velnevik.icolleague2.cmp.message.service.IMessageObserver;
import com.velnevik.icolleague2.cmp.message.service.bean.CommandType;
import com.velnevik.icolleague2.cmp.message.service.bean.MessageIndicationBean;
import com.velnevik.icolleague2.cmp.message.service.bean.MessageStatus;
import com.velnevik.icolleague2.cmp.message.service.core.MessageSubject;
import com.velnevik.icolleague2.cmp.message.service.sqlite3.MessageDBUtil;
import com.velnevik.icolleague2.cmp.message.service.util.MessageLocalUtil;
import com.velnevik.icolleague2.cmp.message.service.util.MessageServiceUtil;
import com.velnevik.icolleague2.cmp.message.service.vo.MessageUiVo;
import com.velnevik.icolleague2.message.R;
import com.velnevik.icolleague2.message.httpservice.request.ClearBadgeRequest;
import com.velnevik.icolleague2.message.httpservice.request.ReadMessageRequest;
import com.velnevik.icolleague2.message.httpservice.request.WCMemberVerifyRequest;
import com.velnevik.icolleague2.netty.protocol.IcolleagueProtocol;
import com.velnevik.icolleague2.utils.AppManagerUtil;
import com.velnevik.icolleague2.utils.CacheUtil;
import com.velnevik.icolleague2.utils.ConfigUtil;
import com.velnevik.icolleague2.utils.Constants;
import com.velnevik.icolleague2.utils.DisplayUtil;
import com.velnevik.icolleague2.utils.ICHttpClient;
import com.velnevik.icolleague2.utils.JQEncrypt;
import com.velnevik.icolleague2.utils.MD5Util;
import com.velnevik.icolleague2.utils.NetWorkUtil;
import com.velnevik.icolleague2.utils.cmp.appstore.AppMsgVo;
import com.velnevik.icolleague2.utils.cmp.workingcircle.WCNoticeMsgVo;
import com.velnevik.icolleague2.utils.context.ICContext;
import com.velnevik.icolleague2.utils.initdata.InitConfig;
import com.velnevik.icolleague2.utils.initdata.MoreMenuItemBean;
import com.velnevik.icolleague2.utils.net.NetWork;
import com.lanretia.https.callback.NetWorkCallback;
import com.velnevik.icolleague2.view.CustomDialog;
import com.velnevik.icolleague2.view.CustomListView;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import okhttp3.Response;

import pl.droidsonroids.gif.GifImageView;

public class NoticeMsgListActivity extends BaseActivity implements IMessageObserver {
    private PullToRefreshListView mListView;
    private NoticeMsgAdapter mAdapter;
    private MyHandler mHandler;
    private TextView mTitleTv;
    private TextView mRightTv;
    private RelativeLayout mEmptyLaout;
    private Set<Long> itemIds = new HashSet<Long>();
    /**
     * Holds all three item types in one list, so every reader checks instanceof before casting.
     * Positions passed around this class index into this list. Each change to it is followed by
     * notifyDataSetChanged on the adapter built from it in initData.
     */
    private List<Object> mDataList = new ArrayList<Object>();
    /**
     * Receives actions from NoticeMsgAdapter. For "more", the arguments are expected as [anchor
     * view, item, position]. For "operate", they are [WCNoticeMsgVo, Integer position] or
     * [MessageUiVo].
     */
    private AdapterOnItemOperate adapterOnItemOperate = new AdapterOnItemOperate() {
        @Override
        public void onItemOperate(int position) {

        }

        @Override
        public void onItemClick(String action, Object... objects) {
            if (!TextUtils.isEmpty(action)) {
                if (TextUtils.equals(action, "more")) {
                    // objects[2] is unboxed straight to int, so the adapter must pass a non-null
                    // Integer in that slot.
                    initPopuwindow((View) objects[0], objects[1], (int) objects[2]);
                } else if (TextUtils.equals(action, "operate")) {
                    if (objects[0] instanceof WCNoticeMsgVo) {
                        WCNoticeMsgVo wcNoticeMsgVo = (WCNoticeMsgVo) objects[0];
                        // The position is passed through so that verifyMember's callback can
                        // replace the same slot in mDataList.
                        applyInWC(wcNoticeMsgVo, (Integer) objects[1]);
                    } else if (objects[0] instanceof MessageUiVo) {
                        MessageUiVo messageUiVo = (MessageUiVo) objects[0];
                        onSystemNotificationDeal(messageUiVo);
                    }

                }

            }
        }
    };

    /**
     * Shows the notice title with two buttons. The negative button carries the agree label and
     * calls verifyMember with verify = 1. The positive button carries the refuse label and sends
     * verify = 0. Each choice is action-logged before the request is sent.
     */
    private void applyInWC(final WCNoticeMsgVo wcNoticeMsgVo, final int pos) {
        CustomDialog.Builder builder = new CustomDialog.Builder(this);
        builder.setMessage(wcNoticeMsgVo.title)
                .setLayoutId(R.layout.custom_wrap_content_dialog)
                .setMessageColor("#333333")
                .setNegativeButton(R.string.base_label_agree, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        ICActionLogUtil.getInstance().addActionLogBykey("wcNoticeListPageAction", "wcAddWcMemberAction");
                        verifyMember(wcNoticeMsgVo, pos, wcNoticeMsgVo.wcId, wcNoticeMsgVo.createBy, 1);
                        dialog.dismiss();

                    }
                })
                .setPositiveButton(R.string.base_label_refuse, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        ICActionLogUtil.getInstance().addActionLogBykey("wcNoticeListPageAction", "wcRefuseInAction");
                        verifyMember(wcNoticeMsgVo, pos, wcNoticeMsgVo.wcId, wcNoticeMsgVo.createBy, 0);
                        dialog.dismiss();

                    }
                })
                .create()
                .show();
    }

    /**
     * Does nothing but show a toast when offline. Otherwise it shows a progress dialog and sends
     * WCMemberVerifyRequest. The trailing varargs (position, wcId, createBy, verify, item) are
     * read back in the success callback as extras[0] to extras[4], in exactly this order.
     * Reordering either side breaks the casts.
     */
    private void verifyMember(WCNoticeMsgVo wcNoticeMsgVo, int position, long wcId, int createBy, int verify) {
        if (NetWorkUtil.isNetworkConnected(this)) {
            DialogUtil.getInstance().showProgressDialog(this);
            // Cancelling the progress dialog cancels in-flight requests to the member-verify URL.
            DialogUtil.getInstance().setOnCancelListener(new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface dialog) {
                    ICHttpClient.getInstance().cancelRequestByUrl(ConfigUtil.getInst().getContactDomain() + "api-workcicle/virifyWcMember-v1");
                }
            });
            NetWork.getInstance().sendRequest(new WCMemberVerifyRequest(wcId, createBy, verify), new NetWorkCallback() {
                @Override
                public void success(final String obj, Response response, final Object... extras) {
                    // Posted to the UI thread because the body dismisses the dialog, shows toasts
                    // and updates the adapter.
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            DialogUtil.getInstance().cancelProgressDialog();
                            JSONObject jsonObject = JSONObject.parseObject(obj);
                            if (jsonObject != null) {
                                // Both "1000" and "6027" count as success. Any other code falls
                                // through to a toast that shows the server's "message" field.
                                if (TextUtils.equals(jsonObject.getString("code"), "1000")
                                        || TextUtils.equals(jsonObject.getString("code"), "6027")) {
                                    if (extras != null && extras.length > 2) {
                                        // Casts follow the vararg order given at the call site.
                                        // For example, position 3, wcId 42L, createBy 7 and verify
                                        // 1 arrive as extras[0..3], and the WCNoticeMsgVo arrives
                                        // as extras[4].
                                        int pos = (int) extras[0];
                                        long wcId = (long) extras[1];
                                        int createBy = (int) extras[2];
                                        int verify = (int) extras[3];
                                        WCNoticeMsgVo wcNoticeMsgVo = (WCNoticeMsgVo) extras[4];
                                        //处理成功
                                        if (verify == 1)
                                            wcNoticeMsgVo.verify = 1;
                                        else
                                            wcNoticeMsgVo.verify = 2;
                                        // By this point the item's verify field is 1 when the user
                                        // agreed and 2 when they refused, so verify 0 keeps
                                        // meaning "pending". Writing it back at pos and notifying
                                        // redraws the row in its new state.
                                        mDataList.set(pos, wcNoticeMsgVo);
                                        mAdapter.notifyDataSetChanged();
                                        if (mHandler != null) {
                                            // After one second, MyHandler refreshes the
                                            // empty-layout visibility and ends the pull-to-refresh
                                            // (what == 1000).
                                            mHandler.sendEmptyMessageDelayed(1000, 1000);
                                        }
                                        if (ICContext.getInstance().getWCController() != null) {
                                            // Forwards the circle id, the creator and the new
                                            // verify state to the working-circle controller, all
                                            // as strings.
                                            ICContext.getInstance().getWCController().wcAuthorizationMsg(wcId + "", createBy + "", wcNoticeMsgVo.verify + "");
                                        }
                                    }
                                } else {
                                    Toast.makeText(NoticeMsgListActivity.this, jsonObject.getString("message"), Toast.LENGTH_SHORT).show();
                                }
                            }
                        }
                    });
                }

                @Override
                public void fail(int reqeustCode, String msg, Object... extras) {
                    //处理失败
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // On failure only the progress dialog is dismissed. No toast is shown
                            // and the item stays unchanged.
                            DialogUtil.getInstance().cancelProgressDialog();
                        }
                    });
                }
            }, position, wcId, createBy, verify, wcNoticeMsgVo);
        } else {
            Toast.makeText(NoticeMsgListActivity.this, R.string.base_toast_check_network, Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * 同意未处理的系统通知请求
     *
     * @param messageUiVo
     */
    private void onSystemNotificationDeal(MessageUiVo messageUiVo) {
        // Acts only on a system message whose status is still NONE. It parses the message content
        // into a MessageIndicationBean and calls agreeInGroup with the bean's id, with a progress
        // dialog showing. Empty content makes getMessageIndicationBean return null. The exception
        // this raises is caught and printed, so no request is sent.
        if (!NetWorkUtil.isNetworkConnected(this)) {
            Toast.makeText(this, R.string.base_toast_check_network, Toast.LENGTH_SHORT).show();
            return;
        }
        try {
            if (MessageStatus.NONE.getValue() == messageUiVo.getMessageStatus()) {
                MessageIndicationBean messageIndicationBean = getMessageIndicationBean(messageUiVo);
                String messageid = messageIndicationBean.getId();
                if (!TextUtils.isEmpty(messageid)) {
                    DialogUtil.getInstance().showProgressDialog(this);
                    MessageServiceUtil.agreeInGroup(messageid);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns null for empty content. Otherwise Gson maps the JSON content onto
     * MessageIndicationBean, and Gson throws on malformed JSON, so callers wrap this in try/catch.
     */
    private MessageIndicationBean getMessageIndicationBean(MessageUiVo messageUiVo) {
        String content = messageUiVo.getContent();
        if (TextUtils.isEmpty(content)) {
            return null;
        }
        Gson gson = new Gson();
        return gson.fromJson(content, MessageIndicationBean.class);
    }

    /**
     * 展示系统消息的处理情况
     *
     * @param messageUiVo
     */
    private void showMessageDealDetail(MessageUiVo messageUiVo) {
        // Starts from the raw content and replaces it with the parsed bean's disp text when
        // content is non-empty. If parsing throws, the raw content is still what the dialog shows.
        String disp = messageUiVo.getContent();
        try {
            if (!TextUtils.isEmpty(disp)) {
                disp = "" + getMessageIndicationBean(messageUiVo).getDisp();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        CustomDialog.Builder builder = new CustomDialog.Builder(this);
        builder.setMessageColor("#333333")
                .setLayoutId(R.layout.custom_wrap_content_dialog)
                .setMessage(disp)
                .setPositiveButton("好的，我知道了", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });
        builder.create().show();
    }

    /**
     * Shows arbitrary text in the shared dialog layout, with a single dismiss button.
     */
    private void showDetailMsg(String body) {
        CustomDialog.Builder builder = new CustomDialog.Builder(this);
        builder.setMessageColor("#333333")
                .setMessage(body)
                .setLayoutId(R.layout.custom_wrap_content_dialog)
                .setPositiveButton("好的，我知道了", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });
        builder.create().show();
    }

    /**
     * 清空消息气泡
     */
    private void clearSysMessageBadgeNum() {
        // The local clear returns how many badges it reset. Only a positive count sends a read
        // indication, with an empty id and the SetChatInterActiveRead type, so an already clear
        // state causes no network call. The working-circle read state and the app-message red dot
        // are reset every time.
        if (MessageLocalUtil.getmInstance().clearSysMessageBadgeNum() > 0) {
            MessageServiceUtil.requestSetReadIndication("",
                    IcolleagueProtocol.MessageRecord.Type.SetChatInterActiveRead);
        }
        //刷新工作圈的已读状态
        if (ICContext.getInstance().getWCController() != null) {
            ICContext.getInstance().getWCController().updateReadState();
        }
        //系统消息小红点
        CacheUtil.getInstance().setAppMsgChatRoomRedDot(false);
    }

    /**
     * Order matters here. findView must run before initData, which uses the views. initData
     * creates the adapter before refreshData notifies it. mHandler is created last, so the
     * refreshData call made here skips the delayed handler message.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_notice_msg_list);
        // Registers this activity for message indications and interactive responses from the
        // shared MessageSubject.
        MessageSubject.getInstance().addObserver(this, IcolleagueProtocol.MSG.Message_Indication);
        MessageSubject.getInstance().addObserver(this, IcolleagueProtocol.MSG.InterActive_Response);
        findView();
        showBackButton();
        initData();
        refreshData();
        mHandler = new MyHandler(this);

    }

    /**
     * Looks up the header, the empty layout, the pull-to-refresh list, and the GIF icon with its
     * info text. The last two are stored in fields declared just below.
     */
    private void findView() {
        mTitleTv = (TextView) findViewById(R.id.header_bar_tv_title);
        mRightTv = (TextView) findViewById(R.id.header_bar_tv_more);
        mEmptyLaout = (RelativeLayout) findViewById(R.id.emptey_layout);
        mListView = (PullToRefreshListView) findViewById(R.id.listview);
        gifImageView = (GifImageView) findViewById(R.id.gifView);
        mServieTv = (TextView) findViewById(R.id.app_msg_notice_tv);
    }

    /**
     * Tapping the animated icon toggles the info text shown by mServieTv, and any scroll-state
     * change hides it again.
     */
    private GifImageView gifImageView;
    private TextView mServieTv;

    private void initData() {
        // Runs only when the EMM_OPEN meta-data flag is false and the EMM app-store controller
        // exists. In that case the controller updates its database for this context.
        if (!AppManagerUtil.getBooleanMetaDataByKey(this, "EMM_OPEN") && ICContext.getInstance().getEMMICAppStoreController() != null) {
            ICContext.getInstance().getEMMICAppStoreController().updateICDB(this);

        }
        // Sends a badge-clear request for the current user name on open. onDestroy sends the same
        // request again.
        NetWork.getInstance().sendRequest(new ClearBadgeRequest(CacheUtil.getInstance().getUserName(), ""));
        // The title comes from the launching Intent's "title" extra. When that extra is empty, the
        // InitConfig default is used instead.
        String title = getIntent().getStringExtra("title");
        if (TextUtils.isEmpty(title)) {
            mTitleTv.setText(InitConfig.getInstance().defaultAppMessage);
        } else {
            mTitleTv.setText(title);
        }
        gifImageView.setImageResource(R.drawable.chat_app_notice);
        gifImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mServieTv.getVisibility() == View.VISIBLE)
                    mServieTv.setVisibility(View.GONE);
                else
                    mServieTv.setVisibility(View.VISIBLE);
            }
        });
        mRightTv.setVisibility(View.VISIBLE);
        mRightTv.setText(R.string.base_menu_clear);
        mRightTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showWarnningDialog();
            }
        });
        mAdapter = new NoticeMsgAdapter(this, mDataList);
        mAdapter.setAdapterOnItemOperate(adapterOnItemOperate);
        mListView.setAdapter(mAdapter);
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // PullToRefreshListView puts its refresh header at position 0 of the wrapped
                // ListView, so list positions are one ahead of mDataList indices. For example,
                // tapping the first row gives position 1, which maps to index 0. A tap on the
                // footer maps past the end, and the resulting get exception is caught.
                position = position - 1;
                try {
                    Object obj = mDataList.get(position);
                    if (obj instanceof AppMsgVo) {
                        AppMsgVo appMsgVo = (AppMsgVo) obj;
                        openMsg(appMsgVo, position);

                    } else if (obj instanceof WCNoticeMsgVo) {
                        WCNoticeMsgVo wcNoticeMsgVo = (WCNoticeMsgVo) obj;
                        openWcMsg(wcNoticeMsgVo, position);
                    } else if (obj instanceof MessageUiVo) {
                        MessageUiVo messageUiVo = (MessageUiVo) obj;
                        // An unhandled system message of type INVIT, TRANSFER_CHAT or APPLY opens
                        // SysInfoDetailActivity with the whole object as an extra. A NOTIFY
                        // message shows the detail dialog, and other command types do nothing.
                        // Messages already handled always show the detail dialog.
                        if (messageUiVo.getMessageStatus() == MessageStatus.NONE.getValue()) {
                            if (messageUiVo.getCommandType() == CommandType.INVIT
                                    || messageUiVo.getCommandType() == CommandType.TRANSFER_CHAT
                                    || messageUiVo.getCommandType() == CommandType.APPLY) {
                                Intent intent = new Intent(NoticeMsgListActivity.this, SysInfoDetailActivity.class);
                                intent.putExtra("MessageUiVo", messageUiVo);
                                startActivity(intent);
                            } else if (messageUiVo.getCommandType() == CommandType.NOTIFY) {
                                showMessageDealDetail(messageUiVo);
                            }
                        } else {
                            showMessageDealDetail(messageUiVo);
                        }
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
        // The footer is added to the inner ListView and disabled. Dividers are removed, so row
        // spacing comes from the layouts.
        View footerView = LayoutInflater.from(this).inflate(R.layout.base_choice_footer_layout, null);
        footerView.setEnabled(false);
        mListView.getRefreshableView().addFooterView(footerView);
        mListView.getRefreshableView().setDividerHeight(0);
        mListView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);//只允许下拉刷新
        // Only pull-down is enabled, and it rebuilds the whole list through refreshData. The
        // pull-up callback is required by the interface but unused.
        mListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
            @Override
            public void onPullDownToRefresh(
                    PullToRefreshBase<ListView> refreshView) {
                refreshData();
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
            }

        });
        mListView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                mServieTv.setVisibility(View.GONE);
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

            }
        });
    }

    /**
     * 更新数据
     */
    private void refreshData() {
        // Rebuilds the list from scratch each time. App-store messages are appended first, then
        // working-circle notices, then system messages from the database. A source whose
        // controller is null, or whose result is empty or null, is skipped. The final order is
        // decided by the sort, not by this append order.
        mDataList.clear();
        if (ICContext.getInstance().getAppStoreController() != null) {
            List<AppMsgVo> appMsgVos = ICContext.getInstance().getAppStoreController().queryAllAppMsg();
            if (appMsgVos != null && appMsgVos.size() > 0) {
                mDataList.addAll(appMsgVos);
            }
        }
        if (ICContext.getInstance().getWCController() != null) {
            List<WCNoticeMsgVo> wcNoticeMsgVos = ICContext.getInstance().getWCController().queryWCNoticeMsgs();
            if (wcNoticeMsgVos != null && wcNoticeMsgVos.size() > 0) {
                mDataList.addAll(wcNoticeMsgVos);
            }
        }
        // The raw List type lets the database's system messages be added to the Object list
        // without a cast.
        List list = MessageDBUtil.getInstance().querySysMessageList();
        if (list != null && list.size() > 0) {
            mDataList.addAll(list);
        }
        if (mDataList.size() > 0) {
            Collections.sort(mDataList, new MsgComparator());
        }
        mAdapter.notifyDataSetChanged();
        // Does nothing on the first call from onCreate, because mHandler does not exist yet.
        if (mHandler != null)
            mHandler.sendEmptyMessageDelayed(1000, 1000);
        // Opening or refreshing the list counts as reading everything, so the badges are cleared
        // here.
        clearSysMessageBadgeNum();
    }

    /**
     * 打开详情
     *
     * @param appMsgVo
     */
    private void openMsg(final AppMsgVo appMsgVo, int position) {
        try {
            // The unread state is captured before setIsRead flips it. Otherwise the server read
            // request below would never be sent.
            boolean wasUnread = !appMsgVo.isRead();
            if (!appMsgVo.isRead()) {
                appMsgVo.setIsRead(true);
                mDataList.set(position, appMsgVo);
                mAdapter.notifyDataSetChanged();
                // The read flag is updated in memory first and then persisted through the
                // app-store controller, if one exists.
                if (ICContext.getInstance().getAppStoreController() != null) {
                    ICContext.getInstance().getAppStoreController().updateAppMsgReadStatus(appMsgVo.getMessageId(), true);
                }
            }
            if (wasUnread) {//只有未读消息才需要请求服务器
                NetWork.getInstance().sendRequest(new ReadMessageRequest(appMsgVo.getMessageId()));
            }
            // Records the action code of this page so that the H5 page opened next can report
            // where it came from.
            CacheUtil.getInstance().setICH5FromActionCode(ICActionLogUtil.getInstance().getActionCodeByKey("appstoreMessagePageAction"));
            if (ICContext.getInstance().getAppStoreController() != null) {
                // openPushMessage returning false means the controller did not open the message,
                // so its body is shown in a plain dialog instead. Without a controller, nothing
                // opens.
                if (!ICContext.getInstance().getAppStoreController().openPushMessage(this, appMsgVo)) {
                    showDetailMsg(appMsgVo.getBody());
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Marks the notice read locally (read 0 → 1), and tells the working-circle controller to
     * update status by the notice's date. It then branches on the notice's type string. Several
     * branches switch the main screen to the working-circle fragment through a local broadcast and
     * then leave this screen with onBackPressed.
     */
    private void openWcMsg(WCNoticeMsgVo wcNoticeMsgVo, int position) {
        try {
            if (wcNoticeMsgVo.read == 0) {
                wcNoticeMsgVo.read = 1;
                mDataList.set(position, wcNoticeMsgVo);
                mAdapter.notifyDataSetChanged();
            }
            if (ICContext.getInstance().getWCController() != null) {
                ICContext.getInstance().getWCController().updateWCMsgStatusByTime(wcNoticeMsgVo.date);
            }
            switch (wcNoticeMsgVo.type) {
                // When the notice has a URL, this branch opens it in the web-view plugin with mode
                // "4". If no intent can be built, it goes back instead. Without a URL it simply
                // goes back after the fragment switch.
                case "wcMainAction": {
                    Intent intent = new Intent();
                    intent.setAction(Constants.getSetCurrentFragmentAction(this));
                    intent.putExtra("fragmentId", "workingcircle_icolleague2");
                    LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
                    if (!TextUtils.isEmpty(wcNoticeMsgVo.url) && ICContext.getInstance().getAppStoreController() != null) {
                        Intent browserIntent = ICContext.getInstance().getAppStoreController().getWebViewPluginIntent(this, wcNoticeMsgVo.url, "", "", "4", "");
                        if (browserIntent != null) {
                            startActivity(browserIntent);
                            ICActionLogUtil.getInstance().addActionLogBykey("wcNoticeListPageAction", "wcJqBrowserAction");
                        } else {
                            onBackPressed();
                        }
                    } else {
                        ICActionLogUtil.getInstance().addActionLogBykey("wcNoticeListPageAction", "wcMainAction");
                        onBackPressed();
                    }
                }
                break;
                // Finishes any open ICBrowserActivity before launching the new browser intent.
                // Because onBackPressed runs unconditionally, this screen closes even when no URL
                // or intent was available.
                case "jqBrowserAction": {
                    if (!TextUtils.isEmpty(wcNoticeMsgVo.url) && ICContext.getInstance().getAppStoreController() != null) {
                        ConfigUtil.getInst().finishActivityByName("ICBrowserActivity");
                        Intent browserIntent = ICContext.getInstance().getAppStoreController().getWebViewPluginIntent(this, wcNoticeMsgVo.url, "", "", "4", "");
                        if (browserIntent != null) {
                            ICActionLogUtil.getInstance().addActionLogBykey("wcNoticeListPageAction", "wcJqBrowserAction");
                            startActivity(browserIntent);
                        }
                    }
                    onBackPressed();
                }
                break;
                // Stores the circle id, the circle name and a refresh flag in the
                // "iColleague2_cache.jq" preferences. The keys are MD5 hashes of JQEncrypt output,
                // so a reader must derive the keys the same way. commit writes synchronously, so
                // the values are saved before the broadcast and the back navigation.
                case "addWcMember": {
                    ICActionLogUtil.getInstance().addActionLogBykey("wcNoticeListPageAction", "wcMainAction");
                    SharedPreferences sp = getSharedPreferences("iColleague2_cache.jq", Context.MODE_PRIVATE);
                    String identity = MD5Util.MD5(JQEncrypt.encrypt("wc_Id"));
                    sp.edit().putInt(identity, wcNoticeMsgVo.wcId).commit();
                    identity = MD5Util.MD5(JQEncrypt.encrypt("wc_name"));
                    sp.edit().putString(identity, wcNoticeMsgVo.wcName).commit();
                    identity = MD5Util.MD5(JQEncrypt.encrypt("wc_main_data_need_refresh"));
                    sp.edit().putBoolean(identity, true).commit();

                    Intent intent = new Intent();
                    intent.setAction(Constants.getSetCurrentFragmentAction(this));
                    intent.putExtra("fragmentId", "workingcircle_icolleague2");
                    LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
                    onBackPressed();
                }
                break;
                case "inviteWcMember": {
                    // A pending invitation (verify 0) reopens the agree/refuse dialog. An
                    // invitation already handled only shows its content.
                    if (wcNoticeMsgVo.verify == 0) {
                        applyInWC(wcNoticeMsgVo, position);
                    } else {
                        showDetailMsg(wcNoticeMsgVo.content);
                    }
                }
                break;
                default: {
                    // Notices with a positive msgId open the detail screen through an implicit
                    // action built from the package name. Otherwise the app falls back to the
                    // working-circle fragment and leaves this screen.
                    if (wcNoticeMsgVo.msgId > 0) {
                        ICActionLogUtil.getInstance().addActionLogBykey("wcNoticeListPageAction", "wcMsgDetailAction");
                        Intent intent = new Intent();
                        intent.setAction(getPackageName() + ".action.WC_MSG_DETAIL_ACTION");
                        intent.putExtra("msgId", wcNoticeMsgVo.msgId);
                        startActivity(intent);
                    } else {
                        Intent intent = new Intent();
                        intent.setAction(Constants.getSetCurrentFragmentAction(this));
                        intent.putExtra("fragmentId", "workingcircle_icolleague2");
                        LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
                        onBackPressed();
                    }
                }
                break;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 清空弹框
     */
    private void showWarnningDialog() {
        // The negative button carries the clear label. It empties the app-store, working-circle
        // and system-message stores (each controller only if present), then empties the in-memory
        // list. The positive button only dismisses. Any exception is printed, and the dialog is
        // still dismissed.
        new CustomDialog.Builder(this)
                .setLayoutId(R.layout.custom_wrap_content_dialog)
                .setMessage("清空消息列表？").setGravity(Gravity.CENTER)
                .setNegativeButton(R.string.base_menu_clear, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        try {
                            if (ICContext.getInstance().getAppStoreController() != null) {
                                ICContext.getInstance().getAppStoreController().clearAppMsg();
                            }
                            if (ICContext.getInstance().getWCController() != null) {
                                ICContext.getInstance().getWCController().clearWCMsg();
                            }
                            MessageDBUtil.getInstance().delSysMessageList();
                            mDataList.clear();
                            mAdapter.notifyDataSetChanged();
                            if (mHandler != null)
                                mHandler.sendEmptyMessageDelayed(1000, 1000);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        dialog.dismiss();
                    }
                })
                .setPositiveButton(R.string.base_label_nagative, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                }).create().show();
    }

    /**
     * Builds a 128dp-wide popup menu with a single "delete" entry and anchors it to the row's
     * "more" view. Deleting removes the item from the store matching its type and then removes
     * index position from mDataList. The caller's position must therefore be the item's index in
     * that list.
     */
    public void initPopuwindow(View view, Object object, int position) {
        LayoutInflater menuInflater = LayoutInflater.from(NoticeMsgListActivity.this);
        View menuView = menuInflater.inflate(R.layout.base_menu_layout, null);
        final PopupWindow mPopupWindow = new PopupWindow(menuView, DisplayUtil.dip2px(NoticeMsgListActivity.this, 128), ViewGroup.LayoutParams.WRAP_CONTENT);
        final List<MoreMenuItemBean> moreMenuItemBeans = new ArrayList<>();
        MoreMenuItemBean messageBean = new MoreMenuItemBean();
        messageBean.id = "delete";
        messageBean.iconIdName = "base_delete_icon";
        messageBean.textColor = "#333333";
        messageBean.name = NoticeMsgListActivity.this.getString(R.string.base_menu_bottom_delete);
        moreMenuItemBeans.add(messageBean);
        CustomListView listView = (CustomListView) menuView.findViewById(R.id.listview);
        listView.setAdapter(new BaseMenuAdapter(NoticeMsgListActivity.this, moreMenuItemBeans));
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int pos, long id) {
                try {
                    MoreMenuItemBean moreMenuItemBean = moreMenuItemBeans.get(pos);
                    switch (moreMenuItemBean.id) {
                        case "delete": {
                            if (object instanceof AppMsgVo) {
                                AppMsgVo appMsgVo = (AppMsgVo) object;
                                // These deletes call the controllers without null checks. If a
                                // controller is null, the exception is caught below and the list
                                // is left unchanged.
                                ICContext.getInstance().getAppStoreController().deleteAppMsg(appMsgVo.getMessageId());
                            } else if (object instanceof WCNoticeMsgVo) {
                                WCNoticeMsgVo wcNoticeMsgVo = (WCNoticeMsgVo) object;
                                ICContext.getInstance().getWCController().deleteWCMsg(wcNoticeMsgVo.messageId);
                            } else if (object instanceof MessageUiVo) {
                                MessageUiVo messageUiVo = (MessageUiVo) object;
                                ArrayList<String> messaegIds = new ArrayList<>();
                                messaegIds.add(messageUiVo.getMessageId());
                                MessageDBUtil.getInstance().deleteMessages(messaegIds);
                            }
                            mDataList.remove(position);
                            mAdapter.notifyDataSetChanged();
                            if (mHandler != null)
                                mHandler.sendEmptyMessageDelayed(1000, 1000);
                            break;
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // The popup is dismissed after every menu tap, whether or not the delete
                // succeeded.
                mPopupWindow.dismiss();
            }
        });
        listView.setVisibility(View.VISIBLE);
        mPopupWindow.setBackgroundDrawable(getResources().getDrawable(
                R.color.transparent));//必须为popuWindow设置背景色，否则无法触发popuWindow外区域
        mPopupWindow.setAnimationStyle(R.style.popwin_anim_down_style);//设置popuWindow出场动画
        // The popup is made focusable and outside-touchable so that a tap outside closes it. It is
        // shown 100dp left of and 8dp above the anchor's bottom edge.
        mPopupWindow.setInputMethodMode(PopupWindow.INPUT_METHOD_NEEDED);

        // 设置允许在外点击消失
        mPopupWindow.setOutsideTouchable(true);
        mPopupWindow.setFocusable(true);
        mPopupWindow.showAsDropDown(view, -DisplayUtil.dip2px(NoticeMsgListActivity.this, 100), -DisplayUtil.dip2px(NoticeMsgListActivity.this, 8));
    }

    /**
     * Clears the red dot, the APP_MESSAGE chat-room badge and the local system badges, refreshes
     * the message list and repeats the server badge clear. Setting mHandler to null stops later
     * code here from posting, while messages already queued are guarded by MyHandler's weak
     * reference.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();

        //系统消息小红点
        CacheUtil.getInstance().setAppMsgChatRoomRedDot(false);

        //消息未读气泡数量
        if (ICContext.getInstance().getMessageController() != null) {
            ICContext.getInstance().getMessageController().clearChatRoomBadgeNum("APP_MESSAGE");
            ICContext.getInstance().getMessageController().refreshMessageList();
        }
        mHandler = null;
        clearSysMessageBadgeNum();
        NetWork.getInstance().sendRequest(new ClearBadgeRequest(CacheUtil.getInstance().getUserName(), ""));
    }

    /**
     * 比较器
     */
    public class MsgComparator implements Comparator<Object> {
        /**
         * Orders items newest first, with unread items above read ones. An unread item's date is
         * raised by the current time. For example, with now = 1,000,000, an unread item dated 100
         * gets the key 1,000,100 and sorts above a read item dated 200. Two unread items get the
         * same boost, so they keep newest-first order. An object of any other type gets key 0 and
         * sorts last.
         */
        @Override
        public int compare(Object lhs, Object rhs) {
            long lhsDate = 0;
            boolean lhsIsFirst = false;
            long rhsDate = 0;
            boolean rhsIsFirst = false;
            if (lhs instanceof WCNoticeMsgVo) {
                WCNoticeMsgVo lhsWcNoticeMsgVo = (WCNoticeMsgVo) lhs;
                lhsDate = lhsWcNoticeMsgVo.date;
                if (lhsWcNoticeMsgVo.read == 0)
                    lhsIsFirst = true;
                else {
                    lhsIsFirst = false;
                }
            } else if (lhs instanceof AppMsgVo) {
                AppMsgVo lhsAppMsgVo = (AppMsgVo) lhs;
                lhsDate = lhsAppMsgVo.getSendTime();
                lhsIsFirst = !lhsAppMsgVo.isRead();
            } else if (lhs instanceof MessageUiVo) {
                MessageUiVo lhsMsgVo = (MessageUiVo) lhs;
                lhsDate = lhsMsgVo.getSendTime();
                lhsIsFirst = !lhsMsgVo.isRead();
            }

            if (rhs instanceof WCNoticeMsgVo) {
                WCNoticeMsgVo lhsWcNoticeMsgVo = (WCNoticeMsgVo) rhs;
                rhsDate = lhsWcNoticeMsgVo.date;
                if (lhsWcNoticeMsgVo.read == 0)
                    rhsIsFirst = true;
                else {
                    rhsIsFirst = false;
                }
            } else if (rhs instanceof AppMsgVo) {
                AppMsgVo rhsAppMsgVo = (AppMsgVo) rhs;
                rhsDate = rhsAppMsgVo.getSendTime();
                rhsIsFirst = !rhsAppMsgVo.isRead();
            } else if (rhs instanceof MessageUiVo) {
                MessageUiVo rhsMsgVo = (MessageUiVo) rhs;
                rhsDate = rhsMsgVo.getSendTime();
                rhsIsFirst = !rhsMsgVo.isRead();
            }
            long currentNum = System.currentTimeMillis();
            if (lhsIsFirst)
                lhsDate = currentNum + lhsDate;
            if (rhsIsFirst)
                rhsDate = currentNum + rhsDate;
            // A positive difference means lhs is newer or boosted, so -1 puts it earlier. This
            // produces the descending order.
            long difference = lhsDate - rhsDate;
            if (difference == 0)
                return 0;
            else if (difference > 0) {
                return -1;
            } else {
                return 1;
            }
        }
    }

    /**
     * Static, and holds the activity only weakly, so a queued message does not keep a destroyed
     * activity alive. It is created in onCreate with the no-argument constructor, so it runs on
     * the main looper.
     */
    public static class MyHandler extends Handler {
        private final WeakReference<NoticeMsgListActivity> mActivity;

        public MyHandler(NoticeMsgListActivity activity) {
            mActivity = new WeakReference<NoticeMsgListActivity>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (mActivity.get() == null) {
                return;
            }
            // On any message, it shows the empty layout only when mDataList is empty and redraws
            // the adapter. A message with what == 1000 also ends the pull-to-refresh animation.
            if (mActivity.get().mDataList.size() > 0) {
                mActivity.get().mEmptyLaout.setVisibility(View.GONE);
            } else {
                mActivity.get().mEmptyLaout.setVisibility(View.VISIBLE);
            }
            mActivity.get().mAdapter.notifyDataSetChanged();
            try {
                if (msg.what == 1000) {//handmark的ListView完成刷新
                    if (mActivity.get().mListView != null)
                        mActivity.get().mListView.onRefreshComplete();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void receive(IcolleagueProtocol.Message message) {

    }
}
