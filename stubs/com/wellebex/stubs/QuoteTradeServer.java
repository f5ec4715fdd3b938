/*
 * Stand-in for the broker's quote/trade server behind RequestAPI and MacsNetManager: a small TCP
 * server on this machine, at the first address of the settings file's server_list, answering
 * from its own clock and its data file (quote_trade_server.properties beside this file).
 * Each function id has one method; a request of an unknown function gets an error reply.
 */
package com.wellebex.stubs;

import com.wellebex.armo.sdk.common.busi.TablePacket;
import com.wellebex.armo.sdk.common.busi.macs.MacsGetSysTimePacket;
import com.wellebex.armo.sdk.common.busi.quote.QuoteMacsBlockPacket;
import com.wellebex.armo.sdk.common.busi.quote.QuoteMacsSortPacket;
import com.wellebex.armo.sdk.common.busi.quote.QuoteRtdAutoPacket;
import com.wellebex.armo.sdk.common.busi.quote.fields.QuoteFieldsPacket;
import com.wellebex.armo.sdk.interfaces.event.INetworkEvent;
import com.wellebex.common.config.CodeFileConfig;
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
import java.util.ArrayList;
import java.util.List;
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
        String first = StandInServers.settings().getProperty("server_list").split(",")[0].trim();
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
            case CodeFileConfig.FUNCTION_ID:
                return codeTable();
            case MacsGetSysTimePacket.FUNCTION_ID:
                return sysTime();
            case 840000:
                return investorProfile(request);
            case 1504:
                return positions(request);
            case 1506:
                return contractQuote(request);
            case QuoteFieldsPacket.FUNCTION_ID:
            case QuoteRtdAutoPacket.FUNCTION_ID:
                return quoteFields(functionId, request);
            case QuoteMacsSortPacket.FUNCTION_ID:
            case QuoteMacsBlockPacket.FUNCTION_ID:
                return sortList(functionId, request);
            default:
                throw new IllegalArgumentException("unknown function " + functionId);
        }
    }

    /** System time (sub-system 104): sys_time, milliseconds of this server's clock. */
    private TablePacket sysTime() {
        TablePacket reply = new TablePacket(MacsGetSysTimePacket.SUB_SYSTEM_NO, MacsGetSysTimePacket.FUNCTION_ID);
        reply.setInfoByParam("sys_time", String.valueOf(System.currentTimeMillis()));
        return reply;
    }

    /** Code table (sub-system 104): a row a contract, code and name, from the data file. */
    private TablePacket codeTable() {
        TablePacket reply = new TablePacket(CodeFileConfig.SUB_SYSTEM_NO, CodeFileConfig.FUNCTION_ID);
        for (String contract : data.getProperty("code_table").split(",")) {
            String[] values = contract.split(":");
            reply.appendRow();
            reply.setInfoByParam("code", values[0].trim());
            reply.setInfoByParam("name", values[1].trim());
        }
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

    /**
     * Fields of the request's codes (function 1039, and 1040 for a realtime push): a row for
     * each code with the fields its "fields" column lists (1 name, 2 previous close, 49 price).
     */
    private TablePacket quoteFields(int functionId, TablePacket request) {
        TablePacket reply = new TablePacket(QuoteFieldsPacket.SUB_SYSTEM_NO, functionId);
        for (int i = 0; i < request.getRowCount(); i++) {
            request.setIndex(i);
            String code = request.getString("code");
            String codeType = request.getString("code_type");
            String[] quote = quote(codeType, code);
            reply.appendRow();
            reply.setInfoByParam("code", code);
            reply.setInfoByParam("code_type", codeType);
            for (String field : request.getString("fields").split(",")) {
                reply.setInfoByParam(field, field(quote, field, code));
            }
        }
        return reply;
    }

    /**
     * The codes of the request's group ("block": a market or 板块), by change in percent from
     * the highest, at most "count" of them (function 1041 sort list, 1042 block list).
     */
    private TablePacket sortList(int functionId, TablePacket request) {
        String block = request.getString("block");
        List<String[]> members = new ArrayList<String[]>();
        for (String key : data.stringPropertyNames()) {
            String[] quote = key.startsWith("quote.") ? data.getProperty(key).split(",") : null;
            if (quote != null && quote[2].trim().equals(block)) {
                String[] typeAndCode = key.substring("quote.".length()).split("\\.", 2);
                members.add(new String[] {typeAndCode[1], typeAndCode[0], quote[0].trim(), quote[1].trim()});
            }
        }
        if (members.isEmpty()) {
            throw new IllegalArgumentException("no such block: " + block);
        }
        members.sort((a, b) -> Double.compare(change(b), change(a)));
        String count = request.getString("count");
        TablePacket reply = new TablePacket(QuoteFieldsPacket.SUB_SYSTEM_NO, functionId);
        for (String[] m : members.subList(0, count == null ? members.size() : Math.min(members.size(), Integer.parseInt(count)))) {
            reply.appendRow();
            reply.setInfoByParam("code", m[0]);
            reply.setInfoByParam("code_type", m[1]);
            reply.setInfoByParam("1", m[2]);
            reply.setInfoByParam("2", String.valueOf(thousandths(m[3])));
            reply.setInfoByParam("49", String.valueOf(price(m[3], m[0])));
        }
        return reply;
    }

    /** The data file's name, previous close and group of a code. */
    private String[] quote(String codeType, String code) {
        String quote = data.getProperty("quote." + codeType + "." + code);
        if (quote == null) {
            throw new IllegalArgumentException("no such code: " + code);
        }
        return quote.split(",");
    }

    private String field(String[] quote, String field, String code) {
        switch (field) {
            case "1":
                return quote[0].trim();
            case "2":
                return String.valueOf(thousandths(quote[1]));
            case "49":
                return String.valueOf(price(quote[1], code));
            default:
                throw new IllegalArgumentException("no such field: " + field);
        }
    }

    /** A member's change in percent, for the sort list. */
    private double change(String[] member) {
        return (double) price(member[3], member[0]) / thousandths(member[3]);
    }

    private static long thousandths(String price) {
        return Math.round(Double.parseDouble(price.trim()) * 1000);
    }

    /**
     * The price now, in thousandths: it swings up to 2% around the previous close, a new value
     * each second, each code at its own phase.
     */
    private static long price(String preClose, String code) {
        long second = System.currentTimeMillis() / 1000;
        return Math.round(thousandths(preClose) * (1 + 0.02 * Math.sin((second + code.hashCode() % 60) / 5.0)));
    }

    /** Futures positions of the request's account, one row a position of the data file. */
    private TablePacket positions(TablePacket request) {
        String positions = data.getProperty("positions." + request.getString("account"));
        if (positions == null) {
            throw new IllegalArgumentException("no such account: " + request.getString("account"));
        }
        String[] columns = {"contract_code", "futu_product_type", "entrust_bs", "amount"};
        TablePacket reply = new TablePacket(103, 1504);
        for (String position : positions.split(";")) {
            if (position.trim().isEmpty()) {
                continue;
            }
            String[] values = position.split(",", -1);
            reply.appendRow();
            for (int i = 0; i < columns.length; i++) {
                reply.setInfoByParam(columns[i], values[i].trim());
            }
        }
        return reply;
    }

    /** Last price of the requested contract (any case) from the data file. */
    private TablePacket contractQuote(TablePacket request) {
        String code = request.getString("contract_code").toUpperCase();
        String quote = data.getProperty("contract_quote." + code);
        if (quote == null) {
            throw new IllegalArgumentException("no such contract: " + code);
        }
        String[] values = quote.split(",");
        TablePacket reply = new TablePacket(103, 1506);
        reply.setInfoByParam("contract_code", code);
        reply.setInfoByParam("exchange_type", values[0].trim());
        reply.setInfoByParam("last_price", values[1].trim());
        return reply;
    }
}
