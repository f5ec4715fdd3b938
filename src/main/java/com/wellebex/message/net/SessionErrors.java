package com.wellebex.message.net;

/** Results of a session's connect, reconnect, disconnect and destroy. */
public enum SessionErrors {
    SUCCESS,
    CONNECT_FAILED
}
