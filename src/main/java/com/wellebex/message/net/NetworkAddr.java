/*
 * A host and port, fixed at construction, that NetworkConnection opens its socket to.
 */
package com.wellebex.message.net;

/** A server's host and port. */
public class NetworkAddr {
    private final String host;
    private final int port;

    public NetworkAddr(String host, int port) {
        this.host = host;
        this.port = port;
    }

    public String getHost() {
        return host;
    }

    public int getPort() {
        return port;
    }
}
