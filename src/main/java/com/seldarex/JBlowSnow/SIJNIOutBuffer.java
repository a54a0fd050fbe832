/*
 * Holds a property map and a byte data area, and converts them to and from one byte packet for the
 * native calls. to_buffer sizes and writes the packet, and make_from_packet reads the same layout
 * back into this object. The layout is a 4-byte entry count, each key followed by its value as
 * packed strings, a 4-byte data length, and then the data bytes.
 */
package com.seldarex.JBlowSnow;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Map.Entry;

/**
 * @brief SI的JNI，外调返回类：属性字典加数据区
 */
public class SIJNIOutBuffer {
	byte buff[]=null;
	Map<String,String> map_property=new HashMap<String,String>();
	public SIJNIOutBuffer()
	{
		
	}
	/**
	 * Compares the maps by content and the data with Arrays.equals, so two null data areas count
	 * as equal.
	 */
	public boolean equals(final SIJNIOutBuffer from)
	{
		if(map_property.equals(from.map_property)&&
		        Arrays.equals(buff, from.buff)
				)
		{
			return true;
		}
		else
		{
			return false;
		}
	}
	public byte[] to_buffer()
	{
		//计算空间
        int i_len=4;
        // The size assumes each packed string takes a 4-byte length plus 2 bytes per character.
        // For example, one entry "ab"="c" with no data gives 4+4+8+2+4 = 22 bytes.
        Iterator<Entry<String, String>> it=map_property.entrySet().iterator();
        while(it.hasNext())
        {
        	Entry<String, String> e=it.next();
        	i_len+=e.getKey().length()*2;
			i_len+=8;
			i_len+=e.getValue().length()*2;
        }
		i_len+=4;
		if (buff!=null)
			i_len+=buff.length;

		//进行编码
		byte []buff_o=new byte [i_len];
        int p_cur_loc_record= 0;
        p_cur_loc_record = SIPublicUtil.p_int_to_packet(buff_o, p_cur_loc_record, map_property.size());//插入属性的长度
        for(it=map_property.entrySet().iterator();it.hasNext();)
        {//插入属性KVBuff
        	Entry<String, String> e=it.next();
			p_cur_loc_record = SIPublicUtil.p_str_to_packet(buff_o, p_cur_loc_record,e.getKey());
			p_cur_loc_record = SIPublicUtil.p_str_to_packet(buff_o, p_cur_loc_record,e.getValue());
        }
		if (buff==null)
		{
			//数据区长度
			p_cur_loc_record = SIPublicUtil.p_int_to_packet(buff_o, p_cur_loc_record, 0);
		}
		else
		{
			//数据区长度
			p_cur_loc_record = SIPublicUtil.p_int_to_packet(buff_o, p_cur_loc_record, buff.length);
			//数据区
			System.arraycopy(buff, 0, buff_o, p_cur_loc_record,buff.length);		
		}
		return buff_o;
	}
	public void make_from_packet(byte []buff_i)
	{
		// A null packet leaves the object unchanged.
		if(buff_i!=null)
		{
			int i_cur_loc_packet=0;
			IntegerHolder len=new IntegerHolder(0);
			//读取属性字典信息
			i_cur_loc_packet=SIPublicUtil.get_int_from_packet(buff_i, i_cur_loc_packet,len);
			int i_len=len.value;
			// Existing properties are replaced, not merged.
			map_property.clear();
			if(i_len>0)
			{
				StringHolder str1 =new StringHolder();
				for(int i=0;i<i_len;i++)
				{
					i_cur_loc_packet=SIPublicUtil.get_str_from_packet(buff_i, i_cur_loc_packet, str1);
					String str_key=str1.value;
					i_cur_loc_packet=SIPublicUtil.get_str_from_packet(buff_i, i_cur_loc_packet, str1);
					String str_value=str1.value;
					map_property.put(str_key, str_value);	
				}
			}
			i_cur_loc_packet=SIPublicUtil.get_int_from_packet(buff_i, i_cur_loc_packet, len);
			i_len=len.value;
			// A data length of 0 leaves buff as it was rather than emptying it.
			if(i_len>0)
			{
				buff =new byte[i_len];		
				System.arraycopy(buff_i, i_cur_loc_packet, buff,0, buff.length);
			}
		}		
	}
	/**
	 * Round-trip self-test: serializes 1024 zero bytes with two properties, reads them back, and
	 * prints whether both copies are equal.
	 */
	public static void main(String[] args) {
		SIJNIOutBuffer buffer_1=new SIJNIOutBuffer();	
		//为buffer赋值	
		buffer_1.buff=new byte[1024];
		buffer_1.map_property.put(SIJNIMarco.SIP_INNER_PROPERTY_NAME,"ClassTest");
		buffer_1.map_property.put(SIJNIMarco.STR_JNI_KW_APPID,"APP_ID_PLACEHOLDER");		
		byte []buff=buffer_1.to_buffer();//序列化
		SIJNIOutBuffer buffer_2= new SIJNIOutBuffer();
		buffer_2.make_from_packet(buff);//反序列化
		boolean bequal=buffer_1.equals(buffer_2);
		System.out.println("is equal:"+bequal);
		
	}
}
