package com.wellebex.message.interfaces;

import com.wellebex.message.HsCommMessage;
import com.wellebex.message.net.MessageErrors;

/** Receives the reply to a request, or the request itself when it timed out. */
public interface INetworkResponse {
    void onResponse(MessageErrors errorCode, HsCommMessage packet);
}
