/*
 * Runs a device security check and switches the screen between two states. A secure-check helper
 * says whether the device is not secure, and a policy helper says whether it is rooted. If either
 * is true, the screen turns red and lists the findings. Otherwise it turns green and shows a
 * normal message and the OS version. onCreate must call initView before getIsSafety, because the
 * check writes into those views. getIsSafety must run before setAdapter, because findings only
 * land in mDatas, which the adapter then displays.
 */
package com.velnevik.icolleague2.emmmine.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.lanretia.base.entity.EMMEntity;
import com.lanretia.log.DebugLogger;
import com.lanretia.sandbox.EMMInternalUtil;
import com.lanretia.secure.policy.EMMPolicyUtil;
import com.lanretia.tools.EMMDeviceManager;
import com.lanretia.tools.entity.DeviceDetail;
import com.velnevik.icolleague2.base.BaseActivity;
import com.velnevik.icolleague2.emmmine.R;
import com.velnevik.icolleague2.emmmine.adapter.EMMOsCheckAdapter;
import com.velnevik.icolleague2.emmmine.impl.EMMEquipmentCallbackImpl;
import com.velnevik.icolleague2.emmmine.util.EMMSecureCheckUtil;

import java.util.ArrayList;
import java.util.HashMap;

public class EMMOsCheckActivity extends BaseActivity
{
    private static final String TAG = "EMMOsCheckActivity";

    //顶部结果显示栏
    private ImageView mCheckLogo;

    //OS 版本栏
    private LinearLayout mLinearVersion;
    private TextView mVersion;

    //安全检测更新栏
    private TextView mSafeResult;
    private TextView mUpdate;

    private ListView mList;
    private EMMOsCheckAdapter mAdapter;
    /**
     * Rows for the findings list, each a map with one entry under the key checkResult, handed to
     * EMMOsCheckAdapter as its data source.
     */
    public ArrayList<HashMap<String, String>> mDatas = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.emm_activity_os_check);
        showBackButton();
        initView();
        getIsSafety();
        setAdapter();
    }

    private void initView()
    {
        setTitle(getResources().getString(R.string.emm_secure_os_check));

        mLinearVersion = (LinearLayout) findViewById(R.id.emm_os_ll_version);
        mList = (ListView) findViewById(R.id.emm_os_lv_listview);
        mCheckLogo = (ImageView) findViewById(R.id.emm_os_iv_logo);
        mSafeResult = (TextView) findViewById(R.id.emm_os_tv_description);
        mUpdate = (TextView) findViewById(R.id.emm_os_tv_update);
        mVersion = (TextView) findViewById(R.id.emm_os_tv_version);

        mUpdate.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
            }
        });
    }

    /**
     * 获取当前是否安全
     */
    public void getIsSafety()
    {
        Boolean isNotSecure = EMMSecureCheckUtil.getInstance(this).isNotSecure();
        Boolean isRoot = EMMPolicyUtil.isRoot();
        // Either flag alone gives the red state; when both are set, two rows are added, the root
        // row first.
        if (isRoot || isNotSecure)
        {
            mCheckLogo.setImageDrawable(getResources().getDrawable(R.drawable.emm_icon_oscheck_red));
            // The findings list takes the place of the description and version rows, which only
            // the green state uses.
            mList.setVisibility(View.VISIBLE);
            mSafeResult.setVisibility(View.GONE);
            mLinearVersion.setVisibility(View.GONE);
            if (isRoot)
            {
                addToList(getResources().getString(R.string.emm_secure_os_check_result_unsafe));
            }
            if (isNotSecure)
            {
                addToList(getResources().getString(R.string.emm_secure_os_check_result_safe));
            }
        }
        else
        {
            mCheckLogo.setImageDrawable(getResources().getDrawable(R.drawable.emm_icon_oscheck_green));
            mList.setVisibility(View.GONE);
            // The update row is hidden only on this branch; in the red state its visibility is
            // left unchanged.
            mUpdate.setVisibility(View.GONE);
            mLinearVersion.setVisibility(View.VISIBLE);
            mSafeResult.setVisibility(View.VISIBLE);
            mSafeResult.setText(getResources().getString(R.string.emm_secure_fragment_devices_normal));
            // The detail request uses this device's ID and answers later, so the version text
            // fills in after onCreate returns. In onSuccess the base callback runs first, then the
            // entity is cast to DeviceDetail; any exception there is only printed, and the version
            // row keeps its earlier text.
            EMMDeviceManager.requestDeviceDetail(this, EMMInternalUtil.getDeviceID(getApplicationContext()),
                    new EMMEquipmentCallbackImpl(this)
                    {
                        @Override
                        public void onSuccess(EMMEntity entity)
                        {
                            super.onSuccess(entity);
                            try
                            {
                                EMMOsCheckActivity.this.getOsVersion((DeviceDetail) entity);
                            }
                            catch (Exception e)
                            {
                                e.printStackTrace();
                            }
                        }
                    });

        }

        // Logged on both branches, with the device model.
        DebugLogger.log(1, TAG, "设备" + Build.MODEL + "进行OS检查");
        return;
    }

    /**
     * 获取版本号
     */
    private void getOsVersion(DeviceDetail deviceDetail)
    {
        mVersion.setText(deviceDetail.getStrosversion());
    }

    /**
     * 为adapter添加数据源并刷新数据
     */
    private void setAdapter()
    {
        // Created after getIsSafety, so the rows already in mDatas are shown; rows added later
        // would need another notifyDataSetChanged.
        mAdapter = new EMMOsCheckAdapter(EMMOsCheckActivity.this, mDatas);
        mList.setAdapter(mAdapter);
        mAdapter.notifyDataSetChanged();
    }

    /**
     * 添加检测结果至列表
     *
     * @param result
     */
    private void addToList(String result)
    {
        // A new map per call, so two identical results become two rows.
        HashMap<String, String> hashMap = new HashMap<String, String>();
        hashMap.put("checkResult", result);
        mDatas.add(hashMap);
    }

    /**
     * No FLAG_ACTIVITY_NEW_TASK is set here, so the caller should pass an Activity context.
     */
    public static void launch(Context context, String title)
    {
        Intent intent = new Intent(context, EMMOsCheckActivity.class);
        intent.putExtra("title", title);
        context.startActivity(intent);
    }
}
