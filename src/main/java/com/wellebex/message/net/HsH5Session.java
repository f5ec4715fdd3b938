package com.wellebex.message.net;

import com.wellebex.message.interfaces.IOnSessionEvent;

/**
 * The H5 message session over TCP. connect opens a connection to the settings' address and logs
 * in (function 1001), waiting for the reply: INITIATING until then, INITIATED after it, when the
 * template is loaded and HsSessionManager keeps the session under its key.
 */
public class HsH5Session extends HsH5SessionBase {
    /** Seconds the login waits for its reply. */
    private static final int LOGIN_TIMEOUT = 10;

    @Override
    public synchronized void connect(IOnSessionEvent listener) {
        super.connect(listener);
        if (connection != null && connection.isConnected()) {
            return;
        }
        connection = new NetworkConnection(this, sessionSettings.getAddress(addressIndex), connectResponse);
        if (!connection.connect()) {
            return;
        }
        sessionStatus = SessionStatus.INITIATING;
        HsSyncMessage login = sendSync(createMessage(SYSTEM_SERVICE_NO, FUNCTION_NO_LOGIN,
                MESSAGE_TYPE_REQUEST_REPLY), null, LOGIN_TIMEOUT, 0);
        if (login.getError() != MessageErrors.MSG_SUCCESS) {
            connection.close();
            sessionStatus = SessionStatus.NEW;
            connectResponse.onConnectFailed(connection);
            return;
        }
        sessionStatus = SessionStatus.INITIATED;
        serverBusy = false;
        loadTemplate();
        templateBytes = protocolTemplate;
        HsSessionManager.addSession(sessionKey, this);
    }

    @Override
    public SessionErrors disconnect() {
        if (connection != null) {
            connection.close();
            connection = null;
        }
        sessionStatus = SessionStatus.NEW;
        return SessionErrors.SUCCESS;
    }
}
