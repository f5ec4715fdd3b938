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
import com.wellebex.stubs.StandInServers;

import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.Base64;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.concurrent.ConcurrentHashMap;

public final class StandInMeetingServer implements HttpHandler {
    private static boolean sStarted = false;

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
        if (sStarted) {
            return;
        }
        Properties settings = StandInServers.settings();
        String[] address = settings.getProperty("video_meeting_server").split(":");
        List<String> accounts = Arrays.asList(settings.getProperty("video_meeting_accounts", "").split(","));
        sStarted = StandInServers.serveHttp("StandInMeetingServer", address[0], Integer.parseInt(address[1]),
                new StandInMeetingServer(accounts));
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
