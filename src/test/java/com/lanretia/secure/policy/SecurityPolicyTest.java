package com.lanretia.secure.policy;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.telephony.TelephonyManager;

import com.lanretia.base.entity.PolicyActionType;
import com.lanretia.base.entity.PolicyCheckType;
import com.lanretia.https.util.RequestUtil;
import com.lanretia.pin.service.PINManager;
import com.lanretia.pin.service.entity.EMMLockType;
import com.lanretia.secure.policy.callback.PolicyCheckCallback;
import com.lanretia.secure.policy.entity.SecpolicyBean;
import com.lanretia.secure.policy.util.EMMPolicyDataUtil;
import com.velnevik.icolleague2.emmmine.nac.AccessCheckManager;
import com.velnevik.icolleague2.emmmine.nac.OnCheckPolicyListener;

import java.lang.reflect.Field;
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
 * The device security-policy check: a policy as the server sends it (getSecpolicyContentByDevice →
 * RequestUtil.parseData → EMMPolicyTaskManager.startCheck) runs its tasks and reports what the app
 * must do: the app-lock rules become PINManager rules the user's PIN is checked against; a changed
 * SIM card is acted on as the policy says.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class SecurityPolicyTest {

    private Application app;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        // these singletons keep the first context they get; each test has a new application
        forget(EMMPolicyTaskManager.class, "instance");
        forget(PINManager.class, "mInstance");
    }

    @After
    public void tearDown() throws Exception {
        forget(EMMPolicyTaskManager.class, "instance"); // its last check's block (a logout) must not bar the next test's apps
    }

    private static void forget(Class<?> singleton, String field) throws Exception {
        Field f = singleton.getDeclaredField(field);
        f.setAccessible(true);
        f.set(null, null);
    }

    private static SecpolicyBean policy(String pinRules) {
        String json = "{\"status\":2000,\"secpolicylist\":[{"
                + "\"secpolicyinfo\":[{\"uidsecpolicyid\":\"P1\",\"isecpolicytype\":\"903\"}],"
                + "\"mobilesecuritycheckitem\":[{\"ichkroot\":\"0\",\"isimcardchanged\":\"0\","
                + "\"ichklockscrpwd\":\"0\",\"iblackcontrol\":\"0\",\"iwhilecontrol\":\"0\","
                + "\"iwifiblackcontrol\":\"0\",\"iwifiwhitecontrol\":\"0\",\"icontrol\":\"0\"," + pinRules + "}]}]}";
        return RequestUtil.parseData(SecpolicyBean.class, json);
    }

    /** What the check reported through the callback: "action TYPE ACTION", "tip ACTION", "done". */
    private String check(SecpolicyBean bean) throws InterruptedException {
        final StringBuilder heard = new StringBuilder();
        EMMPolicyTaskManager.getInstance(app).startCheck(bean, new PolicyCheckCallback() {
            @Override
            public void action(PolicyCheckType checkType, PolicyActionType actionType, String message) {
                heard.append("action ").append(checkType).append(' ').append(actionType).append(';');
            }

            @Override
            public void actionAllTip(PolicyCheckType checkType, PolicyActionType actionType,
                                     List<HashMap<String, String>> tipList) {
                heard.append("tip ").append(actionType).append(';');
            }

            @Override
            public void checkSuccess() {
                heard.append("done");
            }
        });
        long until = System.currentTimeMillis() + 10000;
        while (!heard.toString().endsWith("done") && System.currentTimeMillis() < until) {
            Thread.sleep(20);
            ShadowLooper.idleMainLooper(); // the tasks run on their own thread and report to the main looper
        }
        return heard.toString();
    }

    @Test
    public void numberPinShorterThanThePolicyBlocksUse() throws Exception {
        PINManager pins = PINManager.getInstance(app);
        pins.saveLockType(EMMLockType.NUMBER.getValue());
        SecpolicyBean bean = policy("\"ilockcode\":\"1\",\"inumlock\":\"8\",\"icodemaxvalidnologin\":\"1\"");

        pins.savePIN("1234567"); // the default minimum would be 6: the policy says 8
        assertEquals("action " + PolicyCheckType.EMM_PIN_PWD + " " + PolicyActionType.DISABLE_USE + ";done", check(bean));
        assertNotNull(EMMPolicyTaskManager.getInstance(app).getBlockResult());

        pins.savePIN("13579024");
        assertEquals("done", check(bean));
        assertNull(EMMPolicyTaskManager.getInstance(app).getBlockResult());
    }

    @Test
    public void complexPinMissingARequiredKindOnlyWarnsUnderAWarnPolicy() throws Exception {
        PINManager pins = PINManager.getInstance(app);
        pins.saveLockType(EMMLockType.COMPLEX.getValue());
        pins.savePIN("abc12345");
        SecpolicyBean bean = policy("\"ilockcode\":\"1\",\"icomplexlockminnum\":\"8\","
                + "\"icomplexlockincludenum\":\"1\",\"icomplexlockincludealpha\":\"1\","
                + "\"icomplexlockincludespecial\":\"1\",\"icodemaxvalidwarn\":\"1\"");
        assertEquals("tip " + PolicyActionType.TIP + ";done", check(bean));

        pins.savePIN("abc1234#");
        assertEquals("done", check(bean));
    }

    @Test
    public void changedSimCardLogsOutUnderALogoutPolicy() throws Exception {
        shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        TelephonyManager phone = (TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE);
        SecpolicyBean bean = policy("\"ilockcode\":\"0\",\"isimcardchanged\":\"1\",\"isimcontrol\":\"1\"");

        shadowOf(phone).setSubscriberId("460001111111111");
        assertEquals("done", check(bean)); // the first card is remembered
        assertEquals("done", check(bean));
        shadowOf(phone).setSubscriberId("460002222222222");
        assertEquals("action " + PolicyCheckType.SIM_CHANGE + " " + PolicyActionType.LOGOUT + ";done", check(bean));
    }

    /** The app the 910 policies below forbid, installed. */
    private void installForbiddenGame() {
        PackageInfo game = new PackageInfo();
        game.packageName = "com.example.stargame";
        game.applicationInfo = new ApplicationInfo();
        game.applicationInfo.packageName = game.packageName;
        shadowOf(app.getPackageManager()).installPackage(game);
    }

    @Test
    public void aForbiddenAppStillFailsTheAccessCheckWhenAMustRunPolicyFollows() throws Exception {
        installForbiddenGame();
        EMMPolicyDataUtil.savePolicy(app, "{\"status\":2000,\"secpolicylist\":[{"
                + "\"secpolicyinfo\":[{\"uidsecpolicyid\":\"SP910\",\"isecpolicytype\":\"910\"}],\"mobileaccessappcontrol\":["
                + "{\"strpackagename\":\"com.example.stargame\",\"itype\":\"1\",\"idevicetype\":\"15\",\"imatchmodel\":\"1\"},"
                + "{\"strpackagename\":\"" + app.getPackageName() + "\",\"itype\":\"4\",\"idevicetype\":\"15\",\"imatchmodel\":\"1\"}]}]}");
        forget(AccessCheckManager.class, "runningProcesses"); // no process list; on Android O+ must-run is not enforced anyway
        final int[] code = {-1};
        AccessCheckManager check = new AccessCheckManager(app, new OnCheckPolicyListener() {
            @Override
            public void onCompleted(Context context, int result, List<String> tips) {
                code[0] = result;
            }

            @Override
            public void onError() {
            }

            @Override
            public void showToView(SecpolicyBean.MobileaccessappcontrolEntity entity) {
            }
        });
        Field list = AccessCheckManager.class.getDeclaredField("mobileaccessappcontrolList"); // as start() loads it
        list.setAccessible(true);
        list.set(check, EMMPolicyDataUtil.getPolicy(app, "910").mobileaccessappcontrol);
        check.checkAppStatus();
        assertEquals(1, code[0]); // the forbidden install fails the check (1 opens the blocking screen)
    }

    @Test
    public void accessCheckThatReportsAfterThePageIsDestroyedDoesNotCrash() throws Exception {
        installForbiddenGame();
        EMMPolicyDataUtil.savePolicy(app, "{\"status\":2000,\"secpolicylist\":[{"
                + "\"secpolicyinfo\":[{\"uidsecpolicyid\":\"SP910\",\"isecpolicytype\":\"910\"}],\"mobileaccessappcontrol\":["
                + "{\"strpackagename\":\"com.example.stargame\",\"itype\":\"1\",\"idevicetype\":\"15\",\"imatchmodel\":\"1\"}]}]}");
        com.velnevik.icolleague2.utils.CacheUtil.getInstance().init(app); // what ICApplication sets up first
        org.robolectric.android.controller.ActivityController<com.velnevik.icolleague2.emmmine.activity.EMMAccessCheckActivity> page =
                org.robolectric.Robolectric.buildActivity(com.velnevik.icolleague2.emmmine.activity.EMMAccessCheckActivity.class).setup();
        Field f = com.velnevik.icolleague2.emmmine.activity.EMMAccessCheckActivity.class.getDeclaredField("accessCheckManager");
        f.setAccessible(true);
        AccessCheckManager check = (AccessCheckManager) f.get(page.get());
        page.pause().stop().destroy(); // e.g. rotated away while its check runs
        check.start(); // the page's check reports after onDestroy: the forbidden app, then the failed result
        for (long end = System.currentTimeMillis() + 3000; System.currentTimeMillis() < end; Thread.sleep(50)) {
            ShadowLooper.idleMainLooper();
        }
        assertEquals(1, com.velnevik.icolleague2.emmmine.nac.PolicyAppCheckResult.getInstance().getForbiddenInstanlled().size());
    }
}
