/*
 * Schedules upload and download tasks, grouped by chat id, onto two reusable workers. Callers
 * queue tasks through addTask. The run loop, on its own thread, waits for both a task and a free
 * worker, preferring the chat set by setFirstTaskChatId and otherwise the chat whose head task was
 * added earliest. The loop removes each chosen task from its queue and hands it to a worker on a
 * new thread. taskFinishedListen returns the worker and publishes the result through
 * ResourceMessageSubject, and notifyProgress publishes progress. init must run before addTask or
 * run, because it creates the map and the workers.
 */
package com.velnevik.icolleague2.cmp.message.service.resource;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentLinkedQueue;

/**
 * 资源管理
 */
public class ICResourceClient implements Runnable {
    
	/**
	 * 任务等待处理列表
	 */
    private HashMap<String, ResourceTaskSet> resourceTaskSetMap;
    /**
     * 空闲的工作者
     */
    private ConcurrentLinkedQueue<ResourceTaskWorker> freeResourceTaskWorkerQueue;
    
    private volatile boolean isRunning;
    
    private String firstTaskChatId;
    
    public ICResourceClient() {
        
    }
    
    /**
     * Appends the task to its chat's queue and creates the set on first use;
     * ResourceTaskSet.addTask stamps the added time that ordering relies on. The chatId key must
     * equal task.getChatId(), because pullTodoTask looks the set up by the task's own chat id. The
     * method is synchronized because the HashMap is shared with the loop thread.
     */
    public synchronized void addTask(String chatId, ResourceTask task) {
        ResourceTaskSet taskSet = resourceTaskSetMap.get(chatId);
        if (taskSet == null) {
            taskSet = new ResourceTaskSet();
            taskSet.addTask(task);
            resourceTaskSetMap.put(chatId, taskSet);
        } else {
            taskSet.addTask(task);
            resourceTaskSetMap.put(chatId, taskSet);
        }
    }

    /**
     * 拿取下一个需要处理的任务：优先取指定聊天组的任务，否则取最早添加的任务
     */
    private synchronized ResourceTask peekNextTask() {
        ResourceTask task = null;
        if (firstTaskChatId != null) {
            ResourceTaskSet taskSet = resourceTaskSetMap.get(firstTaskChatId);
            if (taskSet != null) {
                task = taskSet.getTaskQueue().peek();
            }
        }
        if(task == null) {
            String nextChatId = null;
            long nextAdded = 0;
            // Picks the head task with the smallest added time, using a nextAdded of 0 to mean
            // nothing is chosen yet. For example, heads added at 1000 ms and 900 ms select the
            // second chat. The peek is never null, because pullTodoTask removes a set once it
            // becomes empty.
            for (Map.Entry<String, ResourceTaskSet> each : resourceTaskSetMap.entrySet()) {
                ResourceTask eachTask = each.getValue().getTaskQueue().peek();
                long eachAdded = eachTask.getAdded().getTime();
                if (nextAdded == 0 || eachAdded < nextAdded) {
                    nextChatId = each.getKey();
                    nextAdded = eachAdded;
                }
            }
            if (nextChatId != null) {
                task = resourceTaskSetMap.get(nextChatId).getTaskQueue().peek();
            }
        }
        return task;
    }
    
    /**
     * 从任务列表中拉取出待处理的任务
     * @param task
     */
    private synchronized void pullTodoTask(ResourceTask task) {
        // Removes the head of the task's chat queue, which is the same task peekNextTask returned,
        // since only the run loop removes tasks. It then drops the set once empty so the
        // oldest-first scan never sees an empty queue.
        ResourceTaskSet taskSet = resourceTaskSetMap.get(task.getChatId());
        taskSet.getTaskQueue().poll();
        if (taskSet.getTaskQueue().isEmpty()) {
            resourceTaskSetMap.remove(task.getChatId());
        }
    }
    
    /**
     *  资源管理初始化
     */
    public void init() {
        // Creates the task map and a free-worker queue holding two workers, which limits
        // concurrent transfers to two.
        resourceTaskSetMap = new HashMap<String, ResourceTaskSet>();
        freeResourceTaskWorkerQueue = new ConcurrentLinkedQueue<ResourceTaskWorker>();
        freeResourceTaskWorkerQueue.add(new ResourceTaskWorker(this));
        freeResourceTaskWorkerQueue.add(new ResourceTaskWorker(this));
    }

    public void close() {
        isRunning = false;
    }


    @Override
    public void finalize() throws Throwable {
        
    }

    @Override
    public void run() {
        isRunning = true;
        while(isRunning) {
            ResourceTask todoTask = peekNextTask();
            // Waits in 100 ms steps until there is both a task and a free worker, re-reading the
            // next task each time so that a newly set priority chat is noticed. An interrupt is
            // printed and the wait continues.
            while (isRunning && (todoTask == null || freeResourceTaskWorkerQueue.isEmpty())) {
                try {
                    Thread.sleep(100);
                    todoTask = peekNextTask();
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
            if (!isRunning) {
                break;
            }
            ResourceTaskWorker worker = freeResourceTaskWorkerQueue.poll();
            // The task leaves its queue before the worker starts, so it cannot be chosen again.
            pullTodoTask(todoTask);
            worker.setResourceTask(todoTask);
            new Thread(worker).start();
        }
    }

    public void setFirstTaskChatId(String firstTaskChatId) {
        this.firstTaskChatId = firstTaskChatId;
    }
    
    public void removeFirstChatId() {
        this.firstTaskChatId = null;
    }
    
    public String getFirstTaskChatId() {
    	return firstTaskChatId;
    }
    
    /*
     *  资源传输完成，释放工作者，通知监听者下载或上传文件结果
     */
    public void taskFinishedListen(ResourceTaskWorker worker,ResourceTask task) {
		try {
			freeResourceTaskWorkerQueue.add(worker);
			ResourceMessage message = new ResourceMessage();
			message.setAttachId(task.getAttachId());
			message.setTempAttachId(task.getTempAttachId());
			message.setMessageId(task.getMessageId());
			message.setChatId(task.getChatId());
			message.setMethod(task.getMethod());
			message.setIsRetry(task.getIsRetry());
			
			message.setContent(task.getCont());
			
			ResourceTaskResult resourceTaskResult = task.getResult();
			message.setSuccess(resourceTaskResult.isResult());
			
			message.setSourceFilePath(task.getSourceFilePath());
			message.setIsFinish(true);
			// Progress 100 and isSuccess are set only on success. A failed task is still published
			// with isFinish true and success false, without a progress value.
			if(resourceTaskResult.isResult()){
				message.setProgress(100);
				message.setIsSuccess(true);
			}
			ResourceMessageSubject.getInstance().notifyObservers(message);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
    
    /**
     * 回调发送上传下载进度
     * @param task
     * @param progress
     */
    public void notifyProgress(ResourceTask task,float progress){
    	ResourceMessage message = new ResourceMessage();
		message.setAttachId(task.getAttachId());
		message.setTempAttachId(task.getTempAttachId());
		message.setMessageId(task.getMessageId());
		message.setChatId(task.getChatId());
		message.setMethod(task.getMethod());
		message.setProgress(progress);
		message.setContent(task.getCont());
		ResourceMessageSubject.getInstance().notifyObservers(message);
    }
}
