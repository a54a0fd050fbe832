// Stand-in for Cordova 3's configuration (org.apache.cordova.Config): reads the plugins the app
// registers in res/xml/config.xml, each <feature name="Service"> with
// <param name="android-package" value="the.plugin.Class"/>.
package org.apache.cordova;

import android.app.Activity;
import android.content.res.XmlResourceParser;
import android.util.Log;

import org.xmlpull.v1.XmlPullParser;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

public class Config {

    private static final String TAG = "Config";

    private static final Map<String, String> sPluginClasses = new HashMap<String, String>();
    private static boolean sLoaded;

    private Config() {
    }

    public static synchronized void init(Activity activity) {
        if (sLoaded) {
            return;
        }
        sLoaded = true;
        int id = activity.getResources().getIdentifier("config", "xml", activity.getPackageName());
        if (id == 0) {
            Log.w(TAG, "res/xml/config.xml is missing: no plugins are registered");
            return;
        }
        XmlResourceParser xml = activity.getResources().getXml(id);
        try {
            String service = null;
            for (int event = xml.getEventType(); event != XmlPullParser.END_DOCUMENT; event = xml.next()) {
                if (event == XmlPullParser.START_TAG) {
                    if ("feature".equals(xml.getName())) {
                        service = xml.getAttributeValue(null, "name");
                    } else if (service != null && "param".equals(xml.getName())
                            && "android-package".equals(xml.getAttributeValue(null, "name"))) {
                        sPluginClasses.put(service, xml.getAttributeValue(null, "value"));
                    }
                } else if (event == XmlPullParser.END_TAG && "feature".equals(xml.getName())) {
                    service = null;
                }
            }
        } catch (Exception e) {
            Log.e(TAG, "Cannot read res/xml/config.xml", e);
        } finally {
            xml.close();
        }
    }

    /** Service name to plugin class name, as registered. */
    static synchronized Map<String, String> getPluginClasses() {
        return Collections.unmodifiableMap(new HashMap<String, String>(sPluginClasses));
    }
}
