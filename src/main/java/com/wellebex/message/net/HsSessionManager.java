package com.wellebex.message.net;

import java.util.HashMap;
import java.util.Map;

/** Creates sessions and keeps each logged-in session under its key. */
public final class HsSessionManager {
    private static final Map<String, HsH5Session> sessions = new HashMap<String, HsH5Session>();

    private HsSessionManager() {
    }

    /** The session kept under key, else a new one for the server at address ("host:port"). */
    public static synchronized HsH5Session createSession(String key, String address) {
        HsH5Session session = sessions.get(key);
        if (session == null) {
            session = new HsH5Session();
            session.setSessionKey(key);
            session.getSettings().addAddress(address);
        }
        return session;
    }

    public static synchronized HsH5Session getSession(String key) {
        return sessions.get(key);
    }

    static synchronized void addSession(String key, HsH5Session session) {
        sessions.put(key, session);
    }

    public static synchronized void removeSession(String key) {
        sessions.remove(key);
    }
}
