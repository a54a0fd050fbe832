package com.velnevik.icolleague2.actionlog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.pm.ApplicationInfo;
import android.os.Bundle;

import com.google.gson.JsonObject;
import com.velnevik.icolleague2.actionlog.util.ICActionLogUtil;
import com.velnevik.icolleague2.emmmain.util.ICActionLogImpl;
import com.velnevik.icolleague2.utils.CacheUtil;
import com.velnevik.icolleague2.utils.net.StubApi;

import java.lang.reflect.Field;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/**
 * The usage log: with IC_ACTION_LOG_OPEN set, ICActionLogUtil keeps the actions and every tenth
 * sends the batch through ICActionLogImpl to logger/app/user/log/upload, as ICApplication sets it up.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class ActionLogTest {

    private StubApi api;
    private ICActionLogUtil log;

    @Before
    public void setUp() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        ApplicationInfo info = shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).applicationInfo;
        if (info.metaData == null) {
            info.metaData = new Bundle();
        }
        info.metaData.putBoolean("IC_ACTION_LOG_OPEN", true);
        api = new StubApi(app);
        api.login("alice", "alice123");
        log = ICActionLogUtil.getInstance();
        log.init(app, CacheUtil.getInstance().getUserId(), CacheUtil.getInstance().getDeviceID(), new ICActionLogImpl());
    }

    @After
    public void tearDown() {
        api.stop();
    }

    @SuppressWarnings("unchecked")
    private List<JsonObject> uploaded() throws Exception {
        Field logs = api.servers.store.getClass().getDeclaredField("logs");
        logs.setAccessible(true);
        synchronized (api.servers.store) { // as Store.log adds to it
            return new java.util.ArrayList<>((List<JsonObject>) logs.get(api.servers.store));
        }
    }

    /** Waits until the server holds a batch and the app has dropped its pending copy. */
    private JsonObject awaitBatch() throws Exception {
        for (int i = 0; i < 200 && (uploaded().isEmpty() || log.getICTempActionList() != null); i++) {
            Thread.sleep(50);
        }
        assertEquals(1, uploaded().size());
        assertNull(log.getICTempActionList());
        return uploaded().get(0);
    }

    private void use(int from, int to) {
        for (int i = from; i < to; i++) {
            log.addActionLog("home", "fun" + i, "com.velnevik.notes");
        }
    }

    @Test
    public void tenthActionSendsTheBatch() throws Exception {
        use(0, 9);
        assertEquals(9, log.getICActionList().size());
        assertEquals(0, uploaded().size());

        use(9, 10);
        JsonObject batch = awaitBatch();
        assertEquals(CacheUtil.getInstance().getDeviceID(), batch.get("deviceId").getAsString());
        assertEquals(10, batch.getAsJsonArray("data").size());
        assertEquals("fun0", batch.getAsJsonArray("data").get(0).getAsJsonObject().get("funCode").getAsString());
        assertNull(log.getICActionList());
    }

    @Test
    public void batchNotSentWhileLoggedOutGoesWithTheNextOne() throws Exception {
        CacheUtil.getInstance().clearToken();
        use(0, 10);
        assertEquals(10, log.getICTempActionList().size());

        api.login("alice", "alice123");
        use(10, 20);
        JsonObject batch = awaitBatch();
        assertEquals(20, batch.getAsJsonArray("data").size());
        // oldest first
        assertEquals("fun0", batch.getAsJsonArray("data").get(0).getAsJsonObject().get("funCode").getAsString());
        assertEquals("fun19", batch.getAsJsonArray("data").get(19).getAsJsonObject().get("funCode").getAsString());
    }
}
