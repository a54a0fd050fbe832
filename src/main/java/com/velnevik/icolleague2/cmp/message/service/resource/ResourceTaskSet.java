/*
 * Holds one chat's first-in, first-out queue of pending resource tasks, stored in
 * ICResourceClient's map. addTask stamps each task with the current time before queueing it, and
 * that stamp is what the client compares to find the oldest head.
 */
package com.velnevik.icolleague2.cmp.message.service.resource;

import java.util.Date;
import java.util.concurrent.ConcurrentLinkedQueue;

/**
 * 该类是对于ResourceTask的分组，把 整个聊天组里面的Task进行封装到tasks中
 *
 */
public class ResourceTaskSet {

    private Date Last; // 最后一个被添加的任务添加进的时间
    private String chatId;
    private ConcurrentLinkedQueue<ResourceTask> taskQueue;

    public ResourceTaskSet(){
        taskQueue = new ConcurrentLinkedQueue<>();
    }

    public void addTask(ResourceTask task) {
        // The same Date object is stored as Last and given to the task, so both report the same
        // instant.
        Last = new Date();

        task.setAdded(Last);

        taskQueue.offer(task);

    }

    public ConcurrentLinkedQueue<ResourceTask> getTaskQueue() {
        return taskQueue;
    }

    public void setTaskQueue(ConcurrentLinkedQueue<ResourceTask> taskQueue) {
        this.taskQueue = taskQueue;
    }

    public String getChatId() {
        return chatId;
    }

    public Date getLastAdded() {
        return Last;
    }

    public void setChatId(String chatId) {
        this.chatId = chatId;
    }

    public void setLastAdded(Date last) {
        Last = last;
    }


	@Override
	public void finalize() throws Throwable {
		
	}
}
