/*
 * Holds an RC4-style state in mstat. EARC4Setup fills the table with 0..255 and shuffles it from a
 * key. EARC4Crypt then XORs data in place with the generated stream and keeps the two indexes
 * between calls, so successive calls continue one stream.
 */
package com.seldarex.JBlowSnow;

public class EncAlgRC4 {
	public EncAlgRC4() {
		mstat=new EARC4State();
	}

	public EARC4State mstat;
	
	void EARC4Setup(String k)
	{
		mstat.x=0;
		mstat.y=0;
		int i;
		for(i=0;i<256;i++)
		{
			mstat.m[i]=i;
		}
		int j=0;
		int index1=0;
		for(i=0;i<256;i++)
		{
			int tmp=mstat.m[i];
			// Only the low byte of each key char is used, the key repeats cyclically, and an empty
			// key throws at charAt(0).
			j=BSCommonUtil.byte_to_unsigned_char((byte)(j+tmp+(byte)k.charAt(index1)));
			mstat.m[i]=mstat.m[j];
			mstat.m[j]=tmp;
			index1++;
			if(index1>=k.length())
			{
				index1=0;
			}
			
		}
	}
	
	void EARC4Crypt(byte[]data,int cb)
	{
		int idx;
		int i=mstat.x;
		int j=mstat.y;
		for(idx=0;idx<cb;idx++)
		{
			i=BSCommonUtil.byte_to_unsigned_char((byte)(i+1));//范围在 0-255 之间
			int tmp=mstat.m[i];
			j=BSCommonUtil.byte_to_unsigned_char((byte)(j+tmp));
			mstat.m[i]=mstat.m[j];
			mstat.m[j]=tmp;
			int i_th_value=mstat.m[BSCommonUtil.byte_to_unsigned_char((byte)(tmp+mstat.m[i]))];
			data[idx]=(byte)(data[idx]^i_th_value);
		}
		mstat.x=i;
		mstat.y=j;
	}
	
}
