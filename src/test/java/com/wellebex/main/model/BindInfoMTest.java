package com.wellebex.main.model;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.os.Message;

import com.wellebex.armo.sdk.interfaces.event.INetworkEvent;
import com.wellebex.common.config.HsConfiguration;
import com.wellebex.common.config.RuntimeConfig;
import com.wellebex.common.model.Session;
import com.wellebex.stubs.StandInServers;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.nio.charset.StandardCharsets;

@RunWith(RobolectricTestRunner.class)
public class BindInfoMTest {
    private final RuntimeConfig runtime = HsConfiguration.getInstance().getRuntimeConfig();

    @Test
    public void investorProfileOfTheSessionsAccountGoesToTheRuntimeConfig() throws Exception {
        StandInServers.startAll();
        HsConfiguration.getInstance().getSessionManager().setCurrentSession(new Session("10086001", "888888"));
        new BindInfoM().requestInvestorInfo();
        // Polls up to 100 times with a 50 ms sleep, about 5 s in all, and idles the main looper
        // each time so a handler posted there can run and write the value.
        for (int i = 0; i < 100 && !"1".equals(runtime.getString("prof_flag")); i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals("1", runtime.getString("prof_flag"));
        assertEquals("3", runtime.getString("corp_risk_level"));
    }

    /**
     * Builds a Message whose obj is a network event with function id 840000 and no error info. It
     * calls a fresh InvestorInfoHandler directly, with no network and no looper involved.
     */
    private void reply(final String profFlag, final String corpRiskLevel) {
        Message msg = new Message();
        msg.obj = new INetworkEvent() {
            public int getSubSystemNo() {
                return 0;
            }

            public int getFunctionId() {
                return 840000;
            }

            public byte[] getMessageBody() {
                // The body is a tab-separated table: one row of column names, then one row of
                // values in the same order.
                return ("prof_flag\tcorp_risk_level\n" + profFlag + "\t" + corpRiskLevel).getBytes(StandardCharsets.UTF_8);
            }

            public String getErrorInfo() {
                return null;
            }
        };
        new BindInfoM.InvestorInfoHandler(new BindInfoM()).handleMessage(msg);
    }

    @Test
    public void bothValuesAreClearedOnlyWhenNeitherIsValid() {
        // The pair "0" and "9" is stored as given, and "2" with "5" stores "2"; only "2" with "6"
        // leaves both keys empty.
        reply("0", "9");
        assertEquals("0", runtime.getString("prof_flag"));
        assertEquals("9", runtime.getString("corp_risk_level"));
        reply("2", "5");
        assertEquals("2", runtime.getString("prof_flag"));
        reply("2", "6");
        assertEquals("", runtime.getString("prof_flag"));
        assertEquals("", runtime.getString("corp_risk_level"));
    }
}
