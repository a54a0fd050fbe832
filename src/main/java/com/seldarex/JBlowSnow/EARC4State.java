package com.seldarex.JBlowSnow;

//rc4 state: the two indexes and the 256 permutation
public class EARC4State {
	public int x;
	public int y;
	public int[] m = new int[256];
}
