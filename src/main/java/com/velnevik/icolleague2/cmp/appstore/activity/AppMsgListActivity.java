/*
 * Lists app-store notification messages kept in the local database and opens each one in the
 * matching app, web view or plain text screen. onCreate binds the views and listeners, then
 * refreshData copies all stored messages into mDataList, which the adapter shares. Tapping a row
 * goes through openMsg, which resolves the target app and link from the message's hidden JSON. It
 * then calls openApp, which picks the launch path by EMM flag and app type. A row menu offers
 * single deletion, and the header action clears all messages. On destroy the chat-room badge and
 * summary are updated from the first stored message, and a badge-clear request is sent.
 */
package com.velnevik.icolleague2.cmp.appstore.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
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

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.velnevik.icolleague2.AdapterOnItemOperate;
import com.velnevik.icolleague2.actionlog.util.ICActionLogUtil;
import com.velnevik.icolleague2.adapter.BaseMenuAdapter;
import com.velnevik.icolleague2.base.BaseActivity;
import com.velnevik.icolleague2.base.BaseReadTxtActivity;
import com.velnevik.icolleague2.baseutil.InnerAppUtil;
import com.velnevik.icolleague2.browser.activity.WebActivity;
import com.velnevik.icolleague2.browserplugin.util.EMMBrowserUtil;
import com.velnevik.icolleague2.cmp.appstore.R;
import com.velnevik.icolleague2.cmp.appstore.adapter.AppStoreMsgAdapter;
import com.velnevik.icolleague2.cmp.appstore.service.core.AppStoreNetWork;
import com.velnevik.icolleague2.cmp.appstore.service.request.ClearBadgeRequest;
import com.velnevik.icolleague2.message.httpservice.request.ReadMessageRequest;
import com.velnevik.icolleague2.cmp.appstore.service.sqlite.ICAppStoreDbUtil;
import com.velnevik.icolleague2.utils.AppManagerUtil;
import com.velnevik.icolleague2.utils.CacheUtil;
import com.velnevik.icolleague2.utils.DisplayUtil;
import com.velnevik.icolleague2.utils.cmp.appstore.AppInfoVo;
import com.velnevik.icolleague2.utils.cmp.appstore.AppMsgVo;
import com.velnevik.icolleague2.utils.context.ICContext;
import com.velnevik.icolleague2.utils.initdata.InitConfig;
import com.velnevik.icolleague2.utils.initdata.MoreMenuItemBean;
import com.velnevik.icolleague2.utils.initdata.WebGatewayBean;
import com.velnevik.icolleague2.view.CustomDialog;
import com.velnevik.icolleague2.view.CustomListView;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

import pl.droidsonroids.gif.GifImageView;

/**
 * app消息提醒列表
 * 
 *
 */

public class AppMsgListActivity extends BaseActivity {

    private RelativeLayout mEmptyLaout;
    private TextView mTitleTv, mRightTv, mServieTv;
    private AppStoreMsgAdapter mAdapter;
    private PullToRefreshListView mListView;
    /**
     * Shared with mAdapter; refreshData and the delete menu change it in place and then notify the
     * adapter.
     */
    private List<AppMsgVo> mDataList = new ArrayList<AppMsgVo>();
    /**
     * Posts the delayed message that ends the pull-to-refresh animation; nulled in onDestroy so
     * refreshData stops posting.
     */
    private MyHandler mHandler;
    private GifImageView gifImageView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_app_msg_list);
        findView();
        showBackButton();
        // refreshData runs before mHandler is created, so the first load posts no completion
        // message; only later pulls and clears do.
        initData();
        refreshData();
        mHandler = new MyHandler(this);
    }

    private void findView() {
        mTitleTv = (TextView) findViewById(R.id.header_bar_tv_title);
        mRightTv = (TextView) findViewById(R.id.header_bar_tv_more);
        mEmptyLaout = (RelativeLayout) findViewById(R.id.emptey_layout);
        mListView = (PullToRefreshListView) findViewById(R.id.listview);
        gifImageView = (GifImageView)findViewById(R.id.gifView);
        mServieTv = (TextView) findViewById(R.id.app_msg_notice_tv);
    }

    private void initData() {
    	// When the EMM_OPEN meta-data flag is set and an EMM controller exists, the local app
    	// store database is updated before anything else. A badge-clear request for the current
    	// user follows.
    	if(AppManagerUtil.getBooleanMetaDataByKey(this, "EMM_OPEN") && ICContext.getInstance().getEMMICAppStoreController() != null) {
    		ICContext.getInstance().getEMMICAppStoreController().updateICDB(this);
    	}
        AppStoreNetWork.getInstance().sendRequest(
                new ClearBadgeRequest(CacheUtil.getInstance().getUserName(), ""));
        // A non-empty configured default message title replaces the built-in title.
        if(TextUtils.isEmpty(InitConfig.getInstance().defaultAppMessage)){
            mTitleTv.setText(R.string.appstore_title_app_msg);
        }else{
            mTitleTv.setText(InitConfig.getInstance().defaultAppMessage);
        }
        gifImageView.setImageResource(R.drawable.appstore_app_msg);
        // Tapping the GIF toggles the notice text; any scroll-state change on the list hides it
        // again.
        gifImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(mServieTv.getVisibility() == View.VISIBLE) {
                    mServieTv.setVisibility(View.GONE);
                }else{
                    mServieTv.setVisibility(View.VISIBLE);
                }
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

        mAdapter = new AppStoreMsgAdapter(this, mDataList);

        // Row menu clicks from the adapter go to adapterOnItemOperate, which opens the delete
        // popup.
        mAdapter.setAdapterOnItemOperate(adapterOnItemOperate);
        mListView.setAdapter(mAdapter);
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> arg0, View arg1, int position, long arg3) {
                // List positions are one ahead of mDataList indices, hence the minus one. An index
                // outside the data throws, and the catch below absorbs it.
                int index = position - 1;
                try {
                    AppMsgVo msgVo = mDataList.get(index);
                    // openMsg runs before the read flag is set because it checks isRead to decide
                    // whether to send the server read request.
                    openMsg(msgVo);

                    // The message is marked read in both the list and the database, so the row
                    // redraws as read without a reload.
                    if (!msgVo.isRead()) {
                        mDataList.get(index).setIsRead(true);
                        mAdapter.notifyDataSetChanged();
                        ICAppStoreDbUtil.getInstance().updateAppMsgReadStatus(msgVo.getMessageId(),
                                true);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

            }
        });
        View footerView = LayoutInflater.from(this).inflate(
                R.layout.base_choice_footer_layout, null);
        // The footer is disabled so it does not act as a clickable row.
        footerView.setEnabled(false);
        mListView.getRefreshableView().addFooterView(footerView);
        mListView.getRefreshableView().setDividerHeight(0);
        // Only pull-from-start is enabled, so only the pull-down callback below does work.
        mListView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
        mListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {

            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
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
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount,
                    int totalItemCount) {
            }
        });

    }

    /**
     * Replaces the list contents with every stored message and toggles the empty layout: zero rows
     * shows it, one or more hides it. When the handler exists, what=1000 is posted after 1000 ms
     * to stop the refresh indicator.
     */
    private void refreshData() {
        mDataList.clear();
        List<AppMsgVo> list = ICAppStoreDbUtil.getInstance().queryAllAppMsg();
        if (list != null && list.size() > 0) {
            mDataList.addAll(list);
        }
        if (mDataList.size() > 0) {
            mEmptyLaout.setVisibility(View.GONE);
        } else {
            mEmptyLaout.setVisibility(View.VISIBLE);
        }
        mAdapter.notifyDataSetChanged();
        if(mHandler != null) {
            mHandler.sendEmptyMessageDelayed(1000, 1000);
        }
    }

    /**
     * Resolves the app, link and remark for a message, then delegates to openApp; any JSON or
     * lookup error is printed and nothing opens.
     */
    private void openMsg(AppMsgVo msgVo) {
        try {
            // Only unread messages send a read request; the caller sets the local read flag
            // afterwards.
            if (!msgVo.isRead()) {
                AppStoreNetWork.getInstance().sendRequest(
                        new ReadMessageRequest(msgVo.getMessageId()));
            }
            CacheUtil.getInstance().setICH5FromActionCode(ICActionLogUtil.getInstance().getActionCodeByKey("appstoreMessagePageAction"));
            AppInfoVo appInfo = ICAppStoreDbUtil.getInstance().queryAppInfoByCode(
                    msgVo.getAppCode());
            String link = "";
            String remark = "";
            // A message with no hidden payload and this fixed app code goes straight to openApp
            // with a null app, which shows it as plain text.
            if(TextUtils.isEmpty(msgVo.getHidden()) && TextUtils.equals(msgVo.getAppCode(), "com.cnfantasia.todo")){
                openApp(null, msgVo, null,"");
                return;
            }
            // The hidden field is parsed as JSON with optional action, link and appCode keys;
            // missing keys leave action 0, an empty link and an empty code.
            if(!TextUtils.isEmpty(msgVo.getHidden())){
                JSONObject jsonObject = new JSONObject(msgVo.getHidden());
                int action=0;
                if(jsonObject.has("action")){
                    action = jsonObject.getInt("action");
                }
                if(jsonObject.has("link")){
                    link = jsonObject.getString("link");
                }
                String appCode="";
                if(jsonObject.has("appCode")){
                    appCode = jsonObject.getString("appCode");
                }
                // Action 0 keeps the app found by the message's own code and the raw link. Action
                // 1 may switch to the app named in the payload and prefixes that app's install
                // URL, so install URL "U" and link "L" give "UL". Any other action clears both, so
                // openApp shows only the text.
                switch (action) {
                    case 0:
                        break;
                    case 1:
                        if(!TextUtils.isEmpty(appCode)) {
                            appInfo = ICAppStoreDbUtil.getInstance().queryAppInfoByCode(appCode);
                        }
                        if(appInfo != null){
                            link = appInfo.getInstallUrl()+link;
                            remark = appInfo.getRemark();
                        }
                        break;
                    default:
                        // 未知的动作，只显示消息内容
                        appInfo = null;
                        link = null;
                        break;
                }
            }else{
                // Without a payload, only the remark comes from the app; the link stays empty so
                // openApp builds a default one.
                if(appInfo != null){
                    remark = appInfo.getRemark();
                }
            }
            openApp(appInfo,msgVo,link,remark);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 打开应用
     * @param appInfo
     * @param msgVo
     * @param link
     * @param remark
     */
    private void openApp(AppInfoVo appInfo,AppMsgVo msgVo,String link,String remark) {
        // Falls back to the plain text viewer when no app is known or the app code followed by ';'
        // occurs in the cached hidden-app value.
        if(appInfo == null || CacheUtil.getInstance().getAppData("ic-appstore-hidden-app").lastIndexOf(appInfo.getAppCode() + ";") > -1){
            BaseReadTxtActivity.launch(this, msgVo.getTitle(), msgVo.getBody());
            return;
        }
        // An app with no install URL also opens as text.
        if(TextUtils.isEmpty(appInfo.getInstallUrl())) {
            BaseReadTxtActivity.launch(this, msgVo.getTitle(), msgVo.getBody());
        }else{
            // With the EMM_OPEN flag every app goes through the EMM controller's browser. An empty
            // link becomes the install URL, with "#/detail/" and the detail id appended when a
            // detail id is present.
            if (AppManagerUtil.getBooleanMetaDataByKey(AppMsgListActivity.this, "EMM_OPEN")) {
                // EMM版本
                if (TextUtils.isEmpty(link)) {
                    if (TextUtils.isEmpty(msgVo.getDetailId())) {
                        link = appInfo.getInstallUrl();
                    } else {
                        link = appInfo.getInstallUrl() + "#/detail/" + msgVo.getDetailId();
                    }
                }
                ICContext.getInstance().getEMMICAppStoreController().openEMMBrowserActivity(AppMsgListActivity.this, link, appInfo.getAppCode(), appInfo.getAppName());
            } else {
                // Outside EMM the app type decides the launch path, and a null type opens nothing.
                if(appInfo.getType() == null){
                    return;
                }
                switch (appInfo.getType().getValue()){
                    case 1:
                        try {
                            // Type 1 launches the installed package named by the app code; any
                            // failure to launch is caught and shows a toast asking to download the
                            // app first.
                            startActivity(getPackageManager().getLaunchIntentForPackage(appInfo.getAppCode()));
                        } catch (Exception e) {
                            e.printStackTrace();
                            Toast.makeText(AppMsgListActivity.this, R.string.appstore_toast_download_app_first, Toast.LENGTH_SHORT).show();
                        }
                        break;
                    case 5:
                        // Type 5 opens an inner app by install URL and keywords, passing the
                        // message's detail id as uniqueId.
                        Map<String,String> params = new HashMap<String,String>();
                        params.put("uniqueId",msgVo.getDetailId());
                        InnerAppUtil.openInnerAppByKeyword(AppMsgListActivity.this,appInfo.getInstallUrl(),appInfo.getKeywords(),params);
                        break;
                    case 4:
                        // Type 4 builds the same default link as the EMM branch when none was
                        // resolved.
                        if (TextUtils.isEmpty(link)) {
                            link = appInfo.getInstallUrl();
                            if (!TextUtils.isEmpty(msgVo.getDetailId())) {
                                link = link + "#/detail/" + msgVo.getDetailId();
                            }
                        }
                        // When both tunnel host and port are configured, each ';'-separated
                        // keyword becomes an http gateway entry, so keywords "a;b" yield two
                        // entries; nothing opens if the controller is null. Without the tunnel
                        // settings the light app opens online with the push top style derived from
                        // remark.
                        if(!TextUtils.isEmpty(InitConfig.getInstance().appTunnelHost) && !TextUtils.isEmpty(InitConfig.getInstance().appTunnelPort)) {
                            if (ICContext.getInstance().getEMMICAppStoreController() != null) {
                                List<WebGatewayBean> list = new ArrayList<WebGatewayBean>();
                                if (!TextUtils.isEmpty(appInfo.getKeywords())) {
                                    String[] keywordArray = appInfo.getKeywords().split(";");
                                    for (String s : keywordArray) {
                                        WebGatewayBean webGatewayBean = new WebGatewayBean();
                                        webGatewayBean.iprotocoltype = "http";
                                        webGatewayBean.stridentitykey = s;
                                        list.add(webGatewayBean);
                                    }
                                }
                                ICContext.getInstance().getEMMICAppStoreController().openICAppBrowserActivity(AppMsgListActivity.this, link, appInfo.getAppCode(), appInfo.getAppName(), list);
                            }
                        }else{
                            EMMBrowserUtil.openOnlineLightApp(this,appInfo.getAppCode(),appInfo.getAppName(),link,InnerAppUtil.getTopStyle("pushStyle",remark));
                        }
                        break;
			default:
                        // Every other type opens WebActivity; an empty link is built by the
                        // message from the install URL.
                        if (TextUtils.isEmpty(link)) {
                            link = msgVo.buildTargetUrl(appInfo.getInstallUrl());
                        }
                        Intent intent = new Intent(AppMsgListActivity.this, WebActivity.class);
                        intent.putExtra("OA_NAME", appInfo.getAppName());
                        intent.putExtra("OA_URL", link);
                        intent.putExtra("OA_APPCODE", appInfo.getAppCode());
                        intent.putExtra("topStyle", InnerAppUtil.getTopStyle("pushStyle",remark));
                        AppMsgListActivity.this.startActivity(intent);
                        break;
                }
            }
        }
    }

    /**
     * Asks before clearing. The negative button, labelled clear, deletes every stored message,
     * resets the chat-room summary with null and reloads the now empty list; the positive button
     * only dismisses.
     */
    private void showWarnningDialog() {
        new CustomDialog.Builder(this)
        .setLayoutId(R.layout.custom_wrap_content_dialog)
        .setMessage(R.string.appstore_dialog_clear_app_msg)
        .setGravity(Gravity.CENTER)
        .setNegativeButton(R.string.base_menu_clear,
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog,
                            int which) {
                        try {
                            ICAppStoreDbUtil.getInstance()
                            .deleteAllMsg();
                            if (ICContext.getInstance()
                                    .getMessageController() != null) {
                                ICContext.getInstance()
                                .getMessageController()
                                .updateChatRoomByAppMsgVo(null);
                            }
                            refreshData();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        dialog.dismiss();
                    }
                }).setPositiveButton(R.string.base_label_nagative,
                        new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog,
                            int which) {
                        dialog.dismiss();
                    }
                }).create().show();
    }

    /**
     * Shows a one-item popup menu anchored to the row view; choosing delete removes the message
     * with this id from the database and from mDataList.
     */
    public void initPopuwindow(View v, final String messageId) {

        View view = LayoutInflater.from(this).inflate(R.layout.base_menu_layout, null);
        final PopupWindow mPopupWindow = new PopupWindow(view,
                DisplayUtil.dip2px(this, 128), ViewGroup.LayoutParams.WRAP_CONTENT);

        final List<MoreMenuItemBean> menuItems = new ArrayList<MoreMenuItemBean>();

        MoreMenuItemBean deleteItem = new MoreMenuItemBean();
        deleteItem.id = "delete";
        deleteItem.iconIdName = "base_delete_icon";
        deleteItem.textColor = "#333333";
        deleteItem.name = getString(R.string.base_menu_bottom_delete);
        menuItems.add(deleteItem);

        CustomListView mListView = (CustomListView) view.findViewById(R.id.listview);
        mListView.setAdapter(new BaseMenuAdapter(this, menuItems));
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {

                try {
                    String itemId = menuItems.get(arg2).id;
                    if (itemId.equals("delete")) {
                        ICAppStoreDbUtil.getInstance().deleteAppMsg(messageId);
                        // Removes the first entry with a matching id; the break leaves the loop
                        // right after the removal, before the iterator advances again.
                        for(AppMsgVo appMsgVo : mDataList ){
                            if(TextUtils.equals(appMsgVo.getMessageId(), messageId)){
                                mDataList.remove(appMsgVo);
                                break;
                            }
                        }
                        mAdapter.notifyDataSetChanged();
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                }
                // The popup closes whether or not the delete succeeded.
                mPopupWindow.dismiss();
            }
        });

        mListView.setVisibility(View.VISIBLE);
        mPopupWindow.setBackgroundDrawable(getResources().getDrawable(R.color.transparent));

        mPopupWindow.setAnimationStyle(R.style.popwin_anim_down_style);
        mPopupWindow.setInputMethodMode(PopupWindow.INPUT_METHOD_NEEDED);
        // 设置弹出窗体可点击
        mPopupWindow.setOutsideTouchable(true);
        mPopupWindow.setFocusable(true);
        // The offsets convert dp to pixels and shift the popup 100dp left and 8dp up from the
        // anchor.
        mPopupWindow.showAsDropDown(v, -DisplayUtil.dip2px(this, 100), -DisplayUtil.dip2px(this, 8));
    }

    /**
     * Receives row menu clicks from the adapter; obj[0] is cast to the anchor view, and an empty
     * id opens nothing.
     */
    private AdapterOnItemOperate adapterOnItemOperate = new AdapterOnItemOperate() {

        @Override
        public void onItemOperate(int operate) {

        }

        @Override
        public void onItemClick(String id, Object... obj) {
            try {
                if (!TextUtils.isEmpty(id)) {
                    // 打开菜单栏
                    initPopuwindow((View) obj[0], id);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Leaving the screen clears the app-message red dot and badge and refreshes the message
        // list. It also sets the chat-room summary from the first stored message, or null when
        // none remain.
        CacheUtil.getInstance().setAppMsgChatRoomRedDot(false);
        if (ICContext.getInstance().getMessageController() != null) {
            ICContext.getInstance().getMessageController()
            .clearChatRoomBadgeNum("APP_MESSAGE");
            ICContext.getInstance().getMessageController()
            .refreshMessageList();
        }
        mHandler = null;
        AppMsgVo appMsgVo = null;
        List<AppMsgVo> list = ICAppStoreDbUtil.getInstance().queryAllAppMsg();
        if (list != null && list.size() > 0) {
            appMsgVo = list.get(0);
        }
        if (ICContext.getInstance()
                .getMessageController() != null) {
            ICContext.getInstance()
            .getMessageController()
            .updateChatRoomByAppMsgVo(appMsgVo);
        }
        AppStoreNetWork.getInstance().sendRequest(
                new ClearBadgeRequest(CacheUtil.getInstance().getUserName(), ""));
    }

    /**
     * Static handler that holds the activity weakly, so delayed messages do not keep a destroyed
     * activity reachable.
     */
    public static class MyHandler extends Handler {
        private final WeakReference<AppMsgListActivity> mActivity;

        public MyHandler(AppMsgListActivity activity) {
            mActivity = new WeakReference<AppMsgListActivity>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // Messages that arrive after the activity has been collected are dropped.
            if(mActivity.get() == null) {
                return;
            }
            try{
                switch (msg.what) {
                    // what=1000, posted by refreshData, ends the pull-to-refresh animation.
                    case 1000:
                        if(mActivity.get().mListView != null) {
                            mActivity.get().mListView.onRefreshComplete(); 
                        }
                        break;
                    default:
                        break;
                }
            }catch(Exception e){
                e.printStackTrace();
            }
        }
    };


}
