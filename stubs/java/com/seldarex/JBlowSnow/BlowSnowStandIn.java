// Stand-in for the native libBlowSnow.so (the SmartICE SI client behind JNIBlowSnowSI.callbs2/callbs3), a
// device-management channel that is not rebuilt: stubs/native/blowsnow_jni.c hands each call here. "new" gives a
// client handle; "SITcpClient.connect" opens a plain TCP connection to the ip and port the caller passes and
// answers 0 (then LOG_IN to the client's callback, LOG_OUT when the server closes) or -1; "SITcpClient.disconnect"
// closes it. There is no SI framing, key exchange or encryption here, so every call answers -1.
package com.seldarex.JBlowSnow;

import java.io.IOException;
import java.io.InputStream;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicLong;

class BlowSnowStandIn {
	private static final AtomicLong handles = new AtomicLong();
	private static final Map<Long, Socket> sockets = new ConcurrentHashMap<Long, Socket>();

	static byte[] callbs2(long h, int i_action, byte[] p_record, int i_len) {
		if (i_action == SIJNIMarco.I_JNI_CALL_FUN_EX) {
			SIJNIOutBuffer out = new SIJNIOutBuffer();
			out.map_property.put(SIJNIMarco.STR_JNI_CALL_RESULT, "-1");
			return out.to_buffer();
		}
		SIJNIOutMsg in = new SIJNIOutMsg();
		in.make_from_packet(p_record);
		SIJNIOutMsg out = new SIJNIOutMsg();
		out.map_property = new HashMap<String, String>();
		String type = in.map_property.get(SIJNIMarco.STR_JNI_KW_CALLTYPE);
		int ret = -1;
		if (i_action == SIJNIMarco.I_JNI_CALL_NEW && "new".equals(type)) {
			out.msg = new SIMsg1();
			out.msg.m.m1.i1 = handles.incrementAndGet();
			ret = 0;
		} else if (SIJNIMarco.STR_JNI_SI_CLIENT_CALL_CONNECT.equals(type)) {
			ret = connect(h, in.map_property);
		} else if (SIJNIMarco.STR_JNI_SI_CLIETN_CALL_DISCONNECT.equals(type)) {
			close(h);
			ret = 0;
		}
		out.map_property.put(SIJNIMarco.STR_JNI_CALL_RESULT, String.valueOf(ret));
		return out.make_packet();
	}

	private static int connect(final long h, Map<String, String> property) {
		close(h);
		final Socket socket = new Socket();
		try {
			int port = Integer.parseInt(property.get(SIJNIMarco.STR_JNI_KW_SERVER_PORT));
			socket.connect(new InetSocketAddress(property.get(SIJNIMarco.STR_JNI_KW_SERVER_IP), port), 10000);
		} catch (Exception e) {
			return -1;
		}
		sockets.put(h, socket);
		Thread reader = new Thread("BlowSnow-" + h) {
			@Override
			public void run() {
				SIJNITCCallback.jni_callback_state_nofity(SITcpClient.LOG_IN, h);
				try {
					InputStream in = socket.getInputStream();
					byte[] buf = new byte[4096];
					while (in.read(buf) >= 0) {
						// the stand-in server commands nothing; anything sent is dropped
					}
				} catch (IOException e) {
					// closed
				}
				if (sockets.remove(h, socket)) {
					SIJNITCCallback.jni_callback_state_nofity(SITcpClient.LOG_OUT, h);
				}
			}
		};
		reader.setDaemon(true);
		reader.start();
		return 0;
	}

	private static void close(long h) {
		Socket socket = sockets.remove(h);
		if (socket != null) {
			try {
				socket.close();
			} catch (IOException e) {
				// already closed
			}
		}
	}
}
