package com.seldarex.JBlowSnow;

//out parameter holder for a boolean
public class BooleanHolder {
	public boolean value;
}
