package com.velnevik.icolleague2.iclogin.request;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;

import com.lanretia.https.callback.NetWorkCallback;
import com.lanretia.https.callback.NetWorkRequest;
import com.velnevik.icolleague2.utils.CacheUtil;
import com.velnevik.icolleague2.utils.Constants;
import com.velnevik.icolleague2.utils.cmp.message.LogoutType;
import com.velnevik.icolleague2.utils.context.ICContext;
import com.velnevik.icolleague2.utils.initdata.ConfigServerUtil;
import com.velnevik.icolleague2.utils.initdata.ServerConfig;
import com.velnevik.icolleague2.utils.net.GetICUserInfoRequest;
import com.velnevik.icolleague2.utils.net.GetMineInfo;
import com.velnevik.icolleague2.utils.net.NetWork;
import com.velnevik.icolleague2.utils.log.LogConfig;
import com.velnevik.icolleague2.utils.log.LogSwitch;
import com.velnevik.icolleague2.utils.log.LogUtil;
import com.velnevik.stubserver.StubServers;

import java.net.ServerSocket;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import okhttp3.Response;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;

/**
 * The HTTP login (LoginActivity's loginType="1" path): LoginRequest sent through NetWork/ICHttpClient
 * to the HTTP API stand-in; the session headers it returns are kept in CacheUtil and NetWork adds
 * them to the next requests (GetMineInfo, as ICUpdateUtil.getUserInfo sends it after login); a lost session is broadcast.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class HttpLoginTest {

    private Application app;
    private StubServers servers;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        CacheUtil.getInstance().init(app);
        ICContext.getInstance().setAndroidContext(app);
        LogUtil.getInstance().init(new LogConfig().setContext(app).setLogSwitch(LogSwitch.CLOSE)); // as ICApplication, quiet
        ConfigServerUtil.getInst().init(app); // assets/server.xml: http://127.0.0.1
        int port;
        try (ServerSocket free = new ServerSocket(0)) {
            port = free.getLocalPort();
        }
        ServerConfig.getInstance().httpPort = String.valueOf(port);
        servers = StubServers.start(port);
    }

    @After
    public void tearDown() {
        servers.stop();
    }

    /** The answer a NetWorkCallback gets: body and response, or the failure code. */
    private static final class Answer implements NetWorkCallback {
        final CountDownLatch done = new CountDownLatch(1);
        JSONObject body;
        Response response;
        int failed;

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

        Answer await() throws InterruptedException {
            assertTrue("no answer", done.await(20, TimeUnit.SECONDS));
            return this;
        }
    }

    private static Answer send(NetWorkRequest request) throws InterruptedException {
        Answer answer = new Answer();
        NetWork.getInstance().sendRequest(request, answer);
        return answer.await();
    }

    @Test
    public void rightPasswordLogsInAndTheSessionCarriesTheNextRequests() throws Exception {
        Answer login = send(new LoginRequest("alice", "alice123"));
        assertEquals("1000", login.body.getString("code"));
        assertEquals("1001", login.body.getJSONObject("data").getString("userId"));
        String session = login.response.header("auth_token");
        String token = login.response.header("access_token");
        assertFalse(TextUtils.isEmpty(session));
        assertFalse(TextUtils.isEmpty(token));

        // what LoginActivity keeps, then the request of its ICUpdateUtil.getUserInfo
        CacheUtil.getInstance().setSession(session);
        CacheUtil.getInstance().setToken(token);
        Answer info = send(new GetMineInfo("1001"));
        assertEquals("1000", info.body.getString("code"));
        assertEquals("alice@example.com", info.body.getJSONObject("data").getString("email"));
    }

    @Test
    public void wrongPasswordIsRefused() throws Exception {
        Answer login = send(new LoginRequest("alice", "alice124"));
        assertEquals("7002", login.body.getString("code"));
        assertNull(login.response.header("auth_token"));
    }

    @Test
    public void lostSessionIsBroadcastAsTimeout() throws Exception {
        final List<Object> heard = new ArrayList<>();
        LocalBroadcastManager.getInstance(app).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                heard.add(intent.getSerializableExtra("type"));
            }
        }, new IntentFilter(Constants.getSessionTimeOutReceiverAction(app)));

        Answer me = send(new GetICUserInfoRequest("expired-token"));
        assertEquals("1011", me.body.getString("code"));
        long until = System.currentTimeMillis() + 5000; // NetWork broadcasts after the callback
        while (heard.isEmpty() && System.currentTimeMillis() < until) {
            Thread.sleep(20);
            ShadowLooper.idleMainLooper();
        }
        assertEquals("[" + LogoutType.SESSION_TIMEOUNT + "]", heard.toString());
    }
}
