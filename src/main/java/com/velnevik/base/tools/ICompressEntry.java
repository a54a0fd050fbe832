package com.velnevik.base.tools;

/**
 * 类描述：压缩包中的一项（文件或目录）
 */
public interface ICompressEntry {

    /**
     * @return 压缩项在包内的路径名
     */
    String getName();

    /**
     * @return 是否为目录
     */
    boolean isDirectory();
}
