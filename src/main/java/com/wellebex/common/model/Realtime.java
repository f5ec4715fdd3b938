package com.wellebex.common.model;

import com.wellebex.armo.quote.CodeInfo;

/**
 * A realtime quote pushed for one security.
 */
public class Realtime {
    private final CodeInfo codeInfo;
    private final float newPrice;

    public Realtime(CodeInfo codeInfo, float newPrice) {
        this.codeInfo = codeInfo;
        this.newPrice = newPrice;
    }

    public CodeInfo getCodeInfo() {
        return codeInfo;
    }

    public float getNewPrice() {
        return newPrice;
    }
}
