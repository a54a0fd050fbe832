package com.velnevik.icolleague2.custom.fragment;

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
import com.velnevik.icolleague2.base.BaseQRCodeZxingActivity;
import com.velnevik.icolleague2.baseutil.ICViewUtil;
import com.velnevik.icolleague2.cmp.message.activity.BusinessNoActivity;
import com.velnevik.icolleague2.cmp.message.activity.BusinessSearchActivity;
import com.velnevik.icolleague2.cmp.message.activity.ChatActivity;
import com.velnevik.icolleague2.cmp.message.activity.CreateChatActivity;
import com.velnevik.icolleague2.cmp.message.activity.CreateGroupChatActivity;
import com.velnevik.icolleague2.cmp.message.activity.NoticeMsgListActivity;
import com.velnevik.icolleague2.cmp.message.activity.SearchActivity;
import com.velnevik.icolleague2.cmp.message.activity.SearchColleagueListActivity;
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
import com.velnevik.icolleague2.custom.R;
import com.velnevik.icolleague2.custom.request.TopListRequest;
import com.velnevik.icolleague2.imservice.JQIMMessageService;
import com.velnevik.icolleague2.imservice.util.JQIMClient;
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
    private static final int RECEIVE_MSG = 9099;
    private static final int REFRESH_VIEW = 9091;
    private static final int REFRESH_VIEW2 = 9092;
    private static final int STOP_REFRESH = 2000;
    private final int XMAS_HTTP_REQUEST = 112;
    private final int ACTIVITY_REQUEST = 113;
    private PullToRefreshSwipeMenuListView messageListView;
    private List<ChatRoomUiVo> chatRoomList = new ArrayList<>();
    private MessageAdapter messageAdapter;
    private TextView netSetTv, searchTv;
    private MyHandler mHandler;
    private UpdateChatListReceiver updateChatListReceiver;
    private TextView mEmptyTv;
    private TopLayoutView mTopLayout;
    private TextView mRightTv;
    private LinearLayout mAdvertisingLayout;
    private GifImageView mAdvertisingIv;
    private ImageView mAdvertisingCloseIv;
    private View mRootView;

    public MessageFragment() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The handler and the receiver are created here and released in onDestroy, so they live as
        // long as the fragment, not its view.
        mHandler = new MyHandler(this);
        updateChatListReceiver = new UpdateChatListReceiver(this);
        try {
            IntentFilter intentFilter = new IntentFilter();
            intentFilter.addAction(Constants.getUpdateChatlistReceiverAction(getActivity()));
            LocalBroadcastManager.getInstance(getActivity()).registerReceiver(updateChatListReceiver, intentFilter);
        } catch (Exception e) {
            e.printStackTrace();
        }
        Log.i("info", "fragment MessageFragment onCreate isShow = " + getUserVisibleHint());

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_message, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // initView must run before initData: initData needs messageListView and the optional
        // mTopLayout created here.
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
        mAdvertisingLayout = (LinearLayout) view.findViewById(R.id.advertisingLayout);
        mAdvertisingIv = (GifImageView) view.findViewById(R.id.advertisingIv);
        mAdvertisingCloseIv = (ImageView) view.findViewById(R.id.advertisingCloseIv);
        messageListView = ((PullToRefreshSwipeMenuListView) view.findViewById(R.id.fragment_message_swipe_listview));
        netSetTv = (TextView) view.findViewById(R.id.fragement_message_txt_netset);
        searchTv = (TextView) view.findViewById(R.id.search_tv);
        mEmptyTv = (TextView) view.findViewById(R.id.empty_tv);
        if (!TextUtils.isEmpty(InitConfig.getInstance().topDataUrl)) {


            // The header is added here, before initData calls setAdapter, since older ListView
            // versions reject addHeaderView after an adapter is set.
            View header = LayoutInflater.from(getActivity()).inflate(R.layout.fragment_message_header_view, null);
            mTopLayout = (TopLayoutView) header.findViewById(R.id.topItemLayout);
            messageListView.addHeaderView(header);


            // With the top header the list is never visually empty, so the empty text stays
            // hidden; refreshMessage manages it only when there is no header.
            mEmptyTv.setVisibility(View.GONE);

        } else {
            mEmptyTv.setVisibility(View.VISIBLE);
        }
    }

    private void iniHeadView(View view) {
        TextView title = (TextView) view.findViewById(R.id.header_bar_tv_title);
        ImageView leftIv = (ImageView) view.findViewById(R.id.header_bar_left_logo);

        try {
            String mainTitle = getArguments().getString("title");
            if (TextUtils.isEmpty(mainTitle)) {
                mainTitle = getString(R.string.message_title_main);
            }
            String leftTitleIcon = getArguments().getString("leftLogoIcon");
            int resId = 0;
            try {
                resId = getContext().getResources().getIdentifier(getContext().getPackageName() + ":drawable/" + leftTitleIcon, null, null);
            } catch (Exception e) {
            }
            // getIdentifier returns 0 when the name does not resolve, which keeps the text title.
            // A found drawable replaces the title with the logo.
            if (resId > 0) {
                title.setVisibility(View.GONE);
                leftIv.setVisibility(View.VISIBLE);
                leftIv.setImageResource(resId);
            } else {
                leftIv.setVisibility(View.GONE);
                title.setVisibility(View.VISIBLE);
                title.setText(mainTitle);
            }
        } catch (Exception e) {
            title.setText(R.string.message_title_main);
        }
        if (hasBack) {
            TextView back = (TextView) view.findViewById(R.id.header_bar_tv_back);
            back.setVisibility(View.VISIBLE);
            RelativeLayout titleLayout = (RelativeLayout) view.findViewById(R.id.header_bar_title_layout);
            RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) titleLayout.getLayoutParams();
            layoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);
            titleLayout.setLayoutParams(layoutParams);
            back.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    getActivity().finish();
                }
            });

        }else if(!TextUtils.equals(getArguments().getString("position"),"left")){
            RelativeLayout titleLayout = ((RelativeLayout) view.findViewById(R.id.header_bar_title_layout));
            RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) titleLayout.getLayoutParams();
            layoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);
            titleLayout.setLayoutParams(layoutParams);
        }

        mRightTv = (TextView) view.findViewById(R.id.header_bar_tv_more);
        //根据xml动态设置ICON
        ParseXmlFile parseXmlFile = new ParseXmlFile();
        final List<MoreMenuItemBean> mList = parseXmlFile.parseChatMoreMenuXml(getActivity());
        // A null menu list leaves the right button untouched. Exactly one entry makes the button
        // act on it directly; zero or several open the popup menu.
        if (mList != null) {
            if (mList.size() == 1) {
                final MoreMenuItemBean moreMenuItemBean = mList.get(0);
                // A nameless entry shows only its icon. If that icon does not resolve either, the
                // button's visibility is not changed here.
                if (TextUtils.isEmpty(moreMenuItemBean.name)) {
                    int iconId = 0;
                    if (!TextUtils.isEmpty(moreMenuItemBean.iconIdName)) {
                        try {
                            iconId = getResources().getIdentifier(getActivity().getPackageName() +
                                    ":drawable/" + moreMenuItemBean.iconIdName, null, null);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                    if (iconId != 0) {
                        mRightTv.setBackgroundResource(iconId);
                        mRightTv.setVisibility(View.VISIBLE);
                    }
                } else {
                    mRightTv.setText(moreMenuItemBean.name);
                    mRightTv.setVisibility(View.VISIBLE);
                }

                mRightTv.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        try {
                            switch (moreMenuItemBean.id) {
                                case "create_scanner":
                                    BaseQRCodeZxingActivity.launch(getActivity());
                                    ICActionLogUtil.getInstance().addActionLogBykey("chatMainPageAction", "scannerAction");
                                    break;
                                case "add_business":
                                    Intent addBusiness = new Intent(getActivity(), BusinessNoActivity.class);
                                    startActivity(addBusiness);
                                    break;
                                case "search_business":
                                    Intent searchBusinessIntent = new Intent(getActivity(), BusinessSearchActivity.class);
                                    startActivity(searchBusinessIntent);
                                    break;
                                case "join_group":
                                    Intent gotoGroup=new Intent(getActivity(), SearchColleagueListActivity.class);
                                    startActivity(gotoGroup);
                                    break;
                                case "create_group":
                                    Intent createGroupIntent = new Intent(getActivity(), CreateGroupChatActivity.class);
                                    createGroupIntent.putExtra("IS_CREATE", true);
                                    startActivity(createGroupIntent);
                                    break;
                                case "create_chat":

                                    Intent createChatIntent = new Intent(getActivity(), CreateChatActivity.class);
                                    startActivity(createChatIntent);
                                    break;
                                // Accepted but does nothing.
                                case "create_friend":
                                    break;

                            }

                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                    }
                });
            } else {
                mRightTv.setBackgroundResource(R.drawable.chat_main_menu_selector);
                mRightTv.setVisibility(View.VISIBLE);
                mRightTv.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        showMessageMainMenu();
                    }
                });
            }
        }
    }

    private void showMessageMainMenu() {
        MessageMainPopuwindow menuPopuwindow=new MessageMainPopuwindow(getActivity());
        menuPopuwindow.show(mRightTv);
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
                // When logged in, refresh top items and chats; otherwise only synchronize system
                // messages.
                if (CacheUtil.getInstance().isLogin()) {
                    getTopList(false);
                    loadChatListData();
                } else {
                    JQIMMessageService service = JQIMClient.getService(JQIMMessageService.class);
                    service.synSysMessage();
                }
                if (mHandler != null) {
                    // Stops the refresh indicator after 2 s whether or not any data arrived.
                    mHandler.sendEmptyMessageDelayed(STOP_REFRESH, 2000L);
                }
            }

            @Override
            public void onLoadMore() {

            }
        });
        messageListView.setPullRefreshEnable(true);
        // No paging: the whole chat list comes from one load.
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
                // Nulled after hiding, so the banner is not shown again while this view lives.
                mAdvertisingLayout = null;
            }
        });
        mAdvertisingIv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String advertisingUrl = CacheUtil.getInstance().getAppData("ic_advertising_url");
                // Without a stored URL or an app-store controller, the tap is ignored.
                if (TextUtils.isEmpty(advertisingUrl) || ICContext.getInstance().getAppStoreController() == null) {
                    return;
                }
                Intent intent = ICContext.getInstance().getAppStoreController().getWebViewPluginIntent(getActivity(), advertisingUrl, "", "", "4", "");
                startActivity(intent);
            }
        });
        messageListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                try {
                    // The list always shows one row ahead of the chats, and a second one when
                    // initView added the top header. So with the header, tapping position 2 opens
                    // chat 0; without it, position 1 opens chat 0.
                    int index = mTopLayout == null ? (i - 1) : (i - 2);
                    final ChatRoomUiVo chatRoomUiVo = (ChatRoomUiVo) messageAdapter.getItem(index);
                    if (chatRoomUiVo.getChatType().getVlaue() == ChatType.EMM_MSG.getVlaue()) {//移动办公消息
                        Intent intent2 = new Intent();
                        intent2.setAction(getContext().getPackageName() + ".action.EMM_MESSAGE_MAIN_ACTION");
                        intent2.putExtra("title", chatRoomUiVo.getTitle());
                        startActivityForResult(intent2, ACTIVITY_REQUEST);
                    } else if (chatRoomUiVo.getChatType().getVlaue() == ChatType.THIRT_ALL.getVlaue()) {//通知公告
                        Intent intent = new Intent(getActivity(), NoticeMsgListActivity.class);
                        startActivityForResult(intent, ACTIVITY_REQUEST);
                    } else if (chatRoomUiVo.getChatType().getVlaue() == ChatType.SYS.getVlaue()) {//系统消息
                        Intent intent = new Intent(getActivity(), SysInfoListActivity.class);
                        startActivityForResult(intent, ACTIVITY_REQUEST);
                    } else if (chatRoomUiVo.getChatType().getVlaue() == ChatType.APP.getVlaue()) {//应用消息
                        CacheUtil.getInstance().setAppMsgChatRoomRedDot(false);
                        Intent startIntent = new Intent();
                        startIntent.setAction(getActivity().getPackageName() + ".action.APP_MSG_LIST_ACTION");
                        startActivityForResult(startIntent, ACTIVITY_REQUEST);
                    } else if (chatRoomUiVo.getChatType().getVlaue() == ChatType.WC.getVlaue()) {//WC应用
                        if (ICContext.getInstance().getWCController() == null) {
                            return;
                        }
                        MessageLocalUtil.getmInstance().clearChatRoomBadgeNum("wc");
                        Intent startIntent = new Intent();
                        startIntent.setAction(getActivity().getPackageName() + ".action.WC_NOTICE_LIST_ACTION");
                        startActivityForResult(startIntent, ACTIVITY_REQUEST);

                    } else if (chatRoomUiVo.getChatType().getVlaue() == ChatType.THIRT_BIZ.getVlaue()) {//业务通知
                        if (ICContext.getInstance().getIcBizMessageController() == null) {
                            return;
                        }
                        MessageLocalUtil.getmInstance().clearChatRoomBadgeNum("BIZ_NOTIFY");
                        Intent startIntent = ICContext.getInstance().getIcBizMessageController().getBizMessageListIntent(getActivity());
                        startActivityForResult(startIntent, ACTIVITY_REQUEST);
                    } else if (chatRoomUiVo.getChatType().getVlaue() == ChatType.TOP.getVlaue()) {
                        if (TextUtils.equals(chatRoomUiVo.getOpenType(), "open-browser")) {//浏览器打开
                            CacheUtil.getInstance().setICH5FromActionCode(ICActionLogUtil.getInstance().getActionCodeByKey("chatMainPageAction"));
                            String url = chatRoomUiVo.getOpenUrl();
                            if (!TextUtils.isEmpty(url) && !url.startsWith("http")) {
                                url = ConfigUtil.getInst().getContactDomain() + url;
                            }
                            if (AppManagerUtil.getBooleanMetaDataByKey(getActivity(), "EMM_OPEN")) {
                                if (ICContext.getInstance().getEMMICAppStoreController() != null) {
                                    ICContext.getInstance().getEMMICAppStoreController().openEMMBrowserActivity(getActivity(), url, chatRoomUiVo.getAppcode(), chatRoomUiVo.getTitle());
                                }
                            } else {
                                if (ICContext.getInstance().getAppStoreController() != null) {
                                    Intent intent = ICContext.getInstance().getAppStoreController().getWebViewPluginIntent(getActivity(), url, chatRoomUiVo.getAppcode(), chatRoomUiVo.getTitle(), "4", "");
                                    startActivityForResult(intent, ACTIVITY_REQUEST);
                                }
                            }
                        } else if (TextUtils.equals(chatRoomUiVo.getOpenType(), "open-innerapp")) {
                            String appcode = chatRoomUiVo.getAppcode();
                            switch (appcode) {
                                case "velnevik.pluginapp.exchangemail":
                                    Intent intent = new Intent();
                                    intent.setAction(getActivity().getPackageName() + ".action.EXCHANGE_EMAIL_INIT_ACTION");
                                    startActivityForResult(intent, ACTIVITY_REQUEST);
                                    break;
                            }
                        }

                    } else {
                        Intent intent = new Intent(getActivity(), ChatActivity.class);
                        intent.putExtra("chatId", chatRoomUiVo.getChatId());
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
                Intent searchIntent = new Intent(getActivity(), SearchActivity.class);
                getActivity().startActivity(searchIntent);
                getActivity().overridePendingTransition(R.anim.activity_face_in_anim, 0);

            }
        });
    }

    private void initSwipeMenu() {
        SwipeMenuCreator creator = new SwipeMenuCreator() {
            @Override
            public void create(SwipeMenu menu) { // create "open" item置顶操作
                SwipeMenuItem openItem = new SwipeMenuItem(getActivity());
                openItem.setBackground(new ColorDrawable(Color.parseColor("#BCBCBC")));
                openItem.setWidth(DisplayUtil.dip2px(getActivity(), 80.0F));
                openItem.setTitle("置顶");
                openItem.setTitle2("取消置顶");
                openItem.setTitleColor(Color.WHITE);
                openItem.setTitleSize(14);
                // Added first, so this is index 0 in onMenuItemClick; the delete item below is
                // index 1.
                menu.addMenuItem(openItem);
                // create "delete" item
                SwipeMenuItem deleteItem = new SwipeMenuItem(getActivity());
                deleteItem.setBackground(new ColorDrawable(Color.parseColor("#E94335")));
                deleteItem.setWidth(DisplayUtil.dip2px(getActivity(), 80.0F));
                deleteItem.setTitleColor(Color.WHITE);
                deleteItem.setTitleSize(14);
                deleteItem.setTitle("删除");
                deleteItem.setTitle2("删除");
                menu.addMenuItem(deleteItem);
            }
        };

        messageListView.setMenuCreator(creator);
        // listener item click event
        messageListView.setOnMenuItemClickListener(new OnMenuItemClickListener() {
            @Override
            public void onMenuItemClick(int position, SwipeMenu menu, int index) {
                try {
                    // The swipe position is used as-is, both for the adapter and for chatRoomList.
                    ChatRoomUiVo deleteItemChatRoom = (ChatRoomUiVo) messageAdapter.getItem(position);
                    switch (index) {
                        // Index follows the order menu items are added in initSwipeMenu: 0 is pin,
                        // 1 is delete.
                        case 0://置顶
                            setTop(chatRoomList.get(position));
                            break;
                        case 1:
                            // Removing the combined notice row clears system, app-store and WC
                            // messages together. The others clear only their own source.
                            if (deleteItemChatRoom.getChatType().getVlaue() == ChatType.THIRT_ALL.getVlaue()) {
                                //通知公告/系统消息需要清空ChatRoom中的通知公告/系统消息的条目，显示成解散的聊天室
                                MessageDBUtil.getInstance().delSysMessageList();
                                if (ICContext.getInstance().getAppStoreController() != null) {
                                    ICContext.getInstance().getAppStoreController().clearAppMsg();
                                }
                                if (ICContext.getInstance().getWCController() != null) {
                                    ICContext.getInstance().getWCController().clearWCMsg();
                                }
                            } else if (deleteItemChatRoom.getChatType().getVlaue() == ChatType.SYS.getVlaue()) {
                                MessageDBUtil.getInstance().delSysMessageList();
                            } else if (deleteItemChatRoom.getChatType().getVlaue() == ChatType.APP.getVlaue()) {
                                if (ICContext.getInstance().getAppStoreController() != null) {
                                    ICContext.getInstance().getAppStoreController().clearAppMsg();
                                }
                            } else if (deleteItemChatRoom.getChatType().getVlaue() == ChatType.WC.getVlaue()) {
                                if (ICContext.getInstance().getWCController() != null) {
                                    ICContext.getInstance().getWCController().clearWCMsg();
                                }
                            }

                            String chatRoomId = deleteItemChatRoom.getChatId();
                            ChatDBUtil.getInstance().updateChatRoomDisabled(chatRoomId);
                            loadChatListData();
                            // Order: mark the room disabled in the database, start a reload, drop
                            // the row at once for instant feedback, then send REFRESH_VIEW2. That
                            // recounts unread numbers from the shortened list without stopping the
                            // pull-to-refresh animation; the reload later replaces the list.
                            chatRoomList.remove(position);
                            messageAdapter.notifyDataSetChanged();
                            if (mHandler != null) {
                                mHandler.sendEmptyMessage(REFRESH_VIEW2);
                            }

                            break;
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                }

            }
        });
    }

    /**
     * Local rows (notice, system, app, WC) are pinned, or unpinned when pinned, directly in the
     * database. Group and private chats are pinned on the server, and the list reloads when a
     * successful response comes back through receive(). Other chat types are left unchanged.
     */
    private void setTop(ChatRoomUiVo chatRoom) {
        try {
            ContentValues contentValues = new ContentValues();
            contentValues.put("is_top", chatRoom.isTop() > 0 ? "0" : "1");
            if (chatRoom.getChatType().getVlaue() == ChatType.THIRT_ALL.getVlaue()
                    || chatRoom.getChatType().getVlaue() == ChatType.SYS.getVlaue()
                    || chatRoom.getChatType().getVlaue() == ChatType.APP.getVlaue()
                    || chatRoom.getChatType().getVlaue() == ChatType.WC.getVlaue()
                    || chatRoom.getChatType().getVlaue() == ChatType.THIRT_ALL.getVlaue()
                    ) {
                ChatDBUtil.getInstance().updateChatRoom(chatRoom.getChatId(), contentValues);

            } else if (chatRoom.getChatType().getVlaue() == ChatType.PRIVATE.getVlaue()
                    || chatRoom.getChatType().getVlaue() == ChatType.COLLEAGUE.getVlaue()
                    || chatRoom.getChatType().getVlaue() == ChatType.DEPART.getVlaue()
                    || chatRoom.getChatType().getVlaue() == ChatType.DISCUSS.getVlaue()
                    ) {
                //modify群组置顶
                if (NetWorkUtil.isNetworkConnected(getActivity())) {
                    MessageServiceUtil.modifyReqMessage(chatRoom, "top", "");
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
        // Reloads only when this fragment is showing or has its own back button. With needRefresh
        // unset, it reloads only if "wcNoticeCountChange" was set to "1", which loadChatListData
        // resets to "0".
        if (isShow || hasBack) {
            if (needRefresh) {
                loadChatListData();
            } else {
                String countChange = CacheUtil.getInstance().getAppData("wcNoticeCountChange");
                if (TextUtils.equals(countChange, "1")) {
                    loadChatListData();
                }
            }
            setStatusBar();
            getTopList(false);
        }
        // Runs even when hidden, so the offline banner and NetSubject observers stay current.
        checkNetwork();
    }

    private void setStatusBar() {
        if (mRootView == null || getActivity() == null) {
            return;
        }
        boolean isStatusBarWhite = AppManagerUtil.getBooleanMetaDataByKey(getActivity(), "STATUS_BAR_WHITE");
        ICViewUtil.setStatusBarTranslucentFullScreen(getActivity(), mRootView.findViewById(R.id.status_layout), isStatusBarWhite);
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // isShow tracks visibility for onResume.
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
        // Unlike onHiddenChanged, the top list is fetched only when a top data URL is configured.
        if (!TextUtils.isEmpty(InitConfig.getInstance().topDataUrl)) {
            getTopList(false);
        }
        needRefresh = true;
        checkNetwork();
    }

    @Override
    public void onDestroy() {
        // Cleared first so receive() and running tasks stop posting before the observers and the
        // receiver are removed.
        mHandler = null;
        MessageSubject.getInstance().removeObserver(this, IcolleagueProtocol.MSG.ModifyChat_Response);
        MessageSubject.getInstance().removeObserver(this, IcolleagueProtocol.MSG.Message_Indication);
        if (updateChatListReceiver != null) {
            LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(updateChatListReceiver);
        }
        updateChatListReceiver = null;
        super.onDestroy();
    }

    /**
     * Resets the WC notice flag that onResume checks, then starts a new load that cancels every
     * earlier one, so only the latest load is meant to feed the list.
     */
    private synchronized void loadChatListData() {
        CacheUtil.getInstance().saveAppData("wcNoticeCountChange", "0");//缓存WC公告消息有变化，要刷新
        startTask(true);
    }

    private final List<Task> tasks = new ArrayList<>();

    /**
     * cancel(false) does not interrupt a running task; the chat task learns of it through
     * isCancelled(ChatRoomUiDataTask). Tasks remove themselves in onPostExecute/onCancelled, which
     * AsyncTask posts to the main thread, so the list is not changed during this loop.
     */
    private void startTask(boolean interrupt) {
        if (interrupt) {
            for (Task t : tasks) {
                t.cancel(false);
            }
        }
        // onPreProvide is left empty; results reach the screen only through onData.
        Task t = new Task(new ChatRoomUiDataTask() {
            @Override
            protected void onPreProvide(final List<ChatRoomUiVo> uis) {
            }
        });
        tasks.add(t);
        t.execute();
    }

    private void onTaskFinish(Task t) {
        tasks.remove(t);
    }

    /**
     * The record content is JSON holding the chat id. Empty content is skipped and parse errors
     * are only logged.
     */
    private void deletedDBChatRoom(IcolleagueProtocol.MessageRecord messageRecord) {
        String contentStr = messageRecord.getContent();
        try {
            if (TextUtils.isEmpty(contentStr)) {
                return;
            }
            Gson gson = new Gson();
            MessageBean messageBean = gson.fromJson(contentStr, MessageBean.class);
            ChatDBUtil.getInstance().deleteChatRoom(messageBean.getChatId());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * May be called off the main thread, so the message is handed to the handler, which runs on
     * the thread that created it in onCreate.
     */
    @Override
    public void receive(IcolleagueProtocol.Message message) {
        if (mHandler != null) {
            Message msg = new Message();
            msg.obj = message;
            msg.what = RECEIVE_MSG;
            mHandler.sendMessage(msg);
        }
    }

    /**
     * 刷新消息
     */
    private synchronized void refreshMessage(List<ChatRoomUiVo> list, int RefreshType) {
        try {
            int u = 0;
            if (mTopLayout != null) {
                u = mTopLayout.refreshViewData();
            }
            Map<String, Integer> reactionMsgUidMap = new HashMap<>();
            int hightLightIndex = -1;
            // Any other RefreshType does nothing.
            if (RefreshType == REFRESH_VIEW || RefreshType == REFRESH_VIEW2) {
                if (RefreshType == REFRESH_VIEW) {
                    messageListView.stopRefresh();
                    messageListView.stopLoadMore();
                }
                long receiveMsgChatRoomTime = 0;
                if (list.size() > 0) {
                    // A top-layout result of -1 is reset to 0 before chat counts are added to it,
                    // but only when the list has entries.
                    if (u == -1) {
                        u = 0;
                    }
                    ChatRoomUiVo c;
                    // Walks from the end, and the comparison is strict, so on equal send times the
                    // higher index wins. Example: chats 0 and 3 both unread at time 500 leave
                    // hightLightIndex at 3.
                    for (int j = list.size() - 1; j > -1; j--) {
                        c = list.get(j);
                        int num = c.getNoticeCount();
                        if (c.getNoticeCount() > 0) {
                            if (c.getSendTime() > receiveMsgChatRoomTime) {
                                receiveMsgChatRoomTime = c.getSendTime();
                                hightLightIndex = j;
                            }
                            // Only chats whose red dot type is empty or "0" add to the badge
                            // total; others can still be highlighted. Example: counts 2 and 5 with
                            // the second typed "1" give u = 2 plus the top-layout count.
                            if (TextUtils.isEmpty(c.getRedDotType()) || TextUtils.equals(c.getRedDotType(), "0")) {
                                u += num;
                            }
                        }
                    }
                }


                // Only REFRESH_VIEW replaces the list. REFRESH_VIEW2 passes chatRoomList itself as
                // list, so clearing here would empty the very list being copied from.
                if (RefreshType == REFRESH_VIEW) {
                    chatRoomList.clear();
                    if (list.size() > 0) {
                        chatRoomList.addAll(list);
                    }
                }
                messageAdapter.setHightLightIndex(hightLightIndex);
                messageAdapter.notifyDataSetChanged();
                // The total is stored as a string and broadcast with this module id, so other
                // screens can show the badge.
                CacheUtil.getInstance().setMessageUnReadCount("" + u);
                if (ICContext.getInstance().getAndroidContext() != null) {
                    Intent intent = new Intent(Constants.getUpdateUnreadNumAction(ICContext.getInstance().getAndroidContext()));
                    intent.putExtra("num", u);
                    intent.putExtra("moduleId", "chat_icolleague2");
                    LocalBroadcastManager.getInstance(ICContext.getInstance().getAndroidContext()).sendBroadcast(intent);
                }
                if (mTopLayout == null) {
                    if (chatRoomList.size() == 0) {
                        mEmptyTv.setVisibility(View.VISIBLE);
                    } else {
                        mEmptyTv.setVisibility(View.GONE);
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private boolean needRefresh = true;

    /**
     * Both branches notify NetSubject observers, including netSetTv registered in initData.
     */
    private void checkNetwork() {
        boolean isNetWorkConnected = NetWorkUtil.isNetworkConnected(getActivity());
        if (isNetWorkConnected) {
            NetSubject.getInstance().notifyObservers(true);
            netSetTv.setVisibility(View.GONE);
        } else {
            netSetTv.setVisibility(View.VISIBLE);
            NetSubject.getInstance().notifyObservers(false);
        }
    }

    /**
     * Bridges ChatRoomUiDataTask to AsyncTask. onData is called from doInBackground and forwards
     * each batch through publishProgress, so a load can refresh the list more than once.
     */
    private class Task extends AsyncTask<Void, Object, Void> implements ChatRoomUiDataTask.Host {
        final ChatRoomUiDataTask task;

        Task(ChatRoomUiDataTask t) {
            t.setHost(this);
            task = t;
        }

        @Override
        public void onData(ChatRoomUiDataTask t, List<ChatRoomUiVo> list) {
            publishProgress(list);
        }

        @Override
        public boolean isCancelled(ChatRoomUiDataTask t) {
            return isCancelled();
        }

        @Override
        protected Void doInBackground(Void... voids) {
            task.run(new ArrayList<ChatRoomUiVo>());
            return null;
        }

        @Override
        protected void onProgressUpdate(Object... values) {
            try {
                // The batch must be an ArrayList; any other list type fails this cast and is only
                // logged.
                ArrayList<ChatRoomUiVo> list = (ArrayList<ChatRoomUiVo>) values[0];
                // Posting through the handler rather than refreshing directly lets onDestroy stop
                // delivery by nulling mHandler.
                if (mHandler != null) {
                    Message msg = new Message();
                    msg.obj = list;
                    msg.what = REFRESH_VIEW;
                    mHandler.sendMessage(msg);
                }
            } catch (Exception e) {
                e.printStackTrace();
                LogUtil.getInstance().debugLog("load chatList fail +e==" + e.getMessage());
            }
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            onTaskFinish(this);
        }

        @Override
        protected void onCancelled() {
            onTaskFinish(this);
        }

        @Override
        protected void onPreExecute() {
        }
    }

    /**
     * Holds the fragment weakly so queued messages do not keep it alive. Messages already queued
     * are still handled while the fragment is reachable.
     */
    private static class MyHandler extends Handler {
        public MyHandler(MessageFragment fragment) {
            mFragment = new WeakReference<>(fragment);
        }

        private final WeakReference<MessageFragment> mFragment;

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            try {
                if (mFragment.get() == null) {
                    return;
                }
                switch (msg.what) {
                    case REFRESH_VIEW:
                        List<ChatRoomUiVo> list = (List<ChatRoomUiVo>) msg.obj;
                        mFragment.get().refreshMessage(list, msg.what);
                        break;
                    case REFRESH_VIEW2:
                        mFragment.get().refreshMessage(mFragment.get().chatRoomList, msg.what);
                        break;
                    case STOP_REFRESH:
                        mFragment.get().messageListView.stopRefresh();
                        mFragment.get().messageListView.stopLoadMore();
                        break;
                    // Only the first record of an indication is inspected. The listed record types
                    // reload the chat list; 101 and 103 first delete the room locally.
                    case RECEIVE_MSG:
                        IcolleagueProtocol.Message message = (IcolleagueProtocol.Message) msg.obj;
                        IcolleagueProtocol.Response response = message.getResponse();
                        switch (message.getType().getNumber()) {
                            case 1000:
                                List<IcolleagueProtocol.MessageRecord> messageRecordList = message.getIndication().getMsg().getMessageRecordList();
                                if (messageRecordList == null || messageRecordList.isEmpty()) {
                                    break;
                                }
                                IcolleagueProtocol.MessageRecord messageRecord = messageRecordList.get(0);
                                switch (messageRecord.getType().getNumber()) {
                                    case 1:
                                        mFragment.get().loadChatListData();
                                        break;
                                    case 100:
                                        mFragment.get().loadChatListData();
                                        break;
                                    case 101://删除聊天室
                                        mFragment.get().deletedDBChatRoom(messageRecord);
                                        mFragment.get().loadChatListData();
                                        break;
                                    case 103://删除聊天室
                                        mFragment.get().deletedDBChatRoom(messageRecord);
                                        mFragment.get().loadChatListData();
                                        break;
                                    case 112:
                                        mFragment.get().loadChatListData();
                                        break;
                                    case 200:
                                        mFragment.get().loadChatListData();
                                        break;
                                    case 210:
                                        mFragment.get().loadChatListData();
                                        break;
                                    case 211:
                                        mFragment.get().loadChatListData();
                                        break;
                                    case 301:
                                        mFragment.get().loadChatListData();
                                        break;
                                    case 302:
                                        mFragment.get().loadChatListData();
                                        break;
                                    case 310:
                                        mFragment.get().loadChatListData();
                                        break;
                                    case 399://应用消息
                                        ThirdPartyMessageBean ts = ThirdPartyMessageBean.analysisJsonContent(messageRecord.getContent());
                                        // Type 399 reloads only for the two listed third-party
                                        // message kinds; anything else, or unparsable content, is
                                        // ignored.
                                        if(ts!=null && (ts.type.equals("APP_MESSAGE")||ts.type.equals("APP_BADGE_CLEAR_INDICATION"))) {
                                            mFragment.get().loadChatListData();
                                        }
                                        break;
                                    default:
                                        break;
                                }
                                break;
                            case 22://Response
                                // Reloads only when the response reports success.
                                if (response.getResultFlag()) {
                                    mFragment.get().loadChatListData();
                                }
                                break;
                            default:
                                break;
                        }
                        break;
                    default:
                        break;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

    }

    public static class UpdateChatListReceiver extends BroadcastReceiver {
        public UpdateChatListReceiver(MessageFragment fragment) {
            mMessageFragment = new WeakReference<>(fragment);
        }

        private final WeakReference<MessageFragment> mMessageFragment;

        /**
         * Registered in onCreate and unregistered in onDestroy. If the fragment is gone, get()
         * returns null and the resulting exception is only logged.
         */
        @Override
        public void onReceive(Context context, Intent intent) {
            try {
                String action = intent.getAction();
                if (TextUtils.equals(Constants.getUpdateChatlistReceiverAction(context), action)) {
                    // With "refreshTopItem" and a configured top URL, only the top list is
                    // fetched; its success path reloads the chats too. Otherwise the chats reload
                    // directly.
                    boolean needRefreshTopItem = intent.getBooleanExtra("refreshTopItem", false);
                    if (needRefreshTopItem && !TextUtils.isEmpty(InitConfig.getInstance().topDataUrl)) {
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

    /**
     * The EMM unread count is requested before the login and URL checks, so it runs even when the
     * top list is skipped.
     */
    private void getTopList(boolean isAgainLoad) {
        if (ICContext.getInstance().getEMMICAppStoreController() != null) {
            ICContext.getInstance().getEMMICAppStoreController().getUnreadMsgNum(getContext());
        }
        if (!CacheUtil.getInstance().isICLogin() || TextUtils.isEmpty(InitConfig.getInstance().topDataUrl)) {
            return;
        }
        boolean isNetWorkConnected = NetWorkUtil.isNetworkConnected(getActivity());
        if (isNetWorkConnected) {
            // EMM builds or topDataSource "1" use TopListRequest. Otherwise an Xmas request is
            // sent with the session header when one exists, and the response body is decrypted.
            if (AppManagerUtil.getBooleanMetaDataByKey(getActivity(), "EMM_OPEN") || TextUtils.equals(InitConfig.getInstance().topDataSource, "1")) {
                NetWork.getInstance().sendRequest(new TopListRequest(CacheUtil.getInstance().getUserName(), InitConfig.getInstance().topDataUrl,InitConfig.getInstance().topDataSource),
                        new NetWorkCallback() {
                            @Override
                            public void success(final String responseString, Response response, Object... object) {
                                refreshTopItemData(responseString);
                            }

                            @Override
                            public void fail(int errorCode, String errorMessage, Object... objects) {
                                LogUtil.getInstance().debugLog("get topResp fail  errcode=" + errorCode + "   message=" + errorMessage);
                            }
                        });
            } else {
                String xmasDomain = ConfigUtil.getInst().getXmasDomain();

                final XmasRequest xmasRequest = new XmasRequest(xmasDomain, InitConfig.getInstance().topDataUrl);
                xmasRequest.addBizParam("xmas-biz-para", InitConfig.getInstance().xmasBizPara);
                String session = CacheUtil.getInstance().getSession();
                if (!TextUtils.isEmpty(session)) {
                    xmasRequest.addCustomsHeader("xmas-session", session);
                }
                xmasRequest.setRequestCode(XMAS_HTTP_REQUEST);
                try {
                    ICHttpClient.getInstance().getClient().newCall(xmasRequest.getOkHttpRequestBuilder().build()).enqueue(new Callback() {
                        @Override
                        public void onFailure(Call call, IOException e) {
                            try {
                                call.cancel();
                            } catch (Exception e1) {
                                e1.printStackTrace();
                            }
                        }

                        @Override
                        public void onResponse(Call call, final Response response) throws IOException {
                            paraseOkHttpResponse(response, isAgainLoad);
                        }
                    });
                } catch (Exception e) {
                    e.printStackTrace();
                }

            }
        } else {
            // The offline toast is posted to the UI thread.
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {

                    Toast.makeText(getActivity(), R.string.base_toast_check_network, Toast.LENGTH_SHORT).show();

                }
            });
        }
    }

    private void paraseOkHttpResponse(Response response, boolean isAgainLoad) {
        try {
            if (response.isSuccessful()) {
                try {
                    // The body can be read only once, so it is read into a string before closing
                    // and decrypting.
                    String tempResponse = response.body().string();
                    response.body().close();
                    String responseString = JQEncrypt.decrypt(tempResponse);
                    refreshTopItemData(responseString);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else if (response.code() == 404) {
                try {
                    String tempResponse = response.body().string();
                    response.body().close();
                    String decryptData = JQEncrypt.decrypt(tempResponse);
                    JSONObject jb = new JSONObject(decryptData);
                    String code = jb.getString("code");
                    // isAgainLoad limits the session renewal to one round. A first 404 with code
                    // "4003" runs getSSO, which on "1000" calls getTopList(true); a second "4003"
                    // is then ignored instead of looping.
                    if (!isAgainLoad) {
                        if (TextUtils.equals(code, "4003")) {
                            getSSO();
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * An empty response changes nothing. Otherwise top items update first, then the chat list
     * reloads so the unread badge includes them.
     */
    private void refreshTopItemData(String responseString) {
        if (!TextUtils.isEmpty(responseString)) {
            if (mTopLayout != null) {
                mTopLayout.initTopMap(responseString);
            }
            //加载Chatlist刷新底部的未读角标
            loadChatListData();

        }
    }

    /**
     * 用户SSO失效 重新获取session.
     */
    private void getSSO() {
        final boolean isNetWorkConnected = NetWorkUtil.isNetworkConnected(getActivity());
        if (isNetWorkConnected) {
            NetWork.getInstance().sendSSORequest(new GetSsoRequst(), new SsoCallback() {

                @Override
                public void success(final String responseString, Response response, Object... object) {
                    getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if (!TextUtils.isEmpty(responseString)) {
                                // Defaults to "", so a body that fails to parse matches neither
                                // branch and does nothing.
                                String code = "";
                                try {
                                    JSONObject jsonObject = new JSONObject(responseString);
                                    code = (String) jsonObject.get("code");

                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }

                                // "1000" retries the top list once with isAgainLoad set. "7002",
                                // "1010" and "1011" log the user out, with "1010" reported as a
                                // password change.
                                if (code.equals("1000")) {
                                    getTopList(true);
                                } else if (code.equals("7002") || TextUtils.equals(code, "1010") || TextUtils.equals(code, "1011")) {
                                    if (ICContext.getInstance().getMessageController() != null) {
                                        //被挤下去，或者登录跳转
                                        LogoutType logoutType = LogoutType.SESSION_TIMEOUNT;
                                        //重置密码
                                        if (TextUtils.equals(code, "1010")) {
                                            logoutType = LogoutType.PWD_CHANGE;
                                        }
                                        ICContext.getInstance().getMessageController().sessionTimeOut(getActivity(), logoutType);
                                    }
                                }
                            }
                        }
                    });

                }

                @Override
                public void fail() {

                }
            });
        }
    }


    @Override
    public void initAdvertisingView(View view, RelativeLayout.LayoutParams layoutParams) {
        try {
            // Assumes the root view is a RelativeLayout; otherwise the cast fails, the banner is
            // not added, and the error is only logged.
            if (mRootView != null) {
                ((RelativeLayout) mRootView).addView(view, layoutParams);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
