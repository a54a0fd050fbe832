/*
 * Decrypts data produced by EnCryptUtil: files that carry a 176-byte header followed by AES
 * ciphertext, plus Base64 strings and raw byte arrays. Every AES path rebuilds its cipher from
 * CryptContext, using either the shared secret key or a caller-supplied key string. The file and
 * stream methods skip the header and then either stream-decrypt, buffer everything and decrypt in
 * one go, or push blocks to a callback. decryptPartFile reads only the 16-byte-aligned blocks that
 * cover a requested range. Failures are logged through DebugLogger and turned into null, false, or
 * an empty string instead of being thrown.
 */
package com.lanretia.sandbox.crypto;

import android.content.Context;
import android.os.Build;

import com.lanretia.log.DebugLogger;
import com.lanretia.sandbox.callback.EMMSandboxDecryptCallback;
import com.lanretia.sandbox.listener.ProgressListenner;
import com.lanretia.sandbox.util.FileControl;
import com.lanretia.sandbox.util.P12Util;
import com.lanretia.sandbox.util.StringUtil;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;

import javax.crypto.Cipher;
import javax.crypto.CipherInputStream;
import javax.crypto.CipherOutputStream;
import javax.crypto.spec.SecretKeySpec;

/**
 * 解密帮助类
 */
public class DecryptUtil {

    /**
     * 解密文件
     */
    protected static boolean decryptFile(Context context, String sourcePath, String targetPath, boolean append, ProgressListenner progressListenner) {
        // Files that fail the EnCryptUtil check are rejected with false before any stream is
        // opened.
        if (!EnCryptUtil.isEncryptedFile(sourcePath)) {
            return false;
        }
        File sourceFile = new File(sourcePath);
        File targetFile = new File(targetPath);
        FileInputStream in = null;
        FileOutputStream output = null;
        CipherOutputStream cout = null;
        try {
            // A missing source, or one that is not a regular file, still reports true, so callers
            // cannot tell it apart from a successful decrypt.
            if (!sourceFile.exists()
                    || !sourceFile.isFile()) {
                return true;
            }
            // The parent directory is created and given permissions through FileControl before the
            // target file is created inside it.
            if (!targetFile.getParentFile().exists()) {
                targetFile.getParentFile().mkdirs();
                FileControl.gantFilePermission(targetFile.getParentFile().getPath());
            }
            if (!targetFile.exists()) {
                targetFile.createNewFile();
            }
            in = new FileInputStream(sourceFile);
            // When append is true, the plaintext is added after the target's existing content
            // instead of replacing it.
            output = new FileOutputStream(targetFile, append);
            byte[] secretKeyBytes = CryptContext.createAesKeySpec(CryptContext.getSecretKey()).getEncoded();
            SecretKeySpec key = new SecretKeySpec(secretKeyBytes, "AES");
            // With no mode or padding given, the "AES" transformation resolves to ECB with PKCS5
            // padding on the standard providers. No IV is needed, and each 16-byte block decrypts
            // on its own.
            Cipher cipher = Cipher.getInstance("AES");
            cipher.init(Cipher.DECRYPT_MODE, key);
            cout = new CipherOutputStream(output, cipher);
            byte[] cipherByte = new byte[1024];
            int bytesRead;
            // The 176-byte header is read into a throwaway buffer so that only ciphertext reaches
            // the cipher.
            in.read(new byte[176]); // 跳过最前面176byte的文件头
            while ((bytesRead = in.read(cipherByte)) != -1) {
                if (progressListenner != null) {
                    // The listener gets the number of ciphertext bytes read in this pass, not
                    // plaintext bytes.
                    progressListenner.onProgress(bytesRead);
                }
                cout.write(cipherByte, 0, bytesRead);
                cout.flush();
            }
            // The chmod runs before the cipher stream is closed. The final padded block is only
            // decrypted and written when cout is closed in the finally block.
            String[] command = {"chmod", "777", targetFile.getAbsolutePath()};
            Runtime runtime = Runtime.getRuntime();
            runtime.exec(command);
            return true;
        } catch (Exception e) {
            DebugLogger.log(3, "DeCryptUtil", "decryptFile has error", e);
        } finally {
            // Closing cout finishes the cipher and also closes output, so the later output.close
            // acts on a stream that is already closed.
            if (cout != null) {
                try {
                    cout.close();
                } catch (Exception e) {
                    DebugLogger.log(3, "DeCryptUtil", "decryptFile cout.close() has error", e);
                }
            }
            if (null != in) {
                try {
                    in.close();
                } catch (IOException e) {
                    DebugLogger.log(3, "DeCryptUtil", "decryptFile in.close() has error", e);
                }
            }
            if (null != output) {
                try {
                    output.close();
                } catch (IOException e) {
                    DebugLogger.log(3, "DeCryptUtil", "decryptFile out.close() has error", e);
                }
            }
        }
        return false;
    }

    /**
     * 解密　byte[]
     */
    protected static byte[] decryptBytesForFinal(byte[] encoding) {
        // The whole array must be complete ciphertext whose length is a multiple of 16. doFinal
        // strips the padding, and any bad length or padding is logged and returns null.
        try {
            byte[] secretKeyBytes = CryptContext.createAesKeySpec(CryptContext.getSecretKey()).getEncoded();
            SecretKeySpec key = new SecretKeySpec(secretKeyBytes, "AES");
            Cipher decrypt = Cipher.getInstance("AES");
            decrypt.init(Cipher.DECRYPT_MODE, key);
            return decrypt.doFinal(encoding);
        } catch (Exception e) {
            DebugLogger.log(3, "DeCryptUtil", "decryptBytesForFinal has error", e);
        }
        return null;
    }

    /**
     * 解密　byte[]
     */
    protected static byte[] decryptBytesWithKey(byte[] encoding, String secretKey) {
        try {
            // Does the same as decryptBytesForFinal but derives the AES key from the given
            // secretKey string instead of CryptContext.getSecretKey.
            byte[] secretKeyBytes = CryptContext.createAesKeySpec(secretKey).getEncoded();
            SecretKeySpec key = new SecretKeySpec(secretKeyBytes, "AES");
            Cipher decrypt = Cipher.getInstance("AES");
            decrypt.init(Cipher.DECRYPT_MODE, key);
            return decrypt.doFinal(encoding);
        } catch (Exception e) {
            DebugLogger.log(3, "DeCryptUtil", "decryptBytesForFinal has error", e);
        }
        return null;
    }

    /**
     * 解密　byte[]
     */
    protected static byte[] decryptBytesForUpdate(byte[] encoding) {
        try {
            byte[] secretKeyBytes = CryptContext.createAesKeySpec(CryptContext.getSecretKey()).getEncoded();
            SecretKeySpec key = new SecretKeySpec(secretKeyBytes, "AES");
            Cipher decrypt = Cipher.getInstance("AES");
            decrypt.init(Cipher.DECRYPT_MODE, key);
            // Only update is called, so a padded decrypting cipher keeps back the last 16-byte
            // block. For example, 64 input bytes yield 48. decryptPartFile adds one extra block to
            // its read to make up for this.
            return decrypt.update(encoding);
        } catch (Exception e) {
            DebugLogger.log(3, "DeCryptUtil", "decryptBytesForUpdate has error", e);
        }
        return null;
    }

    /**
     * 解密字符串
     */
    protected static String decryptStr(String encoding) {
        // Blank input gives an empty string, as does a decrypt that returns null. Only an
        // exception, such as a bad Base64 decode or a failed UTF-8 conversion, yields null.
        if (StringUtil.isBlank(encoding)) {
            return "";
        }
        try {

            byte[] arrB = Base64Utils.decode(encoding);
            byte[] decoder = decryptBytesForFinal(arrB);
            if (decoder == null)
                return "";
            return new String(decoder, "UTF-8");
        } catch (Exception e) {
            DebugLogger.log(3, "DeCryptUtil", "decryptStr has error", e);
        }
        return null;
    }

    /**
     * 解密byte[]
     */
    protected static byte[] decryptBytes(byte[] encoding, String secretKey) {

        try {
            byte[] secretKeyBytes = CryptContext.createAesKeySpec(secretKey).getEncoded();
            SecretKeySpec key = new SecretKeySpec(secretKeyBytes, "AES");
            Cipher decrypt = Cipher.getInstance("AES");
            decrypt.init(Cipher.DECRYPT_MODE, key);
            return decrypt.doFinal(encoding);
        } catch (Exception e) {
            DebugLogger.log(3, "DeCryptUtil", "decryptBytes has error", e);
        }
        return null;
    }

    /**
     * 解密base64字符串
     */
    protected static String decryptBase64Str(String encoding) {
        if (StringUtil.isBlank(encoding)) {
            return "";
        }
        try {
            // On Android P (API 28) and later, the value is treated as RC4 data handled by
            // P12Util. Earlier versions Base64-decode it and AES-decrypt it. Both paths use the
            // MD5 string of CryptContext.tagPrefix as the key.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                return P12Util.RC4Decode(encoding, StringUtil.getMD5Str(CryptContext.tagPrefix));
            }
            byte[] arrB = Base64Utils.decode(encoding);
            byte[] decoder = decryptBytes(arrB, StringUtil.getMD5Str(CryptContext.tagPrefix));
            if (decoder == null)
                return "";
            return new String(decoder, "UTF-8");
        } catch (Exception e) {
            DebugLogger.log(3, "DeCryptUtil", "decryptBase64Str has error", e);
        }
        return null;
    }

    /**
     * 解密部分文件
     */
    protected static byte[] decryptPartFile(String encryptFilePath, int start, int end) {
        // Returns plaintext bytes for offsets start to end of the original content, decrypting
        // only the aligned blocks that cover them. The end offset is clamped to the ciphertext
        // length.
        if (!EnCryptUtil.isEncryptedFile(encryptFilePath)) {
            return null;
        }
        RandomAccessFile randomFile = null;
        try {
            randomFile = new RandomAccessFile(encryptFilePath, "rw");
            // fileLen is the ciphertext length alone. All offsets below are relative to the end of
            // the 176-byte header.
            long fileLen = randomFile.length() - 176L;
            // An inverted range, or a start past the ciphertext, returns null without reading
            // anything.
            if (start > end || start > fileLen) {
                return null;
            }
            byte[] decodeBytes;
            int realStart;
            if (end >= fileLen) {
                end = (int) fileLen;
            }
            // 读取这部分的区间
            if (start % 16 == 0) {
                // 读取的分片解密的偏移量必须为16的倍数
                realStart = start;
            } else {
                // Rounds start down to a block boundary. For example, start 20 gives 16.
                realStart = (start / 16) * 16;
            }
            realStart = realStart + 176; // 由于真实起始位置为176
            int alignedEnd = 0;
            if (end % 16 == 0) {
                // 读取的分片解密的偏移量必须为16的倍数
                alignedEnd = end;
            } else {
                // Rounds end up to a block boundary. For example, end 50 gives 64.
                alignedEnd = (end / 16 + 1) * 16;
            }
            int realEnd = alignedEnd + 176; // 由于真实起始位置为176
            boolean isFinal = false;
            // The range is final when its aligned end reaches the end of the ciphertext. Only then
            // is the last, padded block part of the read and doFinal used.
            if (realEnd < fileLen + 176L) {
                isFinal = false;
            } else {
                isFinal = true;
            }
            int length = realEnd - realStart;
            if (!isFinal) {
                // In the non-final case, one extra block is read because update keeps back the
                // last block. With start 20 and end 50, bytes 192 to 255 are read (64 bytes), and
                // update returns 48 of them.
                decodeBytes = new byte[length + 16];
            } else {
                decodeBytes = new byte[length];
            }
            randomFile.seek(realStart);
            if (decodeBytes.length > 0) {
                // One read call fills the buffer from realStart.
                randomFile.read(decodeBytes);
            }
            if (isFinal) {
                // In the final case, doFinal removes the padding, so end is capped at the original
                // length stored for the file. For example, with 96 ciphertext bytes, an original
                // size of 90, start 20 and end 100: end becomes 96, tempEnd becomes 90, and the
                // copy runs from 4 to 74 of the 74 decrypted bytes.
                long originalSize = EnCryptUtil.getOriginalLength(encryptFilePath);
                byte[] decoder = decryptBytesForFinal(decodeBytes);
                int tempEnd = end;
                if (end > originalSize) {
                    tempEnd = (int) originalSize;
                }
                return StringUtil.copyOfRange(decoder, start % 16, tempEnd - (start / 16) * 16);
            } else {
                byte[] decoder = decryptBytesForUpdate(decodeBytes);
                // tempEnd is how far end reaches into its last block. For start 20 and end 50 it
                // is 2, so the copy runs from 4 to 48 - 16 + 2 = 34, which is 30 bytes, or end
                // minus start.
                int tempEnd = end % 16 == 0 ? 16 : end % 16;
                return StringUtil.copyOfRange(decoder, start % 16, decoder.length - 16 + tempEnd);
            }
        } catch (Exception e) {
            DebugLogger.log(3, "DeCryptUtil", "decryptPartFile has error", e);
        } finally {
            if (randomFile != null) {
                try {
                    randomFile.close();
                } catch (IOException e) {
                    DebugLogger.log(3, "DeCryptUtil", "decryptPartFile randomFile.close() has error", e);
                }
            }
        }
        return null;
    }

    /**
     * 通过文件路径解密文件
     */
    protected static byte[] decryptFileForBytesByPath(String filePath) {
        FileInputStream input = null;
        ByteArrayOutputStream output = null;
        try {
            // This variant does not check EnCryptUtil.isEncryptedFile. It buffers the whole
            // ciphertext in memory before one doFinal, so memory use grows with file size.
            input = new FileInputStream(filePath);
            output = new ByteArrayOutputStream();
            byte[] cipherByte = new byte[4096];
            int bytesRead;
            input.read(new byte[176]); // 跳过前面176byte的文件头
            while (-1 != (bytesRead = input.read(cipherByte))) {
                output.write(cipherByte, 0, bytesRead);
            }
            // A decrypt failure inside decryptBytesForFinal also comes back as null.
            return decryptBytesForFinal(output.toByteArray());
        } catch (Exception e) {
            DebugLogger.log(3, "DeCryptUtil", "decryptFileForBytes has error", e);
        } finally {
            if (null != input) {
                try {
                    input.close();
                } catch (IOException e) {
                    DebugLogger.log(3, "DeCryptUtil", "decryptFileForBytes input.close() has error", e);
                }
            }
            if (null != output) {
                try {
                    output.close();
                } catch (Exception e) {
                    DebugLogger.log(3, "DeCryptUtil", "decryptFileForBytes output.close() has error", e);
                }
            }
        }
        return null;
    }

    /**
     * 通过文件路径解密文件
     */
    protected static byte[] decryptFileForBytesWithKey(String filePath, String secretKey) {
        FileInputStream input = null;
        ByteArrayOutputStream output = null;
        try {
            // The file is checked for the encrypted format before it is opened, and is decrypted
            // with the caller's key instead of the shared one.
            if (!EnCryptUtil.isEncryptedFile(filePath)) {
                return null;
            }
            input = new FileInputStream(filePath);
            output = new ByteArrayOutputStream();
            byte[] cipherByte = new byte[4096];
            int bytesRead;
            input.read(new byte[176]); // 跳过前面176byte的文件头
            while (-1 != (bytesRead = input.read(cipherByte))) {
                output.write(cipherByte, 0, bytesRead);
            }
            return decryptBytesWithKey(output.toByteArray(), secretKey);
        } catch (IOException e) {
            DebugLogger.log(3, "DeCryptUtil", "decryptFileForBytes has error", e);
        } finally {
            if (null != input) {
                try {
                    input.close();
                } catch (IOException e) {
                    DebugLogger.log(3, "DeCryptUtil", "decryptFileForBytes input.close() has error", e);
                }
            }
            if (null != output) {
                try {
                    output.close();
                } catch (Exception e) {
                    DebugLogger.log(3, "DeCryptUtil", "decryptFileForBytes output.close() has error", e);
                }
            }
        }
        return null;
    }

    /**
     * 通过流解密文件
     */
    protected static byte[] decryptStreamForBytes(InputStream content) {
        ByteArrayOutputStream output = null;
        try {
            output = new ByteArrayOutputStream();
            byte[] cipherByte = new byte[4096];
            int bytesRead;
            // The caller's stream must still be at the header. This method consumes it fully and
            // closes it in finally, so the caller must not reuse it.
            content.read(new byte[176]); // 跳过前面176byte的文件头
            while (-1 != (bytesRead = content.read(cipherByte))) {
                output.write(cipherByte, 0, bytesRead);
            }
            return decryptBytesForFinal(output.toByteArray());
        } catch (IOException e) {
            DebugLogger.log(3, "DeCryptUtil", "decryptFileForBytes has error", e);
        } finally {
            if (null != content) {
                try {
                    content.close();
                } catch (IOException e) {
                    DebugLogger.log(3, "DeCryptUtil", "decryptFileForBytes input.close() has error", e);
                }
            }
            if (null != output) {
                try {
                    output.close();
                } catch (Exception e) {
                    DebugLogger.log(3, "DeCryptUtil", "decryptFileForBytes output.close() has error", e);
                }
            }
        }
        return null;
    }

    /**
     * 通过流解密文件
     */
    protected static byte[] decryptStreamForBytesWithKey(InputStream content, String secretKey) {
        ByteArrayOutputStream output = null;
        try {
            output = new ByteArrayOutputStream();
            byte[] cipherByte = new byte[4096];
            int bytesRead;
            // Behaves like decryptStreamForBytes, including closing the caller's stream, but
            // decrypts with the given secretKey.
            content.read(new byte[176]); // 跳过前面176byte的文件头
            while (-1 != (bytesRead = content.read(cipherByte))) {
                output.write(cipherByte, 0, bytesRead);
            }
            return decryptBytesWithKey(output.toByteArray(), secretKey);
        } catch (IOException e) {
            DebugLogger.log(3, "DeCryptUtil", "decryptFileForBytes has error", e);
        } finally {
            if (null != content) {
                try {
                    content.close();
                } catch (IOException e) {
                    DebugLogger.log(3, "DeCryptUtil", "decryptFileForBytes input.close() has error", e);
                }
            }
            if (null != output) {
                try {
                    output.close();
                } catch (Exception e) {
                    DebugLogger.log(3, "DeCryptUtil", "decryptFileForBytes output.close() has error", e);
                }
            }
        }
        return null;
    }

    /**
     * 通过文件路径解密文件
     */
    protected static String decryptFileToString(String encodePath) {
        try {
            // A null result from decryptFileForBytesByPath makes the String constructor throw.
            // That is caught and returned as null.
            return new String(decryptFileForBytesByPath(encodePath), "UTF-8");
        } catch (Exception e) {
            DebugLogger.log(3, "DeCryptUtil", "decryptFile has error", e);
        }
        return null;
    }

    /**
     * 对文件进行解密，并且灌入回调
     *
     * @param callback 解密数据回调
     */
    protected static void decryptFileWithCallback(String filePath, EMMSandboxDecryptCallback callback) {
        // The same 4096-byte buffer is reused for every callback. The callback must consume or
        // copy bytes 0 to length-1 before returning.
        byte[] cipherByte = new byte[4096];
        CipherInputStream cout = null;
        FileInputStream input = null;
        try {
            input = new FileInputStream(filePath);
            input.read(new byte[176]);
            byte[] secretKeyBytes = CryptContext.createAesKeySpec(CryptContext.getSecretKey()).getEncoded();
            SecretKeySpec key = new SecretKeySpec(secretKeyBytes, "AES");
            Cipher decrypt = Cipher.getInstance("AES");
            decrypt.init(Cipher.DECRYPT_MODE, key);
            // CipherInputStream decrypts as it reads and delivers the unpadded final block when
            // the underlying file ends.
            cout = new CipherInputStream(input, decrypt);
            int bytesRead;
            while (-1 != (bytesRead = cout.read(cipherByte))) {
                callback.onDecrypt(cipherByte, bytesRead);
            }
            // A length of -1 marks the end of data. It is sent once after a normal finish, and
            // again from the catch block on any error, including an exception thrown by the
            // callback itself.
            callback.onDecrypt(cipherByte, -1);
            return;
        } catch (Exception e) {
            DebugLogger.log(3, "DeCryptUtil", "decryptFileForBytes has error", e);
            // 解密出错
            callback.onDecrypt(cipherByte, -1);
        } finally {
            // The file stream is closed before the cipher stream that wraps it. Errors from either
            // close are only logged.
            if (null != input) {
                try {
                    input.close();
                } catch (IOException e) {
                    DebugLogger.log(3, "DeCryptUtil", "decryptFileForBytes input.close() has error", e);
                }
            }
            if (null != cout) {
                try {
                    cout.close();
                } catch (Exception e) {
                    DebugLogger.log(3, "DeCryptUtil", "decryptFileForBytes output.close() has error", e);
                }
            }
        }
    }

}
