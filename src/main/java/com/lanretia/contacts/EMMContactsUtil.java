package com.lanretia.contacts;

import android.content.Context;
import android.os.AsyncTask;
import android.text.TextUtils;

import com.lanretia.contacts.callback.ContactsBaseCallBack;
import com.lanretia.contacts.response.ContactsAddressBookDetailResponse;
import com.lanretia.contacts.response.ContactsAddressBookResponse;
import com.lanretia.contacts.response.EMMContactUserResponse;
import com.lanretia.https.entity.EMMBaseResponse;

/**
 * 通讯录
 *
 */
public class EMMContactsUtil {

    /**
     * 获取组织架构下的子通讯录列表
     *
     * @param context   -
     * @param dept      部门id
     * @param pageIndex 页码
     * @param rows      每页显示多少条
     * @param callBack  回调
     */
    public static AsyncTask<String, Integer, Boolean> getAddressBook(Context context, String dept, int pageIndex, int rows, ContactsBaseCallBack<ContactsAddressBookResponse> callBack) {
        // Paged list of sub-entries under department dept. A call with no paging and a String user
        // instead returns one user's detail.
        return EMMContacts.getAddressBook(context, dept, pageIndex, rows, callBack);
    }

    /**
     * 获取用户个人信息
     *
     * @param context  -
     * @param user     用户id
     * @param callBack 回调
     */
    public static AsyncTask<String, Integer, Boolean> getAddressBook(Context context, String user, ContactsBaseCallBack<ContactsAddressBookDetailResponse> callBack) {
        // Overload of the paged call above. Passing only user selects the single-user detail
        // request.
        return EMMContacts.getAddressBook(context, user, callBack);
    }

    /**
     * 获取组织架构列表
     *
     * @param context   -
     * @param pageIndex 页码
     * @param rows      每页显示多少条
     * @param callBack  回调
     */
    public static AsyncTask<String, Integer, Boolean> getOwnerDept(Context context, int pageIndex, int rows, ContactsBaseCallBack<ContactsAddressBookResponse> callBack) {
        return EMMContacts.getOwnerDept(context, pageIndex, rows, callBack);
    }

    /**
     * 获取常用联系人列表
     *
     * @param context   -
     * @param pageIndex 页码
     * @param rows      每页显示多少条
     * @param callBack  回调
     */
    public static AsyncTask<String, Integer, Boolean> getTopContacts(Context context, int pageIndex, int rows, ContactsBaseCallBack<ContactsAddressBookResponse> callBack) {
        return EMMContacts.getTopContacts(context, pageIndex, rows, callBack);
    }

    /**
     * 获取常用联系人
     *
     * @param context  -
     * @param user     用户id
     * @param callBack 回调
     */
    public static AsyncTask<String, Integer, Boolean> getTopContacts(Context context, String user, ContactsBaseCallBack<ContactsAddressBookDetailResponse> callBack) {
        return EMMContacts.getTopContacts(context, user, callBack);
    }

    /**
     * 添加常用联系人
     *
     * @param context  -
     * @param user     用户id
     * @param callBack 回调
     */
    public static AsyncTask<String, Integer, Boolean> putTopContact(Context context, String user, ContactsBaseCallBack<EMMBaseResponse> callBack) {
        return EMMContacts.putTopContacts(context, user, callBack);
    }

    /**
     * 删除常用联系人
     *
     * @param context  -
     * @param user     用户id
     * @param callBack 回调
     */
    public static AsyncTask<String, Integer, Boolean> deleteTopContact(Context context, String user, ContactsBaseCallBack<EMMBaseResponse> callBack) {
        return EMMContacts.deleteTopContacts(context, user, callBack);
    }

    /**
     * 搜索通讯录列表
     *
     * @param context   -
     * @param keyword   查询关键字
     * @param pageIndex 页码
     * @param rows      每页显示多少条
     * @param callBack  回调
     */
    public static AsyncTask<String, Integer, Boolean> searchAddressBook(Context context, String keyword, int pageIndex, int rows, ContactsBaseCallBack<ContactsAddressBookResponse> callBack) {
        return EMMContacts.searchAddressBook(context, keyword, pageIndex, rows, callBack);
    }

    /**
     * 获取管理后台人员结果（所有管理后台人员）
     *
     * @param context   -
     * @param pageIndex 页码
     * @param rows      每页显示多少条
     * @param callBack  回调
     */
    public static AsyncTask<String, Integer, Boolean> getUserList(Context context, int pageIndex, int rows, ContactsBaseCallBack<EMMContactUserResponse> callBack) {
        return EMMContacts.getUserList(context, pageIndex, rows, callBack);
    }

    //mobiles 手机号，多个时用英文逗号分隔，返回第一个
    public static String getPhoneNumber(String mobiles) {
        // Never returns null: null or empty input gives "". For "111,222" the result is "111".
        String phoneNumber = "";
        if (!TextUtils.isEmpty(mobiles)) {
            // Kept as the result when splitting yields no elements.
            phoneNumber = mobiles;
            String[] split = mobiles.split(",");
            if (split != null && split.length > 0) {
                // Only the first entry is taken. Whitespace is not trimmed, so "111 ,222" gives
                // "111 ".
                phoneNumber = split[0];
            }
        }
        return phoneNumber;
    }
}
