package com.lanretia.tools.response;

import com.lanretia.https.entity.EMMBaseResponse;
import com.lanretia.tools.entity.QRCodeAccessUrl;

import java.util.List;

/**
 * 扫码访问白名单：{status:2000, qrCodeAccessUrl:[{straccessurl}]}
 */
public class QRCodeWhiteListResponse extends EMMBaseResponse {
    private List<QRCodeAccessUrl> qrCodeAccessUrl;

    public List<QRCodeAccessUrl> getQrCodeAccessUrl() {
        return qrCodeAccessUrl;
    }
}
