/*
 * Applies a per-app restriction policy inside the virtual container by intercepting Android
 * framework calls with Xposed hooks. init stores the Application and its package name, then
 * initValue loads the restriction flags from the module's control interface; enableHook afterwards
 * installs the hooks and pushes GPS and mobile-network state. Every hook callback reads the flag
 * fields at the moment the hooked method runs, so a later initValue changes their behaviour
 * without rehooking, while updateHook re-applies only the two pushed settings. The singleton holds
 * all of this state for the process.
 */
package com.lanretia.emmvirtual.delegate;

import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothManager;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.hardware.Camera;
import android.hardware.SensorManager;
import android.media.AudioRecord;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.provider.CallLog;
import android.provider.ContactsContract;
import android.text.TextUtils;
import android.util.Log;

import com.lanretia.base.modulecontrol.IEMMAppVitrualControl;
import com.lanretia.base.util.EMMActivityManagerUtil;
import com.lanretia.base.util.EMMModuleControlManager;
import com.lanretia.base.util.VirtualAppContants;
import com.elrozo.virtual.client.ipc.VirtualLocationManager;
import com.elrozo.virtual.remote.vloc.VLocation;

import de.robv.android.xposed.XC_MethodHook;
import de.robv.android.xposed.XposedBridge;
import de.robv.android.xposed.XposedHelpers;

import static de.robv.android.xposed.XposedHelpers.findAndHookMethod;

public class EMMVirtualAppControlUtil {

    public static final String SMS_URI = "content://sms";
    public static final String SMS_URI_ALL = "content://sms/";
    public static final String SMS_URI_DRAFT = "content://sms/draft";
    public static final String SMS_URI_INBOX = "content://sms/inbox";
    public static final String SMS_URI_SEND = "content://sms/sent";
    public static final String THREAD_URI = "content://mms-sms/conversations";
    private static final String TAG = EMMVirtualAppControlUtil.class.getSimpleName();
    /**
     * One instance per process, created lazily by getInstance.
     */
    private static EMMVirtualAppControlUtil INSTANCE;
    private Application mApp;
    /**
     * Each flag is true when the matching capability is blocked; all start false, and those
     * initValue never assigns keep that default.
     */
    private boolean mDissableReadPhoneNum;
    private boolean mDissableControlWifi;
    private boolean mDissableReadContact;
    private boolean mDissableReadCallLog;
    private boolean mDissableBluetoothTransmission;
    private boolean mDissableGps;
    private boolean mDissableDelCallLog;
    private boolean mDissableDelSMS;
    private boolean mDissableBanscreen;
    private boolean mDissableRecord;
    private boolean mDissableMobieNetwork;
    private boolean mDissableNotificationMsg;
    private boolean mDissableCamera;
    private boolean mDissableModifyContact;
    private boolean mDissableSendSMS;
    private boolean mDissableSensors;
    private String mPackageName;
    private boolean mDissableMultimediaFile;
    private boolean mDissablePhoneCall;


    private EMMVirtualAppControlUtil() {
    }

    /**
     * Double-checked creation: the unlocked null test avoids the lock once the instance exists,
     * and the second test inside the block stops two threads that both saw null from each creating
     * an instance.
     */
    public static EMMVirtualAppControlUtil getInstance() {
        if (INSTANCE == null) {
            synchronized (EMMActivityManagerUtil.class) {
                if (INSTANCE == null)
                    INSTANCE = new EMMVirtualAppControlUtil();
            }
        }
        return INSTANCE;
    }

    /**
     * Must run before enableHook, since the hooks and pushed settings use mApp for class loading
     * and system services and mPackageName for per-package reads and location mode.
     */
    public void init(Application context) {

        mApp = context;
        mPackageName = context.getPackageName();
        initValue();


    }

    /**
     * Re-reads the flags and can be called again later, followed by updateHook, to pick up a
     * changed policy. If the control interface is null nothing is assigned and earlier values
     * stay.
     */
    public void initValue() {

        IEMMAppVitrualControl appVitrualControl = EMMModuleControlManager.getInstance().getAppVirtualControl();

        if (appVitrualControl != null) {
            // Boolean.parseBoolean yields true only for "true" in any letter case, so a missing
            // (null) or other value means not grouped, and likewise not disabled for each flag
            // below.
            boolean isSortByAppGroup = Boolean.parseBoolean(appVitrualControl.readPram(VirtualAppContants.KEY_OF_APP_GROUP));
            // Grouped: each key is read for this package, e.g. readPram(mPackageName,
            // KEY_APP_DISSABLE_CAMERA); otherwise the same keys are read without a package, as one
            // setting shared by all apps.
            if (isSortByAppGroup) {
                mDissableRecord = Boolean.parseBoolean(appVitrualControl.readPram(mPackageName, VirtualAppContants.KEY_APP_DISSABLE_RECORD));
                mDissableCamera = Boolean.parseBoolean(appVitrualControl.readPram(mPackageName, VirtualAppContants.KEY_APP_DISSABLE_CAMERA));

                mDissableGps = Boolean.parseBoolean(appVitrualControl.readPram(mPackageName, VirtualAppContants.KEY_APP_DISSABLE_GPS));
                mDissableSendSMS = Boolean.parseBoolean(appVitrualControl.readPram(mPackageName, VirtualAppContants.KEY_APP_DISSABLE_SEND_SMS));
                mDissableBanscreen = Boolean.parseBoolean(appVitrualControl.readPram(mPackageName, VirtualAppContants.KEY_APP_DISSABLE_BANSCREEN));
                mDissableControlWifi = Boolean.parseBoolean(appVitrualControl.readPram(mPackageName, VirtualAppContants.KEY_APP_DISSABLE_CONTROL_WIFI));

                mDissableMobieNetwork = Boolean.parseBoolean(appVitrualControl.readPram(mPackageName, VirtualAppContants.KEY_APP_DISSABLE_MOBILE_NETWORK));
                mDissableBluetoothTransmission = Boolean.parseBoolean(appVitrualControl.readPram(mPackageName, VirtualAppContants.KEY_APP_DISSABLE_BLUETOOTH_TRANSMISSION));

                mDissableReadContact = Boolean.parseBoolean(appVitrualControl.readPram(mPackageName, VirtualAppContants.KEY_APP_DISSABLE_READ_CONTACT));
                mDissableDelSMS = Boolean.parseBoolean(appVitrualControl.readPram(mPackageName, VirtualAppContants.KEY_APP_DISSABLE_DEL_SMS));
                mDissableModifyContact = Boolean.parseBoolean(appVitrualControl.readPram(mPackageName, VirtualAppContants.KEY_APP_DISSABLE_MODIFY_CONTACT));
                mDissableReadPhoneNum = Boolean.parseBoolean(appVitrualControl.readPram(mPackageName, VirtualAppContants.KEY_APP_DISSABLE_READ_PHONE_NUM));
                mDissableReadCallLog = Boolean.parseBoolean(appVitrualControl.readPram(mPackageName, VirtualAppContants.KEY_APP_DISSABLE_READ_CALL_LOG));


                Log.i("测试一下", "initValue: isSortByAppGroup " + mDissableRecord + "  " + mDissableCamera);
            } else {

                mDissableRecord = Boolean.parseBoolean(appVitrualControl.readPram(VirtualAppContants.KEY_APP_DISSABLE_RECORD));
                mDissableCamera = Boolean.parseBoolean(appVitrualControl.readPram(VirtualAppContants.KEY_APP_DISSABLE_CAMERA));

                mDissableGps = Boolean.parseBoolean(appVitrualControl.readPram(VirtualAppContants.KEY_APP_DISSABLE_GPS));
                mDissableSendSMS = Boolean.parseBoolean(appVitrualControl.readPram(VirtualAppContants.KEY_APP_DISSABLE_SEND_SMS));
                mDissableBanscreen = Boolean.parseBoolean(appVitrualControl.readPram(VirtualAppContants.KEY_APP_DISSABLE_BANSCREEN));
                mDissableControlWifi = Boolean.parseBoolean(appVitrualControl.readPram(VirtualAppContants.KEY_APP_DISSABLE_CONTROL_WIFI));

                mDissableMobieNetwork = Boolean.parseBoolean(appVitrualControl.readPram(VirtualAppContants.KEY_APP_DISSABLE_MOBILE_NETWORK));
                mDissableBluetoothTransmission = Boolean.parseBoolean(appVitrualControl.readPram(VirtualAppContants.KEY_APP_DISSABLE_BLUETOOTH_TRANSMISSION));

                mDissableReadContact = Boolean.parseBoolean(appVitrualControl.readPram(VirtualAppContants.KEY_APP_DISSABLE_READ_CONTACT));
                mDissableDelSMS = Boolean.parseBoolean(appVitrualControl.readPram(VirtualAppContants.KEY_APP_DISSABLE_DEL_SMS));
                mDissableModifyContact = Boolean.parseBoolean(appVitrualControl.readPram(VirtualAppContants.KEY_APP_DISSABLE_MODIFY_CONTACT));
                mDissableReadPhoneNum = Boolean.parseBoolean(appVitrualControl.readPram(VirtualAppContants.KEY_APP_DISSABLE_READ_PHONE_NUM));
                mDissableReadCallLog = Boolean.parseBoolean(appVitrualControl.readPram(VirtualAppContants.KEY_APP_DISSABLE_READ_CALL_LOG));


            }

        }



    }

    /**
     * GPS and mobile data are pushed to other components instead of being checked inside a hook
     * callback, so they are the only settings that need re-applying after the flags change.
     */
    public void updateHook() {

        disableGPS(mDissableGps);
        disableMobileData(mDissableMobieNetwork);

    }


    /**
     * Installs the hooks and pushes current GPS and network state; hookRecord catches its own
     * exceptions, so a failure there does not stop hookSensorManager from running.
     */
    public void enableHook() {

        hookCamera();

        disableGPS(mDissableGps);
        disableMobileData(mDissableMobieNetwork);

        hookContact();

        hookBluetooth();

        hookRecord();

        hookSensorManager();

    }

    private void hookSensorManager() {

        XC_MethodHook xmHook = new XC_MethodHook() {
            @Override
            protected void afterHookedMethod(MethodHookParam param) throws Throwable {
                super.afterHookedMethod(param);

                Log.i("findAndHookMethod", "getDefaultSensor ----------" + mDissableSensors);
                // Runs after the real lookup and replaces the found Sensor with null, so the
                // caller sees no sensor of the requested type.
                if (mDissableSensors) {
                    param.setResult(null);
                }

            }
        };
        findAndHookMethod(SensorManager.class, "getDefaultSensor", int.class, xmHook);

    }


    private void hookCamera() {
        XC_MethodHook xcMethodHook = new XC_MethodHook() {
            @Override
            protected void beforeHookedMethod(MethodHookParam param) throws Throwable {
                super.beforeHookedMethod(param);

                Log.i("findAndHookMethod", "Camera int ---------- " + mDissableCamera);
                // Setting a result in beforeHookedMethod skips the real Camera.open, so the caller
                // receives null instead of a Camera object.
                if (mDissableCamera) {
                    param.setResult(null);
                }

            }
        };

        // open(int) is looked up by class name through the app's class loader; the no-argument
        // open() is hooked below through Camera.class.
        findAndHookMethod("android.hardware.Camera", mApp.getClassLoader(), "open", int.class, xcMethodHook);

        XC_MethodHook xcMethodHook2 = new XC_MethodHook() {
            @Override
            protected void beforeHookedMethod(MethodHookParam param) throws Throwable {
                super.beforeHookedMethod(param);

                Log.i("findAndHookMethod", "Camera ----------" + mDissableCamera);
                if (mDissableCamera) {
                    param.setResult(null);
                }

            }
        };

        findAndHookMethod(Camera.class, "open", xcMethodHook2);
    }


    private void hookBluetooth() {


        XC_MethodHook xcMethodHook21 = new XC_MethodHook() {
            @Override
            protected void beforeHookedMethod(MethodHookParam param) throws Throwable {
                Log.i("findAndHookMethod", "beforeHookedMethod BluetoothAdapter ----------");
                super.beforeHookedMethod(param);
            }

            @Override
            protected void afterHookedMethod(MethodHookParam param) throws Throwable {

                Log.i("findAndHookMethod", "BluetoothAdapter ----------");
                super.afterHookedMethod(param);
                // After the real getDefaultAdapter returns, its adapter is replaced with null, so
                // the app behaves as if the device has no Bluetooth adapter.
                if (mDissableBluetoothTransmission) {

                    param.setResult(null);
                }
            }
        };

        findAndHookMethod(BluetoothAdapter.class, "getDefaultAdapter", xcMethodHook21);

        // The getAdapter, enableBLE and enable hooks only log; they leave the calls and their
        // results unchanged.
        XC_MethodHook xcMethodHook211 = new XC_MethodHook() {

            @Override
            protected void beforeHookedMethod(MethodHookParam param) throws Throwable {
                Log.i("findAndHookMethod", "beforeHookedMethod getAdapter ----------");
                super.beforeHookedMethod(param);
            }

            @Override
            protected void afterHookedMethod(MethodHookParam param) throws Throwable {
                Log.i("findAndHookMethod", "BluetoothAdapter  getAdapter----------");
                super.afterHookedMethod(param);
            }

        };
        findAndHookMethod(BluetoothManager.class, "getAdapter", xcMethodHook211);


        XC_MethodHook xcMethodHook22 = new XC_MethodHook() {
            @Override
            protected void beforeHookedMethod(MethodHookParam param) throws Throwable {
                Log.i("findAndHookMethod", "beforeHookedMethod enableBLE ----------");
                super.beforeHookedMethod(param);
            }

            @Override
            protected void afterHookedMethod(MethodHookParam param) throws Throwable {
                Log.i("findAndHookMethod", "enableBLE ----------");
                super.afterHookedMethod(param);
            }
        };

        findAndHookMethod(BluetoothAdapter.class, "enableBLE", xcMethodHook22);


        XC_MethodHook xcMethodHook23 = new XC_MethodHook() {
            @Override
            protected void beforeHookedMethod(MethodHookParam param) throws Throwable {
                Log.i("findAndHookMethod", "beforeHookedMethod enable ----------");
                super.beforeHookedMethod(param);
            }

            @Override
            protected void afterHookedMethod(MethodHookParam param) throws Throwable {
                Log.i("findAndHookMethod", "enable ----------");
                super.afterHookedMethod(param);
            }
        };

        findAndHookMethod(BluetoothAdapter.class, "enable", xcMethodHook23);


    }


    private void hookContact() {

        findAndHookMethod(ContentResolver.class, "delete", Uri.class, String.class, String[].class, new XC_MethodHook() {
            @Override
            protected void beforeHookedMethod(MethodHookParam param) throws Throwable {
                Log.i("findAndHookMethod", "delete ----------");
                // String.valueOf turns a null Uri into "null", so the prefix test simply fails
                // instead of throwing; a skipped delete returns 0, reporting that no rows were
                // removed.
                if (mDissableDelSMS && String.valueOf(param.args[0]).startsWith(SMS_URI)) {
                    param.setResult(0);
                }
                super.beforeHookedMethod(param);
            }
        });

        findAndHookMethod(ContentResolver.class, "insert", Uri.class, ContentValues.class, new XC_MethodHook() {
            @Override
            protected void afterHookedMethod(MethodHookParam param) throws Throwable {
                Log.i("findAndHookMethod", "insert ----------");
                // This runs after the original insert has executed; only the Uri handed back to
                // the caller is replaced with null.
                if (mDissableSendSMS && String.valueOf(param.args[0]).startsWith(SMS_URI)) {
                    param.setResult(null);
                }
                super.afterHookedMethod(param);
            }
        });

        // The contact and call log checks compare the Uri authority, so they fire for any Uri of
        // those providers.
        findAndHookMethod(ContentResolver.class, "acquireUnstableProvider", Uri.class, new XC_MethodHook() {

            @Override
            protected void afterHookedMethod(MethodHookParam param) throws Throwable {
                Log.i("findAndHookMethod", "----------" + param.args[0]);

                if (mDissableReadContact && param.args[0] != null && ContactsContract.AUTHORITY.equals(((Uri) param.args[0]).getAuthority())) {
                    // A null result means the caller gets no provider for that authority, so
                    // nothing can be read through it.
                    param.setResult(null);
                    Log.i("findAndHookMethod", "----------mDissableReadContact:" + mDissableReadContact);
                }

                if (mDissableReadCallLog && param.args[0] != null && CallLog.AUTHORITY.equals(((Uri) param.args[0]).getAuthority())) {
                    Log.i("findAndHookMethod", "----------mDissableReadCallLog:" + mDissableReadCallLog);
                    param.setResult(null);

                }

                if (mDissableSendSMS && TextUtils.equals(param.args[0].toString(), SMS_URI_ALL)) {
                    Log.i("findAndHookMethod", "----------mDissableSendSMS:" + mDissableSendSMS);
                    param.setResult(null);

                }
                super.afterHookedMethod(param);

            }
        });

    }

    /**
     * Pushes network blocking through the control interface only while mobile data is connected;
     * e.g. disableNet=true while only Wi-Fi is up passes false, so no block is set. Returns
     * without change when the control interface is null.
     */
    private void disableMobileData(boolean disableNet) {
        ConnectivityManager connectivityManager = (ConnectivityManager) mApp.getSystemService(Context.CONNECTIVITY_SERVICE);

        // getNetworkInfo(TYPE_MOBILE) returns null on devices without mobile networking; that case
        // falls into the not-connected branch below.
        NetworkInfo mobNetInfo = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
        IEMMAppVitrualControl appVitrualControl = EMMModuleControlManager.getInstance().getAppVirtualControl();
        if (appVitrualControl == null) {
            return;
        }
        if (mobNetInfo != null && mobNetInfo.isConnected()) {
            appVitrualControl.nativeSetDisableNetwork(disableNet);
        } else {
            appVitrualControl.nativeSetDisableNetwork(false);
        }

    }


    /**
     * Sets this package's location mode in VirtualLocationManager, passing 1 as the last argument
     * when disabling and 0 otherwise.
     */
    private void disableGPS(boolean disableGps) {

        if (disableGps) {
            VirtualLocationManager.get().setMode(0,
                    mPackageName,
                    1);
            // When disabling, the global virtual location is also replaced with a newly
            // constructed VLocation, none of whose fields are set here.
            VLocation vLocation = new VLocation();
            VirtualLocationManager.get().setGlobalLocation(vLocation);
        } else {
            VirtualLocationManager.get().setMode(0,
                    mPackageName,
                    0);

        }


    }

    /**
     * Blocks recording in two ways while mDissableRecord is set; any exception while locating the
     * classes or hooking them is caught, leaving whatever hooks were already installed.
     */
    private void hookRecord() {

        try {
            XC_MethodHook xcMethodHook1 = new XC_MethodHook() {

                @Override
                protected void beforeHookedMethod(MethodHookParam param) throws Throwable {
                    super.beforeHookedMethod(param);

                    if (mDissableRecord) {
                        // Nulls the first argument of every setOutputFile overload before it runs,
                        // so the recorder is given no output target.
                        param.args[0] = null;
                    }

                }
            };

            XposedBridge.hookAllMethods(XposedHelpers.findClass("android.media.MediaRecorder", mApp.getClassLoader()), "setOutputFile", xcMethodHook1);


            XC_MethodHook xcMethodHook2 = new XC_MethodHook() {
                @Override
                protected void afterHookedMethod(MethodHookParam param) throws Throwable {
                    super.afterHookedMethod(param);
                    if (mDissableRecord) {
                        // getState reports STATE_UNINITIALIZED after the real call, so callers
                        // that check state before recording treat the AudioRecord as unusable.
                        param.setResult(AudioRecord.STATE_UNINITIALIZED);
                    }

                }
            };

            findAndHookMethod("android.media.AudioRecord", mApp.getClassLoader(), "getState", xcMethodHook2);

        } catch (Exception e) {

        }

    }


}
