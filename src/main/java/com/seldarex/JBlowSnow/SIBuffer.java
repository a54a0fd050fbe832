package com.seldarex.JBlowSnow;

import java.util.Arrays;

// byte[] 缓冲区对象，用于传输二进制缓冲区
public class SIBuffer {
	
	/******************************************* 成员定义 ****************************************/
	public String mstr_name = ""; // 缓冲区名称，缺省为空串
	public byte[] mp_buff_in = null; // 输入缓冲区，缺省为空
	public int mi_timeout_millsec = 30000; // 超时设定值(毫秒)
	public char muc_enc_type = '\u0001'; // 传输过程中的加密选项
	public byte[] buff_out = null; // 输出缓冲区
	
	/******************************************* 功能定义 ****************************************/
	public SIBuffer() {} //缺省构造
	public SIBuffer(String name, byte[] p_buff) { // 指定名称和输入缓冲区
		mstr_name = name;
		mp_buff_in = p_buff;
	}
	
	public boolean is_euqal(final SIBuffer from) //判等
    {
        if (  mstr_name.equals(from.mstr_name)
                && Arrays.equals(mp_buff_in, from.mp_buff_in))
        		
            return true;
        else
            return false;
    }
	
	
}
