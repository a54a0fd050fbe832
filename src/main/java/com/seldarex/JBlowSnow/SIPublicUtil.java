/*
 * Encodes values into a flat byte array, decodes them back, and computes how many bytes each
 * encoding takes. Each p_*_to_packet writer takes an array and an offset, writes one field, and
 * returns the offset just past it, so calls chain through one running position. Most
 * get_*_from_packet readers mirror this: they fill a holder or a cleared collection and return the
 * next offset, so a reader must call them in the same order as the writer. Integers are
 * big-endian, characters take two bytes with the low byte first, and strings, byte arrays, lists
 * and maps start with a 4-byte count. The get_len_* methods add up the same sizes so a caller can
 * allocate a large enough array before writing, because the writers do no bounds checks.
 */
package com.seldarex.JBlowSnow;

import java.util.List;
import java.util.Map;

public class SIPublicUtil {
	/**
	 * 快速内存拷贝
	 * @param dest 目标缓冲
	 * @param dest_s 目标开始偏移
	 * @param src 源缓冲
	 * @param src_s 源开始偏移
	 * @param len 拷贝长度
	 */
	public static void memcpy(byte[] dest,int dest_s
	,byte[] src,int src_s,int len){
		// Copies front to back, one byte at a time. If source and destination are the same array
		// and dest_s is after src_s with overlapping ranges, bytes already overwritten are read
		// again.
		int i;
		for(i = 0;i < len;i++){
			dest[i + dest_s] = src[i + src_s];
		}
	}
	/**
	 * 二进制比较
	 * @param l
	 * @param r
	 * @return
	 */
	public static boolean is_bytes_equal(byte l[],byte r[]){
		// Two nulls are equal, and one null against a non-null array is unequal. Otherwise the
		// arrays must have the same length and the same bytes.
		int i;
		if(l == null){
			return r == null;
		}else{
			if(r == null){
				return false;
			}
		}
		if(l.length != r.length){
			return false;
		}
		for(i = 0;i < l.length;i++){
			if(l[i] != r[i]){
				return false;
			}
		}
		return true;
	}
	/**
	 * Compares only the first len bytes and ignores the array lengths, so both arrays must hold at
	 * least len bytes or indexing throws.
	 */
	public static boolean is_bytes_equal2(byte l[],byte r[],int len){
		int i;
		if(l == null){
			return r == null;
		}else{
			if(r == null){
				return false;
			}
		}
		for(i = 0;i < len;i++){
			if(l[i] != r[i]){
				return false;
			}
		}
		return true;
	}
	public static int get_len_from_map_HString__SIMsgMiddle(Map<String,SIMsgMiddle> m1){
		// The 4 bytes are the entry count, which p_msm_to_packet writes even for a null map. Each
		// entry then adds its key string plus the value's own encoded size.
		int len = 4;
		if(m1 == null){
			return len;
		}
		for (Map.Entry<String, SIMsgMiddle> entry : m1.entrySet()) { 
			len += get_len_from_HString(entry.getKey());
			len += entry.getValue().get_total_packet_len();
		}
		return len;
	}
	public static int get_len_from_map_HString__SIMsgBasic(Map<String,SIMsgBasic> m1){
		int len = 4;
		if(m1 == null){
			return len;
		}
		for (Map.Entry<String, SIMsgBasic> entry : m1.entrySet()) { 
			len += get_len_from_HString(entry.getKey());
			len += entry.getValue().get_total_packet_len();
		}
		return len;
	}
	public static int get_len_from_vtSIMsgBasic(List<SIMsgBasic> vt){
		// The total is a 4-byte count plus the sum of the elements' sizes with no per-element
		// prefix, matching p_vsb_to_packet, which writes the count and then each element back to
		// back.
		int len = 4;
		int i;
		if(vt == null){
			return len;
		}else{
			for(i = 0;i < vt.size();i++){
				len += vt.get(i).get_total_packet_len();
			}
		}
		return len;
	}
	public static int get_len_from_vtSIMsgMiddle(List<SIMsgMiddle> vt){
		int len = 4;
		int i;
		if(vt == null){
			return len;
		}else{
			for(i = 0;i < vt.size();i++){
				len += vt.get(i).get_total_packet_len();
			}
		}
		return len;
	}
	public static String make_rand_str(){
		String str = new String();
		int len;
		int i;
		int c;
		// The length is 0 to 999 characters, and each character is one of the 20 letters 'A'
		// through 'T'.
		len = (int)(Math.random() * 1000);
		for(i = 0;i < len;i++){
			c = (int)(Math.random() * 20) + 'A';
			str += (char)c;
		}
		return str;
	}
	/**
	 * A string takes a 4-byte character count plus 2 bytes per char. For example, "ab" takes 4 +
	 * 2*2 = 8 bytes, and null takes 4 because it is written as a zero count.
	 */
	public static int get_len_from_HString(String s) {
		if(s == null){
			return 4;
		}else{
			return 4 + s.length() * 2;
		}
	}
	public static int get_len_from_vtHString(List<String> vt) {
		int i;
		// For example, the list ["ab", null] takes 4 + 8 + 4 = 16 bytes.
		int len = 4;
		if(vt == null){
			return len;
		}
		for(i = 0;i < vt.size();i++){
			len += get_len_from_HString(vt.get(i));
		}
		return len;
	}
	
	public static int get_len_from_map_HString(Map<String,String> m1) {
		int len = 4;
		if(m1 == null){
			return len;
		}
		for (Map.Entry<String, String> entry : m1.entrySet()) { 
			  len += get_len_from_HString(entry.getKey());
			  len += get_len_from_HString(entry.getValue());
		}
		return len;
	}
	public static int get_len_from_map_HString__int64(Map<String,Long> m1) {
		int len = 4;
		if(m1 == null){
			return len;
		}
		for (Map.Entry<String, Long> entry : m1.entrySet()) { 
			  len += get_len_from_HString(entry.getKey());
			  // Each value is a long written by p_int64_to_packet, so it takes 8 bytes, counted
			  // here as 4 + 4.
			  len += 4 + 4;
		}
		return len;
	}
	/**
	 * Writes x big-endian. For example, -100 (0xFFFFFF9C) becomes the bytes FF FF FF 9C.
	 */
	public static int p_int_to_packet(byte[] pack,int pos,int x){
	    pack[pos + 3] =  (byte) (0xFF & x);  
	    pack[pos + 2] =  (byte) ((0xFF00 & x) >> 8);  
	    pack[pos + 1] =  (byte) ((0xFF0000 & x) >> 16);  
	    pack[pos + 0] =  (byte) ((0xFF000000 & x) >>> 24);  
	    pos += 4;
	    return pos; 
	}
	public static int p_char_to_packet(byte[] pack,int pos,char x){
	    // Stores the low byte first, the reverse of the int order. For example, 'c' (0x63) becomes
	    // the bytes 63 00, and byteArrayTochar reads the same order back.
	    pack[pos + 1] =  (byte) ((0xFF00 & x) >> 8);  
	    pack[pos + 0] =  (byte) ((0xFF & x));  
	    pos += 2;
	    return pos;
	}
	public static char byteArrayTochar(byte[] b,int pos) { 
		int x = ((b[pos + 1] & 0xff));
		x <<= 8;
		x |= ((b[pos + 0] & 0xff));
		return (char) x;
	} 
	public static int byteArrayToInt(byte[] b,int pos) { 
		// Masking and the unsigned shift stop a negative byte from sign-extending into higher
		// bits. b[pos + 1] << 24 >>> 8 places that byte at bits 16 to 23 with zeros above. For FF
		// FF FF 9C, the result is 0x9C | 0xFF00 | 0xFF0000 | 0xFF000000, which is -100.
		int x = b[pos + 3] & 0xff;
		x |= (b[pos + 2] << 8) & 0xff00;
		x |= (b[pos + 1] << 24) >>> 8;
		x |= (b[pos + 0] << 24);
		return  x;
	} 
	public static long byteArrayToInt64(byte[] b,int pos) { 
		long x = 0;
		int i;
		for(i = 0;i < 8;i++){
			x <<= 8;
			// The & 0xff keeps each byte unsigned before it is ORed into the low 8 bits, after the
			// earlier bytes have been shifted up.
			x |= (b[i + pos] & 0xff);
		}
		return x;
	}
	public static int get_int_from_packet(byte[] pack,int pos,IntegerHolder h){
		h.value = byteArrayToInt(pack,pos);
		pos += 4;
		return pos;
	} 
	public static int get_int64_from_packet(byte[] pack,int pos,LongHolder h){
		h.value = (byteArrayToInt64(pack,pos));
		pos += 8;
		return pos;
	} 
	/**
	 * Returns only the bytes, not the new offset, so a caller reading fields after this one must
	 * advance by 4 plus the length itself. A zero length comes back as null rather than an empty
	 * array.
	 */
	public static byte[] get_bin_from_packet(byte[] pack,int pos){
		byte[] res;
		int i;
		int len = byteArrayToInt(pack,pos);
		pos += 4;
		if(len == 0){
			return null;
		}else{
			res = new byte[len];
			for(i = 0;i < len;i++){
				res[i] = pack[pos + i];
			}
		}
		return res;
	}
	/**
	 * A null list counts as equal to an empty one. Two non-null lists are compared with
	 * List.equals, element by element.
	 */
	public static boolean is_equal_vt(List l,List r) {
		if(l == null){
			if(r == null){
				return true;
			}else{
				return r.size() == 0;
			}
		}else{
			if(r == null){
				return l.size() == 0;
			}else{
				return l.equals(r);
			}
		}
	}
	public static  boolean is_equal_map(Map m1,Map m2){
		if(m1 == null){
			if(m2 == null){
				return true;
			}else{
				return m2.size() == 0;
			}
		}else{
			if(m2 == null){
				return m1.size() == 0;
			}else{
				return m1.equals(m2);
			}
		}
	}
	/**
	 * 比较HString是否相等
	 * @param l
	 * @param r
	 * @return
	 */
	public static boolean is_equal_str(String l,String r) {
		// A null string equals the empty string. This agrees with decoding, because
		// get_str_from_packet yields "" for a zero count, so a null written by p_str_to_packet
		// reads back as "".
		if(l == null){
			if(r == null){
				return true;
			}else{
				return r.length() == 0;
			}
		}else{
			if(r == null){
				return l.length() == 0;
			}else{
				return l.equals(r);
			}
		}
	}
	/**
	 * object equals
	 * @param l
	 * @param r
	 * @return
	 */
	public static boolean is_equal(Object l,Object r){
		// Unlike the collection and string helpers, a null here equals only another null, never an
		// empty value.
		if(l == null){
			return (r == null);
		}else{
			if(r == null){
				return false;
			}
			return l.equals(r);
		}
	}
	public static int get_vi_from_packet(byte[] pack,int pos,List<Long>vt){
		int len;
		int i;
		LongHolder h;
		// The list is cleared first, so any earlier contents are lost even when the count is zero.
		vt.clear();
		len = byteArrayToInt(pack,pos);
		pos += 4;
		if(len == 0){
			return pos;
		}else{
			for(i = 0;i < len;i++){
				h = new LongHolder(0L);
				pos = get_int64_from_packet(pack,pos,h);
				vt.add(h.value);
			}
		}
		return pos;
	}
	public static int get_map_si_from_packet(byte[] pack,int pos,Map<String,Long> m1){
		int len;
		StringHolder h;
		LongHolder i;
		int ti;
		m1.clear();
		len = byteArrayToInt(pack,pos);
		pos += 4;
		if(len == 0){
			return pos;
		}else{
			for(ti = 0;ti < len;ti++){
				h = new StringHolder();
				pos = get_str_from_packet(pack,pos,h);
				i = new LongHolder(0L);
				pos = get_int64_from_packet(pack,pos,i);
				// If the input repeats a key, the later value replaces the earlier one, so the map
				// can end up smaller than the count read.
				m1.put(h.value, i.value);
			}
		}
		return pos;
	}
	public static int get_map_ss_from_packet(byte[] pack,int pos,Map<String,String> m1){
		int len;
		StringHolder h;
		StringHolder i;
		int ti;
		m1.clear();
		len = byteArrayToInt(pack,pos);
		pos += 4;
		if(len == 0){
			return pos;
		}else{
			for(ti = 0;ti < len;ti++){
				h = new StringHolder();
				pos = get_str_from_packet(pack,pos,h);
				i = new StringHolder();
				pos = get_str_from_packet(pack,pos,i);
				m1.put(h.value, i.value);
			}
		}
		return pos;
	}
	public static int get_msm_from_packet(byte[] pack,int pos,Map<String,SIMsgMiddle> m1){
		int len;
		StringHolder h;
		SIMsgMiddle i;
		int ti;
		m1.clear();
		len = byteArrayToInt(pack,pos);
		pos += 4;
		if(len == 0){
			return pos;
		}else{
			for(ti = 0;ti < len;ti++){
				h = new StringHolder();
				pos = get_str_from_packet(pack,pos,h);
				i = new SIMsgMiddle();
				// make_by_packet reads the value in place and its return is taken as the next
				// offset, so the key and the value share one running position.
				pos = i.make_by_packet(pack, pos);
				m1.put(h.value, i);
			}
		}
		return pos;
	}
	public static int get_map_sm_from_packet(byte[] pack,int pos,Map<String,SIMsgBasic> m1){
		int len;
		StringHolder h;
		SIMsgBasic i;
		int ti;
		m1.clear();
		len = byteArrayToInt(pack,pos);
		pos += 4;
		if(len == 0){
			return pos;
		}else{
			for(ti = 0;ti < len;ti++){
				h = new StringHolder();
				pos = get_str_from_packet(pack,pos,h);
				i = new SIMsgBasic();
				pos = i.make_by_packet(pack, pos);
				m1.put(h.value, i);
			}
		}
		return pos;
	}
	public static int get_vsm_from_packet(byte[] pack,int pos,List<SIMsgMiddle>vt){
		int len;
		int i;
		vt.clear();
		len = byteArrayToInt(pack,pos);
		pos += 4;
		if(len == 0){
			return pos;
		}else{
			for(i = 0;i < len;i++){
				SIMsgMiddle b = new SIMsgMiddle();
				pos = b.make_by_packet(pack,pos);
				vt.add(b);
			}
		}
		return pos;
	}
	public static int get_vsb_from_packet(byte[] pack,int pos,List<SIMsgBasic>vt){
		int len;
		int i;
		vt.clear();
		len = byteArrayToInt(pack,pos);
		pos += 4;
		if(len == 0){
			return pos;
		}else{
			for(i = 0;i < len;i++){
				SIMsgBasic b = new SIMsgBasic();
				pos = b.make_by_packet(pack,pos);
				vt.add(b);
			}
		}
		return pos;
	}
	public static int get_vtstr_from_packet(byte[] pack,int pos,List<String>vt){
		int len;
		int i;
		StringHolder h;
		vt.clear();
		len = byteArrayToInt(pack,pos);
		pos += 4;
		if(len == 0){
			return pos;
		}else{
			for(i = 0;i < len;i++){
				h = new StringHolder();
				pos = get_str_from_packet(pack,pos,h);
				vt.add(h.value);
			}
		}
		return pos;
	}
	public static int get_str_from_packet(byte[] pack,int pos,StringHolder a){
		String str;
		IntegerHolder sl;
		int ti;
		// The holder is set to "" first, so a zero count leaves an empty string, never null.
		a.value = "";
		str = a.value;
		sl = new IntegerHolder(0);
		pos = get_int_from_packet(pack,pos,sl);
		if(sl.value == 0){
			return pos;
		}
		for(ti = 0;ti < sl.value;ti++){
			// Each char takes 2 bytes, low byte first, so the count read is in characters, not
			// bytes.
			char c = byteArrayTochar(pack,pos);
			str += c;
			pos += 2;
		}
		a.value = str;
		return pos;
	}
	public static int p_str_to_packet(byte[] pack,int pos,String s){
		int ti;
		// Null and empty strings both produce a single zero count and no character bytes.
		if(s == null){
			return p_int_to_packet(pack,pos,0);
		}
		pos = p_int_to_packet(pack,pos,s.length());
		if(s.length() == 0){
			return pos;
		}
		for(ti = 0;ti < s.length();ti++){
			pos = p_char_to_packet(pack,pos,s.charAt(ti));
		}
		return pos;
	}
	public static int p_int64_to_packet(byte[] pack,int pos,long x){
		int t;
		for(t = 0;t < 8;t ++){
			// With t = 0 the shift is 56, so the most significant byte is written first, giving
			// the same big-endian order byteArrayToInt64 reads.
			pack[pos + t] = (byte) (x >>> (56 - t * 8));
		}
		pos += 8;
		return pos;
	}
	public static int p_bin_to_packet(byte[] pack,int pos,byte[] s){
		int ti;
		if(s == null){
			return p_int_to_packet(pack,pos,0);
		}
		pos = p_int_to_packet(pack,pos,s.length);
		if(s.length == 0){
			return pos;
		}
		for(ti = 0;ti < s.length;ti++){
			pack[pos] = s[ti];
			pos ++;
		}
		return pos;
	}
	public static int p_msm_to_packet(byte[] pack,int pos,Map<String,SIMsgMiddle> s){
		if(s == null){
			return p_int_to_packet(pack,pos,0);
		}
		// Entries are written in the map's own iteration order, each key string followed by the
		// value's own to_packet output.
		pos = p_int_to_packet(pack,pos,s.size());
		for (Map.Entry<String, SIMsgMiddle> entry : s.entrySet()) { 
			pos = p_str_to_packet(pack,pos,entry.getKey());
			pos = entry.getValue().to_packet(pack,pos);
		}
		return pos;
	}
	public static int p_map_sm_to_packet(byte[] pack,int pos,Map<String,SIMsgBasic> s){
		if(s == null){
			return p_int_to_packet(pack,pos,0);
		}
		pos = p_int_to_packet(pack,pos,s.size());
		for (Map.Entry<String, SIMsgBasic> entry : s.entrySet()) { 
			pos = p_str_to_packet(pack,pos,entry.getKey());
			pos = entry.getValue().to_packet(pack,pos);
		}
		return pos;
	}
	public static int p_vsm_to_packet(byte[] pack,int pos,List<SIMsgMiddle> vt){
		int i;
		if(vt == null){
			return p_int_to_packet(pack,pos,0);
		}
		pos = p_int_to_packet(pack,pos,vt.size());
		for(i = 0;i < vt.size();i++){
			pos = vt.get(i).to_packet(pack,pos);
		}
		return pos;
	}
	public static int p_vsb_to_packet(byte[] pack,int pos,List<SIMsgBasic> vt){
		int i;
		if(vt == null){
			return p_int_to_packet(pack,pos,0);
		}
		pos = p_int_to_packet(pack,pos,vt.size());
		for(i = 0;i < vt.size();i++){
			pos = vt.get(i).to_packet(pack,pos);
		}
		return pos;
	}
	public static int p_vtstr_to_packet(byte[] pack,int pos,List<String> vt){
		int i;
		if(vt == null){
			return p_int_to_packet(pack,pos,0);
		}
		pos = p_int_to_packet(pack,pos,vt.size());
		for(i = 0;i < vt.size();i++){
			pos = p_str_to_packet(pack,pos,vt.get(i));
		}
		return pos;
	}
	public static int p_vi_to_packet(byte[] pack,int pos,List<Long> vt){
		int i;
		if(vt == null){
			return p_int_to_packet(pack,pos,0);
		}
		pos = p_int_to_packet(pack,pos,vt.size());
		for(i = 0;i < vt.size();i++){
			// Each element is unboxed from Long, so a null element throws a NullPointerException.
			pos = p_int64_to_packet(pack,pos,vt.get(i));
		}
		return pos;
	}
	public static int p_map_ss_to_packet(byte[] pack,int pos,Map<String,String> t){
		if(t == null){
			return p_int_to_packet(pack,pos,0);
		}
		pos = p_int_to_packet(pack,pos,t.size());
		for (Map.Entry<String, String> entry : t.entrySet()) { 
			pos = p_str_to_packet(pack,pos,entry.getKey());
			pos = p_str_to_packet(pack,pos,entry.getValue());
		}
		return pos;
	}
	public static int p_map_si_to_packet(byte[] pack,int pos,Map<String,Long> t){
		if(t == null){
			return p_int_to_packet(pack,pos,0);
		}
		pos = p_int_to_packet(pack,pos,t.size());
		for (Map.Entry<String, Long> entry : t.entrySet()) { 
			pos = p_str_to_packet(pack,pos,entry.getKey());
			pos = p_int64_to_packet(pack,pos,entry.getValue());
		}
		return pos;
	}
	
	/**
	 * Round-trips one int, one int64 and one char through their writer and reader, printing a line
	 * for each value that comes back unchanged. A mismatch prints nothing.
	 */
	public static void main(String args[]){
		/** 序列化与反序列化测试 */
		/** int 的序列化与反序列化测试 */
		byte[] buf = new byte[4];
		p_int_to_packet(buf,0,-100);
		if(-100 == byteArrayToInt(buf,0)){
			System.out.println("int ok");
		}
		buf = new byte[8];
		p_int64_to_packet(buf,0,901);
		if(901 == byteArrayToInt64(buf,0)){
			System.out.println("int64 ok");
		}
		buf = new byte[2];
		p_char_to_packet(buf,0,'c');
		if('c' == byteArrayTochar(buf,0)){
			System.out.println("char ok");
		}
	}
}
