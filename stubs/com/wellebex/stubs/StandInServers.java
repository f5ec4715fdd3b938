/*
 * Stand-in servers: starts, on this machine, every stand-in server that stubs/ holds, at the
 * addresses the app's settings file names. Used by the README's start command and by tests.
 */
package com.wellebex.stubs;

import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.BindException;
import java.net.InetSocketAddress;
import java.util.Properties;
import java.util.concurrent.Executors;

public final class StandInServers {
    /** The app's settings file, which names the servers' addresses. */
    static final String SETTINGS_FILE = "src/main/assets/settings.properties";

    private StandInServers() {
    }

    /** The app's settings file, read. */
    public static Properties settings() throws IOException {
        return QuoteTradeServer.load(SETTINGS_FILE);
    }

    /** Serves handler over HTTP at host:port on a thread pool; false when another run serves there already. */
    public static boolean serveHttp(String name, String host, int port, HttpHandler handler) throws IOException {
        HttpServer server;
        try {
            server = HttpServer.create(new InetSocketAddress(host, port), 0);
        } catch (BindException e) {
            System.err.println(name + ": " + host + ":" + port + " is served already");
            return false;
        }
        server.createContext("/", handler);
        server.setExecutor(Executors.newCachedThreadPool());
        server.start();
        return true;
    }

    /** Starts each stand-in server once a JVM (tests may load this class more than once). */
    public static synchronized void startAll() throws Exception {
        if (System.getProperty("standin.servers.started") != null) {
            return;
        }
        System.setProperty("standin.servers.started", "true");
        // quote/trade server (common layer)
        QuoteTradeServer.start();

        // light gateway (updates)
        StandInLightGateway.start();

        // H5 message server
        H5MessageServer.start();

        // video-meeting engine (video SDK)
        com.qualerex.cloudroomvideosdk.StandInMeetingServer.start();

    }
}
