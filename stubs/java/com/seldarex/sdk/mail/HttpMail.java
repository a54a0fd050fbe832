// Stand-in for the secure-mail gateway SDK's HttpMail client (outside service, not rebuilt): init only checks that the gateway answers on its port; there is no gateway protocol here, so no servers are listed and connect fails.
package com.seldarex.sdk.mail;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class HttpMail {

    /** True when the gateway accepted a connection within the timeout (seconds). */
    public static boolean init(String ip, int port, int timeoutSeconds, String packageName) {
        Socket socket = new Socket();
        try {
            socket.connect(new InetSocketAddress(ip, port), timeoutSeconds * 1000);
            return true;
        } catch (IOException e) {
            return false;
        } finally {
            try {
                socket.close();
            } catch (IOException e) {
                // ignore
            }
        }
    }

    /** Servers offered by the gateway: none here. Each map holds id, name and rec_protocol. */
    public static List<Map<String, String>> getMailServer() {
        return new ArrayList<Map<String, String>>();
    }

    public static String connect(String serverId, String protocol) throws MailConnectionException {
        throw new MailConnectionException("mail gateway not available");
    }
}
