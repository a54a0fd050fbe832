package com.seldarex.JBlowSnow;

//out parameter holder for a string
public class StringHolder {
	public String value;

	public StringHolder(){
	}

	public StringHolder(String initial){
		value = initial;
	}
}
