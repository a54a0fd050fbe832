package com.velnevik.icolleague2.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;

import com.velnevik.icolleague2.iclogin.activity.LockSetActivity;
import com.velnevik.icolleague2.iclogin.activity.LoginActivity;
import com.velnevik.icolleague2.utils.CacheUtil;
import com.velnevik.icolleague2.utils.context.ICContext;
import com.velnevik.ui.pattern.LockCache;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/**
 * Receiving a share from another app: JQBaseShareActivity (the SEND target of the manifest) takes
 * the shared text and hands it on, to the login screen when nobody is logged in, else to the share
 * screen JQShareFromOutActivity.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class ShareFromOutTest {

    private Application app;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        CacheUtil.getInstance().init(app);
        ICContext.getInstance().setAndroidContext(app);
    }

    private Intent share() {
        Intent send = new Intent(Intent.ACTION_SEND);
        send.setType("text/plain");
        send.putExtra(Intent.EXTRA_SUBJECT, "Quarterly plan");
        send.putExtra(Intent.EXTRA_TEXT, "http://127.0.0.1/plan");
        JQBaseShareActivity activity = Robolectric.buildActivity(JQBaseShareActivity.class, send).setup().get();
        assertTrue(activity.isFinishing());
        return shadowOf(activity).getNextStartedActivity();
    }

    @Test
    public void loggedOutShareGoesToLoginWithTheText() throws Exception {
        CacheUtil.getInstance().clearToken();
        Intent next = share();
        assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(next.getBooleanExtra("jq_from_share", false));
        assertEquals(app.getPackageName() + ".action.JQSHARE_ACTION", next.getStringExtra("jq_share_action"));
        // a link shared with a subject: "subject@link"
        assertEquals("Quarterly plan@http://127.0.0.1/plan",
                new JSONObject(next.getStringExtra("filePathJson")).getString("shareContent"));
    }

    @Test
    public void loggedInShareOpensShareScreenOrAsksForTheGestureLockFirst() throws Exception {
        CacheUtil.getInstance().setToken("token-1");
        CacheUtil.getInstance().setUserId("1001");
        LockCache.saveLockUserId("1001", app);

        // the gesture lock is on by default and this user has drawn none yet: set one first
        Intent next = share();
        assertEquals(app.getPackageName() + ".action.LOCK_SET_ACTION", next.getAction());
        assertTrue(next.getBooleanExtra("jq_from_share", false));

        // lock turned off on the Mine page: straight to the share screen
        LockCache.saveOpenPattern(app, "1001", false);
        next = share();
        assertEquals(JQShareFromOutActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("Quarterly plan@http://127.0.0.1/plan",
                new JSONObject(next.getStringExtra("filePathJson")).getString("shareContent"));
    }

    @Test
    public void shareMadeLoggedOutGoesOnOnceTheLockIsSetAfterLogin() throws Exception {
        CacheUtil.getInstance().clearToken();
        Intent login = share();
        // what the login screen's goToSetPIN hands on to the lock set screen
        Intent lockSet = new Intent(app, LockSetActivity.class).putExtras(login.getExtras());
        CacheUtil.getInstance().setUserId("1001");
        LockSetActivity screen = Robolectric.buildActivity(LockSetActivity.class, lockSet).setup().get();

        screen.goHome(); // the pattern is set

        Intent next = shadowOf(screen).getNextStartedActivity();
        assertEquals(app.getPackageName() + ".action.JQSHARE_ACTION", next.getAction());
        assertEquals("Quarterly plan@http://127.0.0.1/plan",
                new JSONObject(next.getStringExtra("filePathJson")).getString("shareContent"));
    }
}
