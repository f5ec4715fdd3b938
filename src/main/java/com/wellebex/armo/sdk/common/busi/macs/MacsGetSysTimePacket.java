package com.wellebex.armo.sdk.common.busi.macs;

import com.wellebex.armo.sdk.common.busi.TablePacket;

/**
 * Reply of the server's system time (sub-system 104, function 203).
 */
public class MacsGetSysTimePacket extends TablePacket {
    public static final int SUB_SYSTEM_NO = 104;
    public static final int FUNCTION_ID = 203;

    public MacsGetSysTimePacket(byte[] body) {
        super(body);
    }

    /** The server's time in milliseconds since the epoch. */
    public String getSysTime() {
        return getString("sys_time");
    }
}
