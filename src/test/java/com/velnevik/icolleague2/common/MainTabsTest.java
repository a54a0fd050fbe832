package com.velnevik.icolleague2.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.webkit.WebView;

import com.lanretia.https.callback.NetWorkCallback;
import com.velnevik.icolleague2.R;
import com.velnevik.icolleague2.imservice.util.JQIMClient;
import com.velnevik.icolleague2.browser.activity.WebActivity;
import com.velnevik.icolleague2.browserplugin.fragment.ICBrowserMainFragment;
import com.velnevik.icolleague2.cmp.message.activity.BusinessNoDetailActivity;
import com.velnevik.icolleague2.cmp.message.activity.ChatActivity;
import com.velnevik.icolleague2.cmp.message.activity.CreateGroupChatActivity;
import com.velnevik.icolleague2.cmp.appstore.activity.AppMsgPushSetActivity;
import com.velnevik.icolleague2.cmp.mine.activity.MineSysSettingActivity;
import com.velnevik.icolleague2.cmp.mycontacts.activity.ChoseMemberActivity;
import com.velnevik.icolleague2.cmp.mycontacts.activity.ContactsDetailActivity;
import com.velnevik.icolleague2.utils.cmp.appstore.ModuleVo;
import com.velnevik.icolleague2.utils.initdata.MoreMenuItemBean;
import com.velnevik.icolleague2.view.JazzyViewPager;
import com.velnevik.icolleague2.wc.activity.WCBaseActivity;
import com.velnevik.icolleague2.wc.activity.WCRestoreActivity;
import com.velnevik.icolleague2.cmp.appstore.fragment.AppStoreFragment;
import com.velnevik.icolleague2.cmp.message.fragment.MessageFragment;
import com.velnevik.icolleague2.cmp.message.fragment.SysMessageFragment;
import com.velnevik.icolleague2.cmp.mine.fragment.ICMineFragment;
import com.velnevik.icolleague2.cmp.mycontacts.fragment.ContactFragment;
import com.velnevik.icolleague2.iclogin.bean.LoginBean;
import com.velnevik.icolleague2.iclogin.request.LoginRequest;
import com.velnevik.icolleague2.utils.CacheUtil;
import com.velnevik.icolleague2.utils.Constants;
import com.velnevik.icolleague2.utils.cmp.message.LogoutType;
import com.velnevik.icolleague2.imservice.bean.JQIMUserInfo;
import com.velnevik.icolleague2.imservice.util.JQIMClient;
import com.velnevik.icolleague2.utils.context.ICContext;
import com.velnevik.icolleague2.utils.initdata.InitConfig;
import com.velnevik.icolleague2.utils.initdata.ServerConfig;
import com.velnevik.icolleague2.utils.net.NetWork;
import com.velnevik.icolleague2.utils.sqlite3.BaseDBUtil;
import com.velnevik.icolleague2.wc.fragment.WCMainFragment;
import com.velnevik.stubserver.StubServers;
import com.velnevik.ui.pattern.LockCache;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import okhttp3.Response;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

/**
 * The main tabbed screen after login: alice logs in over HTTP against the API stand-in and the app
 * keeps what LoginActivity keeps; MAIN_ACTION opens MainActivity; each tab of init-android.xml is
 * clicked on the tab bar and its fragment must be shown with its main view.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class MainTabsTest {

    private Application app;
    private StubServers servers;
    private MainActivity main;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(android.Manifest.permission.READ_PHONE_STATE,
                android.Manifest.permission.READ_EXTERNAL_STORAGE,
                android.Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // The stand-ins on free ports (other runs may hold 18080/18090/18070), the app pointed at them
        // as its server-settings screen does: new ServerConfig, then the message controller restarts IM.
        int http = freePort();
        int im = freePort();
        int emm = freePort();
        ServerConfig.getInstance().httpPort = String.valueOf(http);
        ServerConfig.getInstance().imPort = String.valueOf(im);
        ServerConfig.getInstance().emmApiPort = String.valueOf(emm);
        servers = StubServers.start(http, im, emm);
        if (ICContext.getInstance().getMessageController() != null) {
            ICContext.getInstance().getMessageController().restartIMService();
        }
        login("alice", "alice123");
        main = startMain();
    }

    @After
    public void tearDown() throws Exception {
        if (main != null) {
            main.finish();
        }
        com.velnevik.icolleague2.utils.net.StubApi.disconnectIm(); // the IM client is static: its threads must not reach the next test's screens
        if (servers != null) {
            servers.stop();
        }
    }

    @Test
    public void chatTab() {
        View v = showTab("chat_icolleague2", MessageFragment.class);
        assertNotNull(v.findViewById(R.id.fragment_message_swipe_listview));
    }

    @Test
    public void contactsTab() {
        View v = showTab("contact_icolleague2", ContactFragment.class);
        assertNotNull(v.findViewById(R.id.viewpager));
    }

    /** Contacts > Company > a department: its colleagues' rows are of normal height, several on one screen. */
    @Test
    public void aDepartmentShowsItsColleaguesOnOneScreen() {
        View v = showTab("contact_icolleague2", ContactFragment.class);
        tapText(v, "Company");
        ListView list = ((com.handmark.pulltorefresh.library.PullToRefreshListView) v.findViewById(R.id.listview)).getRefreshableView();
        View dept = byText(list, "Engineering");
        list.performItemClick(dept, list.getPositionForView(dept), 0);
        settle();
        assertNotNull(byText(list, "Alice Wang"));
        View bob = list.getChildAt(list.getPositionForView(byText(list, "Bob Li")) - list.getFirstVisiblePosition());
        int screen = main.getWindow().getDecorView().getHeight();
        assertTrue("a row " + bob.getHeight() + " px of " + screen, bob.getHeight() < screen / 6);
        int[] at = new int[2];
        bob.getLocationOnScreen(at);
        assertTrue(at[1] + bob.getHeight() <= screen);
    }

    private static void tapText(View root, String text) {
        View v = byText(root, text);
        while (!v.hasOnClickListeners()) {
            v = (View) v.getParent();
        }
        v.performClick();
        settle();
    }

    private static View byText(View v, String text) {
        if (v instanceof TextView && text.contentEquals(((TextView) v).getText()) && v.isShown()) {
            return v;
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                View found = byText(((ViewGroup) v).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    @Test
    public void appStoreTab() {
        View v = showTab("appstore_icolleague2", AppStoreFragment.class);
        assertNotNull(find(v, GridView.class));
    }

    @Test
    public void workingCircleTab() {
        View v = showTab("workingcircle_icolleague2", WCMainFragment.class);
        assertNotNull(v.findViewById(R.id.listView));
    }

    @Test
    public void browserTab() {
        View v = showTab("browser_icolleague2", ICBrowserMainFragment.class);
        assertNotNull(v.findViewById(R.id.browser_container));
        // the start page init-android.xml names, from the app's own assets
        assertEquals("file:///android_asset/browser/home.html", shadowOf(find(v, WebView.class)).getLastLoadedUrl());
    }

    /** The Messages "+" menu lists what init-android.xml offers; its first entry creates a group. */
    @Test
    public void messagesPlusMenuCreatesAGroup() {
        View v = showTab("chat_icolleague2", MessageFragment.class);
        View plus = v.findViewById(R.id.header_bar_tv_more);
        assertEquals(View.VISIBLE, plus.getVisibility());
        plus.performClick();
        ListView menu = popupList();
        assertEquals(6, menu.getAdapter().getCount());
        menu.performItemClick(null, 0, 0);
        assertEquals(CreateGroupChatActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
    }

    /** Each posting screen of the circle "+" menu opens with the shared compose views; so does a reply. */
    @Test
    public void circlePostingScreensOpen() throws Exception {
        View v = showTab("workingcircle_icolleague2", WCMainFragment.class);
        v.findViewById(R.id.header_bar_tv_more).performClick();
        ListView menu = popupList();
        List<String> ids = new ArrayList<>();
        for (int i = 0; i < menu.getAdapter().getCount(); i++) {
            ids.add(((MoreMenuItemBean) menu.getAdapter().getItem(i)).id);
        }
        assertTrue(ids.toString(), ids.contains("wc_exchange_msg") && ids.contains("wc_all_list"));
        for (String id : new String[] {"wc_text_msg", "wc_task_msg", "wc_active_msg", "wc_vote_msg"}) {
            menu.performItemClick(null, ids.indexOf(id), 0);
            WCBaseActivity posting = (WCBaseActivity) open(Class.forName(shadowOf(main).peekNextStartedActivity()
                    .getComponent().getClassName()).asSubclass(WCBaseActivity.class));
            assertEquals(app.getString(R.string.base_label_release), ((TextView) posting.findViewById(R.id.header_bar_tv_more)).getText().toString());
            posting.finish();
        }
        WCRestoreActivity reply = Robolectric.buildActivity(WCRestoreActivity.class).setup().get();
        assertNotNull(reply.findViewById(R.id.wc_send_msg_sendcontent_edit));
    }

    /** A web app from the Apps tab opens in the web screen with its name in the header. */
    @Test
    public void webAppOpensFromTheAppsTab() {
        View v = showTab("appstore_icolleague2", AppStoreFragment.class);
        GridView apps = find(v, GridView.class);
        apps.performItemClick(apps.getAdapter().getView(0, null, apps), 0, 0);
        WebActivity web = open(WebActivity.class);
        assertEquals(View.VISIBLE, web.findViewById(R.id.header_bar_root).getVisibility());
        assertTrue(((TextView) web.findViewById(R.id.header_bar_tv_title)).getText().length() > 0);
    }

    /** Me: one's own profile row opens one's detail; Settings lists the system-settings rows. */
    @Test
    public void mineProfileAndSettings() {
        View v = showTab("mine_icolleague2", ICMineFragment.class);
        ViewGroup rows = (ViewGroup) v.findViewById(R.id.mine_content_layout);
        View profile = null;
        View settings = null;
        for (int i = 0; i < rows.getChildCount(); i++) {
            View row = rows.getChildAt(i);
            TextView title = (TextView) row.findViewById(R.id.mine_item_title_tv);
            if ("clickaction_personDetailAction".equals(row.getTag())) {
                profile = row;
                assertEquals("Alice Wang", title.getText().toString());
            } else if ("clickaction_settingAction".equals(row.getTag())) {
                settings = row;
            }
        }
        profile.performClick();
        assertEquals(ContactsDetailActivity.class, start(shadowOf(main).getNextStartedActivity()).getClass());
        settings.performClick();
        MineSysSettingActivity sys = open(MineSysSettingActivity.class);
        assertEquals(4 + 1, ((ViewGroup) sys.findViewById(R.id.mine_setting_parent)).getChildCount());
    }

    /** Settings > App messages: the switch refuses the app's pushed messages on the server; a second tap takes them again. */
    @Test
    public void appMessagesSwitchRefusesAndReceivesAnApp() {
        View v = showTab("mine_icolleague2", ICMineFragment.class);
        ViewGroup rows = (ViewGroup) v.findViewById(R.id.mine_content_layout);
        for (int i = 0; i < rows.getChildCount(); i++) {
            if ("clickaction_settingAction".equals(rows.getChildAt(i).getTag())) {
                rows.getChildAt(i).performClick();
            }
        }
        MineSysSettingActivity sys = open(MineSysSettingActivity.class);
        ViewGroup settings = (ViewGroup) sys.findViewById(R.id.mine_setting_parent);
        for (int i = 0; i < settings.getChildCount(); i++) {
            TextView title = (TextView) settings.getChildAt(i).findViewById(R.id.mine_item_title_tv);
            if (title != null && "App messages".contentEquals(title.getText())) {
                settings.getChildAt(i).performClick();
            }
        }
        android.app.Activity push = start(shadowOf(sys).getNextStartedActivity());
        assertEquals(AppMsgPushSetActivity.class, push.getClass());
        assertEquals("true", receives(push));
        tapSwitch(push);
        assertEquals("false", receives(start(new Intent(app, AppMsgPushSetActivity.class))));
        tapSwitch(push);
        assertEquals("true", receives(start(new Intent(app, AppMsgPushSetActivity.class))));
    }

    private static void tapSwitch(android.app.Activity push) {
        ((ListView) push.findViewById(R.id.list)).getChildAt(0).findViewById(R.id.setting_toggle).performClick();
        settle();
    }

    /** Whether the first app's messages are received, as the app-message screen reads it from the server. */
    private static String receives(android.app.Activity push) {
        return ((ModuleVo) ((ListView) push.findViewById(R.id.list)).getAdapter().getItem(0)).getIsReceiveMsg();
    }

    /** A colleague's detail shows the name and the action bar; its Chat opens the chat with the More panel's actions. */
    @Test
    public void colleagueDetailOpensAChat() {
        ContactsDetailActivity detail = (ContactsDetailActivity) start(new Intent(app.getPackageName() + ".action.CONTACTS_DETAIL_ACTION").putExtra("userid", "1002"));
        TextView name = (TextView) detail.findViewById(R.id.contacts_user_name);
        assertTrue(name.isShown());
        assertEquals("Bob Li", name.getText().toString());
        LinearLayout bar = (LinearLayout) detail.findViewById(R.id.contact_operate_layout);
        assertEquals(LinearLayout.HORIZONTAL, bar.getOrientation());
        assertEquals(5, bar.getChildCount());
        bar.getChildAt(0).performClick();
        ChatActivity chat = (ChatActivity) start(next(detail, ChatActivity.class));
        assertEquals("Bob Li", ((TextView) chat.findViewById(R.id.header_bar_tv_title)).getText().toString());
        chat.findViewById(R.id.more_cb).performClick();
        settle();
        assertEquals(View.VISIBLE, chat.findViewById(R.id.more_ll).getVisibility());
        assertEquals(1, ((JazzyViewPager) chat.findViewById(R.id.more_pager)).getAdapter().getCount());
    }

    /** The member picker has its pages and, once someone is picked, its OK button. */
    @Test
    public void memberPickerHasPagesAndOk() {
        ChoseMemberActivity picker = (ChoseMemberActivity) start(new Intent(app.getPackageName() + ".action.CONTACT_CHOICE_MEMBER_ACTION").putExtra("Mode", 35));
        android.support.v4.view.ViewPager pages = find(picker.getWindow().getDecorView(), android.support.v4.view.ViewPager.class);
        assertEquals(2, pages.getAdapter().getCount());
        View ok = picker.findViewById(R.id.sure_tv);
        assertEquals(R.id.sure_layout, ((View) ok.getParent()).getId());
        assertEquals(app.getString(R.string.sure), ((TextView) ok).getText().toString());
    }

    /** A service account from the "+" menu: its detail offers Follow, and following shows its settings. */
    @Test
    public void serviceAccountCanBeFollowed() {
        showTab("chat_icolleague2", MessageFragment.class).findViewById(R.id.header_bar_tv_more).performClick();
        ListView menu = popupList();
        for (int i = 0; i < menu.getAdapter().getCount(); i++) {
            if ("add_business".equals(((MoreMenuItemBean) menu.getAdapter().getItem(i)).id)) {
                menu.performItemClick(null, i, 0);
            }
        }
        android.app.Activity list = open(com.velnevik.icolleague2.cmp.message.activity.BusinessNoActivity.class);
        ListView accounts = find(list.getWindow().getDecorView(), ListView.class);
        accounts.performItemClick(null, 1, 0); // the list's first row comes after its header
        BusinessNoDetailActivity detail = (BusinessNoDetailActivity) start(shadowOf(list).getNextStartedActivity());
        TextView follow = (TextView) detail.findViewById(R.id.public_account_attention_btn);
        assertTrue(follow.isShown());
        assertEquals(app.getString(R.string.message_label_follow), follow.getText().toString());
        follow.performClick();
        next(detail, ChatActivity.class); // following opens the account's chat
    }

    @Test
    public void noticesTab() {
        View v = showTab("sysmessage_icolleague2", SysMessageFragment.class);
        assertNotNull(v.findViewById(R.id.listview));
    }

    @Test
    public void mineTab() {
        View v = showTab("mine_icolleague2", ICMineFragment.class);
        assertNotNull(v.findViewById(R.id.mine_setting_parent));
    }

    /** A warning closed by an EMM session refresh no longer holds back: back asks to press again to quit. */
    @Test
    public void backWorksAgainOnceARefreshClosesTheWarning() {
        LocalBroadcastManager broadcasts = LocalBroadcastManager.getInstance(main);
        broadcasts.sendBroadcast(new Intent(Constants.getSessionTimeOutReceiverAction(main)).putExtra("type", LogoutType.INIT_CHANGE));
        settle();
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        broadcasts.sendBroadcast(new Intent(Constants.getEMMSessionRefreshAction(main)));
        settle();
        main.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertEquals(app.getString(R.string.main_toast_quit_warnning), ShadowToast.getTextOfLatestToast());
    }

    private ListView popupList() {
        PopupWindow popup = shadowOf(app).getLatestPopupWindow();
        assertTrue(popup.isShowing());
        return (ListView) popup.getContentView().findViewById(R.id.listview);
    }

    /** Starts the activity main asked for, as the system would, and lets its first work answer. */
    private <T extends android.app.Activity> T open(Class<T> type) {
        Intent next = shadowOf(main).getNextStartedActivity();
        assertNotNull("nothing started", next);
        assertEquals(type.getName(), next.getComponent().getClassName());
        return type.cast(start(next));
    }

    /** Waits for the activity `from` starts once its request has been answered. */
    private static Intent next(android.app.Activity from, Class<?> type) {
        for (int i = 0; i < 100; i++) {
            Intent next = shadowOf(from).getNextStartedActivity();
            if (next != null) {
                assertEquals(type.getName(), next.getComponent().getClassName());
                return next;
            }
            ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
            try {
                Thread.sleep(50);
            } catch (InterruptedException e) {
                break;
            }
        }
        throw new AssertionError("nothing started from " + from);
    }

    private android.app.Activity start(Intent intent) {
        if (intent.getComponent() == null) {
            ResolveInfo info = app.getPackageManager().resolveActivity(intent, 0);
            intent.setClassName(info.activityInfo.packageName, info.activityInfo.name);
        }
        ActivityController<? extends android.app.Activity> c;
        try {
            c = Robolectric.buildActivity(Class.forName(intent.getComponent().getClassName()).asSubclass(android.app.Activity.class), intent);
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
        android.app.Activity a = c.setup().get();
        settle();
        return a;
    }

    /** LoginRequest as LoginActivity sends it (loginType "1"), and what its success branch keeps. */
    private void login(String userCode, String pwd) throws Exception {
        final CountDownLatch done = new CountDownLatch(1);
        final String[] body = new String[1];
        final Response[] response = new Response[1];
        NetWork.getInstance().sendRequest(new LoginRequest(userCode, pwd), new NetWorkCallback() {
            @Override
            public void success(String result, Response r, Object... args) {
                body[0] = result;
                response[0] = r;
                done.countDown();
            }

            @Override
            public void fail(int code, String message, Object... args) {
                body[0] = "{\"code\":\"" + code + "\",\"message\":\"" + message + "\"}";
                done.countDown();
            }
        });
        assertTrue("login timed out", done.await(20, TimeUnit.SECONDS));
        JSONObject json = new JSONObject(body[0]);
        assertEquals(body[0], "1000", json.getString("code"));
        LoginBean loginBean = new Gson().fromJson(json.getString("data"), LoginBean.class);
        LockCache.saveLockCount(app, 3, loginBean.userId);
        CacheUtil.getInstance().setUserId(loginBean.userId);
        CacheUtil.getInstance().setUserName(loginBean.userCode);
        CacheUtil.getInstance().setChineseName(loginBean.userName);
        CacheUtil.getInstance().saveAppData("ic_im_token", loginBean.imtoken);
        CacheUtil.getInstance().setSession(response[0].headers().get("auth_token"));
        CacheUtil.getInstance().setToken(response[0].headers().get("access_token"));
        BaseDBUtil.reset();
        JQIMUserInfo userInfo = new JQIMUserInfo();
        userInfo.setToken(CacheUtil.getInstance().getToken());
        userInfo.setUserId(loginBean.userId);
        userInfo.setUserCode(userCode);
        JQIMClient.updateUserInfo(userInfo);
        if (!JQIMClient.isConnected()) {
            JQIMClient.connect();
        }
    }

    private static int freePort() {
        return com.velnevik.icolleague2.utils.net.StubApi.freePort();
    }

    private MainActivity startMain() throws Exception {
        Intent intent = new Intent(app.getPackageName() + ".action.MAIN_ACTION");
        ResolveInfo info = app.getPackageManager().resolveActivity(intent, 0);
        assertNotNull("no activity for " + intent, info);
        intent.setClassName(info.activityInfo.packageName, info.activityInfo.name);
        MainActivity activity = Robolectric.buildActivity(MainActivity.class, intent).setup().get();
        settle();
        return activity;
    }

    /** Clicks the tab of the given module id and returns the shown fragment's view. */
    private View showTab(String id, Class<? extends Fragment> fragmentClass) {
        int index = -1;
        for (int i = 0; i < InitConfig.getInstance().modelValue.size(); i++) {
            if (TextUtils.equals(InitConfig.getInstance().modelValue.get(i).id, id)) {
                index = i;
            }
        }
        assertTrue("no tab " + id, index >= 0);
        ViewGroup tabs = (ViewGroup) main.findViewById(R.id.custom_tab_container);
        assertEquals(InitConfig.getInstance().modelValue.size(), tabs.getChildCount());
        tabs.getChildAt(index).performClick();
        settle();
        Fragment fragment = main.getSupportFragmentManager().findFragmentByTag(id);
        assertNotNull("no fragment for " + id, fragment);
        assertEquals(fragmentClass, fragment.getClass());
        assertTrue(fragment.isVisible());
        assertTrue(tabs.getChildAt(index).isSelected());
        View view = fragment.getView();
        assertNotNull(view);
        return view;
    }

    /** Runs the main looper while the app's background work (HTTP, database, IM) answers. */
    private static void settle() {
        long until = System.currentTimeMillis() + 3000;
        while (System.currentTimeMillis() < until) {
            ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
            try {
                Thread.sleep(50);
            } catch (InterruptedException e) {
                return;
            }
        }
        ShadowLooper.idleMainLooper();
    }

    private static <T extends View> T find(View view, Class<T> type) {
        if (type.isInstance(view)) {
            return type.cast(view);
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                T found = find(((ViewGroup) view).getChildAt(i), type);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
