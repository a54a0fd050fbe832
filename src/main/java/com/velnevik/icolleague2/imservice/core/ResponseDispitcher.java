/*
 * Runs as a background loop that drains two response queues, always taking from the first-response
 * queue before the normal one. It routes each protocol Message by its type number to status
 * updates, init handling, sync handling or message distribution. Status changes are written to
 * JQIMCacheUtil and then announced through JQIMObserverManager, which is checked for listeners
 * before each notify call. A successful system sync saves the newest sync time, distributes the
 * records, reports success to SYN observers and then sends an online request, whose response is
 * handled later in process. Message records of type 399 carry JSON and go to the EMM observers,
 * while all message lists are then passed once to the IC_MESSAGE observers.
 */
package com.velnevik.icolleague2.imservice.core;

import android.annotation.SuppressLint;
import android.text.TextUtils;

import com.velnevik.icolleague2.imservice.JQIMMessageService;
import com.velnevik.icolleague2.imservice.bean.JQIMObserverType;
import com.velnevik.icolleague2.imservice.bean.StatusCode;
import com.velnevik.icolleague2.imservice.response.InitResponseTool;
import com.velnevik.icolleague2.imservice.util.JQIMCacheUtil;
import com.velnevik.icolleague2.imservice.util.JQIMClient;
import com.velnevik.icolleague2.imservice.util.JQIMLogUtil;
import com.velnevik.icolleague2.netty.protocol.IcolleagueProtocol;
import com.velnevik.icolleague2.netty.protocol.IcolleagueProtocol.Message;
import com.velnevik.icolleague2.netty.protocol.IcolleagueProtocol.MessageRecord;
import com.velnevik.icolleague2.netty.protocol.IcolleagueProtocol.Response;
import com.velnevik.icolleague2.netty.protocol.IcolleagueProtocol.SynSysMessageResponse;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

import org.json.JSONObject;

public class ResponseDispitcher implements Runnable {

	/**
	 * Set by run and cleared by close or by an interrupt noticed at the top of the loop.
	 */
	private boolean isRunning;
	private Message message;
	/**
	 * True when neither queue held a message in this pass, which triggers the 500 ms wait.
	 */
	private boolean needSleepForTask;//当队列中没有任务时，是否需要sleep

	public static final String EMM_MSG_CONTROL = "EmmMsgControl";

	/* (non-Javadoc)
	 * @see java.lang.Runnable#run()
	 */
	@Override
	public void run() {
		isRunning = true;

		while (isRunning) {
			try {

				if (!Thread.currentThread().isInterrupted()) {

					// At most one message is handled per pass. Because the first queue is checked
					// first, the normal queue is drained only while the first queue is empty.
					needSleepForTask = true;

					if (!QueueContext.getInstance().getFirstResponseQueue().isEmpty()) {
						message = QueueContext.getInstance().getFirstResponseQueue().poll();
						process(message);
						needSleepForTask = false;
					}else if (!QueueContext.getInstance().getNormalResponseQueue().isEmpty()) {
						message = QueueContext.getInstance().getNormalResponseQueue().poll();
						process(message);
						needSleepForTask = false;
					}

					if (needSleepForTask && isRunning) {
						try {
							// A caught interrupt here clears the thread's interrupt flag, so the
							// loop keeps running unless close was called or another interrupt
							// arrives outside the sleep.
							Thread.sleep(500);
						} catch (InterruptedException e1) {
							e1.printStackTrace();
						}
					}
				} else {
					isRunning = false;
				}

			} catch (Exception e) {
				// Any exception that reaches this catch ends the loop; process catches its own
				// exceptions and does not send them here.
				e.printStackTrace();

				if(e instanceof InterruptedException){
					isRunning = false;
				}
				//出现异常时结束循环
				break;
			}
		}
	}

	public void close() {
		this.isRunning = false;
	}

	@SuppressLint("SimpleDateFormat")
	public void process(Message msg) {
		try {
			// A null message or a message with no type is dropped before it is logged.
			if (msg == null || msg.getType() == null) {
				return;
			}
			Date date = new Date();
			SimpleDateFormat sdf = new SimpleDateFormat("yyyy/MM/dd hh:mm:ss:SSS");

			JQIMLogUtil.getInstance().infoLog("消息响应 ResponseDispitcher  " + msg.toString());

			boolean isAlert = false;
			try {
				//是否需要进行提醒
				if (msg.hasIndication()
						&& (msg.getIndication().getRing().getNumber() == (IcolleagueProtocol.Ring.alert.getNumber()))) {
					isAlert = true;
				}
			}catch (Exception e){
				e.printStackTrace();
			}


			// Types 2 and 1103 are deliberately ignored. Type 1000 and the default case both
			// distribute the indication's records, differing only in whether IC observers start
			// with notify set to false or true.
			switch (msg.getType().getNumber()) {

			case 2:
				break;

			case 6: //登陆消息响应

				JQIMLogUtil.getInstance().debugLog("登录响应【" + sdf.format(date) + "】");

				Response loginresponse = msg.getResponse();
				// Status becomes LOGINED only on a successful result with login data, but LOGIN
				// observers below receive the response either way, including failures.
				if (loginresponse.getResultFlag() && (loginresponse.getLogin() != null)) {
					JQIMCacheUtil.getInstance().setStatusCode(StatusCode.LOGINED);
					if (JQIMObserverManager.getInstance().hasJQIMObserverByType(JQIMObserverType.USER_STATUS)) {
						JQIMObserverManager.getInstance().notifyObservers(JQIMObserverType.USER_STATUS, StatusCode.LOGINED);
					}
				}

				if (JQIMObserverManager.getInstance().hasJQIMObserverByType(JQIMObserverType.LOGIN)) {
					JQIMObserverManager.getInstance().notifyObservers(JQIMObserverType.LOGIN, msg);
				}

				break;
			case 1102://登出消息响应
				JQIMLogUtil.getInstance().debugLog("登出响应【" + sdf.format(date) + "】");
				JQIMCacheUtil.getInstance().setStatusCode(StatusCode.UNLOGIN);
				if (JQIMObserverManager.getInstance().hasJQIMObserverByType(JQIMObserverType.USER_STATUS)) {
					JQIMObserverManager.getInstance().notifyObservers(JQIMObserverType.USER_STATUS, StatusCode.UNLOGIN);
				}
				break;
			case 1103:
				break;
			case 16://init响应
                JQIMLogUtil.getInstance().debugLog("init响应【" + sdf.format(date) + "】");
                InitResponseTool.processInitResponse(msg);
				break;
			case 1000:

				processMessage(isAlert, msg, msg.getIndication().getMsg().getMessageRecordList(), false);
				break;
			case 24: //系统消息同步

                JQIMLogUtil.getInstance().debugLog("系统同步消息响应【" + sdf.format(date) + "】");
                processSynSysMessageResponse(msg);

				break;
				case 8: //online请求响应
					Response onlineResponse = msg.getResponse();
					JQIMLogUtil.getInstance().debugLog("online请求响应 resulet = " + onlineResponse.getResultFlag() + "【" + sdf.format(date) + "】");
						// The result flag is stored as network availability on both branches,
						// before the status is set to ONLINE or OFFLINE.
						JQIMCacheUtil.getInstance().setIsNetWorkAvailable(onlineResponse.getResultFlag());
					 if(onlineResponse.getResultFlag()){
						 JQIMCacheUtil.getInstance().setStatusCode(StatusCode.ONLINE);
						 if (JQIMObserverManager.getInstance().hasJQIMObserverByType(JQIMObserverType.USER_STATUS)) {
							 JQIMObserverManager.getInstance().notifyObservers(JQIMObserverType.USER_STATUS, StatusCode.ONLINE);
						 }
						 if (JQIMObserverManager.getInstance().hasJQIMObserverByType(JQIMObserverType.SYN)) {
							 // This online response is the one requested at the end of a
							 // successful sync, which completes the sequence synSuccess, online
							 // request, onlineSuccess for SYN observers.
							 JQIMObserverManager.getInstance().notifyObservers(JQIMObserverType.SYN,"onlineSuccess");
						 }
					 }else {//通知
						 JQIMCacheUtil.getInstance().setStatusCode(StatusCode.OFFLINE);
						 if (JQIMObserverManager.getInstance().hasJQIMObserverByType(JQIMObserverType.USER_STATUS)) {
							 JQIMObserverManager.getInstance().notifyObservers(JQIMObserverType.USER_STATUS, StatusCode.OFFLINE);
						 }
					 }
					break;

			default: //其他类型按消息指令处理
				processMessage(isAlert, msg, msg.getIndication().getMsg().getMessageRecordList(), true);
				break;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 处理系统消息同步回复消息
	 * 如果请求成功，则执行以下操作
	 * 1、更新最后同步时间，并存储
	 * 2、分发消息列表
	 * 3、回调接口，通知同步成功
	 * 4、发起online请求
	 * 如果请求失败，则执行以下操作
	 * 1、回调接口，通知同步失败
	 * 2、记录错误日志
	 * @param msg 系统同步消息返回的消息体
	 */
	public synchronized void processSynSysMessageResponse(Message msg) {

		if (msg.getResponse().getResultFlag()) {//请求成功

			SynSysMessageResponse synSysMessageResponse = msg.getResponse().getSynSysMessage();
			long lastServerTime = synSysMessageResponse.getServerTime();
			// A server time of zero is replaced with the device clock so that a time is still
			// recorded.
			if (lastServerTime == 0){
				lastServerTime = System.currentTimeMillis();
			}

			/***
			 * 同步的时候需要更新最后同步时间
			 */
			if(JQIMCacheUtil.getInstance().getLastSynMsgTime() < lastServerTime){
				JQIMCacheUtil.getInstance().saveLastSynMsgTime(lastServerTime);
			}

			// A chat count of zero starts IC notification as false. processMessage can still turn
			// it on for records that are not control messages.
			boolean needNotifyUI = synSysMessageResponse.getChatCount() > 0;

			processMessage(false, msg, synSysMessageResponse.getMessageRecordList(), needNotifyUI);

			if (JQIMObserverManager.getInstance().hasJQIMObserverByType(JQIMObserverType.SYN)) {
				JQIMObserverManager.getInstance().notifyObservers(JQIMObserverType.SYN, "synSuccess");
			}

			// Sent only after the records are distributed and SYN observers are told of success.
			JQIMClient.getService(JQIMMessageService.class).onlineRequest();
		}else {//请求失败

			if (JQIMObserverManager.getInstance().hasJQIMObserverByType(JQIMObserverType.SYN)) {
				JQIMObserverManager.getInstance().notifyObservers(JQIMObserverType.SYN, "synFail",msg.getResponse().getErrorDescription());
			}

			JQIMLogUtil.getInstance().errorLog("系统消息同步 异常  " + msg.getResponse().getErrorDescription());
		}
	}

	/**
	 *
	 * @param isAlert 是否需要提醒
	 * @param msg 某条消息
	 * @param messgeList
	 * @param needNotify
	 */
	private void processMessage(boolean isAlert, Message msg, List<MessageRecord> messgeList, boolean needNotify) {
		boolean emmResult = false;
		boolean icResult = false;

		if (messgeList != null) {
			try {
				for (MessageRecord messageRecord : messgeList) {
					// Records other than 399 force needNotify to true. needNotify is never set
					// back to false, so one such record makes the final IC notification call
					// processMessage.
					switch (messageRecord.getType().getNumber()) {

						case 399:

							emmResult = false;
							String allContentStr = messageRecord.getContent();
							// Invalid JSON throws and aborts the remaining records and the IC
							// notification through the outer catch, but the result log below still
							// runs.
							JSONObject jsonObject = new JSONObject(allContentStr);
							String dsr_controldata;
							if (jsonObject.has("type")) {//以此保证jsonObject有值存在
								dsr_controldata = jsonObject.getString("type");

								if (jsonObject.has("data")) {
									JSONObject jsondata = jsonObject.getJSONObject("data");
									// Push records prefer EMM_PUSH_MESSAGE observers and fall back
									// to EMM_MESSAGE observers only when no push list exists.
									if (jsondata.has("str_name") && TextUtils.equals(jsondata.getString("str_name"),"pushMessage")) {//当有pushMessage时，代表推送消息
										if (JQIMObserverManager.getInstance().hasJQIMObserverByType(JQIMObserverType.EMM_PUSH_MESSAGE)) {
												emmResult = JQIMObserverManager.getInstance().notifyObservers(JQIMObserverType.EMM_PUSH_MESSAGE, isAlert, messageRecord, messageRecord.getContent());
										} else if (JQIMObserverManager.getInstance().hasJQIMObserverByType(JQIMObserverType.EMM_MESSAGE)) {
											emmResult = JQIMObserverManager.getInstance().notifyObservers(JQIMObserverType.EMM_MESSAGE, messageRecord, messageRecord.getContent());
										} else {
											JQIMLogUtil.getInstance().errorLog("EMM_MESSAGE　监听为 null");
										}
									} else {
										// This assignment changes isAlert for all later records
										// and for the final IC notification, not just for this
										// record.
										isAlert = false;//不存在pushMessage,不需要进行提醒
									}
								}

								// emmResult is reset for each record, so only an EmmMsgControl
								// record already delivered above falls through to the else
								// branch.
								if (!emmResult && TextUtils.equals(EMM_MSG_CONTROL, dsr_controldata)) {//尚未分发的控制消息交给第三方系统消息监听
									if (JQIMObserverManager.getInstance().hasJQIMObserverByType(JQIMObserverType.EMM_MESSAGE)) {
										emmResult = JQIMObserverManager.getInstance().notifyObservers(JQIMObserverType.EMM_MESSAGE, messageRecord, messageRecord.getContent());
									} else {
										JQIMLogUtil.getInstance().errorLog("EMM_MESSAGE　监听为 null");
									}
								} else {
									// needNotify stays as passed in only when every record is an
									// undelivered EmmMsgControl record. For example, a sync with
									// chat count 0 and one such record sends it to EMM_MESSAGE and
									// leaves needNotify false.
									needNotify = true;
								}
							}

							// Runs for every 399 record, whether or not it had a "type" key, and
							// advances the stored sync time only forward.
							if (JQIMCacheUtil.getInstance().getLastSynMsgTime() < messageRecord.getSendtime()) {
								JQIMCacheUtil.getInstance().saveLastSynMsgTime(messageRecord.getSendtime());
							}
							break;

						default:
							needNotify = true;
							break;
					}
				}

				// Called once for the whole message after all records are processed. It receives
				// the full msg, not the single records.
				if (JQIMObserverManager.getInstance().hasJQIMObserverByType(JQIMObserverType.IC_MESSAGE)) {
					icResult = JQIMObserverManager.getInstance().notifyObservers(JQIMObserverType.IC_MESSAGE, msg, needNotify, isAlert);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}


		// When the list is null, this log line runs with both results false.
		JQIMLogUtil.getInstance().infoLog("消息分发结果 emmResult = " + emmResult + "  ;  icResult = " + icResult);
	}
}
