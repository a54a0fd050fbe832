package com.velnevik.icolleague2.cmp.appstore.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bigkoo.convenientbanner.ConvenientBanner;
import com.bigkoo.convenientbanner.holder.CBViewHolderCreator;
import com.bigkoo.convenientbanner.listener.OnItemClickListener;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshScrollView;
import com.velnevik.bean.BannerBean;
import com.velnevik.icolleague2.actionlog.util.ICActionLogUtil;
import com.velnevik.icolleague2.base.BaseFragment;
import com.velnevik.icolleague2.base.BaseMainFragmentActivity;
import com.velnevik.icolleague2.baseutil.DialogUtil;
import com.velnevik.icolleague2.baseutil.ICBaseDataUtil;
import com.velnevik.icolleague2.baseutil.ICViewUtil;
import com.velnevik.icolleague2.baseutil.InnerAppUtil;
import com.velnevik.icolleague2.browser.activity.WebActivity;
import com.velnevik.icolleague2.browserplugin.util.EMMBrowserUtil;
import com.velnevik.icolleague2.cmp.appstore.R;
import com.velnevik.icolleague2.cmp.appstore.activity.AllAppActivity;
import com.velnevik.icolleague2.cmp.appstore.adapter.APPListAdapter;
import com.velnevik.icolleague2.cmp.appstore.adapter.NewsListAdapter;
import com.velnevik.icolleague2.cmp.appstore.adapter.NewsPagerAdapter;
import com.velnevik.icolleague2.cmp.appstore.adapter.TopDynamicAdapter;
import com.velnevik.icolleague2.cmp.appstore.service.bean.NewsDataBean;
import com.velnevik.icolleague2.cmp.appstore.service.core.AppStoreNetWork;
import com.velnevik.icolleague2.cmp.appstore.service.request.AppListRequest;
import com.velnevik.icolleague2.cmp.appstore.service.request.GetNewsRequest;
import com.velnevik.icolleague2.cmp.appstore.service.request.GetPmdRequst;
import com.velnevik.icolleague2.cmp.appstore.service.request.GetUnreadNumRequest;
import com.velnevik.icolleague2.cmp.appstore.service.sqlite.ICAppStoreDbUtil;
import com.velnevik.icolleague2.cmp.appstore.view.AdaptViewPager;
import com.velnevik.icolleague2.cmp.appstore.view.AppListSheetV2;
import com.velnevik.icolleague2.cmp.appstore.view.AppStoreScheduleView;
import com.velnevik.icolleague2.cmp.appstore.view.NewsPagerSlidingTab;
import com.velnevik.icolleague2.utils.AppManagerUtil;
import com.velnevik.icolleague2.utils.CacheUtil;
import com.velnevik.icolleague2.utils.Constants;
import com.velnevik.icolleague2.utils.DisplayUtil;
import com.velnevik.icolleague2.utils.ICHttpClient;
import com.velnevik.icolleague2.utils.NetWorkUtil;
import com.velnevik.icolleague2.utils.OnBack;
import com.velnevik.icolleague2.utils.PackageUtils;
import com.velnevik.icolleague2.utils.cmp.appstore.ModuleVo;
import com.velnevik.icolleague2.utils.context.ICContext;
import com.velnevik.icolleague2.utils.initdata.InitConfig;
import com.velnevik.icolleague2.utils.initdata.TopItem;
import com.velnevik.icolleague2.utils.initdata.WebGatewayBean;
import com.velnevik.icolleague2.utils.log.LogUtil;
import com.lanretia.https.callback.NetWorkCallback;
import com.velnevik.icolleague2.utils.net.NetWorkObserver;
import com.velnevik.icolleague2.view.BannerHolderView;
import com.velnevik.icolleague2.view.CustomDialog;
import com.velnevik.icolleague2.view.CustomListView;
import com.velnevik.icolleague2.view.HorizontalListView;

import java.lang.ref.WeakReference;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import okhttp3.Response;

import org.json.JSONObject;

public class AppStoreFragmentV3 extends BaseFragment implements OnBack, NetWorkCallback {
    private static final int APPS_MANAGER = 100;

    private ImageButton imageButton;



    private HorizontalListView mDynamicLv;//动态应用
    private HorizontalListView mCommonLv;//常用应用
    private CustomDialog cleanDialog;
    private List<ModuleVo> mCommonList = new ArrayList<ModuleVo>();
    private List<ModuleVo> mAllAppList = new ArrayList<ModuleVo>();
    private List<TopItem> mDynamicList = new ArrayList<TopItem>();
    private TopDynamicAdapter mDynamicAdapter;
    private APPListAdapter mCommnAdapter;
    private AppStoreScheduleView mAppScheduleView;
    private PullToRefreshScrollView mScrollView;
    private AppListSheetV2 mAppListSheet;
    private TextView mComMoreTv, mNewsMoreTv;
    //最新新闻
    private AdaptViewPager mNewsPager;// 新闻列表
    private NewsPagerSlidingTab mNewsTab;// 新闻滑动开关
    private List<NewsDataBean.DatasEntity> mNewsList = new ArrayList<NewsDataBean.DatasEntity>();
    private AppStoreReceiver mAppStoreReceiver;

    public static class AppStoreReceiver extends BroadcastReceiver {
        private final WeakReference<AppStoreFragmentV3> mAppStoreFragment;

        public AppStoreReceiver(AppStoreFragmentV3 fragment) {
            mAppStoreFragment = new WeakReference<AppStoreFragmentV3>(fragment);
        }

        @Override
        public void onReceive(Context context, Intent intent) {
            try {
                if(TextUtils.equals(intent.getAction(), Constants.getAppStoreRefreshAction(context))){
                    mAppStoreFragment.get().refreshBannerListh();
                }
            } catch (Exception e) {
            }
        }

    }
    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mAppStoreReceiver = new AppStoreReceiver(this);
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(Constants.getAppStoreRefreshAction(activity));
        intentFilter.addAction(Constants.getInitAfterLoginAction(activity));
        LocalBroadcastManager.getInstance(activity).registerReceiver(mAppStoreReceiver, intentFilter);
        if (activity instanceof BaseMainFragmentActivity) {
            ((BaseMainFragmentActivity) activity).setOnBack(this);
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_appstore_hyn, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        iniHeadView(view);
        mRollViewContainerLayout = (RelativeLayout) view.findViewById(R.id.rollview_container);
        try {
            if(InitConfig.getInstance().displayBoard == null || TextUtils.isEmpty(InitConfig.getInstance().displayBoard.requstUrl)){
                mRollViewContainerLayout.setVisibility(View.GONE);
            }else{
                mRollViewContainerLayout.setVisibility(View.VISIBLE);
                RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) mRollViewContainerLayout.getLayoutParams();
                String heightStr = InitConfig.getInstance().displayBoard.positionHight;
                //banner高度 = (屏幕宽 - 左右边距) × 配置的高度比例
                double height = DisplayUtil.getWidthPixel(activity) - DisplayUtil.dip2px(activity,32);
                params.height = (int) (Double.parseDouble(heightStr) * height);
                mRollViewContainerLayout.setLayoutParams(params);
                refreshBannerListh();
                if(CacheUtil.getInstance().isICLogin()){
                    GetPmdRequst getPmdRequst = new GetPmdRequst();
                    AppStoreNetWork.getInstance().sendRequest(getPmdRequst, this);
                }
            }
        }catch (Exception e){
            e.printStackTrace();
        }

        mDynamicLv = (HorizontalListView) view.findViewById(R.id.dynamicLv);
        mCommonLv = (HorizontalListView) view.findViewById(R.id.commonLv);
        mComMoreTv = (TextView) view.findViewById(R.id.common_more_tv);
        mNewsMoreTv = (TextView) view.findViewById(R.id.news_more_tv);
        mScrollView = (PullToRefreshScrollView) view.findViewById(R.id.scrollView);
        mAppScheduleView = (AppStoreScheduleView) view.findViewById(R.id.scheduleView);
        mAppScheduleView.initView(getActivity());
        mScrollView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase refreshView) {
                getNewsData();
                getAttentionList();
                getUnreadNum();
                refreshBannerListh();
                mAppScheduleView.refresh();
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (mScrollView.isRefreshing()) {
                            mScrollView.onRefreshComplete();
                        }
                    }
                }, 2000);
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase refreshView) {

            }
        });

        if (InitConfig.getInstance().appStoreTopList != null && InitConfig.getInstance().appStoreTopList.size() > 0) {
            mDynamicList = InitConfig.getInstance().appStoreTopList;
            mDynamicAdapter = new TopDynamicAdapter(activity);
            mDynamicLv.setAdapter(mDynamicAdapter);
            mDynamicAdapter.setData(mDynamicList);
        }
        mCommnAdapter = new APPListAdapter(activity);
        mCommonLv.setAdapter(mCommnAdapter);
        mComMoreTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (mAppListSheet == null) {
                    mAppListSheet = new AppListSheetV2(activity);
                }
                mAppListSheet.show();
            }
        });
        mNewsMoreTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ModuleVo module = ICAppStoreDbUtil.getInstance().queryAppModuleByCode("com.cnfantasia.newsNotice");
                openAPP(module);
            }
        });
        mCommonLv.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                openAPP(mCommnAdapter.getItem(position));
            }
        });

        mDynamicLv.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                TopItem topItem = mDynamicAdapter.getItem(position);
                ModuleVo module = ICAppStoreDbUtil.getInstance().queryAppModuleByCode(topItem.appcode);
                if (module != null) {
                    openAPP(module);
                } else {
                    Toast.makeText(activity, getString(R.string.appstore_tips_unconcerned_app), Toast.LENGTH_SHORT).show();
                }

            }
        });

        mNewsPager = (AdaptViewPager) view.findViewById(R.id.newsPager);
        mNewsTab = (NewsPagerSlidingTab) view.findViewById(R.id.newsTab);
        mNewsTab.setItemResId(R.layout.news_tab_item);
        mNewsTab.setSelectedTextColorResource(R.color.transparent);
        setData();
        getAttentionList();
        getNewsData();
        getUnreadNum();

    }

    private void setData() {

        try {

            List<String> concernedCodeList = new ArrayList<>();
            String concernedCodeStr = CacheUtil.getInstance().getAppList();
            if (!TextUtils.isEmpty(concernedCodeStr)) {
                Type type = new TypeToken<ArrayList<String>>() {
                }.getType();
                concernedCodeList = new Gson().fromJson(concernedCodeStr, type);
            }
            List<ModuleVo> moudles = ICAppStoreDbUtil.getInstance().queryAllConcernedModules();
            //查找本地安装的app
            String mPluginsData = CacheUtil.getInstance().getAppData("appstore_apk_info");
            if (!TextUtils.isEmpty(mPluginsData)) {
                String[] pluginArray = mPluginsData.split(";");
                for (int i = 0; i < pluginArray.length; i++) {
                    try {
                        if (!TextUtils.isEmpty(pluginArray[i])) {
                            String[] pluginData = pluginArray[i].split("\\|");
                            if (PackageUtils.isInstalled(activity, pluginData[1])) {//判断插件列表中的插件是否安装了
                                ModuleVo vo = new ModuleVo();
                                vo.setId(pluginData[0]);
                                vo.setAppCode(pluginData[1]);
                                vo.setName(pluginData[2]);
                                vo.setIconUrl(pluginData[3]);
                                vo.setVersion(pluginData[4]);
                                vo.setIsCont(pluginData[5]);
                                vo.setIsStick(pluginData[6]);
                                vo.setAppTypeName(pluginData[7]);
                                vo.setType("1");
                                moudles.add(vo);
                            }
                        }
                    }catch (Exception e){

                    }
                }

            }

            if (concernedCodeList != null && concernedCodeList.size() > 0) {//按缓存的顺序排列应用
                mAllAppList.clear();

                for (int i = 0; i < concernedCodeList.size(); i++) {
                    for (int x = 0; x < moudles.size(); x++) {
                        if(concernedCodeList.get(i).equals(""+moudles.get(x).getId())){
                            mAllAppList.add(moudles.get(x));
                        }
                    }
                }
                for (int j = 0; j < moudles.size(); j++) {
                    if(concernedCodeList.indexOf(""+moudles.get(j).getId())==-1){
                        mAllAppList.add(moudles.get(j));
                    }
                }
            } else {
                mAllAppList = moudles;
            }
        } catch (Exception e) {

            LogUtil.getInstance().errorLog("IC AppStore 数据解析出错 " + Log.getStackTraceString(e));
        }
        setCommonAppList();
    }

    /**
     * 设置常用应用
     */
    private void setCommonAppList() {
        String appCounts = CacheUtil.getInstance().getAppData("ic_app_visit_count");

        mCommonList.clear();

        if (!TextUtils.isEmpty(appCounts)) {
            List<ModuleVo> visitList = new Gson().fromJson(CacheUtil.getInstance().getAppData("ic_app_visit_count"), new TypeToken<List<ModuleVo>>() {
            }.getType());
            for (int i = 0; i < visitList.size(); i++) {
                for (ModuleVo moduleVo : mAllAppList) {
                    if (TextUtils.equals(moduleVo.getAppCode(), visitList.get(i).getAppCode())) {
                        mCommonList.add(moduleVo);
                        break;
                    }
                }
            }
        }
        for (ModuleVo moduleVo : mAllAppList) {
            if (TextUtils.equals("1", moduleVo.getIsCont())) {
                if (!TextUtils.isEmpty(appCounts) && appCounts.contains(moduleVo.getAppCode())) {
                    continue;
                }
                mCommonList.add(moduleVo);
            }
        }
        mCommnAdapter.setData(mCommonList);
    }

    /**
     * 刷新新闻通知
     */
    private void refreshNews() {
        mScrollView.onRefreshComplete();
        if (mNewsList != null && mNewsList.size() > 0) {

            formatNewsList();

            List<View> pages = new ArrayList<View>();
            for (int i = 0; i < mNewsList.size(); i++) {
                View newsListView = LayoutInflater.from(activity).inflate(R.layout.appstore_news_listview, null);
                CustomListView listView = (CustomListView) newsListView.findViewById(R.id.listview);
                final NewsListAdapter adapter = new NewsListAdapter(activity, true);
                final boolean showWater = mNewsList.get(i).showWater;
                if (mNewsList.get(i).value != null && mNewsList.get(i).value.size() > 0) {
                    adapter.setData(mNewsList.get(i).value);
                    listView.setAdapter(adapter);
                    listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                        @Override
                        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                            String jsonStr = "";
                            try {
                                JSONObject jsonObject = new JSONObject();
                                jsonObject.put("showWater", showWater);
                                jsonStr = jsonObject.toString();
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            EMMBrowserUtil.openOnlineLightApp(activity, "", adapter.getItem(position).docSubject, adapter.getItem(position).fdId, "", jsonStr);
                        }
                    });
                }
                pages.add(newsListView);
            }
            mNewsMoreTv.setVisibility(View.VISIBLE);
            mNewsPager.setAdapter(new NewsPagerAdapter(pages));
            mNewsPager.setOffscreenPageLimit(mNewsList.size());
            mNewsTab.setmItems(mNewsList);
            mNewsTab.setViewPager(mNewsPager);
            mNewsTab.setCurrentItem(0);

        } else {
            mNewsMoreTv.setVisibility(View.GONE);
        }

    }

    private void formatNewsList() {
        for (int i = 0; i < mNewsList.size(); i++) {
            for (int j = 0; j < mNewsList.get(i).value.size(); j++) {
                if (!TextUtils.isEmpty(mNewsList.get(i).value.get(j).docSubject)) {
                    String htmlStr = "<[^>]+>";
                    Pattern p_html = Pattern.compile(htmlStr, Pattern.CASE_INSENSITIVE);
                    Matcher m_html = p_html.matcher(mNewsList.get(i).value.get(j).docSubject);
                    mNewsList.get(i).value.get(j).docSubject = m_html.replaceAll("");
                }
            }
        }
    }

    /**
     * 获取新闻
     */
    private void getNewsData() {
        if (NetWorkUtil.isNetworkConnected(activity)) {
            GetNewsRequest getNewsRequest = new GetNewsRequest();
            AppStoreNetWork.getInstance().sendRequest(getNewsRequest, new NetWorkCallback() {
                @Override
                public void success(String responseString, Response originalResponse, Object... tag) {
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                if (!TextUtils.isEmpty(responseString)) {
                                    NewsDataBean newsDataBean = new Gson().fromJson(responseString, NewsDataBean.class);
                                    if (TextUtils.equals("1000", newsDataBean.code)) {
                                        mNewsList = newsDataBean.data;
                                        refreshNews();
                                    }
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }

                        }
                    });
                }

                @Override
                public void fail(int classFlag, String failString, Object... tag) {

                }
            });
        } else {
            Toast.makeText(activity, getString(R.string.base_toast_check_network), Toast.LENGTH_SHORT).show();
            mScrollView.onRefreshComplete();
        }
    }

    /**
     * 获取未读数
     */
    private void getUnreadNum() {
        if (NetWorkUtil.isNetworkConnected(activity)) {
            final GetUnreadNumRequest getUnreadNumRequest = new GetUnreadNumRequest();
            AppStoreNetWork.getInstance().sendRequest(getUnreadNumRequest, new NetWorkCallback() {
                @Override
                public void success(String responseString, Response originalResponse, Object... tag) {
                    if (activity != null) {
                        activity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                try {
                                    if (!TextUtils.isEmpty(responseString)) {
                                        JSONObject responseObject = new JSONObject(responseString);
                                        if (TextUtils.equals(responseObject.getString("code"), "1000")) {
                                            JSONObject resultData = responseObject.getJSONObject("data");//全是key-value形式
                                            if (mDynamicList != null && mDynamicList.size() > 0) {
                                                for (int i = 0; i < mDynamicList.size(); i++) {
                                                    String appCode = mDynamicList.get(i).appcode;
                                                    if (resultData.has(appCode)) {//resultData中的appCode和topIteam中的appCode相同，就把未读消息数量写上去
                                                        mDynamicList.get(i).bage = resultData.getString(appCode);
                                                    }
                                                }
                                                mDynamicAdapter.setData(mDynamicList);
                                            }
                                        }

                                    }
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                        });
                    }

                }

                @Override
                public void fail(int classFlag, String failString, Object... tag) {

                }
            });
        }
    }

    /**
     * 获取用户关注应用的数据，缓存有变化时刷新应用列表
     */
    private void getAttentionList() {
        if (NetWorkUtil.isNetworkConnected(activity)) {
            AppListRequest appListRequest = new AppListRequest();
            AppStoreNetWork.getInstance().sendRequest(appListRequest, new NetWorkCallback() {
                @Override
                public void success(String responseString, Response originalResponse, Object... tag) {
                    try {
                        if (TextUtils.equals(CacheUtil.getInstance().getAppData("ic_appinfo_list_change"), "true")
                                || TextUtils.equals(CacheUtil.getInstance().getAppData("appstore_apk_info_change"), "true")) {
                            activity.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    setData();
                                    CacheUtil.getInstance().saveAppData("ic_appinfo_list_change", "false");
                                    CacheUtil.getInstance().saveAppData("appstore_apk_info_change", "false");
                                }
                            });
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                }

                @Override
                public void fail(int classFlag, String failString, Object... tag) {

                }
            });
        }
    }

    private void openAPP(ModuleVo module) {
        if (module == null) {
            return;
        }
        if (TextUtils.equals(module.getId(), "add")) {
            goToAllAppActivity();
            return;
        }
        if (TextUtils.equals(CacheUtil.getInstance().getAppData("ic_appstore_appOpenByThird"), "1")) {
            //跳转第三方页面
            if (ICContext.getInstance().getIcBizMessageController() != null) {
                ICContext.getInstance().getIcBizMessageController().processBiz(module);
            }
            return;
        }
        saveVisitCount(module.getAppCode());
        // 按应用类型打开：1本地安装应用，5内部应用，2网页应用，4三方应用
        switch (module.getType()) {
            case "1":
                try {
                    if (module.isUpdate()) {
                        showUpdateWarningDialog(module);
                        return;
                    }

                    try {
                        Intent intent = activity.getPackageManager().getLaunchIntentForPackage(module.getAppCode());
                        activity.startActivity(intent);
                    } catch (Exception e) {
                        e.printStackTrace();
                        Toast.makeText(activity, R.string.appstore_toast_download_app_first, Toast.LENGTH_SHORT).show();
                    }
                } catch (Exception e) {

                }
                return;
            case "5":
                InnerAppUtil.openInnerAppByKeyword(activity, module.getInstallUrl(), module.getGatewayKeywords());
                return;
            case "2":
                if (!NetWorkUtil.isNetworkConnected(activity)) {
                    Toast.makeText(activity, R.string.base_toast_check_network, Toast.LENGTH_SHORT).show();
                    return;
                }
                Intent intent = new Intent(activity, WebActivity.class);
                intent.putExtra("OA_NAME", module.getName());
                intent.putExtra("OA_APPID", module.getId());
                intent.putExtra("OA_APPCODE", module.getAppCode());
                intent.putExtra("OA_URL", module.getInstallUrl());
                intent.putExtra("OA_INSTALL_URL", module.getInstallUrl());

                intent.putExtra("topStyle", InnerAppUtil.getTopStyle("listStyle", module.getRemark()));
                activity.startActivity(intent);
                return;
            case "4":
                //三方应用打开方式不同

                if (TextUtils.isEmpty(InitConfig.getInstance().appTunnelHost) || TextUtils.isEmpty(InitConfig.getInstance().appTunnelPort)) {
                    EMMBrowserUtil.openOnlineLightApp(activity, module.getAppCode(), module.getName(), module.getInstallUrl(), InnerAppUtil.getTopStyle("listStyle", module.getRemark()));
                } else {
                    if (ICContext.getInstance().getEMMICAppStoreController() != null) {
                        List<WebGatewayBean> mWebGatewayList = new ArrayList<WebGatewayBean>();
                        if (!TextUtils.isEmpty(module.getGatewayKeywords())) {
                            String[] keywordsArr = module.getGatewayKeywords().split(";");
                            for (String key : keywordsArr) {
                                WebGatewayBean bean = new WebGatewayBean();
                                bean.iprotocoltype = "http";
                                bean.stridentitykey = key;
                                mWebGatewayList.add(bean);
                            }
                        }

                        ICContext.getInstance().getEMMICAppStoreController().openICAppBrowserActivity(activity, module.getInstallUrl(), module.getAppCode(), module.getName(), mWebGatewayList);
                    }
                }

                return;
            default:

                Toast.makeText(activity, R.string.appstore_toast_unknow_app_type, Toast.LENGTH_SHORT).show();

        }
    }


    private void saveVisitCount(String appCode) {
        //判断是否是动态应用
        if (mDynamicList != null && mDynamicList.size() > 0) {
            for (TopItem top : mDynamicList) {
                if (TextUtils.equals(top.appcode, appCode)) {
                    return;
                }
            }
        }
        if (TextUtils.equals("com.cnfantasia.newsNotice", appCode)) {
            return;
        }
        try {
            ModuleVo module = new ModuleVo();
            module.setAppCode(appCode);
            Gson gson = new Gson();
            if (TextUtils.isEmpty(CacheUtil.getInstance().getAppData("ic_app_visit_count"))) {
                module.setVisitCount(1);
                String data = gson.toJson(module);
                CacheUtil.getInstance().saveAppData("ic_app_visit_count", "[" + data + "]");
            } else {
                boolean needAdd = true;
                List<ModuleVo> modules = gson.fromJson(CacheUtil.getInstance().getAppData("ic_app_visit_count"), new TypeToken<List<ModuleVo>>() {
                }.getType());
                for (int i = 0; i < modules.size(); i++) {
                    ModuleVo m = modules.get(i);
                    if (TextUtils.equals(modules.get(i).getAppCode(), module.getAppCode())) {
                        m.setVisitCount(m.getVisitCount() + 1);
                        int pre = i - 1;
                        //根据当前访问次数,对集合进行排序
                        //判断上一个应用和当前应用的访问次数
                        while (pre >= 0 && m.getVisitCount() > modules.get(pre).getVisitCount()) {
                            modules.remove(m);
                            modules.add(pre, m);
                            pre--;
                        }
                        needAdd = false;
                    }
                }
                if (needAdd) {
                    module.setVisitCount(1);
                    modules.add(module);
                }
                String data = gson.toJson(modules);
                CacheUtil.getInstance().saveAppData("ic_app_visit_count", data);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * 显示应用有新版本的提示
     */
    private void showUpdateWarningDialog(final ModuleVo module) {
        CustomDialog.Builder builder = new CustomDialog.Builder(activity);
        builder.setTitle(getString(R.string.appstore_dialog_has_new_version, module.getName()))
                .setMessage(getString(R.string.appstore_dialog_update_from_appstore, module.getName()))
                .setNegativeButton(R.string.appstore_label_cancel_update, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        try {
                            Intent intent = activity.getPackageManager().getLaunchIntentForPackage(module.getAppCode());
                            activity.startActivity(intent);
                        } catch (Exception e) {
                            e.printStackTrace();
                            Toast.makeText(activity, R.string.appstore_toast_download_app_first, Toast.LENGTH_SHORT).show();
                        }
                        dialog.dismiss();
                    }
                })
                .setPositiveButton(R.string.base_label_sure, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        startActivityForResult(new Intent(activity, AllAppActivity.class), APPS_MANAGER);
                        dialog.dismiss();
                    }
                });
        cleanDialog = builder.create();
        cleanDialog.show();
    }

    @Override
    public void tabOnClick() {
        if (isShow){
            if(mAppListSheet == null){
                mAppListSheet = new AppListSheetV2(activity);
            }
            mAppListSheet.show();
        }

    }

    private void setStatusBar() {
        //判断是否是广告  广告要设置沉浸式
        if (getView() == null || getActivity() == null) {
            return;
        }
        if (mRollViewContainerLayout.getVisibility() == View.VISIBLE && getView().findViewById(R.id.appstoreTopLayout).getVisibility() == View.GONE) {
            ICViewUtil.setStatusBarTranslucentFullScreen(getActivity(), getView().findViewById(R.id.status_layout), true);
        } else {
            //状态栏设置透明全屏显示，图标颜色由配置的meta-data决定
            ICViewUtil.setStatusBarTranslucentFullScreen(getActivity(), getView().findViewById(R.id.status_layout), AppManagerUtil.getBooleanMetaDataByKey(getActivity(), "STATUS_BAR_WHITE"));
        }

    }

    @Override
    public void changeRefreshData() {
        super.changeRefreshData();
        if (isShow) {
            ICHttpClient.getInstance().cancelAllRequest();
        }
        setStatusBar();
        CacheUtil.getInstance().setICH5FromActionCode(ICActionLogUtil.getInstance().getActionCodeByKey("appstoreMainPageAction"));
        getAttentionList();
        getNewsData();
        getUnreadNum();
        try{
            String title = mTitle;
            if (!TextUtils.isEmpty(title)) {
                title = title.replace("#", TextUtils.isEmpty(CacheUtil.getInstance().getChineseName()) ? CacheUtil.getInstance().getUserName() : CacheUtil.getInstance().getChineseName());
                titleTv.setText(title);
            }
        }catch (Exception e){

        }
        refreshBannerListh();

        if(InitConfig.getInstance().displayBoard != null && !TextUtils.isEmpty(InitConfig.getInstance().displayBoard.requstUrl)){
            if(CacheUtil.getInstance().isICLogin()) {
                GetPmdRequst getPmdRequst = new GetPmdRequst();
                AppStoreNetWork.getInstance().sendRequest(getPmdRequst, this);
            }
        }
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        isShow = !hidden;
        if (!hidden) {
            ICHttpClient.getInstance().cancelAllRequest();
            setStatusBar();
            CacheUtil.getInstance().setICH5FromActionCode(ICActionLogUtil.getInstance().getActionCodeByKey("appstoreMainPageAction"));
            getAttentionList();
            getNewsData();
            getUnreadNum();
            try{
                String title = mTitle;
                if (!TextUtils.isEmpty(title)) {
                    title = title.replace("#", TextUtils.isEmpty(CacheUtil.getInstance().getChineseName()) ? CacheUtil.getInstance().getUserName() : CacheUtil.getInstance().getChineseName());
                    titleTv.setText(title);
                }
            }catch (Exception e){

            }
            refreshBannerListh();

            if(InitConfig.getInstance().displayBoard != null && !TextUtils.isEmpty(InitConfig.getInstance().displayBoard.requstUrl)){
                if(CacheUtil.getInstance().isICLogin()) {
                    GetPmdRequst getPmdRequst = new GetPmdRequst();
                    AppStoreNetWork.getInstance().sendRequest(getPmdRequst, this);
                }
            }

        }
    }

    @Override
    public void onResume() {
        super.onResume();
        if (isShow || hasBack) {
            setStatusBar();
            CacheUtil.getInstance().setICH5FromActionCode(ICActionLogUtil.getInstance().getActionCodeByKey("appstoreMainPageAction"));
            refreshBannerListh();
            getUnreadNum();
            getAttentionList();
            setCommonAppList();
            if (mAppScheduleView != null) {
                mAppScheduleView.refresh();
            }
            try{
                String title = mTitle;
                if (!TextUtils.isEmpty(title)) {
                    title = title.replace("#", TextUtils.isEmpty(CacheUtil.getInstance().getChineseName()) ? CacheUtil.getInstance().getUserName() : CacheUtil.getInstance().getChineseName());
                    titleTv.setText(title);
                }
            }catch (Exception e){

            }
        }
    }

    private String mTitle;
    private ImageView logoIv;
    private TextView titleTv;

    private void iniHeadView(View currentView) {

        imageButton = (ImageButton) currentView.findViewById(R.id.header_bar_btn_more);

        titleTv = (TextView) currentView.findViewById(R.id.header_bar_tv_title);
        logoIv = (ImageView)currentView.findViewById(R.id.header_bar_left_logo);
        String title = "";

        if (getArguments() != null) {
            mTitle = getArguments().getString("topTitle");
            title = getArguments().getString("title");

            String logoIcon = getArguments().getString("leftLogoIcon");
            //配置了左侧logo则显示图片，否则显示标题
            int resLeft = 0;
            try {
                resLeft = this.getContext().getResources().getIdentifier(getContext().getPackageName() + ":drawable/" + logoIcon, null, null);
            } catch (Exception e) {

            }
            if (resLeft > 0) {
                titleTv.setVisibility(View.GONE);
                logoIv.setVisibility(View.VISIBLE);
                logoIv.setImageResource(resLeft);
            } else {
                logoIv.setVisibility(View.GONE);
                titleTv.setVisibility(View.VISIBLE);
            }
        }
        if (hasBack) {
            TextView backTv = (TextView) currentView.findViewById(R.id.header_bar_tv_back);
            backTv.setVisibility(View.VISIBLE);
            RelativeLayout titleLayout = (RelativeLayout) currentView.findViewById(R.id.header_bar_title_layout);
            RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) titleLayout.getLayoutParams();
            params.addRule(RelativeLayout.CENTER_IN_PARENT);
            titleLayout.setLayoutParams(params);

            backTv.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View arg0) {
                    activity.finish();
                }
            });
        } else {
            if (!TextUtils.equals(getArguments().getString("position"), "left")) {
                RelativeLayout titleLayout = (RelativeLayout) currentView.findViewById(R.id.header_bar_title_layout);
                RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) titleLayout.getLayoutParams();
                params.addRule(RelativeLayout.CENTER_IN_PARENT);
                titleLayout.setLayoutParams(params);
            }

        }
        if (!TextUtils.isEmpty(title)) {
            titleTv.setText(title);
        }

        imageButton.setTag("clickaction_appstoreAction");
        imageButton.setBackgroundResource(R.drawable.appstore_more_selector);
        imageButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                goToAllAppActivity();
            }
        });
        if (getArguments().getBoolean("hideTop")) {
            currentView.findViewById(R.id.header_bar_root).setVisibility(View.GONE);
            currentView.findViewById(R.id.contentLayout).setPadding(0, DisplayUtil.dip2px(activity, 10), 0, DisplayUtil.dip2px(activity, 20));
        }
    }

    @Override
    public void initTopLayoutStyle(View view) {
        //标题栏显示时才设置顶部样式
        if (getView().findViewById(R.id.header_bar_root).getVisibility() == View.VISIBLE) {
            super.initTopLayoutStyle(view);
        }
    }

    private void goToAllAppActivity() {
        Intent intent = new Intent(activity, AllAppActivity.class);
        startActivityForResult(intent, APPS_MANAGER);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == APPS_MANAGER) {
            getAttentionList();
        }
    }


    @Override
    public boolean onBackClick() {
        return false;
    }

    @Override
    public void success(String responseString, Response originalResponse, Object... tag) {
        try {
            if (originalResponse != null && originalResponse.request().tag() != null && originalResponse.request().tag().equals(GetPmdRequst.class.getSimpleName())) {
                if (originalResponse.isSuccessful()) {
                    if(responseString.contains("err")){
                        //说明是错误信息
                        return;
                    }
                    if(!TextUtils.equals(CacheUtil.getInstance().getPmdMd5Data(),responseString)){
                        CacheUtil.getInstance().setPmdMd5Data(responseString);
                        //说明之前请求的不同，需要刷新轮播图数据
                        if (activity != null) {
                            activity.runOnUiThread(new Runnable() {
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
            //获取的错误消息格式不为标准格式
        }
    }

    @Override
    public void fail(int classFlag, String failString, Object... tag) {
        if (activity == null) {
            return;
        }
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                DialogUtil.getInstance().cancelProgressDialog();
            }
        });
    }

    @Override
    public void onDestroy() {
        NetWorkObserver.getInstance().removeObserver(this, AppListRequest.class);
        LocalBroadcastManager.getInstance(activity).unregisterReceiver(mAppStoreReceiver);
        super.onDestroy();
    }
    private RelativeLayout mRollViewContainerLayout;
    private ConvenientBanner<BannerBean> mConvenientBanner = null;
    /**
     * 刷新轮播图
     */
    private void refreshBannerListh() {
        try {
            mRollViewContainerLayout.removeAllViews();
            mConvenientBanner = new ConvenientBanner<BannerBean>(activity);
            int delay = 5000;//默认值
            try {
                delay = Integer.parseInt(InitConfig.getInstance().displayBoard.speed);
            } catch (Exception e) {
                e.printStackTrace();
            }
            final List<BannerBean> mBannerList = ICBaseDataUtil.getBannerList();
            if (mBannerList.size() > 1) {
                mConvenientBanner.setPageIndicator(new int[]{R.drawable.base_indicator, R.drawable.base_indicator_focused});
                mConvenientBanner.setCanLoop(true);
            } else {
                mConvenientBanner.setPageIndicator(new int[]{R.drawable.base_indicator_trans, R.drawable.base_indicator_trans});
                mConvenientBanner.setCanLoop(false);
            }
            mConvenientBanner.startTurning(delay);
            final String textPosition = InitConfig.getInstance().displayBoard.textPosition;
            if (TextUtils.isEmpty(textPosition)) {
                mConvenientBanner.setPageIndicatorAlign(ConvenientBanner.PageIndicatorAlign.ALIGN_PARENT_LEFT);
            } else {
                switch (textPosition) {
                    case "left-bottom":
                    case "left-top":
                        mConvenientBanner.setPageIndicatorAlign(ConvenientBanner.PageIndicatorAlign.ALIGN_PARENT_RIGHT);
                        break;
                    default:
                        mConvenientBanner.setPageIndicatorAlign(ConvenientBanner.PageIndicatorAlign.ALIGN_PARENT_LEFT);
                        break;
                }
            }
            mRollViewContainerLayout.addView(mConvenientBanner);

            mConvenientBanner.setPages(
                    new CBViewHolderCreator<BannerHolderView>() {
                        @Override
                        public BannerHolderView createHolder() {
                            return new BannerHolderView(InitConfig.getInstance().displayBoard.textColor, textPosition, R.layout.appstore_banner_item);
                        }
                    }, mBannerList);
            mConvenientBanner.notifyDataSetChanged();
            mConvenientBanner.setOnItemClickListener(new OnItemClickListener(){

                @Override
                public void onItemClick(int position) {
                    if (NetWorkUtil.isNetworkConnected(activity)) {
                        BannerBean bannerBean = mBannerList.get(position);
                        if(!TextUtils.isEmpty(bannerBean.targetUrl)){
                            if (bannerBean.targetUrl.startsWith("http")) {
                                EMMBrowserUtil.openOnlineLightApp(activity, "", bannerBean.summary, bannerBean.targetUrl, "");
                            } else {
                                ModuleVo module = ICAppStoreDbUtil.getInstance().queryAppModuleByCode(bannerBean.targetUrl);
                                if (module != null) {
                                    openAPP(module);
                                }
                            }
                            ICActionLogUtil.getInstance().addActionLogBykey("appstoreMainPageAction", "appstoreBannerAction");
                        }

                    } else {
                        Toast.makeText(activity, R.string.base_toast_check_network, Toast.LENGTH_SHORT).show();
                    }

                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    @Override
    public void initAdvertisingView(View adView, RelativeLayout.LayoutParams  mLayoutParams) {
        try{
            if(getView().findViewById(R.id.appstore_main_root_view) != null){
                RelativeLayout adRootView = (RelativeLayout) getView().findViewById(R.id.appstore_main_root_view);
                adRootView.addView(adView, mLayoutParams);
            }
        }catch (Exception e){
            e.printStackTrace();
        }
    }
}
