/*
 * Keeps one shared instance that hands out request sequence numbers and holds a map from sequence
 * number to a long value, which callers fill through getRequestSequenceMap. getNextRequestSequence
 * steps a counter by two, and removeRequestSequence takes an incoming message and drops the entry
 * keyed one below its sequence.
 */
package com.velnevik.icolleague2.imservice.core;

import com.velnevik.icolleague2.netty.protocol.IcolleagueProtocol;

import java.util.concurrent.ConcurrentHashMap;

public class SequenceContext {

	private static SequenceContext instance;

	public static int requestSequenceNum = 1;
	private ConcurrentHashMap<Integer, Long> requestSequenceMap = new ConcurrentHashMap<Integer, Long>();

	public static SequenceContext getInstance() {
		synchronized (SequenceContext.class) {
			if (instance == null) {
				synchronized (SequenceContext.class) {
					if (instance == null) {
						instance = new SequenceContext();
					}
				}
			}
			return instance;
		}
	}

	private SequenceContext() {
	}

	public synchronized int getNextRequestSequence() {
		// The counter starts at 1, so the first call returns 3, then 5 and 7; adding two keeps it
		// odd.
		requestSequenceNum = requestSequenceNum + 2;
		return requestSequenceNum;
	}

	public void removeRequestSequence(IcolleagueProtocol.Message message) {
		int messageSequence = message.getSequence();
		if (messageSequence == 0) {
			return;
		}
		// A message with sequence 8 removes the entry stored under 7; sequence 0 was already
		// skipped above.
		int seq = getLastRequestSequence(messageSequence);
		if (requestSequenceMap != null && requestSequenceMap.containsKey(seq)) {
			Long value = requestSequenceMap.remove(seq);
		}
	}

	public void resetRequestSequenceMap() {
		requestSequenceMap.clear();
	}

	public ConcurrentHashMap<Integer, Long> getRequestSequenceMap() {
		return requestSequenceMap;
	}

	private int getLastRequestSequence(int sequence) {
		return sequence - 1;
	}

}
