package com.velnevik.icolleague2.cmp.mine;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.widget.EditText;
import android.widget.TextView;

import com.velnevik.icolleague2.baseutil.DialogUtil;
import com.velnevik.icolleague2.cmp.mine.activity.MineResetPwdActivity;
import com.velnevik.icolleague2.iclogin.activity.PwdSetActivity;
import com.velnevik.icolleague2.utils.CacheUtil;
import com.velnevik.icolleague2.utils.net.StubApi;

import java.util.concurrent.TimeUnit;

import org.junit.After;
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
 * Changing the password on the Mine page: MineResetPwdActivity checks the entries, posts
 * MineResetPwdRequest to upUserPwd, and closes only when the server took the change.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class ResetPasswordTest {

    private Application app;
    private StubApi api;
    private MineResetPwdActivity activity;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        api = new StubApi(app);
        api.login("alice", "alice123");
        activity = Robolectric.buildActivity(MineResetPwdActivity.class).setup().get();
    }

    @After
    public void tearDown() {
        api.stop();
    }

    private void submit(String old, String pwd, String again) {
        ShadowToast.reset();
        ((EditText) activity.findViewById(R.id.pwd_old_et)).setText(old);
        ((EditText) activity.findViewById(R.id.pwd_new_et)).setText(pwd);
        ((EditText) activity.findViewById(R.id.pwd_new2_et)).setText(again);
        // the field typed in last has the focus (Robolectric's activity keeps it apart from the views)
        shadowOf(activity).setCurrentFocus(activity.findViewById(R.id.pwd_new2_et));
        activity.findViewById(R.id.reset_pwd).performClick();
    }

    /** The toast the answer gives, once it has come back to the main thread. */
    private String answerToast() throws InterruptedException {
        for (int i = 0; i < 200 && ShadowToast.getTextOfLatestToast() == null; i++) {
            Thread.sleep(50);
            ShadowLooper.idleMainLooper(0, TimeUnit.MILLISECONDS);
        }
        return ShadowToast.getTextOfLatestToast();
    }

    @Test
    public void rightOldPasswordChangesItAndClosesThePage() throws Exception {
        submit("alice123", "n3w-Pass", "n3w-Pass");
        assertEquals("success", answerToast());
        assertTrue(activity.isFinishing());
        assertEquals("n3w-Pass", CacheUtil.getInstance().getPwd());
        api.login("alice", "n3w-Pass"); // the server now takes the new password
    }

    @Test
    public void wrongOldPasswordIsRefusedAndPageStays() throws Exception {
        submit("guess", "n3w-Pass", "n3w-Pass");
        assertEquals("old password is wrong", answerToast());
        assertFalse(activity.isFinishing());
        api.login("alice", "alice123");
    }

    @Test
    public void entriesThatCannotBeAPasswordChangeAreStoppedBeforeSending() throws Exception {
        submit("alice123", "n3w-Pass", "n3w-Pas");
        assertEquals(app.getString(R.string.mine_toast_password_different), ShadowToast.getTextOfLatestToast());
        submit("alice123", "alice123", "alice123");
        assertEquals(app.getString(R.string.mine_toast_password_), ShadowToast.getTextOfLatestToast());
        Thread.sleep(300);
        ShadowLooper.idleMainLooper(0, TimeUnit.MILLISECONDS);
        assertEquals(1, ShadowToast.shownToastCount()); // no answer from a server
        assertFalse(activity.isFinishing());
    }

    /** Forgot password: a code is sent to the phone and its button counts down from 60. */
    @Test
    public void forgotPasswordCodeButtonCountsDown() throws Exception {
        PwdSetActivity page = Robolectric.buildActivity(PwdSetActivity.class,
                new Intent(app, PwdSetActivity.class).putExtra("forgetPwd", true)).setup().get();
        TextView code = (TextView) page.findViewById(com.velnevik.icolleague2.R.id.verify_tv);
        assertEquals(app.getString(com.velnevik.icolleague2.R.string.init_label_verify_get), code.getText().toString());
        ((EditText) page.findViewById(com.velnevik.icolleague2.R.id.phone_et)).setText("13800000001");
        code.performClick();
        for (int i = 0; i < 200 && !"60".equals(code.getText().toString()); i++) {
            Thread.sleep(50);
            ShadowLooper.idleMainLooper(0, TimeUnit.MILLISECONDS);
        }
        assertEquals("60", code.getText().toString());
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        assertEquals("59", code.getText().toString());
        assertFalse(code.isEnabled());
    }

    /** Forgot password: the reset is taken, the login that follows it is refused, and the spinner goes away. */
    @Test
    public void refusedLoginAfterTheResetClosesTheSpinner() throws Exception {
        PwdSetActivity page = Robolectric.buildActivity(PwdSetActivity.class,
                new Intent(app, PwdSetActivity.class).putExtra("forgetPwd", true)).setup().get();
        ((EditText) page.findViewById(com.velnevik.icolleague2.R.id.phone_et)).setText("13800000001");
        ShadowToast.reset();
        page.findViewById(com.velnevik.icolleague2.R.id.verify_tv).performClick();
        answerToast(); // the code is sent
        ((EditText) page.findViewById(com.velnevik.icolleague2.R.id.verify_et)).setText(api.servers.store.smsCodeFor("13800000001"));
        ((EditText) page.findViewById(com.velnevik.icolleague2.R.id.pwd_et)).setText("n3w-Pass");
        ((EditText) page.findViewById(com.velnevik.icolleague2.R.id.pwd2_et)).setText("n3w-Pass");
        shadowOf(page).setCurrentFocus(page.findViewById(com.velnevik.icolleague2.R.id.pwd2_et));
        ShadowToast.reset();
        page.findViewById(com.velnevik.icolleague2.R.id.login_btn).performClick();
        assertTrue(DialogUtil.getInstance().isDialogShowing());
        for (int i = 0; i < 200 && ShadowToast.shownToastCount() == 0; i++) { // the login by phone number is refused
            Thread.sleep(50);
            ShadowLooper.idleMainLooper(0, TimeUnit.MILLISECONDS);
        }
        assertEquals(1, ShadowToast.shownToastCount());
        assertFalse(DialogUtil.getInstance().isDialogShowing());
    }
}
