// Stand-in for sauronsoftware's Base64 (it.sauronsoftware.base64.Base64): string encode/decode,
// handed on to the served net.iharder.Base64.
package it.sauronsoftware.base64;

import java.io.IOException;
import java.io.UnsupportedEncodingException;

public class Base64 {

    public static String encode(String str) {
        try {
            return net.iharder.Base64.encodeBytes(str.getBytes("UTF-8"));
        } catch (UnsupportedEncodingException e) {
            throw new RuntimeException(e);
        }
    }

    public static String decode(String str, String charset) {
        try {
            return new String(net.iharder.Base64.decode(str), charset);
        } catch (IOException e) {
            throw new RuntimeException(e);
        }
    }
}
