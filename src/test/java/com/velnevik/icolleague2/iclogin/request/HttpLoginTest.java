package com.velnevik.icolleague2.iclogin.request;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;

import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;

import com.velnevik.icolleague2.utils.CacheUtil;
import com.velnevik.icolleague2.utils.Constants;
import com.velnevik.icolleague2.utils.cmp.message.LogoutType;
import com.velnevik.icolleague2.utils.net.GetICUserInfoRequest;
import com.velnevik.icolleague2.utils.net.GetMineInfo;
import com.velnevik.icolleague2.utils.net.StubApi;
import com.velnevik.icolleague2.utils.net.StubApi.Answer;

import java.util.ArrayList;
import java.util.List;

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
 * them to the next requests (GetMineInfo, as ICUpdateUtil.getUserInfo sends it after login); a lost
 * session is broadcast.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class HttpLoginTest {

    private Application app;
    private StubApi api;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        api = new StubApi(app);
    }

    @After
    public void tearDown() {
        api.stop();
    }

    @Test
    public void rightPasswordLogsInAndTheSessionCarriesTheNextRequests() throws Exception {
        Answer login = StubApi.send(new LoginRequest("alice", "alice123"));
        assertEquals("1000", login.body.getString("code"));
        assertEquals("1001", login.body.getJSONObject("data").getString("userId"));
        String session = login.response.header("auth_token");
        String token = login.response.header("access_token");
        assertFalse(TextUtils.isEmpty(session));
        assertFalse(TextUtils.isEmpty(token));

        CacheUtil.getInstance().setSession(session); // what LoginActivity keeps
        CacheUtil.getInstance().setToken(token);
        Answer info = StubApi.send(new GetMineInfo("1001"));
        assertEquals("1000", info.body.getString("code"));
        assertEquals("alice@example.com", info.body.getJSONObject("data").getString("email"));
    }

    @Test
    public void wrongPasswordIsRefused() throws Exception {
        Answer login = StubApi.send(new LoginRequest("alice", "alice124"));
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

        Answer me = StubApi.send(new GetICUserInfoRequest("expired-token"));
        assertEquals("1011", me.body.getString("code"));
        long until = System.currentTimeMillis() + 5000; // NetWork broadcasts after the callback
        while (heard.isEmpty() && System.currentTimeMillis() < until) {
            Thread.sleep(20);
            ShadowLooper.idleMainLooper();
        }
        assertEquals("[" + LogoutType.SESSION_TIMEOUNT + "]", heard.toString());
    }
}
