/*
 * Callback for pushes, given the outcome, the pushed message and its session.
 */
package com.wellebex.message.interfaces;

import com.wellebex.message.HsCommMessage;
import com.wellebex.message.net.MessageErrors;

/** Receives the server's pushes. */
public interface INetworkServerPush {
    void onPush(MessageErrors errorCode, HsCommMessage packet, IH5Session session);
}
