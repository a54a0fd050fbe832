/*
 * Declares the contract for linking messages to business features. It covers processing a business
 * payload, either as a JSONObject or an untyped Object, and building Intents for one message or
 * for the message list.
 */
package com.velnevik.icolleague2.utils.cmp.bizmessage;

import android.content.Context;
import android.content.Intent;

import org.json.JSONObject;

public interface ICBizMessageController {
	/**
	 * 消息绑定业务功能
	 */
	void processBiz(JSONObject bundle);

	/**
	 * 消息绑定业务功能
	 */
	void processBiz(Object object);

	/**
	 * 获取业务消息意图
	 */
	Intent getBizIntentByMessage(Context context,String messageId);

	void initApplicationHelp(Context context);

	/**
	 * Both this method and processGuosenMsg take a message id and a business-info string and
	 * return an int. The interface leaves the meaning of that int to each implementation.
	 */
	int processBizMsg(String MessageID,String bizInfo);

	int processGuosenMsg(String MessageID,String bizInfo);


	/**
	 * 获取业务消息列表意图
	 */
	Intent getBizMessageListIntent(Context context);

}
