package com.velnevik.icolleague2.utils.initdata;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.widget.EditText;

import com.seldarex.JBlowSnow.BooleanHolder;
import com.seldarex.JBlowSnow.HIniFileHelper;
import com.seldarex.JBlowSnow.IntegerHolder;
import com.seldarex.JBlowSnow.StringHolder;
import com.velnevik.icolleague2.R;
import com.velnevik.icolleague2.base.ICServerSetAcitvity;
import com.velnevik.icolleague2.utils.CacheUtil;
import com.velnevik.icolleague2.utils.ConfigUtil;
import com.velnevik.icolleague2.utils.JQEncrypt;

import java.io.File;
import java.lang.reflect.Constructor;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/**
 * server.xml and init-android.xml as the start reads them (ICApplication: checkServerXmlVersion,
 * ConfigServerUtil.init, parseXml; SplashActivity: checkXmlVersion, parseXml), the copies in files/
 * and the hidden server settings screen that writes server.xml.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class ConfigFilesTest {

    private Application app;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        CacheUtil.getInstance().init(app);
    }

    private void start() {
        ParseXmlFile parser = new ParseXmlFile();
        parser.checkServerXmlVersion(app);
        ConfigServerUtil.getInst().init(app);
        parser.parseXml(app);
        parser.checkXmlVersion(app);
        parser.parseXml(app);
    }

    private void write(String name, String xml) throws Exception {
        Files.write(new File(app.getFilesDir(), name).toPath(), xml.getBytes(StandardCharsets.UTF_8));
    }

    private Activity saveServerSettings(String server, String httpPort) {
        Activity screen = Robolectric.buildActivity(ICServerSetAcitvity.class).setup().get();
        ((EditText) screen.findViewById(R.id.login_set_im_server)).setText(server);
        ((EditText) screen.findViewById(R.id.login_set_res_port)).setText(httpPort);
        screen.findViewById(R.id.save_btn).performClick();
        return screen;
    }

    @Test
    public void bundledAssetsConfigureServerAndTabs() {
        start();
        ServerConfig server = ServerConfig.getInstance();
        assertEquals("127.0.0.1", server.imServer);
        assertEquals("18090", server.imPort);
        assertEquals("http://127.0.0.1:18080/", ConfigUtil.getInst().getMediaDomain());
        assertEquals("http://127.0.0.1:18080/", ConfigUtil.getInst().getXmasDomain());

        List<MenuItemNav> tabs = InitConfig.getInstance().modelValue;
        assertEquals(7, tabs.size());
        assertEquals("chat_icolleague2", tabs.get(0).id);
        assertEquals("tab_chat_sel", tabs.get(0).preIcon);
        assertTrue(tabs.get(0).defaultShow);
        assertFalse(tabs.get(1).defaultShow);
        assertEquals("1.0", InitConfig.getInstance().version);
    }

    @Test
    public void serverSettingsScreenWritesServerXmlThatTheNextStartUses() {
        start();
        File saved = new File(app.getFilesDir(), "server.xml");

        saveServerSettings("localhost", "18443"); // no scheme: refused
        assertFalse(saved.exists());

        saveServerSettings("https://localhost", "18443");
        assertTrue(saved.exists());
        assertEquals("https://localhost:18443/", ConfigUtil.getInst().getContactDomain()); // at once: the next login uses it
        start();
        assertEquals("https", ServerConfig.getInstance().netType);
        assertEquals("localhost", ServerConfig.getInstance().imServer);
        assertEquals("18090", ServerConfig.getInstance().imPort); // not edited: the value shown is kept
        assertEquals("https://localhost:18443/", ConfigUtil.getInst().getContactDomain());
    }

    @Test
    public void localCopiesWinUnlessOlderThanAssets() throws Exception {
        write("server.xml", "<config version=\"0.9\"><net-type>http</net-type>"
                + "<im-server>localhost</im-server><http-port>1</http-port></config>");
        write("init-android.xml", "<config version=\"1.0\"><module bg=\"#000000\">"
                + "<item id=\"mine_icolleague2\" title=\"Me\" defaultshow=\"true\"/></module></config>");
        start();
        // server.xml 0.9 < asset 1.0: replaced by the asset
        assertEquals("127.0.0.1", ServerConfig.getInstance().imServer);
        assertEquals("18080", ServerConfig.getInstance().httpPort);
        // init-android.xml 1.0 = asset 1.0: the local copy is used
        List<MenuItemNav> tabs = InitConfig.getInstance().modelValue;
        assertEquals(1, tabs.size());
        assertEquals("mine_icolleague2", tabs.get(0).id);
    }

    @Test
    public void browserWithoutNavigationStillLoadsTheSectionsAfterIt() throws Exception {
        write("init-android.xml", "<config version=\"1.0\"><browser loadingHint=\"Loading\"/>"
                + "<appstore><apiUrl>http://127.0.0.1:18080/apps</apiUrl></appstore></config>");
        start();
        assertEquals("Loading", InitConfig.getInstance().browserLoadHintText);
        assertEquals("http://127.0.0.1:18080/apps", InitConfig.getInstance().appStoreApiUrl);
    }

    @Test
    public void encryptedServerXmlRoundTrip() throws Exception {
        start();
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName())
                .applicationInfo.metaData.putBoolean("IC_INIT_ENCRIPT", true);

        saveServerSettings("https://localhost", "18443");
        String stored = new String(Files.readAllBytes(new File(app.getFilesDir(), "server.xml").toPath()),
                StandardCharsets.UTF_8);
        assertFalse(stored.contains("localhost"));
        assertTrue(JQEncrypt.decrypt(stored).contains("<im-server>localhost</im-server>"));

        ConfigServerUtil.getInst().init(app); // as the IM restart after the settings screen does
        assertEquals("https", ServerConfig.getInstance().netType);
        assertEquals("localhost", ServerConfig.getInstance().imServer);
        assertEquals("18443", ServerConfig.getInstance().httpPort);
    }

    @Test
    public void anIniSettingSavedIsReadBackAndTheFilesOtherSettingsStay() throws Exception {
        write("server.ini", "[Server]\r\nport=18080\r\n");
        String path = new File(app.getFilesDir(), "server.ini").getPath();
        Constructor<HIniFileHelper> make = HIniFileHelper.class.getDeclaredConstructor();
        make.setAccessible(true); // made inside its package
        HIniFileHelper ini = make.newInstance();
        ini.setFile(path);
        ini.write_string("Thirdpart", "thirdpartUsernameRule", "new");

        HIniFileHelper again = make.newInstance();
        again.setFile(path);
        StringHolder value = new StringHolder();
        again.read_string("Server", "port", value);
        assertEquals("18080", value.value);
        again.read_string("Thirdpart", "thirdpartUsernameRule", value);
        assertEquals("new", value.value);
    }

    @Test
    public void aUnicodeIniFileIsRead() throws Exception {
        // as Windows saves "Unicode": UTF-16LE after the byte-order mark FF FE
        Files.write(new File(app.getFilesDir(), "server.ini").toPath(),
                "\uFEFF[Server]\r\nport=18080\r\nname=\u670d\u52a1\u5668\r\n".getBytes(StandardCharsets.UTF_16LE));
        Constructor<HIniFileHelper> make = HIniFileHelper.class.getDeclaredConstructor();
        make.setAccessible(true);
        HIniFileHelper ini = make.newInstance();
        ini.setFile(new File(app.getFilesDir(), "server.ini").getPath());
        StringHolder value = new StringHolder();
        ini.read_string("Server", "name", value);
        assertEquals("\u670d\u52a1\u5668", value.value);
    }

    @Test
    public void aNumberInAnIniFileIsReadBack() throws Exception {
        write("server.ini", "[Server]\r\nport=18080\r\n");
        Constructor<HIniFileHelper> make = HIniFileHelper.class.getDeclaredConstructor();
        make.setAccessible(true);
        HIniFileHelper ini = make.newInstance();
        ini.setFile(new File(app.getFilesDir(), "server.ini").getPath());
        IntegerHolder port = new IntegerHolder();
        assertEquals(0, ini.read_int("Server", "port", port));
        assertEquals(18080, port.value);
    }

    @Test
    public void aFlagSavedInAnIniFileIsReadBack() throws Exception {
        Constructor<HIniFileHelper> make = HIniFileHelper.class.getDeclaredConstructor();
        make.setAccessible(true);
        HIniFileHelper ini = make.newInstance();
        ini.setFile(new File(app.getFilesDir(), "server.ini").getPath());
        ini.write_bool("Server", "ssl", true);
        BooleanHolder ssl = new BooleanHolder();
        assertEquals(0, ini.read_bool("Server", "ssl", ssl));
        assertTrue(ssl.value);
    }

    @Test
    public void aMissingIniFileIsNotReadAsAnEmptyOne() throws Exception {
        Constructor<HIniFileHelper> make = HIniFileHelper.class.getDeclaredConstructor();
        make.setAccessible(true);
        HIniFileHelper ini = make.newInstance();
        ini.strFile = new File(app.getFilesDir(), "missing.ini").getPath();
        assertEquals(-1, ini.read_all());
    }
}
