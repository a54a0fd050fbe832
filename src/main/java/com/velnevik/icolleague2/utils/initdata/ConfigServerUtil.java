/*
 * Loads server connection settings from an XML stream into the shared ServerConfig singleton. Both
 * init overloads decide whether the stream is encrypted from the boolean manifest meta-data
 * IC_INIT_ENCRIPT, then pass the stream to buildConfig. The overload that takes only a Context
 * first picks server.xml from the app's files directory and falls back to the bundled asset of the
 * same name. buildConfig empties three InitConfig lists, decrypts if asked, copies each recognised
 * element's text into a ServerConfig field, and closes the stream.
 */
package com.velnevik.icolleague2.utils.initdata;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.util.Log;
import android.util.Xml;

import com.velnevik.icolleague2.utils.JQEncrypt;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * 服务器配置
 */
public class ConfigServerUtil {
    /**
     * Created lazily by getInst; every caller then shares this one instance.
     */
    private static ConfigServerUtil configServerUtil;

    /**
     * Private, so instances can come only from getInst.
     */
    private ConfigServerUtil() {

    }

    public static ConfigServerUtil getInst() {
        if (configServerUtil == null) {
            configServerUtil = new ConfigServerUtil();
        }
        return configServerUtil;
    }

    public void init(Context context, InputStream inputStream) {
        boolean isEncrypt = false;
        try {
            // metaData is null when the manifest declares no meta-data, and the exception that
            // follows is caught below, so any failure here leaves isEncrypt false and the stream
            // is parsed as plain XML.
            isEncrypt = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA).metaData.getBoolean("IC_INIT_ENCRIPT");
        } catch (Exception e) {
            e.printStackTrace();
        }
        // buildConfig ends by closing the stream it reads, so callers should not reuse inputStream
        // afterwards.
        buildConfig(inputStream, isEncrypt);
    }

    public void init(Context ctx) {
        try {
            InputStream inputStream = null;
            //从files目录下读取
            File serverFile = new File(ctx.getFilesDir(), "server.xml");
            if (serverFile.exists()) {
                inputStream = new FileInputStream(serverFile);
            } else {
                // If the asset is missing, open throws IOException and the outer catch logs it;
                // nothing is parsed and InitConfig is not cleared.
                inputStream = ctx.getResources().getAssets().open("server.xml");
            }

            // 是否加密由 manifest 中的 meta-data "IC_INIT_ENCRIPT" 决定
            boolean isEncrypt = false;
            try {
                ApplicationInfo applicationInfo = ctx.getPackageManager().getApplicationInfo(ctx.getPackageName(), PackageManager.GET_META_DATA);
                // A missing meta-data bundle makes metaData null; the catch turns that into
                // isEncrypt false, the same result as in the other init.
                isEncrypt = applicationInfo.metaData.getBoolean("IC_INIT_ENCRIPT");
            } catch (Exception e) {
                e.printStackTrace();
            }

            buildConfig(inputStream, isEncrypt);
        } catch(IOException e) {
            Log.e("icolleague2.TAG", "找不到assets/目录下的config.xml或者fileendings.xml配置文件", e);
            e.printStackTrace();
        }
    }

    /**
     * Parses is as UTF-8 XML and copies the text of recognised elements into ServerConfig. Element
     * names are lowercased before comparison, so HTTP-PORT matches as well as http-port. Nesting
     * is ignored, so a recognised element is taken wherever it sits, and when an element repeats,
     * the last one wins.
     */
    public void buildConfig(InputStream is, boolean isEncrypt) {
        // A null stream returns before InitConfig is cleared, so all state stays unchanged.
        if (is == null) {
            return;
        }
        // Only three InitConfig lists are emptied. ServerConfig fields are never reset, so an
        // element missing from this input keeps the value from any earlier load.
        InitConfig.getInstance().clear();
        XmlPullParser xmlPullParser = Xml.newPullParser();

        try {
            // The decrypting stream replaces is, so the parser and the finally block both work on
            // it.
            if (isEncrypt) {
                is = JQEncrypt.deccriptInputStream(is);
            }
            xmlPullParser.setInput(is, "UTF-8");
            int tag = -1;
            // The event type is read at the top and the parser advances with next() at the bottom,
            // so the first event is examined before any call to next().
            while(((tag = xmlPullParser.getEventType()) != XmlPullParser.END_DOCUMENT)){
                switch (tag) {
                    case XmlPullParser.START_TAG:
                        //获取网络类型 外网公网 ，内网内网
                        if(xmlPullParser.getName().toLowerCase().equals(ServerTagConstants.NET_TYPE)) {
                            // nextText moves the parser to this element's END_TAG, so the
                            // remaining name checks see the same name and do not match; the next()
                            // at the bottom then steps past it.
                            ServerConfig.getInstance().netType = xmlPullParser.nextText();
                        }
                        //程序服务端口
                        if (xmlPullParser.getName().toLowerCase().equals(ServerTagConstants.HTTP_PORT)) {
                            ServerConfig.getInstance().httpPort = xmlPullParser.nextText();
                        }
                        //图片服务器端口
                        if (xmlPullParser.getName().toLowerCase().equals(ServerTagConstants.IMAGE_PORT)) {
                            ServerConfig.getInstance().imagePort = xmlPullParser.nextText();
                        }
                        //im服务器地址
                        if (xmlPullParser.getName().toLowerCase().equals(ServerTagConstants.IM_SERVER)) {
                            ServerConfig.getInstance().imServer = xmlPullParser.nextText();
                        }
                        //im服务器端口
                        if (xmlPullParser.getName().toLowerCase().equals(ServerTagConstants.IM_PORT)) {
                            ServerConfig.getInstance().imPort = xmlPullParser.nextText();
                        }
                        if (xmlPullParser.getName().toLowerCase().equals(ServerTagConstants.EMM_SERVER)) {
                            ServerConfig.getInstance().emmServer = xmlPullParser.nextText();
                        }
                        if (xmlPullParser.getName().toLowerCase().equals(ServerTagConstants.EMM_API_PORT)) {
                            ServerConfig.getInstance().emmApiPort = xmlPullParser.nextText();
                        }
                        if (xmlPullParser.getName().toLowerCase().equals(ServerTagConstants.EMM_MDM_PORT)) {
                            ServerConfig.getInstance().emmMDMPort = xmlPullParser.nextText();
                        }
                        if (xmlPullParser.getName().toLowerCase().equals(ServerTagConstants.EMM_TUNNEL_HOST)) {
                            ServerConfig.getInstance().emmTunnelHost = xmlPullParser.nextText();
                        }
                        if (xmlPullParser.getName().toLowerCase().equals(ServerTagConstants.EMM_TUNNEL_PORT)) {
                            ServerConfig.getInstance().emmTunnelPort = xmlPullParser.nextText();
                        }
                        if (xmlPullParser.getName().toLowerCase().equals(ServerTagConstants.XMAS_NET_TYPE)) {
                            ServerConfig.getInstance().xmasNetType = xmlPullParser.nextText();
                        }
                        if (xmlPullParser.getName().toLowerCase().equals(ServerTagConstants.XMAS_HOST)) {
                            ServerConfig.getInstance().xmasHost = xmlPullParser.nextText();
                        }
                        if (xmlPullParser.getName().toLowerCase().equals(ServerTagConstants.XMAS_PORT)) {
                            ServerConfig.getInstance().xmasPort = xmlPullParser.nextText();
                        }
                        if (xmlPullParser.getName().toLowerCase().equals(ServerTagConstants.XMAS_ENCRYPTDATA)) {
                            ServerConfig.getInstance().encryptdata = xmlPullParser.nextText();
                        }
                        if (xmlPullParser.getName().toLowerCase().equals(ServerTagConstants.XMAS_KEYCODE)) {
                            ServerConfig.getInstance().xmasKey = xmlPullParser.nextText();
                        }
                        break;
                    case XmlPullParser.END_TAG:
                        break;
                }
                tag = xmlPullParser.next();
            }
        } catch (XmlPullParserException e) {
            // A malformed document or a read error stops parsing, but fields assigned before the
            // failure keep their new values.
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            // Closes whichever stream is now holds, which is the decrypting one when isEncrypt was
            // true.
            if (is != null) {
                try {
                    is.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }
}
