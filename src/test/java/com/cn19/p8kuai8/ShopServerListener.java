package com.cn19.p8kuai8;

import java.net.BindException;
import java.nio.file.Paths;

import javax.net.ssl.SSLContext;

import org.junit.runner.Description;
import org.junit.runner.notification.RunListener;

import shopserver.ShopServer;

/**
 * Starts the stub shop server (stubs/server) on this machine's ports 80 and 443 for the whole test
 * run, outside Robolectric's sandbox; the tests' JVM maps the shop's host names to 127.0.0.1. A
 * server already running there (started alone, as the README says) is used as it is.
 */
public class ShopServerListener extends RunListener {
    private ShopServer server;

    @Override
    public void testRunStarted(Description description) throws Exception {
        // The JDK's TLS classes initialize on the first handshake; by then Robolectric has put
        // Conscrypt first among the JVM's providers, and the server's side fails. Do it now.
        SSLContext.getDefault().createSSLEngine();
        try {
            server = ShopServer.start(Paths.get("stubs/server/data.json"), Paths.get("target/server.p12"),
                    "changeit", 80, 443);
        } catch (BindException alreadyRunning) {
            System.out.println("shop server: using the one already on ports 80 and 443");
        }
    }

    @Override
    public void testRunFinished(org.junit.runner.Result result) {
        if (server != null) server.stop();
    }
}
