/*
 * Serves one accepted local client connection. It opens a TLS connection to the gateway, retrying
 * a few times, then relays bytes both ways until either side stops. Upload and download each run
 * on their own thread, while the worker's thread waits on lock until one finishes and then closes
 * both sockets, which ends the other. On the way up, each read chunk that begins with GET or POST
 * has the prefix put in its request line and an authtoken header inserted after it; responses pass
 * through unchanged.
 */
package com.lanretia.local.proxy;

import android.content.Context;
import android.util.Log;

import com.lanretia.log.DebugLogger;

import java.io.BufferedOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.SocketTimeoutException;
import java.net.UnknownHostException;
import java.security.KeyManagementException;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.cert.CertificateException;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLPeerUnverifiedException;
import javax.net.ssl.SSLSocket;
import javax.net.ssl.SSLSocketFactory;

final class HttpLocalProxyWorker extends Thread {
    private static final String PROTOCOL_POST = "POST";
    private static final String PROTOCOL_GET = "GET ";

    private String serverHost;
    private int serverPort;
    private String prefix;
    private Socket clientSocket;
    /**
     * Monitor the two relay threads notify when they finish, waking the worker thread waiting in
     * pipeStreams.
     */
    private Object lock = new Object();
    private int retryCount = 5;
    /**
     * Pause between failed connect attempts, in milliseconds.
     */
    private int retryIntervalMs = 5;
    /**
     * Read timeout for the gateway socket; when it expires the download relay stops.
     */
    private int timeoutSeconds = 60;
    /**
     * 0x2800 = 10240 bytes per relay read; the request line is parsed from within one such read.
     */
    private int bufferSize = 0x2800;
    /**
     * Kept false by the constructor, so logTraffic prints nothing.
     */
    private boolean debugEnabled = false;
    private Context context;
    private String authToken;
    private String clientPort;
    private String localHost;
    private int localPort;

    /**
     * 构造HTTP请求实例
     */
    public HttpLocalProxyWorker(Context context, String serverHost, String prefix, int serverPort,
                                Socket clientSocket, String verifyCode, String localHost, int localPort) {
        this.clientSocket = clientSocket;
        this.prefix = prefix;
        this.serverHost = serverHost;
        this.serverPort = serverPort;
        this.authToken = verifyCode;
        this.localHost = localHost;
        this.localPort = localPort;
        this.clientPort = String.valueOf(((InetSocketAddress) clientSocket.getRemoteSocketAddress()).getPort());
        this.context = context;
        this.debugEnabled = false;
    }

    /**
     * 执行本地代理
     */
    @Override
    public void run() {
        Socket serverSocket = null;
        try {
            // connect to server
            int currentTry = retryCount;
            // currentTry starts at 5 and is tested before decrementing, so at most five connects
            // are made; a success breaks out with serverSocket set, five failures leave it null.
            while (currentTry-- != 0) {
                try {
                    serverSocket = connectServer();
                } catch (Exception e) {
                    DebugLogger.log("HttplocalProxyWorker connection to server error. :", e);
                    Thread.sleep(retryIntervalMs);
                    continue;
                }
                break;
            }
            // With no gateway connection the client is simply closed in finally.
            if (serverSocket != null) {
                serverSocket.setSoTimeout(timeoutSeconds * 1000);
                InputStream clientInput = clientSocket.getInputStream();
                OutputStream clientOutput = clientSocket.getOutputStream();
                // Returns once either relay direction finishes.
                pipeStreams(clientInput, serverSocket.getInputStream(), serverSocket.getOutputStream(), clientOutput);
            }
        } catch (Exception e) {
            DebugLogger.log(Log.DEBUG,"HttplocalProxyWorker thread run :", e);
        } finally {
            // Closing both sockets here also unblocks the relay thread still reading, ending it
            // with an exception.
            try {
                clientSocket.close();
            } catch (Exception e1) {
            }
            try {
                serverSocket.close();
            } catch (Exception e2) {
            }
        }
    }

    /**
     * 连接服务端
     */
    private Socket connectServer() throws NoSuchAlgorithmException, KeyManagementException, UnknownHostException, IOException, CertificateException, KeyStoreException {
        // Null managers make the context use the platform's default key and trust managers, so the
        // gateway certificate is checked against the default trust store.
        SSLContext sc = SSLContext.getInstance("SSL");
        sc.init(null, null, null);
        SSLSocketFactory ssf = sc.getSocketFactory();
        SSLSocket socket = (SSLSocket) ssf.createSocket(serverHost, serverPort);
        try {
            // The handshake is forced here so certificate errors surface now, and the hostname is
            // then checked separately because an SSLSocket does not match the certificate to the
            // host on its own.
            socket.startHandshake();
            if (!HttpsURLConnection.getDefaultHostnameVerifier().verify(serverHost, socket.getSession())) {
                throw new SSLPeerUnverifiedException("Hostname " + serverHost + " not verified");
            }
        } catch (IOException e) {
            try {
                socket.close();
            } catch (IOException ignored) {
            }
            throw e;
        }
        return socket;
    }

    /**
     * 客户端与服务端之间传递请求流
     */
    private void pipeStreams(InputStream clientInput, InputStream serverInput,
                             final OutputStream serverOutput, final OutputStream clientOutput) throws IOException {
        // Setting up a thread to send request to server
        new Thread() {
            public void run() {
                // Buffered so a rewritten request, written in several pieces, leaves together on
                // the flush.
                BufferedOutputStream out = new BufferedOutputStream(serverOutput);
                byte[] reqBuffer = new byte[bufferSize];
                while (true) {
                    try {
                        int read = -1;
                        // Loops until end of stream (-1); zero-byte reads only flush.
                        while ((read = clientInput.read(reqBuffer)) >= 0) {
                            if (read > 0) {
                                String prefix = new String(reqBuffer, 0, 4);
                                // Only the first four bytes are checked: "GET " with its space, or
                                // "POST", whose space rewriteRequestHeader adds.
                                if (PROTOCOL_GET.equals(prefix) || PROTOCOL_POST.equals(prefix))
                                    rewriteRequestHeader(reqBuffer, read, clientInput, out);
                                else
                                    out.write(reqBuffer, 0, read);
                            }
                            out.flush();
                        }
                    } catch (Exception e) {
                        if (clientSocket != null && !clientSocket.isClosed()) {
                            // 读取超时则继续读取
                            if (e instanceof SocketTimeoutException)
                                continue;
                            DebugLogger.log("HttplocalProxyWorker pipe7 :", e);
                        }
                    }
                    // Wakes the waiting worker thread so it can close both sockets.
                    synchronized (lock) {
                        lock.notify();
                    }
                    return;
                }
            }
        }.start();
        // Setting up a thread to read from server and send to client
        new Thread() {
            public void run() {
                byte[] respBuffer = new byte[bufferSize];
                while (true) {
                    try {
                        int read = -1;
                        // Unlike the upload loop, a zero-length read also ends forwarding here.
                        while ((read = serverInput.read(respBuffer)) > 0) {
                            clientOutput.write(respBuffer, 0, read);
                            logTraffic(new String(respBuffer, 0, read), true);
                            clientOutput.flush();
                        }
                    } catch (SocketTimeoutException s) {
                        // 读取超时，结束转发
                    } catch (Exception e) {
                        if (clientSocket != null && !clientSocket.isClosed()) {
                            DebugLogger.log(Log.DEBUG,"HttplocalProxyWorker read server:", e);
                        }
                    }
                    synchronized (lock) {
                        lock.notify();
                    }
                    return;
                }
            }
        }.start();
        // Blocks the worker thread until a relay thread notifies; an interrupt also ends the wait.
        synchronized (lock) {
            try {
                lock.wait();
            } catch (Exception e) {
            }
        }
    }

    /**
     * 修改本地请求头
     */
    private boolean rewriteRequestHeader(byte[] reqBuffer, int read, InputStream in, OutputStream out) throws IOException {
        // Text copy of what is written, kept only for logTraffic.
        StringBuffer req = new StringBuffer();
        req.append(new String(reqBuffer, 0, 4));
        out.write(reqBuffer, 0, 4);
        // For POST the four bytes hold no space, so one is written to separate the method from the
        // target.
        if (reqBuffer[3] != ' ') {
            out.write(' ');
            req.append(" ");
        }

        String all = new String(reqBuffer);
        // uri runs from buffer byte 4 through the first CRLF, so uri index i is buffer index i+4;
        // e.g. "GET /a HTTP/1.1\r\n" gives uri "/a HTTP/1.1\r\n".
        String uri = all.substring(4, all.indexOf("\r\n") + 2);
        // Find the first '/' start from the position.
        int position = uri.indexOf("://");
        // A "://" past index 5 belongs to the path or query, not a scheme, and is ignored.
        if (position > 5)
            position = -1;
        int start = uri.indexOf('/', position > 0 ? position + 3 : position) + 4;
        // Buffer index just past the first CRLF: its uri index plus 4, plus 2 for the CRLF; for
        // "GET /a HTTP/1.1\r\n" that is 11+6 = 17, so path is "/a HTTP/1.1\r\n".
        int end = uri.indexOf("\r\n") + 6;
        String path = new String(reqBuffer, start, end - start, "UTF-8");
        // uri没有包含prefix,需要添加
        if (!path.startsWith(prefix)) {
            out.write(prefix.getBytes("ISO-8859-1"));
            req.append(prefix);
        }
        req.append(path);
        out.write(reqBuffer, start, end - start);
        // 验证码
        String verifyString = "authtoken: " + authToken + "\r\n";
        req.append(verifyString);
        out.write(verifyString.getBytes("ISO-8859-1"));
        // 剩余数据
        out.write(reqBuffer, end, read - end);
        req.append(new String(reqBuffer, end, read - end));
        logTraffic(req.toString(), false);
        return false;
    }

    /**
     * 日志处理
     */
    public void logTraffic(String str, boolean out) {
        // Both branches log alike under one tag; out is true for responses and false for rewritten
        // requests.
        if (debugEnabled)
            if (out)
                Log.i("http_local_proxy", str);//OUT X
            else
                Log.i("http_local_proxy", str);//IN  X
    }
}
