package com.lanretia.sdktools;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.content.LocalBroadcastManager;
import android.telephony.TelephonyManager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.lanretia.appstore.utils.AppStoreContants;
import com.lanretia.base.entity.App;
import com.lanretia.browser.entity.EMMBrowserSettings;
import com.lanretia.browser.proxy.EMMApplicationLayerProxy;
import com.lanretia.browser.proxy.EMMProxy;
import com.lanretia.browser.util.EMMProxyUtil;
import com.lanretia.base.entity.EMMSDKConfig;
import com.lanretia.base.listener.EMMDeviceUploadListener;
import com.lanretia.base.listener.EMMStateCallback;
import com.lanretia.base.util.EMMActionUtil;
import com.lanretia.base.util.EMMLoginDataUtil;
import com.lanretia.base.util.EMMModuleControlManager;
import com.lanretia.base.util.VirtualAppContants;
import com.lanretia.https.EMMHttpsUtil;
import com.lanretia.https.callback.DownloadCallback;
import com.lanretia.sandbox.EMMSandboxUtil;
import com.lanretia.browser.callback.EMMProxyInitCallback;
import com.lanretia.browser.proxy.EMMTunnelProxy;
import com.lanretia.config.EMMConfig;
import com.lanretia.mdm.DeviceState;
import com.lanretia.mdm.MDMUtils;
import com.lanretia.mdm.net.client.SmartICEClient;
import com.lanretia.mdm.net.impl.MDMSocketManager;
import com.lanretia.mdm.service.MDMConnectionService;
import com.lanretia.pin.service.PINManager;
import com.lanretia.pin.service.entity.EMMLockType;
import com.lanretia.sandbox.EMMInternalUtil;
import com.lanretia.sandbox.container.FileContainer;
import com.lanretia.sandbox.crypto.CryptContext;
import com.lanretia.tunnel.EMMTunnelUtil;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.sun.net.httpserver.HttpServer;
import com.velnevik.apptunnel.AppTunnelUtil;
import com.velnevik.apptunnel.TunnelProxyManager;
import com.velnevik.apptunnel.auth.AuthTunnelCallback;
import com.velnevik.email.activity.Welcome;
import com.velnevik.email.activity.setup.AccountLogin;
import com.velnevik.icolleague2.emm.appstore.fragment.EMMICMyAppFragment;
import com.velnevik.icolleague2.emm.appstore.fragment.EMMWKMyAppFragment;
import com.velnevik.icolleague2.emm.browser.util.EMMBrowserUtil;
import com.velnevik.icolleague2.emmLogin.activity.LockSetActivity;
import com.velnevik.icolleague2.emmmine.R;
import com.velnevik.icolleague2.emmmine.activity.EMMAccessCheckActivity;
import com.velnevik.icolleague2.emmmine.activity.EMMDeviceDetailsActivity;
import com.velnevik.icolleague2.emmmine.activity.EMMMyEquipmentActivity;
import com.velnevik.icolleague2.emmmine.activity.EMMPhoneTokenActivity;
import com.velnevik.icolleague2.emmmine.activity.EMMQRCodeZbarActivity;
import com.velnevik.icolleague2.emmmine.util.EMMThirdpartAppUtil;
import com.velnevik.icolleague2.emmmine.activity.EMMTimeControlActivity;
import com.velnevik.icolleague2.emmmine.util.VirtualAppInstallUtil;
import com.velnevik.icolleague2.loginBase.LockCallback;
import com.lanretia.appstore.EMMAppStoreUtil;
import com.lanretia.appstore.utils.AppStoreDataUtil;
import com.lanretia.appstore.response.EMMAppDetailPicResponse;
import com.lanretia.appstore.response.EMMAppUnreadNumResponse;
import com.lanretia.contacts.EMMContactsUtil;
import com.lanretia.contacts.callback.ContactsBaseCallBack;
import com.lanretia.contacts.entity.ContactsAddressBook;
import com.lanretia.contacts.response.ContactsAddressBookResponse;
import com.lanretia.message.EMMMessageUtils;
import com.lanretia.message.callback.MessageBaseCallback;
import com.lanretia.message.entity.MessageCard;
import com.lanretia.message.response.MessageListResponse;
import com.velnevik.icolleague2.emmmain.impl.EMMUIActionImpl;
import com.velnevik.icolleague2.emmmain.service.ListenService;
import com.velnevik.icolleague2.emmmine.activity.EMMPublishDocumentManageActivity;
import com.velnevik.icolleague2.emmmine.activity.EMMSanboxFileActivity;
import com.velnevik.icolleague2.emmmine.util.EMMCallNoticeUtil;
import com.velnevik.icolleague2.emmmine.util.EMMPersonAddressDataUtil;
import com.lanretia.appstore.callback.AppStoreBaseCallback;
import com.lanretia.appstore.response.AppStoreListResponse;
import com.lanretia.base.entity.EMMInfo;
import com.lanretia.base.entity.PolicyActionType;
import com.lanretia.base.entity.PolicyCheckType;
import com.lanretia.base.listener.UpdateCallback;
import com.lanretia.https.entity.EMMBaseResponse;
import com.lanretia.https.util.EMMSessionManager;
import com.lanretia.secure.policy.EMMPolicyRequest;
import com.lanretia.secure.policy.EMMPolicyUtil;
import com.lanretia.secure.policy.callback.PolicyCheckCallback;
import com.lanretia.secure.policy.entity.PolicyType;
import com.lanretia.secure.policy.entity.SecpolicyBean;
import com.lanretia.tools.EMMAPPUpdate;
import com.velnevik.icolleague2.adapter.TabFragmentAdapter;
import com.velnevik.icolleague2.emmmain.impl.EMMInitImpl;
import com.velnevik.icolleague2.imservice.util.JQIMCacheUtil;
import com.velnevik.icolleague2.push.util.JQPushSettingUtil;
import com.velnevik.icolleague2.utils.CacheUtil;
import com.velnevik.icolleague2.utils.initdata.InitConfig;
import com.velnevik.icolleague2.utils.initdata.ServerConfig;
import com.velnevik.icolleague2.utils.net.StubApi;
import com.velnevik.stubserver.Store;
import com.velnevik.stubserver.StubServers;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.function.BooleanSupplier;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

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
        // these singletons keep the first context they get; each test has a new application
        forget(PINManager.class, "mInstance");
        forget(EMMLoginDataUtil.class, "mInstance");
        forget(LocalBroadcastManager.class, "mInstance");
        forget(TunnelProxyManager.class, "instance");
        forget(EMMPolicyUtil.class, "instance");
        forget(VirtualAppInstallUtil.class, "mInstance");
        new EMMInitImpl().setEMMServerConfig(app);
        EMMClient.getInstance().init(app, new EMMSDKConfig.Builder().setLoginActivityClass(Activity.class).create());
    }

    private static void forget(Class<?> singleton, String field) throws Exception {
        Field f = singleton.getDeclaredField(field);
        f.setAccessible(true);
        f.set(null, null);
    }

    @After
    public void tearDown() throws Exception {
        // the app's upload listeners outlive a test (singleton): a later test's upload must not reach this one's app
        Field listeners = EMMActionUtil.getInstance().getSdkAction().getClass().getDeclaredField("mUploadListeners");
        listeners.setAccessible(true);
        ((java.util.List<?>) listeners.get(EMMActionUtil.getInstance().getSdkAction())).clear();
        api.stop();
    }

    /** Runs the main looper until cond holds (20 s at most). */
    private static boolean until(BooleanSupplier cond) throws InterruptedException {
        long end = System.currentTimeMillis() + 20000;
        while (!cond.getAsBoolean() && System.currentTimeMillis() < end) {
            Thread.sleep(20);
            ShadowLooper.idleMainLooper();
        }
        return cond.getAsBoolean();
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
    public void anAccessPolicyInTheFetchOpensTheCheckWhichPassesOnceTheForbiddenAppIsGone() throws Exception {
        Field seed = api.servers.store.getClass().getDeclaredField("seed"); // the administrator adds an access-control policy
        seed.setAccessible(true);
        ((JsonObject) seed.get(api.servers.store)).getAsJsonObject("emm").getAsJsonArray("policies").add(JsonParser.parseString(
                "{\"secpolicyinfo\":[{\"uidsecpolicyid\":\"SP910\",\"isecpolicytype\":\"910\"}],\"mobileaccessappcontrol\":[{"
                + "\"strappname\":\"Star Game\",\"strpackagename\":\"com.example.stargame\",\"itype\":\"1\",\"idevicetype\":\"15\",\"imatchmodel\":\"1\"}]}"));
        PackageInfo game = new PackageInfo();
        game.packageName = "com.example.stargame";
        game.applicationInfo = new ApplicationInfo();
        game.applicationInfo.packageName = game.packageName;
        shadowOf(app.getPackageManager()).installPackage(game); // forbidden by that policy
        assertEquals("ok", login("alice", "alice123"));
        new EMMSDKConfig.Builder().setEMMUIAction(new EMMUIActionImpl()).create(); // as the app sets up the SDK
        EMMPolicyUtil.getInstance(app).requestPolicy(); // as the device registration after login does
        final Intent[] opened = new Intent[1];
        assertTrue(until(() -> (opened[0] = opened[0] != null ? opened[0] : shadowOf(app).getNextStartedActivity()) != null));
        assertEquals(EMMAccessCheckActivity.class.getName(), opened[0].getComponent().getClassName());
        Activity check = Robolectric.buildActivity(EMMAccessCheckActivity.class, opened[0]).setup().get();
        TextView status = check.findViewById(R.id.access_check_status);
        assertTrue(until(() -> status.getText().toString().equals(app.getString(R.string.emm_securepolicy_found_number_violations) + " 1")));
        shadowOf(app.getPackageManager()).removePackage(game.packageName);
        check.findViewById(R.id.re_check_tv).performClick(); // Check again
        assertTrue(until(() -> status.getText().toString().equals(app.getString(R.string.emm_securepolicy_check_qualified))));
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
            apps.append(a.getAppcode()).append('=').append(a.getAppstatus()).append(' ');
        }
        assertEquals("com.velnevik.notes=1 com.velnevik.leave=1 ", apps.toString());
    }

    private static String texts(View v) {
        if (v instanceof ViewGroup) {
            StringBuilder b = new StringBuilder();
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                b.append(texts(((ViewGroup) v).getChildAt(i)));
            }
            return b.toString();
        }
        return v instanceof TextView && v.getVisibility() == View.VISIBLE && ((TextView) v).length() > 0 ? ((TextView) v).getText() + ";" : "";
    }

    @Test
    public void theWorkbenchListsTheFollowedAppsAndOpensAGatewayAppThroughTheLocalProxy() throws Exception {
        assertEquals("ok", login("alice", "alice123"));
        ImageLoader.getInstance().init(ImageLoaderConfiguration.createDefault(app)); // as ICApplication does
        FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        EMMICMyAppFragment bench = new EMMICMyAppFragment();
        bench.setArguments(new Bundle());
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, bench).commitNow();
        ViewGroup grid = host.findViewById(com.velnevik.icolleague2.emm.appstore.R.id.draggable_grid_view_pager);
        assertTrue(until(() -> texts(grid).startsWith("Notes;"))); // followed by default; Leave requests is not followed
        assertFalse(texts(grid).contains("Leave"));

        View notes = grid.getChildAt(0); // a finger on Notes
        float x = notes.getLeft() + notes.getWidth() / 2f, y = notes.getTop() + notes.getHeight() / 2f;
        grid.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, y, 0));
        grid.dispatchTouchEvent(MotionEvent.obtain(0, 50, MotionEvent.ACTION_UP, x, y, 0));
        ShadowLooper.idleMainLooper();
        EMMBrowserSettings opened = (EMMBrowserSettings) shadowOf(host).getNextStartedActivity().getSerializableExtra("emm_browser_settings");
        assertEquals(EMMApplicationLayerProxy.class.getName(), opened.getProxySettings().getClassName()); // through the gateway
        assertEquals("http://apps.velnevik.local:18080/apps/notes/index.html", opened.getUrl()); // the intranet name only the gateway reaches
    }

    /** Alice logged in to the EMM server and to the app, on the Workbench (the EMM main screen's fragment). */
    private FragmentActivity workbench() throws Exception {
        assertEquals("ok", login("alice", "alice123"));
        api.login("alice", "alice123");
        ImageLoader.getInstance().init(ImageLoaderConfiguration.createDefault(app)); // as ICApplication does
        FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        EMMICMyAppFragment bench = new EMMICMyAppFragment();
        bench.setArguments(new Bundle());
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, bench).commitNow();
        return host;
    }

    /** A finger on the Workbench cell named so, past the screen's guard against quick taps; what the app started. */
    private static Intent tapCell(FragmentActivity host, String name) throws Exception {
        ViewGroup grid = host.findViewById(com.velnevik.icolleague2.emm.appstore.R.id.draggable_grid_view_pager);
        assertTrue(until(() -> texts(grid).contains(name + ";")));
        Thread.sleep(EMMWKMyAppFragment.MIN_CLICK_DELAY_TIME);
        for (int i = 0; i < grid.getChildCount(); i++) {
            View cell = grid.getChildAt(i);
            if (texts(cell).equals(name + ";")) {
                float x = cell.getLeft() + cell.getWidth() / 2f, y = cell.getTop() + cell.getHeight() / 2f;
                grid.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, y, 0));
                grid.dispatchTouchEvent(MotionEvent.obtain(0, 50, MotionEvent.ACTION_UP, x, y, 0));
                ShadowLooper.idleMainLooper();
            }
        }
        return shadowOf(host).getNextStartedActivity();
    }

    @Test
    public void theWorkbenchsExtensionsOpenMailMyEmmAndSendThePluginIntents() throws Exception {
        FragmentActivity host = workbench();
        Activity welcome = Robolectric.buildActivity(Welcome.class, tapCell(host, "Secure mail")).setup().get();
        assertTrue(until(() -> shadowOf(welcome).peekNextStartedActivity() != null)); // no account yet: the account screen
        Activity account = Robolectric.buildActivity(AccountLogin.class, shadowOf(welcome).getNextStartedActivity()).setup().get();
        assertEquals("alice@example.com", ((TextView) account.findViewById(com.velnevik.email.R.id.account_email)).getText().toString());

        for (String[] plugin : new String[][] {{"Tunnel mail", ".action.EXCHANGE_EMAIL_INIT_ACTION"}, {"Cloud disk", ".action.CLOUDDISK_INIT_ACTION"}}) {
            Intent sent = tapCell(host, plugin[0]); // to the mail and disk plug-ins, outside programs
            assertEquals(app.getPackageName() + plugin[1], sent.getAction());
            assertEquals("alice", sent.getStringExtra("username"));
            assertEquals(EMMInternalUtil.getToken(app), sent.getStringExtra("tokenId"));
            assertEquals(EMMInternalUtil.getDeviceID(app), sent.getStringExtra("deviceId"));
        }
        assertEquals(app.getPackageName() + ".action.EMM_MINE_ALL_ACTION", tapCell(host, "My EMM").getAction());
    }

    private static View byText(View v, String text) {
        if (v instanceof TextView && text.contentEquals(((TextView) v).getText())) {
            return v;
        }
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            View found = byText(((ViewGroup) v).getChildAt(i), text);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /** Ending the process ends the test's JVM too: the tap is seen to reach it. */
    @Implements(EMMThirdpartAppUtil.class)
    public static class ShadowEndedProcess {
        static Context ended;

        @Implementation
        protected static void killAppProcess(Context context) {
            ended = context;
        }
    }

    @Test
    @Config(shadows = ShadowEndedProcess.class)
    public void safeQuitAsksAndOnlyOkEndsTheProcess() throws Exception {
        FragmentActivity host = workbench();
        tapCell(host, "Safe quit");
        Dialog ask = ShadowDialog.getLatestDialog();
        assertTrue(texts(ask.getWindow().getDecorView()).contains(app.getString(R.string.emm_appstore_safe_quit)));
        byText(ask.getWindow().getDecorView(), app.getString(R.string.cancel)).performClick();
        assertFalse(ask.isShowing());
        assertNull(ShadowEndedProcess.ended);

        tapCell(host, "Safe quit");
        byText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), app.getString(R.string.sure)).performClick();
        assertEquals(host, ShadowEndedProcess.ended);
    }

    @Test
    public void thePasscodeShowsTheServersCurrentCodeForTheUser() throws Exception {
        FragmentActivity host = workbench();
        Activity token = Robolectric.buildActivity(EMMPhoneTokenActivity.class, tapCell(host, "Passcode")).setup().get();
        token.findViewById(R.id.emm_phone_token_tv_getpwd).performClick();
        int[] digits = {R.id.emm_phone_token_tv_pwd1, R.id.emm_phone_token_tv_pwd2, R.id.emm_phone_token_tv_pwd3,
                R.id.emm_phone_token_tv_pwd4, R.id.emm_phone_token_tv_pwd5, R.id.emm_phone_token_tv_pwd6};
        assertTrue(until(() -> ((TextView) token.findViewById(digits[5])).length() > 0));
        StringBuilder shown = new StringBuilder();
        for (int d : digits) {
            shown.append(((TextView) token.findViewById(d)).getText());
        }
        Store.User alice = api.servers.store.findUser(null, "alice");
        long now = System.currentTimeMillis(); // the code of the 30 s step it was fetched in
        assertTrue(shown + " is not alice's code", shown.toString().equals(api.servers.store.dynamicPassword(alice, now))
                || shown.toString().equals(api.servers.store.dynamicPassword(alice, now - 30000)));
    }

    @Test
    public void anotherDevicesDetailOffersControlAndItsRemoteLogoutIsSent() throws Exception {
        assertEquals("ok", login("alice", "alice123"));
        Activity devices = Robolectric.buildActivity(EMMMyEquipmentActivity.class).setup().get();
        ListView list = devices.findViewById(R.id.emm_my_equipment_lv_list);
        assertTrue(until(() -> list.getAdapter() != null));
        View tablet = list.getAdapter().getView(list.getAdapter().getCount() - 1, null, list); // the seed's other device, oldest login
        tablet.findViewById(R.id.emm_my_equipment_ll_item).performClick();
        Activity detail = Robolectric.buildActivity(EMMDeviceDetailsActivity.class, shadowOf(devices).getNextStartedActivity()).setup().get();
        View control = detail.findViewById(R.id.emm_devices_bt_now_control);
        assertEquals(View.VISIBLE, control.getVisibility());

        control.performClick();
        Activity commands = Robolectric.buildActivity(EMMTimeControlActivity.class, shadowOf(detail).getNextStartedActivity()).setup().get();
        commands.findViewById(R.id.emm_cancellation).performClick(); // remote logout, then OK on its prompt
        ArrayList<View> ok = new ArrayList<>();
        ShadowDialog.getLatestDialog().getWindow().getDecorView().findViewsWithText(ok, app.getString(R.string.sure), View.FIND_VIEWS_WITH_TEXT);
        ok.get(0).performClick();
        assertTrue(until(commands::isFinishing));
        assertEquals(app.getString(R.string.logout_device_success), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void anOlderClientIsOfferedTheLatestVersion() throws Exception {
        assertEquals("ok", login("alice", "alice123"));
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).versionName = "0.9";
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
        assertEquals("true 1.0", await(offer));
    }

    /** An app-store answer into a box: the response, or its status code. */
    private static final class Answer<T extends EMMBaseResponse> implements AppStoreBaseCallback<T>, ContactsBaseCallBack<T> {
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
    public void theAddressBookListsADepartmentAndTheSearchFindsAColleague() throws Exception {
        assertEquals("ok", login("alice", "alice123"));
        final Object[] dept = new Object[1];
        EMMContactsUtil.getAddressBook(app, "D2", 1, 15, new Answer<ContactsAddressBookResponse>(dept));
        StringBuilder names = new StringBuilder();
        for (ContactsAddressBook row : this.<ContactsAddressBookResponse>await(dept).datas) {
            names.append(row.name).append(' ');
        }
        assertEquals("Alice Wang Bob Li ", names.toString());
        final Object[] found = new Object[1];
        EMMContactsUtil.searchAddressBook(app, "carol", 1, 15, new Answer<ContactsAddressBookResponse>(found)); // the launcher's search
        ContactsAddressBook carol = this.<ContactsAddressBookResponse>await(found).datas.get(0);
        assertEquals("Carol Zhang 13800000003", carol.name + " " + carol.mobiles);
    }

    /** The message centre's cards as "id:readstatus", by time or of one app. */
    private String messages(String appcode) throws InterruptedException {
        final Object[] box = new Object[1];
        MessageBaseCallback<MessageListResponse> answer = new MessageBaseCallback<MessageListResponse>() {
            @Override
            public void onSuccess(MessageListResponse response) {
                StringBuilder cards = new StringBuilder();
                for (MessageCard card : response.getMsgcard()) {
                    cards.append(card.getMsgid()).append(':').append(card.getReadstatus()).append(' ');
                }
                box[0] = cards.toString();
            }
        };
        if (appcode == null) {
            EMMMessageUtils.setMsgSortByTime(app, "1", "10", "", answer);
        } else {
            EMMMessageUtils.getMsgList(app, appcode, "1", "10", "", answer);
        }
        return await(box);
    }

    /** Marks messages read as EMMMessageListActivity does: ids then 0, or app codes then 1. */
    private void read(int operateType, String operateId) throws InterruptedException {
        final Object[] done = new Object[1];
        EMMMessageUtils.setMsgReaded(app, operateType, operateId, new MessageBaseCallback<MessageListResponse>() {
            @Override
            public void onSuccess(MessageListResponse response) {
                done[0] = true;
            }
        });
        assertEquals(true, await(done));
    }

    @Test
    public void theMessageCentreListsTheUsersMessagesNewestFirstAndKeepsWhatWasRead() throws Exception {
        assertEquals("ok", login("alice", "alice123"));
        assertEquals("EM2:f EM3:f EM1:f ", messages(null)); // hers and her department's
        read(0, "EM20"); // a tap on the first row
        assertEquals("EM2:t EM1:f ", messages("com.velnevik.leave"));
    }

    @Test
    public void theUnreadCountIsTheUsersUnreadMessages() throws Exception {
        assertEquals("ok", login("alice", "alice123"));
        final Object[] before = new Object[1];
        EMMAppStoreUtil.getUnreadMsgNum(app, new Answer<EMMAppUnreadNumResponse>(before), ""); // the Messages tab's badge
        assertEquals("3", this.<EMMAppUnreadNumResponse>await(before).total);
        read(1, "com.velnevik.leave1"); // all of one app's, from its menu
        final Object[] after = new Object[1];
        EMMAppStoreUtil.getUnreadMsgNum(app, new Answer<EMMAppUnreadNumResponse>(after), "");
        assertEquals("1", this.<EMMAppUnreadNumResponse>await(after).total);
    }

    @Test
    public void aStoreAppsDetailListsItsScreenshots() throws Exception {
        assertEquals("ok", login("alice", "alice123"));
        final Object[] detail = new Object[1];
        EMMAppStoreUtil.getAppDetail(app, new Answer<EMMAppDetailPicResponse>(detail), "1"); // Notes, as EMMAppDetailInfoActivity asks
        EMMAppDetailPicResponse shots = await(detail);
        assertEquals(2, shots.appDetail.size());
        // the detail screen's image loader appends the user's encoded login to the address
        HttpURLConnection picture = (HttpURLConnection) new URL(shots.appDetail.get(1).strdetailimg + "YWxpY2U=").openConnection();
        assertEquals("image/png", picture.getContentType());
    }

    @Test
    public void aPcLoginCodeLogsInOnceAndIsRefusedAfter() throws Exception {
        shadowOf(app).grantPermissions(android.Manifest.permission.CAMERA);
        Intent scanner = tapCell(workbench(), "QR login");
        for (String heard : new String[] {app.getString(R.string.login_success), "二维码已失效"}) { // the same code again
            EMMQRCodeZbarActivity qr = Robolectric.buildActivity(EMMQRCodeZbarActivity.class, scanner).setup().get();
            Method scanned = EMMQRCodeZbarActivity.class.getDeclaredMethod("activityResult", String.class);
            scanned.setAccessible(true);
            scanned.invoke(qr, "emm-service://?code=PC-LOGIN-7Q2M"); // the decoded text of the PC's code, as a scan hands it on
            ShadowDialog.getLatestDialog().findViewById(R.id.dialog_btn_confirm).performClick();
            assertTrue(until(() -> heard.equals(String.valueOf(ShadowToast.getTextOfLatestToast()))));
        }
    }

    @Test
    public void aRingingCallFromAColleagueShowsTheCallerNotice() throws Exception {
        forget(EMMPersonAddressDataUtil.class, "mDataUtil");
        forget(EMMCallNoticeUtil.class, "emmCallNoticeUtil");
        assertEquals("ok", login("alice", "alice123"));
        new EMMSDKConfig.Builder().setEMMUIAction(new EMMUIActionImpl()).create(); // as the app sets up the SDK
        Robolectric.buildService(ListenService.class).create(); // started on a phone state change: it fetches the caller ids
        assertTrue(until(() -> EMMPersonAddressDataUtil.getInstance(app).getCacheMap().containsKey("8613800000002")));
        TelephonyManager phone = (TelephonyManager) app.getSystemService(android.content.Context.TELEPHONY_SERVICE);
        shadowOf(phone).setCallState(TelephonyManager.CALL_STATE_RINGING, "13800000002");
        Field f = EMMCallNoticeUtil.class.getDeclaredField("mView");
        f.setAccessible(true);
        View notice = (View) f.get(EMMCallNoticeUtil.getInstance());
        assertEquals("Bob Li", ((TextView) notice.findViewById(com.velnevik.icolleague2.emmmine.R.id.emm_phone_call_name_tv)).getText().toString());
        assertEquals("Engineering", ((TextView) notice.findViewById(com.velnevik.icolleague2.emmmine.R.id.emm_phone_call_dept_tv)).getText().toString());
        shadowOf(phone).setCallState(TelephonyManager.CALL_STATE_IDLE, "");
    }

    @Test
    public void theSandboxShowsThePublishedDocumentsFolderWithTheUsersDocuments() throws Exception {
        assertEquals("ok", login("alice", "alice123"));
        final Object[] store = new Object[1];
        EMMAppStoreUtil.requestAppList(app, new Answer<AppStoreListResponse>(store));
        AppStoreDataUtil.saveAppStoreList(app, this.<AppStoreListResponse>await(store).apptype); // as the workbench keeps it
        ImageLoader.getInstance().init(ImageLoaderConfiguration.createDefault(app)); // as ICApplication does
        Activity folders = Robolectric.buildActivity(EMMSanboxFileActivity.class).setup().get();
        ListView rows = folders.findViewById(com.velnevik.icolleague2.emmmine.R.id.emm_sanbox_file_list_lv);
        assertEquals(2, rows.getAdapter().getCount()); // the SD card's folder and the documents'
        Activity documents = Robolectric.buildActivity(EMMPublishDocumentManageActivity.class).setup().get(); // its row opens this
        ListView files = documents.findViewById(com.velnevik.icolleague2.emmmine.R.id.emm_app_sanbox_file_list_lv);
        assertTrue(until(() -> files.getAdapter() != null && files.getAdapter().getCount() == 1)); // the Engineering handbook
    }

    @Test
    public void wrongPasswordIsRefusedAndTheSandboxStaysClosed() throws Exception {
        assertEquals("fail 6006", login("alice", "wrong"));
        assertNull(EMMInternalUtil.getFileContainer(app));
    }

    @Test
    public void aNewUserSetsALockAndTheChosenTypeIsKept() throws Exception {
        assertEquals("ok", login("alice", "alice123"));
        assertTrue(EMMLoginDataUtil.getInstance(app).isReSetPinPassword()); // no PIN yet: the lock-set screen

        LockSetActivity lockSet = Robolectric.buildActivity(LockSetActivity.class).setup().get();
        Field f = LockSetActivity.class.getDeclaredField("callBack");
        f.setAccessible(true);
        LockCallback screen = (LockCallback) f.get(lockSet);
        screen.changeLockType("5"); // the user picks the complex lock
        screen.setPin("alice", "Secret#123");
        assertTrue(until(() -> !PINManager.getInstance(app).isPINEmpty()));
        assertEquals(EMMLockType.COMPLEX.getValue(), PINManager.getInstance(app).getLockType());

        assertEquals("ok", login("alice", "alice123"));
        assertFalse(EMMLoginDataUtil.getInstance(app).isReSetPinPassword()); // next time: verify
    }

    @Test
    public void theDeviceUploadTellsTheAppAndMakesTheDeviceNormal() throws Exception {
        assertEquals("ok", login("alice", "alice123"));
        final StringBuilder heard = new StringBuilder();
        EMMActionUtil.getInstance().getSdkAction().addDeviceUploadListenter(new EMMDeviceUploadListener() {
            @Override
            public void onSuccess() {
                heard.append("ok");
            }

            @Override
            public void onFail() {
                heard.append("fail");
            }
        });
        MDMUtils.updateDeviceInfo(app);
        assertTrue(until(() -> heard.length() > 0));
        assertEquals("ok", heard.toString());
        assertEquals(DeviceState.Normal, MDMUtils.getDeviceState(app));
    }

    @Test
    public void logoutBroadcastEndsTheSessionAndOpensTheLoginScreen() throws Exception {
        assertEquals("ok", login("alice", "alice123"));
        LocalBroadcastManager.getInstance(app).sendBroadcast(new Intent("emm_logout"));
        ShadowLooper.idleMainLooper();
        assertFalse(EMMLoginDataUtil.getInstance(app).isLogined());
        assertEquals(Activity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
    }

    /** Tunnel auth through the app's tunnel against a tunnel stand-in that gives this answer; "ok" or "fail CODE". */
    private String authTunnel(String answer) throws Exception {
        HttpServer tunnel = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        tunnel.createContext("/emm-api/tunnel/authTunnel.json", ex -> {
            byte[] b = answer.getBytes(StandardCharsets.UTF_8);
            ex.sendResponseHeaders(200, b.length);
            ex.getResponseBody().write(b);
            ex.close();
        });
        tunnel.start();
        try {
            EMMConfig.saveConfig(app, "tunnel_server_port", String.valueOf(tunnel.getAddress().getPort()));
            final StringBuilder heard = new StringBuilder();
            EMMTunnelUtil.authTunnel(app, new AuthTunnelCallback() {
                @Override
                public void onSuccess() {
                    heard.append("ok");
                }

                @Override
                public void onError(int code, String msg) {
                    heard.append("fail ").append(code);
                }
            });
            assertTrue(until(() -> heard.length() > 0));
            return heard.toString();
        } finally {
            tunnel.stop(0);
        }
    }

    /** Sets up the proxy as the EMM browser does; "ok" or "fail CODE". */
    private static String initialize(EMMProxy proxy, String appCode, Map<String, Object> params) {
        final StringBuilder heard = new StringBuilder();
        proxy.initialize(RuntimeEnvironment.getApplication(), appCode, params, new EMMProxyInitCallback() {
            @Override
            public void onSuccess() {
                heard.append("ok");
            }

            @Override
            public void onFailure(int code, String description) {
                heard.append("fail ").append(code);
            }
        });
        return heard.toString();
    }

    @Test
    public void theTunnelAuthenticatesThroughTheTunnelAndABusinessIsRewritten() throws Exception {
        assertEquals("ok", login("alice", "alice123"));
        assertEquals("ok", authTunnel("{\"GatewayConfig\":[{\"serverName\":\"oa\",\"appName\":\"oa\",\"serverID\":1,\"serverIP\":"
                + "\"10.0.0.5\",\"serverPort\":8080,\"serverRunstarte\":1}]}"));
        assertTrue(AppTunnelUtil.isAuthSuccess());

        EMMTunnelProxy proxy = new EMMTunnelProxy();
        Map<String, Object> params = new HashMap<>();
        params.put("key", new String[] {"oa"});
        assertEquals("ok", initialize(proxy, "oa", params));
        assertEquals("http://127.0.0.1:8080/a?b=1", proxy.formatUrl("http://10.0.0.5:8080/a?b=1"));
    }

    @Test
    public void aGatewayAppOpensThroughTheLocalProxyWithTheTokenOfTheTunnelAuth() throws Exception {
        assertEquals("ok", login("alice", "alice123"));
        assertEquals("ok", authTunnel("{\"GatewayPort\":" + StubServers.GATEWAY_PORT + ",\"GatewayConfig\":[{\"serverName\":\"oa\","
                + "\"appName\":\"com.velnevik.oa\",\"serverID\":1,\"serverIP\":\"10.0.0.5\",\"serverPort\":8080,\"serverRunstarte\":1}]}"));
        App oa = new Gson().fromJson("{\"appcode\":\"com.velnevik.oa\",\"appname\":\"OA\",\"gatewaytype\":\""
                + AppStoreContants.NETWORK_TYPE_GATEWAY + "\",\"downloadurl\":\"http://oa.intranet/apps/notes/index.html\","
                + "\"webgatewayset\":[{\"stridentitykey\":\"httpapi\",\"iforwardkeyword\":\"1\"}]}", App.class);
        EMMBrowserSettings settings = EMMBrowserUtil.getEMMBrowserSettings(app, oa);
        EMMProxy proxy = EMMProxyUtil.createProxy(settings.getProxySettings().getClassName());
        assertEquals("ok", initialize(proxy, settings.getAppCode(), settings.getProxySettings().getProxyParamsMap()));

        // the platform's check that the server's certificate names the host (the JDK's default refuses every host)
        HostnameVerifier platform = HttpsURLConnection.getDefaultHostnameVerifier();
        HttpsURLConnection.setDefaultHostnameVerifier((host, session) -> {
            try {
                return ((X509Certificate) session.getPeerCertificates()[0]).getSubjectAlternativeNames().stream()
                        .anyMatch(name -> host.equals(name.get(1)));
            } catch (Exception e) {
                return false;
            }
        });
        try {
            HttpURLConnection page = (HttpURLConnection) new URL(proxy.formatUrl(settings.getUrl())).openConnection();
            assertEquals(200, page.getResponseCode()); // through the gateway to the HTTP API stand-in
            assertTrue(new String(page.getInputStream().readAllBytes(), StandardCharsets.UTF_8).contains("<h1>Notes</h1>")); // the app's page
        } finally {
            HttpsURLConnection.setDefaultHostnameVerifier(platform);
            proxy.close();
        }
    }

    /** Push's certificate check off (no SSL_VERIFY) leaves the EMM's own https connections checked. */
    @Test
    public void thePushClientsUncheckedHttpsStaysOffTheEmmsConnections() throws Exception {
        com.velnevik.icolleague2.emmmain.util.HttpsConnectioFactory emm = com.velnevik.icolleague2.emmmain.util.HttpsConnectioFactory.getInstance();
        JQPushSettingUtil.getInstance().getJqPushOptionConfig().setSSLVerify(false); // as ICApplication sets it
        com.velnevik.icolleague2.push.http.HttpsConnectioFactory push = com.velnevik.icolleague2.push.http.HttpsConnectioFactory.getInstance();
        push.initHttps(); // as when the push client's factory is made
        String url = "https://127.0.0.1:" + StubServers.EMM_PORT + "/";
        HttpsURLConnection pushed = push.createHttpsConnection(app, url, "GET");
        HttpsURLConnection other = emm.createHttpsConnection(app, url, "GET", false);
        assertNotSame(pushed.getSSLSocketFactory(), other.getSSLSocketFactory());
        assertFalse(other.getHostnameVerifier() instanceof com.velnevik.icolleague2.push.http.HttpsConnectioFactory.HttpsHostnameVerifier);
    }

    @Test
    public void theVirtualContainerStartsAndGetsTheUserAfterLogin() throws Throwable {
        EMMClient.getInstance().getVirtualAction().initVirtual(app, app.getPackageName());
        assertEquals("ok", login("alice", "alice123"));
        PINManager.getInstance(app).savePIN("1236");
        EMMClient.getInstance().getPrivateAction().loginedInit(app);
        assertEquals("alice", EMMModuleControlManager.getInstance().getAppVirtualControl().readPram(VirtualAppContants.KEY_USERNAME));
    }

    @Test
    public void theMainScreenStartsTheLoggedInInitUpToTheIcUser() throws Exception {
        EMMInitImpl emm = new EMMInitImpl();
        emm.initEMMVirtual(app); // ICApplication.attachBaseContext
        emm.initEMMSdk(app, Activity.class, Activity.class); // ICApplication.onCreate
        assertEquals(app, JQIMCacheUtil.getInstance().getmContext());
        assertEquals("ok", login("alice", "alice123"));
        CacheUtil.getInstance().setUserId("");
        emm.onMainActivityCreate(Robolectric.buildActivity(Activity.class).setup().get());
        assertTrue(until(() -> !CacheUtil.getInstance().getUserId().isEmpty())); // device uploaded, then user/me
        assertEquals(DeviceState.Normal, MDMUtils.getDeviceState(app));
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

    /** The EMM Browser tab, as init-android.xml's emm-module sets it, loads the start page under its header; the title is sized. */
    @Test
    public void theEmmBrowserTabLoadsTheStartPageUnderItsHeader() throws Exception {
        assertEquals("ok", login("alice", "alice123"));
        api.login("alice", "alice123"); // the app's session, with which the page's third-party token is asked
        ServerConfig.thirtSession = null; // a static: asked afresh, not taken from an earlier test
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).applicationInfo.metaData.putBoolean("EMM_OPEN", true);
        InitConfig.getInstance().modelValue.clear(); // the tabs are read afresh in EMM mode
        try {
            TabFragmentAdapter tabs = new TabFragmentAdapter(app);
            int browser = 0;
            while (!"browser_icolleague2".equals(tabs.modelMap.get(browser).id)) {
                browser++;
            }
            FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
            host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, tabs.onCreateFragment(browser)).commitNow();
            // the page loads once the third-party session token is there
            assertTrue(until(() -> host.findViewById(com.velnevik.icolleague2.R.id.webview) != null
                    && shadowOf((android.webkit.WebView) host.findViewById(com.velnevik.icolleague2.R.id.webview)).getLastLoadedUrl() != null));
            String url = shadowOf((android.webkit.WebView) host.findViewById(com.velnevik.icolleague2.R.id.webview)).getLastLoadedUrl();
            assertTrue(url, url.startsWith("file:///android_asset/browser/home.html"));
            ShadowLooper.idleMainLooper(1, java.util.concurrent.TimeUnit.SECONDS); // the title is sized between back and more
            assertTrue(host.findViewById(com.velnevik.icolleague2.R.id.header_bar_tv_title).getLayoutParams().width > 0);
        } finally {
            InitConfig.getInstance().modelValue.clear();
        }
    }

    /** The seed's native app as the store lists it for the user now. */
    private App scanner() {
        return storeApp("com.velnevik.scanner");
    }

    /** The seed's app with this code as the store lists it for the user now. */
    private App storeApp(String appcode) {
        final Object[] list = new Object[1];
        EMMAppStoreUtil.requestAppList(app, new Answer<AppStoreListResponse>(list));
        AppStoreListResponse store;
        try {
            store = await(list);
        } catch (InterruptedException e) {
            throw new AssertionError(e);
        }
        for (com.lanretia.appstore.entity.AppType t : store.apptype) {
            for (App a : t.getApplist()) {
                if (a.getAppcode().equals(appcode)) {
                    return a;
                }
            }
        }
        return null;
    }

    /** The store's download of an app's archive, whose MD5 the store's Install button checks; the file's path. */
    private String download(App a) throws InterruptedException {
        final Object[] path = new Object[1];
        EMMHttpsUtil.downloadFile(app, a, EMMInternalUtil.getUsername(app), EMMInternalUtil.getToken(app), false, 0, 0, new DownloadCallback() {
            public void onStart() {
            }

            public void onLoading(long current, long total) {
            }

            public void onSuccess(String p) {
                path[0] = p;
            }

            public void onError(int errorNo) {
                path[0] = "error " + errorNo;
            }
        });
        String apk = await(path);
        assertEquals(a.getFilemd5(), EMMSandboxUtil.getFileMD5String(new File(apk)));
        return apk;
    }

    /** A finger on the Workbench cell that shows this app, held for a long press or not. */
    private static void touch(ViewGroup grid, String appName, boolean hold) {
        View cell = null;
        for (int i = 0; i < grid.getChildCount(); i++) {
            cell = texts(grid.getChildAt(i)).contains(appName + ";") ? grid.getChildAt(i) : cell;
        }
        float x = cell.getLeft() + cell.getWidth() / 2f, y = cell.getTop() + cell.getHeight() / 2f;
        grid.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, y, 0));
        if (hold) {
            grid.performLongClick();
        }
        grid.dispatchTouchEvent(MotionEvent.obtain(0, 50, MotionEvent.ACTION_UP, x, y, 0));
        ShadowLooper.idleMainLooper();
    }

    /** Builds the activity the app started last, as the system would, and waits until it finishes. */
    private void runNextStarted() throws Exception {
        Intent next = shadowOf(app).getNextStartedActivity();
        Activity a = Robolectric.buildActivity(Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next).setup().get();
        assertTrue(until(a::isFinishing));
    }

    /** alice logged in with the app container set up, on the Workbench (Notes its first cell). */
    private ActivityController<FragmentActivity> containerWorkbench() throws Throwable {
        EMMClient.getInstance().getVirtualAction().initVirtual(app, app.getPackageName());
        assertEquals("ok", login("alice", "alice123"));
        MDMUtils.updateDeviceInfo(app); // the logged-in init's device upload
        assertTrue(until(() -> MDMUtils.getDeviceState(app) == DeviceState.Normal));
        ImageLoader.getInstance().init(ImageLoaderConfiguration.createDefault(app)); // as ICApplication does
        ActivityController<FragmentActivity> host = Robolectric.buildActivity(FragmentActivity.class).setup();
        EMMICMyAppFragment bench = new EMMICMyAppFragment();
        bench.setArguments(new Bundle());
        host.get().getSupportFragmentManager().beginTransaction().add(android.R.id.content, bench).commitNow();
        ViewGroup grid = host.get().findViewById(com.velnevik.icolleague2.emm.appstore.R.id.draggable_grid_view_pager);
        assertTrue(until(() -> texts(grid).startsWith("Notes;")));
        return host;
    }

    @Test
    public void aNativeAppFromTheStoreInstallsIntoTheContainerOpensThroughItAndUninstalls() throws Throwable {
        ActivityController<FragmentActivity> host = containerWorkbench();
        ViewGroup grid = host.get().findViewById(com.velnevik.icolleague2.emm.appstore.R.id.draggable_grid_view_pager);
        App scanner = scanner();
        assertEquals("4", scanner.getAppstatus()); // not installed

        VirtualAppInstallUtil.getInstance(app).installApp(download(scanner)); // Install, for an app of the container
        runNextStarted();
        assertTrue(EMMModuleControlManager.getInstance().getAppVirtualControl().isAppInstalled("com.velnevik.scanner"));
        host.pause().resume(); // back on the Workbench
        assertTrue(until(() -> texts(grid).contains("Scanner;")));
        assertTrue(until(() -> "3".equals(scanner().getAppstatus()))); // the install reached the store

        touch(grid, "Scanner", false);
        assertTrue(until(() -> shadowOf(app).peekNextStartedActivity() != null)); // after the store's version check
        runNextStarted(); // the loading screen, through the container
        Intent launched = shadowOf(app).getNextStartedActivity();
        assertEquals("com.velnevik.scanner/.ScanActivity", launched.getComponent().flattenToShortString()); // its launcher activity
        assertNotNull(launched.getStringExtra("emm_ssotoken"));

        touch(grid, "Scanner", true); // edit mode, then Scanner's delete and the dialog's uninstall
        touch(grid, "Scanner", false);
        clickable(ShadowDialog.getLatestDialog().getWindow().getDecorView(),
                app.getString(com.velnevik.icolleague2.emm.appstore.R.string.goto_uninstall)).performClick();
        ShadowLooper.idleMainLooper();
        assertFalse(EMMModuleControlManager.getInstance().getAppVirtualControl().isAppInstalled("com.velnevik.scanner"));
        assertFalse(texts(grid).contains("Scanner;"));
    }

    @Test
    public void anIndependentAppShowsOnTheWorkbenchOnlyOnceInstalledAndOpensInTheContainerWithAToken() throws Throwable {
        ActivityController<FragmentActivity> host = containerWorkbench();
        ViewGroup grid = host.get().findViewById(com.velnevik.icolleague2.emm.appstore.R.id.draggable_grid_view_pager);
        assertFalse(texts(grid).contains("Rooms;")); // followed by default, but not installed yet

        VirtualAppInstallUtil.getInstance(app).installApp(download(storeApp("com.velnevik.rooms")));
        runNextStarted();
        host.pause().resume(); // back on the Workbench
        assertTrue(until(() -> texts(grid).contains("Rooms;")));
        ShadowLooper.idleMainLooper(1, java.util.concurrent.TimeUnit.SECONDS); // the cells laid out where they show
        touch(grid, "Rooms", false);
        runNextStarted(); // the loading screen, through the container
        Intent launched = shadowOf(app).getNextStartedActivity();
        assertEquals("com.velnevik.rooms/.RoomsActivity", launched.getComponent().flattenToShortString());
        assertNotNull(launched.getStringExtra("emm_ssotoken"));
    }

    /** The clickable view that shows this text. */
    private static View clickable(View v, String text) {
        View found = byText(v, text);
        while (found != null && !found.hasOnClickListeners()) {
            found = (View) found.getParent();
        }
        return found;
    }

    @Test
    public void aFileThatIsNoArchiveIsRefusedWithTheAppsMessage() throws Throwable {
        EMMClient.getInstance().getVirtualAction().initVirtual(app, app.getPackageName());
        File damaged = new File(app.getCacheDir(), "com.velnevik.scanner.apk");
        java.nio.file.Files.write(damaged.toPath(), "not an archive".getBytes(StandardCharsets.UTF_8));
        VirtualAppInstallUtil.getInstance(app).installApp(damaged.getPath());
        runNextStarted();
        assertEquals("安装包损坏,请重新下载安装!", ShadowToast.getTextOfLatestToast());
        assertFalse(EMMModuleControlManager.getInstance().getAppVirtualControl().isAppInstalled("com.velnevik.scanner"));
    }
}
