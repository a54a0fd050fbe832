package com.lanretia.mdm.task.impl;

import android.content.Context;
import android.os.Handler;

import com.lanretia.mdm.callback.IMDMStateCallback;
import com.lanretia.mdm.task.MDMTask;
import com.seldarex.JBlowSnow.SIMsgBasic;

import java.io.Serializable;

/**
 * Holds the context, callback and handler it was given; it has no work of its own to execute.
 * MDMSocketManager.close() calls reset() on it.
 */
public class AuthenticateUserTask implements MDMTask, Serializable{
	private Context context = null;
	private IMDMStateCallback callback = null;
	private SIMsgBasic basicMessage = null;
	private Handler handler = null;
    private boolean authenticated = false;

	public AuthenticateUserTask(Context context, IMDMStateCallback callback, Handler handler) {
		this.context = context;
		this.callback = callback;
		if (handler != null){
			this.handler = handler;
		}
	}

	@Override
	public void execute() {
	}

	/**
	 * Drops every reference and clears authenticated, so a closed task keeps nothing alive.
	 */
	public void reset(){
		context = null;
		callback = null;
        authenticated = false;
        basicMessage = null;
		handler = null;
	}


}
