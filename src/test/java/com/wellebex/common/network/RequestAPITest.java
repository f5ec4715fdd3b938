/*
 * Sends TablePacket requests through RequestAPI to servers started by StandInServers and records
 * which HsHandler callbacks run. send polls the main looper until onFinish arrives, keeping the
 * last event passed to onMessage or onError so tests can inspect it. Both tests expect the error
 * path: onError, then onError with the event, then onFinish.
 */
package com.wellebex.common.network;

import android.os.Looper;
import android.os.Message;

import com.wellebex.armo.sdk.common.busi.TablePacket;
import com.wellebex.armo.sdk.common.busi.macs.MacsGetSysTimePacket;
import com.wellebex.armo.sdk.interfaces.event.INetworkEvent;
import com.wellebex.common.config.HsConfiguration;
import com.wellebex.stubs.StandInServers;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class RequestAPITest {
    private final List<String> calls = new ArrayList<String>();
    /**
     * Last event from onMessage or onError(event); null if neither ran.
     */
    private INetworkEvent reply;

    @Before
    public void startServer() throws Exception {
        StandInServers.startAll();
    }

    private void send(TablePacket request) throws InterruptedException {
        RequestAPI.sendRequest(request, new HsHandler() {
            @Override
            public void handleEvent(Message msg) {
                calls.add("handleEvent");
            }

            @Override
            public void onMessage(Message msg) {
                reply = (INetworkEvent) msg.obj;
                calls.add("onMessage");
            }

            @Override
            public void onError() {
                calls.add("onError");
            }

            @Override
            public void onError(INetworkEvent event) {
                reply = event;
                calls.add("onError(event)");
            }

            @Override
            public void onFinish() {
                calls.add("onFinish");
            }
        });
        // Up to 500 polls 10 ms apart, about five seconds; each idles the main looper so handler
        // callbacks posted there run.
        for (int i = 0; i < 500 && !calls.contains("onFinish"); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    @Test
    public void errorReplyOfAnUnknownAccount() throws Exception {
        TablePacket request = new TablePacket(0, 840000);
        // The tab and backslash must survive the round trip, as the echoed error text shows.
        request.setInfoByParam("account", "99\tno\\such");
        send(request);
        assertEquals("[onError, onError(event), onFinish]", calls.toString());
        assertEquals("no such account: 99\tno\\such", reply.getErrorInfo());
    }

    @Test
    public void onErrorWhenNoServerListens() throws Exception {
        // Nothing listens on port 1, the first address in the list.
        HsConfiguration.getInstance().getParamConfig().setConfig("server_list", "127.0.0.1:1,127.0.0.1:19001");
        // Closed before and after, so the request connects using the new list and no connection
        // outlives this test.
        MacsNetManager.close();
        send(new TablePacket(MacsGetSysTimePacket.SUB_SYSTEM_NO, MacsGetSysTimePacket.FUNCTION_ID));
        MacsNetManager.close();
        assertEquals("[onError, onError(event), onFinish]", calls.toString());
        // The error event still carries the request's function ID.
        assertEquals(MacsGetSysTimePacket.FUNCTION_ID, reply.getFunctionId());
    }
}
