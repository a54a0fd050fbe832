/*
 * Keeps a static registry from long ids to SITCCallback objects and routes packed requests to
 * them. Adding, removing and looking up all lock on mlock_callback, so lookups from the dispatch
 * methods do not interleave with changes to the map. jni_callback_call and
 * jni_callback_call_buffer each decode a packet, pass it to the callback found for the id, and
 * encode its reply. jni_callback_state_nofity only forwards a state value. An unknown id prints a
 * message and returns null, or returns without calling anything.
 */
package com.seldarex.JBlowSnow;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public class SIJNITCCallback {

	static Map<Long,SITCCallback> mmap_callbacks = new HashMap<Long,SITCCallback>();
	static Object mlock_callback = new Object();
	static byte[] jni_callback_call(byte[] pack, long callbackId)
	{
		SITCCallback callback = get_callback(callbackId);
		if(callback == null) {
			System.out.println("no set callback,can no be call");
			return null;
		}
		//跳过外层封装的map属性。
		IntegerHolder _ih = new IntegerHolder();
		int start_t1 = 0;
		start_t1 = SIPublicUtil.get_int_from_packet(pack, start_t1, _ih);
		int map_size = _ih.value;
		if(map_size > 0) {
			StringHolder sh = new StringHolder();
			// The loop also stops at the end of the array; both strings of each pair are read into
			// the same holder and dropped.
			for(int i = 0; i < map_size && start_t1 < pack.length; i ++) {
				start_t1 = SIPublicUtil.get_str_from_packet(pack, start_t1, sh);
				start_t1 = SIPublicUtil.get_str_from_packet(pack, start_t1, sh);
			}
		}
		
		// Unlike SIJNIOutMsg.make_from_packet, this decodes the message even when no bytes remain
		// after the properties.
		SIMsg1 msg = new SIMsg1();
		msg.make_by_packet(pack, start_t1);
		IntegerHolder ok_return = new IntegerHolder();
		SIMsg1 msg_return = callback.call(msg,ok_return);
		// The reply has no properties, so it begins with a zero count; a null reply from the
		// callback yields only those 4 bytes.
		SIJNIOutMsg msg_out = new SIJNIOutMsg();
		msg_out.msg = msg_return;
		
		return msg_out.make_packet();
	}
	
	static byte[] jni_callback_call_buffer(byte[] pack, long callbackId)
	{
		SITCCallback callback = get_callback(callbackId);
		if(callback == null) {
			System.out.println("no set callback,can no be call");
			return null;
		}
		
		SIJNIOutBuffer out_buffer = new SIJNIOutBuffer();
		out_buffer.make_from_packet(pack);
		String name = "";
		if(out_buffer.map_property != null && out_buffer.map_property.containsKey("SIP_INNER_PRONAME")) {
			name = out_buffer.map_property.get("SIP_INNER_PRONAME");
		}else {
			name = "";
		}
		
		SIBuffer buff = new SIBuffer(name,out_buffer.buff);
		callback.call(buff);
		
		//返回参数组装。
		{
			// The decoded request object is reused for the reply. Without buff_out, the reply
			// carries a null buffer and an empty name; otherwise it carries buff_out and
			// mstr_name.
			out_buffer.buff = null;
			out_buffer.map_property.clear();
			String name_return = "";
			if(buff.buff_out != null) {
				out_buffer.buff = buff.buff_out;
				name_return = buff.mstr_name;
			}
			out_buffer.map_property.put("SIP_INNER_PRONAME", name_return);
			return out_buffer.to_buffer();
		}
	}

	static void jni_callback_state_nofity(long state,long callbackId)
	{
		System.out.println("jni_callback_state_nofity");

		SITCCallback callback = get_callback(callbackId);
		if(callback == null) {
			System.out.println("no set callback,can no be call");
			return;
		}
		
		System.out.println("call back is:" + callback);
		
		// The long state is narrowed to int, so only its low 32 bits reach the callback.
		callback.state_notify((int)state);
	}
	
    public static void add_callback(long tc,SITCCallback callback){
    	synchronized(mlock_callback) {
    		Long temp = new Long(tc);
    		mmap_callbacks.put(temp, callback);
    	}
    }
    /**
     * Matches by id alone and removes at most one entry; the callback argument plays no part.
     */
    public static void del_callback(long tc,SITCCallback callback) {
    	synchronized(mlock_callback) {
	    	for (Iterator<Map.Entry<Long, SITCCallback>> it = mmap_callbacks.entrySet().iterator(); it.hasNext();)
	    	{
	    	    Map.Entry<Long, SITCCallback> item = it.next();
	    	    Long temp = item.getKey();
	    	    if(temp == tc) {
	    	    	it.remove();
	    	    	break;
	    	    }
	    	}
    	}
    }
    /**
     * Compares each key to tc by value and returns null when no entry matches.
     */
    public static SITCCallback get_callback(long tc) {
    	synchronized(mlock_callback) {
	    	for (Iterator<Map.Entry<Long, SITCCallback>> it = mmap_callbacks.entrySet().iterator(); it.hasNext();)
	    	{
	    	    Map.Entry<Long, SITCCallback> item = it.next();
	    	    Long temp = item.getKey();
	    	    if(temp == tc) {
	    	    	return item.getValue();
	    	    }
	    	}
    	}
    	return null;
    }
}
