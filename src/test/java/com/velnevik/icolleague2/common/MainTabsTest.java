package com.velnevik.icolleague2.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;

import com.lanretia.https.callback.NetWorkCallback;
import com.velnevik.icolleague2.R;
import com.velnevik.icolleague2.browserplugin.fragment.ICBrowserMainFragment;
import com.velnevik.icolleague2.cmp.appstore.fragment.AppStoreFragment;
import com.velnevik.icolleague2.cmp.message.fragment.MessageFragment;
import com.velnevik.icolleague2.cmp.message.fragment.SysMessageFragment;
import com.velnevik.icolleague2.cmp.mine.fragment.ICMineFragment;
import com.velnevik.icolleague2.cmp.mycontacts.fragment.ContactFragment;
import com.velnevik.icolleague2.iclogin.bean.LoginBean;
import com.velnevik.icolleague2.iclogin.request.LoginRequest;
import com.velnevik.icolleague2.utils.CacheUtil;
import com.velnevik.icolleague2.imservice.bean.JQIMUserInfo;
import com.velnevik.icolleague2.imservice.util.JQIMClient;
import com.velnevik.icolleague2.utils.context.ICContext;
import com.velnevik.icolleague2.utils.initdata.InitConfig;
import com.velnevik.icolleague2.utils.initdata.ServerConfig;
import com.velnevik.icolleague2.utils.net.NetWork;
import com.velnevik.icolleague2.utils.sqlite3.BaseDBUtil;
import com.velnevik.icolleague2.wc.fragment.WCMainFragment;
import com.velnevik.stubserver.StubServers;
import com.velnevik.ui.pattern.LockCache;
import com.google.gson.Gson;

import java.net.ServerSocket;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import okhttp3.Response;

import org.json.JSONObject;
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
 * The main tabbed screen after login: alice logs in over HTTP against the API stand-in and the app
 * keeps what LoginActivity keeps; MAIN_ACTION opens MainActivity; each tab of init-android.xml is
 * clicked on the tab bar and its fragment must be shown with its main view.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class MainTabsTest {

    private Application app;
    private StubServers servers;
    private MainActivity main;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(android.Manifest.permission.READ_PHONE_STATE,
                android.Manifest.permission.READ_EXTERNAL_STORAGE,
                android.Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // The stand-ins on free ports (other runs may hold 18080/18090/18070), the app pointed at them
        // as its server-settings screen does: new ServerConfig, then the message controller restarts IM.
        int http = freePort();
        int im = freePort();
        int emm = freePort();
        ServerConfig.getInstance().httpPort = String.valueOf(http);
        ServerConfig.getInstance().imPort = String.valueOf(im);
        ServerConfig.getInstance().emmApiPort = String.valueOf(emm);
        servers = StubServers.start(http, im, emm);
        if (ICContext.getInstance().getMessageController() != null) {
            ICContext.getInstance().getMessageController().restartIMService();
        }
        login("alice", "alice123");
        main = startMain();
    }

    @After
    public void tearDown() {
        if (main != null) {
            main.finish();
        }
        if (servers != null) {
            servers.stop();
        }
    }

    @Test
    public void chatTab() {
        View v = showTab("chat_icolleague2", MessageFragment.class);
        assertNotNull(v.findViewById(R.id.fragment_message_swipe_listview));
    }

    @Test
    public void contactsTab() {
        View v = showTab("contact_icolleague2", ContactFragment.class);
        assertNotNull(v.findViewById(R.id.viewpager));
    }

    @Test
    public void appStoreTab() {
        View v = showTab("appstore_icolleague2", AppStoreFragment.class);
        assertNotNull(find(v, GridView.class));
    }

    @Test
    public void workingCircleTab() {
        View v = showTab("workingcircle_icolleague2", WCMainFragment.class);
        assertNotNull(v.findViewById(R.id.listView));
    }

    @Test
    public void browserTab() {
        View v = showTab("browser_icolleague2", ICBrowserMainFragment.class);
        assertNotNull(v.findViewById(R.id.browser_container));
    }

    @Test
    public void noticesTab() {
        View v = showTab("sysmessage_icolleague2", SysMessageFragment.class);
        assertNotNull(v.findViewById(R.id.listview));
    }

    @Test
    public void mineTab() {
        View v = showTab("mine_icolleague2", ICMineFragment.class);
        assertNotNull(v.findViewById(R.id.mine_setting_parent));
    }

    /** LoginRequest as LoginActivity sends it (loginType "1"), and what its success branch keeps. */
    private void login(String userCode, String pwd) throws Exception {
        final CountDownLatch done = new CountDownLatch(1);
        final String[] body = new String[1];
        final Response[] response = new Response[1];
        NetWork.getInstance().sendRequest(new LoginRequest(userCode, pwd), new NetWorkCallback() {
            @Override
            public void success(String result, Response r, Object... args) {
                body[0] = result;
                response[0] = r;
                done.countDown();
            }

            @Override
            public void fail(int code, String message, Object... args) {
                body[0] = "{\"code\":\"" + code + "\",\"message\":\"" + message + "\"}";
                done.countDown();
            }
        });
        assertTrue("login timed out", done.await(20, TimeUnit.SECONDS));
        JSONObject json = new JSONObject(body[0]);
        assertEquals(body[0], "1000", json.getString("code"));
        LoginBean loginBean = new Gson().fromJson(json.getString("data"), LoginBean.class);
        LockCache.saveLockCount(app, 3, loginBean.userId);
        CacheUtil.getInstance().setUserId(loginBean.userId);
        CacheUtil.getInstance().setUserName(loginBean.userCode);
        CacheUtil.getInstance().setChineseName(loginBean.userName);
        CacheUtil.getInstance().saveAppData("ic_im_token", loginBean.imtoken);
        CacheUtil.getInstance().setSession(response[0].headers().get("auth_token"));
        CacheUtil.getInstance().setToken(response[0].headers().get("access_token"));
        BaseDBUtil.reset();
        JQIMUserInfo userInfo = new JQIMUserInfo();
        userInfo.setToken(CacheUtil.getInstance().getToken());
        userInfo.setUserId(loginBean.userId);
        userInfo.setUserCode(userCode);
        JQIMClient.updateUserInfo(userInfo);
        if (!JQIMClient.isConnected()) {
            JQIMClient.connect();
        }
    }

    private static int freePort() throws Exception {
        try (ServerSocket free = new ServerSocket(0)) {
            return free.getLocalPort();
        }
    }

    private MainActivity startMain() throws Exception {
        Intent intent = new Intent(app.getPackageName() + ".action.MAIN_ACTION");
        ResolveInfo info = app.getPackageManager().resolveActivity(intent, 0);
        assertNotNull("no activity for " + intent, info);
        intent.setClassName(info.activityInfo.packageName, info.activityInfo.name);
        MainActivity activity = Robolectric.buildActivity(MainActivity.class, intent).setup().get();
        settle();
        return activity;
    }

    /** Clicks the tab of the given module id and returns the shown fragment's view. */
    private View showTab(String id, Class<? extends Fragment> fragmentClass) {
        int index = -1;
        for (int i = 0; i < InitConfig.getInstance().modelValue.size(); i++) {
            if (TextUtils.equals(InitConfig.getInstance().modelValue.get(i).id, id)) {
                index = i;
            }
        }
        assertTrue("no tab " + id, index >= 0);
        ViewGroup tabs = (ViewGroup) main.findViewById(R.id.custom_tab_container);
        assertEquals(InitConfig.getInstance().modelValue.size(), tabs.getChildCount());
        tabs.getChildAt(index).performClick();
        settle();
        Fragment fragment = main.getSupportFragmentManager().findFragmentByTag(id);
        assertNotNull("no fragment for " + id, fragment);
        assertEquals(fragmentClass, fragment.getClass());
        assertTrue(fragment.isVisible());
        assertTrue(tabs.getChildAt(index).isSelected());
        View view = fragment.getView();
        assertNotNull(view);
        return view;
    }

    /** Runs the main looper while the app's background work (HTTP, database, IM) answers. */
    private static void settle() {
        long until = System.currentTimeMillis() + 3000;
        while (System.currentTimeMillis() < until) {
            ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
            try {
                Thread.sleep(50);
            } catch (InterruptedException e) {
                return;
            }
        }
        ShadowLooper.idleMainLooper();
    }

    private static <T extends View> T find(View view, Class<T> type) {
        if (type.isInstance(view)) {
            return type.cast(view);
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                T found = find(((ViewGroup) view).getChildAt(i), type);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
