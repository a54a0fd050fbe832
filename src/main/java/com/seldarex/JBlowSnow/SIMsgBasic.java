/*
 * Defines a flat record of six strings, five 64-bit integers, a byte array, string and long lists,
 * and string-keyed string and long maps, together with its byte encoding. to_packet writes the
 * fields in declaration order and make_by_packet reads them back in the same order, each step
 * returning the next offset. get_total_packet_len must count exactly the bytes to_packet writes,
 * because callers size the buffer from it. equals compares every field, and the random fillers
 * plus test1 check that a value survives the round trip.
 */
package com.seldarex.JBlowSnow;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class SIMsgBasic {
	public String str_name;
	public String str1;
	public String str2;
	public String str3;
	public String str4;
	public String str5;
	public long i1;
	public long i2;
	public long i3;
	public long i4;
	public long i5;
	public byte[] puc_bin;
	public List<String> vs;
	public List<Long> vi;
	public Map<String,String> ms;
	public Map<String,Long> mi;
	private static Object i_total;
	
	/**
	 * Strings, lists and maps are compared through SIPublicUtil helpers. The byte array is
	 * compared here: null matches only null, and otherwise the lengths and every byte must agree.
	 */
	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		if (getClass() != obj.getClass())
			return false;
		SIMsgBasic other = (SIMsgBasic) obj;
		
		if(SIPublicUtil.is_equal_str(other.str_name,str_name) == false) {
			return false;
		}
		if(SIPublicUtil.is_equal_str(other.str1,str1) == false) {
			return false;
		}
		if(SIPublicUtil.is_equal_str(other.str2,str2) == false) {
			return false;
		}
		if(SIPublicUtil.is_equal_str(other.str3,str3) == false) {
			return false;
		}
		if(SIPublicUtil.is_equal_str(other.str4,str4) == false) {
			return false;
		}
		if(SIPublicUtil.is_equal_str(other.str5,str5) == false) {
			return false;
		}
		
		if( other.i1 !=  i1) {
			return false;
		}
		if( other.i2 !=  i2) {
			return false;
		}
		if( other.i3 !=  i3) {
			return false;
		}
		if( other.i4 !=  i4) {
			return false;
		}
		if( other.i5 !=  i5) {
			return false;
		}
		
		if(other.puc_bin!= null) {
			if(puc_bin == null) {
				return false;
			}
			
			if(other.puc_bin.length != puc_bin.length) {
				return false;
			}
			for(int i = 0; i < other.puc_bin.length; i ++) {
				if(other.puc_bin[i] != puc_bin[i]) {
					return false;
				}
			}
		}else {
			if(puc_bin != null) {
				return false;
			}
		}
		
		if(SIPublicUtil.is_equal_vt(other.vs,vs) == false) {
			return false;
		}
		if(SIPublicUtil.is_equal_vt(other.vi,vi) == false) {
			return false;
		}
		
		if(SIPublicUtil.is_equal_map(other.ms,ms) == false) {
			return false;
		}
		if(SIPublicUtil.is_equal_map(other.mi,mi) == false) {
			return false;
		}
		
		return true;
	}

	public int get_total_packet_len(){
		int len = 0;
		
		len += SIPublicUtil.get_len_from_HString(str_name);
		len += SIPublicUtil.get_len_from_HString(str1);
		len += SIPublicUtil.get_len_from_HString(str2);
		len += SIPublicUtil.get_len_from_HString(str3);
		len += SIPublicUtil.get_len_from_HString(str4);
		len += SIPublicUtil.get_len_from_HString(str5);
		// The five longs take 8 bytes each: 5 * 8 = 40.
		len += 4 * 10;
		// A null byte array still costs its 4-byte length field, and a 100-byte array costs 104.
		if(puc_bin == null) {
			len += 4;
		}else {
			len += 4 + puc_bin.length;
		}
		
		len += SIPublicUtil.get_len_from_vtHString(vs);
		// The long list costs a 4-byte count plus 8 bytes per element, so three values cost 4 + 24
		// = 28.
		if(vi == null) {
			len += 4;
		}else {
			len += 4 + vi.size() * 8;
		}
		
		len += SIPublicUtil.get_len_from_map_HString(ms);
		len += SIPublicUtil.get_len_from_map_HString__int64(mi);
		
		return len;
	}

	/**
	 * One StringHolder and one LongHolder serve every read, so each value is copied into its field
	 * before the next read overwrites the holder.
	 */
	int make_by_packet(byte[] pack, int start){
		StringHolder sh = new StringHolder();
		LongHolder lh = new LongHolder(Long.valueOf(0L));
		
		start = SIPublicUtil.get_str_from_packet(pack,start,sh);
		str_name = sh.value;
		
		start = SIPublicUtil.get_str_from_packet(pack,start,sh);
		str1 = sh.value;
		
		start = SIPublicUtil.get_str_from_packet(pack,start,sh);
		str2 = sh.value;
		
		start = SIPublicUtil.get_str_from_packet(pack,start,sh);
		str3 = sh.value;
		
		start = SIPublicUtil.get_str_from_packet(pack,start,sh);
		str4 = sh.value;
		
		start = SIPublicUtil.get_str_from_packet(pack,start,sh);
		str5 = sh.value;
		
		start = SIPublicUtil.get_int64_from_packet(pack, start, lh);
		i1 = lh.value;
		start = SIPublicUtil.get_int64_from_packet(pack, start, lh);
		i2 = lh.value;
		start = SIPublicUtil.get_int64_from_packet(pack, start, lh);
		i3 = lh.value;
		start = SIPublicUtil.get_int64_from_packet(pack, start, lh);
		i4 = lh.value;
		start = SIPublicUtil.get_int64_from_packet(pack, start, lh);
		i5 = lh.value;
		
		// This helper returns the array but no new offset, so the offset is advanced here by the
		// same sizes get_total_packet_len counts. An empty array gives 4 either way.
		puc_bin = SIPublicUtil.get_bin_from_packet(pack,start);
		if(puc_bin == null) {
			start += 4;
		}else {
			start += 4 + puc_bin.length;
		}
		
		// Each collection is replaced by a fresh empty one before filling, so after decoding none
		// of them is null.
		vs = new ArrayList<String>();
		start = SIPublicUtil.get_vtstr_from_packet(pack,start,vs);
		
		vi = new ArrayList<Long>();
		start = SIPublicUtil.get_vi_from_packet(pack,start,vi);
		
		ms = new HashMap<String,String>();
		start = SIPublicUtil.get_map_ss_from_packet(pack,start,ms);
		
		mi = new HashMap<String,Long>();
		start = SIPublicUtil.get_map_si_from_packet(pack,start,mi);
		
		return start;
	}
	
	int to_packet(byte[] pack, int start){
		start = SIPublicUtil.p_str_to_packet(pack,start,str_name);
		start = SIPublicUtil.p_str_to_packet(pack,start,str1);
		start = SIPublicUtil.p_str_to_packet(pack,start,str2);
		start = SIPublicUtil.p_str_to_packet(pack,start,str3);
		start = SIPublicUtil.p_str_to_packet(pack,start,str4);
		start = SIPublicUtil.p_str_to_packet(pack,start,str5);
		start = SIPublicUtil.p_int64_to_packet(pack, start, i1);
		start = SIPublicUtil.p_int64_to_packet(pack, start, i2);
		start = SIPublicUtil.p_int64_to_packet(pack, start, i3);
		start = SIPublicUtil.p_int64_to_packet(pack, start, i4);
		start = SIPublicUtil.p_int64_to_packet(pack, start, i5);
	
		start = SIPublicUtil.p_bin_to_packet(pack, start, puc_bin);
		start = SIPublicUtil.p_vtstr_to_packet(pack, start, vs);
		start = SIPublicUtil.p_vi_to_packet(pack, start, vi);
		
		start = SIPublicUtil.p_map_ss_to_packet(pack, start, ms);
		start = SIPublicUtil.p_map_si_to_packet(pack, start, mi);

		return start;
	}
	
	/**
	 * Sets only the strings and integers; the byte array and collections keep their previous
	 * values, which are null on a new object.
	 */
	public void make_rand_small(){
		str_name = "";
		str1 = "";
		str2 = "";
		str3 = "";
		str4 = "";
		str5 = "";
		i1 = 0;
		i2 = 0;
		i3 = 0;
		i4 = 0;
		// 10000 * 2^32 is 42949672960000, far past the int range, so all 64 bits must survive the
		// round trip.
		i5 = 10000 * 0x100000000L;
	}
	public void make_rand(){
		// A fixed string of non-ASCII characters; test1 compares it after decoding, like the
		// random fields.
		str_name = "\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\u01bc\ufffd\ufffd\ufffd\u0427\ufffd\ufffd\u02fe";
		str1 = SIPublicUtil.make_rand_str();
		str2 = SIPublicUtil.make_rand_str();
		str3 = SIPublicUtil.make_rand_str();
		str4 = SIPublicUtil.make_rand_str();
		str5 = SIPublicUtil.make_rand_str();
		i1 = (long)(1000000 * Math.random());
		i2 = (long)(1000000 * Math.random());
		i3 = (long)(1000000 * Math.random());
		i4 = (long)(1000000 * Math.random());
		i5 = 10000 * 0x100000000L;
				
		int num = 0;
		
		// Gives 0 to 999 bytes. At 0 the array is not created and keeps its previous value. Each
		// byte is its index cast to byte, so index 200 holds -56.
		num =(int)(1000 * Math.random());
		if(num > 0) {
			puc_bin = new byte[num];
			for(int i = 0; i < num; i ++) {
				puc_bin[i] = (byte)i;
			}
		}
		
		num =(int)(20 * Math.random());
		vs = new ArrayList<String>();
		for(int i = 0; i < num; i ++) {
			String temp = SIPublicUtil.make_rand_str();
			vs.add(temp);
		}
		
		vi = new ArrayList<Long>();
		num =(int)(20 * Math.random());
		for(int i = 0; i < num; i ++) {
			// The product is formed in double before the cast, giving values from 0 up to just
			// under 10000 * 2^32.
			long temp = (long)(10000 * Math.random() * 0x100000000L);
			vi.add(temp);
		}
		
		// A repeated random key replaces the earlier entry, so the map may end with fewer than num
		// entries.
		num =(int)(20 * Math.random());
		ms = new HashMap<String,String>();
		for(int i = 0; i < num; i ++) {
			String key = SIPublicUtil.make_rand_str();
			String value = SIPublicUtil.make_rand_str();
			ms.put(key, value);
		}
		{
			num =(int)(20 * Math.random());
			mi = new HashMap<String,Long>();
			for(int i = 0; i < num; i ++) {
				String key = SIPublicUtil.make_rand_str();
				long value = (long)(10000 * Math.random() * 0x100000000L);
				mi.put(key, value);
			}
		}
	}
	
	/**
	 * Runs 10000 random round trips with exactly sized buffers. It prints the count, then how many
	 * compared equal.
	 */
	public static void test1() {
		int success_count = 0;
		int test_count = 10000;
		for(int i = 0; i != test_count; i ++) {
			SIMsgBasic msg_in = new SIMsgBasic();
			msg_in.make_rand();
			byte[] pack = new byte[msg_in.get_total_packet_len()];
			msg_in.to_packet(pack, 0);
			
			SIMsgBasic msg_out = new SIMsgBasic();
			msg_out.make_by_packet(pack, 0);
			
			if(msg_in.equals(msg_out) == true) {
				success_count ++;
			}
		}
		System.out.println(test_count);
		System.out.println(success_count);
	}
	public static void main(String[] args) {
		
	}
}
