/*
 * Encrypts files, byte arrays, strings and streams with AES, and stores encrypted content in files
 * that begin with a 176-byte area: a serialized CryptFileHead followed by its MD5, which is read
 * back at offset 144. The file writers share one order of steps: create the parent directory,
 * delete the target unless appending, write a fresh head with padding 0 when the file is missing,
 * write ciphertext from offset 176, then call updateFileHead to record the last block's padding
 * and refresh the key checks. Appends re-encrypt the final 16-byte block together with the new
 * data, using DecryptUtil to recover that block's plaintext. isEncryptedFile and getOriginalLength
 * read this layout back.
 */
package com.lanretia.sandbox.crypto;

import android.os.Build;

import com.lanretia.log.DebugLogger;
import com.lanretia.sandbox.listener.ProgressListenner;
import com.lanretia.sandbox.util.P12Util;
import com.lanretia.sandbox.util.StringUtil;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.io.SequenceInputStream;
import java.io.UnsupportedEncodingException;
import java.util.Arrays;

import javax.crypto.Cipher;
import javax.crypto.CipherInputStream;
import javax.crypto.spec.SecretKeySpec;

public class EnCryptUtil
{
  /**
   * Returns true without writing anything when the source is missing or is not a regular file, and
   * returns false after logging any failure.
   */
  protected static boolean encryptFile(String srcPath, String destPath)
  {
    FileInputStream in = null;
    RandomAccessFile randomFile = null;
    CipherInputStream cin = null;
    try
    {
      File srcFile = new File(srcPath);
      File destFile = new File(destPath);
      if ((!srcFile.exists()) || (!srcFile.isFile())) {
        return true;
      }
      if (!destFile.getParentFile().exists()) {
        destFile.getParentFile().mkdirs();
      }
      // Deleting first means the destination is always rebuilt from a new head, so no bytes from
      // an older, longer file can remain past the new ciphertext.
      destFile.delete();
      if (!destFile.exists()) {
        createAndWriteFileHead(destFile);
      }
      randomFile = new RandomAccessFile(destPath, "rw");
      in = new FileInputStream(srcFile);
      SecretKeySpec keySpec = new SecretKeySpec(CryptContext.createAesKeySpec(CryptContext.getSecretKey()).getEncoded(), "AES");
      Cipher cipher = Cipher.getInstance("AES");
      cipher.init(Cipher.ENCRYPT_MODE, keySpec);
      cin = new CipherInputStream(in, cipher);
      // encrypted content starts right after the 176-byte file head
      randomFile.seek(176L);
      byte[] buffer = new byte[1024];
      int read;
      // CipherInputStream emits the final padded block when the source ends, so n plaintext bytes
      // become (n / 16 + 1) * 16 bytes after the head.
      while ((read = cin.read(buffer)) != -1) {
        randomFile.write(buffer, 0, read);
      }
      // Must run after all ciphertext is written, because the padding it records comes from
      // decrypting the file's last block.
      updateFileHead(destPath);
      return true;
    }
    catch (Exception e)
    {
      DebugLogger.log(3, "EnCryptUtil", "encryptFile has error", e);
      return false;
    }
    finally
    {
      if (randomFile != null) {
        try
        {
          randomFile.close();
        }
        catch (Exception e)
        {
          DebugLogger.log(3, "EnCryptUtil", "randomFile.close() has error", e);
        }
      }
      if (in != null) {
        try
        {
          in.close();
        }
        catch (IOException e)
        {
          DebugLogger.log(3, "EnCryptUtil", "encryptFile in.close() has error", e);
        }
      }
      if (cin != null) {
        try
        {
          cin.close();
        }
        catch (IOException e)
        {
          DebugLogger.log(3, "EnCryptUtil", "encryptFile cin.close() has error", e);
        }
      }
    }
  }
  
  /**
   * Encrypts data in one doFinal call with the key derived from CryptContext's secret key, and
   * returns null after logging any failure.
   */
  protected static byte[] getEncryptBytesForFinal(byte[] data)
  {
    try
    {
      SecretKeySpec keySpec = new SecretKeySpec(CryptContext.createAesKeySpec(CryptContext.getSecretKey()).getEncoded(), "AES");
      Cipher cipher = Cipher.getInstance("AES");
      cipher.init(Cipher.ENCRYPT_MODE, keySpec);
      return cipher.doFinal(data);
    }
    catch (Exception e)
    {
      DebugLogger.log(3, "EnCryptUtil", "getEncryptBytesForFinal has error", e);
    }
    return null;
  }
  
  /**
   * Does the same work as getEncryptBytesForFinal; writeEncryptedBytes uses it for the bytes it
   * writes to disk.
   */
  protected static byte[] encryptBytesToFile(byte[] data)
  {
    try
    {
      SecretKeySpec keySpec = new SecretKeySpec(CryptContext.createAesKeySpec(CryptContext.getSecretKey()).getEncoded(), "AES");
      Cipher cipher = Cipher.getInstance("AES");
      cipher.init(Cipher.ENCRYPT_MODE, keySpec);
      return cipher.doFinal(data);
    }
    catch (Exception e)
    {
      DebugLogger.log(3, "EnCryptUtil", "encryptBytesToFile has error", e);
    }
    return null;
  }
  
  /**
   * Takes the key from the caller's string through createAesKeySpec, so a decrypting side must
   * pass the same string.
   */
  protected static byte[] encryptBytes(byte[] data, String key)
  {
    try
    {
      SecretKeySpec keySpec = new SecretKeySpec(CryptContext.createAesKeySpec(key).getEncoded(), "AES");
      Cipher cipher = Cipher.getInstance("AES");
      cipher.init(Cipher.ENCRYPT_MODE, keySpec);
      return cipher.doFinal(data);
    }
    catch (Exception e)
    {
      DebugLogger.log(3, "EnCryptUtil", "encryptBytes has error", e);
    }
    return null;
  }
  
  /**
   * Encodes text as UTF-8 first and returns null if encoding or encryption fails.
   */
  protected static byte[] encryptStr(String text, String key)
  {
    try
    {
      return encryptBytes(text.getBytes("UTF-8"), key);
    }
    catch (UnsupportedEncodingException e)
    {
      DebugLogger.log(3, "EnCryptUtil", "encryptStr has error", e);
    }
    return null;
  }
  
  protected static String encryptBase64Str(String text)
  {
    if (StringUtil.isBlank(text)) {
      return "";
    }
    try
    {
      String str;
      // The output format depends on the API level. Level P and later get the RC4Encode result,
      // while older levels get Base64 of AES ciphertext. Both branches are keyed by the MD5 string
      // of CryptContext.tagPrefix, so a reader must take the matching branch.
      if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
        str = P12Util.RC4Encode(text, StringUtil.getMD5Str(CryptContext.tagPrefix));
      } else {
        str = Base64Utils.encode(encryptBytes(text.getBytes("UTF-8"), StringUtil.getMD5Str(CryptContext.tagPrefix)));
      }
      return str;
    }
    catch (UnsupportedEncodingException e)
    {
      DebugLogger.log(3, "EnCryptUtil", "encryptBase64Str has error", e);
    }
    return null;
  }
  
  public static String getEncryptStr(String text)
  {
    // Blank input yields an empty string, not null.
    if (StringUtil.isBlank(text)) {
      return "";
    }
    try
    {
      return Base64Utils.encode(getEncryptBytesForFinal(text.getBytes("UTF-8")));
    }
    catch (UnsupportedEncodingException e)
    {
      DebugLogger.log(3, "EnCryptUtil", "getEncryptStr has error", e);
    }
    return null;
  }
  
  protected static boolean writeEncryptedBytes(byte[] data, String path, boolean append)
  {
    File file = new File(path);
    RandomAccessFile randomFile = null;
    try
    {
      if (!file.getParentFile().exists()) {
        file.getParentFile().mkdirs();
      }
      if (!append) {
        file.delete();
      }
      if (!file.exists()) {
        createAndWriteFileHead(file);
      }
      // Padding 0 is the value createFileHead writes, so it marks a file that has a head but no
      // content yet. updateFileHead later stores a value from 1 to 16.
      byte padding = CryptFileHead.readHeader(path).getPadding();
      randomFile = new RandomAccessFile(path, "rw");
      long length = randomFile.length();
      long offset = 176L;
      if (append && padding > 0)
      {
        // re-encrypt the last block together with the appended data
        offset = length - 16L;
        byte[] lastBlock = DecryptUtil.decryptBytesForFinal(getLastBlockBytes(path));
        byte[] merged = new byte[lastBlock.length + data.length];
        System.arraycopy(lastBlock, 0, merged, 0, lastBlock.length);
        System.arraycopy(data, 0, merged, lastBlock.length, data.length);
        data = merged;
      }
      // For a new or replaced file, offset stays at 176, just past the head and its MD5.
      randomFile.seek(offset);
      randomFile.write(encryptBytesToFile(data));
      updateFileHead(path);
      return true;
    }
    catch (Exception e)
    {
      DebugLogger.log(3, "EnCryptUtil", "encryptBytes has error", e);
      return false;
    }
    finally
    {
      if (randomFile != null) {
        try
        {
          randomFile.close();
        }
        catch (IOException e)
        {
          DebugLogger.log(3, "EnCryptUtil", "encryptBytes randomFile.close() has error", e);
        }
      }
    }
  }
  
  /**
   * Closes input itself on every path, so the caller must not reuse the stream.
   */
  protected static boolean encryptStream(InputStream input, String path, boolean append, ProgressListenner listener)
  {
    RandomAccessFile randomFile = null;
    CipherInputStream cin = null;
    try
    {
      File file = new File(path);
      if (!file.getParentFile().exists()) {
        file.getParentFile().mkdirs();
      }
      if (!append) {
        file.delete();
      }
      if (!file.exists()) {
        createAndWriteFileHead(file);
      }
      randomFile = new RandomAccessFile(path, "rw");
      // Appending to a file that holds only the head gives offset 176, which skips the last-block
      // merge below.
      long offset = append ? randomFile.length() : 176L;
      if (offset > 176L)
      {
        // re-encrypt the last block together with the appended stream
        offset -= 16L;
        // The decrypted remainder of the old last block is read ahead of the new stream, so both
        // are encrypted as one continuous sequence starting at that block's position.
        input = new SequenceInputStream(new ByteArrayInputStream(DecryptUtil.decryptBytesForFinal(getLastBlockBytes(path))), input);
      }
      randomFile.seek(offset);
      SecretKeySpec keySpec = new SecretKeySpec(CryptContext.createAesKeySpec(CryptContext.getSecretKey()).getEncoded(), "AES");
      Cipher cipher = Cipher.getInstance("AES");
      cipher.init(Cipher.ENCRYPT_MODE, keySpec);
      cin = new CipherInputStream(input, cipher);
      byte[] buffer = new byte[1024];
      cipher.getBlockSize();
      int read;
      while ((read = cin.read(buffer)) != -1)
      {
        randomFile.write(buffer, 0, read);
        if (listener != null) {
          // The count is the ciphertext bytes written in this chunk, including the re-encrypted
          // old block and the final padding, not the plaintext bytes consumed.
          listener.onProgress(read);
        }
      }
      randomFile.close();
      cin.close();
      // The head is rewritten only after the data is written, because its padding comes from the
      // new last block.
      updateFileHead(path);
      return true;
    }
    catch (Exception e)
    {
      DebugLogger.log(3, "EnCryptUtil", "encryptStream has error", e);
      return false;
    }
    finally
    {
      if (randomFile != null) {
        try
        {
          randomFile.close();
        }
        catch (IOException e)
        {
          DebugLogger.log(3, "EnCryptUtil", "encryptStream randomFile.close() has error", e);
        }
      }
      if (input != null) {
        try
        {
          input.close();
        }
        catch (IOException e)
        {
          DebugLogger.log(3, "EnCryptUtil", "encryptStream input.close() has error", e);
        }
      }
      if (cin != null) {
        try
        {
          cin.close();
        }
        catch (IOException e)
        {
          DebugLogger.log(3, "EnCryptUtil", "encryptStream cin.close() has error", e);
        }
      }
    }
  }
  
  /**
   * updateFileHead later recomputes the key check, mac tag and padding, and keeps the prefix,
   * mode, salt, algorithm and reserved bytes built here.
   */
  protected static byte[] createFileHead()
  {
    CryptFileHead fileHead = new CryptFileHead();
    fileHead.setPrefix("LVMFENC".getBytes());
    fileHead.setMode((byte)1);
    // The salt is the first 36 characters of two UIDs joined together.
    fileHead.setSalt((StringUtil.createUID() + StringUtil.createUID()).substring(0, 36).getBytes());
    // The key check is the secret key encrypted under the MD5 string of itself.
    fileHead.setKeyCheck(encryptStr(CryptContext.getSecretKey(), StringUtil.getMD5Str(CryptContext.getSecretKey())));
    fileHead.setMacTag(makeKeyCheckBytes());
    fileHead.setAlgorithm((byte)1);
    fileHead.setPadding((byte)0);
    fileHead.setReserved(new byte[34]);
    return fileHead.toBytes();
  }
  
  /**
   * Rewrites the head and a new MD5 at offset 0, using the header parsed from the file plus fresh
   * key checks and padding.
   */
  protected static boolean updateFileHead(String path)
  {
    RandomAccessFile raf = null;
    try
    {
      raf = new RandomAccessFile(path, "rw");
      CryptFileHead fileHead = CryptFileHead.readHeader(path);
      int lastBlockLength = getLastBlockPaddingLength(path);
      // getLastBlockPaddingLength returns the number of plaintext bytes in the last block, and 0
      // means that block is all padding, which is stored as 16. Example: 32 plaintext bytes give a
      // last block that decrypts to nothing, so 16 is stored; 20 plaintext bytes store 4.
      int padding = lastBlockLength == 0 ? 16 : lastBlockLength;
      fileHead.setKeyCheck(encryptStr(CryptContext.getSecretKey(), StringUtil.getMD5Str(CryptContext.getSecretKey())));
      fileHead.setMacTag(makeKeyCheckBytes());
      fileHead.setPadding((byte)padding);
      byte[] headBytes = fileHead.toBytes();
      raf.write(headBytes);
      raf.write(StringUtil.getMD5Bytes(headBytes));
      return true;
    }
    catch (IOException e)
    {
      DebugLogger.log(3, "EnCryptUtil", "updateFileHead has error", e);
      e.printStackTrace();
      return false;
    }
    finally
    {
      if (raf != null) {
        try
        {
          raf.close();
        }
        catch (IOException e)
        {
          DebugLogger.log(3, "EnCryptUtil", "updateFileHead raf.close() has error", e);
        }
      }
    }
  }
  
  protected static byte[] makeKeyCheckBytes()
  {
    byte[] arrayOfByte = new byte[32];
    // The mac tag is the fixed text "acmeworks" encrypted under the MD5 string of the secret key,
    // passed through StringUtil.formartBytes into a 32-byte array starting at index 0.
    StringUtil.formartBytes(encryptStr("acmeworks", StringUtil.getMD5Str(CryptContext.getSecretKey())), arrayOfByte, 0);
    return arrayOfByte;
  }
  
  /**
   * Writes a new head and its MD5 at the start of the file. Existing bytes past them are not
   * truncated, so callers delete old files first or call this only for missing ones.
   */
  protected static boolean createAndWriteFileHead(File file)
  {
    RandomAccessFile raf = null;
    try
    {
      if (!file.getParentFile().exists()) {
        file.getParentFile().mkdirs();
      }
      if (!file.exists()) {
        file.createNewFile();
      }
      raf = new RandomAccessFile(file, "rw");
      byte[] headBytes = createFileHead();
      raf.write(headBytes);
      raf.write(StringUtil.getMD5Bytes(headBytes));
      return true;
    }
    catch (IOException e)
    {
      DebugLogger.log(3, "EnCryptUtil", "createAndWirteFileHead has error", e);
      return false;
    }
    finally
    {
      if (raf != null) {
        try
        {
          raf.close();
        }
        catch (IOException e)
        {
          DebugLogger.log(3, "EnCryptUtil", "createAndWirteFileHead raf.close has error", e);
        }
      }
    }
  }
  
  protected static boolean containsFileMark(String path)
  {
    // A file shorter than 7 bytes leaves zeros in mark, so the match fails. A missing file returns
    // false after logging.
    byte[] mark = new byte[7];
    byte[] expected = "LVMFENC".getBytes();
    FileInputStream fileInput = null;
    try
    {
      fileInput = new FileInputStream(new File(path));
      fileInput.read(mark);
      return Arrays.equals(expected, mark);
    }
    catch (IOException e)
    {
      DebugLogger.log(3, "EnCryptUtil", "containsFileMark has error", e);
      return false;
    }
    finally
    {
      if (fileInput != null) {
        try
        {
          fileInput.close();
        }
        catch (IOException e)
        {
          DebugLogger.log(3, "EnCryptUtil", "containsFileMark fileinput.close() has error", e);
        }
      }
    }
  }
  
  /**
   * Compares the 32 bytes stored after the head with the MD5 of the head as parsed now, so a
   * damaged or foreign head is rejected. Any exception yields false.
   */
  protected static boolean isMD5equals(String path)
  {
    RandomAccessFile raf = null;
    try
    {
      byte[] storedMd5 = new byte[32];
      raf = new RandomAccessFile(path, "rw");
      // the MD5 of the file head is stored right after the head
      raf.seek(144L);
      raf.read(storedMd5);
      return Arrays.equals(storedMd5, StringUtil.getMD5Bytes(CryptFileHead.readHeader(path).toBytes()));
    }
    catch (Exception e)
    {
      DebugLogger.log(3, "EnCryptUtil", "isMD5equals has error", e);
      return false;
    }
    finally
    {
      if (raf != null) {
        try
        {
          raf.close();
        }
        catch (IOException e)
        {
          DebugLogger.log(3, "EnCryptUtil", "isMD5equals has error", e);
        }
      }
    }
  }
  
  protected static boolean isEncryptedFile(String path)
  {
    // The mark check runs first, so files without the prefix are never parsed as heads.
    return (containsFileMark(path)) && (isMD5equals(path));
  }
  
  /**
   * Returns the last 16 bytes of the file, which for an encrypted file is its final ciphertext
   * block. Returns null for files shorter than 16 bytes or on any read error.
   */
  protected static byte[] getLastBlockBytes(String path)
  {
    RandomAccessFile raf = null;
    try
    {
      byte[] block = new byte[Cipher.getInstance("AES").getBlockSize()];
      raf = new RandomAccessFile(path, "rw");
      long offset = raf.length() - 16L;
      raf.seek(offset);
      if (offset < 0L)
      {
        raf.close();
        return null;
      }
      raf.read(block);
      return block;
    }
    catch (Exception e)
    {
      DebugLogger.log(3, "EnCryptUtil", "getLastBlockBytes has error", e);
      return null;
    }
    finally
    {
      if (raf != null) {
        try
        {
          raf.close();
        }
        catch (IOException e)
        {
          DebugLogger.log(3, "EnCryptUtil", "getLastBlockBytes has error", e);
        }
      }
    }
  }
  
  /**
   * Returns the number of plaintext bytes left in the final block, from 0 to 15, because
   * decryption strips the padding.
   */
  protected static int getLastBlockPaddingLength(String path)
  {
    return DecryptUtil.decryptBytesForFinal(getLastBlockBytes(path)).length;
  }
  
  /**
   * Returns 0 for a missing path or a non-file, and the raw length for files that fail
   * isEncryptedFile.
   */
  protected static long getOriginalLength(String path)
  {
    File file = new File(path);
    if ((file.exists()) && (file.isFile()))
    {
      if (!isEncryptedFile(path)) {
        return file.length();
      }
      // Subtracts the head and the padding bytes of the last block. Example: 20 plaintext bytes
      // give 208 bytes on disk and a last block holding 4 bytes, so 208 - 176 - (16 - 4) = 20.
      long length = file.length() - 176L - (16 - getLastBlockPaddingLength(path));
      return length <= 0L ? 0L : length;
    }
    return 0L;
  }
}
