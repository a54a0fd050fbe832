package com.velnevik.icolleague2.cmp.message;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.os.SystemClock;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;

import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.core.PoiItem;
import com.amap.api.services.core.SuggestionCity;
import com.amap.api.services.geocoder.RegeocodeAddress;
import com.amap.api.services.geocoder.RegeocodeResult;
import com.amap.api.services.poisearch.PoiResult;
import com.amap.api.services.poisearch.PoiSearch;
import com.baoyz.swipemenulistview.SwipeMenuListView;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.lanretia.https.callback.NetWorkCallback;
import com.velnevik.icolleague2.baseutil.DialogUtil;
import com.velnevik.icolleague2.cmp.appstore.service.sqlite.ICAppStoreDbUtil;
import com.velnevik.icolleague2.message.R;
import com.velnevik.icolleague2.cmp.message.activity.ChatActivity;
import com.velnevik.icolleague2.cmp.message.activity.CreateGroupChatActivity;
import com.velnevik.icolleague2.cmp.message.activity.MessageMainActivity;
import com.velnevik.icolleague2.cmp.message.activity.NoticeMsgListActivity;
import com.velnevik.icolleague2.cmp.message.activity.SendLocationActivity;
import com.velnevik.icolleague2.cmp.message.adapter.ChatAdapter;
import com.velnevik.icolleague2.cmp.message.fragment.BusinessNumFragment;
import com.velnevik.icolleague2.cmp.message.service.bean.SendStatus;
import com.velnevik.icolleague2.cmp.message.service.impl.JQICMessageObserverImpl;
import com.velnevik.icolleague2.cmp.message.service.response.MessageIndicationTool;
import com.velnevik.icolleague2.cmp.message.service.sqlite3.ChatDBUtil;
import com.velnevik.icolleague2.cmp.message.service.sqlite3.MessageDBUtil;
import com.velnevik.icolleague2.cmp.message.service.vo.ChatRoomUiVo;
import com.velnevik.icolleague2.cmp.message.service.util.MessageServiceUtil;
import com.velnevik.icolleague2.cmp.message.service.vo.MessageUiVo;
import com.velnevik.icolleague2.cmp.message.util.AddressSearchTextEntity;
import com.velnevik.icolleague2.cmp.message.util.MessageSendUtil;
import com.velnevik.icolleague2.imservice.util.JQIMClient;
import com.velnevik.icolleague2.message.httpservice.request.ModifyChatInfoRequest;
import com.velnevik.icolleague2.message.httpservice.request.SetPublicAccountHistoryMsg;
import com.velnevik.icolleague2.netty.protocol.IcolleagueProtocol;
import com.velnevik.icolleague2.netty.protocol.IcolleagueProtocol.Message;
import com.velnevik.icolleague2.utils.CacheUtil;
import com.velnevik.icolleague2.utils.Constants;
import com.velnevik.icolleague2.utils.cmp.ICLoginCallback;
import com.velnevik.icolleague2.utils.cmp.appstore.AppMsgVo;
import com.velnevik.icolleague2.utils.cmp.message.ChatRoomVo;
import com.velnevik.icolleague2.utils.cmp.message.ChatType;
import com.velnevik.icolleague2.utils.cmp.message.MimeType;
import com.velnevik.icolleague2.utils.cmp.workingcircle.WCNoticeMsgVo;
import com.velnevik.icolleague2.utils.cmp.message.IMessageController;
import com.velnevik.icolleague2.utils.cmp.mycontacts.ContactVo;
import com.velnevik.icolleague2.utils.context.ICContext;
import com.velnevik.icolleague2.utils.initdata.ServerConfig;
import com.velnevik.icolleague2.wcservice.sqlite.ICWCDbUtil;
import com.velnevik.stubserver.Store;
import com.velnevik.stubserver.StubServers;

import java.io.IOException;
import java.lang.reflect.Field;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.function.Predicate;

import okhttp3.FormBody;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;

/**
 * Messaging as the app does it, with ICApplication wiring the IM client at start: the stand-in
 * servers run on free loopback ports and the app is pointed at them as the server-settings screen
 * does (ServerConfig, then restartIMService). Alice is the app (JQIMClient, the observers
 * ICApplication registers, her message database); Bob is a second connection speaking
 * IcolleagueProtocol directly, since the app's IM client is one per process.
 */
@RunWith(RobolectricTestRunner.class)
public class MessagingTest {

    private static final long WAIT_MS = 10000;

    private StubServers servers;
    private Peer bob;

    @Before
    public void setUp() throws Exception {
        int http = freePort();
        int im = freePort();
        int emm = freePort();
        ServerConfig.getInstance().httpPort = String.valueOf(http);
        ServerConfig.getInstance().imPort = String.valueOf(im);
        ServerConfig.getInstance().emmApiPort = String.valueOf(emm);
        servers = StubServers.start(http, im, emm);
        IMessageController controller = await("message controller", new Callable<IMessageController>() {
            @Override
            public IMessageController call() {
                return ICContext.getInstance().getMessageController();
            }
        });
        JQIMClient.clearToken(); // the IM client is static: no token left from an earlier test's login
        controller.restartIMService();
        await("IM connection", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                MessageServiceUtil.checkIMConnect();
                return JQIMClient.isConnected() ? true : null;
            }
        });
    }

    @After
    public void tearDown() throws Exception {
        if (bob != null) {
            bob.close();
        }
        com.velnevik.icolleague2.utils.net.StubApi.disconnectIm();
        servers.stop();
        DialogUtil.getInstance().cancelProgressDialog(); // a static singleton: the dialog a screen left open must not reach the next test's windows
    }

    @Test
    public void rightPasswordLogsInAndStoresTheSession() throws Exception {
        assertEquals("", login("alice", "alice123"));
        assertEquals("1001", CacheUtil.getInstance().getUserId());
        assertEquals("alice", CacheUtil.getInstance().getUserName());
        assertFalse(TextUtils.isEmpty(CacheUtil.getInstance().getToken()));
        assertFalse(TextUtils.isEmpty(CacheUtil.getInstance().getSession()));
    }

    @Test
    public void wrongPasswordIsRefusedAndNothingIsStored() throws Exception {
        assertEquals("wrong user name or password", login("alice", "alice124"));
        assertTrue(TextUtils.isEmpty(CacheUtil.getInstance().getUserId()));
        assertTrue(TextUtils.isEmpty(CacheUtil.getInstance().getToken()));
        assertFalse(CacheUtil.getInstance().isLogin());
    }

    @Test
    public void aliceSaysToTheGroupAndBobHearsIt() throws Exception {
        assertEquals("", login("alice", "alice123"));
        bob = new Peer("bob", "bob123");
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();

        MessageSendUtil.getInstance().sendTextMessage(activity, "G1", "hello bob", null, null);

        IcolleagueProtocol.MessageRecord heard = bob.hear(r -> "hello bob".equals(r.getContent()));
        assertEquals("1001", heard.getUserId());
        assertEquals("G1", heard.getChatId());
        // the Say_Response swaps the temporary id for the server's and marks the record sent
        final String msgId = heard.getMsgId();
        MessageUiVo mine = await("sent record", new Callable<MessageUiVo>() {
            @Override
            public MessageUiVo call() {
                MessageUiVo vo = MessageDBUtil.getInstance().queryMessagesByChatIdAndMessageId("G1", msgId);
                return vo != null && vo.getSendStatus() == SendStatus.SEND_SUCCESS ? vo : null;
            }
        });
        assertEquals("hello bob", mine.getContent());
    }

    @Test
    public void bobSaysToTheGroupAndAliceStoresItForTheChatScreen() throws Exception {
        assertEquals("", login("alice", "alice123"));
        bob = new Peer("bob", "bob123");

        String msgId = bob.say("G1", "hi alice");

        MessageUiVo stored = awaitStored("G1", msgId);
        assertEquals("hi alice", stored.getContent());
        assertEquals("1002", stored.getSenderId());
    }

    @Test
    public void whatBobSaidWhileAliceWasAwayArrivesAtHerLogin() throws Exception {
        bob = new Peer("bob", "bob123");
        String msgId = bob.say("G1", "read this when you are back");

        assertEquals("", login("alice", "alice123")); // the login's sync brings it

        assertEquals("read this when you are back", awaitStored("G1", msgId).getContent());
    }

    @Test
    public void aSayTheServerRefusesIsMarkedFailed() throws Exception {
        assertEquals("", login("alice", "alice123"));
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();

        MessageSendUtil.getInstance().sendTextMessage(activity, "G9", "nobody is here", null, null);

        MessageUiVo failed = await("failed record", new Callable<MessageUiVo>() {
            @Override
            public MessageUiVo call() {
                List<MessageUiVo> list = MessageDBUtil.getInstance().queryMessagesByChatId("G9");
                return list.size() == 1 && list.get(0).getSendStatus() == SendStatus.SEND_FAIL ? list.get(0) : null;
            }
        });
        assertEquals("nobody is here", failed.getContent());
    }

    @Test
    public void leavingTheChatTellsBobHisMessageWasRead() throws Exception {
        assertEquals("", login("alice", "alice123"));
        bob = new Peer("bob", "bob123");
        final String msgId = bob.say("G1", "did you see this?");
        awaitStored("G1", msgId);

        // what the chat screen's MessageListViewManager.clearChatRoomBadgeNum sends
        MessageServiceUtil.requestSetReadIndication("G1", IcolleagueProtocol.MessageRecord.Type.SetChatingRead);

        IcolleagueProtocol.MessageRecord read = bob.hear(r -> r.getType() == IcolleagueProtocol.MessageRecord.Type.SetMessageRead);
        JSONObject content = new JSONObject(read.getContent());
        assertEquals(msgId, content.getString("msgId"));
        assertEquals(0, content.getInt("unread"));
    }

    @Test
    public void readStatusTurnedOnInGroupInfoReachesTheChatItIsOpenIn() throws Exception {
        assertEquals("", login("alice", "alice123"));
        await("the group in the chat list", new Callable<Object>() {
            @Override
            public Object call() {
                return ChatDBUtil.getInstance().queryChatRoomById("G1");
            }
        });
        // GroupChatInfoActivity's read status switch; the open chat reads the room again when it returns
        assertEquals("1000", com.velnevik.icolleague2.utils.net.StubApi.send(new ModifyChatInfoRequest("G1", 5, "1")).body.getString("code"));
        await("read status on", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return ChatDBUtil.getInstance().queryChatRoomById("G1").isFeedback() ? true : null;
            }
        });
    }

    @Test
    public void theSeededAppMessagesArriveAtLoginWithTheirBadge() throws Exception {
        assertEquals("", login("alice", "alice123"));

        ChatRoomUiVo room = await("app message badge", new Callable<ChatRoomUiVo>() {
            @Override
            public ChatRoomUiVo call() {
                ChatRoomUiVo vo = ChatDBUtil.getInstance().queryChatRoomUiVoById("APP_MESSAGE"); // its row on the message list
                return vo != null && vo.getNoticeCount() == 2 ? vo : null;
            }
        });
        assertEquals("Leave request from Carol Zhang", room.getContent());
        List<AppMsgVo> msgs = ICAppStoreDbUtil.getInstance().queryAllAppMsg(); // what AppMsgListActivity lists
        assertEquals(2, msgs.size());
        assertEquals("com.velnevik.leave", msgs.get(0).getAppCode());
    }

    @Test
    public void bobsRequestToJoinAlicesCircleReachesHerCircleNotices() throws Exception {
        assertEquals("", login("alice", "alice123"));
        OkHttpClient http = new OkHttpClient();
        String base = "http://127.0.0.1:" + ServerConfig.getInstance().httpPort + "/";
        Response bobLogin = http.newCall(new Request.Builder().url(base + "icolleague-web/sso/login-v2")
                .post(new FormBody.Builder().add("userCode", "bob").add("password", "bob123").build()).build()).execute();
        String join = "{\"wcId\":3,\"type\":2,\"createBy\":1002}"; // as WCMoreListAllFragment asks to join
        http.newCall(new Request.Builder().url(base + "api-workcicle/addWcmember-v1").header("access_token", bobLogin.header("access_token"))
                .post(RequestBody.create(MediaType.parse("application/json"), join)).build()).execute().close();

        WCNoticeMsgVo notice = await("circle notice", new Callable<WCNoticeMsgVo>() {
            @Override
            public WCNoticeMsgVo call() {
                List<WCNoticeMsgVo> list = ICWCDbUtil.getInstance().getWCNoticeMsgs(); // what WCMsgNoticeListActivity lists
                return list.isEmpty() ? null : list.get(0);
            }
        });
        assertEquals("inviteWcMember", notice.type); // the list offers agree / refuse for it
        assertEquals(3, notice.wcId);
        assertEquals(1002, notice.createBy);
        assertEquals("Bob Li asks to join Design circle", notice.title);
    }

    @Test
    public void carolsJoinRequestReachesTheOwnersSystemMessages() throws Exception {
        bob = new Peer("carol", "carol123");
        bob.apply("G1", "may I join?");
        assertEquals("", login("alice", "alice123")); // alice owns G1; the login's sync brings it

        MessageUiVo notice = await("join request", new Callable<MessageUiVo>() {
            @Override
            public MessageUiVo call() {
                List<MessageUiVo> list = MessageDBUtil.getInstance().querySysMessageList();
                return list.isEmpty() ? null : list.get(0);
            }
        });
        assertTrue(notice.getContent(), notice.getContent().contains("may I join?"));
        final CountDownLatch answered = new CountDownLatch(1); // the notices' chat is not a local chat: its details are asked for
        MessageIndicationTool.getChatInfo(notice.getChatId(), new NetWorkCallback() {
            @Override
            public void success(String body, Response response, Object... args) {
                answered.countDown();
            }

            @Override
            public void fail(int state, String message, Object... args) {
            }
        });
        assertTrue("chat details answered, not gone", answered.await(WAIT_MS, TimeUnit.MILLISECONDS));
        assertEquals(1, MessageDBUtil.getInstance().querySysMessageList().size());

        MessageServiceUtil.agreeInGroup(new JSONObject(notice.getContent()).getString("id")); // alice accepts, as the notice's button does
        await("carol in the group", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return servers.store.chat("G1").members.containsKey("1003") ? true : null;
            }
        });
    }

    @Test
    public void aGroupIsCreatedWithTheMembersPickedFromTheStrip() throws Exception {
        assertEquals("", login("alice", "alice123"));
        CreateGroupChatActivity screen = Robolectric.buildActivity(CreateGroupChatActivity.class).setup().get();
        View strip = screen.findViewById(R.id.hlv_selected);
        long t = SystemClock.uptimeMillis();
        strip.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 5, 5, 0)); // no member there yet
        strip.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, 5, 5, 0));
        Intent pick = shadowOf(screen).getNextStartedActivity();
        assertEquals(screen.getPackageName() + ".action.CONTACT_CHOICE_MEMBER_ACTION", pick.getAction());
        ArrayList<ContactVo> chosen = new ArrayList<>();
        for (String id : new String[] {"1002", "1003"}) {
            ContactVo member = new ContactVo();
            member.setContactId(id);
            chosen.add(member);
        }
        shadowOf(screen).receiveResult(pick, Activity.RESULT_OK, new Intent().putExtra("NAME_LIST", chosen));

        screen.findViewById(R.id.create_group_btn).performClick();

        final Store.Chat made = await("created group", new Callable<Store.Chat>() {
            @Override
            public Store.Chat call() {
                List<Store.Chat> chats = servers.store.chatsOf("1001");
                return chats.size() > 1 ? chats.get(chats.size() - 1) : null;
            }
        });
        assertEquals("[1001, 1002, 1003]", made.members.keySet().toString());
        await("new group in the chat list", new Callable<String>() { // the client has handled the server's notices
            @Override
            public String call() {
                return ChatDBUtil.getInstance().queryChatRoomById(made.chatId).getChatId();
            }
        });
        Thread.sleep(1000); // and rung for them: nothing left running into the next test's start
    }

    @Test
    public void businessRoomsOfEqualOrderListNumericCreatorsInOrderThenTheRest() {
        List<ChatRoomVo> rooms = new ArrayList<>(); // as BusinessNumFragment.refreshChatList sorts them
        for (String creator : new String[] {"2", "pa01", "1"}) {
            ChatRoomVo room = new ChatRoomVo();
            room.setOrderNumber(1);
            room.setCreaterId(creator);
            rooms.add(room);
        }
        Collections.sort(rooms, new BusinessNumFragment.sortByAlpha());
        assertEquals("1", rooms.get(0).getCreaterId());
        assertEquals("2", rooms.get(1).getCreaterId());
        assertEquals("pa01", rooms.get(2).getCreaterId());
    }

    @Test
    public void anUnreadSystemMessageIsListedAboveANewerReadOne() {
        MessageUiVo unread = new MessageUiVo();
        unread.setSendTime(1000L);
        MessageUiVo read = new MessageUiVo();
        read.setSendTime(2000L);
        read.setRead(true);
        List<Object> notices = new ArrayList<>();
        notices.add(read);
        notices.add(unread);
        NoticeMsgListActivity screen = Robolectric.buildActivity(NoticeMsgListActivity.class).get();
        Collections.sort(notices, screen.new MsgComparator()); // as the notices screen orders its list
        assertSame(unread, notices.get(0));
    }

    @Test
    public void tappingANumberOnAReceivedCardAsksForTheCallPermissionFirst() {
        Activity chat = Robolectric.buildActivity(Activity.class).setup().get();
        MessageUiVo card = new MessageUiVo(); // a contact card bob sent to the group
        card.setChatType(ChatType.COLLEAGUE);
        card.setSenderId("1002");
        card.setMimeType(MimeType.EXPANDTEXT);
        card.setContent("{\"type\":\"card\",\"data\":[{\"name\":\"Bob Li\",\"phone\":\"13800000000\"}]}");
        ChatRoomVo group = new ChatRoomVo();
        group.setChatType(ChatType.COLLEAGUE);
        View row = new ChatAdapter(chat, new ArrayList<>(Collections.singletonList(card)), group, false)
                .getView(0, null, new FrameLayout(chat));
        ListView contacts = (ListView) row.findViewById(R.id.listView);
        contacts.performItemClick(contacts.getChildAt(0), 0, 0);
        View number = ShadowDialog.getLatestDialog().getWindow().getDecorView();
        ArrayList<View> found = new ArrayList<>();
        number.findViewsWithText(found, "13800000000", View.FIND_VIEWS_WITH_TEXT);
        found.get(0).performClick();

        assertFalse(Intent.ACTION_CALL.equals(shadowOf(chat).getNextStartedActivity().getAction())); // no call without CALL_PHONE
        assertEquals(android.Manifest.permission.CALL_PHONE, shadowOf(chat).getLastRequestedPermission().requestedPermissions[0]);
    }

    @Test
    public void anAlertWhileThePhoneIsSilentPlaysNoSound() {
        Context app = RuntimeEnvironment.getApplication();
        ICContext.getInstance().getMessageController().setSoundAndVibration(app, "sound", true); // the sound setting is on
        ((AudioManager) app.getSystemService(Context.AUDIO_SERVICE)).setRingerMode(AudioManager.RINGER_MODE_SILENT);
        final int[] players = {0};
        ShadowMediaPlayer.setCreateListener((player, shadow) -> players[0]++); // the notification tone plays through one
        Message alert = Message.newBuilder().setType(IcolleagueProtocol.MSG.Message_Indication).setSequence(0)
                .setIndication(IcolleagueProtocol.Indication.newBuilder().setRing(IcolleagueProtocol.Ring.alert)).build();

        JQICMessageObserverImpl.getInstance().processRingIndication(alert); // as the IM client hands on an alert

        assertEquals(0, players[0]);
    }

    @Test
    public void theFirstPlaceListOpensWithTheAddressOfTheMapCentre() throws Exception {
        SendLocationActivity screen = Robolectric.buildActivity(SendLocationActivity.class).setup().get(); // the fix and the map's first settle
        Field asked = SendLocationActivity.class.getDeclaredField("query"); // the place search that settle started
        asked.setAccessible(true);
        ArrayList<PoiItem> nearby = new ArrayList<>();
        nearby.add(new PoiItem("Central Library", "2 Park Road", new LatLonPoint(0.001, 0.001)));

        // AMap's answers, address first, as its services give them on a device
        screen.onRegeocodeSearched(new RegeocodeResult(null, new RegeocodeAddress("1 Park Road")), 1000);
        screen.onPoiSearched(new PoiResult((PoiSearch.Query) asked.get(screen), nearby, new ArrayList<SuggestionCity>()), 1000);

        ListView places = ((PullToRefreshListView) screen.findViewById(R.id.mRvAddress)).getRefreshableView();
        AddressSearchTextEntity first = (AddressSearchTextEntity) ((HeaderViewListAdapter) places.getAdapter()).getWrappedAdapter().getItem(0);
        assertEquals("1 Park Road", first.mainAddress);
        assertTrue(first.isChoose);
    }

    /** Logs in as LoginActivity does; returns "" on success, else the reason given to loginFail. */
    private static String login(String user, String password) throws InterruptedException {
        final CountDownLatch done = new CountDownLatch(1);
        final String[] result = new String[1];
        ICContext.getInstance().getMessageController().loginIC(user, password, new ICLoginCallback() {
            @Override
            public void loginSuccess() {
                result[0] = "";
                done.countDown();
            }

            @Override
            public void loginFail(String reason) {
                result[0] = reason;
                done.countDown();
            }
        });
        assertTrue("no login answer", done.await(WAIT_MS, TimeUnit.MILLISECONDS));
        return result[0];
    }

    private static MessageUiVo awaitStored(final String chatId, final String msgId) throws Exception {
        return await("stored record " + msgId, new Callable<MessageUiVo>() {
            @Override
            public MessageUiVo call() {
                return MessageDBUtil.getInstance().queryMessagesByChatIdAndMessageId(chatId, msgId);
            }
        });
    }

    private static <T> T await(String what, Callable<T> probe) throws Exception {
        long until = System.currentTimeMillis() + WAIT_MS;
        while (System.currentTimeMillis() < until) {
            T value = probe.call();
            if (value != null) {
                return value;
            }
            Thread.sleep(50);
        }
        throw new AssertionError("timed out waiting for " + what);
    }

    private static int freePort() {
        return com.velnevik.icolleague2.utils.net.StubApi.freePort();
    }

    /** A second user's IM connection: varint-delimited IcolleagueProtocol messages, as the server speaks them. */
    private final class Peer {
        private final Socket socket = new Socket();
        private int sequence = 1;

        Peer(String user, String password) throws IOException {
            socket.connect(new InetSocketAddress("127.0.0.1", Integer.parseInt(ServerConfig.getInstance().imPort)), 5000);
            socket.setSoTimeout((int) WAIT_MS);
            Message answer = request(IcolleagueProtocol.MSG.Login_Request, IcolleagueProtocol.Request.newBuilder()
                    .setLogin(IcolleagueProtocol.LoginRequest.newBuilder().setUserName(user).setPassword(password)));
            assertTrue(answer.getResponse().getErrorDescription(), answer.getResponse().getResultFlag());
        }

        String say(String chatId, String content) throws IOException {
            Message answer = request(IcolleagueProtocol.MSG.Say_Request, IcolleagueProtocol.Request.newBuilder()
                    .setSay(IcolleagueProtocol.SayRequest.newBuilder().setChatId(chatId).setContent(content).setTempId("t" + sequence)));
            assertTrue(answer.getResponse().getErrorDescription(), answer.getResponse().getResultFlag());
            return answer.getResponse().getSay().getMsgId();
        }

        void apply(String chatId, String note) throws IOException {
            Message answer = request(IcolleagueProtocol.MSG.ApplyForJoinChat_Request, IcolleagueProtocol.Request.newBuilder()
                    .setApplyForJoinChat(IcolleagueProtocol.ApplyForJoinChatRequest.newBuilder().setChatId(chatId).setAdditionalInfo(note)));
            assertTrue(answer.getResponse().getErrorDescription(), answer.getResponse().getResultFlag());
        }

        /** Reads until an indication carries a wanted record (or the read times out). */
        IcolleagueProtocol.MessageRecord hear(Predicate<IcolleagueProtocol.MessageRecord> wanted) throws IOException {
            while (true) {
                Message m = Message.parseDelimitedFrom(socket.getInputStream());
                assertNotNull("connection closed", m);
                if (m.getType() == IcolleagueProtocol.MSG.Message_Indication) {
                    for (IcolleagueProtocol.MessageRecord r : m.getIndication().getMsg().getMessageRecordList()) {
                        if (wanted.test(r)) {
                            return r;
                        }
                    }
                }
            }
        }

        private Message request(IcolleagueProtocol.MSG type, IcolleagueProtocol.Request.Builder request) throws IOException {
            sequence += 2;
            Message.newBuilder().setType(type).setSequence(sequence).setRequest(request).build()
                    .writeDelimitedTo(socket.getOutputStream());
            while (true) {
                Message m = Message.parseDelimitedFrom(socket.getInputStream());
                assertNotNull("connection closed", m);
                if (m.getSequence() == sequence + 1) {
                    return m;
                }
            }
        }

        void close() {
            try {
                socket.close();
            } catch (IOException ignored) {
            }
        }
    }

    @Test
    public void togglingSearchOnASearchableGroupTurnsItOff() throws Exception {
        assertEquals("", login("alice", "alice123"));
        ChatRoomUiVo room = await("the searchable group in the chat list", new Callable<ChatRoomUiVo>() {
            @Override
            public ChatRoomUiVo call() {
                return ChatDBUtil.getInstance().queryChatRoomUiVoById("G1"); // searchable, do-not-disturb off
            }
        });
        assertTrue(MessageServiceUtil.modifyReqMessage(room, "searchable", ""));
        await("G1 no longer searchable", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return servers.store.chat("G1").searchable == 0 ? true : null;
            }
        });
    }

    @Test
    public void openingAnAccountsMessageHistoryDoesNotSubscribeToIt() throws Exception {
        assertEquals("", login("alice", "alice123"));
        // what BusinessNoHistoryMsgActivity asks for when it opens
        com.velnevik.icolleague2.utils.net.StubApi.send(new SetPublicAccountHistoryMsg("PN1"));
        for (Store.Chat chat : servers.store.chatsOf("1001")) {
            assertFalse(chat.chatId, "PN1".equals(chat.accountId));
        }
    }

    @Test
    public void aChatClosedElsewhereLeavesTheOpenChatOpen() {
        ChatActivity chat = Robolectric.buildActivity(ChatActivity.class, new Intent().putExtra("chatId", "G1")).setup().get();
        // what the IM observer sends when another chat is disbanded
        new ChatActivity.UpdateChatReceiver(chat).onReceive(chat,
                new Intent(Constants.getCloseChatReceiverAction(chat)).putExtra("chatId", "G2"));
        assertFalse(chat.isFinishing());
    }

    @Test
    public void unpinningThePinnedAppMessagesRowFromTheSwipeMenuUnpinsIt() throws Exception {
        assertEquals("", login("alice", "alice123"));
        await("app messages row", new Callable<ChatRoomUiVo>() {
            @Override
            public ChatRoomUiVo call() {
                return ChatDBUtil.getInstance().queryChatRoomUiVoById("APP_MESSAGE");
            }
        });
        ContentValues pinned = new ContentValues(); // pinned earlier from the same menu
        pinned.put("is_top", "1");
        ChatDBUtil.getInstance().updateChatRoom("APP_MESSAGE", pinned);
        Activity screen = Robolectric.buildActivity(MessageMainActivity.class).setup().get();
        final SwipeMenuListView list = (SwipeMenuListView) screen.findViewById(R.id.fragment_message_swipe_listview);
        await("the row on the list", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                ShadowLooper.idleMainLooper();
                return list.getCount() > list.getHeaderViewsCount() + list.getFooterViewsCount() ? true : null;
            }
        });
        list.smoothOpenMenu(0); // its only row, swiped open
        ViewGroup menu = (ViewGroup) ((ViewGroup) list.getChildAt(list.getHeaderViewsCount() - list.getFirstVisiblePosition())).getChildAt(1);
        menu.getChildAt(0).performClick(); // 取消置顶

        assertEquals(0, ChatDBUtil.getInstance().queryChatRoomUiVoById("APP_MESSAGE").isTop());
    }
}
