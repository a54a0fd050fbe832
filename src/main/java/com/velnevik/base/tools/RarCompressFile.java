/*
 * Opens a RAR archive with junrar and exposes it through ICompressFile. getEntries walks the
 * archive's file headers lazily, and extract writes one entry's data into a stream the caller
 * supplies. Every exception thrown while opening or extracting is rethrown as UncompressException
 * with the original as its cause.
 */
package com.velnevik.base.tools;

import com.github.junrar.Archive;
import com.github.junrar.rarfile.FileHeader;

import java.io.File;
import java.io.OutputStream;
import java.util.Enumeration;

/**
 * 类描述：模拟实现ICompressFile接口
 */
public class RarCompressFile implements ICompressFile {
    private Archive mRarFile;

    public RarCompressFile(File file) throws UncompressException {
        try {
            mRarFile = new Archive(file);
        } catch (Exception e) {
            throw new UncompressException(e);
        }
    }

    @Override
    public Enumeration<ICompressEntry> getEntries() {
        // The first header is fetched here, when the enumeration is built, and each later one in
        // nextElement, so all of them come from the archive's own nextFileHeader sequence.
        return new EnumerationCompressEntry(mRarFile.nextFileHeader());
    }

    @Override
    public void extract(ICompressEntry entry, OutputStream out) throws UncompressException {
        try {
            // The cast means only entries produced by this class's enumeration can be passed in.
            mRarFile.extractFile(((RarCompressEntry) entry).getFileHeader(), out);
        } catch (Exception e) {
            throw new UncompressException(e);
        }
    }

    private class EnumerationCompressEntry implements Enumeration<ICompressEntry> {

        private FileHeader nextFileHeader;

        public EnumerationCompressEntry(FileHeader nextFileHeader) {
            this.nextFileHeader = nextFileHeader;
        }

        @Override
        public boolean hasMoreElements() {
            return nextFileHeader != null;
        }

        @Override
        public ICompressEntry nextElement() {
            FileHeader current = nextFileHeader;
            // Reads one header ahead before returning the current one, so hasMoreElements needs
            // only a null check, and a null from the archive ends the enumeration.
            nextFileHeader = mRarFile.nextFileHeader();
            return new RarCompressEntry(current);
        }
    }

}
