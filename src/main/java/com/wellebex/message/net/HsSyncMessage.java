/*
 * Holds a reply with its MessageErrors outcome; both start null until set. HsH5Session's login,
 * for example, compares getError with MSG_SUCCESS.
 */
package com.wellebex.message.net;

import com.wellebex.message.HsCommMessage;

/** What sendSync returns: the reply and how the request ended. */
public class HsSyncMessage {
    private HsCommMessage message;
    private MessageErrors error;

    public HsCommMessage getMessage() {
        return message;
    }

    public void setMessage(HsCommMessage message) {
        this.message = message;
    }

    public MessageErrors getError() {
        return error;
    }

    public void setError(MessageErrors error) {
        this.error = error;
    }
}
