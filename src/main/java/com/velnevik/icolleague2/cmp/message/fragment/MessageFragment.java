package com.velnevik.icolleague2.cmp.message.fragment;

import android.content.BroadcastReceiver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.baoyz.swipemenulistview.SwipeMenu;
import com.baoyz.swipemenulistview.SwipeMenuCreator;
import com.baoyz.swipemenulistview.SwipeMenuItem;
import com.baoyz.swipemenulistview.interfaces.IXListViewListener;
import com.baoyz.swipemenulistview.interfaces.OnMenuItemClickListener;
import com.baoyz.swipemenulistview.pulltorefresh.PullToRefreshSwipeMenuListView;
import com.google.gson.Gson;
import com.velnevik.base.xmasnet.XmasRequest;
import com.velnevik.icolleague2.actionlog.util.ICActionLogUtil;
import com.velnevik.icolleague2.base.BaseFragment;
import com.velnevik.icolleague2.baseutil.ICViewUtil;
import com.velnevik.icolleague2.cmp.message.activity.ChatActivity;
import com.velnevik.icolleague2.cmp.message.activity.NoticeMsgListActivity;
import com.velnevik.icolleague2.cmp.message.activity.SearchActivity;
import com.velnevik.icolleague2.cmp.message.activity.SysInfoListActivity;
import com.velnevik.icolleague2.cmp.message.adapter.MessageAdapter;
import com.velnevik.icolleague2.cmp.message.service.IMessageObserver;
import com.velnevik.icolleague2.cmp.message.service.bean.MessageBean;
import com.velnevik.icolleague2.cmp.message.service.bean.ThirdPartyMessageBean;
import com.velnevik.icolleague2.cmp.message.service.core.MessageSubject;
import com.velnevik.icolleague2.cmp.message.service.sqlite3.ChatDBUtil;
import com.velnevik.icolleague2.cmp.message.service.sqlite3.MessageDBUtil;
import com.velnevik.icolleague2.cmp.message.service.util.MessageLocalUtil;
import com.velnevik.icolleague2.cmp.message.service.util.MessageServiceUtil;
import com.velnevik.icolleague2.cmp.message.service.vo.ChatRoomUiVo;
import com.velnevik.icolleague2.cmp.message.util.ChatRoomUiDataTask;
import com.velnevik.icolleague2.cmp.message.view.MessageMainPopuwindow;
import com.velnevik.icolleague2.cmp.message.view.TopLayoutView;
import com.velnevik.icolleague2.imservice.JQIMMessageService;
import com.velnevik.icolleague2.imservice.util.JQIMClient;
import com.velnevik.icolleague2.message.R;
import com.velnevik.icolleague2.message.httpservice.request.TopListRequest;
import com.velnevik.icolleague2.netty.protocol.IcolleagueProtocol;
import com.velnevik.icolleague2.utils.AppManagerUtil;
import com.velnevik.icolleague2.utils.CacheUtil;
import com.velnevik.icolleague2.utils.ConfigUtil;
import com.velnevik.icolleague2.utils.Constants;
import com.velnevik.icolleague2.utils.DisplayUtil;
import com.velnevik.icolleague2.utils.ICHttpClient;
import com.velnevik.icolleague2.utils.JQEncrypt;
import com.velnevik.icolleague2.utils.NetWorkUtil;
import com.velnevik.icolleague2.utils.cmp.message.ChatType;
import com.velnevik.icolleague2.utils.cmp.message.LogoutType;
import com.velnevik.icolleague2.utils.context.ICContext;
import com.velnevik.icolleague2.utils.initdata.InitConfig;
import com.velnevik.icolleague2.utils.initdata.MoreMenuItemBean;
import com.velnevik.icolleague2.utils.initdata.ParseXmlFile;
import com.velnevik.icolleague2.utils.log.LogUtil;
import com.velnevik.icolleague2.utils.net.GetSsoRequst;
import com.velnevik.icolleague2.utils.net.NetSubject;
import com.velnevik.icolleague2.utils.net.NetWork;
import com.lanretia.https.callback.NetWorkCallback;
import com.velnevik.icolleague2.utils.net.SsoCallback;

import java.io.IOException;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

import pl.droidsonroids.gif.GifImageView;

public class MessageFragment extends BaseFragment implements IMessageObserver {

    private static final int REFRESH_VIEW = 9091;
    private static final int REFRESH_VIEW2 = 9092;
    private static final int RECEIVE_MSG = 9099;
    private final int XMAS_HTTP_REQUEST = 112;
    private final int ACTIVITY_REQUEST = 113;
    private View mRootView;

    private TopLayoutView mTopLayout;// 顶部的layout视图
    private TextView mRightTv;// 右边按钮
    private TextView netSetTv;// 无网络提示
    private TextView searchTv;//搜索

    // ListView
    private PullToRefreshSwipeMenuListView messageListView;
    private TextView mEmptyTv;

    private MyHandler mHandler;
    private UpdateChatListReceiver updateChatListReceiver;
    private List<ChatRoomUiVo> chatRoomList = new ArrayList<ChatRoomUiVo>();
    private MessageAdapter messageAdapter;
    private boolean needRefresh = true;

    //广告视图
    private LinearLayout mAdvertisingLayout;
    private GifImageView mAdvertisingIv;
    private ImageView mAdvertisingCloseIv;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mHandler = new MyHandler(this);
        updateChatListReceiver = new UpdateChatListReceiver(this);

        try {
            IntentFilter filter = new IntentFilter();
            filter.addAction(Constants.getUpdateChatlistReceiverAction(getActivity()));
            LocalBroadcastManager.getInstance(getActivity()).registerReceiver(updateChatListReceiver, filter);
        } catch (Exception e) {
            e.printStackTrace();
        }

        Log.i("info", "fragment MessageFragment onCreate isShow = " + getUserVisibleHint());
    }


    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_message, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initView(view);
        initData();
        initListeners();
        getTopList(false);
        MessageSubject.getInstance().addObserver(this, IcolleagueProtocol.MSG.Message_Indication);
        MessageSubject.getInstance().addObserver(this, IcolleagueProtocol.MSG.ModifyChat_Response);

    }

    private void initView(View view) {
        iniHeadView(view);
        mRootView = view.findViewById(R.id.message_main_root_view);
        mAdvertisingLayout = view.findViewById(R.id.advertisingLayout);
        mAdvertisingIv = view.findViewById(R.id.advertisingIv);
        mAdvertisingCloseIv = view.findViewById(R.id.advertisingCloseIv);

        // 聊天消息列表
        messageListView = view.findViewById(R.id.fragment_message_swipe_listview);
        netSetTv = view.findViewById(R.id.fragement_message_txt_netset);
        searchTv = view.findViewById(R.id.search_tv);
        mEmptyTv = view.findViewById(R.id.empty_tv);

        if (!TextUtils.isEmpty(InitConfig.getInstance().topDataUrl)) {
            View headerView = LayoutInflater.from(getActivity()).inflate(R.layout.fragment_message_header_view, null);
            mTopLayout = headerView.findViewById(R.id.topItemLayout);
            messageListView.addHeaderView(headerView);
            mEmptyTv.setVisibility(View.GONE);
        } else {
            mEmptyTv.setVisibility(View.VISIBLE);
        }

    }

    private void iniHeadView(View view) {
        TextView titleTv = (TextView) view.findViewById(R.id.header_bar_tv_title);
        ImageView leftLogoIv = (ImageView) view.findViewById(R.id.header_bar_left_logo);
        try {
            String title = getArguments().getString("title");
            if (TextUtils.isEmpty(title)) {
                title = getString(R.string.message_title_main);
            }
            String leftLogoIcon = getArguments().getString("leftLogoIcon");
            int iconId = 0;
            try {
                String packgeName = getContext().getPackageName();
                iconId = getContext().getResources().getIdentifier(packgeName + ":drawable/" + leftLogoIcon, null, null);
            } catch (Exception e) {
                // ignore this exception.
            }

            if (iconId > 0) {
                titleTv.setVisibility(View.GONE);
                leftLogoIv.setVisibility(View.VISIBLE);
                leftLogoIv.setImageResource(iconId);
            } else {
                leftLogoIv.setVisibility(View.GONE);
                titleTv.setVisibility(View.VISIBLE);
                titleTv.setText(title);
            }
        } catch (Exception e) {
            titleTv.setText(R.string.message_title_main);
        }
        if (hasBack) {
            TextView backTv = view.findViewById(R.id.header_bar_tv_back);
            backTv.setVisibility(View.VISIBLE);
            RelativeLayout titleLayout = view.findViewById(R.id.header_bar_title_layout);
            RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) titleLayout.getLayoutParams();
            layoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);
            titleLayout.setLayoutParams(layoutParams);
            backTv.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    getActivity().finish();
                }
            });
        } else if (!TextUtils.equals(getArguments().getString("position"), "left")) { // 默认居中
            RelativeLayout titleLayout = view.findViewById(R.id.header_bar_title_layout);
            RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) titleLayout.getLayoutParams();
            layoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);
            titleLayout.setLayoutParams(layoutParams);
        }

        mRightTv = (TextView) view.findViewById(R.id.header_bar_tv_more);
        ParseXmlFile parseXmlFile = new ParseXmlFile();
        List<MoreMenuItemBean> item = parseXmlFile.parseChatMoreMenuXml(getActivity());
        if (item != null && item.size() > 0) {
            mRightTv.setBackgroundResource(R.drawable.chat_main_menu_selector);
            mRightTv.setVisibility(View.VISIBLE);
            mRightTv.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    showMessageMainMenu();
                }
            });
        }
    }

    /**
     * 显示首页右上角菜单项.
     */
    private void showMessageMainMenu() {
        new MessageMainPopuwindow(getActivity()).show(mRightTv);
    }


    private void initData() {
        if (mTopLayout != null) {
            mTopLayout.initLayoutView();
        }

        messageAdapter = new MessageAdapter(getActivity(), chatRoomList);
        messageListView.setAdapter(messageAdapter);
        messageListView.setXListViewListener(new IXListViewListener() {
            @Override
            public void onRefresh() {
                // 获取服务端的全部会话数据
                if (CacheUtil.getInstance().isLogin()) {
                    getTopList(false);
                    loadChatListData();
                } else {
                    JQIMClient.getService(JQIMMessageService.class).synSysMessage();
                }

                if (mHandler != null) {
                    mHandler.sendEmptyMessageDelayed(2000, 2000);
                }

            }

            @Override
            public void onLoadMore() {
                return;
            }
        });

        messageListView.setPullRefreshEnable(true);
        messageListView.setPullLoadEnable(false);

        loadChatListData();
        initSwipeMenu();
        NetSubject.getInstance().addObserver(netSetTv);
    }

    private void initListeners() {

        mAdvertisingCloseIv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mAdvertisingLayout.setVisibility(View.GONE);
                mAdvertisingLayout = null;
            }
        });
        //广告添加点击事件
        mAdvertisingIv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String currAdvUrl = CacheUtil.getInstance().getAppData("ic_advertising_url");
                if (!TextUtils.isEmpty(currAdvUrl) && ICContext.getInstance().getAppStoreController() != null) {
                    Intent localIntent = ICContext.getInstance().getAppStoreController().getWebViewPluginIntent(getActivity(), currAdvUrl, "", "", "4", "");
                    startActivity(localIntent);
                }
            }
        });

        messageListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                try {
                    int chatPosition = 0;
                    if (mTopLayout == null) {
                        chatPosition = i - 1;
                    } else {
                        chatPosition = i - 2;
                    }
                    ChatRoomUiVo chatRoom = (ChatRoomUiVo) messageAdapter.getItem(chatPosition);
                    if (chatRoom.getChatType().getVlaue() == ChatType.EMM_MSG.getVlaue()) {
                        Intent intent = new Intent();
                        intent.setAction(getContext().getPackageName() + ".action.EMM_MESSAGE_MAIN_ACTION");
                        intent.putExtra("title", chatRoom.getTitle());
                        startActivityForResult(intent, ACTIVITY_REQUEST);
                    } else if (chatRoom.getChatType().getVlaue() == ChatType.THIRT_ALL.getVlaue()) {
                        Intent intent = new Intent(getActivity(), NoticeMsgListActivity.class);
                        startActivityForResult(intent, ACTIVITY_REQUEST);
                    } else if (chatRoom.getChatType().getVlaue() == ChatType.SYS.getVlaue()) {
                        Intent intent = new Intent(getActivity(), SysInfoListActivity.class);
                        startActivityForResult(intent, ACTIVITY_REQUEST);
                    } else if (chatRoom.getChatType().getVlaue() == ChatType.APP.getVlaue()) {
                        CacheUtil.getInstance().setAppMsgChatRoomRedDot(false);
                        Intent intent = new Intent();
                        intent.setAction(getActivity().getPackageName() + ".action.APP_MSG_LIST_ACTION");
                        startActivityForResult(intent, ACTIVITY_REQUEST);
                    } else if (chatRoom.getChatType().getVlaue() == ChatType.WC.getVlaue()) {
                        if (ICContext.getInstance().getWCController() != null) {
                            MessageLocalUtil.getmInstance().clearChatRoomBadgeNum("wc");
                            Intent intent = new Intent();
                            intent.setAction(getActivity().getPackageName() + ".action.WC_NOTICE_LIST_ACTION");
                            startActivityForResult(intent, ACTIVITY_REQUEST);
                        }
                    } else if (chatRoom.getChatType().getVlaue() == ChatType.THIRT_BIZ.getVlaue()) {
                        if (ICContext.getInstance().getIcBizMessageController() != null) {
                            MessageLocalUtil.getmInstance().clearChatRoomBadgeNum("BIZ_NOTIFY");
                            Intent bizIntent = ICContext.getInstance().getIcBizMessageController().getBizMessageListIntent(getActivity());
                            startActivityForResult(bizIntent, ACTIVITY_REQUEST);
                        }
                    } else if (chatRoom.getChatType().getVlaue() == ChatType.TOP.getVlaue()) {
                        if (TextUtils.equals(chatRoom.getOpenType(), "open-browser")) {
                            CacheUtil.getInstance().setICH5FromActionCode(ICActionLogUtil.getInstance().getActionCodeByKey("chatMainPageAction"));
                            String openUrl = chatRoom.getOpenUrl();
                            if (!TextUtils.isEmpty(openUrl) && !openUrl.startsWith("http")) {
                                openUrl = ConfigUtil.getInst().getContactDomain() + openUrl;
                            }
                            if (AppManagerUtil.getBooleanMetaDataByKey(getActivity(), "EMM_OPEN")) {
                                if (ICContext.getInstance().getEMMICAppStoreController() != null) {
                                    ICContext.getInstance().getEMMICAppStoreController().openEMMBrowserActivity(getActivity(), openUrl, chatRoom.getAppcode(), chatRoom.getTitle());
                                }
                            } else {
                                if (ICContext.getInstance().getAppStoreController() != null) {
                                    Intent localIntent = ICContext.getInstance().getAppStoreController().getWebViewPluginIntent(getActivity(), openUrl, chatRoom.getAppcode(), chatRoom.getTitle(), "4", "");
                                    startActivityForResult(localIntent, ACTIVITY_REQUEST);
                                }
                            }
                        } else if (TextUtils.equals(chatRoom.getOpenType(), "open-innerapp")) {
                            String appcode = chatRoom.getAppcode();
                            switch (appcode) {
                                case "velnevik.pluginapp.exchangemail": {
                                    Intent intent = new Intent();
                                    intent.setAction(getActivity().getPackageName() + ".action.EXCHANGE_EMAIL_INIT_ACTION");
                                    startActivityForResult(intent, ACTIVITY_REQUEST);
                                    break;
                                }
                                default:
                                    break;
                            }
                        }
                    } else {
                        Intent intent = new Intent(getActivity(), ChatActivity.class);
                        intent.putExtra("chatId", chatRoom.getChatId());
                        intent.putExtra("isChatRoomExist", true);
                        startActivityForResult(intent, ACTIVITY_REQUEST);
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });

        searchTv.setTag("clickaction_chatSearchAction");
        searchTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getActivity(), SearchActivity.class);
                getActivity().startActivity(intent);
                getActivity().overridePendingTransition(R.anim.activity_face_in_anim, 0);
            }
        });
    }

    private final List<Task> tasks = new ArrayList<Task>();

    private void initSwipeMenu() {
        SwipeMenuCreator creator = new SwipeMenuCreator() {

            @Override
            public void create(SwipeMenu menu) {

                SwipeMenuItem openItem = new SwipeMenuItem(getActivity());
                openItem.setBackground(new ColorDrawable(Color.parseColor("#BCBCBC")));
                openItem.setWidth(DisplayUtil.dip2px(getActivity(), 80));
                openItem.setTitle("置顶");
                openItem.setTitle2("取消置顶");
                openItem.setTitleColor(Color.WHITE);
                openItem.setTitleSize(14);
                menu.addMenuItem(openItem);

                SwipeMenuItem deleteItem = new SwipeMenuItem(getActivity());
                deleteItem.setBackground(new ColorDrawable(Color.parseColor("#E94335")));
                deleteItem.setWidth(DisplayUtil.dip2px(getActivity(), 80));
                deleteItem.setTitleColor(Color.WHITE);
                deleteItem.setTitleSize(14);
                deleteItem.setTitle("删除");
                deleteItem.setTitle2("删除");
                menu.addMenuItem(deleteItem);

            }
        };
        messageListView.setMenuCreator(creator);
        messageListView.setOnMenuItemClickListener(new OnMenuItemClickListener() {
            @Override
            public void onMenuItemClick(int position, SwipeMenu menu, int index) {
                try {
                    ChatRoomUiVo chatRoomVo = (ChatRoomUiVo) messageAdapter.getItem(position);
                    switch (index) {
                        case 0:
                            setTop(chatRoomList.get(position));
                            break;
                        case 1:
                            if (chatRoomVo.getChatType().getVlaue() == ChatType.THIRT_ALL.getVlaue()) {
                                MessageDBUtil.getInstance().delSysMessageList();
                                if (ICContext.getInstance().getAppStoreController() != null) {
                                    ICContext.getInstance().getAppStoreController().clearAppMsg();
                                }
                                if (ICContext.getInstance().getWCController() != null) {
                                    ICContext.getInstance().getWCController().clearWCMsg();
                                }
                            } else if (chatRoomVo.getChatType().getVlaue() == ChatType.SYS.getVlaue()) {
                                MessageDBUtil.getInstance().delSysMessageList();
                            } else if (chatRoomVo.getChatType().getVlaue() == ChatType.APP.getVlaue()) {
                                if (ICContext.getInstance().getAppStoreController() != null) {
                                    ICContext.getInstance().getAppStoreController().clearAppMsg();
                                }
                            } else if (chatRoomVo.getChatType().getVlaue() == ChatType.WC.getVlaue()) {
                                if (ICContext.getInstance().getWCController() != null) {
                                    ICContext.getInstance().getWCController().clearWCMsg();
                                }
                            } else if (chatRoomVo.getChatType().getVlaue() == ChatType.EMM_MSG.getVlaue()) {
                                if (ICContext.getInstance().getEMMICAppStoreController() != null) {
                                    ICContext.getInstance().getEMMICAppStoreController().setAllMsgRead(getContext());
                                }
                            }

                            String chatId = chatRoomVo.getChatId();
                            ChatDBUtil.getInstance().updateChatRoomDisabled(chatId);
                            loadChatListData();
                            chatRoomList.remove(position);
                            messageAdapter.notifyDataSetChanged();
                            if (mHandler != null) {
                                mHandler.sendEmptyMessage(REFRESH_VIEW2);
                            }
                            break;
                        default:
                            break;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });

    }

    private void setTop(final ChatRoomUiVo chatRoomInfoVO) {
        try {
            ContentValues contentValues = new ContentValues();
            contentValues.put("is_top", chatRoomInfoVO.isTop() > 0 ? "0" : "1");

            if (chatRoomInfoVO.getChatType().getVlaue() == ChatType.THIRT_ALL.getVlaue()
                    || chatRoomInfoVO.getChatType().getVlaue() == ChatType.SYS.getVlaue()
                    || chatRoomInfoVO.getChatType().getVlaue() == ChatType.APP.getVlaue()
                    || chatRoomInfoVO.getChatType().getVlaue() == ChatType.WC.getVlaue()
                    || chatRoomInfoVO.getChatType().getVlaue() == ChatType.THIRT_ALL.getVlaue()) {
                String chatId = chatRoomInfoVO.getChatId();
                ChatDBUtil.getInstance().updateChatRoom(chatId, contentValues);
            } else if (chatRoomInfoVO.getChatType().getVlaue() == ChatType.PRIVATE.getVlaue()
                    || chatRoomInfoVO.getChatType().getVlaue() == ChatType.COLLEAGUE.getVlaue()
                    || chatRoomInfoVO.getChatType().getVlaue() == ChatType.DEPART.getVlaue()
                    || chatRoomInfoVO.getChatType().getVlaue() == ChatType.DISCUSS.getVlaue()) {
                if (NetWorkUtil.isNetworkConnected(getActivity())) {
                    MessageServiceUtil.modifyReqMessage(chatRoomInfoVO, "top", "");
                } else {
                    Toast.makeText(getActivity(), R.string.base_toast_check_network, Toast.LENGTH_SHORT).show();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        if (isShow || hasBack) {
            if (needRefresh) {
                loadChatListData();
            } else {
                if (TextUtils.equals("1", CacheUtil.getInstance().getAppData("wcNoticeCountChange"))) {
                    loadChatListData();
                }
            }
            setStatusBar();
            getTopList(false);
        }
        checkNetwork();
    }

    private void setStatusBar() {
        if (mRootView != null && getActivity() != null) {
            ICViewUtil.setStatusBarTranslucentFullScreen(getActivity(), mRootView.findViewById(R.id.status_layout), AppManagerUtil.getBooleanMetaDataByKey(getActivity(), "STATUS_BAR_WHITE"));
        }
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        isShow = !hidden;
        if (!hidden) {
            setStatusBar();
            if (AppManagerUtil.getBooleanMetaDataByKey(getActivity(), "EMM_OPEN")) {
                if (ICContext.getInstance().getEMMICAppStoreController() != null && showWaterMark) {
                    ICContext.getInstance().getEMMICAppStoreController().createWatermark(getActivity(), mRootView);
                }
            }
            CacheUtil.getInstance().setICH5FromActionCode(ICActionLogUtil.getInstance().getActionCodeByKey("chatMainPageAction"));
            loadChatListData();
            getTopList(false);
            needRefresh = true;
            checkNetwork();
        }
    }

    @Override
    public void changeRefreshData() {
        super.changeRefreshData();
        setStatusBar();
        if (AppManagerUtil.getBooleanMetaDataByKey(getActivity(), "EMM_OPEN")) {
            if (ICContext.getInstance().getEMMICAppStoreController() != null && showWaterMark) {
                ICContext.getInstance().getEMMICAppStoreController().createWatermark(getActivity(), mRootView);
            }
        }
        CacheUtil.getInstance().setICH5FromActionCode(ICActionLogUtil.getInstance().getActionCodeByKey("chatMainPageAction"));
        loadChatListData();
        if (!TextUtils.isEmpty(InitConfig.getInstance().topDataUrl)) {
            getTopList(false);
        }
        needRefresh = true;
        checkNetwork();
    }

    @Override
    public void onDestroy() {
        mHandler = null;
        MessageSubject.getInstance().removeObserver(this, IcolleagueProtocol.MSG.ModifyChat_Response);
        MessageSubject.getInstance().removeObserver(this, IcolleagueProtocol.MSG.Message_Indication);
        if (updateChatListReceiver != null && getActivity() != null) {
            LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(updateChatListReceiver);
        }
        updateChatListReceiver = null;
        super.onDestroy();
    }


    /**
     * 加载会话列表数据
     */
    private synchronized void loadChatListData() {
        //刷新数据之前，将标识更改为0
        CacheUtil.getInstance().saveAppData("wcNoticeCountChange", "0");
        startTask(true);
    }

    private void startTask(boolean isCanelLast) {
        if (isCanelLast) {
            for (Task mTask : tasks) {
                mTask.cancel(false);
            }
        }
        ChatRoomUiDataTask mAsyncTask = new ChatRoomUiDataTask() {

            @Override
            protected void onPreProvide(List<ChatRoomUiVo> result) {

            }
        };
        Task mTask = new Task(mAsyncTask);
        tasks.add(mTask);
        mTask.execute();
    }

    private void onTaskFinish(Task mTask) {
        tasks.remove(mTask);
    }

    /**
     * 根据消息内容中的chatId删除本地会话
     */
    private void deletedDBChatRoom(IcolleagueProtocol.MessageRecord messageRecord) {
        String content = messageRecord.getContent();
        try {
            if (TextUtils.isEmpty(content)) {
                return;
            }
            MessageBean messageBean = new Gson().fromJson(content, MessageBean.class);
            ChatDBUtil.getInstance().deleteChatRoom(messageBean.getChatId());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private static class MyHandler extends Handler {

        private final WeakReference<MessageFragment> mFragment;

        public MyHandler(MessageFragment fragment) {
            mFragment = new WeakReference<MessageFragment>(fragment);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            try {
                if (mFragment.get() == null) {
                    return;
                }
                switch (msg.what) {
                    case RECEIVE_MSG:
                        IcolleagueProtocol.Message message = (IcolleagueProtocol.Message) msg.obj;
                        IcolleagueProtocol.Response response = message.getResponse();
                        int messageType = message.getType().getNumber();
                        switch (messageType) {
                            case 22:
                                if (response.getResultFlag()) {
                                    mFragment.get().loadChatListData();
                                }
                                break;
                            case 1000:
                                List<IcolleagueProtocol.MessageRecord> messageRecords = message.getIndication().getMsg().getMessageRecordList();
                                if (messageRecords != null && !messageRecords.isEmpty()) {
                                    IcolleagueProtocol.MessageRecord messageRecord = messageRecords.get(0);
                                    int recordType = messageRecord.getType().getNumber();
                                    switch (recordType) {
                                        case 101:
                                            mFragment.get().deletedDBChatRoom(messageRecord);
                                            mFragment.get().loadChatListData();
                                            break;
                                        case 1:
                                        case 100:
                                        case 112:
                                        case 200:
                                        case 310:
                                            mFragment.get().loadChatListData();
                                            break;
                                        case 103:
                                            mFragment.get().deletedDBChatRoom(messageRecord);
                                            mFragment.get().loadChatListData();
                                            break;
                                        case 210:
                                        case 211:
                                            mFragment.get().loadChatListData();
                                            break;
                                        case 399:
                                            ThirdPartyMessageBean thirdPartyMessageBean = ThirdPartyMessageBean.analysisJsonContent(messageRecord.getContent());
                                            if (thirdPartyMessageBean != null) {
                                                if (thirdPartyMessageBean.type.equals("APP_MESSAGE")
                                                        || thirdPartyMessageBean.type.equals("APP_BADGE_CLEAR_INDICATION")) {
                                                    mFragment.get().loadChatListData();
                                                }
                                            }
                                            break;
                                        case 301:
                                        case 302:
                                            mFragment.get().loadChatListData();
                                            break;
                                    }
                                }
                                break;
                        }
                        break;
                    case REFRESH_VIEW:
                        List<ChatRoomUiVo> chatRoomUiVoArrayList = (List<ChatRoomUiVo>) msg.obj;
                        mFragment.get().refreshMessage(chatRoomUiVoArrayList, msg.what);
                        break;
                    case REFRESH_VIEW2:
                        mFragment.get().refreshMessage(mFragment.get().chatRoomList, msg.what);
                        break;
                    case 2000:
                        mFragment.get().messageListView.stopRefresh();
                        mFragment.get().messageListView.stopLoadMore();
                        break;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

    }

    private class Task extends AsyncTask<Void, Object, Void> implements ChatRoomUiDataTask.Host {

        final ChatRoomUiDataTask task;

        Task(ChatRoomUiDataTask taskL) {
            taskL.setHost(Task.this);
            task = taskL;
        }

        @Override
        protected void onPreExecute() {

        }

        @Override
        public void onData(ChatRoomUiDataTask task, List<ChatRoomUiVo> list) {
            this.publishProgress(list);
        }

        @Override
        public boolean isCancelled(ChatRoomUiDataTask task) {
            return this.isCancelled();
        }

        @Override
        protected Void doInBackground(Void... params) {
            List<ChatRoomUiVo> mChatsList = new ArrayList<>();
            task.run(mChatsList);
            return null;
        }

        @Override
        protected void onProgressUpdate(Object... values) {
            try {
                ArrayList<ChatRoomUiVo> chatRoomArrayList = (ArrayList<ChatRoomUiVo>) values[0];
                if (mHandler != null) {
                    Message message = new Message();
                    message.obj = chatRoomArrayList;
                    message.what = REFRESH_VIEW;
                    mHandler.sendMessage(message);
                }
            } catch (Exception e) {
                e.printStackTrace();
                LogUtil.getInstance().debugLog("load chatList fail +e==" + e.getMessage());
            }
        }

        @Override
        protected void onPostExecute(Void v) {
            onTaskFinish(this);
        }

        @Override
        protected void onCancelled() {
            onTaskFinish(this);
        }
    }


    /**
     * 接收imService的消息返回
     *
     * @param obj
     */
    @Override
    public void receive(IcolleagueProtocol.Message obj) {
        // 通讯类的消息传递
        if (mHandler != null) {
            Message mMessage = new Message();
            mMessage.obj = obj;
            mMessage.what = RECEIVE_MSG;
            mHandler.sendMessage(mMessage);
        }
    }

    /**
     * 获取所有聊天室信息
     *
     * @param notifyResult
     * @param code
     */
    private synchronized void refreshMessage(List<ChatRoomUiVo> notifyResult, int code) {

        try {
            int count = 0;
            // 获取所有置顶信息
            if (mTopLayout != null) {
                count = mTopLayout.refreshViewData();
            }

            Map<String, Integer> mMap = new HashMap<String, Integer>();
            int index = -1;
            long time = 0;
            if (code == REFRESH_VIEW || code == REFRESH_VIEW2) {
                if (code == REFRESH_VIEW) {
                    messageListView.stopRefresh();
                    messageListView.stopLoadMore();
                }

                if (notifyResult.size() > 0) {
                    if (count == -1) {
                        count = 0;
                    }
                    for (int i = notifyResult.size() - 1; i > -1; i--) {
                        ChatRoomUiVo item = notifyResult.get(i);
                        int mCount = item.getNoticeCount();
                        if (item.getNoticeCount() > 0) {
                            if (item.getSendTime() > time) {
                                index = i;
                                time = item.getSendTime();
                            }
                            if(TextUtils.isEmpty(item.getRedDotType())||TextUtils.equals("0",item.getRedDotType())){
                                count += mCount;
                            }
                        }
                    }
                }
                if (code == REFRESH_VIEW) {
                    chatRoomList.clear();
                    if (notifyResult.size() > 0) {
                        chatRoomList.addAll(notifyResult);
                    }
                }
                messageAdapter.setHightLightIndex(index);
                messageAdapter.notifyDataSetChanged();
                CacheUtil.getInstance().setMessageUnReadCount(count + "");
                // 发送本地广播，更新首页未读消息数量
                if (ICContext.getInstance().getAndroidContext() != null) {
                    Intent intent = new Intent(Constants.getUpdateUnreadNumAction(ICContext.getInstance().getAndroidContext()));
                    intent.putExtra("num", count);
                    // 模块ID
                    intent.putExtra("moduleId", "chat_icolleague2");
                    LocalBroadcastManager.getInstance(ICContext.getInstance().getAndroidContext()).sendBroadcast(intent);
                }
                if (mTopLayout == null) {
                    if(chatRoomList.size() == 0){
                        mEmptyTv.setVisibility(View.VISIBLE);
                    }else{
                        mEmptyTv.setVisibility(View.GONE);
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }


    }


    private void checkNetwork() {

        if (NetWorkUtil.isNetworkConnected(getActivity())) {
            NetSubject.getInstance().notifyObservers(true);
            netSetTv.setVisibility(View.GONE);
        } else {
            netSetTv.setVisibility(View.VISIBLE);
            NetSubject.getInstance().notifyObservers(false);
        }
    }

    /**
     * 获取顶部应用列表数据
     */
    private void getTopList(final boolean isResend) {
        if (ICContext.getInstance().getEMMICAppStoreController() != null) {
            ICContext.getInstance().getEMMICAppStoreController().getUnreadMsgNum(getContext());
        }

        if (CacheUtil.getInstance().isICLogin() && !TextUtils.isEmpty(InitConfig.getInstance().topDataUrl)) {
            if (NetWorkUtil.isNetworkConnected(getActivity())) {
                if (!AppManagerUtil.getBooleanMetaDataByKey(getActivity(), "EMM_OPEN") && !TextUtils.equals(InitConfig.getInstance().topDataSource, "1")) {
                    String xmasServer = ConfigUtil.getInst().getXmasDomain();
                    XmasRequest request = new XmasRequest(xmasServer, InitConfig.getInstance().topDataUrl);
                    request.addBizParam("xmas-biz-para", InitConfig.getInstance().xmasBizPara);
                    String session = CacheUtil.getInstance().getSession();
                    if (!TextUtils.isEmpty(session)) {
                        request.addCustomsHeader("xmas-session", session);
                    }
                    request.setRequestCode(XMAS_HTTP_REQUEST);
                    try {
                        ICHttpClient.getInstance().getClient().newCall(request.getOkHttpRequestBuilder().build()).enqueue(new Callback() {
                            @Override
                            public void onFailure(@NonNull Call call, @NonNull IOException e) {
                                try {
                                    call.cancel();
                                } catch (Exception e1) {
                                    e1.printStackTrace();
                                }
                            }

                            @Override
                            public void onResponse(@NonNull Call call, @NonNull Response response) throws IOException {
                                paraseOkHttpResponse(response, isResend);
                            }
                        });
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else {
                    TopListRequest request = new TopListRequest(CacheUtil.getInstance().getUserName(), InitConfig.getInstance().topDataUrl, InitConfig.getInstance().topDataSource);
                    NetWork.getInstance().sendRequest(request, new NetWorkCallback() {
                        @Override
                        public void fail(int errorCode, String errorMsg, Object... obj) {
                            LogUtil.getInstance().debugLog("get topResp fail  errcode=" + errorCode + "   message=" + errorMsg);
                        }

                        @Override
                        public void success(String responseString, Response response, Object... obj) {
                            refreshTopItemData(responseString);
                        }
                    });
                }
            } else {
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Toast.makeText(getActivity(), R.string.base_toast_check_network, Toast.LENGTH_SHORT).show();
                    }
                });
            }
        }
    }

    private void paraseOkHttpResponse(final Response response, final boolean isResend) {
        try {
            if (response.isSuccessful()) {
                try {
                    String responseStr = response.body().string();
                    response.body().close();
                    String decryptStr = JQEncrypt.decrypt(responseStr);
                    refreshTopItemData(decryptStr);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else {
                if (response.code() == 404) {
                    try {
                        String responseStr = response.body().string();
                        response.body().close();
                        String decryptStr = JQEncrypt.decrypt(responseStr);
                        JSONObject jsonObject = new JSONObject(decryptStr);
                        if (!isResend) {
                            if (TextUtils.equals(jsonObject.getString("code"), "4003")) {
                                getSSO();
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 刷新顶部应用视图
     *
     * @param responseString
     */
    private void refreshTopItemData(String responseString) {
        if (!TextUtils.isEmpty(responseString)) {
            if (mTopLayout != null) {
                mTopLayout.initTopMap(responseString);
            }
            loadChatListData();
        }

    }

    /**
     * 获取sso
     */
    private void getSSO() {
        if (NetWorkUtil.isNetworkConnected(getActivity())) {
            NetWork.getInstance().sendSSORequest(new GetSsoRequst(), new SsoCallback() {
                @Override
                public void fail() {

                }

                @Override
                public void success(final String responseString, Response response, Object... obj) {
                    getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if (!TextUtils.isEmpty(responseString)) {
                                String code = "";
                                try {
                                    JSONObject jsonObject = new JSONObject(responseString);
                                    code = (String) jsonObject.get("code");
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }

                                if (code.equals("1000")) {
                                    getTopList(true);
                                } else if (code.equals("7002") || TextUtils.equals(code, "1010")
                                        || TextUtils.equals(code, "1011")) {
                                    if (ICContext.getInstance().getMessageController() != null) {
                                        LogoutType mLogoutType = LogoutType.SESSION_TIMEOUNT;
                                        if (TextUtils.equals(code, "1010")) {
                                            mLogoutType = LogoutType.PWD_CHANGE;
                                        }
                                        ICContext.getInstance().getMessageController().sessionTimeOut(getActivity(), mLogoutType);
                                    }
                                }
                            }
                        }
                    });
                }
            });
        }
    }

    @Override
    public void initAdvertisingView(View view, RelativeLayout.LayoutParams layoutParams) {
        try {
            if(mRootView!=null) {
                ((RelativeLayout)mRootView).addView(view, layoutParams);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static class UpdateChatListReceiver extends BroadcastReceiver {
        private final WeakReference<MessageFragment> mMessageFragment;

        public UpdateChatListReceiver(MessageFragment fragment) {
            mMessageFragment = new WeakReference<MessageFragment>(fragment);
        }

        @Override
        public void onReceive(Context context, Intent intent) {
            try {
                String action = intent.getAction();
                if (TextUtils.equals(Constants.getUpdateChatlistReceiverAction(context), action)) {
                    boolean refreshTopItem = intent.getBooleanExtra("refreshTopItem", false);
                    if (refreshTopItem && !TextUtils.isEmpty(InitConfig.getInstance().topDataUrl)) {
                        mMessageFragment.get().getTopList(false);
                    } else {
                        mMessageFragment.get().loadChatListData();
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
}
