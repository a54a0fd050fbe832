/*
 * Configures the app's own PIN lock through the PINManager singleton and checks that the current
 * PIN satisfies it. The constructor applies the policy's allowed lock types, minimum lengths,
 * complex-PIN character rules, idle lock time and PIN validity. check() then runs four PINManager
 * tests in order and, on failure, maps the warn and no-login switches to a tip or a disable-use
 * result. A tip is appended to the task manager's shared list with back navigation allowed. Any
 * other failure clears the list, blocks back navigation, stops the queue and sends message 5.
 */
package com.lanretia.secure.policy.task;

import android.content.Context;
import android.text.TextUtils;

import com.lanretia.base.entity.PolicyActionType;
import com.lanretia.base.entity.PolicyCheckType;
import com.lanretia.base.util.EMMLoginDataUtil;
import com.lanretia.log.DebugLogger;
import com.lanretia.pin.service.PINManager;
import com.lanretia.secure.policy.EMMPolicyTaskManager;
import com.lanretia.secure.policy.entity.BasicPolicyTask;
import com.lanretia.secure.policy.entity.PolicyCheckResult;
import com.lanretia.secure.policy.entity.PolicyLogType;
import com.lanretia.secure.policy.entity.SecpolicyBean;

import java.util.List;

public class PinLockCheckTask extends BasicPolicyTask{


    public PinLockCheckTask(Context context, EMMPolicyTaskManager mTaskManager, SecpolicyBean.SecpolicylistEntity.MobilesecuritycheckitemEntity secpolicytaskItem) {
        super(context, mTaskManager, secpolicytaskItem);
        // Called from the constructor, so PINManager is reconfigured each time a task is built.
        applyPinPolicy();
    }

    @Override
    public boolean check() {
        PolicyCheckResult result = new PolicyCheckResult();
        if ("1".equals(mData.ilockcode)) {
            boolean pinResult = checkPinCompliance();
            result.setResult(pinResult);
            if (!pinResult) {
                // The no-login switch is applied after the warn switch, so with both set to "1"
                // the action is DISABLE_USE. With neither set, no action type is recorded and the
                // failure takes the blocking branch below.
                if ("1".equals(mData.icodemaxvalidwarn)) {
                    result.setActionType(PolicyActionType.TIP);
                }
                if ("1".equals(mData.icodemaxvalidnologin)) {
                    result.setActionType(PolicyActionType.DISABLE_USE);
                }
                result.setSign(5);
                result.setErrorLogType(PolicyLogType.EMM_LOCK);
                result.setCheckType(PolicyCheckType.EMM_PIN_PWD);
            }
        } else {
            result.setResult(true);
        }

        DebugLogger.log(1, "EMMLockCheckTask", "result：" + result.toString());
        if (!result.isResult()) {
            List<PolicyCheckResult> list = EMMPolicyTaskManager.getInstance(mContext).getList();
            if (list != null) {
                // Only a tip keeps the queue running and returns true. DISABLE_USE or an unset
                // action type clears the shared list so this result is the only entry, disables
                // back navigation, stops the queue and sends message 5.
                if (result.getActionType() == PolicyActionType.TIP) {
                    EMMLoginDataUtil.getInstance(mContext).setDisableBack(false);
                    list.add(result);
                    return true;
                } else {
                    EMMLoginDataUtil.getInstance(mContext).setDisableBack(true);
                    list.clear();
                    list.add(result);
                    EMMPolicyTaskManager.getInstance(mContext).getQueue().stop();
                    EMMPolicyTaskManager.getInstance(mContext).getHandler().sendEmptyMessage(5);
                    return false;
                }
            }
        }
        return false;
    }

    private void applyPinPolicy() {
        // Validity is reset to 0 first, and is set again below only when ilockcode is "1" and
        // ilockcodemaxvalid is present.
        PINManager.getInstance(mContext).savePinValidity(0);
        // ilockcode must be non-null, since equals is called on it directly.
        if (mData.ilockcode.equals("1")) {
            // When no minimum is given for any of the three lock types, all three are enabled and
            // no minimum length is written.
            if (TextUtils.isEmpty(mData.ipiclockminnum)
                    && TextUtils.isEmpty(mData.inumlock)
                    && TextUtils.isEmpty(mData.icomplexlockminnum)) {
                PINManager.getInstance(mContext).setPatternEnable(true);
                PINManager.getInstance(mContext).setNumberEnable(true);
                PINManager.getInstance(mContext).setComplexEnable(true);
            } else {
                if (!TextUtils.isEmpty(mData.ipiclockminnum)) {
                    PINManager.getInstance(mContext).setPatternEnable(true);
                    PINManager.getInstance(mContext).saveMinLength(Integer.valueOf(mData.ipiclockminnum));

                } else {
                    // An absent pattern minimum is stored as 0.
                    PINManager.getInstance(mContext).saveMinLength(0);
                }
                //设置数字pin锁定
                if (!TextUtils.isEmpty(mData.inumlock)) {
                    PINManager.getInstance(mContext).setNumberEnable(true);
                    PINManager.getInstance(mContext).setNumberMinLength(Integer.valueOf(mData.inumlock));

                } else {
                    // An absent numeric minimum falls back to 6 rather than 0.
                    PINManager.getInstance(mContext).setNumberMinLength(6);
                }
                //设置复杂PIN锁定
                if (!TextUtils.isEmpty(mData.icomplexlockminnum)) {
                    PINManager.getInstance(mContext).setComplexEnable(true);
                    PINManager.getInstance(mContext).setComlexMinLength(Integer.valueOf(mData.icomplexlockminnum));
                    // Each character-class flag is required only when its field is exactly "1";
                    // anything else, including null, stores false.
                    if (!TextUtils.isEmpty(mData.icomplexlockincludenum) && TextUtils.equals("1", mData.icomplexlockincludenum)) {
                        PINManager.getInstance(mContext).setComplexIncludeNum(true);
                    } else {
                        PINManager.getInstance(mContext).setComplexIncludeNum(false);
                    }
                    if (!TextUtils.isEmpty(mData.icomplexlockincludealpha) && TextUtils.equals("1", mData.icomplexlockincludealpha)) {
                        PINManager.getInstance(mContext).setComplexIncludeAlpha(true);
                    } else {
                        PINManager.getInstance(mContext).setComplexIncludeAlpha(false);
                    }
                    if (!TextUtils.isEmpty(mData.icomplexlockincludespecial) && TextUtils.equals("1", mData.icomplexlockincludespecial)) {
                        PINManager.getInstance(mContext).setComplexIncludeSpecial(true);
                    } else {
                        PINManager.getInstance(mContext).setComplexIncludeSpecial(false);
                    }
                } else {
                    // Without a complex minimum, only the length is set to 0, and the include
                    // flags are not written.
                    PINManager.getInstance(mContext).setComlexMinLength(0);
                }
            }
            if (!TextUtils.isEmpty(mData.ienablelocktime) && mData.ienablelocktime.equals("1")
                    && !TextUtils.isEmpty(mData.ilocktype)) {
                // Lock type codes "1" to "4" pass 0, 2, 5 and 10 to resetNotVerifyTime; any other
                // code makes no call.
                switch (mData.ilocktype) {
                    case "1":
                        PINManager.getInstance(mContext).resetNotVerifyTime(0);
                        break;
                    case "2":
                        PINManager.getInstance(mContext).resetNotVerifyTime(2);
                        break;
                    case "3":
                        PINManager.getInstance(mContext).resetNotVerifyTime(5);
                        break;
                    case "4":
                        PINManager.getInstance(mContext).resetNotVerifyTime(10);
                        break;
                }
            }
            if (!TextUtils.isEmpty(mData.ilockcodemaxvalid)) {
                PINManager.getInstance(mContext).savePinValidity(Integer.valueOf(mData.ilockcodemaxvalid));
            }
            // Whatever the branches above did, all three lock types end up enabled, both when
            // ilockcode is "1" and when it is not.
            PINManager.getInstance(mContext).setPatternEnable(true);
            PINManager.getInstance(mContext).setNumberEnable(true);
            PINManager.getInstance(mContext).setComplexEnable(true);
        } else {
            PINManager.getInstance(mContext).setPatternEnable(true);
            PINManager.getInstance(mContext).setNumberEnable(true);
            PINManager.getInstance(mContext).setComplexEnable(true);
        }
    }

    /**
     * Runs isLegalLockType, isLessThanMinLenth, isLegalPassword and then isOutOfDate, in that
     * order. The first failing test returns false and skips the rest, and any non-zero isOutOfDate
     * value counts as a failure.
     */
    private Boolean checkPinCompliance() {
        if (!PINManager.getInstance(mContext).isLegalLockType(mContext)) {
            return false;
        }
        if (PINManager.getInstance(mContext).isLessThanMinLenth()) {
            return false;
        }

        if (!PINManager.getInstance(mContext).isLegalPassword(mContext)) {
            return false;
        }

        if (PINManager.getInstance(mContext).isOutOfDate() != 0) {
            return false;
        }

        return true;
    }

}
