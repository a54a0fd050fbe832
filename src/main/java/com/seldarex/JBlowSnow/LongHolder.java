package com.seldarex.JBlowSnow;

//out parameter holder for a long
public class LongHolder {
	public long value;

	public LongHolder(){
	}

	public LongHolder(long initial){
		value = initial;
	}
}
