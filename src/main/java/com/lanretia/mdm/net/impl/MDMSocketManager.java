/*
 * Starts MDM connection, device-info upload and user authentication as tasks on a ten-thread
 * TaskScheduler, each submitted with no delay under a fixed id. Each start method keeps its newest
 * task in a field so close() can shut those tasks down before cancelling the scheduled work and
 * dropping the shared instance.
 */
package com.lanretia.mdm.net.impl;

import android.content.Context;

import com.lanretia.mdm.callback.IMDMStateCallback;
import com.lanretia.mdm.net.IMDMSocketManager;
import com.lanretia.mdm.task.TaskScheduler;
import com.lanretia.mdm.task.handler.TaskHandler;
import com.lanretia.mdm.task.impl.AuthenticateUserTask;
import com.lanretia.mdm.task.impl.ConnectToMDMServerTask;
import com.lanretia.mdm.task.impl.NewUploadDeviceInfoTask;

public class MDMSocketManager implements IMDMSocketManager {
	private static MDMSocketManager instance = null;
	//定时器
	private TaskScheduler taskScheduler = null;
    private ConnectToMDMServerTask connectTask = null;
    private NewUploadDeviceInfoTask uploadTask = null;
    private AuthenticateUserTask authTask = null;

	/**
	 * Double-checked lazy creation; once close() clears instance, the next call builds a new
	 * manager with its own scheduler.
	 */
	public static final IMDMSocketManager sharedMDMSocketService() {
		if (instance == null) {
			synchronized (MDMSocketManager.class) {
				if (instance == null) {
					instance = new MDMSocketManager();
				}
			}
		}
		return instance;
	}

	public MDMSocketManager(){
		taskScheduler = TaskScheduler.create(10);
	}

    @Override
    public void connectToMDMServer(Context context, IMDMStateCallback callback) {
        // new TaskHandler() binds to the calling thread's Looper, so each start method needs a
        // thread that has one, and task messages arrive on that thread.
        connectTask = new ConnectToMDMServerTask(context ,callback, new TaskHandler());
        taskScheduler.submitTask("ConnectToMDMServerTask", connectTask, 0);
    }

    @Override
    public void uploadDeviceInfo(Context context, IMDMStateCallback callback) {
        uploadTask = new NewUploadDeviceInfoTask(context, callback, new TaskHandler());
        taskScheduler.submitTask("UploadDeviceInfoTask", uploadTask, 0);
    }

    @Override
    public void authenticateUser(Context context, IMDMStateCallback callback) {
        authTask = new AuthenticateUserTask(context ,callback, new TaskHandler());
        taskScheduler.submitTask("AuthenticateUserTask", authTask, 0);
    }

    @Override
    public void close() {
        // Tasks are closed first because the connect task retries on its own thread, which
        // cancelling its scheduler future does not stop.
        if (connectTask != null) {
            connectTask.close();
        }
        if (uploadTask != null) {
            uploadTask.close();
        }
        if (authTask != null) {
            authTask.reset();
        }
        instance = null;
        if (taskScheduler != null) {
            taskScheduler.cancelTask("AuthenticateUserTask", true);
            taskScheduler.cancelTask("UploadDeviceInfoTask", true);
            taskScheduler.cancelTask("ConnectToMDMServerTask", true);
            taskScheduler.cancelAll();
        }

    }
}
