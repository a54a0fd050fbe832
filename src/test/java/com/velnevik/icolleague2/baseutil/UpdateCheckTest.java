package com.velnevik.icolleague2.baseutil;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.app.job.JobScheduler;
import android.content.Context;

import com.velnevik.bean.UpdateResponseBean;
import com.velnevik.icolleague2.utils.FileUtil;
import com.velnevik.icolleague2.utils.initdata.ServerConfig;
import com.velnevik.icolleague2.utils.net.CheckUpdateRequst;
import com.velnevik.icolleague2.utils.net.StubApi;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/**
 * The app update check (Mine page, "check update"): CheckUpdateRequst posts the installed version
 * to api/xapp/update.do, ICUpdateUtil reads the answer and queues DownLoadService only when the
 * server offers a newer build. The stand-in server's latest version is 1.0 (seed.json).
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class UpdateCheckTest {

    private Application app;
    private StubApi api;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        api = new StubApi(app);
    }

    @After
    public void tearDown() {
        api.stop();
    }

    private UpdateResponseBean check(String installedVersion) throws Exception {
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).versionName = installedVersion;
        StubApi.Answer answer = StubApi.send(new CheckUpdateRequst(app));
        final List<UpdateResponseBean> heard = new ArrayList<>();
        ICUpdateUtil.dealUpdateRespose(answer.body.toString(), answer.response, new ICUpdateUtil.ICUpdateCallback() {
            @Override
            public void onUpdate(UpdateResponseBean responseBean) {
                heard.add(responseBean);
            }
        });
        assertEquals(1, heard.size());
        return heard.get(0);
    }

    private JobScheduler jobs() {
        return (JobScheduler) app.getSystemService(Context.JOB_SCHEDULER_SERVICE);
    }

    @Test
    public void olderInstallIsOfferedTheNewBuildAndDownloadIsQueued() throws Exception {
        UpdateResponseBean offer = check("0.9");
        assertTrue(offer.data.updatable);
        assertEquals("1.0", offer.data.appVersion);
        android.app.job.JobInfo download = jobs().getPendingJob(DownLoadService.JOB_ID);
        assertNotNull(download);
        // what the system checks before it runs the job: a declared service it may bind
        assertEquals(android.Manifest.permission.BIND_JOB_SERVICE,
                app.getPackageManager().getServiceInfo(download.getService(), 0).permission);
    }

    @Test
    public void sameVersionIsNotOffered() throws Exception {
        UpdateResponseBean offer = check("1.0");
        assertFalse(offer.data.updatable);
        assertNull(jobs().getPendingJob(DownLoadService.JOB_ID));
    }

    /** About shows the installed build's version, the one the update check compares. */
    @Test
    public void aboutShowsTheInstalledVersion() {
        android.app.Activity about = org.robolectric.Robolectric.buildActivity(
                com.velnevik.icolleague2.cmp.mine.activity.MineAboutActivity.class).setup().get();
        String shown = ((android.widget.TextView) about.findViewById(com.velnevik.icolleague2.R.id.about_version)).getText().toString();
        assertTrue(shown, shown.endsWith("1.0"));
    }

    @Test
    public void acceptedUpdateDownloadsOnAFreshInstallAndAsksToInstall() throws Exception {
        UpdateResponseBean offer = check("0.9");
        FileUtil.deleteFile(new File(FileUtil.DIRPATH_FILE).getParent()); // a fresh install: no app folder yet
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();

        Robolectric.setupService(DownLoadService.class).notifyUpdate(activity, offer); // the offer the queued job shows
        tap(org.robolectric.shadows.ShadowDialog.getLatestDialog().getWindow().getDecorView(),
                app.getString(com.velnevik.icolleague2.R.string.update));

        Intent install = null;
        for (long end = System.currentTimeMillis() + 10000; install == null && System.currentTimeMillis() < end; Thread.sleep(50)) {
            org.robolectric.shadows.ShadowLooper.idleMainLooper();
            install = shadowOf(app).getNextStartedActivity();
        }
        assertNotNull("no install intent", install);
        assertEquals(Intent.ACTION_INSTALL_PACKAGE, install.getAction());
        // the stand-in's client archive, whole
        assertEquals(new File("target/resources.ap_").length(), new File(FileUtil.DIRPATH_FILE, "newApp_1.0.apk").length());
    }

    /** An apk the server does not have (404): the download ends in an error, not in an apk path to install. */
    @Test
    public void apkTheServerLacksIsNotHandedOnAsDownloaded() {
        String path = new DownLoadApkTask(app, null).doInBackground(
                "http://127.0.0.1:" + ServerConfig.getInstance().httpPort + "/apps/com.velnevik.gone.apk", FileUtil.DIRPATH_FILE, "newApp_0.8");
        assertNull(path);
    }

    /** Check for updates when up to date: Close shuts "You have the latest version" on Me, Settings and the EMM Me page. */
    @Test
    public void closeShutsTheNoUpdateDialog() throws Exception {
        UpdateResponseBean upToDate = check("1.0");
        com.nostra13.universalimageloader.core.ImageLoader.getInstance().init(
                com.nostra13.universalimageloader.core.ImageLoaderConfiguration.createDefault(app)); // as ICApplication does
        com.velnevik.icolleague2.utils.initdata.InitConfig.getInstance().mineList = null; // an EMM-mode test may have left its rows: read them afresh
        android.support.v4.app.FragmentActivity host = Robolectric.buildActivity(android.support.v4.app.FragmentActivity.class).setup().get();
        com.velnevik.icolleague2.cmp.mine.fragment.ICMineFragment mine = new com.velnevik.icolleague2.cmp.mine.fragment.ICMineFragment();
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, mine).commitNow();
        android.view.ViewGroup rows = (android.view.ViewGroup) mine.getView().findViewById(com.velnevik.icolleague2.R.id.mine_content_layout);
        for (int i = 0; i < rows.getChildCount(); i++) {
            if ("clickaction_checkUpdateAction".equals(rows.getChildAt(i).getTag())) {
                rows.getChildAt(i).performClick(); // the Me page's own row: a manual check
            }
        }
        closes();
        // Settings' check (its row is not in init-android.xml's system settings) and the EMM Me page's manual-check answer
        invoke(Robolectric.buildActivity(com.velnevik.icolleague2.cmp.mine.activity.MineSysSettingActivity.class).setup().get(),
                "refreshVersionView", new Class<?>[] {UpdateResponseBean.class}, upToDate);
        closes();
        com.velnevik.icolleague2.emmmine.fragment.MineEMMFragment emmMine = new com.velnevik.icolleague2.emmmine.fragment.MineEMMFragment();
        host.getSupportFragmentManager().beginTransaction().replace(android.R.id.content, emmMine).commitNow();
        invoke(emmMine, "refreshVersionView", new Class<?>[] {int.class, Object.class}, 100, upToDate);
        closes();
    }

    private static void invoke(Object screen, String method, Class<?>[] types, Object... args) throws Exception {
        java.lang.reflect.Method m = screen.getClass().getDeclaredMethod(method, types);
        m.setAccessible(true);
        m.invoke(screen, args);
    }

    /** Waits for the no-update dialog, taps its Close and checks that it has closed. */
    private void closes() throws Exception {
        android.app.Dialog shown = null;
        for (long end = System.currentTimeMillis() + 10000; shown == null && System.currentTimeMillis() < end; Thread.sleep(50)) {
            org.robolectric.shadows.ShadowLooper.idleMainLooper();
            android.app.Dialog d = org.robolectric.shadows.ShadowDialog.getLatestDialog();
            shown = d != null && d.isShowing() ? d : null;
        }
        assertNotNull("no dialog", shown);
        android.view.View root = shown.getWindow().getDecorView();
        assertEquals(app.getString(com.velnevik.icolleague2.R.string.base_label_no_update),
                ((android.widget.TextView) root.findViewById(com.velnevik.icolleague2.R.id.dialogTitle)).getText().toString());
        tap(root, app.getString(com.velnevik.icolleague2.R.string.base_label_close));
        assertFalse(shown.isShowing());
    }

    /** Taps the shown control that reads text, as the user does. */
    private static void tap(android.view.View v, String text) {
        assertTrue("no " + text, tapped(v, text));
    }

    private static boolean tapped(android.view.View v, String text) {
        if (!v.isShown()) {
            return false;
        }
        if (v instanceof android.widget.TextView && text.contentEquals(((android.widget.TextView) v).getText())) {
            return v.performClick();
        }
        if (v instanceof android.view.ViewGroup) {
            for (int i = 0; i < ((android.view.ViewGroup) v).getChildCount(); i++) {
                if (tapped(((android.view.ViewGroup) v).getChildAt(i), text)) {
                    return true;
                }
            }
        }
        return false;
    }

    /** The EMM client's update check through the app's UI action: the caller hears that the server has a newer client. */
    @Test
    public void emmUpdateCheckTellsItsCallerOfTheNewerClient() throws Exception {
        new com.velnevik.icolleague2.emmmain.impl.EMMInitImpl().setEMMServerConfig(app);
        com.lanretia.sdktools.EMMClient.getInstance().init(app, new com.lanretia.base.entity.EMMSDKConfig.Builder()
                .setLoginActivityClass(Activity.class).setEMMUIAction(new com.velnevik.icolleague2.emmmain.impl.EMMUIActionImpl()).create());
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).versionName = "0.9";
        final String[] heard = new String[1];
        com.lanretia.base.util.EMMInitSettingUtil.getInstance().getInitSettings().getIEMMUIAction().checkEMMUpdate(app, new com.lanretia.base.listener.UpdateCallback() {
            public void onStart() {
            }

            public void onSuccess(boolean isUpdate, com.lanretia.base.entity.EMMInfo info) {
                heard[0] = isUpdate + " " + info.getVersion();
            }

            public void onFailure(int statusCode, String error) {
                heard[0] = "failure " + statusCode;
            }

            public void onError(String error) {
                heard[0] = "error " + error;
            }
        });
        for (long end = System.currentTimeMillis() + 10000; heard[0] == null && System.currentTimeMillis() < end; Thread.sleep(50)) {
            org.robolectric.shadows.ShadowLooper.idleMainLooper();
        }
        assertEquals("true 1.0", heard[0]);
    }
}
