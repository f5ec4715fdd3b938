/*
 * Stand-in for the broker's quote/trade server behind RequestAPI and MacsNetManager: a small TCP
 * server on this machine, at the first address of the settings file's server_list, answering
 * from its own clock and its data file (quote_trade_server.properties beside this file).
 * Each function id has one method; a request of an unknown function gets an error reply.
 */
package com.wellebex.stubs;

import com.wellebex.armo.sdk.common.busi.TablePacket;
import com.wellebex.armo.sdk.interfaces.event.INetworkEvent;
import com.wellebex.common.network.RequestAPI;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.EOFException;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.BindException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.Properties;

public final class QuoteTradeServer {
    static final String DATA_FILE = "stubs/com/wellebex/stubs/quote_trade_server.properties";

    private final Properties data;
    private final ServerSocket serverSocket;

    private QuoteTradeServer(int port, Properties data) throws IOException {
        this.data = data;
        this.serverSocket = new ServerSocket(port, 50, InetAddress.getByName("127.0.0.1"));
    }

    /**
     * Starts the server at the first address of the settings file's server_list; when another
     * run on this machine serves there already, that one answers.
     */
    public static QuoteTradeServer start() throws IOException {
        String first = load(StandInServers.SETTINGS_FILE).getProperty("server_list").split(",")[0].trim();
        QuoteTradeServer server;
        try {
            server = new QuoteTradeServer(Integer.parseInt(first.substring(first.lastIndexOf(':') + 1)), load(DATA_FILE));
        } catch (BindException e) {
            System.err.println("QuoteTradeServer: " + first + " is served already");
            return null;
        }
        Thread acceptor = new Thread(server::accept, "QuoteTradeServer");
        acceptor.setDaemon(true);
        acceptor.start();
        return server;
    }

    static Properties load(String file) throws IOException {
        Properties properties = new Properties();
        try (InputStream in = new FileInputStream(file)) {
            properties.load(new InputStreamReader(in, StandardCharsets.UTF_8));
        }
        return properties;
    }

    private void accept() {
        while (true) {
            try {
                Socket socket = serverSocket.accept();
                Thread client = new Thread(() -> serve(socket), "QuoteTradeServer-client");
                client.setDaemon(true);
                client.start();
            } catch (IOException e) {
                return;
            }
        }
    }

    private void serve(Socket socket) {
        try (Socket s = socket) {
            DataInputStream in = new DataInputStream(s.getInputStream());
            DataOutputStream out = new DataOutputStream(s.getOutputStream());
            while (true) {
                INetworkEvent request = RequestAPI.read(in);
                TablePacket reply;
                try {
                    reply = answer(request.getFunctionId(), new TablePacket(request.getMessageBody()));
                } catch (IllegalArgumentException e) {
                    RequestAPI.write(out, request.getSubSystemNo(), request.getFunctionId(), e.getMessage(), new byte[0]);
                    continue;
                }
                RequestAPI.write(out, request.getSubSystemNo(), request.getFunctionId(), null, reply.toByteArray());
            }
        } catch (EOFException e) {
            // the client closed the link
        } catch (IOException e) {
            System.err.println("QuoteTradeServer: " + e);
        }
    }

    /** The reply to a request; IllegalArgumentException gives an error reply with its message. */
    private TablePacket answer(int functionId, TablePacket request) {
        switch (functionId) {
            case 203:
                return sysTime();
            case 840000:
                return investorProfile(request);
            default:
                throw new IllegalArgumentException("unknown function " + functionId);
        }
    }

    /** System time (sub-system 104): sys_time, milliseconds of this server's clock. */
    private TablePacket sysTime() {
        TablePacket reply = new TablePacket(104, 203);
        reply.setInfoByParam("sys_time", String.valueOf(System.currentTimeMillis()));
        return reply;
    }

    /** Investor profile of the request's account: prof_flag and corp_risk_level from the data file. */
    private TablePacket investorProfile(TablePacket request) {
        String profile = data.getProperty("investor_profile." + request.getString("account"));
        if (profile == null) {
            throw new IllegalArgumentException("no such account: " + request.getString("account"));
        }
        String[] values = profile.split(",");
        TablePacket reply = new TablePacket(0, 840000);
        reply.setInfoByParam("prof_flag", values[0].trim());
        reply.setInfoByParam("corp_risk_level", values[1].trim());
        return reply;
    }
}
