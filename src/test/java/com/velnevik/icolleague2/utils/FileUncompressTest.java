package com.velnevik.icolleague2.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.velnevik.icolleague2.ICApplication;
import com.velnevik.sdktools.util.JQEMMSdkUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/**
 * Opening a compressed file (BaseOpenCompressFileActivity → FileUncompresUtil.onFileUncompresByPath):
 * the archive is unpacked into the target folder and the listener hears success or fail once.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class FileUncompressTest {

    private Application app;
    private File target;
    private final StringBuilder heard = new StringBuilder();
    private final FileUncompressListener listener = new FileUncompressListener() {
        @Override
        public void fail() {
            heard.append("fail;");
        }

        @Override
        public void success() {
            heard.append("success;");
        }
    };

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        target = new File(app.getCacheDir(), "unzipped");
    }

    private File zip(Charset names, String... entries) throws Exception {
        File file = new File(app.getCacheDir(), "in.zip");
        try (ZipOutputStream out = new ZipOutputStream(new FileOutputStream(file), names)) {
            for (String name : entries) {
                out.putNextEntry(new ZipEntry(name));
                if (!name.endsWith("/")) {
                    out.write(("content of " + name).getBytes(StandardCharsets.UTF_8));
                }
                out.closeEntry();
            }
        }
        return file;
    }

    private String read(String name) throws Exception {
        return new String(Files.readAllBytes(new File(target, name).toPath()), StandardCharsets.UTF_8);
    }

    @Test
    public void zipIsUnpackedWithItsFolders() throws Exception {
        File in = zip(StandardCharsets.UTF_8, "docs/", "docs/plan.txt", "readme.txt");
        FileUncompresUtil.onFileUncompresByPath(app, in.getPath(), target.getPath(), listener);
        assertEquals("success;", heard.toString());
        assertEquals("content of docs/plan.txt", read("docs/plan.txt"));
        assertEquals("content of readme.txt", read("readme.txt"));
    }

    @Test
    public void zipWithGbkNamesFallsBackAndKeepsTheNames() throws Exception {
        File in = zip(Charset.forName("GBK"), "报告.txt");
        FileUncompresUtil.onFileUncompresByPath(app, in.getPath(), target.getPath(), listener);
        assertEquals("success;", heard.toString());
        assertEquals("content of 报告.txt", read("报告.txt"));
    }

    @Test
    public void brokenArchiveReportsFail() throws Exception {
        byte[] whole = Files.readAllBytes(zip(StandardCharsets.UTF_8, "readme.txt").toPath());
        File in = new File(app.getCacheDir(), "broken.zip");
        Files.write(in.toPath(), java.util.Arrays.copyOf(whole, 40)); // cut inside the entry
        FileUncompresUtil.onFileUncompresByPath(app, in.getPath(), target.getPath(), listener);
        assertEquals("fail;", heard.toString());
    }

    @Test
    @Config(application = ICApplication.class)
    public void receivedZipIsUnpackedIntoTheAppsSandbox() throws Exception {
        target = new File(JQEMMSdkUtil.getUnCompressPath()); // where the uncompress screen unpacks (the app's start set the SDK up)
        assertTrue(target.getPath(), target.getPath().startsWith(app.getFilesDir().getPath()));
        FileUncompresUtil.onFileUncompresByPath(app, zip(StandardCharsets.UTF_8, "readme.txt").getPath(), target.getPath(), listener);
        assertEquals("success;", heard.toString());
        assertEquals("content of readme.txt", read("readme.txt"));
    }
}
