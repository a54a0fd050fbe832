package com.velnevik.icolleague2.wcservice;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.support.v4.content.LocalBroadcastManager;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.ProgressBar;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.velnevik.icolleague2.utils.CacheUtil;
import com.velnevik.icolleague2.utils.Constants;
import com.velnevik.icolleague2.utils.net.StubApi;
import com.velnevik.icolleague2.wc.activity.WCCreateTextActivity;
import com.velnevik.icolleague2.wc.activity.WCCreateTopicActivity;
import com.velnevik.icolleague2.wc.activity.WCMoreListActivity;
import com.velnevik.icolleague2.wc.activity.WCMsgListByTopicActivity;
import com.velnevik.icolleague2.wc.adapter.WCDetailActiveAdapter;
import com.velnevik.icolleague2.wc.fragment.WCMoreListMineFragment;
import com.velnevik.icolleague2.wcservice.bean.WCMsgActiveItemBean;
import com.velnevik.icolleague2.wcservice.bean.TopicBean;
import com.velnevik.icolleague2.wcservice.bean.WCMsgBean;
import com.velnevik.icolleague2.wcservice.bean.WCMsgCommentBean;
import com.velnevik.icolleague2.wcservice.core.ICWCNetWork;
import com.velnevik.icolleague2.wcservice.request.AddPraiseRequest;
import com.velnevik.icolleague2.wcservice.request.DeleteMsgRequest;
import com.velnevik.icolleague2.wcservice.request.GetMyWCRequest;
import com.velnevik.icolleague2.wcservice.request.GetWCMsgListRequest;
import com.velnevik.icolleague2.wcservice.request.SendWCMsgRequest;
import com.velnevik.icolleague2.wcservice.response.MsgListResponse;
import com.velnevik.icolleague2.wcservice.util.WCCacheUtil;

import java.util.Collections;
import java.util.List;

import okhttp3.Protocol;
import okhttp3.Response;

import org.json.JSONObject;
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

    /** A Chinese post written on the text screen reaches the feed as it was typed. */
    @Test
    public void chineseTextPostedFromTheTextScreenIsKept() throws Exception {
        CacheUtil.getInstance().setValueByKey("wcId", "1");
        CacheUtil.getInstance().setValueByKey("wcName", "Engineering circle");
        WCCreateTextActivity screen = Robolectric.buildActivity(WCCreateTextActivity.class).setup().get();
        String text = "本周五下午三点在三楼会议室开项目周会，请大家准时参加。";
        ((EditText) screen.findViewById(com.velnevik.icolleague2.wc.R.id.wc_send_msg_sendcontent_edit)).setText(text);
        screen.findViewById(com.velnevik.icolleague2.wc.R.id.header_bar_tv_more).performClick();
        for (int i = 0; i < 100 && !screen.isFinishing(); i++) { // the screen closes once the app has the server's answer
            ShadowLooper.idleMainLooper();
            Thread.sleep(100);
        }
        assertEquals(text, feed(1).get(0).title);
    }

    /** Offline, the topic screen opens with its list and takes what is typed into its search box. */
    @Test
    public void topicScreenOpenedOfflineTakesTyping() {
        shadowOf((ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        WCCreateTopicActivity screen = Robolectric.buildActivity(WCCreateTopicActivity.class).setup().get();
        ((EditText) screen.findViewById(com.velnevik.icolleague2.wc.R.id.search_et)).setText("周会");
        assertNotNull(((PullToRefreshListView) screen.findViewById(com.velnevik.icolleague2.wc.R.id.wc_create_topic_lv)).getRefreshableView().getAdapter());
    }

    @Test
    public void postingIntoACircleOneIsNotInIsRefused() throws Exception {
        assertEquals("6030", post(2, "Sales circle", "hello").getString("code"));
    }

    /** A vote row's bar shows its count against the vote's total, also when the total is above 100. */
    @Test
    public void voteBarShowsItsCountAgainstTheTotal() {
        Application app = RuntimeEnvironment.getApplication();
        WCDetailActiveAdapter adapter = new WCDetailActiveAdapter(app, Collections.singletonList(new WCMsgActiveItemBean(1, "Friday", 150, false)));
        adapter.setTotal(200);
        ProgressBar bar = adapter.getView(0, null, new FrameLayout(app)).findViewById(com.velnevik.icolleague2.wc.R.id.wc_vote_progress_pb2);
        assertEquals(200, bar.getMax());
        assertEquals(150, bar.getProgress());
    }

    /** "My circles" empties when a refresh answers success with no circles. */
    @Test
    public void myCirclesListEmptiesWhenTheServerSendsNone() throws Exception {
        WCMoreListActivity screen = Robolectric.buildActivity(WCMoreListActivity.class).setup().get();
        WCMoreListMineFragment mine = null;
        for (android.support.v4.app.Fragment f : screen.getSupportFragmentManager().getFragments()) {
            if (f instanceof WCMoreListMineFragment) {
                mine = (WCMoreListMineFragment) f;
            }
        }
        ListView list = mine.getView().findViewById(com.velnevik.icolleague2.wc.R.id.wc_more_list_all_lv);
        for (int i = 0; i < 100 && list.getCount() == 0; i++) { // the circles alice is in
            ShadowLooper.idleMainLooper();
            Thread.sleep(100);
        }
        assertEquals(2, list.getCount());
        Response answer = new Response.Builder().request(new GetMyWCRequest().getRequest())
                .protocol(Protocol.HTTP_1_1).code(200).message("OK").build();
        mine.success("{\"code\":\"1000\",\"message\":\"success\"}", answer);
        ShadowLooper.idleMainLooper();
        assertEquals(0, list.getCount());
    }

    /** A comment on a post that a topic's list does not hold leaves the posts of that list as they were. */
    @Test
    public void aCommentOnAPostOutsideATopicLeavesTheTopicListAlone() throws Exception {
        long lunch = post(1, "Engineering circle", "Lunch on Friday").getLong("id"); // in no topic
        JSONObject tagged = new JSONObject("{\"wcId\":1,\"groupName\":\"Engineering circle\",\"type\":\"text\","
                + "\"title\":\"Release 2.2\",\"content\":{\"topicList\":[{\"topicId\":1,\"topicName\":\"Release\"}]}}");
        assertEquals("1000", StubApi.send(ICWCNetWork.getInstance(), new SendWCMsgRequest(tagged)).body.getString("code"));
        ImageLoader.getInstance().init(ImageLoaderConfiguration.createDefault(RuntimeEnvironment.getApplication())); // as ICApplication does
        TopicBean release = new TopicBean();
        release.topicId = 1;
        release.topicName = "Release";
        WCMsgListByTopicActivity screen = Robolectric.buildActivity(WCMsgListByTopicActivity.class, new Intent().putExtra("topic", release)).setup().get();
        ListView list = ((PullToRefreshListView) screen.findViewById(com.velnevik.icolleague2.wc.R.id.listView)).getRefreshableView();
        WCMsgBean shown = null;
        for (int i = 0; i < 100 && shown == null; i++) { // the topic's one post
            ShadowLooper.idleMainLooper();
            Thread.sleep(100);
            for (int row = 0; row < list.getCount(); row++) {
                if (list.getItemAtPosition(row) instanceof WCMsgBean) {
                    shown = (WCMsgBean) list.getItemAtPosition(row);
                }
            }
        }
        WCMsgCommentBean comment = new WCMsgCommentBean();
        comment.commentId = 7;
        comment.content = "Count me in";
        // what the comment sheet sends once the lunch post is commented on from another list
        LocalBroadcastManager.getInstance(screen).sendBroadcast(new Intent(Constants.getWcIntentAction(screen)).putExtra("msgId", lunch)
                .putExtra("refresh", true).putExtra("comment", comment).putExtra("WC_INTENT_REQUEST_CODE", 502));
        ShadowLooper.idleMainLooper();

        assertEquals("Release 2.2", shown.title);
        assertEquals(0, shown.content.commentList.size());
    }
}
