package com.lanretia.pin.service.task;

import java.util.concurrent.BlockingQueue;

/**
 * 依次取出队列中的请求任务并执行，quit 后结束。
 */
public class RequestTaskExecutor extends Thread {

    private final BlockingQueue<Runnable> mTaskQueue;

    private volatile boolean isRunning = true;

    public RequestTaskExecutor(BlockingQueue<Runnable> taskQueue) {
        mTaskQueue = taskQueue;
    }

    public void quit() {
        isRunning = false;
        interrupt();
    }

    @Override
    public void run() {
        while (isRunning) {
            Runnable task;
            try {
                task = mTaskQueue.take();
            } catch (InterruptedException e) {
                if (!isRunning) {
                    return;
                }
                continue;
            }
            try {
                task.run();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
}
