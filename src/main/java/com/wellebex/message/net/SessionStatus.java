package com.wellebex.message.net;

/** NEW until connect logs in (INITIATING), INITIATED after the login reply, DESTROY at the end. */
public enum SessionStatus {
    NEW,
    INITIATING,
    INITIATED,
    DESTROY
}
