/*
 * Shows the details of one enrolled device that arrives as a serialized DeviceInfo extra. initView
 * reads the extra and binds the labels. initData fills in the last-login time and asks
 * EMMDeviceManager for the full DeviceDetail by the device's uidmobiledevid. buildView writes that
 * reply into the labels when the callback succeeds. The current-device marker and the control
 * button are shown depending on whether the id matches this phone's own id and on the license
 * settings. The control button opens EMMTimeControlActivity with the same DeviceInfo, and a back
 * text view finishes the activity because initTopLayoutStyle is overridden with an empty body.
 */
package com.velnevik.icolleague2.emmmine.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.lanretia.base.entity.EMMEntity;
import com.lanretia.base.util.EMMInitSettingUtil;
import com.lanretia.base.util.EMMLoginDataUtil;
import com.lanretia.sandbox.EMMInternalUtil;
import com.lanretia.tools.EMMDeviceManager;
import com.lanretia.tools.entity.DeviceDetail;
import com.lanretia.tools.entity.DeviceInfo;
import com.velnevik.icolleague2.base.BaseActivity;
import com.velnevik.icolleague2.baseutil.ICViewUtil;
import com.velnevik.icolleague2.emmmine.R;
import com.velnevik.icolleague2.emmmine.impl.EMMEquipmentCallbackImpl;

/**
 * Class desc   : 设备信息详情类
 */

public class EMMDeviceDetailsActivity extends BaseActivity {

    public static final String INTENT_KEY = "DeviceInfo";

    private TextView mNowEquip;      // 当前设备
    private TextView mLastLogin;     // 上次登录时间
    private TextView mNowControl;    // 立即管控
    private TextView mOwner;         // 机主
    private TextView mOs;            // 设备操作系统
    private TextView mOsVersion;     // 设备操作系统版本
    private TextView mBrand;         // 设备品牌
    private TextView mType;          // 设备型号
    private TextView mCapacity;      // 存储容量
    private TextView mResolution;    // 屏幕分辨率
    private TextView mBelongs;       // 设备归属
    private TextView mUnique;        // 唯一标识
    private TextView mRoot;          // 是否Root
    private TextView mBack;
    private DeviceInfo devInfo;      // 设备信息

    @Override
    protected void setNavBarStyle(Activity activity) {
        // Makes the status bar translucent and full screen, adjusting the status_layout view.
        ICViewUtil.setStatusBarTranslucentFullScreen(activity,findViewById(R.id.status_layout),true);
    }

    @Override
    protected void initTopLayoutStyle(final Activity activity, View titleBar) {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initView();
        initData();
        initListener();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    private void initView() {
        // The extra is read before setContentView; when it is missing, devInfo is null, so no
        // device request is made, no control listener is set and the labels keep their layout
        // defaults.
        devInfo = (DeviceInfo) getIntent().getSerializableExtra(INTENT_KEY);
        setContentView(R.layout.emm_activity_device_details);
        setTitle(getResources().getString(R.string.emm_secure_equipment_details));
        mOwner = (TextView) findViewById(R.id.emm_devices_tv_owner);
        mNowEquip = (TextView) findViewById(R.id.emm_devices_bt_now_equip);
        mLastLogin = (TextView) findViewById(R.id.emm_devices_tv_last_login);
        mNowControl = (TextView) findViewById(R.id.emm_devices_bt_now_control);
        mOs = (TextView) findViewById(R.id.emm_devices_tv_os);
        mOsVersion = (TextView) findViewById(R.id.emm_devices_tv_os_version);
        mBrand = (TextView) findViewById(R.id.emm_devices_tv_equip_brand);
        mType = (TextView) findViewById(R.id.emm_devices_tv_equip_type);
        mCapacity = (TextView) findViewById(R.id.emm_devices_tv_capacity);
        mResolution = (TextView) findViewById(R.id.emm_devices_tv_resolution);
        mBelongs = (TextView) findViewById(R.id.emm_devices_tv_belongs);
        mUnique = (TextView) findViewById(R.id.emm_devices_tv_unique);
        mRoot = (TextView) findViewById(R.id.emm_devices_tv_is_root);
        mBack = (TextView) findViewById(R.id.back_tv);

    }

    private void initData() {
        getDeviceDetail(devInfo);
    }

    private void initListener() {
        if (devInfo != null) {
            mNowControl.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(EMMDeviceDetailsActivity.this, EMMTimeControlActivity.class);
                    intent.putExtra("info", devInfo);
                    startActivity(intent);
                }
            });

        }

        mBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    /**
     * 获取设备信息详情
     */
    public void getDeviceDetail(DeviceInfo deviceInfo) {
        if (deviceInfo != null) {
            // When the id matches this phone's own device id, the "current device" marker is shown
            // and the control button is hidden, because this device is the one being viewed.
            if (deviceInfo.getUidmobiledevid().equals(
                    EMMInternalUtil.getDeviceID(this.getApplicationContext()))) {
                mNowEquip.setVisibility(View.VISIBLE);
                mNowControl.setVisibility(View.GONE);
            } else {
                mNowEquip.setVisibility(View.GONE);
                boolean licenseControl = EMMLoginDataUtil.getInstance(this).getLicenseControl();
                // If licensing is on in the init settings, the control button follows
                // licenseControl from the login data; for example, openLicense true with
                // licenseControl false hides it. If licensing is off, the button always shows.
                if (EMMInitSettingUtil.getInstance().getInitSettings().isOpenLicense()) {
                    mNowControl.setVisibility(licenseControl?View.VISIBLE:View.GONE);
                } else {
                    mNowControl.setVisibility(View.VISIBLE);
                }

            }

            String logTime = "";
            // A null or empty last-login time leaves the label as an empty string.
            if (!TextUtils.isEmpty(deviceInfo.getDtloginlasttime())) {
                logTime = deviceInfo.getDtloginlasttime();
            }
            mLastLogin.setText(logTime);
            // The request is asynchronous, so every label except last-login stays at its layout
            // default until onSuccess runs.
            EMMDeviceManager.requestDeviceDetail(this,deviceInfo.getUidmobiledevid(), new EMMEquipmentCallbackImpl(this) {
                @Override
                public void onSuccess(EMMEntity emmEntity) {
                    super.onSuccess(emmEntity);
                    try {
                        // A failed cast, or any exception thrown from buildView, is caught here
                        // and printed, which can leave the labels only partly filled.
                        DeviceDetail entity = (DeviceDetail) emmEntity;
                        buildView(entity);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
        }
    }

    //更新View界面
    public void buildView(DeviceDetail entity) throws Exception {
        mOwner.setText(entity.getStrdevname());
        mOs.setText(entity.getStrosname());
        mOsVersion.setText(entity.getStrosversion());
        mBrand.setText(entity.getStrbrand());
        mType.setText(entity.getStrdevmodel());
        String size = "";
        try {
            // Converts bytes to GiB with two decimals: "34359738368" / 1073741824 gives "32.00G".
            // The default locale may print a comma as the decimal mark, and a value that does not
            // parse leaves the capacity blank.
            size = "" + String.format("%.2f",
                    Long.parseLong(entity.getItotalmemory()) * 1.0 / (1024 * 1024 * 1024)) + "G";
        } catch (Exception e) {
            e.printStackTrace();
        }
        mCapacity.setText(size);
        mResolution.setText(entity.getStrresolution());
        // Only "1" counts as a company device; any other value shows personal, and a null value
        // throws into the catch in onSuccess.
        if (entity.getIdevvest().equals("1")) {
            mBelongs.setText(getResources().getString(R.string.emm_setting_company));
        } else {
            mBelongs.setText(getResources().getString(R.string.emm_setting_personal));
        }
        mUnique.setText(entity.getUidmobiledevid());

        // Only "1" shows as rooted; any other value shows the deny text.
        if (entity.getIroot().equals("1")) {
            mRoot.setText(getResources().getString(R.string.emm_securepolicy_yes));
        } else {
            mRoot.setText(getResources().getString(R.string.emm_securepolicy_deny));
        }

    }

    public static void launch(Context context, DeviceInfo deviceInfo) {
        Intent intent = new Intent(context, EMMDeviceDetailsActivity.class);
        // NEW_TASK lets callers start this activity from a context that is not an activity.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtra(INTENT_KEY, deviceInfo);
        context.startActivity(intent);
    }
}
