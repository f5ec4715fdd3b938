/*
 * Stand-in for the H5 message server that the H5 session (com.wellebex.message.net) talks to over
 * TCP, speaking the session's framing (HsSdkMessage). It answers login (1001) and heartbeat (1003)
 * with an empty reply, and every other request with its body echoed under its function number,
 * or, when the body is empty, with an error. push() sends a push to every client; hold() makes
 * it read requests without answering; dropClients() closes every connection. Listens on
 * 127.0.0.1 only: start() at h5_message_server of the settings file, a test where it asks.
 */
package com.wellebex.stubs;

import com.wellebex.message.HSMessageFoctory;
import com.wellebex.message.HsCommMessage;
import com.wellebex.message.HsProtoHeader;
import com.wellebex.message.HsSdkMessage;

import java.io.DataInputStream;
import java.io.IOException;
import java.net.BindException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;
import java.util.concurrent.CopyOnWriteArrayList;

public class H5MessageServer {
    public static final int FUNCTION_NO_LOGIN = 1001;
    public static final int FUNCTION_NO_HEARTBEAT = 1003;
    public static final int ERROR_EMPTY_BODY = 1;

    private static H5MessageServer running;

    private final HSMessageFoctory factory = new HSMessageFoctory();
    private final String address;
    private final ServerSocket serverSocket;
    private final List<Socket> clients = new CopyOnWriteArrayList<Socket>();
    /** {function number, arrival time in ms} of every request read */
    private final List<long[]> requests = new CopyOnWriteArrayList<long[]>();
    private volatile boolean holding;

    /** A server at address ("host:port"; port 0: a free one). */
    public H5MessageServer(String address) throws IOException {
        int colon = address.lastIndexOf(':');
        serverSocket = new ServerSocket(Integer.parseInt(address.substring(colon + 1)), 50,
                InetAddress.getByName("127.0.0.1"));
        this.address = "127.0.0.1:" + serverSocket.getLocalPort();
        Thread acceptor = new Thread("H5MessageServer") {
            @Override
            public void run() {
                try {
                    while (true) {
                        final Socket client = serverSocket.accept();
                        clients.add(client);
                        Thread reader = new Thread("H5MessageServer client") {
                            @Override
                            public void run() {
                                serve(client);
                            }
                        };
                        reader.setDaemon(true);
                        reader.start();
                    }
                } catch (IOException e) {
                    // server closed
                }
            }
        };
        acceptor.setDaemon(true);
        acceptor.start();
    }

    /**
     * Starts the server at h5_message_server of the settings file, once; null while another
     * serves that address.
     */
    public static synchronized H5MessageServer start() throws IOException {
        if (running == null) {
            Properties settings = StandInServers.settings();
            try {
                running = new H5MessageServer(settings.getProperty("h5_message_server"));
            } catch (BindException e) {
                System.err.println("H5MessageServer: " + settings.getProperty("h5_message_server") + " is served already");
            }
        }
        return running;
    }

    /** The address it listens at, "host:port". */
    public String getAddress() {
        return address;
    }

    public void hold(boolean holding) {
        this.holding = holding;
    }

    /** Arrival times (ms) of the requests read with this function number. */
    public List<Long> requests(int functionNo) {
        List<Long> times = new ArrayList<Long>();
        for (long[] request : requests) {
            if (request[0] == functionNo) {
                times.add(request[1]);
            }
        }
        return times;
    }

    /** Sends every client a push of messageType (4: reply push, 1: simple push). */
    public void push(int messageType, int functionNo, byte[] body) {
        HsCommMessage push = factory.createMessage(0, functionNo, messageType);
        push.setSerialNo(0);
        push.setBody(body);
        for (Socket client : clients) {
            send(client, push);
        }
    }

    public void dropClients() throws IOException {
        for (Socket client : clients) {
            clients.remove(client);
            client.close();
        }
    }

    private void serve(Socket client) {
        try {
            DataInputStream in = new DataInputStream(client.getInputStream());
            while (true) {
                HsCommMessage request = new HsSdkMessage(factory).read(in).getCommMessage();
                requests.add(new long[]{request.getFunctionNo(), System.currentTimeMillis()});
                if (!holding) {
                    send(client, reply(request));
                }
            }
        } catch (IOException e) {
            clients.remove(client);
        }
    }

    private HsCommMessage reply(HsCommMessage request) {
        int functionNo = request.getFunctionNo();
        HsCommMessage reply = factory.createMessage(request.getServiceNo(), functionNo, 0);
        reply.setSerialNo(request.getSerialNo());
        if (functionNo != FUNCTION_NO_LOGIN && functionNo != FUNCTION_NO_HEARTBEAT) {
            if (request.getBody().length == 0) {
                reply.setErrorNo(ERROR_EMPTY_BODY);
                reply.setErrorInfo("empty request body");
            } else {
                reply.setBody(request.getBody());
            }
        }
        return reply;
    }

    private void send(Socket client, HsCommMessage message) {
        HsProtoHeader header = new HsProtoHeader();
        header.setPacketType(HsSdkMessage.RESPONSE_PACKET_TYPE);
        header.setVersion((short) 1);
        header.setFunctionNo(message.getFunctionNo());
        HsSdkMessage sdkMessage = new HsSdkMessage(factory);
        sdkMessage.setHeader(header);
        sdkMessage.setCommMessage(message);
        try {
            synchronized (client) {
                client.getOutputStream().write(sdkMessage.toBytes());
            }
        } catch (IOException e) {
            clients.remove(client);
        }
    }
}
