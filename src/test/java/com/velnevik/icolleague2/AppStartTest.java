package com.velnevik.icolleague2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import org.robolectric.RuntimeEnvironment;

import com.velnevik.icolleague2.common.SplashActivity;
import com.velnevik.icolleague2.iclogin.activity.LoginActivity;
import com.velnevik.stubserver.StubServers;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.concurrent.TimeUnit;

import okhttp3.Protocol;
import okhttp3.Request;
import okhttp3.Response;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;

/**
 * The start: does the host's part and no more. Robolectric creates ICApplication from the manifest;
 * the user has granted the start permissions; the launcher activity starts; the main looper and the
 * app's timers run; each activity the app starts is followed. The stand-in servers run on the ports
 * that assets/server.xml names. The screen reached is saved as target/start-screen.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class AppStartTest {

    @Test
    public void startReachesLoginScreen() throws Exception {
        StubServers servers = StubServers.start(StubServers.HTTP_PORT);
        try {
            start();
        } finally {
            servers.stop();
        }
    }

    private void start() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(android.Manifest.permission.READ_PHONE_STATE,
                android.Manifest.permission.READ_EXTERNAL_STORAGE,
                android.Manifest.permission.WRITE_EXTERNAL_STORAGE);

        Activity current = Robolectric.buildActivity(SplashActivity.class).setup().get();
        for (int hop = 0; hop < 5; hop++) {
            ShadowLooper.idleMainLooper(5, java.util.concurrent.TimeUnit.SECONDS);
            Intent next = shadowOf(current).getNextStartedActivity();
            if (next == null) {
                break;
            }
            current = follow(app, next);
        }
        ShadowLooper.idleMainLooper(1, java.util.concurrent.TimeUnit.SECONDS);
        screenshot(current, new File("target/start-screen.png"));
        assertEquals(LoginActivity.class, current.getClass());
    }

    private static Activity follow(Application app, Intent intent) throws Exception {
        if (intent.getComponent() == null) {
            ResolveInfo info = app.getPackageManager().resolveActivity(intent, 0);
            assertNotNull("no activity for " + intent, info);
            intent.setClassName(info.activityInfo.packageName, info.activityInfo.name);
        }
        @SuppressWarnings("unchecked")
        Class<? extends Activity> cls = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
        return Robolectric.buildActivity(cls, intent).setup().get();
    }

    private static void screenshot(Activity activity, File file) throws Exception {
        View root = activity.getWindow().getDecorView().getRootView();
        int w = root.getWidth() > 0 ? root.getWidth() : 720;
        int h = root.getHeight() > 0 ? root.getHeight() : 1280;
        Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }

    private static SplashActivity splash() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(android.Manifest.permission.READ_PHONE_STATE,
                android.Manifest.permission.READ_EXTERNAL_STORAGE, android.Manifest.permission.WRITE_EXTERNAL_STORAGE);
        return Robolectric.buildActivity(SplashActivity.class).setup().get();
    }

    /** The festival picture's reply, as the network hands it to the splash: a picture shown for 3 s. */
    private static void festivalReply(SplashActivity splash) {
        splash.success("{\"code\":\"1000\",\"data\":{\"hidden\":false,\"expireTime\":3}}", new Response.Builder()
                .request(new Request.Builder().url("http://localhost/").tag("GetFestivalRequest").build())
                .protocol(Protocol.HTTP_1_1).code(200).message("OK").build());
    }

    @Test
    public void aFestivalPictureThatComesAfterTheSplashMovedOnOpensNoScreenAgain() {
        SplashActivity splash = splash();
        ShadowLooper.idleMainLooper(5, TimeUnit.SECONDS);
        assertNotNull(shadowOf(splash).getNextStartedActivity()); // the launch time passed: the login screen
        festivalReply(splash);
        ShadowLooper.idleMainLooper(10, TimeUnit.SECONDS);
        assertNull(shadowOf(splash).getNextStartedActivity());
    }

    @Test
    public void backDuringTheFestivalCountdownOpensNoScreen() {
        SplashActivity splash = splash();
        festivalReply(splash);
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        splash.onBackPressed();
        ShadowLooper.idleMainLooper(10, TimeUnit.SECONDS);
        assertNull(shadowOf(splash).getNextStartedActivity());
    }
}
