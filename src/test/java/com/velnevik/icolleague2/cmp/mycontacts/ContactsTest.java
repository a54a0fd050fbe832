package com.velnevik.icolleague2.cmp.mycontacts;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.widget.EditText;
import android.widget.ListView;

import com.google.gson.Gson;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.velnevik.icolleague2.R;
import com.velnevik.icolleague2.cmp.mycontacts.activity.ContactsDetailActivity;
import com.velnevik.icolleague2.cmp.mycontacts.activity.SearchContactsActivity;
import android.view.MotionEvent;
import android.view.View;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.velnevik.icolleague2.cmp.mycontacts.activity.ContactsDetailActivity;
import com.velnevik.icolleague2.cmp.mycontacts.activity.ContactsDetailEditActivity;
import com.velnevik.icolleague2.cmp.mycontacts.activity.LocalContactsActivity;
import com.velnevik.icolleague2.cmp.mycontacts.service.bean.ContactBean;
import com.velnevik.icolleague2.cmp.mycontacts.service.request.AddContactRequst;
import com.velnevik.icolleague2.cmp.mycontacts.service.request.CancelContactRequst;
import com.velnevik.icolleague2.cmp.mycontacts.service.request.CompanyRequst;
import com.velnevik.icolleague2.cmp.mycontacts.service.request.TopContactRequst;
import com.velnevik.icolleague2.cmp.mycontacts.service.response.CompanyDataResponse;
import com.velnevik.icolleague2.cmp.mycontacts.service.util.ContactDataTask;
import com.velnevik.icolleague2.utils.net.GetMineInfo;
import com.velnevik.icolleague2.utils.net.StubApi;
import com.velnevik.icolleague2.FragmentCallback;
import com.velnevik.icolleague2.base.BaseFragment;
import com.velnevik.icolleague2.cmp.mycontacts.activity.ChoseMemberActivity;
import com.velnevik.icolleague2.cmp.mycontacts.activity.ICContactFragmentActivity;
import com.velnevik.icolleague2.cmp.mycontacts.activity.ICContactsActivity;
import com.velnevik.icolleague2.utils.initdata.ParseXmlFile;
import com.velnevik.icolleague2.utils.cmp.mycontacts.ContactVo;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

/**
 * Contacts as a logged-in user uses them against the HTTP API stand-in: the company tree, the
 * directory search (SearchContactsActivity and its ContactDataTask) and starring a colleague (Add/CancelContactRequst, then
 * the starred list the frequent-contacts tab loads with TopContactRequst).
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class ContactsTest {

    private StubApi api;

    @Before
    public void setUp() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        api = new StubApi(app);
        api.login("alice", "alice123");
    }

    @After
    public void tearDown() {
        api.stop();
    }

    private static List<String> search(String keyword) {
        final List<String> names = new ArrayList<>();
        ContactDataTask task = new ContactDataTask(keyword, 1);
        task.setHost(new ContactDataTask.Host() {
            @Override
            public boolean isCancelled(ContactDataTask t) {
                return false;
            }

            @Override
            public void onData(ContactDataTask t, List<ContactBean> list, boolean hasNext, int pageNum) {
                for (ContactBean bean : list) {
                    names.add(bean.userName + (bean.showIndex ? "*" : ""));
                }
            }
        });
        task.run(new ArrayList<ContactBean>());
        return names;
    }

    @Test
    public void directorySearchMatchesNamesAndPinyin() {
        assertEquals("[Bob Li*]", search("boli").toString());
        assertEquals("[Carol Zhang*]", search("Zhang").toString());
        assertEquals("[]", search("nobody").toString());
    }

    @Test
    public void theCompanyListsItsDepartmentsAndADepartmentItsPeople() throws Exception {
        // as CompanyFragment reads CompanyRequst's answer (parserCompanyData)
        CompanyDataResponse root = new Gson().fromJson(StubApi.send(new CompanyRequst("")).body.toString(), CompanyDataResponse.class);
        assertEquals("Engineering", root.data.deptList.get(0).deptName);
        assertEquals(2, root.data.deptList.get(0).memberSize);
        assertEquals(0, root.data.deptList.get(0).hasChildren);
        CompanyDataResponse engineering = new Gson().fromJson(StubApi.send(new CompanyRequst("D2")).body.toString(), CompanyDataResponse.class);
        assertEquals("Bob Li", engineering.data.userList.get(1).userName);
    }

    /** The directory search screen's result list once "boli" has been typed. */
    private static ListView searchBoli(SearchContactsActivity search) throws Exception {
        ImageLoader.getInstance().init(ImageLoaderConfiguration.createDefault(RuntimeEnvironment.getApplication())); // as ICApplication does
        ((EditText) search.findViewById(R.id.search_et)).setText("boli");
        ListView list = ((PullToRefreshListView) search.findViewById(R.id.listview)).getRefreshableView();
        long until = System.currentTimeMillis() + 10000;
        while (list.getCount() - list.getFooterViewsCount() < 2 && System.currentTimeMillis() < until) { // a header row, then the results
            Thread.sleep(20);
            ShadowLooper.idleMainLooper();
        }
        return list;
    }

    @Test
    public void tappingASearchResultOpensThatColleague() throws Exception {
        SearchContactsActivity search = Robolectric.buildActivity(SearchContactsActivity.class).setup().get();
        ListView list = searchBoli(search);
        list.performItemClick(list.getAdapter().getView(1, null, list), 1, 1);
        Intent opened = shadowOf(search).getNextStartedActivity();
        assertEquals(ContactsDetailActivity.class.getName(), opened.getComponent().getClassName());
        assertEquals("1002", opened.getStringExtra("userid"));
    }

    /** A tap on a result row's content lays Chat, Call, SMS, Mail and Star side by side over the row. */
    @Test
    public void aRowsContentShowsTheFiveActionsSideBySide() throws Exception {
        SearchContactsActivity search = Robolectric.buildActivity(SearchContactsActivity.class).setup().get();
        ListView list = searchBoli(search);
        ShadowLooper.idleMainLooper();
        View content = list.getChildAt(1 - list.getFirstVisiblePosition()).findViewById(R.id.contentLayout);
        content.performClick();
        ShadowLooper.idleMainLooper();
        android.widget.PopupWindow panel = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertTrue(panel.isShowing());
        android.view.ViewGroup actions = (android.view.ViewGroup) panel.getContentView().findViewById(R.id.operateLayout);
        StringBuilder labels = new StringBuilder();
        int[] row = new int[2];
        content.getLocationOnScreen(row);
        int right = row[0];
        for (int i = 0; i < actions.getChildCount(); i++) {
            android.widget.TextView label = (android.widget.TextView) actions.getChildAt(i).findViewById(R.id.mine_item_text_tv);
            labels.append(label.getText()).append(' ');
            int[] at = new int[2];
            label.getLocationOnScreen(at);
            assertTrue(label.getText() + " at " + at[0] + " after " + right, at[0] >= right); // each to the right of the one before
            assertTrue(at[1] >= row[1] && at[1] + label.getHeight() <= row[1] + content.getHeight()); // within the row
            right = at[0] + label.getWidth();
        }
        assertEquals("Chat Call SMS Mail Star", labels.toString().trim());
    }

    private static String starred() throws Exception {
        JSONArray data = StubApi.send(new TopContactRequst()).body.getJSONArray("data");
        StringBuilder ids = new StringBuilder();
        for (int i = 0; i < data.length(); i++) {
            ids.append(data.getJSONObject(i).getString("userId")).append(' ');
        }
        return ids.toString().trim();
    }

    @Test
    public void starringAColleagueAddsThemToTheFrequentList() throws Exception {
        assertFalse(starred().contains("1002"));
        assertEquals("1000", StubApi.send(new AddContactRequst("1002")).body.getString("code"));
        assertTrue(starred().contains("1002"));
        assertEquals("1000", StubApi.send(new CancelContactRequst("1002")).body.getString("code"));
        assertFalse(starred().contains("1002"));
        assertEquals("1006", StubApi.send(new AddContactRequst("9999")).body.getString("code"));
    }

    /** One's own detail opens the editor (init-android.xml allows it); a bad email is refused, a good one is saved. */
    @Test
    public void ownProfileIsEditedFromTheDetailScreen() throws Exception {
        ImageLoader.getInstance().init(ImageLoaderConfiguration.createDefault(RuntimeEnvironment.getApplication())); // as ICApplication does
        ContactsDetailActivity detail = Robolectric.buildActivity(ContactsDetailActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), ContactsDetailActivity.class).putExtra("userid", "1001")).setup().get();
        View info = detail.findViewById(R.id.contact_info_parent);
        Intent edit = null;
        for (long end = System.currentTimeMillis() + 10000; edit == null && System.currentTimeMillis() < end; Thread.sleep(50)) {
            ShadowLooper.idleMainLooper(); // the user's details come from the server
            info.performClick();
            edit = shadowOf(detail).getNextStartedActivity();
        }
        assertEquals(ContactsDetailEditActivity.class.getName(), edit.getComponent().getClassName());
        ContactsDetailEditActivity editor = Robolectric.buildActivity(ContactsDetailEditActivity.class, edit).setup().get();
        View form = editor.findViewById(R.id.contact_info_parent);
        ((EditText) form.findViewWithTag("email")).setText("abc");
        editor.findViewById(R.id.header_bar_tv_more).performClick();
        assertEquals(editor.getString(R.string.contacts_toast_email_error), ShadowToast.getTextOfLatestToast());
        assertFalse(editor.isFinishing());
        ((EditText) form.findViewWithTag("email")).setText("alice.wang@example.com");
        ((EditText) form.findViewWithTag("position")).setText("Architect");
        editor.findViewById(R.id.header_bar_tv_more).performClick();
        for (long end = System.currentTimeMillis() + 10000; !editor.isFinishing() && System.currentTimeMillis() < end; Thread.sleep(50)) {
            ShadowLooper.idleMainLooper();
        }
        JSONObject me = StubApi.send(new GetMineInfo("1001")).body.getJSONObject("data");
        assertEquals("alice.wang@example.com", me.getString("email"));
        assertEquals("Architect", me.getString("position"));
    }

    private static ContactVo contact(String id, String name) {
        ContactVo vo = new ContactVo();
        vo.setContactId(id);
        vo.setContactName(name);
        return vo;
    }

    /** A picker opened with Bob already chosen returns everyone the department picker hands back. */
    @Test
    public void pickerKeepsWhoTheDepartmentPickerReturns() throws Exception {
        ImageLoader.getInstance().init(ImageLoaderConfiguration.createDefault(RuntimeEnvironment.getApplication())); // as ICApplication does
        ArrayList<ContactVo> preset = new ArrayList<>();
        preset.add(contact("1002", "Bob Li"));
        ChoseMemberActivity picker = Robolectric.buildActivity(ChoseMemberActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), ChoseMemberActivity.class).putExtra("Mode", 35).putExtra("list", preset)).setup().get();
        // the contact page hands on a tap on a department as the department picker's intent
        Field callback = BaseFragment.class.getDeclaredField("mFragmentCallback");
        callback.setAccessible(true);
        Fragment page = picker.getSupportFragmentManager().findFragmentByTag("ChoseMemberActivity");
        ((FragmentCallback) callback.get(page)).onFragmentOperate("-1",
                new Intent(RuntimeEnvironment.getApplication(), ICContactFragmentActivity.class).putExtra("fragmentId", "deptment"));
        ShadowActivity.IntentForResult sub = shadowOf(picker).getNextStartedActivityForResult();
        assertEquals(13, sub.requestCode);
        ArrayList<ContactVo> picked = new ArrayList<>();
        picked.add(contact("1002", "Bob Li"));
        picked.add(contact("1003", "Carol Zhang"));
        shadowOf(picker).receiveResult(sub.intent, Activity.RESULT_OK, new Intent().putExtra("NAME_LIST", picked));
        assertTrue(picker.isFinishing());
        List<ContactVo> chosen = (List<ContactVo>) shadowOf(picker).getResultIntent().getSerializableExtra("NAME_LIST");
        assertEquals(2, chosen.size());
        assertEquals("Carol Zhang", chosen.get(1).getContactName());
    }

    /** A phone without contacts: pressing the letter strip of the local-contacts picker shows the letter bubble. */
    @Test
    public void pressingTheLetterStripWithNoPhoneContacts() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_CONTACTS, Manifest.permission.WRITE_CONTACTS);
        LocalContactsActivity picker = Robolectric.buildActivity(LocalContactsActivity.class).setup().get();
        ListView strip = (ListView) picker.findViewById(R.id.index_listView);
        for (int i = 0; i < 250 && strip.getAdapter() == null; i++) { // the contacts load on a worker thread
            Thread.sleep(20);
            ShadowLooper.idleMainLooper();
        }
        strip.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 5, 0, 0));
        assertEquals(View.VISIBLE, picker.findViewById(R.id.index_dialog).getVisibility());
        assertEquals(View.VISIBLE, picker.findViewById(R.id.contact_hint).getVisibility());
    }

    /** The contacts screen opened without a title takes the contacts menu entry's name. */
    @Test
    public void contactsScreenWithoutATitleIsHeadedByTheContactsEntry() throws Exception {
        new ParseXmlFile().parseXml(RuntimeEnvironment.getApplication()); // the menu configuration the start loads
        ICContactsActivity contacts = Robolectric.buildActivity(ICContactsActivity.class).setup().get();
        Fragment page = contacts.getSupportFragmentManager().findFragmentByTag("ICContactsActivity");
        assertEquals("Contacts", ((android.widget.TextView) page.getView().findViewById(R.id.header_bar_tv_title)).getText().toString());
    }

    /** The company tree's server answers with an empty body after the user has left the page: the app does not crash. */
    @Test
    public void emptyCompanyAnswerAfterLeavingThePage() throws Exception {
        com.sun.net.httpserver.HttpServer server = com.sun.net.httpserver.HttpServer.create(new java.net.InetSocketAddress(0), 0);
        server.createContext("/", x -> { x.sendResponseHeaders(200, -1); x.close(); });
        server.start();
        com.velnevik.icolleague2.utils.initdata.ServerConfig.getInstance().httpPort = String.valueOf(server.getAddress().getPort());
        final List<Throwable> crashes = new ArrayList<>();
        Thread.UncaughtExceptionHandler before = Thread.getDefaultUncaughtExceptionHandler();
        Thread.setDefaultUncaughtExceptionHandler((t, e) -> crashes.add(e));
        try {
            new com.velnevik.icolleague2.cmp.mycontacts.fragment.CompanyFragment().setIsCurrentFragment(true); // no longer attached
            okhttp3.Dispatcher calls = com.velnevik.icolleague2.utils.ICHttpClient.getInstance().getClient().dispatcher();
            for (long end = System.currentTimeMillis() + 10000; calls.runningCallsCount() > 0 && System.currentTimeMillis() < end; Thread.sleep(50)) {
            }
            Thread.sleep(100);
        } finally {
            Thread.setDefaultUncaughtExceptionHandler(before);
            server.stop(0);
        }
        assertEquals("[]", crashes.toString());
    }
}
