// Starts the stand-in servers on loopback: the HTTP API (port 18080), the IM server (18090), the EMM
// server (18070) and its SI channel (18071), the ports that src/main/assets/server.xml names, the EMM web gateway (18073,
// key "httpapi" forwards to the HTTP API), and a mail server
// (GreenMail: SMTP 18025, IMAP 18143, the ports src/main/assets/emailconfig.json names) with a mailbox for each
// seed user who has an email address, the user's password its password. Tests start them in-process through start().
package com.velnevik.stubserver;

import com.icegreen.greenmail.util.GreenMail;
import com.icegreen.greenmail.util.ServerSetup;

import java.nio.file.Paths;
import java.util.Collections;

public class StubServers {
    public static final int HTTP_PORT = 18080;
    public static final int IM_PORT = 18090;
    public static final int EMM_PORT = 18070;
    public static final int SI_PORT = 18071;
    public static final int GATEWAY_PORT = 18073;
    public static final int SMTP_PORT = 18025;
    public static final int IMAP_PORT = 18143;

    public final Store store;
    public final HttpApiServer http;
    public final ImServer im;
    public final EmmServer emm;
    public final SiServer si = new SiServer();
    public GatewayServer gateway;
    public final GreenMail mail = new GreenMail(new ServerSetup[] {
            new ServerSetup(SMTP_PORT, "127.0.0.1", ServerSetup.PROTOCOL_SMTP),
            new ServerSetup(IMAP_PORT, "127.0.0.1", ServerSetup.PROTOCOL_IMAP)});

    private StubServers(Store store) {
        this.store = store;
        this.http = new HttpApiServer(store);
        this.im = new ImServer(store);
        this.emm = new EmmServer(store);
    }

    public static StubServers start(int httpPort) throws Exception {
        return start(httpPort, IM_PORT, EMM_PORT);
    }

    public static StubServers start(int httpPort, int imPort, int emmPort) throws Exception {
        StubServers s = new StubServers(Store.load(Paths.get("stubs/server/seed.json")));
        s.http.start(httpPort);
        s.im.start(imPort);
        s.emm.start(emmPort);
        s.si.start(SI_PORT);
        (s.gateway = new GatewayServer(s.store, Collections.singletonMap("httpapi", "127.0.0.1:" + httpPort))).start(GATEWAY_PORT);
        s.mail.start();
        for (Store.User u : s.store.users.values()) {
            if (u.email != null && !u.email.isEmpty()) {
                s.mail.setUser(u.email, u.email, u.password);
            }
        }
        return s;
    }

    public void stop() {
        http.stop();
        im.stop();
        emm.stop();
        si.stop();
        gateway.stop();
        mail.stop();
    }

    public static void main(String[] args) throws Exception {
        start(HTTP_PORT, IM_PORT, EMM_PORT);
        System.out.println("stand-in servers on 127.0.0.1: HTTP API " + HTTP_PORT + ", IM " + IM_PORT + ", EMM " + EMM_PORT
                + ", SI " + SI_PORT + ", gateway " + GATEWAY_PORT + ", SMTP " + SMTP_PORT + ", IMAP " + IMAP_PORT);
        Thread.currentThread().join();
    }
}
