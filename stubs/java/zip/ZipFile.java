// Stand-in for the zip.* package's archive reader (zip.ZipFile): reads a zip with entry names in a
// given encoding, handed on to Ant's org.apache.tools.zip.ZipFile.
package zip;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.Enumeration;
import java.util.zip.ZipException;

public class ZipFile {

    private final org.apache.tools.zip.ZipFile zipFile;

    public ZipFile(File file, String encoding) throws IOException {
        zipFile = new org.apache.tools.zip.ZipFile(file, encoding);
    }

    /** The entries, each a zip.ZipEntry. */
    public Enumeration getEntries() {
        final Enumeration<org.apache.tools.zip.ZipEntry> entries = zipFile.getEntries();
        return new Enumeration<ZipEntry>() {
            @Override
            public boolean hasMoreElements() {
                return entries.hasMoreElements();
            }

            @Override
            public ZipEntry nextElement() {
                try {
                    return new ZipEntry(entries.nextElement());
                } catch (ZipException e) {
                    throw new IllegalStateException(e);
                }
            }
        };
    }

    public InputStream getInputStream(ZipEntry entry) throws IOException {
        return zipFile.getInputStream(entry.source);
    }
}
