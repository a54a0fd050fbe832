package com.lanretia.tools.response;

import com.lanretia.https.entity.EMMBaseResponse;
import com.lanretia.tools.entity.EMMWifiInfo;

import java.util.List;

/**
 * wifi 配置：{status:2000, wifiConfigInfo:[EMMWifiInfo]}
 */
public class WifiInfoResponse extends EMMBaseResponse {
    private List<EMMWifiInfo> wifiConfigInfo;

    public List<EMMWifiInfo> getWifiConfigInfo() {
        return wifiConfigInfo;
    }
}
