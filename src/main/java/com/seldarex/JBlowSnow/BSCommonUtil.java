/*
 * Static helpers that write values into a caller-supplied byte array and read them back, plus
 * null-tolerant equality checks. Each p_*_to_packet writer and most get_*_from_packet readers take
 * a position and return the position just past what they handled, so callers chain them on one
 * cursor. The caller sizes the array beforehand, and the get_len_from_* methods give byte counts
 * matching what p_str_to_packet, p_vtstr_to_packet and the map writers produce. Ints, longs and
 * the 4-byte counts are big-endian, the *_host variants are little-endian, and string chars are
 * stored low byte first. Lists and maps are written as a count followed by their elements.
 */
package com.seldarex.JBlowSnow;

import java.io.UnsupportedEncodingException;
import java.util.List;
import java.util.Map;

public class BSCommonUtil 
{

	/**
	 * Copies cb bytes from the lowest index upward; a cb of zero or less copies nothing.
	 */
	public static void memcpy(byte[]b_dst,int pos_dst,byte[]b_src,int pos_src,int cb)
	{
		int i;
		for(i=0;i<cb;i++)
		{
			b_dst[pos_dst+i]=b_src[pos_src+i];
		}
	}
	/**
	 * Two nulls are equal and one null is not; otherwise the lengths and then each byte must
	 * match.
	 */
	public static boolean is_bytes_equal(byte[] a,byte[]b)
	{
		if (null == a) 
		{
			if (null == b) 
			{
				return true;
			}
			return false;
		}
		if (null == b) 
		{
			return false;
		}
		if (a.length != b.length) 
		{
			return false;
		}
		for (int i = 0; i < a.length; ++i) 
		{
			if (a[i] != b[i]) 
			{
				return false;
			}
		}
		return true;
	}
	/**
	 * Compares only the first len bytes and ignores the array lengths, so both arrays need at
	 * least len bytes; two nulls are equal whatever len is.
	 */
	public static boolean is_bytes_equal2(byte[] a,byte[]b,int len)
	{
		if (null == a) 
		{
			if (null == b) 
			{
				return true;
			}
			return false;
		}
		if (null == b) 
		{
			return false;
		}
		for (int i = 0; i < len; ++i) 
		{
			if (a[i] != b[i]) 
			{
				return false;
			}
		}
		return true;
	}
	
	/**
	 * Builds a string of 0 to 999 characters, each from 'A' to 'T' (65 plus 0..19).
	 */
	public static String make_rand_str()
	{
		String s=new String();
		int len=(int)((Math.random())*1000);
		for(int i=0;i<len;i++)
		{
			char c=(char)((int)(Math.random()*20)+65);
			s=s+c;
		}
		return s;
	}
	
	/**
	 * Byte size of the p_str_to_packet output: a 4-byte count plus 2 bytes per char, so "ab" gives
	 * 8 and null gives just the 4-byte count.
	 */
	public static int get_len_from_HString(String p_str)
	{
		if(p_str==null)
			return 4;
		return 4+p_str.length()*2;
	}
	/**
	 * A 4-byte element count plus each string's own size, matching p_vtstr_to_packet.
	 */
	public static int get_len_from_vtHString(List<String> p_vts)
	{
		if(p_vts==null)
			return 4;
		int len=4;
		int i;
		for(i=0;i<p_vts.size();i++)
		{
			len+=get_len_from_HString(p_vts.get(i));
		}
		return len;
	}
	public static int get_len_from_map_HString(Map<String,String> p_map)
	{
		if(p_map==null)
			return 4;
		int len=4;
		for (Map.Entry<String, String> entry : p_map.entrySet()) 
		{
			len+=get_len_from_HString(entry.getKey()); 
			len+=get_len_from_HString(entry.getValue());
		}
		return len;
	}
	
	/**
	 * Each entry costs its key string size plus 8 bytes for the long, matching p_map_si_to_packet.
	 */
	public static int get_len_from_map_HString__int64(Map<String,Long> p_map)
	{
		if(p_map==null)
			return 4;
		int len=4;
		for (Map.Entry<String, Long> entry : p_map.entrySet()) 
		{
			len+=get_len_from_HString(entry.getKey()); 
			len+=8;
		}
		return len;
	}
	
	
	
	//数据打包
	public static int p_int_to_packet(byte[]b,int pos,int p_int)
	{
		// The most significant byte goes first, so 0x01020304 becomes 01 02 03 04 at pos..pos+3.
		b[pos+3]=(byte)(p_int&0xff);
		b[pos+2]=(byte)((p_int>>8)&0xff);
		b[pos+1]=(byte)((p_int>>16)&0xff);
		b[pos+0]=(byte)((p_int>>>24));//大端字节序
		pos+=4;
		return pos;
	}
	public static int p_int_to_packet_host(byte[]b,int pos,int p_int)
	{
		// The least significant byte goes first, so 0x01020304 becomes 04 03 02 01.
		b[pos+0]=(byte)(p_int&0xff);
		b[pos+1]=(byte)((p_int>>8)&0xff);
		b[pos+2]=(byte)((p_int>>16)&0xff);
		b[pos+3]=(byte)((p_int>>>24));//小端字节序
		pos+=4;
		return pos;
	}
	
	
	public static int p_char_to_packet(byte[]b,int pos,char p_ch)
	{
		// The low byte is stored at pos and the high byte at pos+1; byteArrayTochar reads them
		// back in the same order.
		b[pos+1]=(byte)((0xff00&p_ch)>>8);
		b[pos+0]=(byte)(p_ch&0xff);
		pos+=2;
		return pos;
	}
	public static char byteArrayTochar(byte[] str, int pos) 
	{
		int ch;
		ch = ((str[pos + 1] & 0xff) << 8);
		ch |= (str[pos + 0] & 0xff);
		return (char) ch;
	}
	
	
	public static int byteArrayToInt(byte[] b, int pos) {
		// Shifting a byte left 24 and then unsigned-right places it without sign extension, so
		// only the byte at pos carries the sign; FF FF FF 9C reads as -100.
		int ret = ((b[pos + 3] & 0xff)) | ((b[pos + 2] << 24) >>> 16)
				| ((b[pos + 1] << 24) >>> 8) | (b[pos + 0] << 24);
		return ret;
	}
	
	public static int byteArrayToIntHost(byte[] b, int pos) 
	{
		// Same assembly as byteArrayToInt with the byte order reversed: b[pos+3] carries the sign
		// and b[pos] is the lowest byte.
		int ret=(b[pos+0]&0xff)|((b[pos+1]<<24)>>>16)|((b[pos+2]<<24) >>>8)|(b[pos+3]<<24);
		return ret;
	}
	public static long byteArrayToInt64(byte[] b, int pos) 
	{
		long l=0;
		int i;
		for(i=0;i<8;i++)
		{
			// Each step shifts in the next byte, so b[pos] ends up as the most significant of the
			// 8.
			l=(l<<8)|(b[i+pos]&0xff);
		}
		return l;
	}
	public static long byteArrayToInt64Host(byte[] b, int pos) 
	{
		long l=0;
		int i;
		for(i=0;i<8;i++)
		{
			// Reads from b[pos+7] down to b[pos], so b[pos] ends up as the least significant byte.
			l=(l<<8)|(b[7-i+pos]&0xff);
		}
		return l;
	}
	
	public static int get_int_from_packet(byte[]b_buf,int pos,IntegerHolder p_int)
	{
		p_int.value=BSCommonUtil.byteArrayToInt(b_buf, pos);
		pos+=4;
		return pos;
	}
	public static int get_int64_from_packet(byte[]b_buf,int pos,LongHolder p_int)
	{
		p_int.value=BSCommonUtil.byteArrayToInt64(b_buf, pos);
		pos+=8;
		return pos;
	}
	public static int get_int64_from_packet_host(byte[]b_buf,int pos,LongHolder p_int)
	{
		p_int.value=BSCommonUtil.byteArrayToInt64Host(b_buf, pos);
		pos+=8;
		return pos;
	}
	/**
	 * Reads a 4-byte big-endian length and then copies that many bytes. It returns no position, so
	 * callers advance by 4 plus the length themselves, and a zero length yields null rather than
	 * an empty array.
	 */
	public static byte[] get_bin_from_packet(byte[] b_from, int pos) 
	{
		int cb = byteArrayToInt(b_from, pos);
		pos += 4;
		if (cb == 0) 
			return null;
		byte[] b_to = new byte[cb];
		int i;
		for (i = 0; i < cb; i++) 
		{
			b_to[i] = b_from[pos + i];
		}
		return b_to;
	}
	
	
	//b0:vector   b1:vector    b0==b1?
	public static boolean is_equal_vt(List b_0, List b_1)
	{
		// A null list counts as equal to an empty one; otherwise List.equals compares the elements
		// in order.
		if(b_0==null)
		{
			if(b_1==null)
				return true;
			return b_1.size()==0;
		}
		if(b_1==null)
			return b_0.size()==0;
		return b_0.equals(b_1);
	}
	//b0:map   b1:map    b0==b1?
	public static boolean is_equal_map(Map b_0,Map b_1)
	{
		// A null map counts as equal to an empty one; otherwise Map.equals compares the entries
		// regardless of order.
		if(b_0==null)
		{
			if(b_1==null)
				return true;
			return b_1.size()==0;
		}
		if(b_1==null)
			return b_0.size()==0;
		return b_0.equals(b_1);		
	}
	//b0:string   b1:string   b0==b1?
	public static boolean is_equal_str(String b_0,String b_1)
	{
		// Null and "" compare as equal here.
		if(b_0==null)
		{
			if(b_1==null)
				return true;			
			return b_1.length()==0;
		}
		if(b_1==null)
			return b_0.length()==0;
		return b_0.equals(b_1);	
	}
	
	//b0:object   b1:object   b0==b1?
	public static boolean is_equal(Object b_0,Object b_1)
	{	
		// Unlike the typed versions above, null equals only null here.
		if(b_0==null)
		{
			return b_1==null;						
		}
		if(b_1==null)
		{
			return false;
		}
		return b_0.equals(b_1);	
	}
	
	
	
	
	public static int get_vi_from_packet(byte[]b_buf,int pos,List<Long>vi)
	{
		// The list is cleared first, so its earlier content is replaced; the 4-byte count is
		// followed by that many 8-byte big-endian longs.
		vi.clear();
		int cb=byteArrayToInt(b_buf, pos);
		pos+=4;
		int i;
		for(i=0;i<cb;i++)
		{
			LongHolder tmp=new LongHolder((long)0);
			pos=BSCommonUtil.get_int64_from_packet(b_buf, pos,tmp);
			vi.add(tmp.value);
		}
		return pos;
	}
	
	public static int get_map_si_from_packet(byte[]b_buf,int pos,Map<String,Long>vi)
	{
		// Each entry is a length-prefixed string key followed by an 8-byte value; a repeated key
		// keeps the last value, so the map can end up smaller than the count.
		vi.clear();
		int cb=byteArrayToInt(b_buf, pos);
		pos+=4;
		int i;
		for(i=0;i<cb;i++)
		{
			StringHolder tmp_k=new StringHolder();
			pos=get_str_from_packet(b_buf,pos,tmp_k);
			
			LongHolder tmp_v=new LongHolder((long)0);
			pos=get_int64_from_packet(b_buf,pos,tmp_v);
			
			vi.put(tmp_k.value, tmp_v.value);
		}
		return pos;
	}
	
	public static int get_map_ss_from_packet(byte[]b_buf,int pos,Map<String,String>vi)
	{
		// Same layout as the string-to-long map, with a length-prefixed string as each value.
		vi.clear();
		int cb=byteArrayToInt(b_buf, pos);
		pos+=4;
		int i;
		for(i=0;i<cb;i++)
		{
			StringHolder tmp_k=new StringHolder();
			pos=get_str_from_packet(b_buf,pos,tmp_k);
			
			StringHolder tmp_v=new StringHolder();
			pos=get_str_from_packet(b_buf,pos,tmp_v);
			
			vi.put(tmp_k.value, tmp_v.value);
		}
		return pos;
		
		
	}
		
	public static int get_vtstr_from_packet(byte[]b_buf,int pos,List<String>vi)
	{
		// Strings come back through get_str_from_packet, so a string written as null is added as
		// "".
		vi.clear();
		int cb=byteArrayToInt(b_buf, pos);
		pos+=4;
		int i;
		for(i=0;i<cb;i++)
		{
			StringHolder tmp=new StringHolder();
			pos=get_str_from_packet(b_buf,pos,tmp);
			vi.add(tmp.value);
		}
		return pos;
	}
	
	/**
	 * Scans from pos for a zero byte and decodes the bytes before it as UTF-8, returning the
	 * position one past that zero; bytes 68 69 00 give "hi" and pos+3. If no zero byte appears
	 * before the array end, the scan throws ArrayIndexOutOfBoundsException.
	 */
	public static int get_utf8_str_from_packet_no_len_mark(byte[] b,int pos,StringHolder s)
	{
		int cb=0;
		while(true)
		{	
			if(b[pos+cb]==0)
			{
				if(cb==0)
				{
					s.value="";
					return pos+1;
				}
				else
				{
					
					try {
						s.value=new String(b,pos,cb,"utf-8");
					}
					catch (UnsupportedEncodingException e) {
						s.value="";
						return pos+cb+1;
					}
					return pos+cb+1;
				}
			}
			cb++;
		}
	}
	
	
	public static int get_str_from_packet(byte[]b_buf,int pos,StringHolder s)
	{
		// The value is reset first, so a zero count leaves "" and never null; a null written by
		// p_str_to_packet therefore reads back as "".
		s.value="";
		IntegerHolder len=new IntegerHolder(0);
		pos=get_int_from_packet(b_buf,pos,len);
		if(len.value==0)
			return pos;
		int i=0;
		// The count is in chars, not bytes, so the cursor moves 2 for each char.
		while(i<len.value)
		{		
			char ch;
			ch=byteArrayTochar(b_buf, pos);
			s.value=s.value+ch;
			pos+=2;
			i++;
		}
		return pos;	
	}
		
	
	/**
	 * Writes the UTF-8 bytes followed by a single zero, the form
	 * get_utf8_str_from_packet_no_len_mark reads; the array needs room for the byte length plus
	 * one.
	 */
	public static int p_str_to_packet_utf8_no_len_mark(byte[]b,int pos,String s)
	{
		byte[]b_tmp;
		int i;
		try {
			b_tmp=s.getBytes("utf-8");
		} catch (UnsupportedEncodingException e) {
			b[pos]=0;
			pos++;
			return pos;
		}
		for(i=0;i<b_tmp.length;i++)
		{
			b[pos+i]=b_tmp[i];
		}
		b[pos+b_tmp.length]=0;
		pos=pos+b_tmp.length;
		pos++;
		return pos;
	}
	
	/**
	 * Writes the char count big-endian and then each char low byte first; null and "" both produce
	 * a bare zero count.
	 */
	public static int p_str_to_packet(byte[]b,int pos,String s)
	{
		if(s==null)
		{
			return p_int_to_packet(b, pos, 0);
		}
		pos=p_int_to_packet(b, pos, s.length());
		if(s.length()==0)
			return pos;
		int i;
		for(i=0;i<s.length();i++)
		{
			pos=p_char_to_packet(b, pos, s.charAt(i));
		}
		return pos;
				
	}
	
	public static int p_int64_to_packet_host(byte[]b,int pos,long l)
	{
		int i;
		for(i=0;i<8;i++)
		{
			// A shift of 56-8i takes the bytes from most to least significant; writing them at
			// pos+7-i puts the least significant byte at pos.
			b[pos+7-i]=(byte)(l>>>(64-8-i*8));
		}
		pos+=8;
		return pos;
	}
	
	public static int p_int64_to_packet(byte[]b,int pos,long l)
	{
		int i;
		for(i=0;i<8;i++)
		{
			// Same byte order as byteArrayToInt64: the most significant byte is at pos.
			b[pos+i]=(byte)(l>>>(64-8-i*8));
		}
		pos+=8;
		return pos;
	}
	
	/**
	 * Null and empty arrays both produce a zero count, which get_bin_from_packet turns back into
	 * null.
	 */
	public static int p_bin_to_packet(byte[]b,int pos,byte[]b_from)
	{
		if(b_from==null)
		{
			pos=p_int_to_packet(b, pos, 0);
			return pos;
		}
		int cb=b_from.length;
		pos=p_int_to_packet(b, pos, cb);
		if(b_from.length==0)
			return pos;
		int i;
		for(i=0;i<b_from.length;i++)
		{
			b[pos]=b_from[i];
			pos++;
		}
		return pos;
	}
	
	public static int p_vtstr_to_packet(byte[]b,int pos,List<String> vt_str)
	{
		if(vt_str==null)
		{
			pos=p_int_to_packet(b, pos, 0);
			return pos;	
		}
		pos=p_int_to_packet(b,pos,vt_str.size());
		int i;
		for(i=0;i<vt_str.size();i++)
		{
			pos=p_str_to_packet(b, pos, vt_str.get(i));
		}
		return pos;
	}
	
	public static int p_vi_to_packet(byte[]b,int pos,List<Long> vi)
	{
		if(vi==null)
		{
			pos=p_int_to_packet(b, pos, 0);
			return pos;	
		}
		pos=BSCommonUtil.p_int_to_packet(b, pos, vi.size());
		int i;
		for(i=0;i<vi.size();i++)
		{
			pos=p_int64_to_packet(b, pos,vi.get(i));
		}
		return pos;
	}
	
	public static int p_map_ss_to_packet(byte[]b,int pos,Map<String,String> map_ss)
	{
		
		if(map_ss==null)
		{
			pos=p_int_to_packet(b, pos, 0);
			return pos;		
		}
		pos=BSCommonUtil.p_int_to_packet(b, pos, map_ss.size());
		// Entries are written in the map's iteration order; the reader puts them into whatever map
		// it is given.
		for (Map.Entry<String, String> entry : map_ss.entrySet()) 
		{
			pos=BSCommonUtil.p_str_to_packet(b, pos, entry.getKey());
			pos=BSCommonUtil.p_str_to_packet(b, pos, entry.getValue());
		}
		return pos;
	}
	
	public static int p_map_si_to_packet(byte[]b,int pos,Map<String,Long> map_si)
	{
		
		if(map_si==null)
		{
			pos=p_int_to_packet(b, pos, 0);
			return pos;		
		}
		pos=BSCommonUtil.p_int_to_packet(b, pos, map_si.size());
		for (Map.Entry<String,Long> entry : map_si.entrySet()) 
		{
			pos=BSCommonUtil.p_str_to_packet(b, pos, entry.getKey());
			pos=BSCommonUtil.p_int64_to_packet(b, pos,entry.getValue());
		}
		return pos;
		
	}
	
	//类型转换
		public static int byte_to_unsigned_char(int n)
		{
			// Maps a signed byte value -128..-1 to 128..255 (for example -1 becomes 255); values
			// from 0 to 255 pass through unchanged.
			if(n<0)
				return n+256;
			return n;
		}
		/**
		 * Round-trips an int, a long and a char through the writers and readers and prints a line
		 * for each value that matches.
		 */
		public static void  main( String[] args )  
	    { 
	      	byte []b=new byte[4];
	      	BSCommonUtil.p_int_to_packet(b,0,-100);
	      	if(-100==BSCommonUtil.byteArrayToInt(b, 0))
	      	{
	      		System.out.println("int ok");
	      	}
	      	
	      	byte []b_int64=new byte[8];
	      	BSCommonUtil.p_int64_to_packet(b_int64,0,901);
	      	if(901==BSCommonUtil.byteArrayToInt64(b_int64, 0))
	      	{
	      		System.out.println("int64 ok");
	      	}
	      	
	      	byte []b_ch=new byte[2];
	      	BSCommonUtil.p_char_to_packet(b_ch, 0, 'a');
	      	if('a'==BSCommonUtil.byteArrayTochar(b_ch, 0))
	      	{
	      		System.out.println("char ok");
	      	}
	    }
		
		
}
