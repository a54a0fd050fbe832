/*
 * Builds a form-encoded POST to the URL from getSearchContact(), carrying the search text and
 * paging fields. Headers are added to the stored builder before getRequest produces the request.
 */
package com.velnevik.icolleague2.cmp.mycontacts.service.request;

import com.velnevik.icolleague2.utils.ConfigUtil;
import com.lanretia.https.callback.NetWorkRequest;

import okhttp3.FormBody;
import okhttp3.Request;

public class SearchAllContactsRequst implements NetWorkRequest {

    private Request.Builder rqtBuilder;

    public SearchAllContactsRequst(int pageNum, String content) {

        FormBody.Builder formBuilder = new FormBody.Builder();
        formBuilder.add("keyword", content);
        // pageNum is sent as decimal text, so 3 becomes "3". pageSize is fixed at "50" for every
        // call, so callers can choose the page but not its size.
        formBuilder.add("pageNum", pageNum + "");
        formBuilder.add("pageSize", "50");

        rqtBuilder = new Request.Builder().url(ConfigUtil.getInst().getSearchContact())
                .post(formBuilder.build()).tag(getClass().getSimpleName());
    }

    @Override
    public Request getRequest() {
        return rqtBuilder.build();
    }

    @Override
    public void addHeader(String name, String agrs) {
        rqtBuilder.addHeader(name, agrs);
    }
}
