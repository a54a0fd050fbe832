/*
 * Holds a message made of one SIMsgMiddle, a list of them and a string-keyed map of them, and
 * converts it to and from bytes. to_packet writes m, then the list, then the map. make_by_packet
 * reads them back in the same order. Both return the next offset, so calls can be chained.
 * get_total_packet_len gives the buffer size to allocate before writing. The random fillers and
 * test1 exercise that round trip.
 */
package com.seldarex.JBlowSnow;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class SIMsg1 {
	public SIMsgMiddle m = new SIMsgMiddle();
	public List<SIMsgMiddle> vt_m;
	public Map<String,SIMsgMiddle> map_m;
	
	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		if (getClass() != obj.getClass())
			return false;
		SIMsg1 other = (SIMsg1) obj;
		

		if(SIPublicUtil.is_equal(other.m,m) == false) {
			return false;
		}
		if(SIPublicUtil.is_equal_vt(other.vt_m, vt_m) == false) {
			return false;
		}
		if(SIPublicUtil.is_equal_map(other.map_m, map_m) == false) {
			return false;
		}
		return true;
	}
	/**
	 * Gives 0 to 4 list and map entries, because the random factor is below 1 and the cast floors
	 * it. A repeated random key overwrites an entry, so the map may hold fewer.
	 */
	public void make_rand() {
		m = new SIMsgMiddle();
		m.make_rand();
		
		int num = (int)(Math.random() * 5);
		vt_m = new ArrayList<SIMsgMiddle>();
		for(int i = 0; i < num; i ++) {
			SIMsgMiddle temp = new SIMsgMiddle();
			temp.make_rand();
			vt_m.add(temp);
		}
		
		num = (int)(Math.random() * 5);
		map_m = new HashMap<String,SIMsgMiddle>();
		for(int i = 0; i < num; i ++) {
			String key = SIPublicUtil.make_rand_str();//测试发现空字符串可以作为map的key
			
			SIMsgMiddle temp = new SIMsgMiddle();
			temp.make_rand();
			
			map_m.put(key, temp);
		}
	}
	
	/**
	 * Always exactly one list entry and one map entry, each built with make_rand_small.
	 */
	public void make_rand_small() {
		m = new SIMsgMiddle();
		m.make_rand_small();
		
		int num = 1;
		vt_m = new ArrayList<SIMsgMiddle>();
		for(int i = 0; i < num; i ++) {
			SIMsgMiddle temp = new SIMsgMiddle();
			temp.make_rand_small();
			vt_m.add(temp);
		}
		
		num = 1;
		map_m = new HashMap<String,SIMsgMiddle>();
		for(int i = 0; i < num; i ++) {
			String key = SIPublicUtil.make_rand_str();//测试发现空字符串可以作为map的key
			SIMsgMiddle temp = new SIMsgMiddle();
			temp.make_rand_small();
			map_m.put(key, temp);
		}
	}
	
	int to_packet(byte[] pack, int start) {
		start = m.to_packet(pack, start);//sub_message
		
		start = SIPublicUtil.p_vsm_to_packet(pack, start, vt_m);
		start = SIPublicUtil.p_msm_to_packet(pack, start, map_m);
		
		return start;
	}
	int make_by_packet(byte[] pack, int start) {
		// Every field is replaced by a fresh object, so after decoding the list and map are never
		// null.
		m = new SIMsgMiddle();
		start= m.make_by_packet(pack, start);
		
		vt_m = new  ArrayList<SIMsgMiddle>();
		start = SIPublicUtil.get_vsm_from_packet(pack, start, vt_m);
		
		map_m = new HashMap<String,SIMsgMiddle>();
		start = SIPublicUtil.get_msm_from_packet(pack, start, map_m);
		
		return start;
	}
	int get_total_packet_len() {
		return m.get_total_packet_len() + SIPublicUtil.get_len_from_vtSIMsgMiddle(vt_m) + SIPublicUtil.get_len_from_map_HString__SIMsgMiddle(map_m);
	}
	
	/**
	 * Runs 10000 random round trips into buffers sized exactly by get_total_packet_len. It prints
	 * the total, then how many decoded back equal.
	 */
	public static void test1() {
		int success_count = 0;
		int total = 10000;
		for(int i = 0; i < total; i ++) {
			SIMsg1 msg_in = new SIMsg1();
			msg_in.make_rand();
			
			byte[] pack = new byte[msg_in.get_total_packet_len()];
			msg_in.to_packet(pack, 0);
			
			SIMsg1 msg_out = new SIMsg1();
			msg_out.make_by_packet(pack, 0);
			
			if(msg_in.equals(msg_out)) {
				success_count ++;
			}
		}
		
		System.out.println(total);
		System.out.println(success_count);
	}
	
	public static void main(String[] args) {
		test1();
	}
}
