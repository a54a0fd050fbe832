/*
 * Packs an optional string property map and an optional SIMsg1 into one byte array, and unpacks it
 * again. The layout is a 4-byte entry count, then a key string and a value string per entry, then
 * the message bytes. make_packet sums the size first and then writes into an array of exactly that
 * size, so the size sum and the write steps must change together.
 */
package com.seldarex.JBlowSnow;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

public class SIJNIOutMsg {
	SIMsg1 msg = null;
	Map<String,String> map_property = null;

	public byte[] make_packet() {
		// Starts at 4 for the entry count, which is written even when the map is null.
		int total_len = 4;
		if(map_property != null) {
			Set<Map.Entry<String, String>> entryseSet = map_property.entrySet();  
			for (Iterator<Map.Entry<String,String>> it=entryseSet.iterator();it.hasNext();) {  
				total_len += 4 + 4;
				String key=it.next().getKey();  
				String value=map_property.get(key);  
				
				// Each entry is counted as two 4-byte headers plus two bytes per char, so key "ab"
				// with value "xyz" adds 8 + 4 + 6 = 18 bytes.
				total_len += key.length() * 2 + value.length() * 2;
			} 
		}
		if(msg != null) {
			total_len += msg.get_total_packet_len();
		}
		
		byte[] pack = new byte[total_len];
		int start = 0;
		start = SIPublicUtil.p_int_to_packet(pack, start, 0);
		if(map_property != null) {
			// the map size overwrites the placeholder count at offset 0
			start = SIPublicUtil.p_int_to_packet(pack, 0, map_property.size());
			Set<Map.Entry<String, String>> entryseSet = map_property.entrySet();  
			for (Iterator<Map.Entry<String,String>> it=entryseSet.iterator();it.hasNext();) {  
				//getKey()返回与此项对应的键   
				String key=it.next().getKey();  
				String value=map_property.get(key);  
				
				start = SIPublicUtil.p_str_to_packet(pack, start, key);
				start = SIPublicUtil.p_str_to_packet(pack, start, value);
			} 
		}
		if(msg != null) {
			msg.to_packet(pack, start);
		}
		
		return pack;
	}
	/**
	 * Any bytes left after the entries are decoded as a SIMsg1, and with none left msg stays null.
	 * The map ends up empty, not null, when the count is 0.
	 */
	public void make_from_packet(byte[] pack) {
		msg = null;
		map_property = null;
		
		IntegerHolder ih = new IntegerHolder();
		StringHolder sh = new StringHolder();
		
		int totallen = pack.length;
		int start = 0;
		start = SIPublicUtil.get_int_from_packet(pack, start, ih);
		int map_size = ih.value;
		map_property = new HashMap<String,String>();
		if(map_size > 0) {
			map_property = new HashMap<String,String>();
			// Also stops at the end of the array, so a count larger than the pairs present ends
			// the loop early.
			for(int i = 0; i < map_size && start < totallen; i ++) {
				start = SIPublicUtil.get_str_from_packet(pack, start, sh);
				String key = sh.value;
				start = SIPublicUtil.get_str_from_packet(pack, start, sh);
				String value = sh.value;
				map_property.put(key, value);
			}
		}
		if(totallen > start) {
			msg = new SIMsg1();
			msg.make_by_packet(pack, start);
		}
		
		return ;
	}	
	/**
	 * The empty map must decode back to an empty map, and the 1024-byte payload must compare
	 * equal; it is filled with i cast to byte, so index 128 holds -128. The first mismatch prints
	 * fail and returns.
	 */
	public static void main(String[] args) {
		SIJNIOutMsg out_msg = new SIJNIOutMsg();//请求对象---开始赋值
		{
			out_msg.map_property = new HashMap<String,String>();

			out_msg.msg = new SIMsg1();
			out_msg.msg.m.m1.puc_bin = new byte[1024];
			out_msg.msg.m.m1.str_name = "test1";
			for(int i = 0; i != 1024; i ++) {
				out_msg.msg.m.m1.puc_bin[i] = (byte)i;
			}
		}
		byte[] in_param = out_msg.make_packet();
		
		SIJNIOutMsg out_msg_in = new SIJNIOutMsg();
		out_msg_in.make_from_packet(in_param);
		if(out_msg.map_property.equals(out_msg_in.map_property)){
			
		}else {
			System.out.println("fail");
			return;
		}
		if(out_msg.msg.equals(out_msg_in.msg)){
			
		}else {
			System.out.println("fail");
			return;
		}
		
		System.out.print("success");
	}
}
