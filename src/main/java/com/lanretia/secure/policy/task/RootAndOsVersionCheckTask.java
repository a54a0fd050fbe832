/*
 * Checks two device conditions, root status and OS version range, and turns either failure into a
 * logout result. Both use the task manager's shared result list: on failure the list is cleared so
 * the result is its only entry, the queue is stopped and message 1 goes to the manager's handler.
 * The OS range comes from setOsScopeList, which must be called before check() for the version test
 * to run.
 */
package com.lanretia.secure.policy.task;

import android.content.Context;

import com.lanretia.base.entity.PolicyActionType;
import com.lanretia.base.entity.PolicyCheckType;
import com.lanretia.base.util.RootDetectorTool;
import com.lanretia.log.DebugLogger;
import com.lanretia.secure.policy.EMMPolicyTaskManager;
import com.lanretia.secure.policy.entity.BasicPolicyTask;
import com.lanretia.secure.policy.entity.PolicyCheckResult;
import com.lanretia.secure.policy.entity.PolicyLogType;
import com.lanretia.secure.policy.entity.SecpolicyBean;
import com.lanretia.secure.policy.util.EMMPolicyTools;

import java.util.List;

public class RootAndOsVersionCheckTask extends BasicPolicyTask {

    /**
     * A null or empty list disables the version check.
     */
    private List<SecpolicyBean.SecpolicylistEntity.MobileSecurityOSScopeEntity> osScopeList;

    public RootAndOsVersionCheckTask(Context context, EMMPolicyTaskManager mTaskManager, SecpolicyBean.SecpolicylistEntity.MobilesecuritycheckitemEntity secpolicytaskItem) {
        super(context, mTaskManager, secpolicytaskItem);
    }

    public void setOsScopeList(List<SecpolicyBean.SecpolicylistEntity.MobileSecurityOSScopeEntity> mobileSecurityOSScopeEntityList) {
        this.osScopeList = mobileSecurityOSScopeEntityList;
    }

    @Override
    public boolean check() {
        PolicyCheckResult result = new PolicyCheckResult();
        List<PolicyCheckResult> list = EMMPolicyTaskManager.getInstance(mContext).getList();
        //检测有没有root
        if (mData != null) {
            try {
                // Any exception in the root branch, including one from a null ichkroot, is caught
                // and logged, and control moves on to the version check.
                if (mData.ichkroot.equals("1")) {
                    // A rooted device ends check() here, so the version test is skipped.
                    if (RootDetectorTool.isRooted()) {
                        result.setResult(false);
                        result.setActionType(PolicyActionType.LOGOUT);
                        result.setCheckType(PolicyCheckType.ROOT);
                        result.setErrorLogType(PolicyLogType.ROOT);
                        DebugLogger.log(1, "BasicCheckTask", "result：" + result.toString());
                        if (!result.isResult()) {
                            list.clear();
                            list.add(result);
                            EMMPolicyTaskManager.getInstance(mContext).getQueue().stop();
                            EMMPolicyTaskManager.getInstance(mContext).getHandler().sendEmptyMessage(1);
                            return false;
                        }
                    }
                }
            } catch (Exception e) {
                DebugLogger.log(3, "BasicCheckTask has exception", e);
            }
        }

        //检测系统版本是否合规
        if (osScopeList != null && !osScopeList.isEmpty()) {
            // Unlike the root branch, this one does not return early, but both reach return false;
            // check() returns false on every path.
            if (EMMPolicyTools.isNotSecureVersion(osScopeList)) {
                result.setResult(false);
                result.setActionType(PolicyActionType.LOGOUT);
                result.setCheckType(PolicyCheckType.VERSION_NOT_ALLOW);
                result.setErrorLogType(PolicyLogType.VERSION_CHECK);
                DebugLogger.log(1, "BasicCheckTask", "result：" + result.toString());
                if (!result.isResult()) {
                    list.clear();
                    list.add(result);
                    EMMPolicyTaskManager.getInstance(mContext).getQueue().stop();
                    EMMPolicyTaskManager.getInstance(mContext).getHandler().sendEmptyMessage(1);
                }
            }
        }
        return false;
    }
}
