// Stand-in for the zip.* package's entry (zip.ZipEntry): an Ant zip entry (org.apache.tools.zip)
// that remembers the archive entry it was read from.
package zip;

public class ZipEntry extends org.apache.tools.zip.ZipEntry {

    final org.apache.tools.zip.ZipEntry source;

    ZipEntry(org.apache.tools.zip.ZipEntry source) throws java.util.zip.ZipException {
        super(source);
        this.source = source;
    }
}
