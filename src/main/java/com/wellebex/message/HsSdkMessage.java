package com.wellebex.message;

import com.wellebex.message.interfaces.INetworkResponse;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Map;

/**
 * The wire unit. A packet is the header (packet type, version, function number, body length),
 * the message head (service number, message type, serial number, error number and info, the
 * numbered head fields) and the body. A request also carries what the session needs until its
 * reply: the caller's context and response, timeout (ms), retries left, writes done, send time.
 */
public class HsSdkMessage {
    public static final byte REQUEST_PACKET_TYPE = 0;
    public static final byte RESPONSE_PACKET_TYPE = 1;

    public Object context;
    public int retryCount;
    public long timeout;
    public INetworkResponse response;
    public int sendCount;

    private final HSMessageFoctory factory;
    private HsProtoHeader header;
    private byte[] body;
    private HsCommMessage commMessage;
    private long sendTime;

    public HsSdkMessage(HSMessageFoctory factory) {
        this.factory = factory;
    }

    public HsProtoHeader getHeader() {
        return header;
    }

    public void setHeader(HsProtoHeader header) {
        this.header = header;
    }

    public void setBody(byte[] body) {
        this.body = body;
    }

    public HsCommMessage getCommMessage() {
        return commMessage;
    }

    public void setCommMessage(HsCommMessage commMessage) {
        this.commMessage = commMessage;
    }

    public long getSendTime() {
        return sendTime;
    }

    public void setSendTime(long sendTime) {
        this.sendTime = sendTime;
    }

    /** Whole seconds since the send time. */
    public long getDelay() {
        return (System.currentTimeMillis() - sendTime) / 1000;
    }

    public byte[] toBytes() {
        byte[] payload = body != null ? body : commMessage.getBody();
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        DataOutputStream out = new DataOutputStream(bytes);
        try {
            out.writeByte(header.getPacketType());
            out.writeShort(header.getVersion());
            out.writeInt(header.getFunctionNo());
            out.writeInt(payload.length);
            out.writeShort(commMessage.getServiceNo());
            out.writeByte(commMessage.getMessageType());
            out.writeInt(commMessage.getSerialNo());
            out.writeInt((int) commMessage.getErrorNo());
            out.writeUTF(commMessage.getErrorInfo() == null ? "" : commMessage.getErrorInfo());
            Map<Integer, byte[]> fields = commMessage.getHead().getFields();
            out.writeShort(fields.size());
            for (Map.Entry<Integer, byte[]> field : fields.entrySet()) {
                out.writeShort(field.getKey());
                out.writeInt(field.getValue().length);
                out.write(field.getValue());
            }
            out.write(payload);
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        return bytes.toByteArray();
    }

    /**
     * Fills this from the next packet of in, its message created by the factory. Blocks until the
     * packet is complete.
     */
    public HsSdkMessage read(DataInputStream in) throws IOException {
        header = new HsProtoHeader();
        header.setPacketType(in.readByte());
        header.setVersion(in.readShort());
        header.setFunctionNo(in.readInt());
        header.setBodyLength(in.readInt());
        int serviceNo = in.readShort();
        int messageType = in.readByte();
        HsCommMessage message = factory.createMessage(serviceNo, header.getFunctionNo(), messageType);
        message.setSerialNo(in.readInt());
        message.setErrorNo(in.readInt());
        message.setErrorInfo(in.readUTF());
        for (int count = in.readShort(); count > 0; count--) {
            int id = in.readShort();
            byte[] value = new byte[in.readInt()];
            in.readFully(value);
            message.getHead().setField(id, value);
        }
        byte[] body = new byte[header.getBodyLength()];
        in.readFully(body);
        message.setBody(body);
        commMessage = message;
        sendTime = System.currentTimeMillis();
        return this;
    }
}
