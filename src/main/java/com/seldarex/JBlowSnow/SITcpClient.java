/*
 * Wraps a native TCP client object that is reached only through JNIBlowSnowSI.call_cpp, with a
 * command-name string, the stored native pointer and a map of string properties. connect and
 * reconnect share do_connect. do_connect creates the native object the first time, registers the
 * callback once, and sends the server ip, port and app id taken from m_user_param. The call
 * variants pack a request with its timeout, encryption type and optional app id, then read the
 * numeric result from the reply's "JNI_SMARTICE_CALL_FUN_RET" property. Set m_user_param,
 * mb_no_trans_key and the callback before connect, because the SIMsg1 calls return null until a
 * native pointer exists.
 */
package com.seldarex.JBlowSnow;

import java.util.HashMap;
import java.util.Map;

public class SITcpClient
{
	static public int LOG_IN = 2;
	static public int LOG_OUT = 1;
	//call enc constant
	public static final int SITC_CALL_ENC_NONE = 0;//no enc
	public static final int SITC_CALL_ENC_SM = 1;//sm enc
	public static final int SITC_CALL_ENC_SIMPLE = 2;//simple enc
	public int mi_version = 2;//version :2
	/**
	 * Read only in do_connect, where true adds "JNI_SMARTICE_SET_CLIETN_NO_TRANSKEY"="1" to the
	 * connect properties, so it must be set before connect or reconnect.
	 */
	public boolean mb_no_trans_key = false;//do not use trans key when true
	public SITcpClient()
	{
		mb_init = false;
		mb_has_set_callback = false;
		mp_callback = null;
	}
	//set callback object
	public int set_callback(SITCCallback p_callback)
	{
		mp_callback = p_callback;
		return 0;
	}
	//connect to the server
	//success ret : 0
	public int connect()
	{
		return do_connect(false);
	}
	//reset connect to the server
	public int reconnect()
	{
		return do_connect(true);
	}
	//close connection to the server
	//success ret : 0
	public int disconnect()
	{
		// A zero pointer means do_connect never ran, so there is no native object to close.
		if( mi_pointer == 0 )
		{
			return 0;
		}
		// The callback is removed only if do_connect registered it, and the flag is cleared so
		// that a later connect registers it again.
		if( mb_has_set_callback )
		{
			if( mp_callback != null )
			{
				mb_has_set_callback = false;
				SIJNITCCallback.del_callback(mi_pointer,mp_callback);
			}
		}
		JNIBlowSnowSI.call_cpp("SITcpClient.disconnect", mi_pointer, null, null);
		return 0;
	}
	//call server
	//SIBuffer
	public int call(SIBuffer buffer)
	{
		// The empty app id makes call_app tag the request with the plain "SITcpClient.call" call
		// type.
		return call_app("",buffer);
	}
	//call server
	//SIBuffer appID is used to call different app on server
	public int call_app(String strAPPID,SIBuffer buffer)
	{
		SIJNIOutBuffer reply_buff = null;
		SIJNIOutBuffer in_buffer = new SIJNIOutBuffer();
		in_buffer.buff = buffer.mp_buff_in;
		in_buffer.map_property.put("JNI_SMARTICE_TIMEOUT", String.valueOf(buffer.mi_timeout_millsec));
		in_buffer.map_property.put("JNI_SMARTICE_CALL_ENC", String.valueOf(buffer.muc_enc_type));
		in_buffer.map_property.put("SIP_INNER_PRONAME", buffer.mstr_name);
		// Both branches send the native command "SITcpClient.call", and only the
		// JNI_SMARTICE_CALLTYPE property tells them apart. A non-empty id also adds
		// JNI_SMARTICE_APPID.
		if( strAPPID.length() > 0 )
		{
			in_buffer.map_property.put("JNI_SMARTICE_APPID", strAPPID);
			in_buffer.map_property.put("JNI_SMARTICE_CALLTYPE", "SITcpClient.call_app");
		}
		else
		{
			in_buffer.map_property.put("JNI_SMARTICE_CALLTYPE", "SITcpClient.call");
		}
		reply_buff = JNIBlowSnowSI.call_cpp("SITcpClient.call", mi_pointer, in_buffer);
		// The reply bytes go into buffer.buff_out, and mstr_name is replaced by the reply's
		// protocol name, or by "" when the reply has none.
		if( reply_buff != null )
		{
			String str_pro_name = "";
			if( reply_buff.map_property.containsKey("SIP_INNER_PRONAME") )
			{
				str_pro_name = reply_buff.map_property.get("SIP_INNER_PRONAME");
			}
			buffer.buff_out = reply_buff.buff;
			buffer.mstr_name = str_pro_name;
		}
		// A missing reply gives -1. Otherwise the native result string is parsed, so "0" gives 0.
		return reply_buff == null ? -1 : Integer.valueOf(reply_buff.map_property.get("JNI_SMARTICE_CALL_FUN_RET")).intValue();
	}
	//call server
	public SIMsg1 call(SIMsg1 buff,int i_timeout_millsec,IntegerHolder ih_call_ret)
	{
		// The shorter overloads default to SM encryption (SITC_CALL_ENC_SM).
		return call(buff,i_timeout_millsec,ih_call_ret,SITC_CALL_ENC_SM);
	}
	//call server
	public SIMsg1 call_app(String str_app_id,SIMsg1 buff,int i_timeout_millsec,IntegerHolder ih_call_ret)
	{
		return call_app(str_app_id,buff,i_timeout_millsec,ih_call_ret,SITC_CALL_ENC_SM);
	}
	//call server
	public SIMsg1 call(SIMsg1 buff,int i_timeout_millsec,IntegerHolder ih_call_ret,int c_call_enc_type)
	{
		// When not connected it returns null and leaves ih_call_ret unchanged.
		if( mi_pointer == 0 )
		{
			return null;
		}
		Map<String, String> map_property = new HashMap<String, String>();
		map_property.put("JNI_SMARTICE_TIMEOUT", String.valueOf(i_timeout_millsec));
		map_property.put("JNI_SMARTICE_CALL_ENC", String.valueOf(c_call_enc_type));
		SIJNIOutMsg msg = JNIBlowSnowSI.call_cpp("SITcpClient.call", mi_pointer, buff, map_property);
		// The preset -1 stays when there is no reply, no property map or an empty result string.
		ih_call_ret.value = -1;
		if( msg!=null && msg.map_property!=null )
		{
			String tmp = msg.map_property.get("JNI_SMARTICE_CALL_FUN_RET");
			if( tmp!=null && tmp.length()>0 )
			{
				ih_call_ret.value = Integer.valueOf(tmp);
			}
		}
	    // The reply message is returned even when the result code is nonzero, so callers must
	    // check ih_call_ret as well.
	    return msg != null ? msg.msg : null;
	}
	//call server
	public SIMsg1 call_app(String str_app_id,SIMsg1 buff,int i_timeout_millsec,IntegerHolder ih_call_ret,int c_call_enc_type)
	{
		if( mi_pointer == 0 )
		{
			return null;
		}
		Map<String, String> map_property = new HashMap<String, String>();
		// It differs from the SIMsg1 call only in the app id property and the
		// "SITcpClient.call_app" command name.
		map_property.put("JNI_SMARTICE_APPID", str_app_id);
		map_property.put("JNI_SMARTICE_TIMEOUT", String.valueOf(i_timeout_millsec));
		map_property.put("JNI_SMARTICE_CALL_ENC", String.valueOf(c_call_enc_type));
		SIJNIOutMsg msg = JNIBlowSnowSI.call_cpp("SITcpClient.call_app", mi_pointer, buff, map_property);
		ih_call_ret.value = -1;
		if( msg!=null && msg.map_property!=null )
		{
			String tmp = msg.map_property.get("JNI_SMARTICE_CALL_FUN_RET");
			if( tmp!=null && tmp.length()>0 )
			{
				ih_call_ret.value = Integer.valueOf(tmp);
			}
		}
	    return msg != null ? msg.msg : null;
	}
	//param is use to set client ip,port,app id
	public SITCUserParam m_user_param = new SITCUserParam();
	private long new_pointer()
	{
		return JNIBlowSnowSI.cpp_new("SITcpClient");
	}
	//control object
	public boolean mb_init;
	/**
	 * True while mp_callback is registered with the native pointer. It keeps reconnect from
	 * registering the callback a second time.
	 */
	public boolean mb_has_set_callback;
	public SITCCallback mp_callback;
	//the C++ object pointer
	private long mi_pointer = 0;
	//common connect function
	private int do_connect(boolean b_reconnect)
	{
		// The native object is created once and reused by reconnect.
		if( mi_pointer == 0 )
		{
			mi_pointer = new_pointer();
		}
		if( !mb_has_set_callback )
		{
			if( mp_callback != null )
			{
				mb_has_set_callback = true;
				SIJNITCCallback.add_callback(mi_pointer, mp_callback);
			}
		}
		Map<String, String> map_property = new HashMap<String, String>();
		map_property.put("JNI_SMARTICE_KW_IP", m_user_param.mstr_server_ip);
		map_property.put("JNI_SMARTICE_KW_PORT", String.valueOf(m_user_param.mi_server_port));
		map_property.put("JNI_SMARTICE_APPID", m_user_param.mstr_app_id);
		if( mb_no_trans_key )
		{
			map_property.put("JNI_SMARTICE_SET_CLIETN_NO_TRANSKEY", String.valueOf(1));
		}
		if( b_reconnect )
		{
			map_property.put("JNI_SMARTICE_IS_RECONNECT", String.valueOf(1));
		}
		SIJNIOutMsg msg = JNIBlowSnowSI.call_cpp("SITcpClient.connect", 
				mi_pointer, 
				null,
				map_property);
		// The result stays 0 (success) when the reply has properties but no result key. It is -1
		// only when the reply or its property map is null.
		int i_ret = 0;
		if( msg!=null && msg.map_property!=null )
		{
			if( msg.map_property.containsKey("JNI_SMARTICE_CALL_FUN_RET") )
			{
				i_ret = Integer.parseInt(msg.map_property.get("JNI_SMARTICE_CALL_FUN_RET"));
			}
		}
		else
		{
			i_ret = -1;
		}
		return i_ret;
	}
}
