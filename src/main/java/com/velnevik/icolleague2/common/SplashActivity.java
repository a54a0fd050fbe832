/*
 * Runs the launch screen and decides which screen the app opens next. onCreate sets up a
 * full-screen window and image options, then runs initData either at once or after the runtime
 * permissions are granted. initData checks the app signature, does first-use setup and XML config
 * parsing, and then does one of two things: it builds a ViewPager of guide pages from local launch
 * images, or it sends two network requests and schedules a delayed GO_MAIN through MyHandler.
 * success() runs on the UI thread and can replace that pending GO_MAIN with a server-supplied
 * guide carousel or a festival picture with a skip countdown. The delayed message, the countdown,
 * the skip label and the guide button all call goToLogin, which picks a target action from EMM,
 * login and pattern-lock state, starts it and finishes the splash.
 */
package com.velnevik.icolleague2.common;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.velnevik.icolleague2.ICApplication;
import com.velnevik.icolleague2.R;
import com.velnevik.icolleague2.actionlog.util.ICActionLogUtil;
import com.velnevik.icolleague2.adapter.AdvertisingAdapter;
import com.velnevik.icolleague2.baseutil.ICBaseDataUtil;
import com.velnevik.icolleague2.baseutil.ICViewUtil;
import com.velnevik.icolleague2.baseutil.PermissionUtil;
import com.velnevik.icolleague2.bean.PictrueBean;
import com.velnevik.icolleague2.iclogin.impl.ActivityLifecycleImpl;
import com.velnevik.icolleague2.imservice.util.JQIMCacheUtil;
import com.velnevik.icolleague2.push.util.JQPushClient;
import com.velnevik.icolleague2.utils.AppManagerUtil;
import com.velnevik.icolleague2.utils.BitmapUtil;
import com.velnevik.icolleague2.utils.CacheUtil;
import com.velnevik.icolleague2.utils.ConfigUtil;
import com.velnevik.icolleague2.utils.DisplayUtil;
import com.velnevik.icolleague2.utils.FileUtil;
import com.velnevik.icolleague2.utils.MD5Util;
import com.velnevik.icolleague2.utils.NetWorkUtil;
import com.velnevik.icolleague2.utils.SignCheck;
import com.velnevik.icolleague2.utils.cmp.message.LogoutType;
import com.velnevik.icolleague2.utils.context.ICContext;
import com.velnevik.icolleague2.utils.initdata.InitConfig;
import com.velnevik.icolleague2.utils.initdata.ParseXmlFile;
import com.velnevik.icolleague2.utils.log.CrashHandler;
import com.velnevik.icolleague2.utils.net.DeviceRequest;
import com.velnevik.icolleague2.utils.net.GetFestivalRequest;
import com.velnevik.icolleague2.utils.net.GetLoadingIndexRequst;
import com.velnevik.icolleague2.utils.net.NetWork;
import com.lanretia.https.callback.NetWorkCallback;
import com.velnevik.icolleague2.view.CustomDialog;
import com.velnevik.icolleague2.view.indicator.CirclePageIndicator;
import com.velnevik.ui.pattern.LockCache;
import com.velnevik.ui.pattern.PatternLockView;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.utils.DiskCacheUtils;
import com.nostra13.universalimageloader.utils.MemoryCacheUtils;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.ArrayList;

import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONObject;

public class SplashActivity extends Activity implements NetWorkCallback {

    /**
     * Message codes that MyHandler switches on. FINISH shares the default branch, so any unknown
     * what value also finishes the activity.
     */
    private static final int FINISH = 1000;
    private static final int GO_MAIN = 1001;
    private static final int SHOW_PICTURE = 1002;
    private static final int INIT_DATA = 1003;
    private ViewPager mViewPager;
    /**
     * Guide pages built by makeGuidePage. The list is cleared before each rebuild so the adapter
     * only holds the latest image list.
     */
    private ArrayList<RelativeLayout> mGuidePageList = new ArrayList<>();
    /**
     * Carries the delayed navigation messages. onBackPressed sets it to null, so any code that
     * runs after a back press must null-check it, as success() does.
     */
    private MyHandler mHandler;
    private ParseXmlFile mParseXmlFile;
    /**
     * Local launch images, filled only on first use. When it is null or empty, initData takes the
     * network branch instead of building a carousel.
     */
    private ArrayList<String> images;
    private AdvertisingAdapter mAdapter;
    /**
     * Skip label for the festival countdown. It stays hidden until SHOW_PICTURE makes it visible.
     */
    private TextView todo_tv;
    /**
     * Background image that receives the festival picture. onDestroy recycles its bitmap.
     */
    private ImageView mBgIv;
    /**
     * Shows launcher_bg while a remote image loads and when loading fails, and caches in memory
     * and on disk. Guide pages and the festival picture both use it.
     */
    private DisplayImageOptions options;
    /**
     * Festival countdown, kept in a field so onBackPressed can cancel it.
     */
    private CountDownTimer mTimer;

    /**
     * Stops here when the intent carries FLAG_ACTIVITY_BROUGHT_TO_FRONT, so an existing task is
     * shown again without rerunning the launch flow.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        //判断该Activity是不是任务空间的源Activity，“非”也就是说是被系统重新实例化出来
        if ((this.getIntent().getFlags() & Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT) != 0) {
            //结束源Activity
            this.finish();
            return;
        }
        // Lets the window draw under the system bars, so the launch image can cover the status bar
        // area together with the translucent full-screen call below.
        this.getWindow().addFlags(WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN);
        this.getWindow().addFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);

        ICViewUtil.setStatusBarTranslucentFullScreen(this, null, false);

        setContentView(R.layout.activity_launcher);
        // The handler must exist before initData runs, because initData posts GO_MAIN to it.
        this.mHandler = new MyHandler(this);

        this.todo_tv = (TextView) this.findViewById(R.id.todo_tv);
        this.mBgIv = (ImageView) this.findViewById(R.id.splash_bg_iv);
        this.mViewPager = (ViewPager) this.findViewById(R.id.guide_viewpager);
        this.options = new DisplayImageOptions.Builder()
                .showImageOnFail(R.drawable.launcher_bg)
                .showImageOnLoading(R.drawable.launcher_bg)
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .build();

        // Evicts the current user's head image URL from both ImageLoader caches, so the next
        // display fetches it again. This is skipped when no user id is cached.
        if (!TextUtils.isEmpty(CacheUtil.getInstance().getUserId())) {
            String downLoadUrl = ConfigUtil.getInst().getDownloadContactHeadUrl(CacheUtil.getInstance().getUserId());

            DiskCacheUtils.removeFromCache(downLoadUrl, ImageLoader.getInstance().getDiskCache());
            MemoryCacheUtils.removeFromCache(downLoadUrl, ImageLoader.getInstance().getMemoryCache());
        }
        // Without these permissions, initData is deferred until onRequestPermissionsResult
        // receives request code 1008.
        if (!PermissionUtil.hasPermission(this, PermissionUtil.PHONE_STATE_AND_STORAGE)) {
            PermissionUtil.requestPermission(this, PermissionUtil.PHONE_STATE_AND_STORAGE, 1008);
        } else {
            this.initData();
        }
    }

    /**
     * Runs the launch work in a fixed order: integrity check, device id and launch log, one-time
     * EMM setup, crash log upload, push shortcut, watermark, first-use config, XML parse, device
     * info upload, then the carousel or network branch. A failed signature check or a handled push
     * ends it early.
     */
    private void initData() {
        // The signature check runs only when the EMM_OPEN meta-data is false and USE_MD5_VERIFY is
        // true. The expected value comes from realSignChar in the uncleared app data.
        if (!AppManagerUtil.getBooleanMetaDataByKey(this, "EMM_OPEN") &&
                AppManagerUtil.getBooleanMetaDataByKey(this, "USE_MD5_VERIFY")) {
            String realSignChar = CacheUtil.getInstance().getAppDataUnClear("realSignChar");
            SignCheck signCheck = new SignCheck(this, realSignChar);
            // On failure the method returns before any navigation is scheduled. The dialog ignores
            // outside touches, and its only button ends the process.
            if (!signCheck.check()) {
                CustomDialog.Builder builder = new CustomDialog.Builder(this);
                builder.setTitle("温馨提示")
                        .setMessage("本应用可能已被篡改，请前往官方渠道下载正版App")
                        .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                                System.exit(0);
                            }
                        });
                CustomDialog dialog = builder.create();
                dialog.setCanceledOnTouchOutside(false);
                dialog.show();
                return;
            }
        }
        this.mParseXmlFile = new ParseXmlFile();
        // Outside EMM mode, the device id is refreshed and copied into ICActionLogUtil before
        // launchAction is logged, so that log entry carries the current id.
        if (!AppManagerUtil.getBooleanMetaDataByKey(SplashActivity.this, "EMM_OPEN")) {
            CacheUtil.getInstance().updataDeviceID(SplashActivity.this);
            ICActionLogUtil.deviceId = CacheUtil.getInstance().getDeviceID();
            ICActionLogUtil.getInstance().addActionLogBykey("launchAction");
        }
        // One-time flag: the EMM server config is pushed only on this pass. The flag is cleared
        // even when EMM is off or no EMM init is present.
        if (CacheUtil.getInstance().getIsFirstUseV3()) {
            if (AppManagerUtil.getBooleanMetaDataByKey(SplashActivity.this, "EMM_OPEN") && ICApplication.getIEmmInit() != null) {
                ICApplication.getIEmmInit().setEMMServerConfig(SplashActivity.this);
            }
            CacheUtil.getInstance().setIsFirstUseV3(false);
        }
        // Starts a background thread, so crash log upload never delays the splash.
        this.checkCrashFile();

        // When the user is logged in and JQPushClient reports that a push activity was started
        // from this intent, the splash finishes at once. isFirstUse is cleared here because the
        // later clear is never reached.
        if (CacheUtil.getInstance().isLogin() && JQPushClient.hasStartPushActivity(getIntent(), this)) {
            CacheUtil.getInstance().setIsFirstUse(false);
            this.finish();
            return;
        }
        // The watermark image is generated into the files directory only for a logged-in user when
        // the file is missing, so it is made once and then reused.
        File waterIconFile = new File(getFilesDir().getAbsolutePath(), "watermark_pic2.png");
        if (!waterIconFile.exists() && CacheUtil.getInstance().isLogin()) {
            BitmapUtil.saveWaterMarkImage(ICContext.getInstance().getAndroidContext());
        }
        // Read before the flag is cleared a few lines below. It controls the sync time reset,
        // config refresh, launch images and the device info upload.
        boolean isFirstUse = CacheUtil.getInstance().getIsFirstUse();
        if (isFirstUse) {
            // 第一次登录,清空同步消息时间，例如退出登录以后，重新登录同步消息
            JQIMCacheUtil.getInstance().saveLastSynMsgTime(0);

            // 检查forceConfig.xml文件是否存在
            boolean exist = this.mParseXmlFile.checkForceConfigXml(this);
            // When checkForceConfigXml returns true, application data is cleared and
            // forceConfig.xml is recopied from assets before checkXmlVersion and parseXml run.
            if (exist) {
                CacheUtil.cleanApplicationData(this);
                FileUtil.copyAssetsFile(this, "forceConfig.xml");
            }
            //检查xml配置文件的更新
            this.mParseXmlFile.checkXmlVersion(this);

            // This is the only place images is filled, so later launches always take the network
            // branch.
            this.images = this.mParseXmlFile.getLaunchImageList(this);
        }
        // 解析 xml 文件
        this.mParseXmlFile.parseXml(this);
        //首次使用或系统版本与缓存一致时上传设备信息
        if (isFirstUse || TextUtils.equals(Build.VERSION.RELEASE, CacheUtil.getInstance().getAppDataUnClear("ic_system_version"))) {
            // 提交设备信息接口
            DeviceRequest deviceRequest = new DeviceRequest();
            // Sent on first use, or when Build.VERSION.RELEASE equals the cached
            // ic_system_version. No callback from this activity is passed with it.
            NetWork.getInstance().sendRequest(deviceRequest);
        }

        // 发送完成以后，把是否是第一次使用的状态置成false
        CacheUtil.getInstance().setIsFirstUse(false);

        //----------------------------- 轮播功能 ------------------------------------------
        if (images == null || images.size() <= 0) {
            // 获取节日配图
            GetFestivalRequest request = new GetFestivalRequest();
            // Both requests report to success() with this activity as callback. The request tag
            // selects the branch there.
            NetWork.getInstance().sendRequest(request, this);
            GetLoadingIndexRequst requst = new GetLoadingIndexRequst(getPackageName());
            NetWork.getInstance().sendRequest(requst, this);
            // GO_MAIN is the fallback navigation, and success() may remove it before it fires.
            // With launchTime 3000 it fires after 3 s; with launchTime 0 or negative it fires
            // after 2000 ms.
            Message msg = new Message();
            msg.what = GO_MAIN;
            if (InitConfig.getInstance().launchTime > 0) {
                mHandler.sendMessageDelayed(msg, InitConfig.getInstance().launchTime);
            } else {
                mHandler.sendMessageDelayed(msg, 2000);
            }
        } else {
            // Builds one page per local image, and only the last page shows the enter button. For
            // three images, pages 0 and 1 hide it and page 2 shows it. No GO_MAIN is scheduled on
            // this branch, so the user leaves through that button.
            this.mGuidePageList.clear();
            for (int i = 0; i < this.images.size(); i++) {
                this.mGuidePageList.add(this.makeGuidePage(images.get(i), (i == images.size() - 1) ? true : false));
            }
            if (mGuidePageList.size() > 0) {
                // 设置 adapter
                mAdapter = new AdvertisingAdapter(mGuidePageList);
                mViewPager.setAdapter(mAdapter);
                CirclePageIndicator mIndicator = (CirclePageIndicator) this.findViewById(R.id.indicator);
                //设置指示点颜色
                try {
                    // Colors are applied only when the selected color is set. A malformed color
                    // string throws from Color.parseColor and is caught; if only the normal color
                    // is bad, the fill color has already been applied.
                    if (!TextUtils.isEmpty(CacheUtil.getInstance().getAppData("launch-circle-sel-color"))) {
                        mIndicator.setFillColor(Color.parseColor(CacheUtil.getInstance().getAppData("launch-circle-sel-color")));
                        mIndicator.setPageColor(Color.parseColor(CacheUtil.getInstance().getAppData("launch-circle-nor-color")));
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // Radius 3 dp and gap 5 dp are converted to pixels. setViewPager runs after the
                // adapter is set, so the indicator sees the final page count.
                mIndicator.setRadius(DisplayUtil.dip2px(SplashActivity.this, 3));
                mIndicator.setmGap(DisplayUtil.dip2px(SplashActivity.this, 5));
                mIndicator.setStrokeWidth(0);
                mIndicator.setViewPager(mViewPager);
            }
        }
        // ---------------------------------------------------------------
    }

    /**
     * 是否处于需要展示锁屏界面的时间段内
     */
    private boolean isAfterLockTime() {
        String lockUserId = CacheUtil.getInstance().getUserId();
        boolean hasOpenPattern = LockCache.getOpenPattern(this, lockUserId);
        // Writes back the value just read for the current user id, so the pattern setting in
        // effect at launch is cached.
        LockCache.saveOpenPattern(this, lockUserId, hasOpenPattern);//缓存用户启动时的手势密码设置
        if (hasOpenPattern) {
            boolean hasOpenPin = TextUtils.equals(CacheUtil.getInstance().getAppDataUnClear("ic-launch-open-pin-open"), "true");
            // With the pattern on but ic-launch-open-pin-open not exactly "true", the lock is
            // always reported as due.
            if (!hasOpenPin) {
                return true;// 如果未开启锁屏功能
            }
            long onBackgroundTime = LockCache.getOnBackgroundTime(this);
            long keepUnLockTimeMiu = LockCache.getOpenPatternTime(this);
            long goToFrontTime = System.currentTimeMillis();
            // The lock is due only when a background time was recorded and the time away exceeds
            // the keep-unlock window. Example: background at 10000, now 75000, window 60000 gives
            // 65000 > 60000, so the time is re-saved and true is returned. A background time of 0
            // returns false.
            if (onBackgroundTime > 0 && goToFrontTime - onBackgroundTime > keepUnLockTimeMiu) {
                LockCache.saveOnBackgroundTime(this);
                return true;
            } else {
                return false;
            }
        } else {
            return false;
        }
    }

    /**
     * 从启动页进入并判断至少的进入目标页面，如果未登录需要登录页面
     */
    private void goToLogin(Intent pIntent) {
        // The target is chosen only through the intent action, built from the package name plus a
        // suffix.
        Intent intent = new Intent();
        // In EMM mode the EMM init object decides between lock verify, main and EMM login. Without
        // that object the flow always goes to EMM login.
        if (AppManagerUtil.getBooleanMetaDataByKey(this, "EMM_OPEN")) {
            if (ICApplication.getIEmmInit() != null) {
                if (ICApplication.getIEmmInit().isEMMLogin(this)) {
                    if (ICApplication.getIEmmInit().isNeedOpenPatternLock(this)) {
                        intent.setAction(getPackageName() + ".action.EMM_LOCK_VERIFY_ACTION");
                    } else {
                        intent.setAction(getPackageName() + ".action.MAIN_ACTION");
                    }
                } else {//没有登录
                    if (ICApplication.getIEmmInit().hasPin(this)) {
                        intent.setAction(getPackageName() + ".action.EMM_LOCK_VERIFY_ACTION");
                    } else {
                        intent.setAction(getPackageName() + ".action.EMM_LOGIN_ACTION");
                    }
                }
            } else {
                intent.setAction(getPackageName() + ".action.EMM_LOGIN_ACTION");
            }
        } else {
            // Logged in with a pattern on: the user goes to LOCK_VERIFY when a lock user id and a
            // lock record exist and either the lifecycle asks for a lock or ConfigUtil.alive is
            // false; with a record and neither condition, to MAIN. Without a lock user id or
            // record, to LOCK_SET. With no pattern, straight to MAIN.
            if (CacheUtil.getInstance().isLogin()) {
                boolean hasOpenPattern = LockCache.getOpenPattern(SplashActivity.this, LockCache.getLockUserId(SplashActivity.this));
                if (hasOpenPattern) {//如果没有开启手势密码登录则不拦截
                    if (!TextUtils.isEmpty(LockCache.getLockUserId(this)) && PatternLockView.hasLockRecord(this, CacheUtil.getInstance().getUserId())) {
                        if (ActivityLifecycleImpl.INST.isNeedOpenPatternLock(SplashActivity.this) || !ConfigUtil.alive) {
                            //需要解锁 或者 应用已退出
                            intent.setAction(getPackageName() + ".action.LOCK_VERIFY_ACTION");
                        } else {
                            intent.setAction(getPackageName() + ".action.MAIN_ACTION");
                        }
                    } else {
                        intent.setAction(getPackageName() + ".action.LOCK_SET_ACTION");
                    }
                } else {
                    intent.setAction(getPackageName() + ".action.MAIN_ACTION");
                }
            } else {
                // Not logged in but a lock user id remains: the login screen gets type
                // SESSION_TIMEOUNT, and all stored data is cleared first.
                if (!TextUtils.isEmpty(LockCache.getLockUserId(SplashActivity.this))) {
                    intent.putExtra("type", LogoutType.SESSION_TIMEOUNT);
                    ICBaseDataUtil.clearICAllData(this);
                }
                intent.setAction(getPackageName() + ".action.LOGIN_ACTION");
            }
        }

        // Set before the target starts, so a later pass through here in the same process sends a
        // user to lock verify only when the lifecycle asks for it.
        ConfigUtil.alive = true;
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
        intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        startActivity(intent);
        // An extra intent, such as the festival redirect page, opens 500 ms after the target and
        // only with a network connection. The return keeps the splash alive until the runnable
        // finishes it. Without a network connection a toast is shown and the extra intent is
        // dropped.
        if (pIntent != null) {
            if (NetWorkUtil.isNetworkConnected(this)) {
                final String action = intent.getAction();
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        // When the target is lock verify, isUncheckPin is set before the extra
                        // intent opens on top of it.
                        if (action.contains(".action.LOCK_VERIFY_ACTION")) {
                            ConfigUtil.getInst().isUncheckPin = true;
                        }
                        startActivity(pIntent);
                        finish();
                    }
                }, 500);
                return;
            } else {
                Toast.makeText(this, R.string.base_toast_check_network, Toast.LENGTH_SHORT).show();
            }
        }
        finish();
    }

    /**
     * 通过 activity_advertising_item 布局生成引导页面
     *
     * @param pFileName 图片地址或 drawable 名称
     * @param showBtn   是否显示进入按钮
     */
    private RelativeLayout makeGuidePage(String pFileName, boolean showBtn) {
        // Each call inflates a fresh page, so pages are never shared between adapters.
        RelativeLayout item = (RelativeLayout) LayoutInflater.
                from(this).inflate(R.layout.activity_advertising_item, null);

        ImageView iv_video = (ImageView) item.findViewById(R.id.guide_iv);
        try {
            // Names starting with "http" (https included) load through ImageLoader. Any other name
            // is looked up as a drawable name in this package. Errors are printed and the page
            // keeps its layout's image.
            if (pFileName.startsWith("http")) {
                ImageLoader.getInstance().displayImage(pFileName, iv_video, options);
            } else {
                iv_video.setImageResource(getResources().getIdentifier(getPackageName() + ":drawable/" + pFileName, null, null));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        ImageView btn = (ImageView) item.findViewById(R.id.guide_btn);
        // Every page gets the listener, but only the page with showBtn set makes the button
        // visible. The button leads to the target screen with no extra intent.
        btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                goToLogin(null);
            }
        });
        btn.setVisibility(showBtn ? View.VISIBLE : View.GONE);
        return item;
    }

    /**
     * A static class holding only a WeakReference, so delayed messages do not keep a finished
     * activity alive. Messages that arrive after the activity is collected are dropped. Being
     * nested, it reaches the activity's private fields directly.
     */
    public static class MyHandler extends Handler {
        private final WeakReference<SplashActivity> mActivity;

        public MyHandler(SplashActivity activity) {
            this.mActivity = new WeakReference<SplashActivity>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (null == mActivity.get()) {
                return;
            }
            try {
                switch (msg.what) {
                    case GO_MAIN:
                        mActivity.get().goToLogin(null);
                        break;
                    case SHOW_PICTURE:
                        // Keys match the bundle built in success(). A missing expireTime reads as
                        // 0.
                        final String festivalUrl = msg.getData().getString("festivalUrl");
                        final String redirectUrl = msg.getData().getString("redirectUrl");
                        final int expireTime = msg.getData().getInt("expireTime", 0);
                        ImageLoader.getInstance().displayImage(festivalUrl, mActivity.get().mBgIv, mActivity.get().options);
                        mActivity.get().todo_tv.setVisibility(View.VISIBLE);

                        // The timer lasts expireTime seconds and ticks once per second. The label
                        // counter starts at expireTime, or at 3 when expireTime is 0 or negative.
                        // Example: expireTime 5 gives a 5000 ms timer with labels 5 s, 4 s and
                        // down, and onFinish then navigates.
                        final CountDownTimer timer = new CountDownTimer(1000 * expireTime, 1000) {
                            int time = expireTime > 0 ? expireTime : 3;

                            @Override
                            public void onTick(long millisUntilFinished) {
                                // Stops the label at 0 when the timer delivers more ticks than
                                // counted seconds.
                                if (time >= 0) {
                                    mActivity.get().todo_tv.setText(mActivity.get().getString(R.string.main_advertising_skip_text) + " " + time + " s");
                                }
                                time--;
                            }

                            @Override
                            public void onFinish() {
                                mActivity.get().goToLogin(null);
                            }
                        };
                        timer.start();
                        // Stored so that onBackPressed can cancel the countdown.
                        mActivity.get().mTimer = timer;
                        // The countdown is cancelled before navigating, so onFinish cannot call
                        // goToLogin a second time.
                        mActivity.get().todo_tv.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                timer.cancel();
                                mActivity.get().goToLogin(null);
                            }
                        });
                        // Tapping the picture goes to the target screen. When redirectUrl is
                        // non-empty and an app store controller exists, it also opens a web view
                        // plugin intent for that URL.
                        mActivity.get().mBgIv.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                Intent webIntent = null;
                                if (!TextUtils.isEmpty(redirectUrl) && ICContext.getInstance().getAppStoreController() != null) {
                                    webIntent = ICContext.getInstance().getAppStoreController().getWebViewPluginIntent(mActivity.get(),
                                            redirectUrl, "", "", "4", "", "");
                                }
                                mActivity.get().goToLogin(webIntent);
                                timer.cancel();
                            }
                        });
                        break;
                    case INIT_DATA:
                        mActivity.get().initData();
                        break;
                    case FINISH:
                    default:
                        mActivity.get().finish();
                        break;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }


    /**
     * NetWork callback for both splash requests. The body is posted to the UI thread because it
     * touches views and the handler.
     */
    @Override
    public void success(final String responseStr, final Response response, Object... mArrArgs) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    if (response != null && response.request() != null) {
                        // The tag string picks the branch. Tags other than the two names below are
                        // ignored.
                        String tag = response.request().tag().toString();
                        switch (tag) {
                            case "GetLoadingIndexRequst":
                                JSONObject requestObj = new JSONObject(responseStr);
                                // Only code "1000" with a non-empty data array is used. Anything
                                // else leaves the pending GO_MAIN in place.
                                if (TextUtils.equals(requestObj.getString("code"), "1000")) {
                                    JSONArray dataArr = requestObj.getJSONArray("data");
                                    if (dataArr != null && dataArr.length() > 0) {
                                        // Guide data is shown only when its MD5 differs from the
                                        // saved ic_guide_data_md5. A new hash removes the pending
                                        // navigation, saves the hash and rebuilds the pages. The
                                        // same data on the next launch matches the saved hash, so
                                        // GO_MAIN then runs as usual. After a rebuild, only the
                                        // last page's button navigates.
                                        String dataMD5 = MD5Util.MD5(dataArr.toString());
                                        if (mHandler != null && !TextUtils.equals(dataMD5, CacheUtil.getInstance().getAppDataUnClear("ic_guide_data_md5"))) {
                                            //有数据更新成功
                                            mHandler.removeMessages(GO_MAIN);
                                            mHandler.removeMessages(FINISH);
                                            mHandler.removeMessages(SHOW_PICTURE);
                                            CacheUtil.getInstance().saveAppDataUnClear("ic_guide_data_md5", dataMD5);
                                            mGuidePageList.clear();
                                            for (int i = 0; i < dataArr.length(); i++) {
                                                // Each array entry becomes a page, treated either as
                                                // a URL or as a drawable name.
                                                mGuidePageList.add(makeGuidePage(dataArr.get(i).toString(), (i == dataArr.length() - 1) ? true : false));
                                            }
                                            if (mGuidePageList.size() > 0) {
                                                mAdapter = new AdvertisingAdapter(mGuidePageList);
                                                mViewPager.setAdapter(mAdapter);
                                                CirclePageIndicator mIndicator = (CirclePageIndicator) findViewById(R.id.indicator);
                                                try {
                                                    if (!TextUtils.isEmpty(CacheUtil.getInstance().getAppData("launch-circle-sel-color"))) {
                                                        mIndicator.setFillColor(Color.parseColor(CacheUtil.getInstance().getAppData("launch-circle-sel-color")));
                                                        mIndicator.setPageColor(Color.parseColor(CacheUtil.getInstance().getAppData("launch-circle-nor-color")));
                                                    }
                                                } catch (Exception e) {
                                                    e.printStackTrace();
                                                }
                                                mIndicator.setRadius(DisplayUtil.dip2px(SplashActivity.this, 3));
                                                mIndicator.setmGap(DisplayUtil.dip2px(SplashActivity.this, 5));
                                                mIndicator.setStrokeWidth(0);
                                                mIndicator.setViewPager(mViewPager);
                                            }
                                        }
                                    }
                                }
                                break;
                            case "GetFestivalRequest":
                                // An empty response is ignored. Parse errors and null fields throw
                                // into the outer catch, which leaves GO_MAIN pending.
                                if (!TextUtils.isEmpty(responseStr)) {
                                    final Gson gson = new Gson();
                                    final PictrueBean pictrueBean = gson.fromJson(responseStr, PictrueBean.class);
                                    // A picture that is not hidden cancels the pending GO_MAIN and
                                    // FINISH. From then on, navigation is driven only by the
                                    // countdown timer or a tap in the SHOW_PICTURE handling. A reply
                                    // that comes after the splash has already moved on is dropped.
                                    if (mHandler != null && !isFinishing() && !pictrueBean.getData().isHidden()) {
                                        mHandler.removeMessages(GO_MAIN);
                                        mHandler.removeMessages(FINISH);
                                        // Sent with no delay. MyHandler then loads the picture and
                                        // starts the countdown.
                                        final Message msg = new Message();
                                        msg.what = SHOW_PICTURE;
                                        Bundle bundle = new Bundle();
                                        bundle.putString("festivalUrl", pictrueBean.getData().getFestivalUrl());
                                        bundle.putString("redirectUrl", pictrueBean.getData().getRedirectUrl());
                                        bundle.putInt("expireTime", pictrueBean.getData().getExpireTime());
                                        msg.setData(bundle);
                                        mHandler.sendMessage(msg);
                                    }
                                }
                                break;
                            default:
                                break;
                        }
                    }
                } catch (Exception e) {
                }
            }
        });
    }

    /**
     * Failures are ignored, so the pending GO_MAIN still navigates after its delay.
     */
    @Override
    public void fail(int mStatusCode, String msg, Object... mArrArgs) {
    }

    @Override
    public void onBackPressed() {
        // Clears queued navigation, stops the festival countdown and nulls mHandler so no delayed
        // GO_MAIN or countdown fires after back. success() checks mHandler for null before using it.
        if (mTimer != null) {
            mTimer.cancel();
        }
        if (mHandler != null) {
            mHandler.removeMessages(GO_MAIN);
            mHandler.removeMessages(SHOW_PICTURE);
            mHandler.removeMessages(FINISH);
        }
        mHandler = null;
        super.onBackPressed();
    }

    /**
     * Handles request code 1008 from onCreate. initData runs only when results 0, 1 and 2 are all
     * granted; otherwise PermissionUtil shows the missing-permission dialog.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == 1008) {
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED && grantResults[1] == PackageManager.PERMISSION_GRANTED && grantResults[2] == PackageManager.PERMISSION_GRANTED) {
                this.initData();
            } else {
                PermissionUtil.showMissingPermissionDialog(this, this.getString(R.string.base_dialog_permission_base_text), true);
            }
        }
    }

    /**
     * The image view is cleared before the bitmap is recycled, so it never draws a recycled
     * bitmap. The content is then swapped to base_view_null, so the activity stops holding the
     * launch layout's views.
     */
    @Override
    protected void onDestroy() {
        if (this.mBgIv != null) {
            BitmapDrawable bitmapDrawable = (BitmapDrawable) this.mBgIv.getDrawable();
            if (bitmapDrawable != null) {
                Bitmap bitmap = bitmapDrawable.getBitmap();
                if (bitmap != null && !bitmap.isRecycled()) {
                    this.mBgIv.setImageResource(0);
                    bitmap.recycle();
                }
            }
        }
        this.mBgIv = null;
        this.setContentView(R.layout.base_view_null);
        super.onDestroy();
    }

    /**
     * Uploads earlier crash logs on a separate thread, only outside EMM mode and only for a
     * logged-in user. initData does not wait for it.
     */
    private void checkCrashFile() {
        Thread zipFileThread = new Thread() {
            @Override
            public void run() {
                super.run();
                if (!AppManagerUtil.getBooleanMetaDataByKey(ICContext.getInstance().getAndroidContext(), "EMM_OPEN")) {
                    // 把之前产生的错误日志上传
                    if (CacheUtil.getInstance().isLogin()) {
                        CrashHandler.getInstance().uploadLog();
                    }
                }
            }
        };
        zipFileThread.start();
    }

}
