/*
 * Response carrying one user's detail record; the callback type of the single-user lookups in
 * EMMContactsUtil.
 */
package com.lanretia.contacts.response;

import com.lanretia.contacts.entity.ContactsAddressBookDetail;
import com.lanretia.https.entity.EMMBaseResponse;

public class ContactsAddressBookDetailResponse extends EMMBaseResponse {
    public ContactsAddressBookDetail userInfo;
}
