package com.seldarex.JBlowSnow;

//out parameter holder for an int
public class IntegerHolder {
	public int value;

	public IntegerHolder(){
	}

	public IntegerHolder(int initial){
		value = initial;
	}
}
