package com.velnevik.icolleague2.imservice.core;

import com.velnevik.icolleague2.netty.protocol.IcolleagueProtocol;

import java.util.concurrent.ConcurrentLinkedQueue;

/**
 * 请求与响应队列：请求由发送线程取出写入socket，响应由 ResponseDispitcher 取出分发；
 * first 队列总是先于 normal 队列处理。
 */
public class QueueContext {

    private static QueueContext instance;

    private final ConcurrentLinkedQueue<IcolleagueProtocol.Message> firstRequestQueue = new ConcurrentLinkedQueue<IcolleagueProtocol.Message>();
    private final ConcurrentLinkedQueue<IcolleagueProtocol.Message> normalRequestQueue = new ConcurrentLinkedQueue<IcolleagueProtocol.Message>();
    private final ConcurrentLinkedQueue<IcolleagueProtocol.Message> firstResponseQueue = new ConcurrentLinkedQueue<IcolleagueProtocol.Message>();
    private final ConcurrentLinkedQueue<IcolleagueProtocol.Message> normalResponseQueue = new ConcurrentLinkedQueue<IcolleagueProtocol.Message>();

    private QueueContext() {
    }

    public static synchronized QueueContext getInstance() {
        if (instance == null) {
            instance = new QueueContext();
        }
        return instance;
    }

    public ConcurrentLinkedQueue<IcolleagueProtocol.Message> getFirstRequestQueue() {
        return firstRequestQueue;
    }

    public ConcurrentLinkedQueue<IcolleagueProtocol.Message> getNormalRequestQueue() {
        return normalRequestQueue;
    }

    public ConcurrentLinkedQueue<IcolleagueProtocol.Message> getFirstResponseQueue() {
        return firstResponseQueue;
    }

    public ConcurrentLinkedQueue<IcolleagueProtocol.Message> getNormalResponseQueue() {
        return normalResponseQueue;
    }

    /**
     * 取下一个待发送的请求，优先 first 队列
     */
    public IcolleagueProtocol.Message pollRequest() {
        IcolleagueProtocol.Message message = firstRequestQueue.poll();
        if (message == null) {
            message = normalRequestQueue.poll();
        }
        return message;
    }

    public void clearRequestQueue() {
        firstRequestQueue.clear();
        normalRequestQueue.clear();
    }
}
