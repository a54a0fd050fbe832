package com.lanretia.tools.response;

import com.lanretia.base.entity.EMMPersonAddress;
import com.lanretia.https.entity.EMMBaseResponse;

import java.util.List;

/**
 * 来电提醒通讯录：{status:2000, vos:[EMMPersonAddress]}
 */
public class PersonAddressResponse extends EMMBaseResponse {
    public List<EMMPersonAddress> vos;
}
