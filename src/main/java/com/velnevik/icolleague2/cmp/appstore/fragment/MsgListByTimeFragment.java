/*
 * Lists app-store messages by time, optionally narrowed to the app code passed in the arguments,
 * and opens the target of a tapped message. The lifecycle follows the by-app list: the observer on
 * "messagetbl" runs from onCreate to onDestroy, views are wired in onActivityCreated, and the list
 * reloads in onResume and in onChange through mHandler. A tap sends a read request, resolves the
 * target app and URL from the message's hidden JSON, and passes them to openApp. openApp chooses
 * between a text reader, the EMM browser, a light-app browser, an inner app, an installed package
 * or WebActivity. Swiping deletes one message, and destroying a filtered list clears that app's
 * red dot.
 */
package com.velnevik.icolleague2.cmp.appstore.fragment;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Toast;

import com.baoyz.swipemenulistview.SwipeMenu;
import com.baoyz.swipemenulistview.SwipeMenuCreator;
import com.baoyz.swipemenulistview.SwipeMenuItem;
import com.baoyz.swipemenulistview.SwipeMenuListView;
import com.velnevik.icolleague2.actionlog.util.ICActionLogUtil;
import com.velnevik.icolleague2.base.BaseFragment;
import com.velnevik.icolleague2.base.BaseReadTxtActivity;
import com.velnevik.icolleague2.baseutil.InnerAppUtil;
import com.velnevik.icolleague2.browser.activity.WebActivity;
import com.velnevik.icolleague2.browserplugin.util.EMMBrowserUtil;
import com.velnevik.icolleague2.cmp.appstore.R;
import com.velnevik.icolleague2.cmp.appstore.adapter.MsgListTimeAdapter;
import com.velnevik.icolleague2.cmp.appstore.service.IAppStoreDBObserver;
import com.velnevik.icolleague2.cmp.appstore.service.core.AppStoreNetWork;
import com.velnevik.icolleague2.message.httpservice.request.ReadMessageRequest;
import com.velnevik.icolleague2.cmp.appstore.service.sqlite.AppStoreDBObserver;
import com.velnevik.icolleague2.cmp.appstore.service.sqlite.ICAppStoreDbUtil;
import com.velnevik.icolleague2.utils.AppManagerUtil;
import com.velnevik.icolleague2.utils.CacheUtil;
import com.velnevik.icolleague2.utils.DisplayUtil;
import com.velnevik.icolleague2.utils.cmp.appstore.AppInfoVo;
import com.velnevik.icolleague2.utils.cmp.appstore.AppMsgVo;
import com.velnevik.icolleague2.utils.context.ICContext;
import com.velnevik.icolleague2.utils.initdata.InitConfig;
import com.velnevik.icolleague2.utils.initdata.WebGatewayBean;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

/**
 * @desc : 按照时间维度查看消息
 */
public class MsgListByTimeFragment extends BaseFragment implements IAppStoreDBObserver {

    private SwipeRefreshLayout mSwipeRefreshLayout;
    private SwipeMenuListView mListView;
    /**
     * Read from the "app_code" argument; null when there are no arguments or no such key, and
     * passed unchanged to every loadData call.
     */
    private String mAppCode;
    private MsgListTimeAdapter mAdapter;
    /**
     * Set in onCreate and nulled in onDestroy; onChange only posts while it is non-null.
     */
    private MyHandler mHandler;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            mAppCode = getArguments().getString("app_code");
        }
        AppStoreDBObserver.getInstance().addObserver(this, "messagetbl");
        mHandler = new MyHandler(this);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        // Inflated with a null parent; the SwipeRefreshLayout itself is the fragment's root view.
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

    private void initData() {
        // A new adapter is created on every activity creation, unlike the by-app list, which
        // reuses its adapter.
        mAdapter = new MsgListTimeAdapter(getActivity());
        mListView.setAdapter(mAdapter);
        mAdapter.loadData(mAppCode);
    }

    @Override
    public void onResume() {
        super.onResume();
        if (mAdapter != null) mAdapter.loadData(mAppCode);
    }

    private void initListenr() {
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                try {
                    //查看后修改消息状态为已读
                    AppMsgVo appMsgVo = mAdapter.getItem(position);
                    // The read request goes out before the target is resolved, so it is issued
                    // even if a later step throws.
                    AppStoreNetWork.getInstance().sendRequest(new ReadMessageRequest(appMsgVo.getMessageId()));
                    CacheUtil.getInstance().setICH5FromActionCode(ICActionLogUtil.getInstance().getActionCodeByKey("appstoreMessagePageAction"));
                    // Null when the message's app is not known locally; the hidden JSON is then
                    // skipped and openApp shows the text reader.
                    AppInfoVo appInfoVo = ICAppStoreDbUtil.getInstance().queryAppInfoByCode(appMsgVo.getAppCode());
                    String extra = "";
                    /**
                     {
                     "action": 0 外链，1 跳转另一个应用
                     "appCode":"具体应用的code，当action为1的时候需要传递,落地页应用",
                     "link":"URL"
                     }
                     */
                    String url = "";
                    // The hidden JSON is parsed only when the message's own app is known, and
                    // missing keys keep the defaults: action 0, empty link, empty appCode.
                    // Malformed JSON or a wrong value type throws, the catch below takes it, and
                    // nothing opens.
                    if (!TextUtils.isEmpty(appMsgVo.getHidden()) && appInfoVo != null) {
                        JSONObject jsonObject = new JSONObject(appMsgVo.getHidden());
                        int action = 0;
                        String appCode = "";
                        if (jsonObject.has("action"))
                            action = jsonObject.getInt("action");
                        if (jsonObject.has("link"))
                            url = jsonObject.getString("link");
                        if (jsonObject.has("appCode"))
                            appCode = jsonObject.getString("appCode");
                        switch (action){
                            case 0:
                                break;
                            case 1:
                                if (!TextUtils.isEmpty(appCode)) {
                                    appInfoVo = ICAppStoreDbUtil.getInstance().queryAppInfoByCode(appCode);
                                }
                                if (appInfoVo != null) {
                                    url = appInfoVo.getInstallUrl() + url;
                                    extra = appInfoVo.getRemark();
                                }
                                break;
                            default:
                                appInfoVo = null;
                                url = null;
                                break;
                        }

                    } else if (appInfoVo != null) {
                        extra = appInfoVo.getRemark();
                    }
                    openApp(appInfoVo, appMsgVo, url, extra);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
        //侧滑删除点击事件
        mListView.setOnMenuItemClickListener(new SwipeMenuListView.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(int position, SwipeMenu menu, int index) {
                // Deletes only this message by its id; this handler does not reload the list.
                ICAppStoreDbUtil.getInstance().deleteAppMsg(mAdapter.getItem(position).getMessageId());
                return true;
            }
        });
    }

    /**
     * Falls back to BaseReadTxtActivity with the message title and body whenever there is no
     * usable app to open; remark feeds the top style of the opened page.
     */
    private void openApp(AppInfoVo appInfoVo, AppMsgVo appMsgVo, String url, String remark) {
        // Apps named in the "ic-appstore-hidden-app" cache string, each code followed by ';', only
        // get the text reader. For the string "a1;b2;", code "b2" matches through "b2;".
        if (appInfoVo != null && CacheUtil.getInstance().getAppData("ic-appstore-hidden-app").lastIndexOf(appInfoVo.getAppCode() + ";") > -1) {
            BaseReadTxtActivity.launch(getActivity(), appMsgVo.getTitle(), appMsgVo.getBody());
            return;
        }
        if (appInfoVo == null) {
            BaseReadTxtActivity.launch(getActivity(), appMsgVo.getTitle(), appMsgVo.getBody());
            return;
        }
        // With no install URL there is nothing to open, so the text is shown instead.
        if (TextUtils.isEmpty(appInfoVo.getInstallUrl())) {
            BaseReadTxtActivity.launch(getActivity(), appMsgVo.getTitle(), appMsgVo.getBody());
            return;
        }
        // When the EMM_OPEN flag read through AppManagerUtil is true, every app type opens in the
        // EMM browser and getType is never consulted.
        boolean isOpenEmmBrowser = AppManagerUtil.getBooleanMetaDataByKey(getActivity(), "EMM_OPEN");
        if (isOpenEmmBrowser) {
            String realUrl = "";
            if (!TextUtils.isEmpty(url)) {
                realUrl = url;
            } else if (TextUtils.isEmpty(appMsgVo.getDetailId())) {
                realUrl = appInfoVo.getInstallUrl();
            } else {
                realUrl = appInfoVo.getInstallUrl() + "#/detail/" + appMsgVo.getDetailId();
            }
            ICContext.getInstance().getEMMICAppStoreController().openEMMBrowserActivity(getActivity(), realUrl, appInfoVo.getAppCode(), appInfoVo.getAppName());
        } else {
            // Without a type nothing opens, and the tap has no effect beyond the read request
            // already sent.
            if (null == appInfoVo.getType()) return;
            int type = appInfoVo.getType().getValue();
            switch (type) {
                case 4:
                    // The install URL is used only when both url and hidden are empty. When hidden
                    // is set, url is kept as resolved, even if it is empty.
                    String realUrl = url;
                    if (TextUtils.isEmpty(realUrl) && TextUtils.isEmpty(appMsgVo.getHidden())){
                        realUrl = appInfoVo.getInstallUrl();
                        if (!TextUtils.isEmpty(appMsgVo.getDetailId())) {
                            realUrl = realUrl + "#/detail/" + appMsgVo.getDetailId();
                        }
                    }
                    // If either the tunnel host or the tunnel port is empty, the app opens as an
                    // online light app; otherwise it goes through the controller with a gateway
                    // list, and only when the controller exists.
                    if (TextUtils.isEmpty(InitConfig.getInstance().appTunnelHost) || TextUtils.isEmpty(InitConfig.getInstance().appTunnelPort)) {
                        EMMBrowserUtil.openOnlineLightApp(getActivity(), appInfoVo.getAppCode(), appInfoVo.getAppName(), realUrl, InnerAppUtil.getTopStyle("pushStyle", remark));
                    } else {
                        if (null != ICContext.getInstance().getEMMICAppStoreController()) {
                            List<WebGatewayBean> list = new ArrayList<WebGatewayBean>();
                            if (!TextUtils.isEmpty(appInfoVo.getKeywords())) {
                                // Each ';'-separated keyword becomes one gateway entry with
                                // protocol "http", so "k1;k2" gives two entries; with no keywords
                                // the list is passed empty.
                                String[] keywordArr = appInfoVo.getKeywords().split(";");
                                for (String keyword : keywordArr) {
                                    WebGatewayBean bean = new WebGatewayBean();
                                    bean.iprotocoltype = "http";
                                    bean.stridentitykey = keyword;
                                    list.add(bean);
                                }
                            }
                            ICContext.getInstance().getEMMICAppStoreController().openICAppBrowserActivity(getActivity(), realUrl, appInfoVo.getAppCode(), appInfoVo.getAppName(), list);
                        }
                    }
                    break;
                case 5:
                    InnerAppUtil.openInnerAppByKeyword(getActivity(), appInfoVo.getInstallUrl(), appInfoVo.getKeywords(), null);
                    break;
                case 1:
                    try {
                        // The app code is used as the package name to launch. Any exception from
                        // resolving or starting the intent, for example when the package is not
                        // installed, is caught and shows the download toast.
                        Intent intent2 = getActivity().getPackageManager().getLaunchIntentForPackage(appInfoVo.getAppCode());
                        getActivity().startActivity(intent2);
                    } catch (Exception e) {
                        e.printStackTrace();
                        Toast.makeText(getActivity(), R.string.appstore_toast_download_app_first, Toast.LENGTH_SHORT).show();
                    }
                    break;
                default:
                    // Other types build the URL with the message's buildTargetUrl from the install
                    // URL when no url was resolved, then open it in WebActivity.
                    if (TextUtils.isEmpty(url)) {
                        url = appMsgVo.buildTargetUrl(appInfoVo.getInstallUrl());
                    }
                    Intent intent = new Intent(getActivity(), WebActivity.class);
                    intent.putExtra("OA_NAME", appInfoVo.getAppName());
                    intent.putExtra("OA_URL", url);
                    intent.putExtra("OA_APPCODE", appInfoVo.getAppCode());
                    intent.putExtra("topStyle", InnerAppUtil.getTopStyle("pushStyle", remark));
                    startActivity(intent);
                    break;
            }
        }
    }


    @Override
    public void onChange() {
        if (mHandler != null) {
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    // Reloads with the same mAppCode filter as initData and onResume.
                    mAdapter.loadData(mAppCode);
                }
            });
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        AppStoreDBObserver.getInstance().removeObserver(this, "messagetbl");
        // Only a list narrowed to one app clears that app's red-dot status when the fragment is
        // destroyed.
        if (mAppCode != null)
            ICAppStoreDbUtil.getInstance().updateAppRedDotStatus(mAppCode, false);
        mHandler = null;

    }

    /**
     * Holds the fragment only through a weak reference, so the handler does not keep it reachable;
     * handleMessage does nothing after the null check.
     */
    public static class MyHandler extends Handler {
        private final WeakReference<MsgListByTimeFragment> mMsgListByTimeFragment;

        public MyHandler(MsgListByTimeFragment msgListByTimeFragment) {
            this.mMsgListByTimeFragment = new WeakReference<MsgListByTimeFragment>(msgListByTimeFragment);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            MsgListByTimeFragment msgListByTimeFragment = this.mMsgListByTimeFragment.get();
            if (null == msgListByTimeFragment) return;

        }
    }

}
