package com.velnevik.icolleague2.utils.initdata;

/**
 * Web 网关配置
 */
public class WebGatewayBean {
	public String iprotocoltype;
	public String stridentitykey;
}
