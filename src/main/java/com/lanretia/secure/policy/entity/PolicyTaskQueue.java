/*
 * Collects policy tasks into one priority queue that is shared with an executor. add stamps each
 * task not already queued with the next value of a static counter, start hands the queue to a new
 * executor and starts it, and stop quits that executor. setIncrement must be called before the
 * first add.
 */
package com.lanretia.secure.policy.entity;

import com.lanretia.secure.policy.callback.EMMPolicyTask;
import com.lanretia.secure.policy.util.PolicyTaskExecutor;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.PriorityBlockingQueue;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * 描述策略块任务的处理
 */
public class PolicyTaskQueue {
    /**
     * The queue orders tasks by their natural ordering, so every task must be comparable, and the
     * executor reads from this same instance.
     */
    private BlockingQueue<EMMPolicyTask> mQueue = new PriorityBlockingQueue<>();
    private static AtomicInteger mAtomicInteger;
    private PolicyTaskExecutor mExecutor;

    /**
     * 用于处理任务块的自增
     */
    public static void setIncrement(AtomicInteger atomicInteger) {
        mAtomicInteger = atomicInteger;
    }

    /**
     * A task equal to one already queued is neither restamped nor added. Either way the current
     * queue size is returned.
     */
    public <T extends EMMPolicyTask> int add(T t) {
        if (!mQueue.contains(t)) {
            //增加任务的权重， 分发的调用次序
            t.setSequence(mAtomicInteger.incrementAndGet());
            mQueue.add(t);
        }
        return mQueue.size();
    }

    public void start() {
        mExecutor = new PolicyTaskExecutor(mQueue);
        mExecutor.start();
    }

    public void stop() {
        if (mExecutor != null) {
            mExecutor.quit();
        }
    }

}
