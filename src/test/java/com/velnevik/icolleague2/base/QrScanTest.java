package com.velnevik.icolleague2.base;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;

import com.velnevik.icolleague2.browserplugin.activity.ICBrowserActivity;
import com.velnevik.icolleague2.browserplugin.entity.EMMBrowserSettings;
import com.velnevik.icolleague2.cmp.appstore.controller.impl.ICAppStoreController;
import com.velnevik.icolleague2.custom.request.CustomAuthLoginRequest;
import com.velnevik.icolleague2.utils.CacheUtil;
import com.velnevik.icolleague2.utils.context.ICContext;
import com.velnevik.icolleague2.utils.encrypt.SM4Utils;
import com.velnevik.icolleague2.utils.initdata.ConfigServerUtil;

import com.velnevik.icolleague2.utils.initdata.ParseXmlFile;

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

import java.util.concurrent.TimeUnit;

/**
 * The QR scanner: what the camera decodes (activityResult; the scanner stand-in has no camera, so
 * the test hands it the text) is sent by BaseQRCodeZxingActivity to the screen for that kind of code.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class QrScanTest {

    private Application app;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        CacheUtil.getInstance().init(app);
        ICContext.getInstance().setAndroidContext(app);
        ICContext.getInstance().setAppStoreController(new ICAppStoreController()); // as ICApplication registers it
    }

    @After
    public void tearDown() {
        ICContext.getInstance().setAppStoreController(null);
    }

    private BaseQRCodeZxingActivity scanner;

    private Intent scan(String text) {
        return scan(new Intent(app, BaseQRCodeZxingActivity.class), text);
    }

    private Intent scan(Intent open, String text) {
        scanner = Robolectric.buildActivity(BaseQRCodeZxingActivity.class, open).setup().get();
        scanner.activityResult(text);
        assertTrue(scanner.isFinishing());
        return shadowOf(scanner).getNextStartedActivity();
    }

    @Test
    public void eachKindOfCodeOpensItsScreen() {
        // a PC asks to log in
        Intent next = scan("http://127.0.0.1:18080/icolleague-web/qrcode/auth?code=pc-42");
        assertEquals(BaseAuthLoginActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("pc-42", next.getStringExtra("code"));

        // a colleague's card: the user id travels SM4-encrypted
        String data = SM4Utils.encodeSMS4toString("{\"userId\":\"1002\"}");
        next = scan("http://127.0.0.1:18080/icolleague-web/qrcode/user?data=" + data);
        assertEquals(app.getPackageName() + ".action.CONTACTS_DETAIL_ACTION", next.getAction());
        assertEquals("1002", next.getStringExtra("userid"));

        // any other web link opens in the plugin browser
        next = scan("http://127.0.0.1:18080/apps/notes/index.html");
        assertEquals(ICBrowserActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("http://127.0.0.1:18080/apps/notes/index.html",
                ((EMMBrowserSettings) next.getSerializableExtra("ic_browser_settings")).getUrl());
    }

    @Test
    public void callerThatOnlyWantsTheTextGetsItAndUnknownCodesAreRefused() {
        Intent open = new Intent(app, BaseQRCodeZxingActivity.class).putExtra("unNeedDealResult", true);
        assertNull(scan(open, "INVOICE-7788"));
        assertEquals(Activity.RESULT_OK, shadowOf(scanner).getResultCode());
        assertEquals("INVOICE-7788", shadowOf(scanner).getResultIntent().getStringExtra("result"));

        assertNull(scan("INVOICE-7788"));
        assertEquals(app.getString(R.string.base_toast_qrcode_error), ShadowToast.getTextOfLatestToast());
    }

    /** A scanned web link opens the plugin browser, which shows its header (back, title, close) and loads the page. */
    @Test
    public void scannedWebLinkOpensTheBrowser() {
        new ParseXmlFile().parseXml(app); // init-android.xml, as the start reads it
        Intent next = scan("http://127.0.0.1:18080/apps/notes/index.html");
        ICBrowserActivity browser = Robolectric.buildActivity(ICBrowserActivity.class, next).setup().get();
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS); // the title is sized between the header's sides
        assertFalse(browser.isFinishing());
        assertTrue(browser.findViewById(R.id.header_bar_root).isShown());
        android.webkit.WebView page = find(browser.getWindow().getDecorView(), android.webkit.WebView.class);
        assertEquals("http://127.0.0.1:18080/apps/notes/index.html", shadowOf(page).getLastLoadedUrl());
    }

    private static <T extends android.view.View> T find(android.view.View view, Class<T> type) {
        if (type.isInstance(view)) {
            return type.cast(view);
        }
        if (view instanceof android.view.ViewGroup) {
            for (int i = 0; i < ((android.view.ViewGroup) view).getChildCount(); i++) {
                T found = find(((android.view.ViewGroup) view).getChildAt(i), type);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    @Test
    public void customCodeSendsItsCodeAsTheAuthCode() throws Exception {
        ConfigServerUtil.getInst().init(app); // the server address, as the start reads it
        okio.Buffer body = new okio.Buffer();
        new CustomAuthLoginRequest("jqcustom://auth?code=pc-7").getRequest().body().writeTo(body);
        assertEquals("authCode=pc-7", body.readUtf8());
    }

    @Test
    public void pluginBrowserGetsNoTextZoomFromTheBridgeFlag() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        new ICAppStoreController().openWebViewPluginActivity(activity, "http://127.0.0.1:18080/apps/notes/index.html", "notes", "Notes", "4", "", "init()", true);
        EMMBrowserSettings settings = (EMMBrowserSettings) shadowOf(activity).getNextStartedActivity().getSerializableExtra("ic_browser_settings");
        assertEquals("http://127.0.0.1:18080/apps/notes/index.html", settings.getUrl());
        assertEquals(false, settings.isH5TextZoom());
    }

    /** The EMM scanner is left before the server's whitelist answers: nothing is shown on the closed scanner. */
    @Test
    public void emmScannerLeftBeforeTheWhitelistAnswersShowsNothingOnIt() throws Exception {
        com.velnevik.icolleague2.utils.net.StubApi api = new com.velnevik.icolleague2.utils.net.StubApi(app);
        try {
            new com.velnevik.icolleague2.emmmain.impl.EMMInitImpl().setEMMServerConfig(app);
            com.lanretia.sdktools.EMMClient.getInstance().init(app, new com.lanretia.base.entity.EMMSDKConfig.Builder().setLoginActivityClass(Activity.class).create());
            shadowOf(app).grantPermissions(android.Manifest.permission.CAMERA);
            org.robolectric.android.controller.ActivityController<com.velnevik.icolleague2.emmmine.activity.EMMQRCodeZbarActivity> screen =
                    Robolectric.buildActivity(com.velnevik.icolleague2.emmmine.activity.EMMQRCodeZbarActivity.class).setup();
            java.lang.reflect.Method scanned = com.velnevik.icolleague2.emmmine.activity.EMMQRCodeZbarActivity.class.getDeclaredMethod("activityResult", String.class);
            scanned.setAccessible(true);
            scanned.invoke(screen.get(), "http://127.0.0.1:18080/apps/notes/index.html"); // a whitelisted link
            java.lang.reflect.Field task = com.velnevik.icolleague2.emmmine.activity.EMMQRCodeZbarActivity.class.getDeclaredField("task");
            task.setAccessible(true);
            android.os.AsyncTask<?, ?, ?> lookup = (android.os.AsyncTask<?, ?, ?>) task.get(screen.get());
            screen.get().finish(); // the user leaves
            screen.pause().stop().destroy();
            for (long end = System.currentTimeMillis() + 10000; lookup.getStatus() != android.os.AsyncTask.Status.FINISHED && System.currentTimeMillis() < end; Thread.sleep(50)) {
                ShadowLooper.idleMainLooper();
            }
            assertEquals(android.os.AsyncTask.Status.FINISHED, lookup.getStatus());
            for (android.app.Dialog d : org.robolectric.shadows.ShadowDialog.getShownDialogs()) {
                assertFalse(d.isShowing() && ((android.content.ContextWrapper) d.getContext()).getBaseContext() == screen.get());
            }
        } finally {
            api.stop();
        }
    }
}
