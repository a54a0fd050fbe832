/*
 * Constants for the contacts code: three distinct request codes, the user and dept type strings,
 * list category keys, an is_refresh key and a 15-row page size.
 */
package com.lanretia.contacts.util;

public class ContactContants {

    public static final int CONTACT_COMMEN_DETAIL_REQUEST_CODE = 100;
    public static final int CONTACT_DEPT_DETAIL_REQUEST_CODE = 101;
    public static final int CONTACT_ORGANIZATION_DETAIL_REQUEST_CODE = 102;
    public  static final String TYPE_USER = "user";
    public  static final String TYPE_DEPT = "dept";

    /**
     * These keys reuse the same strings as TYPE_USER and TYPE_DEPT, so the two pairs compare
     * equal.
     */
    public static final String CONTACTS_COMMON = "user";
    public static final String CONTACTS_DEPT = "dept";
    public static final String CONTACTS_ORGANIZATION = "organiztion";
    public static final String IS_REFRESH = "is_refresh";

    /**
     * 通讯录列表，一页显示的条数
     */
    public static final int ROWS = 15;
}
