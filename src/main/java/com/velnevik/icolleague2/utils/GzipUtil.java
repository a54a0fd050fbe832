/*
 * Gzips and un-gzips byte arrays and strings in memory, and packs a file or folder tree into a
 * .zip file. The string forms carry the compressed bytes inside an ISO-8859-1 string so they can
 * travel as text, and uncompress(String) reverses compress(String) using that same charset.
 * zipFolder opens the output and calls the recursive ZipFiles, which names each entry by its path
 * relative to the folder's parent.
 */
package com.velnevik.icolleague2.utils;

import com.velnevik.icolleague2.utils.log.LogUtil;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.zip.GZIPInputStream;
import java.util.zip.GZIPOutputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

public class GzipUtil {
    static String code = "UTF-8";

    /**
     * @description 压缩byte数组
     */
    public static byte[] compress(byte[] value) throws IOException {
        // Null and empty arrays are returned unchanged, without a gzip header.
        if ((null == value) || (value.length == 0)) {
            return value;
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        GZIPOutputStream gzip = new GZIPOutputStream(out);
        gzip.write(value);
        // close finishes the deflater and writes the gzip trailer; reading out before this point
        // would give an incomplete stream.
        gzip.close();
        return out.toByteArray();
    }

    /**
     * Description 压缩字符串
     */
    public static String compress(String value) throws IOException {
        if ((null == value) || (value.length() == 0))
            return value;

        ByteArrayOutputStream out = new ByteArrayOutputStream();
        GZIPOutputStream gzip = new GZIPOutputStream(out);
        // getBytes() uses the platform default charset, and uncompress(String) decodes with the
        // default as well, so a round trip matches only when both sides share that charset.
        gzip.write(value.getBytes());
        gzip.close();
        // ISO-8859-1 maps each byte value 0–255 to one char, so the compressed bytes survive the
        // conversion into a String and back unchanged.
        return out.toString("ISO-8859-1");
    }

    public static byte[] uncompress(byte[] value) throws IOException {
        if ((null == value) || (value.length == 0)) {
            return value;
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ByteArrayInputStream in = new ByteArrayInputStream(value);
        GZIPInputStream gzip = new GZIPInputStream(in);
        byte[] localBuf = new byte[256];
        int cout;
        // read returns -1 at the end of the gzip data, which ends the loop.
        while ((cout = gzip.read(localBuf)) >= 0) {
            out.write(localBuf, 0, cout);
        }

        return out.toByteArray();
    }


    public static String uncompress(String value) throws IOException {
        if ((null == value) || (value.length() == 0)) {

            return value;
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // Re-encodes with ISO-8859-1 to recover the exact compressed bytes that compress(String)
        // produced.
        ByteArrayInputStream in = new ByteArrayInputStream(value.getBytes("ISO-8859-1"));
        GZIPInputStream gzip = new GZIPInputStream(in);
        byte[] localBuf = new byte[256];
        int cout;
        while ((cout = gzip.read(localBuf)) >= 0) {
            out.write(localBuf, 0, cout);
        }

        return out.toString();
    }

    /**
     * Returns true only when the whole zip was written and closed. Any exception, such as a
     * zipPath with no parent folder, is printed and gives false.
     */
    public static boolean zipFolder(String logPath, String zipPath) {
        boolean isSucc = false;
        ZipOutputStream zos = null;
        try {
            File zipFile = new File(zipPath);
            if (!zipFile.getParentFile().exists()) {
                zipFile.getParentFile().mkdirs();
            }
            zos = new ZipOutputStream(new FileOutputStream(zipFile));
            File logDir = new File(logPath);
            // Splits logPath into parent and name so entries are relative to the parent: for
            // /sdcard/logs, rootPath is /sdcard/ and every entry starts with logs/.
            String rootPath = logDir.getParent() + File.separator;
            String fileName = logDir.getName();

            ZipFiles(rootPath, fileName, zos);

            // finish writes the zip central directory; without it the file is not a readable zip.
            zos.finish();
            zos.close();

            isSucc = true;

        } catch (Exception e) {
            e.printStackTrace();
        }

        return isSucc;
    }


    /**
     * Recurses with currentFolder growing by one name per level, so rootFolderPath + currentFolder
     * always names the file on disk and currentFolder also serves as the entry name.
     */
    private static void ZipFiles(String rootFolderPath, String currentFolder, ZipOutputStream zos) throws Exception {
        if (zos == null) {
            return;
        }
        File folder = new File(rootFolderPath + currentFolder);
        if (!folder.exists()) {
            // A missing path is logged and skipped without failing the whole zip.
            LogUtil.getInstance().errorLog("LogZip " + rootFolderPath + currentFolder + "文件不存在");
            return;
        }
        if (folder.isFile()) {
            ZipEntry zipEntry = new ZipEntry(currentFolder);
            FileInputStream fileInputStream = new FileInputStream(folder);
            try {
                zos.putNextEntry(zipEntry);
                byte[] bufs = new byte[1024 * 4];
                int read = 0;
                while ((read = fileInputStream.read(bufs)) != -1) {
                    zos.write(bufs, 0, read);
                }
                zos.closeEntry();
            } finally {
                fileInputStream.close();
            }
        } else {
            String fileList[] = folder.list();
            /**如果文件夹里面没有文件的话 执行下面代码*/
            if (fileList == null || fileList.length <= 0) {
                // An entry name ending in a separator marks a directory, so an empty folder still
                // appears in the archive. A null list, which File.list returns on an I/O error,
                // also lands here.
                ZipEntry zipEntry = new ZipEntry(currentFolder + File.separator);
                zos.putNextEntry(zipEntry);
                zos.closeEntry();
            }
            if (null != fileList) {
                for (int i = 0; i < fileList.length; i++) {
                    ZipFiles(rootFolderPath, currentFolder + File.separator + fileList[i], zos);
                }
            }
        }
    }


    /**
     * Quick round-trip check of compress and uncompress on a mixed-script string.
     */
    public static void main(String[] args) throws IOException {
        String blogreply = "i come from china 压缩之后的字符串大小";
        System.out.println(uncompress(compress(blogreply)));
    }

}
