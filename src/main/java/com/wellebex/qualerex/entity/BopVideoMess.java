/*
 * An immutable record of one agent message, with sender id, text and time string.
 */
package com.wellebex.qualerex.entity;

/**
 * 坐席在通话中发来的一条消息
 */
public class BopVideoMess {
    public final String userId;
    public final String mess;
    public final String time;

    public BopVideoMess(String userId, String mess, String time) {
        this.userId = userId;
        this.mess = mess;
        this.time = time;
    }
}
