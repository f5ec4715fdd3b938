/*
 * Stand-in servers: starts, on this machine, every stand-in server that stubs/ holds, at the
 * addresses the app's settings file names. Used by the README's start command and by tests.
 */
package com.wellebex.stubs;

public final class StandInServers {
    /** The app's settings file, which names the servers' addresses. */
    static final String SETTINGS_FILE = "src/main/assets/settings.properties";

    private StandInServers() {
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
