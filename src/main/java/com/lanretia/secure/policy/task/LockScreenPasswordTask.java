/*
 * Applies and checks a device lock-screen password policy. The constructor pushes the policy's
 * rules into DeviceManager right away and builds a message describing them. check() later asks
 * DeviceManager whether the current password meets those rules. On failure, it turns the policy's
 * warn and no-login switches into a tip or exit-app result for the task manager's shared list. An
 * exit-app result stops the queue, while other failures are appended for later handling.
 */
package com.lanretia.secure.policy.task;

import android.content.Context;
import android.text.TextUtils;

import com.lanretia.base.entity.PolicyActionType;
import com.lanretia.base.entity.PolicyCheckType;
import com.lanretia.base.util.EMMResourcesUtil;
import com.lanretia.log.DebugLogger;
import com.lanretia.mdm.device.DeviceManager;
import com.lanretia.secure.policy.EMMPolicyTaskManager;
import com.lanretia.secure.policy.entity.BasicPolicyTask;
import com.lanretia.secure.policy.entity.PolicyCheckResult;
import com.lanretia.secure.policy.entity.PolicyLogType;
import com.lanretia.secure.policy.entity.SecpolicyBean;

import java.util.List;

public class LockScreenPasswordTask extends BasicPolicyTask {
    /**
     * Built once by applyPasswordPolicy. It stays null when no rule added text, and check() then
     * leaves the result message unset.
     */
    private String policyMessage;

    public LockScreenPasswordTask(Context context, EMMPolicyTaskManager mTaskManager, SecpolicyBean.SecpolicylistEntity.MobilesecuritycheckitemEntity secpolicytaskItem) {
        super(context, mTaskManager, secpolicytaskItem);
        // Runs during construction, so the device settings change as soon as the task is created,
        // before any call to check().
        applyPasswordPolicy();
    }

    @Override
    public boolean check() {

        PolicyCheckResult result = new PolicyCheckResult();
        if ("1".equals(mData.ichklockscrpwd)) {
            // When the password is sufficient, the method returns false right away, skipping the
            // log and the shared list.
            boolean resule = DeviceManager.isActivePasswordSufficient();
            result.setResult(resule);
            if (!resule) {
                result.setErrorLogType(PolicyLogType.SYS_LOCK);
                result.setSign(4);
                if ("1".equals(mData.ipwdnorulewarn)) {
                    // ipwdnorulenologin "1" gives exit-app whether or not the warn switch is on,
                    // and warn "1" alone gives a tip. With both off, no action type is set, and
                    // the result still goes to the list as a non-exit failure.
                    if ("1".equals(mData.ipwdnorulenologin)) {
                        result.setActionType(PolicyActionType.EXIT_APP);
                        result.setCheckType(PolicyCheckType.SYS_PWD);
                    } else {
                        result.setActionType(PolicyActionType.TIP);
                        result.setCheckType(PolicyCheckType.SYS_PWD);
                    }
                } else {
                    if ("1".equals(mData.ipwdnorulenologin)) {
                        result.setActionType(PolicyActionType.EXIT_APP);
                        result.setCheckType(PolicyCheckType.SYS_PWD);
                    }
                }
                if (!TextUtils.isEmpty(policyMessage)) {
                    result.setMsg(policyMessage);
                }

            } else {
                return false;
            }

        } else {
            // With the check switched off, wipe after failed attempts is disabled by passing -1,
            // and the result passes.
            DeviceManager.setMaximumFailedPasswordsForWipe(-1);
            result.setResult(true);

        }

        DebugLogger.log(1, "LockCheckTask", "result：" + result.toString());
        if (!result.isResult()) {
            List<PolicyCheckResult> list = EMMPolicyTaskManager.getInstance(mContext).getList();
            if (list != null) {
                if (result.getActionType() == PolicyActionType.EXIT_APP) {
                    list.clear();
                    list.add(result);
                    EMMPolicyTaskManager.getInstance(mContext).getQueue().stop();
                    // After message 4 is sent, this branch falls through to return false; a
                    // non-exit failure returns true instead.
                    EMMPolicyTaskManager.getInstance(mContext).getHandler().sendEmptyMessage(4);

                } else {
                    list.add(result);
                    return true;
                }
            }
        }
        return false;

    }

    private void applyPasswordPolicy() {
        // Baseline first: quality, minimum length and expiry are reset and password reuse is
        // allowed. A rule missing from this policy is therefore set to its baseline rather than
        // left as it was.
        DeviceManager.setPasswordQuality(0);
        DeviceManager.allowOldAndNewPasswordToBeSame(true);
        DeviceManager.setPasswordMinimumLength(0);
        DeviceManager.setPasswordExpirationTimeout(0);
        StringBuilder errorMsg = new StringBuilder();

        // mData.ichklockscrpwd must be non-null here, as equals is called on it directly; the same
        // holds for ierrmaxnumerase below.
        if (mData.ichklockscrpwd.equals("1")) {//1 表示开启
            //是否开启字母加数字
            if (!TextUtils.isEmpty(mData.ineedletternum) && mData.ineedletternum.equals("1")) {//1 表示开启
                DeviceManager.setPasswordQuality(327680);
                errorMsg.append(EMMResourcesUtil.getString(mContext, "emm_securepolicy_requires_letters_numbers"));
            }
            //是否开启密码长度配置
            if (!TextUtils.isEmpty(mData.ipwdminlen) && !mData.ipwdminlen.equals("0")) {//密码长度不等于0 为开启
                DeviceManager.setPasswordMinimumLength(Integer.valueOf(mData.ipwdminlen));
                errorMsg.append(EMMResourcesUtil.getString(mContext, "emm_securepolicy_password_length") + mData.ipwdminlen);
                errorMsg.append(EMMResourcesUtil.getString(mContext, "emm_securepolicy_comma"));
            }
            //是否开启密码有效期配置（天）
            if (!TextUtils.isEmpty(mData.ipwdmaxvalid) && !mData.ipwdmaxvalid.equals("0")) {
                // Converts days to milliseconds using long arithmetic because of 24L: "30" gives
                // 30 * 86400000 = 2592000000, which would not fit in an int. A negative result is
                // clamped to 0.
                long validtime = Integer.valueOf(mData.ipwdmaxvalid) * 24L * 60 * 60 * 1000;
                DeviceManager.setPasswordExpirationTimeout(validtime < 0 ? 0 : validtime);
            } else {
                DeviceManager.setPasswordExpirationTimeout(0);
            }

            //是否开启锁屏密码最大失效时间单位分钟
            if (!TextUtils.isEmpty(mData.iautolockscr) && !mData.iautolockscr.equals("0")) {
                // Converts minutes to milliseconds: "5" gives 300000.
                DeviceManager.setMaximumTimeToLock(Integer.valueOf(mData.iautolockscr) * 60 * 1000);
            }
            //是否能设置和旧密码相同的密码0不能 1能
            if (!TextUtils.isEmpty(mData.inewoldpwdsame) && mData.inewoldpwdsame.equals("0")) {
                DeviceManager.allowOldAndNewPasswordToBeSame(false);
                errorMsg.append(EMMResourcesUtil.getString(mContext, "emm_securepolicy_lockscreenpassword_notallowed_oldpassword"));
            } else {
                DeviceManager.allowOldAndNewPasswordToBeSame(true);
            }

            //是否开启密码解锁失败锁定配置信息
            if (mData.ierrmaxnumerase.equals("1")) {//1开启  否则禁用
                if (!TextUtils.isEmpty(mData.ipwdinerrmaxnum)) {
                    DeviceManager.setMaximumFailedPasswordsForWipe(Integer.valueOf(mData.ipwdinerrmaxnum));
                }
            } else {
                DeviceManager.setMaximumFailedPasswordsForWipe(-1);
            }
        } else {//系统锁屏密码设置返回为禁用
            DeviceManager.setMaximumFailedPasswordsForWipe(-1);
        }
        if (errorMsg.length() > 0) {
            // The final character of the joined text is dropped before it is stored.
            policyMessage = errorMsg.substring(0, errorMsg.length() - 1);
        }
    }

}
