package com.wellebex.message.net;

/** Connection events a session reports to its IOnSessionEvent. */
public enum SessionEvents {
    CONNECT_FAILED,
    DISCONNECTED,
    NETWORK_UNAVAILABLE,
    RE_CONNECETED
}
