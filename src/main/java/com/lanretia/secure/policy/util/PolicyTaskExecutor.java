package com.lanretia.secure.policy.util;

import com.lanretia.log.DebugLogger;
import com.lanretia.secure.policy.callback.EMMPolicyTask;

import java.util.concurrent.BlockingQueue;

/**
 * 依次取出并执行策略任务的线程，队列取空或被 quit 时结束
 */
public class PolicyTaskExecutor extends Thread {

    private final BlockingQueue<EMMPolicyTask> mQueue;

    private volatile boolean isRunning = true;

    public PolicyTaskExecutor(BlockingQueue<EMMPolicyTask> queue) {
        super("PolicyTaskExecutor");
        this.mQueue = queue;
    }

    @Override
    public void run() {
        while (isRunning) {
            EMMPolicyTask task = mQueue.poll();
            if (task == null) {
                // 队列已空，本轮检测结束
                break;
            }
            try {
                task.check();
            } catch (Exception e) {
                DebugLogger.log(3, "PolicyTaskExecutor", e);
            }
        }
    }

    public void quit() {
        isRunning = false;
        mQueue.clear();
        interrupt();
    }
}
