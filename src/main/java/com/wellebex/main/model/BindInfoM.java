/*
 * Queries the current account's professional-investor flag and risk level, then stores both in the
 * runtime config. requestInvestorInfo sends a function-840000 packet carrying the session's
 * account, with a new InvestorInfoHandler. The handler takes the reply's network event, checks its
 * function id and reads the first row. It then writes both config keys together. Without a current
 * session nothing is sent, and the config keeps whatever it held before.
 */
package com.wellebex.main.model;

import android.os.Handler;
import android.os.Message;

import com.wellebex.armo.sdk.common.busi.TablePacket;
import com.wellebex.armo.sdk.interfaces.event.INetworkEvent;
import com.wellebex.common.config.HsConfiguration;
import com.wellebex.common.model.Session;
import com.wellebex.common.network.RequestAPI;

/**
 * 投资者信息：查询当前交易账户的专业投资者标志与风险等级（功能号 840000），
 * 应答由 InvestorInfoHandler 存入运行时配置
 */
public class BindInfoM
{
    /**
     * 有交易会话时发出查询；没有会话时不查询
     */
    public void requestInvestorInfo()
    {
        Session session = HsConfiguration.getInstance().getSessionManager().getCurrentSession();
        if (session == null)
        {
            return;
        }
        // This function id must match the one InvestorInfoHandler tests, or the reply is ignored.
        TablePacket packet = new TablePacket(0, 840000);
        packet.setInfoByParam("account", session.getAccount());
        // Each request gets its own handler, and the reply reaches it as a message whose obj is
        // the network event.
        RequestAPI.sendRequest(packet, new InvestorInfoHandler(this));
    }

    /**
     * Handles replies with function id 840000 and stores the two profile values from the first row in
     * the runtime config.
     */
    static class InvestorInfoHandler extends Handler
    {
        final BindInfoM model;

        InvestorInfoHandler(BindInfoM model)
        {
            this.model = model;
        }

        @Override
        public void handleMessage(Message msg)
        {
            super.handleMessage(msg);
            // A message with no obj, an obj that is not an INetworkEvent, or another function id
            // changes nothing.
            if (msg.obj != null)
            {
                int functionId;
                if (msg.obj instanceof INetworkEvent)
                {
                    functionId = ((INetworkEvent)msg.obj).getFunctionId();
                    if (functionId == 840000)
                    {
                        TablePacket tablePacket = new TablePacket(((INetworkEvent)msg.obj).getMessageBody());
                        // Only the first row is read; any later rows are ignored.
                        tablePacket.moveToFirst();
                        String profFlag = tablePacket.getString("prof_flag");
                        String corpRiskLevel = tablePacket.getString("corp_risk_level");
                        // Both values are cleared only when profFlag is neither "0" nor "1" and
                        // corpRiskLevel is not "1" to "5". If either one is valid, both are stored
                        // as read, including the invalid one.
                        if (!"0".equals(profFlag) && !"1".equals(profFlag) && !"1".equals(corpRiskLevel) && !"2".equals(corpRiskLevel) && !"3".equals(corpRiskLevel) && !"4".equals(corpRiskLevel) && !"5".equals(corpRiskLevel))
                        {
                            // For example, prof_flag "x" with corp_risk_level "0" fails every
                            // test, so both keys are set to the empty string and earlier values
                            // are overwritten.
                            HsConfiguration.getInstance().getRuntimeConfig().setConfig("prof_flag", "");
                            HsConfiguration.getInstance().getRuntimeConfig().setConfig("corp_risk_level", "");
                        }
                        else
                        {
                            // For example, prof_flag "1" with corp_risk_level "9" reaches here and
                            // stores "1" and "9" unchanged.
                            HsConfiguration.getInstance().getRuntimeConfig().setConfig("prof_flag", profFlag);
                            HsConfiguration.getInstance().getRuntimeConfig().setConfig("corp_risk_level", corpRiskLevel);
                        }
                    }
                }
            }

        }
    }
}
