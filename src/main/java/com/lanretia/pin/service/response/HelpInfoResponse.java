package com.lanretia.pin.service.response;

import com.lanretia.https.entity.EMMBaseResponse;

import java.util.List;

/**
 * 帮助信息：技术支持说明与常见问题列表。
 */
public class HelpInfoResponse extends EMMBaseResponse {

    private EMMSupportInfo support;

    private List<EMMProblemInfo> problemguid;

    public EMMSupportInfo getSupport() {
        return support;
    }

    public List<EMMProblemInfo> getProblemguid() {
        return problemguid;
    }
}
