package com.wellebex.message;

import java.util.concurrent.atomic.AtomicInteger;

/**
 * Creates messages. Each new message gets the next serial number, which its reply carries back.
 */
public class HSMessageFoctory {
    private static final AtomicInteger serialNo = new AtomicInteger();

    /** The protocol template as loaded for the current server; null until one is loaded. */
    protected byte[] protocolTemplate;

    public HsCommMessage createMessage(int service, int function, int type) {
        HsCommMessage message = new HsCommMessage(service, function, type);
        message.setSerialNo(serialNo.incrementAndGet());
        return message;
    }
}
