/*
 * Singleton that drives a native local tunnel proxy and keeps the Java-side state around it.
 * Callers run initProxy or initProxyWithVersion first, which store the tunnel endpoint and
 * register an authentication proxy under tunnelAddress. authTunnel then sends credentials through
 * that proxy's local port. After that, startBusinessProxy registers one proxy per gateway config
 * and maps each server ip:port to its local port. The combined redirect rule goes to AppIronHook.
 * Message codes posted to the two Handlers are either forwarded to the error and token callbacks
 * or start a new authentication.
 */
package com.velnevik.apptunnel;

import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;

import com.lanretia.log.DebugLogger;
import com.velnevik.apptunnel.auth.AuthCallback2;
import com.velnevik.apptunnel.auth.AuthTunnelAsyncTask;
import com.velnevik.apptunnel.auth.AuthTunnelCallback;
import com.velnevik.apptunnel.auth.AuthTunnelThreadTask;
import com.velnevik.apptunnel.auth.TunnelErrorCallback;
import com.velnevik.apptunnel.entity.GatewayConfig;
import com.velnevik.apptunnel.jni.AppTunnelNative;
import com.velnevik.hook.AppIronHook;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

/**
 * 隧道管理类
 * Tunnel management class
 */
public class TunnelProxyManager {

    /**
     * Set only by the init methods. startProxyServer and startBusinessProxy send this pair as the
     * tunnel endpoint in every native config call.
     */
    private String tunnelIp;
    private int tunnelPort;
    /**
     * Kept from initialisation so that handler-driven re-authentication and restartServer can
     * reuse it.
     */
    private Context context;

    /**
     * True from the start of authTunnel or authTunnelSync until the auth task reports a result or
     * the auth proxy fails to start.
     */
    private boolean authing;

    private final int corePoolSize = 5;
    private final int maxPoolSize = 20;
    private final int keepAliveSeconds = 1;
    private final BlockingQueue<Runnable> workQueue = new LinkedBlockingQueue<Runnable>(10);
    /**
     * Runs up to 5 core threads, and queues 10 tasks before adding threads up to 20. Threads above
     * the core count stop after 1 idle second. Once 20 threads are busy and the queue is full, the
     * default policy rejects further tasks with RejectedExecutionException.
     */
    private final ThreadPoolExecutor executor = new ThreadPoolExecutor(corePoolSize, maxPoolSize,
            keepAliveSeconds, TimeUnit.SECONDS, workQueue);

    /**
     * Last rule string pushed to AppIronHook, kept for getRedirectRule. It is volatile so other
     * threads see the newest rule.
     */
    private volatile String redirectRule = null;

    public void setLogLevel(int iLevel) {
        AppTunnelNative.setProxyTunnleLog(iLevel);
    }

    public void setLogPath(String sPath) {
        AppTunnelNative.setLogPath(sPath);
    }

    /**
     * Business name the authentication proxy is registered under in every startProxyServer call
     * this class makes.
     */
    private String tunnelAuthName = "TunnleAuthentication";//系统指定的业务名称(System specifies the business name)
    /**
     * Both init methods overwrite this with tunnelIp:tunnelPort. The auth proxy is registered
     * under this string, and getProxyUrl and authTunnel look up its local port by it.
     */
    private String tunnelAddress = "192.168.1.22:6666";
    /**
     * Written by each auth result callback and by setAuthSucceeded. It is never cleared when a
     * business proxy fails.
     */
    private boolean authSucceeded = false;

    /**
     * Guards authAsToken so that only one token request is in flight. callbackHandler clears it
     * after any reply.
     */
    private boolean authTokenInProgress = false;//令牌认证中
    /**
     * Decides whether message 8001 triggers re-authentication (true, the default) or is reported
     * through errorCallback.
     */
    private boolean restartEnabled = true;

    /**
     * 重定向的url端口映射
     */
    private volatile static Map<String, String> redirectIpPorts = new HashMap<String, String>();
    private Map<String, GatewayConfig> gatewayConfigs = new HashMap<String, GatewayConfig>();
    /**
     * Names of businesses whose proxies started successfully. restartServer replays them in sorted
     * order, and a name added twice is stored once.
     */
    private Set<String> serverNames = new TreeSet<String>();
    private Map<String, String> extraParams;
    /**
     * authUrl and authParams are saved on every auth call so the handler and restartServer can
     * repeat the last request.
     */
    private String authUrl;//认证链接(Certified link)
    private Map<String, String> authParams;//认证参数(Certification parameters)

    private AuthTunnelCallback authCallback;
    private AuthCallback2 tokenCallback;
    private TunnelErrorCallback errorCallback;
    /**
     * Both are created only by initHandlers, so the getters return null until the first authTunnel
     * call.
     */
    private Handler authHandler, callbackHandler;
    private long lastAuthTime;

    /**
     * The no-argument Handler constructor binds each handler to the calling thread's Looper. The
     * first authTunnel call therefore has to come from a thread that has one.
     */
    protected void initHandlers() {
        authHandler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                // Codes 1100, 5001, 5002, 10007 and 10008 reach errorCallback with the same code.
                // 8001 and any code not listed can start re-authentication.
                switch (msg.what) {
                    case 1100:
                        if (errorCallback != null) {
                            errorCallback.onError(1100);
                        }
                        break;
                    // Handled with no action so that this code does not fall through to the
                    // default branch, which would re-authenticate.
                    case 6004:
                        break;
                    case 8001:
                        // With restart enabled, 8001 repeats the last stored authentication.
                        // Otherwise the caller only gets onError(8001).
                        if (restartEnabled) {
                            // Re-authentication needs both a non-empty URL and non-null params
                            // from an earlier auth call. If either is missing, the request is only
                            // logged.
                            if (TextUtils.isEmpty(TunnelProxyManager.getInstance().authUrl) || TunnelProxyManager.getInstance().authParams == null) {
                                Log.i("AppTunnel", "handleMessage fail mAuthUrl:" + TunnelProxyManager.getInstance().authUrl + " mAuthParams" + TunnelProxyManager.getInstance().authParams);
                            } else {
                                authTunnel(context, TunnelProxyManager.getInstance().authUrl, TunnelProxyManager.getInstance().authParams, TunnelProxyManager.getInstance().authCallback);
                            }
                        } else {
                            if (errorCallback != null) {
                                errorCallback.onError(8001);
                            }
                        }
                        break;
                    case 5001:
                        if (errorCallback != null) {
                            errorCallback.onError(5001);
                        }
                        break;
                    case 5002:
                        if (errorCallback != null) {
                            errorCallback.onError(5002);
                        }
                        break;
                    case 10007:
                        if (errorCallback != null) {
                            errorCallback.onError(10007);
                        }
                        break;
                    case 10008:
                        if (errorCallback != null) {
                            errorCallback.onError(10008);
                        }
                        break;
                    // Unlike 8001, this branch re-authenticates whatever restartEnabled holds,
                    // once a URL and params have been stored.
                    default:
                        if (TextUtils.isEmpty(TunnelProxyManager.getInstance().authUrl)
                                || TunnelProxyManager.getInstance().authParams == null) {
                            Log.i("AppTunnel", "handleMessage fail mAuthUrl:" + TunnelProxyManager.getInstance().authUrl + " mAuthParams" +
                                    TunnelProxyManager.getInstance().authParams);
                        } else {
                            authTunnel(context, TunnelProxyManager.getInstance().authUrl, TunnelProxyManager.getInstance().authParams, TunnelProxyManager.getInstance().authCallback);
                        }
                        break;
                }
            }
        };

        callbackHandler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                switch (msg.what) {
                    case 20000:
                        // Each missing bundle key arrives as an empty string, so onSuccess never
                        // receives null for these three values.
                        Bundle bundle = msg.getData();
                        String sThirdToken = bundle.getString("third_token", "");
                        String sandboxKey = bundle.getString("sandbox_key", "");
                        String ssoToken = bundle.getString("sso_token", "");
                        if (tokenCallback != null) {
                            tokenCallback.onSuccess(sThirdToken, sandboxKey, ssoToken);
                        }
                        break;
                    default:
                        if (tokenCallback != null) {
                            tokenCallback.onFailure(msg.what, "");
                        }
                        break;
                }
                // Cleared after a success or a failure alike, which lets the next authAsToken call
                // reach the native layer.
                authTokenInProgress = false;
            }
        };
    }

    private static volatile TunnelProxyManager instance;

    /**
     * Double-checked locking on a volatile field. The local copy means an already created instance
     * costs one volatile read and no lock.
     */
    protected static TunnelProxyManager getInstance() {
        TunnelProxyManager t = instance;
        if (t == null) {
            synchronized (TunnelProxyManager.class) {
                t = instance;
                if (t == null) {
                    instance = t = new TunnelProxyManager();
                }
            }
        }
        return t;
    }

    private TunnelProxyManager() {
    }

    /**
     * 获取业务端口
     * Get business port number
     */
    protected int getBusinessBindPort(String businessname) {
        return AppTunnelNative.getBusinessBindPort(businessname);
    }

    /**
     * 根据url获取业务端口
     * Get the business port number according to URL
     */
    protected int getBusinessBindPortByUrl(String url) {
        // 0 is returned without a native call. Callers treat port 0 as no binding.
        if (TextUtils.isEmpty(url)) {
            DebugLogger.log(Log.DEBUG, "AppTunnel-->", "getBusinessBindPortByUrl 的url 为空");
            return 0;
        }
        return AppTunnelNative.getBusinessBindPortByUrl(url);
    }

    /**
     * 根据业务名获取认证代理链接{http://127.0.0.1:port}
     */
    protected String getBusinessProxyUrl(String businessname) {
        return "http://127.0.0.1:" + AppTunnelNative.getBusinessBindPort(businessname);
    }

    /**
     * 初始化隧道
     * initialize tunnel
     */
    protected int initProxy(Context context, String tunnelIp, int tunnelPort) {
        // An empty IP returns -1 before any state or native setting changes.
        if (TextUtils.isEmpty(tunnelIp)) {
            return -1;
        }
        // These fields must be set before startProxyServer, which rejects an empty tunnelIp with
        // 10001 and sends both values to the native layer.
        this.tunnelIp = tunnelIp;
        this.tunnelPort = tunnelPort;

        Log.i("AppTunnel", " *********** initialization：" + this.tunnelIp + ":" + this.tunnelPort);

        if (TextUtils.isEmpty(tunnelIp)) {
            return -1;
        }

        // Must be built before startProxyServer, because the auth proxy is registered under this
        // exact string.
        tunnelAddress = new StringBuilder(tunnelIp).append(":").append(tunnelPort).toString();

        this.context = context;
        setProxyAndroidType(1);
        // The return value of native initialisation becomes this method's result. The auth proxy
        // outcome below only goes to the log.
        int flag = AppTunnelNative.localProxyInit();
        setProxyAddr(tunnelIp, tunnelPort);
        AppIronHook.getInstance().setTunnelIpPort(tunnelIp, tunnelPort);

        // A failed start does not fail initialisation. authTunnel sees port 0 for tunnelAddress
        // and retries the start before each authentication.
        if (startProxyServer(tunnelAuthName, "auth", tunnelAddress, 0) == 10000) {//如果启动失败每次认证前会重启
            Log.i("AppTunnel", "隧道认证代理启动 :" + getBusinessBindPortByUrl(tunnelAddress));
        } else {
            Log.i("AppTunnel", "隧道认证代理启动失败");
        }

        return flag;
    }

    /**
     * 初始化隧道包括版本
     * Initialize tunnel including version
     */
    protected int initProxyWithVersion(Context context, String tunnelIp, int tunnelPort, int tunelVerson) {
        // This variant has no empty-IP check. An empty IP reaches startProxyServer, which returns
        // 10001, and that result is only logged.
        this.tunnelIp = tunnelIp;
        this.tunnelPort = tunnelPort;

        Log.i("AppTunnel", " *********** initialization：" + this.tunnelIp + ":" + this.tunnelPort);

        this.context = context;
        setProxyAndroidType(1);
        int flag = AppTunnelNative.localProxyInit();
        // The version is passed after localProxyInit and before the address and the auth proxy
        // registration.
        setProxyVersion(tunelVerson);
        setProxyAddr(tunnelIp, tunnelPort);

        AppIronHook.getInstance().setTunnelIpPort(tunnelIp, tunnelPort);

        // Assigned before the startProxyServer call below, which registers the auth proxy under
        // this value.
        tunnelAddress = new StringBuilder(tunnelIp).append(":").append(tunnelPort).toString();

        if (startProxyServer(tunnelAuthName, "auth", tunnelAddress, 0) == 10000) {//如果启动失败每次认证前会重启
            Log.i("AppTunnel", "隧道认证代理启动 :" + getBusinessBindPortByUrl(tunnelAddress));
        } else {
            Log.i("AppTunnel", "隧道认证代理启动失败");
        }

        return flag;
    }

    /**
     * 根据隧道地址获取带http的url连接
     * Get the URL connection with HTTP by tunnel address
     * @param url
     * @return http://127.0.0.1:port + url
     */
    protected String getProxyUrl(String url) {
        return "http://127.0.0.1:" + getBusinessBindPortByUrl(tunnelAddress) + url;
    }

    public Handler getAuthHandler() {
        return authHandler;
    }

    public Handler getCallbackHandler() {
        return callbackHandler;
    }

    /**
     * 设置第三方服务器地址
     * Set the third-party server address
     * @param ip
     * @param port 端口(port)
     */
    public void setThirdServer(String ip, int port) {
        AppTunnelNative.setThirdServerAddr(ip, port);
    }

    /**
     * 获取boxKey跟thirdToken
     * Get boxkey and thirdtoken
     * @param appId 应用ID/appid
     */
    protected void authAsToken(Context context, String appId, String tailLocationInfo, AuthCallback2 authCallback) {
        // The callback is replaced even while a request is running, so an in-flight result goes to
        // the newest callback.
        this.tokenCallback = authCallback;
        // A second call during a request only logs. It does not queue.
        if (!authTokenInProgress) {
            authTokenInProgress = true;
            AppTunnelNative.setThirdInfo(appId, tailLocationInfo);
            AppTunnelNative.AuthASTokenGetBoxKeyAndThirdToken();
        } else {
            Log.i("AppTunnel", "authAsToken ing......");
        }
    }

    /**
     * 启动业务的重定向
     * Start the redirection of the business
     * @param businessName
     * @return 10000成功，10001失败，10003未找到配置
     */
    protected int startBusinessProxy(String businessName) {
        // The lookup uses this instance's gatewayConfigs. An unknown name returns 10003 with no
        // native call.
        GatewayConfig config = getGatewayConfigs().get(businessName);
        if (config != null) {

            String serverName = config.getServerIP();
            // Key the native layer and addRedirectInfo use for this server. IP "srvA" with port
            // 443 gives "srvA:443".
            String serverUrl = new StringBuilder(serverName).append(":").append(config.getServerPort()).toString();
            Log.i("AppTunnel", "businessName:" + businessName + " appName" + config.getAppName() + " serverName" +
                    " mTunnelIp:" + tunnelIp + " serverUrl:" + serverUrl + " mTunnelport:" + tunnelPort + "  config.getServerID():" + config.getServerID());

            // Unlike the auth proxy, the destination here is the configured server IP and port.
            // The tunnel IP and port are still the transport endpoint.
            int state = AppTunnelNative.LGWSendConfigInfo(businessName,
                    config.getAppName(),
                    tunnelIp,
                    serverUrl,
                    config.getServerIP(),
                    config.getServerPort(),
                    tunnelPort, 0,
                    config.getServerID());

            DebugLogger.log(Log.DEBUG, "startProxyServer", "state:" + state + "  businessName:" + businessName);

            // Any native state other than 1 returns 10001 before the name is recorded or any
            // redirect is added.
            if (state != 1) {
                return 10001;
            }

            // Adding the redirect after a successful start means only running proxies are mapped.
            addRedirectInfo(businessName);

            // Recording the name lets restartServer start this business again after
            // re-authentication.
            serverNames.add(businessName);

            return 10000;
        }
        return 10003;
    }

    /**
     * 添加映射
     * Add mapping
     * @return boolean
     */
    protected boolean addRedirectInfo(String... businessNames) {
        // Null varargs return false. An empty array passes both checks, rebuilds the rule from the
        // existing map and returns true.
        if (businessNames == null) {
            return false;
        }

        // Configs are read from AppTunnelUtil.getConfigMap(). When that map is empty, nothing
        // changes.
        if (AppTunnelUtil.getConfigMap().isEmpty()) {
            return false;
        }

        String[] dstIPAddr = new String[businessNames.length];
        String[] bindIPAddr = new String[businessNames.length];
        int[] dstPort = new int[businessNames.length];
        int[] bindPort = new int[businessNames.length];

        // A name with no config is skipped. The method still returns true.
        for (int i = 0; i < businessNames.length; i++) {
            GatewayConfig config = AppTunnelUtil.getConfigMap().get(businessNames[i]);
            if (config != null) {
                StringBuilder serverUrl = new StringBuilder(config.getServerIP());
                serverUrl.append(":").append(config.getServerPort());

                int iPort = AppTunnelUtil.getBusinessBindPortByUrl(serverUrl.toString());
                // The map is static and only ever added to here. Each call keeps the mappings from
                // earlier calls, and the rule below includes them all.
                redirectIpPorts.put(serverUrl.toString(), "127.0.0.1:" + iPort);

                dstIPAddr[i] = config.getServerIP();
                dstPort[i] = config.getServerPort();
                bindIPAddr[i] = "127.0.0.1";
                bindPort[i] = iPort;
            }
        }

        StringBuilder builder = new StringBuilder();
        for (String key : redirectIpPorts.keySet()) {
            builder.append(key);
            builder.append("@");
            builder.append(redirectIpPorts.get(key));
            builder.append(";");
        }
        // One entry already makes the length greater than 1. An empty map leaves the previous rule
        // and the hook unchanged.
        if (builder.length() > 1) {
            redirectRule = builder.substring(0, builder.length() - 1);
            Log.i("AppTunnel", " *********** hook：" + redirectRule);
            DebugLogger.log(Log.DEBUG, "AppTunnel", "setNeedRedirectIPPort: " + redirectRule);
            AppIronHook.getInstance().addNetworkRedirInfo(redirectRule);
        }

        return true;
    }

    /**
     * 更新域名的重定向
     * Update the redirection of domain name
     * @return boolean
     */
    protected boolean updateDomainRedirect() {
        Log.i("AppTunnel", "updateDomainRedirectIPPort-------");
        // All three sources must be non-empty. If any is empty, the method returns false and
        // neither the map nor the hook changes.
        if (AppTunnelUtil.getConfigMap().isEmpty()) {
            return false;
        }
        if (redirectIpPorts == null || redirectIpPorts.isEmpty()) {
            return false;
        }
        if (AppTunnelUtil.getDomainConfig() == null || AppTunnelUtil.getDomainConfig().isEmpty()) {
            return false;
        }
        // 将域名地址对应的本地端口添加到Hook中
        // Add the local port of the domain address to Hook
        for (String domain : AppTunnelUtil.getDomainConfig().keySet()) {
            for (String key : redirectIpPorts.keySet()) {
                String[] sInfos = key.split(":");
                if (sInfos[0].equals(AppTunnelUtil.getDomainConfig().get(domain))) {
                    int iPort = AppTunnelUtil.getBusinessBindPortByUrl(new StringBuilder(domain).append(":").append(sInfos[1]).toString());
                    // Port 0 means the domain URL has no local binding, so the existing mapping
                    // for that key is kept.
                    if (iPort == 0) {
                        continue;
                    }
                    StringBuilder strLocalUrl = new StringBuilder("127.0.0.1:");
                    strLocalUrl.append(iPort);

                    Log.i("AppTunnel", "updateDomainRedirectIPPort:" + key + "---->" + strLocalUrl.toString());

                    // Replacing the value of an existing key is not a structural change to the
                    // HashMap, so the keySet iteration continues.
                    redirectIpPorts.put(key, strLocalUrl.toString());
                }
            }
        }
        // The rule is rebuilt in the same "server@local;" format as in addRedirectInfo and
        // replaces the previous one.
        StringBuilder builder = new StringBuilder();
        for (String key : redirectIpPorts.keySet()) {
            builder.append(key).append("@").append(redirectIpPorts.get(key)).append(";");
        }
        if (builder.length() > 1) {
            redirectRule = builder.substring(0, builder.length() - 1);
            DebugLogger.log(Log.DEBUG, "AppTunnel", "updateDomainRedirectIPPort: " + redirectRule);
            AppIronHook.getInstance().addNetworkRedirInfo(redirectRule);
        }
        return true;
    }

    /**
     * 启动隧道代理
     *
     * @return 10000成功，10001失败
     */
    protected int startProxyServer(String serverName, String appName, String serverUrl, int serverId) {
        Log.i("AppTunnel", "businessName:" + serverName + " appName:" + appName + " mTunnelIp:" + tunnelIp + " serverUrl:" + serverUrl + " mTunnelport:" + tunnelPort + "  config.getServerID():" + serverId);

        // Empty arguments, or initialisation not yet run, return 10001 without calling the native
        // layer.
        if (TextUtils.isEmpty(serverName) || TextUtils.isEmpty(serverUrl) || TextUtils.isEmpty(tunnelIp)) {
            return 10001;
        }

        // The tunnel IP and port are passed as both the destination server and the tunnel
        // endpoint, with serverUrl as the registration key.
        int state = AppTunnelNative.LGWSendConfigInfo(serverName,
                appName,
                tunnelIp,
                serverUrl,
                tunnelIp,
                tunnelPort,
                tunnelPort, 0,
                serverId);
        Log.i("AppTunnel", "startProxyServer state" + state);
        if (state == 1) {
            return 10000;
        }
        return 10001;
    }

    protected void closeServer() {
        AppTunnelNative.closeServer();
    }

    /**
     * 重新认证并重启已启动的业务代理
     * Re-authenticate and restart the started business proxies
     */
    protected void restartServer() {
        // The stored context, URL and params are reused. With no earlier auth call, the URL and
        // params passed on are null.
        if (serverNames == null) {
            return;
        }
        Log.i("AppTunnel", " *********** restartServer");
        // This non-null callback becomes the stored authCallback, so later handler-driven
        // re-authentication also restarts the business proxies.
        authTunnel(context, authUrl, authParams, new AuthTunnelCallback() {

            @Override
            public void onSuccess() {
                lastAuthTime = System.currentTimeMillis();
                authSucceeded = true;
                Log.i("AppTunnel", " *********** restartServer " + "authTunnel:success");

                Log.i("AppTunnel", " *********** restartServer " + "authTunnel mServerNameSet:" + serverNames.toString());
                Log.i("AppTunnel", " *********** restartServer " + "authTunnel mConfigMap:" + gatewayConfigs.size());

                // Every name is already in the set, so the add inside startBusinessProxy leaves
                // the TreeSet unchanged during this iteration.
                for (String serverName : serverNames) {
                    int state = startBusinessProxy(serverName);
                    Log.i("AppTunnel", " *********** restartServer " + serverName + ":" + "state:" + state);
                }
            }

            @Override
            public void onError(int code, String msg) {
                Log.i("AppTunnel", " *********** restartServer " + "authTunnel:fail");
                // On failure, no business proxy is started again.
                authSucceeded = false;
            }
        });
    }

    /**
     * 隧道认证（异步）
     *
     * @param context
     * @param authUrl
     * @param params
     * @param authCallback 接口回调函数
     */
    protected void authTunnel(Context context, String authUrl, Map<String, String> params, AuthTunnelCallback authCallback) {
        // The handlers are created lazily on the first asynchronous authentication.
        if (authHandler == null) {//handler未创建时先创建
            initHandlers();
        }

        authing = true;

        // A null callback keeps the earlier stored one, which the handler's re-authentication
        // uses.
        if (authCallback != null) {
            this.authCallback = authCallback;
        }

        this.authUrl = authUrl;
        this.authParams = params;

        String strUrl;
        // Port 0 means the auth proxy is not bound. The native proxy is initialised again and the
        // auth proxy restarted before the request is built.
        if (getBusinessBindPortByUrl(tunnelAddress) == 0) {
            AppTunnelNative.localProxyInit();

            if (startProxyServer(tunnelAuthName, "auth", tunnelAddress, 0) == 10000) {//如果启动失败每次认证前会重启
                Log.i("AppTunnel", "隧道认证代理启动");
            } else {
                Log.i("AppTunnel", "隧道认证代理启动:false");
                if (authCallback != null) {
                    // A failed auth proxy start reports 10005 at once and clears authing. No task
                    // is run.
                    authCallback.onError(10005, "隧道认证代理启动失败");
                }
                authing = false;
                return;
            }
            strUrl = getProxyUrl(authUrl);
        } else {
            strUrl = getProxyUrl(authUrl);
        }
        Log.i("AppTunnel", "url:" + strUrl);

        // The inner callback calls the authCallback parameter, not the field. A null parameter
        // means no caller notification, even if a callback is stored.
        AuthTunnelAsyncTask authTask = new AuthTunnelAsyncTask(context, strUrl.toString(), params, new AuthTunnelCallback() {

            @Override
            public void onSuccess() {
                lastAuthTime = System.currentTimeMillis();
                authSucceeded = true;
                if (authCallback != null) {
                    authCallback.onSuccess();
                }
                // On success, the caller's callback runs while authing is still true. On error,
                // both flags are cleared first.
                authing = false;
            }

            @Override
            public void onError(int code, String msg) {
                authSucceeded = false;
                authing = false;
                if (authCallback != null) {
                    authCallback.onError(code, msg);
                }
            }
        });

        // Below API level 11, execute() is used without the pool.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            authTask.executeOnExecutor(executor);
        } else {
            authTask.execute();
        }
    }

    /**
     * 同步认证，外层需要自实现子线程
     * Synchronous authentication, and the outer layer needs to realize the sub thread by itself
     * @param context
     * @param authUrl
     * @param params
     * @param authCallback
     */
    protected void authTunnelSync(Context context, String authUrl, Map<String, String> params, AuthTunnelCallback authCallback) {
        // Same setup as authTunnel, but initHandlers is not called. Handler messages stay
        // unavailable until authTunnel has run once.
        authing = true;

        if (authCallback != null) {
            this.authCallback = authCallback;
        }

        this.authUrl = authUrl;
        this.authParams = params;

        String strUrl;
        if (getBusinessBindPortByUrl(tunnelAddress) == 0) {
            AppTunnelNative.localProxyInit();

            if (startProxyServer(tunnelAuthName, "auth", tunnelAddress, 0) == 10000) {//如果启动失败每次认证前会重启(If start failed each attempt authentication will restart)
                Log.i("AppTunnel", "隧道认证代理启动");
            } else {
                Log.i("AppTunnel", "隧道认证代理启动:false");
                if (authCallback != null) {
                    authCallback.onError(10005, "隧道认证代理启动失败");
                }
                authing = false;
                return;
            }

            strUrl = getProxyUrl(authUrl);
        } else {
            strUrl = getProxyUrl(authUrl);
        }
        Log.i("AppTunnel", "url:" + strUrl);
        // Copied to a final local so the anonymous callback can refer to it.
        final AuthTunnelCallback fAuthCallback = authCallback;
        AuthTunnelThreadTask authTask = new AuthTunnelThreadTask(context, strUrl.toString(), params, new AuthTunnelCallback() {
            @Override
            public void onSuccess() {
                lastAuthTime = System.currentTimeMillis();
                authSucceeded = true;
                if (fAuthCallback != null) {
                    fAuthCallback.onSuccess();
                }
                authing = false;
            }

            @Override
            public void onError(int code, String msg) {
                authSucceeded = false;
                authing = false;
                if (fAuthCallback != null) {
                    fAuthCallback.onError(code, msg);
                }
            }
        });
        // Per this method's doc, the caller supplies the background thread for this request.
        authTask.requestAuth();
    }

    /**
     * 取gatewayConfigs
     *
     * @return
     */
    protected Map<String, GatewayConfig> getGatewayConfigs() {
        return gatewayConfigs;
    }

    /**
     * 设置gatewayConfigs
     *
     * @param gatewayConfigs
     */
    protected void setGatewayConfigs(Map<String, GatewayConfig> gatewayConfigs) {
        // The map reference is replaced, not copied. Later changes by the caller are seen by
        // startBusinessProxy.
        this.gatewayConfigs = gatewayConfigs;
    }

    protected Map<String, String> getExtraParams() {
        return extraParams;
    }

    protected void setExtraParams(Map<String, String> extraParams) {
        this.extraParams = extraParams;
    }

    /**
     * 设置服务器的地址
     * Set the address of the server
     * @param url
     * @param port  端口(Port)
     */
    public static void setProxyAddr(String url, int port) {
        AppTunnelNative.setProxyAddr(url, port);
    }

    /**
     * 重建本地代理
     * Rebuild local proxy
     * @return
     */
    protected int recreateLocalProxy() {
        return AppTunnelNative.localProxyRecreate();
    }

    protected void setAuthCallback(AuthTunnelCallback authCallback) {
        this.authCallback = authCallback;
    }

    protected boolean isAuthSucceeded() {
        return authSucceeded;
    }

    /**
     * 隧道ip是否为空
     * Is the tunnel IP empty
     * @return
     */
    public boolean isTunnelIpEmpty() {
        return TextUtils.isEmpty(tunnelIp);
    }

    /**
     * 隧道端口为0
     * Tunnel port is 0
     * @return
     */
    public boolean isPortUnset() {
        return tunnelPort == 0;
    }

    /**
     * 是否认证中
     * Authenticating
     * @return
     */
    public boolean isAuthing() {
        return authing;
    }

    /**
     * 获取隧道地址 ip:port
     * Get the tunnel address
     * @return
     */
    public String getTunnelAddress() {
        // tunnelIp must be set by an init method first, because a StringBuilder built from a null
        // string throws NullPointerException.
        return new StringBuilder(tunnelIp).append(":").append(tunnelPort).toString();
    }

    /**
     * 获取隧道IP
     * Get tunnel IP
     * @return
     */
    public String getTunnelIp() {
        return tunnelIp;
    }

    /**
     * 设置证书路径
     * Set certificate path
     * @param signCertPath 签名证书路径(Sign certificate path)
     * @param signKeyPath  签名证书私钥路径(Sign the certificate private key path)
     * @param rootCaPath   root凭证路径(Root credential path)
     */
    protected void setCertPath(String signCertPath, String signKeyPath, String rootCaPath) {
        AppTunnelNative.setCertPath(signCertPath, signKeyPath, rootCaPath);
    }

    /**
     * 设置国密证书路径
     * (Set the national secret certificate path)
     *
     * @param signCertPath 签名证书路径(Sign certificate path)
     * @param signKeyPath  签名证书私钥路径(Sign the certificate private key path)
     * @param encCertPath  //加密证书私钥(Encrypt certificate private key)
     * @param encKeyPath   //加密证书私钥(Encrypt certificate private key)
     * @param rootCaPath   //根证书(Root certificate)
     */
    protected void setGMCertPath(String signCertPath, String signKeyPath,
                                 String encCertPath, String encKeyPath, String rootCaPath) {
        AppTunnelNative.setGMCertPath(signCertPath, signKeyPath, encCertPath, encKeyPath, rootCaPath);
    }

    /**
     * 设置证书字节
     * (Set certificate bytes)
     *
     * @param certData   证书字节(Certificate byte)
     * @param privateKey 私钥字节(Private key bytes)
     * @param rootData   root字节(Root bytes)
     */
    protected void setCertDatas(byte[] certData, byte[] privateKey, byte[] rootData) {
        AppTunnelNative.setCertDatas(certData, privateKey, rootData);
    }

    /**
     * 设置国密证书字节
     * (Set national secret certificate bytes)
     *
     * @param signCertData     //签名证书字节(Sign certificate byte)
     * @param signPrivateKey   //签名证书私钥(Sign the certificate private key)
     * @param encryptCertData  //加密证书字节(Encrypt certificate bytes)
     * @param encryptPrivteKey //加密证书私钥(Encrypt certificate private key)
     * @param rootData         //根证书字节(Root certificate byte)
     */
    protected void setGMCertDatas(byte[] signCertData, byte[] signPrivateKey,
                                  byte[] encryptCertData, byte[] encryptPrivteKey, byte[] rootData) {
        AppTunnelNative.setGMCertDatas(signCertData, signPrivateKey, encryptCertData,
                encryptPrivteKey, rootData);
    }

    /***
     * 设置代理会话
     * @param session
     */
    protected void setProxySession(String session) {
        AppTunnelNative.setProxySession(session);
    }

    public void setProxyAndroidType(int type) {
        AppTunnelNative.setProxyTunnleAndroidType(0);//0安卓
    }

    protected void setProxyVersion(int version) {
        AppTunnelNative.setProxyTunnleVersion(version);
    }

    protected void setProxyTlsType(int type) {
        AppTunnelNative.setProxyTunnleTLSType(type);
    }

    protected void setProxySslType(int type) {
        AppTunnelNative.setProxyTunnleSSLType(type);
    }

    /***
     * 设置私钥密码
     * @param keyPass
     */
    protected void setKeyPass(String keyPass) {
        AppTunnelNative.setKeyPass(keyPass);
    }

    protected String getRedirectRule() {
        return redirectRule;
    }

    /**
     * Lets callers override the flag that the auth result callbacks write.
     */
    protected void setAuthSucceeded(boolean authSucceeded) {
        this.authSucceeded = authSucceeded;
    }

    protected void setErrorCallback(TunnelErrorCallback errorCallback) {
        this.errorCallback = errorCallback;
    }

    /**
     * 设置是否支持重启认证
     * Sets whether to support reboot authentication
     * @param restartEnabled
     */
    protected void setRestartEnabled(boolean restartEnabled) {
        this.restartEnabled = restartEnabled;
    }
}
