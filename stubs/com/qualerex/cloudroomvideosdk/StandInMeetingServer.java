/*
 * Stand-in for the video-meeting server (can't be had here): it listens over HTTP on this machine
 * at the address settings.properties gives as video_meeting_server. A POST to /login is answered
 * 200 for an account and password it holds in HTTP basic authorization (video_meeting_accounts,
 * account:password pairs separated by commas), 403 otherwise; a POST to /records/<path> keeps
 * the record file its body holds in base64, which a GET of that path gives back (404 when none).
 */
package com.qualerex.cloudroomvideosdk;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.BindException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.Base64;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executors;

public final class StandInMeetingServer implements HttpHandler {
    private static HttpServer sServer = null;

    private final List<String> accounts;
    /** The uploaded record files, by path. */
    private final Map<String, byte[]> records = new ConcurrentHashMap<String, byte[]>();

    private StandInMeetingServer(List<String> accounts) {
        this.accounts = accounts;
    }

    /**
     * Starts the server once, at the address and with the accounts of the settings file; when
     * another run on this machine serves there already, that one answers.
     */
    public static synchronized void start() throws Exception {
        if (sServer != null) {
            return;
        }
        Properties settings = new Properties();
        FileInputStream in = new FileInputStream("src/main/assets/settings.properties");
        settings.load(in);
        in.close();
        String[] address = settings.getProperty("video_meeting_server").split(":");
        List<String> accounts = Arrays.asList(settings.getProperty("video_meeting_accounts", "").split(","));
        try {
            sServer = HttpServer.create(new InetSocketAddress(InetAddress.getByName(address[0]), Integer.parseInt(address[1])), 0);
        } catch (BindException e) {
            System.err.println("StandInMeetingServer: " + address[0] + ":" + address[1] + " is served already");
            return;
        }
        sServer.createContext("/", new StandInMeetingServer(accounts));
        sServer.setExecutor(Executors.newCachedThreadPool());
        sServer.start();
    }

    @Override
    public void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        byte[] body = exchange.getRequestBody().readAllBytes();
        byte[] answer = new byte[0];
        int status = 200;
        if (path.equals("/login")) {
            String authorization = exchange.getRequestHeaders().getFirst("Authorization").substring("Basic ".length());
            status = accounts.contains(new String(Base64.getDecoder().decode(authorization), StandardCharsets.UTF_8)) ? 200 : 403;
        } else if (exchange.getRequestMethod().equals("POST")) {
            records.put(path, Base64.getDecoder().decode(body));
        } else {
            status = records.containsKey(path) ? 200 : 404;
            answer = records.getOrDefault(path, answer);
        }
        exchange.sendResponseHeaders(status, answer.length == 0 ? -1 : answer.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(answer);
        }
    }
}
