package com.lanretia.sdktools;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;

import com.lanretia.base.entity.EMMSDKConfig;
import com.lanretia.base.listener.EMMStateCallback;
import com.lanretia.mdm.net.impl.MDMSocketManager;
import com.lanretia.mdm.service.MDMConnectionService;
import com.lanretia.sandbox.EMMInternalUtil;
import com.lanretia.sandbox.container.FileContainer;
import com.lanretia.sandbox.crypto.CryptContext;
import com.velnevik.icolleague2.emmmain.impl.EMMInitImpl;
import com.velnevik.icolleague2.utils.net.StubApi;

import java.io.ByteArrayInputStream;
import java.nio.charset.StandardCharsets;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;

/**
 * The EMM login: the app hands its server settings to the SDK (EMMInitImpl.setEMMServerConfig),
 * starts it (EMMClient.init) and logs in through EMMClient's Action against the EMM server stand-in;
 * a successful login keeps the user and opens the user's encrypted sandbox, a refused one does not.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class EmmLoginTest {

    private Application app;
    private StubApi api;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        api = new StubApi(app);
        CryptContext.clearCryptContext();
        new EMMInitImpl().setEMMServerConfig(app);
        EMMClient.getInstance().init(app, new EMMSDKConfig.Builder().create());
    }

    @After
    public void tearDown() {
        api.stop();
    }

    /** "ok" or "fail CODE", as the login screen's callback hears it. */
    private String login(String user, String password) throws InterruptedException {
        final StringBuilder heard = new StringBuilder();
        EMMClient.getInstance().getAction().login(app, false, user, password, "", null, new EMMStateCallback() {
            @Override
            public void onSuccess(String result) {
                heard.append("ok");
            }

            @Override
            public void onFail(int errorCode, String errorMsg) {
                heard.append("fail ").append(errorCode);
            }
        });
        long until = System.currentTimeMillis() + 20000;
        while (heard.length() == 0 && System.currentTimeMillis() < until) {
            Thread.sleep(20);
            ShadowLooper.idleMainLooper(); // the request's AsyncTask reports on the main looper
        }
        return heard.toString();
    }

    @Test
    public void rightPasswordKeepsTheUserAndOpensTheSandbox() throws Exception {
        assertEquals("ok", login("alice", "alice123"));
        assertEquals("alice", EMMInternalUtil.getUsername(app));
        assertEquals("Alice Wang", EMMInternalUtil.getRealName(app));

        FileContainer box = EMMInternalUtil.getFileContainer(app);
        assertNotNull(box);
        byte[] photo = "not really a jpeg".getBytes(StandardCharsets.UTF_8);
        assertTrue(box.putFile(new ByteArrayInputStream(photo), "camera/1.jpg", null));
        assertArrayEquals(photo, box.getBytes("camera/1.jpg"));
    }

    @Test
    public void wrongPasswordIsRefusedAndTheSandboxStaysClosed() throws Exception {
        assertEquals("fail 6006", login("alice", "wrong"));
        assertNull(EMMInternalUtil.getFileContainer(app));
    }

    @Test
    public void mdmConnectReachesTheSiServerAndReportsConnected() throws Exception {
        final int[] state = {0};
        EMMClient.getInstance().getAction().connectMDMServer(app, s -> state[0] = s);
        // the system's part: run the service the SDK starts
        Intent service = shadowOf(app).getNextStartedService();
        Robolectric.buildService(MDMConnectionService.class, service).create().startCommand(0, 1);
        long until = System.currentTimeMillis() + 10000;
        while (state[0] == 0 && System.currentTimeMillis() < until) {
            Thread.sleep(20);
            ShadowLooper.idleMainLooper();
        }
        assertEquals(EMMClient.MDM_STATE_CONNECTED, state[0]);
        assertEquals(1, api.servers.si.connections.size());
        MDMSocketManager.sharedMDMSocketService().close();
    }
}
