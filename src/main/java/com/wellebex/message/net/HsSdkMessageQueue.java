package com.wellebex.message.net;

import com.wellebex.message.HsCommMessage;
import com.wellebex.message.HsSdkMessage;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * A session's requests waiting for their replies. A reply is matched by function and serial
 * number. A request unanswered past its timeout is sent again while it has retries left, else
 * removed and handed to the session's onMessageTimeout.
 */
class HsSdkMessageQueue {
    private final HsH5SessionBase session;
    private final List<HsSdkMessage> pending = new ArrayList<HsSdkMessage>();

    HsSdkMessageQueue(HsH5SessionBase session) {
        this.session = session;
    }

    synchronized void add(HsSdkMessage request) {
        pending.add(request);
    }

    /** Removes and returns the request the reply answers, or null. */
    synchronized HsSdkMessage matchRequest(HsSdkMessage reply) {
        HsCommMessage answer = reply.getCommMessage();
        for (Iterator<HsSdkMessage> it = pending.iterator(); it.hasNext(); ) {
            HsSdkMessage request = it.next();
            HsCommMessage asked = request.getCommMessage();
            if (asked.getSerialNo() == answer.getSerialNo()
                    && asked.getFunctionNo() == answer.getFunctionNo()) {
                it.remove();
                return request;
            }
        }
        return null;
    }

    void checkTimeout() {
        List<HsSdkMessage> expired = new ArrayList<HsSdkMessage>();
        long now = System.currentTimeMillis();
        synchronized (this) {
            for (Iterator<HsSdkMessage> it = pending.iterator(); it.hasNext(); ) {
                HsSdkMessage request = it.next();
                if (now - request.getSendTime() < request.timeout) {
                    continue;
                }
                if (request.retryCount > 0) {
                    request.retryCount--;
                    request.setSendTime(now);
                    session.enqueueSender(request);
                } else {
                    it.remove();
                    expired.add(request);
                }
            }
        }
        for (HsSdkMessage request : expired) {
            session.onMessageTimeout(request);
        }
    }
}
