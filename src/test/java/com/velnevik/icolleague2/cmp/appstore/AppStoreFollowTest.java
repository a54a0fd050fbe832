package com.velnevik.icolleague2.cmp.appstore;

import static org.junit.Assert.assertEquals;

import android.app.Application;

import com.velnevik.icolleague2.cmp.appstore.controller.impl.ICAppStoreController;
import com.velnevik.icolleague2.cmp.appstore.service.core.AppStoreNetWork;
import com.velnevik.icolleague2.cmp.appstore.service.request.AppListRequest;
import com.velnevik.icolleague2.cmp.appstore.service.request.AttentionAppRequest;
import com.velnevik.icolleague2.cmp.appstore.service.request.CancelAttentionAppRequest;
import com.velnevik.icolleague2.cmp.appstore.service.sqlite.ICAppStoreDbUtil;
import com.velnevik.icolleague2.cmp.message.controller.impl.ICMessageController;
import com.velnevik.icolleague2.cmp.message.service.response.ThirdPartyMessageTool;
import com.velnevik.icolleague2.utils.CacheUtil;
import com.velnevik.icolleague2.utils.cmp.appstore.AppMsgVo;
import com.velnevik.icolleague2.utils.cmp.appstore.ModuleVo;
import com.velnevik.icolleague2.utils.context.ICContext;
import com.velnevik.icolleague2.utils.net.StubApi;

import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/**
 * Following an app in the app store: requests go through AppStoreNetWork, whose NetWorkProcesser
 * writes the app list and each follow/unfollow into the user's app-store database, which the
 * workbench reads (queryAllConcernedModules).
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
}
