/*
 * Models the fixed 144-byte header at the start of a sandbox-encrypted file. The constructor
 * splits a byte array into fields at fixed offsets, toBytes writes them back at the same offsets,
 * and readHeader reads the first 144 bytes of a file into a new instance.
 */
package com.lanretia.sandbox.crypto;

import com.lanretia.log.DebugLogger;
import com.lanretia.sandbox.util.StringUtil;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;

public class CryptFileHead {
    byte[] prefix;
    byte mode;
    byte[] salt;
    byte[] keyCheck;
    byte[] macTag;
    byte algorithm;
    byte padding;
    byte[] reserved;

    public CryptFileHead() {
    }

    /**
     * Layout by start offset: prefix 0 (7 bytes), mode 7, salt 8 (36), keyCheck 44 (32), macTag 76
     * (32), algorithm 108, padding 109, reserved 110 (34). The array must reach at least index 109
     * for the single-byte reads.
     */
    public CryptFileHead(byte[] daat) {
        this.prefix = StringUtil.copyOfRange(daat, 0, 7);
        this.mode = daat[7];
        this.salt = StringUtil.copyOfRange(daat, 8, 44);
        this.keyCheck = StringUtil.copyOfRange(daat, 44, 76);
        this.macTag = StringUtil.copyOfRange(daat, 76, 108);
        this.algorithm = daat[108];
        this.padding = daat[109];
        this.reserved = StringUtil.copyOfRange(daat, 110, 144);
    }

    public void setPrefix(byte[] prefix) {
        this.prefix = prefix;
    }

    public void setMode(byte mode) {
        this.mode = mode;
    }

    public void setSalt(byte[] salt) {
        this.salt = salt;
    }

    public void setKeyCheck(byte[] keyCheck) {
        this.keyCheck = keyCheck;
    }

    public void setMacTag(byte[] macTag) {
        this.macTag = macTag;
    }

    public void setAlgorithm(byte algorithm) {
        this.algorithm = algorithm;
    }

    public byte getPadding() {
        return padding;
    }

    public void setPadding(byte padding) {
        this.padding = padding;
    }

    public void setReserved(byte[] reserved) {
        this.reserved = reserved;
    }

    public byte[] toBytes() {
        // Uses the same offsets as the constructor, so the two must be changed together.
        byte[] head = new byte[144];

        StringUtil.formartBytes(prefix, head, 0);
        head[7] = mode;
        StringUtil.formartBytes(salt, head, 8);
        StringUtil.formartBytes(keyCheck, head, 44);
        StringUtil.formartBytes(macTag, head, 76);
        head[108] = algorithm;
        head[109] = padding;
        StringUtil.formartBytes(reserved, head, 110);

        return head;
    }

    public static CryptFileHead readHeader(String path) {
        CryptFileHead cryptFileHead = null;
        FileInputStream fileInputStream = null;
        try {
            // If the file holds fewer than 144 bytes, or the single read returns fewer, the
            // remaining bytes stay zero.
            byte[] d = new byte[144];
            fileInputStream = new FileInputStream(new File(path));
            fileInputStream.read(d);// 读取d长度的数据
            cryptFileHead = new CryptFileHead(d);
        } catch (IOException e) {
            // On an I/O error, such as a missing file, null is returned, so callers must check for
            // null.
            DebugLogger.log(3, "CryptFileHead", "getCryptFileHead has error", e);
        } finally {
            try {
                if (null != fileInputStream) {
                    // Closed in finally so the stream is released whether parsing succeeded or
                    // not.
                    fileInputStream.close();
                }
            } catch (IOException e) {
                DebugLogger.log(3, "CryptFileHead", "getCryptFileHead fileinput.close() has error", e);
            }
        }
        return cryptFileHead;
    }
}
