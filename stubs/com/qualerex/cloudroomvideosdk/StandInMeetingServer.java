/*
 * Stand-in for the video-meeting server's login service (can't be had here): it listens on this
 * machine at the address settings.properties gives as video_meeting_server and answers a login
 * line "LOGIN <account> <password>" with "OK", or "ERR" for an account and password it doesn't
 * hold (video_meeting_accounts, account:password pairs separated by commas). checkLogin is the
 * engine's side of it.
 */
package com.qualerex.cloudroomvideosdk;

import com.qualerex.cloudroomvideosdk.model.CRVIDEOSDK_ERR_DEF;

import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.BindException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.Arrays;
import java.util.List;
import java.util.Properties;

public final class StandInMeetingServer {
    private static ServerSocket sServer = null;

    private StandInMeetingServer() {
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
        final List<String> accounts = Arrays.asList(settings.getProperty("video_meeting_accounts", "").split(","));
        try {
            sServer = new ServerSocket(Integer.parseInt(address[1]), 50, InetAddress.getByName(address[0]));
        } catch (BindException e) {
            System.err.println("StandInMeetingServer: " + address[0] + ":" + address[1] + " is served already");
            return;
        }
        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                while (true) {
                    try {
                        Socket socket = sServer.accept();
                        BufferedReader reader = new BufferedReader(new InputStreamReader(socket.getInputStream(), "UTF-8"));
                        String[] request = (reader.readLine() + " ").split(" ", 3);
                        boolean known = request.length == 3 && request[0].equals("LOGIN")
                                && accounts.contains(request[1] + ":" + request[2].trim());
                        OutputStream out = socket.getOutputStream();
                        out.write((known ? "OK\n" : "ERR\n").getBytes("UTF-8"));
                        socket.close();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        }, "StandInMeetingServer");
        thread.setDaemon(true);
        thread.start();
    }

    /** The engine's login at serverAddr ("host:port"): the server's verdict on the account. */
    static CRVIDEOSDK_ERR_DEF checkLogin(String serverAddr, String account, String password) {
        try {
            String[] address = serverAddr.split(":");
            Socket socket = new Socket();
            socket.connect(new InetSocketAddress(address[0], Integer.parseInt(address[1])), 3000);
            socket.setSoTimeout(3000);
            socket.getOutputStream().write(("LOGIN " + account + " " + password + "\n").getBytes("UTF-8"));
            String reply = new BufferedReader(new InputStreamReader(socket.getInputStream(), "UTF-8")).readLine();
            socket.close();
            return "OK".equals(reply) ? CRVIDEOSDK_ERR_DEF.CRVIDEOSDK_NOERR : CRVIDEOSDK_ERR_DEF.CRVIDEOSDK_ANCTPSWD_ERR;
        } catch (Exception e) {
            return CRVIDEOSDK_ERR_DEF.CRVIDEOSDK_NOSERVER_RSP;
        }
    }
}
