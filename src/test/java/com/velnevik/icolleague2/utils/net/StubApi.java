package com.velnevik.icolleague2.utils.net;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.lanretia.https.callback.NetWorkCallback;
import com.lanretia.https.callback.NetWorkRequest;
import com.velnevik.icolleague2.iclogin.request.LoginRequest;
import com.velnevik.icolleague2.imservice.util.JQIMClient;
import com.velnevik.icolleague2.utils.CacheUtil;
import com.velnevik.icolleague2.utils.context.ICContext;
import com.velnevik.icolleague2.utils.initdata.ConfigServerUtil;
import com.velnevik.icolleague2.utils.initdata.ServerConfig;
import com.velnevik.icolleague2.utils.log.LogConfig;
import com.velnevik.icolleague2.utils.log.LogSwitch;
import com.velnevik.icolleague2.utils.log.LogUtil;
import com.velnevik.icolleague2.utils.sqlite3.BaseDBUtil;
import com.velnevik.stubserver.StubServers;

import java.net.ServerSocket;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import okhttp3.Response;

import org.json.JSONObject;

/**
 * Test helper: the stand-in servers on free ports with the app pointed at them (assets/server.xml,
 * then the ports), the app state ICApplication sets up first (CacheUtil, ICContext, LogUtil), and
 * requests sent through the app's NetWork.
 */
public final class StubApi {

    public final StubServers servers;

    public StubApi(Application app) throws Exception {
        CacheUtil.getInstance().init(app);
        ICContext.getInstance().setAndroidContext(app);
        LogUtil.getInstance().init(new LogConfig().setContext(app).setLogSwitch(LogSwitch.CLOSE));
        ConfigServerUtil.getInst().init(app);
        int http = freePort();
        int im = freePort();
        int emm = freePort();
        ServerConfig.getInstance().httpPort = String.valueOf(http);
        ServerConfig.getInstance().imPort = String.valueOf(im);
        ServerConfig.getInstance().emmApiPort = String.valueOf(emm);
        servers = StubServers.start(http, im, emm);
    }

    private static int nextPort = 20000;

    /** A free port below the system's ephemeral range, which the app's own outgoing connections may take meanwhile. */
    public static int freePort() {
        while (true) {
            try (ServerSocket free = new ServerSocket(nextPort++)) {
                return free.getLocalPort();
            } catch (java.io.IOException busy) {
                // taken: try the next one
            }
        }
    }

    public void stop() {
        servers.stop();
    }

    /**
     * Disconnects the static IM client and waits for its threads (this sandbox's): one still handling a message
     * would reach into the next test's start, which holds Robolectric's application lock.
     */
    public static void disconnectIm() throws InterruptedException {
        joinThreads("JQIMConnect"); // a connect under way would start them anew
        JQIMClient.disConnect();
        joinThreads("JQIM");
    }

    private static void joinThreads(String prefix) throws InterruptedException {
        for (Thread t : Thread.getAllStackTraces().keySet()) {
            if (t.getName().startsWith(prefix) && t.getContextClassLoader() == Thread.currentThread().getContextClassLoader()) {
                t.join(5000);
            }
        }
    }

    /** Logs in over HTTP and keeps what LoginActivity keeps. */
    public void login(String userCode, String password) throws Exception {
        Answer login = send(new LoginRequest(userCode, password));
        assertEquals("1000", login.body.getString("code"));
        CacheUtil.getInstance().setUserId(login.body.getJSONObject("data").getString("userId"));
        CacheUtil.getInstance().setUserName(userCode);
        CacheUtil.getInstance().setSession(login.response.header("auth_token"));
        CacheUtil.getInstance().setToken(login.response.header("access_token"));
        BaseDBUtil.reset(); // the user's database
    }

    public static Answer send(NetWorkRequest request) throws InterruptedException {
        return send(NetWork.getInstance(), request);
    }

    public static Answer send(NetWork network, NetWorkRequest request) throws InterruptedException {
        Answer answer = new Answer();
        network.sendRequest(request, answer);
        return answer.await();
    }

    /** What a NetWorkCallback hears: the JSON body and the response, or a failure code. */
    public static final class Answer implements NetWorkCallback {
        private final CountDownLatch done = new CountDownLatch(1);
        public JSONObject body;
        public Response response;
        public int failed;

        @Override
        public void success(String param, Response response, Object... obj) {
            try {
                this.body = new JSONObject(param);
            } catch (Exception e) {
                throw new AssertionError(param, e);
            } finally {
                this.response = response;
                done.countDown();
            }
        }

        @Override
        public void fail(int state, String param, Object... obj) {
            failed = state;
            done.countDown();
        }

        public Answer await() throws InterruptedException {
            assertTrue("no answer", done.await(20, TimeUnit.SECONDS));
            return this;
        }
    }
}
