package com.velnevik.icolleague2.cmp.mine.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.velnevik.bean.BasePhotoBean;
import com.velnevik.icolleague2.actionlog.util.ICActionLogUtil;
import com.velnevik.icolleague2.base.BaseBigImageActivity;
import com.velnevik.icolleague2.base.BaseFragment;
import com.velnevik.icolleague2.baseutil.DialogUtil;
import com.velnevik.icolleague2.baseutil.ICBaseDataUtil;
import com.velnevik.icolleague2.baseutil.ICViewUtil;
import com.velnevik.icolleague2.baseutil.JQImageLoaderUtil;
import com.velnevik.icolleague2.cmp.mine.R;
import com.velnevik.icolleague2.cmp.mine.service.request.LogoutRequest;
import com.velnevik.icolleague2.cmp.mine.service.request.MineContactInfo;
import com.velnevik.icolleague2.cmp.mine.util.ICItemClickUtil;
import com.velnevik.icolleague2.cmp.mine.view.ClearCacheDialog;
import com.velnevik.icolleague2.utils.AppManagerUtil;
import com.velnevik.icolleague2.utils.CacheUtil;
import com.velnevik.icolleague2.utils.ConfigUtil;
import com.velnevik.icolleague2.utils.Constants;
import com.velnevik.icolleague2.utils.DisplayUtil;
import com.velnevik.icolleague2.utils.FileUtil;
import com.velnevik.icolleague2.utils.MD5Util;
import com.velnevik.icolleague2.utils.context.ICContext;
import com.velnevik.icolleague2.utils.initdata.FooterButton;
import com.velnevik.icolleague2.utils.initdata.InitConfig;
import com.velnevik.icolleague2.utils.initdata.MenuItem;
import com.velnevik.icolleague2.utils.initdata.MineMenuGroup;
import com.velnevik.icolleague2.utils.initdata.ParseXmlFile;
import com.velnevik.icolleague2.utils.log.LogUtil;
import com.velnevik.icolleague2.utils.net.NetWork;
import com.lanretia.https.callback.NetWorkCallback;
import com.velnevik.icolleague2.view.BaseQrcodeDialog;
import com.velnevik.icolleague2.view.CustomDialog;
import com.velnevik.icolleague2.view.roundview.RoundedImageView;
import com.velnevik.ui.pattern.LockCache;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.nostra13.universalimageloader.utils.DiskCacheUtils;
import com.nostra13.universalimageloader.utils.MemoryCacheUtils;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.List;

import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONObject;

/**
 * 我的基Fragment
 */
public class ICMineBaseFragment extends BaseFragment {
    public static final int MINE_INFO = 12;
    public static final int MINE_SHOW_CLEAN_DIALOG = 13;
    public static final int MINE_CLOSE_CLEAN_DIALOG = 14;
    protected MyHandler mHander;

    

    protected List<MineMenuGroup> mineMenuGroups;
    protected CustomDialog cleanDialog;
    protected TextView mCacheTv;
    protected TextView mNewVersionTv;
    private TextView contactsUserName;
    private RoundedImageView contactsHeadImg;
    private TextView contactsDeptName;
    private TextView contactsCompanyName;
    private LinearLayout mContentLayout;
    protected View mRootView;
    protected View mTopView;
    private ShortcutBadgerReceiver shortcutBadgerReceiver;
    private LinearLayout mOperateLayout;

    //缓存对话框
    ClearCacheDialog dialog;
    private JSONObject mJsonData;

    /**
     * 用户信息
     */
    protected void initUserInfoData() {
        if (mJsonData != null) {
            try {
                loadheader();
                if (contactsUserName != null&&mJsonData.has("userName")) {
                    contactsUserName.setText(mJsonData.getString("userName"));
                    contactsUserName.setVisibility(View.VISIBLE);
                }
                if (contactsDeptName != null) {
                    if (mJsonData.has("deptName") && !TextUtils.isEmpty(mJsonData.getString("deptName"))) {
                        contactsDeptName.setText(mJsonData.getString("deptName"));
                        contactsDeptName.setVisibility(View.VISIBLE);
                    } else {
                        contactsDeptName.setVisibility(View.GONE);
                    }
                }
                CacheUtil.getInstance().setChineseName(mJsonData.getString("userName"));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    private void loadheader() {
        if (contactsHeadImg != null) {
            final String userId = CacheUtil.getInstance().getUserId();
            final String headImage = ConfigUtil.getInst().getDownloadContactHeadUrl(userId);
            ImageLoader.getInstance().displayImage(headImage, contactsHeadImg, new DisplayImageOptions.Builder().showImageForEmptyUri
                    (R.drawable.base_default_header_img).showImageOnFail(R.drawable.base_default_header_img).cacheInMemory(true).cacheOnDisk(true).build());

            final String url = headImage+"&time="+System.currentTimeMillis();
            final ImageView iv = new ImageView(activity);
            ImageLoader.getInstance().displayImage(url, iv, new ImageLoadingListener() {
                @Override
                public void onLoadingStarted(String s, View view) {

                }

                @Override
                public void onLoadingFailed(String s, View view, FailReason failReason) {

                }

                @Override
                public void onLoadingComplete(String s, View view, Bitmap bitmap) {
                    File img = DiskCacheUtils.findInCache(url, ImageLoader.getInstance().getDiskCache());
                    File target = DiskCacheUtils.findInCache(headImage, ImageLoader.getInstance().getDiskCache());
                    try {
                        if (target != null && img != null) {
                            String imgMd5 = MD5Util.getFileMD5(img.getAbsoluteFile());
                            String targetMd5 = MD5Util.getFileMD5(target.getAbsoluteFile());
                            if (!TextUtils.equals(imgMd5,targetMd5)){
                                String targetPath = target.getAbsolutePath();
                                target.delete();
                                FileUtil.copyFile(img.getAbsolutePath(),targetPath);
                                MemoryCacheUtils.removeFromCache(headImage, ImageLoader.getInstance().getMemoryCache());
                                ImageLoader.getInstance().displayImage(headImage, contactsHeadImg);
                                CacheUtil.getInstance().saveAppData("ic_user_header_image_change", "true");

                                DiskCacheUtils.removeFromCache(url, ImageLoader.getInstance().getDiskCache());
                                MemoryCacheUtils.removeFromCache(url,ImageLoader.getInstance().getMemoryCache());

                                //清除头像原图的缓存
                                DiskCacheUtils.removeFromCache(headImage + "&type=org", ImageLoader.getInstance().getDiskCache());
                                MemoryCacheUtils.removeFromCache(headImage+ "&type=org", ImageLoader.getInstance().getMemoryCache());

                                Intent intent = new Intent();
                                intent.setAction(Constants.getContactsStatusUpdateAction(ICMineBaseFragment.this.activity));
                                LocalBroadcastManager.getInstance(activity).sendBroadcast(
                                        intent);
                            }
                        }
                        JQImageLoaderUtil.clearDiskFile(ICMineBaseFragment.this.getActivity(),headImage+"&type=org",false);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void onLoadingCancelled(String s, View view) {

                }
            });
        }
    }

    /**
     * 查询ICON用户数据
     */
    private void requestICUserInfo() {
        if (!CacheUtil.getInstance().isICLogin()) {
            return;
        }
        new Thread() {
            @Override
            public void run() {
                super.run();
                String userId = CacheUtil.getInstance().getUserId();
                //查询ICON用户数据
                NetWork.getInstance().sendRequest(new MineContactInfo(userId),new NetWorkCallback(){

                    @Override
                    public void success(String result, Response response, Object... ext) {
                        try {
                            Request request=response.request();
                            if (null!=request&&!TextUtils.isEmpty(result)&&TextUtils.equals(request.tag().toString(), "MineContactInfo")) {
                                if (mHander != null) {
                                    Message msg = new Message();
                                    msg.obj = result;
                                    msg.what= MINE_INFO;
                                    mHander.sendMessage(msg);
                                }
                            }
                        }catch (Exception e){
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void fail(int errorCode, String msg, Object... ext) {
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            DialogUtil.getInstance().cancelProgressDialog();
                        }
                    });
                }
            });
            }
        }.start();
    }

    protected void createWater() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mHander = new MyHandler(ICMineBaseFragment.this);
        mineMenuGroups = InitConfig.getInstance().mineList;

        if (mineMenuGroups == null || mineMenuGroups.size() == 0) {
            ParseXmlFile parseXmlFile = new ParseXmlFile();
            parseXmlFile.parseMineInfoXml(getActivity());
            mineMenuGroups = InitConfig.getInstance().mineList;
        }
        try {
            if (null != mineMenuGroups) {
                //资源消息变更广播
                IntentFilter shortcutBadgerFilter = new IntentFilter();

                for (MineMenuGroup mineMenuGroup : mineMenuGroups) {
                    List<MenuItem> menuItems = mineMenuGroup.menuItems;

                    for (int idItem = 0; idItem < menuItems.size(); idItem++) {
                        final MenuItem menuItem = menuItems.get(idItem);
                        if (TextUtils.equals(menuItem.id, "chat_icolleague2")) {
                            if (null == shortcutBadgerReceiver) {
                                shortcutBadgerReceiver = new ShortcutBadgerReceiver(ICMineBaseFragment.this);
                            }
                            shortcutBadgerFilter.addAction(Constants.getUpdateChatlistReceiverAction(activity));
                            shortcutBadgerFilter.addAction(Constants.getCloseChatReceiverAction(activity));
                        }
                        if (TextUtils.equals(menuItem.id, "workingcircle_icolleague2")) {
                            if (null == shortcutBadgerReceiver) {
                                shortcutBadgerReceiver = new ShortcutBadgerReceiver(ICMineBaseFragment.this);
                            }
                            shortcutBadgerFilter.addAction(Constants.getUpdateWCUnreadNumAction(activity));
                        }
                    }
                }
                if (shortcutBadgerReceiver != null) {
                    LocalBroadcastManager.getInstance(activity).registerReceiver(shortcutBadgerReceiver,shortcutBadgerFilter);
                }
            }
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        //根视图已存在时直接复用
        if(mRootView==null){
            LogUtil.getInstance().errorLog("mineFragment onCreateView mRooView = null");
            mRootView=inflater.inflate(R.layout.fragment_mine,container,false);
        }else {
            LogUtil.getInstance().errorLog("mineFragment onCreateView mRooView != null");
        }
        return mRootView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        mTopView = view.findViewById(R.id.header_bar_root);
        mContentLayout = (LinearLayout) view.findViewById(R.id.mine_content_layout);
        mOperateLayout = (LinearLayout) view.findViewById(R.id.mine_setting_parent);
        loadXmlConfig(view);
        initHeadView(view);
        createWater();
        //加载头像
        loadheader();
        requestICUserInfo();
    }

  

    private void initHeadView(View view) {
        TextView title_tv = (TextView) view.findViewById(R.id.header_bar_tv_title);
        ImageView leftLogoIv = (ImageView) view.findViewById(R.id.header_bar_left_logo);
        String title_name = "";
        try {
            String title = getArguments().getString("title");
            if (TextUtils.isEmpty(title)) {
                title = getString(R.string.mine_title_main);
            }
            title_name = title;
            String leftLogoIcon = getArguments().getString("leftLogoIcon");
            int icon = 0;
            try {
                icon = getContext().getResources().getIdentifier(getContext().getPackageName() + ":drawable/" + leftLogoIcon, null, null);
            } catch (Exception e) {
            }

            if (icon > 0) {
                title_tv.setVisibility(View.GONE);
                leftLogoIv.setVisibility((View.VISIBLE));
                leftLogoIv.setImageResource(icon);
            } else {
                leftLogoIv.setVisibility(View.GONE);
                title_tv.setVisibility(View.VISIBLE);
                title_tv.setText(title_name);
            }
        } catch (Exception e) {
            title_tv.setText(R.string.mine_title_main);
        }
    }

    /**
     * 设置状态栏
     */
    private void setStatusBar(){
        if (getActivity() != null && getView() != null) {
            if (contactsCompanyName != null) {
                ICViewUtil.setStatusBarTranslucentFullScreen(getActivity(), getView().findViewById(R.id.status_layout), true);
            } else {
                ICViewUtil.setStatusBarTranslucentFullScreen(getActivity(), getView().findViewById(R.id.status_layout), AppManagerUtil.getBooleanMetaDataByKey(getActivity(), "STATUS_BAR_WHITE"));
            }
        }
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // 0.当前是否显示
        isShow=!hidden;
        if(!hidden){
            // 1.状态栏
            setStatusBar();
            // 2.埋点
            CacheUtil.getInstance().setICH5FromActionCode(ICActionLogUtil.getInstance().getActionCodeByKey("minePageAction"));
            // 3.修改后是否刷新
            if (TextUtils.equals(CacheUtil.getInstance().getAppData("ic_user_header_image_change"), "true")) {
                CacheUtil.getInstance().saveAppData("ic_user_header_image_change", "false");
                String downloadContactHeadUrl = ConfigUtil.getInst().getDownloadContactHeadUrl(CacheUtil.getInstance().getUserId());
                DiskCacheUtils.removeFromCache(downloadContactHeadUrl, ImageLoader.getInstance().getDiskCache());
                MemoryCacheUtils.removeFromCache(downloadContactHeadUrl, ImageLoader.getInstance().getMemoryCache());
                initUserInfoData();
            }
            // 4.查询数据
            requestICUserInfo();
            // 5.刷新未读数
            if (null!=shortcutBadgerReceiver){
                refreshChatNum();
                getWCNum();
            }
            // 6.布局异常时通知主界面重置本页
            if (mRootView!=null&&mContentLayout!=null&&mOperateLayout!=null){
                if (mContentLayout.getChildCount()!=0&&mOperateLayout.getChildCount()!=0){
                    LogUtil.getInstance().errorLog("mineFragment show mOperateLayout visible = "+mOperateLayout.getVisibility()+"  ; mContentLayout visible = "+mContentLayout.getVisibility());
                }else {
                    LogUtil.getInstance().errorLog("mineFragment mine_content_layout childCount = 0");
                    //通知主界面重置本页
                    Intent intent = new Intent();
                    intent.setAction(Constants.getICMainRefreshAction(ICContext.getInstance().getAndroidContext()));
                    intent.putExtra("resetFragmentId", "mine_icolleague2");
                    LocalBroadcastManager.getInstance(ICContext.getInstance().getAndroidContext()).sendBroadcast(intent);
                }
            }else {
                LogUtil.getInstance().errorLog("mineFragment mine_content_layout == null");
                //通知主界面重置本页
                Intent intent = new Intent();
                intent.setAction(Constants.getICMainRefreshAction(ICContext.getInstance().getAndroidContext()));
                intent.putExtra("resetFragmentId", "mine_icolleague2");
                LocalBroadcastManager.getInstance(ICContext.getInstance().getAndroidContext()).sendBroadcast(intent);
            }

        }
    }
    @Override
    public void onResume() {
        super.onResume();
        if (isShow)
        setStatusBar();
        if (TextUtils.equals(CacheUtil.getInstance().getAppData("ic_user_header_image_change"), "true")) {
            CacheUtil.getInstance().saveAppData("ic_user_header_image_change", "false");
            String downloadContactHeadUrl = ConfigUtil.getInst().getDownloadContactHeadUrl(CacheUtil.getInstance().getUserId());
            DiskCacheUtils.removeFromCache(downloadContactHeadUrl, ImageLoader.getInstance().getDiskCache());
            MemoryCacheUtils.removeFromCache(downloadContactHeadUrl, ImageLoader.getInstance().getMemoryCache());
            initUserInfoData();
            requestICUserInfo();
        }
        if (mCacheTv != null) {
            String values = getCacheSize();
            mCacheTv.setText(values);
        }
        if(null!=shortcutBadgerReceiver){
            refreshChatNum();
            getWCNum();
        }
    }
    protected String getCacheSize() {
        return ICBaseDataUtil.getCacheSize(activity);
    }
    /**
     * 加载配置数据
     * @param view
     */
    protected void loadXmlConfig(View view) {
        if (mineMenuGroups == null || mineMenuGroups.size() == 0) {
            ParseXmlFile parseXmlFile = new ParseXmlFile();
            parseXmlFile.parseMineInfoXml(getActivity());
            mineMenuGroups = InitConfig.getInstance().mineList;
        }
        mContentLayout.removeAllViews();
        mOperateLayout.removeAllViews();
        if (null != mineMenuGroups) {
            Resources resources = getResources();
            for (int groupIndex = 0; groupIndex < mineMenuGroups.size(); groupIndex++) {
                MineMenuGroup mineMenuGroup = mineMenuGroups.get(groupIndex);
                boolean isInject = false;
                List<MenuItem> menuItems = mineMenuGroup.menuItems;
                int menuItemSize = menuItems.size();
                for (int idItem = 0; idItem < menuItemSize; idItem++) {
                    final MenuItem menuItem = menuItems.get(idItem);
                    if (TextUtils.equals(menuItem.id, "icolleague-userinfo2")) {
                        isInject = true;
                        View convertView = LayoutInflater.from(activity).inflate(R.layout.mine_info_layout, null);
                        contactsHeadImg = (RoundedImageView) convertView.findViewById(R.id.contacts_head_img);
                        contactsUserName = (TextView) convertView.findViewById(R.id.contacts_user_name);
                        contactsDeptName = (TextView) convertView.findViewById(R.id.contacts_user_dept);
                        contactsCompanyName = (TextView) convertView.findViewById(R.id.contacts_user_company);

                        View mineInfoLayout = convertView.findViewById(R.id.userinfoLayout);
                        mineInfoLayout.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                ICItemClickUtil.onICItemClick(getActivity(), menuItem.id, menuItem.title);
                            }
                        });
                        //查看头像大图
                        contactsHeadImg.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                BasePhotoBean bean = new BasePhotoBean();
                                bean.userName = contactsUserName.getText().toString();
                                bean.userId = CacheUtil.getInstance().getUserId();
                                bean.attachId = CacheUtil.getInstance().getUserId();
                                bean.isNetResource = true;
                                bean.type = 1;
                                BaseBigImageActivity.luanch(activity, bean, 2000);
                            }
                        });
                        View ic_mine_topback_iv =view.findViewById(R.id.topback_iv);
                        ic_mine_topback_iv.setVisibility(View.VISIBLE);
                        mContentLayout.addView(convertView, 0);
                        mTopView = view.findViewById(R.id.contentLayout);
                    } else {
                        View convertView = LayoutInflater.from(activity).inflate(R.layout.mine_setting_item, null);
                        RelativeLayout contentLayout = (RelativeLayout) convertView.findViewById(R.id.mine_item_image_rel);
                        RoundedImageView iconIv = (RoundedImageView) convertView.findViewById(R.id.mine_item_icon_iv);
                        TextView titleTv = (TextView) convertView.findViewById(R.id.mine_item_title_tv);
                        TextView topNumTv = (TextView) convertView.findViewById(R.id.top_num_tv);
                        ImageView topRedIv = (ImageView) convertView.findViewById(R.id.top_red_doc_iv);
                        TextView textTv = (TextView) convertView.findViewById(R.id.mine_item_text_tv);
                        View lineTv = convertView.findViewById(R.id.line_split);
                        View nextIv = convertView.findViewById(R.id.mine_item_next_iv);

                        topNumTv.setTag(menuItem.id + "topNumTv");
                        topRedIv.setTag(menuItem.id + "topNumIv");
                        int icon = 0;
                        icon = resources.getIdentifier(activity.getPackageName() + ":drawable/" + menuItem.icon, null, null);
                        if (0 != icon) {
                            iconIv.setImageResource(icon);
                        }
                        //公共点击事件
                        convertView.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                onEMMClick(menuItem.id, menuItem.title);
                            }
                        });

                        switch (menuItem.id) {
                            case "chat_icolleague2": {
                                convertView.setTag("clickaction_chatMainAction");
                                break;
                            }
                            case "workingcircle_icolleague2": {
                                convertView.setTag("clickaction_wcMainAction");
                                break;
                            }
                            case "contact_icolleague2": {
                                convertView.setTag("clickaction_contactsMainAction");
                                break;
                            }
                            case "clouddisk_icolleague2": {
                                convertView.setTag("clickaction_clouddiskMainAction");
                                break;
                            }
                            case "email_icolleague2": {
                                convertView.setTag("clickaction_exchangeEmailMainAction");
                                break;
                            }
                            case "icolleague-pincode":
                            case "emm-pin": {
                                convertView.setTag("clickaction_pinCodeAction");
                                break;
                            }
                            case "icolleague-settings":
                            case "emm-settings": {
                                convertView.setTag("clickaction_settingAction");
                                break;
                            }
                            case "icolleague-resetpwd": {
                                convertView.setTag("clickaction_resetPwdAction");
                                break;
                            }
                            case "emm-about":
                            case "icolleague-about": {
                                convertView.setTag("clickaction_aboutAction");
                                break;
                            }
                            case "emm-checkupdate": {
                                nextIv.setVisibility(View.GONE);
                                convertView.setTag("clickaction_checkUpdateAction");
                                break;
                            }
                            case "icolleague-checkupdate": {
                                nextIv.setVisibility(View.GONE);
                                textTv.setVisibility(View.VISIBLE);
                                mNewVersionTv = textTv;
                                convertView.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View view) {
                                        checkICUpdate();
                                    }
                                });
                                convertView.setTag("clickaction_checkUpdateAction");
                                break;
                            }
                            case "emm-feedback":
                            case "icolleague-feedback": {
                                convertView.setTag("clickaction_feedbackAction");
                                break;
                            }
                            case "icolleague-noticesettings": {
                                convertView.setTag("clickaction_noticeSettingAction");
                                break;
                            }
                            case "emm-browser":
                            case "ic-browser": {
                                convertView.setOnClickListener((new View.OnClickListener() {
                                    @Override
                                    public void onClick(View view) {
                                        onEMMClick(menuItem.id, menuItem.appCode);
                                    }
                                }));
                                break;
                            }
                            case "emm-mydevices": {
                                convertView.setTag("clickaction_myDevicesAction");
                                break;
                            }
                            case "emm-messagesettings":
                            case "icolleague-messagesettings": {
                                convertView.setTag("clickaction_pushSettingAction");
                                break;
                            }
                            case "icolleague-scanner": {
                                convertView.setTag("clickaction_scannerAction");
                                break;
                            }
                            case "icolleague-mycard": {
                                convertView.setOnClickListener((new View.OnClickListener() {
                                    @Override
                                    public void onClick(View view) {
                                        launchICMineCard();
                                    }
                                }));
                                convertView.setTag("clickaction_nameCardAction");
                                break;
                            }
                            case "icolleague-collection": {
                                convertView.setTag("clickaction_collecttionAction");
                                break;
                            }
                            case "icolleague-clearcache": {
                                nextIv.setVisibility(View.GONE);
                                textTv.setVisibility(View.VISIBLE);
                                mCacheTv = textTv;
                                String cacheSize = ICBaseDataUtil.getCacheSize(activity);
                                mCacheTv.setText(cacheSize);
                                convertView.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View view) {
                                        clearCacheTask();
                                    }
                                });
                                convertView.setTag("clickaction_clearCacheAction");
                                break;
                            }
                            case "icolleague-userinfo": {
                                contactsUserName = titleTv;
                                contactsUserName.setTextSize(TypedValue.COMPLEX_UNIT_SP, 20f);
                                contactsHeadImg = iconIv;
                                contactsDeptName = textTv;
                                convertView.setTag("clickaction_personDetailAction");
                                break;
                            }
                        }

                        LinearLayout.LayoutParams linearParams;
                        if ("icolleague-userinfo".equals(menuItem.id)) {
                            mRootView.findViewById(R.id.mine_top_layout).setVisibility(View.VISIBLE);
                            linearParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, DisplayUtil.dp2Px(getResources(), 88));
                            iconIv.setScaleType(ImageView.ScaleType.CENTER_CROP);

                            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(DisplayUtil.dp2Px(getResources(), 72),
                                    DisplayUtil.dp2Px(getResources(), 72));
                            RelativeLayout.LayoutParams relativeLayoutParams = new RelativeLayout.LayoutParams(DisplayUtil.dp2Px(getResources(), 92), DisplayUtil.dp2Px(getResources(), 88));
                            //设置头像外边距并垂直居中

                            params.setMargins(DisplayUtil.dp2Px(getResources(), 10), DisplayUtil.dp2Px(getResources(), 8),
                                    DisplayUtil.dp2Px(getResources(), 10), DisplayUtil.dp2Px(getResources(), 8));
                            params.addRule(RelativeLayout.CENTER_VERTICAL);
                            iconIv.setLayoutParams(params);
                            iconIv.setCornerRadius(DisplayUtil.dip2px(getContext(),6f));
                            contentLayout.setLayoutParams(relativeLayoutParams);

                            linearParams.topMargin = DisplayUtil.dip2px(getContext(), 12);
                            RelativeLayout.LayoutParams textLayoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
                            textLayoutParams.setMargins(
                                    0, DisplayUtil.dp2Px(getResources(), 15),
                                    0, 0);

                            textLayoutParams.addRule(RelativeLayout.RIGHT_OF, contentLayout.getId());
                            titleTv.setLayoutParams(textLayoutParams);
                            titleTv.setText(CacheUtil.getInstance().getChineseName());

                            RelativeLayout.LayoutParams text2LayoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
                            text2LayoutParams.addRule(RelativeLayout.BELOW, titleTv.getId());
                            text2LayoutParams.addRule(RelativeLayout.RIGHT_OF, contentLayout.getId());
                            textTv.setLayoutParams(text2LayoutParams);
                            textTv.setTextColor(Color.parseColor("#999999"));
                        } else {
                            linearParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, DisplayUtil.dp2Px(getResources(), 48));
                            titleTv.setText(menuItem.title);
                        }
                        convertView.setLayoutParams(linearParams);
                        if (idItem == menuItemSize - 1) {
                            lineTv.setVisibility(View.GONE);
                        }
                        mContentLayout.addView(convertView);
                    }
                }
                if (!isInject) {
                    View view1 = new View(activity);
                    LinearLayout.LayoutParams params1;
                    if (groupIndex == mineMenuGroups.size() - 1) {
                        params1 = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 1);
                        view1.setBackgroundColor(getResources().getColor(R.color.base_line_color));
                    } else {
                        params1 = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, DisplayUtil.dp2Px(getResources(), 12));
                        view1.setBackgroundColor(Color.parseColor("#eeeeee"));
                    }
                    view1.setLayoutParams(params1);
                    mContentLayout.addView(view1);
                }

            }
        }
        //动态设置退出登录按钮
        List<FooterButton> footerButtonList = InitConfig.getInstance().footerButtonList;
        if (footerButtonList != null) {
            LayoutInflater inflater = activity.getLayoutInflater();
            for (FooterButton footerButton : footerButtonList) {
                final String buttonId = footerButton.id;
                View view1 = inflater.inflate(R.layout.mine_setting_logout_item, null);
                switch (buttonId) {
                    case "icolleague-logoutuser":{
                        view1.findViewById(R.id.ic_mine_logout_layout).setVisibility(View.VISIBLE);
                        TextView logoutTv = (TextView) view1.findViewById(R.id.ic_mine_logout_tv);
                        if (!TextUtils.isEmpty(footerButton.title)) {
                            logoutTv.setText(footerButton.title);
                        }
                        logoutTv.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                logoutICUser();
                            }
                        });
                        view1.setTag("clickaction_logout_action");
                        break;
                    }
                    case "emm-logoutuser": {
                        final Button bmLogout = (Button) view1.findViewById(R.id.emm_mine_logoutuser);
                        String title = "";
                        if (!TextUtils.isEmpty(footerButton.title)) {
                            title = footerButton.title;
                        }
                        bmLogout.setText(title);
                        bmLogout.setVisibility(View.VISIBLE);
                        bmLogout.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                onEMMClick(buttonId, "");
                            }
                        });
                        view1.setTag("clickaction_logoutAction");
                        break;
                    }
                    case "emm-logoutdevice": {
                        final Button bmLogoutDevice = (Button) view1.findViewById(R.id.emm_mine_logoutdevice);
                        String title = "";
                        if (!TextUtils.isEmpty(footerButton.title)) {
                            title = footerButton.title;
                        }
                        bmLogoutDevice.setText(title);
                        bmLogoutDevice.setVisibility(View.VISIBLE);
                        bmLogoutDevice.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                onEMMClick(buttonId, "");
                            }
                        });
                        view1.setTag("clickaction_logout_action");
                        break;
                    }

                }
                mOperateLayout.addView(view1);
            }
        }
    }
    /**
     * 展示我的名片
     */
    protected void launchICMineCard() {
        if (mJsonData != null) {
            BaseQrcodeDialog mineCardDialog = new BaseQrcodeDialog.Builder(activity,mJsonData).create();
            mineCardDialog.show();
            WindowManager.LayoutParams params = mineCardDialog.getWindow().getAttributes();
            params.width = DisplayUtil.dip2px(activity, 280);
            mineCardDialog.getWindow().setAttributes(params);
        }
    }

    /**
     * 检查ICON更新
     */
    protected void checkICUpdate() {

    }

    /**
     * 点击事件
     */
    protected void onEMMClick(String actionId, String appCode) {
        ICItemClickUtil.onICItemClick(getContext(), actionId, appCode);
    }
    /**
     * 退出登录
     */
    protected void logoutICUser() {
        CustomDialog.Builder builder = new CustomDialog.Builder(activity);
        builder.setMessage(R.string.mine_dialog_logout);
        builder.setNegativeButton(R.string.base_label_cancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        builder.setPositiveButton(R.string.base_label_sure, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                try {
                    final String token = CacheUtil.getInstance().getToken();
                    if (ICContext.getInstance().getMessageController()!=null){
                        ICContext.getInstance().getMessageController().logoutICService(getActivity());
                    }
                    logoutICServer(token);
                    LockCache.resetPassWord(activity, "");
                    LockCache.clearData(activity);
                    ICBaseDataUtil.clearICAllData(activity);

                    Intent intent = new Intent();
                    intent.setAction(activity.getPackageName() + ".action.LOGIN_ACTION");
                    intent.putExtra("uncheckupdate", true);
                    intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                    intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
                    activity.startActivity(intent);
                    dialog.dismiss();
                    activity.finish();
                }catch (Exception e){
                    e.printStackTrace();
                }
            }
        }).create().show();
    }

    /**
     * 调用服务端退出登陆
     */
    private void logoutICServer(final String token) {
        NetWork.getInstance().sendRequest(new LogoutRequest(token));
    }
    /**
     * 清除缓存
     */
    private void clearCacheTask() {
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
        cleanDialog = null;
        CustomDialog.Builder builder = new CustomDialog.Builder(activity);
        builder.setGravity(Gravity.CENTER).setLayoutId(R.layout.custom_wrap_content_dialog).setMessageColor("#333333");
        builder.setMessage(R.string.mine_dialog_clear_cache).setNegativeButton(R.string.base_label_cancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        }).setPositiveButton(R.string.base_label_sure, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (mHander != null) {
                    mHander.sendEmptyMessage(MINE_SHOW_CLEAN_DIALOG);
                }
                dialog.dismiss();
            }
        });
        cleanDialog = builder.create();
        cleanDialog.show();
    }
    /**
     * 清除缓存中
     */
    private void showClearProgress() {
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
        dialog = new ClearCacheDialog(getContext(), R.style.customDialog);
        dialog.show();
        clearCache();
    }
    private void clearCache() {
        new Thread() {
            @Override
            public void run() {
                super.run();
                ICBaseDataUtil.clearCache(activity);
                if (mHander != null) {
                    mHander.sendEmptyMessageAtTime(MINE_CLOSE_CLEAN_DIALOG, 200);
                }
            }
        }.start();
    }

    /**
     * 刷新版本信息，由子类实现
     */
    protected void refreshVersionView(int action,Object result){

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if(data != null){
            if (data.getBooleanExtra("refresh", false)&&contactsHeadImg!=null){
                String downUrl = ConfigUtil.getInst().getDownloadContactHeadUrl(CacheUtil.getInstance().getUserId());
                if (!ImageLoader.getInstance().getDiskCache().get(downUrl).exists()) {
                    DisplayImageOptions options = new DisplayImageOptions.Builder()
                            .showImageOnFail(R.drawable.base_default_header_img)
                            .cacheInMemory(true)
                            .cacheOnDisk(true)
                            .build();
                    ImageLoader.getInstance().displayImage(downUrl, contactsHeadImg, options);
                }
            }
        }
    }

    @Override
    public void onDestroyView() {
        LogUtil.getInstance().errorLog("mineFragment onDestroyView");
        super.onDestroyView();
        if (mRootView != null) {
            ((ViewGroup)mRootView.getParent()).removeView(mRootView);
        }
    }
    @Override
    public void onDestroy() {
        super.onDestroy();
        LogUtil.getInstance().errorLog("mineFragment onDestroy");
        if (cleanDialog != null) {
            cleanDialog.cancel();
        }
        if(shortcutBadgerReceiver!=null){
            LocalBroadcastManager.getInstance(activity).unregisterReceiver(shortcutBadgerReceiver);
        }
        mHander=null;
    }
    public static class MyHandler extends Handler {
        WeakReference<ICMineBaseFragment> mineBaseFragment;

        public MyHandler(ICMineBaseFragment mineBaseFragment) {
            this.mineBaseFragment = new WeakReference<ICMineBaseFragment>(mineBaseFragment);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case MINE_CLOSE_CLEAN_DIALOG: {         //清除缓存关闭dialog
                    if (mineBaseFragment.get().mCacheTv != null) {
                        mineBaseFragment.get().mCacheTv.setText(ICBaseDataUtil.getCacheSize(mineBaseFragment.get().getContext()));
                    }
                    mineBaseFragment.get().initUserInfoData();
                    if (mineBaseFragment.get().dialog != null) {
                        mineBaseFragment.get().dialog.dismiss();
                        mineBaseFragment.get().dialog = null;
                    }
                    break;
                }
                case MINE_SHOW_CLEAN_DIALOG: {           //清除缓存展示dialog
                    mineBaseFragment.get().showClearProgress();
                    break;
                }
                case MINE_INFO:{
                    try {
                        JSONObject jsonObject = new JSONObject((String)msg.obj);
                        if (TextUtils.equals(jsonObject.getString("code"), "1000")) {
                            mineBaseFragment.get().mJsonData = jsonObject.getJSONObject("data");
                            mineBaseFragment.get().initUserInfoData();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    break;
                }
                default: {
                    mineBaseFragment.get().refreshVersionView(msg.what,msg.obj);
                    break;
                }
            }
        }
    }
    /**
     * 更新消息未读广播接收器
     */
    public static class ShortcutBadgerReceiver extends BroadcastReceiver {
        private final WeakReference<ICMineBaseFragment> mICMineBaseFragment;

        public ShortcutBadgerReceiver(ICMineBaseFragment mineBaseFragment) {
            this.mICMineBaseFragment = new WeakReference<ICMineBaseFragment>(mineBaseFragment);

        }

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            try {
                if (TextUtils.equals(action, Constants.getUpdateChatlistReceiverAction(context)) || TextUtils.equals(action, Constants.getCloseChatReceiverAction(context))) {
                    mICMineBaseFragment.get().refreshChatNum();
                }
                if (TextUtils.equals(action, Constants.getUpdateUnreadNumAction(context))) {
                    int num = intent.getIntExtra("num", 0);
                    String moduleId = intent.getStringExtra("moduleId");
                    mICMineBaseFragment.get().refreshBarNum(num,moduleId);
                }
            }catch (Exception e){
                e.printStackTrace();
            }

        }
    }
    /**
     * 刷新应用的红点
     */
    public void refreshChatNum(){
        if(mRootView!=null){
            TextView topNumTv =(TextView) mRootView.findViewWithTag("chat_icolleague2" + "topNumTv");
            if (topNumTv!=null&&ICContext.getInstance().getMessageController()!=null){
                int totalUnreadValue = ICContext.getInstance().getMessageController().queryTotalChatNoticeCount();
                refreshBarNum(totalUnreadValue,"chat_icolleague2");
            }
        }
    }
    public void refreshBarNum(int num,String moduleId){
        try {
            TextView topNumTv =(TextView) mRootView.findViewWithTag(moduleId + "topNumTv");
            if (topNumTv!=null){
                if (num > 0) {
                    topNumTv.setText(num > 99 ? "99+" : num + "");
                    topNumTv.setVisibility(View.VISIBLE);
                } else {
                    topNumTv.setVisibility(View.INVISIBLE);
                }
            }
        }catch (Exception e){
            e.printStackTrace();
        }

    }
    public void getWCNum(){
        if(mRootView!=null){
            TextView topNumTv =(TextView) mRootView.findViewWithTag("workingcircle_icolleague2" + "topNumTv");
            if (topNumTv!=null&&ICContext.getInstance().getWCController()!=null){
                ICContext.getInstance().getWCController().refreshUnReadState();
            }
        }
    }

    @Override
    public void initAdvertisingView(View view, RelativeLayout.LayoutParams params) {
        try {
            if(mRootView!=null){
                ((RelativeLayout) mRootView).addView(view,params);
            }
        } catch (Exception e){
            e.printStackTrace();
        }
    }

}
