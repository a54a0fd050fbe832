package com.lanretia.sdktools;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.lanretia.appstore.EMMAppStoreUtil;
import com.lanretia.appstore.callback.AppStoreBaseCallback;
import com.lanretia.appstore.response.AppStoreListResponse;
import com.lanretia.base.entity.App;
import com.lanretia.base.entity.EMMInfo;
import com.lanretia.base.entity.EMMSDKConfig;
import com.lanretia.base.entity.PolicyActionType;
import com.lanretia.base.entity.PolicyCheckType;
import com.lanretia.base.listener.UpdateCallback;
import com.lanretia.base.listener.EMMStateCallback;
import com.lanretia.https.entity.EMMBaseResponse;
import com.lanretia.https.util.EMMSessionManager;
import com.lanretia.sandbox.EMMInternalUtil;
import com.lanretia.sandbox.container.FileContainer;
import com.lanretia.sandbox.crypto.CryptContext;
import com.lanretia.secure.policy.EMMPolicyRequest;
import com.lanretia.secure.policy.EMMPolicyUtil;
import com.lanretia.secure.policy.callback.PolicyCheckCallback;
import com.lanretia.secure.policy.entity.PolicyType;
import com.lanretia.secure.policy.entity.SecpolicyBean;
import com.lanretia.tools.EMMAPPUpdate;
import com.velnevik.icolleague2.emmmain.impl.EMMInitImpl;
import com.velnevik.icolleague2.utils.net.StubApi;

import java.io.ByteArrayInputStream;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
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

    /** Runs the main looper until the request's answer set the box, or 20 s pass. */
    private static <T> T await(Object[] box) throws InterruptedException {
        long until = System.currentTimeMillis() + 20000;
        while (box[0] == null && System.currentTimeMillis() < until) {
            Thread.sleep(20);
            ShadowLooper.idleMainLooper();
        }
        @SuppressWarnings("unchecked")
        T value = (T) box[0];
        return value;
    }

    @Test
    public void thePhoneNumberLogsInAsItsUserInTheServersSession() throws Exception {
        assertEquals("ok", login("13800000001", "alice123")); // as the auto-login after a password reset sends it
        assertEquals("Alice Wang", EMMInternalUtil.getRealName(app));
        assertTrue(EMMSessionManager.getInstance().getSessionId().startsWith("emmsession=")); // the graphic code's session
    }

    @Test
    public void thePoliciesOfTheUsersDepartmentAreFetchedAndKept() throws Exception {
        assertEquals("ok", login("alice", "alice123"));
        final Object[] done = new Object[1];
        EMMPolicyRequest.getSecpolicyContentByDevice(app, new PolicyCheckCallback() {
            @Override
            public void action(PolicyCheckType checkType, PolicyActionType actionType, String message) {
            }

            @Override
            public void actionAllTip(PolicyCheckType checkType, PolicyActionType actionType, List<HashMap<String, String>> tipList) {
            }

            @Override
            public void checkSuccess() {
                done[0] = true;
            }
        });
        assertEquals(true, await(done));
        SecpolicyBean.SecpolicylistEntity policy = EMMPolicyUtil.getInstance(app).getPolicy(PolicyType.SECURE_CHECK.getValue());
        assertEquals("Device security check", policy.secpolicyinfo.get(0).strsecpolicyname); // what the Me tab's policy screen lists
    }

    @Test
    public void followingAnAppInTheStoreListsItFollowed() throws Exception {
        assertEquals("ok", login("alice", "alice123"));
        final Object[] followed = new Object[1];
        EMMAppStoreUtil.requestAttentionApp(app, "com.velnevik.leave", "1.0", "", "2", "", new Answer<EMMBaseResponse>(followed));
        assertEquals(2000, this.<EMMBaseResponse>await(followed).status);
        final Object[] list = new Object[1];
        EMMAppStoreUtil.requestAppList(app, new Answer<AppStoreListResponse>(list));
        StringBuilder apps = new StringBuilder();
        for (App a : this.<AppStoreListResponse>await(list).apptype.get(0).getApplist()) {
            apps.append(a.getAppcode()).append('=').append(a.getIfollow()).append(' ');
        }
        assertEquals("com.velnevik.notes=1 com.velnevik.leave=1 ", apps.toString());
    }

    @Test
    public void anOlderClientIsOfferedTheLatestVersion() throws Exception {
        assertEquals("ok", login("alice", "alice123"));
        final Object[] offer = new Object[1];
        EMMAPPUpdate.checkUpdate(app, new UpdateCallback() {
            @Override
            public void onStart() {
            }

            @Override
            public void onSuccess(boolean isUpdate, EMMInfo info) {
                offer[0] = isUpdate + " " + info.getVersion();
            }

            @Override
            public void onFailure(int statusCode, String error) {
                offer[0] = "failure " + statusCode;
            }

            @Override
            public void onError(String error) {
                offer[0] = "error " + error;
            }
        });
        assertEquals("true 1.0", await(offer)); // this build has no version name
    }

    /** An app-store answer into a box: the response, or its status code. */
    private static final class Answer<T extends EMMBaseResponse> implements AppStoreBaseCallback<T> {
        private final Object[] box;

        Answer(Object[] box) {
            this.box = box;
        }

        @Override
        public void onStart() {
        }

        @Override
        public void onSuccess(T response) {
            box[0] = response;
        }

        @Override
        public void onFailure(int statusCode, String message) {
            EMMBaseResponse failed = new EMMBaseResponse();
            failed.status = statusCode;
            box[0] = failed;
        }

        @Override
        public void onError(String error) {
            onFailure(-1, error);
        }
    }

    @Test
    public void wrongPasswordIsRefusedAndTheSandboxStaysClosed() throws Exception {
        assertEquals("fail 6006", login("alice", "wrong"));
        assertNull(EMMInternalUtil.getFileContainer(app));
    }
}
