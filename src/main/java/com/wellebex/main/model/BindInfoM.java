package com.wellebex.main.model;

import com.wellebex.armo.sdk.common.busi.TablePacket;
import com.wellebex.common.config.HsConfiguration;
import com.wellebex.common.model.Session;
import com.wellebex.common.network.RequestAPI;

/**
 * 投资者信息：查询当前交易账户的专业投资者标志与风险等级（功能号 840000），
 * 应答由 BindInfoM$3 存入运行时配置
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
        TablePacket packet = new TablePacket(0, 840000);
        packet.setInfoByParam("account", session.getAccount());
        RequestAPI.sendRequest(packet, new BindInfoM$3(this));
    }
}
