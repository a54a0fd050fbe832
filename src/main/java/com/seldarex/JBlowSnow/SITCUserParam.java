package com.seldarex.JBlowSnow;

//server address and app id of an SITcpClient connection
public class SITCUserParam {
	public String mstr_server_ip;
	public int mi_server_port;
	public String mstr_app_id;
}
