package com.wellebex.message.interfaces;

/**
 * What a session's caller sets: the server addresses and the heartbeat interval.
 */
public interface IH5SessionSettings {
    /** address as "host:port" */
    void addAddress(String address);

    void setHeartbeatInterval(int millis);
}
