package com.lanretia.sandbox;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.lanretia.base.entity.EMMSDKConfig;
import com.lanretia.sandbox.container.DataContainer;
import com.lanretia.sandbox.container.FileContainer;
import com.lanretia.sandbox.crypto.CryptContext;
import com.lanretia.sandbox.crypto.CryptFacade;
import com.lanretia.sandbox.util.P12Util;
import com.lanretia.sandbox.util.SecureKeyManagerUtil;
import com.lanretia.sdktools.EMMClient;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.RandomAccessFile;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/**
 * Sandbox encryption as the host app uses it: EMMClient.init, the login's saveUD + initSandbox, then
 * the user's FileContainer and DataContainer (AES under a per-package key kept RSA-encrypted in
 * files/cert.ini).
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class SandboxCryptoTest {

    private static final byte[] PLAIN = "quarterly figures: 42 units, do not share"
            .getBytes(StandardCharsets.UTF_8); // 41 bytes: not a multiple of the AES block

    private Application app;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        CryptContext.clearCryptContext();
        EMMClient.getInstance().init(app, new EMMSDKConfig.Builder().create());
    }

    private FileContainer login() {
        EMMInternalUtil.saveUD(app, "alice", "device-1", "token-1");
        assertTrue(EMMInternalUtil.initSandbox(app));
        FileContainer box = EMMInternalUtil.getFileContainer(app);
        assertNotNull(box);
        return box;
    }

    private File plainFile() throws Exception {
        File src = new File(app.getCacheDir(), "plain.txt");
        Files.write(src.toPath(), PLAIN);
        return src;
    }

    @Test
    public void fileIsStoredEncryptedAndReadBack() throws Exception {
        FileContainer box = login();
        assertTrue(box.putFile(plainFile().getPath(), "docs/report.txt"));

        byte[] stored = Files.readAllBytes(box.getFile("docs/report.txt").toPath());
        assertEquals("LVMFENC", new String(stored, 0, 7, StandardCharsets.US_ASCII));
        assertEquals(176 + 48, stored.length);
        assertFalse(new String(stored, StandardCharsets.ISO_8859_1).contains("quarterly"));

        assertArrayEquals(PLAIN, box.getBytes("docs/report.txt"));
        File out = new File(app.getCacheDir(), "out.txt");
        assertTrue(box.copyFileOut("docs/report.txt", out.getPath()));
        assertArrayEquals(PLAIN, Files.readAllBytes(out.toPath()));
    }

    @Test
    public void streamStoredFileSurvivesRestartAndOnlyItsKeyOpensIt() throws Exception {
        FileContainer box = login();
        assertTrue(box.putFile(new ByteArrayInputStream(PLAIN), "camera/1.jpg", null));
        File stored = box.getFile("camera/1.jpg");

        // A new start: the key comes back from cert.ini, not from memory.
        CryptContext.clearCryptContext();
        box = login();
        assertArrayEquals(PLAIN, box.getBytes("camera/1.jpg"));

        String ownKey = SecureKeyManagerUtil.getSecureKey(app, EMMInternalUtil.getEMMPackageName());
        assertEquals(48, ownKey.length());
        try (FileInputStream in = new FileInputStream(stored)) {
            assertArrayEquals(PLAIN, box.getBytesByKey(in, ownKey));
        }
        try (FileInputStream in = new FileInputStream(stored)) {
            assertFalse(Arrays.equals(PLAIN, box.getBytesByKey(in, ownKey.substring(1) + "x")));
        }
    }

    @Test
    public void bytesAppendedToAStreamStoredFileFollowItsContent() throws Exception {
        FileContainer box = login();
        assertTrue(box.putFile(new ByteArrayInputStream(PLAIN), "notes.txt", null));
        byte[] more = " and 7 crates".getBytes(StandardCharsets.UTF_8);
        assertTrue(CryptFacade.verifyBytes(more, box.getFile("notes.txt").getPath(), true));

        byte[] both = Arrays.copyOf(PLAIN, PLAIN.length + more.length);
        System.arraycopy(more, 0, both, PLAIN.length, more.length);
        assertArrayEquals(both, box.getBytes("notes.txt"));
    }

    @Test
    public void streamAppendedToAStreamStoredFileFollowsItsContent() throws Exception {
        FileContainer box = login();
        assertTrue(box.putFile(new ByteArrayInputStream(PLAIN), "log.txt", null));
        byte[] more = " and 7 crates".getBytes(StandardCharsets.UTF_8);
        assertTrue(CryptFacade.decryptStream(new ByteArrayInputStream(more), box.getFile("log.txt").getPath(), true, null));

        byte[] both = Arrays.copyOf(PLAIN, PLAIN.length + more.length);
        System.arraycopy(more, 0, both, PLAIN.length, more.length);
        assertArrayEquals(both, box.getBytes("log.txt"));
    }

    @Test
    public void rangeFromTheSecondBlockToTheEndIsReadBack() throws Exception {
        FileContainer box = login();
        assertTrue(box.putFile(plainFile().getPath(), "b.txt"));
        assertArrayEquals(Arrays.copyOfRange(PLAIN, 20, PLAIN.length),
                CryptFacade.readFileRange(box.getFile("b.txt").getPath(), 20, PLAIN.length));
    }

    @Test
    public void dataContainerValuesAreStoredEncryptedAndReadBack() throws Exception {
        login();
        DataContainer box = EMMInternalUtil.getDataContainer(app, "mail");
        assertTrue(box.put("account", "alice@example.com"));
        assertTrue(box.put("unread", 3));
        assertTrue(box.put("folders", new String[] {"Inbox", "Sent"}));

        DataContainer reopened = EMMInternalUtil.getDataContainer(app, "mail");
        assertEquals("alice@example.com", reopened.getString("account"));
        assertEquals(Integer.valueOf(3), reopened.getInt("unread"));
        assertArrayEquals(new String[] {"Inbox", "Sent"}, reopened.getStringArr("folders"));
        List<Path> files;
        try (Stream<Path> walk = Files.walk(app.getFilesDir().toPath())) {
            files = walk.filter(Files::isRegularFile).collect(Collectors.toList());
        }
        for (Path f : files) {
            assertFalse(f.toString(), new String(Files.readAllBytes(f), StandardCharsets.ISO_8859_1).contains("alice@"));
        }
    }

    @Test
    public void corruptedHeaderIsRejected() throws Exception {
        FileContainer box = login();
        assertTrue(box.putFile(plainFile().getPath(), "a.txt"));
        try (RandomAccessFile raf = new RandomAccessFile(box.getFile("a.txt"), "rw")) {
            raf.seek(20); // inside the salt: the header no longer matches its MD5
            int b = raf.read();
            raf.seek(20);
            raf.write(b ^ 0x55);
        }
        File out = new File(app.getCacheDir(), "out.txt");
        assertFalse(box.copyFileOut("a.txt", out.getPath()));
        assertFalse(out.exists());
    }

    @Test
    public void rc4TextRunTwiceGivesTheTextBack() {
        String cipher = P12Util.invokeRC4("office-wifi-2024", "YOUR_RC4_KEY");
        assertEquals("office-wifi-2024", P12Util.invokeRC4(cipher, "YOUR_RC4_KEY"));
    }
}
