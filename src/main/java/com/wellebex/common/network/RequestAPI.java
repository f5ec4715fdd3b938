/*
 * Puts every request on one worker thread, so each request's write and the reply read after it
 * finish before the next request starts on the socket shared through MacsNetManager. The worker
 * writes one frame, then reads the next frame as the reply. It posts that event to the caller's
 * Handler, with the function id as msg.what. Any I/O or runtime failure closes the socket, so the
 * next request reconnects, and the failure becomes an event with error info and no body.
 */
package com.wellebex.common.network;

import android.os.Handler;

import com.wellebex.armo.sdk.common.busi.TablePacket;
import com.wellebex.armo.sdk.interfaces.event.INetworkEvent;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.net.Socket;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

/**
 * Sends requests to the quote/trade server over TCP, one at a time, and hands each reply (or
 * the failure) to the request's handler as msg.obj, an INetworkEvent.
 * A frame is: sub-system (int), function id (int), error info (UTF, empty when none), body
 * length (int) and the body (a TablePacket's bytes).
 */
public final class RequestAPI {
    /**
     * One thread keeps write-then-read pairs from interleaving on the shared socket; it is a
     * daemon, so it never keeps the JVM from exiting.
     */
    private static final ExecutorService SENDER = Executors.newSingleThreadExecutor(new ThreadFactory() {
        @Override
        public Thread newThread(Runnable r) {
            Thread t = new Thread(r, "RequestAPI");
            t.setDaemon(true);
            return t;
        }
    });

    private RequestAPI() {
    }

    public static void sendRequest(final TablePacket packet, final Handler handler) {
        SENDER.execute(new Runnable() {
            @Override
            public void run() {
                INetworkEvent reply;
                try {
                    // Connects on first use or after a close, with a 5 s connect timeout and a 10
                    // s read timeout, so a silent server ends in SocketTimeoutException.
                    Socket socket = MacsNetManager.getSocket();
                    write(new DataOutputStream(socket.getOutputStream()), packet.getSubSystemNo(),
                            packet.getFunctionId(), null, packet.toByteArray());
                    reply = read(new DataInputStream(socket.getInputStream()));
                } catch (IOException | RuntimeException e) {
                    // The socket may be half-written or hold an unread frame, so it is dropped and
                    // the next request opens a fresh one.
                    MacsNetManager.close();
                    reply = new Event(packet.getSubSystemNo(), packet.getFunctionId(), null,
                            "网络连接失败: " + e.getMessage());
                }
                // With an HsHandler this runs on the main thread, where a non-null error info goes
                // to onError instead of onMessage.
                handler.sendMessage(handler.obtainMessage(packet.getFunctionId(), reply));
            }
        });
    }

    /**
     * An empty error string means success and becomes null; readFully blocks for the whole body
     * and throws EOFException if the stream ends first.
     */
    public static INetworkEvent read(DataInputStream in) throws IOException {
        int subSystemNo = in.readInt();
        int functionId = in.readInt();
        String errorInfo = in.readUTF();
        byte[] body = new byte[in.readInt()];
        in.readFully(body);
        return new Event(subSystemNo, functionId, body, errorInfo.isEmpty() ? null : errorInfo);
    }

    /**
     * A null error info is sent as an empty string, which read turns back into null; a null body
     * throws NullPointerException.
     */
    public static void write(DataOutputStream out, int subSystemNo, int functionId, String errorInfo, byte[] body)
            throws IOException {
        out.writeInt(subSystemNo);
        out.writeInt(functionId);
        out.writeUTF(errorInfo == null ? "" : errorInfo);
        out.writeInt(body.length);
        out.write(body);
        out.flush();
    }

    static final class Event implements INetworkEvent {
        private final int subSystemNo;
        private final int functionId;
        private final byte[] body;
        private final String errorInfo;

        Event(int subSystemNo, int functionId, byte[] body, String errorInfo) {
            this.subSystemNo = subSystemNo;
            this.functionId = functionId;
            this.body = body;
            this.errorInfo = errorInfo;
        }

        @Override
        public int getSubSystemNo() {
            return subSystemNo;
        }

        @Override
        public int getFunctionId() {
            return functionId;
        }

        @Override
        public byte[] getMessageBody() {
            return body;
        }

        @Override
        public String getErrorInfo() {
            return errorInfo;
        }
    }
}
