package com.lanretia.secure.policy.callback;

/**
 * 策略任务队列中的任务，按 sequence 先后执行
 */
public interface EMMPolicyTask extends Comparable<EMMPolicyTask> {

    void setSequence(int sequence);

    int getSequence();

    /**
     * 执行检测，返回 false 时队列不再继续
     */
    boolean check();
}
