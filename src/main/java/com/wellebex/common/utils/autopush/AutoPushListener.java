package com.wellebex.common.utils.autopush;

import com.wellebex.common.model.Realtime;
import com.wellebex.common.model.StockInfoNew;

import java.util.concurrent.CopyOnWriteArrayList;

/**
 * A view that takes realtime pushes for the securities it watches.
 */
public interface AutoPushListener {
    void receiveAuto(Realtime realtime);

    CopyOnWriteArrayList<StockInfoNew> getCodeInfos();
}
