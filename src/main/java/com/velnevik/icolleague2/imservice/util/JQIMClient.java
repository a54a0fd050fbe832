package com.velnevik.icolleague2.imservice.util;

import android.content.Context;
import android.text.TextUtils;

import com.velnevik.icolleague2.imservice.JQIMControl;
import com.velnevik.icolleague2.imservice.JQIMMessageService;
import com.velnevik.icolleague2.imservice.JQIMUserService;
import com.velnevik.icolleague2.imservice.bean.JQIMObserverType;
import com.velnevik.icolleague2.imservice.bean.JQIMUserInfo;
import com.velnevik.icolleague2.imservice.bean.StatusCode;
import com.velnevik.icolleague2.imservice.core.JQIMObserverManager;
import com.velnevik.icolleague2.imservice.core.QueueContext;
import com.velnevik.icolleague2.imservice.core.QueueType;
import com.velnevik.icolleague2.imservice.core.ResponseDispitcher;
import com.velnevik.icolleague2.imservice.core.SequenceContext;
import com.velnevik.icolleague2.imservice.log.IMLogSetting;
import com.velnevik.icolleague2.netty.protocol.IcolleagueProtocol;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.Socket;

/**
 * IM 客户端：到 IM 服务器（host/port 来自设置 im-server / im-port）的 TCP 长连接。
 * 每个 IcolleagueProtocol.Message 以 varint32 长度前缀写出（writeDelimitedTo）并以同样方式读入
 * （parseDelimitedFrom）。请求使用奇数序号，响应序号为请求序号 + 1；服务器主动下发的消息序号为 0。
 * 收到的消息放入 QueueContext 的响应队列，由 ResponseDispitcher 分发给 JQIMObserverManager 的观察者。
 */
public class JQIMClient {
    private static final int CONNECT_TIMEOUT = 15000;
    /** 空闲时心跳间隔 */
    private static final long HEARTBEAT_INTERVAL = 30000;

    private static final Object LOCK = new Object();
    private static final Object SEND_SIGNAL = new Object();

    private static String serverHost;
    private static int serverPort;
    private static boolean connectIM;

    private static volatile Socket socket;
    private static volatile OutputStream outputStream;
    private static volatile boolean connected;
    private static volatile boolean connecting;
    private static ResponseDispitcher responseDispitcher;
    /** 连接后自动登录（token 登录）请求的序号，用于在其成功后同步消息 */
    private static volatile int autoLoginSequence = -1;

    private static final JQIMMessageService messageService = new MessageServiceImpl();
    private static final JQIMUserService userService = new UserServiceImpl();

    private JQIMClient() {
    }

    /**
     * 初始化IM客户端，connectIM 为 true 时立即连接；userInfo 带 token 时连接后以 token 登录
     */
    public static void initJQIMClient(Context context, String host, String port, boolean isConnectIM, JQIMUserInfo userInfo) {
        JQIMCacheUtil.getInstance().setmContext(context);
        JQIMLogUtil.getInstance().init(context, IMLogSetting.getLogLevel());
        serverHost = host;
        try {
            serverPort = Integer.parseInt(port == null ? "" : port.trim());
        } catch (NumberFormatException e) {
            serverPort = 0;
            JQIMLogUtil.getInstance().errorLog("IM 端口错误 port = " + port);
        }
        connectIM = isConnectIM;
        if (userInfo != null) {
            JQIMCacheUtil.getInstance().setmJQIMUserInfo(userInfo);
        }
        if (connectIM) {
            connect();
        }
    }

    /**
     * 异步建立连接；结果以 SOCKET_CONNETCT("connectResult", Boolean) 通知
     */
    public static void connect() {
        synchronized (LOCK) {
            if (connected || connecting) {
                return;
            }
            if (TextUtils.isEmpty(serverHost) || serverPort <= 0) {
                JQIMLogUtil.getInstance().errorLog("IM 服务器地址未设置 host = " + serverHost + " port = " + serverPort);
                JQIMObserverManager.getInstance().notifyObservers(JQIMObserverType.SOCKET_CONNETCT, "connectResult", false);
                return;
            }
            connecting = true;
        }
        JQIMObserverManager.getInstance().notifyObservers(JQIMObserverType.SOCKET_CONNETCT, "connectting");
        new Thread(new Runnable() {
            @Override
            public void run() {
                doConnect();
            }
        }, "JQIMConnect").start();
    }

    private static void doConnect() {
        Socket newSocket = new Socket();
        boolean success = false;
        try {
            newSocket.connect(new InetSocketAddress(serverHost, serverPort), CONNECT_TIMEOUT);
            newSocket.setKeepAlive(true);
            newSocket.setTcpNoDelay(true);
            synchronized (LOCK) {
                if (connecting) {
                    socket = newSocket;
                    outputStream = newSocket.getOutputStream();
                    connected = true;
                    connecting = false;
                    success = true;
                }
            }
            if (success) {
                JQIMLogUtil.getInstance().debugLog("IM 连接成功 " + serverHost + ":" + serverPort);
            } else {
                newSocket.close();
            }
        } catch (IOException e) {
            JQIMLogUtil.getInstance().errorLog("IM 连接失败 " + serverHost + ":" + serverPort + " " + e.getMessage());
            try {
                newSocket.close();
            } catch (IOException ignored) {
            }
            synchronized (LOCK) {
                connecting = false;
            }
        }

        if (success) {
            SequenceContext.getInstance().resetRequestSequenceMap();
            startDispitcher();
            final Socket current = newSocket;
            new Thread(new Runnable() {
                @Override
                public void run() {
                    readLoop(current);
                }
            }, "JQIMReader").start();
            // 已有 token 时先以 token 登录，再发送排队中的请求
            String token = JQIMCacheUtil.getInstance().getmJQIMUserInfo().getToken();
            if (!TextUtils.isEmpty(token)) {
                IcolleagueProtocol.Message login = buildLoginMessage(null, null, token);
                autoLoginSequence = login.getSequence();
                write(login);
            }
            new Thread(new Runnable() {
                @Override
                public void run() {
                    writeLoop(current);
                }
            }, "JQIMWriter").start();
        }
        JQIMObserverManager.getInstance().notifyObservers(JQIMObserverType.SOCKET_CONNETCT, "connectResult", success);
    }

    private static void startDispitcher() {
        synchronized (LOCK) {
            if (responseDispitcher == null) {
                responseDispitcher = new ResponseDispitcher();
                new Thread(responseDispitcher, "JQIMDispitcher").start();
            }
        }
    }

    private static void readLoop(Socket current) {
        try {
            InputStream in = current.getInputStream();
            while (socket == current) {
                IcolleagueProtocol.Message message = IcolleagueProtocol.Message.parseDelimitedFrom(in);
                if (message == null) {
                    break; // 服务器关闭连接
                }
                SequenceContext.getInstance().removeRequestSequence(message);
                if (message.getSequence() != 0 && message.getSequence() == autoLoginSequence + 1) {
                    autoLoginSequence = -1;
                    if (message.getResponse().getResultFlag()) {
                        messageService.synSysMessage();
                    }
                }
                if (message.getSequence() != 0 && message.getType().getNumber() < 1000) {
                    QueueContext.getInstance().getFirstResponseQueue().offer(message);
                } else {
                    QueueContext.getInstance().getNormalResponseQueue().offer(message);
                }
            }
        } catch (IOException e) {
            if (socket == current) {
                JQIMLogUtil.getInstance().errorLog("IM 读取异常 " + e.getMessage());
            }
        }
        onConnectionLost(current);
    }

    private static void writeLoop(Socket current) {
        long lastWrite = System.currentTimeMillis();
        while (socket == current) {
            IcolleagueProtocol.Message message = QueueContext.getInstance().pollRequest();
            if (message != null) {
                if (!write(message)) {
                    break;
                }
                lastWrite = System.currentTimeMillis();
                continue;
            }
            if (System.currentTimeMillis() - lastWrite >= HEARTBEAT_INTERVAL) {
                IcolleagueProtocol.Message heartBeat = IcolleagueProtocol.Message.newBuilder()
                        .setType(IcolleagueProtocol.MSG.HeartBeat_Request)
                        .setSequence(SequenceContext.getInstance().getNextRequestSequence())
                        .build();
                if (!write(heartBeat)) {
                    break;
                }
                lastWrite = System.currentTimeMillis();
            }
            synchronized (SEND_SIGNAL) {
                try {
                    SEND_SIGNAL.wait(1000);
                } catch (InterruptedException e) {
                    break;
                }
            }
        }
    }

    private static boolean write(IcolleagueProtocol.Message message) {
        OutputStream out = outputStream;
        if (out == null) {
            return false;
        }
        try {
            synchronized (out) {
                message.writeDelimitedTo(out);
                out.flush();
            }
            if (message.getSequence() != 0) {
                SequenceContext.getInstance().getRequestSequenceMap().put(message.getSequence(), System.currentTimeMillis());
            }
            return true;
        } catch (IOException e) {
            JQIMLogUtil.getInstance().errorLog("IM 发送异常 " + e.getMessage());
            onConnectionLost(socket);
            return false;
        }
    }

    private static void onConnectionLost(Socket current) {
        synchronized (LOCK) {
            if (current == null || socket != current) {
                return;
            }
            closeSocket();
        }
        JQIMLogUtil.getInstance().errorLog("IM 连接断开");
        if (!StatusCode.UNLOGIN.equals(JQIMCacheUtil.getInstance().getStatusCode())) {
            JQIMCacheUtil.getInstance().setStatusCode(StatusCode.OFFLINE);
            JQIMObserverManager.getInstance().notifyObservers(JQIMObserverType.USER_STATUS, StatusCode.OFFLINE);
        }
        JQIMObserverManager.getInstance().notifyObservers(JQIMObserverType.SOCKET_CONNETCT, "connectResult", false);
    }

    private static void closeSocket() {
        Socket old = socket;
        socket = null;
        outputStream = null;
        connected = false;
        autoLoginSequence = -1;
        if (old != null) {
            try {
                old.close();
            } catch (IOException ignored) {
            }
        }
        synchronized (SEND_SIGNAL) {
            SEND_SIGNAL.notifyAll();
        }
    }

    /**
     * 断开连接，丢弃未发送的请求
     */
    public static void disConnect() {
        synchronized (LOCK) {
            connecting = false;
            closeSocket();
            QueueContext.getInstance().clearRequestQueue();
            if (responseDispitcher != null) {
                responseDispitcher.close();
                responseDispitcher = null;
            }
        }
        if (StatusCode.ONLINE.equals(JQIMCacheUtil.getInstance().getStatusCode())
                || StatusCode.LOGINED.equals(JQIMCacheUtil.getInstance().getStatusCode())) {
            JQIMCacheUtil.getInstance().setStatusCode(StatusCode.OFFLINE);
        }
    }

    public static boolean isConnected() {
        Socket current = socket;
        return connected && current != null && current.isConnected() && !current.isClosed();
    }

    public static void clearToken() {
        JQIMCacheUtil.getInstance().clearToken();
    }

    public static void updateUserInfo(JQIMUserInfo userInfo) {
        JQIMCacheUtil.getInstance().setmJQIMUserInfo(userInfo);
    }

    @SuppressWarnings("unchecked")
    public static <T> T getService(Class<T> clazz) {
        if (clazz == JQIMMessageService.class) {
            return (T) messageService;
        } else if (clazz == JQIMUserService.class) {
            return (T) userService;
        }
        throw new IllegalArgumentException("unknown IM service " + clazz);
    }

    /**
     * 放入发送队列；未连接时先发起连接，请求在连接后发出
     */
    static boolean enqueue(IcolleagueProtocol.Message message, QueueType queueType) {
        if (message == null) {
            return false;
        }
        if (QueueType.FIRST.equals(queueType)) {
            QueueContext.getInstance().getFirstRequestQueue().offer(message);
        } else {
            QueueContext.getInstance().getNormalRequestQueue().offer(message);
        }
        synchronized (SEND_SIGNAL) {
            SEND_SIGNAL.notifyAll();
        }
        if (!isConnected()) {
            connect();
            return false;
        }
        return true;
    }

    static IcolleagueProtocol.Message buildLoginMessage(String userName, String password, String token) {
        IcolleagueProtocol.LoginRequest.Builder login = IcolleagueProtocol.LoginRequest.newBuilder();
        if (userName != null) {
            login.setUserName(userName);
        }
        if (password != null) {
            login.setPassword(password);
        }
        if (token != null) {
            login.setToken(token);
        }
        String deviceId = com.velnevik.icolleague2.push.util.JQPushSettingUtil.getInstance().getJqPushOptionConfig().getDeviceId();
        String deviceType = com.velnevik.icolleague2.push.util.JQPushSettingUtil.getInstance().getJqPushOptionConfig().getDeviceType();
        if (deviceId != null) {
            login.setDeviceId(deviceId);
        }
        if (deviceType != null) {
            login.setDeviceType(deviceType);
        }
        return IcolleagueProtocol.Message.newBuilder()
                .setType(IcolleagueProtocol.MSG.Login_Request)
                .setSequence(SequenceContext.getInstance().getNextRequestSequence())
                .setRequest(IcolleagueProtocol.Request.newBuilder().setLogin(login.build()).build())
                .build();
    }

    private static class MessageServiceImpl implements JQIMMessageService {
        @Override
        public boolean sendMessage(IcolleagueProtocol.Message message) {
            return enqueue(message, QueueType.NORMAL);
        }

        @Override
        public boolean sendMessage(IcolleagueProtocol.Message message, QueueType queueType) {
            return enqueue(message, queueType);
        }

        @Override
        public boolean synSysMessage() {
            IcolleagueProtocol.SynSysMessageRequest.Builder syn = IcolleagueProtocol.SynSysMessageRequest.newBuilder();
            JQIMControl control = JQIMCacheUtil.getInstance().getJqimControl();
            if (control != null) {
                syn.setLastActionTime(control.getLastActionTime());
                java.util.List<IcolleagueProtocol.SynChatMessage> chats = control.getSysChatMessageArr();
                if (chats != null) {
                    syn.addAllSynChatMessage(chats);
                }
            } else {
                syn.setLastActionTime(JQIMCacheUtil.getInstance().getLastSynMsgTime());
            }
            IcolleagueProtocol.Message message = IcolleagueProtocol.Message.newBuilder()
                    .setType(IcolleagueProtocol.MSG.SynSysMessage_Request)
                    .setSequence(SequenceContext.getInstance().getNextRequestSequence())
                    .setRequest(IcolleagueProtocol.Request.newBuilder().setSynSysMessage(syn.build()).build())
                    .build();
            return enqueue(message, QueueType.FIRST);
        }

        @Override
        public boolean onlineRequest() {
            IcolleagueProtocol.OnlineRequest.Builder online = IcolleagueProtocol.OnlineRequest.newBuilder();
            String token = JQIMCacheUtil.getInstance().getmJQIMUserInfo().getToken();
            if (token != null) {
                online.setToken(token);
            }
            IcolleagueProtocol.Message message = IcolleagueProtocol.Message.newBuilder()
                    .setType(IcolleagueProtocol.MSG.Online_Request)
                    .setSequence(SequenceContext.getInstance().getNextRequestSequence())
                    .setRequest(IcolleagueProtocol.Request.newBuilder().setOnline(online.build()).build())
                    .build();
            return enqueue(message, QueueType.FIRST);
        }
    }

    private static class UserServiceImpl implements JQIMUserService {
        @Override
        public boolean login(String userName, String password, String deviceId, String deviceType) {
            IcolleagueProtocol.LoginRequest.Builder login = IcolleagueProtocol.LoginRequest.newBuilder();
            if (userName != null) {
                login.setUserName(userName);
            }
            if (password != null) {
                login.setPassword(password);
            }
            if (deviceId != null) {
                login.setDeviceId(deviceId);
            }
            if (deviceType != null) {
                login.setDeviceType(deviceType);
            }
            IcolleagueProtocol.Message message = IcolleagueProtocol.Message.newBuilder()
                    .setType(IcolleagueProtocol.MSG.Login_Request)
                    .setSequence(SequenceContext.getInstance().getNextRequestSequence())
                    .setRequest(IcolleagueProtocol.Request.newBuilder().setLogin(login.build()).build())
                    .build();
            return enqueue(message, QueueType.FIRST);
        }
    }
}
