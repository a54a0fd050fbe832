// Starts the stand-in servers on loopback: the HTTP API (port 18080), the IM server (18090) and the EMM
// server (18070), the ports that src/main/assets/server.xml names. Tests start them in-process through start().
package com.velnevik.stubserver;

import java.nio.file.Paths;

public class StubServers {
    public static final int HTTP_PORT = 18080;
    public static final int IM_PORT = 18090;
    public static final int EMM_PORT = 18070;

    public final Store store;
    public final HttpApiServer http;
    public final ImServer im;
    public final EmmServer emm;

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
        return s;
    }

    public void stop() {
        http.stop();
        im.stop();
        emm.stop();
    }

    public static void main(String[] args) throws Exception {
        start(HTTP_PORT, IM_PORT, EMM_PORT);
        System.out.println("stand-in servers on 127.0.0.1: HTTP API " + HTTP_PORT + ", IM " + IM_PORT + ", EMM " + EMM_PORT);
        Thread.currentThread().join();
    }
}
