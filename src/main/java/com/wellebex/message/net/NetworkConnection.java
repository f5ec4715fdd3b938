/*
 * Owns one socket to a server. connect opens it, starts a daemon reader thread that parses packets
 * with HsSdkMessage.read and passes each to onReceived, then reports onConnected. send writes
 * whole packets and reports write failures through onError. The closed flag is shared with the
 * reader, so a deliberate close doesn't also report onDisconnected. closed is never cleared, so
 * after close isConnected stays false.
 */
package com.wellebex.message.net;

import com.wellebex.message.HSMessageFoctory;
import com.wellebex.message.HsSdkMessage;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.Socket;

/**
 * A TCP connection to an H5 message server. Writes packets, reads each packet the server sends
 * on its own thread, and reports connect, failure, loss of the connection, every packet received
 * and write errors to its IConnectResponse.
 */
public class NetworkConnection {

    public interface IConnectResponse {
        void onConnected(NetworkConnection connection);

        void onConnectFailed(NetworkConnection connection);

        void onDisconnected(NetworkConnection connection);

        void onReceived(NetworkConnection connection, HsSdkMessage response);

        void onError(NetworkConnection connection, int error, String message);
    }

    public static final int ERROR_SEND = 1;
    /**
     * Milliseconds, passed to Socket.connect.
     */
    private static final int CONNECT_TIMEOUT = 5000;

    private final HSMessageFoctory factory;
    private final NetworkAddr addr;
    private final IConnectResponse connectResponse;
    private Socket socket;
    private OutputStream out;
    /**
     * Written by whichever thread calls close and read by the reader thread, hence volatile.
     */
    private volatile boolean closed;

    public NetworkConnection(HSMessageFoctory factory, NetworkAddr addr, IConnectResponse connectResponse) {
        this.factory = factory;
        this.addr = addr;
        this.connectResponse = connectResponse;
    }

    /** Connects and starts reading; false when the server can't be reached. */
    public boolean connect() {
        final DataInputStream in;
        try {
            socket = new Socket();
            socket.connect(new InetSocketAddress(addr.getHost(), addr.getPort()), CONNECT_TIMEOUT);
            out = socket.getOutputStream();
            in = new DataInputStream(socket.getInputStream());
        } catch (IOException e) {
            // Releases a half-opened socket before reporting the failure.
            close();
            connectResponse.onConnectFailed(this);
            return false;
        }
        Thread reader = new Thread("NetworkConnection " + addr.getHost() + ":" + addr.getPort()) {
            @Override
            public void run() {
                try {
                    while (true) {
                        // Each pass blocks in read until a whole packet has arrived. onReceived
                        // runs on this reader thread, so a slow handler delays the next packet.
                        connectResponse.onReceived(NetworkConnection.this, new HsSdkMessage(factory).read(in));
                    }
                } catch (IOException e) {
                    // Lost unless closed on purpose.
                    if (!closed) {
                        // Any read error ends the loop, including end of stream when the server
                        // closes. Then the socket is closed and the loss is reported.
                        close();
                        connectResponse.onDisconnected(NetworkConnection.this);
                    }
                }
            }
        };
        reader.setDaemon(true);
        reader.start();
        // Runs on the caller's thread after the reader has started, so a packet can reach
        // onReceived before this call.
        connectResponse.onConnected(this);
        return true;
    }

    public boolean isConnected() {
        return !closed && socket != null && socket.isConnected();
    }

    /**
     * Synchronized so packets sent from different threads don't interleave their bytes.
     */
    public synchronized void send(byte[] bytes) {
        try {
            out.write(bytes);
            out.flush();
        } catch (IOException e) {
            // The socket stays open here; the listener decides what follows.
            connectResponse.onError(this, ERROR_SEND, e.getMessage());
        }
    }

    public void close() {
        // Set before the socket closes, so the reader's failing read is taken as deliberate and
        // not reported.
        closed = true;
        if (socket != null) {
            try {
                socket.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }
}
