package com.velnevik.icolleague2.browserplugin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.media.AudioTrack;
import android.support.v4.app.FragmentActivity;
import android.webkit.WebViewClient;

import com.sun.net.httpserver.HttpServer;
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
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAudioRecord;
import org.robolectric.shadows.ShadowAudioTrack;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowWebView;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.atomic.AtomicReference;

/**
 * The plugin browser of light apps: ICBrowserFragment loads the app's page, and what the page asks
 * for through an emm-services:// link or a jqXxx: link goes through EMMJSPluginManager to a plugin,
 * whose answer is run as the page's callback.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class, shadows = BrowserPluginTest.Speaker.class)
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

    /** A log saved before storage may be written: that call's own error callback hears of it. */
    @Test
    public void logWithoutStoragePermissionAnswersItsOwnErrorCallback() throws Exception {
        assertTrue(pageOpens("emm-services://?apiname=jqSaveLog&oncallback=onOk&errorcallback=onErr&invokeID=6&param=%7B%7D"));
        String js = page.getLastLoadedUrl();
        assertTrue(js, js.startsWith("javascript:onErr(\"6\","));
    }

    /** A number called after a date was picked, before calls are allowed: the user's answer to the prompt is taken. */
    @Test
    public void userAnswersThePhonePromptOfACall() throws Exception {
        assertTrue(pageOpens("emm-services://?apiname=jqChoiceDate&oncallback=onDate&invokeID=1"));
        assertTrue(pageOpens("emm-services://?apiname=call&invokeID=2&param=%5B%2210086%22%5D"));
        browser.onRequestPermissionsResult(1005, new String[]{Manifest.permission.CALL_PHONE}, new int[]{android.content.pm.PackageManager.PERMISSION_GRANTED});
    }

    /** A request whose server cannot be reached: the page's error callback hears of it. */
    @Test
    public void requestToAnUnreachableServerAnswersTheErrorCallback() throws Exception {
        int closed = com.velnevik.icolleague2.utils.net.StubApi.freePort(); // nothing listens there
        String param = "[{\"url\":\"http://127.0.0.1:" + closed + "/api/notes/list\",\"progress\":false},{}]";
        assertTrue(pageOpens("emm-services://?apiname=request&oncallback=onOk&errorcallback=onErr&invokeID=4&param="
                + java.net.URLEncoder.encode(param, "UTF-8")));
        String js = page.getLastLoadedUrl();
        for (long end = System.currentTimeMillis() + 10000; !js.startsWith("javascript:onErr(") && System.currentTimeMillis() < end; Thread.sleep(50)) {
            org.robolectric.shadows.ShadowLooper.idleMainLooper();
            js = page.getLastLoadedUrl();
        }
        assertTrue(js, js.startsWith("javascript:onErr(\"4\","));
    }

    /** The host's loudspeaker: counts the samples played (Robolectric's track drops short writes). */
    @Implements(AudioTrack.class)
    public static class Speaker extends ShadowAudioTrack {
        static volatile int played;
        static volatile double energy;

        @Implementation
        protected int native_write_short(short[] pcm, int offset, int size, int format, boolean blocking) {
            for (int i = offset; i < offset + size; i++) {
                energy += (double) pcm[i] * pcm[i];
            }
            played += size;
            return size;
        }
    }

    @Test
    public void voiceRecordedForOneAndAHalfSecondsPlaysBackTheSameLength() throws Exception {
        // the host's microphone: a 440 Hz tone that comes in real time from the first read, as a device's does
        final int[] heard = {0};
        final long[] t0 = {0};
        ShadowAudioRecord.setSource(new ShadowAudioRecord.AudioRecordSource() {
            @Override
            public int readInShortArray(short[] pcm, int offset, int size, boolean blocking) {
                if (t0[0] == 0) {
                    t0[0] = System.nanoTime();
                }
                long due = (System.nanoTime() - t0[0]) * 8000 / 1_000_000_000L;
                if (heard[0] + size > due) {
                    try {
                        Thread.sleep((heard[0] + size - due) / 8 + 1);
                    } catch (InterruptedException e) {
                        return 0;
                    }
                }
                for (int i = 0; i < size; i++) {
                    pcm[offset + i] = (short) (8000 * Math.sin(2 * Math.PI * 440 * (heard[0] + i) / 8000));
                }
                heard[0] += size;
                return size;
            }
        });
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO);
        assertTrue(pageOpens("emm-services://?apiname=startVoice&oncallback=onOk&invokeID=1"));
        Thread.sleep(1500);
        assertTrue(pageOpens("emm-services://?apiname=stopVoice&oncallback=onOk&invokeID=2"));
        String js = page.getLastEvaluatedJavascript();
        String path = js.substring(js.indexOf("filepath") + 13, js.indexOf(".spx") + 4).replace("\\/", "/");
        Thread.sleep(300);
        assertTrue(js, new File(path).length() > 1000);
        int recorded = heard[0];
        assertTrue("recorded " + recorded, recorded >= 8000 && recorded <= 16000);

        assertTrue(pageOpens("emm-services://?apiname=playVoice&oncallback=onOk&invokeID=3&param="
                + java.net.URLEncoder.encode("[{\"filepath\":\"" + path + "\"}]", "UTF-8")));
        for (int i = 0; i < 50 && Speaker.played < recorded; i++) {
            Thread.sleep(100);
        }
        assertEquals(recorded, Speaker.played);
        assertTrue("decoded silence", Math.sqrt(Speaker.energy / Speaker.played) > 1000);
    }

    @Test
    public void fileTheUploadPluginIsGivenReachesTheServer() throws Exception {
        File note = new File(RuntimeEnvironment.getApplication().getCacheDir(), "minutes.txt");
        try (FileOutputStream out = new FileOutputStream(note)) {
            out.write("minutes of the Monday meeting".getBytes(StandardCharsets.UTF_8));
        }
        AtomicReference<String> received = new AtomicReference<>();
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/upload", ex -> {
            ByteArrayOutputStream body = new ByteArrayOutputStream();
            try (InputStream in = ex.getRequestBody()) {
                byte[] b = new byte[4096];
                for (int n; (n = in.read(b)) > 0; ) {
                    body.write(b, 0, n);
                }
            }
            received.set(ex.getRequestMethod() + " " + body.toString("UTF-8"));
            byte[] answer = "{\"code\":\"1000\",\"fileid\":\"F1\"}".getBytes(StandardCharsets.UTF_8);
            ex.sendResponseHeaders(200, answer.length);
            ex.getResponseBody().write(answer);
            ex.close();
        });
        server.start();
        try {
            String param = "{\"file\":[\"" + note.getAbsolutePath() + "\"],\"url\":\"http://127.0.0.1:"
                    + server.getAddress().getPort() + "/upload\",\"xmas-session\":\"s1\"}";
            assertTrue(pageOpens("emm-services://?apiname=xmasFileUpload&oncallback=onUp&invokeID=5&param="
                    + java.net.URLEncoder.encode(param, "UTF-8")));
            for (int i = 0; i < 200 && received.get() == null; i++) {
                Thread.sleep(50);
                ShadowLooper.idleMainLooper();
            }
            String heard = received.get();
            assertTrue(heard, heard != null && heard.startsWith("POST ") && heard.contains("minutes of the Monday meeting"));
        } finally {
            server.stop(0);
        }
    }

    /** The page asks where the user is: location, not the camera, is asked for, and once allowed the locating runs. */
    @Test
    public void locationCallAsksForAndRunsOnTheLocationPermission() throws Exception {
        assertTrue(pageOpens("emm-services://?apiname=jqGetLocaltionInfo&oncallback=onLoc&errorcallback=onErr&invokeID=10&param=%7B%7D"));
        assertEquals(Manifest.permission.ACCESS_FINE_LOCATION, shadowOf(browser.getActivity()).getLastRequestedPermission().requestedPermissions[0]);

        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        assertTrue(pageOpens("emm-services://?apiname=jqGetLocaltionInfo&oncallback=onLoc&errorcallback=onErr&invokeID=11&param=%7B%7D"));
        ShadowLooper.idleMainLooper();
        String js = page.getLastLoadedUrl();
        assertTrue(js, js.startsWith("javascript:onErr(\"11\",") && js.contains("no location service")); // the host's location client answered
    }

    /** A picked picture uploaded where the page says, with the page's request headers (its login to that server). */
    @Test
    public void pictureUploadCarriesThePagesRequestHeaders() throws Exception {
        File photo = new File(RuntimeEnvironment.getApplication().getCacheDir(), "receipt.jpg");
        try (FileOutputStream out = new FileOutputStream(photo)) {
            out.write("receipt".getBytes(StandardCharsets.UTF_8));
        }
        AtomicReference<String> token = new AtomicReference<>();
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/upload", ex -> {
            token.set(String.valueOf(ex.getRequestHeaders().getFirst("X-Auth-Token")));
            byte[] answer = "{\"code\":\"1000\"}".getBytes(StandardCharsets.UTF_8);
            ex.sendResponseHeaders(200, answer.length);
            ex.getResponseBody().write(answer);
            ex.close();
        });
        server.start();
        try {
            String param = "{\"getPicture\":{\"sourceType\":0,\"maxNum\":1},\"fileUpload\":{\"url\":\"http://127.0.0.1:"
                    + server.getAddress().getPort() + "/upload\",\"requestHeaders\":{\"X-Auth-Token\":\"t-42\"}}}";
            assertTrue(pageOpens("emm-services://?apiname=jqImageChoiceUpload&oncallback=onUp&invokeID=12&param="
                    + java.net.URLEncoder.encode(param, "UTF-8")));
            assertEquals("t-42", uploadedWith(browser.getActivity(), photo, token));

            // the EMM browser's own picture plugin, given the same call
            android.webkit.WebView emmPage = emmNotesPage();
            token.set(null);
            assertTrue(shadowOf(emmPage).getWebViewClient().shouldOverrideUrlLoading(emmPage, "emm-services://?apiname=jqImageChoiceUpload&oncallback=onUp&invokeID=13&param="
                    + java.net.URLEncoder.encode(param, "UTF-8")));
            assertEquals("t-42", uploadedWith((android.app.Activity) emmPage.getContext(), photo, token));
        } finally {
            server.stop(0);
        }
    }

    /** The EMM browser's page of the Notes app, in a screen of its own. */
    private static android.webkit.WebView emmNotesPage() {
        com.lanretia.base.entity.App notes = new com.google.gson.Gson().fromJson(
                "{\"appcode\":\"com.velnevik.notes\",\"appname\":\"Notes\",\"downloadurl\":\"" + PAGE + "\"}", com.lanretia.base.entity.App.class);
        FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        com.velnevik.icolleague2.emm.browser.fragment.EMMBrowserFragment emm = com.velnevik.icolleague2.emm.browser.fragment.EMMBrowserFragment.newInstance(
                com.velnevik.icolleague2.emm.browser.util.EMMBrowserUtil.getEMMBrowserSettings(host, notes), notes, false, false);
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, emm).commitNow();
        return (android.webkit.WebView) emm.getView().findViewById(com.velnevik.icolleague2.R.id.webview);
    }

    /** Hands the picker's choice of the photo back to the screen; the token header the server then heard. */
    private static String uploadedWith(android.app.Activity screen, File photo, AtomicReference<String> token) throws InterruptedException {
        java.util.ArrayList<String> picked = new java.util.ArrayList<>();
        picked.add(photo.getAbsolutePath());
        shadowOf(screen).receiveResult(shadowOf(screen).getNextStartedActivity(), android.app.Activity.RESULT_OK,
                new android.content.Intent().putStringArrayListExtra("select_result", picked));
        for (int i = 0; i < 200 && token.get() == null; i++) {
            Thread.sleep(50);
            ShadowLooper.idleMainLooper();
        }
        return token.get();
    }

    /** The EMM browser's page asks for a sign-on token the server refuses with a quoted reason: its error callback hears the reason. */
    @Test
    public void refusedTokenReasonWithQuotesReachesTheErrorCallback() throws Exception {
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/emm-api/xapp/getSsoToken.json", ex -> {
            byte[] answer = "{\"status\":4003,\"msg\":\"You can't open \\\"Notes\\\"\",\"ssostatus\":false}".getBytes(StandardCharsets.UTF_8);
            ex.sendResponseHeaders(200, answer.length);
            ex.getResponseBody().write(answer);
            ex.close();
        });
        server.start();
        Application app = RuntimeEnvironment.getApplication();
        com.lanretia.config.EMMConfig.saveConfig(app, "serverip", "http://127.0.0.1:" + server.getAddress().getPort());
        com.lanretia.sandbox.crypto.CryptFacade.saveUserInfo(app, "alice", "d1", "t1"); // signed in to EMM
        try {
            android.webkit.WebView emmPage = emmNotesPage();
            assertTrue(shadowOf(emmPage).getWebViewClient().shouldOverrideUrlLoading(emmPage,
                    "emm-services://?apiname=getSSOToken&oncallback=onTok&errorcallback=onErr&invokeID=14&param=%7B%22ISAID%22%3A%22notes%22%7D"));
            String js = shadowOf(emmPage).getLastLoadedUrl();
            for (int i = 0; i < 200 && (js == null || !js.startsWith("javascript:onErr(")); i++) {
                Thread.sleep(50);
                ShadowLooper.idleMainLooper();
                js = shadowOf(emmPage).getLastLoadedUrl();
            }
            assertEquals("javascript:onErr('14',\"{\\\"msg\\\":\\\"You can't open \\\\\\\"Notes\\\\\\\"\\\"}\")", js);
        } finally {
            com.lanretia.sandbox.crypto.CryptContext.clearCryptContext();
            server.stop(0);
        }
    }
}
