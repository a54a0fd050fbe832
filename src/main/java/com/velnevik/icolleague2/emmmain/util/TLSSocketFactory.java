package com.velnevik.icolleague2.emmmain.util;

import com.velnevik.sdktools.net.core.JQTLSSocketFactory;

import javax.net.ssl.SSLSocketFactory;

/**
 * 包装 SSLSocketFactory：创建的连接只启用 TLS 协议（与 JQTLSSocketFactory 相同）
 */
public class TLSSocketFactory extends JQTLSSocketFactory {

    public TLSSocketFactory(SSLSocketFactory delegate) {
        super(delegate);
    }
}
