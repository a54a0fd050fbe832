package com.lanretia.mdm.task;

import com.lanretia.sandbox.util.StringUtil;

public class TaskThread extends Thread {
    private String taskId = "";
    private String taskName = "";
    private MDMTask task = null;

	public TaskThread(String taskId, MDMTask task) {
		// The taskId argument is stored as taskName; taskId is always a newly generated UID.
		this.taskId = StringUtil.createUID();
        this.taskName = taskId;
        this.task = task;
    }

    @Override
    public void run() {
        if (task instanceof Runnable) {
            ((Runnable) task).run();
        }
    }
}
