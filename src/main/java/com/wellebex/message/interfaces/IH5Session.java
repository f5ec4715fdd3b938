package com.wellebex.message.interfaces;

import android.content.Context;

import com.wellebex.message.HsCommMessage;
import com.wellebex.message.net.SessionErrors;
import com.wellebex.message.net.SessionStatus;

/**
 * An H5 message session: connects and logs in to an H5 message server, sends requests and hands
 * on their replies and the server's pushes.
 */
public interface IH5Session {
    void loadTemplate();

    IH5SessionSettings getSettings();

    void connect(IOnSessionEvent listener);

    SessionErrors disconnect();

    SessionErrors reconnect();

    SessionErrors destroy();

    void sendMessage(HsCommMessage message, INetworkResponse response);

    void sendMessage(HsCommMessage message, INetworkResponse response, Object context);

    /** timeout in seconds */
    void sendMessage(HsCommMessage message, INetworkResponse response, Object context, int timeout,
                     int retryCount);

    SessionStatus getStatus();

    boolean setServerPushListener(INetworkServerPush push);

    /** Reconnects when the network is up and the connection down. */
    void checkNetwork(Context context);
}
