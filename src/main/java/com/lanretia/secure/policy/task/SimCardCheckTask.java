/*
 * Detects a change of SIM card by comparing the current subscriber ID from TelephonyManager with
 * one stored through EMMPolicyDataUtil, taking the first ID it sees as the baseline. On a mismatch
 * it picks logout, screen lock or app exit from the policy's isimcontrol value and writes an error
 * log. It then hands the failure to the shared EMMPolicyTaskManager by clearing its result list,
 * stopping its queue and sending message 6 to its handler.
 */
package com.lanretia.secure.policy.task;

import android.content.Context;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import com.lanretia.base.entity.PolicyActionType;
import com.lanretia.base.entity.PolicyCheckType;
import com.lanretia.base.util.EMMResourcesUtil;
import com.lanretia.log.DebugLogger;
import com.lanretia.secure.policy.EMMPolicyTaskManager;
import com.lanretia.secure.policy.EMMPolicyUtil;
import com.lanretia.secure.policy.entity.BasicPolicyTask;
import com.lanretia.secure.policy.entity.PolicyCheckResult;
import com.lanretia.secure.policy.entity.PolicyLogType;
import com.lanretia.secure.policy.entity.SecpolicyBean;
import com.lanretia.secure.policy.util.EMMPolicyDataUtil;

import java.util.List;

/**
 * SIM卡检测任务
 *
 */
public class SimCardCheckTask extends BasicPolicyTask {

    private Context context;

    public SimCardCheckTask(Context context, EMMPolicyTaskManager manager, SecpolicyBean.SecpolicylistEntity.MobilesecuritycheckitemEntity data) {
        super(context, manager, data);
        this.context = context;
    }

    @Override
    public boolean check() {
        PolicyCheckResult result = new PolicyCheckResult();
        // Only runs when the policy enables SIM change detection; any other value, including null,
        // goes straight to the pass at the end.
        if ("1".equals(mData.isimcardchanged)) {
            String sim = "";
            // A failure to reach the telephony service, such as a SecurityException for a missing
            // permission, is caught here and leaves sim empty, which the next check turns into a
            // pass.
            try {
                sim = ((TelephonyManager) context
                        .getSystemService(Context.TELEPHONY_SERVICE))
                        .getSubscriberId();
            } catch (Exception e) {
                e.printStackTrace();
            }
            // 未获取到SIM卡信息时视为通过
            if (TextUtils.isEmpty(sim)) {
                result.setResult(true);
                return false;
            }
            String oldSmi = EMMPolicyDataUtil.getSim(context);
            //添加首次默认登录sim卡
            if (TextUtils.isEmpty(oldSmi)||"null".equals(oldSmi)){
            	EMMPolicyDataUtil.setSim(context,sim);
            	oldSmi = sim;
            }
            try {
                if (!sim.equals(oldSmi)) {
                    result.setResult(false);
                    // With no default case, a value other than "1", "2" or "4" leaves the action
                    // type unset; a null value makes the switch throw, which the catch below
                    // swallows before the method passes at the end.
                    switch (mData.isimcontrol) {
                        case "1": // 换卡注销
                            result.setActionType(PolicyActionType.LOGOUT);
                            EMMPolicyUtil.setPolicyErrLog(context, PolicyLogType.CHANGE_SIM, EMMResourcesUtil.getString(context, "emm_securepolicy_simcard_replacement"), EMMResourcesUtil.getString(context, "emm_securepolicy_logoff_device"));
                            break;
                        case "2": // 换卡锁机
                            result.setActionType(PolicyActionType.LOCK_SCREEN);
                            EMMPolicyUtil.setPolicyErrLog(context, PolicyLogType.CHANGE_SIM, EMMResourcesUtil.getString(context, "emm_securepolicy_simcard_replacement"), EMMResourcesUtil.getString(context, "emm_securepolicy_lock_device"));
                            break;
                        case "4": // 换卡禁止登录
                            EMMPolicyUtil.setPolicyErrLog(context, PolicyLogType.CHANGE_SIM, EMMResourcesUtil.getString(context, "emm_securepolicy_simcard_replacement"), EMMResourcesUtil.getString(context, "emm_securepolicy_forbidden_login"));
                            result.setActionType(PolicyActionType.EXIT_APP);
                            break;
                    }
                    result.setCheckType(PolicyCheckType.SIM_CHANGE);
                    result.setMsg(mData.strsimpopmsg);
                    result.setErrorLogType(PolicyLogType.CHANGE_SIM);
                    DebugLogger.log(1, "SimCardCheckTask", "result：" + result.toString());
                    // Always true here, as result was set false above. Example: stored ID A,
                    // current ID B, isimcontrol "2" gives LOCK_SCREEN, so the list is cleared, the
                    // result added, the queue stopped and message 6 sent.
                    if (!result.isResult()) {
                        List<PolicyCheckResult> list = EMMPolicyTaskManager.getInstance(context).getList();
                        if (list != null) {
                            list.clear();
                            if (result.getActionType() == PolicyActionType.LOGOUT || result
                                    .getActionType() == PolicyActionType.EXIT_APP || result
                                    .getActionType() == PolicyActionType.LOCK_SCREEN) {
                                list.add(result);
                                EMMPolicyTaskManager.getInstance(context).getQueue().stop();
                            }
                            EMMPolicyTaskManager.getInstance(context).getHandler().sendEmptyMessage(6);
                        }
                    }
                    return false;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        result.setResult(true);
        // The outcome travels through the manager's list and handler; the return value is false on
        // every path.
        return false;
    }
}
