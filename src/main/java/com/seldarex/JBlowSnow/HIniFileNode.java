/*
 * Holds one INI section name with its ordered entries or, when str_other is non-empty, a single
 * top-level comment line; print outputs whichever form applies.
 */
package com.seldarex.JBlowSnow;

import java.util.ArrayList;

//one file node with one section;
public class HIniFileNode {
	public String str_sec;
	public ArrayList<HIniKeyValue> vt_kv;
	public String str_other;

	public HIniFileNode(){
		str_sec = new String();
		vt_kv = new ArrayList<HIniKeyValue>();
		str_other = new String();
	}

	public void print(){
		if(str_other.length()<=0)
		{
			System.out.println("str_sec "+str_sec);
			for(HIniKeyValue kv : vt_kv)
				kv.print();
		}
		else
			System.out.println("other "+str_other);
	}
}
