package com.velnevik.base.tools;

import java.io.OutputStream;
import java.util.Enumeration;

/**
 * 类描述：压缩文件的读取接口，实现类需提供 (File) 构造方法
 */
public interface ICompressFile {

    /**
     * @return 压缩包中的所有压缩项
     */
    Enumeration<ICompressEntry> getEntries();

    /**
     * 把压缩项的内容解压写入输出流
     */
    void extract(ICompressEntry entry, OutputStream out) throws UncompressException;
}
