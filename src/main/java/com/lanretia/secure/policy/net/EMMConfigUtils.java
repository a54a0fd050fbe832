/*
 * Reads and writes key-value settings in three stores: a read-only serverConfig.properties asset,
 * a file of the same name in the app's private files directory, and the "wifi" SharedPreferences.
 * The asset readers load the file afresh on every call and fall back to "" or an empty map.
 * saveConfig2Data merges new entries into the private file by loading it before rewriting it, and
 * getConfigFromData returns all of its entries. The SharedPreferences methods store and read
 * single Wi-Fi values or batches, returning "" for any key never saved.
 */
package com.lanretia.secure.policy.net;

import android.content.Context;
import android.content.SharedPreferences;

import com.lanretia.sandbox.util.StringUtil;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;
import java.util.Set;

/**
 * 读取配置文件的操作类
 * 用户存储应用选择的wifi
 */

public class EMMConfigUtils {

    /**
     * Serves as both the asset name and the private file name; writing the private copy never
     * changes the asset.
     */
    private static final String assetsConfigPath = "serverConfig.properties";
    public static final String PREFERENCES_NAME = "wifi";
    public static final String USER_NAME = "userName";
    public static final String WIFI_PASSWORD = "wifiPassword";
    public static final String WIFI_SECURE_TYPE = "wifiSecureType";
    public static final String WIFI_USERNAME = "wifiUserName";

    public static final String WIFI_SSID = "wifiSSID";

    //获取源路径文件
    private static Properties getPropertiesFromAssets(Context context) {
        // Stays null if opening or loading fails; callers treat null as no data.
        Properties properties = null;
        InputStream in = null;
        try {
            in = context.getAssets().open(assetsConfigPath);
            properties = new Properties();
            properties.load(in);
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (in != null) {
                try {
                    in.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return properties;
    }

    /**
     * 获取assets 文件夹下 properties文件的对应的key值
     *
     * @param context
     * @param key     the key of property
     * @return value
     */
    public static String getConfigItemFormAssets(Context context, String key) {
        Properties properties = getPropertiesFromAssets(context);
        // Blank and missing keys both give "", so a caller can't tell a missing key from one set
        // to an empty value.
        if (properties != null && !StringUtil.isBlank(key) && properties.containsKey(key)) {
            return properties.getProperty(key);
        }
        return "";
    }

    /**
     * 获取assets 文件夹下 properties文件的对应的key值
     *
     * @param context
     * @param keys    the key of property
     * @return map (key ,value)
     */
    public static Map<String, String> getConfigItemsFormAssets(Context context, String[] keys) {
        Properties properties = getPropertiesFromAssets(context);
        Map<String, String> map = new HashMap<>();
        // Keys absent from the file are left out of the map rather than mapped to ""; an empty
        // keys array returns an empty map.
        if (properties != null && keys.length != 0) {
            for (String key : keys) {
                if (properties.containsKey(key))
                    map.put(key, properties.getProperty(key));
            }
        }
        return map;
    }

    /**
     * 更新配置数据
     *
     * @param context
     * @param map
     */
    public static void saveConfig2Data(Context context, Map<String, String> map) {
        if (map == null || map.size() == 0) {
            return;
        }
        OutputStream out = null;
        // Loaded before openFileOutput, which truncates the file in MODE_PRIVATE; in the other
        // order the read would see an empty file and only the new entries would survive. Example:
        // file holds a=1, map holds b=2 and a=5, result holds a=5 and b=2.
        Properties properties = getProperties(context);
        try {
            out = context.openFileOutput(assetsConfigPath, Context.MODE_PRIVATE);
            for (String key : map.keySet()) {
                properties.setProperty(key, map.get(key));
            }
            properties.store(out, new StringBuilder("Update config ").toString());
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (out != null) {
                try {
                    out.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }


    /**
     * 从应用私有目录读取配置文件，不存在时先创建
     *
     * @param context
     * @return
     */
    private static Properties getProperties(Context context) {
        // Creates an empty file on first use so openFileInput below doesn't throw
        // FileNotFoundException, letting callers get an empty Properties rather than null.
        File file = new File(context.getFilesDir().getAbsolutePath(), assetsConfigPath);
        Properties properties = null;
        InputStream in = null;

        if (!file.exists()) {
            try {
                file.createNewFile();
                file.canRead();
                file.canWrite();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        try {
            in = context.openFileInput(assetsConfigPath);
            properties = new Properties();
            properties.load(in);
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (in != null) {
                try {
                    in.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return properties;
    }

    /**
     * 获取 配置文件config的所有内容
     *
     * @param context
     * @return Map< String,String> [key,value]
     */
    public static Map<String, String> getConfigFromData(Context context) {
        Properties properties = getProperties(context);
        Map<String, String> map = new HashMap<String, String>();
        if (properties == null)
            return map;

        // Copies every key with its value; on first use the file is empty and so is the returned
        // map.
        Enumeration<?> propertyValue = properties.propertyNames();
        while (propertyValue.hasMoreElements()) {
            String key = (String) propertyValue.nextElement();
            map.put(key, properties.getProperty(key));
        }
        return map;
    }


    //把应用选择的Wi-Fi 存储到刚才操作的文件中去
    public static void saveConfig2SharePreference(Context context, String key, String value) {
        SharedPreferences.Editor sharedPreferences = context.getSharedPreferences
                (PREFERENCES_NAME, Context.MODE_PRIVATE).edit();
        sharedPreferences.putString(key, value);
        // commit writes synchronously on the calling thread; ConnectWifiTask calls the map version
        // from its background step.
        sharedPreferences.commit();
    }

    //把应用选择的Wi-Fi 存储到刚才操作的文件中去
    public static void saveConfig2SharePreference(Context context, Map<String, String> config) {
        SharedPreferences.Editor sharedPreferences = context.getSharedPreferences
                (PREFERENCES_NAME, Context.MODE_PRIVATE).edit();
        // All entries go into one editor and one commit, so a batch is written together.
        for (Map.Entry<String, String> entry : config.entrySet()) {
            sharedPreferences.putString(entry.getKey(), entry.getValue());
        }
        sharedPreferences.commit();
    }

    /**
     * 获得应用保存的Wi-Fi设置
     *
     * @param context
     * @param key
     * @return
     */
    public static String getConfigFromSharePreference(Context context, String key) {
        SharedPreferences sharedPreferences = context.getSharedPreferences
                (PREFERENCES_NAME, Context.MODE_PRIVATE);
        return sharedPreferences.getString(key, "");
    }

    /**
     * 获得应用保存的Wi-Fi设置
     *
     * @param context
     * @return
     */
    public static Map<String, String> getConfigFromSharePreference(Context context, Set<String> keySet) {
        SharedPreferences sharedPreferences = context.getSharedPreferences
                (PREFERENCES_NAME, Context.MODE_PRIVATE);
        Map<String, String> map = new HashMap<>();
        for (String key : keySet) {
            // Keys never saved map to "" rather than being left out, unlike
            // getConfigItemsFormAssets.
            map.put(key, sharedPreferences.getString(key, ""));
        }
        return map;
    }

}
