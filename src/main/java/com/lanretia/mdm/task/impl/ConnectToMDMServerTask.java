/*
 * Connects to the MDM server over SITcpClient, retrying with a randomized, growing delay until a
 * connect returns 0 or the retry thread is interrupted. execute() only starts a
 * ReconnectMDMThread, so the work outlives the scheduler task that called it; close() stops the
 * monitor, interrupts that thread and destroys the shared client. On success the task sets the
 * shared MDMConnectStateUtil.state, sends a local broadcast and posts itself to the handler so the
 * next step can begin.
 */
package com.lanretia.mdm.task.impl;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;

import com.lanretia.config.EMMConfig;
import com.lanretia.log.DebugLogger;
import com.lanretia.mdm.MDMConnectState;
import com.lanretia.mdm.MDMConnectStateUtil;
import com.lanretia.mdm.callback.IMDMConnectionCallback;
import com.lanretia.mdm.callback.IMDMStateCallback;
import com.lanretia.mdm.device.DeviceManager;
import com.lanretia.mdm.net.client.ConnectionMonitor;
import com.lanretia.mdm.net.client.SmartICEClient;
import com.lanretia.mdm.net.client.impl.MDMSocketClient;
import com.lanretia.mdm.task.MDMTask;
import com.seldarex.JBlowSnow.SITCUserParam;
import com.seldarex.JBlowSnow.SITcpClient;

import java.io.Serializable;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Random;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * 连接MDMServer Task
 */
public class ConnectToMDMServerTask  implements IMDMConnectionCallback, MDMTask, Serializable{
    private SITcpClient tcpClient = null;
    private ConnectionMonitor monitor = null;
    private Context context = null;
    private IMDMStateCallback stateCallback = null;
    private int connectResult = 0;
    private Handler handler = null;
    private Thread reconnectThread;

    public ConnectToMDMServerTask(Context context, IMDMStateCallback stateCallback, Handler handler) {
        this.context = context;
        this.stateCallback = stateCallback;
        this.handler = handler;
    }


    /**
     * 连接 MDM 服务器：在重连线程中连接，失败时按周期重试
     */
    @Override
    public void execute() {
        reconnectThread = new ReconnectMDMThread();
        reconnectThread.start();
    }

    /**
     * Reconfigures the shared SmartICEClient with the device id and the server ip and port from
     * EMMConfig, installs a new ConnectionMonitor reporting to this task, and returns
     * reconnect()'s result, which the retry loop treats as success only when 0. A port value
     * Integer.parseInt cannot read throws NumberFormatException, which the loop does not catch.
     */
    private int connectToServer(){
        DebugLogger.log(Log.DEBUG, ConnectToMDMServerTask.class.getName(), "connectToMDMServer");
        tcpClient = SmartICEClient.sharedTCPClient();
        tcpClient.m_user_param = new SITCUserParam();
        tcpClient.m_user_param.mstr_app_id = DeviceManager.getDeviceID(context);
        tcpClient.m_user_param.mstr_server_ip = EMMConfig.getConfig(context, "serverip");
        tcpClient.m_user_param.mi_server_port = Integer.parseInt(EMMConfig.getConfig(context, "mdmserverport"));
        // 设置协议版本号
        tcpClient.mi_version = 2;
        monitor = ConnectionMonitor.create(context, new MDMSocketClient(), this);
        tcpClient.mp_callback = monitor;
        int result = tcpClient.reconnect();
        DebugLogger.log(Log.DEBUG, ConnectToMDMServerTask.class.getName(), "connect result:" + result);
        return result;
    }

    /**
     * Stops the monitor and retry thread first, then disconnects; a disconnect exception is only
     * printed, so the client is still dropped and SmartICEClient.destory() still runs.
     */
    public void close() {
        if (monitor != null) {
            monitor.running = false;
        }
        if (reconnectThread != null && reconnectThread.isAlive()) {
            reconnectThread.interrupt();
            DebugLogger.log(Log.DEBUG, "ConnectToMDMServerTask", "close reconnectThread interrupt()");
        }
        if (tcpClient != null) {
            try {
                tcpClient.disconnect();
            } catch (Exception e) {
                e.printStackTrace();
            }
            tcpClient = null;
            SmartICEClient.destory();
        }
    }

    @Override
    public void onMDMConnectionSuccess() {
        // The broadcast carries no extras, so listeners learn the outcome from
        // MDMConnectStateUtil.state, which is set before sending.
        MDMConnectStateUtil.state = MDMConnectState.SUCCESS;
        if(context != null){
            Intent intent = new Intent("com.velnevik.seldarex.emm.mdm.MDM_STATE");
            LocalBroadcastManager lbm = LocalBroadcastManager.getInstance(context);
            lbm.sendBroadcast(intent);
        }
    }

    @Override
    public void onMDMConnectionFailed(int i) {
        MDMConnectStateUtil.state = MDMConnectState.FAIL;
        if(context != null){
            Intent intent = new Intent("com.velnevik.seldarex.emm.mdm.MDM_STATE");
            LocalBroadcastManager lbm = LocalBroadcastManager.getInstance(context);
            lbm.sendBroadcast(intent);
        }

    }

    @Override
    public void onMDMConnectionTimeout() {
        // Unlike failure, a timeout only updates the shared state and sends no broadcast.
        MDMConnectStateUtil.state = MDMConnectState.FAIL;
    }

    /**
     * 设置重连mdm时间逻辑:
     * reconnect_period为1秒
     * <br>当结束一个生命周期：(2的n次方≤reconnect_period, 2的（n + 1）次方＞reconnect_period)
     * <br>则选择范围：(2的n次方 * reconnect_period, 2的（n + 1）次方 * reconnect_period) 中一个随机周期重试.
     * <br>重试没有次数限制，上限最大为20分钟，20分钟后的重试周期都在20分钟附近浮动
     */
    private class ReconnectMDMThread extends Thread {

        /**
         * Last connectToServer result; -1 before the first try, and 0 ends the loop.
         */
        int result;
        float connectTaskPeriod = 0;
        AtomicInteger connectPeriodTag = new AtomicInteger(0); // 周期生命周期，连接成功后置为0

        public ReconnectMDMThread() {
            result = -1;
        }

        @Override
        public void run() {
            // interrupted() clears the flag it reads; the catch below sets it again so this check
            // ends the loop.
            while (result != 0 && !interrupted()) {
                try {
                    // 延迟
                    randomConnectPeriod();
                    // The delay comes before every attempt, including the first, so the first
                    // connect waits 1 to 2 seconds.
                    Thread.sleep((long)connectTaskPeriod);

                    result = connectToServer();
                    if (result == 0) {
                        connectResult = result;
                        // 连接成功后，周期将进入第一个生命周期
                        connectPeriodTag = new AtomicInteger(0);
                        onMDMConnectionSuccess();
                        // 通知上层进行下一步流程
                        if (handler != null) {
                            Message message = new Message();
                            Bundle bundle = new Bundle();
                            bundle.putSerializable("TaskCallbackHandlerMessage", ConnectToMDMServerTask.this);
                            message.setData(bundle);
                            handler.sendMessage(message);
                        }
                    }
                    DebugLogger.log(Log.DEBUG, "ConnectToMDMServerTask", "reconnectThread result:" + result);
                } catch (InterruptedException e) {
                    DebugLogger.log(Log.DEBUG, ConnectToMDMServerTask.class.getName(), "reconnect", e);
                    // Restores the interrupt status cleared when InterruptedException was thrown,
                    // so the loop condition sees it.
                    Thread.currentThread().interrupt();
                }
            }
            DebugLogger.log(Log.DEBUG, "ConnectToMDMServerTask", "run interrupt:" + interrupted());
        }

        /**
         * 2的n次方≤reconnect_period, 2的（n + 1）次方＞reconnect_period
         * 则选择范围：(2的n次方 * reconnect_period, 2的（n + 1）次方 * reconnect_period) 中一个随机周期重试
         * <br>当到达1200000毫秒（20分钟）上限后不再增长，20分钟附近浮动
         */
        private void randomConnectPeriod() {
            // Picks a delay in [2^tag, 2^(tag+1)) seconds: tag 0 gives 1000 to 2000 ms, tag 9
            // gives 512000 to 1024000 ms. At tag 10 the range is 1024000 to 2048000; a draw at or
            // above 1200000 becomes exactly 1200000 and the tag stays, otherwise the tag becomes
            // 11, whose range lies wholly above the cap, so every later delay is exactly 1200000
            // ms.
            connectTaskPeriod = getRandom((int)(Math.pow(2, connectPeriodTag.get()) * 1000), (int)(Math.pow(2, connectPeriodTag.get() + 1) * 1000));
            if (connectTaskPeriod >= 1.2E06F) {
                connectTaskPeriod = 1.2E06F;
            } else {
                connectPeriodTag.incrementAndGet();
            }
            DebugLogger.log(Log.DEBUG, "ConnectToMDMServerTask", "reconnect MDM：" + format((long)connectTaskPeriod));
        }

        /**
         * Returns a float spread uniformly over [min, max), using a new Random on each call.
         */
        public float getRandom(int min, int max){
            Random random = new Random();
            return (float) (random.nextDouble() * (max - min) + min);
        }

        /**
         * Renders a millisecond delay as HH:mm:ss for the log by formatting it as a date shifted
         * back eight hours in the default time zone; values under 1000 are raised to 1000.
         */
        public String format(long time){
            if(time < 1000){
                time = 1000;
            }
            long l = time - 8 * 60 * 60 * 1000;
            String pattern = "HH:mm:ss";
            Date date = new Date(l); // date为毫秒数
            SimpleDateFormat df = new SimpleDateFormat(pattern);
            return df.format(date);
        }

        @Override
        public void interrupt() {
            DebugLogger.log(Log.DEBUG, "ConnectToMDMServerTask", "ReconnectMDMThread interrupt");
            super.interrupt();
        }
    }
}
