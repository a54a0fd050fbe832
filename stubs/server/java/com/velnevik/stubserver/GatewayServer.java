// Stand-in for the EMM application-layer (HTTP) gateway that the app's local proxy (EMMHttpLocalProxyServer /
// HttpLocalProxyWorker) reaches over TLS at serverip:gateway_server_port. A request comes as
// "METHOD /<key>/path HTTP/1.1" with an "authtoken" header: the token must be one the EMM stand-in issued
// (Store's sessions), and the key names the business the request is forwarded to (as host:port, plain HTTP),
// with the key taken off the path. Its TLS key is made once by the JDK's keytool (certificate for IP 127.0.0.1),
// and the JVM the stand-ins run in takes it as its trust store, as an enterprise device trusts its gateway's CA.
package com.velnevik.stubserver;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.KeyStore;
import java.util.Map;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public class GatewayServer {
    static final String PASSWORD = "gateway";

    private final Store store;
    /** forwarding key -> business host:port */
    private final Map<String, String> businesses;
    private static File keyStore;
    private static SSLContext tls;
    private ServerSocket server;

    public GatewayServer(Store store, Map<String, String> businesses) {
        this.store = store;
        this.businesses = businesses;
    }

    /**
     * The gateway's key and certificate (PKCS12), made once for the JVM: each test sandbox loads this class anew,
     * but the default trust that the first TLS context took from the trust store (Conscrypt's) is kept for the JVM.
     */
    private static synchronized File keyStore() throws Exception {
        if (keyStore != null) {
            return keyStore;
        }
        String made = System.getProperty("javax.net.ssl.trustStore", "");
        File file = made.endsWith("gateway.p12") ? new File(made) : new File(Files.createTempDirectory("gateway").toFile(), "gateway.p12");
        if (!file.exists()) {
            Process p = new ProcessBuilder(Paths.get(System.getProperty("java.home"), "bin", "keytool").toString(),
                    "-genkeypair", "-keyalg", "RSA", "-alias", "gateway", "-dname", "CN=127.0.0.1", "-ext", "san=ip:127.0.0.1",
                    "-validity", "30", "-storetype", "PKCS12", "-keystore", file.getPath(),
                    "-storepass", PASSWORD, "-keypass", PASSWORD).redirectErrorStream(true).start();
            p.getInputStream().readAllBytes();
            if (p.waitFor() != 0) {
                throw new IOException("keytool failed");
            }
        }
        System.setProperty("javax.net.ssl.trustStore", file.getPath());
        System.setProperty("javax.net.ssl.trustStorePassword", PASSWORD);
        System.setProperty("javax.net.ssl.trustStoreType", "PKCS12");
        KeyStore ks = KeyStore.getInstance("PKCS12");
        try (InputStream in = new FileInputStream(file)) {
            ks.load(in, PASSWORD.toCharArray());
        }
        KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        kmf.init(ks, PASSWORD.toCharArray());
        tls = SSLContext.getInstance("TLS");
        tls.init(kmf.getKeyManagers(), null, null);
        return keyStore = file;
    }

    public int start(int port) throws Exception {
        keyStore();
        server = tls.getServerSocketFactory().createServerSocket(port, 50, InetAddress.getByName("127.0.0.1"));
        Thread accept = new Thread(() -> {
            while (!server.isClosed()) {
                try {
                    Socket client = server.accept();
                    new Thread(() -> serve(client)).start();
                } catch (IOException e) {
                    return;
                }
            }
        }, "gateway");
        accept.setDaemon(true);
        accept.start();
        return server.getLocalPort();
    }

    public void stop() {
        try {
            if (server != null) {
                server.close();
            }
        } catch (IOException ignored) {
        }
    }

    /** One request on a connection: checked, rewritten and forwarded; the business's answer goes back as it is. */
    private void serve(Socket client) {
        try (Socket c = client) {
            InputStream in = c.getInputStream();
            String[] lines = readHead(in).split("\r\n");
            String[] first = lines[0].split(" ");
            String token = null;
            StringBuilder headers = new StringBuilder();
            for (int i = 1; i < lines.length; i++) {
                String name = lines[i].substring(0, Math.max(lines[i].indexOf(':'), 0)).trim();
                String value = lines[i].substring(lines[i].indexOf(':') + 1).trim();
                if (name.equalsIgnoreCase("authtoken")) {
                    token = value;
                } else if (!name.equalsIgnoreCase("Host") && !name.equalsIgnoreCase("Connection")) {
                    headers.append(lines[i]).append("\r\n");
                }
            }
            String path = first.length < 3 ? "" : first[1];
            int slash = path.indexOf('/', 1);
            String key = slash < 0 ? path.substring(Math.min(1, path.length())) : path.substring(1, slash);
            String business = businesses.get(key);
            if (token == null || store.userBySession(token, null) == null) {
                answer(c.getOutputStream(), "401 Unauthorized");
                return;
            }
            if (business == null) {
                answer(c.getOutputStream(), "404 Not Found");
                return;
            }
            String[] hostPort = business.split(":");
            try (Socket b = new Socket(hostPort[0], Integer.parseInt(hostPort[1]))) {
                OutputStream out = b.getOutputStream();
                String rest = slash < 0 ? "/" : path.substring(slash);
                out.write((first[0] + " " + rest + " " + first[2] + "\r\nHost: " + business + "\r\nConnection: close\r\n"
                        + headers + "\r\n").getBytes(StandardCharsets.ISO_8859_1));
                out.flush();
                Thread up = new Thread(() -> copy(in, out));
                up.setDaemon(true);
                up.start();
                copy(b.getInputStream(), c.getOutputStream());
            }
        } catch (Exception ignored) {
        }
    }

    private static String readHead(InputStream in) throws IOException {
        ByteArrayOutputStream head = new ByteArrayOutputStream();
        int b;
        while ((b = in.read()) >= 0) {
            head.write(b);
            byte[] h = head.toByteArray();
            if (h.length >= 4 && h[h.length - 4] == '\r' && h[h.length - 3] == '\n' && h[h.length - 2] == '\r' && h[h.length - 1] == '\n') {
                return new String(h, 0, h.length - 4, StandardCharsets.ISO_8859_1);
            }
        }
        throw new IOException("no request head");
    }

    private static void answer(OutputStream out, String status) throws IOException {
        out.write(("HTTP/1.1 " + status + "\r\nContent-Length: 0\r\nConnection: close\r\n\r\n").getBytes(StandardCharsets.ISO_8859_1));
        out.flush();
    }

    private static void copy(InputStream in, OutputStream out) {
        byte[] buf = new byte[8192];
        try {
            for (int n; (n = in.read(buf)) >= 0; ) {
                out.write(buf, 0, n);
                out.flush();
            }
        } catch (IOException ignored) {
        }
    }
}
