package com.velnevik.icolleague2.custom.request;

import com.velnevik.icolleague2.utils.DataUtil;
import com.velnevik.icolleague2.utils.net.AuthLoginRequest;

/**
 * 扫描自定义（jqcustom://）二维码后的 PC 授权登录：把扫到内容中的 code 作为 authCode 提交到授权登录接口
 */
public class CustomAuthLoginRequest extends AuthLoginRequest {

    public CustomAuthLoginRequest(String qrCode) {
        super(DataUtil.getValueByKeyFromUrl(qrCode, "code"));
    }
}
