package com.wellebex.message.net;

/** How a request ended: a reply without error, a reply with an error number, or no reply in time. */
public enum MessageErrors {
    MSG_SUCCESS,
    MSG_PARSE_FAIL,
    MSG_TIMEOUT
}
