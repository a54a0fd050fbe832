/*
 * Runs a geographic fence policy. When the policy's scope switch is "1", check() builds a circular
 * fence from the configured coordinates, radius and check cycle and registers it with the shared
 * GeoFenceManager; otherwise it releases that manager. Fence events arrive later, asynchronously,
 * on a main-looper Handler that this task passes to addFence. A positioning failure or leaving the
 * fence writes a policy error log and reports an exit-app or tip action to the task manager's
 * callback, chosen by the icontrol flag. Because the verdict comes through the handler, check()
 * itself only sets up or tears down the fence.
 */
package com.lanretia.secure.policy.task;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;

import com.amap.api.location.AMapLocation;
import com.lanretia.base.entity.PolicyActionType;
import com.lanretia.base.entity.PolicyCheckType;
import com.lanretia.base.util.EMMResourcesUtil;
import com.lanretia.log.DebugLogger;
import com.lanretia.sandbox.EMMInternalUtil;
import com.lanretia.secure.policy.EMMPolicyTaskManager;
import com.lanretia.secure.policy.EMMPolicyUtil;
import com.lanretia.secure.policy.entity.BasicPolicyTask;
import com.lanretia.secure.policy.entity.PolicyCheckResult;
import com.lanretia.secure.policy.entity.PolicyLogType;
import com.lanretia.secure.policy.entity.SecpolicyBean;
import com.lanretia.secure.policy.geofence.GeoFenceManager;

import java.util.List;

public class GeoFenceTask extends BasicPolicyTask {
    /**
     * Kept in its own field and also passed to the superclass. check() and the handler use it for
     * GeoFenceManager, the task manager singleton and resource strings.
     */
    private Context context;

    public GeoFenceTask(Context context, EMMPolicyTaskManager mTaskManager, SecpolicyBean.SecpolicylistEntity.MobilesecuritycheckitemEntity secpolicytaskItem) {
        super(context, mTaskManager, secpolicytaskItem);
        this.context = context;
    }

    @Override
    public boolean check() {
        PolicyCheckResult result = new PolicyCheckResult();
        // Only the exact string "1" turns the fence on; null or any other value goes to the
        // release branch.
        if ("1".equals(mData.imobileusescope)) {//开启

            // When any of the four fence values is empty, the method returns false before touching
            // GeoFenceManager, so a fence already registered is neither removed nor replaced.
            if (TextUtils.isEmpty(mData.icheckcycle) || TextUtils.isEmpty(mData.ihalf)
                    || TextUtils.isEmpty(mData.ixaxis) || TextUtils.isEmpty(mData.iyaxis)) {
                result.setResult(true);
                return false;
            }

            String timeStr = mData.icheckcycle;
            long timeOut = 0;
            if (!timeStr.isEmpty()) {
                // The check cycle is in minutes and becomes milliseconds: "5" gives 5 * 60 * 1000
                // = 300000. A non-numeric value throws NumberFormatException out of check().
                timeOut = (Integer.valueOf(timeStr) * 60 * 1000);
            }

            // ixaxis is read as longitude and iyaxis as latitude. addFence takes latitude first.
            Double logtitude = Double.parseDouble(String.valueOf(mData.ixaxis));
            Double latitude = Double.parseDouble(String.valueOf(mData.iyaxis));
            // The radius is in kilometres and becomes metres: "1.5" gives 1500.0f.
            float r = Float.valueOf(mData.ihalf) * 1000;

            GeoFenceManager geoFenceManager = GeoFenceManager.getInstance(context);
            // Any active fence is removed first. The new one is then added with geoFenceHandler as
            // the receiver of its events, so each run of check() sets up the fence afresh.
            if (geoFenceManager.isActive()) {
                geoFenceManager.removeFence();
            }
            geoFenceManager.addFence(latitude, logtitude, r, timeOut, geoFenceHandler);

        } else {//关闭
            GeoFenceManager geoFenceManager = GeoFenceManager.getInstance(context);
            // With the scope switch off, the shared manager is released instead of being given a
            // fence.
            geoFenceManager.release();
        }

        result.setResult(true);
        DebugLogger.log(1, "GeoEnclosureTask", "result：" + result.toString());
        if (!result.isResult()) {
            List<PolicyCheckResult> list = EMMPolicyTaskManager.getInstance(context).getList();
            if (list != null) {
                // An exit-app result replaces everything in the shared result list. It also stops
                // the task queue and sends message 3 to the manager's handler.
                if (result.getActionType() == PolicyActionType.EXIT_APP) {
                    list.clear();
                    list.add(result);
                    EMMPolicyTaskManager.getInstance(context).getQueue().stop();
                    EMMPolicyTaskManager.getInstance(context).getHandler().sendEmptyMessage(3);
                    return false;
                } else {
                    list.add(result);
                    return true;
                }

            }
        }
        return false;
    }

    // what: -1 positioning failed, 1 entered the fence, 2 left the fence
    Handler geoFenceHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void dispatchMessage(Message msg) {
            switch (msg.what) {
                case -1:
                    AMapLocation aMapLocation = (AMapLocation) msg.obj;
                    // A positioning failure is acted on only when ilocationfailcontrol is "1";
                    // otherwise it is dropped without a log.
                    if ("1".equals(mData.ilocationfailcontrol)) {//定位失败策略  开关
                        // icontrol "1" records an error log and asks the callback to exit the app;
                        // any other value records the log and asks only for a tip. The callback is
                        // null-checked, so the log is still written when no callback is set.
                        if ("1".equals(mData.icontrol)) { //icontrol   exitapp  否-任务提醒  是- 退出应用

                            EMMPolicyUtil.setPolicyErrLog(context, PolicyLogType.GEO_FENCE,
                                    EMMResourcesUtil.getString(context, "emm_securepolicy_geographicn_fence_positioning_failede"),
                                    EMMResourcesUtil.getString(context, "emm_securepolicy_exit_application"));
                            if (mTaskManager.getCallback() != null) {
                                mTaskManager.getCallback().action(PolicyCheckType.GEO_FENCE, PolicyActionType.EXIT_APP, mData.strpopmsg);
                            }
                        } else {
                            EMMPolicyUtil.setPolicyErrLog(context, PolicyLogType.GEO_FENCE,
                                    EMMResourcesUtil.getString(context, "emm_securepolicy_geographicn_fence_positioning_failede"),
                                    EMMResourcesUtil.getString(context, "emm_securepolicy_prompt"));
                            if (mTaskManager.getCallback() != null) {
                                mTaskManager.getCallback().action(PolicyCheckType.GEO_FENCE, PolicyActionType.TIP, mData.strpopmsg);
                            }
                        }
                    }
                    break;
                case 1:
                    Log.i("GeoEnclosureTask", "进入围栏区域");
                    // Entering the fence is only logged; no action is sent to the callback.
                    break;
                case 2:
                    Log.i("GeoEnclosureTask", "离开围栏区域");
                    DebugLogger.log(3, EMMInternalUtil.class.getSimpleName(),
                            "位置超出范围!");
                    // Leaving the fence is not gated by ilocationfailcontrol. It always writes an
                    // error log, then picks exit-app or tip from icontrol in the same way as a
                    // positioning failure.
                    if ("1".equals(mData.icontrol)) { //icontrol   exitapp  否-任务提醒  是- 退出应用

                        EMMPolicyUtil.setPolicyErrLog(context, PolicyLogType.GEO_FENCE,
                                EMMResourcesUtil.getString(context, "emm_securepolicy_position_outof_range"),
                                EMMResourcesUtil.getString(context, "emm_securepolicy_exit_application"));
                        if (mTaskManager.getCallback() != null) {
                            mTaskManager.getCallback().action(PolicyCheckType.GEO_FENCE, PolicyActionType.EXIT_APP, mData.strpopmsg);
                        }
                    } else {
                        EMMPolicyUtil.setPolicyErrLog(context, PolicyLogType.GEO_FENCE,
                                EMMResourcesUtil.getString(context, "emm_securepolicy_position_outof_range"),
                                EMMResourcesUtil.getString(context, "emm_securepolicy_prompt"));
                        if (mTaskManager.getCallback() != null) {
                            mTaskManager.getCallback().action(PolicyCheckType.GEO_FENCE, PolicyActionType.TIP, mData.strpopmsg);
                        }
                    }
                    break;
            }
        }
    };
}
