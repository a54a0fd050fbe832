package com.lanretia.contacts;

import android.content.Context;
import android.os.AsyncTask;

import com.lanretia.config.constant.Constants;
import com.lanretia.config.constant.ErrorCode;
import com.lanretia.config.util.URLBuilder;
import com.lanretia.contacts.callback.ContactsBaseCallBack;
import com.lanretia.contacts.response.ContactsAddressBookDetailResponse;
import com.lanretia.contacts.response.ContactsAddressBookResponse;
import com.lanretia.contacts.response.EMMContactUserResponse;
import com.lanretia.contacts.util.ContactUrlUtil;
import com.lanretia.https.EMMHttpsUtil;
import com.lanretia.https.callback.ResponseCallback;
import com.lanretia.https.entity.EMMBaseResponse;
import com.lanretia.https.util.RequestUtil;
import com.lanretia.sandbox.EMMInternalUtil;

import java.util.HashMap;
import java.util.Map;

/**
 * 通讯录接口（/emm-api/app/addressBook/*）：表单 POST，status 2000 为成功。
 */
class EMMContacts {

    private static Map<String, String> getBaseParams(Context context) {
        Map<String, String> params = new HashMap<String, String>();
        params.put("loginname", EMMInternalUtil.getUsername(context));
        params.put("tokenid", EMMInternalUtil.getToken(context));
        params.put("uidmobiledevid", EMMInternalUtil.getDeviceID(context));
        params.put("devicetype", Constants.EMMPhoneType.PHONE_TYPE);
        return params;
    }

    private static void putPage(Map<String, String> params, int pageIndex, int rows) {
        params.put("page", String.valueOf(pageIndex));
        params.put("rows", String.valueOf(rows));
    }

    private static <T extends EMMBaseResponse> AsyncTask<String, Integer, Boolean> post(Context context, String path,
                                                                                       Map<String, String> params,
                                                                                       final Class<T> clazz,
                                                                                       final ContactsBaseCallBack<T> callBack) {
        return EMMHttpsUtil.post(context, URLBuilder.buildURL(context) + path, params, new ResponseCallback() {
            @Override
            public void onStart() {
                if (callBack != null) {
                    callBack.onStart();
                }
            }

            @Override
            public void onSuccess(String content) {
                if (callBack == null) {
                    return;
                }
                T response = RequestUtil.parseData(clazz, content);
                if (response == null) {
                    callBack.onError(ErrorCode.getMsg(-1));
                } else if (response.getStatus() == 2000) {
                    response.rawData = content;
                    callBack.onSuccess(response);
                } else {
                    callBack.onFailure(response.getStatus(), response.getMsg());
                }
            }

            @Override
            public void onError(int errorNo) {
                if (callBack != null) {
                    callBack.onError(ErrorCode.getMsg(errorNo));
                }
            }
        });
    }

    /**
     * 部门 dept 下的人员与子部门（分页）。
     */
    static AsyncTask<String, Integer, Boolean> getAddressBook(Context context, String dept, int pageIndex, int rows,
                                                              ContactsBaseCallBack<ContactsAddressBookResponse> callBack) {
        Map<String, String> params = getBaseParams(context);
        params.put("dept", dept == null ? "" : dept);
        putPage(params, pageIndex, rows);
        return post(context, ContactUrlUtil.ADDRESS_BOOK, params, ContactsAddressBookResponse.class, callBack);
    }

    /**
     * 人员 user 的详细信息。
     */
    static AsyncTask<String, Integer, Boolean> getAddressBook(Context context, String user,
                                                              ContactsBaseCallBack<ContactsAddressBookDetailResponse> callBack) {
        Map<String, String> params = getBaseParams(context);
        params.put("user", user == null ? "" : user);
        return post(context, ContactUrlUtil.ADDRESS_BOOK, params, ContactsAddressBookDetailResponse.class, callBack);
    }

    static AsyncTask<String, Integer, Boolean> getOwnerDept(Context context, int pageIndex, int rows,
                                                            ContactsBaseCallBack<ContactsAddressBookResponse> callBack) {
        Map<String, String> params = getBaseParams(context);
        putPage(params, pageIndex, rows);
        return post(context, ContactUrlUtil.OWNER_DEPT, params, ContactsAddressBookResponse.class, callBack);
    }

    static AsyncTask<String, Integer, Boolean> getTopContacts(Context context, int pageIndex, int rows,
                                                              ContactsBaseCallBack<ContactsAddressBookResponse> callBack) {
        Map<String, String> params = getBaseParams(context);
        putPage(params, pageIndex, rows);
        return post(context, ContactUrlUtil.TOP_CONTACTS, params, ContactsAddressBookResponse.class, callBack);
    }

    /**
     * 常用联系人中 user 的详细信息。
     */
    static AsyncTask<String, Integer, Boolean> getTopContacts(Context context, String user,
                                                              ContactsBaseCallBack<ContactsAddressBookDetailResponse> callBack) {
        Map<String, String> params = getBaseParams(context);
        params.put("user", user == null ? "" : user);
        return post(context, ContactUrlUtil.TOP_CONTACTS, params, ContactsAddressBookDetailResponse.class, callBack);
    }

    static AsyncTask<String, Integer, Boolean> putTopContacts(Context context, String user,
                                                              ContactsBaseCallBack<EMMBaseResponse> callBack) {
        Map<String, String> params = getBaseParams(context);
        params.put("user", user == null ? "" : user);
        return post(context, ContactUrlUtil.PUT_TOP_CONTACT, params, EMMBaseResponse.class, callBack);
    }

    static AsyncTask<String, Integer, Boolean> deleteTopContacts(Context context, String user,
                                                                 ContactsBaseCallBack<EMMBaseResponse> callBack) {
        Map<String, String> params = getBaseParams(context);
        params.put("user", user == null ? "" : user);
        return post(context, ContactUrlUtil.DELETE_TOP_CONTACT, params, EMMBaseResponse.class, callBack);
    }

    static AsyncTask<String, Integer, Boolean> searchAddressBook(Context context, String keyword, int pageIndex,
                                                                 int rows,
                                                                 ContactsBaseCallBack<ContactsAddressBookResponse> callBack) {
        Map<String, String> params = getBaseParams(context);
        params.put("keyword", keyword == null ? "" : keyword);
        putPage(params, pageIndex, rows);
        return post(context, ContactUrlUtil.SEARCH_ADDRESS_BOOK, params, ContactsAddressBookResponse.class, callBack);
    }

    static AsyncTask<String, Integer, Boolean> getUserList(Context context, int pageIndex, int rows,
                                                           ContactsBaseCallBack<EMMContactUserResponse> callBack) {
        Map<String, String> params = getBaseParams(context);
        putPage(params, pageIndex, rows);
        return post(context, ContactUrlUtil.USER_LIST, params, EMMContactUserResponse.class, callBack);
    }
}
