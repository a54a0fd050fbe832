package com.seldarex.JBlowSnow;

//head fields of an SIMsg1 packet that travel beside the message
public class SIMsg1Extend {
	public byte c_action;
	public String str_call_id;
	public String str_app_id;
}
