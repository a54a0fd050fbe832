package com.velnevik.icolleague2.browserplugin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.support.v4.app.FragmentActivity;
import android.webkit.WebViewClient;

import com.velnevik.icolleague2.browserplugin.entity.EMMBrowserSettings;
import com.velnevik.icolleague2.browserplugin.fragment.ICBrowserFragment;
import com.velnevik.icolleague2.utils.CacheUtil;
import com.velnevik.icolleague2.utils.context.ICContext;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowWebView;

/**
 * The plugin browser of light apps: ICBrowserFragment loads the app's page, and what the page asks
 * for through an emm-services:// link or a jqXxx: link goes through EMMJSPluginManager to a plugin,
 * whose answer is run as the page's callback.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class BrowserPluginTest {

    private static final String PAGE = "http://127.0.0.1:18080/apps/notes/index.html";

    private ICBrowserFragment browser;
    private ShadowWebView page;
    private WebViewClient client;

    @Before
    public void setUp() {
        Application app = RuntimeEnvironment.getApplication();
        CacheUtil.getInstance().init(app);
        ICContext.getInstance().setAndroidContext(app);
        CacheUtil.getInstance().setUserId("1001");
        CacheUtil.getInstance().setUserName("alice");

        EMMBrowserSettings settings = new EMMBrowserSettings();
        settings.setAppCode("com.velnevik.notes");
        settings.setUrl(PAGE);
        FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        browser = ICBrowserFragment.newInstance(settings);
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, browser).commitNow();
        page = shadowOf(browser.getWebView());
        client = page.getWebViewClient();
    }

    private boolean pageOpens(String link) {
        return client.shouldOverrideUrlLoading(browser.getWebView(), link);
    }

    @Test
    public void pageAsksForTheUserAndGetsItInItsCallback() throws Exception {
        assertEquals(PAGE, page.getLastLoadedUrl());

        assertTrue(pageOpens("emm-services://?apiname=getUserInfo&oncallback=onUser&errorcallback=onErr&invokeID=7"));
        String js = page.getLastEvaluatedJavascript();
        assertTrue(js, js.startsWith("javascript:onUser(\"7\",\""));
        String json = new org.json.JSONTokener(js.substring("javascript:onUser(\"7\",".length(), js.length() - 1)).nextValue().toString();
        JSONObject user = new JSONObject(json);
        assertEquals("1001", user.getString("userId"));
        assertEquals("alice", user.getString("loginName"));
    }

    @Test
    public void linkFormsAndLinksNoPluginTakes() throws Exception {
        // jq form (apiName:param) stores, emm-services form reads back
        assertTrue(pageOpens("jqSaveData:[\"draft\",\"half a note\"]"));
        assertTrue(pageOpens("emm-services://?apiname=jqGetData&oncallback=onData&invokeID=8&param=%5B%22draft%22%5D"));
        assertEquals("javascript:onData(\"8\",\"half a note\")", page.getLastEvaluatedJavascript());

        // an API no plugin offers: the page's error callback hears of it
        assertTrue(pageOpens("emm-services://?apiname=jqFly&oncallback=onOk&errorcallback=onErr&invokeID=9"));
        assertEquals("javascript:onErr('9','{\"msg\":\"jqFly undefine \"}')", page.getLastLoadedUrl());

        // links that would open another app or a local file are refused, not loaded
        assertTrue(pageOpens("intent://scan/#Intent;scheme=zxing;end"));
        assertTrue(pageOpens("file:///data/data/com.velnevik.icolleague2/shared_prefs/a.xml"));
        assertEquals("javascript:onErr('9','{\"msg\":\"jqFly undefine \"}')", page.getLastLoadedUrl());
        assertNull(shadowOf(browser.getActivity()).getNextStartedActivity());
    }
}
