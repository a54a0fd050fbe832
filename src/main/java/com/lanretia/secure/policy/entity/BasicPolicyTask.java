package com.lanretia.secure.policy.entity;

import android.content.Context;

import com.lanretia.secure.policy.EMMPolicyTaskManager;
import com.lanretia.secure.policy.callback.EMMPolicyTask;

/**
 * 队列中执行的策略检测任务的基类，按加入队列的先后（sequence）执行
 */
public abstract class BasicPolicyTask implements EMMPolicyTask {

    protected Context mContext;
    protected EMMPolicyTaskManager mTaskManager;
    protected SecpolicyBean.SecpolicylistEntity.MobilesecuritycheckitemEntity mData;

    private int sequence;

    public BasicPolicyTask(Context context, EMMPolicyTaskManager taskManager,
                           SecpolicyBean.SecpolicylistEntity.MobilesecuritycheckitemEntity data) {
        this.mContext = context;
        this.mTaskManager = taskManager;
        this.mData = data;
    }

    @Override
    public void setSequence(int sequence) {
        this.sequence = sequence;
    }

    @Override
    public int getSequence() {
        return sequence;
    }

    @Override
    public int compareTo(EMMPolicyTask another) {
        return sequence < another.getSequence() ? -1 : (sequence == another.getSequence() ? 0 : 1);
    }
}
