/*
 * Runs MDMTask objects on a fixed-size scheduled thread pool and keeps each returned future in a
 * map by string id, so callers can cancel one task by id or all of them at once.
 */
package com.lanretia.mdm.task;

import com.lanretia.log.DebugLogger;

import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

public class TaskScheduler {

	private ScheduledExecutorService executor;
	private Map<String, ScheduledFuture<?>> taskFutures = new ConcurrentHashMap<>();

	public static TaskScheduler create(int size) {
		return new TaskScheduler(size);
	}

	/**
	 * Leaves executor null, so submitTask works only on instances built with a pool size.
	 */
	public TaskScheduler() {
	}

	public TaskScheduler(int size) {
		executor = Executors.newScheduledThreadPool(size);
		DebugLogger.log(1, TaskScheduler.class.getName(), "initTaskPool size:" + size);
	}

    /**
     * Delay is in milliseconds; submitting again under an existing id replaces the stored future,
     * leaving the earlier one running but no longer cancellable by id.
     */
    public void submitTask(String taskId, final MDMTask task, long delay) {
        DebugLogger.log(1, TaskScheduler.class.getName(), "submitTaskDelay:" + taskId);
		TaskThread thread = new TaskThread(taskId, task);
        ScheduledFuture future = executor.schedule(thread, delay, TimeUnit.MILLISECONDS);
        taskFutures.put(taskId, future);
    }

	public void cancelAll() {
		if (taskFutures != null) {
			Set<String> keys = taskFutures.keySet();
			for (String key : keys) {
				ScheduledFuture future = taskFutures.get(key);
				if (future != null && !future.isCancelled()) {
					future.cancel(true);
				}
			}
			// Entries leave the map only here or in cancelTask, not when a task finishes.
			taskFutures.clear();
		}
	}

	public void cancelTask(String taskId, boolean interupt) {
		DebugLogger.log(1, TaskScheduler.class.getName(), "removeTask:" + taskId);
		ScheduledFuture future = taskFutures.get(taskId);
		if (future != null && !future.isCancelled()) {
			future.cancel(interupt);
			taskFutures.remove(taskId);
		}
	}
}
