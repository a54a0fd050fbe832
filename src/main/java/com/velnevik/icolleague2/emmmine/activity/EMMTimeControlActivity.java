/*
 * Lets the user send remote control commands to one managed device, shown by name from the
 * DeviceInfo passed in the "info" extra. Each row's click maps to an action code, and
 * showConfirmDialog builds a confirmation message for that code. Confirming starts a background
 * thread that sends the matching command through sendRealTimeControl. The reply's i5 field decides
 * which code is posted to handler, which shows a success or failure toast on the UI thread. The
 * logout action goes through logoutDevice instead, whose success callback shows a toast and closes
 * the screen.
 */
package com.velnevik.icolleague2.emmmine.activity;

import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.lanretia.base.entity.EMMEntity;
import com.lanretia.base.util.EMMInitSettingUtil;
import com.lanretia.log.DebugLogger;
import com.lanretia.mdm.net.client.SmartICEClient;
import com.lanretia.sandbox.EMMInternalUtil;
import com.lanretia.tools.EMMDeviceManager;
import com.lanretia.tools.entity.DeviceInfo;
import com.velnevik.icolleague2.base.BaseActivity;
import com.velnevik.icolleague2.baseutil.DialogUtil;
import com.velnevik.icolleague2.emmmine.R;
import com.velnevik.icolleague2.emmmine.impl.EMMCallbackImpls;
import com.velnevik.icolleague2.emmmine.util.EMMDialog;
import com.seldarex.JBlowSnow.SIMsgBasic;

import java.util.HashMap;

public class EMMTimeControlActivity  extends BaseActivity{

    private static final String TAG = "EMMTimeControlActivity";

    /**
     * Set in initView from the launching intent. initData and every command read it, so the screen
     * needs the "info" extra.
     */
    private DeviceInfo devInfo;

    /**
     * Codes 0 to 9 serve both as the action passed to showConfirmDialog and as the Message what
     * value sent to handler.
     */
    private static final int LOCK_SCREEN = 0;//锁屏
    private static final int LOCK_DEVICE = 1;//锁定设备
    private static final int CLEAR_SCREEN_PASSWORD = 2;//清除锁屏密码
    private static final int CLEAR_DATA = 3;//擦除数据
    private static final int OPEN_CAMERA = 4;//开启摄像头
    private static final int CLOSE_CAMERA = 5;//关闭摄像头
    private static final int OPEN_BLUETOOTH = 6;//开启蓝牙
    private static final int CLOSE_BLUETOOTH = 7;//关闭蓝牙
    private static final int RESTORE_DEVICE = 8;//恢复设置
    private static final int LOGOUT_DEVICE = 9;//远程注销

    /**
     * Rows for the actions, one each; initView finds them and initListener wires their clicks.
     */
    private LinearLayout mRootLayout;
    private TextView mDevName;
    private LinearLayout mLockScreen;
    private LinearLayout mLockDevices;
    private LinearLayout mClearPW;
    private LinearLayout mClearData;
    private LinearLayout mOpenCamera;
    private LinearLayout mCloseCamera;
    private LinearLayout mOpenBlueTooth;
    private LinearLayout mCloseBlueTooth;
    private LinearLayout mRestoreSetting;
    private LinearLayout mCancelation;

    private Toolbar mToolbar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.emm_activity_real_time_control);
        showBackButton();
        // initView must run before initData because it loads devInfo, and before initListener
        // because it finds the rows.
        initView();
        initData();
        initListener();
    }

    private void initView() {
        // getSerializableExtra returns null when the extra is absent, and initData would then
        // throw on devInfo.
        devInfo = (DeviceInfo) this.getIntent().
                getSerializableExtra("info");

        mRootLayout = (LinearLayout) findViewById(R.id.emm_time_control_root_layout);
        setTitle(getResources().getString(R.string.emm_secure_time_control));
        mDevName = (TextView) findViewById(R.id.emm_devices_name);
        mLockScreen = (LinearLayout) findViewById(R.id.emm_lock_screen);
        mLockDevices = (LinearLayout) findViewById(R.id.emm_lock_devices);
        mClearPW = (LinearLayout) findViewById(R.id.emm_clear_screen_pw);
        mClearData = (LinearLayout) findViewById(R.id.emm_clear_data);
        mRestoreSetting = (LinearLayout) findViewById(R.id.emm_restore_setting);
        mCancelation = (LinearLayout) findViewById(R.id.emm_cancellation);
        mOpenCamera=(LinearLayout)findViewById(R.id.emm_open_camera);
        mCloseCamera=(LinearLayout)findViewById(R.id.emm_close_camera);
        mOpenBlueTooth=(LinearLayout)findViewById(R.id.emm_open_bluetooth);
        mCloseBlueTooth=(LinearLayout)findViewById(R.id.emm_close_bluetooth);
    }
    private void initData() {
        mDevName.setText(devInfo.getStrdevname());
    }
    private  void debugLogger(String str){
        // Logs at level 1 under TAG and is called after each command is sent.
        DebugLogger.log(1,TAG,str);
    }

    private void initListener() {
        // Each listener only opens the confirmation dialog; nothing is sent until the user
        // confirms.
        mLockScreen.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showConfirmDialog(LOCK_SCREEN);
            }
        });
        mLockDevices.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showConfirmDialog(LOCK_DEVICE);
            }
        });
        mClearPW.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showConfirmDialog(CLEAR_SCREEN_PASSWORD);
            }
        });
        mClearData.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showConfirmDialog(CLEAR_DATA);
            }
        });
        mOpenCamera.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showConfirmDialog(OPEN_CAMERA);
            }
        });
        mCloseCamera.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showConfirmDialog(CLOSE_CAMERA);
            }
        });
        mOpenBlueTooth.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showConfirmDialog(OPEN_BLUETOOTH);
            }
        });
        mCloseBlueTooth.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showConfirmDialog(CLOSE_BLUETOOTH);
            }
        });
        mRestoreSetting.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showConfirmDialog(RESTORE_DEVICE);
            }
        });
        mCancelation.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showConfirmDialog(LOGOUT_DEVICE);
            }
        });
    }

    public void showConfirmDialog(final  int controlType) {
        // Picks a message for each action code. Clear data, restore and logout format a string
        // resource with the device name, and the rest use fixed text. Any code outside 0 to 9
        // returns without a dialog.
        String msg = "";
        if (controlType == LOCK_SCREEN) {
            msg = "您正对该设备进行锁定屏幕操作，是否继续？";
        } else if (LOCK_DEVICE == controlType) {
            msg = "您正在进行锁定设备操作，是否继续？";
        } else if (CLEAR_SCREEN_PASSWORD == controlType) {
            msg = "您正对该设备进行清除锁屏密码操作，是否继续？";
        } else if (CLEAR_DATA == controlType) {
            msg = String.format(getString(R.string.clear_device_data),
                    devInfo.getStrdevname());
        }
        else if (OPEN_CAMERA == controlType){
            msg = "您正对该设备进行开启摄像头操作，是否继续？";
        }
        else if (CLOSE_CAMERA == controlType){
            msg = "您正对该设备进行关闭摄像头操作，是否继续？";
        }
        else if (OPEN_BLUETOOTH == controlType){
            msg = "您正对该设备进行开启蓝牙操作，是否继续？";
        }
        else if (CLOSE_BLUETOOTH == controlType){
            msg = "您正对该设备进行关闭蓝牙操作，是否继续？";
        }
        else if (RESTORE_DEVICE == controlType){
            msg = String.format(getString(R.string.reset_device_note),
                    devInfo.getStrdevname());
        }
        else if (LOGOUT_DEVICE == controlType){
            msg = String.format(getString(R.string.logout_device_note),
                    devInfo.getStrdevname());
        }
        else {
            return;
        }

        EMMDialog.showActionDialog(this, msg, new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface arg0, int arg1) {
                // The dialog is closed first, and the request runs on a new thread so the network
                // call does not block the UI thread.
                arg0.dismiss();
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        try{
                            // Commands are sent only when isUseICMDM is false; when it is true the
                            // thread ends without a request or toast.
                            if (!EMMInitSettingUtil.getInstance().getInitSettings().isUseICMDM()){
                                // Each branch sends one command and posts the action's own code
                                // when the reply's i5 is 1, otherwise 9. For example, a
                                // lock-screen reply with i5 equal to 0 posts 9.
                                if(controlType == LOCK_SCREEN){
                                    SIMsgBasic sBasic = sendRealTimeControl("lockscreen","","");
                                    handler.sendEmptyMessage(sBasic.i5 == 1?LOCK_SCREEN:9);
                                    debugLogger("lockscreen");
                                }else if (LOCK_DEVICE == controlType){
                                    // Lock device is the only call that passes non-empty type and
                                    // pwsType, so only its request carries the type and
                                    // pwdgenerattype keys.
                                    SIMsgBasic sBasic=sendRealTimeControl("lockdevice","1","1");
                                    handler.sendEmptyMessage(sBasic.i5 == 1?LOCK_DEVICE:9);
                                    debugLogger("lockdevice");
                                }else if (CLEAR_SCREEN_PASSWORD == controlType){
                                    SIMsgBasic sBasic = sendRealTimeControl("erasescrrenpwd","","");
                                    handler.sendEmptyMessage(sBasic.i5 == 1?CLEAR_SCREEN_PASSWORD:9);
                                    debugLogger("erasescrrenpwd");
                                }else if (CLEAR_DATA == controlType){
                                    SIMsgBasic sBasic = sendRealTimeControl("erasedata","","");
                                    handler.sendEmptyMessage(sBasic.i5 == 1?CLEAR_DATA:9);
                                    debugLogger("erasedata");
                                }else if (OPEN_CAMERA == controlType){
                                    SIMsgBasic sBasic = sendRealTimeControl("enablecamera","","");
                                    handler.sendEmptyMessage(sBasic.i5 == 1?OPEN_CAMERA:9);
                                    debugLogger("enablecamera");
                                }else if (CLOSE_CAMERA == controlType){
                                    SIMsgBasic sBasic = sendRealTimeControl("disablecamera","","");
                                    handler.sendEmptyMessage(sBasic.i5 == 1?CLOSE_CAMERA:9);
                                    debugLogger("disablecamera");
                                }else if (OPEN_BLUETOOTH == controlType){
                                    SIMsgBasic sBasic = sendRealTimeControl("openbluetooth","","");
                                    handler.sendEmptyMessage(sBasic.i5 == 1?OPEN_BLUETOOTH:9);
                                    debugLogger("openbluetooth");
                                }else if (CLOSE_BLUETOOTH == controlType){
                                    SIMsgBasic sBasic = sendRealTimeControl("closebluetooth","","");
                                    handler.sendEmptyMessage(sBasic.i5 == 1?CLOSE_BLUETOOTH:9);
                                    debugLogger("closebluetooth");
                                }
                                else if (RESTORE_DEVICE == controlType){
                                    SIMsgBasic sBasic = sendRealTimeControl("resetdevice","","");
                                    handler.sendEmptyMessage(sBasic.i5 == 1?RESTORE_DEVICE:9);
                                    debugLogger("resetdevice");
                                }  else if (LOGOUT_DEVICE == controlType){
                                    // Logout does not go through handler; its toast comes from the
                                    // callback in logoutDevice.
                                    logoutDevice(devInfo);
                                }
                            }
                        }catch (Exception e){
                            // Any exception from building or sending, such as a null OS name in
                            // devInfo, is only logged, so the user sees no toast.
                            DebugLogger.log(Log.DEBUG,TAG,e);
                        }
                    }
                }).start();
            }
        });
    }

    /**
     * Builds a controlDevice request whose map holds the current user name, the device id, an OS
     * code and the command name, then returns the reply from the send. In this class it is only
     * called from the command thread.
     */
    private SIMsgBasic sendRealTimeControl(String controlType,String type,String pwsType){
        SIMsgBasic sBasic = new SIMsgBasic();
        sBasic.str_name = "controlDevice";
        sBasic.ms = new HashMap<String, String>();
        sBasic.ms.put("loginname", EMMInternalUtil.getUsername(this));//用户名
        sBasic.ms.put("uidmobiledevid", devInfo.getUidmobiledevid());

        // Only the exact, case-sensitive name "Android" gives "1". Any other name, "android"
        // included, gives "2", and a null name throws.
        String s2_osname = "1";//android为1
        if (!devInfo.getStrosname().equals("Android")) {
            s2_osname = "2";//IOS为2
        }
        sBasic.ms.put("iostype", s2_osname);
        sBasic.ms.put("controltype", controlType);
        // Both keys are added only when both arguments are non-empty; if either one is empty,
        // neither key is sent.
        if (!type.isEmpty() && !pwsType.isEmpty()) {
            sBasic.ms.put("type", type);
            sBasic.ms.put("pwdgenerattype", pwsType);
        }
        return SmartICEClient.sendBasicInfos(sBasic);
    }

        /**
         * Created on the UI thread as a field, so handleMessage runs there and can show toasts
         * posted from the command thread. Codes 0 to 8 each show their success toast. Any other
         * value, including the 9 posted on failure, falls to the default failure toast.
         */
        private Handler handler = new Handler() {
            // 重写消息处理函数
            public void handleMessage(Message msg) {
                switch (msg.what) {
                    case LOCK_SCREEN:
                        Toast.makeText(EMMTimeControlActivity.this, "锁定屏幕成功", Toast.LENGTH_SHORT).show();
                        break;
                    case LOCK_DEVICE:
                        Toast.makeText(EMMTimeControlActivity.this, "锁定设备成功", Toast.LENGTH_SHORT).show();
                        break;
                    case CLEAR_SCREEN_PASSWORD:
                        Toast.makeText(EMMTimeControlActivity.this, "清除锁屏密码成功", Toast.LENGTH_SHORT).show();
                        break;
                    case CLEAR_DATA:
                        Toast.makeText(EMMTimeControlActivity.this, "擦除数据成功", Toast.LENGTH_SHORT).show();
                        break;
                    case OPEN_CAMERA:
                        Toast.makeText(EMMTimeControlActivity.this, "开启摄像头成功", Toast.LENGTH_SHORT).show();
                        break;
                    case CLOSE_CAMERA:
                        Toast.makeText(EMMTimeControlActivity.this, "关闭摄像头成功", Toast.LENGTH_SHORT).show();
                        break;
                    case OPEN_BLUETOOTH:
                        Toast.makeText(EMMTimeControlActivity.this, "开启蓝牙成功", Toast.LENGTH_SHORT).show();
                        break;
                    case CLOSE_BLUETOOTH:
                        Toast.makeText(EMMTimeControlActivity.this, "关闭蓝牙成功", Toast.LENGTH_SHORT).show();
                        break;
                    case RESTORE_DEVICE:
                        Toast.makeText(EMMTimeControlActivity.this, "恢复出厂设置成功", Toast.LENGTH_SHORT).show();
                        break;
                    default:
                        Toast.makeText(EMMTimeControlActivity.this, "发送指令失败", Toast.LENGTH_SHORT).show();
                        break;
                }
            }
        };

    /**
     * Sends a logout request for the shown device, choosing the device type string from the OS
     * name and idevtype.
     */
    private void logoutDevice(DeviceInfo deviceInfo) {
        String strosname = deviceInfo.getStrosname();
        String osType = "";

        // A null or empty OS name stops here with only a log line, so no request is made and no
        // toast is shown.
        if (TextUtils.isEmpty(strosname)) {
            DebugLogger.log(Log.DEBUG, "EMMDeviceManager", "requestDeviceLogout strosname=null");
            return;
        }

        // Compared case-insensitively here, unlike sendRealTimeControl. An idevtype of 1 selects
        // the _phone string and any other value the _pad one; for example "iOS" with idevtype 2
        // gives "ios_pad".
        if (strosname.toLowerCase().equals("android")) {// 支持安卓 与ios两个手机
            osType = deviceInfo.getIdevtype() == 1 ? "android_phone" : "android_pad";
        } else {
            osType = deviceInfo.getIdevtype() == 1 ? "ios_phone" : "ios_pad";
        }

        // The success override calls the base onSuccess first, then shows a toast and finishes the
        // activity. Other outcomes are left to EMMCallbackImpls.
        EMMDeviceManager.requestOtherDeviceLogout(EMMTimeControlActivity.this,
                deviceInfo.getUidmobiledevid(), osType, new EMMCallbackImpls(this) {
            @Override
            public void onSuccess(EMMEntity entity) {
                super.onSuccess(entity);
                DialogUtil.showToast(EMMTimeControlActivity.this, getString(R.string.logout_device_success));
                finish();
            }
        });
    }
}
