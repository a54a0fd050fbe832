package com.lanretia.secure.policy.task;

import android.content.Context;

import com.lanretia.secure.policy.EMMPolicyTaskManager;
import com.lanretia.secure.policy.entity.PolicyCheckResult;
import com.lanretia.secure.policy.entity.SecpolicyBean;

/**
 * Plain holder of a context, a task manager and one check item. It extends nothing, so it is
 * unrelated to BasicPolicyTask.
 */
public class SimplePolicyTask {
    protected Context context;
    protected SecpolicyBean.SecpolicylistEntity.MobilesecuritycheckitemEntity checkItem;
    protected EMMPolicyTaskManager taskManager;

    public SimplePolicyTask(Context context, EMMPolicyTaskManager taskManager,
                            SecpolicyBean.SecpolicylistEntity.MobilesecuritycheckitemEntity checkItem) {
        this.checkItem = checkItem;
        this.context = context;
        this.taskManager = taskManager;
    }

    /**
     * Returns null in this class, so callers receive no result object from it.
     */
    public PolicyCheckResult check() {
        return null;
    }
}
