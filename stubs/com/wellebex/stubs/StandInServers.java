/*
 * Stand-in servers: starts, on this machine, every stand-in server that stubs/ holds, at the
 * addresses the app's settings file names. Used by the README's start command and by tests.
 */
package com.wellebex.stubs;

public final class StandInServers {
    private static boolean started;

    private StandInServers() {
    }

    /** Starts each stand-in server once. */
    public static synchronized void startAll() throws Exception {
        if (started) {
            return;
        }
        started = true;
        // quote/trade server (common layer)

        // light gateway (updates)

        // H5 message server
        H5MessageServer.start();

        // video-meeting engine (video SDK)
        com.qualerex.cloudroomvideosdk.StandInMeetingServer.start();

    }
}
