/*
 * Computes an SM3-style 256-bit digest of a byte array and returns it as hex. encrypt cuts the
 * input into 64-byte blocks and pads the last one with padding. It then chains every 64-byte slice
 * through expand and CF, starting from IV, so that each CF result becomes the chaining value for
 * the next slice. The round helpers getTj, boolFFj, boolGGj, place0 and place1 are called only
 * from CF and expand with round indexes 0 to 63.
 */
package com.velnevik.icolleague2.utils.encrypt;

import android.text.TextUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class SM3 {
	
	// 初始向量  
	private static byte[] IV = Convert.HexString2Bytes("7380166f4914b2b9172442d7da8a0600a96f30bc163138aae38dee4db0fb0e4e");
	
	// 获取T值  
	private static byte[] getTj(int j) {
		if(j >= 0 && j <16){
			return Convert.HexString2Bytes("79cc4519");
		}else if(j > 15 && j < 64){
			return Convert.HexString2Bytes("7a879d8a");
		}
		return null;
	}
	
	// r布尔函数     
	private static byte[] boolFFj(int j, byte[] x , byte[] y , byte[] z){
		long lx = Convert.byteToInteger(x);
        long ly = Convert.byteToInteger(y);
        long lz = Convert.byteToInteger(z);
		// Rounds below 16 use a plain XOR of the three words; later rounds take the bitwise
		// majority, so each result bit is set when at least two inputs have it.
		if(j >= 0 && j <16){
			return Convert.integerToByte(lx ^ ly ^ lz);
		}else if(j > 15 && j < 64){
			return Convert.integerToByte((lx & ly) | (lx & lz) | (ly & lz));
		}
		return null;
	}
	
	// r布尔函数  
	private static byte[] boolGGj(int j, byte[] x , byte[] y , byte[] z){
		long lx = Convert.byteToInteger(x);
        long ly = Convert.byteToInteger(y);
        long lz = Convert.byteToInteger(z);
		// Later rounds select bits, taking y where x is 1 and z where x is 0.
		if(j >= 0 && j <16){
			return Convert.integerToByte(lx ^ ly ^ lz);
		}else if(j > 15 && j < 64){
			return Convert.integerToByte((lx & ly) | (~lx & lz));
		}
		return null;
	}

	/** 置换函数  0 */
	private static long place0(long x){
		return Convert.rotateLeft(x, 9) ^ Convert.rotateLeft(x, 17) ^ x;
	}
	
	/** 置换函数  1 */
	private static byte[] place1(byte[] x){
		return Convert.integerToByte(Convert.byteToInteger(x) ^ Convert.byteToInteger(Convert.rotateLeft(x, 15)) ^ Convert.byteToInteger(Convert.rotateLeft(x, 23)));
	}

	// 创建填充byte  
	private static byte[] padding(byte[] message, int prefixLength){
		// k为填充01串长度  
		int k = 448 - (8 * message.length + 1) % 512;
		// When the message leaves less than 65 bits free in its block, padding spills into a
		// second block. For 60 bytes, 960-481 gives 479, plus 1 is 480 bits, so 60 bytes and 128
		// bytes in total.
		if(k < 0)
			k = 960 - (8 * message.length + 1) %512;
		k += 1;
		byte[] paddingByte = new byte[k / 8];
		// The first padding byte carries the single 1 bit; the rest stay zero.
		paddingByte[0] = (byte) 0x80;
		// The length field counts the bits of the whole input, so prefixLength full 64-byte blocks
		// (512 bits each) that came before this last block are added in.
		long n = message.length * 8 + prefixLength*512;

		byte[] resultByte = new byte[message.length + paddingByte.length + 8];
		System.arraycopy(message, 0, resultByte, 0, message.length);
		int index = message.length;
		System.arraycopy(paddingByte, 0, resultByte, index, paddingByte.length);
		index += paddingByte.length;
		byte[] nByte = Convert.integerToByte(n, 64);
		System.arraycopy(nByte, 0, resultByte, index, nByte.length);
		return resultByte;
	}
	
	/**
	 * 压缩函数
	 * 
	 * @param vi V(i)
	 * @param wj 扩展后的消息字
	 * @return byte[32]
	 */
	private static byte[] CF(byte[] vi , long[] wj){
		// ABCDEFGH为字寄存器或中间变量
		// W1j为消息扩展生成的消息字
		// Tj为常量
		// SS1,SS2,TT1,TT2为中间变量
		long[] regEntry = new long[8];
		// Keeps the incoming chaining value so it can be XORed back in after the 64 rounds.
		long[] regVi = new long[8];
		for (int i = 0; i < 8; i++) {
			/** 将Vi扩展 */
			regEntry[i] = Convert.byteToInteger(new byte[] { vi[i * 4], vi[i * 4 + 1], vi[i * 4 + 2], vi[i * 4 + 3] });
			Convert.Bytes2HexString(Convert.integerToByte(regEntry[i]));
			regVi[i] = regEntry[i];
		}
		
		int num = 0;
		do{
//			SS1 ((An <<< 12) + En +(Tj <<< j )) <<< 7 

			byte [] Tj = getTj(num);
	
			long SS1 = Convert.rotateLeft(Convert.rotateLeft(regEntry[0], 12) + regEntry[4] + Convert.rotateLeft(Convert.byteToInteger(Tj), num), 7);
//			SS2 SS1 ^ (A0 <<< 12) 
			long SS2 = SS1 ^ Convert.rotateLeft(regEntry[0], 12);
//			TT1 FFj(A0,A1,A2) + A3 + SS2 + W'j 
			long TT1 = Convert.byteToInteger(boolFFj(num, Convert.integerToByte(regEntry[0]), Convert.integerToByte(regEntry[1]), Convert.integerToByte(regEntry[2]))) + regEntry[3] + SS2 + wj[num + 68];
//			TT2 GGj(E0,E1,E2) + E3 + SS1 + Wj 
			long TT2 = Convert.byteToInteger(boolGGj(num, Convert.integerToByte(regEntry[4]), Convert.integerToByte(regEntry[5]), Convert.integerToByte(regEntry[6]))) + regEntry[7] + SS1 + wj[num];
			// The registers shift down one place per round; B and F are rotated on the way, and A
			// and E take the new TT1 and P0(TT2) values.
			regEntry[3] = regEntry[2];
			regEntry[2] = Convert.rotateLeft(regEntry[1], 9);
			regEntry[1] = regEntry[0];
			regEntry[0] = TT1;
			regEntry[7] = regEntry[6];
			regEntry[6] = Convert.rotateLeft(regEntry[5], 19);
			regEntry[5] = regEntry[4];
			regEntry[4] = place0(TT2);

			for (int i = 0; i < 8; i++) {
				Convert.Bytes2HexString(Convert.integerToByte(regEntry[i]));
			}
			
			num++;
		}while(num < 64);
		
		// Vi+1 ABCDEFGH⊕Vi 
		String hexVi1 = "";
		// The new chaining value is the final registers XORed with the saved input, with the eight
		// words joined through hex into 32 bytes.
		for (int i = 0; i < 8; i++) {
			regEntry[i] ^= regVi[i];
			hexVi1 += Convert.Bytes2HexString(Convert.integerToByte(regEntry[i]));
		}
		return Convert.HexString2Bytes(hexVi1);
		
	}

	/**
	 * 消息扩展
	 * 
	 * @param byteB
	 * @return
	 */
	private static long[] expand(byte[] byteB){
		byte[] newByteB = byteB;
		// A short block is right-aligned in a zeroed 64-byte buffer; encrypt always passes exactly
		// 64 bytes.
		if (byteB.length < 64) {
			newByteB = new byte[64];
			System.arraycopy(byteB, 0, newByteB, newByteB.length - byteB.length, byteB.length);
		}

		// Indexes 0 to 67 hold W and indexes 68 to 131 hold W', laid out as CF reads them.
		long[] wj = new long[68 + 64];
		
		for (int i = 0; i < 16; i++) {
			wj[i] = Convert.byteToInteger(new byte[] { newByteB[i * 4], newByteB[i * 4 + 1], newByteB[i * 4 + 2], newByteB[i * 4 + 3] });
		}
		for (int i = 16; i < 68; i++) {
			// W1j <- W1j−16 ⊕ W1j−9 ⊕ (W1j−3 <<< 15)
			long temp1 = wj[i - 16] ^ wj[i - 9] ^ Convert.byteToInteger(Convert.rotateLeft(Convert.integerToByte(wj[i - 3]), 15));
			// Wj <- P1(W1j) ⊕ (W1j−13 <<< 7) ⊕ Wj−6
			
			byte[] rotateLeft = Convert.rotateLeft(Convert.integerToByte(wj[i - 3]), 15);
			Convert.bytesToStr(rotateLeft);
			
			byte [] p1 = place1(Convert.integerToByte(temp1));
			Convert.bytesToStr(p1);
			
			byte[] rotateLeft2 = Convert.rotateLeft(Convert.integerToByte(wj[i - 13]), 7);
			Convert.bytesToStr(rotateLeft2);
			long temp2 = Convert.byteToInteger(p1) ^ Convert.byteToInteger(rotateLeft2) ^ wj[i - 6];
			wj[i] = temp2;
		}
		// W'j is Wj XOR Wj+4, which is why W needs four more words than the 64 rounds.
		for (int i = 0; i < 64; i++)
			wj[i + 68] = wj[i] ^ wj[i + 4];
		return wj;
	}

	/**
	 * byte[]加密
	 * 
	 * @param byteSource
	 * @return 加密hex字符串
	 */
	public static String encrypt(byte[] byteSource){
		// One more group than full 64-byte blocks, so the last group may be empty. For 64 bytes, n
		// is 2: the whole input goes in group 0 and group 1 is empty and holds only padding.
		int n = byteSource.length / 64 + 1;
		byte[][] bytes = new byte[n][];
		byte[][] paddingBytes;
		List<byte[]> byteList = new ArrayList<byte[]>();
		// 消息分组
		for (int i = 0; i < n; i++) {
			if ((byteSource.length - i * 64) > 64) {
				byte[] mTarget = new byte[64];
				System.arraycopy(byteSource, i * 64, mTarget, 0, 64);
				byteList.add(mTarget);
			} else {
				byte[] mTarget = new byte[byteSource.length - i * 64];
				System.arraycopy(byteSource, i * 64, mTarget, 0, byteSource.length - i * 64);
				byteList.add(mTarget);
			}
		}
		paddingBytes = byteList.toArray(bytes);
		// Only the last group is padded, and it may grow to 64 or 128 bytes, which the inner loop
		// walks slice by slice.
		paddingBytes[n - 1] = padding(paddingBytes[n - 1], n-1);
		byte[] vi = IV;
		for (int i = 0; i < n; i++) {
			for (int off = 0; off < paddingBytes[i].length; off += 64) {
				long[] wj = expand(Arrays.copyOfRange(paddingBytes[i], off, off + 64));
				vi = CF(vi, wj);
			}
		}

		return Convert.Bytes2HexString(vi);

	}

	/**
	 * 对字符串进行SM3加密
	 * 
	 * @param source
	 *            需要加密的字符串
	 * @return
	 */
	public static String encodeSM3toString(String source) {
		// A null or empty string yields an empty string, not the digest of empty input.
		if (TextUtils.isEmpty(source)) {
			return "";
		}
		return encrypt(source.getBytes());
	}

	public static void main(String[] args) {

		String e2 = "qweasd123";
		System.out.println(encrypt(e2.getBytes()));
		
	}
	
}
