package com.wellebex.message;

/**
 * The fixed header in front of every packet: packet type, protocol version, function number and
 * the length of the body that follows the message head.
 */
public class HsProtoHeader {
    private byte packetType;
    private int bodyLength;
    private short version;
    private int functionNo;

    public byte getPacketType() {
        return packetType;
    }

    public void setPacketType(byte packetType) {
        this.packetType = packetType;
    }

    public int getBodyLength() {
        return bodyLength;
    }

    public void setBodyLength(int bodyLength) {
        this.bodyLength = bodyLength;
    }

    public short getVersion() {
        return version;
    }

    public void setVersion(short version) {
        this.version = version;
    }

    public int getFunctionNo() {
        return functionNo;
    }

    public void setFunctionNo(int functionNo) {
        this.functionNo = functionNo;
    }
}
