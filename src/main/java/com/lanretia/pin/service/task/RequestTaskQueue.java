/*
 * Keeps one shared queue of Runnable tasks and hands it to a RequestTaskExecutor created on start;
 * the queue is not cleared when the executor is replaced.
 */
package com.lanretia.pin.service.task;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;

public class RequestTaskQueue {
	
	private BlockingQueue<Runnable> mTaskQueue;
	
	private RequestTaskExecutor mTaskExecutor;
	
	private static RequestTaskQueue mInstance;

	public RequestTaskQueue(){
		mTaskQueue = new LinkedBlockingQueue<Runnable>();
		
	}

	public static RequestTaskQueue getInstance() {
		
		if(mInstance == null){
			mInstance = new RequestTaskQueue();
		}
		
		return mInstance;
	}
	
	public void start(){
		
		stop();
			
		mTaskExecutor = new RequestTaskExecutor(mTaskQueue);
		mTaskExecutor.start();
	}
	
	public void stop(){
		
		if(mTaskExecutor != null){
			mTaskExecutor.quit();
		}
	}

	public <T extends Runnable> int add(T task) {
		// Duplicates, by equals, are skipped; returns the size afterwards, e.g. 3 after adding a
		// new task to two queued ones, and also 3 when a duplicate is offered to three.
		if (!mTaskQueue.contains(task)) {
			mTaskQueue.add(task);
		}
		return mTaskQueue.size();
	}
}
