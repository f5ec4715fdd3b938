package com.wellebex.armo.sdk.common.busi.trade;

import com.wellebex.armo.sdk.common.busi.TablePacket;

/**
 * A query of the trade server (positions and the like) and its reply.
 */
public class TradeQuery extends TablePacket {
    public TradeQuery(int subSystemNo, int functionId) {
        super(subSystemNo, functionId);
    }

    public TradeQuery(byte[] body) {
        super(body);
    }
}
