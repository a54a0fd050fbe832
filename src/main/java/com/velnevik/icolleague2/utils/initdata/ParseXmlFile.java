/*
 * Reads the app's XML configuration with dom4j and turns its elements into cached key-value
 * settings, fields of the InitConfig and ServerConfig singletons, and lists of menu and item
 * beans. Most readers open init-android.xml from the files directory when a copy exists there and
 * otherwise from the bundled assets, and wrap the stream with JQEncrypt.deccriptInputStream when
 * AppManagerUtil.isICInitFileEncript is true. parseXml fills the shared configuration in one pass,
 * while the other readers parse the file again on every call and return their own list, map or
 * bean. The version checks compare the bundled asset with the stored copy and may replace it.
 * Errors are mostly printed and swallowed, so callers get partial or default results instead of
 * exceptions.
 */
package com.velnevik.icolleague2.utils.initdata;

import android.content.Context;
import android.content.res.AssetManager;
import android.text.TextUtils;

import com.velnevik.bean.BannerBean;
import com.velnevik.icolleague2.utils.AppManagerUtil;
import com.velnevik.icolleague2.utils.CacheUtil;
import com.velnevik.icolleague2.utils.FileUtil;
import com.velnevik.icolleague2.utils.JQEncrypt;
import com.velnevik.icolleague2.utils.cmp.email.ICMainConfigBean;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.dom4j.Document;
import org.dom4j.Element;
import org.dom4j.io.SAXReader;

/**
 * 解析xml文件的工具类
 */
public class ParseXmlFile {

    /**
     * EMM 模式（EMM_OPEN）下首页模块、我的、系统设置读 emm- 开头的节点（emm-module、emm-mine、
     * emm-system-settings），没有时与独立模式一样读 module、mine、system-settings
     */
    private static Element modeElement(Context context, Element root, String name) {
        // Picks the emm- prefixed child only when the manifest meta-data flag EMM_OPEN is true and
        // that child exists; otherwise the plain child is returned, which may itself be null. For
        // example, with EMM_OPEN true and name "mine", a root that holds only <mine> still yields
        // <mine>, and a root with both yields <emm-mine>. Every caller null-checks the result
        // before reading from it.
        Element emm = AppManagerUtil.getBooleanMetaDataByKey(context, "EMM_OPEN") ? root.element("emm-" + name) : null;
        return emm != null ? emm : root.element(name);
    }

    /**
     * 解析pinconfig文件
     *
     * @param context
     */
    public void parsePINXML(Context context) {
        // Scans the asset root for a name ending in pin.xml before opening anything, so an app
        // without such an asset returns at once and no PIN keys are written to the cache.
        boolean exist = false;
        try {

            // The check accepts any name ending in pin.xml while the open below asks for exactly
            // pin.xml; if only a longer name exists, the open throws and the empty catch ends the
            // method with nothing cached.
            String[] files = context.getApplicationContext()
                    .getAssets().list("");
            for (String fileName : files) {
                if (!TextUtils.isEmpty(fileName) && fileName.endsWith("pin.xml")) {
                    exist = true;
                    break;
                }
            }
        } catch (Exception e) {
            // A failure to list the assets leaves exist false, which makes the method return just
            // below without parsing.
            e.printStackTrace();
        }
        if (!exist) {
            return;
        }
        SAXReader saxReader = new SAXReader();
        try {
            // pin.xml is parsed as plain XML: unlike the init-android.xml readers, this stream is
            // never wrapped for decryption, whatever isICInitFileEncript returns.
            InputStream input = context.getResources().getAssets()
                    .open("pin.xml");
            Document doc = saxReader.read(input);
            Element rootElement = doc.getRootElement();
            Element launchOpenPin = rootElement.element("launch-open-pin");
            // Everything below, including the appstorePage items, is read only when a
            // launch-open-pin element exists; without it the method just closes the stream.
            if (launchOpenPin != null) {
                String defaultTime = launchOpenPin.attributeValue("defaultTime");
                // The open attribute is cached as it stands, so a missing attribute stores null
                // and any text other than "true" is stored too.
                CacheUtil.getInstance().saveAppDataUnClear("ic-launch-open-pin-open", launchOpenPin.attributeValue("open"));
                if (!TextUtils.isEmpty(defaultTime)) {
                    // startTime is counted in minutes and stays 2 when the suffix is none of day,
                    // h or min. Examples: "2day" gives 60*24*2 = 2880, "3h" gives 60*3 = 180,
                    // "90min" gives 90, "5s" keeps 2. A number part that Integer.parseInt rejects,
                    // such as "xday", throws into the outer catch, which ends the method silently,
                    // so the appstorePage items are then not cached either.
                    int startTime = 2;
                    if (defaultTime.endsWith("day")) {
                        startTime = 60 * 24 * Integer.parseInt(defaultTime.replace("day", ""));
                    } else if (defaultTime.endsWith("h")) {
                        startTime = 60 * Integer.parseInt(defaultTime.replace("h", ""));
                    } else if (defaultTime.endsWith("min")) {
                        startTime = Integer.parseInt(defaultTime.replace("min", ""));
                    }
                    // The computed time is written only when open is exactly "true"; with open
                    // absent or "false" no time key is written in this call.
                    if (TextUtils.equals(launchOpenPin.attributeValue("open"), "true")) {
                        CacheUtil.getInstance().saveAppDataUnClear("ic-launch-open-pin-time", startTime + "");
                    }
                }
                // appstorePage is looked up on the root, not under launch-open-pin, but this
                // lookup runs only inside the launch-open-pin branch.
                Element appstoreElement = rootElement.element("appstorePage");
                if (appstoreElement != null) {
                    List<Element> items = appstoreElement.elements("item");
                    if (items != null) {
                        for (Element itemElement : items) {
                            // Each item writes two keys built from its appCode, for example
                            // appCode "mail" writes ic-pin-key-time-item-mail-pinTime and
                            // ic-pin-key-time-item-mail-minTime. A missing appCode puts the text
                            // null into the key, and items sharing an appCode are written in
                            // document order, the last one written last.
                            CacheUtil.getInstance().saveAppDataUnClear("ic-pin-key-time-item-" + itemElement.attributeValue("appCode") + "-pinTime", itemElement.attributeValue("pinTime"));
                            CacheUtil.getInstance().saveAppDataUnClear("ic-pin-key-time-item-" + itemElement.attributeValue("appCode") + "-minTime", itemElement.attributeValue("minTime"));
                        }
                    }
                }
            }
            // The stream is closed only on the normal path; an exception thrown above skips this
            // close.
            if (input != null) {
                input.close();
            }
        } catch (Exception e) {
        }

    }

    /**
     * 检查xml版本
     *
     * @param context
     */
    public void checkXmlVersion(Context context) {

        // Opens the bundled init-android.xml and wraps it for decryption when init files are
        // encrypted; the stored copy in the files directory is read separately through
        // getAssetsInitXmlVersion.
        SAXReader saxReader = new SAXReader();
        boolean isEncript = AppManagerUtil.isICInitFileEncript(context);
        File file = new File(context.getFilesDir(), "init-android.xml");
        InputStream input = null;
        try {
            input = context.getResources().getAssets().open("init-android.xml");
            if (isEncript) {
                input = JQEncrypt.deccriptInputStream(input);
            }
            // On first launch, when no stored copy exists, nothing is compared or copied; only an
            // existing copy with a non-empty version is checked against the asset.
            if (file.exists()) {
                String version = getAssetsInitXmlVersion(context, file, false);
                if (!TextUtils.isEmpty(version)) {
                    Document doc2 = saxReader.read(input);
                    Element rootElement2 = doc2.getRootElement();
                    // version holds the stored copy's value and version3 the bundled asset's;
                    // AppManagerUtil.needUpdate receives them in that order and alone decides
                    // whether the stored copy is replaced.
                    String version3 = rootElement2.attributeValue("version");//版本号
                    if (AppManagerUtil.needUpdate(version, version3)) {
                        // The order delete, copy, then parseXml matters: parseXml prefers the
                        // files-directory copy whenever it exists, so calling it last makes it
                        // load InitConfig and the cache from whatever copy is in place after the
                        // refresh.
                        file.delete();
                        FileUtil.copyAssetsFile(context, "init-android.xml");
                        parseXml(context);
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * 检查xml版本
     *
     * @param context
     */
    public void checkServerXmlVersion(Context context) {

        // Mirrors checkXmlVersion for server.xml, but after replacing the stored copy it calls no
        // parser, so nothing is reloaded by this method.
        SAXReader saxReader = new SAXReader();
        File file = new File(context.getFilesDir(), "server.xml");
        InputStream input = null;
        try {
            input = context.getResources().getAssets().open("server.xml");
            boolean isEncript = AppManagerUtil.isICInitFileEncript(context);
            if (isEncript) {
                input = JQEncrypt.deccriptInputStream(input);
            }
            if (file.exists()) {
                // The stored server.xml goes through getAssetsInitXmlVersion with skipDecrypt
                // false, so it is decrypted under the same isICInitFileEncript flag as
                // init-android.xml.
                String version = getAssetsInitXmlVersion(context, file, false);
                if (!TextUtils.isEmpty(version)) {
                    Document doc2 = saxReader.read(input);
                    Element rootElement2 = doc2.getRootElement();
                    String version3 = rootElement2.attributeValue("version");//版本号
                    if (AppManagerUtil.needUpdate(version, version3)) {
                        file.delete();
                        FileUtil.copyAssetsFile(context, "server.xml");
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * 获取xml的文件版本号
     *
     * @param context
     * @param file
     * @param skipDecrypt
     * @return
     */
    public String getAssetsInitXmlVersion(Context context, File file, boolean skipDecrypt) {
        // Returns the root version attribute of the given file, or the empty string when the file
        // is absent or reading or parsing fails. A root without a version attribute yields null;
        // TextUtils.isEmpty in every caller treats that like the empty string, so no comparison
        // follows in either case.
        boolean isEncript = AppManagerUtil.isICInitFileEncript(context);
        String version = "";
        SAXReader saxReader = new SAXReader();
        InputStream inputStream = null;
        try {
            if (file.exists()) {
                // skipDecrypt lets a caller read a plain file even when init files are encrypted:
                // checkForceConfigXml passes true for forceConfig.xml, the init-android.xml and
                // server.xml checks pass false.
                if (isEncript && !skipDecrypt) {
                    // An encrypted file is decrypted from its absolute path here, rather than by
                    // wrapping an open stream as the other readers do.
                    inputStream = JQEncrypt.deccriptFileToInputStream(file.getAbsolutePath());
                } else {
                    inputStream = new FileInputStream(file);
                }

                Document doc2 = saxReader.read(inputStream);
                Element rootElement2 = doc2.getRootElement();
                version = rootElement2.attributeValue("version");//版本号
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return version;
    }

    /**
     * 解析xml操作
     *
     * @param context
     */
    public void parseXml(Context context) {
        // Loads the whole init-android.xml into CacheUtil entries and the InitConfig and
        // ServerConfig singletons in one pass; checkXmlVersion calls it again after a refresh, and
        // parseMineInfoXml repeats only its mine and system-settings part.
        SAXReader saxReader = new SAXReader();
        boolean isEncript = AppManagerUtil.isICInitFileEncript(context);
        InputStream input = null;
        try {
            // A copy in the files directory wins over the bundled asset, so after checkXmlVersion
            // replaces the copy this method reads the new content.
            File file = new File(context.getFilesDir(), "init-android.xml");
            if (file.exists()) {
                input = new FileInputStream(file);
            } else {
                input = context.getResources().getAssets().open("init-android.xml");
            }
            // Decryption applies to whichever source was chosen, so the stored copy and the asset
            // are both expected in the same form.
            if (isEncript) {
                input = JQEncrypt.deccriptInputStream(input);
            }
            Document doc2 = saxReader.read(input);
            Element rootElement2 = doc2.getRootElement();
            // The three app attributes are cached whenever the app element exists, even if some
            // are absent, in which case null is passed to CacheUtil; getAppInfo reads the same two
            // of them into a bean instead.
            Element app = rootElement2.element("app");
            if (app != null) {
                CacheUtil.getInstance().saveAppData("ic_app_login_type",
                        app.attributeValue("loginType"));
                CacheUtil.getInstance().saveAppData("ic_app_type",
                        app.attributeValue("type"));
                CacheUtil.getInstance().saveAppDataUnClear("ic_app_deviceType",
                        app.attributeValue("deviceType"));
            }

            // Each small try block isolates one optional setting, so an error inside it does not
            // stop the rest of parsing; an error outside these blocks jumps to the outer catch and
            // skips every later section.
            try {
                String pwdToFile = rootElement2.elementText("ic-pwd-unsave-to-file");
                // Passwords stay saveable unless the element text is exactly "1"; a missing
                // element gives null, which keeps saving on.
                ServerConfig.getInstance().setSavePwd(!TextUtils.equals(pwdToFile, "1"));
            } catch (Exception e) {
            }
            try {
                String unScreenShots = rootElement2.elementText("un-screenshots");
                // Screenshots are flagged only when the text is exactly "1"; a missing element or
                // any other text sets the flag to false.
                InitConfig.getInstance().unScreenShots = TextUtils.equals(unScreenShots, "1");
            } catch (Exception e) {

            }
            try {
                // All configuration attributes are cached as raw strings, null when absent;
                // nothing here checks their values.
                Element configuration = rootElement2.element("configuration");
                if (configuration != null) {
                    CacheUtil.getInstance().saveAppDataUnClear(
                            "ic_scanner_appScannerByThird",
                            configuration.attributeValue("appScannerByThird"));
                    CacheUtil.getInstance().saveAppDataUnClear(
                            "ic_ignoreSSLTime",
                            configuration.attributeValue("ignoreSSLTime"));
                    CacheUtil.getInstance().saveAppDataUnClear(
                            "ic_advertising_open",
                            configuration.attributeValue("advertisingOpen"));
                    CacheUtil.getInstance().saveAppDataUnClear(
                            "ic_pin_is_un_clear",
                            configuration.attributeValue("unClearPin"));
                    CacheUtil.getInstance().saveAppDataUnClear(
                            "ic_login_page_name",
                            configuration.attributeValue("loginPageName"));
                    CacheUtil.getInstance().saveAppDataUnClear(
                            "isSignCheckAndSign",
                            configuration.attributeValue("isSignCheckAndSign"));
                    CacheUtil.getInstance().saveAppDataUnClear(
                            "isDefendHijack",
                            configuration.attributeValue("isDefendHijack"));
                    // launchTime is parsed only when present; a non-numeric value throws
                    // NumberFormatException, which the surrounding catch swallows, so
                    // launchNumOpen below is then left at its previous value.
                    String launchTime = configuration.attributeValue("launchTime");
                    if (!TextUtils.isEmpty(launchTime)) {
                        InitConfig.getInstance().launchTime = Long.parseLong(launchTime);
                    }

                    String launchNumOpen = configuration.attributeValue("launchNumOpen");
                    // launchNumOpen is true only for "1" and is set to false when the attribute is
                    // absent.
                    InitConfig.getInstance().launchNumOpen = TextUtils.equals(launchNumOpen, "1");
                }
            } catch (Exception e) {

            }
            try {
                // classesCrc and realSignChar are copied as raw strings into the cache, null when
                // absent.
                Element vulnerabilityconfig = rootElement2.element("vulnerabilityconfig");
                if (vulnerabilityconfig != null) {
                    CacheUtil.getInstance().saveAppDataUnClear(
                            "classesCrc",
                            vulnerabilityconfig.attributeValue("classesCrc"));
                    CacheUtil.getInstance().saveAppDataUnClear(
                            "realSignChar",
                            vulnerabilityconfig.attributeValue("realSignChar"));
                }
            } catch (Exception e) {

            }
            // checkUserInfo is cached here and also by getLaunchImageList under the same key, so
            // whichever runs later sets the stored value.
            Element launch = rootElement2.element("launch");
            if (launch != null) {
                CacheUtil.getInstance().saveAppData("needCheckUserInfo",
                        launch.attributeValue("checkUserInfo"));
            }

            // InitConfig.version gets the root version attribute, or null when the root has none.
            InitConfig.getInstance().version = rootElement2.attributeValue("version");
            // modeElement chooses emm-module over module when EMM_OPEN is set; modelValue is
            // replaced only when one of them exists, otherwise the value from an earlier call
            // stays.
            Element modelElement = modeElement(context, rootElement2, "module");
            if (modelElement != null) {
                CacheUtil.getInstance().saveAppDataUnClear("ic_main_module_bg_color",
                        modelElement.attributeValue("bg"));
                List<Element> items = modelElement.elements("item");
                List<MenuItemNav> dataList = new ArrayList<MenuItemNav>();
                // Items keep document order. Boolean flags are true only for the exact text
                // "true", so "1" or "TRUE" reads as false. Several attribute names differ from
                // field names: textCheckColor fills textSelColor, selIcon fills preIcon,
                // backgroundcolor fills topBgColor and titlecolor fills topTitleColor.
                for (Element itemNav : items) {
                    MenuItemNav md = new MenuItemNav();
                    md.id = itemNav.attributeValue("id");
                    md.title = itemNav.attributeValue("title");
                    md.topTitle = itemNav.attributeValue("topTitle");
                    md.icon = itemNav.attributeValue("ico");
                    md.textNorColor = itemNav.attributeValue("textNorColor");
                    md.textSelColor = itemNav.attributeValue("textCheckColor");
                    md.defaulturl = itemNav.attributeValue("defaulturl");
                    md.tag = itemNav.attributeValue("tag");
                    md.appCode = itemNav.attributeValue("appCode");
                    md.hideTop = TextUtils.equals(itemNav.attributeValue("hideTop"), "true");
                    md.norIcon = itemNav.attributeValue("norIcon");
                    md.preIcon = itemNav.attributeValue("selIcon");
                    md.topBgColor = itemNav.attributeValue("backgroundcolor");
                    md.position = itemNav.attributeValue("position");
                    md.leftLogoIcon = itemNav.attributeValue("leftLogoIcon");
                    md.topTitleColor = itemNav.attributeValue("titlecolor");
                    md.showRedDocType = itemNav.attributeValue("showRedDocType");
                    md.tabBarType = itemNav.attributeValue("tabBarType");
                    md.selTitle = itemNav.attributeValue("selTitle");
                    md.version = itemNav.attributeValue("version");
                    md.showWaterMark = TextUtils.equals("true", itemNav.attributeValue("showWaterMark"));
                    md.showScanner = TextUtils.equals("true", itemNav.attributeValue("showScanner"));
                    md.defaultShow = TextUtils.equals("true", itemNav.attributeValue("defaultshow"));
                    dataList.add(md);
                }
                InitConfig.getInstance().modelValue = dataList;
            }
            // Only the top-item list and the app-message texts are read here; chat-more-items,
            // chatroom-item, chat-menu-item and chatroom-choice-navigation are read by their own
            // methods each time they are needed.
            Element chatElement = rootElement2.element("chat");
            if (chatElement != null) {
                Element topItem = chatElement.element("top-item");
                if (topItem != null) {
                    InitConfig.getInstance().topDataUrl = topItem.attributeValue("data-url");
                    InitConfig.getInstance().topDataSource = topItem.attributeValue("data-source");
                    InitConfig.getInstance().xmasBizPara = topItem.attributeValue("xmas-biz-para");
                    // Each t-item becomes a TopItem in document order, and topList is replaced
                    // whenever top-item exists; the three data attributes above are stored first,
                    // null when absent.
                    List<Element> itemsT = topItem.elements("t-item");
                    List<TopItem> tm = new ArrayList<TopItem>();
                    for (Element itemT : itemsT) {
                        TopItem tp = new TopItem();
                        tp.title = itemT.attributeValue("title");
                        tp.icon = itemT.attributeValue("icon");
                        tp.bage = itemT.attributeValue("bage");
                        tp.content = itemT.attributeValue("content");
                        tp.optionalType = itemT.attributeValue("optional-type");
                        tp.optionalPara = itemT.attributeValue("optional-para");
                        tp.appcode = itemT.attributeValue("appcode");
                        tm.add(tp);
                    }
                    InitConfig.getInstance().topList = tm;
                }
                Element defaultItem = chatElement.element("default-item");
                if (defaultItem != null) {
                    // Both default texts are read only when default-item and its app-message child
                    // both exist; otherwise the InitConfig fields keep their earlier values.
                    Element appMessage = defaultItem.element("app-message");
                    if (appMessage != null) {
                        InitConfig.getInstance().defaultAppMessage =
                                appMessage.attributeValue("title");
                        InitConfig.getInstance().appMessageTopBg = appMessage
                                .attributeValue("topbgColor");
                    }
                }
            }
            // The contacts element is read in several places: here for version, hideTopAdd, the
            // company fields and the two navigation lists, while the more-menu, detail and operate
            // lists have readers of their own.
            Element contactElement = rootElement2.element("contacts");
            if (contactElement != null) {
                CacheUtil.getInstance().saveAppData(
                        "ic_contact_version",
                        contactElement.attributeValue("version"));
                CacheUtil.getInstance().saveAppData(
                        "ic_contact_hideTopAdd",
                        contactElement.attributeValue("hideTopAdd"));
                InitConfig.getInstance().companyName =
                        contactElement.elementText("company-name");
                InitConfig.getInstance().companyId =
                        contactElement.elementText("company-id");
                // contacts-navigation fills contactList and contacts-choice-navigation fills
                // mChooseContactList with the same fields; defaultShow is true only for "true",
                // and selIcon is stored in preIcon.
                Element contactNav = contactElement.element("contacts-navigation");
                if (contactNav != null) {
                    CacheUtil.getInstance().saveAppData(
                            "ic_contact_hidePosition",
                            contactNav.attributeValue("hidePosition"));
                    List<Element> cItems = contactNav.elements("c-item");
                    List<MenuItemNav> dataList = new ArrayList<MenuItemNav>();
                    for (Element itemNav : cItems) {
                        MenuItemNav md = new MenuItemNav();
                        md.title = itemNav.attributeValue("title");
                        md.icon = itemNav.attributeValue("icon");
                        md.id = itemNav.attributeValue("id");
                        md.textNorColor = itemNav.attributeValue("textNorColor");
                        md.textSelColor = itemNav.attributeValue("textSelColor");
                        md.norIcon = itemNav.attributeValue("norIcon");
                        md.preIcon = itemNav.attributeValue("selIcon");
                        md.defaultShow = TextUtils.equals("true", itemNav.attributeValue("defaultshow"));
                        dataList.add(md);
                    }
                    InitConfig.getInstance().contactList = dataList;
                }

                Element contactChooseNav = contactElement.element("contacts-choice-navigation");
                if (contactChooseNav != null) {
                    List<Element> cItems = contactChooseNav.elements("c-item");
                    List<MenuItemNav> dataList = new ArrayList<MenuItemNav>();
                    for (Element itemNav : cItems) {
                        MenuItemNav md = new MenuItemNav();
                        md.title = itemNav.attributeValue("title");
                        md.icon = itemNav.attributeValue("icon");
                        md.id = itemNav.attributeValue("id");
                        md.textNorColor = itemNav.attributeValue("textNorColor");
                        md.textSelColor = itemNav.attributeValue("textSelColor");
                        md.norIcon = itemNav.attributeValue("norIcon");
                        md.preIcon = itemNav.attributeValue("selIcon");
                        md.defaultShow = TextUtils.equals("true", itemNav.attributeValue("defaultshow"));
                        dataList.add(md);
                    }
                    InitConfig.getInstance().mChooseContactList = dataList;
                }
            }
            // watermarkOn is true only when the on child text is exactly "1"; both colors are
            // stored as raw child text and are null when the child is absent.
            Element watermarkElement = rootElement2.element("ic-watermark");
            if (watermarkElement != null) {
                InitConfig.getInstance().watermarkOn = TextUtils.equals(watermarkElement.elementText("on"), "1");
                InitConfig.getInstance().watermarkBgColor = watermarkElement.elementText("watermarkBgColor");
                InitConfig.getInstance().watermarkTextColor = watermarkElement.elementText("watermarkTextColor");
            }
            // The top-level browser settings go to the InitConfig browser fields; the browser
            // element inside appstore, handled further down, fills the appStoreBrowser fields
            // instead.
            Element browserElement = rootElement2.element("browser");
            if (browserElement != null) {
                CacheUtil.getInstance().saveAppData(
                        "ic_app_top_nav_hidden",
                        browserElement.elementText("ic_app_top_nav_hidden"));
                Element navElement = browserElement.element("navigation");
                if (navElement != null) {
                    InitConfig.getInstance().browserNavHidden =
                            navElement.attributeValue("hidden");
                }
                InitConfig.getInstance().browserLoadHintText = browserElement
                        .attributeValue("loadingHint");
                // Zoom controls are forbidden only for the exact text "true"; a missing attribute
                // sets false.
                InitConfig.getInstance().browserForbidZoomControls = TextUtils.equals(
                        browserElement.attributeValue("forbid-zoomcontrols"), "true");
            }
            // appstore holds many independent sub-sections, each read only if present;
            // msg-menu-item and appstore-menu-item are read later by parseAppMsgMoreMenuXml and
            // parseAppstoreMoreMenuXml.
            Element appstoreElement = rootElement2.element("appstore");
            if (appstoreElement != null) {
                CacheUtil.getInstance().saveAppData("ic_appstore_appOpenByThird", appstoreElement.attributeValue("appOpenByThird"));
                CacheUtil.getInstance().saveAppData("ic-h5-js-css-names", appstoreElement.elementText("h5-js-css"));
                CacheUtil.getInstance().saveAppData("ic-appstore-hidden-app", appstoreElement.elementText("appstore-hidden-app"));
                InitConfig.getInstance().appStoreApiUrl = appstoreElement
                        .elementText("apiUrl");
                InitConfig.getInstance().appListMethod = appstoreElement
                        .elementText("appListMethod");
                InitConfig.getInstance().appColudDiskKey = appstoreElement
                        .elementText("appCloudDiskKey");
                CacheUtil.getInstance().saveAppData(
                        "ic_appstore_hideTopAdd",
                        appstoreElement.attributeValue("hideTopAdd"));
                // The DisplayBoard is stored in InitConfig first and the banners are then added
                // through InitConfig.displayBoard, which is the same object just stored.
                Element displayBoard = appstoreElement.element("display-board");
                if (displayBoard != null) {
                    DisplayBoard da = new DisplayBoard();
                    da.position = displayBoard.attributeValue("position");
                    da.speed = displayBoard.attributeValue("speed");
                    da.textSpeed = displayBoard.attributeValue("textSpeed");
                    da.textSplit = displayBoard.attributeValue("textSplit");
                    da.positionWith = displayBoard.attributeValue("position-with");
                    da.positionHight = displayBoard
                            .attributeValue("position-hight");
                    da.positionHight_H = displayBoard
                            .attributeValue("position-hight-h");
                    da.requstUrl = displayBoard.attributeValue("requstUrl");
                    da.textColor = displayBoard.attributeValue("textColor");
                    da.textSize = displayBoard.attributeValue("textSize");
                    da.textPosition = displayBoard.attributeValue("textPosition");
                    InitConfig.getInstance().displayBoard = da;

                    List<Element> itemElements = displayBoard.elements("item");
                    // The banner list is created only when at least one item exists; with none,
                    // mBannerList keeps whatever a new DisplayBoard starts with.
                    if (itemElements != null && itemElements.size() > 0) {
                        InitConfig.getInstance().displayBoard.mBannerList = new ArrayList<>();
                        for (Element itemElement : itemElements) {
                            BannerBean bannerBean = new BannerBean();
                            bannerBean.imgUrl = itemElement.attributeValue("imgUrl");
                            bannerBean.imgHUrl = itemElement.attributeValue("imgHUrl");
                            bannerBean.summary = itemElement.attributeValue("summary");
                            bannerBean.targetUrl = itemElement.attributeValue("targetUrl");
                            bannerBean.textColor = itemElement.attributeValue("textColor");
                            InitConfig.getInstance().displayBoard.mBannerList.add(bannerBean);
                        }
                    }
                }

                Element abrowserElement = appstoreElement.element("browser");
                if (abrowserElement != null) {
                    Element navElement = abrowserElement.element("navigation");
                    if (navElement != null) {
                        InitConfig.getInstance().appStoreBrowserNavHidden =
                                navElement.attributeValue("hidden");
                    }

                    // These three values come from the browser element inside appstore, not the
                    // top-level one; browserUnClearSession is true only for "1" while the zoom
                    // flag needs "true".
                    InitConfig.getInstance().appStoreBrowserForbidZoomControls = TextUtils.equals(
                            abrowserElement.attributeValue("forbid-zoomcontrols"), "true");

                    InitConfig.getInstance().browserUnClearSession = TextUtils.equals(
                            abrowserElement.attributeValue("unClearSession"), "1");
                    CacheUtil.getInstance().saveAppData(
                            "unCheckAttachment",
                            abrowserElement.attributeValue("unCheckAttachment"));
                }

                // Host and port are kept as raw child text strings, null when the child is absent;
                // no number parsing happens here.
                Element atunnelElement = appstoreElement.element("apptunnel");
                if (atunnelElement != null) {
                    InitConfig.getInstance().appTunnelHost = atunnelElement
                            .elementText("tunnel-host");
                    InitConfig.getInstance().appTunnelPort = atunnelElement
                            .elementText("tunnel-port");
                }


                // The four indicator attributes are cached as raw strings under fixed keys.
                Element indicatorElement = appstoreElement.element("circle-page-indicator");
                if (indicatorElement != null) {
                    CacheUtil.getInstance().saveAppData(
                            "appstore-line-lineStyle",
                            indicatorElement.attributeValue("indicatorStyle"));
                    CacheUtil.getInstance().saveAppData(
                            "appstore-line-num",
                            indicatorElement.attributeValue("line"));
                    CacheUtil.getInstance().saveAppData(
                            "circle-indicator-sel-color",
                            indicatorElement.attributeValue("selColor"));
                    CacheUtil.getInstance().saveAppData(
                            "circle-indicator-nor-color",
                            indicatorElement.attributeValue("norColor"));
                }

                // Each item writes its url under the cache key named by its own key attribute, so
                // the set of keys comes entirely from the file; items are written in document
                // order.
                Element urlsElements = appstoreElement.element("url-items");
                if (urlsElements != null) {
                    List<Element> items = urlsElements.elements("item");
                    if (items != null) {
                        for (Element itemElement : items) {
                            CacheUtil.getInstance().saveAppData(
                                    itemElement.attributeValue("key"),
                                    itemElement.attributeValue("url"));
                        }
                    }
                }

                // appStoreBrowsersItems is replaced by a filtered list whenever
                // appstore-browser-items exists, even if every entry is filtered out.
                Element appstoreBrowserItemsElement = appstoreElement.element("appstore-browser-items");
                if (appstoreBrowserItemsElement != null) {
                    List<Element> browserItems = appstoreBrowserItemsElement.elements("browser-item");
                    List<AppStoreBrowserItem> itemList = new ArrayList<>();
                    for (Element itemElement : browserItems) {
                        AppStoreBrowserItem item = new AppStoreBrowserItem();
                        item.appCode = itemElement.attributeValue("appCode");
                        item.appName = itemElement.attributeValue("appName");
                        item.url = itemElement.attributeValue("url");
                        item.type = itemElement.attributeValue("type");
                        item.untunnel = TextUtils.equals("true", itemElement.attributeValue("untunnel"));
                        // A missing or non-numeric height throws here and is only printed, leaving
                        // browserHeight at the value a new item starts with.
                        try {
                            item.browserHeight = Integer.parseInt(itemElement.attributeValue("height"));
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        // Only entries with a non-empty appCode and a positive height are kept:
                        // appCode="a" height="300" is kept, height="0" or "-5" is dropped, and an
                        // entry without appCode is dropped whatever its height.
                        if (!TextUtils.isEmpty(item.appCode) && item.browserHeight > 0) {
                            itemList.add(item);
                        }
                    }
                    InitConfig.getInstance().appStoreBrowsersItems = itemList;
                }

                // Unlike the chat top-item, which uses t-item children, the appstore top-item uses
                // item children and also reads bgImg.
                Element appstoreTopElement = appstoreElement.element("top-item");
                if (appstoreTopElement != null) {
                    List<Element> appstoreTopItemElements = appstoreTopElement.elements("item");
                    List<TopItem> topItems = new ArrayList<TopItem>();
                    for (Element itemElement : appstoreTopItemElements) {
                        TopItem topItem = new TopItem();
                        topItem.title = itemElement.attributeValue("title");
                        topItem.bgImg = itemElement.attributeValue("bgImg");
                        topItem.icon = itemElement.attributeValue("icon");
                        topItem.bage = itemElement.attributeValue("bage");
                        topItem.content = itemElement.attributeValue("content");
                        topItem.optionalType = itemElement.attributeValue("optional-type");
                        topItem.optionalPara = itemElement.attributeValue("optional-para");
                        topItem.appcode = itemElement.attributeValue("appcode");
                        topItems.add(topItem);
                    }
                    InitConfig.getInstance().appStoreTopList = topItems;
                }

            }

            // The two workcircle flags are cached as raw strings; main-menu and more-menu under
            // workcircle are read by getWCMainMenuOperateItmeBean and getWCMoreOperateItmeBean.
            Element wocElement = rootElement2.element("workcircle");
            if (wocElement != null) {
                CacheUtil.getInstance().saveAppData(
                        "ic_hideWCListMenu",
                        wocElement.attributeValue("hideWCListMenu"));
                CacheUtil.getInstance().saveAppData(
                        "ic_keyboardFaceShow",
                        wocElement.attributeValue("keyboardFaceShow"));
                // This DisplayBoard reads fewer attributes than the appstore one: textSpeed,
                // textSplit, position-hight-h, textSize and banner items are not read for it.
                Element displayBoard = wocElement.element("display-board");
                if (displayBoard != null) {
                    DisplayBoard da = new DisplayBoard();
                    da.position = displayBoard.attributeValue("position");
                    da.speed = displayBoard.attributeValue("speed");
                    da.positionWith = displayBoard.attributeValue("position-with");
                    da.positionHight = displayBoard.attributeValue("position-hight");
                    da.requstUrl = displayBoard.attributeValue("requstUrl");
                    da.textColor = displayBoard.attributeValue("textColor");
                    da.textPosition = displayBoard.attributeValue("textPosition");
                    InitConfig.getInstance().wcDisplayBoard = da;
                }
            }

            // The same mine parsing appears in parseMineInfoXml; a change to how mine is read
            // needs the same change there to keep both loads alike.
            Element mineElement = modeElement(context, rootElement2, "mine");
            if (mineElement != null) {
                CacheUtil.getInstance().saveAppData(
                        "ic-aboutlabelname",
                        mineElement.attributeValue("aboutlabelname"));


                // Groups and their menus keep document order; a group without menu children gets
                // an empty menu list, and every menu-group element adds a group.
                List<Element> menuGroups = mineElement.elements("menu-group");
                if (menuGroups != null) {
                    List<MineMenuGroup> minMenuGroups = new ArrayList<>();
                    for (Element menuGroupEle : menuGroups) {
                        MineMenuGroup menuGroup = new MineMenuGroup();

                        menuGroup.name = menuGroupEle.attributeValue("name");

                        List<Element> menuElements = menuGroupEle.elements("menu");

                        if (menuElements != null) {
                            List<MenuItem> menuItems = new ArrayList<>();
                            for (Element menuEle : menuElements) {
                                MenuItem menuItem = new MenuItem();

                                menuItem.title = menuEle.attributeValue("title");
                                menuItem.icon = menuEle.attributeValue("icon");
                                menuItem.id = menuEle.attributeValue("id");
                                menuItem.optionalType = menuEle.attributeValue("optional-type");
                                menuItem.optionalPara = menuEle.attributeValue("optional-para");
                                menuItem.appCode = menuEle.attributeValue("appCode");
                                menuItems.add(menuItem);

                            }
                            menuGroup.menuItems = menuItems;
                        }
                        minMenuGroups.add(menuGroup);
                    }
                    InitConfig.getInstance().mineList = minMenuGroups;
                }

                // footer-button elements are direct children of mine, read in order into
                // footerButtonList, which is replaced whenever mine exists.
                List<Element> footerButtonListEle = mineElement.elements("footer-button");
                if (footerButtonListEle != null) {
                    List<FooterButton> footerButtonList = new ArrayList<>();
                    for (Element footerButtonEle : footerButtonListEle) {
                        FooterButton footerButton = new FooterButton();
                        footerButton.id = footerButtonEle.attributeValue("id");
                        footerButton.title = footerButtonEle.attributeValue("title");
                        footerButtonList.add(footerButton);
                    }
                    InitConfig.getInstance().footerButtonList = footerButtonList;
                }
            }

            // Same group structure as mine, chosen between emm-system-settings and
            // system-settings, but menu items here carry no appCode.
            Element systemSettingElement = modeElement(context, rootElement2, "system-settings");
            if (systemSettingElement != null) {
                List<Element> menuGroups = systemSettingElement.elements("menu-group");
                if (menuGroups != null) {
                    List<MineMenuGroup> minMenuGroups = new ArrayList<>();
                    for (Element menuGroupEle : menuGroups) {
                        MineMenuGroup menuGroup = new MineMenuGroup();

                        menuGroup.name = menuGroupEle.attributeValue("name");

                        List<Element> menuElements = menuGroupEle.elements("menu");

                        if (menuElements != null) {
                            List<MenuItem> menuItems = new ArrayList<>();
                            for (Element menuEle : menuElements) {
                                MenuItem menuItem = new MenuItem();

                                menuItem.title = menuEle.attributeValue("title");
                                menuItem.icon = menuEle.attributeValue("icon");
                                menuItem.id = menuEle.attributeValue("id");
                                menuItem.optionalType = menuEle.attributeValue("optional-type");
                                menuItem.optionalPara = menuEle.attributeValue("optional-para");
                                menuItems.add(menuItem);

                            }
                            menuGroup.menuItems = menuItems;
                        }
                        minMenuGroups.add(menuGroup);
                    }
                    InitConfig.getInstance().systemSettingList = minMenuGroups;
                }
            }

            //top-navigation
            Element topNavElement = rootElement2.element("top-navigation");
            // The three child texts are cached under fixed keys, null when a child is absent.
            if (topNavElement != null) {
                CacheUtil.getInstance().saveAppData(
                        "top-text-color",
                        topNavElement.elementText("text-color"));
                CacheUtil.getInstance().saveAppData(
                        "top-backgroud-color",
                        topNavElement.elementText("backgroud-color"));
                CacheUtil.getInstance().saveAppData(
                        "top-backgroud-img-name",
                        topNavElement.elementText("backgroud-image"));
            }
            //pwd 解锁页
            Element pwdElement = rootElement2.element("pin");
            // pin-text-color is written only when its child exists; the item list replaces pinList
            // whenever pin exists. parsePinConfigBeanXml reads the same items and also their
            // apiUrl.
            if (pwdElement != null) {
                if (pwdElement.element("text-color") != null) {
                    CacheUtil.getInstance().saveAppData(
                            "pin-text-color",
                            pwdElement.elementText("text-color"));
                }
                List<Element> items = pwdElement.elements("item");
                if (pwdElement != null) {
                    List<PinItem> pinList = new ArrayList<PinItem>();
                    for (Element item : items) {
                        PinItem pi = new PinItem();
                        pi.id = item.attributeValue("id");
                        pi.name = item.attributeValue("name");
                        pi.defaultValue = item.attributeValue("default");
                        pinList.add(pi);
                    }
                    InitConfig.getInstance().pinList = pinList;
                }
            }

            // With the element present, its own text is cached as xmas_autologin together with two
            // attributes; without it the key is set to "0", so a value from an earlier file is
            // overwritten.
            Element xmasautoLoginEle = rootElement2.element("xmas-autologin");
            if (xmasautoLoginEle != null) {
                CacheUtil.getInstance().saveAppData("xmas_autologin", rootElement2.elementText("xmas-autologin"));
                CacheUtil.getInstance().saveAppData(
                        "xmas_autologin_apiMethod",
                        xmasautoLoginEle.attributeValue("apiMethod"));
                CacheUtil.getInstance().saveAppData(
                        "xmas_autologin_apiPara",
                        xmasautoLoginEle.attributeValue("apiPara"));
            } else {
                CacheUtil.getInstance().saveAppData("xmas_autologin", "0");
            }

            // Reached only after every section succeeded or was caught locally; an error in an
            // unguarded section skips this close.
            if (input != null) {
                input.close();
            }
        } catch (Exception e1) {
            e1.printStackTrace();
        }

    }


    /**
     * 获取闪屏页的图片列表
     *
     * @param context
     * @return
     */
    public ArrayList<String> getLaunchImageList(Context context) {
        // Returns the text of each launch item in order, and also caches the launch indicator
        // colors and checkUserInfo, so calling it writes to the cache. On a read or parse failure
        // the list gathered so far is returned, usually empty.
        boolean isEncript = AppManagerUtil.isICInitFileEncript(context);
        ArrayList<String> imageList = new ArrayList<String>();
        SAXReader saxReader = new SAXReader();
        InputStream input = null;
        try {
            File file = new File(context.getFilesDir(), "init-android.xml");
            if (file.exists()) {
                input = new FileInputStream(file);
            } else {
                input = context.getResources().getAssets()
                        .open("init-android.xml");
            }
            if (isEncript) {
                input = JQEncrypt.deccriptInputStream(input);
            }
            Document doc2 = saxReader.read(input);
            Element rootElement2 = doc2.getRootElement();
            // Without a launch element nothing is cached and the list stays empty.
            Element launchElement = rootElement2.element("launch");
            if (launchElement != null) {
                CacheUtil.getInstance().saveAppData(
                        "launch-circle-sel-color",
                        launchElement.attributeValue("launch-circle-sel-color"));
                CacheUtil.getInstance().saveAppData(
                        "launch-circle-nor-color",
                        launchElement.attributeValue("launch-circle-nor-color"));
                CacheUtil.getInstance().saveAppData(
                        "needCheckUserInfo",
                        launchElement.attributeValue("checkUserInfo"));
                List<Element> itemElements = launchElement.elements("item");
                for (Element imgElement : itemElements) {
                    // getText returns the element's direct text, so <item>splash1</item> adds
                    // splash1 while an empty <item/> is skipped.
                    String text = imgElement.getText();
                    if (!TextUtils.isEmpty(text)) {
                        imageList.add(text);
                    }
                }
            }
            if (input != null) {
                input.close();
            }
        } catch (Exception e1) {
            e1.printStackTrace();
        }
        return imageList;
    }

    /**
     * 解析出聊天界面的添加的操作项
     */
    public List<ChatMoreItem> parseChatMoreItemXml(Context context) {
        // Returns null rather than an empty list when the file has no chat or no chat-more-items
        // element, or when reading fails before the list is made; callers must handle null.
        SAXReader saxReader = new SAXReader();
        boolean isEncript = AppManagerUtil.isICInitFileEncript(context);
        InputStream input = null;
        List<ChatMoreItem> items = null;
        try {
            File file = new File(context.getFilesDir(), "init-android.xml");
            if (file.exists()) {
                input = new FileInputStream(file);
            } else {
                AssetManager am = context.getResources().getAssets();
                input = am.open("init-android.xml");
            }
            if (isEncript) {
                input = JQEncrypt.deccriptInputStream(input);
            }
            Document doc2 = saxReader.read(input);
            Element rootElement2 = doc2.getRootElement();
            Element chatElement = rootElement2.element("chat");
            if (chatElement != null) {
                Element chatMoreItme = chatElement.element("chat-more-items");
                if (chatMoreItme != null) {
                    // Path read: root, chat, chat-more-items, then each m-item in document order.
                    List<Element> students = chatMoreItme.elements("m-item");
                    items = new ArrayList<ChatMoreItem>();
                    for (Element studentElement : students) {
                        ChatMoreItem chatItem = new ChatMoreItem();
                        chatItem.title = studentElement.attributeValue("title");
                        chatItem.id = studentElement.attributeValue("id");
                        // norIcon and selIcon fill norIconName and selIconName, and the lower-case
                        // appcode attribute fills appCode; open is stored as a raw string.
                        chatItem.norIconName = studentElement.attributeValue("norIcon");
                        chatItem.selIconName = studentElement.attributeValue("selIcon");
                        chatItem.appCode = studentElement.attributeValue("appcode");
                        chatItem.open = studentElement.attributeValue("open");
                        chatItem.optionalPara = studentElement.attributeValue("optional-para");
                        chatItem.optionalType = studentElement.attributeValue("optional-type");
                        items.add(chatItem);
                    }
                }
            }
            if (input != null) {
                input.close();
            }

        } catch (Exception e1) {
            e1.printStackTrace();
        }
        return items;
    }

    /**
     * 解析出聊天界面的群聊菜单项
     */
    public List<MenuItemNav> parseChatRoomXml(Context context) {
        // The list is created before reading, so it is empty rather than null when the section is
        // missing or reading fails.
        SAXReader saxReader = new SAXReader();
        List<MenuItemNav> items = new ArrayList<MenuItemNav>();
        boolean isEncript = AppManagerUtil.isICInitFileEncript(context);
        InputStream input = null;
        try {
            File file = new File(context.getFilesDir(), "init-android.xml");
            if (file.exists()) {
                input = new FileInputStream(file);
            } else {
                AssetManager am = context.getResources().getAssets();
                input = am.open("init-android.xml");
            }
            if (isEncript) {
                input = JQEncrypt.deccriptInputStream(input);
            }
            Document doc2 = saxReader.read(input);
            Element rootElement2 = doc2.getRootElement();
            Element chatElement = rootElement2.element("chat");
            if (chatElement != null) {
                Element chatroomItme = chatElement.element("chatroom-item");
                if (chatroomItme != null) {
                    List<Element> students = chatroomItme.elements("t-item");
                    for (Element studentElement : students) {
                        MenuItemNav chatItem = new MenuItemNav();
                        chatItem.id = studentElement.attributeValue("id");
                        chatItem.title = studentElement.attributeValue("title");
                        chatItem.icon = studentElement.attributeValue("icon");
                        // chatType goes into tag and setTop into position of MenuItemNav;
                        // defaultShow accepts "1" as well as "true", unlike the other navigation
                        // lists in this class.
                        chatItem.tag = studentElement.attributeValue("chatType");
                        chatItem.position = studentElement.attributeValue("setTop");
                        chatItem.showRedDocType = studentElement.attributeValue("showRedDocType");
                        chatItem.defaultShow = TextUtils.equals("true", studentElement.attributeValue("defaultshow")) || TextUtils.equals("1", studentElement.attributeValue("defaultshow"));
                        items.add(chatItem);
                    }
                }
            }
            if (input != null) {
                input.close();
            }

        } catch (Exception e1) {
            e1.printStackTrace();
        }
        return items;
    }

    /**
     * 解析出聊天界面的群聊菜单项
     */
    public Map<String, String> parseChatRoomXmlToMap(Context context) {
        // Maps each chatroom-item t-item id to its title, from the same elements parseChatRoomXml
        // reads.
        SAXReader saxReader = new SAXReader();
        Map<String, String> map = new HashMap<>();
        boolean isEncript = AppManagerUtil.isICInitFileEncript(context);
        InputStream input = null;
        try {
            File file = new File(context.getFilesDir(), "init-android.xml");
            if (file.exists()) {
                input = new FileInputStream(file);
            } else {
                AssetManager am = context.getResources().getAssets();
                input = am.open("init-android.xml");
            }
            if (isEncript) {
                input = JQEncrypt.deccriptInputStream(input);
            }
            Document doc2 = saxReader.read(input);
            Element rootElement2 = doc2.getRootElement();
            Element chatElement = rootElement2.element("chat");
            if (chatElement != null) {
                Element chatroomItme = chatElement.element("chatroom-item");
                if (chatroomItme != null) {
                    List<Element> students = chatroomItme.elements("t-item");
                    for (Element studentElement : students) {
                        // With duplicate ids the later item replaces the earlier one in the
                        // HashMap, and an item without an id is stored under the null key.
                        map.put(studentElement.attributeValue("id"), studentElement.attributeValue("title"));
                    }
                }
            }
            if (input != null) {
                input.close();
            }

        } catch (Exception e1) {
            e1.printStackTrace();
        }
        return map;
    }


    /**
     * 解析出聊天界面的更多选项的菜单项
     */
    public List<MoreMenuItemBean> parseChatMoreMenuXml(Context context) {
        // Path: root, chat, chat-menu-item, item. The list is created only after parsing succeeds,
        // so an unreadable file gives null while a file without chat-menu-item gives an empty
        // list.
        SAXReader saxReader = new SAXReader();
        boolean isEncript = AppManagerUtil.isICInitFileEncript(context);
        InputStream input = null;
        List<MoreMenuItemBean> items = null;
        try {
            File file = new File(context.getFilesDir(), "init-android.xml");
            if (file.exists()) {
                input = new FileInputStream(file);
            } else {
                AssetManager am = context.getResources().getAssets();
                input = am.open("init-android.xml");
            }
            if (isEncript) {
                input = JQEncrypt.deccriptInputStream(input);
            }
            Document doc2 = saxReader.read(input);
            Element rootElement2 = doc2.getRootElement();
            items = new ArrayList<MoreMenuItemBean>();
            Element chatElement = rootElement2.element("chat");
            if (chatElement != null) {
                Element chatMoreItme = chatElement.element("chat-menu-item");
                if (chatMoreItme != null) {
                    List<Element> students = chatMoreItme.elements("item");
                    for (Element studentElement : students) {
                        MoreMenuItemBean chatItem = new MoreMenuItemBean();
                        // title fills name and norIcon fills iconIdName; textColor is copied as a
                        // raw string.
                        chatItem.name = studentElement.attributeValue("title");
                        chatItem.id = studentElement.attributeValue("id");
                        chatItem.iconIdName = studentElement.attributeValue("norIcon");
                        chatItem.textColor = studentElement.attributeValue("textColor");
                        items.add(chatItem);
                    }
                }
            }
            if (input != null) {
                input.close();
            }

        } catch (Exception e1) {
            e1.printStackTrace();
        }
        return items;
    }

    /**
     * 解析出IC消息的更多选项的菜单项
     */
    public List<MoreMenuItemBean> parseAppMsgMoreMenuXml(Context context) {
        // Path: root, appstore, msg-menu-item, item, mapped like the chat menu items. Null comes
        // back only when reading or parsing fails; a missing section gives an empty list.
        SAXReader saxReader = new SAXReader();
        boolean isEncript = AppManagerUtil.isICInitFileEncript(context);
        InputStream input = null;
        List<MoreMenuItemBean> items = null;
        try {
            File file = new File(context.getFilesDir(), "init-android.xml");
            if (file.exists()) {
                input = new FileInputStream(file);
            } else {
                AssetManager am = context.getResources().getAssets();
                input = am.open("init-android.xml");
            }
            if (isEncript) {
                input = JQEncrypt.deccriptInputStream(input);
            }
            Document doc2 = saxReader.read(input);
            Element rootElement2 = doc2.getRootElement();
            items = new ArrayList<MoreMenuItemBean>();
            Element appstoreElement = rootElement2.element("appstore");
            if (appstoreElement != null) {
                Element appstoreMoreItem = appstoreElement.element("msg-menu-item");
                if (appstoreMoreItem != null) {
                    List<Element> students = appstoreMoreItem.elements("item");
                    for (Element studentElement : students) {
                        MoreMenuItemBean chatItem = new MoreMenuItemBean();
                        chatItem.name = studentElement.attributeValue("title");
                        chatItem.id = studentElement.attributeValue("id");
                        chatItem.iconIdName = studentElement.attributeValue("norIcon");
                        chatItem.textColor = studentElement.attributeValue("textColor");
                        items.add(chatItem);
                    }
                }
            }
            if (input != null) {
                input.close();
            }

        } catch (Exception e1) {
            e1.printStackTrace();
        }
        return items;
    }

    /**
     * 解析出通讯录的更多选项的菜单项
     */
    public List<MoreMenuItemBean> parseContactMoreMenuXml(Context context) {
        // Path: root, contacts, contacts-menu-item, item, with the same null-versus-empty rule as
        // the other more-menu readers.
        SAXReader saxReader = new SAXReader();
        boolean isEncript = AppManagerUtil.isICInitFileEncript(context);
        InputStream input = null;
        List<MoreMenuItemBean> items = null;
        try {
            File file = new File(context.getFilesDir(), "init-android.xml");
            if (file.exists()) {
                input = new FileInputStream(file);
            } else {
                AssetManager am = context.getResources().getAssets();
                input = am.open("init-android.xml");
            }
            if (isEncript) {
                input = JQEncrypt.deccriptInputStream(input);
            }
            Document doc2 = saxReader.read(input);
            Element rootElement2 = doc2.getRootElement();
            items = new ArrayList<MoreMenuItemBean>();
            Element contactsElement = rootElement2.element("contacts");
            if (contactsElement != null) {
                Element contactsMoreItem = contactsElement.element("contacts-menu-item");
                if (contactsMoreItem != null) {
                    List<Element> students = contactsMoreItem.elements("item");
                    for (Element studentElement : students) {
                        MoreMenuItemBean chatItem = new MoreMenuItemBean();
                        chatItem.name = studentElement.attributeValue("title");
                        chatItem.id = studentElement.attributeValue("id");
                        chatItem.iconIdName = studentElement.attributeValue("norIcon");
                        chatItem.textColor = studentElement.attributeValue("textColor");
                        items.add(chatItem);
                    }
                }
            }
            if (input != null) {
                input.close();
            }

        } catch (Exception e1) {
            e1.printStackTrace();
        }
        return items;
    }

    /**
     * 解析出通讯录的个人详情的组列表
     */
    public List<MineInfoGroup> parseContactDetailItemXml(Context context) {
        // Besides returning the info groups, this caches the two edit flags from
        // edit-personan-information; they sit in their own try so an error there does not stop the
        // groups from being read.
        List<MineInfoGroup> students = new ArrayList<MineInfoGroup>();
        SAXReader saxReader = new SAXReader();
        boolean isEncript = AppManagerUtil.isICInitFileEncript(context);
        InputStream input = null;
        try {
            File file = new File(context.getFilesDir(), "init-android.xml");
            if (file.exists()) {
                input = new FileInputStream(file);
            } else {
                AssetManager am = context.getResources().getAssets();
                input = am.open("init-android.xml");
            }
            if (isEncript) {
                input = JQEncrypt.deccriptInputStream(input);
            }
            Document doc2 = saxReader.read(input);
            Element rootElement2 = doc2.getRootElement();
            Element contactsElement = rootElement2.element("contacts");
            if (contactsElement != null) {

                try {
                    /**
                     * 保存个人信息是否可编辑
                     */
                    Element editPersonIforElement = contactsElement.element("edit-personan-information");
                    if (editPersonIforElement != null) {
                        CacheUtil.getInstance().saveAppData("contact_detail_can_edit", editPersonIforElement.attributeValue("infoCanEdit"));
                        CacheUtil.getInstance().saveAppData("contact_header_un_edit", editPersonIforElement.attributeValue("headerUnEdit"));
                    }
                } catch (Exception e) {

                }

                Element itemsElement = contactsElement.element("contacts-info");
                if (itemsElement != null) {
                    // Each info-group adds one MineInfoGroup in document order; its item children
                    // become ContactsInfoItem entries with raw string attributes.
                    List<Element> menuGroups = itemsElement.elements("info-group");
                    if (menuGroups != null) {
                        for (Element menuGroupEle : menuGroups) {
                            MineInfoGroup menuGroup = new MineInfoGroup();

                            menuGroup.name = menuGroupEle.attributeValue("name");

                            List<Element> menuElements = menuGroupEle.elements("item");

                            if (menuElements != null) {
                                List<ContactsInfoItem> menuItems = new ArrayList<>();
                                for (Element menuEle : menuElements) {
                                    ContactsInfoItem menuItem = new ContactsInfoItem();

                                    menuItem.id = menuEle.attributeValue("id");
                                    menuItem.unedit = menuEle.attributeValue("unedit");
                                    menuItem.textColor = menuEle.attributeValue("textColor");
                                    menuItem.underline = menuEle.attributeValue("underline");
                                    menuItem.label = menuEle.attributeValue("label");
                                    menuItem.type = menuEle.attributeValue("type");
                                    // An item without a type, or with an empty one, gets "text",
                                    // so every returned item has a non-empty type.
                                    if (TextUtils.isEmpty(menuItem.type)) {
                                        menuItem.type = "text";
                                    }
                                    menuItems.add(menuItem);

                                }
                                menuGroup.contactsInfoItems = menuItems;
                            }
                            students.add(menuGroup);
                        }
                    }
                }
            }
            if (input != null) {
                input.close();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return students;
    }

    /**
     * 解析出通讯录的各种操作列表
     */
    public List<ContactsItem> parseContactMenuItemXml(Context context) {
        // Path: root, contacts, contacts-operate, c-item; the list is created up front, so
        // failures and missing sections give an empty list.
        List<ContactsItem> contactsItems = new ArrayList<ContactsItem>();
        SAXReader saxReader = new SAXReader();
        boolean isEncript = AppManagerUtil.isICInitFileEncript(context);
        InputStream input = null;
        try {
            File file = new File(context.getFilesDir(), "init-android.xml");
            if (file.exists()) {
                input = new FileInputStream(file);
            } else {
                AssetManager am = context.getResources().getAssets();
                input = am.open("init-android.xml");
            }
            if (isEncript) {
                input = JQEncrypt.deccriptInputStream(input);
            }
            Document doc2 = saxReader.read(input);
            Element rootElement2 = doc2.getRootElement();
            Element contactsElement = rootElement2.element("contacts");
            if (contactsElement != null) {
                Element contactsOperate = contactsElement.element("contacts-operate");
                if (contactsOperate != null) {
                    List<Element> contentItems = contactsOperate.elements("c-item");
                    for (Element contentItemElement : contentItems) {
                        ContactsItem chatItem = new ContactsItem();
                        chatItem.title = contentItemElement.attributeValue("title");
                        chatItem.id = contentItemElement.attributeValue("id");
                        chatItem.norIconName = contentItemElement.attributeValue("norIcon");
                        chatItem.selIconName = contentItemElement.attributeValue("selIcon");
                        contactsItems.add(chatItem);
                    }
                }
            }
            if (input != null) {
                input.close();
            }

        } catch (Exception e1) {
            e1.printStackTrace();
        }
        return contactsItems;
    }

    /**
     * 解析出锁屏页中的对象
     */
    public PinConfigBean parsePinConfigBeanXml(Context context) {
        // Returns a new PinConfigBean on each call; its fields keep their initial values when pin
        // is missing or reading fails.
        PinConfigBean pinConfigBean = new PinConfigBean();
        SAXReader saxReader = new SAXReader();
        InputStream input = null;
        try {
            boolean isEncript = AppManagerUtil.isICInitFileEncript(context);
            File file = new File(context.getFilesDir(), "init-android.xml");
            if (file.exists()) {
                input = new FileInputStream(file);
            } else {
                AssetManager am = context.getResources().getAssets();
                input = am.open("init-android.xml");
            }
            if (isEncript) {
                input = JQEncrypt.deccriptInputStream(input);
            }
            Document doc2 = saxReader.read(input);
            Element rootElement2 = doc2.getRootElement();
            Element pinElement = rootElement2.element("pin");
            if (pinElement != null) {
                // The five texts are child element texts, null when a child is absent.
                pinConfigBean.unlockText = pinElement.elementText("unlock-text");
                pinConfigBean.settingLockRightText = pinElement.elementText("setting-lock-right-text");
                pinConfigBean.settingLockLeftText = pinElement.elementText("setting-lock-left-text");
                pinConfigBean.settingOpenLockText = pinElement.elementText("setting-open-lock-text");
                pinConfigBean.settingChangeLockText = pinElement.elementText("setting-change-lock-text");
                List<Element> items = pinElement.elements("item");
                if (pinElement != null) {
                    List<PinItem> pinList = new ArrayList<PinItem>();
                    for (Element item : items) {
                        PinItem pi = new PinItem();
                        pi.id = item.attributeValue("id");
                        pi.name = item.attributeValue("name");
                        // Unlike the pin items parsed in parseXml, these also carry apiUrl.
                        pi.apiUrl = item.attributeValue("apiUrl");
                        pi.defaultValue = item.attributeValue("default");
                        pinList.add(pi);
                    }
                    pinConfigBean.pinList = pinList;
                }
            }

            if (input != null) {
                input.close();
            }

        } catch (Exception e1) {
            e1.printStackTrace();
        }
        return pinConfigBean;
    }

    /**
     * 解析出网关地址
     */
    public List<WebGatewayBean> parseEMMWebGatwayBeanByXml(Context context, String appcode) {
        // Returns only the webgatewayset entries whose appCode equals the requested appcode.
        // TextUtils.equals treats two nulls as equal, so a null appcode matches entries without an
        // appCode attribute.
        SAXReader saxReader = new SAXReader();
        InputStream input = null;
        List<WebGatewayBean> ls = null;
        try {
            boolean isEncript = AppManagerUtil.isICInitFileEncript(context);
            File file = new File(context.getFilesDir(), "init-android.xml");
            if (file.exists()) {
                input = new FileInputStream(file);
            } else {
                AssetManager am = context.getResources().getAssets();
                input = am.open("init-android.xml");
            }
            if (isEncript) {
                input = JQEncrypt.deccriptInputStream(input);
            }
            Document doc2 = saxReader.read(input);
            Element rootElement2 = doc2.getRootElement();
            Element emmGateway = rootElement2.element("emm-webgatewayset");
            if (emmGateway != null) {
                // The list is created only when emm-webgatewayset exists, so the result is null
                // without that element or on a failure before this point, and empty when no entry
                // matches.
                List<Element> emmItme = emmGateway.elements("webgatewayset");
                ls = new ArrayList<WebGatewayBean>();
                for (Element studentElement : emmItme) {
                    WebGatewayBean chatItem = new WebGatewayBean();
                    String itemAppCode = studentElement.attributeValue("appCode");
                    if(TextUtils.equals(appcode, itemAppCode)) {
                        chatItem.stridentitykey = studentElement.attributeValue("stridentitykey");
                        chatItem.iprotocoltype = studentElement.attributeValue("iprotocoltype");
                        ls.add(chatItem);
                    }
                }
            }

            if (input != null) {
                input.close();
            }

        } catch (Exception e1) {
            e1.printStackTrace();
        }
        return ls;
    }

    /**
     * 解析其他配置
     *
     * @return
     */
    public ICMainConfigBean getICMailConfigBean(Context context) {
        // Returns a new ICMainConfigBean; fields not found in the file keep the bean's initial
        // values.
        ICMainConfigBean bean = new ICMainConfigBean();
        SAXReader saxReader = new SAXReader();
        InputStream input = null;
        try {
            boolean isEncript = AppManagerUtil.isICInitFileEncript(context);
            File file = new File(context.getFilesDir(), "init-android.xml");
            if (file.exists()) {
                input = new FileInputStream(file);
            } else {
                AssetManager am = context.getResources().getAssets();
                input = am.open("init-android.xml");
            }
            if (isEncript) {
                input = JQEncrypt.deccriptInputStream(input);
            }
            Document doc2 = saxReader.read(input);
            Element rootElement = doc2.getRootElement();
            Element icmailEle = rootElement.element("icmail");
            if (icmailEle != null) {
                // Each limit is parsed in its own try, so a bad upload-file-max-num such as "ten"
                // does not stop upload-file-max-size from being read; an empty or unparsable value
                // leaves that field unchanged.
                String atttachmentCount = icmailEle.elementText("upload-file-max-num");
                if (!TextUtils.isEmpty(atttachmentCount)) {
                    try {
                        bean.attachmentNumCount = Integer.parseInt(atttachmentCount);
                    } catch (Exception e1) {

                    }
                }
                String attachmentSize = icmailEle.elementText("upload-file-max-size");
                if (!TextUtils.isEmpty(attachmentSize)) {
                    try {
                        bean.attachmentSize = Integer.parseInt(attachmentSize);
                    } catch (Exception e1) {

                    }
                }

                // email-special-character is copied as raw text, null when absent.
                bean.specialCharacter = icmailEle.elementText("email-special-character");
            }

            if (input != null) {
                input.close();
            }

        } catch (Exception e1) {
            e1.printStackTrace();
        }
        return bean;
    }

    /**
     * 解析出邮箱配置的联系人选择列表
     *
     * @param context
     * @return
     */
    public List<MenuItemNav> getICMailContactsNav(Context context) {
        // Path: root, icmail, icmail-contacts-choice-navigation, c-item; unlike the contacts
        // navigation lists, defaultShow is not read here.
        List<MenuItemNav> md = new ArrayList<MenuItemNav>();
        SAXReader saxReader = new SAXReader();
        InputStream input = null;
        try {
            boolean isEncript = AppManagerUtil.isICInitFileEncript(context);
            File file = new File(context.getFilesDir(), "init-android.xml");
            if (file.exists()) {
                input = new FileInputStream(file);
            } else {
                AssetManager am = context.getResources().getAssets();
                input = am.open("init-android.xml");
            }
            if (isEncript) {
                input = JQEncrypt.deccriptInputStream(input);
            }
            Document doc2 = saxReader.read(input);
            Element rootElement = doc2.getRootElement();
            Element emailElement = rootElement.element("icmail");
            if (emailElement != null) {
                Element contactNav = emailElement.element("icmail-contacts-choice-navigation");
                if (contactNav != null) {
                    List<Element> cItems = contactNav.elements("c-item");
                    for (Element itemNav : cItems) {
                        MenuItemNav mmd = new MenuItemNav();
                        mmd.title = itemNav.attributeValue("title");
                        mmd.icon = itemNav.attributeValue("icon");
                        mmd.id = itemNav.attributeValue("id");
                        mmd.textNorColor = itemNav.attributeValue("textNorColor");
                        mmd.textSelColor = itemNav.attributeValue("textSelColor");
                        mmd.norIcon = itemNav.attributeValue("norIcon");
                        mmd.preIcon = itemNav.attributeValue("selIcon");
                        md.add(mmd);
                    }
                }
            }

            if (input != null) {
                input.close();
            }

        } catch (Exception e1) {
            e1.printStackTrace();
        }
        return md;
    }

    /**
     * 解析出收藏类型列表
     */
    public List<CollectionTypeBean> getCollectionTypeXml(Context context) {
        // Path: root, collection, type-item; each item keeps only title, icon and id, in document
        // order.
        List<CollectionTypeBean> items = new ArrayList<CollectionTypeBean>();
        SAXReader saxReader = new SAXReader();
        InputStream input = null;
        try {
            boolean isEncript = AppManagerUtil.isICInitFileEncript(context);
            File file = new File(context.getFilesDir(), "init-android.xml");
            if (file.exists()) {
                input = new FileInputStream(file);
            } else {
                AssetManager am = context.getResources().getAssets();
                input = am.open("init-android.xml");
            }
            if (isEncript) {
                input = JQEncrypt.deccriptInputStream(input);
            }
            Document doc2 = saxReader.read(input);
            Element rootElement2 = doc2.getRootElement();
            Element collectionNav = rootElement2.element("collection");
            if (collectionNav != null) {
                List<Element> cItems = collectionNav.elements("type-item");
                if (cItems != null) {
                    for (Element itemNav : cItems) {
                        CollectionTypeBean chatItem = new CollectionTypeBean();
                        chatItem.title = itemNav.attributeValue("title");
                        chatItem.icon = itemNav.attributeValue("icon");
                        chatItem.id = itemNav.attributeValue("id");
                        items.add(chatItem);
                    }
                }
            }

            if (input != null) {
                input.close();
            }

        } catch (Exception e1) {
            e1.printStackTrace();
        }
        return items;
    }

    /**
     * 获取用户配置的附件打开方式类型
     */
    public String getAttachmentOpenType(Context context) {
        // The "0" default survives only when reading or parsing fails before the assignment; once
        // the file parses, a missing attachmentOpen element gives null, not "0".
        String openType = "0";
        SAXReader saxReader = new SAXReader();
        InputStream input = null;
        try {
            boolean isEncript = AppManagerUtil.isICInitFileEncript(context);
            File file = new File(context.getFilesDir(), "init-android.xml");
            if (file.exists()) {
                input = new FileInputStream(file);
            } else {
                AssetManager am = context.getResources().getAssets();
                input = am.open("init-android.xml");
            }
            if (isEncript) {
                input = JQEncrypt.deccriptInputStream(input);
            }
            Document doc2 = saxReader.read(input);
            Element rootElement2 = doc2.getRootElement();
            openType = rootElement2.elementText("attachmentOpen");
            if (input != null) {
                input.close();
            }

        } catch (Exception e1) {
            e1.printStackTrace();
        }
        return openType;
    }

    /**
     * 获取用户配置的输入提示
     */
    public Map<String, String> getUserHint(Context context) {
        // With user-hint present the map always gets both keys, username and password, with null
        // values for absent hint children; without user-hint it stays empty.
        Map<String, String> map = new HashMap<>();
        SAXReader saxReader = new SAXReader();
        InputStream input = null;
        try {
            boolean isEncript = AppManagerUtil.isICInitFileEncript(context);
            File file = new File(context.getFilesDir(), "init-android.xml");
            if (file.exists()) {
                input = new FileInputStream(file);
            } else {
                AssetManager am = context.getResources().getAssets();
                input = am.open("init-android.xml");
            }
            if (isEncript) {
                input = JQEncrypt.deccriptInputStream(input);
            }
            Document doc2 = saxReader.read(input);
            Element rootElement2 = doc2.getRootElement();
            Element hintElement = rootElement2.element("user-hint");
            if (hintElement != null) {
                map.put("username", hintElement.elementText("usernameHint"));
                map.put("password", hintElement.elementText("passwordHint"));
            }
            if (input != null) {
                input.close();
            }

        } catch (Exception e1) {
            e1.printStackTrace();
        }
        return map;
    }


    /**
     * 获取用户注册方式和入口类型
     */
    public AppInfoBean getAppInfo(Context context) {
        // Reads the same app attributes that parseXml caches, but returns them in a fresh bean
        // without writing to the cache.
        AppInfoBean bean = new AppInfoBean();
        SAXReader saxReader = new SAXReader();
        InputStream input = null;
        try {
            boolean isEncript = AppManagerUtil.isICInitFileEncript(context);
            File file = new File(context.getFilesDir(), "init-android.xml");
            if (file.exists()) {
                input = new FileInputStream(file);
            } else {
                AssetManager am = context.getResources().getAssets();
                input = am.open("init-android.xml");
            }
            if (isEncript) {
                input = JQEncrypt.deccriptInputStream(input);
            }
            Document doc2 = saxReader.read(input);
            Element rootElement2 = doc2.getRootElement();
            Element appElement = rootElement2.element("app");
            if (appElement != null) {
                bean.loginType = appElement.attributeValue("loginType");
                bean.type = appElement.attributeValue("type");
            }
            if (input != null) {
                input.close();
            }

        } catch (Exception e1) {
            e1.printStackTrace();
        }
        return bean;
    }


    /**
     * 获取主页面点击+号中的内容
     */
    public ArrayList<MoreMenuItemBean> getWCMainMenuOperateItmeBean(Context context) {
        // Path: root, workcircle, main-menu, item. The icon name comes from leftIconName, not
        // norIcon as in the chat and contacts menus.
        ArrayList<MoreMenuItemBean> items = new ArrayList<>();
        SAXReader saxReader = new SAXReader();
        InputStream input = null;
        try {
            boolean isEncript = AppManagerUtil.isICInitFileEncript(context);
            File file = new File(context.getFilesDir(), "init-android.xml");
            if (file.exists()) {
                input = new FileInputStream(file);
            } else {
                AssetManager am = context.getResources().getAssets();
                input = am.open("init-android.xml");
            }
            if (isEncript) {
                input = JQEncrypt.deccriptInputStream(input);
            }
            Document doc2 = saxReader.read(input);
            Element rootElement2 = doc2.getRootElement();
            Element wcElement = rootElement2.element("workcircle");
            if (wcElement != null) {
                Element mainMenusElement = wcElement.element("main-menu");
                if (mainMenusElement != null) {
                    List<Element> menuItems = mainMenusElement.elements("item");
                    if (menuItems != null) {
                        for (Element menuItem : menuItems) {
                            MoreMenuItemBean miBean = new MoreMenuItemBean();
                            miBean.id = menuItem.attributeValue("id");
                            miBean.iconIdName = menuItem.attributeValue("leftIconName");
                            miBean.name = menuItem.attributeValue("title");
                            miBean.textColor = menuItem.attributeValue("textColor");
                            items.add(miBean);
                        }
                    }
                }
            }

            if (input != null) {
                input.close();
            }

        } catch (Exception e1) {
            e1.printStackTrace();
        }
        return items;
    }

    /**
     * 获取IC应用

     * 空间的+号中的内容
     */
    public ArrayList<MoreMenuItemBean> getWCMoreOperateItmeBean(Context context) {
        // Same mapping as getWCMainMenuOperateItmeBean, but from the more-menu child of
        // workcircle; the list is never null.
        ArrayList<MoreMenuItemBean> items = new ArrayList<>();
        SAXReader saxReader = new SAXReader();
        InputStream input = null;
        try {
            boolean isEncript = AppManagerUtil.isICInitFileEncript(context);
            File file = new File(context.getFilesDir(), "init-android.xml");
            if (file.exists()) {
                input = new FileInputStream(file);
            } else {
                AssetManager am = context.getResources().getAssets();
                input = am.open("init-android.xml");
            }
            if (isEncript) {
                input = JQEncrypt.deccriptInputStream(input);
            }
            Document doc2 = saxReader.read(input);
            Element rootElement2 = doc2.getRootElement();
            Element wcElement = rootElement2.element("workcircle");
            if (wcElement != null) {
                Element mainMenusElement = wcElement.element("more-menu");
                if (mainMenusElement != null) {
                    List<Element> menuItems = mainMenusElement.elements("item");
                    if (menuItems != null) {
                        for (Element menuItem : menuItems) {
                            MoreMenuItemBean miBean = new MoreMenuItemBean();
                            miBean.id = menuItem.attributeValue("id");
                            miBean.iconIdName = menuItem.attributeValue("leftIconName");
                            miBean.name = menuItem.attributeValue("title");
                            miBean.textColor = menuItem.attributeValue("textColor");
                            items.add(miBean);
                        }
                    }
                }
            }

            if (input != null) {
                input.close();
            }

        } catch (Exception e1) {
            e1.printStackTrace();
        }
        return items;
    }

    /**
     * 解析出应用市场（包括）内的更多选项的菜单项
     */
    public List<MoreMenuItemBean> parseAppstoreMoreMenuXml(Context context) {
        // Path: root, appstore, appstore-menu-item, item. As with the other more-menu readers,
        // null comes back only on a failure before the list is made.
        SAXReader saxReader = new SAXReader();
        boolean isEncript = AppManagerUtil.isICInitFileEncript(context);
        InputStream input = null;
        List<MoreMenuItemBean> items = null;
        try {
            File file = new File(context.getFilesDir(), "init-android.xml");
            if (file.exists()) {
                input = new FileInputStream(file);
            } else {
                AssetManager am = context.getResources().getAssets();
                input = am.open("init-android.xml");
            }
            if (isEncript) {
                input = JQEncrypt.deccriptInputStream(input);
            }
            Document doc2 = saxReader.read(input);
            Element rootElement2 = doc2.getRootElement();
            items = new ArrayList<MoreMenuItemBean>();
            Element appstoreElement = rootElement2.element("appstore");
            if (appstoreElement != null) {
                Element appstoreMoreItem = appstoreElement.element("appstore-menu-item");
                if (appstoreMoreItem != null) {
                    List<Element> students = appstoreMoreItem.elements("item");
                    for (Element studentElement : students) {
                        MoreMenuItemBean chatItem = new MoreMenuItemBean();
                        chatItem.name = studentElement.attributeValue("title");
                        chatItem.id = studentElement.attributeValue("id");
                        chatItem.iconIdName = studentElement.attributeValue("norIcon");
                        chatItem.textColor = studentElement.attributeValue("textColor");
                        items.add(chatItem);
                    }
                }
            }
            if (input != null) {
                input.close();
            }

        } catch (Exception e1) {
            e1.printStackTrace();
        }
        return items;
    }

    /**
     * 获取IC应用浏览器

     * 更多的+号中的内容
     */
    public ArrayList<MoreMenuItemBean> getMoreMenuOperateItmeBean(Context context) {
        // Path: root, browser, browser-menu, item, with leftIconName as the icon name; this list
        // is separate from the browser settings parseXml caches.
        ArrayList<MoreMenuItemBean> items = new ArrayList<>();
        SAXReader saxReader = new SAXReader();
        InputStream input = null;
        try {
            boolean isEncript = AppManagerUtil.isICInitFileEncript(context);
            File file = new File(context.getFilesDir(), "init-android.xml");
            if (file.exists()) {
                input = new FileInputStream(file);
            } else {
                AssetManager am = context.getResources().getAssets();
                input = am.open("init-android.xml");
            }
            if (isEncript) {
                input = JQEncrypt.deccriptInputStream(input);
            }
            Document doc2 = saxReader.read(input);
            Element rootElement2 = doc2.getRootElement();
            Element browserElement = rootElement2.element("browser");
            if (browserElement != null) {
                Element mainMenusElement = browserElement.element("browser-menu");
                if (mainMenusElement != null) {
                    List<Element> menuItems = mainMenusElement.elements("item");
                    if (menuItems != null) {
                        for (Element menuItem : menuItems) {
                            MoreMenuItemBean miBean = new MoreMenuItemBean();
                            miBean.id = menuItem.attributeValue("id");
                            miBean.iconIdName = menuItem.attributeValue("leftIconName");
                            miBean.name = menuItem.attributeValue("title");
                            miBean.textColor = menuItem.attributeValue("textColor");
                            items.add(miBean);
                        }
                    }
                }
            }

            if (input != null) {
                input.close();
            }

        } catch (Exception e1) {
            e1.printStackTrace();
        }
        return items;
    }

    /**
     * Returns true only when the bundled forceConfig.xml has clear-data text exactly "true" and
     * either no stored forceConfig.xml exists yet or AppManagerUtil.needUpdate accepts the bundled
     * version over the stored one. Without a forceConfig.xml asset it returns false at once.
     */
    public boolean checkForceConfigXml(Context context) {
        boolean exist = false;
        try {
            String[] files = context.getApplicationContext()
                    .getAssets().list("");
            for (String fileName : files) {
                if (!TextUtils.isEmpty(fileName) && fileName.endsWith("forceConfig.xml")) {
                    exist = true;
                    break;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (!exist) {
            return false;
        }
        // In the update case the stored file is deleted below; this method writes no replacement,
        // so until a stored file exists again every call takes the first-launch branch.
        File file = new File(context.getFilesDir(), "forceConfig.xml");
        boolean send = false;
        boolean config = false;
        try {
            InputStream input = context.getResources().getAssets().open("forceConfig.xml");
            if (input != null) {
                if (file.exists()) {
                    // The stored copy is read with skipDecrypt true and the asset is parsed
                    // directly, so forceConfig.xml is treated as plain XML in both places.
                    String version = getAssetsInitXmlVersion(context, file, true);
                    if (!TextUtils.isEmpty(version)) {
                        SAXReader reader = new SAXReader();
                        Document doc2 = reader.read(input);
                        Element rootElement2 = doc2.getRootElement();
                        // clear-data is read before the version test, so send can be true while
                        // config stays false when needUpdate declines, which gives false overall.
                        send = TextUtils.equals("true", rootElement2.elementText("clear-data"));
                        try {
                            String version3 = rootElement2.attributeValue("version");//版本号
                            if (AppManagerUtil.needUpdate(version, version3)) {
                                file.delete();
                                config = true;
                            }//强制更新
                        } catch (Exception e) {

                        }
                    }
                } else {//不存在，首次启动执行
                    // A missing stored file counts as a first launch and sets config before
                    // parsing, so the result then depends only on clear-data.
                    config = true;
                    try {
                        SAXReader reader = new SAXReader();
                        Document doc2 = reader.read(input);
                        Element rootElement2 = doc2.getRootElement();
                        send = TextUtils.equals("true", rootElement2.elementText("clear-data"));
                    } catch (Exception e) {
                    }
                }
            }
        } catch (Exception e) {

        }
        // Both flags must hold: stored version present, needUpdate true and clear-data "true" give
        // true; clear-data "false" gives false whatever the versions; a stored file with an empty
        // version sets neither flag and gives false.
        if (send && config) {
            return true;
        }
        return false;
    }

    /**
     * 获取邮件菜单
     *
     * @param context
     * @return
     */
    public List<MenuItemNav> getEmailMenus(Context context) {
        // Reads the first item child of icmail as a container, caches its bg attribute, then turns
        // that container's own item children into menu entries; later sibling item elements under
        // icmail are not read.
        List<MenuItemNav> contentList = new ArrayList<>();
        SAXReader saxReader = new SAXReader();
        InputStream input = null;
        try {
            boolean isEncript = AppManagerUtil.isICInitFileEncript(context);
            File file = new File(context.getFilesDir(), "init-android.xml");
            if (file.exists()) {
                input = new FileInputStream(file);
            } else {
                AssetManager am = context.getResources().getAssets();
                input = am.open("init-android.xml");
            }
            if (isEncript) {
                input = JQEncrypt.deccriptInputStream(input);
            }
            Document doc2 = saxReader.read(input);
            Element rootElement2 = doc2.getRootElement();
            Element emailElement = rootElement2.element("icmail");
            if (emailElement != null) {
                Element contactNav = emailElement.element("item");
                if (contactNav != null) {
                    CacheUtil.getInstance().saveAppDataUnClear("ic_email_main_module_bg_color",
                            contactNav.attributeValue("bg"));
                    List<Element> cItems = contactNav.elements("item");
                    for (Element itemNav : cItems) {
                        MenuItemNav mmd = new MenuItemNav();
                        mmd.title = itemNav.attributeValue("title");
                        mmd.icon = itemNav.attributeValue("icon");
                        mmd.id = itemNav.attributeValue("id");
                        mmd.textNorColor = itemNav.attributeValue("textNorColor");
                        mmd.textSelColor = itemNav.attributeValue("textSelColor");
                        mmd.norIcon = itemNav.attributeValue("norIcon");
                        mmd.preIcon = itemNav.attributeValue("selIcon");
                        contentList.add(mmd);
                    }
                }
            }

            if (input != null) {
                input.close();
            }

        } catch (Exception e1) {
            e1.printStackTrace();
        }
        return contentList;
    }

    /**
     * 获取群聊菜单
     *
     * @param context
     * @return
     */
    public List<MenuItemNav> getChatRoomMenus(Context context) {
        // Path: root, chat, chatroom-choice-navigation, c-item; this is a different list from the
        // chatroom-item entries read by parseChatRoomXml.
        List<MenuItemNav> contentList = new ArrayList<>();
        SAXReader saxReader = new SAXReader();
        InputStream input = null;
        try {
            boolean isEncript = AppManagerUtil.isICInitFileEncript(context);
            File file = new File(context.getFilesDir(), "init-android.xml");
            if (file.exists()) {
                input = new FileInputStream(file);
            } else {
                AssetManager am = context.getResources().getAssets();
                input = am.open("init-android.xml");
            }
            if (isEncript) {
                input = JQEncrypt.deccriptInputStream(input);
            }
            Document doc2 = saxReader.read(input);
            Element rootElement2 = doc2.getRootElement();
            Element chatElement = rootElement2.element("chat");
            if (chatElement != null) {
                Element contactNav = chatElement.element("chatroom-choice-navigation");
                if (contactNav != null) {
                    List<Element> cItems = contactNav.elements("c-item");
                    for (Element itemNav : cItems) {
                        MenuItemNav mmd = new MenuItemNav();
                        mmd.title = itemNav.attributeValue("title");
                        mmd.icon = itemNav.attributeValue("icon");
                        mmd.id = itemNav.attributeValue("id");
                        mmd.textNorColor = itemNav.attributeValue("textNorColor");
                        mmd.textSelColor = itemNav.attributeValue("textSelColor");
                        mmd.norIcon = itemNav.attributeValue("norIcon");
                        mmd.preIcon = itemNav.attributeValue("selIcon");
                        contentList.add(mmd);
                    }
                }
            }

            if (input != null) {
                input.close();
            }

        } catch (Exception e1) {
            e1.printStackTrace();
        }
        return contentList;
    }

    /**
     * 解析Mine信息的菜单操作项
     *
     * @param context
     */
    public void parseMineInfoXml(Context context) {
        // Reloads only the mine and system-settings parts of InitConfig, plus the about label in
        // the cache, without the rest of parseXml, using the same EMM choice through modeElement.
        SAXReader saxReader = new SAXReader();
        boolean isEncript = AppManagerUtil.isICInitFileEncript(context);
        InputStream input = null;
        try {
            File file = new File(context.getFilesDir(), "init-android.xml");
            if (file.exists()) {
                input = new FileInputStream(file);
            } else {
                input = context.getResources().getAssets().open("init-android.xml");
            }
            if (isEncript) {
                input = JQEncrypt.deccriptInputStream(input);
            }
            Document doc2 = saxReader.read(input);
            Element rootElement2 = doc2.getRootElement();
            Element mineElement = modeElement(context, rootElement2, "mine");
            if (mineElement != null) {
                CacheUtil.getInstance().saveAppData(
                        "ic-aboutlabelname",
                        mineElement.attributeValue("aboutlabelname"));


                // Groups and menus keep document order, and mineList is replaced whenever the
                // chosen mine element exists, even with no menu-group children.
                List<Element> menuGroups = mineElement.elements("menu-group");
                if (menuGroups != null) {
                    List<MineMenuGroup> minMenuGroups = new ArrayList<>();
                    for (Element menuGroupEle : menuGroups) {
                        MineMenuGroup menuGroup = new MineMenuGroup();

                        menuGroup.name = menuGroupEle.attributeValue("name");

                        List<Element> menuElements = menuGroupEle.elements("menu");

                        if (menuElements != null) {
                            List<MenuItem> menuItems = new ArrayList<>();
                            for (Element menuEle : menuElements) {
                                MenuItem menuItem = new MenuItem();

                                menuItem.title = menuEle.attributeValue("title");
                                menuItem.icon = menuEle.attributeValue("icon");
                                menuItem.id = menuEle.attributeValue("id");
                                menuItem.optionalType = menuEle.attributeValue("optional-type");
                                menuItem.optionalPara = menuEle.attributeValue("optional-para");
                                menuItem.appCode = menuEle.attributeValue("appCode");
                                menuItems.add(menuItem);

                            }
                            menuGroup.menuItems = menuItems;
                        }
                        minMenuGroups.add(menuGroup);
                    }
                    InitConfig.getInstance().mineList = minMenuGroups;
                }

                List<Element> footerButtonListEle = mineElement.elements("footer-button");
                if (footerButtonListEle != null) {
                    List<FooterButton> footerButtonList = new ArrayList<>();
                    for (Element footerButtonEle : footerButtonListEle) {
                        FooterButton footerButton = new FooterButton();
                        footerButton.id = footerButtonEle.attributeValue("id");
                        footerButton.title = footerButtonEle.attributeValue("title");
                        footerButtonList.add(footerButton);
                    }
                    InitConfig.getInstance().footerButtonList = footerButtonList;
                }
            }

            // Same as the system-settings part of parseXml: systemSettingList is replaced only
            // when emm-system-settings or system-settings exists, and its menu items carry no
            // appCode.
            Element systemSettingElement = modeElement(context, rootElement2, "system-settings");
            if (systemSettingElement != null) {
                List<Element> menuGroups = systemSettingElement.elements("menu-group");
                if (menuGroups != null) {
                    List<MineMenuGroup> minMenuGroups = new ArrayList<>();
                    for (Element menuGroupEle : menuGroups) {
                        MineMenuGroup menuGroup = new MineMenuGroup();

                        menuGroup.name = menuGroupEle.attributeValue("name");

                        List<Element> menuElements = menuGroupEle.elements("menu");

                        if (menuElements != null) {
                            List<MenuItem> menuItems = new ArrayList<>();
                            for (Element menuEle : menuElements) {
                                MenuItem menuItem = new MenuItem();

                                menuItem.title = menuEle.attributeValue("title");
                                menuItem.icon = menuEle.attributeValue("icon");
                                menuItem.id = menuEle.attributeValue("id");
                                menuItem.optionalType = menuEle.attributeValue("optional-type");
                                menuItem.optionalPara = menuEle.attributeValue("optional-para");
                                menuItems.add(menuItem);

                            }
                            menuGroup.menuItems = menuItems;
                        }
                        minMenuGroups.add(menuGroup);
                    }
                    InitConfig.getInstance().systemSettingList = minMenuGroups;
                }
            }
            if (input != null) {
                input.close();
            }
        } catch (Exception e2) {
            e2.printStackTrace();
        }
    }
}
