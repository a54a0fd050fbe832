package com.velnevik.icolleague2.browser;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;

import com.velnevik.icolleague2.browser.activity.WebActivity;
import com.velnevik.icolleague2.browserplugin.util.EMMBrowserUtil;
import com.velnevik.icolleague2.cmp.appstore.util.ICAppStoreUtil;
import com.velnevik.icolleague2.utils.CacheUtil;
import com.velnevik.icolleague2.utils.cmp.appstore.ModuleVo;
import com.velnevik.icolleague2.utils.context.ICContext;

import java.lang.reflect.Method;

import org.apache.cordova.CordovaWebView;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowWebView;

/**
 * An online light app opened from the app store runs in WebActivity, whose page calls the
 * plugins of res/xml/config.xml with cordova.exec(ok, fail, service, action, args); the plugin's
 * result comes back to the page as cordova.callbackFromNative(id, success, [result], false).
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class CordovaBrowserTest {

    private static final String PAGE = "http://127.0.0.1:18080/apps/notes/index.html";

    private ShadowWebView page;
    private Object bridge;

    @Before
    public void setUp() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        CacheUtil.getInstance().init(app);
        ICContext.getInstance().setAndroidContext(app);
        CacheUtil.getInstance().setUserId("1001");
        CacheUtil.getInstance().setUserName("alice");

        // the app store opens an online light app (type other than 1, 4, 5) in WebActivity
        ModuleVo vo = new ModuleVo();
        vo.setType("2");
        vo.setAppCode("com.velnevik.notes");
        vo.setName("Notes");
        vo.setInstallUrl(PAGE);
        Activity store = Robolectric.buildActivity(Activity.class).setup().get();
        ICAppStoreUtil.openApp(store, vo);
        Intent opened = shadowOf(store).getNextStartedActivity();
        assertNotNull("the app store opened no screen", opened);
        assertEquals(WebActivity.class.getName(), opened.getComponent().getClassName());

        WebActivity web = Robolectric.buildActivity(WebActivity.class, opened).setup().get();
        CordovaWebView view = findWebView(web.getWindow().getDecorView());
        page = shadowOf(view);
        assertEquals(PAGE, page.getLastLoadedUrl());
        bridge = page.getJavascriptInterface("CordovaBridge");
        assertNotNull("the page has no cordova bridge", bridge);
    }

    private static CordovaWebView findWebView(android.view.View v) {
        if (v instanceof CordovaWebView) {
            return (CordovaWebView) v;
        }
        if (v instanceof android.view.ViewGroup) {
            android.view.ViewGroup g = (android.view.ViewGroup) v;
            for (int i = 0; i < g.getChildCount(); i++) {
                CordovaWebView found = findWebView(g.getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** What the page's cordova.exec does: hands the call to the bridge; returns the script sent back. */
    private String exec(String service, String action, String callbackId, String argsJson) throws Exception {
        Method m = bridge.getClass().getMethod("exec", String.class, String.class, String.class, String.class);
        m.setAccessible(true);
        m.invoke(bridge, service, action, callbackId, argsJson);
        ShadowLooper.idleMainLooper();
        return page.getLastEvaluatedJavascript();
    }

    @Test
    public void pageSavesDataAndReadsItBackThroughDataPlugin() throws Exception {
        exec("DataPlugin", "savadata", "DataPlugin0", "[\"draft\",\"half a note\"]");
        assertEquals("half a note", CacheUtil.getInstance().getAppData("draft"));

        assertEquals("cordova.callbackFromNative(\"DataPlugin1\",true,[\"half a note\"],false);",
                exec("DataPlugin", "getdata", "DataPlugin1", "[\"draft\"]"));
    }

    @Test
    public void unknownServiceOrActionReachesThePageFailCallback() throws Exception {
        assertEquals("cordova.callbackFromNative(\"MapPlugin0\",false,[\"Class not found: MapPlugin\"],false);",
                exec("MapPlugin", "locate", "MapPlugin0", "[]"));
        assertEquals("cordova.callbackFromNative(\"PagePlugin0\",false,[\"Invalid action: fly\"],false);",
                exec("PagePlugin", "fly", "PagePlugin0", "[]"));
    }

    @Test
    public void lightAppOpenedForResultAnswersTheCallersRequestCode() {
        Activity caller = Robolectric.buildActivity(Activity.class).setup().get();
        EMMBrowserUtil.openOnlineLightApp(caller, "com.velnevik.notes", "Notes", PAGE, "", "{}", 7);
        assertEquals(7, shadowOf(caller).getNextStartedActivityForResult().requestCode);
    }
}
