/*
 * Supplies shared OkHttpClient instances and tracks in-flight calls by URL. On the first
 * getInstance it decides whether to use a pinned socket factory from KeyPinStore, then builds the
 * cached client through init. While a pinned factory is set, getClient(boolean) builds a fresh
 * client on every call. Every client built by this object shares one cookie map keyed by site
 * root, so cookies set through one client are sent by the others. mOkHttpCallMap lets callers
 * register, cancel or drop a call by its URL string.
 */
package com.velnevik.icolleague2.utils;

import android.text.TextUtils;

import com.velnevik.icolleague2.utils.context.ICContext;
import com.velnevik.icolleague2.utils.initdata.ServerConfig;
import com.velnevik.icolleague2.utils.net.KeyPinStore;
import com.velnevik.icolleague2.utils.net.MyHostnameVerifier;
import com.velnevik.icolleague2.utils.net.MyTrustManager;
import com.velnevik.sdktools.net.core.JQHttpsConnectioFactory;

import java.security.SecureRandom;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.TimeUnit;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLPeerUnverifiedException;
import javax.net.ssl.SSLSession;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManager;
import javax.security.auth.x500.X500Principal;

import okhttp3.Cookie;
import okhttp3.CookieJar;
import okhttp3.HttpUrl;
import okhttp3.OkHttpClient;

public class ICHttpClient {
    private OkHttpClient okHttpClient;
    private SSLSocketFactory sslSocketFactory;
    private static ICHttpClient instance;

    /**
     * Timeouts are in seconds: 300 for read and write, 40 for connect.
     */
    private static final long READ_TIMEOUT = 300L;
    private static final long SOCKET_OPERATION_TIMEOUT = 40L;
    private static final long WRITE_TIMEOUT = 300L;

    // 忽略SSL校验的截止时间
    public static long ignoreTime = 0;

    /**
     * Double-checked creation: the unsynchronized null test keeps later calls lock-free, and the
     * second test inside the lock stops two threads from both constructing.
     */
    public static ICHttpClient getInstance() {
        if(instance == null){
            synchronized (ICHttpClient.class){
                if(instance == null){
                    instance = new ICHttpClient();
                    try {

                        boolean useDefault = false;

                        // ic_ignoreSSLTime is read as epoch milliseconds. A value that is not a
                        // number throws, is printed, and leaves useDefault false.
                        if(!TextUtils.isEmpty(CacheUtil.getInstance().getAppDataUnClear("ic_ignoreSSLTime"))){
                            ignoreTime = Long.parseLong(CacheUtil.getInstance().getAppDataUnClear("ic_ignoreSSLTime"));


                            // 在忽略SSL校验的期限内且配置协议不是https时，不使用证书校验
                            if(System.currentTimeMillis() < ignoreTime && !TextUtils.equals("https", ServerConfig.getInstance().netType)){
                                useDefault = true;
                            }
                        }

                        // Pinning is used only when the SSL_VERIFY manifest flag is true and the
                        // ignore window is not in force. Otherwise sslSocketFactory stays null and
                        // init takes the MyTrustManager branch.
                        if (!useDefault && AppManagerUtil.getBooleanMetaDataByKey(ICContext.getInstance().getAndroidContext(),
                                "SSL_VERIFY")) {
                            KeyPinStore keyPinStore = KeyPinStore.getInstance(ICContext.getInstance().getAndroidContext());
                            instance.sslSocketFactory = keyPinStore.getContext().getSocketFactory();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    // Runs after the try block, so a failure while choosing the factory still
                    // leaves a built client.
                    instance.okHttpClient = instance.init(false);
                }
            }
        }
        return instance;
    }

    /**
     * Clears cookies for every client made by this object, since they all read this one map.
     */
    public void clearCookie() {
        if (cookieStore != null) {
            cookieStore.clear();
        }
    }

    /**
     * Affects only clients built after this call: getClient(boolean) picks it up at once, while
     * the client already cached is not rebuilt.
     */
    public void setSSLSocketFactory(SSLSocketFactory sslSocketFactory) {
        this.sslSocketFactory = sslSocketFactory;
    }
    /**
     * Synchronized so concurrent builds do not interleave. Returns null if anything in the builder
     * setup throws, so getClient callers may receive null.
     */
    public synchronized OkHttpClient init(boolean ignoreHost) {
        try {
            OkHttpClient.Builder builder = new OkHttpClient.Builder();
            // The pinned factory with the CN check below is used only when a factory is set and
            // ignoreHost is false; every other case uses MyTrustManager and MyHostnameVerifier.
            if(sslSocketFactory != null && !ignoreHost){

                builder.sslSocketFactory(sslSocketFactory);
                builder.hostnameVerifier(new HostnameVerifier() {
                    @Override
                    public boolean verify(String hostname, SSLSession session) {
                        try {
                            String hostFromConn = session.getPeerHost();
                            //解决证书获取
                            X509Certificate[] certs = (X509Certificate[]) session.getPeerCertificates();
                            // Only the first certificate in the chain, the server's own
                            // certificate, is examined.
                            for (X509Certificate x509Certificate : new X509Certificate[]{certs[0]}) {
                                X500Principal principal = x509Certificate.getSubjectX500Principal();
                                String str[] = JQHttpsConnectioFactory.splitRdns(principal.getName());
                                for (String cn : str) {
                                    if (cn.startsWith("CN")) {
                                        // An exact CN must match both the requested hostname and
                                        // the host the session reports.
                                        if(cn.equalsIgnoreCase("CN=" + hostname) && cn.equalsIgnoreCase("CN=" + hostFromConn)){
                                            return true;
                                        }

                                        if(cn.startsWith("CN=*.")){
                                            cn = cn.replace("CN=*.", "");
                                            // A wildcard covers exactly one label. For
                                            // CN=*.example.com, cn becomes example.com (11 chars).
                                            // api.example.com (15 chars) has its first dot at 3,
                                            // which equals 15 - 11 - 1, so it passes.
                                            // a.b.example.com has its first dot at 1, so it fails.
                                            if(hostname.toLowerCase().endsWith("." + cn.toLowerCase()) && hostname.indexOf('.') == hostname.length() - cn.length() - 1
                                                    && hostname.equalsIgnoreCase(hostFromConn)){
                                                return true;
                                            }
                                        }
                                    }
                                }
                            }
                        } catch (SSLPeerUnverifiedException e) {
                            e.printStackTrace();
                        }
                        // No matching CN, or an unverified peer, rejects the connection.
                        return false;
                    }
                });
            }else {
                SSLContext sslContext = null;
                sslContext = SSLContext.getInstance("TLS");
                sslContext.init(null, new TrustManager[]{new MyTrustManager()}, new SecureRandom());
                builder.sslSocketFactory(sslContext.getSocketFactory());
                builder.hostnameVerifier(new MyHostnameVerifier());
            }

            builder.connectTimeout(SOCKET_OPERATION_TIMEOUT, TimeUnit.SECONDS);
            builder.writeTimeout(WRITE_TIMEOUT, TimeUnit.SECONDS);
            builder.readTimeout(READ_TIMEOUT, TimeUnit.SECONDS);

            builder.cookieJar(new CookieJar() {
                @Override public void saveFromResponse(HttpUrl url, List<Cookie> cookies) {
                    // Cookies are grouped by the URL's root, so scheme, host and port choose the
                    // bucket, and every path on one site shares one list.
                    HttpUrl key = url.resolve("/");
                    List<Cookie> merged = new ArrayList<Cookie>(cookies);
                    List<Cookie> old = cookieStore.get(key);
                    // New cookies come first. An old cookie is kept only if no new one has the
                    // same name, domain and path, so a resent cookie replaces its predecessor
                    // instead of duplicating it.
                    if (old != null) {
                        for (Cookie c : old) {
                            boolean replaced = false;
                            for (Cookie n : cookies) {
                                replaced |= n.name().equals(c.name()) && n.domain().equals(c.domain()) && n.path().equals(c.path());
                            }
                            if (!replaced) {
                                merged.add(c);
                            }
                        }
                    }
                    cookieStore.put(key, merged);
                }

                @Override public List<Cookie> loadForRequest(HttpUrl url) {
                    List<Cookie> cookies = cookieStore.get(url.resolve("/"));
                    List<Cookie> result = new ArrayList<Cookie>();
                    if (cookies != null) {
                        for (Cookie c : cookies) {
                            // Expired cookies are skipped here but remain stored until
                            // clearCookie.
                            if (c.matches(url) && c.expiresAt() > System.currentTimeMillis()) {
                                result.add(c);
                            }
                        }
                    }
                    return result;
                }
            });



            return builder.build();
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * Declared after init but set during construction, before any jar callback can read it.
     * synchronizedMap guards each individual get and put.
     */
    private Map<HttpUrl, List<Cookie>> cookieStore = Collections.synchronizedMap(new LinkedHashMap<HttpUrl, List<Cookie>>());

    public OkHttpClient getClient() {
        if (okHttpClient == null) {
            okHttpClient = init(false);
        }
        return okHttpClient;
    }

    public OkHttpClient getClient(boolean ignoreHost) {

        // With a pinned factory set, every call builds a new client, even when ignoreHost is
        // false. Without one, the cached client is returned and ignoreHost has no effect.
        if (sslSocketFactory != null) {
            return init(ignoreHost);
        }
        if (okHttpClient == null) {
            okHttpClient = init(false);
        }
        return okHttpClient;
    }

    /**
     * Plain HashMap keyed by URL string, holding one call per URL. A later add for the same URL
     * replaces the earlier call without cancelling it.
     */
    public HashMap<String, okhttp3.Call> mOkHttpCallMap = new HashMap<String, okhttp3.Call>();

    public void addOkHttpCall(String url, okhttp3.Call call) {
        if(mOkHttpCallMap == null){
            mOkHttpCallMap = new HashMap<String, okhttp3.Call>();
        }
        mOkHttpCallMap.put(url, call);
    }

    public void cancelRequestByUrl(String url){
        try{
            if(mOkHttpCallMap != null){
                // Removes the entry before cancelling, so it is gone even if the call was already
                // cancelled.
                okhttp3.Call call = mOkHttpCallMap.remove(url);
                if (call != null && !call.isCanceled()){
                    call.cancel();
                }
            }
        }catch (Exception e){

        }
    }
    /**
     * Forgets the call without cancelling it.
     */
    public void removeRequestByUrl(String url){
        try{
            if(mOkHttpCallMap != null){
                mOkHttpCallMap.remove(url);
            }
        }catch (Exception e){

        }
    }

    public boolean hasRequestByUrl(String url){
        if(mOkHttpCallMap != null && mOkHttpCallMap.get(url) != null){
            return true;
        }
        return false;
    }

    /**
     * Cancels each still-active call, then empties the map even if cancelling threw.
     */
    public void cancelAllRequest(){
        try{
            if(mOkHttpCallMap != null){
                Set<String> callSet = mOkHttpCallMap.keySet();
                okhttp3.Call call;
                for (String key :callSet){
                    call = mOkHttpCallMap.get(key);
                    if (call != null && !call.isCanceled()){
                        call.cancel();
                    }
                }
            }
        }catch (Exception e){
            e.printStackTrace();
        }

        if(mOkHttpCallMap != null){
            mOkHttpCallMap.clear();
        }
    }
}
