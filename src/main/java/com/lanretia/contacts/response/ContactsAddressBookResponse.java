/*
 * Response carrying one page of address book entries, the callback type of the paged list and
 * search calls.
 */
package com.lanretia.contacts.response;

import com.lanretia.contacts.entity.ContactsAddressBook;
import com.lanretia.https.entity.EMMBaseResponse;

import java.util.List;

public class ContactsAddressBookResponse extends EMMBaseResponse {
    public List<ContactsAddressBook> datas;
}
