/*
 * Sends the given wrap_path as the "wrap_path" property of the native "wrap.test" command, ignores
 * the reply and always returns "".
 */
package com.seldarex.JBlowSnow;

import java.util.HashMap;
import java.util.Map;

public class TestJNI
{
	public String test_jni(String wrap_path)
	{
		Map<String, String> map_property = new HashMap<String, String>();
		map_property.put("wrap_path", wrap_path);
		JNIBlowSnowSI.call_cpp("wrap.test", 3, null, map_property);
		return "";
	}
	public boolean mb_init;
}
