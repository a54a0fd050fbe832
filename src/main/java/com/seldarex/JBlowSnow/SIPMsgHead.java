/*
 * Fixed-size message header holding an int that is read and written first, then a protocol name, a
 * language, an application id, a call id, an action byte and the body class name. to_bytes and
 * from_bytes lay these fields out in the same order as zero-padded fixed-width slots, so the
 * header always takes get_buffer_len() bytes. init fills the protocol, language and class values
 * that get_msg_type checks later.
 */
package com.seldarex.JBlowSnow;

public class SIPMsgHead {

	static final int PMH_APPID_LEN =48;

	String get_msg_type()
	{
	    // An unrecognized protocol name yields an empty type, which callers treat as matching no
	    // class.
	    if ( !(str_protocol.equals("RiverTime")) ) 
	    {
	        return "";
	    }
	    
	    return str_class;
	}
	void init() 
	{
	    str_protocol = "RiverTime";
	    str_lan = "Java";
	    str_class = "SIMsg1";
	}

	/**
	 * Clears all i_size bytes first, then copies at most i_size chars, each cast to its low 8
	 * bits; for example "Java" in a 10-byte slot gives 4 bytes and then 6 zeros, and the return is
	 * offset + 10 whatever the string length. A null string leaves the slot all zeros.
	 */
	public static int p_str_to_byte(byte[] pc_buf, int offset, String pc_str, int i_size)
	{
	    int i;
	    for ( i = 0; i < i_size; i ++ )
	    {
	        pc_buf[i + offset] = (byte)0;
	    }
	    if ( pc_str != null )
	    {
	        for ( i = 0; i < pc_str.length() && i < i_size ; i ++ )
	        {
	            pc_buf[i + offset] = (byte)pc_str.charAt(i);
	        }
	    }

	    return offset + i_size;
	}
	/**
	 * Stops at the first zero byte or after 100 bytes, whichever comes first.
	 */
	public static String get_str_from_byte(byte[] pc_data, int offset)
	{
	    String lc_str = "";
	    int i_str_len = 100;
	    int i ;
	    for ( i = 0; i < i_str_len; i ++ )
	    {
	        char cc= (char)pc_data[i + offset];
	        if ( cc == 0 )
	        {
	            break;
	        }
	        lc_str += (char)pc_data[i + offset];
	    }
	    
	    return lc_str;
	}

	/**
	 * Reads at most i_str_len bytes, so a string that filled its whole slot with no zero still
	 * ends at the slot edge.
	 */
	private static String get_str_from_byte(byte[] pc_data, int offset, int i_str_len)
	{
	    String lc_str = "";
	    for ( int i = 0; i < i_str_len; i ++ )
	    {
	        char cc = (char)pc_data[i + offset];
	        if ( cc == 0 )
	        {
	            break;
	        }
	        lc_str += cc;
	    }
	    return lc_str;
	}

	/**
	 * The return value does not come from the advancing offset: it is i_start plus the fixed
	 * header length, so for offset 0 it is 123.
	 */
	int from_bytes(byte[] pc_data, int offset) 
	{
		int i_start = offset;
		IntegerHolder pos = new IntegerHolder(0);
	    offset = SIPublicUtil.get_int_from_packet(pc_data, offset, pos);
	    ui_crc = pos.value;
	    // Each string slot is skipped by its full width, because to_bytes always writes the whole
	    // padded slot.
	    str_protocol = get_str_from_byte(pc_data, offset, 10);
	    offset += 10;
	    str_lan = get_str_from_byte(pc_data, offset, 10);
	    offset += 10;
	    str_app_id = get_str_from_byte(pc_data, offset, PMH_APPID_LEN);
	    offset += PMH_APPID_LEN;
	    str_call_id = get_str_from_byte(pc_data, offset, 40);
	    offset += 40;
	    c_action = pc_data[offset];
	    offset += 1;
	    str_class = get_str_from_byte(pc_data, offset, 10);
		return i_start + get_buffer_len();
	}
	int to_bytes(byte[] pc_data, int offset) 
	{
	    offset = SIPublicUtil.p_int_to_packet(pc_data, offset, ui_crc);
	    offset = p_str_to_byte(pc_data, offset, str_protocol, 10);
	    offset = p_str_to_byte(pc_data, offset, str_lan, 10);
	    offset = p_str_to_byte(pc_data, offset, str_app_id, PMH_APPID_LEN);
	    offset = p_str_to_byte(pc_data, offset, str_call_id, 40);
	    pc_data[offset] = c_action;
	    offset += 1;
	    offset = p_str_to_byte(pc_data, offset, str_class, 10);
		return offset;
	}
	/**
	 * 4 + 10 + 10 + 48 + 40 + 1 + 10 = 123 bytes, and it must match the widths used in to_bytes
	 * and from_bytes.
	 */
	static int get_buffer_len()
	{
	    return 4 + 10 + 10 + PMH_APPID_LEN + 40 + 1 + 10;
	}

	public byte c_action;
	public String str_call_id;
	public String str_app_id;
	public int ui_crc;
	public String str_protocol;
	public String str_lan;
	public String str_class;
}
