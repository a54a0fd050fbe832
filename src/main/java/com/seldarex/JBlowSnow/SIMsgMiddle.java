/*
 * Holds one SIMsgBasic, a list of SIMsgBasic and a string-keyed map of SIMsgBasic, and writes them
 * to and reads them from a byte buffer in a fixed order: the single message, then the list, then
 * the map. The write, read and length methods must keep that same order, because each step starts
 * at the offset the step before it returned. Random fill methods and a static round-trip check on
 * SIMsg1 support testing.
 */
package com.seldarex.JBlowSnow;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class SIMsgMiddle {
	/**
	 * Two instances are equal when the single message, the list and the map all compare equal
	 * through the SIPublicUtil helpers; an object of a different runtime class is never equal.
	 */
	@Override
	public boolean equals(Object pObject) {
		if (pObject == this) {
			return true;
		}

		if(pObject == null){
			return false;
		}

		if (getClass() != pObject.getClass()) {
			return false;
		}

		SIMsgMiddle lo_msg = (SIMsgMiddle)pObject;

		if (SIPublicUtil.is_equal(lo_msg.m1,m1) == false) {
			return false;
		}
		if (SIPublicUtil.is_equal_vt(lo_msg.vt_m1,vt_m1) == false) {
			return false;
		}
		if (SIPublicUtil.is_equal_map(lo_msg.map_m1,map_m1) == false) {
			return false;
		}

		return true;
	}

	public void make_rand() {
		m1 = new SIMsgBasic();
		m1.make_rand();
		int i, i_item_count;
		// Math.random() is below 1, so the item count is 0 to 4.
		i_item_count = (int)(Math.random() * 5);
		vt_m1 = new ArrayList<>();
		for (i = 0; i < i_item_count; i++) {
			SIMsgBasic lo_msg = new SIMsgBasic();
			lo_msg.make_rand();
			vt_m1.add(lo_msg);
		}
		i_item_count = (int)(Math.random() * 5);
		map_m1 = new HashMap<String,SIMsgBasic>();
		for (i = 0; i < i_item_count; i++) {
			String lo_key = SIPublicUtil.make_rand_str();
			SIMsgBasic lo_msg = new SIMsgBasic();
			lo_msg.make_rand();
			// put replaces any entry with the same random key, so the map can end with fewer items
			// than the count.
			map_m1.put(lo_key, lo_msg);
		}
	}
	/**
	 * Same shape as make_rand, but always exactly one list item and one map entry, each built with
	 * make_rand_small.
	 */
	public void make_rand_small() {
		m1 = new SIMsgBasic();
		m1.make_rand_small();
		int i, i_item_count;
		i_item_count = 1;
		vt_m1 = new ArrayList<>();
		for (i = 0; i < i_item_count; i++) {
			SIMsgBasic lo_msg = new SIMsgBasic();
			lo_msg.make_rand_small();
			vt_m1.add(lo_msg);
		}
		i_item_count = 1;
		map_m1 = new HashMap<String,SIMsgBasic>();
		for (i = 0; i < i_item_count; i++) {
			String lo_key = SIPublicUtil.make_rand_str();
			SIMsgBasic lo_msg = new SIMsgBasic();
			lo_msg.make_rand_small();
			map_m1.put(lo_key, lo_msg);
		}
	}

	int to_packet(byte[] pc_buf, int offset) {
		// The calls nest inside out: m1 is written at offset, its end offset is where the list
		// starts, and the list's end is where the map starts; the result is the offset just after
		// the map.
		return SIPublicUtil.p_map_sm_to_packet(pc_buf, SIPublicUtil.p_vsb_to_packet(pc_buf, m1.to_packet(pc_buf,offset), vt_m1), map_m1);
	}

	/**
	 * Replaces all three fields with fresh objects and reads them in the order to_packet wrote
	 * them, returning the offset just past the map.
	 */
	int make_by_packet(byte[] pc_buf, int offset) {
		m1 = new SIMsgBasic();
		offset = m1.make_by_packet(pc_buf,offset);
		vt_m1 = new ArrayList<>();
		offset = SIPublicUtil.get_vsb_from_packet(pc_buf,offset,vt_m1);
		map_m1 = new HashMap<String,SIMsgBasic>();
		offset = SIPublicUtil.get_map_sm_from_packet(pc_buf,offset, map_m1);

		return offset;
	}

	/**
	 * Byte count that to_packet needs; callers size the buffer from it, as test1 does.
	 */
	int get_total_packet_len() {
		return m1.get_total_packet_len() + SIPublicUtil.get_len_from_vtSIMsgBasic(vt_m1) + SIPublicUtil.get_len_from_map_HString__SIMsgBasic(map_m1);
	}

public static void test1(){
	int ii;
	int i_sum_pass = 0;
	int loopCount = 10000;
	SIMsg1 msg = null;
	SIMsg1 msgNew = null;
	// Each pass writes a random SIMsg1 into a buffer of exactly its packet length, reads it into a
	// new object and counts equal results, so the two printed numbers match when every round trip
	// succeeds.
	for ( ii = 0; ii < loopCount; ii ++ ) {
		msg = new SIMsg1();
		msg.make_rand();
		byte[] lc_buffer = new byte[msg.get_total_packet_len()];
		msg.to_packet(lc_buffer,0);

		msgNew = new SIMsg1();
		msgNew.make_by_packet(lc_buffer,0);
		if ( msg.equals(msgNew) ){
			i_sum_pass = i_sum_pass + 1;
		}
	}

	System.out.println(loopCount);
	System.out.println(i_sum_pass);
}

	public static void main(String[] args) {
		test1();
	}

	/**
	 * map_m1 and vt_m1 stay null until make_rand, make_rand_small or make_by_packet assigns them.
	 */
	public Map<String,SIMsgBasic> map_m1 ;
	public List<SIMsgBasic> vt_m1;
	public SIMsgBasic m1 = new SIMsgBasic();
}
