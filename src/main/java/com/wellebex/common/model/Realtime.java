package com.wellebex.common.model;

import com.wellebex.armo.quote.CodeInfo;
import com.wellebex.armo.sdk.common.busi.quote.QuoteRtdAutoPacket;

/**
 * A realtime quote pushed for one security, or a push for a listener's securities (the push
 * packet, its first row's security and price).
 */
public class Realtime {
    private final CodeInfo codeInfo;
    private final float newPrice;
    private QuoteRtdAutoPacket autoPacket;

    public Realtime(CodeInfo codeInfo, float newPrice) {
        this.codeInfo = codeInfo;
        this.newPrice = newPrice;
    }

    public Realtime(QuoteRtdAutoPacket autoPacket) {
        this(autoPacket.getCodeInfo(), autoPacket.getNewPrice());
        this.autoPacket = autoPacket;
    }

    public CodeInfo getCodeInfo() {
        return codeInfo;
    }

    public float getNewPrice() {
        return newPrice;
    }

    /** The push this realtime came in, one row a security the listener watches, in its order. */
    public QuoteRtdAutoPacket getAutoPacket() {
        return autoPacket;
    }
}
