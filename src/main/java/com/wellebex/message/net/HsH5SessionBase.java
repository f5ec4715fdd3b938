/*
 * Frames HsCommMessage requests as HsSdkMessage packets, writes them to a NetworkConnection, and
 * routes each reply back to its caller's callback. Requests are added to messageQueue before being
 * written. Replies from connectResponse.onReceived are posted to the dispatcher thread, where
 * matchResponse pairs each one with its queued request and handleResponse invokes the callback;
 * reply pushes go to serverPushListener instead. A shared timer calls onTimer, which, once the
 * status is INITIATED, expires queued requests and sends heartbeats. The constructor registers a
 * network receiver and the timer and starts the sender and dispatcher threads; destroy undoes all
 * of this and removes the session from HsSessionManager.
 */
package com.wellebex.message.net;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.wellebex.message.HSMessageFoctory;
import com.wellebex.message.HsCommMessage;
import com.wellebex.message.HsProtoHeader;
import com.wellebex.message.HsSdkMessage;
import com.wellebex.message.interfaces.IH5Session;
import com.wellebex.message.interfaces.IH5SessionSettings;
import com.wellebex.message.interfaces.INetworkResponse;
import com.wellebex.message.interfaces.INetworkServerPush;
import com.wellebex.message.interfaces.IOnSessionEvent;
import com.wellebex.message.template.TemplateParser;
import com.wellebex.message.utils.LogUtils;

import java.text.SimpleDateFormat;
import java.util.Date;

abstract class HsH5SessionBase extends HSMessageFoctory implements IH5Session,
        HsSessionTimer.ITimerCallback{

    /**
     * Service number that sendHeartbeat passes to createMessage together with
     * FUNCTION_NO_HEARTBEAT.
     */
    protected static final int SYSTEM_SERVICE_NO = 3;
    protected static final String TEMPLATE_VERSION_PREFIX = "template_version_";
    protected static final String TEMPLATE_CRC_PREFIX = "template_crc_";
    /** login */
    public static final int FUNCTION_NO_LOGIN = 1001;

    public static final int FUNCTION_NO_1002 = 1002;
    /** heartbeat */
    public static final int FUNCTION_NO_HEARTBEAT = 1003;

    public static final int FUNCTION_NO_1007 = 1007;

    public static final int FUNCTION_NO_1008 = 1008;

    /**
     * handleResponse sends only MESSAGE_TYPE_REPLY_PUSH to the push listener; every other type
     * goes to the matched request's response callback.
     */
    public static final int MESSAGE_TYPE_REQUEST_REPLY = 0;
    public static final int MESSAGE_TYPE_SIMPLE_PUSH = 1;
    public static final int MESSAGE_TYPE_REPLY_PUSH = 4;
    /**
     * buildTemplateKey places this name between the template path and the server address, so each
     * server address gets its own template key.
     */
    public static final String PROTOCOL_TEMPLATE_NAME = "h5_protocol_template";
    /**
     * A value of -1 means no heartbeat reply has been recorded, which makes sendHeartbeat send at
     * once; it is reset to -1 when a heartbeat gap exceeds 60 seconds.
     */
    protected long lastHeartbeatTime = -1;
    protected NetworkConnection connection;
    protected HsThreadPool threadPool;
    /**
     * Index into the settings' address list; when it is past the end, getServerAddress returns an
     * empty string.
     */
    protected int addressIndex;
    protected IOnSessionEvent sessionListener;
    protected HsMessageThread senderThread;
    protected HsMessageThread dispatcherThread;
    /**
     * sendMessage writes these bytes into header field 8 of every outgoing message.
     */
    protected byte[] templateBytes;
    protected String sessionKey;
    /**
     * Set by onMessageTimeout when a session listener exists. While it is true, sendToConnection
     * drops everything except login. This class never clears it.
     */
    protected boolean serverBusy;
    protected int reserved;
    protected INetworkServerPush serverPushListener;
    /**
     * Turns connection callbacks into session events. Received packets are posted to the
     * dispatcher thread instead of being handled inside the callback.
     */
    protected NetworkConnection.IConnectResponse connectResponse = new NetworkConnection.IConnectResponse() {
        public void onConnected(NetworkConnection connection) {
        }

        public void onConnectFailed(NetworkConnection connection) {
            if (sessionListener != null) {
                sessionListener.onSessionEvent(SessionEvents.CONNECT_FAILED, null, HsH5SessionBase.this);
            }
        }

        public void onDisconnected(NetworkConnection connection) {
            if (sessionListener != null) {
                sessionListener.onSessionEvent(SessionEvents.DISCONNECTED, null, HsH5SessionBase.this);
            }
        }

        public void onReceived(NetworkConnection connection, HsSdkMessage response) {
            checkMessageDelay(response);
            // After releaseThreads has nulled the dispatcher, received packets are dropped.
            if (dispatcherThread != null) {
                dispatcherThread.post(response);
            }
        }

        public void onError(NetworkConnection connection, int error, String message) {
            System.out.println(currentTimeText() + " Connection Errors " + error + "\t message  " + message);
            if (sessionListener != null) {
                sessionListener.onSessionEvent(SessionEvents.NETWORK_UNAVAILABLE, null, HsH5SessionBase.this);
            }
        }

    };

    /**
     * Registered in the constructor and unregistered by the first destroy only, so each network
     * broadcast runs checkNetwork.
     */
    private BroadcastReceiver networkReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            checkNetwork(context);
        }
    };

    protected SessionStatus sessionStatus = SessionStatus.NEW;

    protected SessionSettings sessionSettings = new SessionSettings();

    /**
     * Holds requests that are waiting for a reply. Its monitor guards both the add in sendMessage
     * and matchRequest in matchResponse.
     */
    protected final HsSdkMessageQueue messageQueue = new HsSdkMessageQueue(this);

    private final HsMessageThread.Callback senderCallback;
    private final HsMessageThread.Callback dispatcherCallback;

    static class TempCls {
        public HsCommMessage message;
    }

    /**
     * The callbacks are final and must be assigned before initThreads, because the threads are
     * created with them. The timer is registered before the threads start, but onTimer does
     * nothing until the status is INITIATED.
     */
    protected HsH5SessionBase() {
        H5Application.getInstance().registerReceiver(this.networkReceiver);
        // When the connection is down the message is dropped, yet true is still returned, so the
        // thread treats it as handled.
        senderCallback = new HsMessageThread.Callback() {
            @Override
            public boolean handleMessage(HsSdkMessage sdkMessage) {
                if (sdkMessage == null) {
                    return false;
                }

                if (connection != null && connection.isConnected()) {
                    sendToConnection(sdkMessage);
                }

                return true;
            }
        };
        // For an unsolicited packet, matchResponse returns the packet itself, so handleResponse
        // uses that packet's own response field.
        dispatcherCallback = new HsMessageThread.Callback() {
            @Override
            public boolean handleMessage(HsSdkMessage sdkMessage) {
                if (sdkMessage == null) {
                    return false;
                }

                handleResponse(sdkMessage, matchResponse(sdkMessage));
                return true;
            }
        };
        HsSessionTimer.register(this);
        this.initThreads();
    }

    public String currentTimeText() {
        Date date = new Date();
        // Output is month/day, a no-break space, then the time with milliseconds, followed by a
        // trailing space.
        SimpleDateFormat format = new SimpleDateFormat("MM/dd\u00A0HH:mm:ss.SSS");
        return format.format(date) + " ";
    }

    @Override
    public void loadTemplate() {
        // protocolTemplate is the inherited template field. Its key is the template path, then the
        // template name, then host and port.
        protocolTemplate = new TemplateParser(buildTemplateKey()).parse();
    }

    @Override
    public IH5SessionSettings getSettings() {
        return this.sessionSettings;
    }

    @Override
    public void connect(IOnSessionEvent listener) {
        // Only records the listener. reconnect and sendMessage call this when they need to connect
        // again.
        this.sessionListener = listener;
    }

    private void initThreads() {
        this.threadPool = new HsThreadPool();
        this.senderThread = new HsMessageThread("sender", this.senderCallback);
        this.senderThread.startLoop();
        this.dispatcherThread = new HsMessageThread("Dispatcher", this.dispatcherCallback);
        this.dispatcherThread.startLoop();
    }

    /**
     * Each resource is set to null after it is shut down, so a second call does nothing.
     */
    protected synchronized void releaseThreads() {
        if (this.threadPool != null) {
            this.threadPool.shutdown();
            this.threadPool = null;
        }
        if (this.senderThread != null) {
            this.senderThread.quit();
            this.senderThread = null;
        }
        if (this.dispatcherThread != null) {
            this.dispatcherThread.quit();
            this.dispatcherThread = null;
        }
    }

    @Override
    public SessionErrors disconnect() {
        return SessionErrors.SUCCESS;
    }

    @Override
    public SessionErrors reconnect() {

        // Back in NEW, sendMessage stops queuing requests until something moves the status on.
        this.sessionStatus = SessionStatus.NEW;
        // 未销毁重新登陆
        if (this.threadPool == null) {
            // Only the pool is recreated here; the sender and dispatcher threads are not restarted
            // once released.
            this.threadPool = new HsThreadPool();

        }
        try {
            connect(sessionListener);
        } catch (final Exception e) {
            e.printStackTrace();
            // Only an exception thrown by connect is reported as CONNECT_FAILED.
            return SessionErrors.CONNECT_FAILED;
        }
        return SessionErrors.SUCCESS;
    }

    @Override
    public SessionErrors destroy() {
        // Threads are stopped before the connection closes, so nothing is dispatched while it goes
        // down.
        this.releaseThreads();

        if (this.connection != null) {
            this.connection.close();
            this.connection = null;
        }
        HsSessionTimer.unregister(this);
        // This check makes a repeated destroy skip unregistering the receiver a second time.
        if (this.sessionStatus != SessionStatus.DESTROY) {
            H5Application.getInstance().unregisterReceiver(this.networkReceiver);
        }
        this.sessionStatus = SessionStatus.DESTROY;

        HsSessionManager.removeSession(sessionKey);
        return SessionErrors.SUCCESS;
    }

    @Override
    public void sendMessage(HsCommMessage message, INetworkResponse response) {
        // The field is read into a local once, so a concurrent releaseThreads cannot null it
        // between the check and the use. If the pool is already gone, the message is dropped
        // without any callback. Defaults are 60 seconds and no retries.
        HsThreadPool pool = this.threadPool;
        if (pool != null) {
            pool.getExecutor().execute(new Runnable() {
                public void run() {
                    HsH5SessionBase.this.sendMessage(message, response, null, 60
                            , 0);
                }
            });
        }
    }

    @Override
    public void sendMessage(final HsCommMessage message, final INetworkResponse response, final Object context) {
        HsThreadPool pool = this.threadPool;
        if (pool != null) {
            pool.getExecutor().execute(new Runnable() {
                public void run() {
                    HsH5SessionBase.this.sendMessage(message, response, context, 60
                            , 0);
                }
            });
        }
    }

    @Override
    public void sendMessage(final HsCommMessage message, final INetworkResponse response,
                              final Object context, final int timeout, final int retryCount) {
        //设置head
        message.getHead().setField(8, templateBytes);

        //object to protomessage
        final HsSdkMessage rawMessage = this.wrapCommMessage(message);
        rawMessage.context = context;
        rawMessage.retryCount = retryCount;
        // The timeout is given in seconds and stored in milliseconds, e.g. 60 becomes 60000.
        rawMessage.timeout = timeout * 1000;
        rawMessage.response = response;

        // The send time is stamped before connecting or queuing.
        rawMessage.setSendTime(System.currentTimeMillis());

        if (this.connection == null || !this.connection.isConnected()) {
            //当网络异常时尝试重连
            connect(sessionListener);
        }

        // This lock is shared with matchResponse. In NEW or DESTROY the request is never queued,
        // so it gets neither a match nor a timeout callback. It is queued before it is written,
        // so a quick reply finds it.
        synchronized(messageQueue) {
            //当销毁或没有登录时，不会顺利接收服务端的返回结果，所以此处直接返回
            if (sessionStatus != SessionStatus.NEW &&
                    sessionStatus != SessionStatus.DESTROY && this.messageQueue != null) {
                this.messageQueue.add(rawMessage);
            }
        }
        // The write is attempted even when the request was not queued. sendToConnection can still
        // drop it.
        sendToConnection(rawMessage);

    }

    private void sendToConnection(HsSdkMessage sdkMessage) {
        if (connection != null && connection.isConnected()) {
            // While the status is INITIATING or serverBusy is true, only FUNCTION_NO_LOGIN goes
            // out; a heartbeat (1003), for example, is printed and skipped. sendCount grows only
            // after a real write.
            int messageNo = sdkMessage.getCommMessage().getFunctionNo();

            if ((messageNo != FUNCTION_NO_LOGIN)
                    && (sessionStatus == SessionStatus.INITIATING || serverBusy)) {
                System.out.println("not yet logined");
                return;
            }

            connection.send(sdkMessage.toBytes());
            ++sdkMessage.sendCount;
        }else{
            System.out.println("tcp unconnected");
        }
    }

    /**
     * Blocks the caller for up to timeout seconds, unless the reply is already there. A timeout of
     * 0 does not wait.
     */
    public HsSyncMessage sendSync(HsCommMessage message, Object context,
                                    int timeout, int retryCount) {
        // result is both the lock and the condition monitor shared by the callback and the waiting
        // caller.
        final HsSyncMessage result = new HsSyncMessage();
        sendMessage(message, new INetworkResponse() {

            @Override
            public void onResponse(MessageErrors errorCode,
                                         HsCommMessage packet) {
                synchronized (result) {
                    result.setMessage(packet);
                    result.setError(errorCode);
                    result.notifyAll();
                }
            }
        }, context, timeout, retryCount);
        try {
            synchronized (result) {
                // The error is checked under the lock before waiting, because a reply that arrived
                // earlier already called notifyAll and would not wake a later wait. A timeout of 5
                // waits 5000 ms.
                if (result.getError() == null && timeout > 0) {
                    result.wait(timeout * 1000);
                }
                //超时情况下，接收数据为空，进行超时错误处理
                if (result.getError() == null) {
                    result.setError(MessageErrors.MSG_TIMEOUT);
                    // On timeout the request itself is returned as the message, so callers never
                    // get a null message here.
                    result.setMessage(message);
                }
            }
        } catch (InterruptedException e) {
            e.printStackTrace();
            // Restores the interrupt flag. The result is returned as it stands, and its error may
            // still be null.
            Thread.currentThread().interrupt();
        }

        return result;
    }

    /**
     * body must be non-null, since its length becomes the header's body length. The version is
     * always 1.
     */
    protected HsProtoHeader buildProtoHeader(byte packetType, int messageNo, byte[] body) {
        HsProtoHeader header = new HsProtoHeader();
        header.setPacketType(packetType);
        header.setBodyLength(body.length);
        header.setVersion((short) 1);
        header.setFunctionNo(messageNo);
        return header;
    }

    protected HsSdkMessage buildSdkMessage(byte[] objBody, HsProtoHeader header) {
        HsSdkMessage sdkMessage = new HsSdkMessage(this);
        sdkMessage.setHeader(header);
        sdkMessage.setBody(objBody);
        return sdkMessage;
    }

    /**
     * The body bytes are not copied into the packet here; only their length goes into the header,
     * and the comm message is attached.
     */
    protected HsSdkMessage wrapCommMessage(HsCommMessage commMessage) {

        HsSdkMessage sdkMessage = new HsSdkMessage(this);
        sdkMessage.setHeader(this.buildProtoHeader(
                HsSdkMessage.REQUEST_PACKET_TYPE,
                commMessage.getFunctionNo(),
                commMessage.getBody()
        ));
        sdkMessage.setCommMessage(commMessage);

        return sdkMessage;
    }

    protected void handleResponse(HsSdkMessage rawMessage, HsSdkMessage correspondingRequest) {

        try {
            HsCommMessage commMessage = rawMessage.getCommMessage();
            if (commMessage == null) {
                return;
            }
            int messageType = commMessage.getMessageType();

            long errorNo = commMessage.getErrorNo();

            // Integer.MIN_VALUE marks "no error". Any other value, including 0, takes the
            // MSG_PARSE_FAIL path, e.g. errorNo 0 reaches the listener as MSG_PARSE_FAIL.
            if(errorNo != Integer.MIN_VALUE){

                String message = String.format(" ErrorNo: %d  , ErrorInfo: %s", errorNo, commMessage.getErrorInfo());
                System.out.println(LogUtils.getInstance().getTimeText() + message);

                if (MESSAGE_TYPE_REPLY_PUSH == messageType) {
                    if (this.serverPushListener != null) {
                        this.serverPushListener.onPush(
                                MessageErrors.MSG_PARSE_FAIL,
                                commMessage,
                                this);
                    }
                } else {
                    if (correspondingRequest != null && correspondingRequest.response != null) {
                        correspondingRequest.response.onResponse(MessageErrors.MSG_PARSE_FAIL, commMessage);
                    }
                }

            }
            else{
                if (MESSAGE_TYPE_REPLY_PUSH == messageType) {
                    if (this.serverPushListener != null) {
                        this.serverPushListener.onPush(
                                MessageErrors.MSG_SUCCESS,
                                commMessage,
                                this);
                    }
                } else {
                    if (correspondingRequest != null && correspondingRequest.response != null) {
                        correspondingRequest.response.onResponse(MessageErrors.MSG_SUCCESS, commMessage);
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    protected HsSdkMessage matchResponse(HsSdkMessage rawMessage) {
        if (rawMessage == null) {
            return null;
        }

        synchronized (messageQueue) {
            // Runs under the same lock as the add in sendMessage, so a reply cannot be matched
            // halfway through that add.
            HsSdkMessage correspondingRequest = messageQueue.matchRequest(rawMessage);
            if (correspondingRequest == null) {
                return rawMessage;
            }

            return correspondingRequest;
        }
    }

    /**
     * The sender callback writes the message only if connected. Once the sender thread is
     * released, the message is dropped.
     */
    protected void enqueueSender(HsSdkMessage rawMessage) {
        if (this.senderThread != null) {
            this.senderThread.post(rawMessage);
        }
    }

    @Override
    public SessionStatus getStatus() {
        return this.sessionStatus;
    }

    @Override
    public boolean setServerPushListener(INetworkServerPush push) {
        this.serverPushListener = push;
        return true;
    }

    @Override
    public void onTimer() {
        // Before login completes, and after destroy, neither timeouts nor heartbeats are
        // processed.
        if (this.sessionStatus == SessionStatus.INITIATED) {
            this.messageQueue.checkTimeout();
            this.sendHeartbeat(false);

        }
    }

    /**
     * Reports MSG_TIMEOUT together with the original request. The busy flag is set only when a
     * session listener exists, and it then blocks all non-login sends.
     */
    void onMessageTimeout(HsSdkMessage rawMessage) {

        if (rawMessage != null && rawMessage.response != null) {
            rawMessage.response.onResponse(MessageErrors.MSG_TIMEOUT, rawMessage.getCommMessage());
        }

        if (this.sessionListener != null) {
            this.sessionListener.onSessionEvent(SessionEvents.NETWORK_UNAVAILABLE, null, this);
            this.serverBusy = true;
        }

    }

    void checkMessageDelay(HsSdkMessage rawMessage) {

        long timeSpan = rawMessage.getDelay();

        int level = timeSpan < 2 ? -1 : (timeSpan == 2 ? 0 : 1);
    }

    protected String getServerAddress() {
        // Host and port are joined with no separator, e.g. host "h" with port 8080 gives "h8080".
        if (this.sessionSettings.getAddresses().size() > this.addressIndex) {
            NetworkAddr addr = this.sessionSettings.getAddress(this.addressIndex);
            return addr.getHost() + addr.getPort();
        }

        return "";
    }

    private String buildTemplateKey() {
        if ( this.sessionSettings != null) {
            return this.sessionSettings.getTemplatePath() + PROTOCOL_TEMPLATE_NAME + this.getServerAddress();
        } else {
            return null;
        }
    }

    public String getSessionKey() {
        return this.sessionKey;
    }

    public void setSessionKey(String session_key) {
        this.sessionKey = session_key;
    }

    /**
     * A heartbeat is skipped when one was already recorded and the gap is either under the
     * configured interval or over 60 s, unless isForced. With a 30000 ms interval, a gap of 10 s
     * skips, 40 s sends, and 70 s closes the connection and resets the time to -1. The first call,
     * and any forced call, always sends while connected.
     */
    public void sendHeartbeat(boolean isForced) {
        if (connection == null || !connection.isConnected()) {
            return;
        }

        long timeSpan = System.currentTimeMillis() - lastHeartbeatTime;
        if (lastHeartbeatTime != -1
                && (sessionSettings == null
                || timeSpan < sessionSettings.getHeartbeatInterval()
                || timeSpan > 60 * 1000)
                && !isForced) {
            //连接重置
            if (lastHeartbeatTime != -1
                    && timeSpan > 60 * 1000) {
                System.out.println(LogUtils.getInstance().getTimeText() + " sendHeartbeatMessage,heart beat timeout!");
                lastHeartbeatTime = -1;
                connection.close();
            }
        } else {
            // The heartbeat uses the normal sendMessage path with a 60 s timeout and 1 retry.
            HsCommMessage commData = createMessage(SYSTEM_SERVICE_NO, FUNCTION_NO_HEARTBEAT, MESSAGE_TYPE_REQUEST_REPLY);

            this.sendMessage(commData, new INetworkResponse() {
                @Override
                public void onResponse(MessageErrors errorCode,
                                             HsCommMessage packet) {
                    // Only a successful reply moves the time forward. If heartbeats keep failing,
                    // the gap eventually passes 60 s and the connection is closed.
                    if (errorCode == MessageErrors.MSG_SUCCESS) {
                        lastHeartbeatTime = System.currentTimeMillis();
                    }
                }
            }, null, 60, 1);
        }
    }

    @Override
    public void checkNetwork(Context context) {
        ConnectivityManager connectivityManager = (ConnectivityManager) context
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
        if (networkInfo != null && networkInfo.isAvailable()) {
            // 判断当前网络是否已经连接
            if ((connection == null || !connection.isConnected())) {
                if (sessionListener != null) {
                    // reconnect runs on its own thread so the broadcast callback does not block.
                    // RE_CONNECETED is fired at once, without waiting for the reconnect's result.
                    new Thread(){
                        @Override
                        public void run() {
                            reconnect();
                        }
                    }.start();
                    sessionListener.onSessionEvent(SessionEvents.RE_CONNECETED, null, this);
                }
            }
        } else {
            if (sessionListener != null) {
                sessionListener.onSessionEvent(SessionEvents.NETWORK_UNAVAILABLE, null, this);
            }
        }
    }

    protected void processMessage(HsSdkMessage sdkMessage) {
    }

}
