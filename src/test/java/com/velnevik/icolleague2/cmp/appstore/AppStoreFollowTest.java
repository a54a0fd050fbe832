package com.velnevik.icolleague2.cmp.appstore;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.lanretia.base.util.CommandUtil;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.velnevik.bean.BannerBean;
import com.velnevik.icolleague2.cmp.appstore.activity.AllAppActivity;
import com.velnevik.icolleague2.cmp.appstore.controller.impl.ICAppStoreController;
import com.velnevik.icolleague2.cmp.appstore.service.bean.AppBean;
import com.velnevik.icolleague2.cmp.appstore.service.bean.ModuleBean;
import com.velnevik.icolleague2.cmp.appstore.service.core.AppStoreNetWork;
import com.velnevik.icolleague2.cmp.appstore.service.request.AppListRequest;
import com.velnevik.icolleague2.cmp.appstore.service.request.AttentionAppRequest;
import com.velnevik.icolleague2.cmp.appstore.service.request.CancelAttentionAppRequest;
import com.velnevik.icolleague2.cmp.appstore.service.request.GetPmdRequst;
import com.velnevik.icolleague2.cmp.appstore.service.sqlite.ICAppStoreDbUtil;
import com.velnevik.icolleague2.cmp.message.controller.impl.ICMessageController;
import com.velnevik.icolleague2.cmp.message.service.response.ThirdPartyMessageTool;
import com.velnevik.icolleague2.utils.CacheUtil;
import com.velnevik.icolleague2.utils.FileUtil;
import com.velnevik.icolleague2.utils.cmp.appstore.AppInfoVo;
import com.velnevik.icolleague2.utils.cmp.appstore.AppMsgVo;
import com.velnevik.icolleague2.utils.cmp.appstore.ModuleVo;
import com.velnevik.icolleague2.utils.initdata.InitConfig;
import com.velnevik.icolleague2.utils.context.ICContext;
import com.velnevik.icolleague2.utils.net.StubApi;
import com.velnevik.icolleague2.view.BannerHolderView;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;

/**
 * Following an app in the app store: requests go through AppStoreNetWork, whose NetWorkProcesser
 * writes the app list and each follow/unfollow into the user's app-store database, which the
 * workbench reads (queryAllConcernedModules); the All apps screen (AllAppActivity) as a user uses it.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class AppStoreFollowTest {

    private StubApi api;

    @Before
    public void setUp() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        api = new StubApi(app);
        // as ICApplication registers it: its tables go into the user's database
        ICContext.getInstance().setAppStoreController(new ICAppStoreController());
        api.login("alice", "alice123");
    }

    @After
    public void tearDown() {
        api.stop();
        ICContext.getInstance().setAppStoreController(null);
    }

    private static List<String> followedInDb() {
        List<String> ids = new ArrayList<>();
        for (ModuleVo module : ICAppStoreDbUtil.getInstance().queryAllConcernedModules()) {
            ids.add(module.getId());
        }
        java.util.Collections.sort(ids);
        return ids;
    }

    @Test
    public void followAndUnfollowReachServerAndDatabase() throws Exception {
        AppStoreNetWork net = AppStoreNetWork.getInstance();
        assertEquals("1000", StubApi.send(net, new AppListRequest()).body.getString("code"));
        assertEquals("[1]", followedInDb().toString()); // "Notes" is followed by default

        String device = CacheUtil.getInstance().getDeviceID();
        assertEquals("1000", StubApi.send(net, new AttentionAppRequest("alice", "2", device)).body.getString("code"));
        assertEquals("[1, 2]", followedInDb().toString());

        // a fresh list from the server agrees
        StubApi.send(net, new AppListRequest());
        assertEquals("[1, 2]", followedInDb().toString());

        assertEquals("1000", StubApi.send(net, new CancelAttentionAppRequest("alice", "2")).body.getString("code"));
        assertEquals("[1]", followedInDb().toString());
    }

    /** A catalogue whose module comes without a version: its app is still stored. */
    @Test
    public void catalogueModuleWithoutVersionKeepsItsApp() {
        ModuleBean module = new ModuleBean();
        module.id = "5";
        module.code = "wiki";
        module.appCode = "com.velnevik.wiki";
        module.isCont = "0";
        module.isStick = "0";
        AppBean wiki = new AppBean();
        wiki.appCode = "com.velnevik.wiki";
        wiki.name = "Wiki";
        wiki.moduleCode = "wiki";
        ICAppStoreDbUtil.getInstance().insertAppStoreInfos(null, Collections.singletonList(module), Collections.singletonList(wiki));

        AppInfoVo stored = ICAppStoreDbUtil.getInstance().queryAppInfoByCode("com.velnevik.wiki");
        assertEquals("Wiki", stored.getAppName());
    }

    @Test
    public void appMessageArrivingBesideTheImTablesIsListed() throws Exception {
        // as ICApplication registers both: the IM has a messagetbl of its own
        ICContext.getInstance().setMessageController(ICMessageController.getInstance());
        try {
            ThirdPartyMessageTool.processThirdPartyMessage("{\"type\":\"APP_MESSAGE\",\"data\":{\"appCode\":\"oa\","
                    + "\"title\":\"Leave approved\",\"messageId\":\"am-1\",\"badge\":1,\"sendTime\":1}}", "am-1", false);

            List<AppMsgVo> listed = ICContext.getInstance().getAppStoreController().queryAllAppMsg();
            assertEquals(1, listed.size());
            assertEquals("Leave approved", listed.get(0).getTitle());
        } finally {
            ICContext.getInstance().setMessageController(null);
        }
    }

    /** Opens All apps as the Apps tab's "Add app" does, once the list from the server is drawn. */
    private static AllAppActivity openAllApps() throws InterruptedException {
        ImageLoader.getInstance().init(ImageLoaderConfiguration.createDefault(RuntimeEnvironment.getApplication())); // as ICApplication does
        AllAppActivity screen = Robolectric.buildActivity(AllAppActivity.class).setup().get();
        assertTrue(until(() -> row(screen, "Scanner") != null));
        return screen;
    }

    private static boolean until(BooleanSupplier cond) throws InterruptedException {
        for (long end = System.currentTimeMillis() + 15000; System.currentTimeMillis() < end; Thread.sleep(50)) {
            ShadowLooper.idleMainLooper();
            if (cond.getAsBoolean()) {
                return true;
            }
        }
        return false;
    }

    /** The list's row that shows this app name, or null. */
    private static View row(AllAppActivity screen, String name) {
        ListView list = screen.findViewById(R.id.all_app_listview);
        for (int i = 0; i < list.getChildCount(); i++) {
            if (name.equals(text(list.getChildAt(i), R.id.item_allapp_name))) {
                return list.getChildAt(i);
            }
        }
        return null;
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    @Test
    @Config(qualifiers = "w360dp-h640dp")
    public void nativeAppIsListedDownloadedAndInstalled() throws Exception {
        AllAppActivity screen = openAllApps();
        File archive = new File("target/scanner.apk");
        assertEquals(screen.getString(R.string.appstore_label_version) + "1.0 / " + FileUtil.getFolderSize(archive.length()),
                text(row(screen, "Scanner"), R.id.tvDownloadPerSize));

        row(screen, "Scanner").findViewById(R.id.btnDownload).performClick();
        String install = screen.getString(R.string.appstore_label_install_app);
        assertTrue(until(() -> install.equals(text(row(screen, "Scanner"), R.id.btnDownload))));
        File apk = new File(FileUtil.getApkDownloadPath() + "Scanner1.0.apk");
        assertArrayEquals(Files.readAllBytes(archive.toPath()), Files.readAllBytes(apk.toPath()));

        row(screen, "Scanner").findViewById(R.id.btnDownload).performClick();
        Intent asked = shadowOf(screen).getNextStartedActivity();
        assertEquals(Intent.ACTION_INSTALL_PACKAGE, asked.getAction());
        assertTrue(asked.getData().getPath().endsWith("/Scanner1.0.apk"));
    }

    @Test
    @Config(qualifiers = "w360dp-h640dp")
    public void followStateStaysInSearchAndBackLeavesIt() throws Exception {
        AllAppActivity screen = openAllApps();
        row(screen, "Leave requests").findViewById(R.id.item_allapp_state).performClick();
        String unfollow = screen.getString(R.string.appstore_label_cancel_attention);
        assertTrue(until(() -> unfollow.equals(text(row(screen, "Leave requests"), R.id.item_allapp_state))));

        screen.findViewById(R.id.header_bar_btn_more).performClick(); // the header's Search
        View header = screen.findViewById(R.id.header_layout);
        View search = screen.findViewById(R.id.search_layout);
        assertEquals(View.GONE, header.getVisibility());
        ((EditText) screen.findViewById(R.id.search_et)).setText("Leave");
        ShadowLooper.idleMainLooper();
        ListView list = screen.findViewById(R.id.all_app_listview);
        assertEquals(1, list.getAdapter().getCount());
        assertEquals(unfollow, text(row(screen, "Leave requests"), R.id.item_allapp_state));

        search.findViewById(R.id.header_bar_tv_back).performClick(); // the search bar's Back: the whole list under the header
        ShadowLooper.idleMainLooper();
        assertEquals(View.VISIBLE, header.getVisibility());
        assertEquals(View.GONE, search.getVisibility());
        assertEquals(4, list.getAdapter().getCount());
        header.findViewById(R.id.header_bar_tv_back).performClick();
        assertTrue(screen.isFinishing());
    }

    /** A banner page that showed rotating texts and is reused for a plain news item shows that item's summary. */
    @Test
    public void reusedBannerPageShowsItsOwnSummary() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // as the EMM app store builds it: a summary split at ";" rotates every 3 s
        BannerHolderView holder = new BannerHolderView("#FFFFFF", "right-bottom", "14", "3000", ";");
        View page = holder.createView(activity);
        activity.setContentView(page);
        BannerBean rotating = new BannerBean();
        rotating.summary = "Town hall at ten;Canteen closed";
        holder.UpdateUI(activity, 0, rotating);
        BannerBean plain = new BannerBean();
        plain.summary = "New expense rules";
        holder.UpdateUI(activity, 1, plain);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(7));
        assertEquals("New expense rules", ((TextView) page.findViewById(R.id.rollview_tv)).getText().toString());
    }

    /** A command whose output is more than the pipe holds returns it all instead of hanging. */
    @Test(timeout = 10000)
    public void longCommandOutputIsReturnedWhole() {
        String out = CommandUtil.getSingleInstance().exec("yes | head -n 50000");
        assertEquals(100000, out.length());
    }

    /** The banner request names the banners held by their MD5, leading zero and all. */
    @Test
    public void bannerRequestCarriesTheWholeMd5OfTheBannersHeld() {
        InitConfig.getInstance().displayBoard.requstUrl = "http://localhost/banners/{md5}";
        try {
            CacheUtil.getInstance().setPmdMd5Data("[\"banner 13\"]");
            String url = new GetPmdRequst().getRequest().url().toString();
            assertEquals("http://localhost/banners/alice/063fac833269a1dc5836171a36cfc013", url);
        } finally {
            InitConfig.getInstance().displayBoard.requstUrl = null;
        }
    }

    /** An app's update address asked for while the EMM server refuses the request: the caller hears that it failed. */
    @Test
    public void refusedUpdateAddressRequestIsReportedAsFailed() throws Exception {
        new com.velnevik.icolleague2.emmmain.impl.EMMInitImpl().setEMMServerConfig(RuntimeEnvironment.getApplication());
        com.lanretia.base.entity.App notes = new com.lanretia.base.entity.App();
        notes.setAppcode("com.velnevik.notes");
        notes.setVersion("1.0");
        boolean[] failed = {false};
        com.lanretia.appstore.AppStoreRequest.getAppUpdateDownloadUrl(RuntimeEnvironment.getApplication(), notes,
                new com.lanretia.appstore.callback.AppDownLoadUrlRequestCallback() {
                    @Override
                    public void onFinishRequest(String downloadUrl) {
                    }

                    @Override
                    public void onRequestFail() {
                        failed[0] = true;
                    }
                });
        assertTrue(until(() -> failed[0]));
    }

    /** A third-party app's version check answered with a page that is not the server's JSON: the caller hears that it failed. */
    @Test
    public void unreadableVersionReplyIsReportedAsFailed() throws Exception {
        com.sun.net.httpserver.HttpServer gateway = com.sun.net.httpserver.HttpServer.create(new java.net.InetSocketAddress("127.0.0.1", 0), 0);
        gateway.createContext("/emm-api/appstore/getApplicationVersion.json", ex -> {
            byte[] page = "<html><body>Bad gateway</body></html>".getBytes(java.nio.charset.StandardCharsets.UTF_8);
            ex.sendResponseHeaders(200, page.length);
            ex.getResponseBody().write(page);
            ex.close();
        });
        gateway.start();
        try {
            com.lanretia.config.EMMConfig.saveConfig(RuntimeEnvironment.getApplication(), "serverip", "http://127.0.0.1:" + gateway.getAddress().getPort());
            boolean[] failed = {false};
            com.lanretia.appstore.AppStoreRequest.checkThirdPartyAppUpdate(RuntimeEnvironment.getApplication(), "com.velnevik.scanner",
                    new com.lanretia.appstore.callback.AppStoreBaseCallback<com.lanretia.appstore.response.UpdateResponse>() {
                        public void onStart() {
                        }

                        public void onSuccess(com.lanretia.appstore.response.UpdateResponse response) {
                        }

                        public void onFailure(int statusCode, String message) {
                            failed[0] = true;
                        }

                        public void onError(String error) {
                            failed[0] = true;
                        }
                    });
            assertTrue(until(() -> failed[0]));
        } finally {
            gateway.stop(0);
        }
    }
}
