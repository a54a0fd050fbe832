package com.velnevik.icolleague2.wcservice;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.app.Application;

import com.velnevik.icolleague2.utils.CacheUtil;
import com.velnevik.icolleague2.utils.net.StubApi;
import com.velnevik.icolleague2.wcservice.bean.WCMsgBean;
import com.velnevik.icolleague2.wcservice.core.ICWCNetWork;
import com.velnevik.icolleague2.wcservice.request.AddPraiseRequest;
import com.velnevik.icolleague2.wcservice.request.DeleteMsgRequest;
import com.velnevik.icolleague2.wcservice.request.GetWCMsgListRequest;
import com.velnevik.icolleague2.wcservice.request.SendWCMsgRequest;
import com.velnevik.icolleague2.wcservice.response.MsgListResponse;
import com.velnevik.icolleague2.wcservice.util.WCCacheUtil;

import java.util.List;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/**
 * The working circle against the HTTP API stand-in: a text post built as WCCreateTextActivity builds
 * it, sent through ICWCNetWork, then read back as WCMainFragment reads the feed (MsgListResponse),
 * liked and deleted; posting into a circle one is not a member of is refused.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class WorkingCircleTest {

    private StubApi api;

    @Before
    public void setUp() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        api = new StubApi(app);
        api.login("alice", "alice123");
        CacheUtil.getInstance().setChineseName("Alice Wang");
    }

    @After
    public void tearDown() {
        api.stop();
    }

    private static JSONObject post(int wcId, String wcName, String text) throws Exception {
        JSONObject body = new JSONObject();
        body.put("creator", CacheUtil.getInstance().getChineseName());
        body.put("createBy", WCCacheUtil.getInstance().getWcUserId());
        body.put("wcId", wcId);
        body.put("groupName", wcName);
        body.put("type", "text");
        body.put("content", new JSONObject());
        body.put("title", text);
        return StubApi.send(ICWCNetWork.getInstance(), new SendWCMsgRequest(body)).body;
    }

    private static List<WCMsgBean> feed(int wcId) throws Exception {
        String json = StubApi.send(ICWCNetWork.getInstance(), new GetWCMsgListRequest(wcId, "", 10)).body.toString();
        return new MsgListResponse(json).data;
    }

    @Test
    public void textPostShowsInTheFeedCanBeLikedAndDeleted() throws Exception {
        assertEquals("1000", post(1, "Engineering circle", "Release 2.1 is out").getString("code"));
        WCMsgBean msg = feed(1).get(0);
        assertEquals("Release 2.1 is out", msg.title);
        assertEquals("Alice Wang", msg.creator);
        assertEquals(1001, msg.createBy);
        assertEquals(msg.msgId, feed(-1).get(0).msgId); // the "all circles" feed has it too

        assertEquals("1000", StubApi.send(ICWCNetWork.getInstance(), new AddPraiseRequest(msg.msgId)).body.getString("code"));
        assertEquals(1, feed(1).get(0).content.likeList.size());

        assertEquals("1000", StubApi.send(ICWCNetWork.getInstance(), new DeleteMsgRequest(msg.msgId)).body.getString("code"));
        for (WCMsgBean left : feed(1)) {
            assertFalse(left.msgId == msg.msgId);
        }
    }

    @Test
    public void postingIntoACircleOneIsNotInIsRefused() throws Exception {
        assertEquals("6030", post(2, "Sales circle", "hello").getString("code"));
    }
}
