/*
 * Shows the user's devices in a list and fetches them again on every resume through
 * EMMDeviceManager. The callback sorts the devices by last login time, newest first, and moves the
 * entry whose id matches this device's id to the top. It also drops every other entry whose status
 * is "-1", then builds a new adapter. onCreate must set the layout and look up the ListView before
 * a callback can fill it.
 */
package com.velnevik.icolleague2.emmmine.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.widget.ListView;

import com.lanretia.base.entity.EMMEntity;
import com.lanretia.sandbox.EMMInternalUtil;
import com.lanretia.tools.EMMDeviceManager;
import com.lanretia.tools.entity.DeviceInfo;
import com.lanretia.tools.response.DeviceListResponse;
import com.velnevik.icolleague2.base.BaseActivity;
import com.velnevik.icolleague2.emmmine.R;
import com.velnevik.icolleague2.emmmine.adapter.EMMEquipmentAdapter;
import com.velnevik.icolleague2.emmmine.impl.EMMEquipmentCallbackImpl;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;

/**
 * 我的设备
 *
 */

public class EMMMyEquipmentActivity extends BaseActivity {

    private ListView list;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.emm_activity_my_equipment);
        showBackButton();
        initView();

    }

    @Override
    protected void onResume() {
        super.onResume();
        getDeviceList();
    }

    private void getDeviceList() {
        EMMDeviceManager.requestDeviceList(this, new EMMEquipmentCallbackImpl(this) {
            @Override
            public void onSuccess(EMMEntity obj) {
                super.onSuccess(obj);
                List<DeviceInfo> devices = ((DeviceListResponse) obj).getDevices();
                List<DeviceInfo> removes = new ArrayList<>();
                // The list is sorted before the current device is moved, so that device ends up at
                // index 0 above the time-ordered rest.
                Collections.sort(devices, timeComparator);
                for (int i = 0; i < devices.size(); i++) {
                    DeviceInfo deviceInfo = devices.get(i);
                    // Removing the element at i and inserting it at 0 leaves the later elements at
                    // their indices. For [a,b,c,d] with c matching at i=2, the list becomes
                    // [c,a,b,d] and the loop goes on with d.
                    if (deviceInfo.getUidmobiledevid().equals(EMMInternalUtil.getDeviceID(EMMMyEquipmentActivity.this))) {
                        devices.remove(deviceInfo);
                        devices.add(0, deviceInfo);
                        // continue skips the status check, so the current device stays in the list
                        // even when its status is "-1".
                        continue;
                    }
                    if ("-1".equals(deviceInfo.getIdevstatus())) {
                        // Matches are only collected here and removed after the loop, because
                        // removing by index inside it would shift the next element into slot i and
                        // skip it.
                        removes.add(deviceInfo);
                    }
                }
                if (!removes.isEmpty()) {
                    devices.removeAll(removes);
                }
                EMMMyEquipmentActivity.this.list.setAdapter(new EMMEquipmentAdapter(EMMMyEquipmentActivity.this, devices));
            }

        });
    }

    private void initView() {
        setTitle(getResources().getString(R.string.emm_secure_my_devices));
        list = (ListView) findViewById(R.id.emm_my_equipment_lv_list);
    }

    public static void launch(Context context) {
        Intent i = new Intent(context, EMMMyEquipmentActivity.class);
        context.startActivity(i);

    }

    /**
     * Orders devices by the parsed "yyyy-MM-dd HH:mm:ss" login time, latest first. For example, o1
     * at 10:00 and o2 at 11:00 give 1, so o2 sorts first. It never returns 0, so equal times give
     * -1.
     */
    private Comparator<DeviceInfo> timeComparator = new Comparator<DeviceInfo>() {
        @Override
        public int compare(DeviceInfo o1, DeviceInfo o2) {
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            // Both dates start as the comparison time, so a time that fails to parse keeps that
            // value and sorts as the newest.
            Date date1 = new Date();
            Date date2 = new Date();
            try {
                date1 = sdf.parse(o1.getDtloginlasttime());
                date2 = sdf.parse(o2.getDtloginlasttime());
            } catch (Exception e) {
                e.printStackTrace();
            }

            if (date2.getTime() > date1.getTime()) {
                return 1;
            } else {
                return -1;
            }
        }
    };
}
