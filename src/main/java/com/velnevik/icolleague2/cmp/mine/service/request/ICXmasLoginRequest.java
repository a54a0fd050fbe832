/*
 * Builds a login request of the XmasRequest kind, sending method login_v1 with username and
 * password as business parameters.
 */
package com.velnevik.icolleague2.cmp.mine.service.request;

import com.velnevik.base.xmasnet.XmasRequest;
import com.velnevik.icolleague2.utils.CacheUtil;

public class ICXmasLoginRequest extends XmasRequest{
    private static final String METHOD = "login_v1";
    public ICXmasLoginRequest(String appId,String userName,String password){
        super(appId, METHOD);
        // Both the cached session and the inherited session field are blanked before the
        // credentials are added.
        CacheUtil.getInstance().setSession("");
        session = "";
        addBizParam("username", userName);
        addBizParam("password", password);
    }
}
