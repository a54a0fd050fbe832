/*
 * Opens a ZIP archive with zip.ZipFile, passing the charset name "gbk", and exposes it through
 * ICompressFile. getEntries wraps each ZipEntry in a ZipCompressEntry, and extract copies one
 * entry's bytes into a stream the caller supplies. Any failure is rethrown as UncompressException.
 */
package com.velnevik.base.tools;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Enumeration;

import zip.ZipEntry;
import zip.ZipFile;

/**
 * 类描述：用于实现ZipFile的实现
 */

public class ZipCompressFile implements ICompressFile {
    private ZipFile mZipFile;

    public ZipCompressFile(File file) throws UncompressException {
        try {
            mZipFile = new ZipFile(file, "gbk");
        } catch (IOException e) {
            throw new UncompressException(e);
        }
    }

    @SuppressWarnings("unchecked")
    @Override
    public Enumeration<ICompressEntry> getEntries() {
        // The raw enumeration is wrapped lazily, so each ZipEntry is converted only when
        // nextElement asks for it.
        final Enumeration e = mZipFile.getEntries();
        return new Enumeration<ICompressEntry>() {
            @Override
            public boolean hasMoreElements() {
                return e.hasMoreElements();
            }

            @Override
            public ICompressEntry nextElement() {
                return new ZipCompressEntry((ZipEntry) e.nextElement());
            }
        };
    }

    @Override
    public void extract(ICompressEntry entry, OutputStream out) throws UncompressException {
        InputStream is = null;
        try {
            is = mZipFile.getInputStream(((ZipCompressEntry) entry).getZipEntry());
            byte[] buffer = new byte[1024];
            int length;
            // Copies in 1024-byte chunks until read stops returning bytes; for example, a
            // 2500-byte entry takes reads of 1024, 1024 and 452 bytes.
            while ((length = is.read(buffer)) > 0) {
                out.write(buffer, 0, length);
            }
            // The output is flushed but left open, because the caller owns that stream.
            out.flush();
        } catch (Exception e) {
            throw new UncompressException(e);
        } finally {
            // Only the input stream opened here is closed, and a failure to close it is swallowed
            // so it cannot replace the result of the copy.
            if (is != null) {
                try {
                    is.close();
                } catch (IOException e) {
                    //ignore
                }
            }
        }
    }
}
