/*
 * Exercises HsH5Session against an in-process H5MessageServer. It covers login on connect, a
 * failed connect, async and sync requests with replies and timeouts, server pushes, heartbeat
 * timing, reconnect after a connectivity broadcast, and destroy. The last two tests check wire
 * framing and request-to-reply matching without sending anything. Listener and response callbacks
 * add to blocking queues that the tests poll with timeouts, so events raised on other threads are
 * seen in order. The server is static and shared by all tests of the class, so counts taken from
 * it are read relative to earlier tests.
 */
package com.wellebex.message.net;

import static java.nio.charset.StandardCharsets.UTF_8;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;

import com.wellebex.message.HSMessageFoctory;
import com.wellebex.message.HsCommMessage;
import com.wellebex.message.HsSdkMessage;
import com.wellebex.message.interfaces.INetworkResponse;
import com.wellebex.message.interfaces.IOnSessionEvent;
import com.wellebex.stubs.H5MessageServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.net.ServerSocket;
import java.util.List;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.FutureTask;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

/** The H5 session against the stand-in H5 message server, then framing and matching. */
@RunWith(RobolectricTestRunner.class)
public class HsH5SessionTest {
    /** A server of this class's own, so that runs side by side don't meet at one port. */
    private static H5MessageServer server;
    private HsH5Session session;
    /**
     * Session events in the order the listener heard them; the data and session arguments are
     * dropped.
     */
    private final BlockingQueue<SessionEvents> events = new LinkedBlockingQueue<SessionEvents>();
    private final IOnSessionEvent listener = (event, data, s) -> events.add(event);
    /**
     * Each entry is an error and packet pair, in the order the response callback got them.
     */
    private final BlockingQueue<Object[]> replies = new LinkedBlockingQueue<Object[]>();
    private final INetworkResponse response = (error, packet) -> replies.add(new Object[]{error, packet});

    @Before
    public void setUp() throws Exception {
        // Made once and kept across tests; port 0 lets the system pick a free port.
        if (server == null) {
            server = new H5MessageServer("127.0.0.1:0");
        }
    }

    @After
    public void tearDown() {
        // Lifts any hold left by a test so that later tests get replies again.
        server.hold(false);
        if (session != null) {
            session.destroy();
        }
    }

    /**
     * Registers the session under key in HsSessionManager and sets the heartbeat interval before
     * connecting, so the first beat already uses it.
     */
    private void connect(String key, int heartbeatInterval) {
        session = HsSessionManager.createSession(key, server.getAddress());
        session.getSettings().setHeartbeatInterval(heartbeatInterval);
        session.connect(listener);
    }

    private HsCommMessage request(int functionNo, String body) {
        // Every request in this class uses service number 3.
        HsCommMessage message = session.createMessage(3, functionNo, 0);
        message.setBody(body.getBytes(UTF_8));
        return message;
    }

    private HsCommMessage nextReply(MessageErrors expected) throws InterruptedException {
        // Waits at most 5 s for the next pair and checks its error before returning the packet.
        Object[] reply = replies.poll(5, TimeUnit.SECONDS);
        assertEquals(expected, reply[0]);
        return (HsCommMessage) reply[1];
    }

    /**
     * Re-checks the condition every 50 ms and fails with the given text once 10 s have passed.
     */
    private static void await(String what, java.util.concurrent.Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 10000;
        while (!condition.call()) {
            assertTrue(what, System.currentTimeMillis() < end);
            Thread.sleep(50);
        }
    }

    @Test
    public void connectLogsInOrReportsFailure() throws Exception {
        connect("m1", 15000);
        // Once connect returns, the session is already INITIATED and a successful login has raised
        // no event.
        assertEquals(SessionStatus.INITIATED, session.getStatus());
        assertSame(session, HsSessionManager.getSession("m1"));
        assertTrue(events.isEmpty());

        int port;
        // Takes a port the system just handed out and closes it again, so the offline session
        // points at a port with no listener.
        try (ServerSocket free = new ServerSocket(0)) {
            port = free.getLocalPort();
        }
        HsH5Session offline = HsSessionManager.createSession("m1-offline", "127.0.0.1:" + port);
        offline.connect(listener);
        assertEquals(SessionEvents.CONNECT_FAILED, events.poll(5, TimeUnit.SECONDS));
        // A failed connect leaves the status at NEW and takes the key out of the manager.
        assertEquals(SessionStatus.NEW, offline.getStatus());
        assertNull(HsSessionManager.getSession("m1-offline"));
        // No reply can come: a zero timeout does not wait for one.
        FutureTask<HsSyncMessage> sync = new FutureTask<HsSyncMessage>(() -> offline.sendSync(request(2002, "zero"), null, 0, 0));
        Thread thread = new Thread(sync);
        thread.setDaemon(true);
        thread.start();
        assertEquals(MessageErrors.MSG_TIMEOUT, sync.get(5, TimeUnit.SECONDS).getError());
        offline.destroy();
    }

    @Test
    public void sendMessageAndSendSyncGetReplies() throws Exception {
        connect("m2", 15000);
        // The server echoes the function number and the body back.
        session.sendMessage(request(2001, "IF2406"), response);
        HsCommMessage reply = nextReply(MessageErrors.MSG_SUCCESS);
        assertEquals(2001, reply.getFunctionNo());
        assertEquals("IF2406", new String(reply.getBody(), UTF_8));

        // The server answers an empty body with an error number.
        session.sendMessage(request(2001, ""), response, "ctx");
        // An empty body makes the server answer with ERROR_EMPTY_BODY, which the session reports
        // as MSG_PARSE_FAIL.
        assertEquals(H5MessageServer.ERROR_EMPTY_BODY, nextReply(MessageErrors.MSG_PARSE_FAIL).getErrorNo());

        HsSyncMessage sync = session.sendSync(request(2002, "sync"), null, 5, 0);
        assertEquals(MessageErrors.MSG_SUCCESS, sync.getError());
        assertEquals("sync", new String(sync.getMessage().getBody(), UTF_8));

        // While the server holds replies, a sync wait of 1 ends in MSG_TIMEOUT. The result then
        // carries the request object itself.
        server.hold(true);
        HsCommMessage late = request(2002, "late");
        sync = session.sendSync(late, null, 1, 0);
        assertEquals(MessageErrors.MSG_TIMEOUT, sync.getError());
        assertSame(late, sync.getMessage());
    }

    @Test
    public void replyPushReachesPushListener() throws Exception {
        connect("m3", 15000);
        BlockingQueue<HsCommMessage> pushes = new LinkedBlockingQueue<HsCommMessage>();
        session.setServerPushListener((error, packet, s) -> pushes.add(packet));
        // A simple push (type 1) matches no request and goes nowhere; a reply push (type 4) is heard.
        server.push(HsH5SessionBase.MESSAGE_TYPE_SIMPLE_PUSH, 3001, "simple".getBytes(UTF_8));
        server.push(HsH5SessionBase.MESSAGE_TYPE_REPLY_PUSH, 3002, "tick".getBytes(UTF_8));
        HsCommMessage push = pushes.poll(5, TimeUnit.SECONDS);
        assertEquals(3002, push.getFunctionNo());
        assertEquals("tick", new String(push.getBody(), UTF_8));
    }

    @Test
    public void heartbeatsAtIntervalAndUnansweredRequestTimesOut() throws Exception {
        // The server keeps a timestamp list per function number; beats from earlier tests are
        // counted first so only this session's beats are checked.
        int before = server.requests(HsH5SessionBase.FUNCTION_NO_HEARTBEAT).size();
        connect("m4", 1000);
        await("three heartbeats", () -> server.requests(HsH5SessionBase.FUNCTION_NO_HEARTBEAT).size() >= before + 3);
        List<Long> beats = server.requests(HsH5SessionBase.FUNCTION_NO_HEARTBEAT);
        // Checks the two gaps between the first three new beats; with a 1000 ms interval, each
        // must be at least 1000 ms and under 3000 ms.
        for (int i = before + 1; i < before + 3; i++) {
            long gap = beats.get(i) - beats.get(i - 1);
            assertTrue("gap " + gap, gap >= 1000 && gap < 3000);
        }

        server.hold(true);
        // With replies held, the request times out and comes back to the response as the packet.
        // The listener then hears NETWORK_UNAVAILABLE.
        session.sendMessage(request(2003, "slow"), response, null, 1, 0);
        assertEquals("slow", new String(nextReply(MessageErrors.MSG_TIMEOUT).getBody(), UTF_8));
        assertEquals(SessionEvents.NETWORK_UNAVAILABLE, events.poll(5, TimeUnit.SECONDS));
    }

    @Test
    public void networkBroadcastReconnectsAndDestroyEndsSession() throws Exception {
        connect("m5", 15000);
        // Logins are counted before the drop because the shared server has already seen logins
        // from other tests.
        int logins = server.requests(HsH5SessionBase.FUNCTION_NO_LOGIN).size();
        server.dropClients();
        assertEquals(SessionEvents.DISCONNECTED, events.poll(5, TimeUnit.SECONDS));

        // The connectivity broadcast is what sets off the reconnect; idling the main looper
        // delivers it to the receiver.
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(SessionEvents.RE_CONNECETED, events.poll(5, TimeUnit.SECONDS));
        // The reconnect logs in exactly once more and brings the status back to INITIATED.
        await("login again", () -> server.requests(HsH5SessionBase.FUNCTION_NO_LOGIN).size() == logins + 1
                && session.getStatus() == SessionStatus.INITIATED);
        assertTrue(session.connection.isConnected());

        // destroy sets the status to DESTROY, removes the key from the manager, and clears both
        // the connection and the sender thread.
        session.destroy();
        assertEquals(SessionStatus.DESTROY, session.getStatus());
        assertNull(HsSessionManager.getSession("m5"));
        assertNull(session.connection);
        assertNull(session.senderThread);
        // A destroyed session stays down on the next broadcast.
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        shadowOf(Looper.getMainLooper()).idle();
        // Gives a reconnect started in the background time to show before checking that none
        // happened.
        Thread.sleep(300);
        assertNull(session.connection);
        assertTrue(events.isEmpty());
    }

    @Test
    public void framingKeepsHeaderHeadAndBody() throws Exception {
        // Never connected; framing only needs the session to wrap messages.
        session = HsSessionManager.createSession("frame", server.getAddress());
        HsCommMessage first = request(2004, "first");
        first.getHead().setField(8, new byte[]{7, 8});
        first.setErrorNo(-5);
        first.setErrorInfo("bad");
        ByteArrayOutputStream stream = new ByteArrayOutputStream();
        // Two frames are written back to back, so each read must stop at its own length and leave
        // the next frame whole.
        stream.write(session.wrapCommMessage(first).toBytes());
        stream.write(session.wrapCommMessage(request(2005, "")).toBytes());

        DataInputStream in = new DataInputStream(new ByteArrayInputStream(stream.toByteArray()));
        HSMessageFoctory factory = new HSMessageFoctory();
        HsSdkMessage read = new HsSdkMessage(factory).read(in);
        assertEquals(HsSdkMessage.REQUEST_PACKET_TYPE, read.getHeader().getPacketType());
        assertEquals(1, read.getHeader().getVersion());
        assertEquals(2004, read.getHeader().getFunctionNo());
        // The body length is 5, the UTF-8 bytes of "first".
        assertEquals(5, read.getHeader().getBodyLength());
        HsCommMessage message = read.getCommMessage();
        assertEquals(3, message.getServiceNo());
        assertEquals(first.getSerialNo(), message.getSerialNo());
        assertEquals(-5, message.getErrorNo());
        assertEquals("bad", message.getErrorInfo());
        assertArrayEquals(new byte[]{7, 8}, message.getHead().getFields().get(8));
        assertEquals("first", new String(message.getBody(), UTF_8));
        HsCommMessage second = new HsSdkMessage(factory).read(in).getCommMessage();
        assertEquals(2005, second.getFunctionNo());
        // A message whose error number was never set reads back as Integer.MIN_VALUE.
        assertEquals(Integer.MIN_VALUE, second.getErrorNo());
        assertEquals(0, second.getBody().length);
        assertEquals(-1, in.read());
    }

    @Test
    public void repliesMatchTheirRequestAndRetriesPrecedeTimeout() throws Exception {
        // The three wrapped requests go straight onto the session's message queue without being
        // sent, so matching and timeouts can be driven by hand.
        session = HsSessionManager.createSession("match", server.getAddress());
        HsSdkMessage a = session.wrapCommMessage(request(2006, "a"));
        HsSdkMessage b = session.wrapCommMessage(request(2006, "b"));
        HsSdkMessage other = session.wrapCommMessage(request(2007, "c"));
        session.messageQueue.add(a);
        session.messageQueue.add(b);
        session.messageQueue.add(other);

        HsCommMessage answer = new HsCommMessage(3, 2006, 0);
        // The answer carries b's serial number and b's function number 2006, so it matches b and
        // not a.
        answer.setSerialNo(b.getCommMessage().getSerialNo());
        HsSdkMessage reply = new HsSdkMessage(session);
        reply.setCommMessage(answer);
        assertSame(b, session.matchResponse(reply));
        // Matched once only; an unmatched reply comes back as itself.
        assertSame(reply, session.matchResponse(reply));
        HsCommMessage wrongFunction = new HsCommMessage(3, 2007, 0);
        wrongFunction.setSerialNo(a.getCommMessage().getSerialNo());
        reply.setCommMessage(wrongFunction);
        assertSame(reply, session.matchResponse(reply));

        // One retry is sent again before the timeout is reported.
        other.response = response;
        // other is the only queued request with a response. A retry count of 1 makes the first
        // checkTimeout pass report nothing, and the second reports MSG_TIMEOUT for function 2007.
        other.retryCount = 1;
        session.messageQueue.checkTimeout();
        assertTrue(replies.isEmpty());
        session.messageQueue.checkTimeout();
        assertEquals(2007, nextReply(MessageErrors.MSG_TIMEOUT).getFunctionNo());
        // A null reply gives null back.
        assertNull(session.matchResponse(null));
    }
}
