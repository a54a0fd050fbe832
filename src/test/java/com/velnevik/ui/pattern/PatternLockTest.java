package com.velnevik.ui.pattern;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.velnevik.icolleague2.cmp.mine.activity.MinePinManaActivity;
import com.velnevik.icolleague2.iclogin.activity.LockSetActivity;
import com.velnevik.icolleague2.iclogin.activity.LockVerifyActivity;
import com.velnevik.icolleague2.iclogin.activity.LoginActivity;
import com.velnevik.icolleague2.utils.CacheUtil;
import com.velnevik.icolleague2.utils.JQEncrypt;
import com.velnevik.icolleague2.utils.context.ICContext;
import com.velnevik.icolleague2.utils.initdata.ConfigServerUtil;
import com.velnevik.icolleague2.utils.log.LogConfig;
import com.velnevik.icolleague2.utils.log.LogSwitch;
import com.velnevik.icolleague2.utils.log.LogUtil;
import com.velnevik.icolleague2.utils.net.StubApi;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

/**
 * The gesture lock: a pattern drawn twice on the set screen (LockSetActivity, LockPINSetFragment,
 * PatternLockView) is kept encrypted by LockCache for the user; the unlock screen (LockVerifyActivity with its LockPINVerifyFragment) opens the app on the
 * right pattern, and after three misses resets the lock and sends the user to log in again.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class PatternLockTest {

    private static final String USER = "1001";

    private Application app;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        CacheUtil.getInstance().init(app); // what ICApplication sets up first
        ICContext.getInstance().setAndroidContext(app);
        LogUtil.getInstance().init(new LogConfig().setContext(app).setLogSwitch(LogSwitch.CLOSE));
        ConfigServerUtil.getInst().init(app);
    }

    /**
     * Lets the screen lay out and draws the view once, which places the nine points for the size it
     * has then; returns that size (the side of the square the points fill).
     */
    private static float show(View view) {
        ShadowLooper.idleMainLooper();
        view.draw(new Canvas(Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888)));
        return Math.min(view.getWidth(), view.getHeight());
    }

    /** Touches points 1..9 (row by row) in order, as a finger would. */
    private static void draw(View view, float s, int... points) {
        float[] at = {s / 8, s / 2, s - s / 8};
        long t = SystemClock.uptimeMillis();
        for (int i = 0; i < points.length; i++) {
            int action = i == 0 ? MotionEvent.ACTION_DOWN : MotionEvent.ACTION_MOVE;
            float x = at[(points[i] - 1) % 3];
            float y = at[(points[i] - 1) / 3];
            view.dispatchTouchEvent(MotionEvent.obtain(t, t + i, action, x, y, 0));
            if (i == points.length - 1) {
                view.dispatchTouchEvent(MotionEvent.obtain(t, t + i + 1, MotionEvent.ACTION_UP, x, y, 0));
            }
        }
    }

    @Test
    public void patternDrawnTwiceOnTheSetScreenBecomesTheUsersLock() throws Exception {
        CacheUtil.getInstance().setUserId(USER);
        ActivityController<LockSetActivity> screen = Robolectric.buildActivity(LockSetActivity.class).setup();
        ShadowLooper.idleMainLooper();
        View lock = screen.get().findViewById(com.velnevik.icolleague2.loginBase.R.id.setting_set_pin_plv_pattern_lock);
        float side = show(lock);

        draw(lock, side, 1, 2, 3); // shorter than the 4 points a pattern needs
        assertEquals(app.getString(R.string.lock_toast_ic_password_too_short, 4), ShadowToast.getTextOfLatestToast());
        for (int time = 0; time < 2; time++) { // drawn, then confirmed
            awaitTouchable(lock);
            draw(lock, side, 1, 2, 3, 6);
        }

        assertTrue(PatternLockView.hasLockRecord(app, USER));
        assertEquals("1,2,3,6", LockCache.getPassword(app, USER));
        assertFalse(app.getSharedPreferences("jq_lock_cache.jq", 0).getAll().toString().contains("1,2,3,6"));
        assertEquals(USER, LockCache.getLockUserId(app));
        assertEquals(app.getPackageName() + ".action.MAIN_ACTION", shadowOf(screen.get()).getNextStartedActivity().getAction());
    }

    /** The unlock screen as the app opens it, with the user's pattern set; returns its pattern view. */
    private View openUnlockScreen(ActivityController<LockVerifyActivity> screen) {
        CacheUtil.getInstance().setUserId(USER);
        LockCache.saveLockUserId(USER, app);
        LockCache.savePassword(app, USER, "1,2,3,6");
        screen.setup();
        ShadowLooper.idleMainLooper();
        return screen.get().findViewById(com.velnevik.icolleague2.loginBase.R.id.setting_check_pin_plv_pattern_lock);
    }

    @Test
    public void rightPatternOpensTheApp() throws Exception {
        ActivityController<LockVerifyActivity> screen = Robolectric.buildActivity(LockVerifyActivity.class);
        View lock = openUnlockScreen(screen);
        float side = show(lock);
        awaitTouchable(lock);
        draw(lock, side, 1, 2, 3, 6);
        Intent next = shadowOf(screen.get()).getNextStartedActivity();
        assertEquals(app.getPackageName() + ".action.MAIN_ACTION", next.getAction());
        assertTrue(screen.get().isFinishing());
        assertTrue(PatternLockView.hasLockRecord(app, USER));
    }

    @Test
    public void threeMissesResetTheLockAndSendToLogin() throws Exception {
        ActivityController<LockVerifyActivity> screen = Robolectric.buildActivity(LockVerifyActivity.class);
        View lock = openUnlockScreen(screen);
        TextView prompt = screen.get().findViewById(com.velnevik.icolleague2.loginBase.R.id.prompt_tv);
        float side = show(lock);

        for (int miss = 1; miss <= 3; miss++) {
            awaitTouchable(lock);
            draw(lock, side, 1, 2, 5, 4); // top rows: the prompt shown after a miss shrinks the view
            if (miss < 3) {
                assertEquals(app.getString(com.velnevik.icolleague2.loginBase.R.string.loginBase_label_ic_chance_count, 3 - miss), prompt.getText().toString());
                assertNull(shadowOf(screen.get()).getNextStartedActivity());
            }
        }
        Intent next = shadowOf(screen.get()).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());
        assertFalse(PatternLockView.hasLockRecord(app, USER));
    }

    /** Switching the lock off on the Mine page asks for the pattern; backing out of that keeps the lock on. */
    @Test
    public void switchingTheLockOffKeepsItOnUntilThePatternIsProved() {
        CacheUtil.getInstance().setUserId(USER);
        LockCache.saveLockUserId(USER, app);
        LockCache.savePassword(app, USER, "1,2,3,6");
        ActivityController<MinePinManaActivity> page = Robolectric.buildActivity(MinePinManaActivity.class).setup();
        page.get().findViewById(com.velnevik.icolleague2.cmp.mine.R.id.pin_mana_toggle).performClick();
        assertEquals(app.getPackageName() + ".action.LOCK_VERIFY_ACTION", shadowOf(page.get()).getNextStartedActivity().getAction());
        page.pause().stop(); // the unlock screen covers the page; the user leaves it without drawing
        page.restart().resume();
        assertTrue(LockCache.getOpenPattern(app, USER));
        assertTrue(PatternLockView.hasLockRecord(app, USER));
    }

    /** After a miss the view ignores touches until its clear timer has run. */
    private static void awaitTouchable(View view) throws InterruptedException {
        long until = System.currentTimeMillis() + 5000;
        while (System.currentTimeMillis() < until) {
            long t = SystemClock.uptimeMillis();
            // a touch between the points: accepted only once the view is enabled again
            if (view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 1, 1, 0))) {
                view.dispatchTouchEvent(MotionEvent.obtain(t, t + 1, MotionEvent.ACTION_UP, 1, 1, 0));
                return;
            }
            Thread.sleep(50);
            ShadowLooper.idleMainLooper();
        }
        throw new AssertionError("pattern view stayed disabled");
    }

    @Test
    public void resetClearsPasswordAndPatternRecord() {
        LockDBHelper.setPattern(app, USER, "1,2,3,6", true);
        LockDBHelper.setPattern(app, USER, "1,2,3,6", false); // existing record: only is_open changes
        assertFalse(LockDBHelper.isOpenPattern(app, USER));
        assertEquals("1,2,3,6", LockDBHelper.queryPattern(app, USER));
        LockCache.savePassword(app, USER, "1,2,3,6");

        LockCache.resetPassWord(app, USER);
        assertFalse(PatternLockView.hasLockRecord(app, USER));
        assertEquals("", LockDBHelper.queryPattern(app, USER));
    }

    @Test
    public void loginPasswordLockUnlocksWithThePasswordAndDynamicLockSetScreenOpens() throws Exception {
        StubApi api = new StubApi(app);
        try {
            api.login("alice", "alice123");
            // the latest build is installed: the unlock's update check queues no download job in this test
            shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).versionName = "1.0";
            LockCache.setLockPwdType(app, "2"); // dynamic password: its set screen shows its fragment
            assertFalse(Robolectric.buildActivity(LockSetActivity.class).setup().get().isFinishing());

            // the login-password lock as the login screen sets it (type "4")
            LockCache.setLockPwdType(app, "4");
            LockCache.saveLockUserId("1001", app);
            LockCache.savePassword(app, "1001", JQEncrypt.encrypt("alice123"));
            LockVerifyActivity screen = Robolectric.buildActivity(LockVerifyActivity.class).setup().get();
            ((EditText) screen.findViewById(com.velnevik.icolleague2.iclogin.R.id.dynameic_user_pwd_et)).setText("alice123");
            screen.findViewById(com.velnevik.icolleague2.iclogin.R.id.pin_dynamicpwd_confirm_tv).performClick();

            for (long end = System.currentTimeMillis() + 10000; !screen.isFinishing() && System.currentTimeMillis() < end; Thread.sleep(50)) {
                ShadowLooper.idleMainLooper();
            }
            assertTrue("still locked", screen.isFinishing());
        } finally {
            api.stop();
        }
    }

    /** After a miss the delayed clear runs on the UI thread, which draws and takes touches from the same points. */
    @Test
    public void missIsClearedOnTheUiThread() throws Exception {
        ActivityController<LockVerifyActivity> screen = Robolectric.buildActivity(LockVerifyActivity.class);
        View lock = openUnlockScreen(screen);
        draw(lock, show(lock), 1, 2, 5, 4);
        Thread.sleep(1500); // past the clear's delay; the UI thread has not run meanwhile
        long t = SystemClock.uptimeMillis();
        assertFalse("cleared off the UI thread", lock.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 1, 1, 0)));
        awaitTouchable(lock);
    }

    /** A view made in code, not from a layout, loads its point images too and draws. */
    @Test
    public void viewMadeInCodeDraws() {
        PatternLockView lock = new PatternLockView(app);
        lock.layout(0, 0, 300, 300);
        show(lock);
    }
}
