/*
 * Turns bytes or strings into a reversible scrambled form and back. encrypt gzips the data,
 * Base64-encodes it, then scrambles the text, and decrypt undoes the same steps in reverse order.
 * The scramble swaps each adjacent byte pair and then swaps bytes through a fixed ten-entry table.
 * Each of these steps undoes itself, so exchangeBytes serves both directions. The string forms go
 * through UTF-8, and toMD5 separately gives a lowercase hex digest.
 */
package com.velnevik.ui.pattern;

import com.velnevik.icolleague2.utils.GzipUtil;

import net.iharder.Base64;

import java.io.IOException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * string encrypt
 */
public class JQEncrypt {

    /**
     * The pair swap moves positions and the table swap changes values, so the two commute and
     * running this method twice gives back the input.
     */
    private static byte[] exchangeBytes(byte[] srcBytes) throws Exception {
        byte[] destBytes = shuffle(srcBytes);
        for (int i = 0; i < destBytes.length; i++)
            destBytes[i] = exchangeByte(destBytes[i]);
        return destBytes;
    }

    /**
     * Swaps bytes 0 and 1, 2 and 3, and so on, in place on the given array. With an odd length the
     * last byte stays put, e.g. "abc" becomes "bac".
     */
    private static byte[] shuffle(byte[] data) throws Exception {
        int n = data.length / 2;
        for (int i = 0; i < n; ++i) {
            int j = i * 2;
            byte tmp = data[j + 1];
            data[j + 1] = data[j];
            data[j] = tmp;
        }
        return data;
    }

    /**
     * Swaps mirrored table entries (index i with index 9 - i), e.g. 'A' becomes 'S' and 'S'
     * becomes 'A'; every other byte passes through. The loop compares against the input b rather
     * than result, so a byte is never swapped twice.
     */
    private static byte exchangeByte(byte b) {
        byte[] src = {'A', 'M', 'W', 'c', '3', 'n', 'D', '5', 'g', 'S'};
        byte result = b;
        for (int i = 0; i < src.length; i++) {
            if (b == src[i]) {
                result = src[src.length - i - 1];
            }
        }
        return result;
    }

    public static byte[] encrypt(byte[] source) throws Exception {
        byte[] dataBuffer = GzipUtil.compress(source);
        // The scramble runs on the Base64 text, and every table entry is itself a Base64
        // character, so the output stays Base64 text.
        dataBuffer = Base64.encodeBytesToBytes(dataBuffer);
        dataBuffer = exchangeBytes(dataBuffer);
        return dataBuffer;
    }

    public static byte[] decrypt(byte[] source) throws Exception {
        // The scramble is undone first because encrypt applied it last; it works in place, so the
        // caller's source array is changed.
        byte[] dataBuffer = exchangeBytes(source);
        dataBuffer = Base64.decode(dataBuffer);
        dataBuffer = GzipUtil.uncompress(dataBuffer);
        return dataBuffer;
    }

    public static String encrypt(String strSrc) throws Exception {
        String strResult = "";
        try{
        byte seceret[] = encrypt(strSrc.getBytes("UTF-8"));
        // The encrypted bytes are Base64 ASCII characters, so decoding them as UTF-8 keeps them
        // intact; on IOException the method returns the empty string.
        strResult = new String(seceret, "UTF-8");}catch (IOException e){

        }
        return strResult;
    }

    public static String decrypt(String strSecret) throws Exception {
        byte bytesSecret[] = decrypt(strSecret.getBytes("UTF-8"));
        return new String(bytesSecret, "UTF-8");
    }

    /**
     * Round-trip demo: encrypts a sample UTF-8 text, prints it, then decrypts and prints the
     * result.
     */
    public static void main(String[] args) throws Exception {

        String strSrc = "据新华社电昨日，重庆市第三中级人民法院对重庆彭水县大学生村官李晓峰因转发微博、发帖被劳教而提起行政诉讼一案作出宣判，认为李晓峰的起诉超过法定起诉期限，因此裁定驳回其起诉。宣判前一日，重庆市劳教委以处理不当为由撤销了对李晓峰的劳动教养决定，李晓峰已解除限制人身自由的强制措施。";
        System.out.println("src=" + strSrc);

        String srcStr = "据新华社电昨日，重庆市第三中级人民法院对重庆彭水县大学生村官李晓峰因转发微博、" +
                "发帖被劳教而提起行政诉讼一案作出宣判，认为李晓峰的起诉超过法定起诉期限，因此裁定驳" +
                "回其起诉。宣判前一日，重庆市劳教委以处理不当为由撤销了对李晓峰的劳动教养决定，李晓" +
                "峰已解除限制人身自由的强制措施。";
        byte[] arrSrc = srcStr.getBytes("UTF-8");
        byte[] arrEnc = encrypt(arrSrc);
        String strEnc = new String(arrEnc, "UTF-8");
        System.out.println("enc=" + strEnc);
        byte[] arrDec = decrypt(arrEnc);
        String strDec = new String(arrDec, "UTF-8");
        System.out.println("dec=" + strDec);
    }

    public static String toMD5(String plainText) {
        try {
            MessageDigest md = MessageDigest.getInstance("MD5");
            // Hashes the text in the platform default charset, and returns null if MD5 is
            // unavailable.
            md.update(plainText.getBytes());
            byte b[] = md.digest();

            int i;

            StringBuffer buf = new StringBuffer("");
            if (b != null) {
                for (int offset = 0; offset < b.length; offset++) {
                    i = b[offset];
                    // Java bytes are signed, so negative values are moved into 0–255 before
                    // padding to two hex digits, e.g. -1 becomes 255 and prints "ff".
                    if (i < 0)
                        i += 256;
                    if (i < 16)
                        buf.append("0");
                    buf.append(Integer.toHexString(i));
                }

            }
            return buf.toString();
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
            return null;
        }
    }
}
