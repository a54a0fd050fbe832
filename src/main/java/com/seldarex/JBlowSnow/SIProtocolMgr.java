/*
 * Wraps a SIMsg1 body in a SIPMsgHead, passes every byte through a substitution table and
 * Base64-encodes the result, and get_msg_from_packet undoes these steps in the opposite order. The
 * routing fields (action, app id and call id) travel in the header and are copied between it and a
 * SIMsg1Extend. main checks that random messages survive the round trip.
 */
package com.seldarex.JBlowSnow;

public class SIProtocolMgr {
	// 256-entry byte substitution tables (placeholders); guc_buf_dec_key must be the inverse permutation of guc_buf_enc_key
	static int guc_buf_enc_key[] = new int[256];
	static int guc_buf_dec_key[] = new int[256];
	/**
	 * When bb is true the encoding table is used, and when it is false the decoding table is used;
	 * only the first i_data_len bytes are changed, in place.
	 */
	static void trans_data(byte[] pc_data, int i_data_len, boolean bb)
	{
	    int i;
	    //加密或解密
	    for ( i = 0; i < i_data_len; i ++ )
	    {
	    	if ( bb ){
		    	// Java bytes are signed, so & 0xff maps them to indexes 0 to 255; for example,
		    	// byte -1 becomes index 255.
		    	pc_data[i] = (byte)guc_buf_enc_key[pc_data[i] & 0xff];
	    	}
			else{
		    	pc_data[i] = (byte)guc_buf_dec_key[pc_data[i] & 0xff];
			}
	    }
	}
	public static int get_msg_from_packet( byte[] pMsg, int pos,SIMsg1Extend pRpt, SIMsg1 pSipMsg)
	{
		IntegerHolder i_len = new IntegerHolder(0);
		byte[] pc_buffer = HBase64.decode(pMsg,pos,i_len); 
		// The reverse substitution runs after Base64 decoding, mirroring the encode order in
		// make_packet_from_msg.
		trans_data(pc_buffer,i_len.value ,false);
		//最小长度检查
		if ( i_len.value <= SIPMsgHead.get_buffer_len() )
		{
			// -1 means the decoded data is no longer than the 123-byte header, so there is no body
			// to read.
			return -1;
		}
		
		//判断当前的消息类型和请求 call id
		SIPMsgHead lo_head = new SIPMsgHead();
		lo_head.from_bytes(pc_buffer,0);
		
		String lc_msg_name = lo_head.get_msg_type();
		if ( lc_msg_name.equals("SIMsg1")  )
		{
			// The body starts right after the fixed header; a wrong protocol name or any class
			// other than SIMsg1 returns -100 instead.
			pSipMsg.make_by_packet(pc_buffer, SIPMsgHead.get_buffer_len());
			
			pRpt.c_action = lo_head.c_action;
			pRpt.str_call_id  = lo_head.str_call_id;
			pRpt.str_app_id = lo_head.str_app_id;
		}
		else
		{
		    return -100;
		}

		// 0 means pSipMsg and the routing fields of pRpt were filled.
		return 0;
	}
	public  static byte[] make_packet_from_msg( SIMsg1Extend pRpt, SIMsg1 pSipMsg,IntegerHolder pi_len)
	{

		//分配内存
		 int i_buffer_len = SIPMsgHead.get_buffer_len() + pSipMsg.get_total_packet_len();

		// Sized exactly for the header plus the serialized body, that is 123 + the body length.
		byte[] pc_buffer = new byte[i_buffer_len];
		
		//协议头
		SIPMsgHead lo_msg_head = new SIPMsgHead();
		// init sets the protocol and class names that get_msg_type checks on the receiving side.
		lo_msg_head.init();
		
		//路由扩展信息
		lo_msg_head.c_action = pRpt.c_action;
		lo_msg_head.str_app_id = pRpt.str_app_id;
		lo_msg_head.str_call_id = pRpt.str_call_id;
		lo_msg_head.to_bytes(pc_buffer,0);
		pSipMsg.to_packet(pc_buffer,SIPMsgHead.get_buffer_len());
		
		lo_msg_head.to_bytes(pc_buffer,0);
	
		//协议加密
		trans_data(pc_buffer,i_buffer_len ,true);
		
		//编码
		byte[] pc_str =  HBase64.encode(pc_buffer, i_buffer_len, pi_len);
		// A zero byte is written right after the encoded characters and counted in pi_len.
		pc_str[pi_len.value] = 0;
		pi_len.value ++;
		
		return pc_str;
	}
	
	public static void main(String[] args) {
		int i_sum_pass = 0;
		int i_sum_fail = 0;
		int loopCount = 100;
		for ( int ii = 0; ii < loopCount; ii ++ )
		{
	
			SIMsg1 lo_request = new SIMsg1();
			lo_request.make_rand();
	
			SIMsg1Extend lo_extend = new SIMsg1Extend();
			lo_extend.c_action = 1;
			lo_extend.str_app_id = "app";
			lo_extend.str_call_id = "call";
	
			IntegerHolder i_len = new IntegerHolder(0);
			System.out.println("");
			byte[] pcBuf =  make_packet_from_msg(lo_extend, lo_request, i_len);
	
			SIMsg1 lo_msg_ptr  = new SIMsg1();
			SIMsg1Extend lo_extend_msg = new SIMsg1Extend();
			// The length passed here leaves out that trailing zero byte.
			get_msg_from_packet(pcBuf, i_len.value -1, lo_extend_msg,lo_msg_ptr);
			
			if ( lo_request.equals(lo_msg_ptr)){
				i_sum_pass ++;
			} else{
				i_sum_fail ++;
			}
			
			System.out.println(i_sum_pass);
			System.out.println(i_sum_fail);
		}

	}

}
