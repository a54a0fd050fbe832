package com.seldarex.JBlowSnow;

import java.util.ArrayList;

/* support encode and decode 8-bit coded data to 5-bit coded data.
 * support bit tail.
 *
 *  8 bit to 5 bit with tail.
 *
 */
public class HBsSamYi
{
	String mstr_map;
	
	/* constructor
	 */
	public HBsSamYi(){
		mstr_map = "";
	}
	
	void char_to_8_bit(byte c,int [] pn_bit_map){
		pn_bit_map[7]=c&0x80;//MASK:10000000
		pn_bit_map[6]=c&0x40;//MASK:01000000
		pn_bit_map[5]=c&0x20;//MASK:00100000
		pn_bit_map[4]=c&0x10;//MASK:00010000
		pn_bit_map[3]=c&0x08;//MASK:00001000
		pn_bit_map[2]=c&0x04;//MASK:00000100		
		pn_bit_map[1]=c&0x02;//MASK:00000010
		pn_bit_map[0]=c&0x01;//MASK:00000001
		for(int i=0;i<8;i++)
			if(pn_bit_map[i]!=0)
				pn_bit_map[i]=1;
	}
	
	boolean is_good_code(String str_info){
		//test every charater in mstr_map
		for(int i=0;i<str_info.length();i++)			
		{
			boolean b_good=false;
			for(int j=0;j<mstr_map.length();j++){
				if(str_info.charAt(i)==mstr_map.charAt(j)){
					b_good=true;
					break;
				}
			}
			if(b_good==false)//check if it is tail
			{
				if(i==str_info.length()-1)
				{
					int n_tail = str_info.charAt(i)-'0';
					if(n_tail>=1 && n_tail<=4)
						b_good=true;						
				}
			}
			if(b_good==false)
				return false;
		}
		return true;
	}
	int get_map_index(char ch){
		int i=0;
		for(i=0;i<mstr_map.length();i++)
			if(mstr_map.charAt(i)==ch)
				break;
		return i;
	}
	String en(ArrayList<Integer> vt_bit_info){
		String str_info = new String();
		//get the count of tail bits
		int n_tail_bit_count = 5 - vt_bit_info.size()%5;
		if(n_tail_bit_count==5)
			n_tail_bit_count=0;
		for(int i=0;i<n_tail_bit_count;i++)
			vt_bit_info.add(0);
		//handle the vt_bit_info by step 5 to the encode str_info
		for(int i=0;i<vt_bit_info.size();i+=5)
		{
			char ch1=0;
			char ch2=0;
			char ch3=0;
			char ch4=0;
			char ch5=0;
			int n_char_index=0;
			
			if(vt_bit_info.get(i)==1)
				ch1=0x10;//MASK:10000
			if(vt_bit_info.get(i+1)==1)
				ch2=0x08;//MASK:01000
			if(vt_bit_info.get(i+2)==1)
				ch3=0x04;//MASK:00100
			if(vt_bit_info.get(i+3)==1)
				ch4=0x02;//MASK:00010
			if(vt_bit_info.get(i+4)==1)
				ch5=0x01;//MASK:00001
			n_char_index = (char)(ch1+ch2+ch3+ch4+ch5);
			// map to 5 bit char
			char ch5bit = mstr_map.charAt(n_char_index);
			str_info = str_info + ch5bit;
		}
		if(n_tail_bit_count>0)
			str_info = str_info + n_tail_bit_count;	
		return str_info;		
	}
	
	String en(byte [] pn8_bit_data,int n_data_size){
		String str_info = new String();
		if(n_data_size<=0)
			return str_info;
		ArrayList<Integer> vt_bit_info = new ArrayList<Integer>();
		for(int i=0;i<n_data_size;i++){
			//transform byte to 8 bit int
			byte c=pn8_bit_data[i];
			int [] a_bit = new int[8];
			char_to_8_bit(c,a_bit);
			//add a_bit to vt_bit_info
			for(int j=7;j>=0;j--)
				vt_bit_info.add(a_bit[j]);
		}
		return en(vt_bit_info);
	}
	
	void de(String str_info,byte [] pn_data,IntegerHolder n_data_size){
		n_data_size.value=0;
		if(str_info.length()==0){
			return ;
		}
		if(is_good_code(str_info)==false){
			return ;//check str_info
		}
		int str_info_real_size = str_info.length();
		//get tail and delete it from str_info
		int n_tail_bit_count=0;
		int n_tail = str_info.charAt(str_info.length()-1)-'0';
		if(n_tail>=1 && n_tail<=4)
		{
			n_tail_bit_count = n_tail;
			str_info_real_size--;
		}
		
		//transform to array of int(1 or 0)
		ArrayList<Integer> vt_bit_info=new ArrayList<Integer>();
		for(int i=0;i<str_info_real_size;i++){
			int n_char_index = get_map_index(str_info.charAt(i));
			byte c=(byte)n_char_index;
			int [] a_bit = new int[8];//just use 5 int in 'a_bit'
			char_to_8_bit(c,a_bit);
			//add a_bit to vt_bit_info(just use last 5)
			for(int j=4;j>=0;j--)
				vt_bit_info.add(a_bit[j]);
		}
		
		
		//delete tail from vt_bit_info
		if(n_tail_bit_count>0){
			int n_sub = vt_bit_info.size() - n_tail_bit_count;
			if(n_sub>0){
				int n_deleteInt = vt_bit_info.size() - n_sub;
				for(int i=0;i<n_deleteInt;i++)//delete from end
					vt_bit_info.remove(vt_bit_info.size()-1);
			}
			else{//all is tail?
				vt_bit_info.clear();
			}
		}	
		//handle vt_bit_info as 8 bit to result
		int n_size_ret = vt_bit_info.size()/8;
		for(int i=0;i<vt_bit_info.size();i+=8)
		{
			if(i+7<vt_bit_info.size())
			{
		        byte ch1=0;
				byte ch2=0;
				byte ch3=0;
				byte ch4=0;
				byte ch5=0;
				byte ch6=0;
				byte ch7=0;
				byte ch8=0;
	 	        byte c=0;
	 	        
				if(vt_bit_info.get(i+0)==1)
					ch1=(byte) 0x80;//MASK:10000000
				if(vt_bit_info.get(i+1)==1)
					ch2=(byte) 0x40;//MASK:01000000
				if(vt_bit_info.get(i+2)==1)
					ch3=(byte) 0x20;//MASK:00100000
				if(vt_bit_info.get(i+3)==1)
					ch4=(byte) 0x10;//MASK:00010000
				if(vt_bit_info.get(i+4)==1)
					ch5=(byte) 0x08;//MASK:00001000
				if(vt_bit_info.get(i+5)==1)
					ch6=(byte) 0x04;//MASK:00000100
				if(vt_bit_info.get(i+6)==1)
					ch7=(byte) 0x02;//MASK:00000010
				if(vt_bit_info.get(i+7)==1)
					ch8=(byte) 0x01;//MASK:00000001
				c=(byte) (ch1+ch2+ch3+ch4+ch5+ch6+ch7+ch8);
				
				pn_data[n_data_size.value]=c;
				n_data_size.value++;
			}
		}		
	}
	
}
