package com.velnevik.icolleague2.utils.log;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.os.Environment;

import com.velnevik.icolleague2.imservice.log.IMLogContants;
import com.velnevik.icolleague2.imservice.log.IMLogLevel;
import com.velnevik.icolleague2.imservice.log.IMLogUtil;
import com.velnevik.icolleague2.imservice.util.JQIMClient;
import com.velnevik.icolleague2.utils.net.StubApi;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/**
 * Crash logs: CrashHandler (installed by ICApplication) writes an uncaught exception into the crash
 * folder and hands it on; on the next start SplashActivity has it upload the folder with
 * UploadCrashLogRequest to api/applog/upload.do, and what the server took is deleted.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class CrashLogTest {

    private StubApi api;
    private Thread.UncaughtExceptionHandler before;

    @Before
    public void setUp() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        api = new StubApi(app);
        // the log folder as ICApplication configures it
        LogUtil.getInstance().init(new LogConfig().setContext(app).setLogSwitch(LogSwitch.OPEN)
                .setLogPath(Environment.getExternalStorageDirectory() + "/" + app.getPackageName() + "/log/"));
        before = Thread.getDefaultUncaughtExceptionHandler();
    }

    @After
    public void tearDown() {
        Thread.setDefaultUncaughtExceptionHandler(before);
        api.stop();
    }

    @Test
    public void crashIsSavedHandedOnAndUploadedAfterLogin() throws Exception {
        final Throwable[] handedOn = new Throwable[1];
        Thread.setDefaultUncaughtExceptionHandler((t, e) -> handedOn[0] = e);
        CrashHandler.getInstance().init(RuntimeEnvironment.getApplication());
        IllegalStateException crash = new IllegalStateException("list adapter out of sync");
        Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), crash);
        assertSame(crash, handedOn[0]);

        File dir = new File(LogUtil.getInstance().getLogConfig().getCrashLogPath());
        File[] saved = dir.listFiles();
        assertEquals(1, saved.length);
        assertTrue(new String(Files.readAllBytes(saved[0].toPath()), StandardCharsets.UTF_8)
                .contains("IllegalStateException: list adapter out of sync"));

        api.login("alice", "alice123");
        CrashHandler.getInstance().uploadLog();
        for (int i = 0; i < 200 && dir.listFiles().length > 0; i++) {
            Thread.sleep(50);
        }
        assertEquals(0, dir.listFiles().length);
    }

    @Test
    public void imLogGoesToTheAppsLogFolderOnceTheImClientIsSetUp() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        JQIMClient.initJQIMClient(app, "127.0.0.1", "1", false, null); // as the start sets the IM client up

        IMLogUtil.log(IMLogLevel.ERROR, "JQIMLOG", "socket closed");

        File folder = new File(IMLogContants.PATH_LOG_DEBUG);
        assertTrue(folder.getPath(), folder.getPath().endsWith("Android/data/" + app.getPackageName() + "/log/debug"));
        File[] written = null;
        for (long end = System.currentTimeMillis() + 5000; (written == null || written.length == 0) && System.currentTimeMillis() < end; Thread.sleep(50)) {
            written = folder.listFiles((dir, name) -> name.startsWith("im_"));
        }
        assertEquals(1, written.length);
        assertTrue(new String(Files.readAllBytes(written[0].toPath()), StandardCharsets.UTF_8).contains("socket closed"));
    }
}
