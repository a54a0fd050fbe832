// Starts the stand-in servers on loopback: the HTTP API (port 18080) and the IM server (18090), the
// ports that src/main/assets/server.xml names. Tests start them in-process through start().
package com.velnevik.stubserver;

import java.nio.file.Paths;

public class StubServers {
    public static final int HTTP_PORT = 18080;

    public final Store store;
    public final HttpApiServer http;

    private StubServers(Store store) {
        this.store = store;
        this.http = new HttpApiServer(store);
    }

    public static StubServers start(int httpPort) throws Exception {
        StubServers s = new StubServers(Store.load(Paths.get("stubs/server/seed.json")));
        s.http.start(httpPort);
        return s;
    }

    public void stop() {
        http.stop();
    }

    public static void main(String[] args) throws Exception {
        start(HTTP_PORT);
        System.out.println("stand-in servers: HTTP API on 127.0.0.1:" + HTTP_PORT);
        Thread.currentThread().join();
    }
}
