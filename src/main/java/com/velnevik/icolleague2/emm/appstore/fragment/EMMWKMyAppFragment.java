package com.velnevik.icolleague2.emm.appstore.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Resources;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bigkoo.convenientbanner.ConvenientBanner;
import com.bigkoo.convenientbanner.holder.CBViewHolderCreator;
import com.bigkoo.convenientbanner.listener.OnItemClickListener;
import com.lanretia.appstore.EMMAppStoreUtil;
import com.lanretia.appstore.callback.AppStoreBaseCallback;
import com.lanretia.appstore.entity.AppType;
import com.lanretia.appstore.response.AppStoreListResponse;
import com.lanretia.appstore.utils.AppStoreDataUtil;
import com.lanretia.appstore.utils.MyAccessibilityUtils;
import com.lanretia.base.entity.App;
import com.lanretia.base.util.EMMInitSettingUtil;
import com.lanretia.base.util.EMMLoginDataUtil;
import com.lanretia.base.util.EMMNetConnectUtil;
import com.lanretia.base.util.PackageUtil;
import com.lanretia.base.util.VirtualAppPackageUtil;
import com.lanretia.https.entity.EMMBaseResponse;
import com.lanretia.log.DebugLogger;
import com.lanretia.secure.policy.EMMPolicyUtil;
import com.lanretia.tunnel.EMMTunnelUtil;
import com.lanretia.watermark.EMMWatermarkUtil;
import com.google.gson.Gson;
import com.velnevik.apptunnel.auth.AuthTunnelCallback;
import com.velnevik.bean.BannerBean;
import com.velnevik.icolleague2.base.BaseFragment;
import com.velnevik.icolleague2.base.BaseQRCodeZxingActivity;
import com.velnevik.icolleague2.baseutil.DialogUtil;
import com.velnevik.icolleague2.baseutil.ICBaseDataUtil;
import com.velnevik.icolleague2.baseutil.ICViewUtil;
import com.velnevik.icolleague2.cmp.appstore.service.core.AppStoreNetWork;
import com.velnevik.icolleague2.cmp.appstore.service.request.AppUnReadNumRequest;
import com.velnevik.icolleague2.cmp.appstore.service.request.GetPmdRequst;
import com.velnevik.icolleague2.cmp.appstore.service.sqlite.ICAppStoreDbUtil;
import com.velnevik.icolleague2.emm.appstore.OnChangeListener;
import com.velnevik.icolleague2.emm.appstore.R;
import com.velnevik.icolleague2.emm.appstore.activity.EMMICAppStoreActivity;
import com.velnevik.icolleague2.emm.appstore.adapter.EMMAppMyGridViewAdapter;
import com.velnevik.icolleague2.emm.appstore.adapter.WKEmailAdapter;
import com.velnevik.icolleague2.emm.appstore.adapter.WKNewsAdapter;
import com.velnevik.icolleague2.emm.appstore.adapter.WKTodoAdapter;
import com.velnevik.icolleague2.emm.appstore.bean.WKEmailDataBean;
import com.velnevik.icolleague2.emm.appstore.bean.WKMainResponse;
import com.velnevik.icolleague2.emm.appstore.bean.WKNewsDataBean;
import com.velnevik.icolleague2.emm.appstore.bean.WKTodoDataBean;
import com.velnevik.icolleague2.emm.appstore.util.AppComparator;
import com.velnevik.icolleague2.emm.appstore.util.AppStoreDownloadUtil;
import com.velnevik.icolleague2.emm.appstore.util.EMMAppStoreUIUtil;
import com.velnevik.icolleague2.emm.browser.util.EMMBrowserUtil;
import com.velnevik.icolleague2.emmmine.util.DeviceManagerUtil;
import com.velnevik.icolleague2.emmmine.util.EMMDialog;
import com.velnevik.icolleague2.emmmine.util.EMMScoreUtils;
import com.velnevik.icolleague2.emmmine.util.EMMThirdpartAppUtil;
import com.velnevik.icolleague2.emmmine.util.VirtualAppInstallUtil;
import com.velnevik.icolleague2.utils.AppManagerUtil;
import com.velnevik.icolleague2.utils.CacheUtil;
import com.velnevik.icolleague2.utils.Constants;
import com.velnevik.icolleague2.utils.DisplayUtil;
import com.velnevik.icolleague2.utils.NetWorkUtil;
import com.velnevik.icolleague2.utils.cmp.email.ICEmailUnReadNumCallback;
import com.velnevik.icolleague2.utils.cmp.email.UnReadNumBean;
import com.velnevik.icolleague2.utils.cmp.message.LogoutType;
import com.velnevik.icolleague2.utils.context.ICContext;
import com.velnevik.icolleague2.utils.initdata.InitConfig;
import com.velnevik.icolleague2.utils.initdata.MoreMenuItemBean;
import com.velnevik.icolleague2.utils.initdata.ParseXmlFile;
import com.velnevik.icolleague2.utils.net.NetWork;
import com.lanretia.https.callback.NetWorkCallback;
import com.velnevik.icolleague2.utils.net.XamsAPIRequest;
import com.velnevik.icolleague2.view.BannerHolderView;
import com.velnevik.icolleague2.view.CustomListView;
import com.velnevik.icolleague2.view.DraggableGridViewPager;
import com.velnevik.icolleague2.view.VpSwipeRefreshLayout;
import com.velnevik.icolleague2.view.indicator.CirclePageIndicator2;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import okhttp3.Response;

import org.json.JSONObject;

public class EMMWKMyAppFragment extends BaseFragment implements NetWorkCallback, OnChangeListener, SwipeRefreshLayout.OnRefreshListener {
    private DraggableGridViewPager baseAppGridView;

    private List<App> datas; //定义一个list数组
    private EMMAppMyGridViewAdapter gridViewAdapter;
    private ImageButton imageButton;
    private TextView mLeftButton;
    private TextView mRightButton;
    private TextView titleTv;
    private CirclePageIndicator2 mCirclePageIndicator2;
    private AppStoreReceiver mAppStoreReceiver;
    private String mTitle;
    private Map<String, Integer> mapUnReadNum = new HashMap<String, Integer>();
    private ConvenientBanner<BannerBean> mConvenientBanner = null;
    private List<BannerBean> mBannerList = new ArrayList<BannerBean>();
    public static final int MIN_CLICK_DELAY_TIME = 2000;
    private View mRootView; // 跟布局
    private RelativeLayout mRollViewContainerLayout; // 滚动条容器布局
    private VpSwipeRefreshLayout mSwipeRefreshLayout;
    private String fragmentId = "";
    private long lastClickTime = 0;


    private RelativeLayout leftTagLayout; // 末处理, 工单等
    private RelativeLayout rightTagLayout; // 邮件
    private TextView leftTotalTv; // 末处理, 工单数量
    private TextView rightTotalTv; // 邮件数量
    private TextView thirdTotalTv; // 公告数量
    private TextView leftTitleTv; // 末处理, 工单标题
    private TextView rightTitleTv; // 邮件标题
    private TextView thirdTitleTv; // 公告标题
    private LinearLayout mLeftContentLayout;
    private LinearLayout mRightContentLayout;
    private LinearLayout mThirdContentLayout;
    private LinearLayout mContentLayout;
    private CustomListView mLeftListView;
    private CustomListView mRightListView;
    private CustomListView mThirdListView;
    private TextView emptyLeftTv; // 末处理, 工单空布局
    private TextView emptyRightTv; // 邮件空布局
    private TextView emptyThirdTv; // 公告空布局

    private List<WKTodoDataBean> mTodoList;
    private List<WKEmailDataBean> mEmailList;
    private List<WKNewsDataBean> mNewsList;

    private WKTodoAdapter mTodoAdapter;
    private WKEmailAdapter mEmailAdapter;
    private WKNewsAdapter mNewsAdapter;

    private TextView leftMoreTv; // 末处理, 工单更多
    private TextView rightMoreTv; // 邮件更多
    private  TextView thirdMoreTv; // 公告更多

    private ImageView leftIconIv; // 末处理, 工单图标
    private ImageView rigthIconIv; // 邮件图标


    /**
     * 初始化获取对应的fragment
     *
     * @param args
     * @return
     */
    public static EMMWKMyAppFragment newInstance(Bundle args) {
        EMMWKMyAppFragment fragment = new EMMWKMyAppFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            fragmentId = getArguments().getString("fragmentId");
        }
        mAppStoreReceiver = new AppStoreReceiver(EMMWKMyAppFragment.this);
        IntentFilter filter = new IntentFilter();
        filter.addAction(Constants.getAppStoreRefreshAction(getActivity()));
        filter.addAction(Constants.getInitAfterLoginAction(getActivity()));
        LocalBroadcastManager.getInstance(getActivity()).registerReceiver(mAppStoreReceiver, filter);
    }

    @Override
    public void onDestroy() {
        try {
            LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(mAppStoreReceiver);
        } catch (Exception e) {
        }
        super.onDestroy();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.emmic_fragment_myappstore_wkzq, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initView(view);
        iniHeadView(view); // 初始化头部
        initData(); // 初始化数据
        initListeners();
        initRollView(); // 的到滚动条
        initContentView(view); // 末处理.工单, 邮件, 公告

        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                getEmailUnReadCount();
                getAppNum();
            }
        }, 1000);
        if (mRootView != null && showWaterMark) {
            ICContext.getInstance().getEMMICAppStoreController().createWatermark(getActivity(), mRootView);
        }
    }

    private void initRollView() {
        try {
            mRollViewContainerLayout.setVisibility(View.GONE);
            if (InitConfig.getInstance().displayBoard != null && !TextUtils.isEmpty(InitConfig.getInstance().displayBoard.requstUrl)) {
                LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) mRollViewContainerLayout.getLayoutParams();
                String positionHight = InitConfig.getInstance().displayBoard.positionHight;
                try {
                    layoutParams.height = (int) (DisplayUtil.getWidthPixel(getActivity()) * Double.parseDouble(positionHight));
                    if (layoutParams.height == 0) {
                        mRollViewContainerLayout.setVisibility(View.GONE);
                    } else {
                        mRollViewContainerLayout.setVisibility(View.VISIBLE);
                        refreshBannerListh();
                        AppStoreNetWork.getInstance().sendRequest2(new GetPmdRequst(), this);
                    }
                    mRollViewContainerLayout.setLayoutParams(layoutParams);
                } catch (Exception e) {

                }
            }
        } catch (Exception e) {
        }
    }

    private void iniHeadView(View view) {
        boolean hideTop = getArguments().getBoolean("hideTop");
        if (hideTop) {
            view.findViewById(R.id.appstoreTopLayout).setVisibility(View.GONE);
        }
        imageButton = view.findViewById(R.id.header_bar_btn_more);
        titleTv = view.findViewById(R.id.header_bar_tv_title);

        mTitle = getArguments().getString("topTitle");

        ImageView icon = view.findViewById(R.id.header_bar_left_logo);

        String position = getArguments().getString("position");
        String title = "";
        try {
            title = getArguments().getString("title");

            String leftLogoIcon = getArguments().getString("leftLogoIcon");
            int iconId = 0;
            try {
                Resources res = getContext().getResources();
                iconId = res.getIdentifier(getContext().getPackageName() + ":drawable/" + leftLogoIcon, null, null);
            } catch (Exception e) {
            }

            if (iconId > 0) {
                titleTv.setVisibility(View.GONE);
                icon.setVisibility(View.VISIBLE);
                icon.setImageResource(iconId);
            } else {
                icon.setVisibility(View.GONE);
                titleTv.setVisibility(View.VISIBLE);
            }
        } catch (Exception e) {

        }

        if (!TextUtils.isEmpty(title)) {
            titleTv.setText(title);
        }
        if (!TextUtils.equals(position, "left")) {
            if (hasBack) {
                TextView backView = view.findViewById(R.id.header_bar_tv_back);
                backView.setVisibility(View.VISIBLE);
                backView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        getActivity().finish();
                    }
                });
            }
            RelativeLayout relativeLayout = view.findViewById(R.id.header_bar_title_layout);
            RelativeLayout.LayoutParams relativeParam = (RelativeLayout.LayoutParams) relativeLayout.getLayoutParams();
            relativeParam.addRule(RelativeLayout.CENTER_IN_PARENT);
            relativeLayout.setLayoutParams(relativeParam);
        } else {
            RelativeLayout relativeLayout = view.findViewById(R.id.header_bar_title_layout);
            RelativeLayout.LayoutParams relativeParam = (RelativeLayout.LayoutParams) relativeLayout.getLayoutParams();
            relativeParam.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
            relativeParam.setMargins(DisplayUtil.dip2px(getActivity(), 12), 0, 0, 0);
            relativeLayout.setLayoutParams(relativeParam);
        }

        // 顶部加号
        imageButton.setBackgroundResource(R.drawable.appstore_more_selector);
        imageButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                closeAppEditState();
                Intent intent = new Intent(getActivity(), EMMICAppStoreActivity.class);
                startActivity(intent);
            }
        });
        imageButton.setVisibility(View.VISIBLE);

        mRightButton = view.findViewById(R.id.header_bar_tv_more);
        mRightButton.setText(R.string.base_label_finish);
        mRightButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                closeAppEditState();
            }
        });

        mLeftButton = view.findViewById(R.id.header_bar_tv_more_left);
        final List<MoreMenuItemBean> datas = new ParseXmlFile().parseAppstoreMoreMenuXml(getActivity());
        if (datas != null && datas.size() != 0) {
            String hideTopAdd = CacheUtil.getInstance().getAppData("ic_contact_hideTopAdd");
            if (!TextUtils.equals(hideTopAdd, "1")) {
                if (datas.size() == 1) {
                    final MoreMenuItemBean moreMenuItemBean = datas.get(0);

                    if (TextUtils.isEmpty(moreMenuItemBean.name)) {
                        int iconId = 0;
                        if (!TextUtils.isEmpty(moreMenuItemBean.iconIdName)) {
                            try {
                                Resources res = getResources();
                                iconId = res.getIdentifier(getActivity().getPackageName() + ":drawable/" + moreMenuItemBean.iconIdName, null, null);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                        if (iconId != 0) {
                            mLeftButton.setBackgroundResource(iconId);
                            mLeftButton.setVisibility(View.VISIBLE);
                        }

                    } else
                    {
                        mLeftButton.setText(moreMenuItemBean.name);
                        mLeftButton.setVisibility(View.VISIBLE);
                    }
                    mLeftButton.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            try {
                                String id = moreMenuItemBean.id;
                                int defaultId = -1;
                                switch (id) {
                                    case "create_scanner":
                                        defaultId = 0;
                                        break;
                                    case "add_business":
                                        defaultId = 1;
                                        break;
                                    case "join_group":
                                        defaultId = 2;
                                        break;
                                    case "create_friend":
                                        defaultId = 3;
                                        break;
                                    case "create_group":
                                        defaultId = 4;
                                        break;
                                    case "create_chat":
                                        defaultId = 5;
                                        break;
                                }
                                switch (defaultId) {
                                    case 0:
                                        BaseQRCodeZxingActivity.launch(getActivity());
                                        break;
                                    case 1:
                                        Intent businessIntent = new Intent();
                                        businessIntent.setAction(getActivity().getPackageName() + ".action.BUSINESS_NUM_ACTION");
                                        startActivity(businessIntent);
                                        break;
                                    case 2:
                                        Intent joinIntent = new Intent();
                                        joinIntent.setAction(getActivity().getPackageName() + ".action.SEARCH_CHAT_ACTION");
                                        startActivity(joinIntent);
                                        break;
                                    case 3:
                                        break;
                                    case 4:
                                        Intent groupIntent = new Intent();
                                        groupIntent.setAction(getActivity().getPackageName() + ".action.CREATE_GROUP_ACTION");
                                        groupIntent.putExtra("IS_CREATE", true);
                                        startActivity(groupIntent);
                                        break;
                                    case 5:
                                        Intent createIntent = new Intent();
                                        createIntent.setAction(getActivity().getPackageName() + ".action.CREATE_DISCUSS_ACTION");
                                        startActivity(createIntent);
                                        break;
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    });
                }
            }
        }
    }

    private void initData() {
        datas = new ArrayList<App>();

        /*获取已经安装的app*/
        datas = getMyAppList(getActivity());

        int line = 2;
        try {
            line = Integer.parseInt(CacheUtil.getInstance().getAppData("appstore-line-num"));
        }
        catch (Exception e) {
        }
        ViewGroup.LayoutParams params = baseAppGridView.getLayoutParams();
        params.height = DisplayUtil.dip2px(getActivity(), 90) * line;

        baseAppGridView.setRowCount(line);
        gridViewAdapter = new EMMAppMyGridViewAdapter(getActivity(), datas);
        baseAppGridView.setAdapter(gridViewAdapter);

        requestAppList();
        authEmmTunnel();
    }

    private void authEmmTunnel() {
        EMMTunnelUtil.authTunnel(getActivity(), new AuthTunnelCallback() {
            @Override
            public void onSuccess() {
                String tag =  "emm_tunnel";
                Log.i(tag, "验证网关成功");
                DebugLogger.log(3, EMMWKMyAppFragment.class.getSimpleName(), "验证网关成功" + " data = " + (datas == null ? "0" : datas.size() ));
            }

            @Override
            public void onError(int i, String s) {
                String tag =  "emm_tunnel";
                Log.i(tag, "验证网关失败,i=" + i + ", s=" + s);
                DebugLogger.log(3, EMMWKMyAppFragment.class.getSimpleName(), "验证网关失败" + " i= " + i + "  ; s = " + s);
            }
        });
    }


    private void requestAppList() {
        if (getActivity() == null) {
            return;
        }
        EMMAppStoreUtil.requestAppList(getActivity().getApplicationContext(), new AppStoreBaseCallback<AppStoreListResponse>() {
            @Override
            public void onStart() {

            }

            @Override
            public void onSuccess(AppStoreListResponse response) {

                List<AppType> apptype = response.getApptype();
                List<App> appInfoList = new ArrayList<>();
                if (apptype != null && !apptype.isEmpty()) {
                    StringBuilder requestAppIds = new StringBuilder();
                    for (AppType type : apptype) {
                        List<App> tempAppList = type.getApplist();
                        for (int i = 0 ; i < tempAppList.size(); i++) {
                            App appInfo = tempAppList.get(i);

                            if (appInfo.getGatewaytype().equals("5")) {
                                EMMNetConnectUtil.getInstance().setDisConnectPkgName(appInfo.getAppcode());
                            }

                            if (EMMLoginDataUtil.getInstance(getActivity()).isFirstCopyAPK()) {
                                VirtualAppInstallUtil.getInstance(getActivity()).copyInstalledPkgInSpace(appInfo.getAppcode());
                            }

                            requestAppIds.append(appInfo.getAppcode()).append(":").append(appInfo.getVersion()).append(" , ");

                            // 原生应用
                            if (appInfo.getPublishtype().equals("1")) {
                                boolean isInstall = false;
                                String appInfoVersionName = "";
                                if ("1".equals(appInfo.getIreinforcetype())) {
                                    // 1:加固应用 其他：非加固应用
                                    isInstall = VirtualAppPackageUtil.isInstalled(getActivity(), appInfo.getAppcode());
                                    appInfoVersionName = VirtualAppPackageUtil.getVersionName(getActivity(), appInfo.getAppcode());
                                } else {
                                    isInstall = PackageUtil.isInstalled(getActivity(), appInfo.getAppcode());
                                    appInfoVersionName = PackageUtil.getVersionName(getActivity(), appInfo.getAppcode());
                                }
                                if ("1".equals(appInfo.getIoffline())) {//ioffline支持离线解锁，1： 支持 其他： 不支持
                                    EMMInitSettingUtil.getInstance().getInitSettings().setAllowOfflineUnlock(true);
                                }
                                if (!appInfo.getAppstatus().equals("3") && !appInfo.getAppstatus().equals("2")) {
                                    if (appInfo.getAppstatus().equals("4") && isInstall) { // 本地已安装，上报安装
                                        if (PackageUtil.checkUpdate(getActivity(), appInfoVersionName, appInfo.getVersion())) {
                                            appInfo.setAppstatus("2");
                                        } else {
                                            appInfo.setAppstatus("3");
                                        }
                                        Map<String, String> appCodeVersionMap = AppStoreDataUtil.getAppInstalledMap(getActivity());
                                        if (appCodeVersionMap == null) {
                                            appCodeVersionMap = new HashMap<>();
                                        }
                                        appCodeVersionMap.put(appInfo.getAppcode(), appInfoVersionName);
                                        AppStoreDataUtil.saveAppInstalledMap(getActivity(), appCodeVersionMap);
                                        EMMAppStoreUtil.requestInstallApk(getActivity().getApplicationContext(), appInfo.getAppcode(), appInfoVersionName, appInfo.getUidclassid(), appInfo.getUidappid(), appInfo.getUidreleaseid(), "1");
                                    }
                                } else if (!isInstall) { // 本地未安装，上报卸载
                                    Map<String, String> appCodeVersionMap = AppStoreDataUtil.getAppInstalledMap(getActivity());
                                    String versionName = null;
                                    if (appCodeVersionMap != null && appCodeVersionMap.containsKey(appInfo.getAppcode())) {
                                        versionName = appCodeVersionMap.get(appInfo.getAppcode());
                                        appCodeVersionMap.remove(appInfo.getAppcode());
                                        DebugLogger.log(Log.DEBUG, EMMICMyAppFragment.class.getSimpleName(), "从缓存里拿到版本号，code="+appInfo.getAppcode()+" version:"+appInfo.getVersion());
                                        AppStoreDataUtil.saveAppInstalledMap(getActivity(), appCodeVersionMap);
                                    }
                                    if (TextUtils.isEmpty(versionName)) {
                                        versionName = appInfo.getVersion();
                                    }
                                    EMMAppStoreUtil.requestUninstallApk(getActivity(), appInfo.getAppcode(), versionName,
                                            appInfo.getUidclassid(), appInfo.getUidappid(), appInfo.getUidreleaseid());
                                    appInfo.setAppstatus("4");
                                } else { // 已安装，检测更新
                                    if (PackageUtil.checkUpdate(getActivity(), appInfoVersionName, appInfo.getVersion())) { // 需要更新
                                        if (appInfo.getAppstatus().equals("3")) {
                                            EMMAppStoreUtil.requestInstallApk(getActivity().getApplicationContext(), appInfo.getAppcode(), appInfoVersionName, appInfo.getUidclassid(), appInfo.getUidappid(), appInfo.getUidreleaseid(), "1");
                                        }
                                        appInfo.setAppstatus("2");
                                    } else { // 不需要更新
                                        if (appInfo.getAppstatus().equals("2")) {
                                            EMMAppStoreUtil.requestInstallApk(getActivity().getApplicationContext(), appInfo.getAppcode(), appInfoVersionName, appInfo.getUidclassid(), appInfo.getUidappid(), appInfo.getUidreleaseid(), "1");
                                        }
                                        appInfo.setAppstatus("3");
                                    }
                                    Map<String, String> appCodeVersionMap = AppStoreDataUtil.getAppInstalledMap(getActivity());
                                    if (appCodeVersionMap == null) {
                                        appCodeVersionMap = new HashMap<>();
                                    }
                                        appCodeVersionMap.put(appInfo.getAppcode(), appInfoVersionName);
                                    AppStoreDataUtil.saveAppInstalledMap(getActivity(), appCodeVersionMap);
                                }
                                tempAppList.set(i, appInfo);
                                appInfoList.add(appInfo);
                            }
                            else {
                                // ifollow为1关注，其他未关注
                                if ("1".equals(appInfo.getIfollow())) {
                                    if (!"1".equals(appInfo.getAppstatus())) {
                                        EMMAppStoreUtil.requestAttentionApp(getActivity(), appInfo.getAppcode(), appInfo.getVersion(), appInfo.getUidclassid(), appInfo.getUidappid(), appInfo.getUidreleaseid(), new AppStoreBaseCallback<EMMBaseResponse>() {
                                            @Override
                                            public void onStart() {

                                            }

                                            @Override
                                            public void onSuccess(EMMBaseResponse response) {

                                            }

                                            @Override
                                            public void onError(String s) {

                                            }

                                            @Override
                                            public void onFailure(int statusCode, String s) {
                                            }
                                        });
                                        appInfo.setAppstatus("1");
                                        tempAppList.set(i, appInfo);
                                        appInfoList.add(appInfo);
                                    } else {
                                        appInfoList.add(appInfo);
                                    }
                                } else {
                                    //轻应用还没有关注成功的　也加到列表中
                                    appInfoList.add(appInfo);
                                }
                            }
                        }
                    }
                    AppStoreDataUtil.saveAppStoreList(getActivity().getApplicationContext(), apptype);
                }
                else
                {
                    apptype = new ArrayList<>();
                    AppStoreDataUtil.saveAppStoreList(getActivity().getApplicationContext(), apptype);
                }
                EMMLoginDataUtil.getInstance(getActivity()).setFirstCopyAPK(false);

                // 排序
                List<App> sortList = EMMScoreUtils.getSortAllApp(appInfoList);
                // 保存数据, 供以后使用
                AppStoreDataUtil.saveAppStoreLists(getActivity().getApplicationContext(), sortList);
                // 设置显示
                updateMyAppData();
                // 自动下载安装
                AppStoreDownloadUtil.onHandAutoInstall(apptype);
            }

            @Override
            public void onError(String s) {
            }

            @Override
            public void onFailure(int statusCode, String s) {
                EMMDialog.showFailurePromptDialog(getActivity(), statusCode, s, false);
            }
        });
    }

    public void updateMyAppData() {
        if (datas != null) {
            datas.clear();
        }
        datas = getMyAppList(getActivity());
        try {
            if (gridViewAdapter == null || datas.size() <= 1) {
                gridViewAdapter = new EMMAppMyGridViewAdapter(getActivity(), datas);
                baseAppGridView.setAdapter(gridViewAdapter);
            } else {
                gridViewAdapter.setAppList(datas);
                gridViewAdapter.notifyDataSetChanged();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        if (datas.size() > 8) {
            mCirclePageIndicator2.setVisibility(View.VISIBLE);
        } else {
            mCirclePageIndicator2.setVisibility(View.INVISIBLE);
        }

    }

    /**
     * 获取应用的未读消息数
     */
    private void getAppNum() {
        if (TextUtils.isEmpty(InitConfig.getInstance().appStoreApiUrl) || !NetWorkUtil.isNetworkConnected(ICContext.getInstance().getAndroidContext())) {
            return;
        }
        AppStoreNetWork.getInstance().sendRequestIC(new AppUnReadNumRequest(InitConfig.getInstance().appStoreApiUrl), new NetWorkCallback() {
            @Override
            public void success(String content, Response response, Object... tag) {
                DialogUtil.getInstance().cancelProgressDialog();
                if (!TextUtils.isEmpty(content)) {
                    try {
                        JSONObject jsonObject = new JSONObject(content);
                        if (String.valueOf(1000).equals(jsonObject.get("code"))) {//当前请求成功
                            JSONObject detailObject = new JSONObject(jsonObject.getString("data"));
                            if (String.valueOf(1000).equals(detailObject.get("code"))) {//应用中心数据请求成功
                                JSONObject dataObect = new JSONObject(detailObject.getString("data"));
                                Iterator iterator = dataObect.keys();
                                while (iterator.hasNext()) {
                                    String key = (String) iterator.next();
                                    if (!TextUtils.isEmpty(dataObect.getString(key))) {
                                        try {
                                            mapUnReadNum.put(key, Integer.parseInt(dataObect.getString(key)));
                                        } catch (Exception e) {
                                            e.printStackTrace();
                                            mapUnReadNum.put(key, 0);
                                        }
                                    } else {
                                        mapUnReadNum.put(key, 0);
                                    }
                                }
                                refreshAppListUnReadNum();
                            }
                        } else if (String.valueOf(1011).equals(jsonObject.get("code"))) {//用户未登录或会话过期掉线
                            if (ICContext.getInstance().getMessageController() != null) {
                                ICContext.getInstance().getMessageController().sessionTimeOut(getActivity(), LogoutType.SESSION_TIMEOUNT);
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }

            @Override
            public void fail(int statusCode, String statusMsg, Object... tag) {
                DebugLogger.log(Log.DEBUG, EMMICMyAppFragment.class.getSimpleName(), "getAppNum fail " + statusMsg);
            }
        });
    }

    private synchronized void refreshAppListUnReadNum() {
        if (getActivity() != null && !getActivity().isFinishing()) {
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (gridViewAdapter != null) {
                        gridViewAdapter.updateUnReadNumByAppCode(mapUnReadNum);
                    }
                }
            });
        }
        if (mapUnReadNum != null) {
            int sum = 0;
            for (int num : mapUnReadNum.values()) {
                sum += num;
            }

            Intent intent = new Intent(Constants.getUpdateUnreadNumAction(ICContext.getInstance().getAndroidContext()));
            intent.putExtra("num", sum);
            if (TextUtils.isEmpty(fragmentId)) {
                intent.putExtra("moduleId", "appstore_icolleague2");
            } else {
                intent.putExtra("moduleId", fragmentId);
            }
            LocalBroadcastManager.getInstance(ICContext.getInstance().getAndroidContext()).sendBroadcast(intent);
        }
    }

    private void initListeners() {
        if (gridViewAdapter != null) {
            gridViewAdapter.setListener(this);
        }
        baseAppGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (!DeviceManagerUtil.checkDeviceManagerActivate(getActivity()))
                    return;
                if (gridViewAdapter.getCount() - 1 == position && TextUtils.isEmpty(gridViewAdapter.getItem(position).getAppcode())) { // 添加App按钮
                    if (gridViewAdapter.isShowDelete()) {
                        return;
                    }
                    Intent intent = new Intent(getActivity(), EMMICAppStoreActivity.class);
                    startActivity(intent);
                    return;
                }
                final App item = gridViewAdapter.getItem(position);
                if (gridViewAdapter.isShowDelete()) { // 可编辑状态
                    if (!item.getIfollow().equals("1")) {
                        // 可删除应用
                        if (item.getPublishtype().equals("1")) {
                            showAppDeleteDialog(item, false);
                        } else {
                            showAppDeleteDialog(item, true);
                        }
                    }
                } else if (item.getPublishtype().equals("1")) { // 第三方原生应用
                    EMMThirdpartAppUtil.openThirdpartApp(getActivity(), item, null);
                } else if (item.getPublishtype().equals("7")) {
                    EMMThirdpartAppUtil.openIndependentApp(getActivity(), item);
                } else { // 轻应用
                    long currentTime = Calendar.getInstance().getTimeInMillis();
                    if (currentTime - lastClickTime > MIN_CLICK_DELAY_TIME) {
                        lastClickTime = currentTime;
                        if (item.getPublishtype().equals("4")) { // 插件应用
                            EMMBrowserUtil.openPluginApp(getActivity(), item);

                        } else if (item.getPublishtype().equals("6")) { // vue组件
                            EMMThirdpartAppUtil.openExtendApp(getActivity(), item, null);
                        } else {
                            EMMBrowserUtil.openLightApp(getActivity(), item);
                        }
                    }
                }
                closeAppEditState();
            }
        });

        baseAppGridView.setOnTouchInvalidPositionListener(new DraggableGridViewPager.OnTouchInvalidPositionListener() {
            @Override
            public boolean onTouchInvalidPosition(int position) {
                return closeAppEditState();
            }
        });

        baseAppGridView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                if (!TextUtils.isEmpty(gridViewAdapter.getItem(position).getAppcode())) {
                    try {
                        if (TextUtils.isEmpty(datas.get(datas.size() - 1).getAppcode())) {
                            datas.remove(datas.size() - 1);
                            gridViewAdapter.setAppList(datas);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    baseAppGridView.setIsEdit(true);

                    if (!gridViewAdapter.isShowDelete()) {
                        gridViewAdapter.setIsShowDelete(true); //显示删除按钮
                    }
                    imageButton.setVisibility(View.GONE);
                    mRightButton.setVisibility(View.VISIBLE);
                }
                return true;
            }
        });

        baseAppGridView.setOnRearrangeListener(new DraggableGridViewPager.OnRearrangeListener() {
            @Override
            public void onRearrange(int oldIndex, int newIndex) {
                //交换元素位置
                gridViewAdapter.reorderItems(oldIndex, newIndex);
            }
        });

        mCirclePageIndicator2.setDraggableGridViewPager(baseAppGridView, 0);
        if (!TextUtils.isEmpty(CacheUtil.getInstance().getAppData("circle-indicator-color"))) {
            mCirclePageIndicator2.setFillColor(Color.parseColor(CacheUtil.getInstance().getAppData("circle-indicator-color")));
        }
        baseAppGridView.setOnPageChangeListener(new DraggableGridViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                mCirclePageIndicator2.onPageScrolled(position, positionOffset, positionOffsetPixels);
            }

            @Override
            public void onPageSelected(int position) {
                mCirclePageIndicator2.onPageSelected(position);
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
    }

    private void initView(View view) {
        mRootView = view.findViewById(R.id.rootLayout);
        baseAppGridView = view.findViewById(R.id.draggable_grid_view_pager);
        mCirclePageIndicator2 = view.findViewById(R.id.more_indicator);
        mRollViewContainerLayout = view.findViewById(R.id.rollview_container);
        mSwipeRefreshLayout = view.findViewById(R.id.swip);
        mSwipeRefreshLayout.setOnRefreshListener(this);
    }

    @Override
    public void onRefresh() {
        refreshListData();
        // 延迟关闭刷新动画
        mSwipeRefreshLayout.postDelayed(new Runnable() {
            @Override
            public void run() {
                mSwipeRefreshLayout.setRefreshing(false);
            }
        }, 600);
    }

    /**
     * 获取我的应用列表, 末尾带“+”按钮
     *
     * @param context
     * @return
     */
    public List<App> getMyAppList(Context context) {
        List<App> appInfoList = new ArrayList<>();
        List<App> myAppInfoList = new ArrayList<>();
        if (getActivity() == null) {
            return appInfoList;
        }
        List<AppType> appTypes = AppStoreDataUtil.getAppStoreList(getActivity().getApplicationContext());
        List<App> dbAppInfoList = new ArrayList<>();
        if (appTypes != null && !appTypes.isEmpty()) {
            for (AppType type : appTypes) {
                List<App> tempAppList = type.getApplist();
                if (tempAppList != null && !tempAppList.isEmpty()) {
                    for (App app : tempAppList) {
                        if ("1".equals(app.getPublishtype()) || "7".equals(app.getPublishtype())) { // Android原生应用、独立应用
                            if (TextUtils.isEmpty(app.getAppcode())) {
                                DebugLogger.log(Log.DEBUG, EMMICMyAppFragment.class.getSimpleName(), "getMyAppList TextUtils.isEmpty(app.getAppcode()):" + app.getAppname());
                                continue;
                            }
                            try {
                                boolean isInstall = false;
                                if ("1".equals(app.getIreinforcetype())) {//1:加固应用 其他：非加固应用
                                    isInstall = VirtualAppPackageUtil.isInstalled(context, app.getAppcode());
                                } else {
                                    isInstall = PackageUtil.isInstalled(context, app.getAppcode());
                                }
                                if (isInstall) {
                                    String hiddenApps = CacheUtil.getInstance().getAppData("ic-appstore-hidden-app");
                                    if (hiddenApps.lastIndexOf(app.getAppcode() + ";") == -1) {
                                        appInfoList.add(app);
                                    }
                                    dbAppInfoList.add(app);
                                }
                            } catch (Exception e) {
                                DebugLogger.log(Log.DEBUG, EMMICMyAppFragment.class.getSimpleName(), "getMyAppList", e);
                            }
                        } else { // 轻应用
                            if (app.getAppstatus().equals("1")) {
                                String hiddenApps = CacheUtil.getInstance().getAppData("ic-appstore-hidden-app");
                                if (hiddenApps.lastIndexOf(app.getAppcode() + ";") == -1) {
                                    appInfoList.add(app);
                                }
                                dbAppInfoList.add(app);
                            }
                        }
                    }
                }
            }
        }

        EMMAppStoreUIUtil.saveAppInfoToICDB(dbAppInfoList);
        List<String> appOrderList = AppStoreDataUtil.getMyAppOrderList(context);

        if (appOrderList != null && !appOrderList.isEmpty()) {
            myAppInfoList = new ArrayList<>();
            List<App> tempApp = new ArrayList<>();
            for (String appCode : appOrderList) {
                for (App appInfo : appInfoList) {
                    if (appCode.equals(appInfo.getAppcode())) {
                        String hiddenApps = CacheUtil.getInstance().getAppData("ic-appstore-hidden-app");
                        if (hiddenApps.lastIndexOf(appInfo.getAppcode() + ";") == -1) {
                            myAppInfoList.add(appInfo);
                        }
                        tempApp.add(appInfo);
                        break;
                    }
                }
            }
            appInfoList.removeAll(tempApp); // 除去此前保存本地的应用
            myAppInfoList.addAll(appInfoList); // appInfoList为新安装的应用
        } else {
            myAppInfoList.addAll(appInfoList);
            Collections.sort(myAppInfoList, new AppComparator());
        }

        myAppInfoList.add(new App()); // 末尾添加“+”按钮
        return myAppInfoList;
    }

    @Override
    public void onResume() {
        super.onResume();

        if (isShow) {
            setStatusBar();
            updateMyAppData();

            try {
                String title = mTitle;
                if (!TextUtils.isEmpty(title) && !TextUtils.isEmpty(CacheUtil.getInstance().getChineseName())) {
                    title = title.replace("$username$", CacheUtil.getInstance().getChineseName());
                    titleTv.setText(title);
                }
            } catch (Exception e) {

            }

            refreshBannerListh();
            refreshListData();
        }
        getEmailUnReadCount(); // 获取邮件未读数
        getAppNum(); // 获取应用未读数
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        isShow = !hidden;
        if (!hidden) {
            if (showWaterMark && mRootView != null) {
                EMMPolicyUtil.getInstance(activity).createWatermark(activity, mRootView);
            }
            setStatusBar();

            getEmailUnReadCount(); // 获取邮件未读数
            requestAppList(); // 获取应用

            try {
                String title = mTitle;
                if (!TextUtils.isEmpty(title) && !TextUtils.isEmpty(CacheUtil.getInstance().getChineseName())) {
                    title = title.replace("$username$", CacheUtil.getInstance().getChineseName());
                    titleTv.setText(title);
                }
            } catch (Exception e) {

            }

            refreshBannerListh();

            if (InitConfig.getInstance().displayBoard != null && !TextUtils.isEmpty(InitConfig.getInstance().displayBoard.requstUrl)) {
                if (ICContext.getInstance().getAppStoreController() != null) {
                    ICContext.getInstance().getAppStoreController().initAppStoreDisplay();
                }
            }
            getAppNum(); // 获取应用未读数
            refreshListData(); // 获取统计数据
        }
    }

    private void setStatusBar() {
        if (mRootView != null && getActivity() != null) {
            if (mRollViewContainerLayout.getVisibility() == View.VISIBLE) {
                if (mRootView.findViewById(R.id.appstoreTopLayout).getVisibility() == View.GONE) {
                    ICViewUtil.setStatusBarTranslucentFullScreen(getActivity(), mRootView.findViewById(R.id.status_layout), true);
                    return;
                }
            }
            ICViewUtil.setStatusBarTranslucentFullScreen(getActivity(), mRootView.findViewById(R.id.status_layout), AppManagerUtil.getBooleanMetaDataByKey(getActivity(), "STATUS_BAR_WHITE"));
        }
    }

    @Override
    public void changeRefreshData() {
        super.changeRefreshData();
        if (showWaterMark && mRootView != null) {
            EMMWatermarkUtil.getInstance().createWatermark(getActivity(), mRootView);
        }
        setStatusBar();

        getEmailUnReadCount(); // 获取邮件未读数
        requestAppList(); // 获取应用列表

        try {
            String title = mTitle;
            if (!TextUtils.isEmpty(title) && !TextUtils.isEmpty(CacheUtil.getInstance().getChineseName())) {
                title = title.replace("$username$", CacheUtil.getInstance().getChineseName());
                titleTv.setText(title);
            }
        } catch (Exception e) {

        }

        refreshBannerListh();

        if (InitConfig.getInstance().displayBoard != null && !TextUtils.isEmpty(InitConfig.getInstance().displayBoard.requstUrl)) {
            if (ICContext.getInstance().getAppStoreController() != null) {
                ICContext.getInstance().getAppStoreController().initAppStoreDisplay();
            }
        }
        getAppNum(); // 获取应用未读数
        refreshListData(); // 获取统计数据
    }

    /**
     * 获取邮件数量
     */
    private void getEmailUnReadCount() {
        if (ICContext.getInstance().getmICEmailController() != null) {
            ICContext.getInstance().getmICEmailController().getMessageCount(getActivity(), new ICEmailUnReadNumCallback() {
                @Override
                public void getUnReadMessageCount(UnReadNumBean unReadNumBean) {
                    if (unReadNumBean != null) {
                        try {
                            mapUnReadNum.put("velnevik.pluginapp.email", unReadNumBean.unReadMessageCount);
                            refreshAppListUnReadNum();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }
            });
        }
    }


    /**
     * 删除应用tip
     *
     * @param appInfo
     * @param isStar
     */
    public void showAppDeleteDialog(final App appInfo, boolean isStar) {
        StringBuilder builder = new StringBuilder();
        String confirm = "";
        if (isStar) {
            builder.append(getActivity().getString(R.string.is_unstar));
            confirm = getActivity().getString(R.string.confirm);
        } else {
            builder.append(getActivity().getString(R.string.is_uninstall));
            confirm = getActivity().getString(R.string.goto_uninstall);
        }

        builder.append(appInfo.getAppname()).append("?");
        EMMDialog.showActionDialog(getActivity(), builder.toString(), getString(R.string.cancel), confirm,
                new DialogInterface.OnClickListener() { // 取消
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                }, new DialogInterface.OnClickListener() {// 确定
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if ("1".equals(appInfo.getPublishtype()) || "7".equals(appInfo.getPublishtype())) {
                            if ("1".equals(appInfo.getIreinforcetype())) {
//                                1:加固应用 其他：非加固应用
                                VirtualAppInstallUtil.getInstance(getActivity()).uninstallApp(appInfo.getAppcode());
                                Iterator<App> iterator = datas.iterator();
                                while (iterator.hasNext()) {
                                    App tempApp = iterator.next();
                                    if (appInfo.getAppcode().equals(tempApp.getAppcode())) {
                                        datas.remove(tempApp);
                                        break;
                                    }
                                }

                                if (EMMInitSettingUtil.getInstance().getInitSettings().isAllowShortcut()) { // 是否允许桌面快捷方式
                                    VirtualAppInstallUtil.getInstance(getActivity()).removeShortcut(appInfo.getAppcode());
                                }
                                gridViewAdapter.setAppList(datas);
                                AppStoreDataUtil.onRemoveApp(getActivity(), appInfo);
                            } else {
//                                    非加固
                                MyAccessibilityUtils.getInstance(getActivity()).uninstallApp(appInfo.getAppcode(), false);
                            }
                        } else {
                            cancelAttentionLightAppTask(appInfo);
                        }
                        dialog.dismiss();
                    }
                });
    }


    /**
     * 取消关注
     *
     * @param app
     */
    public void cancelAttentionLightAppTask(final App app) {
        // 取消关注应用
        final String pkgStr = app.getAppcode(); // 包名
        String versionStr = app.getVersion(); // version
        String uidappid = app.getUidappid(); // uidappid
        String uidclassid = app.getUidclassid(); // uidclassid
        String uidreleaseid = app.getUidreleaseid(); // uidreleaseid
        EMMAppStoreUtil.cancelAttentionLightApp(getActivity().getApplicationContext(), pkgStr, versionStr, uidclassid, uidappid, uidreleaseid, new AppStoreBaseCallback<EMMBaseResponse>() {
            @Override
            public void onStart() {
                if (getActivity() == null) {
                    return;
                }
                DialogUtil.getInstance().showProgressDialog(getActivity());
            }

            @Override
            public void onSuccess(EMMBaseResponse response) {
                DialogUtil.getInstance().cancelProgressDialog();
                if (response.status == 2000) {
                    String appName = getActivity().getString(R.string.delete_success);
                    DialogUtil.showToast(getActivity(), appName);
                    Iterator<App> iterator = datas.iterator();
                    while (iterator.hasNext()) {
                        App tempApp = iterator.next();
                        if (pkgStr.equals(tempApp.getAppcode())) {
                            datas.remove(tempApp);
                            ICAppStoreDbUtil.getInstance().deleteApp(tempApp.getAppcode());
                            break;
                        }
                    }
                    gridViewAdapter.setAppList(datas);
                }
            }

            @Override
            public void onError(String s) {
                DialogUtil.getInstance().cancelProgressDialog();
            }

            @Override
            public void onFailure(int statusCode, String s) {
                DialogUtil.getInstance().cancelProgressDialog();
                EMMDialog.showFailurePromptDialog(getActivity(), statusCode, s);
            }
        });
    }

    @Override
    public void fail(int i, final String s, Object... objects) {
        if (getActivity() == null) {
            return;
        }
        // 请求失败
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                DialogUtil.getInstance().cancelProgressDialog();
            }
        });
    }

    @Override
    public void success(final String content, Response response, Object... objects) {
        try {
            // 滚动条数据请求成功
            if (response != null && response.request().tag() != null && response.request().tag().equals(GetPmdRequst.class.getSimpleName())) {
                if (response.isSuccessful() && !content.contains("err")) {
                    String md5Data = CacheUtil.getInstance().getPmdMd5Data();
                    String newData = content;
                    if (!TextUtils.equals(md5Data, newData)) {
                        CacheUtil.getInstance().setPmdMd5Data(content);
                        if (getActivity() != null) {
                            getActivity().runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    refreshBannerListh();
                                }
                            });
                        }
                    }
                }
            }
        } catch (Exception e) {
        }
    }


    /**
     * 取消可删除应用状态
     */
    public boolean closeAppEditState() {
        boolean hasEditState = false;
        try {
            if (!TextUtils.isEmpty(datas.get(datas.size() - 1).getAppcode())) {
                App addImageApp = new App();
                datas.add(addImageApp);
                gridViewAdapter.setAppList(datas);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (gridViewAdapter != null && gridViewAdapter.isShowDelete()) {
            gridViewAdapter.setIsShowDelete(false);
            hasEditState = true;
        }
        baseAppGridView.setIsEdit(false);
        mRightButton.setVisibility(View.GONE);
        imageButton.setVisibility(View.VISIBLE);
        return hasEditState;
    }


    @Override
    public void onChange(int fromPosition, int toPosition) {
        List<App> videoList = gridViewAdapter.getAppInfoList();
        App moveToItem = videoList.get(fromPosition);
        if (fromPosition < toPosition) {
            int index = fromPosition;
            while (index < toPosition) {
                Collections.swap(videoList, index, index + 1);
                index++;
            }
        } else if (fromPosition > toPosition) {
            int index = fromPosition;
            while (index > toPosition) {
                Collections.swap(videoList, index, index - 1);
                index--;
            }
        }
        videoList.set(toPosition, moveToItem);
        gridViewAdapter.notifyDataSetChanged();
        ArrayList<String> appCodes = new ArrayList<>();
        for (App appInfo : videoList) {
            if (appInfo.getAppcode() != null) {
                appCodes.add(appInfo.getAppcode());
            }
        }
        AppStoreDataUtil.saveMyAppOrderList(getActivity().getApplicationContext(), appCodes);
    }

    @Override
    public void onEditState(boolean isEdit) {
        if (isEdit) {
            imageButton.setVisibility(View.GONE);
            mRightButton.setVisibility(View.VISIBLE);
        } else {
            imageButton.setVisibility(View.VISIBLE);
            mRightButton.setVisibility(View.GONE);
        }
    }

    /**
     * 刷新滚动条
     */
    private void refreshBannerListh() {
        try {
            if (mRollViewContainerLayout.getVisibility() != View.VISIBLE) {
                return;
            }
            mConvenientBanner = new ConvenientBanner<BannerBean>(getActivity());

            // 解析时间
            int turningInterval;
            try {
                String speedText = InitConfig.getInstance().displayBoard.speed;
                turningInterval = Integer.parseInt(speedText);
            } catch (Exception e) {
                e.printStackTrace();
                turningInterval = 5000;
            }

            mBannerList.clear();
            List<BannerBean> list = ICBaseDataUtil.getBannerList();
            if (list != null && list.size() > 0) {
                mBannerList.addAll(list);
            }

            if (mBannerList.size() > 1) {
                mConvenientBanner.setPageIndicator(new int[]{R.drawable.base_indicator, R.drawable.base_indicator_focused});
                mConvenientBanner.setCanLoop(true);
            } else {
                mConvenientBanner.setPageIndicator(new int[]{R.drawable.base_indicator_trans, R.drawable.base_indicator_trans});
                mConvenientBanner.setCanLoop(false);
            }

            mConvenientBanner.startTurning(turningInterval);

            String textPosition = InitConfig.getInstance().displayBoard.textPosition;//left-bottom,left-top,center,right-top,right-bottom

            if (TextUtils.isEmpty(textPosition)) {
                mConvenientBanner.setPageIndicatorAlign(ConvenientBanner.PageIndicatorAlign.ALIGN_PARENT_LEFT);
            } else {
                switch (textPosition) {
                    case "left-bottom":
                        mConvenientBanner.setPageIndicatorAlign(ConvenientBanner.PageIndicatorAlign.ALIGN_PARENT_RIGHT);//左下
                        break;
                    case "left-top":
                        mConvenientBanner.setPageIndicatorAlign(ConvenientBanner.PageIndicatorAlign.ALIGN_PARENT_RIGHT);//左上
                        break;
                    default:
                        mConvenientBanner.setPageIndicatorAlign(ConvenientBanner.PageIndicatorAlign.ALIGN_PARENT_LEFT);//右上，右下
                        break;
                }
            }

            mRollViewContainerLayout.removeAllViews();
            mRollViewContainerLayout.addView(mConvenientBanner);
            mConvenientBanner.setPages(new CBViewHolderCreator<BannerHolderView>() {
                @Override
                public BannerHolderView createHolder() {
                    return new BannerHolderView(InitConfig.getInstance().displayBoard.textColor, textPosition, InitConfig.getInstance().displayBoard.textSize,
                            InitConfig.getInstance().displayBoard.textSpeed, InitConfig.getInstance().displayBoard.textSplit);
                }
            }, mBannerList);
            mConvenientBanner.notifyDataSetChanged();
            mConvenientBanner.setOnItemClickListener(new OnItemClickListener() {
                @Override
                public void onItemClick(int postion) {
                    closeAppEditState();
                    // 点击滚动条事件
                    if (NetWorkUtil.isNetworkConnected(getActivity())) {
                        BannerBean banner = mBannerList.get(postion);
                        if (!TextUtils.isEmpty(banner.targetUrl)) {
                            App app = new App();
                            app.setAppname(banner.summary); // 标题
                            app.setDownloadurl(banner.targetUrl); // url
                            EMMBrowserUtil.openPluginApp(getActivity(), app);
                        }
                    } else {
                        Toast.makeText(getActivity(), R.string.base_toast_check_network, Toast.LENGTH_SHORT).show();
                    }
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void initContentView(View view) {
        if (view != null) {
            leftTagLayout = view.findViewById(R.id.home_tab_left_layout);
            rightTagLayout = view.findViewById(R.id.home_tab_right_layout);
            mLeftContentLayout = view.findViewById(R.id.left_layout);
            mRightContentLayout = view.findViewById(R.id.right_layout);
            mThirdContentLayout = view.findViewById(R.id.third_layout);
            mContentLayout = view.findViewById(R.id.content_layout);
            mLeftListView = view.findViewById(R.id.index_left_lv);
            mRightListView = view.findViewById(R.id.index_right_lv);
            mThirdListView = view.findViewById(R.id.index_third_lv);
            emptyLeftTv = view.findViewById(R.id.empty_left_tv);
            emptyRightTv = view.findViewById(R.id.empty_right_tv);
            emptyThirdTv = view.findViewById(R.id.empty_third_tv);

            leftTotalTv = view.findViewById(R.id.home_tab_left_num);
            rightTotalTv = view.findViewById(R.id.home_tab_right_num);
            thirdTotalTv = view.findViewById(R.id.home_tab_third_num);

            leftTitleTv = view.findViewById(R.id.home_tab_left_tv);
            rightTitleTv = view.findViewById(R.id.home_tab_right_tv);
            thirdTitleTv = view.findViewById(R.id.home_tab_third_tv);

            leftMoreTv = view.findViewById(R.id.left_more);
            rightMoreTv = view.findViewById(R.id.right_more);
            thirdMoreTv = view.findViewById(R.id.third_more);

            mContentLayout.setVisibility(View.VISIBLE);
            mThirdContentLayout.setVisibility(View.VISIBLE);

            leftTagLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    leftTagLayout.setBackgroundColor(Color.WHITE);
                    rightTagLayout.setBackgroundColor(Color.parseColor("#f6f6f6"));

                    mLeftContentLayout.setVisibility(View.VISIBLE);
                    mRightContentLayout.setVisibility(View.GONE);
                }
            });

            rightTagLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    rightTagLayout.setBackgroundColor(Color.WHITE);
                    leftTagLayout.setBackgroundColor(Color.parseColor("#f6f6f6"));

                    mRightContentLayout.setVisibility(View.VISIBLE);
                    mLeftContentLayout.setVisibility(View.GONE);
                }
            });

            // 初始化数据
            mTodoList = new ArrayList<>();
            mEmailList = new ArrayList<>();
            mNewsList = new ArrayList<>();

            mTodoAdapter = new WKTodoAdapter(getActivity(), mTodoList);
            mEmailAdapter = new WKEmailAdapter(getActivity(), mEmailList);
            mNewsAdapter = new WKNewsAdapter(getActivity(), mNewsList);

            mLeftListView.setAdapter(mTodoAdapter);
            mRightListView.setAdapter(mEmailAdapter);
            mThirdListView.setAdapter(mNewsAdapter);

            mLeftListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    App appInfo = new App();
                    appInfo.setAppcode(mTodoList.get(position).appcode); // 编号
                    appInfo.setAppname(mTodoList.get(position).nodeName); // 标题
                    appInfo.setDownloadurl(mTodoList.get(position).url); // url
                    EMMBrowserUtil.openPluginApp(getActivity(), appInfo);
                }
            });

            mRightListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    App appInfo = new App();
                    appInfo.setAppcode(mEmailList.get(position).appcode); // 编号
                    appInfo.setAppname(mEmailList.get(position).title); // 标题
                    appInfo.setDownloadurl(mEmailList.get(position).mailUrl); // url
                    EMMBrowserUtil.openPluginApp(getActivity(), appInfo);
                }
            });

            mThirdListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    App appInfo = new App();
                    appInfo.setAppcode(mNewsList.get(position).appcode); // 编号
                    appInfo.setAppname(mNewsList.get(position).nodeName); // 标题
                    appInfo.setDownloadurl(mNewsList.get(position).url); // url
                    EMMBrowserUtil.openPluginApp(getActivity(), appInfo);
                }
            });

            refreshListData();
        }
    }

    /**
     * 刷新末处理, 工单返回的数据
     */
    private void refreshListData() {
        if (NetWorkUtil.isNetworkConnected(getActivity()) && CacheUtil.getInstance().isLogin()) {
            Gson gson = new Gson();
            Map<String, String> param = new HashMap<>();
            param.put("username", CacheUtil.getInstance().getUserName());
            NetWork.getInstance().sendRequest(new XamsAPIRequest("/velnevik/homepage_v1", gson.toJson(param)), true, new NetWorkCallback() {
                @Override
                public void success(String content, Response response, Object... tag) {
                    try {
                        JSONObject json = new JSONObject(content);
                        if (TextUtils.equals(json.getString("code"), "1000")) {
                            String dataString = json.getString("data");
                            WKMainResponse wkMainResponse = new Gson().fromJson(dataString, WKMainResponse.class);
                            refreshView(wkMainResponse);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void fail(int statusCode, String statusMsg, Object... tag) {

                }
            });
        }
    }

    private void refreshView(final WKMainResponse response) {
        if (response == null || getActivity().isFinishing()) {
            return;
        }
        try {
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    int leftTotal = 0;
                    try {
                        leftTotal = Integer.parseInt(response.count);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    if (leftTotal > 0) {
                        if (leftTotal > 99) {
                            leftTotalTv.setText("99+");
                        } else {
                            leftTotalTv.setText(leftTotal + "");
                        }
                        leftTotalTv.setVisibility(View.VISIBLE);
                    } else {
                        leftTotalTv.setVisibility(View.INVISIBLE);
                        leftTotalTv.setText("");
                    }

                    int rightTotal = 0;
                    try {
                        rightTotal = Integer.parseInt(response.email_count);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    if (rightTotal > 0) {
                        if (rightTotal > 99) {
                            rightTotalTv.setText("99+");
                        } else {
                            rightTotalTv.setText(rightTotal + "");
                        }
                        rightTotalTv.setVisibility(View.VISIBLE);
                    } else {
                        rightTotalTv.setVisibility(View.INVISIBLE);
                        rightTotalTv.setText("");
                    }

                    mTodoList.clear();
                    if (response.dataList != null  && response.dataList.size() > 0) {
                        mLeftListView.setVisibility(View.VISIBLE);
                        emptyLeftTv.setVisibility(View.GONE);
                        mTodoList.addAll(response.dataList);
                    } else {
                        emptyLeftTv.setVisibility(View.VISIBLE);
                        mLeftListView.setVisibility(View.GONE);
                    }
                    mTodoAdapter.notifyDataSetChanged();

                    mEmailList.clear();
                    if (response.mailList != null && response.mailList.size() > 0) {
                        mRightListView.setVisibility(View.VISIBLE);
                        emptyRightTv.setVisibility(View.GONE);
                        mEmailList.addAll(response.mailList);
                    } else {
                        emptyRightTv.setVisibility(View.VISIBLE);
                        mRightListView.setVisibility(View.GONE);
                    }
                    mEmailAdapter.notifyDataSetChanged();

                    mNewsList.clear();
                    if (response.newsList != null && response.newsList.size() > 0) {
                        mThirdListView.setVisibility(View.VISIBLE);
                        emptyThirdTv.setVisibility(View.GONE);
                        mNewsList.addAll(response.newsList);
                    } else {
                        emptyThirdTv.setVisibility(View.VISIBLE);
                        mThirdListView.setVisibility(View.GONE);
                    }
                    mNewsAdapter.notifyDataSetChanged();


                    leftMoreTv.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            App appInfo = new App();
                            appInfo.setAppcode(response.moretodoCode); // 编号
                            appInfo.setAppname(response.moretodoTitle); // 标题
                            appInfo.setDownloadurl(response.moretodoUrl); // url
                            EMMBrowserUtil.openPluginApp(getActivity(), appInfo);
                        }
                    });

                    rightMoreTv.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            App appInfo = new App();
                            appInfo.setAppcode(response.moremailCode); // 编号
                            appInfo.setAppname(response.moremailTitle); // 标题
                            appInfo.setDownloadurl(response.moremailUrl); // url
                            EMMBrowserUtil.openPluginApp(getActivity(), appInfo);
                        }
                    });

                    thirdMoreTv.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            App appInfo = new App();
                            appInfo.setAppcode(response.morenewsCode); // 编号
                            appInfo.setAppname(response.morenewsTitle); // 标题
                            appInfo.setDownloadurl(response.morenewsUrl); // url
                            EMMBrowserUtil.openPluginApp(getActivity(), appInfo);
                        }
                    });
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    public static class AppStoreReceiver extends BroadcastReceiver {
        private final WeakReference<EMMWKMyAppFragment> mAppStoreFragment;

        public AppStoreReceiver(EMMWKMyAppFragment fragment) {
            mAppStoreFragment = new WeakReference<>(fragment);
        }

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            try {
                if (TextUtils.equals(action, Constants.getInitAfterLoginAction(context))) {
                    mAppStoreFragment.get().refreshBannerListh();
                    mAppStoreFragment.get().refreshListData();
                } else if (TextUtils.equals(action, Constants.getAppStoreRefreshAction(context))) {
                    if (intent != null) {
                        boolean getAppNum = intent.getBooleanExtra("getAppNum", false);
                        if (getAppNum) {
                            mAppStoreFragment.get().getAppNum();
                            return;
                        }
                    }
                    String title = mAppStoreFragment.get().mTitle;
                    if (!TextUtils.isEmpty(title) && !TextUtils.isEmpty(CacheUtil.getInstance().getChineseName())) {
                        title = title.replace("$username$", CacheUtil.getInstance().getChineseName());
                        mAppStoreFragment.get().titleTv.setText(title);
                        mAppStoreFragment.get().refreshBannerListh();
                    }
                }
            } catch (Exception e) {
            }
        }
    }
}
