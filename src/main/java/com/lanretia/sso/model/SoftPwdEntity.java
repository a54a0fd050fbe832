package com.lanretia.sso.model;

import com.lanretia.sso.entity.SSOEntity;

/**
 * 软令牌密码。
 */
public class SoftPwdEntity extends SSOEntity {

    public String retcode;
    public String retdesc;
    public String responsecode;
}
