package com.lanretia.sso.model;

import com.lanretia.sso.entity.SSOEntity;

/**
 * 账号映射。
 */
public class AccountMappingEntity extends SSOEntity {

    private String accountMapping;

    public String getAccountMapping() {
        return accountMapping;
    }

    public void setAccountMapping(String accountMapping) {
        this.accountMapping = accountMapping;
    }
}
