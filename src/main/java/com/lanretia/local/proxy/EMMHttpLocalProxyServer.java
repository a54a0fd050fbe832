package com.lanretia.local.proxy;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;

import com.lanretia.config.util.ConfigInfoUtils;
import com.lanretia.gateway.util.GatewayDataUtil;
import com.lanretia.log.DebugLogger;
import com.lanretia.sandbox.EMMInternalUtil;

import java.io.IOException;
import java.net.BindException;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.ArrayList;
import java.util.List;

public class EMMHttpLocalProxyServer {
	private final String TAG = EMMHttpLocalProxyServer.class.getSimpleName();
	/**
	 * Listening socket shared with the accept thread; closing it is what makes that thread's
	 * blocked accept throw and end.
	 */
	private ServerSocket ssock;
	private ProxyAcceptThread serverThread;

	private Context context;
	private String prefix;

	private String appcode;
	private String server;
	private String serverPort;
	private int localPort;
	/**
	 * Gateway token read in init; each worker sends it to the gateway as the authtoken header.
	 */
	private String verifyCode;

	/**
	 * Only set true once the first client is accepted, so it stays false between a successful init
	 * and the first connection.
	 */
	private boolean isRunning;

	/**
	 * 构造函数。
	 */
	public EMMHttpLocalProxyServer(Context context, String prefix) {
		this.context = context;
		this.prefix = prefix;
		this.appcode = context.getPackageName();
	}

	/**
	 * 构造函数。
	 */
	public EMMHttpLocalProxyServer(Context context,String appcode, String prefix) {
		this.context = context;
		this.prefix = prefix;
		this.appcode = appcode;
	}

	/**
	 * 初始化函数。
	 * 如果返回true则初始化成功；
	 * 如果返回false表示初始化失败。
	 */
	public boolean init(){
		// Running init again first closes the socket from an earlier call; errors there are
		// ignored.
		if (ssock != null) {
			try {
				ssock.close();
			} catch (Exception e) {
			}
		}
		verifyCode = GatewayDataUtil.getHttpToken(context,appcode);
		Log.i(HttpLocalProxyWorker.class.getSimpleName(),"------ "+verifyCode);
		// Without a token no socket is opened and init reports failure.
		if(TextUtils.isEmpty(verifyCode)){
			DebugLogger.log(Log.DEBUG,HttpLocalProxyWorker.class.getSimpleName(), "未初始化网关,本地代理初始化失败,包名：" + context.getPackageName());
			isRunning = false;
			return false;
		}
		try {
			ServerSocket s = new ServerSocket();
			// Must be set before bind to let a port still in TIME_WAIT from an earlier bind be
			// reused.
			s.setReuseAddress(true);
			bindPort(s);
			// bindPort logs and swallows bind errors, so success is checked here and turned into a
			// BindException handled by the catch below.
			if (!s.isBound()) {
				s.close();
				throw new BindException("bindPort " + localPort);
			}
			ssock = s;
			// 非空前缀保证以'/'开头
			if (prefix == null)
				prefix = "";
			else
				prefix = prefix.trim();
			// E.g. " api " is trimmed to "api" and becomes "/api"; an empty prefix stays empty, so
			// workers never insert one.
			if (!"".equals(prefix) && !prefix.startsWith("/"))
				prefix = "/"+prefix;

			server = ConfigInfoUtils.getConfigValue(context, "serverip");
			serverPort = ConfigInfoUtils.getConfigValue(context, "gateway_server_port");
			// The thread reads ssock and localPort from this instance, so both are set before
			// start.
			serverThread = new ProxyAcceptThread(server,prefix,serverPort,
					verifyCode,getVersionName(context,EMMInternalUtil.getEMMPackageName()),getScreenDisplayMetrics(context));
			serverThread.start();
			return true;
		} catch (Exception e) {
			isRunning=false;
			if(context!=null){
				DebugLogger.log(Log.DEBUG,TAG,"本地代理初始化失败,包名："+context.getPackageName(),e);
			}
			return false;
		}
	}

	/**
	 * Tries one random port once; on a collision the socket stays unbound and init detects that.
	 */
	private void bindPort(ServerSocket s){
	 	try {
			localPort = getRandomPort();
			s.bind(new InetSocketAddress("127.0.0.1", localPort));
		} catch (BindException b){
			DebugLogger.log(Log.DEBUG,HttpLocalProxyWorker.class.getSimpleName(), "bindPort",b);
		} catch (Exception e) {
			DebugLogger.log(Log.DEBUG,HttpLocalProxyWorker.class.getSimpleName(), "bindPort",e);
		}
	}

	// 1000到9999之间的随机端口
	private int getRandomPort(){
		// Math.random() is in [0,1), so the factor is in [1,10) and the cast gives 1000 to 9999;
		// e.g. 0.5 gives 5.5*1000 = 5500.
		return (int) ((Math.random() * 9 + 1) * 1000);
	}

	/**
	 * 获取本地服务映射的端口
	 *
	 */
	public int getLocalPort() {
		return localPort;
	}

	/**
	 * 获取验证码
	 */
	public String getVerifyCode() {
		return verifyCode;
	}

	/**
	 * 注销函数。
	 */
	public void destroy() {
		Log.i(EMMHttpLocalProxyServer.class.getSimpleName(),"destory");
		try {
			isRunning=false;
			GatewayDataUtil.setHttpToken(context,appcode,"");
			if(serverThread!=null){
				// Interrupting closes the client sockets accepted so far; the blocked accept is
				// ended by closing ssock below.
				serverThread.interrupt();
			}
			localPort = 0;
			verifyCode = "";
			if (ssock != null)
				ssock.close();
			ssock = null;
			context = null;
			serverThread = null;
		} catch (Exception e) {
		}
	}

	/**
	 * Accept loop on its own thread: each connection is kept in socketList so interrupt can close
	 * it, and any accept failure ends the loop.
	 */
	private class ProxyAcceptThread extends Thread {

		private String serverHost;
		private String prefix;
		private String serverPort;
		private String verifyCode;
		private List<Socket> socketList;

		public ProxyAcceptThread(String serverHost, String prefix, String serverPort, String verifyCode, String versionName, String screenDisplayMetrics) {
			this.serverHost = serverHost;
			this.prefix = prefix;
			this.serverPort = serverPort;
			this.verifyCode = verifyCode;
			this.socketList = new ArrayList<>();
		}

		public void run() {
			try {
				while (!this.isInterrupted()) {
					try {
						Socket socket = ssock.accept();
						socketList.add(socket);
						Log.i(TAG,"socketList size "+socketList.size());
						Log.i(TAG, "a client accept on " + socket.getLocalPort());
						new HttpLocalProxyWorker(context, serverHost, prefix,
								Integer.valueOf(serverPort), socket, verifyCode,"127.0.0.1",localPort).start();
						isRunning=true;
					} catch (Exception e) {
						Log.i(TAG, "running on exception " + e.getMessage());
						if (ssock == null || ssock.isClosed()) {
							isRunning=false;
						}
						break;
					}

				}
			} finally {
				// Whatever ends the loop, the listening socket is closed so the port is released.
				try {
					if (ssock != null)
						ssock.close();
				} catch (Exception e) {
				}
			}
		}

		@Override
		public void interrupt() {
			super.interrupt();
			for (Socket socket:socketList){
				if (socket != null || !socket.isClosed())
					try {
						socket.close();
					} catch (IOException e) {
						e.printStackTrace();
					}
			}
			socketList.clear();
			socketList = null;
			isRunning=false;
		}
	}

	/**
	 * Formats the screen size as width*height, e.g. "1080*1920", or "" without a context.
	 */
	protected static String getScreenDisplayMetrics(Context context){
		if(context==null){
			return "";
		}
		DisplayMetrics dm = context.getResources().getDisplayMetrics();
		return dm.widthPixels+"*"+dm.heightPixels;
	}

	/**
	 * Returns null instead of throwing when the package is not installed.
	 */
	public static PackageInfo getPackageInfo(Context context,String packageName) {
		PackageInfo pi=null;
		try {
			PackageManager pm = context.getPackageManager();
			pi = pm.getPackageInfo(packageName, 0);
		} catch (PackageManager.NameNotFoundException e){
		}
		return pi;
	}

	/**
	 * Version name of the given package, or "" when it is not installed; init uses it for the EMM
	 * package.
	 */
	public static String getVersionName(Context context,String packageName) {
		PackageInfo pi = getPackageInfo(context,packageName);
		if(pi==null){
			return "";
		}
		return pi.versionName;
	}

	/**
	 * Returns the prefix as normalised by init, or the constructor value before init runs.
	 */
	public String getKey() {
		return prefix;
	}

	public boolean isRunning() {
		return isRunning;
	}

	public String getLocalHostIp() {
		return "";
	}


}
