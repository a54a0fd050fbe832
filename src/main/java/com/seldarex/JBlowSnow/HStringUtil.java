/*
 * String helpers for splitting, joining, cutting and hashing, plus the map packing that feeds
 * HStrTransUtil. to_vt_str, to_map and the to_str overloads turn ';'- and '='-separated text into
 * lists and maps and back. to_memory and from_memory move characters to and from two-byte cells.
 * get_md5_std_format produces the check string that HStrTransUtil.enc appends and dec verifies.
 * encry_map_ss joins a map with the two long separator fields and encrypts the result, and
 * encry_map_ss_to_file writes that result out through HFile.
 */
package com.seldarex.JBlowSnow;

import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.Map.Entry;

public class HStringUtil {
	/**
	 * encry_map_ss puts HSTR_MAP_ARC_SEP_KV between each key and its value and
	 * HSTR_MAP_ARC_SEP_NODE between entries. Nothing escapes these marks, so a key or value that
	 * contains one cannot be split back apart.
	 */
	public static String HSTR_MAP_ARC_SEP_KV="(|'%$~~$%'|)";
	public static String HSTR_MAP_ARC_SEP_NODE="[@!^#{}#^!@]";
	public static String encry_map_ss(Map<String,String> out_data)
	{
		return encry_map_ss(out_data, "MAP_PASS_PLACEHOLDER");
	}
	//把map结果编码进文件
	public static int encry_map_ss_to_file(Map<String,String> out_data,String path)
	{
		// Returns whatever HFile.write_to_file returns; the self-test treats 0 as success.
		return HFile.write_to_file(path,encry_map_ss(out_data));
	}
	//业务相关的函数
	public static String encry_map_ss(Map<String,String> out_data,String pass)
	{
		String str_d=HStringUtil.to_str(out_data,HSTR_MAP_ARC_SEP_NODE,HSTR_MAP_ARC_SEP_KV);
		return HStrTransUtil.enc(str_d,pass);
	}
	/**
	 * @brief 把value在第一个分隔符处分割成两部分
	 * @param value --- 被分割的字符串
	 * @param key --- 返回的前半部分
	 * @param val --- 返回的后半部分
	 * @param ch_sep --- 分隔符
	 */
	public static void get_kv(String value, StringHolder key, StringHolder val, char ch_sep)
	{
		int len = value.length();
		key.value="";
		val.value="";

		// Only the first separator splits: "a=b=c" gives key "a" and value "b=c". Without a
		// separator both parts stay empty.
		int i_idx= value.indexOf(ch_sep);
		if(i_idx<0)
		{
			return;
		}

		// A leading separator gives an empty key; for example, "=x" gives value "x".
		if(i_idx==0)
		{
			val.value=value.substring(1);
			return;
		}

		if(i_idx==(len-1))
		{
			key.value=value.substring(0,i_idx);
			return;
		}

		key.value= value.substring(0,i_idx);
		val.value=value.substring(i_idx+1);
	}
	public static String to_str(ArrayList<String>vt,char ch_sep)
	{
		String str="";
		int i_len=vt.size();
		for(int i=0;i<i_len;i++)
		{
			String val=vt.get(i);
			// Empty items are dropped, and the separator goes only between kept items, so
			// ["a","","b"] with ':' gives "a:b".
			if(val.length()==0)
				continue;
			if(str.length()!=0)
			{
				str+=ch_sep;
			}
			str+=val;
		}
		return str;
	}
	public static ArrayList<String> to_vt_str(String in_str,char ch_sep) 
	{
		ArrayList<String> vt_out=new ArrayList<String>();
		if (in_str.length()==0)
			return vt_out;
		String val="";
		for(int i=0;i<in_str.length();i++)
		{
			char ch=in_str.charAt(i);
			// Runs of separators, and separators at either end, produce no empty items; for
			// example, "123;456;;;" gives ["123","456"].
			if(ch==ch_sep)
			{
				if(val.length()>0)
					vt_out.add(val);
				val="";								
			}
			else
			{
				val+=ch;
			}
		}
		if(val.length()>0)
			vt_out.add(val);
		return vt_out;
	}	
	public static Map<String,String> to_map(String map_str)
	{
		Map<String,String> map_out=new HashMap<String,String>();
		ArrayList<String> vt_p=to_vt_str(map_str,';');				
		for(int i=0;i<vt_p.size();i++)
		{
			StringHolder str_key=new StringHolder();
			StringHolder str_value=new StringHolder();
			// An item without '=' is stored with an empty key and an empty value, and a repeated
			// key keeps the value seen last.
			get_kv(vt_p.get(i),str_key,str_value,'=');
			map_out.put(str_key.value,str_value.value);
		}
		return map_out;
	}
	public static String to_str(Map<String,String>map_in)
	{
		return to_str(map_in,";","=");
	}
	//三个参数的同名的字符串转换，参数意思同上
	public static String to_str(Map<String,String>map_in,String str_sep_v,String str_sep_kv)
	{
		java.util.Iterator<Entry<String, String>> it;
		String str_out=new String();
		// Entries appear in the map's iteration order, so for a HashMap the text order is not
		// fixed. Keys and values are written unchanged.
		for(it=map_in.entrySet().iterator();it.hasNext();)
		{
			Entry<String, String> entry = it.next();
			if(str_out.length()!=0)
			{
				str_out+=str_sep_v;
			}
			str_out+=entry.getKey();
			str_out+=str_sep_kv;
			str_out+=entry.getValue();
		}	
		return str_out;
	}			
	//unicode_memory
	public static int to_memory(String in_str,byte[]memory,boolean b_need_end)
	{
		// Returns the number of bytes written: 2 per character, plus 2 for the optional zero end
		// marker. For example, "ab" gives 4, or 6 with the marker. memory must be large enough for
		// that count.
		if(in_str.length()==0)
		{
			if(b_need_end)
			{
				memory[0]=0;
				memory[1]=0;
				return 2;
			}
			return 0;
		}
		int p_des=0;
		for(int i=0;i<in_str.length();i++)
		{
			p_des= BSCommonUtil.p_char_to_packet(memory,p_des,in_str.charAt(i));
		}	
		if(b_need_end)
		{
			memory[p_des]=0;
			memory[p_des+1]=0;
			return in_str.length()*2+2;
		}
		return  in_str.length()*2;
	}
	public static String from_memory(byte[] memory,int i_len) 
	{
		String str_out=new String();

		for(int i=0;i<i_len;i+=2)
		{
			int i_var= BSCommonUtil.byteArrayTochar(memory,i);
			str_out+=(char)i_var;
		}
		return str_out;
	}	
	public static String resize(String str_i,int i_len)
	{
		return get_first( str_i,i_len);
	}
	/**
	 * Keeps the last len characters. A len of 0 or less gives "", and a len at or past the length
	 * returns the whole string.
	 */
	public static String get_last(String str_i, int len)
	{
		String     str_out= new String();
		int        i_out_len= len;

		//接口检测
		if (i_out_len <= 0)
			return str_out;
		if (i_out_len >= str_i.length())
		{
			return str_i;
		}

		//生成结果
		str_out=str_i.substring(str_i.length()-i_out_len);
		return str_out;
	}	
	public static String get_first(String str_i, int len)
	{
		String     str_out= new String();
		int        i_out_len= len;

		//接口检测
		if (i_out_len <= 0)
			return str_out;
		if (i_out_len >= str_i.length())
		{
			return str_i;
		}

		//生成结果
		str_out=str_i.substring(0,i_out_len);
		return str_out;
	}	
	/**
	 * Drops the last len characters, so ("123456", 2) gives "1234". A len of 0 or less returns the
	 * input, and a len at or past its length gives "".
	 */
	public static String get_cut_last(String str_i, int len)
	{
		String     str_out= new String();
		int        i_out_len= len;

		//接口检测
		if (i_out_len <= 0)
			return str_i;
		if (i_out_len >= str_i.length())
		{
			str_out="";
			return str_out;
		}

		//生成结果
		str_out=str_i.substring(0,str_i.length()-i_out_len);
		return str_out;
	}
	/**
	 * Drops the first len characters under the same edge rules as get_cut_last; for example,
	 * ("123456", 2) gives "3456".
	 */
	public static String get_cut_first( String str_i, int len)
	{
		String     str_out= new String();
		int        i_out_len= len;

		//接口检测
		if (i_out_len <= 0)
			return str_i;
		if (i_out_len >= str_i.length())
		{
			str_out="";
			return str_out;
		}

		//生成结果
		str_out=str_i.substring(i_out_len);
		return str_out;
	}
	//生成标准md5串的功能
	public static String get_md5_std_format(String str_i)
	{
		byte bs[]=null;
		try 
		{
			// Hashes the UTF-16 little-endian bytes without a byte-order mark, so each character
			// adds two bytes to the digest input.
			bs=str_i.getBytes("UnicodeLittleUnmarked");
		} 
		catch (UnsupportedEncodingException e) 
		{
			return "";
		}
		char[] hexDigits={'0','1','2','3','4','5','6','7','8','9','A','B','C','D','E','F'};
		char str_dest[]=null;
		String str_out=null;
		try {
			MessageDigest md = MessageDigest.getInstance("MD5");
			md.update(bs);
			byte[] digest = md.digest();
			int i_l = digest.length;
			str_dest = new char[i_l*2];
			int i_k=0;
			// MD5 gives 16 bytes, and each becomes two uppercase hex digits with the high nibble
			// first, so byte 0x3A gives "3A" and the result is 32 characters.
			for (int i=0; i<16 ; ++i)
			{
				byte byte0 = digest[i];
				str_dest[i_k++] = hexDigits[byte0 >>> 4 & 0xf];
				str_dest[i_k++] = hexDigits[byte0 & 0xf];
			}
			str_out=new String(str_dest);
		} catch (Exception e) {
			e.printStackTrace();
		}	
		return str_out.toString();
	}
	public static void main(String[]argv)
	{
		System.out.println("========================");
		// Self-test: each check prints ok or err, and the last check writes an encrypted map to a
		// fixed file path.
		if (get_md5_std_format("test").equals("C8059E2EC7419F590E79D7F1B774BFE6" ))
		{
		        System.out.println("ok");
		}
		else
		        System.out.println("err");
		if (get_cut_last("123456", 2).equals("1234" ))
		{
		        System.out.println("ok");
		}
		else
		        System.out.println("err");
		if (get_cut_first("123456", 2).equals("3456" ))
		{
		        System.out.println("ok");
		}
		else
		        System.out.println("err");
		if (get_last("123456", 2).equals("56" ))
		{
		        System.out.println("ok");
		}
		else
		        System.out.println("err");
		if (get_first("123456", 2).equals("12" ))
		{
		        System.out.println("ok");
		}
		else
		        System.out.println("err");			
		if (resize("123456", 2).equals("12" ))
		{
		        System.out.println("ok");
		}
		else
		        System.out.println("err");		
		if(to_str(to_vt_str("123;456;;;", ';'), ':').equals("123:456"))
		{
		        System.out.println("ok");
		}
		else
		        System.out.println("err");		
		if(to_str(to_vt_str("123", ';'), ':').equals("123"))
		{
		        System.out.println("ok");
		}
		else
		        System.out.println("err");
		if(to_str(to_map("xyz=123;test=abc")).equals("xyz=123;test=abc"))
		{
		        System.out.println("ok");
		}
		else
		        System.out.println("err");				
		Map<String,String> m=new HashMap<String,String>();
		
		m.put("AgentID","xxxx");
		m.put("ApplyID","xxxx");
		m.put("iApprovalResult","1");
		m.put("Desc","xxxx");
		m.put("iInfo1","1");
		m.put("iInfo2","2");
		m.put("iInfo3","8");
		m.put("strInfo1","xx");
		m.put("strInfo2","xx");
		m.put("strInfo3","xx");
		
		if(encry_map_ss_to_file(m,"f:\\enout.txt")==0)
		{	
	        System.out.println("ok");
		}
		else
		        System.out.println("err");
		System.out.println("========================");
	}
}
