package com.lanretia.secure.policy;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;

import com.lanretia.base.entity.PolicyActionType;
import com.lanretia.base.entity.PolicyCheckType;
import com.lanretia.base.util.EMMResourcesUtil;
import com.lanretia.log.DebugLogger;
import com.lanretia.secure.policy.callback.EMMPolicyTask;
import com.lanretia.secure.policy.callback.PolicyCheckCallback;
import com.lanretia.secure.policy.entity.PolicyCheckResult;
import com.lanretia.secure.policy.entity.PolicyTaskQueue;
import com.lanretia.secure.policy.entity.PolicyType;
import com.lanretia.secure.policy.entity.SecpolicyBean;
import com.lanretia.secure.policy.task.AppBlackListCheckTask;
import com.lanretia.secure.policy.task.AppWhiteListCheckTask;
import com.lanretia.secure.policy.task.FenceCheckManager;
import com.lanretia.secure.policy.task.GeoFenceTask;
import com.lanretia.secure.policy.task.LockScreenPasswordTask;
import com.lanretia.secure.policy.task.PinLockCheckTask;
import com.lanretia.secure.policy.task.RootAndOsVersionCheckTask;
import com.lanretia.secure.policy.task.SimCardCheckTask;
import com.lanretia.secure.policy.task.WatermarkCheckTask;
import com.lanretia.secure.policy.task.WifiListCheckTask;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * 策略检测任务管理：按下发的策略生成检测任务放入队列依次执行。
 * 任务发现必须立即处理的违规时清空结果列表、只保留该结果、停止队列并向 handler 发送消息
 * （1 root/系统版本，3 围栏，4 锁屏密码，5 PIN，6 SIM 卡，7 白名单，8 黑名单，9 wifi）；
 * 其余违规加入结果列表，队列执行完后一并提示（消息 0）。
 */
public class EMMPolicyTaskManager {

    /** 队列全部执行完 */
    private static final int MSG_FINISH = 0;

    private static EMMPolicyTaskManager instance;

    private final Context mContext;

    private final List<PolicyCheckResult> mList = Collections.synchronizedList(new ArrayList<PolicyCheckResult>());

    private PolicyTaskQueue mQueue = new PolicyTaskQueue();

    private PolicyCheckCallback mCallback;

    /** 最近一次检测中要求禁用/退出的结果 */
    private volatile PolicyCheckResult mBlockResult;

    private final Handler mHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            List<PolicyCheckResult> results;
            synchronized (mList) {
                results = new ArrayList<PolicyCheckResult>(mList);
                mList.clear();
            }
            dispatchResults(results, msg.what != MSG_FINISH);
        }
    };

    private EMMPolicyTaskManager(Context context) {
        mContext = context.getApplicationContext();
    }

    public static synchronized EMMPolicyTaskManager getInstance(Context context) {
        if (instance == null) {
            instance = new EMMPolicyTaskManager(context);
        }
        return instance;
    }

    public List<PolicyCheckResult> getList() {
        return mList;
    }

    public PolicyTaskQueue getQueue() {
        return mQueue;
    }

    public Handler getHandler() {
        return mHandler;
    }

    public PolicyCheckCallback getCallback() {
        return mCallback;
    }

    /**
     * 最近一次检测中要求禁用或退出的结果，合规时为 null
     */
    public PolicyCheckResult getBlockResult() {
        return mBlockResult;
    }

    /**
     * 按策略开始检测
     */
    public synchronized void startCheck(SecpolicyBean bean, PolicyCheckCallback callback) {
        mQueue.stop();
        mCallback = callback;
        mList.clear();
        mBlockResult = null;
        mQueue = new PolicyTaskQueue();
        PolicyTaskQueue.setIncrement(new AtomicInteger(0));

        SecpolicyBean.SecpolicylistEntity secureCheck = find(bean, PolicyType.SECURE_CHECK.getValue());
        if (secureCheck != null && secureCheck.mobilesecuritycheckitem != null && !secureCheck.mobilesecuritycheckitem.isEmpty()) {
            SecpolicyBean.SecpolicylistEntity.MobilesecuritycheckitemEntity item = secureCheck.mobilesecuritycheckitem.get(0);
            RootAndOsVersionCheckTask rootTask = new RootAndOsVersionCheckTask(mContext, this, item);
            rootTask.setOsScopeList(secureCheck.mobileSecurityOSScope);
            mQueue.add(rootTask);
            mQueue.add(new SimCardCheckTask(mContext, this, item));
            mQueue.add(new LockScreenPasswordTask(mContext, this, item));
            mQueue.add(new PinLockCheckTask(mContext, this, item));
            // 检测项自己的围栏只在开启时注册；未开启时不能释放 906 围栏策略刚注册的围栏
            if ("1".equals(item.imobileusescope)) {
                mQueue.add(new GeoFenceTask(mContext, this, item));
            }
            AppWhiteListCheckTask whiteTask = new AppWhiteListCheckTask(mContext, this, item);
            whiteTask.loadWhiteList(secureCheck.mobilecheckapplist);
            mQueue.add(whiteTask);
            AppBlackListCheckTask blackTask = new AppBlackListCheckTask(mContext, this, item);
            blackTask.loadBlackList(secureCheck.mobilecheckapplist);
            mQueue.add(blackTask);
            WifiListCheckTask wifiTask = new WifiListCheckTask(mContext, this, item);
            wifiTask.setWifiEntities(secureCheck.mobileCheckWiFiList);
            mQueue.add(wifiTask);
        }

        SecpolicyBean.SecpolicylistEntity watermark = find(bean, PolicyType.WATERWARK.getValue());
        if (watermark != null) {
            SecpolicyBean.SecpolicylistEntity.MobilesecuritycheckitemEntity item =
                    watermark.mobilesecuritycheckitem != null && !watermark.mobilesecuritycheckitem.isEmpty()
                            ? watermark.mobilesecuritycheckitem.get(0) : null;
            try {
                new WatermarkCheckTask(mContext, this, item, watermark.watermark).check();
            } catch (Exception e) {
                DebugLogger.log(3, "EMMPolicyTaskManager", e);
            }
        }

        SecpolicyBean.SecpolicylistEntity fence = find(bean, PolicyType.FENCE_CHECK.getValue());
        FenceCheckManager fenceCheckManager = FenceCheckManager.getInstance();
        fenceCheckManager.setCallback(callback);
        if (fence != null) {
            fenceCheckManager.setPolicyData(mContext, fence.areaFencingCheckItem, fence.customizeDesktopApp, fence.contactWhiteList);
        } else {
            fenceCheckManager.setPolicyData(mContext, null, null, null);
        }
        fenceCheckManager.startCheck();

        // 最后执行的任务：通知队列已全部执行
        mQueue.add(new FinishTask());
        mQueue.start();
    }

    private static SecpolicyBean.SecpolicylistEntity find(SecpolicyBean bean, String type) {
        if (bean == null || bean.secpolicylist == null) {
            return null;
        }
        for (SecpolicyBean.SecpolicylistEntity entity : bean.secpolicylist) {
            if (entity != null && entity.secpolicyinfo != null && !entity.secpolicyinfo.isEmpty()
                    && type.equals(entity.secpolicyinfo.get(0).isecpolicytype)) {
                return entity;
            }
        }
        return null;
    }

    /**
     * 处理检测结果：记录日志，立即处理的单项违规交给 action，其余汇总为提示
     */
    private void dispatchResults(List<PolicyCheckResult> results, boolean stopped) {
        PolicyCheckCallback callback = mCallback;
        List<HashMap<String, String>> tips = new ArrayList<HashMap<String, String>>();
        PolicyCheckType tipCheckType = null;
        PolicyActionType tipActionType = null;
        for (PolicyCheckResult result : results) {
            if (result == null || result.isResult()) {
                continue;
            }
            PolicyActionType actionType = result.getActionType();
            String message = TextUtils.isEmpty(result.getMsg()) ? defaultMessage(result.getCheckType()) : result.getMsg();
            if (result.getErrorLogType() != null) {
                EMMPolicyUtil.setPolicyErrLog(mContext, result.getErrorLogType(), message,
                        actionType == null ? "" : actionType.toString(), result.getAppName());
            }
            if (actionType == PolicyActionType.ONLY_LOG) {
                continue;
            }
            if (actionType != PolicyActionType.TIP) {
                mBlockResult = result;
            }
            if (stopped) {
                if (callback != null) {
                    callback.action(result.getCheckType(), actionType, message);
                }
            } else {
                HashMap<String, String> tip = new HashMap<String, String>();
                tip.put("msg", message);
                tip.put("actionType", String.valueOf(result.getSign()));
                tips.add(tip);
                tipCheckType = result.getCheckType();
                tipActionType = actionType;
            }
        }
        if (!tips.isEmpty() && callback != null) {
            callback.actionAllTip(tipCheckType, tipActionType, tips);
        }
        if (callback != null) {
            callback.checkSuccess();
        }
    }

    /**
     * 检测任务没有给出提示语时（wifi、root、PIN、锁屏密码等）按检测类型取提示语
     */
    private String defaultMessage(PolicyCheckType checkType) {
        String name = null;
        if (checkType != null) {
            switch (checkType) {
                case ROOT:
                    name = "emm_securepolicy_root_not_allowed_login";
                    break;
                case VERSION_NOT_ALLOW:
                    name = "emm_securepolicy_systemversion_not_within_securitypolicy";
                    break;
                case BLACK_LIST:
                    name = "emm_securepolicy_forbidden_install_application";
                    break;
                case WHITE_LIST:
                    name = "emm_securepolicy_must_installed_application";
                    break;
                case SIM_CHANGE:
                    name = "emm_securepolicy_simcard_replacement";
                    break;
                case WIFI_CHECK:
                    name = "emm_securepolicy_prohibited_wifi";
                    break;
                case GEO_FENCE:
                case IN_FENCE_CHECK:
                    name = "emm_securepolicy_position_outof_range";
                    break;
                case SYS_PWD:
                    name = "emm_securepolicy_equipmentsystem_lockscreen_notcompliant";
                    break;
                case EMM_PIN_PWD:
                    name = "emm_securepolicy_gesture_password_notcompliant";
                    break;
                default:
                    break;
            }
        }
        return name == null ? "" : EMMResourcesUtil.getString(mContext, name);
    }

    /**
     * 队列中的最后一个任务
     */
    private class FinishTask implements EMMPolicyTask {
        private int sequence;

        @Override
        public void setSequence(int sequence) {
            this.sequence = sequence;
        }

        @Override
        public int getSequence() {
            return sequence;
        }

        @Override
        public boolean check() {
            mHandler.sendEmptyMessage(MSG_FINISH);
            return true;
        }

        @Override
        public int compareTo(EMMPolicyTask another) {
            return sequence < another.getSequence() ? -1 : (sequence == another.getSequence() ? 0 : 1);
        }
    }
}
