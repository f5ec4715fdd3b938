package com.wellebex.common.network;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.wellebex.armo.sdk.interfaces.event.INetworkEvent;

/**
 * Handler of server replies on the main thread: a reply goes to handleEvent and onMessage, a
 * failure (server down, error reply) to onError() and onError(event); onFinish comes last.
 */
public class HsHandler extends Handler {
    public HsHandler() {
        super(Looper.getMainLooper());
    }

    @Override
    public void handleMessage(Message msg) {
        if (msg.obj instanceof INetworkEvent && ((INetworkEvent) msg.obj).getErrorInfo() != null) {
            onError();
            onError((INetworkEvent) msg.obj);
        } else {
            handleEvent(msg);
            onMessage(msg);
        }
        onFinish();
    }

    public void handleEvent(Message msg) {
    }

    public void onMessage(Message msg) {
    }

    public void onError() {
    }

    public void onError(INetworkEvent event) {
    }

    public void onFinish() {
    }
}
