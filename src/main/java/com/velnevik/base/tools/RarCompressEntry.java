/*
 * Wraps one junrar FileHeader as an ICompressEntry, reporting whether it is a directory and giving
 * a path name in which every backslash becomes the platform separator. The wide file name is used
 * when it holds a CJK ideograph; otherwise the plain name string is used.
 */
package com.velnevik.base.tools;

import com.github.junrar.rarfile.FileHeader;

import java.io.File;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 类描述：压缩文件中的单个文件
 */
public class RarCompressEntry implements ICompressEntry {

        private FileHeader fileHeader;

        RarCompressEntry(FileHeader fileHeader) {
            this.fileHeader = fileHeader;
        }


        @Override
        public boolean isDirectory() {
            return fileHeader.isDirectory();
        }


        @Override
        public String getName() {
            return existZH(fileHeader.getFileNameW()) ? fileHeader.getFileNameW().replace('\\', File.separatorChar) : fileHeader.getFileNameString().replace('\\', File.separatorChar);
        }

        FileHeader getFileHeader() {
            return fileHeader;
        }

    //验证字符串是否是否包含中文
    private boolean existZH(String str) {
        // The class covers U+4E00 to U+9FA5, and find succeeds on a single such character
        // anywhere, so a name like "docs/报告.txt" counts as Chinese.
        String regex = "[\\u4e00-\\u9fa5]";
        Pattern p = Pattern.compile(regex);
        Matcher m = p.matcher(str);
        if (m.find()) {
            return true;
        }
        return false;
    }

}
