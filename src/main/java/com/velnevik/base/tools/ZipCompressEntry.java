package com.velnevik.base.tools;

import zip.ZipEntry;

/**
 * 类描述：zip 压缩项
 */
public class ZipCompressEntry implements ICompressEntry {

    private ZipEntry zipEntry;

    ZipCompressEntry(ZipEntry zipEntry) {
        this.zipEntry = zipEntry;
    }

    @Override
    public String getName() {
        return zipEntry.getName();
    }

    @Override
    public boolean isDirectory() {
        return zipEntry.isDirectory();
    }

    ZipEntry getZipEntry() {
        return zipEntry;
    }
}
