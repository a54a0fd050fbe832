/*
 * Extracts .zip and .rar archives into a folder and reports the outcome through a
 * FileUncompressListener. onFileUncompresByPath picks the output folder, checks the source, and
 * dispatches on the lowercased extension. Zip files go to a java.util.zip reader that falls back
 * to the Apache zip reader on any exception, and rar files go to junrar. Every entry path passes
 * through checkInside before anything is written, so an entry that resolves outside the output
 * folder aborts extraction with an IOException. All work runs on the calling thread.
 */
package com.velnevik.icolleague2.utils;

import android.content.Context;
import android.text.TextUtils;

import com.github.junrar.Archive;
import com.github.junrar.rarfile.FileHeader;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Enumeration;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import org.apache.tools.zip.ZipFile;

public class FileUncompresUtil {

    /**
     * Compares canonical paths, which resolve '..' and symbolic links, with a separator appended
     * to both so a sibling that shares a prefix is rejected. With base /out/a/, the entry
     * /out/ab/x becomes /out/ab/x/ and fails, while the folder itself (/out/a/) passes.
     */
    private static void checkInside(File dir, File target) throws IOException {
        String base = dir.getCanonicalPath() + File.separator;
        String path = target.getCanonicalPath() + File.separator;
        if (!path.startsWith(base)) {
            throw new IOException("Entry outside target dir: " + target);
        }
    }

    public static void onFileUncompresByPath(Context context, String Source, String targetFile, FileUncompressListener mFileUncompressListener) {
        String outTargetFile;
        // An empty target falls back to a tempFile folder under FileUtil.getFilePath(context).
        if (TextUtils.isEmpty(targetFile)) {
            outTargetFile = FileUtil.getFilePath(context) + "tempFile" + "/";
        } else {
            outTargetFile = targetFile;
        }

        if (TextUtils.isEmpty(Source)) {
            if (mFileUncompressListener != null) {
                mFileUncompressListener.fail();
            }
            return;
        }
        // Takes the text after the last dot and lowercases it: "A.ZIP" gives "zip". With no dot,
        // lastIndexOf returns -1, so the whole name is taken and matches neither branch. The
        // suffix is empty only when the name ends with a dot.
        String fileSuffix = (Source.substring(Source.lastIndexOf(".") + 1)).toLowerCase();
        // The output folder is created before the suffix is checked, so it exists even if
        // extraction is then refused.
        File mFile = new File(outTargetFile);
        if (!mFile.exists()) {
            mFile.mkdirs();
        }
        if (TextUtils.isEmpty(fileSuffix)) {
            if (mFileUncompressListener != null) {
                mFileUncompressListener.fail();
            }
            return;
        }
        // Only zip and rar are handled; any other suffix returns without calling the listener.
        if (TextUtils.equals(fileSuffix, "zip")) {
            onCompresZipFile(context, Source, outTargetFile, mFileUncompressListener);
        } else if (TextUtils.equals(fileSuffix, "rar")) {
            File mSourceFile = new File(Source);
            onCompresRarFile(context, mSourceFile, outTargetFile, mFileUncompressListener);
        }

    }

    /**
     * 将zip文件解压到指定目录，失败时改用apache zip解压。
     *
     * @param targetDir 解压目标路径
     */
    private static void onCompresZipFile(Context context, String Source, String targetDir,FileUncompressListener mFileUncompressListener) {
        try {
            // 读取源文件
            ZipInputStream cin = new ZipInputStream(new FileInputStream(new File(Source)));
            ZipEntry entry = null;
            // 创建目标文件路径
            File targetFile = null;
            // getNextEntry positions the stream at the next entry's data, so the inner read loop
            // below stops at the end of that entry, not at the end of the archive.
            while ((entry = cin.getNextEntry()) != null) {
                String fname = entry.getName();
                // Runs before the directory/file split so both kinds are checked. A rejection is
                // caught below and triggers the Apache fallback, which checks the entry again.
                checkInside(new File(targetDir), new File(targetDir + File.separator + fname));
                // 处理目录问题
                if (entry.isDirectory()) {
                    // Drops the final character, which is the trailing '/' that marks a zip
                    // directory entry.
                    fname = fname.substring(0, fname.length() - 1);
                    // 创建路径
                    targetFile = new File(targetDir + File.separator + fname);
                    targetFile.mkdirs();
                } else {
                    // 处理文件问题
                    targetFile = new File(targetDir + File.separator + fname);
                    // Parent folders are created first because a zip need not list a file's
                    // folders as separate entries before the file.
                    if (!targetFile.getParentFile().exists()) {
                        targetFile.getParentFile().mkdirs();
                    }
                    targetFile.createNewFile();
                    FileOutputStream fout = new FileOutputStream(targetFile);
                    byte[] buffer = new byte[1024];
                    int temp = -1;
                    while ((temp = cin.read(buffer)) != -1) {
                        fout.write(buffer, 0, temp);
                        fout.flush();
                    }
                    fout.close();
                }
            }
            cin.close();
        } catch (Exception e) {
            e.printStackTrace();
            // 回退解压已自行通知结果
            readByApacheZipFile(context, Source, targetDir, mFileUncompressListener);
            // Skips the success call below so the listener hears only the fallback's result.
            // Anything written before the exception stays in the folder.
            return;
        }
        if (mFileUncompressListener != null) {
            mFileUncompressListener.success();
        }

    }
    /**
     * 使用apache zip进行文件的解压与读取，第三方库比java原生的zip解压读取支持更多类型，支持中文解压
     *
     * @param caseFolderPath
     */
    public static void readByApacheZipFile(Context context, String caseFolderPath, String targetDir, FileUncompressListener mFileUncompressListener) {
        try {
            if(TextUtils.isEmpty(caseFolderPath)){
                if(mFileUncompressListener != null){
                    mFileUncompressListener.fail();
                }
                return;
            }
            // Opens the archive with GBK as the entry-name encoding, so names stored in that
            // encoding decode correctly where ZipInputStream would assume UTF-8.
            org.apache.tools.zip.ZipFile zf = new org.apache.tools.zip.ZipFile(caseFolderPath, "GBK");
            Enumeration e = zf.getEntries();
            while (e.hasMoreElements()) {
                org.apache.tools.zip.ZipEntry ze2 = (org.apache.tools.zip.ZipEntry) e.nextElement();
                String entryName = ze2.getName();
                // Joined with '/' rather than File.separator; the parent folder below is found by
                // cutting at the last '/', so the two must agree.
                String path = targetDir + "/" + entryName;
                checkInside(new File(targetDir), new File(path));
                if (ze2.isDirectory()) {
                    File decompressDirFile = new File(path);
                    if (!decompressDirFile.exists()) {
                        decompressDirFile.mkdirs();
                    }
                } else {
                    // Takes everything before the last '/': for "out/docs/a.txt" this is
                    // "out/docs", which is created with its parents before writing.
                    String fileDir = path.substring(0, path.lastIndexOf("/"));
                    File fileDirFile = new File(fileDir);
                    if (!fileDirFile.exists()) {
                        fileDirFile.mkdirs();
                    }
                    BufferedOutputStream bos = new BufferedOutputStream(new FileOutputStream(targetDir + "/" + entryName));
                    BufferedInputStream bis = new BufferedInputStream(zf.getInputStream(ze2));
                    byte[] readContent = new byte[1024];
                    int readCount = bis.read(readContent);
                    while (readCount != -1) {
                        bos.write(readContent, 0, readCount);
                        readCount = bis.read(readContent);
                    }
                    bos.flush();
                    bos.close();
                }

            }
            zf.close();

        } catch (Exception ex) {
            // Any failure, including an entry that leaves the target folder, ends with fail; files
            // already extracted are left in place.
            ex.printStackTrace();
            if(mFileUncompressListener != null){
                mFileUncompressListener.fail();
            }
            return;
        }
        if(mFileUncompressListener != null){
            mFileUncompressListener.success();
        }
    }



    /**
     * @param outPahtz 将压缩文件解压到指定目录
     * @param file     rar文件
     */
    private static void onCompresRarFile(Context context, File file, String outPahtz,FileUncompressListener mFileUncompressListener) {
        Archive archive;
        try {
            archive = new Archive(file);
            int fileSize = archive.getFileHeaders().size();
            // An archive with no file headers is reported as fail, not as an empty success.
            if (fileSize > 0) {
                for (int i = 0; i < fileSize; i++) {
                    FileHeader entry = archive.getFileHeaders().get(i);
                    String entryFileName = "";
                    // Unicode headers carry a wide name from getFileNameW; other headers use
                    // getFileNameString. Both are trimmed.
                    if (entry.isUnicode()) {
                        entryFileName = entry.getFileNameW().trim();
                    } else {
                        entryFileName = entry.getFileNameString().trim();
                    }
                    entryFileName = entryFileName.replaceAll("\\\\", "/");
                    // 文件路径
                    File entryFile = new File(outPahtz + File.separator + entryFileName);
                    checkInside(new File(outPahtz), entryFile);
                    if (entry.isDirectory()) {
                        // 文件夹
                        entryFile.mkdirs();
                    } else {
                        File entryFileParent = entryFile.getParentFile();
                        if (entryFileParent != null && !entryFileParent.exists()) {
                            entryFileParent.mkdirs();
                        }
                        // 文件的写出
                        FileOutputStream os;
                        os = new FileOutputStream(entryFile);
                        // junrar decompresses the entry into the given stream, which is closed
                        // here afterwards.
                        archive.extractFile(entry, os);

                        os.close();
                    }
                }
                // Success is reported before archive.close() runs.
                if(mFileUncompressListener != null){
                    mFileUncompressListener.success();
                }
            }else {
                if(mFileUncompressListener != null){
                    mFileUncompressListener.fail();
                }
            }

            archive.close();
        } catch (Exception e) {
            // Any exception, including a checkInside rejection, reports fail; there is no fallback
            // reader for rar.
            e.printStackTrace();

            if(mFileUncompressListener != null){
                mFileUncompressListener.fail();
            }
        }


    }





}
