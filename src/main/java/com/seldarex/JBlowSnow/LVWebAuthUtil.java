/*
 * Decrypts a key-checked string with HStrTransUtil.dec and parses the result as ';'-separated
 * key=value pairs into a map.
 */
package com.seldarex.JBlowSnow;

import java.util.HashMap;
import java.util.Map;

public class LVWebAuthUtil {
	/**
	 * Returns an empty map when the text or key is empty, or when decryption fails its check.
	 */
	public static Map<String,String> getInfoFromURL(String midAuthURL,String key)
	{
		Map<String,String> map=new HashMap<String,String>();
		if(midAuthURL.length()==0)
		{
			return map;
		}
		if(key.length()==0)
		{
			return map;
		}
		String sourceURL = HStrTransUtil.dec(midAuthURL, key);
		if(sourceURL.length()==0)
		{
			return map;
		}
		map=HStringUtil.to_map(sourceURL);
		return map;
	}
	public static void main(String[] args) {
		/*midAuthURL参数的值 */
    	String midAutURL ="0YLKWLIJKDAUWNRBKSUKD5PFBN87QCQLDFESWHRTNGVG" + 
    			"O66JRJ8FCUAFSENRLUZTQ6AP8DH9BWFFF7O7OKI6XMV8JQV6DZYHAGBZPBHE0U" + 
    			"YLORPPRKDMLGYVP6UUAW785QKNM0KMK529C07F653C0E15D98A7DBB0089B9FD09C";
    	// Prints the ip, agentid and time entries, or null for any that are absent.
    	Map<String, String> m=LVWebAuthUtil.getInfoFromURL(midAutURL, "samplekey");
		String ip=m.get("ip");
		System.out.println(ip);
		String agentID=m.get("agentid");
		System.out.println(agentID);
		String time=m.get("time");
		System.out.println(time);
	}

}
