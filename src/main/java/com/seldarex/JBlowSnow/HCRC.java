/*
 * Computes table-driven CRC-32 checksums with the CRC-32 generator polynomial 0x04C11DB7 in
 * reflected form. The 256-entry table is built lazily by init on the first get_32 call and shared
 * statically after that. main prints checksums of counting byte patterns of 10000 to 10049 bytes.
 */
package com.seldarex.JBlowSnow;

public class HCRC {

	/**
	 * Set once the table is filled, so later init calls return at once.
	 */
	static boolean b_init_ok = false;
	static int[] crc32_table = new int[256];

	static void init(){
		if(b_init_ok)
			return;
		
		for (int i = 0; i <= 255 ; i++){
			// The bit-reversed index goes into the top byte so the polynomial can be applied
			// MSB-first; reflecting the result back to 32 bits gives the entry for the reflected
			// algorithm.
			HCRC.crc32_table[i]= reflect( i, (byte) 8) << 24 ;
			for (int j = 0; j < 8; j++){
				int n_poly = (HCRC.crc32_table[i] & 0x80000000)!=0 ? 0x04C11DB7:0;
				HCRC.crc32_table[i] = ( HCRC.crc32_table[i] <<1) ^ n_poly ;
			}
			HCRC.crc32_table[i] = reflect(HCRC.crc32_table[i], (byte) 32);
		}
		
		b_init_ok = true;
	}
	
	static int get_32(byte [] buf,int n_offset,int n_size){
		init();
		int crc = 0xFFFFFFFF;
		for(int i=0;i<n_size;i++,n_offset++){
			// Java's & binds tighter than ^, so this is the low CRC byte XOR the input byte, an
			// index from 0 to 255.
			int t1 = crc&0xFF ^ (buf[n_offset]&0xFF);
			// Masking after >> emulates an unsigned shift, so the sign bit of a negative crc is
			// not copied into the top byte.
			crc = crc>>8&0xFFFFFF ^ HCRC.crc32_table[t1];
		}
		// Starts from all ones and is complemented at the end; the result is returned as a signed
		// int, so it can print as negative.
		crc=~crc;
		return crc;
	}
	
	/**
	 * Reverses the low n_bit_count bits of nValue, e.g. reflect(1, 8) sets bit 7 and returns 128.
	 */
	static int reflect(int nValue,byte n_bit_count){
        int nRetValue = 0;
        for (int i = 1; i < n_bit_count + 1; i++)
        {
             if ((nValue & 1)!=0)
                 nRetValue |= 1 << (n_bit_count-i);
             // Clearing the top bit after each shift keeps a negative input from refilling ones
             // during later steps.
             nValue=(nValue>>1)&0x7FFFFFFF;
        }
        return nRetValue;
    }
	
	public static void main(String [] args){
		for(int i=0;i<50;i++){

		int n_size = 10000+i;
		byte [] buf = new byte [n_size];
		for(int j=0;j<n_size;j++)
			buf[j] = (byte) j;
		int n_32 = get_32(buf,0,n_size);
		System.out.print(""+i);
		System.out.print(":");
		System.out.println(n_32);
		}
	}	
}
