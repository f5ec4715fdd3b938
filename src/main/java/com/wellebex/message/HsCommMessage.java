package com.wellebex.message;

import java.util.Map;
import java.util.TreeMap;

/**
 * A message as the session's callers see it: service and function number, message type, the
 * serial number that pairs a reply with its request, error number and info, numbered head fields
 * and the body.
 */
public class HsCommMessage {

    /** Numbered head fields; a null value removes the field. */
    public static class Head {
        private final Map<Integer, byte[]> fields = new TreeMap<Integer, byte[]>();

        public void setField(int id, byte[] value) {
            if (value == null) {
                fields.remove(id);
            } else {
                fields.put(id, value);
            }
        }

        public Map<Integer, byte[]> getFields() {
            return fields;
        }
    }

    private final Head head = new Head();
    private final int serviceNo;
    private final int functionNo;
    private final int messageType;
    private int serialNo;
    /** Integer.MIN_VALUE: no error. */
    private long errorNo = Integer.MIN_VALUE;
    private String errorInfo = "";
    private byte[] body = new byte[0];

    public HsCommMessage(int serviceNo, int functionNo, int messageType) {
        this.serviceNo = serviceNo;
        this.functionNo = functionNo;
        this.messageType = messageType;
    }

    public Head getHead() {
        return head;
    }

    public int getServiceNo() {
        return serviceNo;
    }

    public int getFunctionNo() {
        return functionNo;
    }

    public int getMessageType() {
        return messageType;
    }

    public int getSerialNo() {
        return serialNo;
    }

    public void setSerialNo(int serialNo) {
        this.serialNo = serialNo;
    }

    public long getErrorNo() {
        return errorNo;
    }

    public void setErrorNo(long errorNo) {
        this.errorNo = errorNo;
    }

    public String getErrorInfo() {
        return errorInfo;
    }

    public void setErrorInfo(String errorInfo) {
        this.errorInfo = errorInfo;
    }

    public byte[] getBody() {
        return body;
    }

    public void setBody(byte[] body) {
        this.body = body;
    }
}
