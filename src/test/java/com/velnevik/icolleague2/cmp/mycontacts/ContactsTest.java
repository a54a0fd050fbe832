package com.velnevik.icolleague2.cmp.mycontacts;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.velnevik.icolleague2.cmp.mycontacts.service.bean.ContactBean;
import com.velnevik.icolleague2.cmp.mycontacts.service.request.AddContactRequst;
import com.velnevik.icolleague2.cmp.mycontacts.service.request.CancelContactRequst;
import com.velnevik.icolleague2.cmp.mycontacts.service.request.TopContactRequst;
import com.velnevik.icolleague2.cmp.mycontacts.service.util.ContactDataTask;
import com.velnevik.icolleague2.utils.net.StubApi;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/**
 * Contacts as a logged-in user uses them against the HTTP API stand-in: the directory search
 * (SearchContactsActivity's ContactDataTask) and starring a colleague (Add/CancelContactRequst, then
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
}
