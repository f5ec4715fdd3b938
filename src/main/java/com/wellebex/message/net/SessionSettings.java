/*
 * Holds one session's connection settings for the message layer. Addresses arrive as "host:port"
 * strings through IH5SessionSettings and are kept in insertion order. The heartbeat starts at
 * 15000 ms until it is set. The template path is fixed when the object is built, so H5Application
 * must already have its instance then.
 */
package com.wellebex.message.net;

import com.wellebex.message.interfaces.IH5SessionSettings;

import java.util.ArrayList;
import java.util.List;

/**
 * A session's settings: the server addresses, the heartbeat interval (ms) and the folder that
 * holds the protocol templates (the app's files folder).
 */
public class SessionSettings implements IH5SessionSettings {
    private final List<NetworkAddr> addresses = new ArrayList<NetworkAddr>();
    private int heartbeatInterval = 15000;
    private final String templatePath = H5Application.getInstance().getFilesDir().getPath() + "/";

    @Override
    public void addAddress(String address) {
        int colon = address.lastIndexOf(':');
        addresses.add(new NetworkAddr(address.substring(0, colon),
                Integer.parseInt(address.substring(colon + 1))));
    }

    @Override
    public void setHeartbeatInterval(int millis) {
        this.heartbeatInterval = millis;
    }

    public List<NetworkAddr> getAddresses() {
        return addresses;
    }

    public NetworkAddr getAddress(int index) {
        return addresses.get(index);
    }

    public int getHeartbeatInterval() {
        return heartbeatInterval;
    }

    public String getTemplatePath() {
        return templatePath;
    }
}
