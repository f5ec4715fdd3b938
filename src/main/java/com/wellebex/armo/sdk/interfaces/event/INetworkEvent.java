package com.wellebex.armo.sdk.interfaces.event;

/**
 * A reply of the quote/trade server as RequestAPI hands it to a handler (msg.obj).
 */
public interface INetworkEvent {
    int getSubSystemNo();

    int getFunctionId();

    /** The reply's table, as bytes that TablePacket reads. */
    byte[] getMessageBody();

    /** Why the request failed (server down, error reply); null when it succeeded. */
    String getErrorInfo();
}
