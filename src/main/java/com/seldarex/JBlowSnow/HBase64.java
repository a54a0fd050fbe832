/*
 * Converts bytes to standard Base64 text and back, three input bytes to four characters at a time;
 * the single-value encode and decode map 0..63 to 'A'-'Z', 'a'-'z', '0'-'9', '+' and '/'. Both
 * array methods return an oversized buffer and report the real length through the IntegerHolder.
 * Null, empty or zero-count input returns null and leaves the holder unchanged. main round-trips
 * random data as a self-test.
 */
package com.seldarex.JBlowSnow;

public class HBase64 
{
	public static byte[] encode(byte[] b_0,int cb0,IntegerHolder b_1)
	{
		if(b_0==null)
			return null;
		if(b_0.length==0)
			return null;
		if(cb0==0)
			return null;
		// Each 3-byte group takes 4 characters, and a short last group is zero-filled and padded
		// with '='. For example, the single byte 0x4D gives codes 19 and 16, so "TQ==". A zero
		// byte follows the text but is not counted in the length.
		byte []b_tmp=new byte[cb0*4/3+1+10];		
		int i=0;
		int pos=0;
		
		while(i<cb0)
		{
			byte c0=b_0[i];
			byte c1;
			if(i+1<cb0)
				c1=b_0[i+1];
			else
				c1=0;
			byte c2;
			if(i+2<cb0)
				c2=b_0[i+2];
			else
				c2=0;
			byte code0=(byte)(c0>>>2&0x3f);
			byte code1=(byte)((c0&3)<<4| (c1>>>4&0xf));
			byte code2=(byte)((c1&0xf)<<2| (c2>>>6&3));
			byte code3=(byte)(c2&0x3f);
			b_tmp[pos++]=encode(code0);
			b_tmp[pos++]=encode(code1);		
			if(i+1<cb0)
				b_tmp[pos++]=encode(code2);	
			else
				b_tmp[pos++]='=';	
			if(i+2<cb0)
				b_tmp[pos++]=encode(code3);	
			else
				b_tmp[pos++]='=';	
			i+=3;
		}
		b_tmp[pos]=0;
		b_1.value=pos;
		return b_tmp;
	}

	public static byte[] decode(byte[] b_0,int cb0,IntegerHolder b_1)
	{
		if(b_0==null)
			return null;
		if(b_0.length==0)
			return null;
		if(cb0==0)
			return null;
		byte []b_tmp=new byte[cb0*3/4+1+10];
		int i=0;
		int pos=0;
		// Missing trailing characters count as 'A', that is 0. An '=' in the third or fourth place
		// drops the byte it would complete, so "TQ==" yields only c0 = 19<<2 | 1 = 0x4D.
		while(i<cb0)
		{
			byte code0;
			byte code1;
			byte code2;
			byte code3;
			code0=b_0[i];
			if(i+1<cb0)
				code1=b_0[i+1];
			else
				code1='A';//0
			if(i+2<cb0)
				code2=b_0[i+2];
			else
				code2='A';
			if(i+3<cb0)
				code3=b_0[i+3];
			else
				code3='A';
			byte raw2=code2;
			byte raw3=code3;
			code0=decode(code0);
			code1=decode(code1);
			code2=decode(code2);
			code3=decode(code3);
			byte c0=(byte)(code0<<2 |(code1>>>4&3) );
			byte c1=(byte)((code1&0xf)<<4 |(code2>>>2&0xf) );
			byte c2=(byte)((code2&3) <<6| code3 );
			b_tmp[pos++]=c0;
			if(raw2!='=')
				b_tmp[pos++]=c1;
			if(raw3!='=')
				b_tmp[pos++]=c2;
			i+=4;		
		}
		b_1.value=pos;
		return b_tmp;
	}
	
	public static void main(String[]args)
	{
		int i,j;
		int time_correct=0;
		int time_total=100000;
		for(i=0;i<time_total;i++)
		{
			int cbS=(int)(Math.random()*100000)+10;
			byte []b_src=new byte[cbS];
			for(j=0;j<cbS;j++)
			{
				b_src[j]=(byte)(Math.random()*500);
			}
			IntegerHolder cb1=new IntegerHolder(0);
			byte [] b_dst=encode(b_src, cbS, cb1);
			IntegerHolder cb2=new IntegerHolder(0);
			byte []b_dst2=decode(b_dst,cb1.value,cb2);
			if(cb2.value==cbS)
			{
		if(SIPublicUtil.is_bytes_equal2(b_dst2, b_src,cbS))
				{
					time_correct++;
					
				}
				else
				{
					System.out.println("ERR1");
				}
			}
			else
			{
				System.out.println("ERR2");
			}
		}
		System.out.println(time_correct);
	}

	public static byte encode(byte v) 
	{
		int idx;
		if(v<26)
			idx=v+'A';
		else if(v<52)
			idx=v-26+'a';
		else if(v<62)
			idx=v-52+'0';
		else if(v==62)
			idx='+'; 
		else
			idx='/';
		return (byte)(idx);
		
	}

	public static byte decode(byte c) 
	{
		if(c>='A'&&c<='Z')
			return (byte) (c-'A');
		if(c>='a'&&c<='z')
			return (byte) (c-'a'+26);
		if(c>='0'&&c<='9')
			return (byte) (c-'0'+52);
		if(c=='+')
			return 62;
		// Any byte outside the alphabet, including '=', decodes as 63.
		return 63;
	}
}
