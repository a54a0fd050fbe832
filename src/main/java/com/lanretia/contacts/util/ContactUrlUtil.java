/*
 * Relative paths of the address book API for the list, organization, common-contact, user list and
 * search operations; each holds only the path under /emm-api/app/addressBook, with no scheme or
 * host, and names a .json resource.
 */
package com.lanretia.contacts.util;

public class ContactUrlUtil {

    public static final String ADDRESS_BOOK = "/emm-api/app/addressBook/getAddressBook.json"; //通讯录列表
    public static final String OWNER_DEPT = "/emm-api/app/addressBook/getOwnerDept.json"; //组织架构列表
    public static final String TOP_CONTACTS = "/emm-api/app/addressBook/getTopContacts.json"; //获取常用联系人列表
    public static final String PUT_TOP_CONTACT = "/emm-api/app/addressBook/putTopContact.json"; //添加常用联系人
    public static final String DELETE_TOP_CONTACT = "/emm-api/app/addressBook/deleteTopContact.json"; //删除常用联系人
    public static final String USER_LIST = "/emm-api/app/addressBook/getUserList.json"; //获取管理后台人员结果（所有管理后台人员）
    public static final String SEARCH_ADDRESS_BOOK = "/emm-api/app/addressBook/searchAddressBook.json"; //搜索通讯录列表

}
