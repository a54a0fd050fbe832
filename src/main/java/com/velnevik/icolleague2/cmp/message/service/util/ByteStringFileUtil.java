/*
 * Moves file contents between disk and protobuf ByteString values: one method reads a whole file
 * into a ByteString block by block, another writes a ByteString to a path after creating its
 * missing parent directories. Errors are caught inside both methods, so callers get null from the
 * reader and no signal at all from the writer.
 */
package com.velnevik.icolleague2.cmp.message.service.util;

import com.google.protobuf.ByteString;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public  class ByteStringFileUtil {
    /**
     * Upper bound for each read: 1024*1024 = 1,048,576 bytes, so a 2.5 MiB file is read as chunks
     * of at most 1 MiB before they are joined.
     */
    public static final int UPLOAD_BLOCK_SIZE = 1024*1024*1;		 //上传块大小

    public static void main(String[] args) {
        System.out.println(readByteStringFromFile("d:/icolleague-workshop/test.txt").size());
    }

    /**
     * 根据路径将文件转成ByteString
     */
    public static ByteString readByteStringFromFile(String fileUri) {
        File file=new File(fileUri);
        // A missing path gives null, while an existing empty file gives an empty ByteString
        // because the chunk list stays empty.
        if (!file.exists()) {
            return null;
        }
        FileInputStream fis = null;
        BufferedInputStream bis = null;
        try {
            fis=new FileInputStream(file);
            bis=new BufferedInputStream(fis);
            List<ByteString> byteStringRefList=new ArrayList<ByteString>();
            while (true) {
                int bytesRead=0;
                byte[] buffer = new byte[UPLOAD_BLOCK_SIZE];
                // read returns -1 at end of stream, which ends the loop; a short read keeps only
                // the bytes it got, so 300 bytes read become a 300-byte chunk.
                int length = bis.read(buffer);
                bytesRead=bytesRead+length;
                if (length <= 0) {
                    break;
                }else{
                    byte[]buffer2 = new byte[bytesRead];
                    System.arraycopy(buffer, 0, buffer2, 0, bytesRead);
                    ByteString bs=ByteString.copyFrom(buffer2);
                    byteStringRefList.add(bs);
                }
            }
            // Joins the chunks in read order into one ByteString.
            return ByteString.copyFrom(byteStringRefList);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        } finally {
            try {
                if (fis != null) {
                    fis.close();
                }
            } catch (IOException e) {
            }
            try {
                if (bis != null) {
                    bis.close();
                }
            } catch (IOException e) {
            }
        }
    }

    /**
     * 使用递归创建父目录
     * @param file：文件路径
     */
    public static void mkDir(File file) {
        // Recurses up to the first existing ancestor, then creates each directory on the way back
        // down; it also creates the given path itself as a directory.
        if (file.getParentFile().exists()) {// 如果父目录存在，创建子目录
            file.mkdir();
        } else {
            mkDir(file.getParentFile());
            file.mkdir();
        }
    }


    /**
     * 将ByteString转换成文件并存入路径
     * @param savePath：文件路径
     */
    public static void writeByteStringToFile(String savePath,ByteString bs) {
        File file=new File(savePath);
        // mkDir leaves an empty directory at savePath, and the delete below removes it before the
        // output stream opens a file there.
        mkDir(file);
        if (file.exists()) {
            file.delete();
        }
        FileOutputStream fos=null;
        BufferedOutputStream bos=null;
        try {
            fos=new FileOutputStream(file);
            bos=new BufferedOutputStream(fos);
            // Write and flush failures are caught and dropped here, and open failures by the outer
            // catch, so the caller never learns of a failed write.
            try {
                bos.write(bs.toByteArray());
                bos.flush();
            } catch (Exception e) {
            }
        }catch (Exception e) {
        }finally{
            try {
                if (fos != null) {
                    fos.close();
                }
            } catch (IOException e) {
            }
            try {
                if (bos != null) {
                    bos.close();
                }
            } catch (IOException e) {
            }
        }
    }
}
