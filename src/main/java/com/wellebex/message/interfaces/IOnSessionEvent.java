package com.wellebex.message.interfaces;

import com.wellebex.message.net.SessionEvents;

/** Receives a session's connection events. */
public interface IOnSessionEvent {
    void onSessionEvent(SessionEvents event, Object data, IH5Session session);
}
