/*
 * Response body for a company-data request, wrapping one CompanyData with success and paging
 * flags.
 */
package com.velnevik.icolleague2.cmp.mycontacts.service.response;

import com.velnevik.icolleague2.utils.net.BaseResponse;

public class CompanyDataResponse extends BaseResponse {
    public boolean success;

    public CompanyData data;

    public boolean hasNext;
}
