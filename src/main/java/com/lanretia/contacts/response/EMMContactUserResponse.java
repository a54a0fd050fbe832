/*
 * Response carrying one page of management back-end user records from the paged user list call.
 */
package com.lanretia.contacts.response;

import com.lanretia.contacts.entity.EMMContactUser;
import com.lanretia.https.entity.EMMBaseResponse;

import java.util.List;

public class EMMContactUserResponse extends EMMBaseResponse {
    public List<EMMContactUser> datas;
}
