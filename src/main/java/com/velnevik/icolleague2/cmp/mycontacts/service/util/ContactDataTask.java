/*
 * Runs one contact search for a query and page, then hands the result list back to a Host. The
 * Host decides when the task counts as cancelled. It also receives the data through onData once
 * the search finishes or fails. Without a host the task is never cancelled and publishes nothing.
 * Subclasses can fill or adjust the list in onPreProvide before the network call. The request runs
 * synchronously on the calling thread, so run blocks until the server answers or the call throws.
 */
package com.velnevik.icolleague2.cmp.mycontacts.service.util;

import android.text.TextUtils;

import com.google.gson.Gson;
import com.velnevik.icolleague2.cmp.mycontacts.service.bean.ContactBean;
import com.velnevik.icolleague2.cmp.mycontacts.service.bean.SearchContactBean;
import com.velnevik.icolleague2.cmp.mycontacts.service.request.SearchAllContactsRequst;
import com.velnevik.icolleague2.utils.CacheUtil;
import com.velnevik.icolleague2.utils.ICHttpClient;
import com.velnevik.icolleague2.utils.cmp.mycontacts.ContactType;

import java.util.List;

import okhttp3.Call;
import okhttp3.Response;

public class ContactDataTask {
    public final String query;
    public int pageNum;
    private ContactDataTask.Host host;

    public ContactDataTask(String query, int pageNum) {
        this.query = query;
        this.pageNum = pageNum;
    }

    /**
     * Set the host before calling run; otherwise cancellation checks return false and results are
     * dropped.
     */
    public final void setHost(ContactDataTask.Host host) {
        this.host = host;
    }

    /**
     * Hook called inside run with the caller's list before the request is built; the default does
     * nothing.
     */
    protected void onPreProvide(List<ContactBean> list) {
    }

    private void publish(List<ContactBean> list, boolean hasNext, int pageNum) {
        if (this.host != null) {
            this.host.onData(this, list, hasNext, pageNum);
        }
    }

    private boolean isCancelled() {
        return this.host != null && this.host.isCancelled(this);
    }

    /**
     * Always starts at page 1, whatever pageNum the task was built with.
     */
    public final void run(List<ContactBean> list) {
        this.run(list, 1);
    }

    /**
     * 快速查找通讯录
     */
    public final void run(List<ContactBean> list, int pageNum) {
        // Cancellation is checked before the hook, after it, and again after the response arrives,
        // so a task cancelled mid-way stops without publishing.
        if (this.isCancelled()) {
            return;
        }
        boolean hasNext = false;
        onPreProvide(list);
        if (this.isCancelled()) {
            return;
        }
        final SearchAllContactsRequst request = new SearchAllContactsRequst(pageNum, query);
        // The token goes under both the hyphen and the underscore header name; with no token the
        // request is sent without either header.
        if (!TextUtils.isEmpty(CacheUtil.getInstance().getToken())) {
            request.addHeader("access-token", CacheUtil.getInstance().getToken());
            request.addHeader("access_token", CacheUtil.getInstance().getToken());
        }
        Call call = ICHttpClient.getInstance().getClient().newCall(request.getRequest());
        try {
            Response response = call.execute();
            if (!call.isCanceled()) {
                String responseStr = response.body().string();
                try {
                    if (this.isCancelled()) {
                        return;
                    }
                    SearchContactBean searchContactBean = new Gson().fromJson(responseStr, SearchContactBean.class);
                    // A response marked unsuccessful ends the run without calling the host at all,
                    // unlike the error paths below.
                    if (!searchContactBean.success) {
                        return;
                    }
                    hasNext = searchContactBean.hasNext;
                    // add(i, ...) inserts each result at position i, so results land at the front
                    // in server order ahead of the list's existing entries. For example, list [A,
                    // B] with data [x, y] becomes [x, y, A, B]. Only the first result of page 1
                    // gets showIndex true.
                    for (int i = 0; i < searchContactBean.data.size(); i++) {
                        if (i == 0 && pageNum == 1) {
                            list.add(i, convertDataByEentiy(searchContactBean.data.get(i), true));
                        } else {
                            list.add(i, convertDataByEentiy(searchContactBean.data.get(i), false));
                        }
                    }
                    if (!this.isCancelled()) {
                        this.publish(list, hasNext, pageNum);
                    }
                    // Returning here skips the fallback publish below, so a successful page is
                    // delivered once.
                    return;
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Reached after an exception or a cancelled call; the list is published as it stood, with
        // hasNext still false.
        if (!this.isCancelled()) {
            this.publish(list, hasNext, pageNum);
        }
    }

    /**
     * Copies the search result's fields into a new ContactBean. Every result is tagged with the
     * DEPARTMENT search type, whatever kind of entry it is.
     */
    private ContactBean convertDataByEentiy(SearchContactBean.DataEntity dataBean, Boolean showIndex) {
        ContactBean contactBean = new ContactBean();
        contactBean.userId = dataBean.userId;
        contactBean.activeStatus = dataBean.activeStatus;
        contactBean.cellphone = dataBean.cellphone;
        contactBean.userName = dataBean.userName;
        contactBean.deptName = dataBean.deptName;
        contactBean.userCode = dataBean.userCode;
        contactBean.deptId = dataBean.deptId;
        contactBean.fdId = dataBean.fdId;
        contactBean.email = dataBean.email;
        contactBean.contactStatus = dataBean.contactStatus;
        contactBean.searchType = ContactType.DEPARTMENT.getVal();
        contactBean.showIndex = showIndex;
        return contactBean;
    }

    /**
     * Implemented by the owner of one or more tasks; the task is passed back so one host can tell
     * its tasks apart.
     */
    public interface Host {
        boolean isCancelled(ContactDataTask task);

        void onData(ContactDataTask task, List<ContactBean> list, boolean hasNext, int pageNum);
    }
}
