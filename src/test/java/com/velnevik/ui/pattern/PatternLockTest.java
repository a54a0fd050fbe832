package com.velnevik.ui.pattern;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.SystemClock;
import android.support.v4.app.FragmentActivity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.velnevik.icolleague2.loginBase.LockCallback;
import com.velnevik.icolleague2.loginBase.fragment.LockPINVerifyFragment;
import com.velnevik.icolleague2.utils.CacheUtil;

import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

/**
 * The gesture lock: a pattern drawn on PatternLockView is kept (encrypted) by LockCache for the
 * user; the unlock screen's fragment (LockPINVerifyFragment) hands each drawing to the screen, which
 * compares it with LockCache as LockVerifyActivity does; three misses reset the lock.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class PatternLockTest {

    private static final String USER = "1001";

    private Application app;
    private FragmentActivity activity;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        CacheUtil.getInstance().init(app);
        activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
    }

    /**
     * Lays the view out and draws it once, which places the nine points for the size it has then;
     * returns that size (the side of the square the points fill).
     */
    private static float show(View view, int w, int h) {
        ShadowLooper.idleMainLooper(); // a view in a window gets its size from the layout pass
        if (view.getWidth() == 0) {
            view.measure(View.MeasureSpec.makeMeasureSpec(w, View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(h, View.MeasureSpec.EXACTLY));
            view.layout(0, 0, w, h);
        }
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
    public void drawnPatternIsKeptForTheUserAndVerified() {
        final List<String> drawn = new ArrayList<>();
        final PatternLockView view = new PatternLockView(activity, null);
        view.setOnCompleteListener(new PatternLockView.OnDrawActionListener() {
            @Override
            public void onStart() {
            }

            @Override
            public void onComplete(String password) {
                drawn.add(password);
                view.clearPassword(0);
            }
        });
        float side = show(view, 300, 300);

        draw(view, side, 1, 2, 3); // shorter than the 4 points a pattern needs
        assertTrue(drawn.isEmpty());
        assertEquals(app.getString(R.string.lock_toast_ic_password_too_short, 4), ShadowToast.getTextOfLatestToast());

        draw(view, side, 1, 2, 3, 6);
        assertEquals("1,2,3,6", drawn.get(0));
        LockCache.saveLockUserId(USER, app);
        LockCache.savePassword(app, USER, drawn.get(0)); // as LockSetActivity.setPin keeps it
        assertFalse(app.getSharedPreferences("jq_lock_cache.jq", 0).getAll().toString().contains("1,2,3,6"));

        assertTrue(PatternLockView.hasLockRecord(app, USER));
        assertTrue(view.verifyPassword(USER, "1,2,3,6"));
        draw(view, side, 1, 4, 7, 8);
        assertFalse(view.verifyPassword(USER, drawn.get(1)));
        assertFalse(view.verifyPassword("1002", "1,2,3,6"));
    }

    @Test
    public void threeMissesOnTheUnlockScreenResetTheLock() throws Exception {
        CacheUtil.getInstance().setUserId(USER);
        LockCache.saveLockUserId(USER, app);
        LockCache.savePassword(app, USER, "1,2,3,6");
        final LockPINVerifyFragment fragment = new LockPINVerifyFragment();
        final List<String> events = new ArrayList<>();
        fragment.setCallBack(new LockCallback() {
            @Override
            public void verifyPin(String pin) { // LockVerifyActivity's check
                if (pin.equals(LockCache.getPassword(app, CacheUtil.getInstance().getUserId()))) {
                    events.add("unlocked");
                } else {
                    fragment.verifyFail(true);
                }
            }

            @Override
            public void verifyFailAndLoginAgain() {
                events.add("login again");
            }

            @Override
            public void changeLockType(String type) {
            }

            @Override
            public void setPin(String first, String second) {
            }

            @Override
            public void forgetPwd() {
            }
        });
        activity.getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commitNow();
        View lock = fragment.getView().findViewById(com.velnevik.icolleague2.loginBase.R.id.setting_check_pin_plv_pattern_lock);
        TextView prompt = fragment.getView().findViewById(com.velnevik.icolleague2.loginBase.R.id.prompt_tv);
        float side = show(lock, 0, 0);

        for (int miss = 1; miss <= 3; miss++) {
            awaitTouchable(lock);
            draw(lock, side, 1, 2, 5, 4); // top rows: the prompt shown after a miss shrinks the view
            if (miss < 3) {
                assertTrue(prompt.getText().toString().endsWith(String.valueOf(3 - miss)));
            }
        }
        assertEquals("[login again]", events.toString());
        assertFalse(PatternLockView.hasLockRecord(app, USER));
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
}
