package com.wellebex.common.network;

import com.wellebex.common.config.HsConfiguration;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.Socket;

/**
 * The link to the quote/trade server: the first address of the settings file's server_list
 * (host:port entries separated by commas).
 */
public final class MacsNetManager {
    private static Socket socket;

    private MacsNetManager() {
    }

    /** The server list. */
    public static String getServerList() {
        return HsConfiguration.getInstance().getParamConfig().getConfig("server_list");
    }

    /** The open link, connected to the first server when there is none. */
    static synchronized Socket getSocket() throws IOException {
        if (socket == null) {
            String first = getServerList().split(",")[0].trim();
            int colon = first.lastIndexOf(':');
            Socket s = new Socket();
            s.connect(new InetSocketAddress(first.substring(0, colon), Integer.parseInt(first.substring(colon + 1))), 5000);
            s.setSoTimeout(10000);
            socket = s;
        }
        return socket;
    }

    /** Closes the link; the next request connects again. */
    public static synchronized void close() {
        if (socket != null) {
            try {
                socket.close();
            } catch (IOException ignored) {
                // closed either way
            }
            socket = null;
        }
    }
}
