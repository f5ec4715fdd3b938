package com.wellebex.common.config;

import com.wellebex.common.model.Session;

/**
 * Holds the current trading session; none until the trade login gives one.
 */
public class SessionManager {
    private Session currentSession;

    public Session getCurrentSession() {
        return currentSession;
    }

    public void setCurrentSession(Session session) {
        this.currentSession = session;
    }
}
