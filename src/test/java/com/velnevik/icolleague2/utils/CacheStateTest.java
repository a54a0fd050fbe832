package com.velnevik.icolleague2.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.velnevik.icolleague2.baseutil.ICBaseDataUtil;
import com.velnevik.icolleague2.utils.context.ICContext;
import com.velnevik.icolleague2.utils.log.LogConfig;
import com.velnevik.icolleague2.utils.log.LogSwitch;
import com.velnevik.icolleague2.utils.log.LogUtil;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/**
 * The app's stored state (CacheUtil): the login kept across a restart; the split between appData,
 * which the login screen clears (clearData), and appDataUnClear, which it keeps; and the logout wipe
 * (ICBaseDataUtil.clearICAllData), which keeps only the user name unless "ic_pin_is_un_clear" is 1.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class CacheStateTest {

    private Application app;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        CacheUtil.getInstance().init(app); // what ICApplication sets up first
        ICContext.getInstance().setAndroidContext(app);
        LogUtil.getInstance().init(new LogConfig().setContext(app).setLogSwitch(LogSwitch.CLOSE));
    }

    @Test
    public void loginSurvivesARestart() {
        CacheUtil cache = CacheUtil.getInstance();
        assertFalse(cache.isICLogin());
        cache.setUserId("1001");
        cache.setToken("token-1");
        cache.setSession("session-1");

        CacheUtil restarted = new CacheUtil(); // a new process: nothing but what was stored
        restarted.init(app);
        assertTrue(restarted.isICLogin());
        assertEquals("1001", restarted.getUserId());
        assertEquals("session-1", restarted.getSession());
        // names are not stored in the clear
        assertFalse(app.getSharedPreferences("iColleague2_cache.jq", 0).getAll().containsKey("userId"));

        restarted.clearToken();
        assertFalse(restarted.isLogin());
    }

    @Test
    public void clearDataDropsAppDataButKeepsDeviceAndDatabaseKeys() {
        CacheUtil cache = CacheUtil.getInstance();
        cache.saveAppData("ic_user_email", "alice@example.com");
        cache.saveAppDataUnClear("ic_login_page_name", "login2");
        String deviceId = cache.getDeviceID();
        String dbPassword = cache.getDataBaseUnClear();
        assertFalse(deviceId.isEmpty());

        cache.clearData();
        assertEquals("", cache.getAppData("ic_user_email"));
        assertEquals("login2", cache.getAppDataUnClear("ic_login_page_name"));
        assertEquals(deviceId, cache.getDeviceID());
        assertEquals(dbPassword, cache.getDataBaseUnClear());
    }

    @Test
    public void logoutWipeKeepsOnlyTheUserNameUnlessThePinIsKept() {
        CacheUtil cache = CacheUtil.getInstance();
        cache.setUserName("alice");
        cache.setUserId("1001");
        cache.saveAppDataUnClear("ic_login_page_name", "login2");

        ICBaseDataUtil.clearICAllData(app);
        assertEquals("alice", cache.getUserName());
        assertEquals("", cache.getUserId());
        assertEquals("", cache.getAppDataUnClear("ic_login_page_name"));

        cache.setUserId("1001");
        cache.saveAppDataUnClear("ic_pin_is_un_clear", "1");
        ICBaseDataUtil.clearICAllData(app);
        assertEquals("1001", cache.getUserId());
    }
}
