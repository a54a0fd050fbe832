/*
 * Holds the shared constants of the JNI layer. These are the string keys for the property maps
 * that travel with each packet, the call-type names that JNIBlowSnowSI.call_cpp matches, and the
 * integer action and encryption codes.
 */
package com.seldarex.JBlowSnow;

public class SIJNIMarco {
	public static final String STR_JNI_CALL_ERROR_DESC="JNI_SMARTICE_CALL_FUN_ERROR";                 //指示调用出错
	public static final String STR_JNI_CALL_SET_CLIENT_NO_TRANSKEY="JNI_SMARTICE_SET_CLIETN_NO_TRANSKEY";
	public static final String STR_JNI_CALL_RESULT="JNI_SMARTICE_CALL_FUN_RET";                      //指示函数返回值
	public static final String STR_JNI_KW_SERVER_IP="JNI_SMARTICE_KW_IP";                           //包传递参数，IP
	public static final String STR_JNI_KW_SERVER_PORT="JNI_SMARTICE_KW_PORT";                       //包传递参数，PORT
	public static final String STR_JNI_KW_APPID="JNI_SMARTICE_APPID";                               //包传递参数，APPID
	public static final String STR_JNI_KW_VERSION="JNI_SMARTICE_VERSION";                           //包传递参数，版本
	public static final String STR_JNI_KW_TIMEOUT="JNI_SMARTICE_TIMEOUT";                           //包传递参数，超时
	public static final String STR_JNI_KW_RECONNECT="JNI_SMARTICE_IS_RECONNECT";                    //包传递参数，是否重连
	/**
	 * JNIBlowSnowSI.call_cpp writes this same text as a literal key when it stores the call type.
	 */
	public static final String STR_JNI_KW_CALLTYPE="JNI_SMARTICE_CALLTYPE";                         //包传递参数，调用方式
	public static final String STR_JNI_KW_CALL_ENC="JNI_SMARTICE_CALL_ENC";                         //包传递参数，加密方式
	/**
	 * call_cpp maps these four names to I_JNI_CALL_FUN, while "new" maps to I_JNI_CALL_NEW.
	 */
	public static final String STR_JNI_SI_CLIENT_CALL_CONNECT="SITcpClient.connect";                //调用方式，连接
	public static final String STR_JNI_SI_CLIETN_CALL_DISCONNECT="SITcpClient.disconnect";          //                 断开
	public static final String STR_JNI_SI_CLIENT_CALL_CALL="SITcpClient.call";                      //                 调用
	public static final String STR_JNI_SI_CLIENT_CALL_CALL_APP="SITcpClient.call_app";              //                 应用级调用
    //实体服务的调用方式
	public static final int    I_JNI_CALL_NEW=0;                //实体服务new方式
	public static final int    I_JNI_CALL_FUN=1;                //实体服务fun方式
	public static final int    I_JNI_CALL_DEL=2;                    //实体服务delete方式
	/**
	 * Its value 3 matches the action code that the SIJNIOutBuffer overload of call_cpp passes.
	 */
	public static final int    I_JNI_CALL_FUN_EX=3;                //实体服务扩展调用方式

	//调用行为的加密解密方式
	public static final int    I_JNI_CALL_ENC_NONE=0;
	public static final int    I_JNI_CALL_ENC_SM=1;                    //SM加解密
	public static final int    I_JNI_CALL_ENC_SIMPLE=2;                //简单加解密
	//SIP的内部属性，数据头标识
	public static final String SIP_INNER_PROPERTY_NAME="SIP_INNER_PRONAME";
	/**
	 * All members are static, so an instance carries no state.
	 */
	public SIJNIMarco() {		
	}
}
