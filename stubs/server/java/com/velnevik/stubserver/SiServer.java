// Plain stand-in for the MDM server's SI (SmartICE) channel on the port server.xml names (emm-mdmservice-port,
// 18071): it accepts each device's TCP connection and holds it open until the device or the stop closes it,
// reading and dropping what comes; it commands no device.
package com.velnevik.stubserver;

import java.io.IOException;
import java.io.InputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class SiServer {
    private ServerSocket server;
    /** The devices connected now. */
    public final List<Socket> connections = new CopyOnWriteArrayList<>();

    public int start(int port) throws IOException {
        server = new ServerSocket(port, 50, InetAddress.getByName("127.0.0.1"));
        Thread t = new Thread(() -> {
            while (!server.isClosed()) {
                try {
                    Socket s = server.accept();
                    connections.add(s);
                    Thread holder = new Thread(() -> hold(s), "si-conn");
                    holder.setDaemon(true);
                    holder.start();
                } catch (IOException e) {
                    // closed
                }
            }
        }, "si-accept");
        t.setDaemon(true);
        t.start();
        return server.getLocalPort();
    }

    private void hold(Socket s) {
        try (InputStream in = s.getInputStream()) {
            byte[] buf = new byte[4096];
            while (in.read(buf) >= 0) {
                // nothing is answered
            }
        } catch (IOException e) {
            // closed
        }
        connections.remove(s);
    }

    public void stop() {
        try {
            if (server != null) {
                server.close();
            }
        } catch (IOException ignored) {
        }
        for (Socket s : connections) {
            try {
                s.close();
            } catch (IOException ignored) {
            }
        }
    }
}
