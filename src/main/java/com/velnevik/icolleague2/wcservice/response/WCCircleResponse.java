/*
 * Response body that adds only an integer id to the base response fields.
 */
package com.velnevik.icolleague2.wcservice.response;

import com.velnevik.icolleague2.utils.net.BaseResponse;

public class WCCircleResponse extends BaseResponse{

    public int id;
}
