/*
 * Gathers device facts for the SDK: a phone or pad classification from the screen-size bucket, a
 * device identifier, MAC and Bluetooth addresses, and plain Build fields. getDeviceType delegates
 * to JQPhoneType.isPad. getRealDeviceID uses that result to choose between the Build SERIAL field
 * and the telephony device ID. When that yields nothing usable, it builds a string from Build
 * field lengths, ANDROID_ID, the Wi-Fi MAC from getWifiMacAddress and the Bluetooth address. No
 * state is kept, so each call reads the system again.
 */
package com.velnevik.sdktools.util;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothManager;
import android.content.Context;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.Log;

import com.velnevik.sdktools.log.JQLogUtil;

import java.lang.reflect.Field;
import java.net.NetworkInterface;
import java.util.Collections;
import java.util.List;

/**
 * 设备信息工具类
 */
public class JQDeviceInfoUtil {

    /**
     * 获取设备类型
     */
    public static DeviceType getDeviceType(Context context) {
        // A null context yields DeviceTypeNone rather than a phone or pad guess, so callers must
        // handle this third value.
        if (null == context) {
            return DeviceType.DeviceTypeNone;
        }
        // Phone is the default, and only a pad result from JQPhoneType changes it.
        DeviceType deviceType = DeviceType.DeviceTypePhone;
        String phoneType = JQPhoneType.getType(context);
        if (JQPhoneType.ANDROID_PAD.equals(phoneType)) {
            deviceType = DeviceType.DeviceTypePad;
        }
        String log = "device type:" + deviceType;
        JQLogUtil.log(1, JQDeviceInfoUtil.class.getName(), log);
        return deviceType;
    }

    /** < 移动设备类型定义 */
    public static final class JQPhoneType {
        /** < android phone */
        public static final String ANDROID_PHONE = "android_phone";

        /** < android pad */
        public static final String ANDROID_PAD = "android_pad";

        /** < iphone */
        public static final String IOS_PHONE = "ios_phone";

        /** < ipad */
        public static final String IOS_PAD = "ios_pad";

        /**
         * 获取设备类型
         *
         * @param context 环境上下文
         */
        public static String getType(Context context) {
            String type;
            if (isPad(context)) {
                type = ANDROID_PAD;
            } else {
                type = ANDROID_PHONE;
            }
            return type;
        }

        /**
         * 判断设备是否是pad
         *
         * @param context 环境上下文
         */
        public static boolean isPad(Context context) {
            boolean isPad = false;
            // Unlike getDeviceType, there is no null check here, so the context must be non-null.
            Configuration configuration = context.getResources().getConfiguration();
            // The size bits of screenLayout are masked out and compared as numbers, so the LARGE
            // and XLARGE buckets count as a pad, while SMALL, NORMAL and UNDEFINED do not.
            if ((configuration.screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) >= Configuration.SCREENLAYOUT_SIZE_LARGE) {
                isPad = true;
            }
            return isPad;
        }
    }

    /** 获取设备唯一标识 **/
    protected static String getRealDeviceID(Context context) {
        if (null == context) {
            return "";
        }
        String imei = "";
        if (DeviceType.DeviceTypePad == JQDeviceInfoUtil.getDeviceType(context)) {
            try {// 兼容平板
                Class<?> build = Build.class;
                // SERIAL is looked up by name through reflection. Any failure is caught and leaves
                // imei empty, which sends control to the fallback below.
                Field field = build.getField("SERIAL");
                Object obj = field.get(null);
                imei = (String) obj;
            } catch (Exception e) {
                JQLogUtil.log(3, JQDeviceInfoUtil.class.getName(), "getDeviceID", e);
                imei = "";
            }
        } else {// 兼容手机
            TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);

            PackageManager pkgManager = context.getPackageManager();
            // Zero is PackageManager.PERMISSION_GRANTED. Without READ_PHONE_STATE, imei stays
            // empty and the fallback is used.
            boolean sdPermission = pkgManager.checkPermission(android.Manifest.permission.READ_PHONE_STATE, context.getPackageName()) == 0;
            if (sdPermission) {
                try {
                    // getDeviceId can still throw SecurityException even after the check passes,
                    // so that case is caught as well.
                    imei = telephonyManager.getDeviceId();
                } catch (SecurityException e) {
                    JQLogUtil.log(3, JQDeviceInfoUtil.class.getName(), "getDeviceID", e);
                    imei = "";
                }
            }
        }

        // Pads without a readable serial and phones lacking the permission both arrive here with a
        // blank id.
        if (JQStringUtil.isBlank(imei) || imei.startsWith("000000")) {// 虚拟机终端 或 imei 无效
            // 基于硬件信息生成伪标识："35" 加 13 位数字
            String m_szDevIDShort = "35" + (Build.BOARD.length() % 10) + (Build.BRAND.length() % 10) +

            (Build.CPU_ABI.length() % 10) + (Build.DEVICE.length() % 10) + (Build.DISPLAY.length() % 10) +

            (Build.HOST.length() % 10) + (Build.ID.length() % 10) + (Build.MANUFACTURER.length() % 10) +

            (Build.MODEL.length() % 10) + (Build.PRODUCT.length() % 10) + (Build.TAGS.length() % 10) +

            (Build.TYPE.length() % 10) + (Build.USER.length() % 10);

            String sdkVersion = Build.VERSION.SDK_INT + "";
            String androidId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
            String macAddress = getWifiMacAddress(context);
            String bluetoothAddress = "";
            // On SDK 17 and below the default adapter is read directly. Newer versions go through
            // the BluetoothManager service, with a null check on both the manager and the adapter.
            if (Integer.parseInt(sdkVersion) <= 17) {
                BluetoothAdapter m_BluetoothAdapter = BluetoothAdapter.getDefaultAdapter(); // Local Bluetooth adapter
                if (null != m_BluetoothAdapter) {
                    bluetoothAddress = m_BluetoothAdapter.getAddress();
                }
            } else {
                BluetoothManager m_BluetoothManager = (BluetoothManager) context.getSystemService(Context.BLUETOOTH_SERVICE);
                BluetoothAdapter m_BluetoothAdapter = null != m_BluetoothManager ? m_BluetoothManager.getAdapter() : null;
                if (null != m_BluetoothAdapter) {
                    bluetoothAddress = m_BluetoothAdapter.getAddress();
                }
            }
            // The parts are joined with no separators. Java string concatenation turns a null
            // ANDROID_ID, MAC or Bluetooth address into the text "null".
            imei = m_szDevIDShort + androidId + macAddress + bluetoothAddress;
        }
        Log.i("getRealDeviceID", imei);
        return imei;
    }

    protected static String getWifiMacAddress(Context context) {
        if (null == context) {
            return "";
        }
        // wifi mac地址
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            // Below Android M the MAC comes from the current Wi-Fi connection info. From M onward
            // it is read from the network interface by getMacAddr.
            WifiManager wifi = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
            WifiInfo info = wifi.getConnectionInfo();
            return info.getMacAddress();
        } else {
            return getMacAddr();
        }
    }

    protected static String getMacAddr() {
        try {
            // All interfaces are enumerated, and only the one named wlan0 (case-insensitive) is
            // used.
            List<NetworkInterface> all = Collections.list(NetworkInterface.getNetworkInterfaces());
            for (NetworkInterface nif : all) {
                if (!nif.getName().equalsIgnoreCase("wlan0")) {
                    continue;
                }
                byte[] macBytes = nif.getHardwareAddress();
                // A wlan0 interface with no hardware address returns an empty string, not the
                // fixed string returned at the end.
                if (macBytes == null) {
                    return "";
                }
                StringBuilder res1 = new StringBuilder();
                for (byte b : macBytes) {
                    // Each byte becomes two uppercase hex digits and a colon; for example, bytes
                    // 0x0A and 0xFF give "0A:FF:". The trailing colon is removed next.
                    res1.append(String.format("%02X:", b));
                }

                if (res1.length() > 0) {
                    res1.deleteCharAt(res1.length() - 1);
                }
                return res1.toString();
            }
        } catch (Exception ex) {
        }
        // Reached when no wlan0 interface exists or when enumeration throws, since the exception
        // is swallowed.
        return "02:00:00:00:00:00";
    }

    /** 获取设备名称 */
    public static String getDeviceName() {
        String deviceName;
        BluetoothAdapter bluetoothAdapter;

        // With no Bluetooth adapter the manufacturer is used. With an adapter whose name is empty,
        // the fixed text "Android" is returned.
        bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
        if (null == bluetoothAdapter) {
            deviceName = Build.MANUFACTURER;
        } else {
            deviceName = bluetoothAdapter.getName();

            if (TextUtils.isEmpty(deviceName)) {
                deviceName = "Android";
            }
        }
        return deviceName;
    }

    /** 获取设备型号 */
    public static String getDeviceModel() {
        String model;
        // An empty or null model is normalised to an empty string, so callers never receive null.
        if (!TextUtils.isEmpty(Build.MODEL)) {
            model = Build.MODEL;
        } else {
            model = "";
        }
        return model;
    }

    /** 获取品牌 */
    public static String getBrandName() {
        return Build.BRAND;
    }

    public static String getOSName() {
        return "Android";
    }

    /** 获取系统版本号 */
    public static String getOsVersion() {
        String mobileVersion;
        // A null release string becomes an empty string.
        if (null != android.os.Build.VERSION.RELEASE) {
            mobileVersion = android.os.Build.VERSION.RELEASE;
        } else {
            mobileVersion = "";
        }
        return mobileVersion;
    }
}
