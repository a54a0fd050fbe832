/*
 * Bridges Java to a native library. The class loads BlowSnow on first use, and init can load one
 * further library file, once. The call_cpp overloads serialize a request, pass it with a handle
 * and an action code to the native callbs2, and rebuild the reply. cpp_new sends a "new" call with
 * handle 0 and returns a long from the reply.
 */
package com.seldarex.JBlowSnow;

import java.util.HashMap;
import java.util.Map;

//本类负责向C++层发起JNI调用
public class JNIBlowSnowSI {
	/**
	 * If System.loadLibrary throws here, class initialization fails and no member of the class can
	 * be used.
	 */
	static
	{
		System.loadLibrary("BlowSnow");
	}
	static public boolean inited=false;
	/**
	 * Returns 0 if the library is already loaded or loads now, and -1 if the path does not exist.
	 * Returns -4 if the path is not a file and holds no library named for the JVM's bit width, and
	 * -2 if System.load throws. inited is set only after a load succeeds.
	 */
	static public int  init(String str_param)
	{
		//判断是否初始化过，如果已经初始化过，直接返回成功		
		if(inited)
		{
			return 0;
		}		
		//判断是否存在参数路径
		if(!HFile.is_exist(str_param))
		{
			return -1;
		}
		
		//综合测试该路径对应的文件是否存在
		if(!HFile.is_file_exist(str_param))
		{
			if(HEnvironment.is_jvm_64())
			{
				str_param+='/';
				str_param+="BlowSnowND64.dll";
			}
			else
			{
				str_param+='/';
				str_param+="BlowSnowND32.dll";
			}
			//再判断一遍
			if(!HFile.is_file_exist(str_param))
			{
				return -4;
			}			
		}
		
		//尝试load
		try{
			System.load(str_param);
			inited=true;
		}
		catch(Throwable e)
		{
			return -2;
		}
		return 0;
	}
	static public  native byte[] callbs3(Object classO,long h, int i_action,byte[] p_record, int i_len);
	static public  native byte[] callbs2(long h, int i_action,byte[] p_record, int i_len);
	
	//java静态调用
	static SIJNIOutBuffer call_cpp(String str_call_type,long h,SIJNIOutBuffer obuff_in)
	{
		SIJNIOutBuffer obuff_out=null;
		byte[] buff_in=obuff_in.to_buffer();
		// Sends action code 3, the value of I_JNI_CALL_FUN_EX; a null reply gives null.
		byte[] buff_out=callbs2(h,3,buff_in,buff_in.length);
		if (buff_out!= null)
		{
			obuff_out=new SIJNIOutBuffer();
			obuff_out.make_from_packet(buff_out);
		}
		return obuff_out;
	}
	//java静态调用
	static public SIJNIOutMsg call_cpp(String str_call_type,long h,SIMsg1 buff_in,Map<String,String> map_property)
	{
		SIJNIOutMsg oobj=new SIJNIOutMsg();
		// An unrecognized call type leaves the action at -1.
		int i_action=-1;
		if(str_call_type.equals("new"))
		{
			i_action=SIJNIMarco.I_JNI_CALL_NEW;
		}
		else if(
				str_call_type.equals(SIJNIMarco.STR_JNI_SI_CLIENT_CALL_CONNECT)||
				str_call_type.equals(SIJNIMarco.STR_JNI_SI_CLIETN_CALL_DISCONNECT)||
				str_call_type.equals(SIJNIMarco.STR_JNI_SI_CLIENT_CALL_CALL)||
				str_call_type.equals(SIJNIMarco.STR_JNI_SI_CLIENT_CALL_CALL_APP))
		{
			i_action=SIJNIMarco.I_JNI_CALL_FUN;
		}
		else if(str_call_type.equals("delete"))
		{
			i_action=SIJNIMarco.I_JNI_CALL_NEW;
		}
		if(map_property==null)
		{
			map_property=new HashMap<String, String>();
		}
		// Stores the call type under the same text as STR_JNI_KW_CALLTYPE, inside the caller's map
		// when one is given.
		map_property.put("JNI_SMARTICE_CALLTYPE",str_call_type);
		oobj.msg=buff_in;
		oobj.map_property=map_property;
		byte buff_in1[]=oobj.make_packet();
		byte[] buff_out=callbs2(h,i_action, buff_in1, buff_in1.length);
		// With a null reply, oobj still holds the request message and properties.
		if(buff_out!=null)
		{
			oobj.make_from_packet(buff_out);
		}
		return oobj;
	}
	
	
	public static long cpp_new(String str_param) 
	{
		SIMsg1 msg=new SIMsg1();
		msg.m.m1.str1=str_param;
		SIJNIOutMsg oobj=call_cpp("new",0,msg,(Map<String,String>)null);
		return oobj.msg.m.m1.i1;
	}
	public static void main(String[]argv)
	{
		System.out.println("init JNI ok");
		callbs2(1,11,new byte[10],10);
		System.out.println("call JNI ok");
	}
}
