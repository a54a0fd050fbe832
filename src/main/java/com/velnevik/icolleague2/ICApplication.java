/*
 * Sets up each process of the app. Every process gets the cache, action logging, the file logger,
 * the shared context, the crash handler and the image loader. Only the main process running on the
 * main looper goes further: it parses the server and PIN XML, chooses between the IM push path and
 * the EMM path by the EMM_OPEN meta-data flag, and wires optional modules. Optional modules are
 * found by class name through getClassInstance and are skipped when their class is absent.
 * attachBaseContext runs before onCreate and may already create the shared emmInit, which onCreate
 * then reuses. Controllers that need no main-thread setup are created on a background thread
 * started at the end of main-process setup.
 */
package com.velnevik.icolleague2;

import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Environment;
import android.os.Looper;
import android.os.StrictMode;
import android.text.TextUtils;

import com.velnevik.base.ui.listen.IEMMCloudDiskControl;
import com.velnevik.base.ui.util.JQModuleControlManager;
import com.velnevik.email.Email;
import com.velnevik.icolleague2.actionlog.util.ICActionLogUtil;
import com.velnevik.icolleague2.cmp.message.controller.impl.ICChatControlImpl;
import com.velnevik.icolleague2.cmp.message.controller.impl.ICNotificationImpl;
import com.velnevik.icolleague2.common.MainActivity;
import com.velnevik.icolleague2.common.SplashActivity;
import com.velnevik.icolleague2.utils.AppManagerUtil;
import com.velnevik.icolleague2.emmmain.util.ICActionLogImpl;
import com.velnevik.icolleague2.iclogin.impl.ActivityLifecycleImpl;
import com.velnevik.icolleague2.imservice.JQIMConnectObserver;
import com.velnevik.icolleague2.imservice.JQIMLogCallback;
import com.velnevik.icolleague2.imservice.bean.JQIMObserverType;
import com.velnevik.icolleague2.imservice.bean.JQIMUserInfo;
import com.velnevik.icolleague2.imservice.core.JQIMObserverManager;
import com.velnevik.icolleague2.push.JQMsgServiceControl;
import com.velnevik.icolleague2.push.util.JQPushClient;
import com.velnevik.icolleague2.push.util.JQPushSettingUtil;
import com.velnevik.icolleague2.utils.CacheUtil;
import com.velnevik.icolleague2.utils.ConfigUtil;
import com.velnevik.icolleague2.utils.FileUtil;
import com.velnevik.icolleague2.utils.JQEncrypt;
import com.velnevik.icolleague2.utils.cmp.ICCustomController;
import com.velnevik.icolleague2.utils.cmp.appstore.IAppStoreController;
import com.velnevik.icolleague2.utils.cmp.appstore.IEMMICAppStoreController;
import com.velnevik.icolleague2.utils.cmp.appstore.IEmmInit;
import com.velnevik.icolleague2.utils.cmp.email.ICMailController;
import com.velnevik.icolleague2.utils.cmp.message.IMessageController;
import com.velnevik.icolleague2.utils.cmp.workingcircle.ICWCController;
import com.velnevik.icolleague2.utils.cmp.xiaoyu.ICXiaoYuController;
import com.velnevik.icolleague2.utils.context.ICContext;
import com.velnevik.icolleague2.utils.initdata.ConfigServerUtil;
import com.velnevik.icolleague2.utils.initdata.ParseXmlFile;
import com.velnevik.icolleague2.utils.log.CrashHandler;
import com.velnevik.icolleague2.utils.log.LogConfig;
import com.velnevik.icolleague2.utils.log.LogSwitch;
import com.velnevik.icolleague2.utils.log.LogUtil;
import com.velnevik.ui.pattern.LockCache;
import com.nostra13.universalimageloader.cache.disc.impl.UnlimitedDiskCache;
import com.nostra13.universalimageloader.cache.disc.naming.HashCodeFileNameGenerator;
import com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator;
import com.nostra13.universalimageloader.cache.memory.impl.WeakMemoryCache;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;
import com.nostra13.universalimageloader.utils.StorageUtils;

import java.io.File;
import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Method;

public class ICApplication extends Email {

    public static final String TAG = "ICApplication";
    /**
     * Shared EMM entry point. It stays null until attachBaseContext or the EMM branch of onCreate
     * loads the implementation class, so getIEmmInit can hand callers null.
     */
    public static IEmmInit emmInit;

    public static IEmmInit getIEmmInit() {
        return emmInit;
    }

    /**
     * Routes every IM library log level to the single debugLog sink. Each line is prefixed with
     * the level letter so levels stay apart in the file.
     */
    private JQIMLogCallback jqimLogCallback = new JQIMLogCallback() {

        /**
         * 调试日志
         */
        @Override
        public void d(String s, String s1) {
            LogUtil.getInstance().debugLog("jqimLogCallback d : "+s+ " = "+s1);
        }

        /**
         * 一般日志
         */
        @Override
        public void i(String s, String s1) {
            LogUtil.getInstance().debugLog("jqimLogCallback i : "+s+ " = "+s1);
        }

        /**
         * 错误日志
         */
        @Override
        public void e(String s, String s1) {
            LogUtil.getInstance().debugLog("jqimLogCallback e : "+s+ " = "+s1);
        }

        /**
         * 警告日志
         */
        @Override
        public void w(String s, String s1) {
            LogUtil.getInstance().debugLog("jqimLogCallback w : "+s+ " = "+s1);
        }
    };

    /**
     * Only logs socket state changes; it does not reconnect or touch the push settings.
     */
    private JQIMConnectObserver jqimConnectObserver = new JQIMConnectObserver() {
        @Override
        public void isSocketConnectSuccess(boolean b) {
            LogUtil.getInstance().debugLog("jqimConnectObserver isSocketConnectSuccess = "+b);
        }

        @Override
        public void connectting() {
            LogUtil.getInstance().debugLog("jqimConnectObserver connectting = ");
        }
    };

    @Override
    public void onCreate() {
        super.onCreate();
        // CacheUtil must be initialised first, because the next line reads the user and device IDs
        // from it.
        CacheUtil.getInstance().init(this);
        ICActionLogUtil.getInstance().init(this,CacheUtil.getInstance().getUserId(),CacheUtil.getInstance().getDeviceID(),new ICActionLogImpl());
        // The file logger is configured before the remaining startup steps so that they have
        // somewhere to log.
        saveLogConfig(this);
        ICContext.getInstance().setAndroidContext(this);

        CrashHandler.getInstance().init(this);

        // Android creates an Application instance in each process the app declares. Comparing the
        // process name with the package name limits the setup below to the main process; the lines
        // above and initImageLoader below run in every process.
        String currentProcess = AppManagerUtil.getCurrentProcessName(getApplicationContext());
        if (TextUtils.equals(currentProcess, this.getPackageName())) {
            /*
            Android 9.0 关闭非SDK接口调用的警告弹窗
             */
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                closeAndroidPDialog();
            }

            //解决android.os.FileUriExposedException问题
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                try {
                    // The method is not public API, so it is looked up by reflection. If the
                    // lookup or call fails, the stack trace is printed and startup continues.
                    Method m = StrictMode.class.getMethod("disableDeathOnFileUriExposure");
                    m.invoke(null);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            ParseXmlFile parseXmlFile = new ParseXmlFile();
            parseXmlFile.checkServerXmlVersion(this);
            ConfigServerUtil.getInst().init(this);
            // Any exception from XML parsing or the one-time PIN step lands in the empty catch, so
            // a bad config file does not stop startup.
            try {
                parseXmlFile.parsePINXML(this);
                parseXmlFile.parseXml(this);

                //仅执行一次：保存启动时打开PIN的时间
                if(!TextUtils.equals(CacheUtil.getInstance().getAppData("set-ic-launch-open-pin-time"),"true")){
                    CacheUtil.getInstance().saveAppData("set-ic-launch-open-pin-time","true");
                    // The flag is saved before parseLong runs. This block therefore runs at most
                    // once while the flag stays stored, even when the stored time is missing or
                    // not a number and parseLong throws.
                    LockCache.saveOpenPatternTime(this,Long.parseLong(CacheUtil.getInstance().getAppDataUnClear("ic-launch-open-pin-time")));
                }
            } catch (Exception e) {

            }
            // Receiver registration, SDK init, push setup and module wiring happen only when
            // onCreate runs on the main looper; otherwise only the image loader is set up after
            // this block.
            if (Looper.myLooper() == Looper.getMainLooper()) {
                // One try covers all wiring below, so an exception in any step skips every later
                // step up to the catch. The push token request and initInThread after the catch
                // still run.
                try {
                    registerAppReceiver(this);
                    com.lanretia.sdktools.EMMSDK.init(this);
                    // When EMM_OPEN is not true, the IM path is used: IM log and socket observers
                    // are added here, and the push client is configured below.
                    if (!com.velnevik.icolleague2.utils.AppManagerUtil.getBooleanMetaDataByKey(this, "EMM_OPEN")) {
                        JQIMObserverManager.getInstance().addObserver(jqimLogCallback, JQIMObserverType.LOG);
                        JQIMObserverManager.getInstance().addObserver(jqimConnectObserver, JQIMObserverType.SOCKET_CONNETCT);
                    }
                    // The custom controller is stored in ICContext first, because
                    // initApplicationHelp is then called through that getter.
                    Class<?> customclazz = getClassInstance("com.velnevik.icolleague2.custom.impl.ICCustomControlImpl");
                    if (customclazz != null) {
                        ICContext.getInstance().setCustomController((ICCustomController) customclazz.newInstance());
                        ICContext.getInstance().getCustomController().initApplicationHelp(this);
                    }
                    Class<?> pushclazz = getClassInstance("com.velnevik.icolleague2.cmp.message.service.impl.JQMsgServiceControlImpl");
                    if (pushclazz != null) {
                        // Same pattern: the message-service control is stored in the push config,
                        // then initialised through the stored reference.
                        JQPushSettingUtil.getInstance().getJqPushOptionConfig().setJqMsgServiceControl((JQMsgServiceControl) pushclazz.newInstance());
                        JQPushSettingUtil.getInstance().getJqPushOptionConfig().getJqMsgServiceControl().initJQMsgService(this);
                    }
                    // These two push settings are applied on both the IM and the EMM path.
                    JQPushSettingUtil.getInstance().getJqPushOptionConfig().setLaunchLayoutID("activity_launcher");
                    JQPushSettingUtil.getInstance().getJqPushOptionConfig().setJqNoticeMsgObserver(ICNotificationImpl.getInstance());
                    if (!com.velnevik.icolleague2.utils.AppManagerUtil.getBooleanMetaDataByKey(this, "EMM_OPEN")) {
                        JQPushSettingUtil.getInstance().getJqPushOptionConfig().setConnectIM(true);
                        JQPushSettingUtil.getInstance().getJqPushOptionConfig().setServerHost(ConfigUtil.getInst().getImHost());
                        JQPushSettingUtil.getInstance().getJqPushOptionConfig().setServerPort(ConfigUtil.getInst().getImPort());
                        JQPushSettingUtil.getInstance().getJqPushOptionConfig().setHttpAddress(ConfigUtil.getInst().getContactDomain());
                        JQPushSettingUtil.getInstance().getJqPushOptionConfig().setSSLVerify(com.velnevik.icolleague2.utils.AppManagerUtil.getBooleanMetaDataByKey(this, "SSL_VERIFY"));
                        JQPushSettingUtil.getInstance().getJqPushOptionConfig().setDeviceId(CacheUtil.getInstance().getDeviceID());
                        JQPushSettingUtil.getInstance().getJqPushOptionConfig().setDeviceType(CacheUtil.getInstance().getDeviceType());
                        // userInfo stays null when nobody is logged in, so the push client starts
                        // without a token. With a session, only the token is passed.
                        JQIMUserInfo userInfo = null;
                        if (CacheUtil.getInstance().isLogin()) {
                            userInfo = new JQIMUserInfo();
                            userInfo.setToken(CacheUtil.getInstance().getToken());
                        }
                        JQPushClient.initPushClient(this, userInfo);
                        // Activity lifecycle callbacks are registered only on the IM path.
                        registerActivityLifecycleCallbacks(ActivityLifecycleImpl.INST);
                    } else {
                        // Reuses the instance made in attachBaseContext; the class is loaded here
                        // only when that did not happen.
                        if (emmInit == null) {
                            Class<?> clazz = getClassInstance("com.velnevik.icolleague2.emmmain.impl.EMMInitImpl");
                            if (clazz != null) {
                                emmInit = (IEmmInit) clazz.newInstance();
                            }
                        }
                        // Hands the EMM SDK the main and splash activity classes it needs.
                        emmInit.initEMMSdk(this, MainActivity.class, SplashActivity.class);
                    }

                    ApplicationInfo appInfo = this.getPackageManager().getApplicationInfo(this.getPackageName(), PackageManager.GET_META_DATA);
                    String appId = appInfo.metaData.getString("AINEMO_APP_ID");
                    String AESKey = appInfo.metaData.getString("AINEMO_ENTERPRISE_ID");
                    // Both meta-data values must be non-empty. The value read into AESKey is
                    // decrypted with JQEncrypt, and the result is passed on as the enterprise ID.
                    if (!TextUtils.isEmpty(appId) && !TextUtils.isEmpty(AESKey)) {
                        String enterpriseId = JQEncrypt.decrypt(AESKey);
                        Class<?> clazzxiaoyu = getClassInstance("com.velnevik.icolleague2.xiaoyu.controller.ICXiaoYuControllerImpl");
                        if (clazzxiaoyu != null) {
                            ICContext.getInstance().setICXiaoYuController((ICXiaoYuController) clazzxiaoyu.newInstance());
                            ICContext.getInstance().getICXiaoYuController().initXiaoYuSDK(this, enterpriseId);
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // The push token is requested only when a session exists. Because this sits
                // outside the try above, it runs even if earlier wiring failed.
                if (CacheUtil.getInstance().isLogin()) {//已登录
                    JQPushClient.getJQPushToken(this);
                }
                // Started last, so the background controllers are created only after the
                // main-thread wiring above.
                initInThread(this);
            }
        }

        // Runs in every process and on any thread, unlike the main-process block above.
        initImageLoader(this);
    }


    /**
     * Builds module controllers on a new thread so that onCreate does not wait for them. The
     * controllers are therefore set some time after onCreate returns.
     */
    private void initInThread(final Application app) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                // A single try wraps all registrations, so an exception in one skips the ones
                // after it. The chat control is set unconditionally; each of the others is set
                // only when its class is present.
                try {
                    JQModuleControlManager.getInstance().setiChatControl(ICChatControlImpl.getInstance());
                    Class<?> emmclouddiskclazz = getClassInstance("com.velnevik.icolleague2.icclouddisk.controller.impl.WKIEMMCloundDiskControl");
                    if (emmclouddiskclazz != null) {
                        JQModuleControlManager.getInstance().setIemmCloudDiskControl((IEMMCloudDiskControl) emmclouddiskclazz.newInstance());
                    }
                    Class<?> messageClazz = getClassInstance("com.velnevik.icolleague2.cmp.message.controller.impl.ICMessageController");
                    if (messageClazz != null) {
                        ICContext.getInstance().setMessageController((IMessageController) messageClazz.newInstance());
                        // The message controller immediately runs initCheckThirtPartMsg with the
                        // Application, on this background thread.
                        ICContext.getInstance().getMessageController().initCheckThirtPartMsg(app);
                    }
                    Class<?> wczclazz = getClassInstance("com.velnevik.icolleague2.wc.controller.impl.ICWorkingCircleController");
                    if (wczclazz != null) {
                        ICContext.getInstance().setIMWCollerController((ICWCController) wczclazz.newInstance());
                    }
                    Class<?> mailclazz = getClassInstance("com.velnevik.icolleague2.exchangemail.ICExchangeEmailController");
                    if (mailclazz != null) {
                        ICContext.getInstance().setIcMailController((ICMailController) mailclazz.newInstance());
                    }
                    Class<?> appstoreclazz = getClassInstance("com.velnevik.icolleague2.cmp.appstore.controller.impl.ICAppStoreController");
                    if (appstoreclazz != null) {
                        ICContext.getInstance().setAppStoreController((IAppStoreController) appstoreclazz.newInstance());
                    }
                    Class<?> emmstoreclazz = getClassInstance("com.velnevik.icolleague2.emm.appstore.impl.EMMICAppStoreController");
                    if (emmstoreclazz != null) {
                        ICContext.getInstance().setEMMICAppStoreController((IEMMICAppStoreController) emmstoreclazz.newInstance());
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }).start();
    }

    /**
     * 通过反射加载类
     *
     * @param className
     * @return
     */
    private Class<?> getClassInstance(String className) {
        // Class.forName loads and initialises the class. Any Exception, such as
        // ClassNotFoundException, leaves the result null, which every caller here treats as
        // "module not present".
        Class<?> clazz = null;
        try {
            clazz = Class.forName(className);
        } catch (Exception e) {

        }
        return clazz;
    }

    /**
     * Makes two independent reflective attempts, each in its own try so that a failure in the
     * first does not skip the second. The first looks up the private String constructor of
     * PackageParser$Package and makes it accessible. The second sets mHiddenApiWarningShown on the
     * current ActivityThread, so the platform treats its warning as already shown.
     */
    private void closeAndroidPDialog() {
        try {
            Class aClass = Class.forName("android.content.pm.PackageParser$Package");
            Constructor declaredConstructor = aClass.getDeclaredConstructor(String.class);
            declaredConstructor.setAccessible(true);
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            Class cls = Class.forName("android.app.ActivityThread");
            Method declaredMethod = cls.getDeclaredMethod("currentActivityThread");
            declaredMethod.setAccessible(true);
            Object activityThread = declaredMethod.invoke(null);
            Field mHiddenApiWarningShown = cls.getDeclaredField("mHiddenApiWarningShown");
            mHiddenApiWarningShown.setAccessible(true);
            mHiddenApiWarningShown.setBoolean(activityThread, true);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 开启计步服务
     */
    private void startStepService(Context mContext) {
        try {
            // Bundle.getBoolean returns false for a missing key, so the service starts only when
            // IC_STEP_SERVICE_OPEN is set to true.
            ApplicationInfo appInfo = mContext.getPackageManager().getApplicationInfo(mContext.getPackageName(), PackageManager.GET_META_DATA);
            boolean isopen = appInfo.metaData.getBoolean("IC_STEP_SERVICE_OPEN");
            if (isopen) {
                Intent service = new Intent();
                // The action is built from the package name: for package p it is
                // "p.action.TODAY_STEP_SERVICE". setPackage keeps the intent inside this app, and
                // the extras pass the current token and turn the notification off.
                service.setAction(mContext.getPackageName() + ".action.TODAY_STEP_SERVICE");
                service.putExtra("isOpenNotification", false);
                service.putExtra("token", CacheUtil.getInstance().getToken());
                service.setPackage(getPackageName());
                // From Android 8.0, a service started from the background must use
                // startForegroundService, and that service must then call startForeground itself.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    mContext.startForegroundService(service);
                } else {
                    mContext.startService(service);
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * 初始化日志系统
     *
     * @param context
     */
    private void saveLogConfig(Context context) {
        LogConfig config = new LogConfig();
        // Logging is switched on, with files written to "<external storage root>/<package
        // name>/log/".
        config.setContext(context)
                .setLogSwitch(LogSwitch.OPEN)
                .setLogPath(Environment.getExternalStorageDirectory() + "/" + context.getPackageName() + "/log/");
        LogUtil.getInstance().init(config);
    }

    /**
     * 第三方图片加载工具配置
     *
     * @param context
     */
    private void initImageLoader(Context context) {
        // The disk cache lives in the "<package name>/cache" directory returned by StorageUtils.
        File cacheDir = StorageUtils.getOwnCacheDirectory(context, context.getPackageName() + "/cache");
        DisplayImageOptions.Builder builder = new DisplayImageOptions.Builder();
        builder.cacheInMemory(true);
        builder.cacheOnDisk(true);
        // Three loader threads run at priority NORM_PRIORITY - 2 = 5 - 2 = 3. LIFO order serves
        // the most recently requested image first. Only one size per image is kept in memory. 70 *
        // 1024 * 1024 = 73,400,320 bytes. By default, images are cached both in memory and on
        // disk.
        ImageLoaderConfiguration configuration = new ImageLoaderConfiguration.Builder(context)
                .threadPoolSize(3)
                .threadPriority(Thread.NORM_PRIORITY - 2)
                .denyCacheImageMultipleSizesInMemory()
                .diskCacheFileNameGenerator(new Md5FileNameGenerator())
                .tasksProcessingOrder(QueueProcessingType.LIFO)
                .memoryCache(new WeakMemoryCache())
                .memoryCacheSize(70 * 1024 * 1024)
                .memoryCacheSizePercentage(13)
                .defaultDisplayImageOptions(builder.build())
                .diskCache(new UnlimitedDiskCache(cacheDir))
                .diskCacheFileNameGenerator(new HashCodeFileNameGenerator())
                .build();
        ImageLoader.getInstance().init(configuration);
    }


    /**
     * 注册广播接收器
     * 监听home键
     *
     * @param context
     */
    private void registerAppReceiver(Context context) {
        // The anonymous receiver is registered on the Application and never unregistered, so it
        // lives as long as the process. Only CLOSE_SYSTEM_DIALOGS with reason "homekey", sent when
        // Home is pressed, triggers any work.
        registerReceiver(new BroadcastReceiver() {
            String SYSTEM_REASON = "reason";
            String SYSTEM_HOME_KEY = "homekey";

            @Override
            public void onReceive(Context context, Intent intent) {
                if (intent.getAction().equals(Intent.ACTION_CLOSE_SYSTEM_DIALOGS)) {
                    String reason = intent.getStringExtra(SYSTEM_REASON);
                    if (TextUtils.equals(reason, SYSTEM_HOME_KEY)) {
                        // Records when the app went to the background for the pattern lock and
                        // clears isUncheckPin. When unCheckAttachment is "1", it also deletes the
                        // files under FileUtil's path.
                        LockCache.saveOnBackgroundTime(context);
                        ConfigUtil.getInst().isUncheckPin = false;
                        if (TextUtils.equals(CacheUtil.getInstance().getAppData("unCheckAttachment"), "1")) {
                            FileUtil.deleteFiles(FileUtil.getFilePath(context));
                        }
                    }
                }
            }
        }, new IntentFilter(Intent.ACTION_CLOSE_SYSTEM_DIALOGS));
    }

    @Override
    public void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        try {
            if (com.velnevik.icolleague2.utils.AppManagerUtil.getBooleanMetaDataByKey(base, "EMM_OPEN")) {
                if (emmInit == null) {
                    Class<?> clazz = getClassInstance("com.velnevik.icolleague2.emmmain.impl.EMMInitImpl");
                    if (clazz != null) {
                        emmInit = (IEmmInit) clazz.newInstance();
                    }
                }
                if (emmInit != null) {
                    emmInit.initEMMVirtual(base);
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }

    }

}
