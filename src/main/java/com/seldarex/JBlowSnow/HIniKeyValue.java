package com.seldarex.JBlowSnow;

//one key=value line of a section (or another line kept as it is in str_other)
public class HIniKeyValue {
	public String str_key;
	public String str_value;
	public String str_other;

	public HIniKeyValue(){
		str_key = new String();
		str_value = new String();
		str_other = new String();
	}

	public void print(){
		if(str_other.length()<=0)
			System.out.println(str_key+"="+str_value);
		else
			System.out.println("other "+str_other);
	}
}
